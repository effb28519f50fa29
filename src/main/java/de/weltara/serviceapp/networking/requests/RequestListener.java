/*
 * Handles the Volley response of a web view request. For confirmation requests it hides the
 * progress bar and shows a confirmation dialog whose button sends the fragment home. A failure
 * shows the shared network error dialog, which offers a retry.
 */
package de.weltara.serviceapp.networking.requests;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.fragments.WebViewFragment;
import de.weltara.serviceapp.utility.DialogUtils;

/**
 * Listens to request to show the confirmation message
 */
public class RequestListener implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Must be set through setRequest before the request can fail, because the retry button
     * resubmits this object.
     */
    private Request<String> request;
    private WebViewFragment webViewFragment;
    private WebViewFragment.ConnectionConfiguration connectionConfiguration;

    public RequestListener(WebViewFragment webViewFragment, WebViewFragment.ConnectionConfiguration connectionConfiguration) {
        this.webViewFragment = webViewFragment;
        this.connectionConfiguration = connectionConfiguration;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.showNetworkErrorDialog(request);
    }

    @Override
    public void onResponse(String responseObject) {
        // Successful responses of any other request type, or with no configuration, are ignored.
        if(connectionConfiguration != null && connectionConfiguration.getRequestType() == WebViewFragment.RequestType.REQUEST_TYPE_CONFIRMATION) {
            webViewFragment.mProgressBar.setVisibility(View.INVISIBLE);
            webViewFragment.mForceShowingProgressBar = false;
            String message = webViewFragment.getResources().getString(R.string.service_confirmation);
            // The fragment's own message is appended after a space only when it is non-empty, e.g.
            // base text "X" and message "Y" give "X Y".
            if (!TextUtils.isEmpty(webViewFragment.confirmationMessage))
                message = message + " " + webViewFragment.confirmationMessage;
            // The second argument is the dialog title; the null abort text yields a single
            // non-cancelable OK button.
            DialogUtils.showGenericDialog(message, webViewFragment.getResources().getString(R.string.alert_back_to_home), "OK", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webViewFragment.goHome();

                }
            }, null, null);
        }
    }

    public void setRequest(Request<String> request) {
        this.request = request;
    }
}
