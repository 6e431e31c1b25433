package garvovik.intcart.ui.supermarket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvovik.android.R;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.activity.BaseActivity;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;

/**
 * The "something went wrong" dialog of every screen. Retry calls the host's onRetryDialog, and
 * cancel (the button or the back key) calls its onCancelDialog.
 */
public class GeneralErrorDialog extends DialogFragment implements View.OnClickListener {

    private BaseActivity baseActivity;

    public GeneralErrorDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A stray tap outside must not count as a cancel; the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // Every activity of the app is a BaseActivity, which has both hooks.
        this.baseActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_two_buttons, container, false);

        SWTextView title = (SWTextView) view.findViewById(R.id.title_twoButtonDialog);
        SWTextView text = (SWTextView) view.findViewById(R.id.text_twoButtonDialog);
        SWButton retry = (SWButton) view.findViewById(R.id.positive_twoButtonDialog);
        SWButton cancel = (SWButton) view.findViewById(R.id.negative_twoButtonDialog);

        title.setText(getString(titleId()));
        text.setText(getString(textId()));
        retry.setText(getString(R.string.ui_retry_dialog));
        cancel.setText(getString(R.string.ui_cancel_dialog));

        retry.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    /**
     * Title shown by this dialog; SynchronizationDialog gives its own.
     */
    protected int titleId() {
        return R.string.ui_title_generalError;
    }

    /**
     * Message shown by this dialog; SynchronizationDialog gives its own.
     */
    protected int textId() {
        return R.string.ui_text_generalError;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.positive_twoButtonDialog)
            baseActivity.onRetryDialog();
        else if (v.getId() == R.id.negative_twoButtonDialog)
            baseActivity.onCancelDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        baseActivity.onCancelDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen width minus 64dp, like the other dialogs.
        final int width = ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(64);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
