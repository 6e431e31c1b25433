/*
 * Posts a MissingProductParam as JSON to the supplier/reportmissing/ path under Config.BASE_URL.
 * Both the response type and the error type are Void.
 */
package garvovik.intcart.service.product;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.service.product.param.MissingProductParam;

public class MissingProductREST extends RESTService<MissingProductParam, Void, Void> {


    @Override
    public String url(MissingProductParam data) {
        return Config.BASE_URL + "supplier/reportmissing/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(MissingProductParam data) {
        return JsonParse.getJsonParser().toJson(data);
    }


}
