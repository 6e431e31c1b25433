/*
 * A VolleyRequest that only changes the declared body content type to multipart/form-data; the
 * body bytes still come from VolleyRequest.getBody.
 */
package garvovik.common.restservice.request.volley.request;

import com.android.volley.Response;

import java.io.File;

public class VolleyMultipartFormDataRequest<T> extends VolleyRequest<T> {

    public VolleyMultipartFormDataRequest(int method, String url, Response.ErrorListener listener, File file) {
        super(method, url, listener);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data";
    }
}
