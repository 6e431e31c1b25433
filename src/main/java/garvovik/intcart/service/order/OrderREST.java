/*
 * Requests the order list from order/ and expects current and previous orders wrapped in an
 * OrderWrapper.
 */
package garvovik.intcart.service.order;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class OrderREST extends RESTService<Void, OrderWrapper, Void> {

    @Override
    public String url(Void data) {
        return Config.BASE_URL + "order/";
    }

}
