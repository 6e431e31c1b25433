/*
 * Drives the app's first start through GarvovikActivity with Robolectric: the tutorial, the
 * postcode page, the store grid, an unserved postcode, deep and push links, and changing postcode
 * or store from the catalogue. Each test first seeds SharedPreferencesData, either through
 * returningGuest or postcodePage, then builds the start activity. It polls with waitUntil until a
 * next activity is started and takes that screen with next, so every step follows the app's own
 * screen changes. Tests that alter shared state restore it in a finally block: the backend's seed
 * JSON, Config.BASE_URL and Config.cms. The register helper posts to the backend over HTTP, so a
 * token exists before the app starts.
 */
package garvovik.intcart.introduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.garvovik.android.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garvovik.common.util.StringUtil;
import garvovik.intcart.AppTest;
import garvovik.intcart.Status;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.service.system.VersionWrapper;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.introduction.activities.GarvovikActivity;
import garvovik.intcart.ui.introduction.activities.SupplierActivity;
import garvovik.intcart.ui.introduction.activities.ZipCodeUnavailableActivity;
import garvovik.intcart.ui.introduction.dialog.ForceUpdateDialog;
import garvovik.intcart.ui.more.help.ReferFriendActivity;
import garvovik.intcart.ui.more.order.OrderActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.ui.supermarket.dialog.GeneralErrorDialog;
import garvovik.intcart.util.SharedPreferencesData;

/**
 * First-run jobs: start, tutorial, postcode and store, unserved postcode, deep links and
 * changing the store later, through the app's own screens against the backend stand-in. The push
 * link goes through the manifest's AccengageBroadcast receiver.
 */
public class FirstRunJobsTest extends AppTest {

  // ---- start ---------------------------------------------------------------------------------

  @Test
  public void returningGuestStartsInTheSavedStore() {
    // Clearing the help pages first means the wait below passes only if this start loads them
    // again, not because an earlier test left a value behind.
    garvovik.intcart.Config.cms = null;
    SuperMarketActivity market = openCatalogue("2010", "2");
    assertEquals("2", Status.currentSupplier.getIdSupplier());
    assertEquals("2010 - Harbour Grocer", market.getActionBar().getTitle().toString());
    waitUntil("the help pages", () -> garvovik.intcart.Config.cms != null);
    assertTrue(garvovik.intcart.Config.cms.getAppFaq().getText().contains("delivery"));
  }

  /**
   * A valid saved token logs the customer in during the start; an unknown token is removed from
   * the preferences.
   */
  @Test
  public void savedTokenLogsInAtStartAndARejectedOneIsDropped() throws Exception {
    // The nanoTime suffix keeps the email unique, so registering it never collides with a customer
    // made earlier in the same backend.
    String email = "autologin" + System.nanoTime() + "@example.com";
    String token = register(email);
    returningGuest("2010", "1");
    // The token is written after the postcode and store, so the start has all it needs to log in
    // and go on to the catalogue.
    SharedPreferencesData.setUserToken(token);
    startToCatalogue(new Intent(RuntimeEnvironment.getApplication(), GarvovikActivity.class));
    assertEquals(email, Status.user.getEmail());

    SharedPreferencesData.setUserToken("no-such-token");
    startToCatalogue(new Intent(RuntimeEnvironment.getApplication(), GarvovikActivity.class));
    // noNullOrEmpty is false here, so the rejected token was cleared to null or empty rather than
    // kept.
    assertFalse(StringUtil.noNullOrEmpty(SharedPreferencesData.getUserToken()));
  }

  @Test
  public void aRequiredUpdateBlocksTheStart() {
    // The version entry of the backend's live seed is edited in place; the finally block puts the
    // old minimum back so later tests start normally.
    JsonObject live = backend.shop().seed().getAsJsonObject("version").getAsJsonObject("com.garvovik.android");
    String min = live.get("min_version").getAsString();
    // 1.3.0 is in the forcing half of the table in onlyAVersionBelowTheMinimumForcesTheUpdate, so
    // this start must stop at the update dialog.
    live.addProperty("min_version", "1.3.0");
    try {
      returningGuest("2010", "1");
      GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
      waitUntil("the update dialog", () -> shown(start, ForceUpdateDialog.class) != null);
      // Waiting longer than the dialog needed gives the start time to move on if it wrongly would,
      // which makes the null check below meaningful.
      settle(1500);
      assertNull("nothing else runs", shadowOf(start).peekNextStartedActivity());
      // A dialog that is not cancelable cannot be dismissed with back, so the user has no way past
      // it but the store button.
      assertFalse(shown(start, ForceUpdateDialog.class).isCancelable());

      shown(start, ForceUpdateDialog.class).getDialog().findViewById(R.id.templateButton_dialog).performClick();
      assertEquals("market://details?id=com.garvovik.android",
          shadowOf(start).getNextStartedActivity().getDataString());
    } finally {
      live.addProperty("min_version", min);
    }
  }

  @Test
  public void onlyAVersionBelowTheMinimumForcesTheUpdate() {
    // Each pair is a backend min_version and whether it forces the update; the boundary lies
    // between 1.2.1 and 1.2.2, and 1.1.9 against 1.2.x shows the parts are compared one by one.
    String[][] cases = {{"1.2.1", "false"}, {"1.1.9", "false"}, {"0.9.9", "false"},
        {"1.2.2", "true"}, {"1.3.0", "true"}, {"2.0.0", "true"}};
    for (String[] c : cases) {
      String json = "{\"version\":{\"com.garvovik.android\":{\"min_version\":\"" + c[0] + "\"}}}";
      // Passing the version as the message names the failing case when one row breaks.
      assertEquals(c[0], Boolean.parseBoolean(c[1]),
          new Gson().fromJson(json, VersionWrapper.class).getVersion().isForceUpdate());
    }
  }

  @Test
  public void withoutInternetTheStartWaitsAndGoesOnWhenItComesBack() {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    // The current network is kept so the same object can be restored when the test goes back
    // online.
    NetworkInfo online = connectivity.getActiveNetworkInfo();
    // The network reads as wifi, available but not connected, which the start treats as having no
    // internet.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    returningGuest("2010", "1");
    ActivityController<GarvovikActivity> controller = Robolectric.buildActivity(GarvovikActivity.class).setup();
    GarvovikActivity start = controller.get();
    assertEquals(View.VISIBLE, start.findViewById(R.id.noInternetLayout_tutorial).getVisibility());
    assertEquals(app.getString(R.string.toast_noInternet), ShadowToast.getTextOfLatestToast());

    // Back online while the app is in the background: the start goes on when it is shown again.
    controller.pause().stop();
    shadowOf(connectivity).setActiveNetworkInfo(online);
    controller.start().resume();
    waitUntil("the catalogue to open", () -> shadowOf(start).peekNextStartedActivity() != null);
    assertEquals(View.GONE, start.findViewById(R.id.noInternetLayout_tutorial).getVisibility());
    next(start, SuperMarketActivity.class);
  }

  @Test
  public void aFailedStartShowsTheErrorDialogAndRetryRunsItAgain() throws Exception {
    // Port 0 asks for any free port; the socket is closed at the end of this block, so requests to
    // that port are refused and the start fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      garvovik.intcart.Config.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/rest/v2/";
    }
    try {
      returningGuest("2010", "1");
      GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
      waitUntil("the error dialog", () -> shown(start, GeneralErrorDialog.class) != null);
      assertNull(shadowOf(start).peekNextStartedActivity());

      // The real URL is restored before retry is clicked, so the second run can reach the backend
      // and open the catalogue.
      garvovik.intcart.Config.BASE_URL = backend.baseUrl();
      // The dialog's positive button is the retry, which runs the start again.
      shown(start, GeneralErrorDialog.class).getView().findViewById(R.id.positive_twoButtonDialog).performClick();
      waitUntil("the catalogue to open", () -> shadowOf(start).peekNextStartedActivity() != null);
      next(start, SuperMarketActivity.class);
    } finally {
      garvovik.intcart.Config.BASE_URL = backend.baseUrl();
    }
  }

  // ---- tutorial ------------------------------------------------------------------------------

  @Test
  public void theTutorialIsShownOnceAndLeadsToThePostcode() {
    // No preferences are set, so this is a first start and the tutorial shows.
    GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    View tutorial = start.findViewById(R.id.tutorial_layout);
    waitUntil("the tutorial", () -> tutorial.getVisibility() == View.VISIBLE);
    ViewPager pages = start.findViewById(R.id.viewPager_tutorial);
    assertTrue(screenText(pages).contains(start.getString(R.string.title_page1_tutorial)));
    // Moving to the third page is what makes the done text visible.
    pages.setCurrentItem(1);
    pages.setCurrentItem(2);
    View done = start.findViewById(R.id.doneText_tutorial);
    waitUntil("the done button", () -> done.getVisibility() == View.VISIBLE);
    done.performClick();
    View zipPage = start.findViewById(R.id.zipcodeViewpager_tutorial);
    // The pager scrolls to the last page as frames are drawn; Robolectric draws none itself.
    Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    // Each poll draws the window once, since the pager only advances its scroll when a frame is
    // drawn.
    waitUntil("the postcode page", () -> {
      start.getWindow().getDecorView().draw(frame);
      return zipPage.getVisibility() == View.VISIBLE;
    });
    assertEquals(View.GONE, tutorial.getVisibility());
    // Finishing the tutorial clears the flag, which is why the second start below goes straight to
    // the postcode page.
    assertFalse(SharedPreferencesData.isTutorial());

    GarvovikActivity again = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    waitUntil("the postcode page", () -> again.findViewById(R.id.zipcodeViewpager_tutorial).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, again.findViewById(R.id.tutorial_layout).getVisibility());
  }

  // ---- postcode and store at first start ------------------------------------------------------

  @Test
  public void aPostcodeAndAStoreOpenTheCatalogue() {
    GarvovikActivity start = postcodePage();
    SWImageEditText field = zipView(start, R.id.codeImageEdiText_zipCodePage);
    View go = zipView(start, R.id.startButton_zipCodePage);
    // Three digits leave the start button disabled, while four enable it.
    field.getEditText().setText("201");
    assertFalse("3 digits", go.isEnabled());
    field.getEditText().setText("2010");
    assertTrue(go.isEnabled());
    go.performClick();
    waitUntil("the store grid", () -> shadowOf(start).peekNextStartedActivity() != null);

    SupplierActivity stores = next(start, SupplierActivity.class);
    GridView grid = stores.findViewById(R.id.grid_supplier);
    // The seed has two stores for postcode 2010; the information layout is shown above the grid.
    waitUntil("two stores", () -> grid.getChildCount() == 2);
    assertEquals(View.VISIBLE, stores.findViewById(R.id.informationLayout_supplier).getVisibility());
    // The grid cell reacts to touch events, so a down and up pair is sent instead of performClick.
    tap(grid.getChildAt(1));
    settle(100);
    next(stores, SuperMarketActivity.class);
    // The store screen's result is handed back to the start activity, which then finishes.
    giveResult(start, stores);
    assertTrue(start.isFinishing());
    assertEquals("2010", SharedPreferencesData.getZipCode());
    // The second cell is store 2, whose name is checked in Status below.
    assertEquals("2", SharedPreferencesData.getSupplierId());
    assertEquals("Harbour Grocer", Status.currentSupplier.getNameCompany());
  }

  /**
   * The shadow replaces every Geocoder the app creates with PostcodeGeocoder for this test only.
   */
  @Test
  @Config(shadows = PostcodeGeocoder.class)
  public void myLocationFillsThePostcode() {
    Application app = RuntimeEnvironment.getApplication();
    // With the permissions granted but both providers off, the first click reaches the
    // location-off dialog.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
    location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    GarvovikActivity start = postcodePage();
    SWImageEditText field = zipView(start, R.id.codeImageEdiText_zipCodePage);
    View useLocation = zipView(start, R.id.locationButton_zipcodePage);

    useLocation.performClick();
    assertTrue("location off", ShadowAlertDialog.getLatestAlertDialog().isShowing());

    location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    PostcodeGeocoder.postcode = "2010";
    useLocation.performClick();
    // simulateLocation hands the fix to the listener the click registered, and the shadow geocoder
    // turns it into the postcode set above.
    location.simulateLocation(fix());
    waitUntil("the postcode", () -> field.getText().equals("2010"));

    // A five-digit postcode that has no store sends the app to the unserved screen; the field is
    // emptied and the code travels as the ZIPCODE extra.
    PostcodeGeocoder.postcode = "20100";
    useLocation.performClick();
    location.simulateLocation(fix());
    waitUntil("the unserved screen", () -> shadowOf(start).peekNextStartedActivity() != null);
    assertEquals("", field.getText());
    assertEquals("20100", next(start, ZipCodeUnavailableActivity.class).getIntent().getStringExtra("ZIPCODE"));
  }

  // ---- postcode not served ---------------------------------------------------------------------

  @Test
  public void anUnservedPostcodeTakesAnEmailForNews() {
    GarvovikActivity start = postcodePage();
    SWImageEditText field = zipView(start, R.id.codeImageEdiText_zipCodePage);
    // No store serves 9999, so starting with it opens the unserved screen.
    field.getEditText().setText("9999");
    zipView(start, R.id.startButton_zipCodePage).performClick();
    waitUntil("the unserved screen", () -> shadowOf(start).peekNextStartedActivity() != null);

    ZipCodeUnavailableActivity notify = next(start, ZipCodeUnavailableActivity.class);
    SWImageEditText email = notify.findViewById(R.id.emailImageEdit_zipcodeUnavailable);
    View send = notify.findViewById(R.id.upDateButton_zipcodeUnavailable);
    // An address without a dotted domain keeps the send button disabled.
    email.getEditText().setText("anna@example");
    assertFalse("malformed email", send.isEnabled());
    String address = "notify" + System.nanoTime() + "@example.com";
    email.getEditText().setText(address);
    assertTrue(send.isEnabled());
    send.performClick();
    waitUntil("the screen to close", notify::isFinishing);
    // The backend records each newsletter sign-up as a map of email and postcode; Map.of compares
    // by entries, so the order of keys does not matter.
    assertTrue(backend.shop().newsletters.contains(Map.of("email", address, "deliveryAreaCode", "9999")));
    assertEquals(notify.getString(R.string.toast_zipCodeUnavailable, "9999"), ShadowToast.getTextOfLatestToast());
  }

  // ---- deep and push links ---------------------------------------------------------------------

  @Test
  public void aSearchLinkOpensTheSearch() {
    returningGuest("2010", "1");
    // The link's scr chooses the screen, and q is passed on as the search extra.
    SuperMarketActivity market = startToCatalogue(link("scr=search&q=milk"));
    Intent search = shadowOf(market).getNextStartedActivity();
    assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    assertEquals("milk", search.getStringExtra("search"));
  }

  @Test
  public void linksPickScreenPostcodeAndStore() {
    returningGuest("2010", "1");
    // Category 20 opens as Dairy & Eggs.
    SuperMarketActivity category = startToCatalogue(link("scr=categ&cat=20"));
    waitUntil("the category", () -> screenText(category.findViewById(R.id.selectedCategoryTV_supermarket))
        .contains("Dairy & Eggs"));
    // Subcategory 22 is the second tab of category 20, so the pager lands on index 1.
    SuperMarketActivity subcategory = startToCatalogue(link("scr=subcateg&cat=20&subcat=22"));
    ViewPager tabs = subcategory.findViewById(R.id.viewPager_listProduct);
    waitUntil("the Cheese tab of Dairy & Eggs", () -> tabs.getCurrentItem() == 1
        && screenText(subcategory.findViewById(R.id.selectedCategoryTV_supermarket)).contains("Dairy & Eggs"));

    // The z and s parameters switch postcode and store before the cart opens; the store is named,
    // not numbered, and arrives URL-encoded.
    SuperMarketActivity cart = startToCatalogue(link("scr=cart&z=2000&s=Harbour%20Grocer"));
    waitUntil("the cart", () -> shadowOf(cart).peekNextStartedActivity() != null);
    assertEquals(CartActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    assertEquals("2000", SharedPreferencesData.getZipCode());
    assertEquals("2", SharedPreferencesData.getSupplierId());

    // No store serves postcode 9999, so the screen is dropped and the postcode saved by the
    // previous link stays.
    SuperMarketActivity market = startToCatalogue(link("scr=cart&z=9999"));
    assertNull("no store there: the link's screen is dropped", market.getIntent().getStringExtra("screen"));
    assertEquals("2000", SharedPreferencesData.getZipCode());
  }

  @Test
  public void anOrdersLinkOpensALoggedInCustomersOrders() throws Exception {
    // The token comes from registering directly with the backend, so the app starts already logged
    // in.
    String token = register("orderslink" + System.nanoTime() + "@example.com");
    returningGuest("2010", "1");
    SharedPreferencesData.setUserToken(token);
    SuperMarketActivity market = startToCatalogue(link("scr=myOrders"));
    assertEquals(OrderActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aPushLinkRestartsTheAppOnItsScreen() {
    openCatalogue("2010", "1");
    Application app = RuntimeEnvironment.getApplication();
    // The broadcast carries the push SDK's click action and the deep link as an extra; setPackage
    // keeps it to this app's receivers.
    Intent push = new Intent("com.ad4screen.sdk.intent.action.CLICKED").setPackage(app.getPackageName())
        .putExtra("deepLink", "garvovik://open?scr=refer");
    app.sendBroadcast(push);
    idle();
    // The receiver restarts the app at GarvovikActivity; that same intent is then used to build
    // the start, as the system would.
    Intent restart = shadowOf(app).getNextStartedActivity();
    assertEquals(GarvovikActivity.class.getName(), restart.getComponent().getClassName());
    SuperMarketActivity market = startToCatalogue(restart);
    assertEquals(ReferFriendActivity.class.getName(),
        shadowOf(market).getNextStartedActivity().getComponent().getClassName());
  }

  // ---- change postcode or store later ----------------------------------------------------------

  @Test
  public void theSupplierPanelChangesPostcodeAndStore() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    market.findViewById(R.id.changeStoreLayout_supermarket).performClick();
    View panel = market.findViewById(R.id.supplierContainer_supermarket);
    waitUntil("the supplier panel", () -> panel.getVisibility() == View.VISIBLE);
    // This link swaps the panel's store grid for a postcode form inside the same panel.
    market.findViewById(R.id.changePostalTV_supplierFragment).performClick();
    settle(100);
    SWImageEditText field = market.findViewById(R.id.codeImageEdiText_zipCode);
    field.getEditText().setText("3000");
    market.findViewById(R.id.startButton_zipCode).performClick();
    // The grid is looked up on each poll because it is created only after the stores for the new
    // postcode arrive.
    waitUntil("the stores for 3000", () -> {
      GridView grid = market.findViewById(R.id.gridSupplier_supplierFragment);
      return grid != null && grid.getChildCount() == 1;
    });
    GridView grid = market.findViewById(R.id.gridSupplier_supplierFragment);
    tap(grid.getChildAt(0));
    waitUntil("the panel to close", () -> panel.getVisibility() != View.VISIBLE);
    assertEquals("3000", SharedPreferencesData.getZipCode());
    assertEquals("3", SharedPreferencesData.getSupplierId());
    // The action bar title joins the postcode and the store name, and changes with the store
    // picked.
    assertEquals("3000 - Laneway Market", market.getActionBar().getTitle().toString());
  }

  // ---- helpers ---------------------------------------------------------------------------------

  /** Geocoder answers: the app makes its own Geocoder, so the postcode is kept for every instance. */
  @Implements(Geocoder.class)
  public static class PostcodeGeocoder {
    /**
     * The field is static because the app builds its own Geocoder, so every instance has to answer
     * with the postcode the test last set.
     */
    static String postcode;

    /**
     * Latitude, longitude and max are ignored; the answer is always a list of one address carrying
     * the current postcode, null included.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
      Address address = new Address(Locale.getDefault());
      address.setPostalCode(postcode);
      List<Address> found = new ArrayList<>();
      found.add(address);
      return found;
    }
  }

  /**
   * The coordinates matter little, since the shadow geocoder ignores them; the fix is stamped with
   * the current wall and elapsed times.
   */
  private static Location fix() {
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(-33.88);
    fix.setLongitude(151.21);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return fix;
  }

  /**
   * Marks both tutorials passed and saves a postcode and store, so a start goes straight to that
   * store's catalogue.
   */
  private static void returningGuest(String zip, String supplierId) {
    SharedPreferencesData.tutorialPassed();
    SharedPreferencesData.categoryTutorialPassed();
    SharedPreferencesData.setZipCode(zip);
    SharedPreferencesData.setSupplierId(supplierId);
  }

  private static Intent link(String query) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse("garvovik://open?" + query))
        .setClass(RuntimeEnvironment.getApplication(), GarvovikActivity.class);
  }

  /**
   * The short settle lets the catalogue act on the link's screen before the caller checks what it
   * started.
   */
  private static SuperMarketActivity startToCatalogue(Intent intent) {
    GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class, intent).setup().get();
    waitUntil("the catalogue to open", () -> shadowOf(start).peekNextStartedActivity() != null);
    SuperMarketActivity market = next(start, SuperMarketActivity.class);
    settle(300);
    return market;
  }

  /** A first start with the tutorial passed and no postcode: the postcode page. */
  private static GarvovikActivity postcodePage() {
    // Only the tutorial is marked passed; without a saved postcode the start shows the postcode
    // page.
    SharedPreferencesData.tutorialPassed();
    GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    waitUntil("the postcode page",
        () -> start.findViewById(R.id.zipcodeViewpager_tutorial).getVisibility() == View.VISIBLE);
    settle(100);
    return start;
  }

  /**
   * The postcode page's views are searched inside its own pager, so they are not confused with
   * other views in the activity that share the same ids.
   */
  private static <T extends View> T zipView(GarvovikActivity start, int id) {
    return start.findViewById(R.id.zipcodeViewpager_tutorial).findViewById(id);
  }

  /**
   * Returns the first fragment of the type whether or not it is still added, or null when there is
   * none.
   */
  private static <T extends Fragment> T shown(Activity activity, Class<T> type) {
    for (Fragment f : activity.getFragmentManager().getFragments()) {
      if (type.isInstance(f)) {
        return type.cast(f);
      }
    }
    return null;
  }

  /**
   * Both events share one timestamp and touch point 1,1 inside the view, so together they count as
   * a single tap.
   */
  private static void tap(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  /** Registers a fresh customer with the backend and returns the token the app would have saved. */
  private static String register(String email) throws Exception {
    // Posts the same registration form the app sends, with the fixed password secret12 and
    // postcode 2010.
    HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + "customer/").openConnection();
    http.setRequestMethod("POST");
    http.setDoOutput(true);
    http.setRequestProperty("Content-Type", "application/json");
    String form = "{\"RegistrationForm\":{\"email\":\"" + email + "\",\"password\":\"secret12\","
        + "\"password2\":\"secret12\",\"first_name\":\"Ada\",\"last_name\":\"Auto\",\"delivery_area_code\":\"2010\"}}";
    try (OutputStream out = http.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    // getInputStream throws on an error status, so a refused registration fails the test here,
    // before a token is read.
    String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return com.google.gson.JsonParser.parseString(answer).getAsJsonObject()
        .getAsJsonObject("customer").get("token").getAsString();
  }
}
