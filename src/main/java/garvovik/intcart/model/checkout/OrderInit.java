/*
 * Carries the totals and cart items for a checkout in progress: grand total, subtotal, shipping,
 * totalPfand and a list of ItemCart. Gson fills shipping from the JSON key shipping_amount and the
 * other fields under their own names.
 */
package garvovik.intcart.model.checkout;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import garvovik.intcart.model.cart.ItemCart;

public class OrderInit implements Serializable {
    private static final long serialVersionUID = 1177515907622245743L;
    private float grandTotal;
    @SerializedName("shipping_amount")
    private float shippingAmount;
    /**
     * Stored and returned as the same list reference with no copy, so changes made through either
     * reference show in this object.
     */
    private List<ItemCart> items;
    private float totalPfand;
    private float subtotal;

    public float getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(float grandTotal) {
        this.grandTotal = grandTotal;
    }

    public float getShippingAmount() {
        return shippingAmount;
    }

    public void setShippingAmount(float shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public float getTotalPfand() {
        return totalPfand;
    }

    public void setTotalPfand(float totalPfand) {
        this.totalPfand = totalPfand;
    }

    public List<ItemCart> getItems() {
        return items;
    }

    public void setItems(List<ItemCart> items) {
        this.items = items;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }
}
