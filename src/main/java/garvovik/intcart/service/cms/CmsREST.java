/*
 * Fetches several CMS entries in one request by joining their keys with commas into a single key
 * parameter. The result is cached for the period set in cacheSecs.
 */
package garvovik.intcart.service.cms;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.cms.Cms;

public class CmsREST extends RESTService<Void, Cms, Void> {

    @Override
    public String url(Void data) {
        return Config.BASE_URL + "cms";
    }

    @Override
    public Map<String, String> params(Void data) {
        HashMap<String, String> params = new HashMap<>();
        // To fetch another entry, append its key to this comma-separated list, since the whole
        // list travels as one value.
        params.put("key", "app_faq,app_terms_and_conditions,app_privacy-policy,app_imprint,app_about-us,app_referral");
        return params;
    }

    @Override
    public Integer cacheSecs() {
        // 14 days
        return 1209600;
    }

}
