/*
 * Runs the forgot-password screen: the user enters an email, and the send button is enabled only
 * while that text has a valid email format. Pressing it with a connection asks the account backend
 * for a password reset. On success it opens the email-sent screen and closes itself; a bad-request
 * response instead opens a reusable dialog. Keyboard and network callbacks from KeyboardActivity
 * hide the explanatory text and toggle the no-connection banner.
 */
package garvovik.intcart.ui.account.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import java.net.HttpURLConnection;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.ui.account.dialog.ForgotPasswordDialog;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class PasswordForgottenActivity extends KeyboardActivity implements View.OnClickListener, InterfaceTextWatcher {
    private LinearLayout noInternetLayout;
    private SWTextView textTV;
    private SWButton sendButton;
    private SWImageEditText editText;
    /**
     * Created once in onCreate and reused each time a send attempt returns HTTP 400.
     */
    private ForgotPasswordDialog forgotPasswordDialog;

    public PasswordForgottenActivity() {}

    public static void startActivity(Activity source) {
        Intent intent = new Intent(source, PasswordForgottenActivity.class);
        // Request code 0; the shown code sets no result for the caller.
        source.startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_forgotten;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_forgotten));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
        editText = (SWImageEditText) findViewById(R.id.editText_forgotten);
        sendButton = (SWButton) findViewById(R.id.sendButton_forgotten);
        textTV = (SWTextView) findViewById(R.id.text_forgotten);
        forgotPasswordDialog = new ForgotPasswordDialog();

        sendButton.setOnClickListener(this);
        editText.setInterfaceTextWatcher(this);
    }

    @Override
    public void onNetworkAvailable() {
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the explanatory text while the keyboard is open, leaving room for the field and send
     * button.
     */
    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        textTV.setVisibility(isShowing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no connection the click only shows a toast, even though the send button may be
        // enabled.
        if (!isInternet()) {
            SWToast.shortToast(getString(R.string.toast_noInternet));
        } else {
            if (v.getId() == R.id.sendButton_forgotten) {
                onClickSend();
            }
        }
    }

    private void onClickSend() {
        // The loader shown in onStart is hidden in both the success and failure handlers.
        AccountBusiness.forgotPassword(editText.getText(), new BusinessBackendListener<Void>() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(Void object) {
                hideLoader();
                EmailSentActivity.startActivity(PasswordForgottenActivity.this);
                // finish() after starting the next screen removes this activity from the back
                // stack, so Back does not return to the email form.
                finish();

                TrackEvent.changePassword();
            }

            @Override
            public void onFailure(Failure failure) {
                hideLoader();

                // Only an HTTP 400 response opens the dialog; a null failure or any other status
                // just removes the loader without any message.
                if (failure != null) {
                    if (failure.getHttpStatus() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        openDialogFragment(forgotPasswordDialog);
                    }
                }

            }
        });
    }

    @Override
    public void onTextChanged(View v, String text) {
        sendButton.setEnabled(StringUtil.isEmailFormat(editText.getText()));
    }
}
