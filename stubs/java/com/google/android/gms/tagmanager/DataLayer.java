/* Stand-in for Google Tag Manager (analytics service): not the real SDK. It sends nothing anywhere;
 * it keeps every push in memory so that it can be read back. */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the pushes in order.
 */
public final class DataLayer {

  /** The key an event push carries its event name under. */
  public static final String EVENT_KEY = "event";

  private final List<Map<String, Object>> pushes = new ArrayList<>();

  DataLayer() {
  }

  /**
   * Builds a map from alternating keys and values.
   */
  public static Map<String, Object> mapOf(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /**
   * Pushes the update with the event name added under EVENT_KEY.
   */
  public synchronized void pushEvent(String eventName, Map<String, Object> update) {
    Map<String, Object> push = new HashMap<>(update);
    push.put(EVENT_KEY, eventName);
    pushes.add(push);
  }

  /**
   * Every push so far, oldest first, each with its event name under EVENT_KEY.
   */
  public synchronized List<Map<String, Object>> getPushes() {
    return Collections.unmodifiableList(new ArrayList<>(pushes));
  }
}
