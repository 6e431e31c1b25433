package garvovik.intcart.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.webkit.WebView;

import com.garvovik.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import garvovik.intcart.AppTest;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.ui.more.help.ContactActivity;
import garvovik.intcart.ui.more.help.HelpActivity;
import garvovik.intcart.ui.more.help.MissingProductActivity;
import garvovik.intcart.ui.more.help.ReferFriendActivity;
import garvovik.intcart.ui.more.help.TemplateCmsActivity;
import garvovik.intcart.ui.more.myaccount.newsletter.NewsLetterActivity;
import garvovik.intcart.ui.more.setting.SettingActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.ui.supermarket.dialog.GeneralErrorDialog;

/** The help menu's pages and forms, and the two screens nothing links to. */
public class HelpJobsTest extends AppTest {

  /** Catalogue → "more" → Help, as a guest or a logged-in customer (both menus have Help). */
  private static HelpActivity openHelp() {
    SuperMarketActivity market = openCatalogue("2010", "1");
    shadowOf(market).getOptionsMenu().findItem(R.id.more_supermarket_actionbar).getActionView().performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    int help = popup.getMenu().findItem(R.id.help_submenu_nologin) != null ? R.id.help_submenu_nologin : R.id.help_submenu_login;
    popup.getMenu().performIdentifierAction(help, 0);
    return next(market, HelpActivity.class);
  }

  /** FAQ, terms, privacy and about show the CMS text the app loaded at start. */
  @Test
  public void cmsPagesShowTheTextLoadedAtStart() {
    HelpActivity help = openHelp();
    int[] rows = {R.id.FAQLayout_help, R.id.termsCondLayout_help, R.id.privacyLayout_help, R.id.aboutLayout_help};
    String[] texts = {"How does delivery work?", "Orders are accepted once the payment is authorised.",
        "We keep your data only to deliver your orders.", "Local stores, delivered."};
    for (int i = 0; i < rows.length; i++) {
      help.findViewById(rows[i]).performClick();
      TemplateCmsActivity page = next(help, TemplateCmsActivity.class);
      String text = screenText(page.findViewById(R.id.text_cms));
      assertTrue(text, text.contains(texts[i]));
    }
  }

  /** Contact shows the imprint; its rows open the dialer with the number and offer the mail apps. */
  @Test
  public void contactShowsTheImprintAndCallsAndMails() {
    HelpActivity help = openHelp();
    help.findViewById(R.id.contactLayout_help).performClick();
    ContactActivity contact = next(help, ContactActivity.class);
    String text = screenText(contact.getWindow().getDecorView());
    assertTrue(text, text.contains("Example Storefront Pty Ltd") && text.contains("Mon-Fri 9am-5pm")
        && text.contains("1 Example St, Sydney NSW 2000 Australia") && text.contains("12 345 678 901"));

    contact.findViewById(R.id.phoneLayout_contact).performClick();
    Intent call = shadowOf(contact).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:+61 2 0000 0000", call.getData().toString());

    contact.findViewById(R.id.emailLayout_contact).performClick();
    Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("help@storefront.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }

  /**
   * Send stays off while the brand is empty; offline the send fails with the general error and
   * the form stays; online the report reaches the shop, then a toast and close.
   */
  @Test
  public void missingProductIsReported() {
    HelpActivity help = openHelp();
    help.findViewById(R.id.missingLayout_help).performClick();
    MissingProductActivity form = next(help, MissingProductActivity.class);
    View send = form.findViewById(R.id.sendButton_missingProduct);
    ((EditText) form.findViewById(R.id.productET_missingProduct)).setText("Oat milk w14");
    assertFalse(send.isEnabled());
    ((EditText) form.findViewById(R.id.brandET_missingProduct)).setText("Oatly");
    ((EditText) form.findViewById(R.id.sizeET_missingProduct)).setText("1 l");
    assertTrue(send.isEnabled());

    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    send.performClick();
    waitUntil("the answer", () -> form.isFinishing()
        || form.getFragmentManager().getFragments().stream().anyMatch(GeneralErrorDialog.class::isInstance));
    assertFalse(form.isFinishing());
    shadowOf(cm).setActiveNetworkInfo(network);
    send.performClick();
    waitUntil("the form to close", form::isFinishing);
    Map<String, Object> report = backend.shop().missingReports.stream()
        .filter(r -> "Oat milk w14".equals(r.get("productName"))).findFirst().orElseThrow();
    assertEquals("Oatly", report.get("productBrand"));
    assertEquals("1 l", report.get("packageSize"));
    assertEquals("1", report.get("store"));
    assertEquals("2010", report.get("zipCode"));
    assertEquals(form.getString(R.string.success_missingProduct), ShadowToast.getTextOfLatestToast());
  }

  /** With a referral entry in the CMS, the page loads the referral site. */
  @Test
  public void referFriendLoadsTheReferralPage() {
    HelpActivity help = openHelp();
    help.findViewById(R.id.referLayout_help).performClick();
    ReferFriendActivity refer = next(help, ReferFriendActivity.class);
    WebView web = refer.findViewById(R.id.webView_refer);
    assertEquals("https://www-staging.example-store.example/referral/", shadowOf(web).getLastLoadedUrl());
  }

  /**
   * The newsletter screen (nothing links to it), opened with the start's system data, adds a
   * typed postcode as a row; each row's remove drops its own row.
   */
  @Test
  public void newsletterAddsAndRemovesPostcodeRows() {
    openCatalogue("2010", "1");
    NewsLetterActivity newsletter = Robolectric.buildActivity(NewsLetterActivity.class).setup().get();
    assertFalse(newsletter.isFinishing());
    View enter = newsletter.findViewById(R.id.enterButton_newsletter);
    SWImageEditText postcode = newsletter.findViewById(R.id.editImage_newsletter);
    for (String code : new String[] {"2010", "3000"}) {
      postcode.setText(code);
      assertTrue(enter.isEnabled());
      enter.performClick();
    }
    LinearLayout rows = newsletter.findViewById(R.id.codepostalLayout_newsletter);
    assertEquals("2010\n3000\n", screenText(rows));
    rows.getChildAt(0).findViewById(R.id.removeButton_newsletterRow).performClick();
    assertEquals("3000\n", screenText(rows));
  }

  /**
   * The settings screen (nothing links to it), opened with the start's system data, answers
   * the push switch with a toast of its new state.
   */
  @Test
  public void settingsPushSwitchShowsItsState() {
    openCatalogue("2010", "1");
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    assertFalse(settings.isFinishing());
    CompoundButton push = settings.findViewById(R.id.switch_setting);
    assertFalse(push.isChecked());
    push.performClick();
    assertTrue(push.isChecked());
    assertEquals(settings.getString(R.string.pushEnable_account), ShadowToast.getTextOfLatestToast());
    push.performClick();
    assertFalse(push.isChecked());
    assertEquals(settings.getString(R.string.pushDisable_account), ShadowToast.getTextOfLatestToast());
  }
}
