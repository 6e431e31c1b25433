/*
 * Runs the app's startup sequence. When the network is reported available, it checks for a forced
 * update, then either follows a deep link or loads system data, and finally opens the supermarket
 * screen. Depending on saved preferences, it shows the onboarding tutorial, shows the zip-code
 * pager, or goes straight to supplier resolution. Auto-login and supplier resolution are separate
 * backend calls, and each one sets one of two flags. goToSuperMarket opens the supermarket only
 * after both flags are set, so whichever callback finishes last triggers navigation. The chosen
 * supplier, zip code and cart are written to the shared Status and Config statics.
 */
package garvovik.intcart.ui.introduction.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.garvovik.android.R;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CMSBusinness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.controller.SystemBusiness;
import garvovik.intcart.customview.CustomViewPager;
import garvovik.intcart.model.account.User;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.model.system.SystemData;
import garvovik.intcart.service.system.Version;
import garvovik.intcart.ui.introduction.adapters.TutorialFragmentPageAdapter;
import garvovik.intcart.ui.introduction.adapters.ZipCodePageAdapter;
import garvovik.intcart.ui.introduction.dialog.ForceUpdateDialog;
import garvovik.intcart.ui.introduction.fragments.ZipCodePageFragment;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;
import garvovik.intcart.util.tracking.gtagmanager.GTMHelper;
import garvovik.intcart.util.tracking.gtagmanager.GTM_VALUE;

public class GarvovikActivity extends KeyboardActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView doneText;
    /**
     * These are the completion flags for the two startup branches. Both start false, are only ever
     * set to true, and are checked together in goToSuperMarket.
     */
    private boolean autologin, supplier;
    private PageIndicator pageIndicator;

    private CustomViewPager viewPager;
    private RelativeLayout splashLayout, noInternetLayout, tutorialLayout;
    private ImageView realoadImage;
    private ViewPager zipcodeViewPager;
    private ForceUpdateDialog forceUpdateDialog;
    private ZipCodePageAdapter zipCodePageAdapter;
    private TutorialFragmentPageAdapter tutorialPageAdapter;
    /**
     * Counts tutorial page selections, not positions. It starts at 1 because loadData logs the
     * first tutorial screen view as Tutorial1.
     */
    private int pageTraking = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_garvovik;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noInternetLayout = (RelativeLayout) findViewById(R.id.noInternetLayout_tutorial);
        splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
        tutorialLayout = (RelativeLayout) findViewById(R.id.tutorial_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager_tutorial);
        pageIndicator = (PageIndicator) findViewById(R.id.pageIndicator_tutorial);
        doneText = (TextView) findViewById(R.id.doneText_tutorial);
        realoadImage = (ImageView) findViewById(R.id.reloadImage_tutorial);
        zipcodeViewPager = (ViewPager) findViewById(R.id.zipcodeViewpager_tutorial);

        forceUpdateDialog = new ForceUpdateDialog();
        doneText.setText(getString(R.string.button_tutorial));
        tutorialPageAdapter = new TutorialFragmentPageAdapter(this.getFragmentManager());
        viewPager.setAdapter(tutorialPageAdapter);
        pageIndicator.setViewPager(viewPager);

        zipCodePageAdapter = new ZipCodePageAdapter(getFragmentManager());
        zipcodeViewPager.setAdapter(zipCodePageAdapter);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Passes the launching intent's URI to Adjust for attribution. The same call is repeated
        // after the update check in onNetworkAvailable.
        Adjust.appWillOpenUrl(data);

        // The page listener is set on the indicator rather than the pager, because the indicator
        // is bound to the pager above and relays its page events.
        pageIndicator.setOnPageChangeListener(GarvovikActivity.this);
        doneText.setOnClickListener(GarvovikActivity.this);
        findViewById(R.id.reloadButton_tutorial).setOnClickListener(GarvovikActivity.this);
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // The zip-code fragment at position 0 may not exist yet, so keyboard state is forwarded
        // only once it has been created.
        if (zipCodePageAdapter.getActiveFragment(zipcodeViewPager, 0) != null)
            ((ZipCodePageFragment) zipCodePageAdapter.getActiveFragment(zipcodeViewPager, 0)).keyboard(isShowing);
    }

    @Override
    public void onNetworkAvailable() {
        noInternetLayout.setVisibility(View.GONE);
        // Each network-available event restarts the whole chain from the forced-update check.
        SystemBusiness.forceUpdate(new BusinessBackendListener<Version>() {
            @Override
            public void onServerSuccess(Version object) {
                if (object.isForceUpdate()) {
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.add(forceUpdateDialog, null);
                    // commitAllowingStateLoss avoids the IllegalStateException that a plain commit
                    // throws if the response arrives after the activity has saved its state.
                    ft.commitAllowingStateLoss();
                } else {
                    Intent intent = GarvovikActivity.this.getIntent();
                    Uri data = intent.getData();

                    Adjust.appWillOpenUrl(data);
                    // Priority order is a URI on the launching intent, then a URI parked in
                    // Status.uri, then normal startup. Status.uri is cleared after use so the same
                    // link is followed only once.
                    if (data != null) {
                        deepLinking(data);
                    } else if (Status.uri != null) {
                        deepLinking(Status.uri);
                        Status.uri = null;
                    } else {
                        loadData();
                    }
                }
            }

            @Override
            public void onFailure(Failure failure) {
                showGeneralError();
            }
        });
    }

    @Override
    public void onNetworkUnavailable() {
        SWToast.shortToast(getString(R.string.toast_noInternet));
        noInternetLayout.setVisibility(View.VISIBLE);
        tutorialLayout.setVisibility(View.GONE);
        splashLayout.setVisibility(View.GONE);
        zipcodeViewPager.setVisibility(View.GONE);
    }

    @Override
    public void onRetryDialog() {
        // While the zip-code pager is showing, retry is delegated to its fragment. Otherwise, the
        // whole startup chain runs again from the update check.
        if (zipcodeViewPager.getVisibility() == View.VISIBLE) {
            ((ZipCodePageFragment) zipCodePageAdapter.getActiveFragment(zipcodeViewPager, 0)).onRetry();
        } else {
            onNetworkAvailable();
        }
    }

    @Override
    public void onCancelDialog() {
        // Cancelling the error dialog closes this activity unless zip-code entry is showing, in
        // which case it stays open.
        if (zipcodeViewPager.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadData() {
        SystemBusiness.retrieveSystem(new BusinessBackendListener<SystemData>() {
            @Override
            public void onServerSuccess(SystemData object) {
                // With a saved token, auto-login runs asynchronously and sets autologin when it
                // finishes. Without a token there is nothing to wait for, so the flag is set at
                // once.
                if (SharedPreferencesData.getUserToken() != null && !SharedPreferencesData.getUserToken().isEmpty()) {
                    autoLoginStep("", "", "");
                } else {
                    autologin = true;
                }
                // There are three outcomes: a first run shows the tutorial; otherwise, if
                // noNullOrEmpty rejects the saved zip code, zip-code entry appears; otherwise the
                // saved zip and supplier id are restored and supplier resolution starts. Only the
                // last outcome leads to the supplier flag being set, so in the first two the
                // supermarket cannot open from this flow.
                if (SharedPreferencesData.isTutorial()) {
                    tutorialLayout.setVisibility(View.VISIBLE);
                    splashLayout.setVisibility(View.GONE);

                    TrackEvent.launch();
                    TrackEvent.screenView("Tutorial" + pageTraking, "Onboarding", System.currentTimeMillis(), "");
                } else {
                    if (!StringUtil.noNullOrEmpty(SharedPreferencesData.getZipCode())) {
                        zipcodeViewPager.setVisibility(View.VISIBLE);
                        splashLayout.setVisibility(View.GONE);
                        TrackEvent.launch();
                        TrackEvent.screenView("ZipCodeInput", "Onboarding", loadTime, "");
                    } else {
                        Status.zipcode = SharedPreferencesData.getZipCode();
                        Config.SUPPLIER_ID = SharedPreferencesData.getSupplierId();
                        supplierStep();
                    }
                }

                // CMS content is requested on every successful system load, whichever branch ran.
                CMSBusinness.getCMS();
            }

            @Override
            public void onFailure(Failure failure) {
                showGeneralError();
            }
        });
    }

    private void autoLoginStep(final String screen, final String deepdata, final String deepData2) {
        AccountBusiness.autoLogin(SharedPreferencesData.getUserToken(), new BusinessBackendListener<User>() {
            @Override
            public void onServerSuccess(User object) {
                // The flag and the navigation happen in onFinish, not onServerSuccess, and the
                // refreshed cart list is ignored here.
                CartBussiness.updateCart(null, new BusinessBackendListener<List<ItemCart>>() {
                    @Override
                    public void onServerSuccess(List<ItemCart> object) {
                    }

                    @Override
                    public void onFinish() {
                        autologin = true;
                        goToSuperMarket(screen, deepdata, deepData2);
                    }
                });
            }

            @Override
            public void onFailure(Failure failure) {
                // A failed auto-login clears the local cart and still marks the login step as
                // done. It navigates with empty values, so any deep-link target passed to this
                // method is dropped.
                Status.cart.clean();
                autologin = true;
                goToSuperMarket("", "", "");
            }
        });
    }

    private void supplierStep() {
        SupplierBusiness.retrieveSuppliers(SharedPreferencesData.getZipCode(), new BusinessBackendListener<List<Supplier>>() {
            @Override
            public void onServerSuccess(List<Supplier> object) {
                Status.currentSupplier = null;
                // Looks up the stored Config.SUPPLIER_ID in Config.getSuppliers(). Example: if the
                // stored id is not present, the fallback below picks the first entry and saves its
                // id, so the next startup matches it directly.
                for (Supplier supp : Config.getSuppliers()) {
                    if (supp.getIdSupplier().equals(Config.SUPPLIER_ID)) {
                        Status.currentSupplier = supp;
                        break;
                    }
                }
                // Falling back to index 0 requires the supplier list to have at least one entry.
                if (Status.currentSupplier == null) {
                    SharedPreferencesData.setSupplierId(Config.getSuppliers().get(0).getIdSupplier());
                    Status.currentSupplier = Config.getSuppliers().get(0);
                }
                supplier = true;
                goToSuperMarket("", "", "");
            }

            @Override
            public void onFailure(Failure failure) {
                showGeneralError();
            }
        });
    }

    private void goToSuperMarket(final String screen, final String deepData, final String deepData2) {
        // Only continue once both the login and the supplier steps have finished
        if (autologin && supplier) {
            TrackEvent.launch();
            TrackEvent.screenView("SplashScreen", "Onboarding", loadTime, "");
            // A non-empty screen comes only through the deep-link path and opens that section with
            // its two extra values; otherwise the default supermarket entry opens. finish()
            // removes this activity from the back stack.
            if (StringUtil.noNullOrEmpty(screen)) {
                SuperMarketActivity.startActivity(this, screen, deepData, deepData2);
            } else {
                SuperMarketActivity.startActivity(this);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.doneText_tutorial) {
            // Jumps to index 3, which onPageScrolled treats as the end of the tutorial.
            viewPager.setCurrentItem(3);
        } else if (v.getId() == R.id.reloadButton_tutorial) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
            // A repeat count of 4 plays the rotation five times in total. This handler only
            // animates the icon.
            rotateAnimation.setRepeatCount(4);
            realoadImage.startAnimation(rotateAnimation);
        }
    }

    private void deepLinking(Uri link) {
        // Links without an scr parameter fall back to normal startup. The cm, cs and cn tracking
        // values are stored globally before routing.
        if (link.getQuery() != null && link.getQueryParameter("scr") != null) {
            GTM_VALUE.REFERRER = link.getQueryParameter("cm");
            GTM_VALUE.PUSH = link.getQueryParameter("cs");
            GTMHelper.CAMPAIGN = link.getQueryParameter("cn");
            String screen = link.getQueryParameter("scr");
            String zipcode = link.getQueryParameter("z");
            String store = link.getQueryParameter("s");
            // When noNullOrEmpty rejects both the saved zip code and the link's store, the link
            // target is ignored and normal startup runs instead.
            if (!StringUtil.noNullOrEmpty(SharedPreferencesData.getZipCode()) && !StringUtil.noNullOrEmpty(store)) {
                loadData();
            } else if (screen.equals("search")) {
                searchDeepLinking(zipcode, store, link.getQueryParameter("q"));
            } else if (screen.equals("cart")) {
                loadDataDeepLinking(zipcode, store, "cart", "", "");
            } else if (screen.equals("myOrders")) {
                loadDataDeepLinking(zipcode, store, "myOrders", "", "");
            } else if (screen.equals("mainCatal")) {
                loadDataDeepLinking(zipcode, store, "mainCatal", "", "");
            } else if (screen.equals("categ")) {
                categoryDeepLinking(zipcode, store, link.getQueryParameter("cat"), "");
            } else if (screen.equals("subcateg")) {
                categoryDeepLinking(zipcode, store, link.getQueryParameter("cat"), link.getQueryParameter("subcat"));
            } else if (screen.equals("refer")) {
                loadDataDeepLinking(zipcode, store, "refer", "", "");
            } else {
                loadData();
            }
        } else {
            loadData();
        }
    }

    private void searchDeepLinking(String zipcode, String store, String qSearch) {
        // A search link without a q term falls back to normal startup.
        if (qSearch != null)
            loadDataDeepLinking(zipcode, store, "search", qSearch, "");
        else
            loadData();
    }

    /**
     * Example: scr=subcateg&cat=A&subcat=B routes to loadDataDeepLinking with screen subcateg and
     * values A and B. A link with no cat at all falls back to loadData.
     */
    private void categoryDeepLinking(String zipcode, String store, String cat, String subcat) {
        if (cat != null && subcat != null)
            loadDataDeepLinking(zipcode, store, "subcateg", cat, subcat);
        else if (cat != null)
            loadDataDeepLinking(zipcode, store, "categ", cat, "");
        else
            loadData();
    }

    private void loadDataDeepLinking(final String zipcode, final String store, final String screen, final String categ, final String subcat) {
        SystemBusiness.retrieveSystem(new BusinessBackendListener<SystemData>() {
            @Override
            public void onServerSuccess(SystemData object) {
                if (SharedPreferencesData.getUserToken() != null && !SharedPreferencesData.getUserToken().isEmpty()) {
                    autoLoginStep(screen, categ, subcat);
                } else {
                    autologin = true;
                }
                // A zip code in the link overrides the saved one for this session and is persisted
                // only once a supplier is found for it. Without a store parameter, the saved
                // supplier id is used for matching.
                Status.zipcode = zipcode != null ? zipcode : SharedPreferencesData.getZipCode();
                if (store == null)
                    Config.SUPPLIER_ID = SharedPreferencesData.getSupplierId();

                supplierStepDeepLinking(store, screen, categ, subcat);
                CMSBusinness.getCMS();
            }

            @Override
            public void onFailure(Failure failure) {
                showGeneralError();
            }
        });
    }

    private void supplierStepDeepLinking(final String store, final String screen, final String categ, final String subcat) {
        SupplierBusiness.retrieveSuppliers(Status.zipcode, new BusinessBackendListener<List<Supplier>>() {
            @Override
            public void onServerSuccess(List<Supplier> object) {
                Status.currentSupplier = null;
                // Matching order is first a company name equal to the link's store, which also
                // persists that supplier's id, then the current Config.SUPPLIER_ID. If neither
                // matches, the link's zip is dropped and the saved zip goes through supplierStep.
                if (store != null) {
                    for (Supplier supp : object) {
                        if (supp.getNameCompany().equals(store)) {
                            Status.currentSupplier = supp;
                            SharedPreferencesData.setSupplierId(supp.getIdSupplier());
                            break;
                        }
                    }
                }
                if (Status.currentSupplier == null) {
                    for (Supplier supp : object) {
                        if (supp.getIdSupplier().equals(Config.SUPPLIER_ID)) {
                            Status.currentSupplier = supp;
                            break;
                        }
                    }
                }
                if (Status.currentSupplier == null) {
                    Status.zipcode = SharedPreferencesData.getZipCode();
                    supplierStep();
                } else {
                    // Saving the link's zip code here makes it the stored default for later
                    // startups.
                    SharedPreferencesData.setZipCode(Status.zipcode);
                    supplier = true;
                    goToSuperMarket(screen, categ, subcat);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                showGeneralError();
            }
        });
    }


    @Override
    public void onPageSelected(int position) {
        // The done button is shown only on index 2.
        doneText.setVisibility((position == 2) ? View.VISIBLE : View.GONE);
        // Example: the first selection makes pageTraking 2 and logs Tutorial2, and the second logs
        // Tutorial3. From the third selection on, nothing more is logged.
        pageTraking++;
        if (pageTraking < 4) {
            TrackEvent.screenView("Tutorial" + pageTraking, "Onboarding", System.currentTimeMillis(), "");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Reaching index 3, by swiping or through the done button, marks the tutorial as passed in
        // preferences and swaps the view to zip-code entry.
        if (position == 3) {
            SharedPreferencesData.tutorialPassed();
            zipcodeViewPager.setVisibility(View.VISIBLE);
            tutorialLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 3843 is the request code used by SupplierActivity.startActivity. When a store is
            // picked there, it returns RESULT_OK and this activity closes too.
            case 3843:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 4832:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }
}
