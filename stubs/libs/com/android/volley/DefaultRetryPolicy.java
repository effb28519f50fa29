// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

/**
 * Timeout of a request, used for connecting and for reading. The app asks for no retries, so this
 * stand-in makes none.
 */
public class DefaultRetryPolicy {

    private final int initialTimeoutMs;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
    }

    /** Timeout in milliseconds. */
    public int getCurrentTimeout() {
        return initialTimeoutMs;
    }
}
