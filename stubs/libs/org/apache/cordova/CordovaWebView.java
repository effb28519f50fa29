// Stand-in for the Apache Cordova 3.x CordovaWebView: a plain android.webkit.WebView with the init call this app makes.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.List;

/**
 * A web view without a plugin bridge. It changes no settings; the caller configures the
 * WebSettings itself.
 */
public class CordovaWebView extends WebView {

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs the two clients (null ones are left out). The other arguments are ignored: this
     * stand-in loads no plugins and checks no whitelist.
     */
    public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient,
            CordovaChromeClient webChromeClient, List<?> pluginEntries,
            Whitelist internalWhitelist, Whitelist externalWhitelist,
            CordovaPreferences preferences) {
        if (webViewClient != null) {
            setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            setWebChromeClient(webChromeClient);
        }
    }
}
