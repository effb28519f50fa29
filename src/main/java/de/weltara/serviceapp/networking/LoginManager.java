/*
 * Holds the user's credentials in one process-wide instance and sends login, login status, logout
 * and mailbox activation as form POSTs through Volley, each after a network availability check.
 * The first three use a LoginServiceResponseListener tagged with a request code. The handle
 * methods turn a returned body into one of the LOGIN_ result codes, keep the parsed JSON in fields
 * and pass the result to the caller's callback. Username and password must be set before login,
 * and handling a logout response clears the stored password.
 */
package de.weltara.serviceapp.networking;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.request.StringRequest;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.networking.callbacks.LoginMangerCallBack;
import de.weltara.serviceapp.networking.callbacks.LogoutCallBack;
import de.weltara.serviceapp.networking.listener.LoginServiceResponseListener;
import de.weltara.serviceapp.networking.listener.MailboxResponseListener;
import de.weltara.serviceapp.networking.requests.NetworkResponseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Request codes handed to LoginServiceResponseListener together with the request it listens
     * to.
     */
    public static final int LOGIN_REQUEST_CODE = 1;
    public static final int LOGIN_STATUS_REQUEST_CODE = 2;
    public static final int LOGOUT_REQUEST_CODE = 3;
    /**
     * Result codes produced by getLoginStatus and the handle methods; LOGIN_PARSE_ERROR is set
     * only by handleLoginStatusResponse.
     */
    public static final int LOGIN_ACTIVATED = 1;
    public static final int LOGIN_REGISTERED = 2;
    public static final int LOGIN_FAILED = 4;
    public static final int LOGIN_INTERACTION = 5;
    public static final int LOGIN_PARSE_ERROR = 6;
    public static final String URL = "url";
    public static final String MESSAGE = "message";
    private static final String RESULT = "result";
    private static final String LOGGEDIN = "loggedIn";
    private static final String REGISTERED = "registered";
    private static final String ACTIVATED = "activated";
    private static final String FAILED = "failed";
    private static final String INTERACTION = "interaction";
    private static final String TAG = LoginManager.class.getSimpleName();
    private static final String ROLE = "role";
    private static final String STATUS = "status";
    /**
     * Created lazily by getInstance; the credentials and the last parsed responses live here for
     * as long as the process runs.
     */
    private static LoginManager instance;
    private String username;
    private String password;
    /**
     * Keeps its previous value, 0 at first, when a logout response carries no status code.
     */
    private int mLogoutStatusCode;
    private JSONObject mLoginResponse;
    private JSONObject mLoginStatusResponse;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void login(LoginMangerCallBack callBack) {
        // The listener is built first and then given the request, so it holds both the callback
        // and the request it answers.
        LoginServiceResponseListener listener = new LoginServiceResponseListener(this, LOGIN_REQUEST_CODE, callBack);
        String requestUrl = ConfigStore.getInstance().getLink(ConfigStore.LINK_LOGIN);

        StringRequest loginRequest = new StringRequest(Request.Method.POST, NetworkUtil.wrapURL(requestUrl), listener, listener);
        listener.setRequest(loginRequest);

        Map<String, String> params = new HashMap<String, String>();
        // Sends the values last given to setUsername and setPassword, so both must be set before
        // login is called.
        params.put("loginForm.login", username);
        params.put("loginForm.pwd", password);
        params.put("appInstanceId", "a");
        params.put("excludeSessionTimeoutFilter", "true");
        params.put("alias", "/apps/insuredauth/login/loginWWWAliasapps");
        params.put("proxy", "306910");

        loginRequest.setParams(params);

        App.addRequestWithAvailableNetworkCheck(loginRequest, callBack.getContext());
    }


    /**
     * Sends the same fixed form fields as login, minus the credentials.
     */
    public void requestLoginStatus(LoginMangerCallBack callBack) {
        LoginServiceResponseListener listener = new LoginServiceResponseListener(this, LOGIN_STATUS_REQUEST_CODE, callBack);
        String requestUrl = ConfigStore.getInstance().getLink(ConfigStore.LINK_LOGIN_STATUS);

        StringRequest loginStatusRequest = new StringRequest(Request.Method.POST, NetworkUtil.wrapURL(requestUrl), listener, listener);
        listener.setRequest(loginStatusRequest);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appInstanceId", "a");
        params.put("excludeSessionTimeoutFilter", "true");
        params.put("alias", "/apps/insuredauth/login/loginWWWAliasapps");
        params.put("proxy", "306910");

        loginStatusRequest.setParams(params);

        App.addRequestWithAvailableNetworkCheck(loginStatusRequest, callBack.getContext());
    }

    public void logout(LogoutCallBack callBack) {
        LoginServiceResponseListener listener = new LoginServiceResponseListener(this, LOGOUT_REQUEST_CODE, callBack);
        String requestUrl = ConfigStore.getInstance().getLink(ConfigStore.LINK_LOGOUT);

        StringRequest logoutRequest = new StringRequest(Request.Method.POST, NetworkUtil.wrapURL(requestUrl), listener, listener);
        listener.setRequest(logoutRequest);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appInstanceId", "a");
        params.put("excludeSessionTimeoutFilter", "true");
        params.put("alias", "/apps/insuredauth/login/loginWWWAliasapps");
        params.put("proxy", "306910");

        logoutRequest.setParams(params);

        App.addRequestWithAvailableNetworkCheck(logoutRequest, callBack.getContext());
    }

    public void handleLoginResponse(String response, LoginMangerCallBack callBack) {
        int loginStatus = LoginManager.LOGIN_FAILED;

        mLoginResponse = null;
        if (response != null) {
            try {
                mLoginResponse = new JSONObject(response);
                // Throws JSONException when the result key is missing, leaving loginStatus at
                // LOGIN_FAILED while mLoginResponse still holds the parsed object.
                mLoginResponse.getString(LoginManager.RESULT);
                loginStatus = getLoginStatus(mLoginResponse, RESULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "login response is null");
        }
        if (callBack != null) {
            callBack.loginFinished(loginStatus, mLoginResponse);
        }
    }


    public void handleLoginStatusResponse(String response, LoginMangerCallBack callBack) {
        int loginStatus = LoginManager.LOGIN_FAILED;

        // Cleared first, so a body that cannot be parsed at all reaches the callback as a null
        // object instead of the previous response.
        mLoginStatusResponse = null;
        if (response != null) {
            try {
                mLoginStatusResponse = new JSONObject(response);
                // The status endpoint carries its outcome under status instead of result; the role
                // field is read the same way.
                loginStatus = getLoginStatus(mLoginStatusResponse, STATUS);
            } catch (Exception e) {
                e.printStackTrace();
                loginStatus = LOGIN_PARSE_ERROR;
            }
        } else {
            loginStatus = LOGIN_PARSE_ERROR;
            Log.w(TAG, "login status response is null");
        }

        if (callBack != null) {
            callBack.loginStatusFinished(loginStatus, mLoginStatusResponse);
        }
    }

    private int getLoginStatus(JSONObject response, String resultKey) throws JSONException {
        int loginStatus = LOGIN_FAILED;
        // Example: result loggedIn with role activated gives LOGIN_ACTIVATED (1), role registered
        // gives LOGIN_REGISTERED (2), and result interaction gives LOGIN_INTERACTION (5); any
        // other role or result gives LOGIN_FAILED (4). A missing key throws JSONException to the
        // caller.
        String loginResult = response.getString(resultKey);
        if (loginResult.equals(LOGGEDIN)) {
            if (response.getString(ROLE).equals(LoginManager.ACTIVATED)) {
                loginStatus = LoginManager.LOGIN_ACTIVATED;
            } else if (response.getString(ROLE).equals(LoginManager.REGISTERED)) {
                loginStatus = LoginManager.LOGIN_REGISTERED;
            }
        } else if (loginResult.equals(INTERACTION)) {
            loginStatus = LOGIN_INTERACTION;
        }
        return loginStatus;
    }

    public void handleLogoutResponse(String statusCode, LogoutCallBack callBack) {
        if (!TextUtils.isEmpty(statusCode)) {
            // An empty or null code leaves mLogoutStatusCode unchanged, so the callback then
            // receives the code of an earlier logout, or 0 if there was none.
            mLogoutStatusCode = Integer.parseInt(statusCode);
        }
        // Only the password is dropped; the username stays for a later login.
        password = null;
        if (callBack != null) {
            callBack.logoutFinished(this, mLogoutStatusCode);
        }
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Unlike the other requests, this one uses a MailboxResponseListener bound to the login
     * activity, sends mailbox activation form fields and passes no context to the network check.
     */
    public void activateMailbox(LoginActivity loginActivity) {

        MailboxResponseListener listener = new MailboxResponseListener(loginActivity);
        String requestUrl = ConfigStore.getInstance().getLink(ConfigStore.LINK_ACTIVATE_MAILBOX);

        NetworkResponseRequest loginRequest = new NetworkResponseRequest(Request.Method.POST, NetworkUtil.wrapURL(requestUrl), listener, listener);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appInstanceId", "a");
        params.put("appView", "activatemailboxview");
        params.put("alias", "mailboxactivationalias");
        params.put("proxy", "306836");

        loginRequest.setParams(params);
        App.addRequestWithAvailableNetworkCheck(loginRequest, null);
    }
}
