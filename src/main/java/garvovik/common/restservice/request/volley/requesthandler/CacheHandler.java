/*
 * Delivers a cached response to the listener by handing the cached string to callOnResponse with
 * true as the last argument, and turns a JsonSyntaxException raised during that call into a
 * Failure.
 */
package garvovik.common.restservice.request.volley.requesthandler;

import com.google.gson.JsonSyntaxException;

import garvovik.common.database.requestcache.RequestCache;
import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.request.volley.request.VolleyRequest;

public class CacheHandler<T> implements Handler<Void, T> {

    @Override
    public void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, RequestCache cache) {
        // Return with cached response if available
        if (listener != null) {
            try {
                // cache must be non-null, and handleRequest calls this overload only when the
                // database returned an entry; the offline and network paths pass false where this
                // passes true.
                listener.callOnResponse(request, cache.getResponse(), true);
            } catch (JsonSyntaxException e) {
                Failure failure = new Failure();
                failure.setResponse("JSON parse failure");
                failure.setRequest(request);
                failure.setThrowable(e);
                // The response argument is null because the cached text could not be parsed.
                listener.callOnFailureAndFinish(request, null, failure);
            }
        }
    }

    @Override
    public void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, Void neededInformation) {
    }

}
