package garvovik.intcart.ui.cart.dialog;

import com.garvovik.android.R;

import garvovik.intcart.ui.supermarket.dialog.GeneralErrorDialog;

/**
 * Shown when checkout init reports ITEM_COUNT_CHANGED_AFTER_RECALCULATION: the cart has already
 * been reloaded with the store's items, and retry runs CartActivity.onClickCheckout again with
 * it. Cancel leaves the user on the cart.
 */
public class SynchronizationDialog extends GeneralErrorDialog {

    public SynchronizationDialog() {

    }

    @Override
    protected int titleId() {
        return R.string.updatedToast_cart;
    }

    @Override
    protected int textId() {
        return R.string.ui_text_synchronization;
    }
}
