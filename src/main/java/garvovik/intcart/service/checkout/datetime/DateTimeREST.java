/*
 * Fetches the delivery date and time options for a supplier and address as a list of DateTime, and
 * names ErrorMessage as its third type argument.
 */
package garvovik.intcart.service.checkout.datetime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.service.error.ErrorMessage;

public class DateTimeREST extends RESTService<DateTimeParam, List<DateTime>, ErrorMessage> {

    @Override
    public String url(DateTimeParam data) {
        return Config.BASE_URL + "order/delivery";
    }

    @Override
    public Map<String, String> params(DateTimeParam data) {
        Map<String, String> map = new HashMap<>();
        map.put("supplierId", data.getSupplierId());
        // The int address id becomes a decimal string because the parameter map holds only
        // strings.
        map.put("addressId", Integer.toString(data.getAddressId()));
        return map;
    }

}
