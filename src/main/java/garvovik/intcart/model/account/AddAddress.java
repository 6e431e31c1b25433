/*
 * Holds the fields of an address form, each mapped twice: Gson reads the JSON key from
 * @SerializedName where it is snake_case and from the field name otherwise, and every
 * @DatabaseField becomes a column of the table that stores the subclass. The class is a plain bean
 * with a no-argument constructor and a getter and setter per field, and it is Serializable so
 * instances can be passed as a whole.
 */
package garvovik.intcart.model.account;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Address form as sent under the key "address" when adding one. Address extends it with the
 * server id, and ORMLite stores these fields in Address's table.
 */
public class AddAddress implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after fields change; changing it makes
     * older serialized copies fail to load.
     */
    private static final long serialVersionUID = 5470213349541937361L;

    /**
     * Columns take the Java field names, e.g. firstName, while JSON uses first_name, so renaming a
     * field changes the column but not the JSON key.
     */
    @SerializedName("first_name")
    @DatabaseField
    private String firstName;

    @SerializedName("last_name")
    @DatabaseField
    private String lastName;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String address1;

    /**
     * The second address line is optional and may be empty.
     */
    @DatabaseField
    private String address2;

    @DatabaseField
    private String postcode;

    @DatabaseField
    private String city;

    /**
     * Primitive boolean, so an address whose JSON lacks this key reads as false.
     */
    @SerializedName("default_shipping")
    @DatabaseField
    private boolean defaultShipping;

    @SerializedName("default_billing")
    @DatabaseField
    private boolean defaultBilling;

    /**
     * ORMLite needs this no-argument constructor to create rows before it fills their fields.
     */
    public AddAddress() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isDefaultShipping() {
        return defaultShipping;
    }

    public void setDefaultShipping(boolean defaultShipping) {
        this.defaultShipping = defaultShipping;
    }

    public boolean isDefaultBilling() {
        return defaultBilling;
    }

    public void setDefaultBilling(boolean defaultBilling) {
        this.defaultBilling = defaultBilling;
    }
}
