package garvovik.intcart;

import android.net.Uri;

import garvovik.intcart.model.account.User;
import garvovik.intcart.model.cart.Cart;
import garvovik.intcart.model.supplier.Supplier;

/**
 * Current application status
 */
public class Status {


  /**
   * Begin start time (in millis) of application
   */
  public static long appStart;


  /**
   * Current cart
   */
  public static Cart cart;


  /**
   * Current user
   */
  public static User user;


  /**
   * Current zip code of user.
   */
  public static String zipcode;


  /**
   * open app from deeplink
   */
  public static Uri uri;


  /**
   * Current selected supplier.
   */
  public static Supplier currentSupplier;


  static {
    // Runs when Status is first loaded, so cart is not null unless reassigned. The other fields
    // start null, and checkout starts false.
    cart = new Cart();
  }


  /**
   * Read by BaseActivity: when true and system data exists, a new GarvovikActivity finishes
   * itself during creation.
   */
  public static boolean checkout;
}
