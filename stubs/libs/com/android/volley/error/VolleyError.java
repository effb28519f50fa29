// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * A failed request: an error status (networkResponse set), an I/O failure (cause set) or an
 * answer that could not be parsed.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
