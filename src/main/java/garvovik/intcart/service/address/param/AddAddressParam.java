/*
 * Nests an AddAddress under the address field, forming the body that PostAddressREST and
 * PostArrayAddressREST serialize.
 */
package garvovik.intcart.service.address.param;

import garvovik.intcart.model.account.AddAddress;

public class AddAddressParam {
    private AddAddress address;

    public AddAddressParam(AddAddress address) {
        this.address = address;
    }
}
