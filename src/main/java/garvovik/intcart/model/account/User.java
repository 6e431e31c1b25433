/*
 * Customer profile read from JSON. SerializedName maps snake_case keys such as id_customer and
 * fk_supplier onto its fields. Most fields are read-only from code, but the names and the
 * hasOrders flag have setters. Subscription status is read through a nested Newsletter object.
 */
package garvovik.intcart.model.account;

import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Filled from the JSON key id_customer; there is no setter, so it keeps whatever
     * deserialization gave it.
     */
    @SerializedName("id_customer")
    private int idUser;

    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("delivery_area_code")
    private String deliveryAreaCode;

    /**
     * Filled from fk_supplier and exposed through getFkSupplier.
     */
    @SerializedName("fk_supplier")
    private String fkSupplier;

    /**
     * May be absent in the JSON, which leaves it null; isSuscribed handles that case.
     */
    private Newsletter newsletter;

    private String token;

    /**
     * The only non-name field with a setter, so code can change it after loading.
     */
    private boolean hasOrders;

    public User() {
    }

    @Override
    public String toString() {
        return "User{" +
                "idUser=" + idUser +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", deliveryAreaCode='" + deliveryAreaCode + '\'' +
                ", fkSupplier='" + fkSupplier + '\'' +
                ", token='" + token + '\'' +
                ", hasOrders=" + hasOrders +
                '}';
    }

    public int getIdUser() {
        return idUser;
    }

    public String getEmail() {
        return email;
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

    public String getDeliveryAreaCode() {
        return deliveryAreaCode;
    }

    public String getToken() {
        return token;
    }

    public boolean isHasOrders() {
        return hasOrders;
    }

    public void setHasOrders(boolean hasOrders) {
        this.hasOrders = hasOrders;
    }

    public String getFkSupplier() {
        return fkSupplier;
    }

    /**
     * Returns false when no newsletter object came with the user, instead of throwing.
     */
    public boolean isSuscribed() {
        return newsletter != null ? newsletter.isSubscribed() : false;
    }

}
