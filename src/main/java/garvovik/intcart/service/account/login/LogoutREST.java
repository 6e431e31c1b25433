/*
 * Issues a DELETE to the path that AutoLoginREST and LoginREST POST to. It takes no input and
 * declares no response or error type.
 */
package garvovik.intcart.service.account.login;

import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class LogoutREST extends RESTService<Void, Void, Void> {

    @Override
    public String url(Void param) {
        return Config.BASE_URL + "customer/login/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.DELETE;
    }
}
