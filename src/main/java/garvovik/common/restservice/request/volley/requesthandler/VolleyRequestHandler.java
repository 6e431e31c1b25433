/*
 * Turns a RESTService description into a VolleyRequest and routes it. execute gathers method, URL,
 * body, headers, cache time, cancelability and offline file from the service, builds the request,
 * then hands it to handleRequest. That method either runs it live at once or first asks the
 * request cache. A cache hit goes to CacheHandler, while a miss or a forced call goes to
 * LiveHandler, which uses the network or OfflineHandler. Network results come back through the
 * Volley listeners built here, which read the shared request field and forward to
 * VolleyResponseHandler.
 */
package garvovik.common.restservice.request.volley.requesthandler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

import garvovik.common.database.requestcache.RequestCache;
import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.listener.service.BaseServiceListener;
import garvovik.common.restservice.HttpBodyContentType;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.request.volley.SWVolley;
import garvovik.common.restservice.request.volley.request.RequestBuilder;
import garvovik.common.restservice.request.volley.request.VolleyRequest;
import garvovik.common.restservice.request.volley.responsehandler.VolleyResponseHandler;
import garvovik.common.util.PerformanceUtil;

/**
 * Handling service requests with Volley.
 *
 * @param <L> result object send to the {@link BaseServiceListener#callOnResponse(VolleyRequest, Object, Boolean)} method
 */
public class VolleyRequestHandler<P, L, E> {

    /**
     * Assigned at the end of each execute and read by the Volley callbacks only when they fire, so
     * they report the request this instance built most recently.
     */
    private VolleyRequest<L> request;
    private final VolleyResponseHandler<L> responseHandler = new VolleyResponseHandler<>();

    Handler<Void, L> cacheHandler = new CacheHandler<>();
    Handler<P, L> liveHandler = new LiveHandler<>();

    public VolleyRequestHandler() {
    }

    /**
     * force must not be null, because it is unboxed in handleRequest. When it is true, the
     * cache lookup and cancelAll are skipped and the live handler runs directly.
     */
    public void execute(RESTService<P, L, E> webService, P neededInformation, BaseServiceListener<L> listener, Boolean force) {
        // The success and error listeners are created before request is assigned; this works
        // because they read the field when called, not a copy taken now.
        RequestBuilder<L> requestBuilder = new RequestBuilder<>(getMethod(webService, webService.getClass()), getUrl(webService, webService.getClass(), neededInformation),
                getFromErrorListener(listener), getBodyContentType(webService, webService.getClass()), getFile(webService, neededInformation));

        requestBuilder = requestBuilder
                .successListener((Response.Listener<L>) getFromListener(listener))
                .body(webService.body(neededInformation))
                .bodyBytes(webService.bodyBytes(neededInformation))
                .params(webService.params(neededInformation))
                .headers(webService.headers(neededInformation))
                .webService(webService);

        addDataType(webService, webService.getClass(), requestBuilder);

        addCacheSecs(webService, webService.getClass(), requestBuilder);

        addCancelable(webService, webService.getClass(), requestBuilder);

        addOfflineJson(webService, webService.getClass(), neededInformation, requestBuilder);

        request = requestBuilder.build();

        handleRequest(webService, listener, force, request, neededInformation);
    }

    /**
     * Walks the superclass chain until Object and then calls webService.url once, so the result
     * equals webService.url(neededInformation). For a service Foo extending BaseService this makes
     * three calls: Foo, BaseService, Object. The chain always ends because getClass never returns
     * an interface.
     */
    private String getUrl(RESTService<P, L, E> webService, Class clazz, P neededInformation) {
        if (clazz.equals(Object.class)) {
            return webService.url(neededInformation);
        } else {
            return getUrl(webService, clazz.getSuperclass(), neededInformation);
        }
    }

    /**
     * Same superclass walk as getUrl, ending in one call to webService.method().
     */
    private HttpMethod getMethod(RESTService<P, L, E> webService, Class clazz) {
        if (clazz.equals(Object.class)) {
            return webService.method();
        } else {
            return getMethod(webService, clazz.getSuperclass());
        }
    }

    private HttpBodyContentType getBodyContentType(RESTService<P, L, E> webService, Class clazz) {
        if (clazz.equals(Object.class)) {
            return webService.bodyContent();
        } else {
            return getBodyContentType(webService, clazz.getSuperclass());
        }
    }

    private File getFile(RESTService<P, L, E> webService, P neededInformation) {
        return webService.file(neededInformation);
    }

    /**
     * Same walk; the option is set only in the Object step, and each level passes the same builder
     * back up.
     */
    private RequestBuilder<L> addDataType(RESTService<P, L, E> webService, Class clazz, RequestBuilder<L> requestBuilder) {
        if (clazz.equals(Object.class)) {
            requestBuilder.dataType(webService.dataType());
        } else {
            requestBuilder = addDataType(webService, clazz.getSuperclass(), requestBuilder);
        }
        return requestBuilder;
    }

    private RequestBuilder<L> addCacheSecs(RESTService<P, L, E> webService, Class clazz, RequestBuilder<L> requestBuilder) {
        if (clazz.equals(Object.class)) {
            requestBuilder.cacheSecs(webService.cacheSecs());
        } else {
            requestBuilder = addCacheSecs(webService, clazz.getSuperclass(), requestBuilder);
        }
        return requestBuilder;
    }

    private RequestBuilder<L> addCancelable(RESTService<P, L, E> webService, Class clazz, RequestBuilder<L> requestBuilder) {
        if (clazz.equals(Object.class)) {
            requestBuilder.cancelable(webService.isCancelable());
        } else {
            requestBuilder = addCancelable(webService, clazz.getSuperclass(), requestBuilder);
        }
        return requestBuilder;
    }

    private RequestBuilder<L> addOfflineJson(RESTService<P, L, E> webService, Class clazz, P neededInformation, RequestBuilder<L> requestBuilder) {
        if (clazz.equals(Object.class)) {
            requestBuilder.offlineJson(webService.offlineJson(neededInformation));
        } else {
            requestBuilder = addOfflineJson(webService, clazz.getSuperclass(), neededInformation, requestBuilder);
        }
        return requestBuilder;
    }

    /**
     * A null request is dropped with no onStart or any other callback; otherwise onStart runs
     * before any handler is invoked.
     */
    private void handleRequest(RESTService<P, L, E> webService, BaseServiceListener<L> listener, Boolean force, VolleyRequest<L> request, P neededInformation) {
        if (request != null) {
            // If request is Cancelable (set a flag for it)
            if (request.isCancelable()) {
                // The tag is the service's class name, so cancelAll below hits every tagged
                // request of the same service class. Anonymous and local classes have one too.
                request.setTag(webService.getClass().getName());
            }

            // Call onStart of the Listener
            if (listener != null) {
                listener.onStart();
            }

            // If request is not forced to remote handle it with cache and/or locale json
            if (!force) {

                if (request.isCancelable()) {
                    // Cancel all running request of this type
                    SWVolley.getRequestQueue().cancelAll(webService.getClass().getName());
                }

                // Request caching database check and make request
                request.getCacheResponse(new BusinessDatabaseListener<RequestCache>(null, null) {
                    @Override
                    public String toString() {
                        // Builds a short label from the URL hash. String.valueOf turns a null URL
                        // into the text null. For hashCode 0x1a2b3c4d the label is
                        // getCacheResponse:1a2b; for 255 the hex is ff and Math.min keeps both
                        // characters.
                        String uidShort = Integer.toHexString(String.valueOf(request.getUrl()).hashCode());
                        return "getCacheResponse:" + uidShort.substring(0, Math.min(4, uidShort.length()));
                    }

                    @Override
                    public void onDatabaseSuccess(RequestCache requestCache) {
                        if (request.getUrl() != null) {
                            // The URL check guards only the log line; a null URL still reaches the
                            // handlers.
                            PerformanceUtil.log(webService.method() + " " + request.getUrl() + (requestCache != null ? " CACHED" : " NORMAL"));
                        }
                        if (requestCache != null) {
                            // Handle the normal/success response
                            cacheHandler.execute(listener, request, requestCache);
                        } else {
                            // A null cache result falls through to LiveHandler, which uses the
                            // network or the offline file.
                            liveHandler.execute(listener, request, neededInformation);
                        }
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        if (listener != null) {
                            // A database error ends the request here with a null response and does
                            // not fall back to LiveHandler.
                            listener.callOnFailureAndFinish(request, null, failure);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });

            } else {
                if (request.getUrl() != null) {
                    // FORCED here versus CACHED or NORMAL in onDatabaseSuccess tells the three
                    // paths apart in the PerformanceUtil log.
                    PerformanceUtil.log(webService.method() + " " + request.getUrl() + " FORCED");
                }

                liveHandler.execute(listener, request, neededInformation);
            }
        }
    }

    private Response.Listener<?> getFromListener(final BaseServiceListener<L> listener) {
        return new Response.Listener<L>() {
            @Override
            public void onResponse(L t) {
                // This listener is cast to Response.Listener<L> in execute, and
                // VolleyResponseHandler.onSuccess further expects t to be a NetworkResponse.
                responseHandler.onSuccess(listener, request, t);
            }
        };
    }

    private Response.ErrorListener getFromErrorListener(final BaseServiceListener<L> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseHandler.onError(listener, request, error);
            }
        };
    }

}
