// Stand-in for the Apache Cordova 3.x CordovaChromeClient: a plain android.webkit.WebChromeClient with the old file chooser hooks.
package org.apache.cordova;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The chrome client of a {@link CordovaWebView}. It declares the three openFileChooser forms that
 * older WebViews call for &lt;input type="file"&gt;; by default no file is chosen.
 */
public class CordovaChromeClient extends WebChromeClient {

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
    }

    /**
     * File chooser without accept type; same as an empty accept type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * File chooser with an accept type; same as no capture hint.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    /**
     * File chooser with accept type and capture hint. Answers "nothing chosen" by default.
     * (WebChromeClient has this form as a hidden method; no @Override, so it compiles either way.)
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(null);
        }
    }
}
