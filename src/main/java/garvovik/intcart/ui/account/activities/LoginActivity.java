/*
 * Runs the login screen: it checks the email and password fields as the user types and calls the
 * account backend when either login button is pressed. A successful login goes through three
 * asynchronous steps, each started from the previous listener: log in, refresh the cart, then look
 * up suppliers for the user's delivery area. After that it records the chosen supplier and zip
 * code, opens the supermarket screen and closes itself. A failed login shows field errors or a
 * general error, logs a tracking event and removes the loader. The soft-keyboard and network
 * callbacks inherited from KeyboardActivity switch which views are visible.
 */
package garvovik.intcart.ui.account.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceFocusChange;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.User;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.service.account.login.LoginForm;
import garvovik.intcart.service.account.login.LoginParam;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * Registered as click listener for all three buttons and as text watcher for both input fields.
 */
public class LoginActivity extends KeyboardActivity implements View.OnClickListener, InterfaceFocusChange, InterfaceTextWatcher {
    private LinearLayout noInternetLayout;
    private SWTextView titleTV;
    private SWImageEditText emailImageEdit;
    private SWImageEditText passwordImageEdit;
    private SWButton loginButton;
    private SWButton forgotPasswordButton;
    /**
     * Second login button, shown only while the soft keyboard is open; it triggers the same login
     * as loginButton.
     */
    private SWButton loginButton2;

    public LoginActivity() {}

    /**
     * The caller gets the outcome in onActivityResult under request code 4832; RESULT_OK is set
     * only once the supplier lookup after login succeeds.
     */
    public static void startActivity(Activity source) {
        Intent intent = new Intent(source, LoginActivity.class);
        source.startActivityForResult(intent, 4832);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.name_tab_login));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
        titleTV = (SWTextView) findViewById(R.id.text_login);
        emailImageEdit = (SWImageEditText) findViewById(R.id.emailEdittext_login);
        passwordImageEdit = (SWImageEditText) findViewById(R.id.passwordEdittext_login);
        loginButton = (SWButton) findViewById(R.id.loginButton_login);
        loginButton2 = (SWButton) findViewById(R.id.loginButton2_login);
        forgotPasswordButton = (SWButton) findViewById(R.id.forgotPasswordButton_login);

        // The password field's warning starts hidden; onFocus shows an error message only after
        // the user has typed something.
        passwordImageEdit.hidePasswordWarning();
        loginButton.setOnClickListener(this);
        loginButton2.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        emailImageEdit.setInterfaceTextWatcher(this);
        passwordImageEdit.setInterfaceTextWatcher(this);
    }

    /**
     * Swaps the two login buttons so exactly one is visible in each keyboard state; the title and
     * forgot-password button are hidden while the keyboard takes up screen space.
     */
    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        titleTV.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        forgotPasswordButton.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        loginButton.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        loginButton2.setVisibility(isShowing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNetworkAvailable() {
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A retry runs the whole login chain again with whatever the fields hold at that moment.
     */
    @Override
    public void onRetryDialog() {
        onClickLogin();
    }

    @Override
    public void onClick(View v) {
        // The connection check runs before the button ids are compared, so with no network no
        // button does anything except show the toast.
        if (!isInternet())
            SWToast.shortToast(getString(R.string.toast_noInternet));
        else if (v.getId() == R.id.loginButton_login)
            onClickLogin();
        else if (v.getId() == R.id.forgotPasswordButton_login)
            onClickForgotPassword();
        else if (v.getId() == R.id.loginButton2_login)
            onClickLogin();
    }

    private void onClickLogin() {
        // The listener chain decides the order of work: the cart update starts only after the
        // login response, and getSupplier only after the cart update ends. The loader shown in
        // onStart stays up until the failure branch or getSupplier's onFinish hides it.
        AccountBusiness.login(new LoginParam(new LoginForm(emailImageEdit.getText(), passwordImageEdit.getText())), new BusinessBackendListener<User>() {
            @Override
            public void onStart() {
                hideKeyboard();
                showLoader();
            }

            @Override
            public void onServerSuccess(final User user) {
                // Passing null with an empty success handler refreshes the cart for the user who
                // just logged in. The next step is started from onFinish, so it runs whatever the
                // cart result is.
                CartBussiness.updateCart(null, new BusinessBackendListener<List<ItemCart>>() {
                    @Override
                    public void onServerSuccess(List<ItemCart> object) {
                    }

                    @Override
                    public void onFinish() {
                        getSupplier(user.getDeliveryAreaCode(), user.getFkSupplier());
                    }
                });
            }

            @Override
            public void onFailure(Failure failure) {
                // error keeps its initial value when the response body is not an ErrorMessage, and
                // that value is what gets tracked.
                String error = "";
                if (failure.getResponseObject() instanceof ErrorMessage) {
                    error = ((ErrorMessage) failure.getResponseObject()).getMessages().getError();

                    if (error.equals("CUSTOMER_LOGIN_FAILED")) {
                        emailImageEdit.showErrorImage();
                        passwordImageEdit.showErrorImage();

                        SWToast.shortToast(getString(R.string.noMatch_login));
                    } else if (error.equals("CUSTOMER_ALREADY_LOGGED_IN")) {
                        // For an already-logged-in response the session is ended on the client and
                        // a general error is shown, so the user can simply press login again.
                        AccountBusiness.logoutNoRemove();
                        showGeneralError();
                    } else {
                        showGeneralError();
                    }
                } else {
                    showGeneralError();
                }

                TrackEvent.loginFailed(error);
                hideLoader();
            }
        });
    }

    /**
     * The supplier with the user's supplier id is searched for in Config.getSuppliers(); if none
     * matches, the first configured supplier is used. The zip code is stored either way before the
     * supermarket screen opens.
     */
    private void getSupplier(final String zipcode, final String supplierId) {
        SupplierBusiness.retrieveSuppliers(zipcode, new BusinessBackendListener<List<Supplier>>() {
            @Override
            public void onServerSuccess(List<Supplier> suppliers) {
                setResult(Activity.RESULT_OK);

                boolean isSupplier = false;

                for (Supplier supp : Config.getSuppliers()) {
                    if (supp.getIdSupplier().equals(supplierId)) {
                        Status.currentSupplier = supp;
                        SharedPreferencesData.setSupplierId(supp.getIdSupplier());
                        isSupplier = true;
                        break;
                    }
                }

                if (!isSupplier) {
                    SharedPreferencesData.setSupplierId(Config.getSuppliers().get(0).getIdSupplier());
                    Status.currentSupplier = Config.getSuppliers().get(0);
                }

                SharedPreferencesData.setZipCode(zipcode);

                SuperMarketActivity.startActivity(LoginActivity.this);
            }

            // onFinish closes this screen after both success and failure of the supplier lookup,
            // so the loader never stays on screen.
            @Override
            public void onFinish() {
                hideLoader();
                finish();
            }
        });
    }

    private void onClickForgotPassword() {
        PasswordForgottenActivity.startActivity(this);
    }

    /**
     * Both buttons are enabled only when the email has a valid format and the password is not
     * empty, so whichever button is visible has the same state.
     */
    private void isLoginAvailable() {
        loginButton.setEnabled(StringUtil.isEmailFormat(emailImageEdit.getText()) & !passwordImageEdit.getText().isEmpty());
        loginButton2.setEnabled(StringUtil.isEmailFormat(emailImageEdit.getText()) & !passwordImageEdit.getText().isEmpty());
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Text made only of whitespace is cleared, so typing just " " leaves an empty field and
        // the login buttons stay disabled.
        if (text.length() > 0 && text.trim().length() == 0)
            ((SWImageEditText) v).setText("");

        isLoginAvailable();

        // While a field's text is still invalid, its error image is removed during typing; onFocus
        // shows it again with a message when focus changes.
        if (v.getId() == R.id.emailEdittext_login && !StringUtil.isEmailFormat(emailImageEdit.getText()))
            emailImageEdit.hideErrorImage();
        else if (v.getId() == R.id.passwordEdittext_login && !StringUtil.isPasswordValid(passwordImageEdit.getText()))
            passwordImageEdit.hideErrorImage();
    }

    @Override
    public void onFocus(View v, boolean hasFocus) {
        // Runs on every focus change, whether gained or lost. Empty fields are skipped, so an
        // untouched field never shows an error.
        if (v.getId() == R.id.emailEdittext_login && emailImageEdit.getText().length() > 0 && !StringUtil.isEmailFormat(emailImageEdit.getText()))
            emailImageEdit.showErrorImage(getString(R.string.noFormat_login));
        else if (v.getId() == R.id.passwordEdittext_login && passwordImageEdit.getText().length() > 0 && !StringUtil.isPasswordValid(passwordImageEdit.getText()))
            passwordImageEdit.showErrorImage(getString(R.string.passwordError_login));
    }

    /**
     * Hides the keyboard using each field's window token, whichever of the two fields has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordImageEdit.getEditText().getWindowToken(), 0);
    }
}
