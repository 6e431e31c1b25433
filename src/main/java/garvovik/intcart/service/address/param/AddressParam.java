/*
 * Nests an Address under the address field, forming the body that PutAddressREST and
 * PutArrayAddressREST serialize.
 */
package garvovik.intcart.service.address.param;

import garvovik.intcart.model.account.Address;

public class AddressParam {
    private Address address;

    public AddressParam(Address address) {
        this.address = address;
    }
}
