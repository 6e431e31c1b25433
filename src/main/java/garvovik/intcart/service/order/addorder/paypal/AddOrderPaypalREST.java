/*
 * Posts a PaypalParam to the same order/ path under Config.BASE_URL that the Adyen order uses. It
 * always uses the full JSON parser and types the reply as a PaypalResponse carrying a redirect
 * URL, or as an ErrorMessage.
 */
package garvovik.intcart.service.order.addorder.paypal;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.error.ErrorMessage;

public class AddOrderPaypalREST extends RESTService<PaypalParam, PaypalResponse, ErrorMessage> {

    @Override
    public String url(PaypalParam data) {
        return Config.BASE_URL + "order/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(PaypalParam data) {
        return JsonParse.getJsonParser().toJson(data);
    }
}
