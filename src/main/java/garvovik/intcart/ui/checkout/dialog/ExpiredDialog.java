/*
 * Shows a fixed message that the checkout has expired, in a dialog with no title that the user
 * cannot cancel. Its only button finishes the hosting CheckOutActivity. The text and image come
 * from resources in onCreateView, and onStart sizes the window to nearly the full screen width.
 */
package garvovik.intcart.ui.checkout.dialog;

import android.app.Activity;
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
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;

public class ExpiredDialog extends DialogFragment implements View.OnClickListener {

    private CheckOutActivity checkOutActivity;
    private SWTextView title, text;
    private ImageView image;
    private SWButton button;

    public ExpiredDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // The fragment-level setCancelable(false) also blocks the back key, so the button is the
        // only way to leave the dialog.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // Hosting this dialog in any other activity fails here with a ClassCastException.
        this.checkOutActivity = (CheckOutActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_template, container, false);

        title = (SWTextView) view.findViewById(R.id.templateTitle_dialog);
        image = (ImageView) view.findViewById(R.id.templateImage_dialog);
        text = (SWTextView) view.findViewById(R.id.templateText_dialog);
        button = (SWButton) view.findViewById(R.id.templateButton_dialog);

        title.setText(getActivity().getString(R.string.title_expireDialog));
        image.setImageResource(R.drawable.img_checkout_expired);
        text.setText(getActivity().getString(R.string.text_expireDialog));
        button.setText(getActivity().getString(R.string.button_expireDialog));

        button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the template button is handled, since it is the only view given this listener.
        switch (v.getId()) {
            case R.id.templateButton_dialog:
                checkOutActivity.finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog's window is laid out once the dialog has started, so its size is set here.
        // For example, a getSize().x of 1080 and a converted margin of 192 give a width of 888,
        // and the height wraps its content.
        final int width = ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(64);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
