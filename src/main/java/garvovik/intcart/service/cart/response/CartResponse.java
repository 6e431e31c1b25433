/*
 * Gson target for a cart reply whose cart key holds the list of cart items.
 */
package garvovik.intcart.service.cart.response;

import java.util.List;

import garvovik.intcart.model.cart.ItemCart;

public class CartResponse {

    private List<ItemCart> cart;

    public List<ItemCart> getCart() {
        return cart;
    }

}
