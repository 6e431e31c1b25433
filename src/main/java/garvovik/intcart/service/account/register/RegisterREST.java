/*
 * POSTs a serialized RegisterParam to the customer path. Like LoginREST, it types the reply as
 * UserWrapper with ErrorMessage as the third type argument, so registration and login share one
 * reply shape.
 */
package garvovik.intcart.service.account.register;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.account.login.UserWrapper;
import garvovik.intcart.service.error.ErrorMessage;

public class RegisterREST extends RESTService<RegisterParam, UserWrapper, ErrorMessage> {

    @Override
    public String url(RegisterParam param) {
        return Config.BASE_URL + "customer/";
    }

    /**
     * POST is what separates this request from the PATCH requests that PatchPasswordREST and
     * PatchUsernameREST send to the same path.
     */
    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(RegisterParam param) {
        return JsonParse.getJsonParser().toJson(param);
    }
}
