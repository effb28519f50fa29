// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley.error;

/**
 * A failed request: an error status or an answer that could not be parsed (message set), or an
 * I/O failure (cause set).
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
