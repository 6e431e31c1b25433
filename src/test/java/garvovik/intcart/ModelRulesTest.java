package garvovik.intcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import garvovik.common.json.JsonParse;
import garvovik.common.listener.service.ServiceListener;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.model.supermarket.product.Filter;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.model.system.SystemData;
import garvovik.intcart.service.system.SystemREST;
import garvovik.intcart.service.system.Version;
import garvovik.intcart.util.SWUtil;

/**
 * Rules of the models and utilities that jobs rest on: delivery days, the 3 am cache lifetime,
 * prices, stores, filters and the forced update.
 */
public class ModelRulesTest extends AppTest {

  /** A delivery slot as the backend sends it, at the given local time. */
  private static DateTime slot(int day, int hour, int minute) {
    // ISO_OFFSET_DATE_TIME adds the zone's offset, so the slot parses back to the same local wall
    // time.
    String date = ZonedDateTime.of(2024, 5, day, hour, minute, 0, 0, ZoneId.systemDefault())
        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    // The slot id joins day and hour as text: day 2, hour 23 gives "223".
    return JsonParse.getJsonParser().fromJson("{\"date\":\"" + date + "\",\"time\":\"x\",\"timeSlotId\":\"" + day + hour + "\"}", DateTime.class);
  }

  @Test
  public void deliverySlotsAreTheSameByCalendarDay() {
    DateTime early = slot(2, 0, 30);
    DateTime late = slot(2, 23, 30);
    // 00:30 and 23:30 on the same day must be equal and share a hash code, so equality goes by
    // calendar day, not by instant.
    assertEquals(early, late);
    assertEquals(early.hashCode(), late.hashCode());
    assertNotEquals(late, slot(3, 0, 30));
  }

  @Test
  public void cacheLastsUntilTheNextThreeAm() {
    TimeZone original = TimeZone.getDefault();
    try {
      int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
      for (int localHour : new int[] {1, 10}) {
        // Picks a whole-hour zone that makes the local hour equal localHour. With utcHour 20 and
        // localHour 1, (1 - 20 + 24) % 24 is 5, so GMT+5 and 20 + 5 wraps to 1.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (localHour - utcHour + 24) % 24));
        // now is read before getSeconds3am so the expiry is rebuilt from the same starting instant
        // the method used.
        long now = System.currentTimeMillis();
        int secs = SWUtil.getSeconds3am();
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(now + secs * 1000L);
        assertEquals(3, expiry.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, expiry.get(Calendar.MINUTE));
        // At 1 h the next 3 am is later the same night, at most 3 hours away. At 10 h it is the
        // next night, about 17 hours away, inside the 12 to 24 hour window.
        assertTrue("at " + localHour + " h: " + secs, localHour < 3 ? secs <= 3 * 3600 : secs > 12 * 3600 && secs <= 24 * 3600);
      }
    } finally {
      TimeZone.setDefault(original);
    }
  }

  @Test
  public void pricesHaveTwoDecimalsAPointAndTheSystemCurrency() {
    Locale original = Locale.getDefault();
    try {
      // Germany writes a decimal comma, so the expected point shows the formatting ignores the
      // default locale.
      Locale.setDefault(Locale.GERMANY);
      assertEquals("9.50", SWUtil.get2Decimals(9.5f));
      // 1234.567 rounds half up to 1234.57, with no grouping separator.
      assertEquals("1234.57", SWUtil.get2Decimals(1234.567f));
      Config.setSystemData(systemData());
      assertEquals("$12.50", SWUtil.priceFormat(12.5f));
    } finally {
      Locale.setDefault(original);
    }
  }

  /** A store as the backend sends it, fees included, goes between screens and names its next delivery without one. */
  @Test
  public void storeWithFeesIsSerializableAndNamesItsDeliveryWithoutAScreen() throws Exception {
    Supplier store = JsonParse.getJsonParser().fromJson(
        "{\"id_supplier\":\"1\",\"deliveryFee\":{\"FIRST\":[{\"value\":4.95,\"label\":50}]}}", Supplier.class);
    // writeObject throws NotSerializableException if any reachable field is not serializable, so
    // the fee map parsed from deliveryFee must be serializable too.
    new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(store);
    store.setNextAvailableDeliveryTimes(new Date());
    // null stands where a screen would be passed; the text must still start with the English
    // prefix.
    String next = store.getNextAvailableDeliveryTimes(null);
    assertTrue(next, next.startsWith("Next delivery: "));
  }

  /** Filters with the same id are one filter in a set. */
  @Test
  public void filtersWithTheSameIdAreOneInASet() {
    String json = "{\"value\":\"organic\",\"label\":\"Organic\",\"products_count\":3}";
    // contains() on a second, separately parsed Filter only succeeds if equals and hashCode agree
    // for equal ids.
    Set<Filter> filters = new HashSet<>(Arrays.asList(JsonParse.getJsonParser().fromJson(json, Filter.class)));
    assertTrue(filters.contains(JsonParse.getJsonParser().fromJson(json, Filter.class)));
  }

  /** The forced update compares the minimum with the installed version. */
  @Test
  public void installedVersionAtTheMinimumNeedsNoUpdate() {
    String min = "{\"min_version\":\"1.3.0\"}";
    // The same minimum is given under three package names, so whichever one the app runs as finds
    // an entry.
    Version version = JsonParse.getJsonParser().fromJson("{\"com.garvovik.android\":" + min
        + ",\"com.garvovik.android.qa\":" + min + ",\"com.garvovik.android.staging\":" + min + "}", Version.class);
    Context app = RuntimeEnvironment.getApplication();
    // The installed version is set equal to the minimum through Robolectric's package manager, so
    // an equal version must not force an update.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.3.0";
    assertFalse(version.isForceUpdate());
  }

  /** The backend's system data, fetched as the app fetches it at start. */
  private static SystemData systemData() {
    // A one-element array lets the anonymous listener store the answer, since a lambda or inner
    // class can only capture final locals.
    SystemData[] answer = new SystemData[1];
    new SystemREST().execute(null, new ServiceListener<SystemData>() {
      @Override
      public void onSuccessUi(SystemData response) {
        answer[0] = response;
      }
    });
    waitUntil("the system data", () -> answer[0] != null);
    return answer[0];
  }
}
