/*
 * Wraps a RegistrationForm so that it serializes under the RegistrationForm key, the same way
 * LoginParam nests its form.
 */
package garvovik.intcart.service.account.register;

import com.google.gson.annotations.SerializedName;

public class RegisterParam {
    @SerializedName("RegistrationForm")
    private RegistrationForm registrationForm;

    public RegisterParam(RegistrationForm registrationForm) {
        this.registrationForm = registrationForm;
    }
}
