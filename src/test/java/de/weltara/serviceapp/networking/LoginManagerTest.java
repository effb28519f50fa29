/*
 * Feeds raw answer strings straight to LoginManager's handle methods, with no network, and checks
 * the status code each passes to its callback. Recorder writes the code and the JSON answer into
 * the test's fields. login and loginStatus return the field right after handling, so they rely on
 * the callback being called before the handle method returns.
 */
package de.weltara.serviceapp.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import de.weltara.serviceapp.networking.callbacks.LoginMangerCallBack;
import de.weltara.serviceapp.networking.callbacks.LogoutCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the LoginManager reads the login, login status and logout answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * A fresh instance rather than getInstance(), so these tests leave the shared manager alone.
     */
    private final LoginManager manager = new LoginManager();
    private int status;
    private JSONObject answer;

    /** Records what the manager hands on. */
    private final class Recorder implements LoginMangerCallBack, LogoutCallBack {
        @Override
        public void loginFinished(int statusCode, JSONObject response) {
            status = statusCode;
            answer = response;
        }

        @Override
        public void loginStatusFinished(int statusCode, JSONObject response) {
            // Both login callbacks record alike, so one status field serves both.
            loginFinished(statusCode, response);
        }

        @Override
        public void logoutFinished(LoginManager loginManager, int statusCode) {
            // Logout records only the code and leaves answer as it was.
            status = statusCode;
        }

        @Override
        public Activity getContext() {
            return null;
        }
    }

    private final Recorder recorder = new Recorder();

    private int login(String response) {
        manager.handleLoginResponse(response, recorder);
        return status;
    }

    private int loginStatus(String response) {
        manager.handleLoginStatusResponse(response, recorder);
        return status;
    }

    @Test
    public void loginAnswers() {
        // Login codes: activated 1, registered 2, locked 4, interaction 5, failed 4 with its
        // message kept in the answer.
        assertEquals(1, login("{\"result\":\"loggedIn\",\"role\":\"activated\"}"));
        assertEquals(2, login("{\"result\":\"loggedIn\",\"role\":\"registered\"}"));
        assertEquals(4, login("{\"result\":\"loggedIn\",\"role\":\"locked\"}"));
        assertEquals(5, login("{\"result\":\"interaction\",\"url\":\"https://www.portal.example/x\"}"));
        assertEquals(4, login("{\"result\":\"failed\",\"message\":\"Nein.\"}"));
        assertEquals("Nein.", answer.optString(LoginManager.MESSAGE));
        // A missing result counts as failed, even with a role.
        assertEquals(4, login("{\"role\":\"activated\"}"));
        // Non-JSON also gives 4, and the callback then gets a null answer.
        assertEquals(4, login("<html>Wartung</html>"));
        assertNull(answer);
        assertEquals(4, login(null));
        assertNull(answer);
    }

    @Test
    public void loginStatusAnswersTellUnreadableFromLoggedOut() {
        // The status call, unlike login, tells logged-out (4) from an unreadable or null answer
        // (LOGIN_PARSE_ERROR).
        assertEquals(4, loginStatus("{\"status\":\"loggedOut\"}"));
        assertEquals(LoginManager.LOGIN_PARSE_ERROR, loginStatus("<html>Wartung</html>"));
        assertEquals(LoginManager.LOGIN_PARSE_ERROR, loginStatus(null));
    }

    @Test
    public void logoutKeepsLastCodeAndUsernameButDropsPassword() {
        manager.setUsername("aktiv");
        manager.setPassword("geheim");
        manager.handleLogoutResponse("200", recorder);
        assertEquals(200, status);
        // An empty answer leaves the recorded code at the 200 of the previous call.
        manager.handleLogoutResponse("", recorder);
        assertEquals(200, status);
        assertNull(manager.getPassword());
        assertEquals("aktiv", manager.getUsername());
    }
}
