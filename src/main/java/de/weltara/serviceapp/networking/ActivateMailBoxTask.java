/*
 * Asks for the inbox link on a background thread without following redirects and reads the
 * Location header of the reply. On the UI thread, a Location containing appView=confirmation
 * counts as an already active mailbox, and the login activity is forwarded to the service screen;
 * anything else starts mailbox activation through LoginManager.
 */
package de.weltara.serviceapp.networking;

import android.os.AsyncTask;

import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.data.stores.ConfigStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivateMailBoxTask extends AsyncTask<Void, Void, String> {

    private LoginActivity loginActivity;

    private Exception exception;

    protected String doInBackground(Void... urls) {
        try {
            // retrieve the url to check
            String requestUrl = ConfigStore.getInstance().getLink(ConfigStore.LINK_INBOX);
            URL urlObject = new URL(NetworkUtil.wrapURL(requestUrl));

            HttpURLConnection ucon = (HttpURLConnection) urlObject.openConnection();
            // Redirects must not be followed, otherwise the Location header of the first reply is
            // lost and the confirmation check has nothing to inspect.
            ucon.setInstanceFollowRedirects(false);
            String redirectUrl = ucon.getHeaderField("Location");
            ucon.disconnect();

            return redirectUrl;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a URL or I/O error; the empty string has no confirmation marker, so
        // onPostExecute handles it like a missing redirect and requests activation.
        return "";
    }

    protected void onPostExecute(String url) {
        // check if we got redirected to the confirmation view

        if (url == null || !url.contains("appView=confirmation")) {
            // if the mailbox is not activated do it
            LoginManager.getInstance().activateMailbox(loginActivity);
        } else {
            // the mailbox is activated, forward straight to service screen
            loginActivity.fordwardToServiceScreen();
        }
    }

    public ActivateMailBoxTask(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public ActivateMailBoxTask() {
    }
}
