/*
 * Stored customer address keyed by the server's id_customer_address. It adds a non-persisted
 * compatibility flag and a shallow clone on top of AddAddress.
 */
package garvovik.intcart.model.account;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Address extends AddAddress implements Serializable, Cloneable {
    private static final long serialVersionUID = -4928319742603023200L;

    /**
     * The same field serves as the JSON id and the table's primary key, so saving an address with
     * an existing id updates that row.
     */
    @SerializedName("id_customer_address")
    @DatabaseField(id = true)
    private int id;

    /**
     * Not a DatabaseField, so it is never written to the table and reads back false after a load.
     */
    private boolean isCompatible;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCompatible() {
        return isCompatible;
    }

    public void setIsCompatible(boolean compatible) {
        isCompatible = compatible;
    }

    @Override
    public Address clone() {
        Address address;
        try {
            address = (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            address = new Address();
        }
        return address;
    }
}
