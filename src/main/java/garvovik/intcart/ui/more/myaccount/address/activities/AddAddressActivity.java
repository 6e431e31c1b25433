/*
 * Shows a form that adds a new address or edits an existing one, and sends it to the backend
 * through AddressBusiness. startActivity passes the mode, the address and a returnArray flag as
 * extras. onCreate reads these extras and, in edit mode, fills the fields. While any of the six
 * required fields is empty, text watchers keep the save button disabled. Saving copies the fields
 * into the model and picks one of four backend calls from mode × returnArray. It then finishes
 * with RESULT_OK, carrying either the whole address list or the single saved address under
 * "ADDRESS". The two default switches are hidden while the soft keyboard is up, and also whenever
 * the edited address already holds that default.
 */
package garvovik.intcart.ui.more.myaccount.address.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.AddressBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.AddAddress;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.service.address.param.AddAddressParam;
import garvovik.intcart.service.address.param.AddressParam;

/**
 * To add or edit an address
 * variables billing & delivery set the default billing and shipping flags
 */
public class AddAddressActivity extends KeyboardActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, InterfaceTextWatcher {

    private SWTextView titleTV;

    private SWImageEditText nameImageEdit;

    private SWImageEditText surnameImageEdit;

    private SWImageEditText phoneImageEdit;

    private SWImageEditText addressImageEdit;

    private SWImageEditText address2ImageEdit;

    private SWImageEditText postcodeImageEdit;

    private SWImageEditText cityImageEdit;

    private LinearLayout bottomLayout;

    private SwitchCompat deliverySwitch;

    private SwitchCompat billingSwitch;

    private RelativeLayout deliveryLayout;

    private RelativeLayout billingLayout;

    private SWButton saveButton;

    //for boolean title value:true : add, false: edit
    private boolean isAddAddress;

    /**
     * Sent as the default-shipping flag; set from the switch, or from the edited address at start.
     */
    private boolean isDelivery;

    private boolean isBilling;

    /**
     * Whether the delivery switch row may show again once the keyboard hides; false when the
     * edited address is already the default shipping address.
     */
    private boolean showDelivery = true;

    private boolean showBilling = true;

    /**
     * A fresh AddAddress in add mode, or the Address from the extras in edit mode.
     */
    private AddAddress address;

    /**
     * True means the backend call returns the full list, and the result carries an ArrayList
     * instead of one Address.
     */
    private boolean returnArray;

    /**
     * isAddAddress true means add mode with request code 9046; false means edit mode with 8610.
     * These codes must match the cases in AddressActivity.onActivityResult2. returnArray chooses
     * whether the result carries the whole address list or the single saved address.
     */
    public static void startActivity(Activity activity, boolean isAddAddress, Address address, boolean returnArray) {
        Intent intent = new Intent(activity, AddAddressActivity.class);
        intent.putExtra("TITLE", isAddAddress);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("ARRAY", returnArray);
        activity.startActivityForResult(intent, isAddAddress ? 9046 : 8610);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addaddress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleTV =  (SWTextView) findViewById(R.id.title_addAddress);

        nameImageEdit = (SWImageEditText) findViewById(R.id.nameEdittext_addAddress);
        surnameImageEdit = (SWImageEditText) findViewById(R.id.surnameEdittext_addAddress);
        phoneImageEdit = (SWImageEditText) findViewById(R.id.phoneEdittext_addAddress);
        addressImageEdit = (SWImageEditText) findViewById(R.id.addressEdittext_addAddress);
        address2ImageEdit = (SWImageEditText) findViewById(R.id.address2Edittext_addAddress);
        postcodeImageEdit = (SWImageEditText) findViewById(R.id.postcode_addAddress);
        cityImageEdit = (SWImageEditText) findViewById(R.id.city_addAddress);

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout_addAddress);
        deliverySwitch = (SwitchCompat) findViewById(R.id.switchDelivery_addAddress);
        billingSwitch = (SwitchCompat) findViewById(R.id.switchBilling_addAddress);
        deliveryLayout = (RelativeLayout) findViewById(R.id.deliveryLayout_AddAddress);
        billingLayout = (RelativeLayout) findViewById(R.id.billingLayout_AddAddress);

        saveButton = (SWButton) findViewById(R.id.saveButton_addAddress);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            isAddAddress = extras.getBoolean("TITLE");
            titleTV.setText(getString(isAddAddress ? R.string.title_addAddress : R.string.editTitle_addAddress));
            // Add mode ignores any "ADDRESS" extra and starts from an empty model.
            address = isAddAddress ? new AddAddress(): (Address) extras.getSerializable("ADDRESS");
            returnArray = extras.getBoolean("ARRAY");

            // Edit mode with no address in the extras falls back to add mode. Because of this, a
            // later edit-mode save always has a real Address to cast.
            if(address==null){
                titleTV.setText(getString(R.string.title_addAddress));
                isAddAddress = true;
                address= new AddAddress();
            }

        }



        if (!isAddAddress && address != null) {
            nameImageEdit.setText(address.getFirstName());
            surnameImageEdit.setText(address.getLastName());
            phoneImageEdit.setText(address.getPhone());
            addressImageEdit.setText(address.getAddress1());
            address2ImageEdit.setText(address.getAddress2());
            postcodeImageEdit.setText(address.getPostcode());
            cityImageEdit.setText(address.getCity());

            // An address that is already the default can't be unset here, so its switch row stays
            // hidden, both now and after each keyboard toggle.
            showDelivery = !address.isDefaultShipping();
            showBilling = !address.isDefaultBilling();

            deliveryLayout.setVisibility(address.isDefaultShipping() ? View.GONE : View.VISIBLE);
            billingLayout.setVisibility(address.isDefaultBilling() ? View.GONE : View.VISIBLE);

            // These flags start from the current defaults, so saving an address that is already
            // the default keeps the flag true even though its switch is hidden.
            isDelivery = address.isDefaultShipping();
            isBilling = address.isDefaultBilling();

            // The text watchers are attached only after this point, so the button state for the
            // prefilled fields is worked out here directly.
            isSaveAvailable();
        }

        // set listeners
        deliverySwitch.setOnCheckedChangeListener(this);
        billingSwitch.setOnCheckedChangeListener(this);
        saveButton.setOnClickListener(this);


        // Re-check the save button whenever a required field changes
        nameImageEdit.setInterfaceTextWatcher(this);
        surnameImageEdit.setInterfaceTextWatcher(this);
        phoneImageEdit.setInterfaceTextWatcher(this);
        addressImageEdit.setInterfaceTextWatcher(this);
        postcodeImageEdit.setInterfaceTextWatcher(this);
        cityImageEdit.setInterfaceTextWatcher(this);

    }

    @Override
    public void onRetryDialog() {
        // A retry re-runs the whole save, re-reading the current field values and flags.
        onClickSave();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // While typing, both switch rows are hidden. Once the keyboard closes they come back only
        // where showDelivery or showBilling allows.
        if (isShowing) {
            bottomLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            deliveryLayout.setVisibility(View.GONE);
            billingLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg_catalog));
            deliveryLayout.setVisibility(showDelivery ? View.VISIBLE : View.GONE);
            billingLayout.setVisibility(showBilling ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.saveButton_addAddress) {
            onClickSave();
        }
    }

    private void onClickSave() {
        // The model's fields are overwritten from the form each time, so a retry sends the latest
        // input.
        address.setFirstName(nameImageEdit.getText());
        address.setLastName(surnameImageEdit.getText());
        address.setPhone(phoneImageEdit.getText());
        address.setAddress1(addressImageEdit.getText());
        address.setAddress2(address2ImageEdit.getText());
        address.setPostcode(postcodeImageEdit.getText());
        address.setCity(cityImageEdit.getText());
        address.setDefaultShipping(isDelivery);
        address.setDefaultBilling(isBilling);

        // Array calls return the updated list, so AddressActivity can replace its whole list;
        // single calls return just the saved address.
        if (returnArray) {
            if (isAddAddress) {
                // Each listener hides the keyboard and shows the loader when the call starts, and
                // hides the loader in onFinish. On failure it shows a general error and the form
                // stays open.
                AddressBusiness.addAddressArray(new AddAddressParam(address), new BusinessBackendListener<List<Address>>() {
                    @Override
                    public void onStart() {
                        hideKeyboard();
                        showLoader();
                    }

                    @Override
                    public void onServerSuccess(List<Address> address) {
                        Intent intent = new Intent();
                        // The cast needs the returned list to be an ArrayList, since putExtra
                        // takes it as a Serializable.
                        intent.putExtra("ADDRESS", (ArrayList<Address>) address);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        showGeneralError();
                    }

                    @Override
                    public void onFinish() {
                        hideLoader();
                    }
                });
            } else {
                // In edit mode the field holds the Address read from the extras, so this downcast
                // holds.
                AddressBusiness.updateAddressArray(new AddressParam((Address) address), new BusinessBackendListener<List<Address>>() {
                    @Override
                    public void onStart() {
                        hideKeyboard();
                        showLoader();
                    }

                    @Override
                    public void onServerSuccess(List<Address> address) {
                        Intent intent = new Intent();
                        intent.putExtra("ADDRESS", (ArrayList<Address>) address);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        showGeneralError();
                    }

                    @Override
                    public void onFinish() {
                        hideLoader();
                    }
                });
            }

        } else {
            if (isAddAddress) {
                // Single-address add; the result carries only the created Address, for callers
                // that started this screen with returnArray false.
                AddressBusiness.addAddress(new AddAddressParam(address), new BusinessBackendListener<Address>() {
                    @Override
                    public void onStart() {
                        hideKeyboard();
                        showLoader();
                    }

                    @Override
                    public void onServerSuccess(Address address) {
                        Intent intent = new Intent();
                        intent.putExtra("ADDRESS", address);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        showGeneralError();
                    }

                    @Override
                    public void onFinish() {
                        hideLoader();
                    }
                });
            } else {
                AddressBusiness.updateAddress(new AddressParam((Address) address), new BusinessBackendListener<Address>() {
                    @Override
                    public void onStart() {
                        hideKeyboard();
                        showLoader();
                    }

                    @Override
                    public void onServerSuccess(Address address) {
                        Intent intent = new Intent();
                        intent.putExtra("ADDRESS", address);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        showGeneralError();
                    }

                    @Override
                    public void onFinish() {
                        hideLoader();
                    }
                });
            }
        }


    }

    @Override
    public void onTextChanged(View view, String text) {

        // A value made only of whitespace is cleared, e.g. "   " (length 3, trimmed length 0)
        // becomes "", while "  x" is left as typed.
        if (text.length() > 0 && text.trim().length() == 0) {
            // Don't allow a value made only of spaces
            ((SWImageEditText)view).setText("");
        }
        isSaveAvailable();
    }

    /**
     * Every required field must be non-empty to enable save; if any is empty the button is
     * disabled. address2 is optional and is not checked.
     */
    private void isSaveAvailable() {
        boolean all = !nameImageEdit.getText().isEmpty();
        all &= !surnameImageEdit.getText().isEmpty();
        all &= !phoneImageEdit.getText().isEmpty();
        all &= !addressImageEdit.getText().isEmpty();
        all &= !postcodeImageEdit.getText().isEmpty();
        all &= !cityImageEdit.getText().isEmpty();

        saveButton.setEnabled(all);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // address2 has no text watcher, and it is also left out of this list of fields.
        imm.hideSoftInputFromWindow(nameImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(surnameImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phoneImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(addressImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(postcodeImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(cityImageEdit.getEditText().getWindowToken(), 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // The switches only record the default flags; they play no part in enabling save.
        if (compoundButton.getId() == R.id.switchDelivery_addAddress) {
            isDelivery = isCheck;
        } else if (compoundButton.getId() == R.id.switchBilling_addAddress) {
            isBilling = isCheck;
        }
    }
}
