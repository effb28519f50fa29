// Stand-in for the Apache Cordova 3.x CordovaInterface: only the methods this app's activities implement.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * What a Cordova web view and its clients need from the hosting activity.
 */
public interface CordovaInterface {

    /**
     * Starts an activity for a result and routes the result to the given plugin.
     */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /**
     * Sets the plugin that receives the next activity result.
     */
    void setActivityResultCallback(CordovaPlugin plugin);

    /**
     * Returns the hosting activity.
     */
    Activity getActivity();

    /**
     * Delivers a message from the web view to the host; returns an answer or null.
     */
    Object onMessage(String id, Object data);

    /**
     * Returns the thread pool for background work.
     */
    ExecutorService getThreadPool();
}
