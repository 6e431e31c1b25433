/*
 * Product filter option read from JSON and stored in the database. The JSON "value" key becomes
 * the primary key, and the label is persisted beside it. The count and the selection flag exist
 * only in memory.
 */
package garvovik.intcart.model.supermarket.product;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Filter {

    @SerializedName("value")
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String label;

    /**
     * Taken from the JSON "products_count" key but not stored in the database, so filters loaded
     * from the table have a count of 0.
     */
    @SerializedName("products_count")
    private int count;

    /**
     * Not a database column, so selection state resets to false for filters loaded from the table.
     */
    private boolean selected;

    @Override
    public String toString() {
        return "Filter{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", count=" + count +
                ", selected=" + selected +
                '}';
    }

    public String getId() {
        return id;
    }

    /**
     * Equality and the hash code use id alone, so count and selected are ignored.
     */
    @Override
    public boolean equals(Object o) {
        Filter that = (Filter) o;
        return that.getId().equals(getId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
