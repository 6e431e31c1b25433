package garvovik.intcart.model.supermarket.category;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.model.supermarket.product.Product;

/**
 * Stored category built by CategoryBusiness from the service tree. Ids are
 * "<id_catalog_category>-<supplier id>"; the root "Shop" has the supplier id as id and parent.
 * CategoryDao queries the columns categoryId and sort, and the version 2 migration adds
 * totalItemCount, so these field names are fixed.
 */
@DatabaseTable
public class Category {

    @DatabaseField(id = true)
    private String categoryId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String parent;

    /**
     * Position among its siblings, starting at 0.
     */
    @DatabaseField
    private int sort;

    @DatabaseField
    private int totalItemCount;

    /**
     * The ids of the direct children, stored serialized in this row, so saving a category also
     * saves its children list. Null when the service sent no children.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<ChildrenCategory> children;

    /**
     * Not stored: only the in-memory "Previous orders" category carries its products.
     */
    private List<Product> topProducts;

    public Category() {
    }

    @Override
    public String toString() {
        return "Category{" +
                "categoryId='" + categoryId + '\'' +
                ", name='" + name + '\'' +
                ", parent='" + parent + '\'' +
                ", sort=" + sort +
                ", totalItemCount=" + totalItemCount +
                '}';
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public List<ChildrenCategory> getChildren() {
        return children;
    }

    /**
     * The list is copied; null is kept as null.
     */
    public void setChildren(List<ChildrenCategory> children) {
        this.children = children != null ? new ArrayList<>(children) : null;
    }

    public List<Product> getTopProducts() {
        return topProducts;
    }

    public void setTopProducts(List<Product> topProducts) {
        this.topProducts = topProducts;
    }
}
