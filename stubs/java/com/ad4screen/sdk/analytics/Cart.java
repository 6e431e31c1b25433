/* Stand-in for the Accengage SDK (marketing service): not the real SDK. A plain value object. */
package com.ad4screen.sdk.analytics;

/**
 * A cart addition: the cart id and the item added.
 */
public class Cart {

  private final String id;
  private final Item item;

  public Cart(String id, Item item) {
    this.id = id;
    this.item = item;
  }

  public String getId() {
    return id;
  }

  public Item getItem() {
    return item;
  }
}
