package garvovik.intcart.ui.checkout.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.garvovik.android.R;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;

/**
 * Informational dialog on R.layout.dialog_template, like ExpiredDialog: a title, an optional
 * image, a text and one button that closes it. Subclasses only pick the strings and the image.
 */
public abstract class TemplateDialog extends DialogFragment implements View.OnClickListener {

    private final int titleId, textId, buttonId, imageId;

    /**
     * imageId 0 hides the image.
     */
    protected TemplateDialog(int titleId, int textId, int buttonId, int imageId) {
        this.titleId = titleId;
        this.textId = textId;
        this.buttonId = buttonId;
        this.imageId = imageId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before DialogFragment sets the content view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_template, container, false);

        SWTextView title = (SWTextView) view.findViewById(R.id.templateTitle_dialog);
        ImageView image = (ImageView) view.findViewById(R.id.templateImage_dialog);
        SWTextView text = (SWTextView) view.findViewById(R.id.templateText_dialog);
        SWButton button = (SWButton) view.findViewById(R.id.templateButton_dialog);

        title.setText(getString(titleId));
        text.setText(getString(textId));
        button.setText(getString(buttonId));
        if (imageId != 0)
            image.setImageResource(imageId);
        else
            image.setVisibility(View.GONE);

        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.templateButton_dialog)
            dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen width minus 64dp, like ExpiredDialog.
        final int width = ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(64);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
