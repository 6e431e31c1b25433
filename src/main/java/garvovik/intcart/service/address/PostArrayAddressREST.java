/*
 * Sends the same POST, path and body as PostAddressREST. It adds a showAll flag and types the
 * reply as a list of Address instead of a single one, so the two classes differ only in the params
 * map and the response type.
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
import garvovik.intcart.service.address.param.AddAddressParam;

public class PostArrayAddressREST extends RESTService<AddAddressParam, List<Address>, Void> {

    @Override
    public String url(AddAddressParam param) {
        return Config.BASE_URL + "customer/address/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    /**
     * The flag is the fixed string "true" and ignores param. A fresh map is built on every call,
     * so changing one returned map does not affect later requests.
     */
    @Override
    public Map<String, String> params(AddAddressParam param) {
        HashMap<String, String> params = new HashMap<>();
        params.put("showAll", "true");
        return params;
    }

    @Override
    public String body(AddAddressParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
