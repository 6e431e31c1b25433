/*
 * Shows a supplier's delivery terms in a dialog. onCreateView reads Status.currentSupplier and, if
 * there is one, builds three texts whose title part carries one font span and whose remainder
 * carries another. It then adds one row per fee tier, for first orders and for later orders,
 * through createRow. When first-order tiers exist, their table replaces the free label and the two
 * explanatory texts. onStart sizes the window, and the close icon dismisses the dialog.
 */
package garvovik.intcart.ui.cart.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import java.util.List;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.Status;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.TypefaceSpan;
import garvovik.intcart.model.supplier.DeliveryFee;
import garvovik.intcart.util.SWUtil;

public class DeliveryDialog extends DialogFragment implements View.OnClickListener {

    private SWTextView minOrderTextTV;
    private SWTextView firstTextTV;
    private SWTextView secondTextTV;
    private LinearLayout firstDeliveryLayout;
    private LinearLayout deliveryLayout;
    private SWTextView freeTV;


    //***************************************
    // COMPONENT METHODS
    //***************************************
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title-less feature is requested here, before the dialog receives its content view,
        // because Android only accepts requestFeature before content is added.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        /* request a window without the title */
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_delivery, container, false);

        minOrderTextTV = (SWTextView) v.findViewById(R.id.minOrderTextTV_deliveryDialog);
        firstTextTV = (SWTextView) v.findViewById(R.id.firstTextTV_deliveryDialog);
        secondTextTV = (SWTextView) v.findViewById(R.id.secondTextTV_deliveryDialog);
        firstDeliveryLayout = (LinearLayout) v.findViewById(R.id.firstFeeLayout_deliveryFee);
        deliveryLayout = (LinearLayout) v.findViewById(R.id.feeLayout_deliveryFee);
        freeTV = (SWTextView) v.findViewById(R.id.free_deliveryFee);

        // Without a current supplier, the dialog shows only the inflated layout and its close
        // icon.
        if (Status.currentSupplier != null) {
            List<DeliveryFee> fisrtFee = Status.currentSupplier.getDeliveryFee().getFisrt();
            // The text reads title, space, text, space, then the formatted minimum order total.
            // The first span covers only the title characters, and the second runs from the end of
            // the title to the end, including the space.
            Spannable minOrderSpan = new SpannableString(getString(R.string.orderTitle_deliveryFee) + " " + getString(R.string.orderText_deliveryFee) + " " + SWUtil.priceFormat(Status.currentSupplier.getMinOrderTotal()));
            minOrderSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Medium.ttf"), 0, getString(R.string.orderTitle_deliveryFee).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            minOrderSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), getString(R.string.orderTitle_deliveryFee).length(), minOrderSpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            minOrderTextTV.setText(minOrderSpan);

            Spannable firstTextSpan = new SpannableString(getString(R.string.firstTitle_deliveryFee) + " " + getString(R.string.firstText_deliveryFee));
            firstTextSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Medium.ttf"), 0, getString(R.string.firstTitle_deliveryFee).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            firstTextSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), getString(R.string.firstTitle_deliveryFee).length(), firstTextSpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            firstTextTV.setText(firstTextSpan);

            Spannable secondTextSpan = new SpannableString(getString(R.string.secondTitle_deliveryFee) + " " + getString(R.string.secondText_deliveryFee));
            secondTextSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Medium.ttf"), 0, getString(R.string.secondTitle_deliveryFee).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            secondTextSpan.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), getString(R.string.secondTitle_deliveryFee).length(), secondTextSpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            secondTextTV.setText(secondTextSpan);

            // The first-order table is shown only for a non-null, non-empty list. Showing it hides
            // the free label and the two texts; otherwise they stay as the layout declares.
            if (fisrtFee != null && !fisrtFee.isEmpty()) {
                firstDeliveryLayout.setVisibility(View.VISIBLE);
                freeTV.setVisibility(View.GONE);
                firstTextTV.setVisibility(View.GONE);
                secondTextTV.setVisibility(View.GONE);

                for (int i = 0; i < fisrtFee.size(); i++) {
                    // Row 0 reads "below" entry 1's label, and later rows read "above" their own
                    // label. Labels 0, 30, 60 give below 30, above 30, above 60; a single tier
                    // reads "above" its own label.
                    String fisrtFeePriceLabel = (i == 0 && fisrtFee.size() > 1 ? getString(R.string.below_deliveryFee) : getString(R.string.above_deliveryFee)) + " " + (i == 0 && fisrtFee.size() > 1 ? SWUtil.priceFormat(fisrtFee.get(1).getLabel()) : SWUtil.priceFormat(fisrtFee.get(i).getLabel()));

                    // A delivery price of 0 is shown as "FREE" instead of a formatted zero.
                    String price = fisrtFee.get(i).getDeliveryPrice() != 0 ? SWUtil.priceFormat(fisrtFee.get(i).getDeliveryPrice()) : "FREE";

                    firstDeliveryLayout.addView(createRow(fisrtFeePriceLabel, price));
                }
            }

            // Later-order tiers are rendered into deliveryLayout whether or not first-order tiers
            // were shown.
            List<DeliveryFee> nextFee = Status.currentSupplier.getDeliveryFee().getNexts();

            for (int i = 0; i < nextFee.size(); i++) {

                // Same labelling as the first-order tiers.
                String priceLabel = (i == 0 && nextFee.size() > 1 ? getString(R.string.below_deliveryFee) : getString(R.string.above_deliveryFee)) + " " + (i == 0 && nextFee.size() > 1 ? SWUtil.priceFormat(nextFee.get(1).getLabel()) : SWUtil.priceFormat(nextFee.get(i).getLabel()));

                String price = nextFee.get(i).getDeliveryPrice() != 0 ? SWUtil.priceFormat(nextFee.get(i).getDeliveryPrice()) : "FREE";

                deliveryLayout.addView(createRow(priceLabel, price));
            }
        }

        v.findViewById(R.id.cancelImage_deliveryDialog).setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        // Both sides of the window are the screen size less 64 dp. If 64 dp converts to 128 px, a
        // 1080 × 1920 screen gives a 952 × 1792 window.
        super.onStart();

        /* set width and height of the dialog */
        getDialog().getWindow().setLayout(
                ScreenUtil.getSize().x - ScreenUtil.convertDpToPx(64),
                ScreenUtil.getSize().y - ScreenUtil.convertDpToPx(64));
    }

    //***************************************
    // LISTENER METHODS
    //***************************************
    @Override
    public void onClick(View v) {
        // The close image is the only view registered with this listener, so its id is the only
        // one checked.
        if (v.getId() == R.id.cancelImage_deliveryDialog)
            getDialog().dismiss();
    }

    /**
     * deliveryLayout is passed only to supply layout parameters, with attachToRoot false. The
     * caller adds the row to whichever table it is building.
     */
    private LinearLayout createRow(String priceText, String deliveryPriceText) {
        LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_deliveryfee, deliveryLayout, false);
        SWTextView priceTV = (SWTextView) row.findViewById(R.id.price_rowDeliveryDialog);
        SWTextView deliveyPriceTV = (SWTextView) row.findViewById(R.id.deliveryPrice_rowDeliveryDialog);
        priceTV.setText(priceText);
        deliveyPriceTV.setText(deliveryPriceText);
        return row;
    }
}
