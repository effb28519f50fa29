// Stand-in for the Apache Cordova 3.x Whitelist: collects entries only; nothing checks URLs against them.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of allowed origins, handed to {@link CordovaWebView#init}.
 */
public class Whitelist {

    private final List<String> origins = new ArrayList<String>();

    private final List<Boolean> subdomainFlags = new ArrayList<Boolean>();

    public Whitelist() {
    }

    /**
     * Adds an origin ("*" for all) and whether its subdomains are allowed too.
     */
    public void addWhiteListEntry(String origin, boolean subdomains) {
        origins.add(origin);
        subdomainFlags.add(subdomains);
    }
}
