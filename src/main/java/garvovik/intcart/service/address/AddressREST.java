/*
 * Reads the customer's addresses into an AddressWrapper. Only the URL is overridden, so the method
 * and body come from RESTService.
 */
package garvovik.intcart.service.address;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class AddressREST extends RESTService<Void, AddressWrapper, Void> {

    @Override
    public String url(Void param) {
        return Config.BASE_URL + "customer/address/";
    }
}
