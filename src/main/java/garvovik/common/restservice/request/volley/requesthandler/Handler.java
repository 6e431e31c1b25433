/*
 * Strategy for answering a VolleyRequest: one overload takes request-specific information of type
 * P, the other a RequestCache, and each implementation shown fills one and leaves the other empty.
 */
package garvovik.common.restservice.request.volley.requesthandler;

import garvovik.common.database.requestcache.RequestCache;
import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.request.volley.request.VolleyRequest;

public interface Handler<P, T> {

    void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, P neededInformation);

    void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, RequestCache cache);

}
