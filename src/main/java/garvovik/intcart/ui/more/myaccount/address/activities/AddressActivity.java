/*
 * Lists the user's saved addresses and handles adding and deleting them. Each time the base
 * activity reports the network as available, the list is fetched from the server. If the request
 * fails, and each time the network is reported unavailable, the cached list is loaded from the
 * local database. The add row opens AddAddressActivity in add mode with returnArray true. Results
 * under request codes 9046 and 8610 replace the adapter's items with the returned list.
 * deleteAddress is public so the delete dialog can call it, and it removes the row only after the
 * server confirms.
 */
package garvovik.intcart.ui.more.myaccount.address.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.AddressBusiness;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.ui.more.myaccount.address.adapter.AddressAdapter;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class AddressActivity extends ABarActivity implements View.OnClickListener {

    private AddressAdapter adapter;

    private ListView listView;

    private RelativeLayout addLayout;

    private LinearLayout noInternetLayout;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AddressActivity.class);
        // Request code 0 makes this screen's own result distinct from the other codes used in
        // these screens.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.address_account));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        addLayout = (RelativeLayout) findViewById(R.id.addLayout_address);
        listView = (ListView) findViewById(R.id.list_address);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);

        // The list starts empty until a network callback fills it from the server or the database.
        adapter = new AddressAdapter(new ArrayList<Address>(), this);
        listView.setAdapter(adapter);


        // set listeners
        addLayout.setOnClickListener(this);


    }




    /**
     * This runs on every network-available report, so the list is refetched each time. The banner
     * is hidden at once, without waiting for the response.
     */
    @Override
    public void onNetworkAvailable() {
        // API call for addresses
        AddressBusiness.getAddress(new BusinessBackendListener<List<Address>>() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(List<Address> addressList) {
                adapter.setItems(addressList);
                // The screen view is recorded once data is shown, whether it came from the server
                // or from the database fallback.
                TrackEvent.screenView("MyAddresses","more",loadTime,"");
            }

            @Override
            public void onFailure(Failure failure) {
                // When the server fails, the cached addresses are shown instead. onFinish still
                // hides the loader, independently of this database callback.
                AddressBusiness.getAddressDB(new BusinessDatabaseListener<List<Address>>(){

                    @Override
                    public void onDatabaseSuccess(List<Address> model) {
                        adapter.setItems(model);
                        TrackEvent.screenView("MyAddresses","more",loadTime,"");
                    }
                });
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
        AddressBusiness.getAddressDB(new BusinessDatabaseListener<List<Address>>(){
            @Override
            public void onDatabaseSuccess(List<Address> model) {
                adapter.setItems(model);
                TrackEvent.screenView("MyAddresses","more",loadTime,"");
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addLayout_address) {
            onClickAddLayout();
        }
    }

    private void onClickAddLayout() {
        if(isInternet()) {
            // Adding needs a connection. returnArray true makes the result carry the whole updated
            // list that onActivityResult2 expects.
            AddAddressActivity.startActivity(this, true, null, true);
        } else {
            SWToast.shortToast(getString(R.string.toast_noInternet));
        }
    }

    public void deleteAddress(final Address address) {
        // The address is removed from the list only in onServerSuccess. On failure a toast names
        // its first line and the list is left unchanged.
        AddressBusiness.deleteAddress(address.getId(), new BusinessBackendListener<Void>() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(Void object) {
                adapter.remove(address);
                // remove alone doesn't redraw the ListView; the adapter must be notified.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Failure failure) {
                SWToast.shortToast("There was an error, " + address.getAddress1() + " was not deleted");
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Both codes read an ArrayList from "ADDRESS", so the editor must be started with
        // returnArray true for either code. A cancelled result or missing data leaves the list as
        // it is.
        switch(requestCode) {
            case 9046:
                if (resultCode == RESULT_OK && data != null) {
                    adapter.setItems((ArrayList<Address>) data.getSerializableExtra("ADDRESS"));
                }
                break;
            case 8610:
                if (resultCode == RESULT_OK && data != null) {
                    adapter.setItems((ArrayList<Address>) data.getSerializableExtra("ADDRESS"));
                }
                break;
        }
    }
}
