/*
 * POSTs the checkout start request to order/init/, with the whole CheckOutInitParam written to
 * JSON as the body and CheckOutInit as the result type.
 */
package garvovik.intcart.service.checkout.init;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.checkout.CheckOutInit;
import garvovik.intcart.service.error.ErrorMessage;

public class InitCheckOutREST extends RESTService<CheckOutInitParam, CheckOutInit, ErrorMessage> {

    @Override
    public String url(CheckOutInitParam data) {
        return Config.BASE_URL + "order/init/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(CheckOutInitParam data) {
        // Uses the shared parser from JsonParse, so its naming and exposure settings decide which
        // field names the server sees.
        return JsonParse.getJsonParser().toJson(data);
    }

}
