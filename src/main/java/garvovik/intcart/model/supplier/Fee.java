/*
 * Groups delivery fee entries into two lists, filled from the JSON keys "FIRST" and "0"; either
 * stays null when its key is absent.
 */
package garvovik.intcart.model.supplier;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Fee implements Serializable {

    @SerializedName("FIRST")
    private List<DeliveryFee>fisrt;

    @SerializedName("0")
    private List<DeliveryFee>nexts;

    public List<DeliveryFee> getFisrt() {
        return fisrt;
    }

    public List<DeliveryFee> getNexts() {
        return nexts;
    }
}
