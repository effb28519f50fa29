/*
 * Checks two effects of app startup under Robolectric. First, the configured Calligraphy font path
 * names an existing asset. Second, the default CookieHandler is the webkit proxy, so the session
 * cookie from a login request lands in the WebView cookie manager for the portal's pages, and a
 * later login-status request still gets an activated answer.
 */
package de.weltara.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.networking.WebkitCookieManagerProxy;
import de.weltara.serviceapp.networking.callbacks.LoginMangerCallBack;

import java.net.CookieHandler;

import org.json.JSONObject;
import org.junit.Test;

import portal.PortalServer;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** The app start sets the default font and shares cookies between requests and web view. */
public class AppTest extends PortalTestCase {

    private int login = -1;
    private int loginStatus = -1;

    @Test
    public void loginByRequestIsKnownToWebViewAndNextRequest() throws Exception {
        // Opening the asset throws an IOException if the font path names no asset; the stream is
        // closed at once.
        App.getApp().getAssets().open(CalligraphyConfig.get().getFontPath()).close();
        assertTrue(CookieHandler.getDefault() instanceof WebkitCookieManagerProxy);

        // The catalog is loaded through the splash screen so the callback has a live Activity to
        // return from getContext.
        Activity splash = loadCatalog();
        LoginMangerCallBack callBack = new LoginMangerCallBack() {
            @Override
            public void loginFinished(int statusCode, JSONObject response) {
                login = statusCode;
            }

            @Override
            public void loginStatusFinished(int statusCode, JSONObject response) {
                loginStatus = statusCode;
            }

            @Override
            public Activity getContext() {
                return splash;
            }
        };
        LoginManager.getInstance().setUsername("aktiv");
        LoginManager.getInstance().setPassword("geheim");
        LoginManager.getInstance().login(callBack);
        // Both fields start at -1 so waitUntil can tell when the callback has run; the test then
        // needs the status to be LOGIN_ACTIVATED.
        waitUntil(() -> login != -1);
        assertEquals(LoginManager.LOGIN_ACTIVATED, login);
        String cookie = CookieManager.getInstance().getCookie(PortalServer.BASE_URL + "/portal/start.html");
        assertTrue(cookie, cookie != null && cookie.contains("JSESSIONID="));

        // This request goes through the same default CookieHandler, whose get reads the cookie
        // stored by the login from the WebView cookie manager.
        LoginManager.getInstance().requestLoginStatus(callBack);
        waitUntil(() -> loginStatus != -1);
        assertEquals(LoginManager.LOGIN_ACTIVATED, loginStatus);
    }
}
