/*
 * Shows the user's saved payment cards as rows in cardLayout, loaded through
 * PaymentBusiness.getPayments when onNetworkAvailable runs, and keeps paymentList as the model the
 * rows are built from. Each row's minus icon hands its Payment to the shared DeletePaymentDialog,
 * which calls back into deletePayment. A payment returned from AddPaymentActivity comes in through
 * onActivityResult2. Both of those paths change paymentList first, then clear cardLayout and
 * inflate one row per entry with createPayRow, so the views follow the list order. Tapping
 * creditLayout opens AddPaymentActivity with the current list once connectivity and the configured
 * payment method allow it.
 */
package garvovik.intcart.ui.more.myaccount.payment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.PaymentBusiness;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.ui.more.myaccount.payment.dialog.DeletePaymentDialog;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class PaymentActivity extends ABarActivity implements View.OnClickListener {
    private LinearLayout cardLayout, noInternetLayout;
    private RelativeLayout creditLayout;
    /**
     * Starts as an empty list rather than null, so deletePayment, onActivityResult2 and
     * onClickCredit can run before any server response. onServerSuccess replaces it and turns a
     * null response into an empty list.
     */
    private List<Payment> paymentList = new ArrayList<Payment>();
    /**
     * A single dialog instance serves every row; createPayRow's click handler sets that row's
     * payment on it just before opening it.
     */
    private DeletePaymentDialog deletePaymentDialog;

    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, PaymentActivity.class);
        // Launched for a result with request code 0, so the caller can react when this screen
        // closes.
        activity.startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymethod);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_payMetohd));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        cardLayout = (LinearLayout) findViewById(R.id.cardLayout_payment);
        creditLayout = (RelativeLayout) findViewById(R.id.creditLayout_payment);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);

        deletePaymentDialog = new DeletePaymentDialog();

        creditLayout.setOnClickListener(this);
    }

    @Override
    public void onNetworkAvailable() {
        // Hides the offline banner before loading; onNetworkUnavailable shows it again.
        noInternetLayout.setVisibility(View.GONE);
        PaymentBusiness.getPayments(new BusinessBackendListener<List<Payment>>() {

            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(List<Payment> pPayments) {
                paymentList = pPayments == null ? new ArrayList<Payment>() : pPayments;

                for (final Payment payment : paymentList) {
                    final LinearLayout payRow = createPayRow(payment);
                    cardLayout.addView(payRow);
                }
                // The screen view is tracked on both success and failure with the same name and
                // loadTime, so each load attempt sends one event.
                TrackEvent.screenView("MyPayment", "more", loadTime, "");
            }

            @Override
            public void onFailure(Failure pFailure) {
                SWToast.shortToast(getString(R.string.errorToast_payMetohd));

                TrackEvent.screenView("MyPayment", "more", loadTime, "");
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });

    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a row with cardLayout as the parent only for its layout params (attachToRoot
     * false), so the caller must add it. The check image stays hidden here, and the label joins
     * card type and number with one space: type "AB" and number "1234" give "AB 1234".
     */
    private LinearLayout createPayRow(final Payment payment) {

        final LinearLayout payRow = (LinearLayout) getLayoutInflater().inflate(R.layout.row_payment,
                                                                               cardLayout,
                                                                               false);
        final ImageView checkImage = (ImageView) payRow.findViewById(R.id.checkImage_payRow);
        final SWTextView cardName = (SWTextView) payRow.findViewById(R.id.cardName_payRow);
        final ImageView cardImage = (ImageView) payRow.findViewById(R.id.cardImage_payRow);
        final ImageView minusImage = (ImageView) payRow.findViewById(R.id.minusImage_payRow);

        checkImage.setVisibility(View.GONE);
        cardName.setText(payment.getCcType() + " " + payment.getCcNumber());
        cardImage.setImageResource(payment.getPaymentImage());
        // The listener captures this row's payment, so the minus tap targets that payment even
        // after the rows are rebuilt.
        minusImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletePaymentDialog.setPayment(payment);
                openDialogFragment(deletePaymentDialog);
            }
        });

        return payRow;
    }

    /**
     * Called by DeletePaymentDialog on accept. The delete goes to PaymentBusiness with only the id
     * and no listener. The item is then removed from the local list with List.remove, which
     * matches by equals, and every row is rebuilt from what remains, so the screen changes at once
     * rather than after the server answers.
     */
    public void deletePayment(final Payment pPayment) {
        PaymentBusiness.deletePayment(pPayment.getId());
        paymentList.remove(pPayment);

        cardLayout.removeAllViews();
        for (final Payment payment : paymentList) {
            final LinearLayout payRow = createPayRow(payment);
            cardLayout.addView(payRow);
        }
        cardLayout.requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.creditLayout_payment)
            onClickCredit();
    }

    private void onClickCredit() {
        // The checks run in this order: connectivity first, then whether the configured payment
        // method is recurring (none configured counts as recurring, as in AddPaymentActivity). Only
        // if both pass is the current list handed to AddPaymentActivity.
        if (!isInternet())
            SWToast.shortToast(getString(R.string.noConnection_noInternet));
        else if (Config.getPaymentMethod() != null && !Config.getPaymentMethod().isRecurring())
            SWToast.shortToast(getString(R.string.disable_payMetohd));
        else
            AddPaymentActivity.startActivity(this, false, (ArrayList<Payment>) paymentList);
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // result of AddPaymentActivity
        case 9562:
            // A cancelled result or a missing Intent leaves the list and the rows unchanged.
            if (resultCode == RESULT_OK && data != null) {
                // The new payment goes in at index 0, so after the rebuild below it is the first
                // row: a list of 2 becomes 3 with the new one on top.
                paymentList.add(0, (Payment) data.getSerializableExtra("PAYMENT"));

                cardLayout.removeAllViews();

                for (final Payment payment : paymentList) {
                    final LinearLayout payRow = createPayRow(payment);
                    cardLayout.addView(payRow);
                }
                cardLayout.requestLayout();
            }
            break;
        default:
            break;
        }
    }

}
