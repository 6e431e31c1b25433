/*
 * Mirrors a reply that holds addresses under the address field, and getAddress returns that list
 * itself, not a copy.
 */
package garvovik.intcart.service.address;

import java.util.List;

import garvovik.intcart.model.account.Address;

public class AddressWrapper {
    private List<Address> address;

    public List<Address> getAddress() {
        return address;
    }
}
