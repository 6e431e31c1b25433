/*
 * Form for reporting a product the store lacks: brand, product name, package size and free-text
 * details. The send button's enabled state is recomputed on each text change in the brand and
 * product fields, the two that must be filled. On send, the form values plus the current zip code
 * and supplier id from the shared Status are packed into a MissingProductParam and handed to
 * ProductBusiness.missingProduct. Its listener shows and hides the loader, shows a toast and
 * closes the screen on success, or shows a general error on failure.
 */
package garvovik.intcart.ui.more.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvovik.android.R;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.ProductBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWEditText;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.service.product.param.MissingProductParam;
import garvovik.intcart.util.SWToast;

public class MissingProductActivity extends ABarActivity implements View.OnClickListener,
        InterfaceTextWatcher {

    private SWEditText brandET;
    private SWEditText productET;
    private SWEditText sizeET;
    private SWEditText additionalET;
    private SWButton sendButton;


    /**
     * Started for a result with request code 0; the screen sets no result itself, so the caller
     * only learns that it closed.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, MissingProductActivity.class);
        activity.startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_missingProduct));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        brandET = (SWEditText) findViewById(R.id.brandET_missingProduct);
        productET = (SWEditText) findViewById(R.id.productET_missingProduct);
        sizeET = (SWEditText) findViewById(R.id.sizeET_missingProduct);
        additionalET = (SWEditText) findViewById(R.id.additionalET_missingProduct);
        sendButton = (SWButton) findViewById(R.id.sendButton_missingProduct);
        sendButton.setOnClickListener(this);

        // Only brand and product get the watcher because they are the required fields; size and
        // additional info never change the button state.
        brandET.setInterfaceTextWatcher(this);
        productET.setInterfaceTextWatcher(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.sendButton_missingProduct) {
            onClickSend();
        }
    }

    /**
     * The fields are read as typed, without trimming, and may be empty for size and additional
     * info.
     */
    private void onClickSend() {
        MissingProductParam param = new MissingProductParam();
        // Zip code and supplier come from the shared Status at the moment of sending, not from
        // anything chosen on this form.
        param.setZipCode(Status.zipcode);
        param.setStore(Status.currentSupplier.getIdSupplier());
        param.setProductbrand(brandET.getText().toString());
        param.setProductName(productET.getText().toString());
        param.setPackageSize(sizeET.getText().toString());
        param.setAdditionalInfo(additionalET.getText().toString());

        // The anonymous listener calls showLoader, getString and finish on this activity, so it
        // keeps a reference to it while the request runs.
        ProductBusiness.missingProduct(param, new BusinessBackendListener<Void>() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(Void object) {
                SWToast.shortToast(getString(R.string.success_missingProduct));
                // Closes the form only after the server confirms, so the toast is the user's sign
                // that the report went through.
                finish();
            }

            @Override
            public void onFailure(Failure failure) {
                // The form stays, so the report can be sent again.
                showGeneralError();
            }

            @Override
            public void onFinish() {
                // Pairs with showLoader in onStart.
                hideLoader();
            }
        });
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Both fields are read directly rather than using the text argument, so an edit in either
        // one re-checks both; e.g. brand "Acme" with an empty product gives false and disables the
        // button.
        sendButton.setEnabled(brandET.getText().length() > 0 && productET.getText().length() > 0);
    }
}
