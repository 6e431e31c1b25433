/*
 * Carries the fields of an Adyen card order, which AddOrderAdyenREST serializes as its request
 * body. Callers fill it through setters. The only value read back is cardId, which the REST class
 * checks to pick a serializer. Fields with @SerializedName use the snake_case keys given in their
 * annotations.
 */
package garvovik.intcart.service.order.addorder.adyen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import garvovik.intcart.service.cart.param.ItemCartParam;

public class AdyenParam {

    @Expose
    private String supplierId;

    @Expose
    private int billingAddress;

    @Expose
    @SerializedName("encrypted_data")
    private String encryptedData;

    @Expose
    @SerializedName("cc_type")
    private String ccType;

    @Expose
    private String deliveryInstructions;

    @Expose
    private String timeSlotId;

    @Expose
    private String voucher;

    @SerializedName("card_id")
    private String cardId;

    @Expose
    private String paymentMethod;

    @Expose
    private String paymentId;

    @Expose
    private boolean newsletterSuscribe;

    /**
     * The setter stores the caller's list itself, so changes made to that list before
     * serialization show up in the body.
     */
    @Expose
    private List<ItemCartParam> order;

    @Expose
    private float grandTotal;

    @Expose
    private int shippingAddress;

    /**
     * No setter exists, so every instance keeps this initial value when serialized.
     */
    @Expose
    @SerializedName("expiry_generationtime")
    private String expiryGenerationTime = "";

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setOrder(List<ItemCartParam> order) {
        this.order = order;
    }

    public void setBillingAddress(int billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setShippingAddress(int shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    /**
     * Read by AddOrderAdyenREST.body to choose between the full parser and the excluded parser.
     */
    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public void setGrandTotal(float grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public void setTimeSlotId(String timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setNewsletterSuscribe(boolean newsletterSuscribe) {
        this.newsletterSuscribe = newsletterSuscribe;
    }

}
