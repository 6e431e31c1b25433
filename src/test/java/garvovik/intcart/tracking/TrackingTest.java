package garvovik.intcart.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Purchase;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import garvovik.intcart.AppTest;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.tracking.TrackEvent;
import garvovik.intcart.util.tracking.gtagmanager.GTMHelper;

/** What TrackEvent sends reaches the Tag Manager data layer and Accengage. */
public class TrackingTest extends AppTest {

  /**
   * A sale tracked before the container has loaded is held, and pushed once the app's start loads
   * it; a cart event then goes straight in. Accengage gets the cart line and the purchase. (Adjust
   * gets them too, but with the placeholder app token the SDK stays off, so there is nothing to see.)
   */
  @Test
  public void cartEventAndSaleReachTheDataLayer() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // This test's Application is a new start, but GTMHelper's statics outlive the previous one in
    // this JVM: clear the data layer it left, as a new process has none until its container loads.
    Field loaded = GTMHelper.class.getDeclaredField("dataLayer");
    loaded.setAccessible(true);
    loaded.set(null, null);
    DataLayer layer = TagManager.getInstance(app).getDataLayer();

    Product tea = new Product();
    tea.setSourceSku("w14-tea");
    tea.setName("Green tea");
    tea.setBrand("Leafy");
    tea.setPrice(3.5f);
    ItemCart line = new ItemCart("w14-tea", 2, "1");
    line.setProductDetails(tea);
    TrackEvent.sale(app, "Store 1", "W14-SALE", List.of(line), 7f, "card", null, "false", new Date(), "10:00", "3.00");
    assertEquals(0, pushes(layer, "transaction", "W14-SALE"));

    SuperMarketActivity market = openCatalogue("2010", "1");
    assertEquals(1, pushes(layer, "transaction", "W14-SALE"));
    TrackEvent.addToCart(market, tea, 2);
    waitUntil("the cart event", () -> pushes(layer, "addToCart", "w14-tea") == 1);

    List<Cart> carts = A4S.get(app).getCarts();
    assertEquals("w14-tea", carts.get(carts.size() - 1).getItem().getId());
    assertTrue(A4S.get(app).getPurchases().stream().map(Purchase::getId).anyMatch("W14-SALE"::equals));
  }

  /**
   * A container that fails to load (here its resource can't be read; a timeout fails the same way)
   * still lets the held event and the later ones into the data layer.
   */
  @Test
  public void eventsReachTheDataLayerWhenTheContainerFails() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    idle();
    Field loaded = GTMHelper.class.getDeclaredField("dataLayer");
    loaded.setAccessible(true);
    loaded.set(null, null);
    Field instance = TagManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    try {
      GTMHelper.init(new ContextWrapper(app) {
        @Override
        public Context getApplicationContext() {
          return this;
        }

        @Override
        public Resources getResources() {
          return Resources.getSystem();
        }
      });
      GTMHelper.pushEvent("transaction", DataLayer.mapOf("transactionId", "W22-HELD"));
      idle();
      GTMHelper.pushEvent("transaction", DataLayer.mapOf("transactionId", "W22-LATER"));
      assertEquals(List.of("W22-HELD", "W22-LATER"), TagManager.getInstance(app).getDataLayer().getPushes()
          .stream().map(p -> p.get("transactionId")).collect(Collectors.toList()));
    } finally {
      instance.set(null, null);
    }
  }

  /** How many pushes of the event carry the id: the transaction's, or that of the product added to the cart. */
  private static long pushes(DataLayer layer, String event, String id) {
    return layer.getPushes().stream().filter(p -> event.equals(p.get(DataLayer.EVENT_KEY)))
        .filter(p -> id.equals(p.get("transactionId")) || id.equals(addedProductId(p))).count();
  }

  @SuppressWarnings("unchecked")
  private static Object addedProductId(Map<String, Object> push) {
    Map<String, Object> add = (Map<String, Object>) ((Map<String, Object>) push.get("ecommerce")).get("add");
    return add == null ? null : ((Map<String, Object>) ((List<Object>) add.get("products")).get(0)).get("id");
  }
}
