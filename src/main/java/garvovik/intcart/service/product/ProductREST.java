/*
 * Requests one page of a supplier's products in one category. The path is built from the supplier
 * id, the query parameters from the page and category, and the reply is typed as ProductResponse.
 * The cache lifetime comes from SWUtil.getSeconds3am().
 */
package garvovik.intcart.service.product;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.product.param.ProductParam;
import garvovik.intcart.util.SWUtil;

public class ProductREST extends RESTService<ProductParam, ProductResponse, Void> {


    @Override
    public String url(ProductParam data) {
        // For example, supplier "7" gives Config.BASE_URL + "supplier/7/product".
        return Config.BASE_URL + "supplier/" + data.getSupplier() +
                "/product";
    }

    @Override
    public Map<String, String> params(ProductParam data) {
        Map<String, String> map = new HashMap<>();
        map.put("page", Integer.toString(data.getPage()));
        // The page size is fixed at 20 whatever the caller passes; only the page number and the
        // category vary between requests.
        map.put("pagesize", Integer.toString(20));
        map.put("filter[category]", data.getCategoryId());

        return map;
    }

    @Override
    public Integer cacheSecs() {
        return SWUtil.getSeconds3am();
    }
}
