package garvovik.intcart.ui.introduction.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garvovik.android.R;

import garvovik.intcart.ui.checkout.dialog.TemplateDialog;

/**
 * Shown by GarvovikActivity when the installed version is below the minimum. It cannot be closed:
 * its only button opens the app's store page, and the dialog stays up until the app is updated
 * and started again.
 */
public class ForceUpdateDialog extends TemplateDialog {

    public ForceUpdateDialog() {
        super(R.string.ui_title_forceUpdate, R.string.ui_text_forceUpdate, R.string.ui_update_forceUpdate, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // One blocks outside taps, the other the back key, as in ExpiredDialog.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.templateButton_dialog) {
            String packageName = getActivity().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // No store app: the store's web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
