/*
 * Confirmation dialog for removing one saved card. PaymentActivity sets the Payment with
 * setPayment and opens the dialog; on accept the dialog calls PaymentActivity.deletePayment and
 * closes. The payment survives recreation because it is written to the saved-state Bundle under
 * "PAYMENT" and read back in onCreateView. Accept does nothing while no payment is set, and cancel
 * only dismisses.
 */
package garvovik.intcart.ui.more.myaccount.payment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvovik.android.R;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.ui.more.myaccount.payment.PaymentActivity;

public class DeletePaymentDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host, so only a PaymentActivity can host this dialog without
     * a ClassCastException.
     */
    private PaymentActivity paymentActivity;
    private SWButton acceptButton, cancelButton;
    private Payment payment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        paymentActivity = (PaymentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        final View view = pInflater.inflate(R.layout.dialog_delete_payment, pContainer, false);

        acceptButton = (SWButton) view.findViewById(R.id.accept_deletePayment);
        cancelButton = (SWButton) view.findViewById(R.id.cancel_deletePayment);

        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A dialog made again from saved state (rotation, a new process) takes its payment from it.
        if (pSavedInstanceState != null) {
            payment = (Payment) pSavedInstanceState.getSerializable("PAYMENT");
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width minus 64dp converted to pixels, and height wraps the content.
        // This is set after super.onStart, which is where DialogFragment shows the dialog.
        getDialog().getWindow().setLayout(ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(64),
                                          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PAYMENT", payment);
    }

    public void setPayment(final Payment pPayment) {
        this.payment = pPayment;
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel_deletePayment == v.getId())
            onClickCancel();
        else if (R.id.accept_deletePayment == v.getId())
            onClickAccpet();
    }

    private void onClickCancel() {
        // dismissAllowingStateLoss closes the dialog even after the activity's state has been
        // saved, where dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void onClickAccpet() {
        // With no payment set, the tap is ignored and the dialog stays open.
        if (payment != null) {
            paymentActivity.deletePayment(payment);
            dismissAllowingStateLoss();
        }
    }
}
