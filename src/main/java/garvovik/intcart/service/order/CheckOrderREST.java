/*
 * Sends a request to whatever full URL the caller passes, without adding Config.BASE_URL, and
 * expects an AddOrderResponse back.
 */
package garvovik.intcart.service.order;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.service.order.addorder.adyen.AddOrderResponse;

public class CheckOrderREST extends RESTService<String, AddOrderResponse, ErrorMessage> {

    @Override
    public String url(String url) {
        return url;
    }

}
