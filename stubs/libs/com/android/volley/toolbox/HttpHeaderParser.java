// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    /** The response's cache entry, which this stand-in does not fill. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return new Cache.Entry();
    }

    /** The charset parameter of Content-Type, ISO-8859-1 when there is none. */
    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CONTENT_CHARSET);
    }

    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            String[] parts = contentType.split(";");
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String charset = pair[1].trim();
                    if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\"")) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return defaultCharset;
    }

    /** Header lookup that ignores the case of the name. */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        String value = headers.get(name);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }
}
