/*
 * Event name strings passed as the first argument of GTMHelper.pushEvent. The fields are public,
 * static and not final, so any code can reassign them. GTMHelper reads TRANSACTION on every push
 * to decide whether to dispatch immediately, so changing that field changes the behaviour.
 */
package garvovik.intcart.util.tracking.gtagmanager;

public class GTM_Event {
    public static String APP_INSTALL = "appInstall";
    public static String OPEN_APP = "openApp";
    public static String OPEN_SCREEN = "openScreen";
    public static String APP_MESSAGE = "inAppMessage";
    public static String LOGIN = "login";
    public static String AUTO_LOGIN = "autoLogin";
    public static String LOGIN_FAILED = "loginFailed";
    public static String LOGOUT = "logOut";
    public static String REGISTER = "register";
    public static String REGISTER_FAILED = "registerFailed";
    public static String SING_UP = "signUp";
    public static String CHANGE_PASSWORD = "changePassword";
    public static String CHECK_ZIPCODE = "checkZipcode";
    public static String NOTIFY_ME = "notifyMe";
    public static String CHANGE_LOCATION = "changeLocation";
    public static String CHOOSE_STORE = "chooseStore";
    public static String SEARCH = "search";
    public static String APPLY_FILTER = "applyFilter";
    public static String REMOVE_FILTER = "removeFilters";
    public static String ADD_TO_CART = "addToCart";
    public static String REMOVE_TO_CART = "removeFromCart";
    /**
     * Holds the same string as GTM_TAG.CHECKOUT.
     */
    public static String CHECKOUT = "checkout";
    public static String ENTER_VOUCHER = "enterVoucher";
    /**
     * GTMHelper.pushEvent compares names to this with equals, and a match pushes the event and
     * then calls TagManager.dispatch.
     */
    public static String TRANSACTION = "transaction";
    public static String PAYMENT_FAILED = "cardValidationFailed";
    public static String REORDER = "reorder";
    public static String ECOMMERCE = "ecommerce";
    public static String PURCHASE = "purchase";
    public static String ACTION_FILED = "actionField";
    public static String PRODUCTS = "products";
    public static String REMOVE = "remove";
    /**
     * Differs from GTM_TAG.DELIVERY_DATES_LOADED, whose value is deliveryDatesLoaded, so the two
     * constants are not interchangeable.
     */
    public static String DELIVERY_DATES_LOADED = "deliveryDatesLoad";
    public static String DETAIL = "detail";
    public static String ADD = "add";
    public static String CLEAN_ECOMMERCE = "cleanEcommerce";
    public static String TRANSACTION_FALIED = "transactionFailed";
}
