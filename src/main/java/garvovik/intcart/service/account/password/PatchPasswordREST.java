/*
 * Sends a PATCH to the customer path with PasswordParam serialized as the body. PatchUsernameREST
 * and RegisterREST target the same path, so only the method and body tell these requests apart.
 */
package garvovik.intcart.service.account.password;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class PatchPasswordREST extends RESTService<PasswordParam, Void, Void> {

    @Override
    public String url(PasswordParam params) {
        return Config.BASE_URL + "customer/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.PATCH;
    }

    @Override
    public String body(PasswordParam params) {
        // The JSON keys come entirely from PasswordParam's fields and annotation, and nothing is
        // checked here.
        return JsonParse.getJsonParser().toJson(params);
    }
}
