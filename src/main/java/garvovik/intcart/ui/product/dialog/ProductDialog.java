package garvovik.intcart.ui.product.dialog;

import com.garvovik.android.R;

import garvovik.intcart.ui.checkout.dialog.TemplateDialog;

/**
 * Opened from the information button of ProductFragment: a general notice about product images,
 * prices and details. Nothing product-specific is passed in.
 */
public class ProductDialog extends TemplateDialog {

    public ProductDialog() {
        super(R.string.ui_title_productDialog, R.string.ui_text_productDialog, R.string.ui_close_dialog, 0);
    }
}
