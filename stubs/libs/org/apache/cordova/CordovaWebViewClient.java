// Stand-in for the Apache Cordova 3.x CordovaWebViewClient: a plain android.webkit.WebViewClient.
package org.apache.cordova;

import android.webkit.WebViewClient;

/**
 * The web view client of a {@link CordovaWebView}. All callbacks keep WebViewClient's default
 * behaviour.
 */
public class CordovaWebViewClient extends WebViewClient {

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
