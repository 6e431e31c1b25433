/*
 * Product record parsed from JSON by Gson and stored by ORMLite, keyed by its source SKU. Most
 * fields are plain getters and setters. A few methods build display text: the weight joins value
 * and unit, the price goes through a shared formatter, and the deposit is suffixed with the
 * configured currency symbol. The article limit treats a missing value as unlimited.
 */
package garvovik.intcart.model.supermarket.product;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import garvovik.intcart.Config;
import garvovik.intcart.util.SWUtil;

/**
 * Product entity, contains information of an individual product.
 */
@DatabaseTable
public class Product implements Serializable {

    /**
     * Fixed serial version, so a serialized Product keeps deserializing while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 3858502251460808101L;

    /**
     * Primary key of the product table, filled from the JSON "source_sku" key; rows with the same
     * SKU map to the same record.
     */
    @DatabaseField(id = true)
    @SerializedName("source_sku")
    private String sourceSku;

    @DatabaseField
    @SerializedName("config_sku")
    private String configSku;

    @DatabaseField
    private String name;

    @DatabaseField
    private String brand;

    @DatabaseField
    @SerializedName("net_weight_value")
    private String netWeightValue;

    @DatabaseField
    @SerializedName("net_weight_label")
    private String netWeightLabel;

    /**
     * Raw limit from "max_articles"; there is no setter, and the getter replaces values of 0 or
     * below.
     */
    @SerializedName("max_articles")
    @DatabaseField
    private int maxArticle;

    @DatabaseField
    private String imageUrl;

    /**
     * Numeric price; getPriceLabel turns it into display text.
     */
    @DatabaseField
    private float price;

    /**
     * Deposit amount, shown by getPfandLabel.
     */
    @DatabaseField
    private float pfand;

    @DatabaseField
    private String description;

    @DatabaseField
    private String supplierId;

    /**
     * Kept as text, not a number, unlike price.
     */
    @DatabaseField
    private String basePrice;

    @DatabaseField
    @SerializedName("grouped_by_subcategory")
    private String groupedSubcategory;

    public Product() {
    }

    /**
     * Return net weight and weight unit of the product
     */
    public String getNetWeight() {
        // Joins value and unit with one space, so "500" and "g" give "500 g". A null part prints
        // as "null".
        return netWeightValue + " " + netWeightLabel;
    }

    /**
     * Return string representation of the price
     *
     * @return the formatted price
     */
    public String getPriceLabel() {
        // Formatting of the float is left entirely to SWUtil.priceFormat.
        return SWUtil.priceFormat(price);
    }

    /**
     * Return pfand with the currency symbol
     */
    public String getPfandLabel() {
        // Uses Java float-to-text conversion, so 0.25f gives "0.25", followed by the symbol from
        // Config and the word "Pfand".
        return pfand + " " + Config.getCurrencySymbol() + " Pfand";
    }

    @Override
    public String toString() {
        return "Product{" +
                "sourceSku='" + sourceSku + '\'' +
                ", configSku='" + configSku + '\'' +
                ", name='" + name + '\'' +
                ", brand='" + brand + '\'' +
                ", supplierId='" + supplierId + '\'' +
                ", description='" + description + '\'' +
                ", netWeightValue='" + netWeightValue + '\'' +
                ", netWeightLabel='" + netWeightLabel + '\'' +
                ", price=" + price +
                ", pfand=" + pfand +
                ", basePrice='" + basePrice + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", groupedSubcategory='" + groupedSubcategory + '\'' +
                '}';
    }

    public String getSourceSku() {
        return sourceSku;
    }

    public void setSourceSku(String sourceSku) {
        this.sourceSku = sourceSku;
    }

    public String getConfigSku() {
        return configSku;
    }

    public void setConfigSku(String configSku) {
        this.configSku = configSku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNetWeightValue() {
        return netWeightValue;
    }

    public void setNetWeightValue(String netWeightValue) {
        this.netWeightValue = netWeightValue;
    }

    public String getNetWeightLabel() {
        return netWeightLabel;
    }

    public void setNetWeightLabel(String netWeightLabel) {
        this.netWeightLabel = netWeightLabel;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPfand() {
        return pfand;
    }

    public void setPfand(float pfand) {
        this.pfand = pfand;
    }

    public String getGroupedSubcategory() {
        return groupedSubcategory;
    }

    public void setGroupedSubcategory(String groupedSubcategory) {
        this.groupedSubcategory = groupedSubcategory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public int getMaxArticle() {
        // A limit of 0 or less counts as no limit, so 0 returns Integer.MAX_VALUE (2147483647),
        // while 5 returns 5. Callers comparing a quantity against this never see a zero cap.
        return maxArticle > 0 ? maxArticle : Integer.MAX_VALUE;
    }
}
