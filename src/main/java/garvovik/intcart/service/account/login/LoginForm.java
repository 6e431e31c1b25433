package garvovik.intcart.service.account.login;

/**
 * Credentials sent inside LoginParam under the key "LoginForm"; keys are "email" and "password".
 */
public class LoginForm {
    private String email;
    private String password;

    public LoginForm(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
