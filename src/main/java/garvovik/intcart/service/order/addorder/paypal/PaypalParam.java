/*
 * Carries the fields of a PayPal order, which AddOrderPaypalREST serializes as its request body.
 * Values go in one by one through setters and are never read back, except through toString. Unlike
 * AdyenParam, it has no @Expose marks and no card data, and its card type is fixed.
 */
package garvovik.intcart.service.order.addorder.paypal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import garvovik.intcart.service.cart.param.ItemCartParam;

public class PaypalParam {

    private String supplierId;
    private String paymentMethod;
    private float grandTotal;
    private String voucher;
    private String paymentId;
    private int shippingAddress;
    private int billingAddress;
    private List<ItemCartParam> order;
    private String deliveryInstructions;
    private String timeSlotId;
    private boolean newsletterSuscribe;

    /**
     * No setter exists, so every instance sends cc_type as "paypal", whatever else is set.
     */
    @SerializedName("cc_type")
    private String ccType = "paypal";

    /**
     * Prints the supplier, payment method and id, total, voucher, card type, both addresses and
     * the items. Delivery instructions, time slot and the newsletter flag are not printed.
     */
    @Override
    public String toString() {
        return "PaypalParam{" +
                "supplierId='" + supplierId + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", paymentId='" + paymentId + '\'' +
                ", grandTotal=" + grandTotal +
                ", voucher='" + voucher + '\'' +
                ", ccType='" + ccType + '\'' +
                ", shippingAddress=" + shippingAddress +
                ", billingAddress=" + billingAddress +
                ", order=" + order +
                '}';
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setGrandTotal(float grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setShippingAddress(int shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setBillingAddress(int billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear in the serialized
     * body.
     */
    public void setOrder(List<ItemCartParam> order) {
        this.order = order;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public void setTimeSlotId(String timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public void setNewsletterSuscribe(boolean newsletterSuscribe) {
        this.newsletterSuscribe = newsletterSuscribe;
    }
}
