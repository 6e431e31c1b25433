/*
 * Runs the registration screen inside AccountActivity. Four input fields and a terms toggle gate
 * the register button: name and surname must be non-empty, the email must pass the format check,
 * the password must pass the password rule and the box must be ticked. An online register click
 * builds a RegistrationForm from the fields plus Status.zipcode and sends it through
 * AccountBusiness.register. Its callbacks drive the shared loader and error feedback. On success
 * they either hand over to the activity's checkout cart check or refresh the cart, set RESULT_OK
 * and finish.
 */
package garvovik.intcart.ui.account.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Status;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceFocusChange;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.User;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.service.account.register.RegisterParam;
import garvovik.intcart.service.account.register.RegistrationForm;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class RegisterFragment extends Fragment implements View.OnClickListener, InterfaceFocusChange, InterfaceTextWatcher{

    private SWTextView titleTV;

    private SWImageEditText nameEditText;
    private SWImageEditText surnameEditText;
    private SWImageEditText emailEditText;
    private SWImageEditText passwordEditText;

    private LinearLayout termsCondLayout;
    private SWTextView termsCondTV;
    private ImageView checkbox;

    private Button registerButton;

    /**
     * Changed only by onClickTermsCond. It starts false, so the button stays disabled until the
     * terms row is tapped an odd number of times.
     */
    private boolean isSelectedCheckbox = false;

    private AccountActivity accountActivity;

    public RegisterFragment(){}

    @Override
    public void onAttach(Activity activity) {
        // The cast means the fragment can only attach to an AccountActivity; any other host throws
        // ClassCastException here.
        this.accountActivity = (AccountActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_register, container, false);

        titleTV = (SWTextView) view.findViewById(R.id.titleTV_register);

        nameEditText = (SWImageEditText) view.findViewById(R.id.nameEdittext_register);
        surnameEditText = (SWImageEditText) view.findViewById(R.id.surnameEdittext_register);

        emailEditText = (SWImageEditText) view.findViewById(R.id.emailEdittext_register);
        passwordEditText = (SWImageEditText) view.findViewById(R.id.passwordEdittext_register);

        termsCondLayout = (LinearLayout) view.findViewById(R.id.termsCondLayout_register);
        termsCondTV = (SWTextView) view.findViewById(R.id.termsCondTV_register);
        checkbox = (ImageView) view.findViewById(R.id.checkbox_register);

        registerButton = (Button) view.findViewById(R.id.registerButton_register);

        Bundle bundle = getArguments();

        // With no bundle, or GRAND_TOTAL absent or false, the title keeps its layout text;
        // otherwise it shows the order-flow wording.
        if(bundle!=null){
            if(bundle.getBoolean("GRAND_TOTAL")){
                titleTV.setText(getActivity().getString(R.string.registerOrder_register));
            }
        }

        nameEditText.setInterfaceTextWatcher(this);
        surnameEditText.setInterfaceTextWatcher(this);
        emailEditText.setInterfaceTextWatcher(this);
        passwordEditText.setInterfaceTextWatcher(this);

        // Only email and password report focus changes, so only they can show format errors in
        // onFocus; name fields just update the button.
        emailEditText.setInterfaceFocusChange(this);
        passwordEditText.setInterfaceFocusChange(this);

        termsCondLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        TrackEvent.screenView("Register", "Register", System.currentTimeMillis(), "");

        return view;
    }

    @Override
    public void onClick(View v){
        // The terms toggle works offline; only the register button checks connectivity before
        // calling the service.
        if(v.getId() == R.id.termsCondLayout_register){
            onClickTermsCond();
        }
        else if(v.getId() == R.id.registerButton_register){
            if(accountActivity.isInternet()){
                onClickRegister();
            }
            else{
                SWToast.shortToast(accountActivity.getString(R.string.toast_noInternet));
            }
        }
    }

    public void onClickTermsCond(){
        // The flag flips before availability is recomputed, so the button state and checkbox image
        // agree; two taps return to unticked and disabled.
        isSelectedCheckbox = !isSelectedCheckbox;
        isResgisterAvailable();
        checkbox.setImageResource(isSelectedCheckbox?R.drawable.checkbox_selected:R.drawable.checkbox);
    }

    /**
     * Call register service
     */
    public void onClickRegister(){
        // The one password field fills both password and repeat-password.
        RegistrationForm registrationParam = new RegistrationForm();
        registrationParam.setEmail(emailEditText.getText());
        registrationParam.setFirstName(nameEditText.getText());
        registrationParam.setLastName(surnameEditText.getText());
        registrationParam.setPassword(passwordEditText.getText());
        registrationParam.setRepeatPassword(passwordEditText.getText());
        registrationParam.setDeliveryAreaCode(Status.zipcode);

        final RegisterParam param = new RegisterParam(registrationParam);

        // onStart hides the keyboard and shows the loader but does not clear old error images.
        AccountBusiness.register(param, new BusinessBackendListener<User>() {
            @Override
            public void onStart() {
                hideKeyboard();
                accountActivity.showLoader();
            }

            @Override
            public void onServerSuccess(User object) {
                // In checkout the activity gets RESULT_OK and runs its own cart check, and the
                // loader is not hidden on this path.
                if(accountActivity.isCheckout()){
                    accountActivity.setResult(Activity.RESULT_OK);
                    accountActivity.checkCart();
                }
                else {
                    CartBussiness.updateCart(null, new BusinessBackendListener<List<ItemCart>>() {
                        @Override
                        public void onServerSuccess(List<ItemCart> object) {
                            // Outside checkout a successful refresh sets RESULT_OK and also runs
                            // the activity's cart check before onFinish closes it.
                            getActivity().setResult(Activity.RESULT_OK);
                            accountActivity.checkCart();
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            // On a failed refresh the user is logged out and sees the generic
                            // error; onFinish still hides the loader and finishes the activity.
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
                // Stays empty unless the failure carries an ErrorMessage, so registerFailed then
                // records an empty string.
                String errorText = "";
                if(failure.getResponseObject() instanceof ErrorMessage){
                    errorText = ((ErrorMessage)failure.getResponseObject()).getMessages().getError();
                    // An existing account toasts and marks only the email field.
                    // CUSTOMER_ALREADY_LOGGED_IN calls logoutNoRemove before the generic error,
                    // and any other code gets only the generic error.
                    if(errorText.equals("CUSTOMER_CREATE_FAILED_EXISTS")){
                        SWToast.shortToast(getActivity().getString(R.string.emailRegister_register));
                        emailEditText.showErrorImage();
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

                // Tracking and hiding the loader run after every failure branch, so the screen is
                // never left behind a loader after an error.
                TrackEvent.registerFailed(errorText);
                accountActivity.hideLoader();
            }
        });
    }

    /**
     * Every check runs on each call because & does not short-circuit. Valid name, surname, email
     * and password with the box unticked still leave the button disabled.
     */
    private void isResgisterAvailable(){
        registerButton.setEnabled(!nameEditText.getText().isEmpty() & !surnameEditText.getText().isEmpty()
                & StringUtil.isEmailFormat(emailEditText.getText()) & StringUtil.isPasswordValid(passwordEditText.getText())
                & isSelectedCheckbox);
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Whitespace-only input, e.g. two spaces (length 2, trimmed length 0), is wiped so it
        // cannot satisfy the non-empty name checks.
        if(text.length()>0){
            if(text.trim().length()==0){
                ((SWImageEditText)v).setText("");
            }
        }
        isResgisterAvailable();

        // The email error clears only once the text passes the format check, while any password
        // edit clears its error.
        if(v.getId() == R.id.emailEdittext_register && StringUtil.isEmailFormat(emailEditText.getText())){
            emailEditText.hideErrorImage();
        }
        else if(v.getId() == R.id.passwordEdittext_register){
            passwordEditText.hideErrorImage();
        }
    }

    /**
     * Only the title collapses while the keyboard is shown; the register button stays in place.
     */
    public void keyboard(boolean showKeyboard){
        titleTV.setVisibility(showKeyboard?View.GONE:View.VISIBLE);
    }

    /**
     * Uses all four fields' window tokens because any of them may hold focus when registration
     * starts.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(surnameEditText.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailEditText.getEditText().getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEditText.getEditText().getWindowToken(), 0);
    }

    @Override
    public void onFocus(View v, boolean hasFocus) {
        if(v.getId() == R.id.emailEdittext_register && emailEditText.getText().length()>0
                && !StringUtil.isEmailFormat(emailEditText.getText())){
            emailEditText.showErrorImage(getActivity().getString(R.string.noFormat_login));
        }
        else if(v.getId() == R.id.passwordEdittext_register && passwordEditText.getText().length()>0
                && !StringUtil.isPasswordValid(passwordEditText.getText())) {
            passwordEditText.showErrorImage(getActivity().getString(R.string.passwordError_login));
        }
    }
}
