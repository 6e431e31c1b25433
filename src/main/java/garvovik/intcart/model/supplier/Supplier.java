/*
 * Supplier record read from JSON, holding identity, minimum order, location, fee tables, display
 * styling and the next delivery slot. Most members are plain accessors.
 * getNextAvailableDeliveryTimes(Activity) turns the stored Date into a localized day and time line
 * using Android string resources. Without an Activity, it falls back to fixed English text, and
 * Australian builds show the am/pm marker in lower case.
 */
package garvovik.intcart.model.supplier;

import android.app.Activity;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.garvovik.android.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import garvovik.intcart.Config;

/**
 * Supplier entity, contains information of an individual supplier of the application.
 */
public class Supplier implements Serializable {

    /**
     * Public constant compared with supplier labels elsewhere; nothing in this class reads it.
     */
    public static final String SHOW_LABEL = "same as in-store";

    private static final long serialVersionUID = -275089562485394410L;

    @SerializedName("id_supplier")
    private String idSupplier;

    @SerializedName("name_company")
    private String nameCompany;

    @SerializedName("min_order_total")
    private float minOrderTotal;

    private String city;

    private String postcode;

    private Date nextAvailableDeliveryTimes;

    /**
     * Fee structure with its two fee lists; stays null if the JSON has no deliveryFee.
     */
    private Fee deliveryFee;

    private String logo;

    private String label;

    @SerializedName("background_color")
    private String backgroundColor;

    /**
     * Boxed Integer, so it is null rather than 0 when the JSON omits priority.
     */
    private Integer priority;

    public Supplier() {
    }

    @Override
    public String toString() {
        return "Supplier{" +
                "idSupplier='" + idSupplier + '\'' +
                ", nameCompany='" + nameCompany + '\'' +
                ", minOrderTotal=" + minOrderTotal +
                ", city='" + city + '\'' +
                ", postcode='" + postcode + '\'' +
                ", nextAvailableDeliveryTimes='" + nextAvailableDeliveryTimes + '\'' +
                '}';
    }

    public String getIdSupplier() {
        return idSupplier;
    }

    public void setIdSupplier(String idSupplier) {
        this.idSupplier = idSupplier;
    }

    public String getNameCompany() {
        return nameCompany;
    }

    public void setNameCompany(String nameCompany) {
        this.nameCompany = nameCompany;
    }

    public float getMinOrderTotal() {
        return minOrderTotal;
    }

    public void setMinOrderTotal(float minOrderTotal) {
        this.minOrderTotal = minOrderTotal;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public Date getNextAvailableDeliveryTimes() {
        return nextAvailableDeliveryTimes;
    }

    public void setNextAvailableDeliveryTimes(Date nextAvailableDeliveryTimes) {
        this.nextAvailableDeliveryTimes = nextAvailableDeliveryTimes;
    }

    /**
     * Null date gives the default string resource. Otherwise the day is today, tomorrow or a
     * weekday name, followed by the 12-hour time. A null activity gives fixed English text.
     */
    public String getNextAvailableDeliveryTimes(Activity activity) {
        String result;

        if (nextAvailableDeliveryTimes == null) {
            result = activity != null ? activity.getString(R.string.defaultDeliveryTime_cart) : "Currently no time slot available";
        } else {
            // Uses a 12-hour clock with zero padding and an AM/PM marker, so 14:05 becomes "02:05
            // PM".
            String time = DateFormat.format("hh:mm aa", nextAvailableDeliveryTimes).toString();
            // For Australia only, the marker is lower-cased, so "02:05 PM" becomes "02:05 pm".
            if (Config.isAustralia()) {
                time = time.replace("AM","am").replace("PM","pm");
            }
            String day;
            if (DateUtils.isToday(nextAvailableDeliveryTimes.getTime())) {
                day = activity != null ? activity.getString(R.string.today_orderDetail) : "Today";
            } else if (DateUtils.isToday(nextAvailableDeliveryTimes.getTime() - DateUtils.DAY_IN_MILLIS)) {
                day = activity != null ? activity.getString(R.string.tomorrow_orderDetail) : "Tomorrow";
            } else {
                // For any other day, pattern "E" gives the short weekday name in the default
                // locale, such as "Fri".
                SimpleDateFormat format = new SimpleDateFormat("E");
                day = format.format(nextAvailableDeliveryTimes);
            }

            // The resource string receives day then time as format arguments; the English fallback
            // concatenates them, as in "Next delivery: Today 02:05 PM".
            result = activity != null ? activity.getString(R.string.deliveryAreaTime_supplier, day, time)
                    : "Next delivery: " + day + " " + time;
        }
        return result;
    }

    public Fee getDeliveryFee() {
        return deliveryFee;
    }

    public String getLogo() {
        return logo;
    }

    public String getLabel() {
        // Returns an empty string instead of null, so callers can compare or display the result
        // without a null check.
        return label == null ? "" : label;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
