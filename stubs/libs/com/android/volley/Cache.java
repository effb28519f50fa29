// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

/**
 * The response cache. This stand-in stores nothing (nothing is answered from a cache), so clearing
 * it has nothing to drop.
 */
public class Cache {

    /** Cache data of one response; nothing reads it here. */
    public static class Entry {
    }

    public void clear() {
    }
}
