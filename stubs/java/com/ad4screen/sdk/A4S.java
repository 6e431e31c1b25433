/* Stand-in for the Accengage SDK (marketing service): not the real SDK. It sends nothing anywhere;
 * it keeps what the app gives it in memory so that it can be observed. */
package com.ad4screen.sdk;

import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One process-wide instance that records device attributes, cart additions and purchases.
 */
public class A4S {

  private static A4S instance;

  private final Bundle deviceInfo = new Bundle();
  private final List<Cart> carts = new ArrayList<>();
  private final List<Purchase> purchases = new ArrayList<>();

  private A4S() {
  }

  public static synchronized A4S get(Context context) {
    if (instance == null) {
      instance = new A4S();
    }
    return instance;
  }

  /**
   * Merges the given attributes into the device attributes; a key given again replaces its value.
   */
  public synchronized void updateDeviceInfo(Bundle bundle) {
    deviceInfo.putAll(bundle);
  }

  public synchronized void trackAddToCart(Cart cart) {
    carts.add(cart);
  }

  public synchronized void trackPurchase(Purchase purchase) {
    purchases.add(purchase);
  }

  /**
   * The cart additions received so far, oldest first.
   */
  public synchronized List<Cart> getCarts() {
    return Collections.unmodifiableList(new ArrayList<>(carts));
  }

  /**
   * The purchases received so far, oldest first.
   */
  public synchronized List<Purchase> getPurchases() {
    return Collections.unmodifiableList(new ArrayList<>(purchases));
  }
}
