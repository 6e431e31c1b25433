package garvovik.intcart.util.tracking;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.checkout.Voucher;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.tracking.accengage.AccengageTrack;
import garvovik.intcart.util.tracking.adjust.SWAdjust;
import garvovik.intcart.util.tracking.gtagmanager.GtmTrack;

/**
 * Utility class track
 * events in different tracking services
 *
 *
 */
public class TrackEvent {

    /**
     * Track  lauchPush event in Analytics services
     */
    public static void launchPush() {
        GtmTrack.launchAppPushEvent();
    }

    /**
     * Track lauch event in Analytics services
     */
    public static void launch() {
        // Sends elapsed milliseconds since Status.appStart as text. For example, appStart 1000 and
        // now 3500 gives "2500".
        SWAdjust.launchEvent(Long.toString(System.currentTimeMillis() - Status.appStart));
        GtmTrack.lauchEvent();
    }

    /**
     * Track screen view event in Analytics services
     * @param screenName the screen seen by the user
     * @param screenType the type of the screen
     * @param loadTime screen load time
     * @param viewType the type of view
     */
    public static void screenView(String screenName, String screenType, long loadTime, String viewType) {
        GtmTrack.screenEvent(screenName, screenType, loadTime, viewType);
    }

    /**
     * Track login event in Analytics services
     */
    public static void login() {
        SWAdjust.loginEvent();
        GtmTrack.loginEvent();
    }

    /**
     * Track autologin event in Analytics services
     */
    public static void autologin() {
        GtmTrack.autologinEvent();
    }

    /**
     * Track failed login event in Analytics services
     */
    public static void loginFailed(String cause) {
        GtmTrack.failedloginEvent(cause);
    }

    /**
     * Track register event in Analytics services
     */
    public static void register() {
        SWAdjust.signUpEvent();
        GtmTrack.registrationEvent();
    }

    /**
     * Track failed registration event in Analytics services
     */
    public static void registerFailed(String cause) {
        GtmTrack.registrationFailedEvent(cause);
    }

    /**
     * Track logout event in Analytics services
     */
    public static void logout() {
        SWAdjust.logoutEvent();
        GtmTrack.logoutEvent();
    }

    /**
     * Track change password event in Analytics services
     */
    public static void changePassword() {
        GtmTrack.changePasswordEvent();
    }

    /**
     * Track news letter event in Analytics services
     * @param subcriberId the subscriber id
     */
    public static void newsLetter(String subcriberId) {
        GtmTrack.newsLetterEvent(subcriberId);
    }
    /**
     * Track set zipcode event in Analytics services
     * @param zipcode the zip code entered
     * @param useMethod zipcode obtain methos
     * @param deliveryArea delivery area of the zipcode
     * @param city city of the zip code
     */
    public static void zipcode(String zipcode, String useMethod, String deliveryArea, String city) {
        GtmTrack.zipcodeEvent(zipcode, useMethod, deliveryArea, city);
        SWAdjust.locationEvent();
    }

    public static void notify(String zipcode) {
        GtmTrack.notifyEvent(zipcode);
    }

    /**
     * The store name goes to Adjust and Accengage; GTM receives both id and name.
     */
    public static void chooseStore(Context context, String storeId, String store) {
        SWAdjust.chooseStoreEvent(store);
        GtmTrack.chooseStoreEvent(storeId, store);
        AccengageTrack.storeTrack(context, store);
    }

    public static void catalogScreen(String screenName, long loadTime, String keyword, List<Product> products, String categoryName, String categoryId) {
        // products must be non-null. Its size is sent as text.
        GtmTrack.catalogScreenEvent(screenName, loadTime, keyword, Integer.toString(products.size()));

        // The Adjust listing event is sent only when a category name is present.
        if (StringUtil.noNullOrEmpty(categoryName)) {
            // Builds "[sku1,sku2]". The trailing comma is dropped only when there are products, so
            // an empty list gives "[]".
            String product_list = "[";
            for (Product p : products) {
                product_list += p.getSourceSku() + ",";
            }
            if (products.size() > 0)
                product_list = product_list.substring(0, product_list.length() - 1);

            product_list = product_list + "]";
            SWAdjust.viewListingEvent(product_list, categoryName, categoryId);
        }
    }

    /**
     * Track search event in Analytics services
     * @param searchSuggestion the search suggestion
     * @param searchKey key words in search
     */
    public static void searchEvent(String searchSuggestion, String searchKey) {
        SWAdjust.searchEvent(searchKey);
        GtmTrack.searchEvent(searchSuggestion, searchKey);
    }

    public static void productDetailScreen(String whereCome, long loadTime, Product product, int quantity) {
        GtmTrack.productDetailsEvent(whereCome, loadTime, product, Integer.toString(quantity));
        SWAdjust.viewProductEvent(product.getSourceSku(), SWUtil.get2Decimals(product.getPrice()), product.getBrand());
    }

    public static void cartScreen(List<Product> products, String totalPrice) {
        // Each entry takes its price from the product and its quantity from Status.cart, keyed by
        // SKU.
        String product_list = "[";
        for (Product p : products) {
            product_list += "{sku:" + p.getSourceSku() + ",price:" + SWUtil.get2Decimals(p.getPrice()) + ",currency:" + Config.getCurrencyISO() + ",quantity:" + String.valueOf(Status.cart.get(p.getSourceSku())) + "},";
        }
        if (products.size() > 0)
            product_list = product_list.substring(0, product_list.length() - 1);

        product_list = product_list + "]";
        SWAdjust.viewCart(product_list, totalPrice);
    }

    public static void checkoutProducts(String checkoutStep, int step, List<Product> products) {
        List<ItemCart> itemsCart = new ArrayList<>();

        for (Product prod : products) {
            ItemCart item = new ItemCart();
            item.setProductDetails(prod);
            // Items whose SKU is not in Status.cart keep the ItemCart default quantity.
            if (Status.cart.containsKey(prod.getSourceSku()))
                item.setQuantity(Status.cart.get(prod.getSourceSku()));
            itemsCart.add(item);
        }
        GtmTrack.checkoutEvent(checkoutStep, step, itemsCart);
    }

    /**
     * Track checkout event in Analytics services
     * @param checkoutStep the checkout step
     * @param step number of the step in checkout
     */
    public static void checkout(String checkoutStep, int step, List<ItemCart> itemsCart) {
        GtmTrack.checkoutEvent(checkoutStep, step, itemsCart);
    }

    /**
     * Track delivery dates event in Analytics services
     * @param isDelivery true if the dates are for delivery
     */
    public static void deliveryDatesLoaded(boolean isDelivery) {
        GtmTrack.deliveryDatesLoadedEvent(Boolean.toString(isDelivery));
    }

    /**
     * Track payment event in Analytics services
     * @param checkoutStep the checkout step
     * @param step number of the step in checkout
     */
    public static void choosePayment(String paymentMethod, String checkoutStep, int step, List<ItemCart> itemsCart, Voucher voucher, float totalCart) {
        GtmTrack.choosePaymentEvent(paymentMethod, checkoutStep, step, itemsCart);
        // Builds one entry per item with SKU, price, currency and quantity.
        String product_list = "[";
        for (ItemCart itemCart : itemsCart) {
            product_list += "{sku:" + itemCart.getSourceSku() + ",price:" + SWUtil.get2Decimals(itemCart.getProductDetails().getPrice()) + ",currency:" + Config.getCurrencyISO() + ",quantity:" + itemCart.getQuantity() + "},";
        }
        // itemsCart must hold at least one item, since the last character is always removed here.
        product_list = product_list.substring(0, product_list.length() - 1);
        product_list = product_list + "]";
        // The voucher is reported only as present or absent, as "true"/"false".
        SWAdjust.transactionConfirmation(product_list, voucher != null ? "true" : "false", SWUtil.get2Decimals(totalCart));
    }

    /**
     * Track voucher event in Analytics services
     * @param voucherCode the voucher used by user
     */
    public static void voucher(Voucher voucherCode) {
        // voucherCode must be non-null.
        GtmTrack.voucherEvent(voucherCode.getCouponCode(), voucherCode.getCouponMoneyValue());
    }

    /**
     * Track customer event in Analytics services
     * @param store store of order
     * @param transactionId transaction id of order
     * @param transactionValue value of order
     */
    public static void customer(String store, String transactionId, String transactionValue) {
        SWAdjust.customerEvent(store, transactionId, transactionValue);
    }

    /**
     * Track transaction event in Analytics services
     * @param store store name
     * @param transactionId transaction id
     * @param itemsCart list of order items
     * @param transactionValue total order value
     * @param paymentMethod method of payment to order
     * @param coupon coupon used
     * @param newsLetter newsletter value
     * @param date order delivery date
     * @param deliveryTime order delivery time
     * @param deliveryFee order delivery fee
     */
    public static void sale(Context context, String store, String transactionId, List<ItemCart> itemsCart, float transactionValue, String paymentMethod, Voucher coupon, String newsLetter, Date date, String deliveryTime, String deliveryFee) {
        String product_list = "[";
        for (ItemCart itemCart : itemsCart) {
            product_list += itemCart.getSourceSku() + ",";
        }
        // itemsCart must hold at least one item, since the last character is always removed here.
        product_list = product_list.substring(0, product_list.length() - 1);
        product_list = product_list + "]";
        // Delivery date as day.month.four-digit year, for example "05.03.…".
        String delDate = DateFormat.format("dd.MM.yyyy", date).toString().replace("-", ".");
        // Adjust gets "yes"/"no" for the coupon, while GTM gets the coupon code or an empty
        // string.
        SWAdjust.saleEvent(store, transactionId, product_list, transactionValue, paymentMethod, coupon != null ? "yes" : "no", newsLetter, delDate, deliveryTime, deliveryFee);
        GtmTrack.transactionEvent(transactionId, paymentMethod, transactionValue, deliveryFee, coupon != null ? coupon.getCouponCode() : "", itemsCart);
        AccengageTrack.purchaseTrack(context, transactionId, transactionValue, itemsCart);
        AccengageTrack.lastOrderDateTrack(context);
        AccengageTrack.lastOrderValueTrack(context, transactionValue);
    }

    /**
     * Track failed card validation event in Analytics services
     * @param paymentMethod method of payment used in order
     * @param error message reported
     */
    public static void cardValidationFailed(String paymentMethod, String error) {
        GtmTrack.cardValidationFailedEvent(paymentMethod, error);
    }

    /**
     * Track failed transaction event in Analytics services
     * @param paymentMethod method of payment used in order
     * @param error message reported
     */
    public static void transactionFailed(String paymentMethod, String error) {
        GtmTrack.transactionFailedEvent(paymentMethod, error);
    }

    /**
     * Track add product to cart event
     * in Analytics services
     */
    public static void addToCart(final Context context, final Product pProduct, final int quantity) {
        // Adjust and Accengage are notified at once. The GTM event waits for the cart read below.
        SWAdjust.addToCartEvent(pProduct.getSourceSku(), SWUtil.get2Decimals(pProduct.getPrice()), Integer.toString(quantity));
        AccengageTrack.cartTrack(context, pProduct.getSourceSku(), pProduct.getPrice(), quantity);
        // Cart totals are computed after the database callback, so the GTM add-to-cart event is
        // sent later than the events above.
        CartBussiness.getProductCartSortBD(new BusinessDatabaseListener<List<Product>>() {
            @Override
            public void onDatabaseSuccess(List<Product> products) {
                int numberItemsCart = 0;
                float valueCart = 0;
                for (Product product : products) {
                    // Null products and products not in Status.cart are skipped. Quantities come
                    // from Status.cart. For example, 2 × 1.50 plus 1 × 3.00 gives 3 items and a
                    // value of 6.00.
                    if (product != null && Status.cart.containsKey(product.getSourceSku())) {
                        int quantityPurchased = Status.cart.get(product.getSourceSku());
                        valueCart += quantityPurchased * product.getPrice();
                        numberItemsCart += quantityPurchased;
                    }
                }
                // The last argument is true once the cart value reaches the current supplier's
                // minimum order total (>=). Status.currentSupplier must be non-null here.
                GtmTrack.addToCartEvent(Integer.toString(numberItemsCart), SWUtil.get2Decimals(valueCart), pProduct, Integer.toString(quantity), valueCart >= Status.currentSupplier.getMinOrderTotal());
                AccengageTrack.cartValueTrack(context, valueCart);
                AccengageTrack.cartDateTrack(context);
            }
        });
    }

    /**
     * Track delete product from cart event
     * in Analytics services
     */
    public static void removeToCart(final Context context, final Product pProduct, final int quantity) {
        SWAdjust.removeToCartEvent(pProduct.getSourceSku(), SWUtil.get2Decimals(pProduct.getPrice()), Integer.toString(quantity));
        // Same totals as addToCart, computed after the database read, but with no minimum-order
        // flag.
        CartBussiness.getProductCartSortBD(new BusinessDatabaseListener<List<Product>>() {
            @Override
            public void onDatabaseSuccess(List<Product> products) {
                int numberItemsCart = 0;
                float valueCart = 0;
                for (Product product : products) {
                    if (product != null && Status.cart.containsKey(product.getSourceSku())) {
                        int quantityPurchased = Status.cart.get(product.getSourceSku());
                        valueCart += quantityPurchased * product.getPrice();
                        numberItemsCart += quantityPurchased;
                    }
                }
                GtmTrack.removeToCartEvent(Integer.toString(numberItemsCart), SWUtil.get2Decimals(valueCart), pProduct, Integer.toString(quantity));
                AccengageTrack.cartValueTrack(context, valueCart);
            }
        });
    }

    /**
     * Track re-order event in Analytics services
     * @param step reorder step
     * @param totalPrice value of order
     * @param storeId store code
     * @param storeName store name
     */
    public static void reorder(String step, String totalPrice, String storeId, String storeName) {
        GtmTrack.reOrderEvent(step, totalPrice, storeId, storeName);
    }

    /**
     * Only Accengage receives the rating.
     */
    public static void rateApp(Context context, String rate) {
        AccengageTrack.ratingTrack(context, rate);
    }
}
