/*
 * Node of a category tree read by Gson; each node can hold its own children, so the whole tree
 * nests recursively.
 */
package garvovik.intcart.service.category;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryFake {

    private List<CategoryFake> children;
    /**
     * Read from the JSON key id_catalog_category rather than the field name.
     */
    @SerializedName("id_catalog_category")
    private int idCategory;
    private String name;
    private int totalItemCount;

    public List<CategoryFake> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }


}
