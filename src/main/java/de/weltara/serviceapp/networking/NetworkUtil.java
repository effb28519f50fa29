package de.weltara.serviceapp.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.data.stores.ConfigStore;

public class NetworkUtil {

    /**
     * False for a null context or no active network; a network still connecting counts as
     * connected.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return connected;
    }

    /**
     * replaces the prod url mask in a given url with the dev server url, unless the config is live
     * or the app is built for prod
     *
     * @param url a url that may contains prod url mask
     * @return url with replaced prod url mask or that url that was given if no replace needed
     */
    public static String wrapURL(String url) {
        boolean useProd = false;

        // Prod is used if either the config is live or the build flag is set; both paths need a
        // current activity for resources.
        if (ConfigStore.getInstance().isLive() || App.getApp().getCurrentActivity().getResources().getBoolean(R.bool.APP_STATE_PROD)) {
            useProd = true;
        }
        if (!useProd && url != null && url.contains(App.getApp().getCurrentActivity().getString(R.string.url_prod))) {
            // Every occurrence of the prod string in the url is replaced, not only the first.
            return url.replace(App.getApp().getCurrentActivity().getString(R.string.url_prod), App.getApp().getCurrentActivity().getString(R.string.url_dev));
        }
        return url;
    }
}
