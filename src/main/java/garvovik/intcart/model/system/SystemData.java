/*
 * System settings read from server JSON: the currency, a public key, the available payment methods
 * and a CSRF token from the "YII_CSRF_TOKEN" key. Payment methods are the only field with a
 * setter, so they can be replaced after parsing. toString omits the payment methods.
 */
package garvovik.intcart.model.system;

import com.google.gson.annotations.SerializedName;

public class SystemData {

    private Currency currency;

    private String publicKey;

    private PaymentSystem paymentMethods;

    /**
     * Server token mapped from the "YII_CSRF_TOKEN" JSON key; the class offers no getter for it.
     */
    @SerializedName("YII_CSRF_TOKEN")
    private String token;

    public SystemData() {
    }

    @Override
    public String toString() {
        return "SystemData{" +
                "currency=" + currency +
                ", publicKey='" + publicKey + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public PaymentSystem getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentSystem paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
}
