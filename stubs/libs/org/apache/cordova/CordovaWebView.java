// Stand-in for the Apache Cordova 3.x CordovaWebView: a plain android.webkit.WebView with the init call this app makes.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.List;

/**
 * A web view that keeps the Cordova objects it was initialised with. It has no plugin bridge and
 * changes no settings; the caller configures the WebSettings itself.
 */
public class CordovaWebView extends WebView {

    private CordovaInterface cordova;

    private CordovaWebViewClient viewClient;

    private CordovaChromeClient chromeClient;

    private Whitelist internalWhitelist;

    private Whitelist externalWhitelist;

    private CordovaPreferences preferences;

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the given objects and installs the two clients (null ones are left out). The plugin
     * entries are ignored: this stand-in loads no plugins.
     */
    public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient,
            CordovaChromeClient webChromeClient, List<?> pluginEntries,
            Whitelist internalWhitelist, Whitelist externalWhitelist,
            CordovaPreferences preferences) {
        this.cordova = cordova;
        this.viewClient = webViewClient;
        this.chromeClient = webChromeClient;
        this.internalWhitelist = internalWhitelist;
        this.externalWhitelist = externalWhitelist;
        this.preferences = preferences;
        if (webViewClient != null) {
            setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            setWebChromeClient(webChromeClient);
        }
    }
}
