/*
 * Runs the supermarket screen. onCreate reads optional deep-link extras. Each time the network
 * becomes available, or on a retry, the screen rebuilds Status.cart from the stored cart rows and
 * fetches the category tree. For a logged-in user the tree is prefixed with a "Previous orders"
 * category built from past products. The chosen top-level category is turned into child tabs on a
 * DatabaseTask and handed to the product fragment, which can also start a first-run tutorial
 * overlay. A second container slides in and out holding the supplier and zipcode fragments, while
 * the action bar, popups and activity results change the shared Status cart and user state.
 */
package garvovik.intcart.ui.supermarket;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import it.sephiroth.android.library.widget.HListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.common.util.ScreenUtil;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.CategoryBusiness;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.database.dao.CategoryDao;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supermarket.FragType;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.param.ItemCartParam;
import garvovik.intcart.service.product.param.ProductParam;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.more.help.HelpActivity;
import garvovik.intcart.ui.more.help.ReferFriendActivity;
import garvovik.intcart.ui.more.myaccount.MyAccountActivity;
import garvovik.intcart.ui.more.order.OrderActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.adapters.CategoryAdapter;
import garvovik.intcart.ui.supermarket.adapters.HorizontalTabsAdapter;
import garvovik.intcart.ui.supermarket.fragments.ProductListFragment;
import garvovik.intcart.ui.supermarket.fragments.SupplierFragment;
import garvovik.intcart.ui.supermarket.fragments.ZipcodeFragment;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * Shows the products of the selected category, switches between the zipcode
 * and supplier fragments, loads data from the backend and handles the
 * options of the actionbar.
 */
public class SuperMarketActivity extends KeyboardActivity implements View.OnClickListener,
        SupplierFragment.SupplierInterface, ZipcodeFragment.IntefaceZipcode {

    private RelativeLayout supermarketLayout, selectedCategoryLayout, rectangleLayout, changeStorelayout, topLayout,
            falseActionbar, overlayLayout, selectLayoutOverlay, categoryTabLayoutOverlay, nextCategoryLayoutOverlay;
    private FrameLayout container, containerSupplier;
    private ImageView upDownImage, reloadImage, swipeOverlay, triangle;
    private LinearLayout reloadLayout;
    private SWTextView selectedCategoryTV, titleTutorialTV, textTutorialTV, nextTutorialTV, falseTitleBar, categoryTVOverlay, nextCategoryTVOverlay;

    /**
     * The three fragments are created once in onCreate and reused. getFragment maps each FragType
     * to one of these instances, so every transaction swaps the same objects.
     */
    private ProductListFragment productFragment;
    private ZipcodeFragment zipcodeFragment;
    private SupplierFragment supplierFragment;
    private CategoryAdapter categoryAdapter;
    private ListView categoryListView;
    private RelativeLayout noInternetLayout;
    private HListView horizontaTabOverlay;

    /**
     * These are set in onCreateOptionsMenu. changeActiobar uses them without a null check, and the
     * badge updates check numberTotalProductsTV for null first.
     */
    private MenuItem searchItem;
    private MenuItem cartItem;
    private MenuItem moreItem;
    private SWTextView numberTotalProductsTV;

    /**
     * Deep-link category ids are built in onCreate as the received id plus "-" plus
     * Config.SUPPLIER_ID. Each one is set back to null after its first use, so later reloads start
     * from index 0 and tab 0.
     */
    private String categoryDeepLinking, categoryDeepLinking2;

    /**
     * While this is true, hideBars and showBars do nothing. showTutorial sets it, and the last
     * tutorial step clears it.
     */
    private boolean blockBars;
    /**
     * Tracks the current overlay page. showTutorial resets it to 0 (the category page), and each
     * tap on the overlay moves it through cases 1 to 4 in onClickNextTutorial.
     */
    private int tutorialStep = 0;
    /**
     * Position in categoryAdapter of the top-level category whose tabs are shown. It is reset to 0
     * on every category tree load, before any deep-link lookup.
     */
    private int currentIndexCategory = 0;
    /**
     * Time in milliseconds of the last hide or show of the action bar. A toggle is ignored unless
     * more than 800 ms have passed since then.
     */
    private long timeScroll = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_supermarket;
    }

    /**
     * Keyboard changes are forwarded only while the zipcode fragment is visible, so the other
     * fragments never receive them.
     */
    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        if (zipcodeFragment.isVisible()) {
            zipcodeFragment.keyboard(isShowing);
        }
    }

    /**
     * Binds the views, installs an empty category adapter, and places the supplier and product
     * fragments in their containers. The "screen" extra then picks an optional follow-up: open
     * search, load the stored cart and open it, remember deep-link category ids, open orders (only
     * with a user), or open the referral screen. No backend data is requested here. Loading starts
     * in loadDataFromBackEnd.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.titleSupplier_supplier));
        noInternetLayout = (RelativeLayout) findViewById(R.id.noInternetLayout_noInternet);
        reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout_noInternet);
        reloadImage = (ImageView) findViewById(R.id.reloadImage_noInternet);
        supermarketLayout = (RelativeLayout) findViewById(R.id.supermarketLayout_supermarket);
        selectedCategoryLayout = (RelativeLayout) findViewById(R.id.selectCategoryLayout_supermarket);
        selectedCategoryTV = (SWTextView) findViewById(R.id.selectedCategoryTV_supermarket);
        changeStorelayout = (RelativeLayout) findViewById(R.id.changeStoreLayout_supermarket);
        container = (FrameLayout) findViewById(R.id.categoryContainer_supermarket);
        containerSupplier = (FrameLayout) findViewById(R.id.supplierContainer_supermarket);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout_supermarket);
        categoryListView = (ListView) findViewById(R.id.listCategory_supermaket);
        upDownImage = (ImageView) findViewById(R.id.upDown_supermarket);
        falseActionbar = (RelativeLayout) findViewById(R.id.falseActionBar_supermarket);
        falseTitleBar = (SWTextView) findViewById(R.id.falseTitleBar_supermarket);
        overlayLayout = (RelativeLayout) findViewById(R.id.overlay_supermarket);
        selectLayoutOverlay = (RelativeLayout) findViewById(R.id.selectCategoryLayout_supermarketOverlay);
        categoryTVOverlay = (SWTextView) findViewById(R.id.selectedCategoryTV_supermarketOverlay);
        categoryTabLayoutOverlay = (RelativeLayout) findViewById(R.id.categoryTabLayout_supermarketOverlay);
        horizontaTabOverlay = (HListView) findViewById(R.id.horizontal_supermarketOverlay);
        swipeOverlay = (ImageView) findViewById(R.id.swipeImage_supermarketOverlay);
        nextCategoryLayoutOverlay = (RelativeLayout) findViewById(R.id.nextCategoryLayout_supermarketOverlay);
        nextCategoryTVOverlay = (SWTextView) findViewById(R.id.categoryNameOverlay_supermarketOverlay);
        rectangleLayout = (RelativeLayout) findViewById(R.id.rectangleLayout_supermaketOverlay);
        titleTutorialTV = (SWTextView) findViewById(R.id.titleRectagleTV_supermarketOverlay);
        textTutorialTV = (SWTextView) findViewById(R.id.textRectangleTV_supermarketOverlay);
        nextTutorialTV = (SWTextView) findViewById(R.id.nextTV_supermarketOverlay);
        triangle = (ImageView) findViewById(R.id.triangle_supermaketOverlay);

        // The adapter starts with an empty list and selection 0. retrieveCategoryTree later passes
        // the real list through setItems.
        categoryAdapter = new CategoryAdapter(new ArrayList<Category>(), this, 0);
        categoryListView.setAdapter(categoryAdapter);

        productFragment = new ProductListFragment();
        supplierFragment = new SupplierFragment();
        zipcodeFragment = new ZipcodeFragment();
        // Only the supplier and product fragments are placed at start. The zipcode fragment enters
        // the supplier container later, through goToZipcodeFragment.
        supplierTransactionFragment(FragType.SUPPLIER);
        categoryTransactionFragment(FragType.PRODUCT);

        Bundle receivedData = getIntent().getExtras();
        if (receivedData != null) {
            String screen = receivedData.getString("screen");
            if (screen != null) {
                if (screen.equals("search")) {
                    SearchActivity.startActivity(this, receivedData.getString("deepData"));
                } else if (screen.equals("cart")) {
                    // Status.cart is rebuilt from the stored rows before the cart screen opens,
                    // the same way loadDataFromBackEnd does it, so that screen starts from the
                    // saved quantities.
                    CartBussiness.getSupplierCartDB(Config.SUPPLIER_ID, new BusinessDatabaseListener<List<ItemCart>>() {
                        @Override
                        public void onDatabaseSuccess(List<ItemCart> object) {
                            Status.cart.clear();
                            for (ItemCart itemCart : object) {
                                Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
                            }
                            CartActivity.startActivity(SuperMarketActivity.this);
                        }
                    });
                } else if (screen.equals("categ") || screen.equals("subcateg")) {
                    // Both "categ" and "subcateg" take this path. The id gets the category-id
                    // form: for example, deepData "12" with SUPPLIER_ID "7" gives "12-7".
                    // retrieveCategoryTree compares this value with each top-level category id.
                    categoryDeepLinking = receivedData.getString("deepData") + "-" + Config.SUPPLIER_ID;
                    // The second id is stored only when deepData2 is non-empty. Otherwise
                    // categoryDeepLinking2 stays null and secondCategoryLevel starts at tab 0.
                    if (StringUtil.noNullOrEmpty(receivedData.getString("deepData2")))
                        categoryDeepLinking2 = receivedData.getString("deepData2") + "-" + Config.SUPPLIER_ID;
                } else if (screen.equals("myOrders")) {
                    if (Status.user != null)
                        OrderActivity.startActivity(this);
                } else if (screen.equals("refer")) {
                    ReferFriendActivity.startActivity(this);
                }
            }
        }

        // All four views share this activity as listener, and onClick tells them apart by view id.
        selectedCategoryLayout.setOnClickListener(this);
        changeStorelayout.setOnClickListener(this);
        reloadLayout.setOnClickListener(this);
        overlayLayout.setOnClickListener(this);
    }

    @Override
    public void onNetworkAvailable() {
        // Both supplier-side fragments are told about the connection first. Then the no-internet
        // panel is swapped for the main layout and everything is reloaded.
        supplierFragment.isInternet(true);
        zipcodeFragment.isInternet(true);
        supermarketLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        loadDataFromBackEnd();
    }

    @Override
    public void onNetworkUnavailable() {
        supplierFragment.isInternet(false);
        zipcodeFragment.isInternet(false);
        // The badge view exists only after onCreateOptionsMenu, which can come after the first
        // network state.
        if (numberTotalProductsTV != null) numberTotalProductsTV.setVisibility(View.INVISIBLE);
        noInternetLayout.setVisibility(View.VISIBLE);
        supermarketLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRetryDialog() {
        // If the zipcode fragment is showing inside the visible supplier container, the retry
        // repeats that fragment's start action. Otherwise the whole data load runs again.
        if (containerSupplier.getVisibility() == View.VISIBLE && zipcodeFragment.isVisible()) {
            zipcodeFragment.onClickStart();
        } else
            loadDataFromBackEnd();
    }

    @Override
    public void onCancelDialog() {
        // Cancelling the error dialog slides the supplier container back in, so the user can
        // choose another store.
        supplierAnimation(true);
    }

    /**
     * Shows the loader, records loadTime and sets the title to zipcode and supplier name, using an
     * empty name when no supplier is set. It then starts two independent loads: the stored cart
     * into Status.cart with a badge refresh, and the category chain. The loader is hidden only by
     * the category side: secondCategoryLevel hides it on success and retrieveCategoryTree hides it
     * on failure.
     */
    @Override
    public void loadDataFromBackEnd() {
        showLoader();
        loadTime = System.currentTimeMillis();
        actionBar.setTitle(Status.zipcode + " - " + (Status.currentSupplier == null ? "" : Status.currentSupplier.getNameCompany()));
        CartBussiness.getSupplierCartDB(Config.SUPPLIER_ID, new BusinessDatabaseListener<List<ItemCart>>() {
            @Override
            public void onDatabaseSuccess(List<ItemCart> object) {
                // Clearing first makes Status.cart hold exactly the returned rows and nothing left
                // from an earlier session or supplier.
                Status.cart.clear();
                for (ItemCart itemCart : object) {
                    Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
                }
                updateNumberOfCartIcon();
            }
        });
        // Only a logged-in user gets the previous-orders lookup. Both paths end in
        // retrieveCategoryTree.
        if (Status.user != null) {
            prevoiusCategory();
        } else {
            retrieveCategoryTree(null);
        }
    }

    /**
     * Asks the backend for previously ordered products. If there is at least one, it builds a
     * pseudo category whose id and name are both "Previous orders", with that list as its top
     * products and its size as the item count. With no products, or on failure, it passes null, so
     * the tree still loads without the extra entry.
     */
    private void prevoiusCategory() {
        CategoryBusiness.previousOrdersCategory(
                new ProductParam("Previous orders", Config.SUPPLIER_ID, 1),
                new BusinessBackendListener<List<Product>>() {

                    @Override
                    public void onServerSuccess(List<Product> object) {
                        Category prevOrder = null;
                        if (object.size() > 0) {
                            prevOrder = new Category();
                            prevOrder.setCategoryId("Previous orders");
                            prevOrder.setName("Previous orders");
                            prevOrder.setTotalItemCount(object.size());
                            prevOrder.setTopProducts(object);
                        }
                        retrieveCategoryTree(prevOrder);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        retrieveCategoryTree(null);
                    }
                });
    }

    /**
     * On success, the optional previous-orders category goes first, and the starting index comes
     * from the deep link or falls back to 0. Tabs are then requested for that category, and the
     * full list and selection are handed to the adapter. On failure it hides the loader and shows
     * the general error.
     */
    private void retrieveCategoryTree(final Category prevOrder) {
        CategoryBusiness.retrieveCategoryTree(Config.SUPPLIER_ID, new BusinessBackendListener<List<Category>>() {
            @Override
            public void onServerSuccess(List<Category> response) {
                currentIndexCategory = 0;
                // Inserting at 0 shifts every backend category down by one, so the deep-link
                // search below already counts the previous-orders entry.
                if (prevOrder != null) response.add(0, prevOrder);
                if (StringUtil.noNullOrEmpty(categoryDeepLinking)) {
                    int index = -1;
                    for (int i = 0; i < response.size(); i++) {
                        if (response.get(i).getCategoryId().equals(categoryDeepLinking)) {
                            index = i;
                            break;
                        }
                    }
                    // For example, with previous orders present and the link matching the real
                    // category in list position 3, index is 3 and that category opens. With no
                    // match, index stays -1 and entry 0 is used. The link is then cleared, so
                    // later reloads ignore it.
                    currentIndexCategory = index == -1 ? 0 : index;
                    categoryDeepLinking = null;
                }
                secondCategoryLevel(response.get(currentIndexCategory));
                categoryAdapter.setItems(response, currentIndexCategory);
            }

            @Override
            public void onFailure(Failure failure) {
                hideLoader();
                showGeneralError();
            }
        });
    }

    /**
     * Shows the category name, then builds the tab list on a DatabaseTask. A category without
     * children becomes its own single tab; otherwise its children are read from CategoryDao by
     * category id. The post-execute step passes the tabs, a starting tab and the name of the
     * following top-level category to the product fragment. It then shows the tutorial when its
     * flag is set, closes the dropdown and hides the loader.
     */
    public void secondCategoryLevel(final Category category) {
        selectedCategoryTV.setText(category.getName());
        new DatabaseTask<Void, List<Category>>(null) {
            private CategoryDao categoryDao = new CategoryDao();

            @Override
            protected List<Category> dbOperation(
                    Void... request) throws SQLException {
                List<Category> tabList;
                // Null and empty children are treated alike. So a leaf category, including the
                // previous-orders pseudo category (never given children here), shows as one tab.
                if (category.getChildren() == null || category.getChildren().size() == 0) {
                    tabList = new ArrayList<>();
                    tabList.add(category);
                } else tabList = categoryDao.getChildren(category.getCategoryId());
                return tabList;
            }

            @Override
            protected void doPostExecute(List<Category> result) {
                // A pending subcategory link picks the starting tab and is cleared after one use.
                // If no tab matches, tab 0 is used.
                if (StringUtil.noNullOrEmpty(categoryDeepLinking2)) {
                    int index = -1;
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).getCategoryId().equals(categoryDeepLinking2)) {
                            index = i;
                            break;
                        }
                    }
                    // The third argument names the next top-level category, or null for the last
                    // one. For example, with 5 categories, index 4 passes null and index 2 passes
                    // the name at index 3.
                    productFragment.setCategoryList(result, index == -1 ? 0 : index, currentIndexCategory == categoryAdapter.getCount() - 1 ? null : categoryAdapter.getItem(currentIndexCategory + 1).getName());
                    categoryDeepLinking2 = null;
                } else
                    productFragment.setCategoryList(result, 0, currentIndexCategory == categoryAdapter.getCount() - 1 ? null : categoryAdapter.getItem(currentIndexCategory + 1).getName());

                if (SharedPreferencesData.isCategoryTutorial()) {
                    categoryTVOverlay.setText(categoryAdapter.getItem(currentIndexCategory).getName());
                    // On the last category, the overlay's next-category label reuses the current
                    // index instead of reading past the end of the list.
                    nextCategoryTVOverlay.setText(getString(R.string.next_category) + " " + categoryAdapter.getItem(currentIndexCategory != categoryAdapter.getItems().size() - 1 ? currentIndexCategory + 1 : currentIndexCategory).getName());
                    // The overlay's tab strip uses the product fragment's own tab list, so it
                    // shows the same tabs as the real screen.
                    HorizontalTabsAdapter adapter = new HorizontalTabsAdapter(productFragment.getTabList(), null, SuperMarketActivity.this);
                    horizontaTabOverlay.setAdapter(adapter);
                    showTutorial();
                }
                // Collapsing the dropdown here closes the list once the new tabs are ready.
                categoryListView.setVisibility(View.GONE);
                hideLoader();
            }
        }.execute();
    }

    /**
     * Moves to the next top-level category, or stays on the last one. With 4 categories, index 3
     * stays 3 because 4 <= 4, while index 1 becomes 2. The adapter selection is updated before the
     * tabs load.
     */
    public void gotoNextCategory() {
        currentIndexCategory = categoryAdapter.getCount() <= currentIndexCategory + 1 ? currentIndexCategory : currentIndexCategory + 1;
        categoryAdapter.setSelected(currentIndexCategory);
        secondCategoryLevel(categoryAdapter.getItem(currentIndexCategory));
    }

    public void hideBars() {
        // The bar is hidden only if it is shown, not blocked, and more than 800 ms have passed
        // since the last toggle. The timestamp changes only when a toggle happens, so a burst of
        // scroll calls gives at most one change.
        if (System.currentTimeMillis() - timeScroll > 800 && !blockBars && actionBar.isShowing()) {
            actionBar.hide();
            timeScroll = System.currentTimeMillis();
        }
    }

    public void showBars() {
        // Works like hideBars and shares timeScroll with it, so a show that comes right after a
        // hide is also ignored inside the 800 ms window.
        if (System.currentTimeMillis() - timeScroll > 800 && !blockBars && !actionBar.isShowing()) {
            actionBar.show();
            timeScroll = System.currentTimeMillis();
        }
    }

    public void setBlockBar(boolean blockBars) {
        this.blockBars = blockBars;
    }

    /**
     * Replaces the real action bar with falseActionbar, showing the same zipcode and supplier
     * title, shows the overlay, and resets it to the category page. It reads
     * Status.currentSupplier directly, so a supplier must be selected. blockBars stays true until
     * step 4 of onClickNextTutorial.
     */
    public void showTutorial() {
        actionBar.hide();
        blockBars = true;
        falseTitleBar.setText(Status.zipcode + " - " + Status.currentSupplier.getNameCompany());
        falseActionbar.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        tutorialStep = 0;
        titleTutorialTV.setText(getString(R.string.category_overlay));
        textTutorialTV.setText(getString(R.string.categoryText_overlay));
        nextTutorialTV.setText(getString(R.string.next_overlay));
    }

    @Override
    public void goToZipcodeFragment() {
        supplierTransactionFragment(FragType.ZIPCODE);
        titleActionBar.setText(getString(R.string.title_zipcode_supermarket));
        xImageActionBar.setVisibility(View.VISIBLE);
        arrowActionBar.setVisibility(View.GONE);
    }

    @Override
    public void goToSupplierFragment() {
        supplierTransactionFragment(FragType.SUPPLIER);
        titleActionBar.setText(getString(R.string.titleSupplier_supplier));
        xImageActionBar.setVisibility(View.GONE);
        arrowActionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (containerSupplier.getVisibility() == View.VISIBLE) {
            if (supplierFragment.isVisible()) {
                if (supplierFragment.getNoSelected()) supplierFragment.onContinue();
                else
                    supplierAnimation(false);
            } else if (zipcodeFragment.isVisible()) {
                goToSupplierFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selectCategoryLayout_supermarket) {
            onClickSelectCategory();
        } else if (view.getId() == R.id.changeStoreLayout_supermarket) {
            onClickChangeStore();
        } else if (view.getId() == R.id.reloadLayout_noInternet) {
            onClickReload();
        } else if (view.getId() == R.id.overlay_supermarket) {
            onClickNextTutorial();
        }
    }

    /**
     * Toggles the category dropdown and picks the arrow from the new visibility, so the arrow
     * points up while the list is open.
     */
    private void onClickSelectCategory() {
        categoryListView.setVisibility(categoryListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        upDownImage.setImageResource(categoryListView.getVisibility() == View.VISIBLE ? R.drawable.popup_up_active : R.drawable.popup_down_active);
    }

    private void onClickChangeStore() {
        // The action bar is shown first, because hideBars may have hidden it during scrolling.
        // Then the supplier container slides in.
        actionBar.show();
        supplierAnimation(true);
    }

    /**
     * Only spins the reload icon and starts no data load itself. The layout is disabled from the
     * start to the end of the animation, so taps during the spin are ignored.
     */
    private void onClickReload() {
        reloadImage.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        // A repeat count of 4 gives five runs of the rotation in total.
        rotation.setRepeatCount(4);
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                reloadLayout.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                reloadImage.setVisibility(View.GONE);
                reloadLayout.setEnabled(true);
            }
        });
        reloadImage.startAnimation(rotation);
    }

    /**
     * Each tap moves tutorialStep forward and edits the same layout params for the rectangle and
     * triangle. Step 1 points at the tab strip, step 2 at the swipe hint with both views centred,
     * and step 3 at the next-category area on the right with 32 dp margins. Step 4 removes the
     * overlay, restores the real action bar, unblocks the bars and records the tutorial as passed.
     * Later taps do nothing.
     */
    private void onClickNextTutorial() {
        tutorialStep++;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rectangleLayout.getLayoutParams();
        RelativeLayout.LayoutParams triangleParam = (RelativeLayout.LayoutParams) triangle.getLayoutParams();
        switch (tutorialStep) {
            case 1:
                titleTutorialTV.setText(getString(R.string.tab_overlay));
                textTutorialTV.setText(getString(R.string.tabText_overlay));
                selectLayoutOverlay.setVisibility(View.INVISIBLE);
                categoryTabLayoutOverlay.setVisibility(View.VISIBLE);

                // The rules stay on the params object between steps, so each step only adds or
                // clears the rules it needs.
                param.addRule(RelativeLayout.BELOW, R.id.categoryTabLayout_supermarketOverlay);
                rectangleLayout.setLayoutParams(param);
                break;
            case 2:
                titleTutorialTV.setVisibility(View.GONE);
                textTutorialTV.setText(getString(R.string.swipText_overlay));
                categoryTabLayoutOverlay.setVisibility(View.INVISIBLE);
                swipeOverlay.setVisibility(View.VISIBLE);

                param.addRule(RelativeLayout.BELOW, R.id.swipeImage_supermarketOverlay);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rectangleLayout.setLayoutParams(param);

                // Passing 0 as a rule's value clears that rule, so the triangle loses its left
                // alignment before it is centred.
                triangleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                triangleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                triangle.setLayoutParams(triangleParam);
                break;
            case 3:
                titleTutorialTV.setVisibility(View.VISIBLE);
                titleTutorialTV.setText(getString(R.string.nextCategory_overlay));
                textTutorialTV.setText(getString(R.string.nextCategoryText_overlay));
                nextTutorialTV.setText(getString(R.string.gotIt_overlay));
                swipeOverlay.setVisibility(View.GONE);
                nextCategoryLayoutOverlay.setVisibility(View.VISIBLE);

                // Clears the centring added in step 2, then aligns right. BELOW is set again to
                // move the anchor from the swipe image back to the tab strip.
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.addRule(RelativeLayout.BELOW, R.id.categoryTabLayout_supermarketOverlay);
                // Right margin of 32 dp, converted to pixels for the current screen density. The
                // triangle below uses the same right margin, so its right edge lines up with the
                // rectangle's.
                param.setMargins(0, 0, ScreenUtil.convertDpToPx(32), 0);
                rectangleLayout.setLayoutParams(param);

                triangleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                triangleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                triangleParam.setMargins(0, ScreenUtil.convertDpToPx(16), ScreenUtil.convertDpToPx(32), 0);
                triangle.setLayoutParams(triangleParam);
                break;
            case 4:
                overlayLayout.setVisibility(View.GONE);
                falseActionbar.setVisibility(View.GONE);
                actionBar.show();
                blockBars = false;
                SharedPreferencesData.categoryTutorialPassed();
                break;
            default:
                break;
        }
    }

    public void onClickSearchAB(View view) {
        SearchActivity.startActivity(this);
    }

    public void onClickCartAB(View view) {
        CartActivity.startActivity(this);
    }

    /**
     * The arrow uses the back-button logic, so it moves through the supplier and zipcode pages
     * exactly as the hardware back key does.
     */
    @Override
    public void onClickArrowAB(View view) {
        onBackPressed();
    }

    @Override
    public void onClickXAB(View view) {
        // The keyboard is hidden before the supplier fragment replaces the zipcode fragment that
        // owns it.
        zipcodeFragment.hideKeyboard();
        goToSupplierFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.supermarket_actionbar, menu);
        searchItem = menu.findItem(R.id.search_supermarket_actionbar);
        cartItem = menu.findItem(R.id.cart_supermarket_actionbar);
        moreItem = menu.findItem(R.id.more_supermarket_actionbar);

        // The badge text view lives inside the cart item's action view, not in the activity
        // layout.
        numberTotalProductsTV = (SWTextView) cartItem.getActionView().findViewById(R.id.number_cartIcon);
        if (Status.cart.size() != 0) {
            numberTotalProductsTV.setText(Integer.toString(Status.cart.size()));
            numberTotalProductsTV.setVisibility(View.VISIBLE);
        }
        loadMoreButton();
        return super.onCreateOptionsMenu(menu);
    }

    private void loadMoreButton() {
        // The user check runs at click time, so the popup always matches the current login state.
        // onResultAccount still calls this method again after an account change.
        MenuItemCompat.getActionView(moreItem).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Status.user != null)
                            showLoginPopup(v);
                        else
                            showNoLoginPopup(v);
                    }
                });
    }

    /**
     * Logout runs only with a connection. It reuses onResultMyAccount, which logs out and then
     * reloads. Without a connection it only shows a toast. Unknown items return false, so the
     * popup does not consume them.
     */
    private void showLoginPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.login_submenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                boolean defaultBack = true;
                switch (item.getItemId()) {
                    case R.id.orders_submenu_login:
                        OrderActivity.startActivity(SuperMarketActivity.this);
                        break;
                    case R.id.account_submenu_login:
                        MyAccountActivity.startActivity(SuperMarketActivity.this);
                        break;
                    case R.id.help_submenu_login:
                        HelpActivity.startActivity(SuperMarketActivity.this);
                        break;
                    case R.id.logout_submenu_login:
                        if (isInternet()) onResultMyAccount();
                        else SWToast.shortToast(getString(R.string.noConnection_noInternet));
                        break;
                    default:
                        defaultBack = false;
                }
                return defaultBack;
            }
        });
        popup.show();
    }

    /**
     * Anonymous users get only help and the account screen, which is started with a null second
     * argument.
     */
    private void showNoLoginPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.no_login_submenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                boolean defaultBack = true;
                switch (item.getItemId()) {
                    case R.id.help_submenu_nologin:
                        HelpActivity.startActivity(SuperMarketActivity.this);
                        break;
                    case R.id.account_submenu_nologin:
                        AccountActivity.startActivity(SuperMarketActivity.this, null);
                        break;
                    default:
                        defaultBack = false;
                }
                return defaultBack;
            }
        });
        popup.show();
    }

    /**
     * Used during the supplier slide. The items are hidden while the supplier container is shown
     * and made visible again when it leaves.
     */
    private void changeActiobar(boolean enabled) {
        searchItem.setVisible(enabled);
        cartItem.setVisible(enabled);
        moreItem.setVisible(enabled);
    }

    /**
     * Starts this screen for a result with request code 0 and no extras, so onCreate skips all
     * deep-link handling.
     */
    public static void startActivity(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, SuperMarketActivity.class);
        currentActivity.startActivityForResult(intent, 0);
    }

    /**
     * Deep-link entry point. The screen value selects the action in onCreate, and categ and
     * subcateg travel as deepData and deepData2. NEW_TASK together with CLEAR_TASK clears the
     * existing task, so this activity becomes its root.
     */
    public static void startActivity(Activity currentActivity, String screen, String categ, String subcateg) {
        Intent intent = new Intent(currentActivity, SuperMarketActivity.class);
        intent.putExtra("screen", screen);
        intent.putExtra("deepData", categ);
        intent.putExtra("deepData2", subcateg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivityForResult(intent, 0);
    }

    /**
     * Slides the supplier container over 500 ms. At the start it toggles the action items,
     * switches the display options (custom view while shown, title while hidden) and makes visible
     * the side being revealed. At the end it removes the side that is now covered: the category
     * side becomes GONE, the supplier container INVISIBLE. The start listener reads
     * Status.currentSupplier directly, so a supplier must be set.
     */
    @Override
    public void supplierAnimation(final boolean show) {
        if (show) titleActionBar.setText(getString(R.string.titleSupplier_supplier));
        // With a container height of 600 px, showing animates Y from 600 to 0 (sliding up into
        // place), and hiding animates from 0 to 600.
        TranslateAnimation translation = new TranslateAnimation(0, 0, show ? containerSupplier.getHeight() : 0, show ? 0 : containerSupplier.getHeight());
        translation.setDuration(500);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                changeActiobar(!show);
                actionBar.setDisplayOptions(show ? ActionBar.DISPLAY_SHOW_CUSTOM : ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setTitle(Status.zipcode + " - " + Status.currentSupplier.getNameCompany());
                if (show) containerSupplier.setVisibility(View.VISIBLE);
                else {
                    container.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    container.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                } else containerSupplier.setVisibility(View.INVISIBLE);
            }
        });
        containerSupplier.startAnimation(translation);
    }

    /**
     * Maps each FragType to the instance created in onCreate. Any other value returns null.
     */
    private Fragment getFragment(FragType fragType) {
        Fragment fragment = null;
        switch (fragType) {
            case PRODUCT:
                fragment = productFragment;
                break;
            case SUPPLIER:
                fragment = supplierFragment;
                break;
            case ZIPCODE:
                fragment = zipcodeFragment;
                break;
        }
        return fragment;
    }

    private void categoryTransactionFragment(FragType fragType) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.categoryContainer_supermarket, getFragment(fragType));
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, but the change may be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void supplierTransactionFragment(FragType fragType) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.supplierContainer_supermarket, getFragment(fragType));
        ft.commitAllowingStateLoss();
    }

    /**
     * Called after any cart change, so the badge and the product list both show Status.cart.
     */
    public void updateUI() {
        updateNumberOfCartIcon();
        productFragment.refresh();
    }

    public void updateNumberOfCartIcon() {
        // Before the menu exists this does nothing. onCreateOptionsMenu later sets the badge from
        // Status.cart itself.
        if (numberTotalProductsTV != null) {
            if (Status.cart.size() != 0) {
                numberTotalProductsTV.setText(Integer.toString(Status.cart.size()));
                numberTotalProductsTV.setVisibility(View.VISIBLE);
            } else numberTotalProductsTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Results are handled by request code and only on RESULT_OK. 3843 refreshes the UI. The
        // account code reloads data, and 8320 logs out first and then reloads. 9462 applies a
        // product quantity, 2053 goes to onResultCart, 3052 closes this screen, and 7564 goes to
        // onOrder.
        switch (requestCode) {
            case 3843:
                if (resultCode == Activity.RESULT_OK) onResultSearch();
                break;
            case AccountActivity.ACCOUNT_ACTIVITY_CODE:
                if (resultCode == Activity.RESULT_OK) onResultAccount();
                break;
            case 8320:
                if (resultCode == Activity.RESULT_OK) onResultMyAccount();
                break;
            case 9462:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A quantity of -1 means the extra is missing. A result is applied only with
                    // both a quantity (0 allowed, meaning removal) and a product.
                    int quantity = data.getIntExtra("QUANTITY", -1);
                    Product product = (Product) data.getSerializableExtra("PRODUCT");
                    if (quantity != -1 && product != null)
                        onResultProduct(quantity, product);
                }
                break;
            case 2053:
                if (resultCode == Activity.RESULT_OK) onResultCart(data);
                break;
            case 3052:
                if (resultCode == Activity.RESULT_OK) finish();
                break;
            case 7564:
                if (resultCode == Activity.RESULT_OK && data != null) onOrder(data);
                break;
            default:
        }
    }

    /**
     * Applies a quantity chosen elsewhere for one product. For a logged-in user it also sends the
     * change to the backend: update if the SKU was already in the cart, add if it is new, delete
     * if the quantity is 0, passing the old quantity where the call takes it. Server success shows
     * a toast and refreshes; failure shows an error toast naming the product. The local cart and
     * tracking change right away, without waiting for the server.
     */
    private void onResultProduct(int quantity, final Product product) {
        // The old quantity is read before any change, so the backend call and the tracking amounts
        // both use the value from before this result.
        int oldQuantity;
        if (Status.cart.containsKey(product.getSourceSku()))
            oldQuantity = Status.cart.get(product.getSourceSku());
        else
            oldQuantity = 0;

        if (Status.user != null) {
            CartParam param = new CartParam(new ItemCartParam(product.getSourceSku(), quantity));
            if (quantity != 0) {
                if (Status.cart.containsKey(product.getSourceSku()))
                    CartBussiness.updateProduct(param, oldQuantity, new BusinessBackendListener<List<ItemCart>>() {
                        @Override
                        public void onServerSuccess(List<ItemCart> object) {
                            if (object != null) {
                                SWToast.shortToast(getString(R.string.updatedToast_cart));
                                updateUI();
                            }
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            errorProduct(product.getName());
                        }
                    });
                else
                    CartBussiness.addProduct(param, new BusinessBackendListener<List<ItemCart>>() {
                        @Override
                        public void onServerSuccess(List<ItemCart> object) {
                            if (object != null) {
                                SWToast.shortToast(getString(R.string.updatedToast_cart));
                                updateUI();
                            }
                        }

                        @Override
                        public void onFailure(Failure failure) {
                            errorProduct(product.getName());
                        }
                    });
            } else
                CartBussiness.deleteProduct(product.getSourceSku(), oldQuantity, new BusinessBackendListener<List<ItemCart>>() {
                    @Override
                    public void onServerSuccess(List<ItemCart> object) {
                        if (object != null) {
                            SWToast.shortToast(getString(R.string.updatedToast_cart));
                            updateUI();
                        }
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        errorProduct(product.getName());
                    }
                });
        }

        // Tracking reports the difference. For example, old 2 and new 5 reports 3 added; old 5 and
        // new 2 reports 3 removed; a new SKU with 4 reports 4 added; quantity 0 reports the whole
        // old quantity as removed.
        if (quantity != 0) {
            boolean modify = Status.cart.containsKey(product.getSourceSku());
            Status.cart.put(product.getSourceSku(), quantity);
            if (modify) {
                if (quantity > oldQuantity)
                    TrackEvent.addToCart(this, product, quantity - oldQuantity);
                else TrackEvent.removeToCart(this, product, oldQuantity - quantity);
            } else
                TrackEvent.addToCart(this, product, quantity);
        } else {
            Status.cart.remove(product.getSourceSku());
            TrackEvent.removeToCart(this, product, oldQuantity);
        }
        updateUI();
    }

    private void onResultAccount() {
        // The more button is rebound and data reloaded, because loadDataFromBackEnd fetches
        // previous orders only when a user is set.
        loadMoreButton();
        loadDataFromBackEnd();
    }

    private void onResultMyAccount() {
        // Logs out first, then reloads the same way as after an account change, so the
        // previous-orders category goes away.
        AccountBusiness.logout();
        onResultAccount();
    }

    private void onResultCart(Intent data) {
        // A QUIT extra set to true closes this screen as well. Otherwise a REORDER value of
        // NEW_SUPPLIER refreshes the supplier and reloads data, and the UI is refreshed in either
        // case.
        if (data != null && data.hasExtra("QUIT") && data.getBooleanExtra("QUIT", false))
            finish();
        else {
            if (data != null && data.hasExtra("REORDER") && data.getStringExtra("REORDER").equals("NEW_SUPPLIER")) {
                supplierFragment.updateSupplier();
                loadDataFromBackEnd();
            }
            updateUI();
        }
    }

    private void onResultSearch() {
        updateUI();
    }

    private void onOrder(Intent data) {
        // Runs only when REORDER is present. NEW_SUPPLIER first refreshes the supplier and
        // reloads. Then, for any REORDER value, the cart opens and the UI is refreshed.
        if (data.hasExtra("REORDER")) {
            if (data.getStringExtra("REORDER").equals("NEW_SUPPLIER")) {
                supplierFragment.updateSupplier();
                loadDataFromBackEnd();
            }
            CartActivity.startActivity(this);
            updateUI();
        }
    }

    private void errorProduct(String productName) {
        // The UI is refreshed after a failure too, so the badge and list show Status.cart, which
        // was already changed locally.
        SWToast.shortToast(getString(R.string.error_product, productName));
        updateUI();
    }

    public void setCurrentIndexCategory(int currentIndexCategory) {
        // Only stores the index and resets the arrow to the down icon. It does not load tabs or
        // change the adapter selection.
        this.currentIndexCategory = currentIndexCategory;
        upDownImage.setImageResource(R.drawable.popup_down_active);
    }

    public Category getCurrentCategory() {
        // Reads through currentIndexCategory, so it reflects gotoNextCategory and
        // setCurrentIndexCategory as soon as they run.
        return categoryAdapter.getItem(currentIndexCategory);
    }
}
