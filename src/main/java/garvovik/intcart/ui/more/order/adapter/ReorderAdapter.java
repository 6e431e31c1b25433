/*
 * Backs a list of order items for reordering, where each row shows quantity, brand, name, weight,
 * line price and image and can be swiped left to reveal a delete area. getView recycles row views
 * and binds them through ViewHolder, which also installs the swipe touch handler and the
 * tap-to-edit dialog. The isOpen list of source SKUs is shared by all rows and records which rows
 * are swiped open, so a recycled view can be redrawn in the right position. Deleting from a row
 * removes the item from the shared list and asks ReorderActivity to refresh; totals are summed
 * from that same list.
 */
package garvovik.intcart.ui.more.order.adapter;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.customview.CustomListView;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.order.OrderItem;
import garvovik.intcart.ui.cart.animations.RowAnimation;
import garvovik.intcart.ui.cart.dialog.EditProductDialog;
import garvovik.intcart.ui.more.order.ReorderActivity;
import garvovik.intcart.util.SWUtil;

public class ReorderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrderItem> items;
    /**
     * Source SKUs of rows currently swiped open; setItem reads it when binding, and the touch
     * handler adds or removes entries when a swipe ends.
     */
    private List<String> isOpen = new ArrayList<String>();
    private ReorderActivity reorderActivity;
    /**
     * One dialog instance is shared by every row; onClickEdit checks isAdded so that taps do not
     * add it twice.
     */
    private EditProductDialog editProductDialog;
    private CustomListView customListView;

    public ReorderAdapter(List<OrderItem> orderItem, ReorderActivity act, CustomListView customListView) {
        this.items = orderItem;
        this.reorderActivity = act;
        this.inflater = reorderActivity.getLayoutInflater();
        editProductDialog = new EditProductDialog();
        this.customListView = customListView;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    /**
     * Sums price times quantity over all items as a float and formats it with at most two decimals
     * and no trailing zeros, e.g. 2.5 × 3 gives "7.5", and an empty list gives "0".
     */
    public String getPriceCart() {
        float priceCart = 0;
        for (OrderItem oi : items) {
            priceCart += oi.getPrice() * oi.getQuantity();
        }
        return new DecimalFormat("#.##").format(priceCart);
    }

    public float getPriceCartFloat() {
        float priceCart = 0;
        for (OrderItem oi : items) {
            priceCart += oi.getPrice() * oi.getQuantity();
        }
        return priceCart;
    }

    /**
     * Drops the SKU from isOpen too, since a row bound later with the same SKU would otherwise be
     * drawn swiped open.
     */
    public void removeItem(OrderItem item) {
        isOpen.remove(item.getSourceSku());
        items.remove(item);
    }

    /**
     * Updates only the quantity of the first item whose source SKU matches; TextUtils.equals
     * treats two null SKUs as equal, and when nothing matches the list is left unchanged.
     */
    public void modifyItem(OrderItem item) {
        for (OrderItem oi : items) {
            if (TextUtils.equals(oi.getSourceSku(), item.getSourceSku())) {
                oi.setQuantity(item.getQuantity());
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates a row only when there is no view to recycle; a reused view carries its holder
        // in the tag, so every bind goes through setItem.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cart, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setItem(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        private View view;
        private SWTextView quantityProduct;
        private SWImageView image;
        private SWTextView brand;
        private SWTextView name;
        private SWTextView amount;
        private SWTextView price;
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

            // Runs once after the first layout and then removes itself, parking the delete area at
            // ScreenUtil.getSize().x so that it starts out of sight to the right.
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    deleteLayout.setX(ScreenUtil.getSize().x);
                }
            });
        }

        public void setItem(final OrderItem orderItem) {
            quantityProduct.setText(Integer.toString(orderItem.getQuantity()));
            brand.setText(orderItem.getBrand());
            name.setText(orderItem.getName());
            amount.setText(orderItem.getNetWeight());
            price.setText(SWUtil.priceFormat(orderItem.getQuantity() * orderItem.getPrice()));
            image.setErrorImageResIdAndDefault(R.drawable.category_product_placeholder,
                    R.drawable.category_product_placeholder);
            image.setImageUrl(orderItem.getImage() + "-product.jpg");

            // Recycled views keep the x positions of their last item, so both positions are reset
            // here: an open row is shifted left by the delete area's width, and the delete area
            // then sits flush with the right edge.
            if (isOpen.contains(orderItem.getSourceSku())) {
                row.setX(-deleteLayout.getWidth());
                deleteLayout.setX(ScreenUtil.getSize().x - deleteLayout.getWidth());
            } else {
                row.setX(0);
                deleteLayout.setX(ScreenUtil.getSize().x);
            }

            // Listeners are set on every bind so that they capture this row's item rather than one
            // from an earlier binding of the recycled view.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOpen.remove(orderItem.getSourceSku());
                    items.remove(orderItem);
                    reorderActivity.updateUI();
                }
            });

            view.setOnTouchListener(getTouchListener(orderItem.getSourceSku()));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEdit(orderItem);
                }
            });
        }

        /**
         * Passes the tapped item to the dialog as a serializable argument under ORDER_ITEM.
         */
        private void onClickEdit(OrderItem orderItem) {
            if (!editProductDialog.isAdded()) {
                Bundle args = new Bundle();
                args.putSerializable("ORDER_ITEM", orderItem);
                editProductDialog.setArguments(args);
                FragmentTransaction ft = reorderActivity.getFragmentManager().beginTransaction();
                ft.add(editProductDialog, null);
                ft.commitAllowingStateLoss();
                // Run now, so a second tap before the next frame sees the dialog added.
                reorderActivity.getFragmentManager().executePendingTransactions();
            }
        }

        /**
         * Each row gets a new listener holding its own drag state: fistX is the last pointer x,
         * and close marks a gesture that began on an open row.
         */
        private View.OnTouchListener getTouchListener(final String sourceSku) {
            return new View.OnTouchListener() {
                private float fistX;
                private float diffX;
                private RowAnimation animation;
                private boolean close;

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            actionDown(e);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            actionMove(e);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            return actionUpCancel();
                    }
                    return false;
                }

                // Touching a row that is already shifted left starts the animation back and sets
                // close, so the move steps are ignored for the rest of the gesture.
                private void actionDown(MotionEvent e) {
                    if (row.getX() < 0) {
                        animation = new RowAnimation(row, deleteLayout, false);
                        row.startAnimation(animation);
                        close = true;
                    }
                    deleteLayout.setVisibility(View.VISIBLE);
                    fistX = e.getX();
                }

                // diffX is the previous x minus the current one, so a drag to the left is positive
                // and moves both views left. With a right edge of 1080 and a delete area 200 wide,
                // the row is clamped between x 0 (delete area at 1080) and x -200 (delete area at
                // 880).
                private void actionMove(MotionEvent e) {
                    if (!close) {
                        diffX = fistX - e.getX();
                        fistX = e.getX();
                        if (row.getX() - diffX >= 0) {
                            row.setX(0);
                            deleteLayout.setX(ScreenUtil.getSize().x);
                        } else if (ScreenUtil.getSize().x - deleteLayout.getWidth() > deleteLayout.getX() - diffX) {
                            row.setX(-deleteLayout.getWidth());
                            deleteLayout.setX(ScreenUtil.getSize().x - deleteLayout.getWidth());
                        } else {
                            row.setX(row.getX() - diffX);
                            deleteLayout.setX(deleteLayout.getX() - diffX);
                        }
                    }
                }

                // A release opens the row only if the delete area came in by more than a fifth of
                // its width, e.g. x below 1080 - 40 = 1040. Otherwise it returns false, so the
                // view's own handling still sees the release and a plain tap reaches the click
                // listener that opens the edit dialog.
                private boolean actionUpCancel() {
                    if (!close) {
                        row.clearAnimation();

                        animation = new RowAnimation(row, deleteLayout,
                                deleteLayout.getX() < ScreenUtil.getSize().x - deleteLayout.getWidth() * 0.2);
                        row.startAnimation(animation);
                        if (!(deleteLayout.getX() < ScreenUtil.getSize().x - deleteLayout.getWidth() * 0.2)) {
                            return false;
                        }
                        // Returning true after an open or close consumes the release, so the swipe
                        // does not also count as a tap on the row.
                        isOpen.add(sourceSku);
                    } else {
                        // A gesture that began on an open row ends with its SKU dropped and the
                        // flag reset for the next touch.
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
