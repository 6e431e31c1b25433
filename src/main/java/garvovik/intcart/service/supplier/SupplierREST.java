/*
 * Describes the supplier lookup for a delivery area. The parameter is a bare String used only as
 * the "deliveryArea" entry, and the URL is fixed. Its third type argument is ErrorMessage, where
 * the other calls here use Void.
 */
package garvovik.intcart.service.supplier;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.supplier.SupplierWrapper;
import garvovik.intcart.service.error.ErrorMessage;

public class SupplierREST extends RESTService<String, SupplierWrapper, ErrorMessage> {

    @Override
    public String url(String params) {
        return Config.BASE_URL + "supplier/";
    }

    @Override
    public Map<String, String> params(String params) {
        Map<String, String> map = new HashMap<>();
        map.put("deliveryArea", params);
        return map;
    }

}
