/*
 * Describes the newsletter signup as a POST to a fixed customer URL. The body is the param object
 * turned into JSON, and the URL ignores the params. params() is not overridden.
 */
package garvovik.intcart.service.supplier;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;

public class NewsLetterREST extends RESTService<NewsLetterParam,Void,Void> {

    @Override
    public String url(NewsLetterParam params) {
        return Config.BASE_URL +"customer/newsletter/";
    }

    @Override
    public HttpMethod method(){
        return HttpMethod.POST;
    }

    @Override
    public String body(NewsLetterParam params) {
        return JsonParse.getJsonParser().toJson(params);
    }
}
