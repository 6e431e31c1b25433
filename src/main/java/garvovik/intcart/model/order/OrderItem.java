package garvovik.intcart.model.order;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import garvovik.intcart.util.SWUtil;

/**
 * One line of an order ("item_collection") or of a re-order list, stored with a link to its order.
 */
@DatabaseTable
public class OrderItem implements Serializable {

    private static final long serialVersionUID = -2187624380761495392L;

    /**
     * Generated locally; items are deleted and stored again on every sync. transient keeps it out
     * of JSON.
     */
    @DatabaseField(generatedId = true)
    private transient int id;

    @SerializedName("source_sku")
    @DatabaseField
    private String sourceSku;

    @DatabaseField
    private int quantity;

    @DatabaseField
    private String name;

    @DatabaseField
    private String brand;

    @SerializedName("net_weight_value")
    @DatabaseField
    private String netWeightValue;

    @SerializedName("net_weight_label")
    @DatabaseField
    private String netWeightLabel;

    @DatabaseField
    private float price;

    /**
     * A missing max_articles leaves 0, which getMaxArticle treats as no limit.
     */
    @SerializedName("max_articles")
    @DatabaseField
    private int maxArticle;

    /**
     * Base image URL; callers append "-product.jpg" or "-zoom.jpg".
     */
    @DatabaseField
    private String image;

    /**
     * Stored in the column "order_id" that OrderItemDao filters on. Order is not Serializable, so
     * the field is transient.
     */
    @DatabaseField(foreign = true)
    private transient Order order;

    public OrderItem() {
    }

    @Override
    public String toString() {
        return "OrderItem{" +
                "sourceSku='" + sourceSku + '\'' +
                ", quantity=" + quantity +
                ", name='" + name + '\'' +
                ", price=" + price +
                '}';
    }

    public String getSourceSku() {
        return sourceSku;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Joined like Product.getNetWeight, e.g. "500" and "g" give "500 g".
     */
    public String getNetWeight() {
        return netWeightValue + " " + netWeightLabel;
    }

    public String getImage() {
        return image;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceLabel() {
        return SWUtil.priceFormat(price);
    }

    /**
     * Non-positive limits mean unlimited, as in Product.getMaxArticle.
     */
    public int getMaxArticle() {
        return maxArticle > 0 ? maxArticle : Integer.MAX_VALUE;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
