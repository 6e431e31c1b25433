/*
 * Robolectric tests that drive the cart through its screens, starting from store 1's catalogue and
 * checking the shared Status.cart map, the local ItemCart table and the test backend's answers.
 * Each test fills the cart from catalogue rows, moves to CartActivity and checks totals, dialogs
 * or the next started activity. Tests that change backend data by reflection, or change
 * Config.BASE_URL, put the old value back in a finally block so later tests see the usual backend.
 * The private helpers wait for toasts, read stored rows, fake a swipe and read labels from a View
 * or an Activity.
 */
package garvovik.intcart.cart;

import static garvovik.intcart.supermarket.CatalogueJobsTest.row;
import static garvovik.intcart.supermarket.CatalogueJobsTest.tap;
import static garvovik.intcart.supermarket.CatalogueJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovik.android.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.AppTest;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.database.dao.ItemCartDao;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.checkout.CheckOutInit;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.checkout.init.CheckOutInitParam;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.cart.adapters.CartAdapter;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.product.ProductActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import stubs.backend.Shop;

/** The cart jobs, for guests and customers, from the catalogue the start reaches, against the backend stand-in. */
public class CartJobsTest extends AppTest {

  /** Guest: totals, the minimum order on the checkout button, the fee tiers, then the account screen. */
  @Test
  public void reviewCartAndCheckOutAsGuest() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    View plus = row(screen, "Bananas").findViewById(R.id.plusButton_product_list);
    // Eight bananas at $3.50 each come to the $28.00 asserted below, which is under the $30.00
    // minimum, so checkout must start out disabled.
    for (int i = 0; i < 8; i++) {
      plus.performClick();
    }
    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    View cartScreen = cart.getWindow().getDecorView();
    waitUntil("the cart rows", () -> text(cartScreen, "Bananas") != null);
    View checkout = cart.findViewById(R.id.checkoutButton_cart);
    assertEquals("$28.00", label(cart, R.id.totalPrice_cart));
    // The article count is the number of distinct products in the cart, not units, so eight
    // bananas still show "1".
    assertEquals("1", label(cart, R.id.numberArticles_cart));
    assertTrue(label(cart, R.id.nextDeliveryTime_cart).startsWith("Next delivery: "));
    assertEquals("Minimum order $30.00", label(cart, R.id.checkoutButton_cart));
    assertFalse(checkout.isEnabled());

    cart.findViewById(R.id.informationLayout_cart).performClick();
    settle(200);
    String fees = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    // The fee dialog's text is matched as whole lines joined by newlines, so the tier labels and
    // amounts must appear in this order with no other views between them.
    assertTrue(fees, fees.contains("Below $50.00\n$4.95\nAbove $50.00\nFREE\n"));
    assertTrue(fees, fees.contains("Below $80.00\n$9.95\nAbove $80.00\n$4.95\nAbove $150.00\nFREE\n"));
    ShadowDialog.getLatestDialog().dismiss();

    tap(cartScreen, "Bananas");
    View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // One more banana makes nine, so the total becomes 9 × $3.50 = $31.50, which passes the
    // minimum and turns the button label into "Check out".
    edit.findViewById(R.id.plusButton_editProduct).performClick();
    edit.findViewById(R.id.addRemoveButton_editProduct).performClick();
    settle(200);
    assertEquals("$31.50", label(cart, R.id.totalPrice_cart));
    assertEquals("Check out", label(cart, R.id.checkoutButton_cart));
    checkout.performClick();
    Intent account = shadowOf(cart).getNextStartedActivity();
    assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
    // The grand total goes to the account screen as a plain decimal string without the currency
    // sign.
    assertEquals("31.50", account.getStringExtra(AccountActivity.GRAND_TOTAL));
  }

  /** Guest: row steppers fill the local cart and its ItemCart table; on the cart a swipe and the dialog's 0 delete. */
  @Test
  public void guestChangesItemsInRowsAndCart() throws Exception {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    View bananas = row(screen, "Bananas");
    bananas.findViewById(R.id.plusButton_product_list).performClick();
    bananas.findViewById(R.id.plusButton_product_list).performClick();
    // Two plus clicks and one minus leave one banana; with one carrot, the cart badge shows 2
    // distinct products.
    bananas.findViewById(R.id.minusButton_product_list).performClick();
    row(screen, "Carrots").findViewById(R.id.plusButton_product_list).performClick();
    assertEquals("1", label(bananas, R.id.quantityTV_product_list));
    assertEquals("2", label(market, R.id.number_cartIcon));
    // The local table is written asynchronously, so the test polls until the sorted rows match
    // instead of asserting at once.
    waitUntil("the stored cart", () -> stored().equals("{S1-1001=1, S1-1003=1}"));
    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    View cartScreen = cart.getWindow().getDecorView();
    waitUntil("the cart rows", () -> text(cartScreen, "Carrots") != null);

    View carrots = row(cartScreen, "Carrots");
    // The delete control is only reached after the row is swiped left, so swipeLeft must run
    // before the click.
    swipeLeft(carrots);
    carrots.findViewById(R.id.deleteLayout_cartRow).performClick();
    waitUntil("the next row", () -> text(cartScreen, "Carrots") == null && text(cartScreen, "Bananas") != null);

    tap(cartScreen, "Bananas");
    View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    edit.findViewById(R.id.minusButton_editProduct).performClick();
    // Going from one banana to zero turns the dialog's button into "Remove from cart", and
    // pressing it deletes the line.
    assertEquals("Remove from cart", label(edit, R.id.addRemoveButton_editProduct));
    edit.findViewById(R.id.addRemoveButton_editProduct).performClick();
    settle(200);
    assertTrue(Status.cart.isEmpty());
    assertEquals(View.VISIBLE, cart.findViewById(R.id.noProductsLayout_cart).getVisibility());
    // Once the cart screen's result returns to the catalogue, the badge must be hidden because the
    // cart is now empty.
    giveResult(market, cart);
    assertEquals(View.GONE, market.findViewById(R.id.number_cartIcon).getVisibility());
  }

  /** Customer: a row's add is POSTed, the product screen's change PUT, the cart's 0 DELETEd; each answer is the cart, as is a login's cart sync. */
  @Test
  public void customerCartFollowsServer() {
    newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    row(screen, "Bananas").findViewById(R.id.plusButton_product_list).performClick();
    awaitToast("Your cart has been updated");
    assertEquals("{S1-1001=1}", new TreeMap<>(Status.cart).toString());
    // A one-element array lets the anonymous listener set a flag that the waitUntil lambda can
    // read.
    boolean[] synced = new boolean[1];
    // Calling updateCart runs the same sync a login makes; the cart must still hold exactly one
    // banana afterwards, so the server's answer replaced the local map instead of adding to it.
    CartBussiness.updateCart(null, new BusinessBackendListener<List<ItemCart>>() {
      @Override
      public void onServerSuccess(List<ItemCart> items) {
        synced[0] = true;
      }
    });
    waitUntil("the cart sync a login makes", () -> synced[0]);
    assertEquals("{S1-1001=1}", new TreeMap<>(Status.cart).toString());

    tap(screen, "Bananas");
    ProductActivity product = next(market, ProductActivity.class);
    product.findViewById(R.id.plusButton_product).performClick();
    product.findViewById(R.id.plusButton_product).performClick();
    // The product screen starts at the one banana already in the cart, and two plus clicks make
    // the 3 asserted after the PUT's answer.
    product.findViewById(R.id.addRemoveButton_product).performClick();
    giveResult(market, product);
    awaitToast("Your cart has been updated");
    assertEquals(Integer.valueOf(3), Status.cart.get("S1-1001"));

    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    View cartScreen = cart.getWindow().getDecorView();
    waitUntil("the cart rows", () -> text(cartScreen, "Bananas") != null);
    tap(cartScreen, "Bananas");
    View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // Three minus clicks take the quantity from 3 to 0, so the button deletes the line.
    for (int i = 0; i < 3; i++) {
      edit.findViewById(R.id.minusButton_editProduct).performClick();
    }
    edit.findViewById(R.id.addRemoveButton_editProduct).performClick();
    awaitToast("Your cart has been updated");
    assertTrue(Status.cart.isEmpty());
  }

  /** When the server can't be reached, a change goes back to the old quantity and an add is taken out. */
  @Test
  public void failedCartChangeRestoresOldQuantity() {
    newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    row(screen, "Bananas").findViewById(R.id.plusButton_product_list).performClick();
    awaitToast("Your cart has been updated");
    // The live base URL is saved so the finally block can restore it even if a wait times out.
    String live = Config.BASE_URL;
    // With requests sent to this local address, every call fails, so the error path is taken for
    // both an update and a new add.
    Config.BASE_URL = "http://127.0.0.1:9/rest/v2/";
    try {
      row(screen, "Bananas").findViewById(R.id.plusButton_product_list).performClick();
      awaitToast("Bananas could not be updated in your cart");
      row(screen, "Carrots").findViewById(R.id.plusButton_product_list).performClick();
      awaitToast("Carrots could not be updated in your cart");
    } finally {
      Config.BASE_URL = live;
    }
    // Bananas stay at the 1 confirmed earlier, and Carrots, which was never accepted, leaves no
    // entry at all.
    assertEquals("{S1-1001=1}", new TreeMap<>(Status.cart).toString());
    assertEquals("1", label(row(screen, "Bananas"), R.id.quantityTV_product_list));
    assertEquals("0", label(row(screen, "Carrots"), R.id.quantityTV_product_list));
  }

  /** A store with a single fee tier (first-order and regular) lists it from its own amount on. */
  @Test
  public void singleFeeTiersAreListed() throws Exception {
    Field suppliers = Shop.class.getDeclaredField("suppliers");
    suppliers.setAccessible(true);
    // Reflection reaches the backend's private suppliers map; "1" is the store that openCatalogue
    // opens.
    Object store = ((Map<?, ?>) suppliers.get(backend.shop())).get("1");
    Field fee = store.getClass().getDeclaredField("deliveryFee");
    fee.setAccessible(true);
    // The old tier value is kept so the finally block can put it back for later tests.
    Object tiers = fee.get(store);
    // Each key gets one tier whose label is 0, so the dialog should list each fee starting from
    // "Above $0.00".
    fee.set(store, JsonParser.parseString("{\"FIRST\": [{\"label\": 0, \"value\": 4.95}], \"0\": [{\"label\": 0, \"value\": 9.95}]}"));
    try {
      SuperMarketActivity market = openCatalogue("2010", "1");
      market.onClickCartAB(null);
      CartActivity cart = next(market, CartActivity.class);
      // The cart may be empty here; the wait only gives the screen time to load the supplier's
      // fees before the dialog opens.
      settle(200);
      cart.findViewById(R.id.informationLayout_cart).performClick();
      settle(200);
      String fees = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
      assertTrue(fees, fees.contains("Above $0.00\n$4.95\n"));
      assertTrue(fees, fees.contains("Above $0.00\n$9.95\n"));
    } finally {
      fee.set(store, tiers);
    }
  }

  /** A cart row drawn, in a recycled view, for a product no longer in the cart shows that product. */
  @Test
  public void recycledRowShowsItsOwnProduct() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    row(screen, "Bananas").findViewById(R.id.plusButton_product_list).performClick();
    row(screen, "Carrots").findViewById(R.id.plusButton_product_list).performClick();
    waitUntil("the stored cart", () -> stored().equals("{S1-1001=1, S1-1003=1}"));
    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    ListView list = cart.findViewById(R.id.list_cart);
    waitUntil("the cart rows", () -> list.getChildCount() > 0 && list.getAdapter().getCount() == 2);
    CartAdapter adapter = (CartAdapter) list.getAdapter();
    // The second row's product is removed from the cart map, and then its row is drawn into child
    // 0's view, which already shows another product. The name and the quantity "0" must come from
    // position 1, not from what the reused view held.
    Product other = adapter.getItem(1);
    Status.cart.remove(other.getSourceSku());
    View drawn = adapter.getView(1, list.getChildAt(0), list);
    assertEquals(other.getName(), label(drawn, R.id.nameTV_cartRow));
    assertEquals("0", label(drawn, R.id.number_cartRow));
  }

  /** Customer: order init; a changed item count shows the synchronisation dialog, whose retry opens checkout. */
  @Test
  public void customerCheckoutStartsOrder() throws Exception {
    SuperMarketActivity market = newCustomerWithBananas(10);
    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    waitUntil("the cart total", () -> label(cart, R.id.totalPrice_cart).equals("$35.00"));
    // The server's limit for bananas drops from the cart's 10 to 9, so order init finds that the
    // item count has changed.
    int max = serverMax("S1-1001", 9);
    try {
      cart.findViewById(R.id.checkoutButton_cart).performClick();
      waitUntil("the synchronisation dialog", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
          cart.getString(R.string.updatedToast_cart)) != null);
    } finally {
      // The limit is restored as soon as the dialog appears, so the retry below and later tests
      // see the old limit.
      serverMax("S1-1001", max);
    }
    // The cart takes the server's capped quantity of 9 before the dialog's retry is pressed.
    waitUntil("the store's quantity", () -> Integer.valueOf(9).equals(Status.cart.get("S1-1001")));
    ShadowDialog.getLatestDialog().findViewById(R.id.positive_twoButtonDialog).performClick();
    waitUntil("checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
    assertEquals(CheckOutActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
  }

  /** Order init refused as below the minimum: the cart takes the server's lines before the screen hears of it. */
  @Test
  public void checkoutBelowMinimumTakesServerLinesFirst() throws Exception {
    newCustomerWithBananas(10);
    waitUntil("ten bananas", () -> Integer.valueOf(10).equals(Status.cart.get("S1-1001")));
    CheckOutInitParam param = new CheckOutInitParam();
    param.setSupplierId("1");
    param.setGrandTotal("35.00");
    param.setOrder(Status.cart.getCart());
    String[] seen = new String[1];
    // A limit of 8 gives 8 × $3.50 = $28.00, below the $30.00 minimum, so order init is refused.
    int max = serverMax("S1-1001", 8);
    try {
      CheckOutBusiness.initCheckOut(param, new BusinessBackendListener<CheckOutInit>() {
        @Override
        public void onServerSuccess(CheckOutInit init) {
        }

        @Override
        public void onFailure(Failure failure) {
          // The cart is captured inside onFailure, so the assertion shows it already held the
          // server's lines when the listener was called.
          seen[0] = new TreeMap<>(Status.cart).toString();
        }
      });
      waitUntil("the refusal", () -> seen[0] != null);
    } finally {
      serverMax("S1-1001", max);
    }
    assertEquals("{S1-1001=8}", seen[0]);
  }

  /** Order init refused as UNAUTHORIZED (the server's session ended) signs the customer out to the account screen. */
  @Test
  public void checkoutWithEndedSessionSignsOut() {
    SuperMarketActivity market = newCustomerWithBananas(9);
    // This ends the session while the app's own data stays in place, so the next order init is
    // refused as UNAUTHORIZED.
    AccountBusiness.logoutNoRemove();
    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    // Nine bananas come to $31.50, which is above the minimum, so the checkout button is enabled
    // and its click reaches the server.
    waitUntil("the cart total", () -> label(cart, R.id.totalPrice_cart).equals("$31.50"));
    cart.findViewById(R.id.checkoutButton_cart).performClick();
    waitUntil("the account screen", () -> shadowOf(cart).peekNextStartedActivity() != null);
    assertEquals(AccountActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    // The refusal also clears the signed-in user, not just the screen.
    assertNull(Status.user);
  }

  /** A new customer's catalogue of store 1, with that many bananas added and the cart synchronised. */
  private static SuperMarketActivity newCustomerWithBananas(int count) {
    newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    View screen = market.getWindow().getDecorView();
    waitUntil("the first products", () -> text(screen, "Bananas") != null);
    View plus = row(screen, "Bananas").findViewById(R.id.plusButton_product_list);
    for (int i = 0; i < count; i++) {
      plus.performClick();
    }
    // One update toast is awaited after the last click; awaitToast then resets the toast record,
    // so later waits need a new toast.
    awaitToast("Your cart has been updated");
    return market;
  }

  /** Sets a product's limit in the stand-in's live catalogue (the store changing it meanwhile); returns the old one. */
  private static int serverMax(String sku, int max) throws Exception {
    Field products = Shop.class.getDeclaredField("products");
    products.setAccessible(true);
    Object product = ((Map<?, ?>) products.get(backend.shop())).get(sku);
    // The field is read and written with getInt and setInt, so max_articles must be a primitive
    // int in the backend's product class.
    Field field = product.getClass().getDeclaredField("max_articles");
    field.setAccessible(true);
    int old = field.getInt(product);
    field.setInt(product, max);
    return old;
  }

  /**
   * Waits until a toast with exactly this text has appeared, then clears the toast record so a
   * later wait for the same text must see a new toast.
   */
  private static void awaitToast(String text) {
    waitUntil("the toast " + text, () -> ShadowToast.showedToast(text));
    ShadowToast.reset();
  }

  /** The ItemCart rows of store 1. */
  private static String stored() {
    try {
      // A TreeMap sorts by SKU, so the string form is stable whatever order the DAO returns rows
      // in.
      Map<String, Integer> rows = new TreeMap<>();
      new ItemCartDao().getCartbySupplier("1").forEach(i -> rows.put(i.getSourceSku(), i.getQuantity()));
      return rows.toString();
    } catch (SQLException e) {
      // A database error fails the test directly rather than leaving a checked exception for every
      // caller to handle.
      throw new AssertionError(e);
    }
  }

  /**
   * Fakes a leftward drag from 10 pixels inside the right edge to the middle of the row, at its
   * vertical centre. All three events share the same down time, as one gesture needs. The final
   * wait gives the row time to respond before its delete control is clicked.
   */
  private static void swipeLeft(View row) {
    long t = SystemClock.uptimeMillis();
    float y = row.getHeight() / 2f;
    row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
    row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y, 0));
    row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, row.getWidth() / 2f, y, 0));
    settle(400);
  }

  /**
   * Accepts either a View or an Activity, using the Activity's decor view; any other type, or an
   * id whose view is not a TextView, throws ClassCastException.
   */
  private static String label(Object where, int id) {
    View root = where instanceof View ? (View) where : ((Activity) where).getWindow().getDecorView();
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
