/* Stand-in for the app's patched Volley (com.android.volley.custom): not the original library
 * code; written from the project's callers, on top of the served Volley 1.2.1. */
package com.android.volley.custom;

import com.android.volley.NetworkResponse;

import java.nio.charset.StandardCharsets;

public final class VolleyUtil {

    private VolleyUtil() {
    }

    /**
     * The response body decoded as UTF-8, whatever charset the headers declare; null when there is
     * no response or no body.
     */
    public static String getDataAsString(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        return new String(response.data, StandardCharsets.UTF_8);
    }
}
