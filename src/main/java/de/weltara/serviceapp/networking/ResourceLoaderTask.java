/*
 * Fetches a text resource off the main thread and passes the result to the callback on the main
 * thread. The result is the body or an empty string.
 */
package de.weltara.serviceapp.networking;

import android.os.AsyncTask;
import android.text.TextUtils;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.networking.callbacks.ResourceLoaderCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Downloads the text at urls[0]. A failure or a missing url hands on an empty result.
 */
public class ResourceLoaderTask extends AsyncTask<String, Void, String> {

    private ResourceLoaderCallback callback;

    public ResourceLoaderTask(ResourceLoaderCallback callback) {
        this.callback = callback;
    }

    protected String doInBackground(String... urls) {
        // A null or empty url sends no request and gives the same empty result as a failed
        // download.
        if (TextUtils.isEmpty(urls[0])) {
            return "";
        }
        try {
            // The url goes through NetworkUtil.wrapURL first, and the body is decoded with
            // App.ENCODING. The stream is closed even when reading fails.
            HttpURLConnection ucon = (HttpURLConnection) new URL(NetworkUtil.wrapURL(urls[0])).openConnection();
            InputStream is = ucon.getInputStream();
            try {
                return IOUtils.toString(is, App.ENCODING);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on the main thread after doInBackground, so the callback may touch views.
     */
    protected void onPostExecute(String resource) {
        callback.resourceLoaded(resource);
    }
}
