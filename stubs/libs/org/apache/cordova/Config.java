// Stand-in for the Apache Cordova 3.x Config: init(Activity) only, with no config.xml parsing.
package org.apache.cordova;

import android.app.Activity;

/**
 * Global Cordova configuration. The app only calls {@link #init(Activity)}; this stand-in reads
 * no configuration file and keeps nothing.
 */
public final class Config {

    private Config() {
    }

    /**
     * Initialises the configuration for the given activity. Does nothing here.
     */
    public static void init(Activity activity) {
    }
}
