/*
 * Builds the request for a supplier's category tree, with the supplier id placed in the URL path.
 * The cache lifetime comes from SWUtil.getSeconds3am.
 */
package garvovik.intcart.service.category;

import java.util.List;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.util.SWUtil;

public class CategoryTreeREST extends RESTService<String, List<CategoryFake>, Void> {

    @Override
    public String url(String id) {
        return Config.BASE_URL + "supplier/" + id + "/category/";
    }

    @Override
    public Integer cacheSecs() {
        return SWUtil.getSeconds3am();
    }

}
