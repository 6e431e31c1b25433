package garvovik.intcart.service.account.register;

import com.google.gson.annotations.SerializedName;

/**
 * New customer form, sent inside RegisterParam under the key "RegistrationForm". The repeated
 * password uses the key "password2", as PasswordParam does on the same resource.
 */
public class RegistrationForm {
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String password;
    @SerializedName("password2")
    private String repeatPassword;
    @SerializedName("delivery_area_code")
    private String deliveryAreaCode;

    public RegistrationForm() {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }

    public void setDeliveryAreaCode(String deliveryAreaCode) {
        this.deliveryAreaCode = deliveryAreaCode;
    }
}
