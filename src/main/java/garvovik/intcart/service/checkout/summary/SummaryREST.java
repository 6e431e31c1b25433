/*
 * POSTs an order summary request to order/summary/ with the SummaryParam as a JSON body. It
 * expects a SummaryResponse carrying the grand total and shipping amount.
 */
package garvovik.intcart.service.checkout.summary;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class SummaryREST extends RESTService<SummaryParam, SummaryResponse, Void> {

    @Override
    public String url(SummaryParam data) {
        return Config.BASE_URL + "order/summary/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(SummaryParam data) {
        return JsonParse.getJsonParser().toJson(data);
    }
}
