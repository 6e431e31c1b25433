/*
 * One cart line that is stored as a row in the ItemCart table, keyed by SKU. Cart builds these to
 * persist its map, and ItemCartDao queries and deletes them by supplierId in date order. Quantity,
 * supplier and date are stored. Product details travel only in memory and are never saved.
 */
package garvovik.intcart.model.cart;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import garvovik.intcart.model.supermarket.product.Product;

@DatabaseTable
public class ItemCart implements Serializable {

    private static final long serialVersionUID = -975844558336550624L;

    /**
     * Primary key, so the table holds at most one row per SKU, and saving the same SKU again
     * replaces its quantity and date.
     */
    @SerializedName("source_sku")
    @DatabaseField(id = true)
    private String sourceSku;

    @DatabaseField
    private int quantity;

    @DatabaseField
    private String supplierId;

    /**
     * Left null by the constructors; Cart fills it with the current time before saving if it is
     * still null.
     */
    @DatabaseField
    private Date date;

    /**
     * Not a DatabaseField, so it is null on every item read back from the table until a caller
     * sets it.
     */
    private Product productDetails;

    /**
     * ORMLite needs a no-argument constructor to build objects from query results.
     */
    public ItemCart() {
    }

    /**
     * Leaves date and productDetails null.
     */
    public ItemCart(String sourceSku, int quantity, String supplierId) {
        this.quantity = quantity;
        this.sourceSku = sourceSku;
        this.supplierId = supplierId;
    }

    @Override
    public String toString() {
        return "ItemCart{" +
                "sourceSku='" + sourceSku + '\'' +
                ", quantity=" + quantity +
                ", supplierId='" + supplierId + '\'' +
                '}';
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSourceSku() {
        return sourceSku;
    }

    public void setSourceSku(String sourceSku) {
        this.sourceSku = sourceSku;
    }

    public Product getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(Product productDetails) {
        this.productDetails = productDetails;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
