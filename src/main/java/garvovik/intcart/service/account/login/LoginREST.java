/*
 * Sends a serialized LoginParam as a POST to the same path that AutoLoginREST uses, with the reply
 * typed as UserWrapper. Among these request classes, only it and RegisterREST declare ErrorMessage
 * as the third type argument.
 */
package garvovik.intcart.service.account.login;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.error.ErrorMessage;

public class LoginREST extends RESTService<LoginParam, UserWrapper, ErrorMessage> {

    /**
     * The URL ignores param, so all login data travels in the body.
     */
    @Override
    public String url(LoginParam param) {
        return Config.BASE_URL + "customer/login/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(LoginParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
