package garvovik.intcart.ui.checkout.dialog;

import com.garvovik.android.R;

/**
 * Payment refused (ORDER_PAYMENT_FAILURE at checkout, ZERO_AUTH_FAILED when saving a card). It
 * has two hosts, CheckOutActivity and AddPaymentActivity, so it does not depend on either.
 */
public class PaymentDialog extends TemplateDialog {

    public PaymentDialog() {
        super(R.string.ui_title_paymentDialog, R.string.ui_text_paymentDialog, R.string.ui_ok_dialog, R.drawable.ic_cancel_red);
    }
}
