/*
 * The constructor fixes the HTTP method, URL, error listener, body encoding and upload file. The
 * chained setters each store one more value and return the builder, so a call sets only what it
 * needs. build then picks the request subclass from the body encoding, copies the stored values
 * onto it, and reads the service class's RESTService type arguments to set the parse type, return
 * class, list flag and error class. Values never set keep their defaults: JSON data type, zero
 * cache seconds, not cancelable, and null for the rest.
 */
package garvovik.common.restservice.request.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import garvovik.common.restservice.HttpBodyContentType;
import garvovik.common.restservice.HttpDataType;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.common.util.ReflectionUtil;

/**
 * Collects what a RESTService gives for one call and builds its VolleyRequest. The result and
 * error types come from the service's RESTService type arguments.
 */
public class RequestBuilder<L> {

    private final HttpMethod method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private final HttpBodyContentType bodyContentType;
    private final File file;

    private Response.Listener<L> successListener;
    private String body;
    private byte[] bodyBytes;
    private Map<String, String> params;
    private Map<String, String> headers;
    private RESTService<?, ?, ?> webService;
    private HttpDataType dataType = HttpDataType.JSON;
    private Integer cacheSecs = 0;
    private Boolean cancelable = false;
    private String offlineJson;

    public RequestBuilder(HttpMethod method, String url, Response.ErrorListener errorListener, HttpBodyContentType bodyContentType, File file) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
        this.bodyContentType = bodyContentType;
        this.file = file;
    }

    public RequestBuilder<L> successListener(Response.Listener<L> successListener) {
        this.successListener = successListener;
        return this;
    }

    public RequestBuilder<L> body(String body) {
        this.body = body;
        return this;
    }

    public RequestBuilder<L> bodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
        return this;
    }

    public RequestBuilder<L> params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder<L> headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder<L> webService(RESTService<?, ?, ?> webService) {
        this.webService = webService;
        return this;
    }

    public RequestBuilder<L> dataType(HttpDataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public RequestBuilder<L> cacheSecs(Integer cacheSecs) {
        this.cacheSecs = cacheSecs;
        return this;
    }

    public RequestBuilder<L> cancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RequestBuilder<L> offlineJson(String offlineJson) {
        this.offlineJson = offlineJson;
        return this;
    }

    public VolleyRequest<L> build() {
        int volleyMethod = toVolleyMethod(method);

        VolleyRequest<L> request;
        // Any other content type, null included, yields a JSON request, and only the multipart
        // request is handed the file.
        if (bodyContentType == HttpBodyContentType.X_WWW_FORM_URLENCODED) {
            request = new VolleyWwwFormUrlEncodedRequest<>(volleyMethod, url, errorListener);
        } else if (bodyContentType == HttpBodyContentType.MULTIPART_FORMDATA) {
            request = new VolleyMultipartFormDataRequest<>(volleyMethod, url, errorListener, file);
        } else {
            request = new VolleyApplicationJsonRequest<>(volleyMethod, url, errorListener);
        }

        request.setListener(successListener);
        request.setBody(body);
        request.setBodyBytes(bodyBytes);
        if (params != null) {
            // Also puts the params into the URL query.
            request.setParams(params);
        }
        request.setHeaders(headers);
        request.setWebService(webService);
        request.setDataType(dataType);
        request.setCacheSecs(cacheSecs);
        request.setCancelable(cancelable);
        request.setOfflineJson(offlineJson);

        // RESTService<P, L, E>: L is what the response is parsed into, E what an error body is
        // parsed into.
        Type[] types = getServiceTypeArguments(webService.getClass());
        // types is null when no class up the service's chain has RESTService with type arguments
        // as its superclass, for example a raw subclass; the type, return class, list flag and
        // error class are then left unset.
        if (types != null) {
            // setType keeps the full type, so generic arguments such as the element type of
            // List<Item> survive; the list flag is true only when the class from getRawClass is
            // List or a subtype, and false when that class is null.
            Class<?> returnClass = ReflectionUtil.getRawClass(types[1]);
            request.setType(types[1]);
            request.setReturnClass(returnClass);
            request.setIsList(returnClass != null && List.class.isAssignableFrom(returnClass));
            // Failure.getResponseObject parses an HTTP error body into this class, and gives null
            // when it is null or Void.
            request.setErrorClass(ReflectionUtil.getRawClass(types[2]));
        }

        return request;
    }

    /**
     * The type arguments given to RESTService by the service class or one of its superclasses, or
     * null when none gives them.
     */
    private static Type[] getServiceTypeArguments(Class<?> clazz) {
        // Only a superclass whose raw type is exactly RESTService matches, so the arguments are
        // those written where the chain meets RESTService; reaching null or Object ends the walk.
        while (clazz != null && clazz != Object.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == RESTService.class) {
                return ((ParameterizedType) superType).getActualTypeArguments();
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    private static int toVolleyMethod(HttpMethod method) {
        switch (method) {
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
            case PATCH:
                return Request.Method.PATCH;
            // GET, and any enum value not listed above, becomes Volley's GET; a null method makes
            // the switch throw NullPointerException.
            case GET:
            default:
                return Request.Method.GET;
        }
    }
}
