/*
 * PATCHes the cart with a serialized CartParam and types the reply as CartResponse, but declares
 * Void as its third type argument. PostProductREST and PutProductREST send the same body to the
 * same path, so among the three only the method and that third type differ.
 */
package garvovik.intcart.service.cart;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.response.CartResponse;

public class PatchCartREST extends RESTService<CartParam, CartResponse, Void> {

    @Override
    public String url(CartParam param) {
        return Config.BASE_URL + "cart/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.PATCH;
    }

    @Override
    public String body(CartParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
