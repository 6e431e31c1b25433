/*
 * POSTs an email address to the forgot-password path as a one-field JSON object, and declares no
 * response or error type.
 */
package garvovik.intcart.service.account.password;

import org.json.JSONException;
import org.json.JSONObject;

import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class ForgotPasswordREST extends RESTService<String, Void, Void> {

    @Override
    public String url(String param) {
        return Config.BASE_URL + "customer/forgot/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    /**
     * Yields {"email": email}. The try exists only because put declares JSONException, and a null
     * email omits the key, which leaves "{}".
     */
    @Override
    public String body(String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
