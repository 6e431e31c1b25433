/*
 * Shows the customer's saved addresses as the delivery step of checkout and hands the chosen one
 * to the hosting checkout activity. The list must be given through setAddresses before the view is
 * created; with none, the add-address screen opens at once. Picking a compatible row selects it in
 * the adapter and enables the bottom button only while the activity reports a connection. Pressing
 * that button logs a tracking event and passes the selected address id to the activity's second
 * page.
 */
package garvovik.intcart.ui.checkout.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.customview.SWButton;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.ui.checkout.activities.AddAddressCheckOutActivity;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.checkout.adapter.AddressCheckOutAdapter;
import garvovik.intcart.util.tracking.TrackEvent;

public class AddressCheckOutFragment extends Fragment implements View.OnClickListener {

    private List<Address> addresses;
    private ListView addressList;
    private SWButton bottomButton;
    private AddressCheckOutAdapter adapter;
    private CheckOutActivity checkOutActivity;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CheckOutActivity, or this cast throws ClassCastException; the
        // reference is kept for page, connectivity and navigation calls.
        checkOutActivity = (CheckOutActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_1, container, false);
        addressList = (ListView) view.findViewById(R.id.listAdressses_checkoutFrag1);
        bottomButton = (SWButton) view.findViewById(R.id.bottomButton_checkoutFrag1);
        // Null means setAddresses was never called, so an empty list is used.
        if ( addresses == null ) {
            addresses = new ArrayList<>();
        }
        if ( addresses.size() == 0 ) {
            // Sin direcciones: abrir directamente la pantalla para añadir una.
            AddAddressCheckOutActivity.startActivity(this.getActivity(), false);
        }
        if ( addresses.size() != 0 ) {
            // The button's first enabled state depends only on the first address in the list.
            if ( addresses.get(0).isCompatible() ) {
                bottomButton.setEnabled(true);
            }
        }
        // The adapter outlives the view, so a recreated view reuses it with the current list
        // rather than rebuilding it and losing the selection.
        if (adapter == null) {
            this.adapter = new AddressCheckOutAdapter(addresses, getActivity());
            for ( Address address : addresses ) {
                // setSelected is called once for each address that is both compatible and the
                // default shipping one, in list order.
                if (address.isCompatible() && address.isDefaultShipping()) {
                    adapter.setSelected(address);
                }
            }
        } else {
            adapter.setItems(addresses);
        }
        addressList.setAdapter(adapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Address address = adapter.getItem(position);
                // Incompatible rows are ignored, so they can never become the selection.
                if ( address != null && address.isCompatible()) {
                    checkOutActivity.setNumberPage(1);
                    adapter.setSelected(address);
                    bottomButton.setEnabled(checkOutActivity.isInternet());
                }
            }

        });
        this.bottomButton.setOnClickListener(this);

        TrackEvent.screenView("DeliveyAddress", "Checkout", System.currentTimeMillis(), "");

        return view;
    }

    /**
     * Lets the activity push an address into the adapter from outside, with the button following
     * connectivity.
     */
    public void addItemSelected( Address address ) {
       adapter.addItemSelected(address);
       this.bottomButton.setEnabled( this.checkOutActivity.isInternet() );
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.bottomButton_checkoutFrag1 ) {
            this.onClickBottomButton();
        }
    }

    public void onClickBottomButton() {
        TrackEvent.checkout("2 - Delivery Address Set", 2, this.checkOutActivity.getCheckOutInit().getOrder().getItems());
        this.checkOutActivity.goToPage2(this.adapter.getSelected().getId());
    }

    /**
     * Stores the list by reference; it only shows in the list on the next onCreateView.
     */
    public void setAddresses( List<Address> addresses ) {
        this.addresses = addresses;
    }

    public Address getSelectAddress() {
        return this.adapter.getSelected();
    }

    public void enableBottomButton(boolean enable) {
        this.bottomButton.setEnabled(enable);
    }
}
