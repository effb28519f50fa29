// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * A parsed result.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;

    private Response(T result) {
        this.result = result;
    }

    /** The cache entry is not kept: this stand-in caches nothing. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result);
    }
}
