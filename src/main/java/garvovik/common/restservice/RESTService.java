/*
 * Describes one HTTP call through overridable hooks. The defaults are GET, JSON data, a JSON body
 * type, an empty URL, no body, no caching and an active, non-cancelable request. execute passes
 * the service, its params and the listener to requestHandler, or reports an inactive service
 * straight to the listener. P is the type every hook receives, and L is the listener's response
 * type.
 */
package garvovik.common.restservice;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.request.volley.requesthandler.VolleyRequestHandler;

public class RESTService<P, L, E> {

    public VolleyRequestHandler<P, L, E> requestHandler = new VolleyRequestHandler<>();

    public HttpMethod method() {
        return HttpMethod.GET;
    }

    public HttpDataType dataType() {
        return HttpDataType.JSON;
    }

    public HttpBodyContentType bodyContent() {
        return HttpBodyContentType.APPLICATION_JSON;
    }

    /**
     * @return the absolute url
     */
    public String url(P params) {
        return "";
    }

    /**
     * @return the request body, or null for none
     */
    public String body(P params) {
        return null;
    }

    public byte[] bodyBytes(P params) {
        return null;
    }

    /**
     * Saves the response in cache.
     *
     * @return seconds that response will be saved in cache
     */
    public Integer cacheSecs() {
        // VolleyRequest stores a response in the request cache only when its cacheSecs is above
        // zero.
        return 0;
    }

    /**
     * @return true if the request can be canceled.
     */
    public Boolean isCancelable() {
        return false;
    }

    public String offlineJson(P params) {
        return null;
    }

    /**
     * If false, the request won't be executed
     */
    public Boolean active() {
        return true;
    }

    public Map<String, String> params(P params) {
        return getDefaultAndroidParams();
    }

    public Map<String, String> headers(P params) {
        return getDefaultAndroidHeaders();
    }

    public File file(P params) {
        return null;
    }

    public void execute(P params, BaseServiceListener<L> listener) {
        execute(params, listener, false);
    }

    public void execute(P params, BaseServiceListener<L> listener, Boolean force) {
        if (listener != null) {
            // The description is set before the active check, so the inactive-service Failure also
            // carries the URL and class name in toString.
            listener.setDescription(url(params) + " - " + getClass().getSimpleName());
        }

        if (active()) {
            requestHandler.execute(this, params, listener, force);
        } else if (listener != null) {
            // Only reached with a listener; an inactive service without one is skipped without any
            // callback, and the Failure here goes out with a null request.
            Failure failure = new Failure();
            failure.setResponse("Request not active");

            listener.callOnFailureAndFinish(null, null, failure);
        }
    }

    protected Map<String, String> getDefaultAndroidParams() {
        // A fresh map per call, so overrides can add entries without touching other requests.
        return new HashMap<>();
    }

    protected Map<String, String> getDefaultAndroidHeaders() {
        return new HashMap<>();
    }
}
