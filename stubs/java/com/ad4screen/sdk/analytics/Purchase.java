/* Stand-in for the Accengage SDK (marketing service): not the real SDK. A plain value object. */
package com.ad4screen.sdk.analytics;

/**
 * A purchase: order id, currency, total price and the items bought.
 */
public class Purchase {

  private final String id;
  private final String currency;
  private final double totalPrice;
  private final Item[] items;

  public Purchase(String id, String currency, double totalPrice, Item[] items) {
    this.id = id;
    this.currency = currency;
    this.totalPrice = totalPrice;
    this.items = items;
  }

  public String getId() {
    return id;
  }

  public String getCurrency() {
    return currency;
  }

  public double getTotalPrice() {
    return totalPrice;
  }

  public Item[] getItems() {
    return items;
  }
}
