// Stand-in for the Apache Cordova 3.x Whitelist: takes entries and keeps none; nothing checks URLs against them.
package org.apache.cordova;

/**
 * A list of allowed origins, handed to {@link CordovaWebView#init}.
 */
public class Whitelist {

    /**
     * An origin ("*" for all) and whether its subdomains are allowed too; not kept.
     */
    public void addWhiteListEntry(String origin, boolean subdomains) {
    }
}
