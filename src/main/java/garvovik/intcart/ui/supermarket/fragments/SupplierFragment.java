/*
 * Shows the suppliers from Config in a grid, preselects the one whose id equals Config.SUPPLIER_ID
 * and writes "zipcode - company" from Status into a header. The adapter's continue callback runs
 * onContinue, which records the chosen supplier and hands control back to the host activity
 * through SupplierInterface, which the host must implement. isInternet switches between the
 * supplier layout and a no-internet layout, and is kept in a field so it also applies when the
 * view is created later.
 */
package garvovik.intcart.ui.supermarket.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.ui.introduction.adapters.SupplierAdapter;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * This fragment is used to show the list of suppliers that the user can select
 */

public class SupplierFragment extends Fragment implements View.OnClickListener {
    private GridView gridSupplier;
    private SWTextView zipSupplierTV;
    private RelativeLayout supplierLayout;
    private RelativeLayout noInternetLayout;
    private LinearLayout informationLayout;

    private SupplierAdapter adapter;
    private SupplierInterface supplierInterface;
    /**
     * True until a supplier matching Config.SUPPLIER_ID is found in onCreateView or
     * updateSupplier.
     */
    private boolean noSelected;
    private boolean isInternet = true;

    @Override
    public void onAttach(Activity activity) {
        supplierInterface = (SupplierInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_supplier, container, false);

        noInternetLayout = (RelativeLayout) view.findViewById(R.id.noInternetLayout_noInternet);
        supplierLayout = (RelativeLayout) view.findViewById(R.id.supplierLayout_supplierFragment);
        zipSupplierTV = (SWTextView) view.findViewById(R.id.zipcodeTV_supplierFragment);
        gridSupplier = (GridView) view.findViewById(R.id.gridSupplier_supplierFragment);
        informationLayout = (LinearLayout) view.findViewById(R.id.informationLayout_supplierFragment);

        adapter = new SupplierAdapter(Config.getSuppliers(), getActivity(), new Runnable() {
            @Override
            public void run() {
                onContinue();
            }
        });

        gridSupplier.setAdapter(adapter);
        // Status.currentSupplier must be set before the view is created.
        zipSupplierTV.setText(Status.zipcode + " - " + Status.currentSupplier.getNameCompany());
        noSelected = true;
        informationLayout.setVisibility(View.GONE);
        // The scan stops once a match is selected and the information layout is shown; if either
        // is still pending it runs to the end. With the match at index 0 and a "same as in-store"
        // label at index 2, it stops after index 2.
        for (int i = 0; i < Config.getSuppliers().size() && (noSelected || informationLayout.getVisibility() == View.GONE); i++) {
            if (Config.getSuppliers().get(i).getIdSupplier().equals(Config.SUPPLIER_ID)) {
                adapter.setSelected(i);
                noSelected = false;
            }
            if (Config.getSuppliers().get(i).getLabel().contains("same as in-store")) {
                informationLayout.setVisibility(View.VISIBLE);
            }
        }

        noInternetLayout.setVisibility(isInternet ? View.GONE : View.VISIBLE);
        supplierLayout.setVisibility(isInternet ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.changePostalTV_supplierFragment).setOnClickListener(this);

        return view;
    }

    public void isInternet(boolean isInter) {
        isInternet = isInter;
        // Before onCreateView the views are null, so only the field is stored and onCreateView
        // applies it.
        if (noInternetLayout != null && supplierLayout != null) {
            noInternetLayout.setVisibility(isInter ? View.GONE : View.VISIBLE);
            supplierLayout.setVisibility(isInter ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changePostalTV_supplierFragment) {
            onClickChangeCode();
        }
    }

    public void updateSupplier() {
        // The header is written before the loop, from Status.currentSupplier as it is on entry.
        zipSupplierTV.setText(Status.zipcode + " - " + Status.currentSupplier.getNameCompany());
        adapter.setItems(Config.getSuppliers());
        // Selects the first supplier matching Config.SUPPLIER_ID and makes it current; if none
        // matches, Status.currentSupplier and noSelected keep their values.
        for (int i = 0; i < Config.getSuppliers().size(); i++) {
            if (Config.getSuppliers().get(i).getIdSupplier().equals(Config.SUPPLIER_ID)) {
                adapter.setSelected(i);
                Status.currentSupplier = adapter.getSelected();
                noSelected = false;
                break;
            }
        }
    }

    private void onClickChangeCode() {
        supplierInterface.goToZipcodeFragment();
    }

    public boolean getNoSelected() {
        return noSelected;
    }

    public void onContinue() {
        // The steps run in order: track the choice, persist its id, make it current, refresh the
        // header, ask the host to reload data, then call supplierAnimation with false.
        TrackEvent.chooseStore(getActivity(), adapter.getSelected().getIdSupplier(), adapter.getSelected().getNameCompany());
        SharedPreferencesData.setSupplierId(adapter.getSelected().getIdSupplier());
        Status.currentSupplier = adapter.getSelected();
        zipSupplierTV.setText(Status.zipcode + " - " + Status.currentSupplier.getNameCompany());
        supplierInterface.loadDataFromBackEnd();

        supplierInterface.supplierAnimation(false);
    }

    /**
     * Implemented by the host activity; onAttach casts to it, so any other host throws
     * ClassCastException.
     */
    public interface SupplierInterface {
        void supplierAnimation(boolean show);
        void goToZipcodeFragment();
        void loadDataFromBackEnd();
    }
}
