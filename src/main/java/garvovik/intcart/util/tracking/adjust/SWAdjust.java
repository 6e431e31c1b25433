/*
 * Reports app and shopping events to the Adjust SDK and records the attribution it returns. init
 * configures the SDK: it picks the production or sandbox environment from Config.isLive(), enables
 * verbose logging outside live builds, turns on event buffering, and registers a listener. That
 * listener copies attribution into the four static fields before firing GtmTrack.launchAppEvent.
 * Each event method builds an AdjustEvent from a fixed token and adds its own parameters through
 * addParameter. It then ends in basicDataTrack, which appends device, app and user context from
 * the shared Status and sends the event.
 */
package garvovik.intcart.util.tracking.adjust;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Constants;
import garvovik.intcart.Status;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.location.AbstractLocationSupplier;
import garvovik.intcart.util.tracking.gtagmanager.GtmTrack;

public class SWAdjust {

    /**
     * Last attribution reported by Adjust. These stay empty strings until the listener in init
     * first fires and are overwritten on each change.
     */
    public static String NETWORK = "";
    public static String ADGROUP = "";
    public static String CAMPAIGN = "";
    public static String CREATIVE = "";

    public static void init(Context context) {
        // create adjust config
        String appToken = Constants.ADJUST_KEY;
        String environment = Config.isLive() ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        if (!Config.isLive()) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // The fields are assigned before launchAppEvent, so code that reads them during
                // that event sees this attribution.
                NETWORK = attribution.network;
                ADGROUP = attribution.adgroup;
                CAMPAIGN = attribution.campaign;
                CREATIVE = attribution.creative;
                GtmTrack.launchAppEvent();
            }
        });
        // With buffering on, the SDK holds tracked events and sends them in batches rather than
        // one request each.
        config.setEventBufferingEnabled(true);
        Adjust.onCreate(config);
    }

    public static void launchEvent(String duration) {
        // Two events with different tokens receive identical parameters and both are sent, so one
        // launch is counted under each token.
        AdjustEvent event = new AdjustEvent("lbh245");
        AdjustEvent timeEvent = new AdjustEvent("h0czz0");
        addParameter(event,"duration",duration);
        addParameter(timeEvent,"duration",duration);
        // Coordinates are added only when a last known location exists; otherwise both events go
        // out without them.
        Location location = AbstractLocationSupplier.getLastKnownLocation();
        if (location != null) {
            addParameter(event, "longitude", Double.toString(location.getLongitude()));
            addParameter(event, "latitude", Double.toString(location.getLatitude()));
            addParameter(timeEvent, "longitude", Double.toString(location.getLongitude()));
            addParameter(timeEvent, "latitude", Double.toString(location.getLatitude()));
        }
        basicDataTrack(event);
        basicDataTrack(timeEvent);
    }

    public static void locationEvent() {
        AdjustEvent event = new AdjustEvent("yeklx6");
        Location location = AbstractLocationSupplier.getLastKnownLocation();
        if (location != null) {
            addParameter(event, "longitude", Double.toString(location.getLongitude()));
            addParameter(event, "latitude", Double.toString(location.getLatitude()));
        }
        basicDataTrack(event);
    }

    public static void loginEvent() {
        AdjustEvent event = new AdjustEvent("eitv1m");
        basicDataTrack(event);
    }

    public static void signUpEvent() {
        AdjustEvent event = new AdjustEvent("b16kbo");
        basicDataTrack(event);
    }

    public static void logoutEvent() {
        AdjustEvent event = new AdjustEvent("vkq9le");
        basicDataTrack(event);
    }

    public static void chooseStoreEvent(String store) {
        AdjustEvent event = new AdjustEvent("cd1ftk");
        addParameter(event,"store",store);
        basicDataTrack(event);
    }

    public static void viewProductEvent(String sku,String price,String brand) {
        AdjustEvent event = new AdjustEvent("9i9ttm");
        addParameter(event,"sku",sku);
        addParameter(event,"currency_code",Config.getCurrencyISO());
        addParameter(event,"price",price);
        addParameter(event,"brand",brand);
        basicDataTrack(event);
    }

    /**
     * skus arrives as one string prepared by the caller and is sent unchanged.
     */
    public static void viewListingEvent(String skus,String categoryName,String categoryId) {
        AdjustEvent event = new AdjustEvent("ku0g03");
        addParameter(event,"skus",skus);
        addParameter(event,"category",categoryName);
        addParameter(event,"category_id",categoryId);
        basicDataTrack(event);
    }

    public static void viewCart(String cartInfo,String totalCart) {
        AdjustEvent event = new AdjustEvent("6ro9dn");
        addParameter(event,"product",cartInfo);
        addParameter(event,"total_cart",totalCart);
        basicDataTrack(event);
    }

    public static void searchEvent(String search) {
        // Both events carry the same keyword and are sent one after the other.
        AdjustEvent event = new AdjustEvent("ehlwo1");
        AdjustEvent rawEvent = new AdjustEvent("gf5olw");
        addParameter(event,"keyword",search);
        addParameter(rawEvent,"keyword",search);
        basicDataTrack(event);
        basicDataTrack(rawEvent);
    }

    /**
     * cartInfo and totalCart are passed as prepared strings; only new_customer is derived here.
     */
    public static void transactionConfirmation(String cartInfo,String discount,String totalCart) {
        AdjustEvent event = new AdjustEvent("tsx7qf");
        addParameter(event,"product",cartInfo);
        addParameter(event,"discount",discount);
        // new_customer is true when the user has no orders yet. It is "false" when no user is
        // logged in.
        addParameter(event,"new_customer",Status.user != null ? Boolean.toString(!Status.user.isHasOrders()) : "false");
        addParameter(event,"total_cart",totalCart);
        basicDataTrack(event);
    }

    /**
     * Unlike saleEvent, the transaction value here is only a string parameter; no revenue is set
     * on the event.
     */
    public static void customerEvent(String store,String transactionId, String transactionValue) {
        AdjustEvent event = new AdjustEvent("kxg6y7");
        addParameter(event,"store",store);
        addParameter(event,"transaction_id",transactionId);
        addParameter(event,"currency_code",Config.getCurrencyISO());
        addParameter(event,"transaction_value",transactionValue);
        basicDataTrack(event);
    }

    public static void saleEvent(String store,String transactionId, String skus, float transactionValue,String paymentMethod,String coupon, String newsLetter,String deliveryDate,String deliveryTime,String deliveryFee) {
        AdjustEvent event = new AdjustEvent("t4j6qx");
        Location location = AbstractLocationSupplier.getLastKnownLocation();
        addParameter(event,"skus",skus);
        addParameter(event,"store",store);
        addParameter(event,"transaction_id",transactionId);
        addParameter(event,"currency_code",Config.getCurrencyISO());
        addParameter(event,"payment_method",paymentMethod);
        addParameter(event,"coupon",coupon);
        addParameter(event,"newsletter_subscription",newsLetter);
        addParameter(event,"delivery_date",deliveryDate);
        addParameter(event,"delivery_time",deliveryTime);
        addParameter(event,"delivery_fee",deliveryFee);
        if (location != null) {
            addParameter(event, "longitude", Double.toString(location.getLongitude()));
            addParameter(event, "latitude", Double.toString(location.getLatitude()));
        }
        // Revenue comes from the float transactionValue, separate from the string parameters
        // above; for example, 12.5 is recorded as revenue 12.5 in Config.getCurrencyISO().
        event.setRevenue(transactionValue, Config.getCurrencyISO());
        basicDataTrack(event);
    }

    public static void addToCartEvent(String sku,String price,String quanity) {
        AdjustEvent event = new AdjustEvent("gp1le1");
        // The store name is an empty string when no supplier is selected, so the parameter is
        // always present.
        addParameter(event,"store",Status.currentSupplier != null ? Status.currentSupplier.getNameCompany() : "");
        addParameter(event,"sku",sku);
        addParameter(event,"currency_code",Config.getCurrencyISO());
        addParameter(event,"price",price);
        addParameter(event,"quantity",quanity);
        basicDataTrack(event);
    }

    /**
     * Mirrors addToCartEvent with a different token, so removals carry the same parameter set.
     */
    public static void removeToCartEvent(String sku,String price,String quanity) {
        AdjustEvent event = new AdjustEvent("5clw5q");
        addParameter(event,"store",Status.currentSupplier != null ? Status.currentSupplier.getNameCompany() : "");
        addParameter(event,"sku",sku);
        addParameter(event,"currency_code",Config.getCurrencyISO());
        addParameter(event,"price",price);
        addParameter(event,"quantity",quanity);
        basicDataTrack(event);
    }

    /**
     * Called last by each public event method, it adds the shared context and then sends.
     * Parameters that depend on Status are optional: user_id only for a logged-in user, zip-code
     * only for a non-empty zipcode, and city only when there is a current supplier.
     */
    private static void basicDataTrack(AdjustEvent event) {
        addParameter(event,"app_version", SWUtil.getVersionName());
        addParameter(event,"display_size",SWUtil.getSizeInches());
        addParameter(event,"device_manufacturer", Build.MANUFACTURER);
        addParameter(event,"device_model",Build.MODEL);
        addParameter(event,"device",SWUtil.getDevice());
        // The shop country is a fixed value, not taken from Config.
        addParameter(event,"shop_country","AU");
        if( Status.user != null)
        addParameter(event,"user_id",Integer.toString(Status.user.getIdUser()));
        if (StringUtil.noNullOrEmpty( Status.zipcode))
        addParameter(event,"zip-code",Status.zipcode);
        if (Status.currentSupplier != null)
        addParameter(event,"city",Status.currentSupplier.getCity());
        // This is the only place in this class where an event is handed to Adjust.
        Adjust.trackEvent(event);
    }

    /**
     * Each key and value is added twice, once as a callback parameter and once as a partner
     * parameter, so both receive the same data.
     */
    private static void addParameter(AdjustEvent event,String tag, String param) {
        event.addCallbackParameter(tag,param);
        event.addPartnerParameter(tag,param);
    }
}
