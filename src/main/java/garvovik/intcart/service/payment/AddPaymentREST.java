/*
 * Posts a PaymentParam to the customer/tokens/ path under Config.BASE_URL, serialized with the
 * full JSON parser. It expects a list of Payment objects back, or an ErrorMessage. PaymentREST
 * targets the same path but overrides only the URL.
 */
package garvovik.intcart.service.payment;

import java.util.List;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.service.error.ErrorMessage;

public class AddPaymentREST extends RESTService<PaymentParam, List<Payment>, ErrorMessage> {

    @Override
    public String url(PaymentParam data) {
        return Config.BASE_URL + "customer/tokens/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(PaymentParam data) {
        return JsonParse.getJsonParser().toJson(data);
    }
}
