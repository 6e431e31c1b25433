/*
 * Drives the account screens as a user would: login from the postcode page, the "more" menu and
 * checkout, registration, forgotten password, sign-out and the personal editors. Customers are
 * created fresh through newCustomer or use the backend's demo account, and screens are chained
 * with next() and giveResult(). Side effects are checked in Status, stored preferences, toasts,
 * and calls to the backend made with the app's session cookie through http(). Field rules are
 * checked through each form's button state and the field's error mark.
 */
package garvovik.intcart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovik.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.intcart.AppTest;
import garvovik.intcart.Status;
import garvovik.intcart.controller.AccountBusiness;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.User;
import garvovik.intcart.service.account.login.LoginForm;
import garvovik.intcart.service.account.login.LoginParam;
import garvovik.intcart.ui.account.activities.AccountActivity;
import garvovik.intcart.ui.account.activities.EmailSentActivity;
import garvovik.intcart.ui.account.activities.LoginActivity;
import garvovik.intcart.ui.account.activities.PasswordForgottenActivity;
import garvovik.intcart.ui.account.dialog.ForgotPasswordDialog;
import garvovik.intcart.ui.account.fragment.LoginFragment;
import garvovik.intcart.ui.account.fragment.RegisterFragment;
import garvovik.intcart.ui.cart.activities.CartActivity;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.introduction.activities.GarvovikActivity;
import garvovik.intcart.ui.more.myaccount.MyAccountActivity;
import garvovik.intcart.ui.more.myaccount.personal.ChangePasswordActivity;
import garvovik.intcart.ui.more.myaccount.personal.EditEmailActivity;
import garvovik.intcart.ui.more.myaccount.personal.EditNameActivity;
import garvovik.intcart.ui.more.myaccount.personal.PersonalInformationActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SharedPreferencesData;

/**
 * Account jobs: log in, register, forgotten password, log out, personal information.
 */
public class AccountJobsTest extends AppTest {

  @Before
  public void settleCartClean() {
    settle(100);
  }

  /** U13a: postcode page "account" link, cart sync, the customer's store, the catalogue; the next start logs in by itself. */
  @Test
  public void loginFromPostcodePage() {
    String email = newCustomer();
    // Logging in again with store 2 makes the backend record 2 as the customer's store; later
    // steps expect the app to adopt it.
    LoginParam store2 = new LoginParam(new LoginForm(email, PASSWORD));
    store2.setSupplierId("2");
    AccountBusiness.login(store2, new BusinessBackendListener<User>() {
      @Override
      public void onServerSuccess(User user) {
      }
    });
    waitUntil("the customer's store 2", () -> "2".equals(Status.user.getFkSupplier()));
    // Back to guest with a one-item local cart, so the login below has something to sync.
    AccountBusiness.logout();
    Status.cart.put("S2-2001", 2);
    SharedPreferencesData.tutorialPassed();
    GarvovikActivity start = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    // The view must exist and be shown, because the launcher may start on a different layout.
    waitUntil("the postcode page", () -> start.findViewById(R.id.accountTV_zipcodePage) != null
        && start.findViewById(R.id.accountTV_zipcodePage).isShown());
    start.findViewById(R.id.accountTV_zipcodePage).performClick();
    LoginActivity login = next(start, LoginActivity.class);
    field(login, R.id.emailEdittext_login).setText(email);
    field(login, R.id.passwordEdittext_login).setText(PASSWORD);
    login.findViewById(R.id.loginButton_login).performClick();
    waitUntil("the catalogue", () -> shadowOf(login).peekNextStartedActivity() != null);
    assertEquals(SuperMarketActivity.class.getName(),
        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    // The store and postcode come from the customer's account, with 2010 being the delivery area
    // newCustomer registered.
    assertEquals("2", SharedPreferencesData.getSupplierId());
    assertEquals("2", Status.currentSupplier.getIdSupplier());
    assertEquals("2010", SharedPreferencesData.getZipCode());
    // Reads the server cart with an empty PATCH; the guest's item appearing there shows the local
    // cart was sent on login.
    assertTrue(http("PATCH", "cart/", "{\"products\":[]}").contains("S2-2001"));
    assertTrue(login.isFinishing());
    // Returning the login result makes the postcode page finish, as the app does.
    giveResult(start, login);
    assertTrue(start.isFinishing());

    // Clearing the user imitates a new process; the next launch must log in again on its own from
    // what was stored.
    Status.user = null;
    GarvovikActivity again = Robolectric.buildActivity(GarvovikActivity.class).setup().get();
    waitUntil("the catalogue", () -> shadowOf(again).peekNextStartedActivity() != null);
    assertEquals(email, Status.user.getEmail());
  }

  /** U13b: "more" → Account → login tab; the catalogue gets the result and offers the logged-in menu. */
  @Test
  public void loginTabFromMoreMenu() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_nologin);
    AccountActivity account = next(market, AccountActivity.class);
    // Tab 1 is the login tab; registration is the default page.
    account.getActionBar().selectTab(account.getActionBar().getTabAt(1));
    LoginFragment form = fragment(account, LoginFragment.class);
    field(form.getView(), R.id.emailEdittext_loginFrag).setText("demo@example.com");
    field(form.getView(), R.id.passwordEdittext_loginFrag).setText(PASSWORD);
    form.getView().findViewById(R.id.loginButton_loginFrag).performClick();
    waitUntil("the account screen to close", account::isFinishing);
    assertEquals("demo@example.com", Status.user.getEmail());
    assertNotNull(SharedPreferencesData.getUserToken());
    giveResult(market, account);
    // After the result reaches the catalogue, its menu offers the logged-in Account item, which
    // opens My account.
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_login);
    next(market, MyAccountActivity.class);
  }

  /** U13b checkout mode: a guest's cart → checkout → login tab → order init → checkout. */
  @Test
  public void loginTabInCheckoutModeGoesOnToOrderInit() {
    // Registering and then logging out leaves valid credentials for a guest to use at checkout.
    String email = newCustomer();
    AccountBusiness.logout();
    SuperMarketActivity market = openCatalogue("2010", "1");
    // Only plus buttons that are shown count, so off-screen rows are not tapped.
    List<View> plus = views(market.getWindow().getDecorView(), R.id.plusButton_product_list);
    for (int i = 0; i < 10; i++) {
      plus.forEach(View::performClick);
    }
    settle(300);
    shadowOf(market).getOptionsMenu().findItem(R.id.cart_supermarket_actionbar).getActionView().performClick();
    CartActivity cart = next(market, CartActivity.class);
    waitUntil("the checkout button", () -> cart.findViewById(R.id.checkoutButton_cart).isEnabled());
    cart.findViewById(R.id.checkoutButton_cart).performClick();
    AccountActivity account = next(cart, AccountActivity.class);
    LoginFragment form = fragment(account, LoginFragment.class);
    // In checkout mode the login page shows its order text instead of the plain login text.
    assertEquals(account.getString(R.string.loginOrder_login),
        ((TextView) form.getView().findViewById(R.id.text_loginFrag)).getText().toString());
    field(form.getView(), R.id.emailEdittext_loginFrag).setText(email);
    field(form.getView(), R.id.passwordEdittext_loginFrag).setText(PASSWORD);
    form.getView().findViewById(R.id.loginButton_loginFrag).performClick();
    waitUntil("the checkout", () -> shadowOf(account).peekNextStartedActivity() != null);
    assertEquals(CheckOutActivity.class.getName(),
        shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    // The account screen must have set RESULT_OK before going on to checkout.
    assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
  }

  /** Login rules: the button needs a valid email and a password; a wrong password marks both fields. */
  @Test
  public void loginNeedsEmailAndPasswordAndShowsNoMatch() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    AccountActivity.startActivity(market, null);
    AccountActivity account = next(market, AccountActivity.class);
    View form = fragment(account, LoginFragment.class).getView();
    SWImageEditText email = field(form, R.id.emailEdittext_loginFrag);
    SWImageEditText password = field(form, R.id.passwordEdittext_loginFrag);
    View button = form.findViewById(R.id.loginButton_loginFrag);
    // With no dot after the @ the email is invalid, so the button stays off even with a password.
    email.setText("demo@example");
    password.setText(PASSWORD);
    assertFalse(button.isEnabled());
    email.getEditText().requestFocus();
    // Moving focus away from the email field is what shows its error mark.
    password.getEditText().requestFocus();
    assertTrue(marked(email));
    email.setText("demo@example.com");
    assertFalse(marked(email));
    password.setText("   ");
    // A password of only spaces reads back empty, so it counts as no password.
    assertEquals("", password.getText());
    assertFalse(button.isEnabled());
    password.setText("wrong-password");
    assertTrue(button.isEnabled());
    button.performClick();
    // The backend refuses the wrong password; both fields get marked, the no-match toast shows,
    // and no user is set.
    waitUntil("the refusal", () -> marked(email));
    assertTrue(marked(password));
    assertEquals(account.getString(R.string.noMatch_login), ShadowToast.getTextOfLatestToast());
    assertNull(Status.user);
  }

  /**
   * The form field: the eye shows the password as visible text, an autoCap field gets a text
   * keyboard, and a field with no text colour shows its text again once its tick is hidden.
   */
  @Test
  public void formFieldKeyboardsAndTick() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    AccountActivity.startActivity(market, null);
    AccountActivity account = next(market, AccountActivity.class);
    SWImageEditText password = field(fragment(account, LoginFragment.class).getView(), R.id.passwordEdittext_loginFrag);
    // The eye switches the field to visible-password input, with the text class kept.
    password.findViewById(R.id.passwordImage_custom).performClick();
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        password.getEditText().getInputType());

    // A field built with keyboard set to autoCap must get sentence capitalisation.
    SWImageEditText name = new SWImageEditText(account,
        Robolectric.buildAttributeSet().addAttribute(R.attr.keyboard, "autoCap").build());
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, name.getEditText().getInputType());
    int colour = name.getEditText().getCurrentTextColor();
    name.showTick();
    name.hideTick();
    // Showing and then hiding the tick must restore the colour the text had before.
    assertEquals(colour, name.getEditText().getCurrentTextColor());
  }

  /** "more" → Account → register tab; the new customer is logged in and the screen closes. */
  @Test
  public void register() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_nologin);
    AccountActivity account = next(market, AccountActivity.class);
    View form = fragment(account, RegisterFragment.class).getView();
    // nanoTime keeps the address unique across runs against the same backend.
    String email = "w11-" + System.nanoTime() + "@example.com";
    fillRegistration(form, email, PASSWORD);
    form.findViewById(R.id.registerButton_register).performClick();
    waitUntil("the account screen to close", account::isFinishing);
    assertEquals(email, Status.user.getEmail());
    assertEquals(Status.user.getToken(), SharedPreferencesData.getUserToken());
    assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
  }

  /** Register rules: names, valid email, password of 6 or more, terms box; a registered email is refused. */
  @Test
  public void registerRulesAndRegisteredEmail() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    AccountActivity.startActivity(market, null);
    AccountActivity account = next(market, AccountActivity.class);
    View form = fragment(account, RegisterFragment.class).getView();
    View button = form.findViewById(R.id.registerButton_register);
    // A five-character password is one short of the six the rule needs, so the button stays off.
    fillRegistration(form, "demo@example.com", "12345");
    assertFalse(button.isEnabled());
    field(form, R.id.passwordEdittext_register).setText(PASSWORD);
    assertTrue(button.isEnabled());
    field(form, R.id.emailEdittext_register).setText("demo.example.com");
    assertFalse(button.isEnabled());
    field(form, R.id.emailEdittext_register).setText("demo@example.com");
    field(form, R.id.nameEdittext_register).setText(" ");
    assertFalse(button.isEnabled());
    field(form, R.id.nameEdittext_register).setText("Jane");
    // fillRegistration already ticked the terms; this click unticks them, and the next one ticks
    // them again.
    form.findViewById(R.id.termsCondLayout_register).performClick();
    assertFalse(button.isEnabled());
    form.findViewById(R.id.termsCondLayout_register).performClick();
    button.performClick();
    waitUntil("the refusal", () -> marked(field(form, R.id.emailEdittext_register)));
    assertEquals(account.getString(R.string.emailRegister_register), ShadowToast.getTextOfLatestToast());
    assertNull(Status.user);
  }

  /** Login's "forgot password" → email sent; an unknown email (HTTP 400) shows the dialog. */
  @Test
  public void forgottenPassword() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    AccountActivity.startActivity(market, null);
    AccountActivity account = next(market, AccountActivity.class);
    fragment(account, LoginFragment.class).getView().findViewById(R.id.forgotPasswordButton_loginFrag).performClick();
    PasswordForgottenActivity forgotten = next(account, PasswordForgottenActivity.class);
    SWImageEditText email = field(forgotten, R.id.editText_forgotten);
    View send = forgotten.findViewById(R.id.sendButton_forgotten);
    email.setText("nobody@example");
    assertFalse(send.isEnabled());
    // An unknown address gets HTTP 400; the dialog shows and the screen stays open.
    email.setText("nobody@example.com");
    send.performClick();
    waitUntil("the dialog", () -> forgotten.getFragmentManager().getFragments().stream()
        .anyMatch(f -> f instanceof ForgotPasswordDialog));
    assertFalse(forgotten.isFinishing());
    // A known address opens the email-sent screen and closes this one.
    email.setText("demo@example.com");
    send.performClick();
    waitUntil("the confirmation", () -> shadowOf(forgotten).peekNextStartedActivity() != null);
    next(forgotten, EmailSentActivity.class);
    assertTrue(forgotten.isFinishing());
  }

  /** "more" → Account → Sign out: token, customer and local cart gone, the server told. */
  @Test
  public void logoutFromMyAccount() {
    newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    assertNotNull(Status.user);
    Status.cart.put("S1-2001", 1);
    // Calls share the JVM cookie store with the app, so while logged in this request is answered
    // 200.
    assertTrue(http("GET", "customer/address", null).startsWith("200"));
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_login);
    MyAccountActivity myAccount = next(market, MyAccountActivity.class);
    myAccount.findViewById(R.id.signOut_myAccount).performClick();
    // Sign-out finishes the screen before any server answer, so the local state is checked at
    // once.
    assertTrue(myAccount.isFinishing());
    giveResult(market, myAccount);
    assertNull(Status.user);
    assertEquals("", SharedPreferencesData.getUserToken());
    assertTrue(Status.cart.isEmpty());
    // The server is told asynchronously, so the test waits until the old session answers 401.
    waitUntil("the server told", () -> http("GET", "customer/address", null).startsWith("401"));
  }

  /** From the cart's "more" menu: the toast, and the customer gone. */
  @Test
  public void logoutFromCartMenu() {
    newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    CartActivity.startActivity(market);
    CartActivity cart = next(market, CartActivity.class);
    more(cart, R.id.more_cart_actionbar, R.id.logout_submenu_login);
    assertEquals(cart.getString(R.string.signoutToast_account), ShadowToast.getTextOfLatestToast());
    assertNull(Status.user);
    assertEquals("", SharedPreferencesData.getUserToken());
  }

  /** My account → personal information → edit name (label refreshed) and change password. */
  @Test
  public void personalInformation() {
    String email = newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_login);
    MyAccountActivity myAccount = next(market, MyAccountActivity.class);
    assertEquals(email, text(myAccount, R.id.myEmail_myAccount));
    myAccount.findViewById(R.id.personalInfoLayout_myAccount).performClick();
    PersonalInformationActivity personal = next(myAccount, PersonalInformationActivity.class);
    // The label joins the first and last names that newCustomer registered.
    assertEquals("Ann Fresh", text(personal, R.id.usernameTV_personalInfo));

    personal.findViewById(R.id.editUsername_personalInfo).performClick();
    EditNameActivity name = next(personal, EditNameActivity.class);
    // An empty surname disables save.
    field(name, R.id.surnameEdittext_editName).setText("");
    assertFalse(name.findViewById(R.id.saveButton_editName).isEnabled());
    field(name, R.id.surnameEdittext_editName).setText("Renamed");
    name.findViewById(R.id.saveButton_editName).performClick();
    waitUntil("the name saved", name::isFinishing);
    // Handing the editor's result back is what refreshes the label on the information screen.
    giveResult(personal, name);
    assertEquals("Ann Renamed", text(personal, R.id.usernameTV_personalInfo));

    personal.findViewById(R.id.changePass_personalInfo).performClick();
    ChangePasswordActivity change = next(personal, ChangePasswordActivity.class);
    field(change, R.id.olddEdittext_changePass).setText(PASSWORD);
    // The old password alone is not enough; save needs the new one too.
    assertFalse(change.findViewById(R.id.saveButton_changePass).isEnabled());
    field(change, R.id.newEdittext_changePass).setText("newpass99");
    change.findViewById(R.id.saveButton_changePass).performClick();
    waitUntil("the password saved", change::isFinishing);
    String form = "{\"LoginForm\":{\"email\":\"" + email + "\",\"password\":\"";
    // After the change the old password is refused with 400 and the new one accepted with 200.
    assertTrue(http("POST", "customer/login/", form + PASSWORD + "\"}}").startsWith("400"));
    assertTrue(http("POST", "customer/login/", form + "newpass99\"}}").startsWith("200"));
  }

  /**
   * The email editor, started on its own with the start's system data loaded, saves nothing
   * but closes with RESULT_OK.
   */
  @Test
  public void editEmail() {
    newCustomer();
    openCatalogue("2010", "1");
    // Built directly rather than through next(), relying on the system data openCatalogue loaded.
    EditEmailActivity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
    assertFalse(edit.isFinishing());
    SWImageEditText email = field(edit, R.id.emailEdittext_editEmail);
    assertEquals(Status.user.getEmail(), email.getText());
    email.setText("");
    assertFalse(edit.findViewById(R.id.saveButton_editEmail).isEnabled());
    // Even a single letter is accepted: the click closes the editor with RESULT_OK.
    email.setText("x");
    edit.findViewById(R.id.saveButton_editEmail).performClick();
    assertTrue(edit.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
  }

  /** Offline: sign-out and the personal editors only show their toasts. */
  @Test
  public void offlineSignOutAndEditorsOnlyToast() {
    newCustomer();
    SuperMarketActivity market = openCatalogue("2010", "1");
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_login);
    MyAccountActivity myAccount = next(market, MyAccountActivity.class);
    // With no active network, each action below only shows its toast.
    shadowOf((ConnectivityManager) myAccount.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    myAccount.findViewById(R.id.signOut_myAccount).performClick();
    assertEquals(myAccount.getString(R.string.noConnection_noInternet), ShadowToast.getTextOfLatestToast());
    assertFalse(myAccount.isFinishing());
    myAccount.findViewById(R.id.personalInfoLayout_myAccount).performClick();
    PersonalInformationActivity personal = next(myAccount, PersonalInformationActivity.class);
    personal.findViewById(R.id.editUsername_personalInfo).performClick();
    assertEquals(personal.getString(R.string.toast_noInternet), ShadowToast.getTextOfLatestToast());
    // No editor is started offline, and the customer stays logged in.
    assertNull(shadowOf(personal).getNextStartedActivity());
    assertNotNull(Status.user);
  }

  // ---- helpers ------------------------------------------------------------------------------

  private static void fillRegistration(View form, String email, String password) {
    field(form, R.id.nameEdittext_register).setText("Jane");
    field(form, R.id.surnameEdittext_register).setText("Citizen");
    field(form, R.id.emailEdittext_register).setText(email);
    field(form, R.id.passwordEdittext_register).setText(password);
    // A single click ticks the terms box; calling this twice on one form would untick it.
    form.findViewById(R.id.termsCondLayout_register).performClick();
  }

  /** The page of the account pager of the given type, once the pager has made it. */
  private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
    // The pager builds its pages on the main looper, so this waits until an instance of the type
    // has a view.
    waitUntil(type.getSimpleName(), () -> activity.getFragmentManager().getFragments().stream()
        .anyMatch(f -> type.isInstance(f) && f.getView() != null));
    return activity.getFragmentManager().getFragments().stream().filter(type::isInstance)
        .map(type::cast).findFirst().orElseThrow();
  }

  /**
   * Walks the tree depth first, keeping views with the id that are shown, which also needs every
   * ancestor visible.
   */
  private static List<View> views(View root, int id) {
    List<View> found = new ArrayList<>();
    if (root.getId() == id && root.isShown()) {
      found.add(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        found.addAll(views(((ViewGroup) root).getChildAt(i), id));
      }
    }
    return found;
  }

  private static SWImageEditText field(Activity screen, int id) {
    return (SWImageEditText) screen.findViewById(id);
  }

  private static SWImageEditText field(View screen, int id) {
    return (SWImageEditText) screen.findViewById(id);
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /** True while the field shows its error mark. */
  private static boolean marked(SWImageEditText field) {
    // The error image is a child of the field; VISIBLE is the marked state.
    return field.findViewById(R.id.errorImage_custom).getVisibility() == View.VISIBLE;
  }

  /** A call with the app's session cookie (the JVM's cookie store): the answer code, then the body. */
  private static String http(String method, String path, String body) {
    try {
      HttpURLConnection http = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
      http.setRequestMethod(method);
      if (body != null) {
        // setDoOutput must come before getOutputStream, or writing the body throws.
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
      }
      // HttpURLConnection throws from getInputStream for codes of 400 and above, so those bodies
      // are read from the error stream.
      InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
      // The reply is formatted like "401 {...}", which is what the startsWith checks rely on.
      return http.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // Wrapped as unchecked so the method can be called inside waitUntil's BooleanSupplier, which
      // cannot throw checked exceptions.
      throw new UncheckedIOException(e);
    }
  }
}
