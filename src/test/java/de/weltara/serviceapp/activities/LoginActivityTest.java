/*
 * Drives LoginActivity against the local portal. Each test reaches the login screen through the
 * splash and fills in the form like a user. It then checks what the activity starts, which dialog
 * it shows, which page its WebView loads, and what the portal reports for the app's session. ask
 * uses HttpURLConnection, whose default CookieHandler after app start is the webkit proxy, so its
 * requests carry the app's session cookie. The keep-alive tests advance the main looper's clock in
 * five-minute steps and swap in a fresh portal instance in between.
 */
package de.weltara.serviceapp.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.fragments.WebViewFragment;
import de.weltara.serviceapp.networking.LoginManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.PortalServer;

/** Login, login links, account activation and session keep-alive. */
public class LoginActivityTest extends PortalTestCase {

    /**
     * Expected prefix of every link while the live box is unticked; liveBoxSwitchesLinksToProd
     * checks the other host.
     */
    private static final String DEV = PortalServer.BASE_URL + "/portal/";

    /** The login screen as the splash opens it once the catalog is loaded. */
    private static LoginActivity openLogin() {
        SplashScreenActivity splash = loadCatalog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash's forward intent is taken off the started-activity queue, and the login
        // screen is built directly without it.
        shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String user) {
        CheckBox terms = (CheckBox) login.findViewById(R.id.checkBox_datenschutz);
        // Ticked only when not yet ticked, because a click toggles it and the tick outlives the
        // LoginActivity instance.
        if (!terms.isChecked()) {
            terms.performClick();
        }
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText("geheim");
        // The password is always geheim, so the user name alone selects the portal's answer.
        login.findViewById(R.id.login_button).performClick();
    }

    private static Intent awaitStart(Activity from) {
        // peek leaves the intent queued, so a later startNext can still consume it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }

    /** An activated user logged in and forwarded, the service screen's menu built. */
    private static void toServiceScreen(LoginActivity login) {
        logIn(login, "aktiv");
        awaitStart(login);
        // startNext consumes the ServiceActivity intent; waiting for the menu adapter and then
        // settling gives the screen with its menu built.
        ListView menu = (ListView) startNext(login, ServiceActivity.class).findViewById(R.id.menuListView);
        waitUntil(() -> menu.getAdapter() != null);
        settle();
    }

    private void restartPortal() {
        // The new server is stored in the inherited field so stopPortal stops it at the end.
        portal.stop();
        portal = PortalServer.start(new File(PortalServer.DEFAULT_CATALOG), new File(PortalServer.DEFAULT_USERS));
    }

    private static void fiveMinutesLater() {
        // Advances the main looper's clock five minutes, running every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    /** What the portal answers in the app's session: the redirect target, else the body. */
    private static String ask(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(DEV + path).openConnection();
            // Redirects are not followed so the Location header itself can be compared, as the
            // mailbox checks do. An error status throws from getInputStream and is rethrown
            // unchecked.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            String location = c.getHeaderField("Location");
            return location != null ? location : new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static WebView activationPage(LoginActivity login) {
        logIn(login, "neu");
        // For user neu the login screen swaps in a WebViewFragment; the title and URL checks pin
        // down which page it shows.
        waitUntil(() -> login.getCurrentFragment() instanceof WebViewFragment);
        assertEquals("Aktivierung", ((TextView) login.findViewById(R.id.headerTitleTextView)).getText().toString());
        WebView web = (WebView) login.findViewById(R.id.webView);
        assertEquals(DEV + "activation.html", web.getUrl());
        return web;
    }

    @Test
    public void termsBoxEnablesLoginAndActivatedUserReachesServiceScreen() {
        LoginActivity login = openLogin();
        // The button stays disabled until the terms box is ticked; logIn ticks it.
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        logIn(login, "aktiv");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertEquals(ServiceActivity.class.getName(), awaitStart(login).getComponent().getClassName());

        // A fresh LoginActivity comes up still ticked and enabled, so the tick is kept beyond one
        // instance.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox_datenschutz)).isChecked());
        assertTrue(again.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void inactiveMailboxIsActivatedBeforeServiceScreen() {
        LoginActivity login = openLogin();
        logIn(login, "postfach");
        assertEquals(ServiceActivity.class.getName(), awaitStart(login).getComponent().getClassName());
        // The app's session now gets the confirmation view from the mailbox, which is how the test
        // sees the activation.
        assertTrue(ask("GET", "mailbox/inbox.do").endsWith("appView=confirmation"));
    }

    @Test
    public void refusedLoginShowsServerMessageAndClearsPassword() {
        LoginActivity login = openLogin();
        logIn(login, "gesperrt");
        waitUntil(() -> latestDialog() != null);
        assertEquals("Ihr Zugang ist gesperrt. Bitte wenden Sie sich an den Kundenservice.",
                message(latestDialog()).toString());
        // Besides showing the server's text, the stored password is set to the empty string, not
        // to null.
        assertEquals("", LoginManager.getInstance().getPassword());
    }

    @Test
    public void interactionOpensBrowserAtReturnedUrl() {
        LoginActivity login = openLogin();
        logIn(login, "hinweis");
        Intent browser = awaitStart(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The live host appears although the live box is unticked, so the URL comes from the
        // portal's answer, not from the app's link settings.
        assertEquals("https://www.portal.example/portal/interaction.html", browser.getDataString());
    }

    @Test
    public void networkErrorOffersRetryThatLogsIn() {
        LoginActivity login = openLogin();
        // With the server stopped the login request fails and a retry dialog appears.
        portal.stop();
        logIn(login, "aktiv");
        waitUntil(() -> latestDialog() != null);
        assertEquals("Netzwerkfehler. Erneut probieren?", message(latestDialog()).toString());

        // The portal is back before OK, so the retried login succeeds and forwards.
        restartPortal();
        click(latestDialog(), OK);
        assertEquals(ServiceActivity.class.getName(), awaitStart(login).getComponent().getClassName());
    }

    @Test
    public void registerAndForgotPasswordOpenBrowserAtWrappedLinks() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_button_register).performClick();
        // Both links open the browser at the non-live base plus their page names.
        assertEquals(DEV + "register.html", shadowOf(login).getNextStartedActivity().getDataString());
        login.findViewById(R.id.login_forgot_pwd).performClick();
        assertEquals(DEV + "forgotPassword.html", shadowOf(login).getNextStartedActivity().getDataString());
    }

    /** Legacy graphics measure no text width, so a touch cannot be placed on the privacy link: its
     * URLSpan goes where the movement method sends it. */
    private static void openPrivacyLink(LoginActivity login) {
        Spanned text = (Spanned) ((TextView) login.findViewById(R.id.checkBox_datenschutz)).getText();
        // Index 0 assumes the label holds at least one link; with none this throws
        // ArrayIndexOutOfBoundsException.
        login.openTermsConditions(text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void privacyLinkInTermsOpensInAppWebViewAndBackKeepsTheTick() {
        LoginActivity login = openLogin();
        // Ticked before opening the link so the test can later see whether the tick survived the
        // web view.
        login.findViewById(R.id.checkBox_datenschutz).performClick();
        openPrivacyLink(login);

        assertTrue(login.getCurrentFragment() instanceof WebViewFragment);
        assertEquals(DEV + "privacy.html", ((WebView) login.findViewById(R.id.webView)).getUrl());
        assertEquals("Datenschutz", ((TextView) login.findViewById(R.id.headerTitleTextView)).getText().toString());

        // Back closes the web view fragment; the fresh LoginActivity built after the forward shows
        // whether the tick was kept.
        login.onBackPressed();
        logIn(login, "aktiv");
        awaitStart(login);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox_datenschutz)).isChecked());
    }

    @Test
    public void liveBoxSwitchesLinksToProd() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.checkBox_live).performClick();
        login.findViewById(R.id.login_button_register).performClick();
        assertEquals("https://www.portal.example/portal/register.html",
                shadowOf(login).getNextStartedActivity().getDataString());
        openPrivacyLink(login);
        assertEquals("https://www.portal.example/portal/privacy.html",
                ((WebView) login.findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void activationOkUrlSendsConfirmationAndShowsItsDialog() {
        LoginActivity login = openLogin();
        WebView web = activationPage(login);
        // true means the client takes over activationOk.html instead of loading it; it sends the
        // confirmation and then shows the thank-you dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, DEV + "activationOk.html"));
        waitUntil(() -> latestDialog() != null);
        assertEquals("Vielen Dank, Ihre Anfrage wurde \u00fcbermittelt.", message(latestDialog()).toString());
        // Afterwards the portal reports the session's role as activated.
        assertTrue(ask("POST", "loginStatus.do").contains("\"role\":\"activated\""));
    }

    @Test
    public void leavingActivationPageActivatesMailboxAndOpensServiceScreen() {
        LoginActivity login = openLogin();
        WebView web = activationPage(login);
        // Leaving for start.html is intercepted too, and the service screen starts only after the
        // confirmation dialog is accepted.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, DEV + "start.html"));
        assertEquals(login.getString(R.string.activation_confirmation), message(latestDialog()).toString());
        click(latestDialog(), OK);
        assertEquals(ServiceActivity.class.getName(), awaitStart(login).getComponent().getClassName());
        assertTrue(ask("GET", "mailbox/inbox.do").endsWith("appView=confirmation"));
    }

    @Test
    public void keepAliveChecksEveryFiveMinutesAndLogsInAgainSilently() {
        LoginActivity login = openLogin();
        toServiceScreen(login);

        fiveMinutesLater();
        // next is computed after the first five minutes, so a task scheduled at or beyond now plus
        // 300000 ms shows the check has re-armed itself for another five minutes.
        long next = SystemClock.uptimeMillis() + 300000;
        waitUntil(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= next);

        // With a fresh server, the next check must log in again from the stored credentials
        // without a dialog, which the loggedIn status and the null dialog confirm.
        restartPortal();
        fiveMinutesLater();
        waitUntil(() -> ask("POST", "loginStatus.do").contains("loggedIn"));
        assertNull(latestDialog());
    }

    @Test
    public void keepAliveWithoutPasswordLogsOutToLogin() {
        LoginActivity login = openLogin();
        toServiceScreen(login);

        restartPortal();
        // Without a stored password the silent login cannot run, so the check logs out and shows
        // its message. OK then leads to a new LoginActivity.
        LoginManager.getInstance().setPassword(null);
        fiveMinutesLater();
        waitUntil(() -> latestDialog() != null);
        assertEquals("Sie wurden ausgeloggt, bitte versuchen Sie sich erneut einzuloggen.",
                message(latestDialog()).toString());
        click(latestDialog(), OK);
        startNext(login, LoginActivity.class);
    }
}
