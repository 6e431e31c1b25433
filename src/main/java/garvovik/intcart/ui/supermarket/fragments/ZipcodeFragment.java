/*
 * Collects a four-character zip code, typed by the user or derived from a one-time location fix,
 * and asks the backend which suppliers serve it. For the location path, the location button
 * triggers a single request, and the listener hands the fix to getZipCode. That method
 * reverse-geocodes the fix on a background thread and fills the edit text. The text watcher
 * enables the start button only at full length, and onClickStart then fetches suppliers, saving
 * the zip and telling the host activity on success. The shared usedMethod field records how the
 * zip was obtained for tracking. The host activity must be a BaseActivity that implements
 * IntefaceZipcode.
 */
package garvovik.intcart.ui.supermarket.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import garvovik.intcart.Config;
import garvovik.intcart.activity.BaseActivity;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.TypefaceSpan;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.ui.introduction.activities.ZipCodeUnavailableActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.location.AbstractLocationSupplier;
import garvovik.intcart.util.location.LocationSupplierOneTime;
import garvovik.intcart.util.tracking.TrackEvent;

public class ZipcodeFragment extends Fragment implements View.OnClickListener, InterfaceTextWatcher{

    private RelativeLayout noInternetLayout;
    private LinearLayout zipCodeLayout;

    private RelativeLayout locationButton;
    private RelativeLayout orButton;
    private ImageView locationImageButton;
    private SWTextView locationText;

    private SWImageEditText imageEditText;
    private SWButton startButton;
    private SWTextView noteTV;
    private IntefaceZipcode interfaceZipcode;
    private BaseActivity baseActivity;
    private LocationSupplierOneTime locationSingleRequest;
    private AbstractLocationSupplier.MyLocationListener locationResult;
    /**
     * Tracking label sent with each zip lookup; set to "GPS location" when a location callback
     * arrives, and back to "Manual" whenever keyboard(...) is called.
     */
    private String usedMethod = "Manual";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts target the same activity and throw ClassCastException if it does not
        // implement IntefaceZipcode or extend BaseActivity.
        interfaceZipcode = (IntefaceZipcode) activity;
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zipcode, container, false);

        noInternetLayout = (RelativeLayout) view.findViewById(R.id.noInternetLayout_noInternet);
        zipCodeLayout = (LinearLayout) view.findViewById(R.id.zipCodeLayout_zipcode);

        locationButton = (RelativeLayout) view.findViewById(R.id.locationButton_zipcode);
        orButton = (RelativeLayout) view.findViewById(R.id.orLayout_zipcode);

        imageEditText = (SWImageEditText) view.findViewById(R.id.codeImageEdiText_zipCode);
        startButton = (SWButton) view.findViewById(R.id.startButton_zipCode);

        locationImageButton = (ImageView) view.findViewById(R.id.locationImageButton_zipcode);

        locationText = (SWTextView) view.findViewById(R.id.locationText_zipcode);
        noteTV = (SWTextView) view.findViewById(R.id.note_zipcode);

        // This limit of 4 is what onTextChanged compares against to enable the start button, and
        // what getZipCode uses to reject longer geocoded codes.
        imageEditText.setMaxLenght(4);

        Spannable noteSpan = new SpannableString(getString(R.string.note_zipcode_supermarket));
        // The note is split at the length of the "please note" prefix string: medium font before
        // it, light font after; that prefix must not be longer than the note text, or setSpan
        // throws.
        noteSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Medium.ttf"), 0, getString(R.string.please_note_zipcode_supermarket).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        noteSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), getString(R.string.please_note_zipcode_supermarket).length(), noteSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        noteTV.setText(noteSpan);

        locationResult = new AbstractLocationSupplier.MyLocationListener() {
            @Override
            public void gotLocation(final Location location) {
                // runOnUiThread moves the handling onto the UI thread because it updates views and
                // the loader.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the null check, so even a failed fix is tracked as a GPS
                        // attempt.
                        usedMethod = "GPS location";
                        if(location != null){
                            getZipCode(location);
                        } else {
                            // With no fix, getZipCode never runs, so the loader opened in
                            // onClickLocation must be closed here.
                            hideProgress();
                            SWUtil.showLocationDialog(getActivity());
                        }
                    }
                });
            }
        };
        // One request object is created per view and reused for every tap on the location button.
        locationSingleRequest = new LocationSupplierOneTime(getActivity(), locationResult);

        efectOnClickUI();

        locationButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        imageEditText.setInterfaceTextWatcher(this);
        TrackEvent.screenView("ChangeStore", "Catalog", System.currentTimeMillis(), "");
        return view;
    }

    public void isInternet(boolean isInternet){
        // Guards calls made before onCreateView has assigned the layouts; such calls are ignored.
        if(noInternetLayout != null && zipCodeLayout != null){
            noInternetLayout.setVisibility(isInternet? View.GONE : View.VISIBLE);
            zipCodeLayout.setVisibility(isInternet? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.locationButton_zipcode){
            onClickLocation();
        } else if(v.getId() == R.id.startButton_zipCode){
            onClickStart();
        }
    }

    private void onClickLocation(){
        // The loader is shown before the request, so it stays up until gotLocation or getZipCode
        // hides it; when location is unavailable, no loader appears, only the dialog.
        if(locationSingleRequest.isAvailable()){
            showProgress();
            locationSingleRequest.requestSingleUpdate();
        } else {
            SWUtil.showLocationDialog(getActivity());
        }
    }

    public void onClickStart(){
        final String zipCode = imageEditText.getText();

        SupplierBusiness.retrieveSuppliers(zipCode, new BusinessBackendListener<List<Supplier>>() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onServerSuccess(List<Supplier> object) {
                // A null list and an empty list are both treated as an uncovered zip code.
                if(object != null && object.size() > 0){
                    // The zip is saved only when suppliers exist, so an uncovered zip never
                    // replaces the stored one.
                    SharedPreferencesData.setZipCode(zipCode);
                    Config.setSuppliers(object);
                    interfaceZipcode.goToSupplierFragment();
                    // The flag is "1" for covered and "0" for uncovered, and the city comes from
                    // the first supplier in the list.
                    TrackEvent.zipcode(zipCode, usedMethod, "1", object.get(0).getCity());
                } else {
                    ZipCodeUnavailableActivity.startActivity(getActivity(), zipCode);
                    TrackEvent.zipcode(zipCode, usedMethod, "0", "");
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // Only a general error is shown; the stored zip and Config suppliers stay
                // unchanged.
                baseActivity.showGeneralError();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void getZipCode(final Location location){
        new AsyncTask<Void, Void, Boolean>(){
            // Written in doInBackground and read in onPostExecute on the UI thread; it stays null
            // when no address is found.
            String zipcode;

            @Override
            protected Boolean doInBackground(Void... params) {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                try{
                    // Requests at most one address for the fix.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    if(addresses != null && addresses.size() > 0){
                        // getPostalCode can return null; onPostExecute treats that like a failed
                        // lookup.
                        zipcode = addresses.get(0).getPostalCode();
                    } else {
                        return false;
                    }

                } catch (IOException ex){
                    // A geocoder I/O failure returns false, which leads to the no-location toast.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if(zipcode != null && status){
                    // For example, a geocoded "10115" has 5 characters, more than the 4 allowed,
                    // so the unavailable screen opens and the field is cleared; "1010" fits and is
                    // filled in.
                    if(zipcode.length() > imageEditText.getMaxLenght()){
                        ZipCodeUnavailableActivity.startActivity(getActivity(), zipcode);
                        imageEditText.setText("");
                    } else {
                        imageEditText.setText(zipcode);
                    }
                } else {
                    SWToast.shortToast(getString(R.string.noLocation_zipcode));
                }
                // Runs in every branch, closing the loader opened in onClickLocation.
                hideProgress();
            }
        }.execute();
    }

    public void keyboard(boolean visible){
        // Any keyboard change marks the entry as manual. While the keyboard is visible, the
        // location button and the "or" row are hidden.
        usedMethod = "Manual";
        locationButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        orButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTextChanged(View view, String text) {
        // Enabled only at exactly the maximum length: "123" leaves the button disabled, "1234"
        // enables it.
        startButton.setEnabled(text.length() == imageEditText.getMaxLenght());
    }

    private void showProgress(){
        // The keyboard is closed first so it does not cover the loader.
        hideKeyboard();
        baseActivity.showLoader();
    }

    private void hideProgress(){
        baseActivity.hideLoader();
    }

    public interface IntefaceZipcode {
        void goToSupplierFragment();
    }

     public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the fragment attached and the view created, because it uses getActivity() and the
        // edit text's window token.
        imm.hideSoftInputFromWindow(imageEditText.getEditText().getWindowToken(), 0);
    }

    private void efectOnClickUI(){
        locationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed colours and icon are set on touch down and restored on touch up.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        locationButton.setBackgroundResource(R.drawable.bg_location_pressed_button);
                        locationImageButton.setImageResource(R.drawable.location_pin_outlined_pressed);
                        locationText.setTextColor(getResources().getColor(R.color.green_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        locationButton.setBackgroundResource(R.drawable.bg_location_button);
                        locationImageButton.setImageResource(R.drawable.location_pin_outlined);
                        locationText.setTextColor(getResources().getColor(R.color.green_garvovik));
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });
    }
}
