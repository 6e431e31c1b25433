/*
 * Final checkout step: shows the order summary, collects the terms-and-conditions and newsletter
 * choices, and submits the order through a PayPal route or an Adyen card route. onAttach keeps the
 * host CheckOutActivity, and onCreateView binds the views and reads the cart items from its
 * CheckOutInit. The host then calls setSummary with the chosen addresses, time slot, payment and
 * voucher, which stores them and fills the views through updateUI; the buy button and both payment
 * requests read those stored fields. Backend error codes are mapped to toasts, dialogs, logout or
 * finishing the activity. A successful order goes through success, which fires tracking, updates
 * the global user and opens SuccessActivity.
 */
package garvovik.intcart.ui.checkout.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.OrderBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.model.checkout.Voucher;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.service.order.addorder.adyen.AddOrderResponse;
import garvovik.intcart.service.order.addorder.adyen.AdyenParam;
import garvovik.intcart.service.order.addorder.paypal.PaypalParam;
import garvovik.intcart.service.order.addorder.paypal.PaypalResponse;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.checkout.activities.PaypalActivity;
import garvovik.intcart.ui.checkout.activities.SuccessActivity;
import garvovik.intcart.ui.checkout.dialog.DeliveryTimeDialog;
import garvovik.intcart.ui.checkout.dialog.PaymentDialog;
import garvovik.intcart.ui.more.help.TemplateCmsActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * Last step of CheckOut. Shows a summary of the order, and checks for
 * confirmation and payment methods.
 */
public class SummaryCheckOutFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host, so the fragment only works inside a CheckOutActivity.
     * It supplies the CheckOutInit data, grand total, delivery price, loader, dialogs and
     * connectivity check, and it is finished on most terminal outcomes.
     */
    private CheckOutActivity checkOutActivity;

    private SWButton bottomButton;

    /**
     * Taken from the CheckOutInit order in onCreateView. Used for the article count, the cart rows
     * and the sale tracking event.
     */
    private List<ItemCart> products;

    /**
     * Toggled by the terms checkbox. onClickBuy refuses to submit while it is false, and it also
     * picks the buy button background.
     */
    private boolean isTermsCond;
    /**
     * Toggled by the newsletter row. Sent as the subscribe flag unless the user is already
     * subscribed, and reported in tracking after a successful order.
     */
    private boolean isNewsLetter;

    /**
     * The summary fields stay null until setSummary runs. updateUI and both payment requests
     * dereference all of them except voucher, which is checked for null. deliveryIntructions must
     * be non-null because updateUI calls isEmpty on it.
     */
    private DateTime dateTime;
    private String deliveryIntructions;
    private Address shippingAddress;
    private Address billingAddress;
    private Payment payment;
    private Voucher voucher;

    private ImageView termsCondCheckBox;
    private ImageView newsLetterCheckBox;
    private ImageView orderArrow, paymentArrow, cartArrow;
    private ImageView paymentImage;

    private RelativeLayout paymentHeader, orderHeader, cartHeader, couponLayout, pfandLayout;
    private LinearLayout paymentLayout, orderLayout, cartLayout;

    private SWTextView termsCondTV;
    private SWTextView articlesNo, totalPrice, couponDiscount, pfandPrice;
    private SWTextView subTotal, deliveryPrice, totalPricePayment;
    private SWTextView supermarket;
    private SWTextView deliveryDate, deliveryHour, deliveryAddress;
    private SWTextView deliveryZipCityAddress, invoiceAddress, invoiceZipCityAddress;
    private SWTextView paymentMethod, instructions;

    private View paymentBorder, paymentBorder2, borderOrder, borderCart;

    /**
     * Created fresh in each onCreateView and shown when the backend reports a time slot or payment
     * failure.
     */
    private DeliveryTimeDialog deliveryTimeDialog;
    private PaymentDialog paymentDialog;

    @Override
    public void onAttach(Activity activity) {
        // A host that is not a CheckOutActivity fails here with a ClassCastException.
        checkOutActivity = (CheckOutActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_checkout_4, container, false);

        // Get UI from XML
        articlesNo = (SWTextView) view.findViewById(R.id.numberArticles_checkoutFrag4);
        totalPrice = (SWTextView) view.findViewById(R.id.totalPrice_checkoutFrag4);

        // Price details
        paymentHeader = (RelativeLayout) view.findViewById(R.id.paymentHeader_checkoutFrag4);
        paymentArrow = (ImageView) view.findViewById(R.id.paymentArrow_checkoutFrag4);
        paymentLayout = (LinearLayout) view.findViewById(R.id.paymentLayout_checkoutFrag4);
        subTotal = (SWTextView) view.findViewById(R.id.subtotal_checkoutFrag4);
        deliveryPrice = (SWTextView) view.findViewById(R.id.deliver_checkoutFrag4);
        pfandLayout = (RelativeLayout) view.findViewById(R.id.pfandLayout_checkoutFrag4);
        pfandPrice = (SWTextView) view.findViewById(R.id.pfand_checkoutFrag4);
        couponDiscount = (SWTextView) view.findViewById(R.id.coupon_checkoutFrag4);
        couponLayout = (RelativeLayout) view.findViewById(R.id.couponLayout_checkoutFrag4);
        totalPricePayment = (SWTextView) view.findViewById(R.id.pricePayment_checkoutFrag4);

        paymentBorder = view.findViewById(R.id.paymentBorder_checkoutFrag4);
        paymentBorder2 = view.findViewById(R.id.paymentBorder2_checkoutFrag4);

        // Delivery details
        orderHeader = (RelativeLayout) view.findViewById(R.id.orderHeader_checkoutFrag4);
        orderArrow = (ImageView) view.findViewById(R.id.orderDownImage_checkoutFrag4);
        orderLayout = (LinearLayout) view.findViewById(R.id.orderLayour_checkoutFrag4);

        supermarket = (SWTextView) view.findViewById(R.id.supermarket_checkoutFrag4);

        deliveryDate = (SWTextView) view.findViewById(R.id.deliveryDate_checkoutFrag4);
        deliveryHour = (SWTextView) view.findViewById(R.id.deliveryHour_checkoutFrag4);
        deliveryAddress = (SWTextView) view.findViewById(R.id.deliverAddress_checkoutFrag4);
        deliveryZipCityAddress = (SWTextView) view.findViewById(R.id.deliverZipCity_checkoutFrag4);

        invoiceAddress = (SWTextView) view.findViewById(R.id.invoiceAddress_checkoutFrag4);
        invoiceZipCityAddress = (SWTextView) view.findViewById(R.id.invoiceZipCity_checkoutFrag4);

        // Payment details
        paymentMethod = (SWTextView) view.findViewById(R.id.paymentMethod_checkoutFrag4);
        paymentImage = (ImageView) view.findViewById(R.id.visaImage_checkoutFrag4);
        instructions = (SWTextView) view.findViewById(R.id.instructions_checkoutFrag4);

        borderOrder = view.findViewById(R.id.borderOrder_checkoutFrag4);

        // Cart
        cartHeader = (RelativeLayout) view.findViewById(R.id.cartHeader_checkoutFrag4);
        cartArrow = (ImageView) view.findViewById(R.id.cartArrow_checkoutFrag4);
        cartLayout = (LinearLayout) view.findViewById(R.id.cartDetails_checkoutFrag4);
        borderCart = view.findViewById(R.id.borderCart_checkoutFrag4);

        // Payment checkboxes
        termsCondTV = (SWTextView) view.findViewById(R.id.temsCondTV_checkoutFrag4);
        termsCondCheckBox = (ImageView) view.findViewById(R.id.termsCondImage_checkoutFrag4);
        newsLetterCheckBox = (ImageView) view.findViewById(R.id.newsLetter_checkoutFrag4);

        // Bottom Button
        bottomButton = (SWButton) view.findViewById(R.id.buyButton_checkoutFrag4);

        // Dialogs
        paymentDialog = new PaymentDialog();
        deliveryTimeDialog = new DeliveryTimeDialog();

        // Set UI
        products = checkOutActivity.getCheckOutInit().getOrder().getItems();

        // The checkbox images are drawn from the current field values rather than from defaults,
        // so a re-created view on the same instance keeps the user's choices.
        termsCondCheckBox.setImageResource(isTermsCond ? R.drawable.checkbox_selected : R.drawable.checkbox);
        newsLetterCheckBox.setImageResource(isNewsLetter ? R.drawable.checkbox_selected : R.drawable.checkbox);

        // Hide is user suscribed to newsletter
        View newsLetter = view.findViewById(R.id.newsLetterLayout_checkoutFrag4);
        // The row is shown when no user is logged in, or when the user is not subscribed. Its
        // listener is set on the whole layout, which onClick matches by the layout id.
        newsLetter.setVisibility(Status.user != null && Status.user.isSuscribed() ? View.GONE : View.VISIBLE);

        // Only the background is set here. The button stays clickable, and the real gate is the
        // check in onClickBuy.
        checkTermsPermission();

        // Buttons listeners
        paymentHeader.setOnClickListener(this);
        orderHeader.setOnClickListener(this);
        cartHeader.setOnClickListener(this);
        termsCondCheckBox.setOnClickListener(this);
        newsLetter.setOnClickListener(this);
        bottomButton.setOnClickListener(this);

        // Reports the summary screen view with the current time.
        TrackEvent.screenView("OrderSummary", "Checkout", System.currentTimeMillis(), "");
        return view;
    }

    /**
     * Update UI with All the information, according with the object CheckOutInit
     */
    private void updateUI() {
        /* Set the header Price */
        articlesNo.setText(products.size() + " " + getString(products.size() > 1 ? R.string.articles_orderDetail : R.string.article_orderDetail));
        // The count above counts ItemCart rows, not summed quantities. The plural string is used
        // only for more than one row, so 0 or 1 row reads singular.
        totalPrice.setText(SWUtil.priceFormat(checkOutActivity.getGrandTotal()));

        /* Set the Price Detail */
        float deliveryPriceVal = checkOutActivity.getDeliveryPrice();
        // Only an exact 0f shows the literal "FREE". The color line below compares against that
        // same literal, so 0f shows green "FREE" and, for example, 2.5f shows a formatted grey
        // price.
        String deliveryPriceStr = (deliveryPriceVal == 0f) ? "FREE" : SWUtil.priceFormat(deliveryPriceVal);

        subTotal.setText(SWUtil.priceFormat(checkOutActivity.getCheckOutInit().getOrder().getSubtotal()));
        deliveryPrice.setText(deliveryPriceStr);
        deliveryPrice.setTextColor(checkOutActivity.getResources().getColor((deliveryPriceStr.equals("FREE")) ? R.color.green_garvovik : R.color.gray_bg_and_font));

        pfandPrice.setText(SWUtil.priceFormat(checkOutActivity.getCheckOutInit().getOrder().getTotalPfand()));
        // The deposit amount is always set, but its row is hidden when Config.isAustralia() is
        // true.
        pfandLayout.setVisibility(Config.isAustralia() ? View.GONE : View.VISIBLE);

        // With no voucher the coupon row is hidden. Otherwise it shows the coupon's money value
        // with a "- " prefix.
        if (voucher!=null) {
            couponLayout.setVisibility(View.VISIBLE);
            couponDiscount.setText("- " + SWUtil.priceFormat(voucher.getCouponMoneyValue()));
        } else {
            couponLayout.setVisibility(View.GONE);
        }

        totalPricePayment.setText(SWUtil.priceFormat(checkOutActivity.getGrandTotal()));

        /* Set Delivery details */
        String day;
        // The day label is "today" when the slot date falls on the current day, and "tomorrow"
        // when the date minus one day does. Any other date shows the full weekday name from
        // SimpleDateFormat("EEEE") in the default locale.
        if (DateUtils.isToday(dateTime.getDate().getTime()))
            day = getString(R.string.today_orderDetail);
        else if (DateUtils.isToday(dateTime.getDate().getTime() - TimeUnit.DAYS.toMillis(1)))
            day = getString(R.string.tomorrow_orderDetail);
        else
            day = new SimpleDateFormat("EEEE").format(dateTime.getDate());
        // Combined with the line after next, the date reads as "<day>, <MMM>. <dd>", where dd is
        // the day of month padded to two digits.
        day = day + ", ";

        // The supplier name comes from the global Status.currentSupplier, not from the summary
        // arguments.
        supermarket.setText(Status.currentSupplier.getNameCompany());
        deliveryDate.setText(day + DateFormat.format("MMM", dateTime.getDate()) + ". " + DateFormat.format("dd", dateTime.getDate()));
        deliveryHour.setText(dateTime.getTime());
        deliveryAddress.setText(shippingAddress.getAddress1());
        // Postcode and city are joined with one space, and the billing lines below follow the same
        // pattern.
        deliveryZipCityAddress.setText(shippingAddress.getPostcode() + " " + shippingAddress.getCity());

        invoiceAddress.setText(billingAddress.getAddress1());
        invoiceZipCityAddress.setText(billingAddress.getPostcode() + " " + billingAddress.getCity());

        /* Set Payment Details */
        paymentMethod.setText(payment.getCcNumber());
        // The method row shows whatever card-number text and image resource the selected Payment
        // carries.
        paymentImage.setImageResource(payment.getPaymentImage());
        // Empty instructions are shown as "-".
        instructions.setText(deliveryIntructions.isEmpty() ? "-" : deliveryIntructions);

        // Cart products
        cartLayout.removeAllViews();

        // removeAllViews above clears the old rows first, so calling setSummary again rebuilds the
        // cart list instead of appending duplicates.
        for (ItemCart itemCart : products) {
            cartLayout.addView(orderItemRow(itemCart));
        }

        // setLink returns the spannable it built. The second call receives this result, so the
        // privacy link and the terms link end up in the same text; passing a fresh SpannableString
        // to the second call would drop the first link.
        Spannable terms = termsCondTV.setLink(new SpannableString(getActivity().getString(R.string.termsCondBlock_checkout4)), getString(R.string.privacy_checkout4), new Runnable() {
            @Override
            public void run() {
                // Opens the CMS page for the "PRIVACY" key. The terms link below uses
                // "TERMS_COND".
                TemplateCmsActivity.startActivity(getActivity(), "PRIVACY");
            }
        });

        termsCondTV.setLink(terms, getString(R.string.termsCond_checkout4), new Runnable() {
            @Override
            public void run() {
                TemplateCmsActivity.startActivity(getActivity(), "TERMS_COND");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the section toggles, the two checkboxes and the buy button.
        if (v.getId() == R.id.paymentHeader_checkoutFrag4) {
            onClickPaymentHeader();

        } else if (v.getId() == R.id.orderHeader_checkoutFrag4) {
            onClickOrderHeader();

        } else if (v.getId() == R.id.cartHeader_checkoutFrag4) {
            onClickCartHeader();

        } else if (v.getId() == R.id.termsCondImage_checkoutFrag4) {
            onClickTermsConds();

        } else if (v.getId() == R.id.newsLetterLayout_checkoutFrag4) {
            onClickNewsletter();

        } else if (v.getId() == R.id.buyButton_checkoutFrag4) {
            // Without connectivity only a toast is shown, and the terms check in onClickBuy is
            // never reached.
            if (checkOutActivity.isInternet())
                onClickBuy();
            else {
                SWToast.shortToast(getActivity().getString(R.string.noConnection_noInternet));
            }
        }
    }

    private void onClickPaymentHeader() {
        // Visibility is flipped first, and the borders and arrow then read the new state. Moving
        // this line after them would show the borders and arrow the wrong way round. The other two
        // section toggles follow the same order.
        paymentLayout.setVisibility((paymentLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        paymentBorder.setVisibility((paymentLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        paymentBorder2.setVisibility((paymentLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        paymentArrow.setImageResource((paymentLayout.getVisibility() == View.VISIBLE) ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
    }

    private void onClickOrderHeader() {
        orderLayout.setVisibility((orderLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        borderOrder.setVisibility((orderLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        orderArrow.setImageResource((orderLayout.getVisibility() == View.VISIBLE) ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
    }

    private void onClickCartHeader() {
        cartLayout.setVisibility((cartLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
        borderCart.setVisibility((cartLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
        cartArrow.setImageResource((cartLayout.getVisibility() == View.VISIBLE) ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
    }

    private void onClickTermsConds() {
        // Flips the flag, redraws the checkbox, then refreshes the buy button background to match.
        isTermsCond = !isTermsCond;
        termsCondCheckBox.setImageResource(isTermsCond ? R.drawable.checkbox_selected : R.drawable.checkbox);
        checkTermsPermission();
    }

    private void onClickNewsletter() {
        // Only the checkbox image changes. The flag is read later, when the order is submitted and
        // when it succeeds.
        isNewsLetter = !isNewsLetter;
        newsLetterCheckBox.setImageResource((isNewsLetter) ? R.drawable.checkbox_selected : R.drawable.checkbox);
    }

    /**
     * Public, so it can be triggered from outside as well as through onClick. Unlike the button
     * path, it does not check connectivity.
     */
    public void onClickBuy() {
        if (isTermsCond) {
            // The PayPal route is taken only when the card type equals "PayPal" exactly,
            // case-sensitive. Every other type goes to the Adyen route.
            if (payment.getCcType().equals("PayPal")) {
                paypalPayment();
            } else {
                adyenPayment();
            }
        } else {
            SWToast.shortToast(checkOutActivity.getString(R.string.noTermsCond_checkout4));
        }
    }

    private void checkTermsPermission() {
        // Only the background changes with the terms flag; the button is never disabled.
        bottomButton.setBackgroundResource(
                isTermsCond ? R.drawable.bg_enable_bottom_button : R.drawable.bg_disable_bottom_button);
    }

    /**
     * Create paypal payment in server
     */
    private void paypalPayment() {
        // The payment id and name come from CheckOutInit's PayPal method, not from the selected
        // Payment object.
        final Payment paymentPaypal = checkOutActivity.getCheckOutInit().getPaymentMethods().getPaypal();
        PaypalParam paypalParam = new PaypalParam();
        paypalParam.setPaymentMethod(paymentPaypal.getName());
        paypalParam.setPaymentId(paymentPaypal.getId());
        paypalParam.setSupplierId(Config.SUPPLIER_ID);
        paypalParam.setTimeSlotId(dateTime.getTimeSlotId());
        paypalParam.setDeliveryInstructions(deliveryIntructions);
        paypalParam.setGrandTotal(checkOutActivity.getGrandTotal());
        // With no voucher an empty string is sent as the coupon code.
        paypalParam.setVoucher((voucher != null) ? voucher.getCouponCode() : "");
        paypalParam.setShippingAddress(shippingAddress.getId());
        paypalParam.setBillingAddress(billingAddress.getId());
        // The order contents come from the global cart in Status, not from the products list shown
        // on screen.
        paypalParam.setOrder(Status.cart.getCart());
        // Already-subscribed users are always sent true. Otherwise the checkbox value is sent.
        paypalParam.setNewsletterSuscribe(Status.user.isSuscribed() ? true : isNewsLetter);

        // onStart shows the loader and onFinish hides it, so the loader covers the whole request.
        OrderBusiness.addOrderPaypal(paypalParam, new BusinessBackendListener<PaypalResponse>() {
            @Override
            public void onStart() {
                checkOutActivity.showLoader();
            }

            @Override
            public void onServerSuccess(PaypalResponse response) {
                // Success here only yields a redirect URL, and PaypalActivity is opened with it.
                // The order is confirmed later through getPaypalOrder.
                PaypalActivity.startActivity(getActivity(), response.getRedirectUrl());
            }

            @Override
            public void onFailure(Failure failure) {
                // The message stays empty when the failure carries no ErrorMessage, so the
                // tracking event then gets an empty reason.
                String message="";
                if (failure.getResponseObject() instanceof ErrorMessage) {
                    message = ((ErrorMessage) failure.getResponseObject()).getMessages().getError();
                    // Each known error code has its own handling: logout and re-login, finishing
                    // for below-minimum or invalid addresses, or a dialog for slot or payment
                    // failures. Any unknown code falls back to the general error.
                    if (message.equals("UNAUTHORIZED")) {
                        SWToast.shortToast(getActivity().getString(R.string.noLoginToast_checkout4));
                        AccountBusiness.logout();
                        checkOutActivity.finish();
                        AccountActivity.startActivity(checkOutActivity, "");

                    } else if (message.equals("GRAND_TOTAL_BELLOW_MINIMUM")) {
                        SWToast.shortToast(getActivity().getString(R.string.bellowMinimum_checkout4));
                        checkOutActivity.finish();

                    } else if (message.equals("ORDER_SHOPPERPLANNING_FAILURE")) {
                        // On a time-slot failure the delivery time dialog is opened and the
                        // checkout page index is set to 1.
                        checkOutActivity.openDialogFragment(deliveryTimeDialog);
                        checkOutActivity.setNumberPage(1);

                    } else if (message.equals("ORDER_PAYMENT_FAILURE")) {
                        checkOutActivity.openDialogFragment(paymentDialog);

                    } else if (message.equals("INVALID_SHIPPING_ADDRESS")) {
                        SWToast.shortToast(getActivity().getString(R.string.noDeliveryToast_checkout4));
                        checkOutActivity.finish();

                    } else if (message.equals("INVALID_BILLING_ADDRESS")) {
                        SWToast.shortToast(getActivity().getString(R.string.noBillingToast_checkout4));
                        checkOutActivity.finish();

                    } else {
                        checkOutActivity.showGeneralError();
                    }

                } else {
                    checkOutActivity.showGeneralError();
                }

                //  Send Tracking event
                TrackEvent.transactionFailed(payment.getCcType(), message);
            }

            @Override
            public void onFinish() {
                checkOutActivity.hideLoader();
            }
        });
    }

    /**
     * Confirms a PayPal order by its payment reference. On success it completes the order through
     * success, just like the Adyen route. No onStart or onFinish is overridden, so this callback
     * shows no loader.
     */
    public void getPaypalOrder(String pmRef) {
        OrderBusiness.checkPayPalOrder(pmRef, new BusinessBackendListener<AddOrderResponse>() {
            @Override
            public void onServerSuccess(AddOrderResponse response) {
                success(response.getIdSalesOrder());
            }

            @Override
            public void onFailure(Failure failure) {
                String message="";
                if (failure.getResponseObject() instanceof ErrorMessage) {
                    message = ((ErrorMessage) failure.getResponseObject()).getMessages().getError();
                    // Only a payment failure gets special handling here. Every other code, or no
                    // ErrorMessage at all, shows the general error.
                    if (message.equals("ORDER_PAYMENT_FAILURE")) {
                        checkOutActivity.openDialogFragment(paymentDialog);

                    } else {
                        checkOutActivity.showGeneralError();
                    }

                } else {
                    checkOutActivity.showGeneralError();
                }

                TrackEvent.transactionFailed(payment.getCcType(), message);
            }
        });
    }

    private void adyenPayment() {
        Payment ccPayment;
        // A Payment without encrypted data is treated as a stored card and uses the recurring
        // method. One with encrypted data uses the credit-card method. The chosen method supplies
        // the payment id and name sent below.
        if (this.payment.getEncryptedData() == null) {
            ccPayment = checkOutActivity.getCheckOutInit().getPaymentMethods().getRecurring();
        } else {
            ccPayment = checkOutActivity.getCheckOutInit().getPaymentMethods().getCreditCard();
        }

        AdyenParam adyenParam = new AdyenParam();
        adyenParam.setPaymentId(ccPayment.getId());
        adyenParam.setPaymentMethod(ccPayment.getName());
        adyenParam.setSupplierId(Config.SUPPLIER_ID);
        adyenParam.setTimeSlotId(dateTime.getTimeSlotId());
        adyenParam.setDeliveryInstructions(deliveryIntructions);
        adyenParam.setGrandTotal(checkOutActivity.getGrandTotal());
        adyenParam.setVoucher((voucher != null) ? voucher.getCouponCode() : "");
        // The card id and type come from the selected Payment, while the payment id and name above
        // come from the chosen method.
        adyenParam.setCardId(this.payment.getId());
        adyenParam.setCcType(this.payment.getCcType());
        // When there is no encrypted data, for a stored card, an empty string is sent.
        adyenParam.setEncryptedData((this.payment.getEncryptedData()!=null) ? this.payment.getEncryptedData() : "");
        adyenParam.setShippingAddress(shippingAddress.getId());
        adyenParam.setBillingAddress(billingAddress.getId());
        adyenParam.setOrder(Status.cart.getCart());
        adyenParam.setNewsletterSuscribe(Status.user.isSuscribed() ? true : isNewsLetter);

        OrderBusiness.addOrderAdyen(adyenParam, new BusinessBackendListener<AddOrderResponse>() {
            @Override
            public void onStart() {
                checkOutActivity.showLoader();
            }

            @Override
            public void onServerSuccess(AddOrderResponse response) {
                success(response.getIdSalesOrder());
            }

            @Override
            public void onFailure(Failure failure) {
                String message="";
                // The transaction is opened before branching but committed only in the two dialog
                // branches. commitAllowingStateLoss lets the commit go ahead even after the
                // activity has saved its state, at the cost that the dialog may not be restored.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (failure.getResponseObject() instanceof ErrorMessage) {
                    message = ((ErrorMessage) failure.getResponseObject()).getMessages().getError();
                    if (message.equals("UNAUTHORIZED")) {
                        SWToast.shortToast(getActivity().getString(R.string.noLoginToast_checkout4));
                        AccountBusiness.logout();
                        checkOutActivity.finish();
                        AccountActivity.startActivity(checkOutActivity, "");

                    } else if (message.equals("GRAND_TOTAL_BELLOW_MINIMUM")) {
                        SWToast.shortToast(getActivity().getString(R.string.bellowMinimum_checkout4));
                        // Unlike the PayPal route, the below-minimum case sets RESULT_CANCELED on
                        // the host before finishing it.
                        checkOutActivity.setResult(Activity.RESULT_CANCELED);
                        checkOutActivity.finish();

                    } else if (message.equals("ORDER_SHOPPERPLANNING_FAILURE")) {
                        ft.add(deliveryTimeDialog, null);
                        ft.commitAllowingStateLoss();
                        checkOutActivity.setNumberPage(1);

                    } else if (message.equals("ORDER_PAYMENT_FAILURE")) {
                        ft.add(paymentDialog, null);
                        ft.commitAllowingStateLoss();

                    } else if (message.equals("INVALID_SHIPPING_ADDRESS")) {
                        SWToast.shortToast(getActivity().getString(R.string.noDeliveryToast_checkout4));
                        checkOutActivity.finish();

                    } else if (message.equals("INVALID_BILLING_ADDRESS")) {
                        SWToast.shortToast(getActivity().getString(R.string.noBillingToast_checkout4));
                        checkOutActivity.finish();

                    } else {
                        checkOutActivity.showGeneralError();
                    }

                } else {
                    checkOutActivity.showGeneralError();
                }

                //  Send Tracking event
                TrackEvent.transactionFailed(payment.getCcType(), message);
            }

            @Override
            public void onFinish() {
                checkOutActivity.hideLoader();
            }
        });
    }

    /**
     * Receives the sales order id returned by the backend and uses it as the purchase number in
     * tracking and on the success screen.
     */
    private void success(int numberPurchase) {
        /* Shopper Id */
        if (!Status.user.isHasOrders()) {
            TrackEvent.customer(Status.currentSupplier.getNameCompany(),
                    Integer.toString(numberPurchase),
                    Float.toString(checkOutActivity.getGrandTotal()));
        }

        Status.user.setHasOrders(true);

        // The sale event carries the items, total, card type, voucher, newsletter choice, delivery
        // slot and the shipping amount formatted to two decimals.
        TrackEvent.sale(checkOutActivity,
                Status.currentSupplier.getNameCompany(),
                Integer.toString(numberPurchase),
                products,
                checkOutActivity.getGrandTotal(),
                payment.getCcType(),
                voucher,
                Boolean.toString(isNewsLetter),
                dateTime.getDate(),
                dateTime.getTime(),
                SWUtil.get2Decimals(checkOutActivity.getCheckOutInit().getOrder().getShippingAmount()));

        if (isNewsLetter)
            TrackEvent.newsLetter("");

        // Opens the success screen with the order number, slot time and first shipping line, then
        // finishes the checkout activity with RESULT_OK.
        SuccessActivity.startActivity(getActivity(), Integer.toString(numberPurchase), dateTime.getTime(), shippingAddress.getAddress1());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Set the summary of the order
     */
    public void setSummary(Address shipping,
                           DateTime dateTime,
                           String instructions,
                           Address billing,
                           Payment payment,
                           Voucher voucher) {
        // The views must already exist, because updateUI writes to them at once. setSummary
        // therefore has to be called after onCreateView. Each call replaces all six values and
        // redraws the summary.
        this.shippingAddress = shipping;
        this.dateTime = dateTime;
        this.deliveryIntructions = instructions;
        this.billingAddress = billing;
        this.payment = payment;
        this.voucher = voucher;

        updateUI();
    }

    /*
        Row
     */

    /**
     * Create and inflate a row to show the {@link ItemCart}.
     *
     * @param item the item needs to show
     */
    @SuppressWarnings("deprecation")
    private LinearLayout orderItemRow(ItemCart item) {
        // Inflated with cartLayout as parent only for layout parameters and not attached. updateUI
        // adds the returned row itself.
        LinearLayout aRow = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.row_product_order_details, cartLayout, false);

        /* Take elements of view */
        SWTextView numberTV                     = (SWTextView)  aRow.findViewById(R.id.number_orderDetailsRow);
        SWImageView imageProduct                = (SWImageView) aRow.findViewById(R.id.image_orderDetailsRow);
        SWTextView nameTV                       = (SWTextView) aRow.findViewById(R.id.nameTV_orderDetailsRow);
        SWTextView brandTV                      = (SWTextView) aRow.findViewById(R.id.brandTV_orderDetailsRow);
        SWTextView amountTV                     = (SWTextView) aRow.findViewById(R.id.amountTV_orderDetailsRow);
        SWTextView priceTV                      = (SWTextView) aRow.findViewById(R.id.priceTV_orderDetailsRow);

        /* Set elements of view */
        numberTV.setText(Integer.toString(item.getQuantity()));
        nameTV.setText(item.getProductDetails().getName());
        brandTV.setText(item.getProductDetails().getBrand());
        amountTV.setText(item.getProductDetails().getNetWeight());
        priceTV.setText(item.getProductDetails().getPriceLabel());
        // The same placeholder is used both while loading and when loading fails.
        imageProduct.setErrorImageResIdAndDefault(R.drawable.category_product_placeholder, R.drawable.category_product_placeholder);
        // The image URL is formed by appending "-product.jpg" to the product's base URL, so a base
        // of ".../item" loads ".../item-product.jpg".
        imageProduct.setImageUrl(item.getProductDetails().getImageUrl() + "-product.jpg");

        return aRow;
    }
}
