package garvovik.intcart.model.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import garvovik.intcart.model.order.Order;

/**
 * Address snapshot of an order (its "address_shipping" or "address_billing" object), stored in
 * its own rows. The street is one line, read with getAddress.
 */
@DatabaseTable
public class OrderAddress {

    /**
     * Generated locally, as Order's foreignAutoCreate requires; transient keeps it out of JSON.
     */
    @DatabaseField(generatedId = true)
    private transient int id;

    @DatabaseField
    private String address;

    @DatabaseField
    private String postcode;

    @DatabaseField
    private String city;

    /**
     * Back-reference set before saving; stored in the column order_id and not refreshed, since
     * Order already refreshes its addresses.
     */
    @DatabaseField(foreign = true)
    private Order order;

    public OrderAddress() {
    }

    @Override
    public String toString() {
        return "OrderAddress{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", postcode='" + postcode + '\'' +
                ", city='" + city + '\'' +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
