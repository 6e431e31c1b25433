/*
 * Shows one product in a dialog and lets the user pick a new quantity for it, hosted by either
 * CartActivity or ReorderActivity. onAttach records which host is present. onCreateView then fills
 * the views from the serialized Product (cart) or OrderItem (reorder) in the arguments and keeps
 * the starting quantity in currentQuantity. The plus and minus buttons only change the number
 * shown in quantityTV, and updateButtonUI compares that number with currentQuantity to style the
 * confirm button. Confirming hands the new quantity back to the host activity and dismisses;
 * nothing is changed before that.
 */
package garvovik.intcart.ui.cart.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.garvovik.android.R;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.Status;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.order.OrderItem;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.more.order.ReorderActivity;
import garvovik.intcart.util.SWToast;

public class EditProductDialog extends DialogFragment implements View.OnClickListener{

    private SWImageView image;
    private SWTextView brand, name, amount, price;

    private ImageView minusButton;
    private SWTextView quantityTV;
    private ImageView plusButton;
    private SWButton addRemoveButton;
    private ImageView closeButton;

    /**
     * Quantity held when the dialog opened; the shown quantity is compared against it to decide
     * whether the confirm button changes, deletes or does nothing.
     */
    private int currentQuantity;
    private Product product;
    private OrderItem orderItem;

    // Activities
    private CartActivity cartActivity;
    /**
     * At most one of the two hosts is set, by onAttach; the other methods choose their branch by
     * testing which is non-null, cart first.
     */
    private ReorderActivity reorderActivity;


    @Override
    public void onAttach(Activity activity) {
        // A host of any other type leaves both fields null, so neither branch in onCreateView
        // fills the views.
        if (activity instanceof CartActivity) {
            cartActivity = ((CartActivity) activity);
        }
        else if (activity instanceof ReorderActivity){
            reorderActivity = ((ReorderActivity) activity);
        }
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_product, container, false);
        image = (SWImageView) view.findViewById(R.id.image_editProduct);
        brand = (SWTextView) view.findViewById(R.id.brandTV_editProduct);
        name = (SWTextView) view.findViewById(R.id.nameTV_editProduct);
        amount = (SWTextView) view.findViewById(R.id.amountTV_editProduct);
        price = (SWTextView) view.findViewById(R.id.priceTV_editProduct);
        // set placeholder image
        image.setErrorImageResIdAndDefault(R.drawable.img_placeholder_product, R.drawable.img_placeholder_product);

        minusButton = (ImageView) view.findViewById(R.id.minusButton_editProduct);
        quantityTV = (SWTextView) view.findViewById(R.id.quantityTV_editProduct);
        plusButton = (ImageView) view.findViewById(R.id.plusButton_editProduct);
        addRemoveButton = (SWButton) view.findViewById(R.id.addRemoveButton_editProduct);
        closeButton = (ImageView) view.findViewById(R.id.close_editProduct);

        Bundle args = getArguments();
        if (args != null) {
            // Both keys are read whatever the host is, but the cart branch uses only product and
            // the reorder branch only orderItem.
            product = (Product) args.getSerializable("EDIT_PRODUCT");
            orderItem = (OrderItem) args.getSerializable("ORDER_ITEM");

            if (cartActivity !=null) {
                // In the cart the starting quantity comes from the shared Status.cart, looked up
                // by the product's source SKU, not from the arguments.
                currentQuantity = Status.cart.get(product.getSourceSku());
                // set brand
                brand.setText(product.getBrand());
                // set name
                name.setText(product.getName());
                // set amount
                amount.setText(product.getNetWeight());
                // set price
                price.setText(product.getPriceLabel());
                // set image
                // add "-zoom.jpg" to image url
                image.setImageUrl(product.getImageUrl() + "-zoom.jpg");
                // set product quantity
                quantityTV.setText(Integer.toString(currentQuantity));
            }
            else if(reorderActivity !=null){
                // For a reorder the starting quantity is the order item's own quantity, which
                // onClickAddRemove later overwrites on the same object.
                currentQuantity = orderItem.getQuantity();
                // set brand
                brand.setText(orderItem.getBrand());
                // set name
                name.setText(orderItem.getName());
                // set amount
                amount.setText(orderItem.getNetWeight());
                // set price
                price.setText(orderItem.getPriceLabel());
                // set image
                // add "-zoom.jpg" to image url
                image.setImageUrl(orderItem.getImage()+ "-zoom.jpg");
                // set product quantity
                quantityTV.setText(Integer.toString(orderItem.getQuantity()));

            }

            // Runs after quantityTV is filled, so the button starts in its gray unchanged state
            // because the shown and current quantities match.
            updateButtonUI();


            minusButton.setOnClickListener(this);
            plusButton.setOnClickListener(this);
            addRemoveButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Width is the screen width minus ScreenUtil.convertDpToPx(32), and height wraps the
        // content; it is applied here because the dialog window exists by onStart.
        getDialog().getWindow().setLayout(ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(32), ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.minusButton_editProduct){
            onClickMinus();
        }
        else if (v.getId() == R.id.plusButton_editProduct){
            onClickPlus();
        }
        else if (v.getId() == R.id.addRemoveButton_editProduct){
            onClickAddRemove();
        }
        else if (v.getId() == R.id.close_editProduct){
            onClickClose();
        }
        else if (v.getId() == R.id.image_editProduct){
            // do nothing
        }
    }

    private void onClickMinus(){
        // The displayed text is the working value; it never goes below 0, so further taps at 0
        // leave it at 0.
        int currentQty = Integer.parseInt(quantityTV.getText().toString());
        if (currentQty > 0){
            quantityTV.setText(Integer.toString(currentQty - 1));
        }

        // update add-remove button UI
        updateButtonUI();
    }

    private void onClickPlus() {
        // Holds a string resource id, not a count: it starts as the plural message and is switched
        // to maxItem_product when the limit is 1 or less.
        int maxItem = R.string.maxItems_product;
        int maxC;

        int newQuantity = Integer.parseInt(quantityTV.getText().toString()) + 1;
        if(cartActivity !=null){
            maxC = product.getMaxArticle();
        }
        else if (reorderActivity !=null){
            maxC = orderItem.getMaxArticle();
        }
        else{
            maxC = 0;
        }
        // The limit is inclusive: with a maximum of 3, a tap takes 2 to 3, and the next tap shows
        // the toast with 3 instead of reaching 4. With no host, maxC is 0, so every tap is refused
        // and no toast is shown.
        if(newQuantity <= maxC)
        {
            quantityTV.setText(Integer.toString(Integer.parseInt(quantityTV.getText().toString()) + 1));
            // update add-remove button UI
            updateButtonUI();
        }
        else{
            if (cartActivity !=null) {
                if (product.getMaxArticle() <= 1) {
                    maxItem = R.string.maxItem_product;
                }
                SWToast.shortToast(getString(maxItem, product.getMaxArticle()));
            }
            else if (reorderActivity !=null){
                if (orderItem.getMaxArticle() <= 1) {
                    maxItem = R.string.maxItem_product;
                }
                SWToast.shortToast(getString(maxItem, orderItem.getMaxArticle()));
            }
        }
    }

    private void onClickAddRemove(){
        // get current added quantity to see what to do with the new quantity
        int addedQuantity = Integer.parseInt(quantityTV.getText().toString());

        // if there is any difference between added quantity and new quantity
        if (currentQuantity != addedQuantity) {
            // Only a changed quantity is sent, and 0 is passed on like any other value; the button
            // already reads delete in that case. If the quantity is unchanged, a tap leaves the
            // dialog open.
            if (cartActivity !=null) {
                // change or delete the product in the cart
                cartActivity.mofidyDeleteProduct(product, addedQuantity);
            }
            else if (reorderActivity !=null) {
                // change or delete the order item
                orderItem.setQuantity(addedQuantity);
                reorderActivity.modifyDeleteOrderItem(orderItem);
            }
            // close dialog
            getDialog().dismiss();
        }
    }

    private void onClickClose(){
        // Dismisses without sending anything, so a changed quantity is discarded.
        getDialog().dismiss();
    }

    private void updateButtonUI(){
        // Example with currentQuantity 2: shown 3 gives the normal button with change text, 1
        // gives red with change text, 0 gives red with delete text, and 2 gives gray with
        // in-the-cart text.
        int addedQuantity = Integer.parseInt(quantityTV.getText().toString());
        // change button UI depending on the selected quantity
        if (addedQuantity > currentQuantity) {
            // quantity increased
            addRemoveButton.setBackgroundResource(R.drawable.bg_normal_button);
            // set text
            addRemoveButton.setText(getString(R.string.change_cart_product));
        } else if (addedQuantity < currentQuantity) {
            // quantity decreased
            addRemoveButton.setBackgroundResource(R.drawable.bg_normal_red_button);
            // set text
            addRemoveButton.setText(addedQuantity == 0 ? getString(R.string.delete_cart_product) : getString(R.string.change_cart_product));
        } else{
            // addedQuantity == currentQuantity
            // show the button as unchanged
            addRemoveButton.setBackgroundResource(R.drawable.bg_gray_normal_button);
            // set text
            addRemoveButton.setText(getString(R.string.in_the_cart_product));
        }
    }
}
