/*
 * Chooses between the network and bundled offline data: with a network it runs the VolleyRequest,
 * whose result later reaches the Volley listeners built in VolleyRequestHandler, and without one
 * it delegates to its own OfflineHandler.
 */
package garvovik.common.restservice.request.volley.requesthandler;

import garvovik.common.database.requestcache.RequestCache;
import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.request.volley.request.VolleyRequest;
import garvovik.common.util.NetworkUtil;

public class LiveHandler<P, T> implements Handler<P, T> {

    private Handler<P, T> offlineHandler = new OfflineHandler<>();

    @Override
    public void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, RequestCache cache) {
    }

    @Override
    public void execute(BaseServiceListener<T> listener, VolleyRequest<T> request, P neededInformation) {
        // neededInformation is passed unchanged to the offline path; the network path does not use
        // it.
        if (!NetworkUtil.isNetworkAvailable()) {
            // If there is no network, get offline data
            offlineHandler.execute(listener, request, neededInformation);
        } else {
            // Execute the volley request
            request.execute();
        }

    }

}
