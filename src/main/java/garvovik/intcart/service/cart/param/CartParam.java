/*
 * Holds the list of cart items sent as a request parameter. One constructor stores a caller's list
 * as given; the other builds a fresh list holding a single item.
 */
package garvovik.intcart.service.cart.param;

import java.util.ArrayList;
import java.util.List;

public class CartParam {

    private List<ItemCartParam> products;

    public CartParam(List<ItemCartParam> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "CartParam{" +
                "products=" + products +
                '}';
    }

    public List<ItemCartParam> getProducts() {
        return products;
    }

    public CartParam(ItemCartParam itemCartParam){
        products = new ArrayList<>();
        products.add(itemCartParam);
    }

}
