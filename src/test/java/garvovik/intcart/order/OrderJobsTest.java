package garvovik.intcart.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvovik.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

import java.util.concurrent.FutureTask;

import garvovik.intcart.AppTest;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.database.dao.OrderDao;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.cart.dialog.EditProductDialog;
import garvovik.intcart.ui.more.order.OrderActivity;
import garvovik.intcart.ui.more.order.OrderDetailsActivity;
import garvovik.intcart.ui.more.order.ReorderActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SharedPreferencesData;

/** The seeded customer's orders, an order's details, and reordering it. */
public class OrderJobsTest extends AppTest {

  /**
   * Orders from "more", order 100001's details, reorder: the items still sold (one of four is
   * not: lessItems toast), one quantity edited to 0 (its row goes; a double tap opens one dialog), the
   * rest put in the cart; the order is from another store than the one shown, so the store switches
   * to the order's (NEW_SUPPLIER) and the catalogue opens the cart.
   */
  @Test
  public void reorderFromAnotherStore() throws Exception {
    SuperMarketActivity market = loggedInCatalogue("2010", "2");
    OrderActivity orders = openOrders(market);
    row(orders.findViewById(R.id.list_orders), 100001).findViewById(R.id.dateLayout_orderRow).performClick();
    OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
    View shown = details.getWindow().getDecorView();
    waitUntil("the order", () -> screenText(shown).startsWith("Order no. 100001\n4 items\n"));
    details.findViewById(R.id.reorderButton_orderDetails).performClick();
    ReorderActivity reorder = next(details, ReorderActivity.class);
    try {
      ListView items = reorder.findViewById(R.id.listView_reorder);
      waitUntil("the items", () -> items.getChildCount() > 0);
      assertEquals(reorder.getString(R.string.lessItems_order), ShadowToast.getTextOfLatestToast());
      View articles = reorder.findViewById(R.id.numberArticles_reorder);
      assertEquals("3\n", screenText(articles));
      items.getChildAt(0).performClick();
      items.getChildAt(0).performClick();
      idle();
      EditProductDialog edit = (EditProductDialog) reorder.getFragmentManager().getFragments().stream()
          .filter(EditProductDialog.class::isInstance).findFirst().get();
      edit.getView().findViewById(R.id.minusButton_editProduct).performClick();
      edit.getView().findViewById(R.id.minusButton_editProduct).performClick();
      edit.getView().findViewById(R.id.addRemoveButton_editProduct).performClick();
      assertEquals("2\n", screenText(articles));
      reorder.findViewById(R.id.reorderButton_reorder).performClick();
      waitUntil("the reorder", reorder::isFinishing);
      assertEquals(reorder.getString(R.string.changeToast_reorder, "Corner Pantry Surry Hills", "2010"),
          ShadowToast.getTextOfLatestToast());
      assertEquals("2010", SharedPreferencesData.getZipCode());
      assertEquals("1", SharedPreferencesData.getSupplierId());
      giveResult(details, reorder);
      giveResult(orders, details);
      giveResult(market, orders);
      CartActivity cart = next(market, CartActivity.class);
      View cartShown = cart.getWindow().getDecorView();
      waitUntil("the cart", () -> screenText(cartShown).startsWith("2010 - Corner Pantry Surry Hills\n2\nitems\n$20.50\n"));
      // The catalogue behind has stored the new store's categories (only that store sells drinks).
      ListAdapter categories = ((ListView) market.findViewById(R.id.listCategory_supermaket)).getAdapter();
      waitUntil("the new store's categories", () -> IntStream.range(0, categories.getCount())
          .anyMatch(i -> "Drinks".equals(((Category) categories.getItem(i)).getName())));
    } finally {
      for (String sku : new String[] {"S1-2002", "S1-3001"}) {
        asTheApp("DELETE", "cart/?sku=" + sku);
      }
    }
  }

  /** Reorder from the orders list in the order's own store: GO_CART, the catalogue opens the cart. */
  @Test
  public void reorderInTheSameStoreGoesToTheCart() throws Exception {
    SuperMarketActivity market = loggedInCatalogue("2010", "1");
    OrderActivity orders = openOrders(market);
    row(orders.findViewById(R.id.list_orders), 100001).findViewById(R.id.reorderButton_orderRow).performClick();
    ReorderActivity reorder = next(orders, ReorderActivity.class);
    try {
      ListView items = reorder.findViewById(R.id.listView_reorder);
      waitUntil("the items", () -> items.getChildCount() > 0);
      reorder.findViewById(R.id.reorderButton_reorder).performClick();
      waitUntil("the reorder", reorder::isFinishing);
      assertEquals("GO_CART", shadowOf(reorder).getResultIntent().getStringExtra("REORDER"));
      giveResult(orders, reorder);
      giveResult(market, orders);
      CartActivity cart = next(market, CartActivity.class);
      View cartShown = cart.getWindow().getDecorView();
      waitUntil("the cart", () -> screenText(cartShown).startsWith("2010 - Corner Pantry Surry Hills\n3\nitems\n$26.70\n"));
    } finally {
      for (String sku : new String[] {"S1-2001", "S1-2002", "S1-3001"}) {
        asTheApp("DELETE", "cart/?sku=" + sku);
      }
    }
  }

  /** Offline, the orders come from the database the last visit filled, and cannot be reordered. */
  @Test
  public void ordersOfflineFromTheDatabase() {
    SuperMarketActivity market = loggedInCatalogue("2010", "1");
    openOrders(market).finish();
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    OrderActivity offline = openOrders(market);
    assertEquals(offline.getString(R.string.toast_noInternet), ShadowToast.getTextOfLatestToast());
    assertTrue(!row(offline.findViewById(R.id.list_orders), 100001).findViewById(R.id.reorderButton_orderRow).isEnabled());
  }

  /**
   * Offline with no stored orders the empty state shows; when the network returns, the orders
   * replace it.
   */
  @Test
  public void ordersShowWhenTheNetworkReturns() throws Exception {
    SuperMarketActivity market = loggedInCatalogue("2010", "1");
    // No stored orders: the database outlives a test's application (and refuses the main thread).
    FutureTask<Void> wipe = new FutureTask<>(() -> {
      new OrderDao().deleteAll();
      return null;
    });
    new Thread(wipe).start();
    wipe.get();
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    more(market, R.id.more_supermarket_actionbar, R.id.orders_submenu_login);
    OrderActivity orders = next(market, OrderActivity.class);
    View empty = orders.findViewById(R.id.noOrders_orders);
    waitUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
    shadowOf(cm).setActiveNetworkInfo(network);
    orders.onNetworkAvailable(); // as the connectivity receiver tells it
    ListView list = orders.findViewById(R.id.list_orders);
    waitUntil("the orders", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(View.GONE, empty.getVisibility());
  }

  /** The catalogue of a store with the seeded customer logged in from "more" → account. */
  private static SuperMarketActivity loggedInCatalogue(String zipCode, String supplierId) {
    SuperMarketActivity market = openCatalogue(zipCode, supplierId);
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_nologin);
    AccountActivity account = next(market, AccountActivity.class);
    ((ViewPager) account.findViewById(R.id.viewpager_account)).setCurrentItem(1);
    ((SWImageEditText) account.findViewById(R.id.emailEdittext_loginFrag)).setText("demo@example.com");
    ((SWImageEditText) account.findViewById(R.id.passwordEdittext_loginFrag)).setText("secret12");
    account.findViewById(R.id.loginButton_loginFrag).performClick();
    waitUntil("the login", account::isFinishing);
    giveResult(market, account);
    return market;
  }

  /** "more" → orders, once the list has come. */
  private static OrderActivity openOrders(SuperMarketActivity market) {
    more(market, R.id.more_supermarket_actionbar, R.id.orders_submenu_login);
    OrderActivity orders = next(market, OrderActivity.class);
    ListView list = orders.findViewById(R.id.list_orders);
    waitUntil("the orders", () -> list.getChildCount() > 0);
    return orders;
  }

  /** The shown row of the order. */
  private static View row(ListView list, int number) {
    for (int i = 0; i < list.getChildCount(); i++) {
      Order order = (Order) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
      if (order.getOrderNr() == number) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("order " + number + " not listed");
  }

}
