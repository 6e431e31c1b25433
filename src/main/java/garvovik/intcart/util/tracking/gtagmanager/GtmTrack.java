/*
 * Builds Google Tag Manager data-layer payloads for app analytics events and hands each one, with
 * an event name, to GTMHelper.pushEvent. Each public static method reads its arguments plus shared
 * static state from Status, Config, GTMHelper.CAMPAIGN and SWAdjust. It copies these into fresh
 * HashMaps keyed by GTM_TAG constants. Product and cart methods nest an ecommerce map holding
 * currency, an action such as add, remove, checkout or purchase, and a list of per-product maps,
 * and they call cleanEcommerce first, so each of them makes two pushes. Values go out as strings,
 * raw numbers or booleans, as each method chooses.
 */
package garvovik.intcart.util.tracking.gtagmanager;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.util.tracking.adjust.SWAdjust;

public class GtmTrack {

    /**
     * Marks an app open that came from a push: medium and source are always the referrer and push
     * values, whatever GTMHelper.CAMPAIGN currently holds, under the same OPEN_APP event that
     * lauchEvent uses.
     */
    public static void launchAppPushEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.CAMPAIGN, GTMHelper.CAMPAIGN);
        map.put(GTM_TAG.MEDIUM, GTM_VALUE.REFERRER);
        map.put(GTM_TAG.SOURCE, GTM_VALUE.PUSH);

        GTMHelper.pushEvent(GTM_Event.OPEN_APP, map);
    }

    /**
     * Reports install attribution as APP_INSTALL, copying the four SWAdjust fields as they stand
     * at call time.
     */
    public static void launchAppEvent() {
        Map<String, Object> map = new HashMap<>();

        map.put(GTM_TAG.INSTALL_NETWORK, SWAdjust.NETWORK);
        map.put(GTM_TAG.INSTALL_ADGROUP, SWAdjust.ADGROUP);
        map.put(GTM_TAG.INSTALL_CAMPAIGN, SWAdjust.CAMPAIGN);
        map.put(GTM_TAG.INSTALL_CREATIVE, SWAdjust.CREATIVE);

        GTMHelper.pushEvent(GTM_Event.APP_INSTALL, map);
    }

    /**
     * Full app-open event: the campaign fields depend on whether GTMHelper.CAMPAIGN is non-empty,
     * and shop location and install attribution are attached.
     */
    public static void lauchEvent() {
        Map<String, Object> map = new HashMap<>();
        // IS_CAMPAIGN is a Boolean, not a string; a null or empty campaign gives false and turns
        // medium and source below into empty strings, while a campaign value gives true, referrer
        // and push.
        map.put(GTM_TAG.IS_CAMPAIGN, StringUtil.noNullOrEmpty(GTMHelper.CAMPAIGN));
        map.put(GTM_TAG.CAMPAIGN, GTMHelper.CAMPAIGN);
        map.put(GTM_TAG.MEDIUM, StringUtil.noNullOrEmpty(GTMHelper.CAMPAIGN) ? GTM_VALUE.REFERRER : "");
        map.put(GTM_TAG.SOURCE, StringUtil.noNullOrEmpty(GTMHelper.CAMPAIGN) ? GTM_VALUE.PUSH : "");
        // The country is fixed here, not taken from the supplier.
        map.put(GTM_TAG.SHOP_COUNTRY, "AU");
        // Sends an empty city when no supplier is chosen yet; the zipcode is sent as Status holds
        // it, with no such check.
        map.put(GTM_TAG.SHOP_CITY, Status.currentSupplier != null ? Status.currentSupplier.getCity() : "");
        map.put(GTM_TAG.SHOP_ZIPCODE, Status.zipcode);
        map.put(GTM_TAG.INSTALL_NETWORK, SWAdjust.NETWORK);
        map.put(GTM_TAG.INSTALL_ADGROUP, SWAdjust.ADGROUP);
        map.put(GTM_TAG.INSTALL_CAMPAIGN, SWAdjust.CAMPAIGN);
        map.put(GTM_TAG.INSTALL_CREATIVE, SWAdjust.CREATIVE);

        GTMHelper.pushEvent(GTM_Event.OPEN_APP, map);
    }

    public static void screenEvent(String screenName, String screenType, long loadtime, String viewType) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.SCREEN_NAME, screenName);
        map.put(GTM_TAG.SCREEN_TYPE, screenType);
        // loadtime is a start timestamp in milliseconds, so the value is elapsed time: a start at
        // 1,000 with the clock now at 1,350 sends 350, as a Long.
        map.put(GTM_TAG.LOADTIME, System.currentTimeMillis() - loadtime);
        map.put(GTM_TAG.VIEW_TYPE, viewType);

        GTMHelper.pushEvent(GTM_Event.OPEN_SCREEN, map);
    }

    //EVENTS
    public static void loginEvent() {
        Map<String, Object> map = new HashMap<>();
        // Needs Status.user to be set; the int id is sent as text, so 42 becomes "42".
        map.put(GTM_TAG.CUSTOMER_ID, Integer.toString(Status.user.getIdUser()));

        GTMHelper.pushEvent(GTM_Event.LOGIN, map);
    }

    public static void autologinEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.CUSTOMER_ID, Integer.toString(Status.user.getIdUser()));

        GTMHelper.pushEvent(GTM_Event.AUTO_LOGIN, map);
    }

    public static void failedloginEvent(String error) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.LOGIN_ERROR, error);

        GTMHelper.pushEvent(GTM_Event.LOGIN_FAILED, map);
    }

    public static void logoutEvent() {

        // Sends an empty parameter map, so no user fields go with the logout.
        GTMHelper.pushEvent(GTM_Event.LOGOUT, DataLayer.mapOf());
    }

    public static void registrationEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.CUSTOMER_ID, Integer.toString(Status.user.getIdUser()));

        GTMHelper.pushEvent(GTM_Event.REGISTER, map);
    }

    public static void registrationFailedEvent(String error) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.REGISTER_ERROR, error);

        GTMHelper.pushEvent(GTM_Event.REGISTER_FAILED, map);
    }

    public static void newsLetterEvent(String suscriberId) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.SUSCRIBER_ID, suscriberId);

        // Newsletter subscriptions go out under the SING_UP event name with only the subscriber
        // id.
        GTMHelper.pushEvent(GTM_Event.SING_UP, map);
    }

    public static void changePasswordEvent() {

        GTMHelper.pushEvent(GTM_Event.CHANGE_PASSWORD, DataLayer.mapOf());
    }

    /**
     * All four values are forwarded unchanged; the city lands in the same SHOP_CITY key that
     * lauchEvent fills from the supplier.
     */
    public static void zipcodeEvent(String zipcode, String useMethod, String deliveryArea, String city) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.POSTCODE, zipcode);
        map.put(GTM_TAG.USE_METHOD, useMethod);
        map.put(GTM_TAG.DELIVERY_AREA, deliveryArea);
        map.put(GTM_TAG.SHOP_CITY, city);

        GTMHelper.pushEvent(GTM_Event.CHECK_ZIPCODE, map);
    }

    public static void notifyEvent(String postcode) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.POSTCODE, postcode);

        GTMHelper.pushEvent(GTM_Event.NOTIFY_ME, map);
    }

    public static void chooseStoreEvent(String storeId, String storeName) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.STORE_ID, storeId);
        map.put(GTM_TAG.STORE_NAME, storeName);

        GTMHelper.pushEvent(GTM_Event.CHOOSE_STORE, map);
    }

    /**
     * Unlike lauchEvent, this reads Status.currentSupplier with no null check, so a store must be
     * selected before a catalog screen is reported, or a NullPointerException is thrown.
     */
    public static void catalogScreenEvent(String screenName, long loadtime, String keyword, String nrProducts) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.SCREEN_NAME, screenName);
        map.put(GTM_TAG.SCREEN_TYPE, "Catalog");
        // Elapsed time is sent as a Long here, while productDetailsEvent sends it as a string.
        map.put(GTM_TAG.LOADTIME, System.currentTimeMillis() - loadtime);
        map.put(GTM_TAG.STORE_ID, Status.currentSupplier.getIdSupplier());
        map.put(GTM_TAG.STORE_NAME, Status.currentSupplier.getNameCompany());
        map.put(GTM_TAG.SEARCHKEYWORD, keyword);
        map.put(GTM_TAG.NR_PRODUCTS, nrProducts);

        GTMHelper.pushEvent(GTM_Event.OPEN_SCREEN, map);
    }

    public static void searchEvent(String searchSuggestion, String searchKey) {
        Map<String, Object> map = new HashMap<>();
        // The searchSuggestion argument is stored under SEARCH_METHOD, next to the keyword.
        map.put(GTM_TAG.SEARCH_METHOD, searchSuggestion);
        map.put(GTM_TAG.SEARCHKEYWORD, searchKey);

        GTMHelper.pushEvent(GTM_Event.SEARCH, map);
    }

    /**
     * Reports a product detail screen under OPEN_SCREEN: ecommerce.detail holds an action field
     * with the list the user came from and a one-item product list.
     */
    public static void productDetailsEvent(String whereCome, long loadtime, Product product, String quantity) {
        // Blanks the ecommerce key first, so this detail block is pushed on its own.
        cleanEcommerce();

        Map<String, Object> actionFiled = new HashMap<>();
        actionFiled.put(GTM_TAG.LIST, whereCome);

        List<Object> productList = new ArrayList<>();

        Map<String, Object> productMap = new HashMap<>();
        productMap.put(GTM_TAG.NAME, product.getName());
        productMap.put(GTM_TAG.ID, product.getSourceSku());
        // Price is sent as Float.toString text, so 2.5f becomes "2.5" and 3f becomes "3.0".
        productMap.put(GTM_TAG.PRICE, Float.toString(product.getPrice()));
        productMap.put(GTM_TAG.BRAND, product.getBrand());
        productMap.put(GTM_TAG.QUANTITY, quantity);
        productList.add(productMap);

        Map<String, Object> detail = new HashMap<>();
        detail.put(GTM_Event.ACTION_FILED, actionFiled);
        detail.put(GTM_Event.PRODUCTS, productList);

        Map<String, Object> ecommerce = new HashMap<>();
        ecommerce.put(GTM_Event.DETAIL, detail);

        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.SCREEN_NAME, "PDS");
        map.put(GTM_TAG.SCREEN_TYPE, "ProductDetail");
        // Same elapsed-time rule as screenEvent, but converted to a string.
        map.put(GTM_TAG.LOADTIME, Long.toString(System.currentTimeMillis() - loadtime));
        // PRODUCT_ID repeats the source SKU that serves as the product ID inside the ecommerce
        // block.
        map.put(GTM_TAG.PRODUCT_ID, product.getSourceSku());
        map.put(GTM_Event.ECOMMERCE, ecommerce);

        GTMHelper.pushEvent(GTM_Event.OPEN_SCREEN, map);
    }

    /**
     * Pushes ADD_TO_CART with the cart totals at the top level and one product under
     * ecommerce.add; the totals and the quantity arrive already formatted as strings.
     */
    public static void addToCartEvent(String totalItems, String totalPice, Product product, String quantityProduct, boolean aboveMinVal) {
        cleanEcommerce();

        List<Object> productList = new ArrayList<>();

        Map<String, Object> productMap = new HashMap<>();
        productMap.put(GTM_TAG.NAME, product.getName());
        productMap.put(GTM_TAG.ID, product.getSourceSku());
        productMap.put(GTM_TAG.PRICE, Float.toString(product.getPrice()));
        productMap.put(GTM_TAG.BRAND, product.getBrand());
        productMap.put(GTM_TAG.QUANTITY, quantityProduct);
        productList.add(productMap);

        Map<String, Object> add = new HashMap<>();
        add.put(GTM_Event.PRODUCTS, productList);

        Map<String, Object> ecommerce = new HashMap<>();
        // Currency sits beside the action inside ecommerce and is read from Config at call time.
        ecommerce.put(GTM_TAG.CURRENCY, Config.getCurrencyISO());
        ecommerce.put(GTM_Event.ADD, add);

        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.CART_QUANTITY, totalItems);
        map.put(GTM_TAG.CART_VALUE, totalPice);
        // The flag is sent as "1" or "0", not as a boolean.
        map.put(GTM_TAG.ABOVE_MIN_VAL, aboveMinVal ? "1" : "0");
        map.put(GTM_Event.ECOMMERCE, ecommerce);

        GTMHelper.pushEvent(GTM_Event.ADD_TO_CART, map);
    }

    /**
     * Mirrors addToCartEvent with the remove action and REMOVE_TO_CART, but without the
     * minimum-value flag.
     */
    public static void removeToCartEvent(String totalItems, String totalPice, Product product, String quantityProduct) {
        cleanEcommerce();

        List<Object> productList = new ArrayList<>();

        Map<String, Object> productMap = new HashMap<>();
        productMap.put(GTM_TAG.NAME, product.getName());
        productMap.put(GTM_TAG.ID, product.getSourceSku());
        productMap.put(GTM_TAG.PRICE, Float.toString(product.getPrice()));
        productMap.put(GTM_TAG.BRAND, product.getBrand());
        productMap.put(GTM_TAG.QUANTITY, quantityProduct);
        productList.add(productMap);

        Map<String, Object> remove = new HashMap<>();
        remove.put(GTM_Event.PRODUCTS, productList);

        Map<String, Object> ecommerce = new HashMap<>();
        ecommerce.put(GTM_TAG.CURRENCY, Config.getCurrencyISO());
        ecommerce.put(GTM_Event.REMOVE, remove);

        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.CART_QUANTITY, totalItems);
        map.put(GTM_TAG.CART_VALUE, totalPice);
        map.put(GTM_Event.ECOMMERCE, ecommerce);

        GTMHelper.pushEvent(GTM_Event.REMOVE_TO_CART, map);
    }

    /**
     * Reports a checkout step with every cart line; an empty list gives an empty products array,
     * and each item must carry product details.
     */
    public static void checkoutEvent(String checkoutStep, int step, List<ItemCart> itemCartList) {
        cleanEcommerce();

        List<Object> productList = new ArrayList<>();

        Map<String, Object> map;

        // Builds one product map per cart item, in list order; the same variable is reused after
        // the loop for the top-level payload.
        for (ItemCart itemCart : itemCartList) {
            map = new HashMap<>();
            map.put(GTM_TAG.NAME, itemCart.getProductDetails().getName());
            map.put(GTM_TAG.ID, itemCart.getProductDetails().getSourceSku());
            map.put(GTM_TAG.PRICE, Float.toString(itemCart.getProductDetails().getPrice()));
            map.put(GTM_TAG.BRAND, itemCart.getProductDetails().getBrand());
            // Quantity comes from the cart item as an int and is sent as text, so 3 becomes "3".
            map.put(GTM_TAG.QUANTITY, Integer.toString(itemCart.getQuantity()));

            productList.add(map);
        }

        Map<String, Object> actionField = new HashMap<>();
        // The numeric step is sent as a string here, while checkoutStep below is the caller's
        // label for the same stage.
        actionField.put(GTM_TAG.STEP, Integer.toString(step));

        Map<String, Object> checkout = new HashMap<>();
        checkout.put(GTM_Event.ACTION_FILED, actionField);
        checkout.put(GTM_Event.PRODUCTS, productList);

        Map<String, Object> ecommerce = new HashMap<>();
        ecommerce.put(GTM_TAG.CURRENCY, Config.getCurrencyISO());
        ecommerce.put(GTM_TAG.CHECKOUT, checkout);

        map = new HashMap<>();
        map.put(GTM_TAG.CHECKOUT_STEP, checkoutStep);
        map.put(GTM_Event.ECOMMERCE, ecommerce);


        GTMHelper.pushEvent(GTM_Event.CHECKOUT, map);
    }

    public static void deliveryDatesLoadedEvent(String deliveryDatesLoaded) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.DELIVERY_DATES_LOADED, deliveryDatesLoaded);

        GTMHelper.pushEvent(GTM_Event.DELIVERY_DATES_LOADED, map);
    }

    /**
     * Same payload shape and CHECKOUT event as checkoutEvent, plus the payment method at the top
     * level.
     */
    public static void choosePaymentEvent(String paymentMethod, String checkoutStep, int step, List<ItemCart> itemCartList) {
        cleanEcommerce();

        List<Object> productList = new ArrayList<>();

        Map<String, Object> map;

        for (ItemCart itemCart : itemCartList) {
            map = new HashMap<>();
            map.put(GTM_TAG.NAME, itemCart.getProductDetails().getName());
            map.put(GTM_TAG.ID, itemCart.getProductDetails().getSourceSku());
            map.put(GTM_TAG.PRICE, Float.toString(itemCart.getProductDetails().getPrice()));
            map.put(GTM_TAG.BRAND, itemCart.getProductDetails().getBrand());
            map.put(GTM_TAG.QUANTITY, Integer.toString(itemCart.getQuantity()));

            productList.add(map);
        }

        Map<String, Object> actionField = new HashMap<>();
        // Here the step goes in as an Integer, not the string that checkoutEvent sends, so the two
        // pushes differ in type for the same key.
        actionField.put(GTM_TAG.STEP, step);

        Map<String, Object> checkout = new HashMap<>();
        checkout.put(GTM_Event.ACTION_FILED, actionField);
        checkout.put(GTM_Event.PRODUCTS, productList);

        Map<String, Object> ecommerce = new HashMap<>();
        ecommerce.put(GTM_TAG.CURRENCY, Config.getCurrencyISO());
        ecommerce.put(GTM_TAG.CHECKOUT, checkout);

        map = new HashMap<>();
        map.put(GTM_TAG.CHECKOUT_STEP, checkoutStep);
        map.put(GTM_Event.ECOMMERCE, ecommerce);
        map.put(GTM_TAG.PAYMENT_METHOD, paymentMethod);


        GTMHelper.pushEvent(GTM_Event.CHECKOUT, map);
    }

    public static void voucherEvent(String voucherCode, float voucherAmount) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.VOUCHER_CODE, voucherCode);
        // The amount is sent as a Float object, with no formatting.
        map.put(GTM_TAG.VOUCHER_AMOUNT, voucherAmount);

        GTMHelper.pushEvent(GTM_Event.ENTER_VOUCHER, map);
    }

    /**
     * Reports a completed purchase: ecommerce.purchase holds the transaction details as its action
     * field plus one product map per cart line, and the top level repeats the id with the total,
     * payment method and delivery cost.
     */
    public static void transactionEvent(String transactionId, String paymentMethod, float transactionValue, String deliveryCost, String coupon, List<ItemCart> itemCartList) {
        cleanEcommerce();

        Map<String, Object> transction = new HashMap<>();
        transction.put(GTM_TAG.ID, transactionId);
        // Revenue is text here via Float.toString, so 12.5f gives "12.5".
        transction.put(GTM_TAG.REVENUE, Float.toString(transactionValue));
        // The caller's delivery cost string appears twice: here as shipping and at the top level
        // as DELIVERY_COST.
        transction.put(GTM_TAG.SHIPPING, deliveryCost);
        transction.put(GTM_TAG.COUPON, coupon);

        Map<String, Object> map;

        List<Object> productList = new ArrayList<>();
        for (ItemCart itemCart : itemCartList) {
            map = new HashMap<>();
            map.put(GTM_TAG.NAME, itemCart.getProductDetails().getName());
            map.put(GTM_TAG.ID, itemCart.getProductDetails().getSourceSku());
            map.put(GTM_TAG.PRICE, Float.toString(itemCart.getProductDetails().getPrice()));
            map.put(GTM_TAG.BRAND, itemCart.getProductDetails().getBrand());
            map.put(GTM_TAG.QUANTITY, Integer.toString(itemCart.getQuantity()));

            productList.add(map);
        }

        Map<String, Object> purchase = new HashMap<>();
        purchase.put(GTM_Event.ACTION_FILED, transction);
        purchase.put(GTM_Event.PRODUCTS, productList);

        Map<String, Object> ecommerce = new HashMap<>();
        ecommerce.put(GTM_TAG.CURRENCY, Config.getCurrencyISO());
        ecommerce.put(GTM_Event.PURCHASE, purchase);

        Map<String, Object> payload = new HashMap<>();
        payload.put(GTM_TAG.TRANSACTION_ID, transactionId);
        // The total keeps its cents, as the revenue inside the ecommerce block does.
        payload.put(GTM_TAG.TRANSACTION_TOTAL, transactionValue);
        payload.put(GTM_TAG.PAYMENT_METHOD, paymentMethod);
        payload.put(GTM_TAG.DELIVERY_COST, deliveryCost);

        payload.put(GTM_Event.ECOMMERCE, ecommerce);

        GTMHelper.pushEvent(GTM_Event.TRANSACTION, payload);
    }

    /**
     * Card validation failures and transaction failures send the same two keys and differ only in
     * event name.
     */
    public static void cardValidationFailedEvent(String paymentMethod, String errorMessage) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.PAYMENT_METHOD, paymentMethod);
        map.put(GTM_TAG.ERROR_MESSAGE, errorMessage);

        GTMHelper.pushEvent(GTM_Event.PAYMENT_FAILED, map);
    }

    public static void transactionFailedEvent(String paymentMethod, String errorMessage) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.PAYMENT_METHOD, paymentMethod);
        map.put(GTM_TAG.ERROR_MESSAGE, errorMessage);

        GTMHelper.pushEvent(GTM_Event.TRANSACTION_FALIED, map);
    }

    /**
     * Forwards the reorder step, total and store unchanged under REORDER, with the total stored as
     * REORDER_VALUE.
     */
    public static void reOrderEvent(String step, String totalPrice, String storeId, String storeName) {
        Map<String, Object> map = new HashMap<>();
        map.put(GTM_TAG.ACTION_STEP, step);
        map.put(GTM_TAG.REORDER_VALUE, totalPrice);
        map.put(GTM_TAG.STORE_ID, storeId);
        map.put(GTM_TAG.STORE_NAME, storeName);

        GTMHelper.pushEvent(GTM_Event.REORDER, map);
    }

    /**
     * Pushes CLEAN_ECOMMERCE with ecommerce set to an empty string; each ecommerce method calls it
     * before building its own payload, so the previous ecommerce block is replaced before the next
     * one is pushed.
     */
    private static void cleanEcommerce() {
        GTMHelper.pushEvent(GTM_Event.CLEAN_ECOMMERCE, DataLayer.mapOf(GTM_Event.ECOMMERCE, ""));
    }
}
