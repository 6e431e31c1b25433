/*
 * Drives the catalogue, product and search screens under Robolectric and checks them mostly by the
 * text they show rather than by view ids. text does a depth-first search of the view tree for a
 * visible TextView with exactly the given text; tap and row climb from that view to a clickable
 * ancestor or a list row. The tests build on these helpers and on AppTest's openCatalogue,
 * waitUntil, next and giveResult. Several tests change global state (Config.BASE_URL, the
 * ConnectivityManager's active network, Status.cart and SharedPreferencesData), and the two that
 * swap BASE_URL restore it in finally blocks.
 */
package garvovik.intcart.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovik.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garvovik.intcart.AppTest;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.search.Recent;
import garvovik.intcart.service.account.login.LoginForm;
import garvovik.intcart.service.account.login.LoginParam;
import garvovik.intcart.ui.product.ProductActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SharedPreferencesData;

/** The catalogue, product and search jobs from the catalogue the start reaches, against the backend stand-in. */
public class CatalogueJobsTest extends AppTest {

  /** The drop-down lists the store's categories with counts; a pick shows its sub-category tabs and products. */
  @Test
  public void browseCategoriesAndProducts() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    // Products arrive after a load, so each test waits for a known product before it reads the
    // screen.
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    // The flattened screen text is also passed as the assertion message, so a failure prints
    // everything that was shown.
    String shown = screenText(screen);
    // The tab strip lists the first category's sub-categories, then a NEXT tab naming the category
    // that follows.
    assertTrue(shown, shown.contains("Fruit\nVegetables\nNEXT: Dairy & Eggs\n"));
    // A row reads badge, name, size, price, unit price, then quantity 0 because nothing is in the
    // cart yet.
    assertTrue(shown, shown.contains("Fresh\nBananas\n1 kg\n$3.50\n$3.50 / 1kg\n0\n"));

    // Tapping the current category's name opens the drop-down, where a count in brackets comes
    // before each name.
    tap(screen, "Fruit & Veg");
    String dropDown = screenText(market.findViewById(R.id.listCategory_supermaket));
    assertEquals("(4)\nFruit & Veg\n(3)\nDairy & Eggs\n(1)\nBakery\n(2)\nDrinks\n", dropDown);
    tap(screen, "Dairy & Eggs");
    waitUntil("the dairy products", () -> text(screen, "Full Cream Milk") != null);
    assertTrue(screenText(screen).contains("Milk\nCheese\nEggs\nNEXT: Bakery\n"));
    tap(screen, "Cheese");
    // Cheese is the second tab after Milk, so the product pager moves to index 1.
    assertEquals(1, ((ViewPager) market.findViewById(R.id.viewPager_listProduct)).getCurrentItem());

    tap(screen, "NEXT: Bakery");
    waitUntil("the bakery products", () -> text(screen, "Sourdough Loaf") != null);
    assertTrue(screenText(screen).contains("Bread\nNEXT: Drinks\n"));
  }

  /** An image with a loading picture stays loading when a load starts: its listener is told so last. */
  @Test
  public void imageWithLoadingPictureStaysLoading() {
    SWImageView image = new SWImageView(RuntimeEnvironment.getApplication());
    // A one-element array lets the lambda write the flag, since captured locals must be
    // effectively final.
    boolean[] loading = new boolean[1];
    image.setListener(flag -> loading[0] = flag);
    // The loading resource is set before loadingNewImage; the assertion checks that the listener's
    // last call left the flag true.
    image.setLoadingResource(R.drawable.ic_tick_green);
    image.loadingNewImage();
    assertTrue(loading[0]);
  }

  /** The coach marks show on a category load until their fourth step records them as passed. */
  @Test
  public void coachMarksShowUntilPassed() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    // The flag is reset only after the first products show, so the coach marks come on the
    // category load the test triggers next.
    SharedPreferencesData.categoryTutorialReset();
    tap(screen, "Fruit & Veg");
    tap(screen, "Bakery");
    View overlay = market.findViewById(R.id.overlay_supermarket);
    waitUntil("the coach marks", () -> overlay.getVisibility() == View.VISIBLE);
    assertNotNull(text(overlay, "Bakery"));
    // Three taps step through the marks until the overlay shows the NEXT tab; the fourth hides it
    // and clears the tutorial flag.
    for (int step = 0; step < 3; step++) {
      overlay.performClick();
    }
    assertNotNull(text(overlay, "NEXT: Drinks"));
    overlay.performClick();
    assertEquals(View.GONE, overlay.getVisibility());
    assertFalse(SharedPreferencesData.isCategoryTutorial());
    // Loading another category after the flag is cleared must leave the overlay hidden.
    tap(screen, "NEXT: Drinks");
    waitUntil("the drinks", () -> text(screen, "Cola") != null);
    assertEquals(View.GONE, overlay.getVisibility());
  }

  /** A row opens the product screen (two tabs, info dialog); the chosen quantity goes back to the catalogue. */
  @Test
  public void productDetailsBackToCatalogue() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    tap(screen, "Bananas");
    ProductActivity product = next(market, ProductActivity.class);
    View details = product.getWindow().getDecorView();
    assertEquals(2, product.getActionBar().getTabCount());
    assertEquals("Details", product.getActionBar().getTabAt(1).getText().toString());
    product.getActionBar().selectTab(product.getActionBar().getTabAt(1));
    // settle(200) gives the tab switch time to render before the description is looked up; the
    // dialog check below does the same.
    settle(200);
    assertNotNull(text(details, "Ripe yellow bananas."));
    product.findViewById(R.id.informationButton_product).performClick();
    settle(200);
    assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        product.getString(R.string.ui_title_productDialog)));

    // One plus from the starting quantity of 1 gives 2.
    product.findViewById(R.id.plusButton_product).performClick();
    assertEquals("2", ((TextView) product.findViewById(R.id.quantityTV_product)).getText().toString());
    // The add button finishes the product screen. giveResult hands its result to the catalogue,
    // which then has 2 in Status.cart, on the row and in the badge, and the badge reads 1.
    product.findViewById(R.id.addRemoveButton_product).performClick();
    assertTrue(product.isFinishing());
    giveResult(market, product);
    assertEquals(Integer.valueOf(2), Status.cart.get("S1-1001"));
    assertEquals("2", ((TextView) row(screen, "Bananas").findViewById(R.id.quantityTV_product_list)).getText().toString());
    assertEquals("1", ((TextView) market.findViewById(R.id.number_cartIcon)).getText().toString());
  }

  /** A logged-in customer with earlier orders gets "Previous orders" first, filled with what they bought. */
  @Test
  public void previousOrdersFirstForCustomer() {
    // Logging in goes straight through AccountBusiness, and the test waits for Status.user before
    // opening the catalogue, so the catalogue starts with a customer.
    AccountBusiness.login(new LoginParam(new LoginForm("demo@example.com", "secret12")), null);
    waitUntil("the login", () -> Status.user != null);
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    // Previous orders holds what the customer bought, such as the cheese and milk, and not
    // Mangoes.
    waitUntil("the previous orders", () -> text(screen, "Tasty Cheese Block") != null);
    assertTrue(screenText(screen).contains("Previous orders\nNEXT: Fruit & Veg\n"));
    assertNotNull(text(screen, "Full Cream Milk"));
    assertNull(text(screen, "Mangoes"));
    tap(screen, "Previous orders");
    assertTrue(screenText(market.findViewById(R.id.listCategory_supermaket)).startsWith("(3)\nPrevious orders\n(4)\nFruit & Veg\n"));
  }

  /** A failed first page offers "try again"; pages hold 20, a full one asks for the next on scroll, a short one ends. */
  @Test
  public void productPagesRetryAndPageBy20() {
    // Store 3000/3 is the one whose Pantry products span more than one page.
    SuperMarketActivity market = openCatalogue("3000", "3");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Red Apples") != null);
    tap(screen, "Fruit & Veg");
    String live = Config.BASE_URL;
    // Requests go to a local address, where the load must fail, as the retry text waited for below
    // shows. The finally block puts the live URL back even if that wait times out.
    Config.BASE_URL = "http://127.0.0.1:9/rest/v2/";
    try {
      tap(screen, "Pantry");
      waitUntil("try again", () -> text(screen, market.getString(R.string.ui_retry_dialog)) != null);
    } finally {
      Config.BASE_URL = live;
    }
    // The retry runs after the live URL is restored, so it loads the first page.
    tap(screen, market.getString(R.string.ui_retry_dialog));
    waitUntil("the first page", () -> text(screen, "Pasta No. 1") != null);
    ListView list = (ListView) row(screen, "Pasta No. 1").getParent();
    assertEquals(20, list.getCount());
    // Selecting the last of the 20 rows asks for the next page. That page adds one product, giving
    // 21, and shows the loading toast.
    list.setSelection(19);
    waitUntil("the second page", () -> list.getCount() == 21);
    assertTrue(ShadowToast.showedToast("Loading more products"));
    // Toasts are cleared so the check below sees only what the next selection shows.
    ShadowToast.reset();
    // Row 20 lies on a page shorter than 20, so no further page is asked for: the count stays 21
    // and no loading toast appears.
    list.setSelection(20);
    settle(500);
    assertEquals(21, list.getCount());
    assertFalse(ShadowToast.showedToast("Loading more products"));
  }

  /** A later page that fails keeps the rows already shown. */
  @Test
  public void failedLaterPageKeepsRows() {
    SuperMarketActivity market = openCatalogue("3000", "3");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Red Apples") != null);
    tap(screen, "Fruit & Veg");
    tap(screen, "Pantry");
    waitUntil("the first page", () -> text(screen, "Pasta No. 1") != null);
    ListView list = (ListView) row(screen, "Pasta No. 1").getParent();
    String live = Config.BASE_URL;
    // Only the second-page request is made to fail here, once the first page is already listed.
    Config.BASE_URL = "http://127.0.0.1:9/rest/v2/";
    try {
      list.setSelection(19);
      waitUntil("the failed page", () -> ShadowToast.showedToast("Error Try again"));
    } finally {
      Config.BASE_URL = live;
    }
    // After the error toast the list stays visible with its first 20 rows.
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(20, list.getCount());
  }

  /** The catalogue opened offline shows the no-connection view. */
  @Test
  public void opensOffline() {
    openCatalogue("2010", "1");
    // The network is cut only after openCatalogue returns, so only the activity built next starts
    // without it.
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    shadowOf(connectivity).setActiveNetworkInfo(null);
    // setup() takes the new activity through its whole start-up while no network is active.
    SuperMarketActivity offline = Robolectric.buildActivity(SuperMarketActivity.class).setup().get();
    assertEquals(View.VISIBLE, offline.findViewById(R.id.noInternetLayout_noInternet).getVisibility());
  }

  /** Plus stops at the product's maxArticle, on the catalogue row and on the product screen, with a toast. */
  @Test
  public void plusStopsAtMaxArticle() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    tap(screen, "Fruit & Veg");
    tap(screen, "Drinks");
    waitUntil("the water", () -> text(screen, "Spring Water 24 x 600ml") != null);
    View water = row(screen, "Spring Water 24 x 600ml");
    // Three plus taps against a maximum of 2: the third is refused with a toast, and the row and
    // Status.cart both stay at 2.
    for (int i = 0; i < 3; i++) {
      water.findViewById(R.id.plusButton_product_list).performClick();
    }
    assertEquals("2", ((TextView) water.findViewById(R.id.quantityTV_product_list)).getText().toString());
    assertEquals("You can order at most 2 of this product", ShadowToast.getTextOfLatestToast());
    assertEquals(Integer.valueOf(2), Status.cart.get("S1-4002"));

    // The toast from the water row is cleared so it cannot satisfy the checks on the product
    // screen.
    ShadowToast.reset();
    tap(screen, "Cola");
    ProductActivity product = next(market, ProductActivity.class);
    TextView quantity = product.findViewById(R.id.quantityTV_product);
    // Nine taps from 1 reach Cola's maximum of 10 without a toast; the next tap leaves 10 and
    // shows the toast.
    for (int i = 1; i < 10; i++) {
      product.findViewById(R.id.plusButton_product).performClick();
    }
    assertEquals("10", quantity.getText().toString());
    assertFalse(ShadowToast.showedToast("You can order at most 10 of this product"));
    product.findViewById(R.id.plusButton_product).performClick();
    assertEquals("10", quantity.getText().toString());
    assertEquals("You can order at most 10 of this product", ShadowToast.getTextOfLatestToast());
  }

  /** Suggestions after three letters, a picked suggestion's results (list, grid, +), the recent list, the badge back home. */
  @Test
  public void searchWithSuggestions() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    waitUntil("the first products", () -> text(market.getWindow().getDecorView(), "Bananas") != null);
    // The search button handler is called directly with a null view.
    market.onClickSearchAB(null);
    SearchActivity search = next(market, SearchActivity.class);
    View screen = search.getWindow().getDecorView();
    // Three letters are enough to bring suggestions.
    field(search).setText("mil");
    waitUntil("the suggestions", () -> text(screen, "Full Cream Milk") != null);
    tap(screen, "Full Cream Milk");
    // The results header shows the term followed by the number of results in brackets.
    waitUntil("the results", () -> text(screen, "Full Cream Milk(1)") != null);
    // The row is found by its brand text; its plus puts one S1-2001 in the cart.
    row(screen, "Dairy Co").findViewById(R.id.plusButton_product_list).performClick();
    assertEquals(Integer.valueOf(1), Status.cart.get("S1-2001"));
    // The list/grid toggle shows the grid and hides the list.
    search.findViewById(R.id.listGridImage_search).performClick();
    assertEquals(View.VISIBLE, search.findViewById(R.id.gridProduct_searchProduct).getVisibility());
    assertEquals(View.GONE, search.findViewById(R.id.listProduct_searchProduct).getVisibility());
    settle(100);
    assertNotNull(text(search.findViewById(R.id.gridProduct_searchProduct), "Full Cream Milk"));
    // Back and then cancel return to the recent list, which now holds the picked suggestion.
    search.onBackPressed();
    search.onClickCancelAB(null);
    assertEquals(View.VISIBLE, search.findViewById(R.id.recentLayout_search).getVisibility());
    assertTrue(recent(search.findViewById(R.id.recentList_search)).contains("Full Cream Milk,"));
    // Handing the search result to the catalogue updates the cart badge to 1.
    giveResult(market, search);
    assertEquals("1", ((TextView) market.findViewById(R.id.number_cartIcon)).getText().toString());
  }

  /** Two letters ask for nothing; recent searches list the top 10 by frequency, then date; clear all empties them. */
  @Test
  public void searchNeedsThreeLettersAndKeepsTopTenRecent() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    waitUntil("the first products", () -> text(market.getWindow().getDecorView(), "Bananas") != null);
    market.onClickSearchAB(null);
    SearchActivity search = next(market, SearchActivity.class);
    ListView recent = search.findViewById(R.id.recentList_search);
    waitUntil("the recent list", () -> recent.getAdapter() != null);
    // Recent searches are cleared first, so the list checked later holds only this test's terms.
    search.findViewById(R.id.deleteRecent_search).performClick();
    // Two letters with the search action show neither suggestions nor products.
    field(search).setText("mi");
    field(search).getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    settle(500);
    assertEquals(View.GONE, search.findViewById(R.id.searchList_search).getVisibility());
    assertEquals(View.GONE, search.findViewById(R.id.productsLayout_search).getVisibility());

    TextView header = search.findViewById(R.id.searchName_search);
    // There are 11 distinct terms, with milk searched twice. The list keeps 10: milk first by
    // frequency, then the rest newest first, so t01, the oldest, is dropped.
    for (String term : "milk t01 t02 t03 t04 t05 t06 t07 t08 t09 t10 milk".split(" ")) {
      field(search).setText(term);
      field(search).getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
      // Each search must show its header before the next one starts, which keeps the searches'
      // order and dates in sequence.
      waitUntil("the results of " + term, () -> header.getText().toString().startsWith(term + "("));
    }
    settle(300);
    market.onClickSearchAB(null);
    SearchActivity again = next(market, SearchActivity.class);
    ListView top = again.findViewById(R.id.recentList_search);
    waitUntil("the recent list", () -> top.getAdapter() != null);
    assertEquals("milk,t10,t09,t08,t07,t06,t05,t04,t03,t02,", recent(top));
    // Clear all empties the adapter the reopened screen is already showing.
    again.findViewById(R.id.deleteRecent_search).performClick();
    assertEquals("", recent(top));
  }

  /** The visible TextView under root showing exactly the text, or null. */
  public static TextView text(View root, String s) {
    // Only the visibility of root is read, but recursion applies it to each child, so any
    // invisible view prunes its whole subtree. The first match in child order wins.
    if (root.getVisibility() != View.VISIBLE) {
      return null;
    }
    // The match must be exact, so "Full Cream Milk(1)" does not match "Full Cream Milk".
    if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = text(((ViewGroup) root).getChildAt(i), s);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Taps the nearest view with a click listener, or the list row, that holds the text. */
  public static void tap(View root, String s) {
    View v = text(root, s);
    assertNotNull("no " + s + " on screen", v);
    // The climb stops at the first ancestor with a click listener or at a direct child of an
    // AdapterView, whichever comes first.
    while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
      v = (View) v.getParent();
    }
    if (v.hasOnClickListeners()) {
      v.performClick();
    } else {
      // List rows usually have no click listener, so the item click goes through the AdapterView
      // with the row's position and id 0.
      AdapterView<?> list = (AdapterView<?>) v.getParent();
      list.performItemClick(v, list.getPositionForView(v), 0);
    }
    // idle() follows every tap, and the tests read the screen straight after tap without a wait of
    // their own.
    idle();
  }

  /** The recent searches a list holds, in its order. */
  private static String recent(ListView list) {
    // Every term is followed by a comma, so an empty list gives "" and one term gives "milk,".
    StringBuilder terms = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      terms.append(((Recent) list.getAdapter().getItem(i)).getRecent()).append(',');
    }
    return terms.toString();
  }

  /**
   * The search box is taken from the action bar's custom view; it is an SWImageEditText, whose
   * getEditText supplies the inner editor that the IME action is sent to.
   */
  private static SWImageEditText field(SearchActivity search) {
    return search.getActionBar().getCustomView().findViewById(R.id.editText_search);
  }

  /** The list row that holds the text. */
  public static View row(View root, String s) {
    // Unlike tap, the climb ignores click listeners and always reaches the AdapterView's direct
    // child, so a button's text still gives its row.
    View v = text(root, s);
    assertNotNull("no " + s + " on screen", v);
    while (!(v.getParent() instanceof AdapterView)) {
      v = (View) v.getParent();
    }
    return v;
  }
}
