/*
 * Request body for AddPaymentREST. The encrypted card data and the card type are both set only in
 * the constructor.
 */
package garvovik.intcart.service.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentParam {

    @SerializedName("encrypted_data")
    private String encryptedData;

    /**
     * Has no setter and no constructor argument, so every body names the Adyen_CreditCard payment
     * method.
     */
    private String paymentMethod = "Adyen_CreditCard";
    @SerializedName("cc_type")
    private String ccType;


    public PaymentParam(String encryptedData, String ccType) {
        this.encryptedData = encryptedData;
        this.ccType = ccType;

    }

    @Override
    public String toString() {
        return "PaymentParam{" +
                "encryptedData='" + encryptedData + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", ccType='" + ccType + '\'' +
                '}';
    }
}
