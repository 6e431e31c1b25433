/*
 * Builds a POST to the customer login path that sends a token instead of form credentials. The
 * body is a one-field JSON object, and the reply is typed as UserWrapper. LoginREST uses the same
 * path.
 */
package garvovik.intcart.service.account.login;

import org.json.JSONException;
import org.json.JSONObject;

import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class AutoLoginREST extends RESTService<String, UserWrapper, Void> {

    @Override
    public String url(String param) {
        return Config.BASE_URL + "customer/login/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    /**
     * The body is {"token": param}. The catch is there only because put declares the checked
     * JSONException. A null param leaves the mapping out, so the body becomes "{}".
     */
    @Override
    public String body(String param) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", param);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }
}
