package garvovik.intcart.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovik.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import garvovik.intcart.AppTest;
import garvovik.intcart.Config;
import garvovik.intcart.activity.BaseActivity;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.model.system.PaymentSystem;
import garvovik.intcart.ui.checkout.dialog.PaymentDialog;
import garvovik.intcart.ui.more.myaccount.MyAccountActivity;
import garvovik.intcart.ui.more.myaccount.address.DeleteAddressDialog;
import garvovik.intcart.ui.more.myaccount.address.activities.AddAddressActivity;
import garvovik.intcart.ui.more.myaccount.address.activities.AddressActivity;
import garvovik.intcart.ui.more.myaccount.payment.AddPaymentActivity;
import garvovik.intcart.ui.more.myaccount.payment.PaymentActivity;
import garvovik.intcart.ui.more.myaccount.payment.dialog.CVCDialog;
import garvovik.intcart.ui.more.myaccount.payment.dialog.CardDialog;
import garvovik.intcart.ui.more.myaccount.payment.dialog.DeletePaymentDialog;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.ui.introduction.ProgressCircleDialog;

/** Addresses and payment cards from My account, for a freshly registered customer. */
public class AddressCardJobsTest extends AppTest {

  private static final int[] ADDRESS_FIELDS = {R.id.nameEdittext_addAddress, R.id.surnameEdittext_addAddress,
      R.id.phoneEdittext_addAddress, R.id.addressEdittext_addAddress, R.id.postcode_addAddress, R.id.city_addAddress};

  /**
   * Add two addresses (the second made default delivery), edit the first back to default
   * delivery, delete the second (its dialog made again from saved state, as after a rotation); offline
   * the list comes from the Address table.
   */
  @Test
  public void addressesAreAddedEditedAndDeleted() {
    MyAccountActivity account = openMyAccount();
    AddressActivity list = open(account, R.id.addressLayout_myAccount, AddressActivity.class);
    ListView rows = list.findViewById(R.id.list_address);
    assertEquals(0, rows.getCount());

    AddAddressActivity add = open(list, R.id.addLayout_address, AddAddressActivity.class);
    saveAddress(list, add, "Ann", "Lee", "0400 111 222", "1 Main St", "2010", "Sydney");
    add = open(list, R.id.addLayout_address, AddAddressActivity.class);
    ((CompoundButton) add.findViewById(R.id.switchDelivery_addAddress)).setChecked(true);
    saveAddress(list, add, "Bob", "Lee", "0400 333 444", "2 Side St", "2010", "Sydney");
    assertEquals("Ann Lee", ((TextView) row(rows, 0, R.id.name_addressRow)).getText().toString());
    assertBadges(rows, 0, false, true);
    assertBadges(rows, 1, true, false);

    row(rows, 0, R.id.editImage_addressRow).performClick();
    AddAddressActivity edit = next(list, AddAddressActivity.class);
    assertEquals(View.GONE, edit.findViewById(R.id.billingLayout_AddAddress).getVisibility());
    ((CompoundButton) edit.findViewById(R.id.switchDelivery_addAddress)).setChecked(true);
    field(edit, R.id.city_addAddress).setText("Newtown");
    edit.findViewById(R.id.saveButton_addAddress).performClick();
    waitUntil("the address to be updated", edit::isFinishing);
    giveResult(list, edit);
    assertBadges(rows, 0, true, true);
    assertBadges(rows, 1, false, false);

    row(rows, 1, R.id.deleteImage_addressRow).performClick();
    DeleteAddressDialog delete = remade(list, dialog(list, DeleteAddressDialog.class), new DeleteAddressDialog());
    assertEquals("Delete the address 2 Side St, 2010 Sydney?",
        ((TextView) delete.getView().findViewById(R.id.text_deleteAddress)).getText().toString());
    delete.getView().findViewById(R.id.accept_deletePayment).performClick();
    waitUntil("the address to be deleted", () -> rows.getCount() == 1 && !loading(list));

    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    AddressActivity offline = open(account, R.id.addressLayout_myAccount, AddressActivity.class);
    ListView stored = offline.findViewById(R.id.list_address);
    waitUntil("the stored addresses", () -> stored.getCount() == 1);
    assertEquals("Newtown", ((Address) stored.getItemAtPosition(0)).getCity());
  }

  /**
   * "add" tapped before the list has loaded; a refused (expired) card shows PaymentDialog; a
   * valid Visa is saved and listed; the same
   * card again gives its toast; the minus button deletes it on the server too (its dialog made again
   * from saved state).
   */
  @Test
  public void cardsAreAddedAndDeleted() {
    MyAccountActivity account = openMyAccount();
    account.findViewById(R.id.paymentLayout_myAccount).performClick();
    PaymentActivity cards;
    synchronized (backend.shop()) { // the stand-in answers nothing while the test holds its shop
      cards = Robolectric.buildActivity(PaymentActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
      cards.findViewById(R.id.creditLayout_payment).performClick();
    }
    AddPaymentActivity add = next(cards, AddPaymentActivity.class);
    waitUntil("the cards to load", () -> !loading(cards));
    LinearLayout rows = cards.findViewById(R.id.cardLayout_payment);
    assertEquals(0, rows.getChildCount());

    enterCard(add, "5555555555554444", "Ann Lee", "737");
    assertEquals("5555 5555 5555 4444", field(add, R.id.cardNumberEdittext_addPayment).getText());
    pick(add, R.id.yearLayout_addPayment, 0);
    if (Calendar.getInstance().get(Calendar.MONTH) > Calendar.JANUARY) {
      // January of this year has passed: the server's zero-amount check refuses the card.
      pick(add, R.id.monthLayout_addPayment, 0);
      add.findViewById(R.id.save_addPayment).performClick();
      waitUntil("the refusal", () -> dialog(add, PaymentDialog.class) != null && !loading(add));
    }
    pick(add, R.id.monthLayout_addPayment, 11);
    add.findViewById(R.id.save_addPayment).performClick();
    waitUntil("the card to be saved", add::isFinishing);
    giveResult(cards, add);
    assertEquals(1, rows.getChildCount());
    assertEquals("Master 4444", ((TextView) rows.getChildAt(0).findViewById(R.id.cardName_payRow)).getText().toString());

    AddPaymentActivity again = open(cards, R.id.creditLayout_payment, AddPaymentActivity.class);
    enterCard(again, "5555555555554444", "Ann Lee", "737");
    pick(again, R.id.monthLayout_addPayment, 11);
    pick(again, R.id.yearLayout_addPayment, 1);
    again.findViewById(R.id.save_addPayment).performClick();
    waitUntil("the same card", again::isFinishing);
    assertEquals("This card is already saved", ShadowToast.getTextOfLatestToast());

    rows.getChildAt(0).findViewById(R.id.minusImage_payRow).performClick();
    remade(cards, dialog(cards, DeletePaymentDialog.class), new DeletePaymentDialog()).getView()
        .findViewById(R.id.accept_deletePayment).performClick();
    assertEquals(0, rows.getChildCount());
    settle(500);
    PaymentActivity reopened = open(account, R.id.paymentLayout_myAccount, PaymentActivity.class);
    assertEquals(0, ((LinearLayout) reopened.findViewById(R.id.cardLayout_payment)).getChildCount());
  }

  /** Address form: save needs the six required fields (line 2 optional); whitespace-only input is cleared. */
  @Test
  public void addressSaveNeedsTheSixRequiredFields() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    AddAddressActivity.startActivity(market, true, null, true);
    AddAddressActivity add = next(market, AddAddressActivity.class);
    View save = add.findViewById(R.id.saveButton_addAddress);
    assertFalse(save.isEnabled());
    for (int id : ADDRESS_FIELDS) {
      field(add, id).setText("x");
    }
    assertTrue(save.isEnabled());
    for (int id : ADDRESS_FIELDS) {
      field(add, id).setText("   ");
      assertEquals("", field(add, id).getText());
      assertFalse(save.isEnabled());
      field(add, id).setText("x");
    }
  }

  /**
   * Card form: the card type comes from the number and sets how it is regrouped (Visa 13, Mastercard,
   * AMEX; no known type marks the field and keeps save off); a short CVC is marked; the year picker
   * offers this year to +9; the CVC icon opens CVCDialog; adding from the account needs recurring
   * payments; with no payment methods configured a card can be added, and the keyboard hides the
   * save options as for recurring ones.
   */
  @Test
  public void cardFormRules() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    AddPaymentActivity.startActivity(market, false, new ArrayList<Payment>());
    AddPaymentActivity add = next(market, AddPaymentActivity.class);
    SWImageEditText number = field(add, R.id.cardNumberEdittext_addPayment);
    ImageView type = number.findViewById(R.id.customImage_custom);
    String[][] cards = {{"4222222222222", "4222 222 222 222"}, {"5555555555554444", "5555 5555 5555 4444"},
        {"378282246310005", "3782 822463 10005"}};
    int[] icons = {R.drawable.ic_card_visa, R.drawable.ic_card_mastercard, R.drawable.ic_card_amex};
    for (int i = 0; i < cards.length; i++) {
      enterCard(add, cards[i][0], "Ann Lee", "737");
      assertEquals(cards[i][1], number.getText());
      assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
    }
    pick(add, R.id.monthLayout_addPayment, 11);
    pick(add, R.id.yearLayout_addPayment, 9);
    assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 9),
        ((TextView) add.findViewById(R.id.yearTV_addPayment)).getText().toString());
    View save = add.findViewById(R.id.save_addPayment);
    assertTrue(save.isEnabled());

    enterCard(add, "6011111111111117", "Ann Lee", "737");
    assertEquals("6011111111111117", number.getText());
    assertEquals(View.GONE, type.getVisibility());
    assertEquals("Please enter a valid card number", error(number));
    assertFalse(save.isEnabled());
    enterCard(add, "4111111111111111", "Ann Lee", "73");
    assertEquals("Please enter a valid security code", error(field(add, R.id.cvcEdittext_addPayment)));
    assertFalse(save.isEnabled());

    add.findViewById(R.id.informationCVC_addPayment).performClick();
    assertNotNull(dialog(add, CVCDialog.class));

    PaymentSystem methods = Config.getPaymentMethod();
    Config.setPaymentMethod(new PaymentSystem());
    try {
      PaymentActivity.startActivity(market);
      next(market, PaymentActivity.class).findViewById(R.id.creditLayout_payment).performClick();
      assertEquals("Adding a card is not available at the moment", ShadowToast.getTextOfLatestToast());
      Config.setPaymentMethod(null);
      PaymentActivity.startActivity(market);
      PaymentActivity list = next(market, PaymentActivity.class);
      list.findViewById(R.id.creditLayout_payment).performClick();
      AddPaymentActivity noMethods = next(list, AddPaymentActivity.class);
      noMethods.onSoftKeyboardShown(true);
      assertEquals(View.GONE, noMethods.findViewById(R.id.safeLayout_addPayment).getVisibility());
    } finally {
      Config.setPaymentMethod(methods);
    }
  }

  // ---- helpers ------------------------------------------------------------------------------

  /** The catalogue, a freshly registered customer logged in through the app, "more" → My account. */
  private static MyAccountActivity openMyAccount() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    newCustomer();
    more(market, R.id.more_supermarket_actionbar, R.id.account_submenu_login);
    return next(market, MyAccountActivity.class);
  }

  /** Taps the view and launches the screen it starts, once that screen's first call is answered. */
  private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
    from.findViewById(viewId).performClick();
    T screen = next(from, type);
    waitUntil("the " + type.getSimpleName() + " to load", () -> !loading(screen));
    return screen;
  }

  private static boolean loading(Activity screen) {
    idle();
    return dialog(screen, ProgressCircleDialog.class) != null;
  }

  private static <T extends DialogFragment> T dialog(Activity screen, Class<T> type) {
    idle();
    return screen.getFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast)
        .findFirst().orElse(null);
  }

  /** Shows a new dialog made from the shown one's saved state, as after a rotation (no setter called). */
  private static <T extends DialogFragment> T remade(BaseActivity screen, T shown, T fresh) {
    fresh.setInitialSavedState(screen.getFragmentManager().saveFragmentInstanceState(shown));
    shown.dismiss();
    screen.openDialogFragment(fresh);
    idle();
    return fresh;
  }

  private static SWImageEditText field(Activity screen, int id) {
    return (SWImageEditText) screen.findViewById(id);
  }

  private static void saveAddress(AddressActivity list, AddAddressActivity add, String... values) {
    for (int i = 0; i < values.length; i++) {
      field(add, ADDRESS_FIELDS[i]).setText(values[i]);
    }
    add.findViewById(R.id.saveButton_addAddress).performClick();
    waitUntil("the address to be saved", add::isFinishing);
    giveResult(list, add);
  }

  /** The view with the id in the row at the position, as the list's adapter draws it. */
  private static View row(ListView rows, int position, int id) {
    return rows.getAdapter().getView(position, null, rows).findViewById(id);
  }

  private static void assertBadges(ListView rows, int position, boolean delivery, boolean billing) {
    assertEquals(delivery, row(rows, position, R.id.mainDeliveryLayout_addressRow).getVisibility() == View.VISIBLE);
    assertEquals(billing, row(rows, position, R.id.mainBillingLayout_addressRow).getVisibility() == View.VISIBLE);
    assertEquals(!delivery && !billing, row(rows, position, R.id.deleteImage_addressRow).getVisibility() == View.VISIBLE);
  }

  /** Types the number, holder and CVC, leaving each field as a user would (focus moves on). */
  private static void enterCard(AddPaymentActivity add, String number, String holder, String cvc) {
    int[] ids = {R.id.cardNumberEdittext_addPayment, R.id.nameEdittext_addPayment, R.id.cvcEdittext_addPayment};
    String[] values = {number, holder, cvc};
    for (int i = 0; i < ids.length; i++) {
      field(add, ids[i]).getEditText().requestFocus();
      field(add, ids[i]).setText(values[i]);
    }
    field(add, ids[0]).getEditText().requestFocus();
    field(add, ids[0]).getEditText().clearFocus();
  }

  /** The error message the field shows. */
  private static String error(SWImageEditText field) {
    assertEquals(View.VISIBLE, field.findViewById(R.id.errorImage_custom).getVisibility());
    return ((TextView) field.findViewById(R.id.errorText_custom)).getText().toString();
  }

  /** Opens the month or year picker and taps the row at the position. */
  private static void pick(AddPaymentActivity add, int layoutId, int position) {
    add.findViewById(layoutId).performClick();
    CardDialog picker = dialog(add, CardDialog.class);
    ListView list = picker.getView().findViewById(R.id.list_monthDialog);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle();
  }
}
