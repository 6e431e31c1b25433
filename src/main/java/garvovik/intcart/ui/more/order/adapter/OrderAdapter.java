/*
 * Feeds the order history list with two sections, current and previous orders, each introduced by
 * a header row. The constructor flattens both lists into items, inserting an empty Order as a
 * placeholder before each non-empty section. getItemViewType tells header positions apart by
 * arithmetic on sizeCurrent. Header rows toggle showCurrentDetails or showPreviousDetails and call
 * notifyDataSetChanged, which rebinds the order rows so their details and borders follow the
 * flags. Order rows open the detail screen or ReorderActivity on the owning OrderActivity.
 */
package garvovik.intcart.ui.more.order.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.ui.more.order.OrderActivity;
import garvovik.intcart.ui.more.order.OrderDetailsActivity;
import garvovik.intcart.ui.more.order.ReorderActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;

public class OrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Per-section expand flags, both false at the start. The header rows toggle them and
     * ViewHolder.setItem reads them.
     */
    private boolean showCurrentDetails, showPreviousDetails;
    /**
     * With 2 current and 3 previous orders this holds 7 entries: a placeholder at 0, current
     * orders at 1 and 2, a placeholder at 3, and previous orders at 4 to 6.
     */
    private List<Order> items = new ArrayList<>();
    /**
     * isCurrrentOrders is true only when the current list is non-empty. reorderEnable is applied
     * to the reorder button on each bind.
     */
    private boolean isCurrrentOrders = false, reorderEnable;
    /**
     * Number of current orders, left at 0 when there are none. Row binding uses it to tell which
     * section a position falls in.
     */
    private int sizeCurrent;
    private OrderActivity orderActivity;

    /**
     * Both lists must be non-null. An empty list adds neither its header nor its rows, so with no
     * current orders the previous header sits at position 0, and with both lists empty the adapter
     * has no rows.
     */
    public OrderAdapter(List<Order> currrentOrders, List<Order> previousOrder, OrderActivity activity,
                        boolean reOrder) {

        if (currrentOrders.size() != 0) {
            items.add(new Order());
            items.addAll(currrentOrders);
            isCurrrentOrders = true;
            sizeCurrent = currrentOrders.size();
        }
        if (previousOrder.size() > 0) {
            items.add(new Order());
            items.addAll(previousOrder);
        }
        this.orderActivity = activity;
        inflater = activity.getLayoutInflater();
        reorderEnable = reOrder;
    }

    /**
     * notifyDataSetChanged is needed because the flag only takes effect when rows are bound again.
     */
    public void setReorderEnable(boolean reorderEnable) {
        this.reorderEnable = reorderEnable;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // There are two row layouts, header and order, so the ListView recycles each view only
        // into its own type and the tag casts in the getHolder methods match.
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Order getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType returns only 0 or 1, so one of the two builders produces the row.
        return (getItemViewType(position) == 0) ? getHolderHeaderView(position, convertView, parent) :
                (getItemViewType(position) == 1) ? getHolderView(position, convertView, parent) : null;
    }

    /**
     * Inflates a header row only when no recycled view is offered, and stores the holder in the
     * tag so later rebinds skip findViewById.
     */
    public View getHolderHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_order_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.setItem(position);

        return convertView;
    }

    public View getHolderView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_order, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is passed along so the holder can find the last row of its section.
        holder.setItem(getItem(position), position);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is non-empty, position 0 is a header. The second header is at sizeCurrent
        // + 1, and only when current orders exist. With 2 current orders, positions 0 and 3 are
        // headers.
        return (position == 0 || (isCurrrentOrders && sizeCurrent + 1 == position)) ? 0 : 1;
    }

    public class ViewHolder {
        private RelativeLayout dateLayout;
        private SWTextView dateTV;
        private LinearLayout statusLayout;
        private ImageView statusImage;
        private SWTextView statusTV;
        private SWTextView priceTV;
        private SWTextView supermarketTV;
        private LinearLayout detailsRow;
        private SWButton reorder;
        private LinearLayout borderLayout;
        private View lastBorder;

        public ViewHolder(View customView) {

            dateLayout = (RelativeLayout) customView.findViewById(R.id.dateLayout_orderRow);
            dateTV = (SWTextView) customView.findViewById(R.id.date_orderRow);

            statusLayout = (LinearLayout) customView.findViewById(R.id.statusLayout_orderRow);
            statusImage = (ImageView) customView.findViewById(R.id.statusImage_orderRow);
            statusTV = (SWTextView) customView.findViewById(R.id.statusTV_orderRow);
            priceTV = (SWTextView) customView.findViewById(R.id.price_myorderRow);
            supermarketTV = (SWTextView) customView.findViewById(R.id.supermaket_orderRow);
            detailsRow = (LinearLayout) customView.findViewById(R.id.details_orderRow);

            reorder = (SWButton) customView.findViewById(R.id.reorderButton_orderRow);
            borderLayout = (LinearLayout) customView.findViewById(R.id.border_orderRow);
            lastBorder = customView.findViewById(R.id.lastBorder_orderRow);
        }

        public void setItem(final Order order, int position) {

            // Date and hour come from DateFormat patterns on the delivery time. The hour uses a
            // 12-hour clock with the AM/PM marker lowercased, and the weekday comes from
            // SimpleDateFormat "E" in the default locale.
            String date = DateFormat.format("dd.MM.yyyy", order.getDeliveryTime()).toString();
            String hour = DateFormat.format("hh.mm aa", order.getDeliveryTime()).toString().replace("AM", "am").replace("PM", "pm");
            String dayOfWeek = new SimpleDateFormat("E").format(order.getDeliveryTime());
            dateTV.setText(date + ", " + dayOfWeek + " " + orderActivity.getString(R.string.at_order) + " " + hour);
            priceTV.setText(SWUtil.priceFormat(order.getGrandTotal()));
            supermarketTV.setText(order.getSupermarket());

            // The status checks run in this order, so a current order shows the truck badge
            // whatever its other flags are. A canceled order shows a price of 0 instead of its
            // grand total, and an order matching no status hides the badge area.
            if (order.isCurrentOrder()) {
                statusLayout.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.ic_truck_green);
                statusTV.setText(orderActivity.getString(R.string.currentStatus_order));
                statusTV.setTextColor(orderActivity.getResources().getColor(R.color.green_garvovik));

            } else if (order.isCanceled()) {
                statusLayout.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.ic_cancel_red);
                statusTV.setText(orderActivity.getString(R.string.cancelStatus_order));
                statusTV.setTextColor(orderActivity.getResources().getColor(R.color.red_garvovik));
                priceTV.setText(SWUtil.priceFormat(0.00f));

            } else if (order.isPendingPayment()) {
                statusLayout.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.GONE);
                statusTV.setText(orderActivity.getString(R.string.waiting_order));
                statusTV.setTextColor(orderActivity.getResources().getColor(R.color.yellow_payment));
            } else statusLayout.setVisibility(View.GONE);

            // Without current orders, every order row belongs to the previous section. Otherwise
            // positions above sizeCurrent (past the second header) are previous and 1 to
            // sizeCurrent are current. In an expanded section the last row shows lastBorder
            // instead of borderLayout: with 2 current orders, position 2 is the last current row
            // and items.size() - 1 is the last previous row.
            if (sizeCurrent == 0) {
                if (showPreviousDetails) {
                    detailsRow.setVisibility(View.VISIBLE);
                    borderLayout.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
                    lastBorder.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
                } else {
                    detailsRow.setVisibility(View.GONE);
                    lastBorder.setVisibility(View.GONE);
                    borderLayout.setVisibility(View.GONE);
                }
            } else {
                if (position > sizeCurrent) {
                    if (showPreviousDetails) {
                        detailsRow.setVisibility(View.VISIBLE);
                        borderLayout.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
                        lastBorder.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
                    } else {
                        detailsRow.setVisibility(View.GONE);
                        lastBorder.setVisibility(View.GONE);
                        borderLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (showCurrentDetails) {
                        detailsRow.setVisibility(View.VISIBLE);
                        borderLayout.setVisibility(position == sizeCurrent ? View.GONE : View.VISIBLE);
                        lastBorder.setVisibility(position == sizeCurrent ? View.VISIBLE : View.GONE);
                    } else {
                        detailsRow.setVisibility(View.GONE);
                        lastBorder.setVisibility(View.GONE);
                        borderLayout.setVisibility(View.GONE);
                    }
                }
            }

            // The listeners are set again on each bind because a recycled view may still carry the
            // listener of an earlier order.
            reorder.setEnabled(reorderEnable);

            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickdateLayout(order.getOrderNr());
                }
            });

            reorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's context is taken from one of its views and is used only to look up
                    // the toast text.
                    onClickReorder(order, lastBorder.getContext());
                }
            });
        }

        private void onClickdateLayout(int orderNo) {
            OrderDetailsActivity.startActivity(orderActivity, orderNo);
        }

        /**
         * Only active orders open the reorder screen, started for result on orderActivity so the
         * REORDER extra goes back there. Other orders get a toast instead.
         */
        private void onClickReorder(Order order, Context context) {
            if (order.isActive()) {
                ReorderActivity.startActivity(orderActivity, order.getOrderNr());
            } else {
                SWToast.shortToast(context.getString(R.string.noAvailable_order));
            }
        }
    }

    /**
     * Binds a section header and its show/hide toggle.
     */
    public class HeaderViewHolder {
        private SWTextView title;
        private SWTextView showDetails;

        public HeaderViewHolder(View customView) {

            title = (SWTextView) customView.findViewById(R.id.title_orderHeaderRow);
            showDetails = (SWTextView) customView.findViewById(R.id.show_orderHeaderRow);
        }

        public void setItem(final int position) {

            // Position 0 is titled as current only when current orders exist. Any other header,
            // including position 0 without current orders, is titled as previous.
            title.setText(orderActivity.getString((position == 0 && isCurrrentOrders) ?
                    R.string.currrent_order : R.string.previous_order));

            // The show/hide label mirrors the flag of the section this header opens. At position 0
            // that is the current section only when sizeCurrent is above 0.
            if (position == 0) {
                if (sizeCurrent > 0) {
                    showDetails.setText(orderActivity.getString(showCurrentDetails ?
                            R.string.hide_order : R.string.show_order));
                } else {
                    showDetails.setText(orderActivity.getString(showPreviousDetails ?
                            R.string.hide_order : R.string.show_order));
                }
            } else if (position > 0) {
                showDetails.setText(orderActivity.getString(showPreviousDetails ?
                        R.string.hide_order : R.string.show_order));
            }

            // The click toggles the matching flag and refreshes the whole adapter, so the header
            // label and the rows of that section are bound again with the new visibility.
            showDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0 && isCurrrentOrders)
                        showCurrentDetails = !showCurrentDetails;
                    else
                        showPreviousDetails = !showPreviousDetails;

                    notifyDataSetChanged();
                }
            });
        }
    }
}
