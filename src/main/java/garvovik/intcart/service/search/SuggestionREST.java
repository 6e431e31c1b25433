/*
 * Describes the autosuggest call. It uses the same supplier-based URL pattern and "q" parameter as
 * the product search, but the response is typed as a list of plain strings.
 */
package garvovik.intcart.service.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class SuggestionREST extends RESTService<SearchParam, List<String>,Void> {

    @Override
    public String url(SearchParam params) {
        return Config.BASE_URL + "supplier/" + params.getSupplierId() + "/autosuggest";
    }

    @Override
    public Map<String, String> params(SearchParam params) {
        HashMap<String,String> map=new HashMap<>();
        map.put("q", params.getSearch());
        return map;
    }
}
