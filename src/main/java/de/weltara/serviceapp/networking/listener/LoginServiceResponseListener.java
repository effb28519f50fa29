/*
 * Routes Volley results for login, login status and logout requests back into the login manager or
 * the given callback. The path is chosen by the request code fixed at construction. Each
 * constructor fills only one of the two callback fields, so the login and login status codes need
 * the login callback and the logout code needs the logout callback.
 */
package de.weltara.serviceapp.networking.listener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.networking.callbacks.LoginMangerCallBack;
import de.weltara.serviceapp.networking.callbacks.LogoutCallBack;
import de.weltara.serviceapp.utility.DialogUtils;

/**
 * Listener for Volley Request.
 * Request codes: 1 = login, 2 = login status, 3 = logout.
 */
public class LoginServiceResponseListener implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Set through setRequest after construction; the network error dialog resubmits it when the
     * user retries.
     */
    private Request request;

    private LoginManager loginManager;

    private int requestCode;

    private LoginMangerCallBack callBack;

    private LogoutCallBack logoutCallBack;

    public int getRequestCode() {
        return requestCode;
    }

    public LoginServiceResponseListener(LoginManager loginManager, int requestCode, LoginMangerCallBack callBack) {
        this.loginManager = loginManager;
        this.requestCode = requestCode;
        this.callBack = callBack;
    }

    public LoginServiceResponseListener(LoginManager loginManager, int requestCode, LogoutCallBack callBack) {
        this.loginManager = loginManager;
        this.requestCode = requestCode;
        this.logoutCallBack = callBack;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // For status and logout requests, failures never reach the caller as errors: a status
        // check is handled as an empty response, and a logout reports status code 0. A failed
        // login falls to the default branch and offers a retry.
        switch (requestCode) {
            case LoginManager.LOGIN_STATUS_REQUEST_CODE:
                loginManager.handleLoginStatusResponse("", callBack);
                break;
            case LoginManager.LOGOUT_REQUEST_CODE:
                logoutCallBack.logoutFinished(LoginManager.getInstance(), 0);
                break;
            default :
                DialogUtils.showNetworkErrorDialog(request);
                break;
        }
    }

    @Override
    public void onResponse(String responseObject) {
        // On success, codes other than the three known ones are ignored.
        switch (requestCode) {
            case LoginManager.LOGIN_REQUEST_CODE:
                loginManager.handleLoginResponse(responseObject, callBack);
                break;
            case LoginManager.LOGIN_STATUS_REQUEST_CODE:
                loginManager.handleLoginStatusResponse(responseObject, callBack);
                break;
            case LoginManager.LOGOUT_REQUEST_CODE:
                loginManager.handleLogoutResponse(responseObject, logoutCallBack);
                break;
        }
    }
}
