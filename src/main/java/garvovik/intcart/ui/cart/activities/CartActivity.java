/*
 * Shows the shopping cart, keeps its list, totals and checkout button in step with the shared
 * Status state, and is the entry point to checkout. onCreate fills the CartAdapter from the local
 * database and refreshes the supplier's delivery time. After that, updateUI redraws counts, total,
 * visibility and button state from Status.cart, Status.currentSupplier and the adapter's price.
 * mofidyDeleteProduct changes a quantity in Status.cart at once and, for a logged-in user, also
 * sends it to the backend, then reloads through updateLocalCart. Checkout goes through checkCart,
 * whose server answer decides between opening the checkout screen, a synchronization dialog or an
 * error. Results from child screens come back through onActivityResult2 by request code and
 * usually mark this screen's result RESULT_OK so the caller knows the cart may have changed.
 */
package garvovik.intcart.ui.cart.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.controller.ProductBusiness;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.customview.CustomListView;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.TypefaceSpan;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.checkout.CheckOutInit;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.param.ItemCartParam;
import garvovik.intcart.service.checkout.init.CheckOutInitParam;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.service.supplier.DetailsParam;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.cart.adapters.CartAdapter;
import garvovik.intcart.ui.cart.dialog.DeliveryDialog;
import garvovik.intcart.ui.cart.dialog.SynchronizationDialog;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.more.help.HelpActivity;
import garvovik.intcart.ui.more.myaccount.MyAccountActivity;
import garvovik.intcart.ui.more.order.OrderActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.tracking.TrackEvent;

/*View.OnClickListener activity cart. Where the product items are shown and where is the
entrance for the checkout*/
public class CartActivity extends ABarActivity implements View.OnClickListener {

    /**
     * internetLayout holds the cart content and noInternetLayout the offline screen; the network
     * callbacks switch between them.
     */
    private LinearLayout internetLayout, informationLayout, noProductsLayout, reloadLayout;
    private SWTextView nameZipcode, numberArticle, articleText, nextDeliveryTime, totalPrice;
    private SWButton checkOutButton;
    private CustomListView listCart;
    private RelativeLayout noInternetLayout;
    private ImageView reloadImage;
    private CartAdapter cartAdapter;
    private DeliveryDialog deliveryDialog;
    private SynchronizationDialog synchronizationDialog;
    private ProgressWheel progressWheel;
    private View internetBorder;
    private SWTextView totalProductsTV;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs; totalProductsTV is taken from
     * cartItem's action view at the same time.
     */
    private MenuItem cartItem, moreItem;
    /**
     * Rebuilt on every delivery-time refresh; the regular font covers the delivery_cart prefix and
     * the light font covers the rest.
     */
    private Spannable deliverySpan;
    /**
     * Last successful checkout-init response; goToCheckout only navigates when this is non-null.
     */
    private CheckOutInit checkOutInit;

    /**
     * Starts the activity cart
     *
     * @param activity
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, CartActivity.class);
        // Started for a result so the caller receives what this screen passes to setResult. Many
        // paths set RESULT_OK whenever the cart or login state may have changed.
        activity.startActivityForResult(i, 2053);
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_cart);
        actionBar.setTitle(getString(R.string.title_cart));
        /*Init layouts*/
        noInternetLayout = (RelativeLayout) findViewById(R.id.noInternetLayout_noInternet);
        reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout_noInternet);
        reloadImage = (ImageView) findViewById(R.id.reloadImage_noInternet);
        /*Content*/
        internetLayout = (LinearLayout) findViewById(R.id.internetLayout_cart);
        nameZipcode = (SWTextView) findViewById(R.id.nameZipcodeTV_cart);
        numberArticle = (SWTextView) findViewById(R.id.numberArticles_cart);
        articleText = (SWTextView) findViewById(R.id.articleText_cart);
        totalPrice = (SWTextView) findViewById(R.id.totalPrice_cart);
        nextDeliveryTime = (SWTextView) findViewById(R.id.nextDeliveryTime_cart);
        checkOutButton = (SWButton) findViewById(R.id.checkoutButton_cart);
        informationLayout = (LinearLayout) findViewById(R.id.informationLayout_cart);
        listCart = (CustomListView) findViewById(R.id.list_cart);
        noProductsLayout = (LinearLayout) findViewById(R.id.noProductsLayout_cart);
        internetBorder = findViewById(R.id.internetBorder_cart);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel_cart);
        /*DIALOG FRAGMENTS*/
        synchronizationDialog = new SynchronizationDialog();
        deliveryDialog = new DeliveryDialog();
        /*LIST CART*/
        cartAdapter = new CartAdapter(new ArrayList<Product>(),CartActivity.this, listCart);
        listCart.setAdapter(cartAdapter);

        /*If current Supplier has the NextAvailableDeliveryTime the information about delivery is shown
        * Else a fallback text is shown*/
        if(Status.currentSupplier != null && Status.currentSupplier.getNextAvailableDeliveryTimes() != null){
            deliverySpan = new SpannableString(Status.currentSupplier.getNextAvailableDeliveryTimes(this));
            // The span limits assume the text is at least as long as the delivery_cart string. For
            // example, with a 10-character prefix and 30 characters of text, 0–10 is regular and
            // 10–30 is light.
            deliverySpan.setSpan(new TypefaceSpan(this,"Roboto-Regular.ttf" ), 0, getString(R.string.delivery_cart).length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            deliverySpan.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), getString(R.string.delivery_cart).length(), deliverySpan.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            nextDeliveryTime.setText(deliverySpan);

            /*Getting the delivery time of supplier*/
            SupplierBusiness.supplierDetails(new DetailsParam(Status.currentSupplier.getIdSupplier(),
                    Status.zipcode), new BusinessBackendListener<Supplier>() {
                @Override
                public void onServerSuccess(Supplier supplier) {
                    if (supplier != null && supplier.getNextAvailableDeliveryTimes() != null) {
                        //get the delivery time of supplier
                        Status.currentSupplier = supplier;
                        deliverySpan = new SpannableString(Status.currentSupplier.getNextAvailableDeliveryTimes(CartActivity.this));
                        deliverySpan.setSpan(new TypefaceSpan(getApplicationContext(),
                                        "Roboto-Regular.ttf"), 0,
                                getString(R.string.delivery_cart).length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        deliverySpan.setSpan(new TypefaceSpan(getApplicationContext(), "Roboto-Light.ttf"),
                                getString(R.string.delivery_cart).length(),
                                deliverySpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        nextDeliveryTime.setText(deliverySpan);
                    }
                }
            });
        }else{
            // Reached when there is no supplier or its delivery-times getter returns null. A
            // supplier's context-based text is still used; without a supplier the fixed fallback
            // string is shown.
            nextDeliveryTime.setText(Status.currentSupplier != null ? Status.currentSupplier.getNextAvailableDeliveryTimes(this) : "Currently no time slot available");
        }

        //Getting the products in the cart from the sqlite database, if exist products in the cart
        if(Status.cart.size() > 0){
            CartBussiness.getProductCartSortBD(new BusinessDatabaseListener<List<Product>>() {
                @Override
                public void onDatabaseSuccess(List<Product> results) {
                    cartAdapter.setItems(results);
                    updateUI();
                    TrackEvent.screenView("Cart", "Cart", loadTime, "");
                    TrackEvent.cartScreen(results, cartAdapter.getPriceCart());
                }
            });
        }else{
            updateUI();
            TrackEvent.screenView("Cart", "Cart", loadTime, "");
            // With an empty cart, tracking sends an empty list and a "0" total without touching
            // the database.
            TrackEvent.cartScreen(new ArrayList<Product>(), "0");
        }

        /*SET ONCLICK LISTENERS*/
        checkOutButton.setOnClickListener(this);
        informationLayout.setOnClickListener(this);
        reloadLayout.setOnClickListener(this);

    }

    /**Detects if internet is available
     *
     */
    @Override
    public void onNetworkAvailable() {
        // Restores the content and lets updateUI recompute list, empty-state and button
        // visibility, which onNetworkUnavailable does not undo itself.
        internetLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        updateUI();
    }

    /**Detects if internet is unavailable
     *
     */
    @Override
    public void onNetworkUnavailable() {
        // Also called from updateUI when isInternet() is false, so an offline redraw always ends
        // on this screen.
        noInternetLayout.setVisibility(View.VISIBLE);
        internetBorder.setVisibility(View.VISIBLE);
        internetLayout.setVisibility(View.GONE);
    }

    /**Retries the checkout
     *
     */
    @Override
    public void onRetryDialog() {
        // Repeats the whole checkout flow, including the "Checkout Started" tracking event and the
        // login check.
        onClickCheckout();
    }

    /**Reloads the cart from the database cart table and updates the price and UI
     *
     */
    public void updateLocalCart() {
        // The spinner replaces both the list and the empty-state view until the reload finishes.
        // updateUI hides the spinner again only when a supplier is set and the device is online.
        progressWheel.setVisibility(View.VISIBLE);
        listCart.setVisibility(View.GONE);
        noProductsLayout.setVisibility(View.GONE);

        CartBussiness.getSupplierCartDB(Config.SUPPLIER_ID, new BusinessDatabaseListener<List<ItemCart>>() {
            @Override
            public void onDatabaseSuccess(List<ItemCart> itemList) {
                // Status.cart is cleared and rebuilt from the stored rows for Config.SUPPLIER_ID,
                // so entries missing from the database disappear from the in-memory cart. Rows are
                // added with putNoBD rather than put, which mofidyDeleteProduct uses.
                Status.cart.clear();
                /*Iterates on the results (List<ItemCart>) to add them to the cart*/
                for (ItemCart itemCart : itemList) {
                    Status.cart.putNoBD(itemCart.getSourceSku(),itemCart.getQuantity());
                }

                /*If cart contains items, them are shown to the user. Else, the cart is empty*/
                if (Status.cart.size() > 0) {
                    ProductBusiness.getProductCartDB(new BusinessDatabaseListener<List<Product>>() {

                        @Override
                        public void onDatabaseSuccess(List<Product> results) {
                            cartAdapter.setItems(results);
                            progressWheel.setVisibility(View.GONE);
                            updateUI();
                        }
                    });
                } else {
                    //show no products
                    updateUI();
                }
            }
        });
    }

    /**UI update of the product items on the cart, the delivery zip code and price
     *
     */
    private void updateUI() {
        // Without a current supplier nothing is redrawn, because the header, minimum order and
        // button label all depend on it.
        if(Status.currentSupplier != null) {
            nameZipcode.setText(Status.zipcode + " - " + Status.currentSupplier.getNameCompany());
            //Update total number of articles in the cart
            numberArticle.setText(Integer.toString(Status.cart.size()));
            // Cart sizes 0 and 1 use the singular label; anything above 1 uses the plural.
            articleText.setText(getString(Status.cart.size() > 1 ? R.string.articles_cart : R.string.article_cart));
            //Update Total Prices
            totalPrice.setText(SWUtil.priceFormat(cartAdapter.getPriceCartFloat()));

            // The totals above are updated even offline; only the list, badge and button state are
            // skipped.
            if (!isInternet()) {
                onNetworkUnavailable();
            } else {
                progressWheel.setVisibility(View.GONE);
                //Visibility of Products (Adapter)
                listCart.setVisibility(Status.cart.size() > 0 ? View.VISIBLE : View.GONE);
                noProductsLayout.setVisibility(Status.cart.size() > 0 ? View.GONE : View.VISIBLE);
                // totalProductsTV is null until the options menu has been created, so early
                // redraws skip the badge.
                if (totalProductsTV != null) {
                    if (Status.cart.size() != 0) {
                        totalProductsTV.setText(Integer.toString(Status.cart.size()));
                        totalProductsTV.setVisibility(View.VISIBLE);
                    } else {
                        totalProductsTV.setVisibility(View.GONE);
                    }
                }

                //Visibility of Checkout Button
                if (Status.currentSupplier.getMinOrderTotal() <= cartAdapter.getPriceCartFloat()) {
                    checkOutButton.setText(getString(R.string.check_out_cart));
                    checkOutButton.setEnabled(true);
                } else {
                    checkOutButton.setText(getString(R.string.minimun_order_cart) + " " + SWUtil.priceFormat(Status.currentSupplier.getMinOrderTotal()));
                    checkOutButton.setEnabled(false);
                }
                cartAdapter.notifyDataSetChanged();
            }
        }
    }

    /**Detect the click of the widgets and executes the methods asigned
     */
    @Override
    public void onClick(View v) {
        // Compares view ids, so any other view registered with this listener is ignored.
        if (v.getId() == R.id.checkoutButton_cart) {
            onClickCheckout();
        } else if (v.getId() == R.id.informationLayout_cart) {
            onClickInformation();
        } else if(v.getId() == R.id.reloadLayout_noInternet){
            onClickReload();
        }
    }

    /**If the user is loged in, checkCart is called. Else it calls the mehtod gotToAccount()
     */
    private void onClickCheckout() {
        // Tracked before the login check, so the event is recorded even when the user is sent to
        // the account screen instead.
        TrackEvent.checkoutProducts("1 - Checkout Started", 1, cartAdapter.getItems());
        // Without a logged-in user the checkout request is never sent; the account screen receives
        // the cart price instead.
        if(Status.user == null) {
            gotToAccount();
        } else {
            checkCart();
        }
    }

    /**
     Send to the server if everything at the moment of checkout is correct
     */
    private void checkCart() {
        // The request carries the supplier id, the adapter's total as a string and the current
        // order from Status.cart. The server answer decides what happens next.
        CheckOutInitParam checkOutInitParam = new CheckOutInitParam();
        checkOutInitParam.setSupplierId(Status.currentSupplier.getIdSupplier());
        checkOutInitParam.setGrandTotal(cartAdapter.getPriceCart());
        checkOutInitParam.setOrder(Status.cart.getCart());

        CheckOutBusiness.initCheckOut(checkOutInitParam, new BusinessBackendListener<CheckOutInit>() {
            @Override
            public void onStart() {
                // onStart and onFinish wrap the request with the loader, so the loader is hidden
                // on both success and failure.
                showLoader();
            }

            @Override
            public void onServerSuccess(CheckOutInit pCheckOutInit) {
                // Stored before goToCheckout, which reads this field and does nothing while it is
                // null.
                checkOutInit = pCheckOutInit;
                //if everything fine
                updateLocalCart();
                setResult(RESULT_OK);

                if (checkOutInit.getMessages() == null) {
                    goToCheckout();
                } else {
                    String message = checkOutInit.getMessages().getNotice();
                    // A changed grand total only warns the user and continues to checkout. A
                    // changed item count opens the synchronization dialog and stays on the cart.
                    // Any other notice continues to checkout.
                    if (message.equals("GRAND_TOTAL_CHANGED_AFTER_RECALCULATION")) {
                        SWToast.shortToast(getString(R.string.changeGrandTotal_cart));
                        //executes method goToCheckout();
                        goToCheckout();
                    } else if (message.equals("ITEM_COUNT_CHANGED_AFTER_RECALCULATION")) {
                        //show dialog synchronization
                        openDialogFragment(synchronizationDialog);
                    } else {
                        //executes method goToCheckout();
                        goToCheckout();
                    }
                }
            }

            @Override
            public void onFailure(Failure failure) {
                // Only ErrorMessage bodies are examined for an error code; every other failure
                // shows the general error.
                if (failure.getResponseObject() instanceof ErrorMessage) {
                    String error = ((ErrorMessage) failure.getResponseObject()).getMessages().getError();

                    if (error.equals("UNAUTHORIZED")) {
                        // An unauthorized answer logs the user out and opens the account screen
                        // with an empty string instead of the cart price.
                        AccountBusiness.logout();
                        AccountActivity.startActivity(CartActivity.this, "");
                    } else if (error.equals("GRAND_TOTAL_BELLOW_MINIMUM")) {
                        //show alert
                        setResult(RESULT_OK);
                        // Below-minimum means the server's total is under the supplier minimum.
                        // The cart is reloaded so updateUI disables the button and shows the
                        // minimum again.
                        SWToast.shortToast(getString(R.string.bellowMinimum_checkout4));
                        updateLocalCart();
                    } else {
                        /*if there is an error in the server or in the database shows a message*/
                        showGeneralError();
                    }
                } else {
                    /*if there is an error in the server or in the database shows a message*/
                    showGeneralError();
                }
            }

            @Override
            public void onFinish() {
                hideLoader();
            }
        });
    }

    /**
     * Starts the checkout activity
     */
    public void goToCheckout() {
        // Guards against being called before any successful checkCart, for example after the
        // synchronization dialog.
        if(checkOutInit != null){
            CheckOutActivity.startActivity(this, checkOutInit);
        }
    }

    /**
     * Starts the account activity
     */
    private void gotToAccount() {
        // Passes the cart total as the adapter's price string; the menu path below passes null and
        // the unauthorized path passes an empty string.
        AccountActivity.startActivity(CartActivity.this, cartAdapter.getPriceCart());
    }

    /**
     * Opens delivery dialog info
     */
    private void onClickInformation() {
        // The delivery dialog is opened only when the supplier has a delivery fee; otherwise a
        // toast explains there is none.
        if (Status.currentSupplier.getDeliveryFee() != null) {
            openDialogFragment(deliveryDialog);
        } else {
            SWToast.shortToast(getString(R.string.noDeliveryFee_cart));
        }
    }

    /**
     Executes when the user touches the image NoInternet on the screen
     */
    private void onClickReload() {
        // The image is only visible while the rotation runs and is hidden again in onAnimationEnd.
        reloadImage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        // A repeat count of 4 means the rotation plays five times in total.
        animation.setRepeatCount(4);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the layout for the duration of the animation means taps during the
                // spin cannot start a second animation.
                reloadLayout.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reloadImage.setVisibility(View.GONE);
                reloadLayout.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        reloadImage.startAnimation(animation);
    }

    public void onClickHomeAB(View v) {
        finish();
    }

    public void onClickSearchAB(View v) {
        SearchActivity.startActivity(CartActivity.this);
    }

    public void onClickCartAB(View v) {
    }

    @Override
    public void onClickArrowAB(View v) {
    }

    @Override
    public void onClickXAB(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart_actionbar, menu);
        // cartItem must have an action view containing the badge id; totalProductsTV is looked up
        // from it immediately.
        cartItem = menu.findItem(R.id.cart_cart_actionbar);
        moreItem = menu.findItem(R.id.more_cart_actionbar);
        /**Shows the number of products on the cart*/
        totalProductsTV = (SWTextView) cartItem.getActionView().findViewById(R.id.number_cartIconSelected);
        // Offline, the badge is hidden. Online with an empty cart, its visibility is left as the
        // layout defines it, and updateUI hides it on the next redraw.
        if(!isInternet()) {
            totalProductsTV.setVisibility(View.GONE);
        }else{
            if (Status.cart.size() != 0) {
                totalProductsTV.setText(Integer.toString(Status.cart.size()));
                totalProductsTV.setVisibility(View.VISIBLE);
            }
        }
        // Must run after moreItem is assigned above, because loadMoreButton reads its action view.
        loadMoreButton();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the more buton
     */
    private void loadMoreButton(){
        MenuItemCompat.getActionView(moreItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check happens at click time, so the correct popup is shown even when
                // the login state changed after the listener was attached.
                if(Status.user != null) {
                    showLoginPopup(v);
                }else{
                    showNoLoginPopup(v);
                }
            }
        });
    }

    /**
     * Shows Popup menu
     * @param v
     */
    private void showLoginPopup(View v){
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.login_submenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true only for ids this menu handles; unknown items fall through as not
                // consumed.
                boolean res = false;
                switch (item.getItemId()) {
                    case R.id.orders_submenu_login:
                        OrderActivity.startActivity(CartActivity.this);
                        res = true;
                        break;
                    case R.id.account_submenu_login:
                        MyAccountActivity.startActivity(CartActivity.this);
                        res = true;
                        break;
                    case R.id.help_submenu_login:
                        HelpActivity.startActivity(CartActivity.this);
                        res = true;
                        break;
                    case R.id.logout_submenu_login:
                        // Logout is only allowed online; it reuses onResultMyAccount, which shows
                        // the sign-out toast, logs out and empties the list.
                        if(isInternet()){
                            onResultMyAccount();
                        }else{
                            SWToast.shortToast(getString(R.string.noConnection_noInternet));
                        }
                        res = true;
                        break;
                    default:
                        break;
                }
                return res;
            }
        });
        popup.show();
    }

    /**
     * Show not login pop up
     * @param v
     */
    private void showNoLoginPopup(View v){
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.no_login_submenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean res = false;
                switch (item.getItemId()) {
                    case R.id.account_submenu_nologin:
                        // Opens the account screen with null, unlike the checkout path, which
                        // passes the cart price.
                        AccountActivity.startActivity(CartActivity.this, null);
                        res = true;
                        break;
                    case R.id.help_submenu_nologin:
                        HelpActivity.startActivity(CartActivity.this);
                        res = true;
                        break;
                    default:
                        break;
                }
                return res;
            }
        });
        popup.show();
    }

    /**
     * Modification of the amount of items on the shopping cart
     *
     * @param product
     * @param number
     */
    public void mofidyDeleteProduct(final Product product, int number) {
        // The result is marked RESULT_OK before anything else, so the caller refreshes even if the
        // server update later fails.
        setResult(RESULT_OK);
        if(Status.user != null){
            // Only logged-in users trigger a server call. The local changes below run for everyone
            // right after the request starts, without waiting for it.
            CartParam cartParam = new CartParam(new ItemCartParam(product.getSourceSku(), number));
            if (number != 0) {
                CartBussiness.updateProduct(cartParam, Status.cart.get(product.getSourceSku()),
                        new BusinessBackendListener<List<ItemCart>>() {

                            @Override
                            public void onServerSuccess(List<ItemCart> object) {
                                if (object != null) {
                                    SWToast.shortToast(getString(R.string.updatedToast_cart));
                                    // A successful update reloads the cart from the database
                                    // instead of trusting the local change.
                                    updateLocalCart();
                                }
                            }

                            @Override
                            public void onFailure(Failure failure) {
                                SWToast.shortToast(getString(R.string.error_product, product.getName()));
                                //revert in UI
                                updateUI();
                            }

                        });
            } else {//delete
                // A server delete is only requested for skus still in Status.cart.
                if (Status.cart.containsKey(product.getSourceSku())) {
                    CartBussiness.deleteProduct(product.getSourceSku(), Status.cart.get(product.getSourceSku()),
                            new BusinessBackendListener<List<ItemCart>>() {

                                @Override
                                public void onServerSuccess(List<ItemCart> object) {
                                    if (object != null) {
                                        SWToast.shortToast(getString(R.string.updatedToast_cart));
                                        updateLocalCart();
                                    }
                                }

                                @Override
                                public void onFailure(Failure failure) {
                                    SWToast.shortToast(getString(R.string.error_product, product.getName()));
                                    //revert in UI
                                    cartAdapter.addItem(product);
                                    updateUI();
                                }

                            });
                }
            }
        }
        if(number != 0){
            // The difference is taken against the stored quantity before it is overwritten. With 3
            // stored and 5 requested, +2 goes to addToCart; with 1 requested, −2 is negated and 2
            // goes to removeToCart. An unchanged quantity reports removing 0.
            int difference = number - Status.cart.get(product.getSourceSku());
            Status.cart.put(product.getSourceSku(), number);

            if(difference > 0){
                TrackEvent.addToCart(this, product, difference);
            }else {
                TrackEvent.removeToCart(this, product, difference * -1);
            }
        }else{
            // The quantity is read before removal so tracking reports how many units left the
            // cart; an unknown sku reports 0.
            int quantity = 0;
            if(Status.cart.containsKey(product.getSourceSku())){
                quantity = Status.cart.get(product.getSourceSku());
            }
            Status.cart.remove(product.getSourceSku());
            cartAdapter.removeItem(product);
            TrackEvent.removeToCart(this, product, quantity);
        }
        // Redraws right away with the local values; a logged-in user sees a second redraw after
        // the server callback reloads the cart.
        updateUI();
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Request codes without a case are ignored, and most cases act only on RESULT_OK.
        switch (requestCode) {
            case 3843:
                if (resultCode == RESULT_OK) {
                    onResultSearch();
                }
                break;
            case AccountActivity.ACCOUNT_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    onResultAccount(data);
                }
                break;
            case 8320:
                if (resultCode == RESULT_OK) {
                    onResultMyAccount();
                }
                break;
            case 9853:
                   // RESULT_OK closes the cart and passes OK upward. A cancel keeps the cart open,
                   // marks it changed and reloads it from the database.
                   if(resultCode == RESULT_OK) {
                       setResult(RESULT_OK);
                       finish();
                   } else if(resultCode == RESULT_CANCELED){
                       setResult(RESULT_OK);
                       updateLocalCart();
                   }
                break;
            case 7564:
                // Order data is forwarded to this screen's caller, so it must be present.
                if (resultCode == RESULT_OK && data != null) {
                    onOrder(data);
                }
                break;
            case 3052:
                if(resultCode == RESULT_OK) {
                    Intent i = new Intent();
                    // The QUIT extra is passed on to this screen's caller together with RESULT_OK
                    // before closing.
                    i.putExtra("QUIT", true);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
        }
    }

    /**
     * Executes when any activity with intent file returns RESULT_OK
     * @param data
     */
    private void onResultAccount(Intent data) {
        // After an account change the cart is reloaded and the more button is rebound, so the next
        // tap on it offers the popup that fits the new login state.
        setResult(RESULT_OK);
        updateLocalCart();
        loadMoreButton();

        //Error at initializing the checkout from logging account activity
        if (data != null) {
            // An ERROR_ORDER_INIT extra set to true means checkout initialization failed after
            // logging in; the general error is shown then.
            if(data.hasExtra("ERROR_ORDER_INIT")){
                if(data.getBooleanExtra("ERROR_ORDER_INIT", false)){
                    showGeneralError();
                }
            }
        }
    }

    /**
     * Executes when any activity with intent file returns RESULT_OK if the result comes from the my Account activity
     */
    private void onResultMyAccount() {
        SWToast.shortToast(getString(R.string.signoutToast_account));
        setResult(RESULT_OK);
        // Logs out and empties the adapter, so the next redraw shows a zero total. Status.cart is
        // not cleared here.
        AccountBusiness.logout();
        cartAdapter.setItems(new ArrayList<Product>());
        updateUI();
    }

    /**
     * Executes when any activity with intent file returns RESULT_OK if the result comes from the Search activity
     */
    private void onResultSearch() {
        setResult(RESULT_OK);
        // Products are reloaded from the database only when the cart has entries; otherwise
        // updateUI shows the empty state.
        if(Status.cart.size() > 0){
            ProductBusiness.getProductCartDB(new BusinessDatabaseListener<List<Product>>() {
                @Override
                public void onDatabaseSuccess(List<Product> results) {
                    cartAdapter.setItems(results);
                    updateUI();
                }
            });
        }else{
            updateUI();
        }
    }

    /**
     * Executes when any activity with intent file returns RESULT_OK if the result comes from the other activity
     */
    private void onOrder(Intent data) {
        // The cart is reloaded and the received intent is passed on as this screen's result.
        updateLocalCart();
        setResult(RESULT_OK, data);
    }


}
