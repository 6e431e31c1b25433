package garvovik.intcart.ui.more.myaccount.address;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garvovik.android.R;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.ui.more.myaccount.address.activities.AddressActivity;

/**
 * Handles the deletion of an address and displays a delete dialog.
 */
public class DeleteAddressDialog extends DialogFragment implements View.OnClickListener{

    /** Instance to the activity that performs the deletion. **/
    private AddressActivity addressActivity;

    /** Instance to the address being deleted. **/
    private Address address;

    /** Instance to the warning text. **/
    private SWTextView text;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * The host must be an AddressActivity; any other activity makes this cast throw a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        addressActivity = (AddressActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_delete_payment, container, false);
        text = (SWTextView) view.findViewById(R.id.text_deleteAddress);

        // A dialog made again from saved state (rotation, a new process) takes its address from it.
        if (savedInstanceState != null) {
            address = (Address) savedInstanceState.getSerializable("ADDRESS");
        }

        // setAddress must be called before the view is first created for the address details to fill
        // the warning. Otherwise the format string is shown with no arguments.
        if (address != null) {
            text.setText(getString(R.string.text_deleteAddress, address.getAddress1(), address.getPostcode(), address.getCity()));
        } else {
            text.setText(getString(R.string.text_deleteAddress));
        }

        view.findViewById(R.id.accept_deletePayment).setOnClickListener(this);
        view.findViewById(R.id.cancel_deletePayment).setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog is the screen width less 64 dp. For example, a 1080 px screen at density 3
        // gives 1080 - 192 = 888 px. This is set in onStart, once the dialog window exists.
        getDialog().getWindow().setLayout(ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(64), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ADDRESS", address);
    }

    /**
     * Set an address to delete.
     * @param pAddress Address
     */
    public void setAddress(Address pAddress) {
        address = pAddress;
    }

    @Override
    public void onClick(View view) {
        if (R.id.cancel_deletePayment == view.getId()) {
            onClickCancel();
        } else if (R.id.accept_deletePayment == view.getId()) {
            onClickAccpet();
        }
    }

    /**
     * Called when the cancel button was clicked.
     */
    private void onClickCancel() {
        // Allowing state loss avoids an exception if the click arrives after the state was saved.
        dismissAllowingStateLoss();
    }

    /**
     * Handles the accept button click. Deletes the current address and closes the dialog.
     */
    private void onClickAccpet() {
        // Without an address, accept does nothing and the dialog stays open.
        if (address != null) {
            addressActivity.deleteAddress(address);
            dismissAllowingStateLoss();
        }
    }
}
