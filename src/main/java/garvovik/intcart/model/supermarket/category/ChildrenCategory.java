package garvovik.intcart.model.supermarket.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Reference from a category to one direct child: getChildren returns the child's category id.
 * Category keeps its list of these serialized in its own row.
 */
@DatabaseTable
public class ChildrenCategory implements Serializable {

    private static final long serialVersionUID = 4000718335921475616L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String children;

    public ChildrenCategory() {
    }

    public ChildrenCategory(String childCategoryId) {
        this.children = childCategoryId;
    }

    public String getChildren() {
        return children;
    }
}
