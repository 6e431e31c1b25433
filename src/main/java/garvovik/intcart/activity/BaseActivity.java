/*
 * Base for the app's screens. On creation it checks Config system data, registers for NetworkUtil
 * callbacks, builds a loader and an error dialog, and sends a screen-view event chosen by the
 * concrete class. onStart replays network state to the listener on first start, and later only
 * when availability has changed. isRunning and destroy gate dialogs. Result code 7863 is passed
 * back from screen to screen until it reaches GarvovikActivity.
 */
package garvovik.intcart.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.activities.A4SActivity;
import com.adjust.sdk.Adjust;

import garvovik.common.util.NetworkUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.ui.account.activities.EmailSentActivity;
import garvovik.intcart.ui.account.activities.LoginActivity;
import garvovik.intcart.ui.account.activities.PasswordForgottenActivity;
import garvovik.intcart.ui.introduction.ProgressCircleDialog;
import garvovik.intcart.ui.introduction.activities.GarvovikActivity;
import garvovik.intcart.ui.introduction.activities.SupplierActivity;
import garvovik.intcart.ui.introduction.activities.ZipCodeUnavailableActivity;
import garvovik.intcart.ui.more.help.ContactActivity;
import garvovik.intcart.ui.more.help.HelpActivity;
import garvovik.intcart.ui.more.myaccount.MyAccountActivity;
import garvovik.intcart.ui.more.myaccount.payment.AddPaymentActivity;
import garvovik.intcart.ui.more.myaccount.personal.PersonalInformationActivity;
import garvovik.intcart.ui.more.setting.SettingActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.dialog.GeneralErrorDialog;
import garvovik.intcart.util.tracking.TrackEvent;

public class BaseActivity extends A4SActivity implements NetworkUtil.NetworkAvailableListener {


  /**
   * Availability seen at the previous onStart; later starts compare against it so the listener
   * fires only on a change.
   */
  private boolean oldStateinternet = false;


  /**
   * True until the first onStart, which fires the listener whether or not the network is up.
   */
  private boolean firsTime = true;


  protected ProgressCircleDialog loader;


  protected GeneralErrorDialog generalError;


  /**
   * Set in onDestroy and read through isDestroy, so openDialogFragment never shows a dialog on a
   * destroyed activity.
   */
  private boolean destroy = false;


  /**
   * True from onStart or onResume until onPause; dialogs open only while this is true.
   */
  private boolean isRunning = false;


  protected long loadTime;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Without system data, restart from the start screen
    if (!(this instanceof GarvovikActivity) && Config.nullSystem()) {
      // Restarts from GarvovikActivity when system data is missing. Result 7863 makes the caller,
      // if it is a BaseActivity, finish in turn.
      Intent myIntent = new Intent(getBaseContext(), GarvovikActivity.class);
      setResult(7863);
      startActivityForResult(myIntent, 0);
      // finish() does not end onCreate. The rest of this method still runs for the finishing
      // activity, including listener registration and super.onCreate.
      finish();
    }

    // A GarvovikActivity created during checkout while system data already exists closes itself
    // at once.
    if (this instanceof GarvovikActivity && !Config.nullSystem() && Status.checkout) {
      finish();
    }
    // Set before throwScreenTrack so each screen-view event carries this creation time.
    loadTime = System.currentTimeMillis();
    // Paired with removeListener in onDestroy.
    NetworkUtil.addListener(this);
    loader = new ProgressCircleDialog();
    this.generalError = new GeneralErrorDialog();
    throwScreenTrack();
    super.onCreate(savedInstanceState);
  }


  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
  }


  @Override
  protected void onStart() {
    super.onStart();
    isRunning = true;
    // Example: a first start offline fires once and leaves the flag false. A later offline start
    // fires nothing. A later online start fires and sets the flag true.
    if (firsTime) {
      firsTime = false;
      if (NetworkUtil.isNetworkAvailable()) {
        oldStateinternet = true;
        NetworkUtil.fireListener(this);
      } else if (!NetworkUtil.isNetworkAvailable()) {
        NetworkUtil.fireListener(this);
        oldStateinternet = false;
      }
    } else {
      if (NetworkUtil.isNetworkAvailable() && !oldStateinternet) {
        oldStateinternet = true;
        NetworkUtil.fireListener(this);
      } else if (!NetworkUtil.isNetworkAvailable() && oldStateinternet) {
        NetworkUtil.fireListener(this);
        oldStateinternet = false;
      }
    }


  }


  @Override
  protected void onResume() {
    super.onResume();
    // Adjust session tracking needs this call and the matching onPause in every activity.
    Adjust.onResume();
    isRunning = true;
  }


  @Override
  protected void onPause() {
    super.onPause();
    Adjust.onPause();
    isRunning = false;
  }


  @Override
  protected void onDestroy() {
    destroy = true;
    NetworkUtil.removeListener(this);
    super.onDestroy();
  }


  @Override
  public void onNetworkAvailable() {

  }


  @Override
  public void onNetworkUnavailable() {

  }


  public void onRetryDialog() {

  }


  public void onCancelDialog() {

  }


  public boolean isInternet() {
    return NetworkUtil.isNetworkAvailable();
  }


  public void showLoader() {
    openDialogFragment(loader);
  }


  public void hideLoader() {
    // Allowing state loss lets this run after onSaveInstanceState without an exception.
    loader.dismissAllowingStateLoss();
  }


  public void showGeneralError() {
    openDialogFragment(this.generalError);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 7863 means restart. Each activity other than GarvovikActivity passes it on and finishes, so
    // the screens opened from GarvovikActivity close one after another. Other results go to
    // onActivityResult2.
    if (7863 == resultCode) {
      if (!(this instanceof GarvovikActivity)) {
        setResult(7863);
        finish();
      }
    } else {
      onActivityResult2(requestCode, resultCode, data);
    }
  }


  /**
   * Subclasses override this rather than onActivityResult, so the restart handling above stays in
   * place.
   */
  protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
  }


  /**
   * A request made while paused, destroyed or already showing is dropped, not queued, so a dialog
   * asked for before onStart never appears.
   */
  public void openDialogFragment(DialogFragment dialogFragment) {
    if (!dialogFragment.isAdded() && !isDestroy() && isRunning) {
      dialogFragment.show(getFragmentManager(), Integer.toString(dialogFragment.getId()));
    }
  }


  public long getLoadTime() {
    return loadTime;
  }


  /**
   * Only the first matching instanceof test sends an event. A subclass of a listed screen gets
   * that screen's event, and unlisted screens send nothing.
   */
  private void throwScreenTrack() {
    // ONBOARDING
    if (this instanceof ZipCodeUnavailableActivity) {
      TrackEvent.screenView("NotifyMe", "Onboarding", loadTime, "");
    } else if (this instanceof SupplierActivity) {
      TrackEvent.screenView("ChooseStore", "Onboarding", loadTime, "");
    } // SIGN IN
    else if (this instanceof LoginActivity) {
      TrackEvent.screenView("SingIn", "SignIn", loadTime, "");
    } else if (this instanceof PasswordForgottenActivity) {
      TrackEvent.screenView("ForgotPassword", "SignIn", loadTime, "");
    } else if (this instanceof EmailSentActivity) {
      TrackEvent.screenView("ForgotPasswordSuccess", "SignIn", loadTime, "");
    } // More side menu
    else if (this instanceof HelpActivity) {
      TrackEvent.screenView("Help", "more", loadTime, "");
    } else if (this instanceof ContactActivity) {
      TrackEvent.screenView("Contact", "more", loadTime, "");
    } else if (this instanceof SettingActivity) {
      TrackEvent.screenView("Settings", "more", loadTime, "");
    } else if (this instanceof PersonalInformationActivity) {
      TrackEvent.screenView("PersonalInformation", "more", loadTime, "");
    } // Catalog
    else if (this instanceof SearchActivity) {
      TrackEvent.screenView("Search", "Catalog", loadTime, "");
    } // My Account
    else if (this instanceof MyAccountActivity) {
      TrackEvent.screenView("MyAccount", "more", loadTime, "");
    } // Personal Information
    else if (this instanceof MyAccountActivity) {
      TrackEvent.screenView("PersonalInformation", "more", loadTime, "");
    } // Add card information
    else if (this instanceof AddPaymentActivity) {
      TrackEvent.screenView("AddCreditCard", "Checkout", loadTime, "");
    }
  }


  public boolean isDestroy() {
    return destroy;
  }


}
