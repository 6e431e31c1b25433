/*
 * Lets the user change their password: two image edit fields collect the current and new password,
 * and the save button, or the base activity's retry hook, builds a PasswordParam and hands it to
 * AccountBusiness.updatePassword. The text watcher keeps the save button enabled only while both
 * fields hold text. The backend listener drives the screen: it hides the keyboard and shows the
 * loader on start, closes with RESULT_OK on success, and hides the loader and shows the general
 * error on failure. When a field reports a focus change, an inline error is shown for text that
 * fails its StringUtil check.
 */
package garvovik.intcart.ui.more.myaccount.personal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garvovik.android.R;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.imageedittext.InterfaceFocusChange;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.service.account.password.PasswordParam;

public class ChangePasswordActivity extends ABarActivity implements View.OnClickListener,
        InterfaceFocusChange, InterfaceTextWatcher {

    private SWImageEditText oldImageEdit;
    private SWImageEditText newImageEdit;
    private SWButton saveButton;

    /**
     * Opens this screen with plain startActivity, so no request code is attached and the caller
     * gets no result callback.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Swaps the back arrow for the close image and shows the title; DISPLAY_SHOW_CUSTOM as the
        // only option makes the action bar show just its custom view.
        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_changePass));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        oldImageEdit = (SWImageEditText) findViewById(R.id.olddEdittext_changePass);
        newImageEdit = (SWImageEditText) findViewById(R.id.newEdittext_changePass);
        saveButton = (SWButton) findViewById(R.id.saveButton_changePass);

        // Only the current-password field has its password warning hidden.
        oldImageEdit.hidePasswordWarning();
        oldImageEdit.setInterfaceTextWatcher(this);
        newImageEdit.setInterfaceTextWatcher(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Repeats the save with whatever text the fields hold when the base activity's retry hook
     * fires.
     */
    @Override
    public void onRetryDialog() {
        onClickSave();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton_changePass) {
            onClickSave();
        }
    }

    private void onClickSave() {
        // The new-password text is passed as both the second and the third argument, because this
        // screen has a single new-password field.
        PasswordParam param = new PasswordParam(oldImageEdit.getText(),
                newImageEdit.getText(), newImageEdit.getText());

        // The listener is the only place the loader is shown or hidden and the screen is closed
        // for this request.
        AccountBusiness.updatePassword(param, new BusinessBackendListener<Void>() {
            @Override
            public void onStart() {
                hideKeyboard();
                showLoader();
            }

            @Override
            public void onServerSuccess(Void object) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Failure failure) {
                // Hides the loader before the general error is shown.
                hideLoader();
                showGeneralError();
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });
    }

    /**
     * Returns nothing and sets the button state directly. Example: old "abc" and new "" give true
     * & false, so save stays disabled. Both getText calls run because & does not short-circuit.
     */
    private void isSaveAvailable() {
        saveButton.setEnabled(!oldImageEdit.getText().isEmpty() &
                !newImageEdit.getText().isEmpty());
    }

    /**
     * Called for either field. The save button is refreshed first, then that field's error image
     * is hidden while its text does not pass the matching StringUtil check.
     */
    @Override
    public void onTextChanged(View v, String text) {
        isSaveAvailable();

        if (v.getId() == R.id.olddEdittext_changePass) {
            if (!StringUtil.isEmailFormat(oldImageEdit.getText())) {
                oldImageEdit.hideErrorImage();
            }
        } else if (v.getId() == R.id.newEdittext_changePass) {
            if (!StringUtil.isPasswordValid(newImageEdit.getText())) {
                newImageEdit.hideErrorImage();
            }
        }
    }

    @Override
    public void onFocus(View v, boolean hasFocus) {
        // hasFocus is not read, so this runs on both gaining and losing focus. An empty field
        // never gets an error because of the length check.
        if (v.getId() == R.id.olddEdittext_changePass) {
            if (oldImageEdit.getText().length() > 0 && !StringUtil.isEmailFormat(oldImageEdit.getText())) {
                oldImageEdit.showErrorImage(getString(R.string.noFormat_login));
            }
        } else if (v.getId() == R.id.newEdittext_changePass) {
            if (newImageEdit.getText().length() > 0 && !StringUtil.isPasswordValid(newImageEdit.getText())) {
                newImageEdit.showErrorImage(getString(R.string.passwordError_login));
            }
        }
    }

    /**
     * Asks the input method manager to hide the keyboard for each field's window token, with no
     * flags.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newImageEdit.getEditText().getWindowToken(), 0);
    }
}
