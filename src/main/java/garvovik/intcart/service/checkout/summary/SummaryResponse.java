/*
 * Gson target for the summary reply. It reads grandTotal by field name and the shipping cost from
 * the key shipping_amount, both as floats.
 */
package garvovik.intcart.service.checkout.summary;

import com.google.gson.annotations.SerializedName;

public class SummaryResponse {

    private float grandTotal;

    @SerializedName("shipping_amount")
    private float shippingAmount;

    public float getGrandTotal() {
        return grandTotal;
    }

    public float getShippingAmount() {
        return shippingAmount;
    }

}
