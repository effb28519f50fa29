// Stand-in for the Apache Cordova 3.x CordovaPlugin: only the activity result hook this app calls.
package org.apache.cordova;

import android.content.Intent;

/**
 * A plugin that may receive the result of an activity it started. This stand-in has no plugin
 * machinery; subclasses override what they need.
 */
public class CordovaPlugin {

    /**
     * Called with the result of an activity started for this plugin. Does nothing by default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
