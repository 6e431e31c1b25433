/*
 * Shows the signed-in user's email in an editable field, with a save button that is enabled only
 * while the field has text. Pressing save sets RESULT_OK and closes the screen.
 */
package garvovik.intcart.ui.more.myaccount.personal;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import com.garvovik.android.R;

import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;

public class EditEmailActivity extends ABarActivity implements View.OnClickListener,
        InterfaceTextWatcher {

    private SWImageEditText emailImageEdit;
    private SWButton saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editemail);

        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_editEmail));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        emailImageEdit = (SWImageEditText) findViewById(R.id.emailEdittext_editEmail);
        saveButton = (SWButton) findViewById(R.id.saveButton_editEmail);

        // Prefills from the shared Status.user object, which is read here without a null check.
        emailImageEdit.setText(Status.user.getEmail());
        emailImageEdit.setInterfaceTextWatcher(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton_editEmail) {
            onClickSave();
        }
    }

    private void onClickSave() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Uses the text passed to the callback. For example, typing one character enables save,
        // and clearing the field disables it.
        saveButton.setEnabled(text.length() > 0);
    }
}
