/*
 * A VolleyRequest declaring a form-urlencoded body; with no body or bodyBytes set, Volley's own
 * getBody encodes getParams() in that form.
 */
package garvovik.common.restservice.request.volley.request;

import com.android.volley.Response;

public class VolleyWwwFormUrlEncodedRequest<T> extends VolleyRequest<T> {

    public VolleyWwwFormUrlEncodedRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }
}
