/*
 * Matches PutAddressREST in method, path and body. It adds showAll=true to the params and types
 * the reply as a list of Address, the same way PostArrayAddressREST extends PostAddressREST.
 */
package garvovik.intcart.service.address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.service.address.param.AddressParam;

public class PutArrayAddressREST extends RESTService<AddressParam, List<Address>, Void> {

    @Override
    public String url(AddressParam param) {
        return Config.BASE_URL + "customer/address/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.PUT;
    }

    /**
     * The value is fixed and does not depend on param, and the map is rebuilt on each call, so
     * callers may modify it freely.
     */
    @Override
    public Map<String, String> params(AddressParam param) {
        HashMap<String, String> params = new HashMap<>();
        params.put("showAll", "true");
        return params;
    }

    @Override
    public String body(AddressParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
