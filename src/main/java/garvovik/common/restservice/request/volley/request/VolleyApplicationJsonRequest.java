/*
 * A VolleyRequest declaring a UTF-8 JSON body; VolleyRequest's getPostBodyContentType returns the
 * same value, so both content-type paths agree.
 */
package garvovik.common.restservice.request.volley.request;

import com.android.volley.Response;

public class VolleyApplicationJsonRequest<T> extends VolleyRequest<T> {

    public VolleyApplicationJsonRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
