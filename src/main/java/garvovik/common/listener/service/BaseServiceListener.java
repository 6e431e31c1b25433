/*
 * Turns a finished Volley request into listener callbacks. The raw NetworkResponse is decoded to
 * text, parsed by the parser chosen from the request's data type and passed to the abstract
 * onResponse. Any RuntimeException on that path becomes a Failure. Every failure route ends in
 * callOnFailureAndFinish(Failure), which logs the Failure and then calls onFailure followed by
 * onFinish.
 */
package garvovik.common.listener.service;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.custom.VolleyUtil;

import garvovik.common.listener.BaseListener;
import garvovik.common.listener.BaseListenerI;
import garvovik.common.restservice.HttpDataType;
import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.request.volley.request.VolleyRequest;
import garvovik.common.restservice.request.volley.responsehandler.VolleyJsonParser;
import garvovik.common.restservice.request.volley.responsehandler.VolleyParser;
import garvovik.common.util.ErrorUtil;
import garvovik.common.util.SWLog;

/**
 * Listener to call the web followed by the callbacks
 */
public abstract class BaseServiceListener<T> extends BaseListener implements BaseListenerI {

    private VolleyRequest<T> request;
    private NetworkResponse response;
    /**
     * Protected and non-final so a subclass can replace the parser; getParser returns this field
     * for every data type.
     */
    protected VolleyParser<T> jsonParser = new VolleyJsonParser<>();
    private String description, name;

    public BaseServiceListener() {
        super(null);
    }

    public BaseServiceListener(BaseListenerI nextListener) {
        super(nextListener);

        // Records the stack frame two levels above this constructor as the name; the no-argument
        // constructor skips this, so name stays null for listeners built that way.
        name = String.valueOf(new Exception().getStackTrace()[2]);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "[Service name=" + name + " description=" + description + "]";
    }


    public abstract void onResponse(T response, Boolean fromCache);

    /**
     * Exceptions thrown by onResponse itself, not only by the parser, are caught here, so a crash
     * in a success handler also ends in onFailure and onFinish.
     */
    public void callOnResponse(VolleyRequest<T> request, String stringResponse, Boolean fromCache) {
        try {
            T parsedResponse = getParser(request).parse(request, stringResponse);
            onResponse(parsedResponse, fromCache);
        } catch (RuntimeException e) {
            handleParseFailure(request, e);
        }
    }

    public void handleParseFailure(VolleyRequest<?> request, RuntimeException e) {
        // Passes e together with the throwable captured when the request was constructed to
        // ErrorUtil.setLowestCause before e is wrapped in a Failure.
        ErrorUtil.setLowestCause(e, request.getInitThrowable());

        Failure failure = new Failure();
        failure.setRequest(request);
        failure.setThrowable(e);
        callOnFailureAndFinish(failure);
    }

    public final void callOnResponse(VolleyRequest<T> request, NetworkResponse response, Boolean fromCache) {
        this.request = request;
        this.response = response;

        callOnResponse(request, VolleyUtil.getDataAsString(response), fromCache);
    }

    public VolleyParser<T> getParser(VolleyRequest<T> request) {
        // Every branch returns jsonParser: XML logs two warnings and STRING logs one, then both
        // fall back to JSON.
        if (request.getDataType().equals(HttpDataType.JSON)) {
            return jsonParser;
        } else if (request.getDataType().equals(HttpDataType.XML)) {
            // TODO: Create XmlParser
            SWLog.w("Service", "Need to add XMLParser");
        }

        SWLog.w("Service", "getParser for " + request.getClass() + " no set datatype, using JSON");
        return jsonParser;
    }

    public void callOnFailureAndFinish(VolleyRequest<T> request, String response, VolleyError e) {
        this.request = request;
        callOnFailureAndFinish(request, response, buildError(request, e));
    }

    public void callOnFailureAndFinish(VolleyRequest<T> request, String response, Failure failure) {
        this.request = request;
        callOnFailureAndFinish(failure);
    }

    public void callOnFailureAndFinish(Failure failure) {
        SWLog.e("RestService", "Info: " + failure.toString());
        onFailure(failure);
        onFinish();
    }

    public Failure buildError(VolleyRequest<T> request, VolleyError e) {
        Failure failure = new Failure();
        failure.setRequest(request);
        failure.setVolleyError(e);

        return failure;
    }
}
