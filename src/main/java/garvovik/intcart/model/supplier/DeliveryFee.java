/*
 * One delivery fee entry read from JSON, whose "value" key supplies the price.
 */
package garvovik.intcart.model.supplier;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryFee implements Serializable {

    @SerializedName("value")
    private float deliveryPrice;

    /**
     * Declared as a float, so the JSON value must be numeric.
     */
    private float label;

    public DeliveryFee() {
    }

    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    public float getLabel() {
        return label;
    }
}
