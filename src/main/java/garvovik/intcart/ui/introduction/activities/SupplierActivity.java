/*
 * Shows the suppliers from Config.getSuppliers() in a grid so the user can pick one store. The
 * adapter reports a tap through the Runnable. onClickItem then records the choice in tracking,
 * preferences and Status, opens the supermarket, and finishes with RESULT_OK. The request code is
 * 3843, so the launching screen can close as well.
 */
package garvovik.intcart.ui.introduction.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.BaseActivity;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.ui.introduction.adapters.SupplierAdapter;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;

public class SupplierActivity extends BaseActivity {

    private GridView gridSupplier;
    private SupplierAdapter adapter;
    private LinearLayout informationLayout;

    public static void startActivity(Activity activitty) {
        activitty.startActivityForResult(new Intent(activitty, SupplierActivity.class), 3843);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);

        this.informationLayout = (LinearLayout) findViewById(R.id.informationLayout_supplier);

        this.gridSupplier = (GridView) findViewById(R.id.grid_supplier);
        adapter = new SupplierAdapter(Config.getSuppliers(), this, new Runnable() {
            @Override
            public void run() {
                onClickItem();
            }
        });
        // The information banner appears if any supplier label contains the phrase. One match is
        // enough, so the loop stops there.
        for (Supplier supplier : Config.getSuppliers()) {
            if (supplier.getLabel().contains("same as in-store")) {
                this.informationLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        this.gridSupplier.setAdapter(adapter);
    }

    public void onClickItem() {
        TrackEvent.chooseStore(this, this.adapter.getSelected().getIdSupplier(), this.adapter.getSelected().getNameCompany());
        // Persisting the id lets later startups match this store through the stored supplier id.
        SharedPreferencesData.setSupplierId(this.adapter.getSelected().getIdSupplier());
        Status.currentSupplier = this.adapter.getSelected();
        SuperMarketActivity.startActivity(this);
        setResult(RESULT_OK);
        finish();
    }
}
