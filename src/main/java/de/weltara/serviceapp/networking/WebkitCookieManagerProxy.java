/*
 * Bridges java.net cookie handling to the WebView's cookie jar. put copies each Set-Cookie and
 * Set-Cookie2 value into android.webkit.CookieManager under the request URI. get reads them back
 * as one Cookie header. Neither override calls super, so the CookieStore given to the constructor
 * is not written by them.
 */
package de.weltara.serviceapp.networking;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default CookieHandler that keeps its cookies in the web view's cookie manager, so requests and
 * web pages share one session.
 */
public class WebkitCookieManagerProxy extends CookieManager {

    private final android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // A null uri or header map is ignored, not rejected.
        if (uri == null || responseHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            // Names are compared ignoring case, and the null key that HttpURLConnection uses for
            // the status line is skipped.
            if (name != null && (name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
                for (String cookie : header.getValue()) {
                    webkitCookieManager.setCookie(uri.toString(), cookie);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        Map<String, List<String>> cookieHeaders = new HashMap<String, List<String>>();
        String cookie = webkitCookieManager.getCookie(uri.toString());
        // requestHeaders are not read; with no stored cookie the map stays empty, so no header is
        // added.
        if (cookie != null && !cookie.isEmpty()) {
            cookieHeaders.put("Cookie", Collections.singletonList(cookie));
        }
        return cookieHeaders;
    }
}
