package garvovik.intcart.model.checkout;

import java.io.Serializable;
import java.util.List;

import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.system.PaymentSystem;

/**
 * Answer of order/init: the recalculated order, the customer's addresses and saved cards, the
 * enabled payment methods and an optional notice. Passed whole as an Intent extra, so every part
 * is Serializable. JSON keys are the field names.
 */
public class CheckOutInit implements Serializable {

    private static final long serialVersionUID = -6260361380237069021L;

    private OrderInit order;

    private PaymentSystem paymentMethods;

    private Customer customer;

    /**
     * Null when the server has nothing to report.
     */
    private Messages messages;

    public OrderInit getOrder() {
        return order;
    }

    public PaymentSystem getPaymentMethods() {
        return paymentMethods;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Messages getMessages() {
        return messages;
    }

    /**
     * The customer's addresses and saved cards. Both lists are changed by the checkout screens
     * (sorted, and a PayPal row appended).
     */
    public static class Customer implements Serializable {

        private static final long serialVersionUID = 8032561926744394741L;

        private List<Address> address;

        private List<Payment> payment;

        public List<Address> getAddress() {
            return address;
        }

        public List<Payment> getPayment() {
            return payment;
        }
    }

    /**
     * notice is a single code such as "GRAND_TOTAL_CHANGED_AFTER_RECALCULATION" or
     * "ITEM_COUNT_CHANGED_AFTER_RECALCULATION".
     */
    public static class Messages implements Serializable {

        private static final long serialVersionUID = -3179580931166413260L;

        private String notice;

        public String getNotice() {
            return notice;
        }
    }
}
