/*
 * Final onboarding page that turns a four-character zip code into a supplier choice. The code
 * comes from either of two entry fields, which keyboard() keeps in step, or from one location fix
 * that a Geocoder turns into a postal code for the first field. A start button sends the code to
 * SupplierBusiness.retrieveSuppliers. A non-empty result saves the zip and the first supplier's id
 * and opens SupplierActivity; an empty one opens ZipCodeUnavailableActivity. The host
 * GarvovikActivity's loader is shown during each request, and usedMethod records for tracking
 * whether the code was typed or located.
 */
package garvovik.intcart.ui.introduction.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.ui.account.activities.LoginActivity;
import garvovik.intcart.ui.introduction.activities.GarvovikActivity;
import garvovik.intcart.ui.introduction.activities.SupplierActivity;
import garvovik.intcart.ui.introduction.activities.ZipCodeUnavailableActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.location.AbstractLocationSupplier;
import garvovik.intcart.util.location.LocationSupplierOneTime;
import garvovik.intcart.util.tracking.TrackEvent;

public class ZipCodePageFragment extends Fragment implements View.OnClickListener, InterfaceTextWatcher{

    private RelativeLayout keyboardLayout, locationButton;
    private SWImageEditText imageEditText, imageEditText2;
    private SWButton startButton, startButton2;
    private SWTextView accountTV, locationText;
    private ImageView locationImageButton, arrowImage;
    private GarvovikActivity activity;
    private  LinearLayout locationLayout;

    /**
     * Tracking label sent with the zip code event. It is set to "GPS location" when a fix arrives
     * and back to "Manual" whenever keyboard() runs.
     */
    private String usedMethod = "Manual";

    @Override
    public void onAttach(Activity activity) {
        // The host must be a GarvovikActivity, otherwise this cast throws ClassCastException.
        this.activity = (GarvovikActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_zipcode, container, false);
        locationButton = (RelativeLayout) view.findViewById(R.id.locationButton_zipcodePage);
        startButton = (SWButton) view.findViewById(R.id.startButton_zipCodePage);
        startButton2 = (SWButton) view.findViewById(R.id.startButton2_zipCodePage);
        imageEditText = (SWImageEditText) view.findViewById(R.id.codeImageEdiText_zipCodePage);
        imageEditText2 = (SWImageEditText) view.findViewById(R.id.codeImageEdiText2_zipCodePage);
        accountTV = (SWTextView) view.findViewById(R.id.accountTV_zipcodePage);
        locationImageButton = (ImageView) view.findViewById(R.id.locationImageButton_zipcodePage);
        locationText = (SWTextView) view.findViewById(R.id.locationText_zipcodePage);
        keyboardLayout = (RelativeLayout) view.findViewById(R.id.keyboardLayout_zipcodePage);
        locationLayout = (LinearLayout) view.findViewById(R.id.locationLayout_zipcodePage);
        arrowImage = (ImageView) view.findViewById(R.id.arrow_zipcodePage);
        // Both fields accept four characters, and onTextChanged enables the start buttons only at
        // exactly that length.
        imageEditText.setMaxLenght(4);
        imageEditText2.setMaxLenght(4);

        locationResult = new AbstractLocationSupplier.MyLocationListener() {
            @Override
            public void gotLocation(final Location location) {
                // runOnUiThread runs the block at once when already on the UI thread and queues it
                // there otherwise, so the views and the AsyncTask start are handled on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        usedMethod = "GPS location";
                        // A null fix ends the wait: the loader shown by onClickLocationImage is
                        // hidden and the location dialog opens.
                        if(location!=null){
                            getZipCode(location);
                        }else{
                            hideProgress();
                            SWUtil.showLocationDialog(getActivity());
                        }
                    }
                });
            }
        };
        // Built here because it needs the activity stored in onAttach, which runs before
        // onCreateView.
        locationSingleRequest = new LocationSupplierOneTime(activity, locationResult);

        locationButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        startButton2.setOnClickListener(this);
        accountTV.setOnClickListener(this);
        imageEditText.setInterfaceTextWatcher(this);
        imageEditText2.setInterfaceTextWatcher(this);
        arrowImage.setOnClickListener(this);

        // Only swaps between pressed and normal visuals. Returning false leaves the event
        // unconsumed, so the click listener set above still fires.
        locationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        locationButton.setBackgroundResource(R.drawable.bg_location_pressed_button);
                        locationImageButton.setImageResource(R.drawable.location_pin_outlined_pressed);
                        locationText.setTextColor(getResources().getColor(R.color.green_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        locationButton.setBackgroundResource(R.drawable.bg_location_button);
                        locationImageButton.setImageResource(R.drawable.location_pin_outlined);
                        locationText.setTextColor(getResources().getColor(R.color.green_garvovik));
                        break;
                    default: break;
                }
                return false;
            }
        });

        // Logged each time the view is created, so returning to this page logs the screen again.
        TrackEvent.screenView("ZipCodeInput", "Onboarding", System.currentTimeMillis(), "");
        TrackEvent.launchPush();

        return view;
    }

    /**
     * Resubmits only the first field's code, after closing the soft keyboard.
     */
    public void onRetry(){
        hideKeyboard();
        onClickStartButton(imageEditText);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.locationButton_zipcodePage){
            onClickLocationImage();
        }
        else if(v.getId()==R.id.startButton_zipCodePage){
            onClickStartButton(imageEditText);
        }
        else if(v.getId()==R.id.accountTV_zipcodePage){
            onClickAccount();
        }
        else if(v.getId()==R.id.startButton2_zipCodePage){
            onClickStartButton(imageEditText2);
        }
        else if(v.getId()==R.id.arrow_zipcodePage){
            hideKeyboard();
        }
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Both buttons follow the field that changed, measured against the first field's limit of
        // 4: "123" disables them and "1234" enables them.
        startButton.setEnabled(text.length() == imageEditText.getMaxLenght());
        startButton2.setEnabled(text.length() == imageEditText.getMaxLenght());
    }

    private LocationSupplierOneTime locationSingleRequest;
    private AbstractLocationSupplier.MyLocationListener locationResult;

    private void onClickLocationImage(){
        // When location can't be provided, the dialog opens and no loader appears. Otherwise the
        // loader stays up until gotLocation or getZipCode's onPostExecute hides it.
        if(locationSingleRequest.isAvailable()) {
            showProgress();
            locationSingleRequest.requestSingleUpdate();
        }
        else {
            SWUtil.showLocationDialog(getActivity());
        }
    }

    private void onClickStartButton(final SWImageEditText editText){
        // The code is read when the button is tapped and kept final for the callbacks below.
        final String zipCode = editText.getText();

        SupplierBusiness.retrieveSuppliers(zipCode, new BusinessBackendListener<List<Supplier>>() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onServerSuccess(List<Supplier> object) {
                // A null or empty list counts as an unavailable zip code. Only the first
                // supplier's id is saved and only its city is tracked; "1" and "0" in the event
                // mark whether suppliers were found.
                if (object != null && object.size() > 0) {
                    SharedPreferencesData.setZipCode(zipCode);
                    SharedPreferencesData.setSupplierId(object.get(0).getIdSupplier());

                    TrackEvent.zipcode(zipCode,usedMethod, "1", object.get(0).getCity());
                    SupplierActivity.startActivity(activity);

                }
                else{
                    ZipCodeUnavailableActivity.startActivity(activity,zipCode);

                    TrackEvent.zipcode(zipCode,usedMethod, "0","");
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // On failure nothing is saved and no screen opens; the host shows its general
                // error.
                activity.showGeneralError();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void onClickAccount(){
        LoginActivity.startActivity(activity);
    }

    private void getZipCode(final Location location){
        // Geocoding runs in doInBackground, and the zipcode field carries its result to
        // onPostExecute, which runs on the UI thread and updates the views.
        new AsyncTask<Void, Void, Boolean>() {
            String zipcode;
            @Override
            protected Boolean doInBackground(Void... params) {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses;
                try {
                    // Asks for at most one address. An IOException, an empty result or a null
                    // postal code all end in the no-location toast.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if(addresses != null && addresses.size() > 0 ){
                        zipcode = addresses.get(0).getPostalCode();
                        return true;
                    }
                } catch (IOException e) {
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if(zipcode != null && aBoolean) {

                    // A code longer than the four-character limit, such as the five-digit "10115",
                    // opens the unavailable screen with that code and clears the field. A code of
                    // four characters or fewer fills the first field.
                    if (zipcode.length() > imageEditText.getMaxLenght()) {
                        ZipCodeUnavailableActivity.startActivity(getActivity(), zipcode);
                        imageEditText.setText("");
                    } else {

                        imageEditText.setText(zipcode);
                    }

                }else{
                    SWToast.shortToast(getString(R.string.noLocation_zipcode));
                }
                // Reached on every path, so it always ends the loader that onClickLocationImage
                // started.
                hideProgress();
            }
        }.execute();
    }

    private void showProgress(){
        hideKeyboard();
        activity.showLoader();
    }

    private void hideProgress(){
        activity.hideLoader();
    }

    public void keyboard(boolean show){
        // Switching input modes counts as manual entry for tracking, even after a located code.
        usedMethod = "Manual";
        keyboardLayout.setVisibility(show?View.VISIBLE:View.GONE);
        locationLayout.setVisibility(show?View.GONE:View.VISIBLE);
        // Copies the field being left into the field being shown, so both start buttons submit the
        // same code. Hiding copies the second field into the first, and showing copies the first
        // into the second.
        if(!show)
            imageEditText.setText(imageEditText2.getText());
        else imageEditText2.setText(imageEditText.getText());

    }

    public void hideKeyboard(){
        // Hides the soft keyboard for both fields, since either may hold focus. getActivity() must
        // not be null, so the fragment has to be attached.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(imageEditText.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(imageEditText2.getEditText().getWindowToken(), 0);
    }

}
