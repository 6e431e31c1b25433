package garvovik.intcart.ui.checkout.dialog;

import com.garvovik.android.R;

/**
 * Shown by CheckOutActivity when the chosen address has no delivery slots; the user stays on the
 * address page.
 */
public class ShopperDialog extends TemplateDialog {

    public ShopperDialog() {
        super(R.string.ui_title_shopperDialog, R.string.ui_text_shopperDialog, R.string.ui_ok_dialog, R.drawable.ic_truck_green);
    }
}
