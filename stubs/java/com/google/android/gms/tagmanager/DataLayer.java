/* Stand-in for Google Tag Manager (analytics service): not the real SDK. It sends nothing anywhere;
 * it keeps every push in memory so that it can be read back. */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the pushes in order and merges each one into a model: a nested map merges into the map
 * already under its key, any other value replaces what was there.
 */
public final class DataLayer {

  /** The key an event push carries its event name under. */
  public static final String EVENT_KEY = "event";

  private final List<Map<String, Object>> pushes = new ArrayList<>();
  private final Map<String, Object> model = new HashMap<>();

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
    merge(push, model);
  }

  /**
   * The model's value under a key; dots in the key reach into nested maps ("ecommerce.currency").
   */
  public synchronized Object get(String key) {
    Object value = model;
    for (String part : key.split("\\.")) {
      if (!(value instanceof Map)) {
        return null;
      }
      value = ((Map<?, ?>) value).get(part);
    }
    return value;
  }

  /**
   * Every push so far, oldest first, each with its event name under EVENT_KEY.
   */
  public synchronized List<Map<String, Object>> getPushes() {
    return Collections.unmodifiableList(new ArrayList<>(pushes));
  }

  @SuppressWarnings("unchecked")
  private static void merge(Map<String, Object> from, Map<String, Object> into) {
    for (Map.Entry<String, Object> entry : from.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Map) {
        Object old = into.get(entry.getKey());
        Map<String, Object> target = old instanceof Map ? (Map<String, Object>) old : new HashMap<String, Object>();
        merge((Map<String, Object>) value, target);
        into.put(entry.getKey(), target);
      } else {
        into.put(entry.getKey(), value);
      }
    }
  }
}
