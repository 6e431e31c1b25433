/*
 * Points at the same customer/tokens/ path as AddPaymentREST but takes no input and reads a list
 * of Payment objects. It overrides only url, leaving the method, body and error handling to
 * RESTService.
 */
package garvovik.intcart.service.payment;

import java.util.List;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.checkout.Payment;

public class PaymentREST extends RESTService<Void, List<Payment>, Void> {

    @Override
    public String url(Void data) {
        return Config.BASE_URL + "customer/tokens/";
    }
}
