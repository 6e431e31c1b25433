/*
 * Join row linking one category to one product, so each link is its own table row with a generated
 * id and two foreign references.
 */
package garvovik.intcart.model.supermarket;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.product.Product;

@DatabaseTable
public class CategoryProduct {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private Category category;

    @DatabaseField(foreign = true)
    private Product product;
}
