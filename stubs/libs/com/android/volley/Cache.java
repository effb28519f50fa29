// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of the last successful response per url. Nothing is answered from it; the app
 * only clears it.
 */
public class Cache {

    /** The data and headers of one response. */
    public static class Entry {
        public byte[] data;
        public String etag;
        public Map<String, String> responseHeaders;
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public synchronized void put(String key, Entry entry) {
        entries.put(key, entry);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
