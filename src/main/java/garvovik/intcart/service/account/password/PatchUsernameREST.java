/*
 * Builds the same PATCH to the customer path as PatchPasswordREST, but serializes a UsernameParam
 * as the body. Neither class declares a response or error type.
 */
package garvovik.intcart.service.account.password;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class PatchUsernameREST extends RESTService<UsernameParam, Void, Void> {

    @Override
    public String url(UsernameParam params) {
        return Config.BASE_URL + "customer/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.PATCH;
    }

    /**
     * The shape of UsernameParam alone decides the JSON sent, because no fields are added here.
     */
    @Override
    public String body(UsernameParam params) {
        return JsonParse.getJsonParser().toJson(params);
    }
}
