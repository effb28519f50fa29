/*
 * Receives the outcome of a logout request together with the activity that issued it.
 */
package de.weltara.serviceapp.networking.callbacks;

import android.app.Activity;

import de.weltara.serviceapp.networking.LoginManager;

public interface LogoutCallBack {

    public void logoutFinished(LoginManager loginManager, int statusCode);

    public Activity getContext();
}
