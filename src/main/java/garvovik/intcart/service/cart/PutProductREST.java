/*
 * PUTs a serialized CartParam to the cart path. It is typed like PostProductREST, with
 * CartResponse as both result type arguments, so only the HTTP method tells the two apart.
 */
package garvovik.intcart.service.cart;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.response.CartResponse;

public class PutProductREST extends RESTService<CartParam, CartResponse, CartResponse> {

    @Override
    public String url(CartParam param) {
        return Config.BASE_URL + "cart/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.PUT;
    }

    /**
     * The body is built the same way as in PostProductREST and PatchCartREST, so a change to
     * CartParam affects all three requests.
     */
    @Override
    public String body(CartParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
