package garvovik.intcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.request.volley.SWVolley;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.model.account.User;
import garvovik.intcart.service.account.register.RegisterParam;
import garvovik.intcart.service.account.register.RegistrationForm;
import garvovik.intcart.ui.introduction.activities.GarvovikActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SharedPreferencesData;
import stubs.backend.Backend;

/**
 * Base of the job tests: the app runs in Robolectric against the backend stand-in on this machine,
 * and screens are joined as the app joins them (the next started activity is launched with its
 * intent, results are handed back to the caller).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected static Backend backend;

  @BeforeClass
  public static void startBackend() throws Exception {
    if (backend == null) {
      allowPatch();
      backend = Backend.start();
    }
    System.setProperty("garvovik.baseUrl", backend.baseUrl());
  }

  /**
   * Android's HttpURLConnection sends PATCH; the JVM's, which Robolectric uses, refuses it. The host
   * is given the method here (it takes the place of TRACE, which the app never sends).
   */
  private static void allowPatch() throws Exception {
    Field field = HttpURLConnection.class.getDeclaredField("methods");
    field.setAccessible(true);
    String[] methods = (String[]) field.get(null);
    if (!Arrays.asList(methods).contains("PATCH")) {
      methods[Arrays.asList(methods).indexOf("TRACE")] = "PATCH";
    }
  }

  /**
   * Each test starts as a new process would: no customer, an empty cart, no checkout running
   * (Status and the stored cart outlive a test's application).
   */
  @Before
  public void guestWithEmptyCart() throws Exception {
    newVolley();
    Status.user = null;
    Status.checkout = false;
    Status.cart.clean();
  }

  /**
   * Robolectric drops the main looper's pending messages between tests, which a process never
   * does: Volley's image loader would wait forever for a batch of answers posted in an earlier
   * test. Each test gets a new request queue and image loader, as a new process would.
   */
  private static void newVolley() throws Exception {
    Field queue = SWVolley.class.getDeclaredField("requestQueue");
    Field loader = SWVolley.class.getDeclaredField("imageLoader");
    queue.setAccessible(true);
    loader.setAccessible(true);
    if (queue.get(null) != null) {
      ((RequestQueue) queue.get(null)).stop();
    }
    queue.set(null, null);
    loader.set(null, null);
  }

  /** Runs the main looper (where Volley posts its answers) until the condition holds. */
  public static void waitUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    idle();
  }

  /**
   * Runs what the main looper has due, moving its clock a frame. An image's loading dots repeat
   * without end, and while frames run unpaused each frame is due at once again, so the looper is
   * run with frames paused: they come at their own times within the step (a frame asked for at
   * its end comes with the next step, hence the step after each new screen in next()).
   */
  public static void idle() {
    boolean paused = ShadowChoreographer.isPaused();
    ShadowChoreographer.setPaused(true);
    try {
      ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis() + 10,
          TimeUnit.MILLISECONDS);
    } finally {
      ShadowChoreographer.setPaused(paused);
    }
  }

  /** Runs the main looper for a short while, for answers that change nothing to wait for. */
  public static void settle(long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      idle();
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Launches the activity the given one started last, which must be of the given class. */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    idle();
    return activity;
  }

  /** Hands a finished activity's result back to the activity that started it. */
  public static void giveResult(Activity caller, Activity finished) {
    shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    idle();
  }

  /**
   * Starts the app as a returning guest (tutorial passed, postcode and store saved) and follows
   * it from the launcher to the catalogue.
   */
  public static SuperMarketActivity openCatalogue(String zipCode, String supplierId) {
    Robolectric.buildActivity(GarvovikActivity.class).create();
    SharedPreferencesData.tutorialPassed();
    SharedPreferencesData.categoryTutorialPassed();
    SharedPreferencesData.setZipCode(zipCode);
    SharedPreferencesData.setSupplierId(supplierId);
    GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    waitUntil("the catalogue to open", () -> shadowOf(start).peekNextStartedActivity() != null);
    SuperMarketActivity market = next(start, SuperMarketActivity.class);
    settle(300);
    return market;
  }

  /** The password of the customers the tests register. */
  protected static final String PASSWORD = "secret12";

  /** Registers a fresh customer through the app's account calls; the app is then logged in as it. */
  public static String newCustomer() {
    String email = "customer-" + System.nanoTime() + "@example.com";
    RegistrationForm form = new RegistrationForm();
    form.setEmail(email);
    form.setFirstName("Ann");
    form.setLastName("Fresh");
    form.setPassword(PASSWORD);
    form.setRepeatPassword(PASSWORD);
    form.setDeliveryAreaCode("2010");
    AccountBusiness.register(new RegisterParam(form), new BusinessBackendListener<User>() {
      @Override
      public void onServerSuccess(User user) {
      }
    });
    waitUntil("the new customer", () -> Status.user != null && email.equals(Status.user.getEmail()));
    return email;
  }

  /** Taps the "more" action of the screen, then the item in its popup. */
  public static void more(Activity screen, int moreId, int itemId) {
    shadowOf(screen).getOptionsMenu().findItem(moreId).getActionView().performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
  }

  /** A call to the backend in the app's session (its cookie), as another screen would make it. */
  public static void asTheApp(String method, String path) throws Exception {
    HttpURLConnection call = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
    call.setRequestMethod(method);
    assertEquals(200, call.getResponseCode());
  }

  /** The text of every visible TextView under the view, one line each. */
  public static String screenText(View view) {
    StringBuilder text = new StringBuilder();
    collectText(view, text);
    return text.toString();
  }

  private static void collectText(View view, StringBuilder text) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      text.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectText(group.getChildAt(i), text);
      }
    }
  }
}
