/*
 * Runs the sign-in screen inside AccountActivity. onCreateView wires the email and password fields
 * and three buttons. The two login buttons are enabled only while the email passes the format
 * check and the password is non-empty. A click sends a LoginParam through AccountBusiness.login,
 * whose callbacks drive the shared loader, error images and toasts. On success the code either
 * hands over to the activity's checkout cart check or refreshes the cart before finishing the
 * activity.
 */
package garvovik.intcart.ui.account.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garvovik.android.R;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceFocusChange;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.User;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.service.account.login.LoginForm;
import garvovik.intcart.service.account.login.LoginParam;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.account.activities.PasswordForgottenActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class LoginFragment extends Fragment implements View.OnClickListener, InterfaceFocusChange, InterfaceTextWatcher{

    private SWTextView titleTV;

    private SWButton forgotPasswordButton;
    private SWButton loginButton;
    private SWButton loginButton2;

    private SWImageEditText emailImageEdit;
    private SWImageEditText passwordImageEdit;

    private AccountActivity accountActivity;

    public LoginFragment(){}

    @Override
    public void onAttach(Activity activity) {
        // The cast means the fragment can only attach to an AccountActivity; any other host throws
        // ClassCastException here.
        this.accountActivity = (AccountActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        titleTV = (SWTextView) view.findViewById(R.id.text_loginFrag);

        emailImageEdit = (SWImageEditText) view.findViewById(R.id.emailEdittext_loginFrag);
        passwordImageEdit = (SWImageEditText) view.findViewById(R.id.passwordEdittext_loginFrag);

        loginButton = (SWButton) view.findViewById(R.id.loginButton_loginFrag);
        loginButton2 = (SWButton) view.findViewById(R.id.loginButton2_loginFrag);

        forgotPasswordButton = (SWButton) view.findViewById(R.id.forgotPasswordButton_loginFrag);

        Bundle bundle = getArguments();

        // Arguments are optional: with no bundle, or GRAND_TOTAL absent or false, the title keeps
        // its layout text.
        if(bundle!=null){
            if(bundle.getBoolean("GRAND_TOTAL")){
                titleTV.setText(getActivity().getString(R.string.loginOrder_login));
            }
        }

        passwordImageEdit.hidePasswordWarning();
        // Both fields report every edit to onTextChanged, which recomputes whether the login
        // buttons are enabled.
        emailImageEdit.setInterfaceTextWatcher(this);
        passwordImageEdit.setInterfaceTextWatcher(this);

        emailImageEdit.setInterfaceFocusChange(this);

        forgotPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginButton2.setOnClickListener(this);

        TrackEvent.screenView("SingIn", "SignIn", System.currentTimeMillis(), "");

        return view;
    }

    @Override
    public void onClick(View v){
        // Connectivity is checked before dispatching on the view id, so offline every button,
        // forgot password included, only shows the no-internet toast.
        if(accountActivity.isInternet()){
            if(v.getId() == R.id.loginButton_loginFrag){
                onClickLogin();
            }
            else if(v.getId() == R.id.forgotPasswordButton_loginFrag){
                onClickForgotPassword();
            }
            else if(v.getId() == R.id.loginButton2_loginFrag){
                onClickLogin();
            }
        }
        else{
            SWToast.shortToast(accountActivity.getString(R.string.toast_noInternet));
        }
    }

    /**
     * Builds the request from the current field text and Config.SUPPLIER_ID; in checkout mode it
     * also sets the clear-cart flag.
     */
    public void onClickLogin(){
        final LoginParam param = new LoginParam(new LoginForm(
                emailImageEdit.getText(), passwordImageEdit.getText()));
        param.setSupplierId(Config.SUPPLIER_ID);
        if(accountActivity.isCheckout()) {
            param.setClearCart(true);
        }

        // onStart hides the keyboard, clears old error images and shows the loader; the failure
        // path and the non-checkout cart update each hide the loader again.
        AccountBusiness.login(param, new BusinessBackendListener<User>() {
            @Override
            public void onStart() {
                hideKeyboard();
                emailImageEdit.hideErrorImage();
                passwordImageEdit.hideErrorImage();
                accountActivity.showLoader();
            }

            @Override
            public void onServerSuccess(User object) {
                // In checkout the activity gets RESULT_OK and runs its own cart check. Otherwise
                // the cart is refreshed, and onFinish hides the loader and closes the activity
                // whether the refresh succeeded or failed.
                if(accountActivity.isCheckout()){
                    accountActivity.setResult(Activity.RESULT_OK);
                    accountActivity.checkCart();
                }
                else {
                    CartBussiness.updateCart(null, new BusinessBackendListener<List<ItemCart>>() {
                        @Override
                        public void onServerSuccess(List<ItemCart> itemCartArrayList) {
                            accountActivity.setResult(Activity.RESULT_OK);
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            // On a failed refresh RESULT_OK is never set before onFinish closes
                            // the activity.
                            AccountBusiness.logout();
                            accountActivity.showGeneralError();
                        }

                        @Override
                        public void onFinish() {
                            accountActivity.hideLoader();
                            accountActivity.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // Stays empty unless the failure carries an ErrorMessage, so tracking then records
                // an empty string.
                String errorText = "";
                if(failure.getResponseObject() instanceof ErrorMessage){
                    errorText = ((ErrorMessage)failure.getResponseObject()).getMessages().getError();
                    // Wrong credentials mark both fields and toast instead of the generic error.
                    // CUSTOMER_ALREADY_LOGGED_IN calls logoutNoRemove first, and any other code
                    // gets only the generic error.
                    if(errorText.equals("CUSTOMER_LOGIN_FAILED")){
                        emailImageEdit.showErrorImage();
                        passwordImageEdit.showErrorImage();
                        SWToast.shortToast(getActivity().getString(R.string.noMatch_login));
                    }
                    else if(errorText.equals("CUSTOMER_ALREADY_LOGGED_IN")){
                        AccountBusiness.logoutNoRemove();
                        accountActivity.showGeneralError();
                    }
                    else{
                        accountActivity.showGeneralError();
                    }
                }
                else{
                    accountActivity.showGeneralError();
                }
                TrackEvent.loginFailed(errorText);
                accountActivity.hideLoader();
            }
        });
    }

    private void onClickForgotPassword(){
        PasswordForgottenActivity.startActivity(getActivity());
    }

    /**
     * Both buttons share one condition with both operands evaluated; an empty password disables
     * both whatever the email holds.
     */
    private void isLoginAvailable(){
        loginButton.setEnabled(StringUtil.isEmailFormat(emailImageEdit.getText())
                & !passwordImageEdit.getText().isEmpty());
        loginButton2.setEnabled(StringUtil.isEmailFormat(emailImageEdit.getText())
                & !passwordImageEdit.getText().isEmpty());
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Whitespace-only input, e.g. three spaces (length 3, trimmed length 0), is wiped so it
        // cannot count as a filled password.
        if(text.length()>0){
            if(text.trim().length()==0){
                ((SWImageEditText)v).setText("");
            }
        }
        isLoginAvailable();

        // Retyping a field drops its error image, so a wrong-credentials mark disappears on the
        // first edit.
        if(v.getId() == R.id.emailEdittext_loginFrag){
            emailImageEdit.hideErrorImage();
        }
        else if(v.getId() == R.id.passwordEdittext_loginFrag){
            passwordImageEdit.hideErrorImage();
        }
    }

    /**
     * Exactly one login button is visible at a time. With the keyboard up, the title,
     * forgot-password and main login buttons collapse and loginButton2 appears; the reverse
     * happens when the keyboard hides.
     */
    public void keyboard(boolean showKeyboard){
        titleTV.setVisibility(showKeyboard?View.GONE:View.VISIBLE);
        forgotPasswordButton.setVisibility(showKeyboard?View.GONE:View.VISIBLE);
        loginButton.setVisibility(showKeyboard?View.GONE:View.VISIBLE);

        loginButton2.setVisibility(showKeyboard?View.VISIBLE:View.GONE);
    }

    /**
     * Uses both fields' window tokens since either may hold focus; needs an attached activity.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailImageEdit.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordImageEdit.getEditText().getWindowToken(), 0);
    }

    @Override
    public void onFocus(View v, boolean hasFocus) {
        if(v.getId() == R.id.emailEdittext_loginFrag && emailImageEdit.getText().length()>0
                && !StringUtil.isEmailFormat(emailImageEdit.getText())){
            emailImageEdit.showErrorImage(getActivity().getString(R.string.noFormat_login));
        }
        else if(v.getId() == R.id.passwordEdittext_loginFrag && passwordImageEdit.getText().length()>0
                && !StringUtil.isPasswordValid(passwordImageEdit.getText())) {
            passwordImageEdit.showErrorImage(getActivity().getString(R.string.passwordError_login));
        }
    }
}
