package garvovik.intcart.ui.checkout.dialog;

import com.garvovik.android.R;

/**
 * Opened from the info icon of AddAddressCheckOutActivity. It explains that city and postcode are
 * fixed to the delivery area of the current store.
 */
public class AddressDialog extends TemplateDialog {

    public AddressDialog() {
        super(R.string.ui_title_addressDialog, R.string.ui_text_addressDialog, R.string.ui_ok_dialog, R.drawable.location_pin_outlined);
    }
}
