/*
 * Edits the user's first and last name. The fields are prefilled from Status.user when a user is
 * set, and the save button is enabled only while both fields hold text. Saving sends a
 * UsernameParam to AccountBusiness.updateUsername. Its listener hides the keyboard and shows the
 * loader on start, and sets RESULT_OK and finishes on success. On failure it shows the general
 * error, and it hides the loader in onFinish. PersonalInformationActivity reads the result under
 * request code 5892.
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
import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.service.account.password.UsernameParam;
import garvovik.intcart.ui.introduction.ProgressCircleDialog;

public class EditNameActivity extends ABarActivity implements View.OnClickListener, InterfaceTextWatcher {

    private SWImageEditText nameImageEdit;
    private SWImageEditText surnameImageEdit;
    private SWButton saveButton;
    private ProgressCircleDialog dialog;

    /**
     * If 5892 changes here but not in the matching case, the name label stays stale after a
     * successful edit.
     */
    public static void startActivity(Activity activity) {
        // Request code checked in PersonalInformationActivity.onActivityResult
        activity.startActivityForResult(new Intent(activity,
                EditNameActivity.class), 5892);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editname);


        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_editName));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        nameImageEdit = (SWImageEditText) findViewById(R.id.nameEdittext_editName);
        surnameImageEdit = (SWImageEditText) findViewById(R.id.surnameEdittext_editName);
        saveButton = (SWButton) findViewById(R.id.saveButton_editName);

        dialog = new ProgressCircleDialog();
        // This guard lets the screen open with empty fields when no user is set.
        if (Status.user != null) {
            nameImageEdit.setText(Status.user.getFirstName());
            surnameImageEdit.setText(Status.user.getLastName());
        }

        nameImageEdit.setInterfaceTextWatcher(this);
        surnameImageEdit.setInterfaceTextWatcher(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Repeats the save when the base activity's retry hook fires. The fields are read again, so
     * the retry sends their current text.
     */
    @Override
    public void onRetryDialog() {
        onClickSave();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton_editName) {
            onClickSave();
        }
    }

    private void onClickSave() {
        // Both fields are read at the moment of the click, not cached from earlier callbacks.
        UsernameParam param = new UsernameParam(nameImageEdit.getText(),
                surnameImageEdit.getText());

        AccountBusiness.updateUsername(param, new BusinessBackendListener<Void>() {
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
                // Unlike the password screen, this callback does not hide the loader; only
                // onFinish hides it here.
                showGeneralError();
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });
    }

    /**
     * Example: name "Ann" and an empty surname give true & false, so save is disabled until both
     * hold text.
     */
    private void isSaveAvailable() {
        saveButton.setEnabled(!nameImageEdit.getText().isEmpty() &
                !surnameImageEdit.getText().isEmpty());
    }

    @Override
    public void onTextChanged(View v, String text) {
        isSaveAvailable();
    }

    /**
     * Hides the keyboard for each field's window token, so it closes whichever field had focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(surnameImageEdit.getEditText().getWindowToken(), 0);

    }
}
