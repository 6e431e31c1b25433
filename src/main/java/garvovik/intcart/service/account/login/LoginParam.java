/*
 * Holds the login form plus two options, and the whole object is serialized as the body of
 * LoginREST.
 */
package garvovik.intcart.service.account.login;

import com.google.gson.annotations.SerializedName;

public class LoginParam {
    /**
     * Stays false, and supplierId stays null, unless the setters are called before the request
     * body is built.
     */
    private boolean clearCart;
    private String supplierId;
    @SerializedName("LoginForm")
    private LoginForm loginForm;

    public LoginParam(LoginForm form) {
        loginForm = form;
    }

    public void setClearCart(boolean clearCart) {
        this.clearCart = clearCart;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }
}
