/*
 * Backs a checkout list of saved addresses followed by one extra row that opens the add-address
 * screen. The address list is held by reference, so addItemSelected also inserts into the list the
 * caller passed in. The selected address lives in addressSelec and is matched to rows by id, and
 * each row redraws itself from it on every bind. Rows whose address is not compatible are drawn
 * blocked and never highlighted. Clicking the trailing row starts AddAddressCheckOutActivity with
 * this adapter's activity.
 */
package garvovik.intcart.ui.checkout.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.ui.checkout.activities.AddAddressCheckOutActivity;

public class AddressCheckOutAdapter extends BaseAdapter {
    private List<Address> items;
    private LayoutInflater inflater;
    private Address addressSelec;
    private Activity activity;

    public AddressCheckOutAdapter(List<Address> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Only a compatible first address is preselected. Otherwise, and for an empty list, the
        // selection stays null until setSelected or addItemSelected is called.
        if (items.size() != 0 && items.get(0).isCompatible())
        {
            this.addressSelec = items.get(0);
        }
    }

    /**
     * Replaces the rows but keeps the current selection, even when that address is not in the new
     * list.
     */
    public void setItems(List<Address> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * The new address goes to the top and becomes the selection, so after the refresh it shows
     * highlighted at position 0.
     */
    public void addItemSelected(Address item) {
        this.items.add(0, item);
        this.addressSelec = item;
        this.notifyDataSetChanged();
    }

    public void setSelected(Address item){
        this.addressSelec = item;
        this.notifyDataSetChanged();
    }

    public Address getSelected(){
        return this.addressSelec;
    }

    @Override
    public int getCount() {
        // One extra slot is kept for the add-address row: with 3 addresses the count is 4, and
        // position 3 is that row.
        return items.size() + 1;
    }

    @Override
    public Address getItem(int position) {
        // The trailing add-address position has no Address, so callers get null there.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, address rows and the add row are recycled separately, which is what
        // lets getAddressView cast a recycled row's tag to ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position < items.size()
                ? getAddressView(position, convertView, parent)
                : getAddAddressView(convertView, parent);
    }

    private View getAddressView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_address_checkout,
                    parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setItem(position);

        return convertView;
    }

    /**
     * A recycled add row is returned as it is. Its click listener was attached when it was first
     * inflated, and it has no per-position content.
     */
    private View getAddAddressView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_add_address_checkout,
                    parent,
                    false);

            AddViewHolder holder = new AddViewHolder(convertView);
            convertView.setTag(holder);
        }

        return convertView;
    }

    public class AddViewHolder implements View.OnClickListener
    {
        public AddViewHolder(View view) {
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AddAddressCheckOutActivity.startActivity(activity, false);
        }
    }

    public class ViewHolder {
        private ImageView image;
        private SWTextView addressTV;
        private SWTextView noDeliveryTV;
        private View view;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.image_rowAddressCheckOut);
            addressTV = (SWTextView) convertView.findViewById(R.id.address_rowAddressCheckOut);
            noDeliveryTV = (SWTextView) convertView.findViewById(R.id.noDeliveryArea_rowAddressCheckOut);
            view = convertView;
        }

        /**
         * Every property is set in both branches because rows are recycled. A row that last showed
         * a blocked address would otherwise keep its grey text and visible no-delivery label.
         */
        public void setItem(int position) {
            Address item = getItem(position);

            if (item.isCompatible()) {
                // No address may be selected yet when the first one is not deliverable
                boolean isSelected = addressSelec != null && item.getId() == addressSelec.getId();

                addressTV.setText(item.getAddress1() + ", " + item.getPostcode() + " " + item.getCity());
                addressTV.setTextColor(activity.getResources().getColor(R.color.gray_main_font));
                addressTV.setFont(isSelected ? "medium" : "light");

                image.setImageResource(
                        isSelected ?
                                R.drawable.radio_btn_active :
                                R.drawable.radio_btn_inactive);
                view.setBackgroundResource(
                        isSelected ?
                                R.color.gray_supplier :
                                R.drawable.bg_normal_row);
                noDeliveryTV.setVisibility(View.GONE);
            }
            else {
                // Incompatible addresses get the blocked radio and the plain background even when
                // they have the same id as addressSelec.
                addressTV.setText(item.getAddress1() + ", " + item.getPostcode() + " " + item.getCity());
                addressTV.setTextColor(activity.getResources().getColor(R.color.gray_underline));
                addressTV.setFont("light");

                image.setImageResource(R.drawable.radio_btn_blocked);
                view.setBackgroundResource(R.drawable.bg_normal_row);
                noDeliveryTV.setVisibility(View.VISIBLE);
            }
        }
    }
}
