/*
 * Deletes one customer address by id. The id travels as an entry in the params map rather than in
 * the path or body.
 */
package garvovik.intcart.service.address;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class DeleteAddressREST extends RESTService<Integer, Void, Void> {

    @Override
    public String url(Integer param) {
        return Config.BASE_URL + "customer/address";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.DELETE;
    }

    /**
     * Integer.toString takes an int, so a null id is unboxed and throws NullPointerException here.
     * For example, id 42 yields the entry id -> "42".
     */
    @Override
    public Map<String, String> params(Integer id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", Integer.toString(id));
        return params;
    }
}
