package garvovik.intcart.ui.account.dialog;

import com.garvovik.android.R;

import garvovik.intcart.ui.checkout.dialog.TemplateDialog;

/**
 * Shown by PasswordForgottenActivity when the server answers HTTP 400: the email is not accepted
 * or not registered. Its button only closes it.
 */
public class ForgotPasswordDialog extends TemplateDialog {

    public ForgotPasswordDialog() {
        super(R.string.ui_title_forgotPassword, R.string.ui_text_forgotPassword, R.string.ui_ok_dialog, 0);
    }
}
