package garvovik.intcart.ui.introduction;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvovik.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Blocking loader shown by BaseActivity.showLoader: a spinning wheel on a transparent window that
 * the back key cannot close.
 */
public class ProgressCircleDialog extends DialogFragment {

    public ProgressCircleDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the wheel is drawn; the dim behind it still shows the screen is busy.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress_circle, container, false);
        ProgressWheel wheel = (ProgressWheel) view.findViewById(R.id.progressWheel_progressDialog);
        wheel.setBarColor(getResources().getColor(R.color.green_garvovik));
        wheel.spin();
        return view;
    }

    /**
     * hideLoader calls this whether or not the loader was shown. The fragment manager is set as
     * soon as show() queues the add, so a pending show is still removed, and a loader that was
     * never shown is left alone.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }
}
