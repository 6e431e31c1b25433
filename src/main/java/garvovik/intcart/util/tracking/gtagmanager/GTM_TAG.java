/*
 * Key strings for the attribute map that is handed to GTMHelper.pushEvent together with a
 * GTM_Event name. The map goes to DataLayer.pushEvent once the data layer exists, or waits in
 * GTMHelper's queue until then, so these strings are the keys the container's rules receive. Like
 * the event names, the fields are static and not final, so reassigning one changes the key for
 * every later push.
 */
package garvovik.intcart.util.tracking.gtagmanager;

public class GTM_TAG {
    public static String IS_CAMPAIGN = "isCampaign";
    public static String SOURCE = "source";
    /**
     * This is only the key for a campaign. GTMHelper.CAMPAIGN is a separate mutable value field
     * that starts as an empty string.
     */
    public static String CAMPAIGN = "campaign";
    public static String MEDIUM = "medium";
    public static String SHOP_COUNTRY = "shopCountry";
    public static String SHOP_CITY = "shopCity";
    public static String SHOP_ZIPCODE = "shopZipcode";
    public static String INSTALL_NETWORK = "installNetwork";
    public static String INSTALL_ADGROUP = "installAdgroup";
    public static String INSTALL_CAMPAIGN = "installCampaign";
    public static String INSTALL_CREATIVE = "installCreative";
    public static String TRANSACTION_ID = "transactionId";
    public static String TRANSACTION_TOTAL = "transactionTotal";
    public static String PAYMENT_METHOD = "paymentMethod";
    public static String DELIVERY_COST = "deliveryCost";
    public static String CURRENCY = "currencyCode";
    /**
     * Generic id key, distinct from PRODUCT_ID, CUSTOMER_ID and TRANSACTION_ID, which each use
     * their own key string.
     */
    public static String ID = "id";
    public static String AFFILIATION = "affiliation";
    public static String REVENUE = "revenue";
    public static String TAX = "tax";
    public static String SHIPPING = "shipping";
    public static String COUPON = "coupon";
    public static String NAME = "name";
    public static String PRICE = "price";
    public static String BRAND = "brand";
    public static String CATEGORY = "category";
    public static String VARIANT = "variant";
    public static String QUANTITY = "quantity";
    public static String CUSTOMER_ID = "customerId";
    public static String LOGIN_ERROR = "loginError";
    public static String REGISTER_ERROR = "registerError";
    public static String SUSCRIBER_ID = "suscriberId";
    public static String POSTCODE = "postCode";
    public static String USE_METHOD = "usedMethod";
    public static String DELIVERY_AREA = "deliveryArea";
    public static String STORE_ID = "storeId";
    public static String STORE_NAME = "storeName";
    public static String SEARCH_METHOD = "searchMethod";
    public static String SEARCHKEYWORD = "searchKeyword";
    public static String CART_QUANTITY = "cartQuantity";
    public static String CART_VALUE = "cartValue";
    public static String ERROR_MESSAGE = "errorMessage";
    public static String VOUCHER_CODE = "voucherCode";
    public static String VOUCHER_AMOUNT = "voucherAmount";
    public static String STEP = "step";
    /**
     * Holds the same string as GTM_Event.CHECKOUT, so this one text serves as both a key and an
     * event name.
     */
    public static String CHECKOUT = "checkout";
    public static String CHECKOUT_STEP = "checkoutStep";
    /**
     * Ends in Loaded, while GTM_Event.DELIVERY_DATES_LOADED ends in Load, so the two strings never
     * match.
     */
    public static String DELIVERY_DATES_LOADED = "deliveryDatesLoaded";
    public static String SCREEN_NAME = "screenName";
    public static String SCREEN_TYPE = "screenType";
    public static String LOADTIME = "loadTime";
    public static String VIEW_TYPE = "viewType";
    public static String BRAND_FILTER = "brandFilter";
    public static String SELECTION_FILTER = "selectionFilter";
    public static String OPTION_FILTER = "optionFilter";
    public static String NR_PRODUCTS = "nrProducts";
    public static String PRODUCT_ID = "productId";
    public static String LIST = "list";
    public static String ACTION_STEP = "actionStep";
    public static String REORDER_VALUE = "reorderValue";
    public static String ABOVE_MIN_VAL = "isAboveMinVal";
}
