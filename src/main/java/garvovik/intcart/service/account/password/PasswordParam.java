/*
 * Carries the current password and the new one twice for PatchPasswordREST. In the serialized body
 * only the current password is renamed, to password_current.
 */
package garvovik.intcart.service.account.password;

import com.google.gson.annotations.SerializedName;

public class PasswordParam {
    @SerializedName("password_current")
    private String passwordCurrent;
    private String password;
    private String password2;

    public PasswordParam(String passwordCurrent, String password, String password2) {
        this.passwordCurrent = passwordCurrent;
        this.password = password;
        this.password2 = password2;
    }
}
