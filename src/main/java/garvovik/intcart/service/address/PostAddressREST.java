/*
 * POSTs a new address, wrapped in AddAddressParam, to the customer address path and types the
 * reply as a single Address. PostArrayAddressREST sends the same body but adds showAll=true and
 * types the reply as a list.
 */
package garvovik.intcart.service.address;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.service.address.param.AddAddressParam;

public class PostAddressREST extends RESTService<AddAddressParam, Address, Void> {

    @Override
    public String url(AddAddressParam param) {
        return Config.BASE_URL + "customer/address/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    /**
     * Because AddAddressParam nests its value, the address appears under an address key in the
     * JSON.
     */
    @Override
    public String body(AddAddressParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
