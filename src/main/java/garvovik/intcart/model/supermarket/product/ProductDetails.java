/*
 * Extra product information, such as ingredients, allergens, producer data and nutrition values,
 * read from JSON by Gson only. The class has no database annotations, so it is never stored with
 * Product. Every field is a String, including the numeric nutrition values, so these reach the UI
 * as text exactly as the server sends them. Only toString reads the fields.
 */
package garvovik.intcart.model.supermarket.product;

import com.google.gson.annotations.SerializedName;

public class ProductDetails {

    private String description;

    @SerializedName("customary_name")
    private String customaryName;

    private String ingredients;

    private String allergens;

    private String preparation;

    @SerializedName("producer_name")
    private String producerName;

    @SerializedName("producer_address")
    private String producerAddress;

    private String origin;

    /**
     * Kept as text, so any unit or formatting the server includes is preserved unparsed.
     */
    @SerializedName("alcohol_percentage")
    private String alcoholPercentage;

    /**
     * Energy values come from the separate "energy_kj" and "energy_kcal" keys; neither is derived
     * from the other.
     */
    @SerializedName("energy_kj")
    private String energyKj;

    @SerializedName("energy_kcal")
    private String energyKcal;

    private String fat;

    @SerializedName("saturated_fat")
    private String saturatedFat;

    private String carbohydrates;

    private String sugar;

    private String proteins;

    private String salt;

    /**
     * No-argument constructor that Gson can use to create the object before filling fields from
     * JSON.
     */
    public ProductDetails() {
    }

    @Override
    public String toString() {
        return "ProductDetails{" +
                "description='" + description + '\'' +
                ", customaryName='" + customaryName + '\'' +
                ", ingredients='" + ingredients + '\'' +
                ", allergens='" + allergens + '\'' +
                ", preparation='" + preparation + '\'' +
                ", producerName='" + producerName + '\'' +
                ", producerAddress='" + producerAddress + '\'' +
                ", origin='" + origin + '\'' +
                ", alcoholPercentage='" + alcoholPercentage + '\'' +
                ", energyKj='" + energyKj + '\'' +
                ", energyKcal='" + energyKcal + '\'' +
                ", fat='" + fat + '\'' +
                ", saturatedFat='" + saturatedFat + '\'' +
                ", carbohydrates='" + carbohydrates + '\'' +
                ", sugar='" + sugar + '\'' +
                ", proteins='" + proteins + '\'' +
                ", salt='" + salt + '\'' +
                '}';
    }
}
