/*
 * Carries one HTTP call described by a RESTService to Volley. The constructor stores method and
 * URL, turns off Volley's own cache and retries, and normalises the URL; setters then fill in
 * params, headers, body and cache lifetime before execute logs the request and adds it to
 * SWVolley's queue. Params go both into the URL query, rebuilt by generateUrl each time setParams
 * runs, and into getParams. parseNetworkResponse does not parse: it may store the decoded text in
 * the request cache and passes the NetworkResponse itself on as T to the listener given by
 * setListener.
 */
package garvovik.common.restservice.request.volley.request;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import hurl.build.QueryBuilder;
import hurl.build.UriBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import garvovik.common.database.DatabaseErrorHandler;
import garvovik.common.database.requestcache.RequestCache;
import garvovik.common.database.requestcache.RequestCacheDao;
import garvovik.common.database.requestcache.RequestCacheUtil;
import garvovik.common.listener.business.BusinessDatabaseListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.restservice.HttpDataType;
import garvovik.common.restservice.RESTService;
import garvovik.common.restservice.request.volley.SWVolley;
import garvovik.common.task.DatabaseTask;
import garvovik.common.util.ErrorUtil;
import garvovik.common.util.SWLog;

public class VolleyRequest<T> extends Request<T> {

    /**
     * Only read when a response is cached, for the service class name, so it must be set before a
     * response arrives whenever cacheSecs is above zero.
     */
    protected RESTService<?, ?, ?> webService;

    protected Class<?> returnClass, errorClass;
    protected Type type;

    protected Map<String, String> params, headers;
    /**
     * Must be set before a response arrives: parseNetworkResponse unboxes it, and only a value
     * above zero stores the response.
     */
    protected Integer cacheSecs;
    protected Boolean cancelable, isList;
    protected String body, offlineJson;
    protected byte[] bodyBytes;
    protected Response.Listener<T> listener;

    protected String url;
    protected int method;
    /**
     * BaseServiceListener.getParser compares this against JSON and XML to choose a parser, so it
     * needs a value before parsing.
     */
    protected HttpDataType dataType;

    /**
     * initRequestMs is taken in the constructor and endParsingMs at delivery; their difference is
     * the logged duration.
     */
    private long endParsingMs;
    private long initRequestMs;
    /**
     * Used only by getCacheResponse for lookups; inserts go through RequestCacheUtil instead.
     */
    private RequestCacheDao requestCacheDao = new RequestCacheDao();

    /**
     * Created with the request, so its stack trace shows where the request was built; it is handed
     * to ErrorUtil.setLowestCause with any delivered error or parse failure.
     */
    private final Throwable initThrowable = new Throwable();

    public VolleyRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        this.initRequestMs = System.currentTimeMillis();
        this.method = method;
        this.url = url;

        // Default no cache - RestServices have its own cache implementation
        setShouldCache(false);

        // No retries
        setRetryPolicy(new DefaultRetryPolicy(SWVolley.TIMEOUT, 0, 0));
        // params is still null here, so this call only parses and re-serialises the URL and
        // restores dollar signs.
        generateUrl(url);
    }

    /**
     * Always decodes as UTF-8, whatever charset the response headers declare; a subclass can
     * override this.
     */
    protected String getStringResponse(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, "UTF-8");
    }

    public void execute() {
        SWLog.i("RestService", methodToString() + " " + url);

        // paramsToString and headersToString return an empty string for a null or empty map, so
        // these lines log only when there is something to show.
        String params = paramsToString();
        if (!params.isEmpty()) {
            SWLog.i("RestService", "Params: " + params);
        }

        String headers = headersToString();
        if (!headers.isEmpty()) {
            SWLog.i("RestService", "Headers: " + headers);
        }

        try {
            // The string body is checked first, matching getBody, which sends body in preference
            // to bodyBytes.
            if (body != null) {
                byte[] byteBody = getBody();
                String body = byteBody != null ? new String(byteBody, "UTF-8") : null;
                if (body != null && !body.isEmpty()) {
                    SWLog.i("RestService", "Body: " + body);
                }
            } else if (bodyBytes != null) {
                String body = new String(bodyBytes, "UTF-8");
                if (!body.isEmpty()) {
                    SWLog.i("RestService", "Body: " + body);
                }
            }
        } catch (AuthFailureError | UnsupportedEncodingException e) {
            // body not shown
        }

        // An encoding failure only skips the body log; the request is queued either way.
        SWVolley.getRequestQueue().add(this);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * Volley's older POST-only hooks are routed to getBody and getBodyContentType so both paths
     * send the same body and content type.
     */
    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Order: body as UTF-8 bytes, else bodyBytes, else Volley's default, which builds a
        // form-encoded body from getParams() when it is non-empty.
        if (body != null) {
            try {
                return body.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                return super.getBody();
            }
        } else if (bodyBytes != null) {
            return bodyBytes;
        } else {
            return super.getBody();
        }
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public void deliverResponse(T response) {
        // Example: built at 1000 ms and delivered at 1350 ms, the log shows 350, covering network
        // time plus parseNetworkResponse.
        endParsingMs = new Date().getTime();
        long diff = endParsingMs - initRequestMs;

        SWLog.i("RestService", "Time of request and parsing (" + url + "): " + diff);

        // listener comes from setListener and must be non-null by now.
        listener.onResponse(response);
    }

    public Throwable getInitThrowable() {
        return initThrowable;
    }

    @Override
    public void deliverError(VolleyError error) {
        // super.deliverError then hands the error to the ErrorListener passed to the constructor.
        ErrorUtil.setLowestCause(error, initThrowable);
        super.deliverError(error);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs on a Volley worker thread, so the cache insert below happens off the UI thread; a
        // decoding failure skips caching and logging but the response is still delivered as a
        // success.
        try {
            String dataAsString = getStringResponse(response);

            if (cacheSecs > 0) {
                // Example: cacheSecs 60 stores url, params, headers, body, response text, current
                // time and 60 as one RequestCache entry; 0 stores nothing.
                RequestCacheUtil.insert(generateRequestCacheFromRequest(dataAsString));
            }

            SWLog.d("RestService", "Response for " + url + " statusCode=" + response.statusCode + " size=" + dataAsString.length() + " bytes");
            SWLog.d("RestServiceResponse", url + "\n" + dataAsString);

        } catch (UnsupportedEncodingException | AuthFailureError e) {
            // content not shown
        }

        // The raw network response is delivered; listeners parse it themselves
        return Response.success((T) response, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * The stored url is the rebuilt one with params in its query, and params and headers go
     * through getFormatted, the same form getCacheResponse passes to the lookup.
     */
    private RequestCache generateRequestCacheFromRequest(String dataAsString) throws AuthFailureError {
        RequestCache reqCache = new RequestCache();
        reqCache.setUrl(url);
        reqCache.setDate(System.currentTimeMillis());
        reqCache.setParams(getFormatted(params));
        reqCache.setHeaders(getFormatted(headers));
        // Only the string body is stored, so requests that send bodyBytes are cached with a null
        // body.
        reqCache.setBody(body);
        reqCache.setResponse(dataAsString);
        reqCache.setSecs(cacheSecs);
        reqCache.setServiceName(webService.getClass().getName());

        return reqCache;
    }

    /**
     * Joins entries as key=value with ";" in the map's iteration order, e.g. {a=1, b=2} becomes
     * "a=1;b=2"; a null or empty map gives null rather than an empty string.
     */
    private String getFormatted(Map<String, String> whatToFormat) throws AuthFailureError {
        String formatted = null;

        if (whatToFormat != null && !whatToFormat.isEmpty()) {
            StringBuilder buf = new StringBuilder();

            Iterator<Map.Entry<String, String>> it = whatToFormat.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                if (buf.length() > 0) {
                    buf.append(";");
                }

                String key = pairs.getKey();
                String value = pairs.getValue();
                buf.append(key + "=" + value);
            }
            formatted = buf.toString();
        }
        return formatted;
    }

    /**
     * Runs the lookup through DatabaseTask with the given listener; if getParams or getHeaders
     * throws AuthFailureError, the listener gets a database Failure and the operation returns
     * null.
     */
    public void getCacheResponse(BusinessDatabaseListenerI<RequestCache> listener) {
        new DatabaseTask<Void, RequestCache>(listener) {

            @Override
            protected RequestCache dbOperation(Void... params) throws SQLException {
                RequestCache request = null;
                try {
                    request = requestCacheDao.selectByRequest(getUrl(), getFormatted(getParams()), getFormatted(getHeaders()), getRequestBody());
                } catch (AuthFailureError e) {
                    ListenerUtil.failure(listener, DatabaseErrorHandler.parseError(new SQLException(e.getMessage())));
                }
                return request;
            }
        }.execute();
    }

    /**
     * Returns body only, not bodyBytes, matching what generateRequestCacheFromRequest stores.
     */
    private String getRequestBody() {
        return body;
    }

    public void setParams(Map<String, String> params) {
        // Every key and value is checked before anything is assigned, so a map with a null entry
        // throws and leaves params and url unchanged; a null map throws from entrySet.
        for (Map.Entry<String, String> entries : params.entrySet()) {
            if (entries.getKey() == null) {
                throw new NullPointerException("Key = null for param");
            }

            if (entries.getValue() == null) {
                throw new NullPointerException("Value = null for param " + entries.getKey());
            }
        }

        this.params = params;
        // generateUrl starts from the current url, query included, so a second setParams call
        // appends its entries after those added by the first.
        generateUrl(url);
    }

    /**
     * Formats as "k1=v1, k2=v2", writing a null value as "null"; an AuthFailureError from an
     * overriding getHeaders is rethrown unchecked.
     */
    public String headersToString() {
        try {
            String headers = "";
            if (getHeaders() != null && !getHeaders().isEmpty()) {
                StringBuilder buf = new StringBuilder();

                Iterator<Map.Entry<String, String>> it = getHeaders().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();

                    if (buf.length() > 0) {
                        buf.append(", ");
                    }

                    String key = pairs.getKey();
                    String value = "" + pairs.getValue();

                    buf.append(key + "=" + value);
                }
                headers = buf.toString();
            }
            return headers;
        } catch (AuthFailureError authFailureError) {
            throw new RuntimeException(authFailureError);
        }
    }

    /**
     * Same format and rules as headersToString, applied to getParams.
     */
    public String paramsToString() {
        try {
            String params = "";
            if (getParams() != null && !getParams().isEmpty()) {
                StringBuilder buf = new StringBuilder();

                Iterator<Map.Entry<String, String>> it = getParams().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();

                    if (buf.length() > 0) {
                        buf.append(", ");
                    }

                    String key = pairs.getKey();
                    String value = "" + pairs.getValue();

                    buf.append(key + "=" + value);
                }
                params = buf.toString();
            }
            return params;
        } catch (AuthFailureError authFailureError) {
            throw new RuntimeException(authFailureError);
        }
    }

    @Override
    public String toString() {
        String headers = headersToString();
        // Without headers the slot stays empty, so the result ends with a space before the closing
        // bracket.
        if (!headers.isEmpty()) {
            headers = "headers: " + headers;
        }

        return "[VolleyRequest " + methodToString() + " " + url + " " + headers + "]";
    }

    public String methodToString() {
        // Covers GET, POST, PUT, DELETE and PATCH; any other Volley method code, such as HEAD,
        // gives an empty string.
        return (method == Method.GET ? "GET" : (method == Method.POST
                ? "POST" : (method == Method.PUT ? "PUT"
                : (method == Method.DELETE ? "DELETE" : (method == Method.PATCH ? "PATCH" : "")))));
    }

    /**
     * Volley's network stack reads getUrl when sending, so the URL rebuilt by generateUrl is the
     * one requested.
     */
    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Rebuilds this.url, not the argument. Each param becomes a query parameter after those the
     * URL has; with none, the URL is only parsed and re-serialised.
     */
    public void generateUrl(String url) {
        if (this.url != null) {
            UriBuilder uri = UriBuilder.create(this.url);
            QueryBuilder query = QueryBuilder.create();

            String finalUrl;
            if (params != null && !params.isEmpty()) {
                // The URL's own query parameters are kept, ahead of params.
                Uri oldUri = Uri.parse(this.url);
                // Android's Uri returns names and values decoded, and a repeated key yields each
                // of its values, so a=1&a=2 stays two entries.
                for (String key : oldUri.getQueryParameterNames()) {
                    for (String value : oldUri.getQueryParameters(key)) {
                        query.addParam(key, value);
                    }
                }
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    query.addParam(pairs.getKey(), pairs.getValue());
                }

                finalUrl = uri.setQuery(query).build().toString();
            } else {
                finalUrl = Uri.parse(this.url).toString();
            }

            // Every "%24" in the result becomes a literal "$", e.g. a value encoded as "%24top" is
            // sent as "$top".
            this.url = finalUrl.replace("%24", "$");
        }
    }

    public RESTService<?, ?, ?> getWebService() {
        return webService;
    }

    public void setWebService(RESTService<?, ?, ?> webService) {
        this.webService = webService;
    }

    public HttpDataType getDataType() {
        return dataType;
    }

    public void setDataType(HttpDataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getMethod() {
        return method;
    }

    public Class<?> getReturnClass() {
        return returnClass;
    }

    public void setReturnClass(Class<?> returnClass) {
        this.returnClass = returnClass;
    }

    public Class<?> getErrorClass() {
        return errorClass;
    }

    public void setErrorClass(Class<?> errorClass) {
        this.errorClass = errorClass;
    }

    public Type getTypeToken() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setIsList(Boolean isList) {
        this.isList = isList;
    }

    public void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    public void setCacheSecs(Integer cacheSecs) {
        this.cacheSecs = cacheSecs;
    }

    public Boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Boolean isList() {
        return isList;
    }

    /**
     * The asset file that answers this request when there is no network, or null for none.
     */
    public String getOfflineJson() {
        return offlineJson;
    }

    public void setOfflineJson(String offlineJson) {
        this.offlineJson = offlineJson;
    }
}
