/*
 * Describes a saved payment method and maps its type code to a card drawable and a display label.
 * The code stored in ccType is compared against the constants VISA, AMEX, MC and PayPal, and any
 * other value falls back to the Visa icon and label. Identity rests on id alone, so equals and
 * hashCode agree and payments can be kept in hash-based sets and maps.
 */
package garvovik.intcart.model.checkout;

import com.google.gson.annotations.SerializedName;
import com.garvovik.android.R;

import java.io.Serializable;

public class Payment implements Serializable {
    /**
     * Type codes as they arrive in cc_type; Mastercard's code is the short "MC", which is what the
     * switches compare against.
     */
    public static final String VISA = "VISA";
    public static final String AMEX = "AMEX";
    public static final String MASTERCARD = "MC";
    public static final String PAYPAL = "PayPal";
    private static final long serialVersionUID = 6149887855004995513L;
    private String id;
    @SerializedName("cc_number")
    private String ccNumber;
    @SerializedName("cc_type")
    private String ccType;
    private String encryptedData;
    private String name;

    /**
     * Applies the same mapping as the static overload to this payment's ccType. ccType must be
     * non-null, because switching on a null String throws NullPointerException. Example: "MC"
     * gives ic_card_mastercard, and an unknown code such as "DISCOVER" gives ic_card_visa.
     */
    public int getPaymentImage() {
        int paymentImage;
        switch (ccType) {
            case AMEX:
                paymentImage = R.drawable.ic_card_amex;
                break;
            case MASTERCARD:
                paymentImage = R.drawable.ic_card_mastercard;
                break;
            case VISA:
                paymentImage = R.drawable.ic_card_visa;
                break;
            case PAYPAL:
                paymentImage = R.drawable.paypal_payments;
                break;
            default:
                paymentImage = R.drawable.ic_card_visa;

        }
        return paymentImage;
    }

    /**
     * Same mapping as the instance method, for a type string not held in a Payment; type must be
     * non-null for the switch.
     */
    public static int getPaymentImage(String type) {
        int paymentImage;

        switch (type) {
            case AMEX:
                paymentImage = R.drawable.ic_card_amex;
                break;
            case MASTERCARD:
                paymentImage = R.drawable.ic_card_mastercard;
                break;
            case VISA:
                paymentImage = R.drawable.ic_card_visa;
                break;
            case PAYPAL:
                paymentImage = R.drawable.paypal_payments;
                break;
            default:
                paymentImage = R.drawable.ic_card_visa;

        }
        return paymentImage;
    }

    /**
     * Two payments are equal when their ids are set and match; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Payment)) {
            return false;
        }
        Payment payment = (Payment) o;
        return (payment == this || getId() != null && getId().equals(payment.getId()));
    }

    @Override
    public int hashCode() {
        // Hashes only id, so payments that are equal always share a hash; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Payment{" +
                "id='" + id + '\'' +
                ", ccNumber='" + ccNumber + '\'' +
                ", ccType='" + ccType + '\'' +
                ", encryptedData='" + encryptedData + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    /**
     * Returns a display label rather than the raw field: "MC" becomes "Master", and unknown codes
     * become "VISA". ccType must be non-null for the switch.
     */
    public String getCcType() {
        String ccTypeRef;
        switch (ccType) {
            case VISA:
                ccTypeRef = "VISA";
                break;
            case AMEX:
                ccTypeRef = "AMEX";
                break;
            case MASTERCARD:
                ccTypeRef = "Master";
                break;
            case PAYPAL:
                ccTypeRef = "PayPal";
                break;
            default:
                ccTypeRef = "VISA";
                break;
        }
        return ccTypeRef;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
