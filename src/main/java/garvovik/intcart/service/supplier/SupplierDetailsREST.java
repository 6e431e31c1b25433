/*
 * Describes the supplier details call, which returns a Supplier. The id goes into the path, which
 * keeps a trailing slash, and the zipcode is sent under the key "zipCode".
 */
package garvovik.intcart.service.supplier;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.supplier.Supplier;

public class SupplierDetailsREST extends RESTService<DetailsParam,Supplier,Void> {

    @Override
    public String url(DetailsParam params) {
        return Config.BASE_URL + "supplier/"+params.getSupplierId()+"/details/";
    }

    @Override
    public Map<String, String> params(DetailsParam params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("zipCode",params.getZipcode());
        return map;
    }

}
