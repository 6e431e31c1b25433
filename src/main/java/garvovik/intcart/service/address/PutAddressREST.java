/*
 * PUTs an address, wrapped in AddressParam, to the customer address path and reads back one
 * Address. It differs from PostAddressREST in its method and in sending a full Address rather than
 * an AddAddress.
 */
package garvovik.intcart.service.address;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.service.address.param.AddressParam;

public class PutAddressREST extends RESTService<AddressParam, Address, Void> {

    @Override
    public String url(AddressParam param) {
        return Config.BASE_URL + "customer/address/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.PUT;
    }

    /**
     * Because AddressParam nests its value, the address appears under an address key in the JSON.
     */
    @Override
    public String body(AddressParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
