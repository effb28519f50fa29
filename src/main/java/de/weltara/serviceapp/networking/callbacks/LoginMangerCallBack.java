package de.weltara.serviceapp.networking.callbacks;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Callback informing that login has finished or the login status follow up request has finished
 */
public interface LoginMangerCallBack {

    /**
     * Receives the status code and parsed body of the login status follow-up request.
     */
    public void loginStatusFinished(int statusCode, JSONObject response);

    public void loginFinished(int statusCode, JSONObject response);

    public Activity getContext();
}
