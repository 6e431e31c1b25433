/*
 * Sends user and commerce data to the A4S SDK and keeps no state of its own. Profile values (cart
 * value, last cart and order dates, last order value, rating, store) are each put into a fresh
 * Bundle and pushed through updateDeviceTrack to updateDeviceInfo. cartTrack and purchaseTrack
 * instead build Item objects priced in Config.getCurrencyISO() and report them as cart or purchase
 * events.
 */
package garvovik.intcart.util.tracking.accengage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Item;
import com.ad4screen.sdk.analytics.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garvovik.common.util.EncryptionUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.model.cart.ItemCart;

public class AccengageTrack {
    public static void cartValueTrack(Context context, float cartValue) {
        Bundle bundle = new Bundle();
        bundle.putFloat("cart_value",cartValue);
        updateDeviceTrack(context,bundle);
    }

    public static void cartDateTrack(Context context) {
        Bundle bundle = new Bundle();
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        bundle.putString("last_add_to_cart_date",sdf.format(new Date()));
        updateDeviceTrack(context,bundle);
    }

    public static void lastOrderDateTrack(Context context) {
        Bundle bundle = new Bundle();
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        bundle.putString("last_order_date",sdf.format(new Date()));
        updateDeviceTrack(context,bundle);
    }

    public static void lastOrderValueTrack(Context context, float orderValue) {
        Bundle bundle = new Bundle();
        bundle.putFloat("last_order_value",orderValue);
        updateDeviceTrack(context,bundle);
    }
    public static void ratingTrack(Context context, String rate) {
        Bundle bundle = new Bundle();
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        bundle.putString("rateTheAppTimeStamp",sdf.format(new Date()));
        bundle.putString("rateTheAppButtonSelected",rate);
        updateDeviceTrack(context,bundle);
    }

    public static void storeTrack(Context context, String store) {
        Bundle bundle = new Bundle();
        // The postcode comes from the shared Status.zipcode rather than from the caller, so it is
        // whatever was last stored there.
        bundle.putString("postcode",Status.zipcode);
        bundle.putString("store",store);
        updateDeviceTrack(context,bundle);
    }

    public static void cartTrack(Context context, String sourceSku,float price, int quantity) {
        // The name and category arguments are left empty; only sku, currency, unit price and
        // quantity are filled.
        Item item = new Item(sourceSku,"","", Config.getCurrencyISO(),price,quantity);
        // The cart id is the hashed string form of the current time, and Date.toString has
        // one-second resolution, so two calls within the same second get the same id.
        A4S.get(context).trackAddToCart(new Cart(EncryptionUtil.md5(new Date().toString()),item));
    }

    public static void purchaseTrack(Context context, String orderId,double totalPrice,List<ItemCart> itemCartList) {
        List<Item> items = new ArrayList<>();
        for (ItemCart itemCart : itemCartList) {
            // One Item per cart line, using the product's unit price and the line quantity;
            // totalPrice is reported as given and is not recomputed from these items.
            items.add(new Item(itemCart.getSourceSku(),"","", Config.getCurrencyISO(),itemCart.getProductDetails().getPrice(),itemCart.getQuantity()));
        }
        A4S.get(context).trackPurchase(new Purchase(orderId,Config.getCurrencyISO(),totalPrice,items.toArray(new Item[items.size()])));
    }

    private static void updateDeviceTrack(Context context, Bundle bundle) {
        A4S.get(context).updateDeviceInfo(bundle);
    }
}
