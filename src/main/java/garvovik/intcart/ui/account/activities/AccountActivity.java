/*
 * Hosts the register and login screens as two swipeable pages mirrored by action bar tabs, with
 * register at index 0 and login at index 1. A grand total passed in the start intent switches the
 * screen into checkout mode. The adapter is told about that mode, and checkCart then starts
 * checkout initialisation instead of just closing. onTabSelected and onPageSelected keep the tab
 * and page selection in sync. While the soft keyboard is up, the tabs are hidden and swiping is
 * locked.
 */
package garvovik.intcart.ui.account.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.ScreenUtil;
import garvovik.intcart.Status;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.customview.CustomViewPager;
import garvovik.intcart.customview.TypefaceSpan;
import garvovik.intcart.model.checkout.CheckOutInit;
import garvovik.intcart.service.checkout.init.CheckOutInitParam;
import garvovik.intcart.ui.account.adapter.AccountTabAdapter;
import garvovik.intcart.ui.account.fragment.LoginFragment;
import garvovik.intcart.ui.account.fragment.RegisterFragment;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;

public class AccountActivity extends KeyboardActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    /**
     * Request code used by startActivity, so the caller can recognise this screen's result.
     */
    public static final int ACCOUNT_ACTIVITY_CODE = 3028;
    /**
     * Intent extra key for the grand total; a non-null value turns on checkout mode.
     */
    public static final String GRAND_TOTAL = "GRAND_TOTAL";
    /**
     * Result extra set to true when checkout initialisation fails, so the caller can react.
     */
    public static final String ERROR_ORDER_INIT = "ERROR_ORDER_INIT";
    private CustomViewPager viewPager;
    private LinearLayout noInternetLayout;
    private AccountTabAdapter tabAdapter;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private String grandTotal;
    /**
     * Tab labels come in two styles: medium weight for the selected tab and light for the other.
     */
    private SpannableString regTextSelected, loginTextSelected;
    private SpannableString loginText, regText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.name_tab_register));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Pulls the back arrow 16 dp to the left through a negative start margin; the cast expects
        // the arrow to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowActionBar.getLayoutParams();
        params.setMargins(-ScreenUtil.convertDpToPx(16), 0, 0, 0);
        arrowActionBar.setLayoutParams(params);

        actionBar.setDisplayShowHomeEnabled(true);
        // Keeps the home area shown but gives it a transparent icon, so nothing visible is drawn
        // there.
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_bg_catalog)));
        viewPager = (CustomViewPager) findViewById(R.id.viewpager_account);

        Bundle bundle = getIntent().getExtras();
        // With no extras or no GRAND_TOTAL entry, grandTotal stays null and the screen runs
        // outside checkout.
        if (bundle != null) grandTotal = bundle.getString(GRAND_TOTAL);

        tabAdapter = new AccountTabAdapter(getFragmentManager(), grandTotal != null);
        viewPager.setAdapter(tabAdapter);

        // The labels must exist before the tabs are added; register starts selected to match page
        // 0.
        createFontTextTab();
        actionBar.addTab(actionBar.newTab().setText(regTextSelected).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(loginText).setTabListener(this));
        viewPager.setOnPageChangeListener(this);
    }

    public static void startActivity(Activity source, String grandTotal){
        Intent intent = new Intent(source, AccountActivity.class);
        intent.putExtra(GRAND_TOTAL, grandTotal);
        source.startActivityForResult(intent, ACCOUNT_ACTIVITY_CODE);
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // Index 0 is cast to RegisterFragment and index 1 to LoginFragment, so the adapter's page
        // order must match. Nothing changes until both fragments exist.
        registerFragment = (RegisterFragment) tabAdapter.getActiveFragment(viewPager, 0);
        loginFragment = (LoginFragment) tabAdapter.getActiveFragment(viewPager, 1);
        if (registerFragment != null && loginFragment != null) {
            registerFragment.keyboard(isShowing);
            loginFragment.keyboard(isShowing);

            actionBar.hide();
            // While the keyboard is up, the bar drops to standard mode, which hides the tabs, and
            // swiping is turned off so typing cannot change the page.
            actionBar.setNavigationMode(isShowing ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_TABS);
            invalidateOptionsMenu();
            actionBar.show();
            viewPager.setEnabledSwipe(!isShowing);
        }
    }

    @Override
    public void onNetworkAvailable() {
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetryDialog() {
        // Repeats the submit of whichever page is showing when a retry is requested.
        if (viewPager.getCurrentItem() == 0)
            ((RegisterFragment) tabAdapter.getActiveFragment(viewPager, 0)).onClickRegister();
        else if (viewPager.getCurrentItem() == 1)
            ((LoginFragment) tabAdapter.getActiveFragment(viewPager, 1)).onClickLogin();
    }

    public void createFontTextTab() {
        regTextSelected = new SpannableString(getString(R.string.name_tab_register).toUpperCase());
        loginTextSelected = new SpannableString(getString(R.string.name_tab_login).toUpperCase());
        regTextSelected.setSpan(new TypefaceSpan(this, "Roboto-Medium.ttf"), 0, regTextSelected.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginTextSelected.setSpan(new TypefaceSpan(this, "Roboto-Medium.ttf"), 0, loginTextSelected.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regText = new SpannableString(getString(R.string.name_tab_register).toUpperCase());
        loginText = new SpannableString(getString(R.string.name_tab_login).toUpperCase());
        // The lengths are taken from the selected strings, which hold the same upper-cased text,
        // so each span covers the whole label.
        regText.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, regTextSelected.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginText.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, loginTextSelected.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe onto the tab bar, then restyles both labels and sets the title for the
        // new page.
        actionBar.setSelectedNavigationItem(position);
        actionBar.getTabAt(0).setText(position == 0 ? regTextSelected : regText);
        actionBar.getTabAt(1).setText(position == 1 ? loginTextSelected : loginText);
        titleActionBar.setText(getString( position == 0 ? R.string.name_tab_register : R.string.name_tab_login));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // This is the reverse direction: a tapped tab moves the pager to the same index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * True in checkout mode, that is, when a grand total came with the start intent.
     */
    public boolean isCheckout() {
        return grandTotal != null;
    }

    /**
     * Outside checkout this only hides the loader and closes, leaving no result set. In checkout
     * it sends the current supplier, the total and the cart to initialise checkout.
     */
    public void checkCart(){
        if (grandTotal != null) {
            CheckOutInitParam param = new CheckOutInitParam();
            // Reads Status.currentSupplier and Status.cart, which must be set before this runs.
            param.setSupplierId(Status.currentSupplier.getIdSupplier());
            param.setGrandTotal(grandTotal);
            param.setOrder(Status.cart.getCart());

            CheckOutBusiness.initCheckOut(param, new BusinessBackendListener<CheckOutInit>() {
                @Override
                public void onServerSuccess(CheckOutInit data) {
                    // Success opens the checkout screen with the returned data.
                    CheckOutActivity.startActivity(AccountActivity.this, data);
                }

                @Override
                public void onFailure(Failure failure) {
                    // Failure reports back with RESULT_OK plus ERROR_ORDER_INIT set to true, so
                    // the caller must check the extra rather than the result code.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ERROR_ORDER_INIT, true);
                    setResult(RESULT_OK, resultIntent);
                    hideLoader();
                }

                @Override
                public void onFinish() {
                    // Closes this screen when the listener reports that the call has finished.
                    finish();
                }
            });
        } else {
            // Without a checkout step, no setResult call is made, so the caller receives
            // RESULT_CANCELED.
            hideLoader();
            finish();
        }
    }
}
