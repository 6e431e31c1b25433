package garvovik.common.restservice.request.volley.responsehandler;

import garvovik.common.restservice.request.volley.request.VolleyRequest;

/**
 * Define classes that should be able to parse the response of Volley.
 *
 * @param <L> result object send to the {@link BaseServiceListener#callOnResponse(VolleyRequest, Object, Boolean)} method
 */
@SuppressWarnings("unused")
public interface VolleyParser<L> {

    /**
     * Parse the string from Volley into L object.
     *
     * @param request current {@link VolleyRequest}
     * @param response the String API response from Volley
     * @return the parsed and ready to use object
     */
    L parse(VolleyRequest<L> request, String response);

}
