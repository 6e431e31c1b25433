/*
 * Builds the payment step of checkout: a radio list of payment methods, a radio list of billing
 * addresses, and a voucher box. The activity must call setPaymentAddress before the view is
 * created, since onCreateView only renders the fields that call fills, and paymentSelected (an
 * index into paymentList) and billingAddress are the two values that enable the bottom button.
 * Each tap on a row changes that selection and rebuilds every row, because a row's radio image and
 * font are fixed when it is inflated. Redeeming a voucher chains a voucher check and then a
 * summary request, and only a successful summary stores the voucher and updates the activity's
 * grand total.
 */
package garvovik.intcart.ui.checkout.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.model.checkout.Voucher;
import garvovik.intcart.service.checkout.summary.SummaryParam;
import garvovik.intcart.service.checkout.summary.SummaryResponse;
import garvovik.intcart.service.checkout.voucher.VoucherParam;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.more.myaccount.address.activities.AddAddressActivity;
import garvovik.intcart.ui.more.myaccount.payment.AddPaymentActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class PaymentCheckOutFragment extends Fragment implements View.OnClickListener, InterfaceTextWatcher {

    private LinearLayout cardLayout;
    private RelativeLayout showHideAddCardLayout;
    /**
     * Holds the saved payments plus one PayPal entry appended last by setPaymentAddress.
     */
    private List<Payment> paymentList = new ArrayList<>();
    private Voucher voucher;
    private List<Address> addressList = new ArrayList<>();
    private Address billingAddress;
    private LinearLayout addCreditLayout;
    private SWTextView discountTV;
    private LinearLayout addPaypalLayout;
    private LinearLayout removeVoucherLayout;
    private boolean showAddCard;
    private LinearLayout discountLayout;
    private ImageView chevronImage;
    private SWImageEditText voucherEditText;
    private SWButton redeemButton;
    private LinearLayout addressLayout;
    private RelativeLayout addAddressLayout;
    private SWButton bottomButton;
    private LinearLayout errorVoucherLayout;
    private CheckOutActivity checkOutActivity;
    /**
     * Index into paymentList of the chosen method; -1 means none, which keeps the bottom button
     * disabled.
     */
    private int paymentSelected = -1;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CheckOutActivity, or this cast throws ClassCastException.
        checkOutActivity = (CheckOutActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_3, container, false);
        this.cardLayout = (LinearLayout) view.findViewById(R.id.cardLayout_checkoutFrag3);
        this.showHideAddCardLayout = (RelativeLayout) view.findViewById(R.id.addCardLayout_checkoutFrag3);
        this.chevronImage = (ImageView) view.findViewById(R.id.chevronImage_checkoutFrag3);
        this.addCreditLayout = (LinearLayout) view.findViewById(R.id.addCreditLayout_checkoutFrag3);
        this.addPaypalLayout = (LinearLayout) view.findViewById(R.id.addPayPalLayout_checkoutFrag3);
        this.discountLayout = (LinearLayout) view.findViewById(R.id.discountLayout_checkoutFrag3);
        this.discountTV = (SWTextView) view.findViewById(R.id.discount_checkoutFrag3);
        this.voucherEditText = (SWImageEditText) view.findViewById(R.id.editImage_checkoutFrag3);
        this.redeemButton = (SWButton) view.findViewById(R.id.redeemButton_checkoutFrag3);
        this.removeVoucherLayout = (LinearLayout) view.findViewById(R.id.removeVoucher_checkoutFrag3);
        this.errorVoucherLayout = (LinearLayout) view.findViewById(R.id.errorVoucherLayout_checkoutFrag3);
        this.addressLayout = (LinearLayout) view.findViewById(R.id.addressLayout_checkoutFrag3);
        this.addAddressLayout = (RelativeLayout) view.findViewById(R.id.addAddressLayout_checkout3);
        this.bottomButton = (SWButton) view.findViewById(R.id.bottomButton_checkoutFrag3);
        // Crear vista de tarjetas.
        for (int i = 0; i < this.paymentList.size(); i++) {
            this.cardLayout.addView(this.createCardRow(this.paymentList.get(i), i));
        }
        // Crear vista de direcciones.
        for (int i = 0; i < this.addressList.size(); i++) {
            this.addressLayout.addView(createAddressRow(this.addressList.get(i)));
        }
        // A voucher kept from an earlier redeem is shown as already applied when the view is
        // recreated.
        if (voucher != null ) {
            this.voucherEditText.setEnabled(false);
            this.voucherEditText.showTick();
            this.redeemButton.setVisibility(View.GONE);
            this.removeVoucherLayout.setVisibility(View.VISIBLE);
            this.discountLayout.setVisibility(View.VISIBLE);
            this.discountTV.setText(this.voucher.getCouponMoneyValue() + Config.getCurrencySymbol());
            this.errorVoucherLayout.setVisibility(View.GONE);
        }
        // Sets the bottom button from the selection state restored above.
        isAvailable();
        // Eventos.
        this.showHideAddCardLayout.setOnClickListener(this);
        this.addCreditLayout.setOnClickListener(this);
        this.addPaypalLayout.setOnClickListener(this);
        this.redeemButton.setOnClickListener(this);
        this.removeVoucherLayout.setOnClickListener(this);
        this.addAddressLayout.setOnClickListener(this);
        this.bottomButton.setOnClickListener(this);
        this.voucherEditText.setInterfaceTextWatcher(this);

        TrackEvent.screenView("Payment", "Checkout", System.currentTimeMillis(), "");

        return view;
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.addCardLayout_checkoutFrag3 ) {
            this.onClickHideShowAddCard();
        } else if ( v.getId() == R.id.addCreditLayout_checkoutFrag3 ) {
            this.onClickAddCreditCard();
        } else if ( v.getId() == R.id.addPayPalLayout_checkoutFrag3 ) {
            this.onClickAddPayPal();
        } else if ( v.getId() == R.id.addAddressLayout_checkout3 ) {
            this.onClickAddAddress();
        } else if ( v.getId() == R.id.redeemButton_checkoutFrag3 ) {
            this.onClickRedeem();
        } else if ( v.getId() == R.id.removeVoucher_checkoutFrag3 ) {
            this.onClickRemoveVoucher();
        } else if ( v.getId() == R.id.bottomButton_checkoutFrag3 ) {
            this.onClickBottom();
        }
    }

    private void onClickHideShowAddCard() {
        // Each tap flips the flag, so the chevron and both add options show or hide together.
        showAddCard = !showAddCard;
        chevronImage.setImageResource(showAddCard ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
        this.addCreditLayout.setVisibility(showAddCard ? View.VISIBLE : View.GONE);
        this.addPaypalLayout.setVisibility(showAddCard ? View.VISIBLE : View.GONE);
    }

    private void onClickAddCreditCard() {
        if (!checkOutActivity.isInternet()) {
            SWToast.shortToast(checkOutActivity.getString(R.string.noConnection_noInternet));
        } else {
            // Adding a card is refused when the checkout's payment methods do not allow credit
            // cards.
            if (!this.checkOutActivity.getCheckOutInit().getPaymentMethods().isCreditCard()) {
                SWToast.shortToast(getString(R.string.disable_payMetohd));
            } else {
                // Añadir solo pagos que sean distintos a PayPal.
                List<Payment> sendPayments = new ArrayList<>();
                for (Payment payment : paymentList) {
                    // The PayPal entry appended by setPaymentAddress is left out, so the add
                    // screen receives only real payments.
                    if (!"PayPal".equals(payment.getCcType())) {
                        sendPayments.add(payment);
                    }
                }
                AddPaymentActivity.startActivity(getActivity(), true, (ArrayList)sendPayments);
            }
        }
    }

    private void onClickAddPayPal() {
    }

    private void onClickAddAddress() {
        if (!checkOutActivity.isInternet()) {
            SWToast.shortToast(checkOutActivity.getString(R.string.noConnection_noInternet));
        } else {
            AddAddressActivity.startActivity(this.getActivity(), true, null, false);
        }
    }

    private void onClickRedeem() {
        if (!checkOutActivity.isInternet()) {
            SWToast.shortToast(checkOutActivity.getString(R.string.noConnection_noInternet));
        } else {
            // The voucher is checked with the current supplier's id and whatever text is in the
            // box.
            VoucherParam param = new VoucherParam( Status.currentSupplier.getIdSupplier(), voucherEditText.getText());
            CheckOutBusiness.checkVoucher(param, new BusinessBackendListener<Voucher>() {
                @Override
                public void onStart() {
                    checkOutActivity.showLoader();
                }

                @Override
                public void onServerSuccess(final Voucher pVoucher) {
                    // A valid voucher is not applied yet: a summary is requested for the shipping
                    // address, the chosen time slot and the coupon code, and the new grand total
                    // comes from that response.
                    CheckOutBusiness.summary(new SummaryParam(Config.SUPPLIER_ID, checkOutActivity.getShippingAddress().getId(),
                    checkOutActivity.getDateTime().getTimeSlotId(), pVoucher.getCouponCode()), new BusinessBackendListener<SummaryResponse>() {
                        @Override
                        public void onServerSuccess(SummaryResponse object) {
                            hideKeyboard();
                            checkOutActivity.setGrandTotal(object.getGrandTotal());
                            checkOutActivity.setNumberPage(3);
                            // The voucher is stored only here, so a failed summary leaves the
                            // fragment without one even though the check passed.
                            voucher = pVoucher;
                            voucherEditText.setEnabled(false);
                            voucherEditText.showTick();
                            redeemButton.setVisibility(View.GONE);
                            removeVoucherLayout.setVisibility(View.VISIBLE);
                            discountLayout.setVisibility(View.VISIBLE);
                            discountTV.setText(pVoucher.cuponMoneyLabel());
                            errorVoucherLayout.setVisibility(View.GONE);

                            TrackEvent.voucher(pVoucher);

                            // The loader is hidden here and again in onFinish, so success hides it
                            // before the tracking event is finished being handled by later code.
                            checkOutActivity.hideLoader();
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            // Shows the error box without touching the stored voucher; the loader
                            // is left to onFinish.
                            errorVoucherLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            checkOutActivity.hideLoader();
                        }
                    });
                }

                @Override
                public void onFailure(Failure failure) {
                    // This outer listener has no onFinish override here, so the loader is hidden
                    // directly when the voucher check fails.
                    errorVoucherLayout.setVisibility(View.VISIBLE);
                    checkOutActivity.hideLoader();
                }
            });
        }
    }

    /**
     * Expects a stored voucher, since its value is read from this.voucher.
     */
    private void onClickRemoveVoucher() {
        this.checkOutActivity.setNumberPage(3);
        // The summary's total counted the voucher, so its discount is given back.
        this.checkOutActivity.setGrandTotal(this.checkOutActivity.getGrandTotal() + this.voucher.getCouponMoneyValue());
        this.voucher = null;
        this.voucherEditText.setEnabled(true);
        this.voucherEditText.setText("");
        this.redeemButton.setVisibility(View.VISIBLE);
        this.removeVoucherLayout.setVisibility(View.GONE);
        this.discountLayout.setVisibility(View.GONE);
        this.voucherEditText.hideTick();
    }

    private void onClickBottom() {
        // Uses paymentSelected as a list index, so it relies on the button being enabled only when
        // the index is above -1.
        TrackEvent.choosePayment(this.paymentList.get(this.paymentSelected).getCcType(), "4 - Payment Chosen", 6,
            this.checkOutActivity.getCheckOutInit().getOrder().getItems(), this.voucher, this.checkOutActivity.getGrandTotal() );

        checkOutActivity.nextPage(4);
    }

    /**
     * A clone is put first in the list, while billingAddress keeps the passed object; rows match
     * the selection by id, so the new address shows as selected.
     */
    public void addAddress(Address address) {
        addressList.add(0, address.clone());
        this.billingAddress = address;
        addressLayout.removeAllViews();
        // All rows are rebuilt because each row's radio state depends on billingAddress at
        // inflation time.
        for (int i = 0; i < this.addressList.size(); i++) {
            addressLayout.addView(createAddressRow(this.addressList.get(i)));
        }
        addressLayout.requestLayout();
        this.isAvailable();
    }

    public void addPayment( Payment payment ) {
        // The new payment goes first and becomes the selection, shifting every other index up by
        // one, PayPal included.
        paymentList.add(0, payment);
        paymentSelected = 0;
        this.cardLayout.removeAllViews();
        for (int i = 0; i < paymentList.size(); i++) {
            this.cardLayout.addView(this.createCardRow(this.paymentList.get(i), i));
        }
        this.cardLayout.requestLayout();
        this.isAvailable();
    }

    /**
     * Both lists are stored by reference, so the PayPal entry added below is also appended to the
     * caller's payments list.
     */
    public void setPaymentAddress(List<Payment> payments, List<Address> addresses) {
        this.paymentList = payments;
        this.addressList = addresses;
        // Añadimos paypal, ya que renderizamos una celda más.
        Payment paypal = new Payment();
        paypal.setCcType("PayPal");
        paypal.setCcNumber("");
        // Appends at the end; after this, payments.size() counts PayPal too.
        this.paymentList.add(payments.size(), paypal);
        // Poner por defecto el addCreditLayout
        this.showAddCard = false;
        // Obtenemos la tarjeta seleccionada.
        if ( Config.getPaymentMethod().isPaypal() ) {
            // Since payments and paymentList are the same list, size minus one is the PayPal
            // entry: with two saved cards the size is 3 and index 2 is PayPal.
            this.paymentSelected = payments.size() - 1;
        } else if (payments.size() > 1 && Config.getPaymentMethod().isRecurring() ) {
            this.paymentSelected = 0;
        } else {
            this.paymentSelected = -1;
        }

        // Needs at least one address, or get(0) throws; a default billing address later in the
        // loop replaces this first choice, and with several defaults the last one wins.
        this.billingAddress = addresses.get(0);

        for ( final Address address : addresses ) {
            if (address.isDefaultBilling()) {
                this.billingAddress = address.clone();
            }
        }
    }

    private LinearLayout createCardRow(Payment payment, final int position) {
        LinearLayout row = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_payment, cardLayout, false);
        final ImageView checkImage = (ImageView)row.findViewById(R.id.checkImage_payRow);
        final SWTextView cardName = (SWTextView)row.findViewById(R.id.cardName_payRow);
        ImageView cardImage = (ImageView)row.findViewById(R.id.cardImage_payRow);
        View minusImage = row.findViewById(R.id.minusImage_payRow);
        minusImage.setVisibility(View.GONE);

        // The chosen row gets the medium font and the rest light.
        cardName.setFont(position == paymentSelected ? "medium" : "light");

        cardName.setText(payment.getCcType() + " " + payment.getCcNumber());
        cardImage.setImageResource(payment.getPaymentImage());

        // PayPal, rows where StringUtil.noNullOrEmpty is false for the encrypted data, and all
        // other rows are enabled by three different payment-method flags; a disabled row is greyed
        // and its radio is never active even when its index is paymentSelected.
        if ( payment.getCcType().equals("PayPal") ) {
            boolean enable = this.checkOutActivity.getCheckOutInit().getPaymentMethods().isPaypal();
            row.setEnabled( enable );
            cardName.setTextColor( this.checkOutActivity.getResources().getColor(( enable? R.color.gray_main_font : R.color.gray_underline )) );
            checkImage.setImageResource((enable && position == paymentSelected ? R.drawable.radio_btn_active : R.drawable.radio_btn_inactive));
        } else if ( !StringUtil.noNullOrEmpty(payment.getEncryptedData()) ) {
            boolean enable = this.checkOutActivity.getCheckOutInit().getPaymentMethods().isRecurring();
            row.setEnabled(enable);
            cardName.setTextColor(this.checkOutActivity.getResources().getColor((!enable ? R.color.gray_underline : R.color.gray_main_font)));
            checkImage.setImageResource((enable && position == paymentSelected ? R.drawable.radio_btn_active : R.drawable.radio_btn_inactive));
        } else {
            boolean enable = this.checkOutActivity.getCheckOutInit().getPaymentMethods().isCreditCard();
            row.setEnabled( enable );
            cardName.setTextColor( this.checkOutActivity.getResources().getColor(( !enable ? R.color.gray_underline : R.color.gray_main_font )) );
            checkImage.setImageResource((enable && position == paymentSelected ? R.drawable.radio_btn_active : R.drawable.radio_btn_inactive));
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOutActivity.setNumberPage(3);
                // position is captured when the row is built, which is why rows are rebuilt after
                // each change to the list.
                paymentSelected = position;
                cardLayout.removeAllViews();
                for (int i = 0; i < paymentList.size(); i++) {
                    // Every row is rebuilt so only the newly chosen one shows the active radio;
                    // the bottom button's state is not recomputed here.
                    cardLayout.addView(createCardRow(paymentList.get(i), i));
                }
            }
        });
        return row;
    }

    private LinearLayout createAddressRow(final Address address) {
        LinearLayout row = (LinearLayout)this.getActivity().getLayoutInflater().inflate(R.layout.row_address_checkout, addressLayout, false);
        final ImageView checkImage = (ImageView)row.findViewById(R.id.image_rowAddressCheckOut);
        final SWTextView addressName = (SWTextView)row.findViewById(R.id.address_rowAddressCheckOut);

        addressName.setText(address.getAddress1() + ", " + address.getPostcode() + " " + address.getCity());
        addressName.setTextColor(this.getActivity().getResources().getColor(R.color.gray_main_font));
        // Rows are matched to the billing address by id, not by object, so a clone of it still
        // shows as selected.
        addressName.setFont(address.getId() == this.billingAddress.getId() ? "medium" : "light");
        checkImage.setImageResource(address.getId() == this.billingAddress.getId() ?
            R.drawable.radio_btn_active : R.drawable.radio_btn_inactive);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOutActivity.setNumberPage(3);
                // Stores the original object from the list, not a clone.
                billingAddress = address;
                addressLayout.removeAllViews();
                for (int i = 0; i < addressList.size(); i++) {
                    addressLayout.addView(createAddressRow(addressList.get(i)));
                }
            }
        });
        return row;
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Redeem is enabled only while the box has text, and clearing the box also hides any
        // earlier voucher error.
        redeemButton.setEnabled(!voucherEditText.getText().isEmpty());
        if (voucherEditText.getText().isEmpty()) {
            errorVoucherLayout.setVisibility(View.GONE);
        }
    }

    public Voucher getVoucher() {
        return this.voucher;
    }

    public Payment getPayment() {
        // Throws if called while paymentSelected is -1, so a method must be chosen first.
        return this.paymentList.get(this.paymentSelected);
    }

    public Address getAddress() {
        return this.billingAddress;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the voucher field's window token, so the view must exist when this runs.
        imm.hideSoftInputFromWindow(voucherEditText.getEditText().getWindowToken(), 0);
    }

    private void isAvailable() {
        // Both a payment and a billing address are needed to continue; with paymentSelected at -1
        // or billingAddress null the button stays disabled.
        this.bottomButton.setEnabled( this.paymentSelected > -1 && this.billingAddress != null );
    }
}
