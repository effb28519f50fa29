// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley.toolbox;

/**
 * Placeholder for a custom HTTP stack; the stand-in queue always uses HttpURLConnection.
 */
public interface HttpStack {
}
