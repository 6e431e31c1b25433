package garvovik.intcart.ui.checkout.dialog;

import com.garvovik.android.R;

/**
 * Shown on ORDER_SHOPPERPLANNING_FAILURE: the chosen slot could not be booked. The caller moves
 * checkout back to the time page itself.
 */
public class DeliveryTimeDialog extends TemplateDialog {

    public DeliveryTimeDialog() {
        super(R.string.ui_title_deliveryTimeDialog, R.string.ui_text_deliveryTimeDialog, R.string.ui_ok_dialog, R.drawable.ic_truck_green);
    }
}
