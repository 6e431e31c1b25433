/*
 * Shows the account screen: the signed-in user's email, a sign-out link and three rows that open
 * the address, payment and personal-information screens. Clicks on all four views come to one
 * onClick, which routes them by view id. Signing out does no local work: it only finishes with
 * RESULT_OK, so the activity that started this screen under request code 8320 acts on that result.
 * Network callbacks from the base activity show or hide a no-internet banner. Payment and sign-out
 * need a connection, while the address and personal-information screens open either way.
 */
package garvovik.intcart.ui.more.myaccount;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.ui.more.myaccount.address.activities.AddressActivity;
import garvovik.intcart.ui.more.myaccount.payment.PaymentActivity;
import garvovik.intcart.ui.more.myaccount.personal.PersonalInformationActivity;
import garvovik.intcart.util.SWToast;

public class MyAccountActivity extends ABarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SWTextView titleTV;

    private SWTextView myEmailTV;

    private SWTextView signOutTV;

    private RelativeLayout addressLayout;

    private RelativeLayout paymentLayout;

    private RelativeLayout personalInfoLayout;

    private LinearLayout noInternetLayout;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MyAccountActivity.class);
        // Request code 8320 is how the starting activity tells this screen's result apart,
        // including the RESULT_OK that means sign out.
        activity.startActivityForResult(intent, 8320);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_account);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.account_more));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        titleTV = (SWTextView) findViewById(R.id.title_addPayment);
        myEmailTV = (SWTextView) findViewById(R.id.myEmail_myAccount);
        signOutTV = (SWTextView) findViewById(R.id.signOut_myAccount);

        addressLayout = (RelativeLayout) findViewById(R.id.addressLayout_myAccount);
        paymentLayout = (RelativeLayout) findViewById(R.id.paymentLayout_myAccount);
        personalInfoLayout = (RelativeLayout) findViewById(R.id.personalInfoLayout_myAccount);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);

        // With no signed-in user (Status.user null) the email line is left blank instead of
        // calling getEmail on null.
        myEmailTV.setText(Status.user != null ? Status.user.getEmail() : "");

        // set listeners
        signOutTV.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        personalInfoLayout.setOnClickListener(this);

    }



    @Override
    public void onNetworkAvailable() {
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.signOut_myAccount) {
            onClickSignOut();
        } else if (view.getId() == R.id.addressLayout_myAccount) {
            onClickAddress();
        } else if (view.getId() == R.id.paymentLayout_myAccount) {
            onClickPayment();
        } else if (view.getId() == R.id.personalInfoLayout_myAccount) {
            onClickPersonalInfo();
        }
    }

    private void onClickSignOut() {
        // Offline, the screen stays open and shows a toast, so the caller never receives the
        // sign-out result.
        if (isInternet()) {
            setResult(Activity.RESULT_OK);
            finish();
        }else{
            SWToast.shortToast(getString(R.string.noConnection_noInternet));
        }
    }

    /**
     * The address screen opens even offline, because AddressActivity then loads addresses from the
     * local database.
     */
    private void onClickAddress() {
        AddressActivity.startActivity(this);
    }

    private void onClickPayment() {
        if (isInternet()) {
            PaymentActivity.startActivity(this);
        } else {
            SWToast.shortToast(getString(R.string.toast_noInternet));
        }
    }

    private void onClickPersonalInfo() {
        PersonalInformationActivity.startActivity(this);
    }

    /**
     * No view is registered with this listener in onCreate, so this callback has nothing to
     * handle.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }
}
