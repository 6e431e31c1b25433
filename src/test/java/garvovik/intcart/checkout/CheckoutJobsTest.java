package garvovik.intcart.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvovik.android.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garvovik.intcart.AppTest;
import garvovik.intcart.Status;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.database.dao.ItemCartDao;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.checkout.activities.AddAddressCheckOutActivity;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.checkout.activities.PaypalActivity;
import garvovik.intcart.ui.checkout.activities.SuccessActivity;
import garvovik.intcart.ui.checkout.dialog.AddressDialog;
import garvovik.intcart.ui.checkout.dialog.DeliveryTimeDialog;
import garvovik.intcart.ui.checkout.dialog.ExpiredDialog;
import garvovik.intcart.ui.checkout.dialog.PaymentDialog;
import garvovik.intcart.ui.checkout.dialog.ShopperDialog;
import garvovik.intcart.ui.checkout.fragment.TimeCheckOutFragment;
import garvovik.intcart.ui.more.myaccount.payment.AddPaymentActivity;
import garvovik.intcart.ui.more.myaccount.payment.dialog.CardDialog;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import stubs.backend.Backend;

/**
 * Checking out, from a fresh customer's cart through CheckOutActivity's four pages to the
 * order, against the backend stand-in.
 */
public class CheckoutJobsTest extends AppTest {

  @After
  public void refusePayments() {
    Backend.paymentApprover = payment -> false;
  }

  /**
   * A new customer's address (its form opens by itself), a slot (one row a day; continue
   * needs a day and a time), a new card not saved (sent encrypted), the summary's totals; bought:
   * refused while the backend leaves it unpaid (PaymentDialog), then paid: SuccessActivity with
   * the order number, the cart emptied.
   */
  @Test
  public void checkOutWithANewCard() throws Exception {
    CheckOutActivity checkout = newCustomerCheckout();
    addAddress(checkout);
    int days = ((ListView) checkout.findViewById(R.id.dateTimeList_checkoutFrag2)).getCount();
    assertTrue("one row a day of the week's slots: " + days, days == 6 || days == 7);
    assertTrue(!checkout.findViewById(R.id.bottomButton_checkoutFrag2).isEnabled());
    pickSlot(checkout);
    click(checkout, R.id.addCardLayout_checkoutFrag3);
    click(checkout, R.id.addCreditLayout_checkoutFrag3);
    AddPaymentActivity card = next(checkout, AddPaymentActivity.class);
    type(card, R.id.cardNumberEdittext_addPayment, "4111111111111111");
    type(card, R.id.nameEdittext_addPayment, "Ann Lee");
    type(card, R.id.cvcEdittext_addPayment, "737");
    pick(card, R.id.monthLayout_addPayment, 11);
    pick(card, R.id.yearLayout_addPayment, 3);
    ((CompoundButton) card.findViewById(R.id.switch_addPayment)).setChecked(false);
    click(card, R.id.save_addPayment);
    giveResult(checkout, card);
    click(checkout, R.id.bottomButton_checkoutFrag3);
    String totals = screenText(checkout.findViewById(R.id.paymentLayout_checkoutFrag4));
    assertTrue(totals, totals.contains("Subtotal\n$35.00\nDelivery\n$4.95\nTotal\n$39.95\n"));
    click(checkout, R.id.termsCondImage_checkoutFrag4);
    click(checkout, R.id.buyButton_checkoutFrag4);
    waitUntil("the payment refused", () -> dialog(checkout, PaymentDialog.class) != null);
    dialog(checkout, PaymentDialog.class).dismiss();
    String[] paid = new String[1];
    Backend.paymentApprover = payment -> {
      paid[0] = payment.get("number") + " " + payment.get("amount");
      return true;
    };
    click(checkout, R.id.buyButton_checkoutFrag4);
    waitUntil("the order", checkout::isFinishing);
    assertEquals("4111111111111111 39.95", paid[0]);
    assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
    SuccessActivity success = next(checkout, SuccessActivity.class);
    String text = screenText(success.getWindow().getDecorView());
    assertTrue(text, text.matches("(?s).*Order number\\n1\\d{5}\\n.*"));
    assertEquals(0, Status.cart.size());
    assertTrue(new ItemCartDao().getCartbySupplier("1").isEmpty());
  }

  /**
   * PayPal (the default payment), whose page's return URL is checked with the backend: the user's
   * cancel leaves the order unpaid (PaymentDialog). The customer, still logged in, checks the cart
   * out again (its saved address chosen, Continue), approves, and the order's RESULT_OK closes the
   * cart.
   */
  @Test
  public void payByPayPal() throws Exception {
    CheckOutActivity checkout = toSummary(newCustomerCheckout());
    payPal(checkout, "cancel");
    waitUntil("the payment refused", () -> dialog(checkout, PaymentDialog.class) != null);
    checkout.finish();
    CartActivity cart = checkOutTheCart();
    waitUntil("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
    CheckOutActivity again = next(cart, CheckOutActivity.class);
    click(again, R.id.bottomButton_checkoutFrag1);
    waitUntil("the slots", () -> again.findViewById(R.id.dateTimeList_checkoutFrag2) != null);
    pickSlot(again);
    click(again, R.id.bottomButton_checkoutFrag3);
    click(again, R.id.termsCondImage_checkoutFrag4);
    Backend.paymentApprover = payment -> "paypal".equals(payment.get("method"));
    payPal(again, "approve");
    waitUntil("the order", again::isFinishing);
    SuccessActivity success = next(again, SuccessActivity.class);
    assertTrue(screenText(success.getWindow().getDecorView()).matches("(?s).*Order number\\n1\\d{5}\\n.*"));
    assertEquals(0, Status.cart.size());
    giveResult(cart, again);
    assertTrue(cart.isFinishing());
  }

  /**
   * With no current store the new-address form still saves (the slots are asked of the app's
   * store); the slot page's view made again after a day but no time was picked lists the days.
   */
  @Test
  public void addressWithoutStoreAndSlotViewRemade() {
    CheckOutActivity checkout = newCustomerCheckout();
    Status.currentSupplier = null;
    addAddress(checkout);
    ListView slots = checkout.findViewById(R.id.dateTimeList_checkoutFrag2);
    int days = slots.getCount();
    assertTrue("days: " + days, days > 0);
    slots.performItemClick(slots.getChildAt(0), 0, 0);
    idle();
    Fragment page = null;
    for (Fragment f : checkout.getFragmentManager().getFragments()) {
      page = f instanceof TimeCheckOutFragment ? f : page;
    }
    checkout.getFragmentManager().beginTransaction().detach(page).commitNow();
    checkout.getFragmentManager().beginTransaction().attach(page).commitNow();
    assertEquals(days, ((ListView) page.getView().findViewById(R.id.dateTimeList_checkoutFrag2)).getCount());
    assertTrue(!page.getView().findViewById(R.id.bottomButton_checkoutFrag2).isEnabled());
  }

  /**
   * Payment page and summary rules: a refused voucher shows its error, a good one the discount
   * until removed, and a redeemed one reaches the summary; buying needs the terms box; changing
   * page 30 minutes after the checkout opened shows the ExpiredDialog, whose button closes it.
   */
  @Test
  public void voucherTermsAndExpiry() throws Exception {
    CheckOutActivity checkout = newCustomerCheckout();
    addAddress(checkout);
    pickSlot(checkout);
    View error = checkout.findViewById(R.id.errorVoucherLayout_checkoutFrag3);
    type(checkout, R.id.editImage_checkoutFrag3, "NOSUCHCODE");
    click(checkout, R.id.redeemButton_checkoutFrag3);
    waitUntil("the voucher refused", error::isShown);
    type(checkout, R.id.editImage_checkoutFrag3, "save5pct");
    click(checkout, R.id.redeemButton_checkoutFrag3);
    View discount = checkout.findViewById(R.id.discountLayout_checkoutFrag3);
    waitUntil("the voucher redeemed", discount::isShown);
    assertTrue(!error.isShown());
    assertEquals("Discount\n$1.75\n", screenText(discount));
    click(checkout, R.id.removeVoucher_checkoutFrag3);
    assertTrue(!discount.isShown());
    assertEquals("", ((SWImageEditText) checkout.findViewById(R.id.editImage_checkoutFrag3)).getText());
    type(checkout, R.id.editImage_checkoutFrag3, "SAVE5PCT");
    click(checkout, R.id.redeemButton_checkoutFrag3);
    waitUntil("the voucher redeemed", discount::isShown);
    click(checkout, R.id.bottomButton_checkoutFrag3);
    String summary = screenText(checkout.findViewById(R.id.paymentLayout_checkoutFrag4));
    assertTrue(summary, summary.contains("Voucher\n- $1.75\nTotal\n$38.20\n"));
    assertTrue(checkout.findViewById(R.id.newsLetterLayout_checkoutFrag4).isShown());
    click(checkout, R.id.buyButton_checkoutFrag4);
    assertEquals(checkout.getString(R.string.noTermsCond_checkout4), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(checkout).peekNextStartedActivity());
    // The app reads the JVM clock (its classes are not instrumented, so the looper clock does not
    // move it): the checkout's start is moved 31 minutes back instead.
    Field opened = CheckOutActivity.class.getDeclaredField("expired");
    opened.setAccessible(true);
    opened.setLong(checkout, opened.getLong(checkout) - Duration.ofMinutes(31).toMillis());
    checkout.onBackPressed();
    idle();
    ExpiredDialog expired = dialog(checkout, ExpiredDialog.class);
    assertNotNull(expired);
    expired.getView().findViewById(R.id.templateButton_dialog).performClick();
    assertTrue(checkout.isFinishing());
  }

  /** A voucher redeemed and then removed leaves the summary's total without its discount. */
  @Test
  public void removedVoucherLeavesTheTotal() throws Exception {
    CheckOutActivity checkout = newCustomerCheckout();
    addAddress(checkout);
    pickSlot(checkout);
    type(checkout, R.id.editImage_checkoutFrag3, "SAVE5PCT");
    click(checkout, R.id.redeemButton_checkoutFrag3);
    View discount = checkout.findViewById(R.id.discountLayout_checkoutFrag3);
    waitUntil("the voucher redeemed", discount::isShown);
    click(checkout, R.id.removeVoucher_checkoutFrag3);
    click(checkout, R.id.bottomButton_checkoutFrag3);
    String summary = screenText(checkout.findViewById(R.id.paymentLayout_checkoutFrag4));
    assertTrue(summary, summary.contains("Delivery\n$4.95\nTotal\n$39.95\n"));
  }

  /**
   * A slot gone by order time: DeliveryTimeDialog and back to the address page; and an address
   * with no slots at all: ShopperDialog, staying on the address page.
   */
  @Test
  public void noSlots() {
    CheckOutActivity checkout = toSummary(newCustomerCheckout());
    JsonObject delivery = backend.shop().seed().getAsJsonObject("delivery");
    int days = delivery.get("days").getAsInt();
    delivery.addProperty("days", 0);
    try {
      click(checkout, R.id.buyButton_checkoutFrag4);
      waitUntil("the slot refused", () -> dialog(checkout, DeliveryTimeDialog.class) != null);
      ViewPager pager = checkout.findViewById(R.id.viewPager_checkout);
      assertEquals(0, pager.getCurrentItem());
      assertEquals(1, pager.getAdapter().getCount());
      dialog(checkout, DeliveryTimeDialog.class).dismiss();
      click(checkout, R.id.bottomButton_checkoutFrag1);
      waitUntil("no slots", () -> dialog(checkout, ShopperDialog.class) != null);
      assertEquals(0, pager.getCurrentItem());
    } finally {
      delivery.addProperty("days", days);
    }
  }

  /**
   * Refusals that close the checkout: the session ended on the server (UNAUTHORIZED: logged out,
   * account screen), the delivery address gone (INVALID_SHIPPING_ADDRESS), and an order below the
   * store minimum (GRAND_TOTAL_BELLOW_MINIMUM: the cart and its local copy take the server's lines).
   */
  @Test
  public void refusalsCloseTheCheckout() throws Exception {
    CheckOutActivity checkout = toSummary(newCustomerCheckout());
    asTheApp("DELETE", "customer/login/");
    click(checkout, R.id.buyButton_checkoutFrag4);
    waitUntil("the checkout closed", checkout::isFinishing);
    assertEquals(checkout.getString(R.string.noLoginToast_checkout4), ShadowToast.getTextOfLatestToast());
    assertNull(Status.user);
    assertEquals(AccountActivity.class.getName(),
        shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());

    CheckOutActivity other = toSummary(newCustomerCheckout());
    asTheApp("DELETE", "customer/address/?id=" + other.getShippingAddress().getId());
    click(other, R.id.buyButton_checkoutFrag4);
    waitUntil("the checkout closed", other::isFinishing);
    assertEquals(other.getString(R.string.noDeliveryToast_checkout4), ShadowToast.getTextOfLatestToast());

    // That customer is still logged in: the next start checks the cart out straight away. Its
    // address is gone, so the new-address form opens again.
    CartActivity cart = checkOutTheCart();
    waitUntil("the checkout", () -> shadowOf(cart).peekNextStartedActivity() != null);
    CheckOutActivity third = toSummary(next(cart, CheckOutActivity.class));
    Status.cart.put("S1-1001", 2);
    click(third, R.id.buyButton_checkoutFrag4);
    waitUntil("the checkout closed", third::isFinishing);
    assertEquals(third.getString(R.string.bellowMinimum_checkout4), ShadowToast.getTextOfLatestToast());
    assertEquals(Integer.valueOf(2), Status.cart.get("S1-1001"));
    giveResult(cart, third);
    waitUntil("the cart reloaded", () -> screenText(cart.findViewById(R.id.list_cart)).startsWith("2\n"));
    assertTrue(!cart.findViewById(R.id.checkoutButton_cart).isEnabled());
  }

  /**
   * The seeded customer (a saved card; a Sydney and a Melbourne address) checking out at a
   * Melbourne store, nothing bought: the deliverable address comes first and is chosen, the other
   * cannot be picked; the add row opens the form with its AddressDialog; the saved card and
   * another billing address are picked and reach the summary.
   */
  @Test
  public void savedAddressesCardAndBilling() throws Exception {
    AccountActivity account = next(checkOutTheCart("3000", "3"), AccountActivity.class);
    ((ViewPager) account.findViewById(R.id.viewpager_account)).setCurrentItem(1);
    type(account, R.id.emailEdittext_loginFrag, "demo@example.com");
    type(account, R.id.passwordEdittext_loginFrag, "secret12");
    click(account, R.id.loginButton_loginFrag);
    waitUntil("the checkout", () -> shadowOf(account).peekNextStartedActivity() != null);
    CheckOutActivity checkout = next(account, CheckOutActivity.class);
    try {
      ListView addresses = checkout.findViewById(R.id.listAdressses_checkoutFrag1);
      String listed = screenText(addresses);
      assertTrue(listed, listed.startsWith("1 Collins St, 3000 Melbourne\n12 Crown St, 2010 Sydney\n"
          + checkout.getString(R.string.la_no_delivery_area) + "\n"));
      addresses.performItemClick(addresses.getChildAt(1), 1, 0);
      addresses.getChildAt(2).performClick();
      AddAddressCheckOutActivity add = next(checkout, AddAddressCheckOutActivity.class);
      click(add, R.id.info_addAddressCheckout);
      assertNotNull(dialog(add, AddressDialog.class));
      click(checkout, R.id.bottomButton_checkoutFrag1);
      waitUntil("the slots", () -> checkout.findViewById(R.id.dateTimeList_checkoutFrag2) != null);
      pickSlot(checkout);
      LinearLayout cards = checkout.findViewById(R.id.cardLayout_checkoutFrag3);
      assertEquals("VISA 1111\nPayPal \n", screenText(cards));
      cards.getChildAt(0).performClick();
      ((LinearLayout) checkout.findViewById(R.id.addressLayout_checkoutFrag3)).getChildAt(0).performClick();
      click(checkout, R.id.bottomButton_checkoutFrag3);
      String summary = screenText(checkout.findViewById(R.id.orderLayour_checkoutFrag4));
      assertTrue(summary, summary.contains("Delivery address\n1 Collins St\n3000 Melbourne\n"
          + "Billing address\n1 Collins St\n3000 Melbourne\nPayment method\n1111\n"));
    } finally {
      asTheApp("DELETE", "cart/?sku=S3-1002");
    }
  }

  // ---- the path to the checkout, as the app joins its screens ---------------------------------

  /** Ten bananas (35.00) put in the cart from the catalogue, then the cart's "check out". */
  private static CartActivity checkOutTheCart() {
    return checkOutTheCart("2010", "1");
  }

  /** Ten of the store's first product put in the cart from its catalogue, then "check out". */
  private static CartActivity checkOutTheCart(String zipCode, String supplierId) {
    SuperMarketActivity market = openCatalogue(zipCode, supplierId);
    ListView list = market.findViewById(R.id.listProduct_listPageproduct);
    waitUntil("the products", () -> list.getChildCount() > 0);
    for (int i = 0; i < 10; i++) {
      list.getChildAt(0).findViewById(R.id.plusButton_product_list).performClick();
    }
    market.onClickCartAB(null);
    CartActivity cart = next(market, CartActivity.class);
    waitUntil("the cart", () -> cart.findViewById(R.id.checkoutButton_cart).isEnabled());
    click(cart, R.id.checkoutButton_cart);
    return cart;
  }

  /** A guest's cart checked out: the account screen asks, the registration opens the checkout. */
  private static CheckOutActivity newCustomerCheckout() {
    AccountActivity account = next(checkOutTheCart(), AccountActivity.class);
    type(account, R.id.nameEdittext_register, "Ann");
    type(account, R.id.surnameEdittext_register, "Lee");
    type(account, R.id.emailEdittext_register, "w12." + System.nanoTime() + "@example.com");
    type(account, R.id.passwordEdittext_register, "secret12");
    click(account, R.id.termsCondLayout_register);
    click(account, R.id.registerButton_register);
    waitUntil("the checkout", () -> shadowOf(account).peekNextStartedActivity() != null);
    return next(account, CheckOutActivity.class);
  }

  /** A checkout of a customer without addresses taken to the summary, PayPal, the terms box ticked. */
  private static CheckOutActivity toSummary(CheckOutActivity checkout) {
    addAddress(checkout);
    pickSlot(checkout);
    click(checkout, R.id.bottomButton_checkoutFrag3);
    click(checkout, R.id.termsCondImage_checkoutFrag4);
    return checkout;
  }

  /**
   * Buys by PayPal and, on the PayPal page the web view opens, follows its link (approve or
   * cancel), which returns to the checkout.
   */
  private static void payPal(CheckOutActivity checkout, String link) throws Exception {
    click(checkout, R.id.buyButton_checkoutFrag4);
    waitUntil("the PayPal page", () -> shadowOf(checkout).peekNextStartedActivity() != null);
    PaypalActivity paypal = next(checkout, PaypalActivity.class);
    WebView web = paypal.findViewById(R.id.webView_paypal);
    String page;
    try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
      page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher href = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(page);
    assertTrue(page, href.find());
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1)));
    giveResult(checkout, paypal);
  }

  /** Fills the new-address form the address page opened (no addresses yet) and hands it back. */
  private static void addAddress(CheckOutActivity checkout) {
    AddAddressCheckOutActivity add = next(checkout, AddAddressCheckOutActivity.class);
    type(add, R.id.nameEdittext_addAddressCheckout, "Ann");
    type(add, R.id.surnameEdittext_addAddressCheckout, "Lee");
    type(add, R.id.phoneEdittext_addAddressCheckout, "0400 111 222");
    type(add, R.id.addressEdittext_addAddressCheckout, "5 Bourke St");
    click(add, R.id.saveButton_addAddressCheckout);
    waitUntil("the address saved", add::isFinishing);
    giveResult(checkout, add);
  }

  /** Picks the first day and its first time on the slot page and continues to payment. */
  private static void pickSlot(CheckOutActivity checkout) {
    ListView slots = checkout.findViewById(R.id.dateTimeList_checkoutFrag2);
    slots.performItemClick(slots.getChildAt(0), 0, 0);
    idle();
    slots.performItemClick(slots.getChildAt(0), 0, 0);
    click(checkout, R.id.bottomButton_checkoutFrag2);
    waitUntil("the payment page", () -> checkout.findViewById(R.id.bottomButton_checkoutFrag3) != null);
  }

  /** Opens a month or year picker of the card form and picks the row. */
  private static void pick(AddPaymentActivity card, int layout, int row) {
    click(card, layout);
    CardDialog dialog = dialog(card, CardDialog.class);
    ListView list = dialog.getView().findViewById(R.id.list_monthDialog);
    list.performItemClick(null, row, 0);
  }

  private static void type(Activity activity, int id, String text) {
    ((SWImageEditText) activity.findViewById(id)).setText(text);
  }

  private static void click(Activity activity, int id) {
    View view = activity.findViewById(id);
    assertNotNull(view);
    assertTrue(activity.getResources().getResourceEntryName(id) + " enabled", view.isEnabled());
    view.performClick();
    settle(200);
  }

  /** The shown dialog of the type, or null. */
  private static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
    for (Fragment f : activity.getFragmentManager().getFragments()) {
      if (type.isInstance(f) && f.isAdded()) {
        return type.cast(f);
      }
    }
    return null;
  }
}
