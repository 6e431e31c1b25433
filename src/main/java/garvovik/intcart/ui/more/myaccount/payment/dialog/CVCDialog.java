package garvovik.intcart.ui.more.myaccount.payment.dialog;

import com.garvovik.android.R;

import garvovik.intcart.ui.checkout.dialog.TemplateDialog;

/**
 * Opened from the information icon next to the CVC field of AddPaymentActivity: where the
 * security code is printed on a card.
 */
public class CVCDialog extends TemplateDialog {

    public CVCDialog() {
        super(R.string.ui_title_cvcDialog, R.string.ui_text_cvcDialog, R.string.ui_close_dialog, 0);
    }
}
