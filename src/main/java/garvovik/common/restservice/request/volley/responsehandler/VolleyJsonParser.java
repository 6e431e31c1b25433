package garvovik.common.restservice.request.volley.responsehandler;

import java.lang.reflect.Type;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.request.volley.request.VolleyRequest;

/**
 * Parses a JSON response into the request's result type with the shared Gson. Parse errors are
 * thrown to the caller, which turns them into a failure.
 */
public class VolleyJsonParser<T> implements VolleyParser<T> {

    public VolleyJsonParser() {
    }

    /**
     * Null for an empty response and for a Void result type, whatever the body holds.
     */
    @Override
    public T parse(VolleyRequest<T> request, String response) {
        if (response == null || response.isEmpty() || request.getReturnClass() == Void.class) {
            return null;
        }
        Type type = request.getTypeToken() != null ? request.getTypeToken() : request.getReturnClass();
        return JsonParse.getJsonParser().fromJson(response, type);
    }
}
