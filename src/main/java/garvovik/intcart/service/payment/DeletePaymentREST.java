package garvovik.intcart.service.payment;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

/**
 * Deletes a saved card on customer/tokens/, the URL PaymentREST reads from. The card id goes in
 * the query parameter "id", as DeleteAddressREST sends its id.
 */
public class DeletePaymentREST extends RESTService<String, Void, Void> {

    @Override
    public String url(String id) {
        return Config.BASE_URL + "customer/tokens/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.DELETE;
    }

    @Override
    public Map<String, String> params(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        return params;
    }
}
