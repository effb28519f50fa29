// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

/**
 * Timeout and retries of a request: the timeout is used for connecting and for reading; after a
 * timeout the request is sent again up to maxNumRetries times, the timeout growing by
 * backoffMultiplier each time.
 */
public class DefaultRetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int initialTimeoutMs;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /** Timeout of the first attempt in milliseconds. */
    public int getCurrentTimeout() {
        return initialTimeoutMs;
    }

    public int getMaxNumRetries() {
        return maxNumRetries;
    }

    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }
}
