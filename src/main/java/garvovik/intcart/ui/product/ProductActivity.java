/*
 * Shows one product over two tabbed pages and lets the user choose how many to put in the cart.
 * The starting quantity comes from Status.cart by source SKU; after that the quantity text view
 * holds the chosen value, and each button reads and rewrites it. updateButtonUI compares that
 * value with the cart quantity to set the label and color of the confirm button. Confirming a
 * changed quantity returns the product and quantity to the caller as a result, saves the product
 * through ProductBusiness and closes. Action bar tabs and ViewPager pages are kept in step through
 * the two listener callbacks.
 */
package garvovik.intcart.ui.product;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.ProductBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.TypefaceSpan;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.product.adapters.ProductTabsAdapter;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class ProductActivity extends ABarActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ProductTabsAdapter tabsAdapter;
    private ViewPager viewPager;
    private ImageView minusButton, plusButton;
    private SWTextView quantityTV;
    private SWButton addRemoveButton;

    private Product product;
    private int currentQuantity;

    private String whereCome;

    private List<SpannableString> tabTextSelected = new ArrayList<>();
    private List<SpannableString> tabText = new ArrayList<>();

    /**
     * Launches for a result; the product and the entry point travel as the extras PRODUCT and
     * WHERE, and onClickAddRemove sends PRODUCT and QUANTITY back.
     */
    public static void startActivity(Activity activity, Product product, String whereCome) {
        Intent intent = new Intent(activity, ProductActivity.class);
        intent.putExtra("PRODUCT", product);
        intent.putExtra("WHERE", whereCome);
        activity.startActivityForResult(intent, 9462);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // Custom action bar content with tab navigation; the two margins shift the inherited X
        // image and arrow views by 18 dp and -16 dp.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Actionbar settings
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) xImageActionBar.getLayoutParams();
        params.setMargins(0, 0, ScreenUtil.convertDpToPx(18), 0);
        xImageActionBar.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) arrowActionBar.getLayoutParams();
        params2.setMargins(-ScreenUtil.convertDpToPx(16), 0, 0, 0);
        arrowActionBar.setLayoutParams(params2);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_bg_catalog)));

        viewPager = (ViewPager) findViewById(R.id.viewpager_product);
        minusButton = (ImageView) findViewById(R.id.minusButton_product);
        quantityTV = (SWTextView) findViewById(R.id.quantityTV_product);
        plusButton = (ImageView) findViewById(R.id.plusButton_product);
        addRemoveButton = (SWButton) findViewById(R.id.addRemoveButton_product);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            product = (Product) extras.getSerializable("PRODUCT");

            whereCome = extras.getString("WHERE");

            // A product that is not in the cart counts as quantity 0.
            currentQuantity = Status.cart.containsKey(product.getSourceSku()) ? Status.cart.get(product.getSourceSku())
                    : 0;
        }

        tabsAdapter = new ProductTabsAdapter(getFragmentManager(), product);
        viewPager.setAdapter(tabsAdapter);

        createFontTextTab();

        // Page 0 is shown first, so tab 0 starts with the medium label and tab 1 with the light
        // one.
        actionBar.addTab(actionBar.newTab().setText(tabTextSelected.get(0)).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(tabText.get(1)).setTabListener(this));

        // For a product not yet in the cart the stepper starts at 1 with an enabled Add button;
        // otherwise it shows the cart quantity, and updateButtonUI gives the gray in-the-cart
        // state.
        if (currentQuantity == 0) {
            quantityTV.setText(Integer.toString(1));
            addRemoveButton.setBackgroundResource(R.drawable.bg_normal_button);
            addRemoveButton.setText(getString(R.string.add_cart_product));
            addRemoveButton.setEnabled(true);
        } else {
            quantityTV.setText(Integer.toString(currentQuantity));
            updateButtonUI();
        }

        TrackEvent.productDetailScreen(whereCome, getLoadTime(), product, currentQuantity);

        viewPager.setOnPageChangeListener(this);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        addRemoveButton.setOnClickListener(this);
    }

    /**
     * Builds two label lists indexed like the tabs, 0 for product and 1 for details: medium font
     * for the selected tab and light for the others, and onPageSelected swaps between them.
     */
    private void createFontTextTab() {
        tabTextSelected.add(new SpannableString(getString(R.string.product_tab_product)));
        tabTextSelected.add(new SpannableString(getString(R.string.details_tab_product)));

        tabTextSelected.get(0).setSpan(new TypefaceSpan(this, "Roboto-Medium.ttf"), 0, tabTextSelected.get(0).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabTextSelected.get(1).setSpan(new TypefaceSpan(this, "Roboto-Medium.ttf"), 0, tabTextSelected.get(1).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tabText.add(new SpannableString(getString(R.string.product_tab_product)));
        tabText.add(new SpannableString(getString(R.string.details_tab_product)));

        tabText.get(0).setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, tabText.get(0).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabText.get(1).setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, tabText.get(1).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClickXAB(View view) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.minusButton_product) {
            onClickMinus();
        } else if (v.getId() == R.id.plusButton_product) {
            onClickPlus();
        } else if (v.getId() == R.id.addRemoveButton_product) {
            onClickAddRemove();
        }
    }

    /**
     * Lowers the shown quantity but never below 0, then relabels the button; e.g. with 2 in the
     * cart, 1 gives a red Change button and 0 gives a red Delete button.
     */
    private void onClickMinus() {
        int quantity = Integer.parseInt(quantityTV.getText().toString());
        if (quantity > 0) {
            quantityTV.setText(Integer.toString(quantity - 1));
        }
        updateButtonUI();
    }

    private void onClickPlus() {
        int newQuantity = Integer.parseInt(quantityTV.getText().toString()) + 1;
        // The cap is inclusive: with a maximum of 3, a step from 3 to 4 is refused and a toast
        // names the limit, using the singular text when the maximum is 1 or less.
        if (newQuantity <= product.getMaxArticle()) {
            quantityTV.setText(Integer.toString(Integer.parseInt(quantityTV.getText().toString()) + 1));
            updateButtonUI();
        } else {
            SWToast.shortToast(getString(product.getMaxArticle() > 1 ? R.string.maxItems_product
                    : R.string.maxItem_product, product.getMaxArticle()));
        }
    }

    /**
     * Does nothing when the shown quantity equals the cart quantity; a 0 is returned like any
     * other value.
     */
    private void onClickAddRemove() {
        int quantity = Integer.parseInt(quantityTV.getText().toString());
        if (quantity != currentQuantity) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("PRODUCT", product);
            resultIntent.putExtra("QUANTITY", quantity);
            setResult(Activity.RESULT_OK, resultIntent);

            ProductBusiness.addUpdateProductDB(product);

            finish();
        }
    }

    /**
     * For a cart quantity of 2: 3 gives a normal Change button, 1 a red Change, 0 a red Delete and
     * 2 a gray In the cart. With nothing in the cart, 0 gives a gray Add and any higher value a
     * normal Add.
     */
    private void updateButtonUI() {
        int quantity = Integer.parseInt(quantityTV.getText().toString());
        if (quantity > currentQuantity) {
            addRemoveButton.setBackgroundResource(R.drawable.bg_normal_button);
            addRemoveButton.setText(currentQuantity == 0 ? getString(R.string.add_cart_product) : getString(R.string.change_cart_product));
        } else if (quantity < currentQuantity) {
            addRemoveButton.setBackgroundResource(R.drawable.bg_normal_red_button);
            addRemoveButton.setText(quantity == 0 ? getString(R.string.delete_cart_product) : getString(R.string.change_cart_product));
        } else {
            addRemoveButton.setBackgroundResource(R.drawable.bg_gray_normal_button);
            addRemoveButton.setText(currentQuantity == 0 ? getString(R.string.add_cart_product) : getString(R.string.in_the_cart_product));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab selection moves the pager, and its onPageSelected then restyles the labels.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
        // Restyles both labels when the product has a description and only the first otherwise;
        // the tab at the selected position gets the medium font.
        for (int x = 0; x < (product.getDescription() != null ? 2 : 1); x++) {
            actionBar.getTabAt(x).setText(x == position ? tabTextSelected.get(x) : tabText.get(x));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
