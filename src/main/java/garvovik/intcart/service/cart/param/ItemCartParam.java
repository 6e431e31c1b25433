/*
 * Describes one cart line, a product identifier and a quantity, in the shape Gson writes to JSON.
 */
package garvovik.intcart.service.cart.param;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemCartParam {

    /**
     * Written under the JSON key source_sku; the Expose marks only matter when the Gson instance
     * is set to skip fields without Expose.
     */
    @Expose
    @SerializedName("source_sku")
    private String sourceSku;
    @Expose
    private int quantity;

    /**
     * The idProduct argument is stored as sourceSku.
     */
    public ItemCartParam(String idProduct, int quantity) {
        this.sourceSku = idProduct;
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "ItemCartParam{" +
                "sourceSku='" + sourceSku + '\'' +
                ", quantity='" + quantity + '\'' +
                '}';
    }

    public String getSourceSku() {
        return sourceSku;
    }

    public int getQuantity() {
        return quantity;
    }
}
