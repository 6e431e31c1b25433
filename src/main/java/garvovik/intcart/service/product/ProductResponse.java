/*
 * Wraps the product list of a ProductREST reply. getProducts returns the product field as held,
 * without copying it.
 */
package garvovik.intcart.service.product;

import java.util.List;

import garvovik.intcart.model.supermarket.product.Product;

public class ProductResponse {

    private List<Product> product;

    public List<Product> getProducts() {
        return product;
    }

}
