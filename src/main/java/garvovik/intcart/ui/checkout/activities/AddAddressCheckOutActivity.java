/*
 * Collects a new address for checkout, saves it to the backend and returns it to the calling
 * activity as its result. The "BILLING" extra chooses between a billing and a delivery address,
 * which changes the save button label, the tracked screen name and what happens after saving. The
 * save button is enabled only while name, surname, phone and first address line are all non-blank,
 * and this is checked on every text change. After a successful save, a delivery address triggers a
 * second request for available delivery dates before the activity finishes.
 */
package garvovik.intcart.ui.checkout.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.AddressBusiness;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.AddAddress;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.service.address.param.AddAddressParam;
import garvovik.intcart.service.checkout.datetime.DateTimeParam;
import garvovik.intcart.ui.checkout.dialog.AddressDialog;
import garvovik.intcart.util.tracking.TrackEvent;

public class AddAddressCheckOutActivity extends ABarActivity implements View.OnClickListener, InterfaceTextWatcher

{
    // customViews
    private SWImageEditText nameImageEdit, surnameImageEdit, phoneImageEdit, addressImageEdit, address2ImageEdit;
    private ImageView infoImage;
    private SWTextView cityPostcode;
    private SWButton saveButton;

    private boolean isBilling;

    private AddAddress address;
    private AddressDialog addressDialog;


    /**
     * Callers receive the result in onActivityResult under request code 8968, with the address
     * under "ADDRESS_CHECKOUT" and, for delivery, the dates under "DATE_TIME".
     */
    public static void startActivity(Activity activity, boolean isBilling) {
        Intent intent = new Intent(activity, AddAddressCheckOutActivity.class);
        intent.putExtra("BILLING", isBilling);
        activity.startActivityForResult(intent, 8968);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_checkout);

        // set title for this activity
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_addAddress));
        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // set variables with views
        nameImageEdit = (SWImageEditText) findViewById(R.id.nameEdittext_addAddressCheckout);
        surnameImageEdit = (SWImageEditText) findViewById(R.id.surnameEdittext_addAddressCheckout);
        phoneImageEdit = (SWImageEditText) findViewById(R.id.phoneEdittext_addAddressCheckout);
        addressImageEdit = (SWImageEditText) findViewById(R.id.addressEdittext_addAddressCheckout);
        address2ImageEdit = (SWImageEditText) findViewById(R.id.address2Edittext_addAddressCheckout);
        infoImage = (ImageView) findViewById(R.id.info_addAddressCheckout);
        cityPostcode = (SWTextView) findViewById(R.id.cityPoscode_addAddressCheckout);
        saveButton = (SWButton) findViewById(R.id.saveButton_addAddressCheckout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isBilling = extras.getBoolean("BILLING");
            // Without extras, isBilling stays false and the button keeps its layout text.
            saveButton.setText(isBilling ? R.string.save_addAddress : R.string.continue_addAddress);

            TrackEvent.screenView(
                    isBilling ? "NewBillingAddress" : "NewDeliveryAddress",
                    "Checkout",
                    loadTime,"");
        }
        // Postcode and city come from the shared Status, not from user input; the label is filled
        // only when both the supplier and the zipcode are known.
        if (Status.currentSupplier != null && Status.zipcode != null) {
            cityPostcode.setText(Status.currentSupplier.getCity() + " " + Status.zipcode);
        }

        addressDialog = new AddressDialog();

        saveButton.setOnClickListener(this);
        infoImage.setOnClickListener(this);
        nameImageEdit.setInterfaceTextWatcher(this);
        surnameImageEdit.setInterfaceTextWatcher(this);
        phoneImageEdit.setInterfaceTextWatcher(this);
        addressImageEdit.setInterfaceTextWatcher(this);
    }



    @Override
    public void onRetryDialog() {
        // Retrying repeats the whole save, building a new AddAddress from what the fields hold at
        // that moment.
        onClickSave();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton_addAddressCheckout) {
            onClickSave();
        }
        else if (v.getId() == R.id.info_addAddressCheckout) {
            onClickInfo();
        }
    }

    private void onClickInfo() {
        openDialogFragment(addressDialog);
    }

    private void onClickSave() {
        // for the request
        address = new AddAddress();
        address.setFirstName(nameImageEdit.getText());
        address.setLastName(surnameImageEdit.getText());
        address.setPhone(phoneImageEdit.getText());
        address.setAddress1(addressImageEdit.getText());
        address.setAddress2(address2ImageEdit.getText());
        address.setPostcode(Status.zipcode);
        address.setCity(Status.currentSupplier != null ? Status.currentSupplier.getCity() : null);


        AddressBusiness.addAddress(new AddAddressParam(address), new BusinessBackendListener<Address>() {
            @Override
            public void onStart() {
                hideKeyboard();
                showLoader();
            }

            // The returned address is marked compatible before it goes back to the caller.
            @Override
            public void onServerSuccess(Address address) {
                // mark the new address as compatible
                address.setIsCompatible(true);

                // return the new address as a successful result
                final Intent intent = new Intent();
                intent.putExtra("ADDRESS_CHECKOUT", address);
                // setResult is called before the date request, so a failed date request still ends
                // with RESULT_OK and only the address in the intent.
                setResult(Activity.RESULT_OK, intent);

                if (isBilling){
                    hideLoader();
                    finish();
                } else {
                    // delivery address: also return the available dates for the new address
                    DateTimeParam dateTimeParam = new DateTimeParam(Status.currentSupplier != null ? Status.currentSupplier.getIdSupplier() : Config.SUPPLIER_ID,
                            address.getId());
                    // now get available dates for new address
                    CheckOutBusiness.dateTime(dateTimeParam, new BusinessBackendListener<List<DateTime>>() {
                        // The dates are added to the same Intent object already passed to
                        // setResult; the list is cast to ArrayList for putExtra.
                        @Override
                        public void onServerSuccess(List<DateTime> result) {
                            intent.putExtra("DATE_TIME", (ArrayList<DateTime>) result);
                        }

                        @Override
                        public void onFailure(Failure failure) {
                        }

                        // Hiding the loader and finishing are left to this callback, since
                        // onFailure does neither, so for a delivery address this is the only place
                        // the activity closes.
                        @Override
                        public void onFinish() {
                            hideLoader();
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // A failed save sets no result and leaves the activity open for another try.
                hideLoader();
                showGeneralError();
            }
        });
    }

    @Override
    public void onTextChanged(View view, String text){
        // Whitespace-only input such as "   " is cleared to empty so it cannot enable the save
        // button; text with any other character is kept as typed.
        if (text.length() > 0) {
            if (text.trim().length() == 0) {
                ((SWImageEditText) view).setText("");
            }
        }
        isSaveAvailable(); // update button status
    }

    private void isSaveAvailable() {
        // address2ImageEdit is neither checked here nor watched. The non-short-circuit & evaluates
        // every field, but gives the same result as &&.
        saveButton.setEnabled(!nameImageEdit.getText().isEmpty() &
                !surnameImageEdit.getText().isEmpty() &
                !phoneImageEdit.getText().isEmpty() &
                !addressImageEdit.getText().isEmpty());

    }

    /**
     * Hides the soft keyboard using the window token of each of the four watched fields.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(surnameImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phoneImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(addressImageEdit.getEditText().getWindowToken(), 0);
    }
}
