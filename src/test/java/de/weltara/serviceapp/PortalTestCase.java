/*
 * Base for Robolectric tests that talk to a local portal server. Before each test it nulls the
 * app's static singletons and starts a server on catalogFile() and the default users. After each
 * test it stops the server, clears the default CookieHandler and nulls the singletons again. The
 * helpers pump the main looper from the test thread with short sleeps so that answers to
 * background requests get delivered. They also build activities from captured intents, as the host
 * would.
 */
package de.weltara.serviceapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.activities.SplashScreenActivity;
import de.weltara.serviceapp.data.builders.ServiceBuilder;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.data.stores.ServiceDataStore;
import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.utility.DialogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

/**
 * Runs each test against a fresh portal stand-in on this machine, with the app's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {

    /**
     * Not final: a subclass may swap in a new server mid-test, and stopPortal stops whichever one
     * is current.
     */
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        // Cleared first so state that an earlier test left in the same JVM cannot reach this one.
        resetSingletons();
        portal = PortalServer.start(new File(catalogFile()), new File(PortalServer.DEFAULT_USERS));
    }

    @After
    public void stopPortal() throws Exception {
        portal.stop();
        // The process-wide CookieHandler installed during the test is dropped so its cookies do
        // not carry into the next test.
        CookieHandler.setDefault(null);
        resetSingletons();
    }

    /**
     * Override to run a test class against another catalog file.
     */
    protected String catalogFile() {
        return PortalServer.DEFAULT_CATALOG;
    }

    private static void resetSingletons() throws Exception {
        clear(ConfigStore.class, "instance");
        clear(LoginManager.class, "instance");
        clear(ServiceDataStore.class, "mDataStore");
        clear(DialogUtils.class, "dialog");
    }

    /**
     * setAccessible allows writing a non-public static field; a renamed field fails here with
     * NoSuchFieldException.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lets the main looper run while the background requests are answered, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds of idle plus a 20 ms sleep, about 10 s, before failing. The condition
        // is checked right after each idle, so callbacks just posted have already run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out");
    }

    /** Lets late answers (a second catalog fetch, say) arrive and run. */
    protected static void settle() {
        // Ten idles with 30 ms sleeps, about 300 ms, then a final idle for anything posted during
        // the last sleep; unlike waitUntil it never fails.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes unchecked so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The catalog as the app loads it: through the splash screen. */
    protected static SplashScreenActivity loadCatalog() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Counts as loaded once the basic data model is in the data store.
        waitUntil(() -> ServiceDataStore.getDataStore().getDataModel(ServiceBuilder.BASIC_DATA_ID) != null);
        return splash;
    }

    /** The service screen after a loaded catalog, its menu built. */
    protected static ServiceActivity openServiceScreen() {
        loadCatalog();
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ListView menu = (ListView) activity.findViewById(R.id.menuListView);
        waitUntil(() -> menu.getAdapter() != null);
        settle();
        return activity;
    }

    /** The next activity that the given one started, started as the host would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent is taken off the queue even when it does not match; a null intent or another
        // class fails the test.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // setup drives the new activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static CharSequence message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Button indices for use with click.
     */
    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
    protected static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
