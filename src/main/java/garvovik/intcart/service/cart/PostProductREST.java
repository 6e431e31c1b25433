/*
 * POSTs a serialized CartParam to the cart path, and declares CartResponse as both the reply type
 * and the third type argument.
 */
package garvovik.intcart.service.cart;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.response.CartResponse;

public class PostProductREST extends RESTService<CartParam, CartResponse, CartResponse> {

    @Override
    public String url(CartParam param) {
        return Config.BASE_URL + "cart/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    /**
     * The JSON is exactly what CartParam holds, since nothing is added or validated before
     * sending.
     */
    @Override
    public String body(CartParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
