/*
 * Describes the product search for one supplier, with the result typed as a list of products. The
 * URL is built from the supplier id, and the search text is the only entry in the parameter map.
 */
package garvovik.intcart.service.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.supermarket.product.Product;

public class SearchProductREST extends RESTService<SearchParam, List<Product>,Void> {

    @Override
    public String url(SearchParam params) {
        return Config.BASE_URL + "supplier/" + params.getSupplierId() + "/product";
    }

    @Override
    public Map<String, String> params(SearchParam params) {
        HashMap<String,String> map=new HashMap<>();
        // A null search text is stored as is, because HashMap accepts null values.
        map.put("q", params.getSearch());
        return map;
    }

}
