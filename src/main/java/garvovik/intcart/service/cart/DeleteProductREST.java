/*
 * Sends a DELETE on the cart path that names a product by SKU. It declares CartResponse as both
 * the second and the third type argument, matching PostProductREST and PutProductREST.
 */
package garvovik.intcart.service.cart;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.cart.response.CartResponse;

public class DeleteProductREST extends RESTService<String, CartResponse, CartResponse> {

    @Override
    public String url(String param) {
        return Config.BASE_URL + "cart";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.DELETE;
    }

    /**
     * The SKU goes into the params map: for example, "A1" yields sku -> "A1". A null sku is stored
     * as a null value.
     */
    @Override
    public Map<String, String> params(String sku) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", sku);
        return params;
    }

    /**
     * The same SKU is also serialized on its own as the body, so it is carried both in the params
     * and in the body.
     */
    @Override
    public String body(String param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
