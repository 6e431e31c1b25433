package garvovik.common.restservice.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.request.volley.request.VolleyRequest;

/**
 * Why a call failed: the request, the HTTP status and body of an HTTP error, a readable reason, or
 * the throwable behind it.
 */
public class Failure {

    private FailureType type = FailureType.OTHER_ERROR;
    private VolleyRequest<?> request;
    private VolleyError volleyError;
    private Throwable throwable;
    private String response;
    private int httpStatus;
    private boolean noNetworkAvailable;

    public Failure() {
    }

    public void setType(FailureType type) {
        this.type = type;
    }

    public void setRequest(VolleyRequest<?> request) {
        this.request = request;
    }

    /**
     * An HTTP error: the status and the UTF-8 body come from the error's network response, when it
     * has one.
     */
    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
        this.type = FailureType.HTTP_ERROR;
        NetworkResponse networkResponse = volleyError != null ? volleyError.networkResponse : null;
        if (networkResponse != null) {
            httpStatus = networkResponse.statusCode;
            if (networkResponse.data != null) {
                response = new String(networkResponse.data, StandardCharsets.UTF_8);
            }
        }
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * The HTTP status of an HTTP error with a response, otherwise 0.
     */
    public int getHttpStatus() {
        return httpStatus;
    }

    public void setNoNetworkAvailable(boolean noNetworkAvailable) {
        this.noNetworkAvailable = noNetworkAvailable;
    }

    /**
     * The error body of an HTTP error parsed into the service's error type (the third type
     * argument of its RESTService). Null without a body, for a Void error type, or when the body
     * does not parse.
     */
    public Object getResponseObject() {
        if (volleyError == null || request == null || response == null || response.isEmpty()) {
            return null;
        }
        Class<?> errorClass = request.getErrorClass();
        if (errorClass == null || errorClass == Void.class) {
            return null;
        }
        try {
            return JsonParse.getJsonParser().fromJson(response, errorClass);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "[Failure type=" + type + " httpStatus=" + httpStatus + " noNetworkAvailable=" + noNetworkAvailable
                + " response=" + response + " request=" + request + " throwable=" + throwable + "]";
    }
}
