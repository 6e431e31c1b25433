/*
 * Collects an email address from a user whose zip code is not served and posts it, together with
 * that zip code, as a newsletter sign-up. The update button is enabled only while the typed text
 * passes the email format check. While the request runs, a loader is shown. On success, a toast
 * naming the zip code is shown and the screen closes; on failure, the general error appears, and
 * its retry resends the request. The screen is started for result with request code 8981 and the
 * zip code in the ZIPCODE extra.
 */
package garvovik.intcart.ui.introduction.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.activity.DetectSoftkeyboard;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.service.supplier.NewsLetterParam;
import garvovik.intcart.util.SWToast;

public class ZipCodeUnavailableActivity extends KeyboardActivity implements View.OnClickListener, DetectSoftkeyboard.Listener, InterfaceTextWatcher {

    private SWImageEditText emailImageEdit;
    private SWButton upDateButton;
    /**
     * Defaults to empty when the activity is started without extras. If extras exist but lack the
     * key, getString yields null.
     */
    private String zipcode = "";
    private LinearLayout topLayout;
    private ImageView bottomImage;

    public static void startActivity(Activity activity, String zipcode) {
        Intent intent = new Intent(activity, ZipCodeUnavailableActivity.class);
        intent.putExtra("ZIPCODE", zipcode);
        activity.startActivityForResult(intent, 8981);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zipcode_unavailable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only the custom action bar view, without the title or home options.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.upDateButton = (SWButton) findViewById(R.id.upDateButton_zipcodeUnavailable);
        this.emailImageEdit = (SWImageEditText) findViewById(R.id.emailImageEdit_zipcodeUnavailable);
        this.topLayout = (LinearLayout) findViewById(R.id.topLayout_zipcodeUnavailable);
        this.bottomImage = (ImageView) findViewById(R.id.bottomImage_zipcodeUnavailable);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            zipcode = extras.getString("ZIPCODE");

        }
        this.upDateButton.setOnClickListener(this);
        this.emailImageEdit.setInterfaceTextWatcher(this);
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // While the keyboard is up, the top block and the bottom image are hidden, and both return
        // when it closes.
        this.topLayout.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        this.bottomImage.setVisibility(!isShowing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRetryDialog() {
        onClickUpdate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upDateButton_zipcodeUnavailable) {
            onClickUpdate();
        }
    }

    private void onClickUpdate() {
        // Reads the field at send time, so a retry sends the current text with the zip code
        // received at start.
        SupplierBusiness.postNewsLetter(new NewsLetterParam(this.emailImageEdit.getText(), this.zipcode), new BusinessBackendListener<Void>() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(Void object) {
                SWToast.shortToast(getString(R.string.toast_zipCodeUnavailable, zipcode));
                // The loader is hidden in both outcomes, before the screen closes or the error is
                // shown.
                hideLoader();
                finish();
            }

            @Override
            public void onFailure(Failure failure) {
                hideLoader();
                showGeneralError();
            }
        });
    }

    @Override
    public void onTextChanged(View view, String newText) {
        // Re-evaluated on every edit, so until the first change the button keeps the state the
        // layout gives it.
        this.upDateButton.setEnabled(StringUtil.isEmailFormat(this.emailImageEdit.getText()));
    }
}
