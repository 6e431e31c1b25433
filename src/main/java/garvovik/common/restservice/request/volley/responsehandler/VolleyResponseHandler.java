/*
 * Bridges Volley callbacks to a BaseServiceListener: a success passes the raw NetworkResponse to
 * callOnResponse with false, and an error is logged and passed to callOnFailureAndFinish with its
 * body decoded as UTF-8 text. With a null listener an error only produces a log line and a success
 * produces nothing.
 */
package garvovik.common.restservice.request.volley.responsehandler;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.request.volley.request.VolleyRequest;
import garvovik.common.util.SWLog;

public class VolleyResponseHandler<L> {

    public VolleyResponseHandler() {
    }

    public void onSuccess(BaseServiceListener<L> listener, VolleyRequest<L> request, L t) {
        // The cast requires t to be a NetworkResponse at runtime, otherwise a ClassCastException
        // is thrown before the listener check.
        NetworkResponse networkResponse = (NetworkResponse) t;
        // Pass the network response on to the listener
        if (listener != null) {
            listener.callOnResponse(request, networkResponse, false);
        }
    }

    public void onError(BaseServiceListener<L> listener, VolleyRequest<L> request, VolleyError error) {
        // Call the onFailureAndFinish method of the listener
        if (listener != null) {
            SWLog.e("WebService", "onErrorResponse handled by " + listener + ", request=" + request + ", error=" + error);
            try {
                listener.callOnFailureAndFinish(request, getStringResponse(error.networkResponse), error);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException (e);
            }
        } else {
            SWLog.e("WebService", "onErrorResponse ignored, request=" + request + ", error=" + error);
        }
    }

    protected String getStringResponse(NetworkResponse response) throws UnsupportedEncodingException {
        // Volley leaves networkResponse null when no HTTP response arrived, for example on a
        // timeout, so the listener then receives a null body.
        if (response != null && response.data != null) {
            return new String(response.data, "UTF-8");
        } else {
            return null;
        }
    }
}
