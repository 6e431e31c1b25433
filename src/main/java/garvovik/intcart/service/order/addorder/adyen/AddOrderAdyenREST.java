/*
 * Describes the POST to the order/ path under Config.BASE_URL that places an order paid through an
 * AdyenParam, with the reply typed as an AddOrderResponse or an ErrorMessage. Which JSON
 * serializer builds the body depends on whether the order carries a saved card id.
 */
package garvovik.intcart.service.order.addorder.adyen;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.service.error.ErrorMessage;

public class AddOrderAdyenREST extends RESTService<AdyenParam, AddOrderResponse, ErrorMessage> {


    @Override
    public String url(AdyenParam data) {
        return Config.BASE_URL + "order/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(AdyenParam data) {

        // cardId is the only AdyenParam field without @Expose, so this check decides which of the
        // two parsers serializes the body.
        if (StringUtil.noNullOrEmpty(data.getCardId())) {
            return JsonParse.getJsonParser().toJson(data);
        } else {
           return JsonParse.getJsonExcludedParser().toJson(data);
        }
    }
}
