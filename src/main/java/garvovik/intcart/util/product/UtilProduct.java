/*
 * Sorts a product list in place by price or by case-insensitive name, ascending or descending. One
 * comparator is picked in the switch and handed to Collections.sort. Any sort value without its
 * own case returns before sorting, so the list keeps the order it came in.
 */
package garvovik.intcart.util.product;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garvovik.intcart.model.supermarket.product.Product;

/**
 * Sorting of product lists.
 */
public class UtilProduct {

    /**
     * Sorts the list in place. Prices compare numerically and names ignore case; BACKEND keeps the
     * order the server sent.
     */
    public static void sort(Sort sort, List<Product> items) {
        Comparator<Product> comparator;
        switch (sort) {
            case PRICE_ASC:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        // Float.compare gives a total order, so -0.0 sorts before 0.0 and NaN
                        // prices go last, where a plain < would leave them unordered.
                        return Float.compare(lhs.getPrice(), rhs.getPrice());
                    }
                };
                break;
            case PRICE_DESC:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        // Swapping the arguments reverses the order: prices 2.5 and 9.0 come out
                        // as 9.0, 2.5.
                        return Float.compare(rhs.getPrice(), lhs.getPrice());
                    }
                };
                break;
            case NAME_ASC:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        // Names must not be null, because compareToIgnoreCase is called on them;
                        // "apple" and "Banana" sort as apple, Banana.
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                };
                break;
            case NAME_DESC:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        return rhs.getName().compareToIgnoreCase(lhs.getName());
                    }
                };
                break;
            // Reached by every value not listed above. The list is left untouched, not sorted.
            default:
                return;
        }
        // Collections.sort is stable, so products with equal prices or names keep their earlier
        // relative order.
        Collections.sort(items, comparator);
    }
}
