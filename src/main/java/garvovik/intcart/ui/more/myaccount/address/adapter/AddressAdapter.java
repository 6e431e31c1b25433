/*
 * Backs a list of saved addresses with row views built from the row_address layout, one Address
 * per row. getView inflates a row only when no recycled view is offered, caching its child views
 * in a ViewHolder stored as the view's tag, and then rebinds the holder to the address at that
 * position. Each bound row wires its edit and delete icons to the owning AddressActivity. Both
 * icons check connectivity first and show a toast when offline. A single DeleteAddressDialog
 * instance is shared by all rows.
 */
package garvovik.intcart.ui.more.myaccount.address.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.ui.more.myaccount.address.DeleteAddressDialog;
import garvovik.intcart.ui.more.myaccount.address.activities.AddAddressActivity;
import garvovik.intcart.ui.more.myaccount.address.activities.AddressActivity;
import garvovik.intcart.util.SWToast;

public class AddressAdapter extends BaseAdapter {

    /**
     * Backing list, read directly by getCount and getItem, so each position must be below its
     * size.
     */
    private List<Address> items;

    private AddressActivity addressActivity;
    /**
     * Created once and reused for every row; each delete click overwrites its address before
     * opening it.
     */
    private DeleteAddressDialog deleteAddressDialog;
    private LayoutInflater inflater;

    public AddressAdapter(List<Address> address, AddressActivity act) {
        items = address;
        addressActivity = act;
        inflater = addressActivity.getLayoutInflater();
        deleteAddressDialog = new DeleteAddressDialog();
    }

    /**
     * Swaps in a new list and redraws the rows from it.
     */
    public void setItems(List<Address> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Unlike setItems, this does not call notifyDataSetChanged, so rows already on screen stay
     * until the adapter is notified.
     */
    public void remove(Address address) {
        items.remove(address);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Address getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view already carries its ViewHolder as a tag, so the child lookups run only
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_address, parent, false);
            holder = new AddressAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddressAdapter.ViewHolder) convertView.getTag();
        }
        holder.setItem(getItem(position));

        return convertView;
    }

    /**
     * Holds one row's child views and rebinds them to whichever address the recycled row now
     * shows.
     */
    public class ViewHolder {
        private SWTextView name;
        private SWTextView addressTV;
        private SWTextView phone;
        private LinearLayout deliveryLayout;
        private LinearLayout billingLayout;
        private ImageView deleteImage;
        private ImageView editImage;


        public ViewHolder(View convertView) {
            editImage = (ImageView) convertView.findViewById(R.id.editImage_addressRow);
            deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage_addressRow);
            name = (SWTextView) convertView.findViewById(R.id.name_addressRow);
            addressTV = (SWTextView) convertView.findViewById(R.id.address_addressRow);
            phone = (SWTextView) convertView.findViewById(R.id.phone_addressRow);
            deliveryLayout = (LinearLayout) convertView.findViewById(R.id.mainDeliveryLayout_addressRow);
            billingLayout = (LinearLayout) convertView.findViewById(R.id.mainBillingLayout_addressRow);
        }

        /**
         * The address is final so the click listeners keep the one bound here; rebinding replaces
         * both listeners.
         */
        public void setItem(final Address address) {

            name.setText(address.getFirstName() + " " + address.getLastName());
            addressTV.setText(address.getAddress1());
            phone.setText(address.getPhone());

            deliveryLayout.setVisibility((address.isDefaultShipping()) ? View.VISIBLE : View.GONE);
            billingLayout.setVisibility((address.isDefaultBilling()) ? View.VISIBLE : View.GONE);
            // A default shipping or billing address never shows the delete icon. For example, an
            // address that is only the default billing address shows the billing badge and hides
            // delete.
            deleteImage.setVisibility((address.isDefaultBilling() || address.isDefaultShipping()) ? View.GONE : View.VISIBLE);

            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addressActivity.isInternet()) {
                        // Opens the add-address screen with this address, to edit it.
                        AddAddressActivity.startActivity(addressActivity, false, address, true);
                    } else
                        SWToast.shortToast(addressActivity.getString(R.string.noConnection_noInternet));
                }
            });

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!addressActivity.isInternet()) {
                        SWToast.shortToast(addressActivity.getString(R.string.noConnection_noInternet));
                    } else {
                        deleteAddressDialog.setAddress(address);
                        addressActivity.openDialogFragment(deleteAddressDialog);
                    }

                }
            });
        }

    }
}
