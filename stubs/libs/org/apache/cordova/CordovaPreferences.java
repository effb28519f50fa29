// Stand-in for the Apache Cordova 3.x CordovaPreferences: an empty preference holder, as the app passes a new one.
package org.apache.cordova;

/**
 * Preferences handed to {@link CordovaWebView#init}. This stand-in holds none.
 */
public class CordovaPreferences {

    public CordovaPreferences() {
    }
}
