/*
 * Collects card details, encrypts them, and either stores the card on the server or hands it
 * straight back to the calling screen. The save button turns on only when the number matches a
 * known card type, the name is filled, the CVC has at least three characters, and both month and
 * year have left their placeholder text. On save, the card is encrypted with the configured public
 * key into a Payment. Whether the server is called depends on the isChecked flag, set by the save
 * switch and by the configured payment method. Focus callbacks format the card number with spaces
 * and flag short CVCs. The month and year pickers recolour the date field to show which dropdown
 * is active.
 */
package garvovik.intcart.ui.more.myaccount.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.PaymentBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceFocusChange;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.adyen.Card;
import garvovik.intcart.model.adyen.Encrypter;
import garvovik.intcart.model.adyen.EncrypterException;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.service.payment.PaymentParam;
import garvovik.intcart.ui.checkout.dialog.PaymentDialog;
import garvovik.intcart.ui.more.myaccount.payment.dialog.CVCDialog;
import garvovik.intcart.ui.more.myaccount.payment.dialog.CardDialog;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class AddPaymentActivity extends KeyboardActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, InterfaceFocusChange, InterfaceTextWatcher {

    private RelativeLayout monthLayout;
    private RelativeLayout yearLayout;

    private SWTextView titleTV;
    private SWTextView monthTV;
    private SWTextView yearTV;
    private SWTextView saveFuture;
    private SWImageEditText creditCardEdittext;
    private SWImageEditText namedEdittext;
    private SWImageEditText CVCEdittext;
    private SWButton saveButton;
    private ImageView dateImage;
    private ImageView triangleMonth;
    private ImageView triangleYear;
    private View underGrayMonth;
    private View underGrayYear;
    private View underRedMonth;
    private View underRedYear;
    private ImageView informationCVCButton;
    private LinearLayout safeLayout;
    private LinearLayout savelayout;
    private RelativeLayout futureLayout;
    private SwitchCompat switchSave;

    /**
     * Each dialog is given its text view in onCreate and writes the picked value there, which
     * isSaveAvailable then compares with the placeholder strings.
     */
    private CardDialog monthDialog;
    private CardDialog yearDialog;
    private CVCDialog cvcDialog;
    private PaymentDialog paymentDialog;

    /**
     * Cards the caller already had, from the PAYMENTS extra; savePayment compares the server's
     * list with it to find the newly added card.
     */
    private List<Payment> allPayments;
    /**
     * Set by onTextChanged from the card number prefix to VISA, MC, AMEX, or empty; an empty value
     * keeps save disabled.
     */
    private String ccType;

    /**
     * True means the card is saved on the server before returning; false returns it to the caller
     * without a server call. Starts true, so outside checkout, where the switch is hidden, the
     * card is saved unless the payment method is non-recurring.
     */
    private boolean isChecked = true;

    private int MY_SCAN_REQUEST_CODE = 5739;

    /**
     * The caller gets the new card back in its onActivityResult under request code 9562, as the
     * PAYMENT extra when the result is RESULT_OK.
     */
    public static void startActivity(Activity activity, boolean isCheckout, ArrayList<Payment> payments) {
        Intent intent = new Intent(activity, AddPaymentActivity.class);
        intent.putExtra("CHECKOUT", isCheckout);
        intent.putExtra("PAYMENTS", payments);

        activity.startActivityForResult(intent, 9562);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_payment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleTV = (SWTextView) findViewById(R.id.title_addPayment);
        creditCardEdittext = (SWImageEditText) findViewById(R.id.cardNumberEdittext_addPayment);
        namedEdittext = (SWImageEditText) findViewById(R.id.nameEdittext_addPayment);
        monthLayout = (RelativeLayout) findViewById(R.id.monthLayout_addPayment);
        yearLayout = (RelativeLayout) findViewById(R.id.yearLayout_addPayment);
        CVCEdittext = (SWImageEditText) findViewById(R.id.cvcEdittext_addPayment);
        saveButton = (SWButton) findViewById(R.id.save_addPayment);
        dateImage = (ImageView) findViewById(R.id.dateImage_addPayment);
        triangleMonth = (ImageView) findViewById(R.id.triangleMonth_addPayment);
        monthTV = (SWTextView) findViewById(R.id.monthTV_addPayment);
        underGrayMonth = findViewById(R.id.grayMonth_addPayment);
        underRedMonth = findViewById(R.id.redMonth_addPayment);
        triangleYear = (ImageView) findViewById(R.id.triangleYear_addPayment);
        yearTV = (SWTextView) findViewById(R.id.yearTV_addPayment);
        underGrayYear = findViewById(R.id.grayYear_addPayment);
        underRedYear = findViewById(R.id.red_year_addCard);
        informationCVCButton = (ImageView) findViewById(R.id.informationCVC_addPayment);
        saveFuture = (SWTextView) findViewById(R.id.paymentFuture_addPayment);
        safeLayout = (LinearLayout) findViewById(R.id.safeLayout_addPayment);
        futureLayout = (RelativeLayout) findViewById(R.id.futureLayout_addPayment);
        switchSave = (SwitchCompat) findViewById(R.id.switch_addPayment);
        savelayout = (LinearLayout) findViewById(R.id.saveLayout_addPayment);


        titleTV.setText(getString(R.string.title_addPayment));

        monthDialog = new CardDialog();
        yearDialog = new CardDialog();

        cvcDialog = new CVCDialog();
        paymentDialog = new PaymentDialog();

        monthDialog.setSWTextView(monthTV, true);
        yearDialog.setSWTextView(yearTV, false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean isCheckout = bundle.getBoolean("CHECKOUT");
            allPayments = (List<Payment>) bundle.getSerializable("PAYMENTS");

            // At checkout the switch lets the user choose whether to keep the card; otherwise the
            // switch is hidden and only the text shows.
            saveFuture.setText((isCheckout) ? getString(R.string.paymentFuture_addPayment) : getString(R.string.deleteSave_addPayment));
            switchSave.setVisibility((isCheckout) ? View.VISIBLE : View.GONE);
        }

        // A configured method that is not recurring hides the save options and forces a direct
        // return without a server save.
        if (Config.getPaymentMethod() != null && !Config.getPaymentMethod().isRecurring()) {
            safeLayout.setVisibility(View.GONE);
            futureLayout.setVisibility(View.GONE);
            savelayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            isChecked = false;
        }

        switchSave.setOnCheckedChangeListener(this);
        creditCardEdittext.setInterfaceTextWatcher(this);
        namedEdittext.setInterfaceTextWatcher(this);
        CVCEdittext.setInterfaceTextWatcher(this);
        namedEdittext.setInterfaceFocusChange(this);
        creditCardEdittext.setInterfaceFocusChange(this);
        CVCEdittext.setInterfaceFocusChange(this);

        monthLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        informationCVCButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // For recurring methods (and with none configured, as in onCreate), the save options hide
        // while the keyboard is up and come back when it closes.
        if (Config.getPaymentMethod() == null || Config.getPaymentMethod().isRecurring()) {
            safeLayout.setVisibility((isShowing) ? View.GONE : View.VISIBLE);
            futureLayout.setVisibility((isShowing) ? View.GONE : View.VISIBLE);
            savelayout.setBackgroundColor(getResources().getColor((isShowing) ? android.R.color.white : R.color.gray_bg_catalog));
        }

    }

    @Override
    public void onRetryDialog() {
        // Repeats the whole save, re-reading and re-encrypting the current field values.
        onClickSave();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.monthLayout_addPayment) onClickMonth();
        else if (v.getId() == R.id.yearLayout_addPayment) onClickYear();
        else if (v.getId() == R.id.informationCVC_addPayment) onClickCVCInformation();
        else if (v.getId() == R.id.save_addPayment) onClickSave();
    }

    private void onClickMonth() {
        // Marks the month dropdown as active in red and puts the year dropdown back to gray;
        // removeFocus then hides the keyboard.
        openDialogFragment(monthDialog);
        triangleMonth.setImageResource(R.drawable.dropdown_triangle_red);
        underGrayMonth.setVisibility(View.GONE);
        underRedMonth.setVisibility(View.VISIBLE);
        dateImage.setImageResource(R.drawable.ic_red_date);
        triangleYear.setImageResource(R.drawable.dropdown_triangle_gray);
        underGrayYear.setVisibility(View.VISIBLE);
        underRedYear.setVisibility(View.GONE);

        removeFocus();
    }

    private void onClickYear() {
        openDialogFragment(yearDialog);
        triangleYear.setImageResource(R.drawable.dropdown_triangle_red);
        underGrayYear.setVisibility(View.GONE);
        underRedYear.setVisibility(View.VISIBLE);
        dateImage.setImageResource(R.drawable.ic_red_date);
        triangleMonth.setImageResource(R.drawable.dropdown_triangle_gray);
        underGrayMonth.setVisibility(View.VISIBLE);
        underRedMonth.setVisibility(View.GONE);

        removeFocus();
    }

    private void onClickCVCInformation() {
        openDialogFragment(cvcDialog);
    }

    /**
     * Builds a Card from the field contents, with spaces stripped from the number, and encrypts
     * its string form.
     */
    private void onClickSave() {
        removeFocus();
        try {
            Encrypter e = new Encrypter(Config.getPublicKEY());

            Card card = new Card.Builder(new Date()).number(StringUtil.removeSpace(creditCardEdittext.getText()))
                    .cvc(CVCEdittext.getText())
                    .expiryMonth(monthTV.getText().toString())
                    .expiryYear(yearTV.getText().toString())
                    .holderName(namedEdittext.getText())
                    .build();

            String cardNumber = StringUtil.removeSpace(creditCardEdittext.getText());

            final Payment payment = new Payment();
            // A new card has no id yet; only the last four digits, the type, and the encrypted
            // data describe it.
            payment.setId("");
            // Takes the last four digits of the number without its display spaces. For example,
            // "4222 222 222 222" gives "2222".
            payment.setCcNumber(cardNumber.substring(cardNumber.length() - 4));
            payment.setCcType(ccType);
            payment.setEncryptedData(e.encrypt(card.toString()));

            // The server path sends only the encrypted data and type; the direct path returns the
            // local Payment as the result.
            if (isChecked) {
                PaymentParam paymentParam = new PaymentParam(payment.getEncryptedData(), payment.getCcType());
                savePayment(paymentParam);
            } else {
                Intent intent = new Intent();
                intent.putExtra("PAYMENT", payment);

                setResult(RESULT_OK, intent);
                finish();
            }

        } catch (EncrypterException exception) {
            SWToast.shortToast("Encrypt error");
        }
    }

    private void savePayment(PaymentParam paymentParam) {
        PaymentBusiness.addPayment(paymentParam, new BusinessBackendListener<List<garvovik.intcart.model.checkout.Payment>>() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(List<garvovik.intcart.model.checkout.Payment> payments) {

                // If the server's list is longer than the caller's, the first entry not already in
                // allPayments (compared with Payment.equals) is returned as the new card. Equal
                // sizes mean nothing was added, so the screen closes with a toast and no result
                // set.
                if (payments.size() != allPayments.size()) {
                    Intent intent = new Intent();
                    for (Payment payment : payments) {
                        if (!allPayments.contains(payment)) {
                            intent.putExtra("PAYMENT", payment);
                            break;
                        }
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    SWToast.shortToast(getString(R.string.paymentSameCard_addPayment));
                    finish();
                }

            }

            @Override
            public void onFailure(Failure failure) {
                // Stays empty when the failure body is not an ErrorMessage, and is sent empty to
                // tracking.
                String error = "";

                if (failure.getResponseObject() instanceof ErrorMessage) {
                    error = ((ErrorMessage) failure.getResponseObject()).getMessages().getError();
                    // An unauthorized response logs the user out and closes the screen; a
                    // zero-auth failure opens the payment dialog, whose retry reaches
                    // onRetryDialog; anything else shows the general error.
                    if (error.equals("UNAUTHORIZED")) {
                        SWToast.shortToast(getString(R.string.noLoginToast_checkout4));
                        AccountBusiness.logout();
                        finish();
                    } else if (error.equals("ZERO_AUTH_FAILED")) {
                        openDialogFragment(paymentDialog);
                    } else {
                        showGeneralError();
                    }
                } else {
                    showGeneralError();
                }

                TrackEvent.cardValidationFailed(ccType, error);
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });
    }

    /**
     * Returns both dropdowns and the date icon to gray when a text field takes focus.
     */
    private void removeFocusView() {
        triangleMonth.setImageResource(R.drawable.dropdown_triangle_gray);
        underGrayMonth.setVisibility(View.VISIBLE);
        underRedMonth.setVisibility(View.GONE);
        dateImage.setImageResource(R.drawable.ic_gray_date);
        triangleYear.setImageResource(R.drawable.dropdown_triangle_gray);
        underGrayYear.setVisibility(View.VISIBLE);
        underRedYear.setVisibility(View.GONE);
    }

    public void isSaveAvailable() {
        // The non-short-circuit | evaluates all three text checks before they are combined. Save
        // needs a non-empty number and name, a CVC of three or more characters, month and year
        // that differ from their placeholder strings, and a detected card type. For example, a
        // two-digit CVC or a year still reading its placeholder keeps the button disabled.
        saveButton.setEnabled(!(creditCardEdittext.getText().isEmpty() | namedEdittext.getText().isEmpty() | CVCEdittext.getText().length() <= 2) && !(monthTV.getText().equals(getString(R.string.month_addPayment))) && !(yearTV.getText().equals(getString(R.string.year_addPayment))) && StringUtil.noNullOrEmpty(ccType));
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Whitespace-only input is wiped, so a field holding just spaces counts as empty.
        if (text.length() > 0 && text.trim().length() == 0) {
            ((SWImageEditText) v).setText("");
        }
        if (v.getId() == R.id.cardNumberEdittext_addPayment) {

            // Detection runs on the number without spaces, so it gives the same result before and
            // after setSpaceCard formats it.
            String numberCard = StringUtil.removeSpace(creditCardEdittext.getText());

            if (StringUtil.isVisa(numberCard)) {
                ccType = "VISA";
                creditCardEdittext.showCustomImage(R.drawable.ic_card_visa);
            } else if (StringUtil.isMasterCard(numberCard)) {
                ccType = "MC";
                creditCardEdittext.showCustomImage(R.drawable.ic_card_mastercard);
            } else if (StringUtil.isAMEX(numberCard)) {
                ccType = "AMEX";
                creditCardEdittext.showCustomImage(R.drawable.ic_card_amex);
            } else {
                ccType = "";
                creditCardEdittext.hideCustomImage();
            }

            // Typing clears any error image left by an earlier focus loss.
            creditCardEdittext.hideErrorImage();
        } else if (v.getId() == R.id.cvcEdittext_addPayment) {
            CVCEdittext.hideErrorImage();
        }
        // Runs after every text change in any of the three fields, so the button follows the
        // latest input.
        isSaveAvailable();
    }

    public void removeFocus() {
        // Each field is cleared of focus and the keyboard is hidden through each field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        creditCardEdittext.clearFocus();
        namedEdittext.clearFocus();
        CVCEdittext.clearFocus();
        imm.hideSoftInputFromWindow(creditCardEdittext.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(namedEdittext.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(CVCEdittext.getWindowToken(), 0);
    }

    @Override
    public void onFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            removeFocusView();
        } else {
            if (view.getId() == R.id.cardNumberEdittext_addPayment) {
                setSpaceCard(StringUtil.removeSpace(creditCardEdittext.getText()));
            } else if (view.getId() == R.id.cvcEdittext_addPayment && CVCEdittext.getText().length() < 3 && CVCEdittext.getText().length() > 0) {
                CVCEdittext.showErrorImage(getString(R.string.cvcError_addPayment));
            }
        }
    }

    /**
     * Regroups the digits by card type. A 16-digit Visa or a Mastercard becomes four groups of
     * four, and a 13-digit Visa becomes 4-3-3-3. An AMEX becomes 4-6-5, so "371449635398431" turns
     * into "3714 496353 98431". A Visa of any other length is left as typed, an unknown type shows
     * the card error, and an empty field is left alone.
     */
    private void setSpaceCard(String numberCard) {
        if (numberCard.length() != 0) {
            if (StringUtil.isVisa(numberCard)) {
                if (numberCard.length() == 16) {
                    creditCardEdittext.setText(numberCard.substring(0, 4) + " " + numberCard.substring(4, 8) + " " + numberCard.substring(8, 12) + " " + numberCard.substring(12, 16));
                } else if (numberCard.length() == 13) {
                    creditCardEdittext.setText(numberCard.substring(0, 4) + " " + numberCard.substring(4, 7) + " " + numberCard.substring(7, 10) + " " + numberCard.substring(10, 13));
                }
            } else if (StringUtil.isMasterCard(numberCard)) {
                creditCardEdittext.setText(numberCard.substring(0, 4) + " " + numberCard.substring(4, 8) + " " + numberCard.substring(8, 12) + " " + numberCard.substring(12, 16));
            } else if (StringUtil.isAMEX(numberCard)) {
                creditCardEdittext.setText(numberCard.substring(0, 4) + " " + numberCard.substring(4, 10) + " " + numberCard.substring(10, 15));
            } else {
                creditCardEdittext.showErrorImage(getString(R.string.creditCardError_addPayment));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the switch calls this, and the switch is shown only at checkout.
        this.isChecked = isChecked;
    }
}
