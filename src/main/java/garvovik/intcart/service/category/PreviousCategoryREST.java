/*
 * Requests a page of customer products for a supplier. The URL is fixed, and the supplier and page
 * number from a ProductParam go in the request parameters.
 */
package garvovik.intcart.service.category;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.product.ProductResponse;
import garvovik.intcart.service.product.param.ProductParam;

public class PreviousCategoryREST extends RESTService<ProductParam, ProductResponse, Void> {

    @Override
    public String url(ProductParam data) {
        return Config.BASE_URL + "customer/products";
    }

    @Override
    public Map<String, String> params(ProductParam data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", data.getSupplier());
        map.put("page", Integer.toString(data.getPage()));
        // Page size is fixed at 20 whatever the ProductParam holds, so the caller only chooses
        // which page to fetch.
        map.put("pagesize", Integer.toString(20));
        return map;
    }

}
