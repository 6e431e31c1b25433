/*
 * Backs the cart list with a product list and draws each row's quantity and line price from the
 * shared Status.cart map, keyed by source SKU. getView reuses inflated rows through a ViewHolder.
 * The holder binds a product and wires three inputs: a tap on the row opens an edit dialog, a tap
 * on the revealed delete panel asks the activity to remove the product, and a horizontal drag
 * slides the row left to reveal that panel. SKUs of rows left open are kept in isOpen, so a row
 * that is bound again is drawn open. getPriceCart and getPriceCartFloat add up price times cart
 * quantity over the listed products.
 */
package garvovik.intcart.ui.cart.adapters;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.Status;
import garvovik.intcart.customview.CustomListView;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.cart.animations.RowAnimation;
import garvovik.intcart.ui.cart.dialog.EditProductDialog;
import garvovik.intcart.util.SWUtil;

public class CartAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Source SKUs of rows whose delete panel is slid in. setItem reads it to place a bound row, a
     * release that opens a row adds the SKU, and a touch that closes an open row removes it.
     */
    private List<String> isOpen = new ArrayList<>();
    private CartActivity cartActivity;
    /**
     * One dialog instance is shared by all rows; onClickEdit adds it only when it is not already
     * added, so a second tap while it is showing does nothing.
     */
    private EditProductDialog editProductDialog;
    private CustomListView customListView;
    private List<Product> items;

    public CartAdapter(List<Product> items, CartActivity cartActivity, CustomListView customListView) {
        this.items = items;
        this.cartActivity = cartActivity;
        this.inflater = this.cartActivity.getLayoutInflater();
        this.editProductDialog = new EditProductDialog();
        this.customListView = customListView;
    }

    public void setItems(List<Product> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Products whose SKU is missing from Status.cart add nothing. For example, 1.5 × 3 plus 2.0 ×
     * 1 gives 6.5, which is then passed to SWUtil.get2Decimals.
     */
    public String getPriceCart() {
        float price = 0;
        for (Product item : items) {
            if (Status.cart.containsKey(item.getSourceSku())) {
                price = price + item.getPrice() * Status.cart.get(item.getSourceSku());
            }
        }
        return SWUtil.get2Decimals(price);
    }

    /**
     * Same sum as getPriceCart, returned as a raw float instead of being formatted.
     */
    public float getPriceCartFloat() {
        float price = 0;
        for (Product item : items) {
            if (Status.cart.containsKey(item.getSourceSku())) {
                price = price + item.getPrice() * Status.cart.get(item.getSourceSku());
            }
        }
        return price;
    }

    /**
     * The SKU is also dropped from isOpen, so a product with the same SKU shown later starts
     * closed. Unlike setItems, this does not call notifyDataSetChanged, so the list is not redrawn
     * until it is notified.
     */
    public void removeItem(Product product) {
        isOpen.remove(product.getSourceSku());
        items.remove(product);
    }

    public List<Product> getItems() {
        return items;
    }

    /**
     * Like removeItem, this does not notify the list, so the new row appears only after a later
     * redraw.
     */
    public void addItem(Product product) {
        items.add(product);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Product getItem(int position) {
        return items.get(position);
    }

    /**
     * Every position reports id 0, so row ids do not tell products apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when there is no recycled view. The holder is stored in the
        // view's tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cart, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row is bound, so a recycled view never keeps the previous product; a product no
        // longer in Status.cart shows 0.
        viewHolder.setItem(getItem(position));

        return convertView;
    }

    /**
     * Caches the subviews of one row and rebinds them. As an inner class, it reads the adapter's
     * isOpen list, dialog and activity.
     */
    public class ViewHolder {
        private SWTextView brand;
        private SWTextView name;
        private SWTextView amount;
        private SWTextView price;
        private SWTextView quantityProduct;
        private SWImageView image;
        private View view;
        private RelativeLayout deleteLayout;
        private LinearLayout row;

        public ViewHolder(final View view) {
            this.view = view;

            quantityProduct = (SWTextView) view.findViewById(R.id.number_cartRow);
            image = (SWImageView) view.findViewById(R.id.image_cartRow);
            brand = (SWTextView) view.findViewById(R.id.brandTV_cartRow);
            name = (SWTextView) view.findViewById(R.id.nameTV_cartRow);
            amount = (SWTextView) view.findViewById(R.id.amountTV_cartRow);
            price = (SWTextView) view.findViewById(R.id.priceTV_cartRow);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.deleteLayout_cartRow);
            row = (LinearLayout) view.findViewById(R.id.row_cartRow);

            // The layout listener unregisters itself on its first call, so it runs once after the
            // row is laid out and parks the delete panel just past the right screen edge.
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    deleteLayout.setX(ScreenUtil.getSize().x);
                }
            });
        }

        /**
         * A SKU that is absent from the cart gives quantity 0, so the row shows 0 and a zero
         * total. Price 2.5 with quantity 4 formats 10.0. The image URL is the product's URL with
         * "-product.jpg" appended.
         */
        public void setItem(final Product item) {
            int quantity = Status.cart.containsKey(item.getSourceSku()) ? Status.cart.get(item.getSourceSku()) : 0;

            quantityProduct.setText(Integer.toString(quantity));
            brand.setText(item.getBrand());
            name.setText(item.getName());
            amount.setText(item.getNetWeight());
            price.setText(SWUtil.priceFormat(item.getPrice() * quantity));
            image.setErrorImageResIdAndDefault(R.drawable.category_product_placeholder,
                    R.drawable.category_product_placeholder);
            image.setImageUrl(item.getImageUrl() + "-product" + ".jpg");

            // With a 1080 px screen and a 200 px panel, an open row gets row x -200 and panel x
            // 880. A closed row gets row x 0 and panel x 1080.
            if (isOpen.contains(item.getSourceSku())) {
                row.setX(-deleteLayout.getWidth());
                deleteLayout.setX(ScreenUtil.getSize().x - deleteLayout.getWidth());
            } else {
                row.setX(0);
                deleteLayout.setX(ScreenUtil.getSize().x);
            }

            // Listeners are replaced on every bind and capture the current product, so a recycled
            // view acts on the product it now shows.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDelete(item);
                }
            });

            view.setOnTouchListener(getTouchListener(item.getSourceSku()));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEdit(item);
                }
            });
        }

        private void onClickDelete(Product item) {
            cartActivity.mofidyDeleteProduct(item, 0);
        }

        /**
         * The product travels under the "EDIT_PRODUCT" key. commitAllowingStateLoss lets the
         * transaction commit even after the activity has saved its state.
         */
        private void onClickEdit(Product item) {
            if (!editProductDialog.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EDIT_PRODUCT", item);
                editProductDialog.setArguments(bundle);
                FragmentTransaction ft = cartActivity.getFragmentManager().beginTransaction();
                ft.add(editProductDialog, null);
                ft.commitAllowingStateLoss();
            }
        }

        /**
         * A new listener is made on each bind, so its drag fields start fresh for the SKU just
         * bound. fistX holds the previous touch x, and close marks a gesture that began on an open
         * row.
         */
        private View.OnTouchListener getTouchListener(final String sourceSku) {
            return new View.OnTouchListener() {
                private float diffX, fistX;
                private RowAnimation animation;
                private boolean close;

                // Down and move return false, so the view's own click handling still sees the
                // gesture. Whether the release is consumed comes from actionUpCancel: true
                // suppresses the click, while false lets it fire and open the edit dialog.
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            actionDown(event);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            actionMove(event);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            return actionUpCancel();
                    }
                    return false;
                }

                private void actionDown(MotionEvent event) {
                    // A touch on a row that is already slid left starts an animated close. It also
                    // sets close, so later moves are ignored and the release only clears the open
                    // state.
                    if (row.getX() < 0) {
                        animation = new RowAnimation(row, deleteLayout, false);
                        row.startAnimation(animation);
                        close = true;
                    }

                    deleteLayout.setVisibility(View.VISIBLE);
                    fistX = event.getX();
                }

                private void actionMove(MotionEvent event) {
                    if (!close) {
                        // diffX is the leftward travel since the previous event, so a finger
                        // moving from x 300 to 270 gives diffX 30.
                        diffX = fistX - event.getX();
                        fistX = event.getX();

                        // There are three cases: a move that would push the row right of 0 snaps
                        // it closed, a move that would pull the panel past its open position
                        // clamps it open, and any other move shifts both views by diffX. For
                        // example, with a 1080 px screen and a 200 px panel the open position is
                        // 880, and a panel at 900 with diffX 30 would reach 870, so it clamps to
                        // 880.
                        if (row.getX() - diffX >= 0) {
                            row.setX(0);
                            deleteLayout.setX(ScreenUtil.getSize().x);
                        } else if (ScreenUtil.getSize().x - deleteLayout.getWidth() >
                                deleteLayout.getX() - diffX) {
                            row.setX(-deleteLayout.getWidth());
                            deleteLayout.setX(ScreenUtil.getSize().x - deleteLayout.getWidth());
                        } else {
                            row.setX(row.getX() - diffX);
                            deleteLayout.setX(deleteLayout.getX() - diffX);
                        }
                    }
                }

                private boolean actionUpCancel() {
                    if (!close) {
                        // Any running animation is stopped before the release animation starts
                        // from the current positions.
                        row.clearAnimation();

                        short openClose;
                        // A row opens when the panel sits left of the screen width minus 20% of
                        // its width. With 1080 and 200, that limit is 1040, so a panel at 1000
                        // animates open and one at 1050 animates closed.
                        if (deleteLayout.getX() <
                                ScreenUtil.getSize().x - deleteLayout.getWidth() * 0.2)
                            openClose = 1;
                        else openClose = 0;

                        animation = new RowAnimation(row, deleteLayout, openClose == 1);
                        row.startAnimation(animation);

                        // Only an opening release records the SKU and consumes the event. A
                        // closing release returns false here, so the touch falls through to the
                        // view's click handling.
                        if (deleteLayout.getX() <
                                ScreenUtil.getSize().x - deleteLayout.getWidth() * 0.2)
                            isOpen.add(sourceSku);
                        else
                            return false;

                    } else {
                        // This branch ends a gesture that began on an open row: it forgets the SKU
                        // and resets close for the next touch.
                        isOpen.remove(sourceSku);
                        close = false;
                    }
                    customListView.setEnableScrolling(true);
                    return true;
                }
            };
        }
    }
}
