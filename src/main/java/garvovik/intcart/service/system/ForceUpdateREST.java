/*
 * Fetches app version data from the cms endpoint with the fixed key "api_app_versions". The
 * response maps to VersionWrapper, whose Version decides whether an update is forced.
 */
package garvovik.intcart.service.system;

import java.util.HashMap;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class ForceUpdateREST extends RESTService<Void,VersionWrapper,Void> {

    @Override
    public String url(Void params) {
        return Config.BASE_URL +"cms";
    }

    @Override
    public Map<String, String> params(Void params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("key", "api_app_versions");
        return map;
    }
}
