/*
 * Payment methods offered by the server, one optional Payment each for credit card, recurring and
 * PayPal. The get methods never return null: a missing method yields a placeholder. The is methods
 * report whether the server actually sent that method, so availability checks must use them.
 */
package garvovik.intcart.model.system;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import garvovik.intcart.model.checkout.Payment;

public class PaymentSystem implements Serializable {

    private static final long serialVersionUID = 1873192934938218948L;

    @SerializedName("creditcard")
    private Payment creditCard;

    private Payment recurring;

    private Payment paypal;

    public PaymentSystem() {
    }

    public Payment getCreditCard() {
        // Returns the placeholder from getDefaultPayment when the server omitted "creditcard".
        return creditCard != null ? creditCard : getDefaultPayment();
    }

    public Payment getRecurring() {
        return recurring != null ? recurring : getDefaultPayment();
    }

    public Payment getPaypal() {
        return paypal != null ? paypal : getDefaultPayment();
    }

    /**
     * Tests the raw field, because the getter hides absence behind a placeholder.
     */
    public boolean isCreditCard() {
        return creditCard != null;
    }

    public boolean isRecurring() {
        return recurring != null;
    }

    public boolean isPaypal() {
        return paypal != null;
    }

    /**
     * Builds a new placeholder on each call, with id "0" and an empty name, so changes to one
     * placeholder do not affect later calls.
     */
    private Payment getDefaultPayment() {
        Payment payment = new Payment();
        payment.setId("0");
        payment.setName("");

        return payment;
    }
}
