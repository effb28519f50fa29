/*
 * Checks the splash screen's routing and error handling against the portal stub. The first start
 * goes to HelpActivity and a later one to LoginActivity; a failing catalog request shows a retry
 * dialog whose OK fetches again. checkAppStart is tested directly with version code pairs.
 */
package de.weltara.serviceapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.activities.SplashScreenActivity.AppStart;
import de.weltara.serviceapp.data.builders.ServiceBuilder;
import de.weltara.serviceapp.data.stores.ServiceDataStore;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.PortalServer;

/** The splash screen. */
public class SplashScreenActivityTest extends PortalTestCase {

    private static void waitOutSplash() {
        // Advances the main looper by three seconds of simulated time, long enough in these tests
        // for the splash to move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void opensHelpOnFirstStartAndLoginOnTheNext() {
        // The first start, with no app start recorded, leads to the help screens.
        SplashScreenActivity first = loadCatalog();
        waitOutSplash();
        startNext(first, HelpActivity.class);

        SplashScreenActivity second = loadCatalog();
        waitOutSplash();
        // the catalog of the first start is still stored: wait for this start's own answer
        waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        startNext(second, LoginActivity.class);
    }

    @Test
    public void catalogErrorShowsRetryDialogThatFetchesAgain() {
        // Stopping the portal before the splash exists makes its very first catalog request fail.
        portal.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Netzwerkfehler. Erneut probieren?", message(latestDialog()).toString());

        portal = PortalServer.start(new File(catalogFile()), new File(PortalServer.DEFAULT_USERS));
        click(latestDialog(), OK);
        // Waits until the fetched catalog is stored under BASIC_DATA_ID before letting the splash
        // time run out.
        waitUntil(() -> ServiceDataStore.getDataStore().getDataModel(ServiceBuilder.BASIC_DATA_ID) != null);
        waitOutSplash();
        startNext(splash, HelpActivity.class);
    }

    @Test
    public void checkAppStartComparesVersionCodes() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        // With 6 as the first argument: -1 gives FIRST_TIME, 5 gives FIRST_TIME_VERSION, and 6 or
        // 7 give NORMAL.
        assertEquals(AppStart.FIRST_TIME, splash.checkAppStart(6, -1));
        assertEquals(AppStart.FIRST_TIME_VERSION, splash.checkAppStart(6, 5));
        assertEquals(AppStart.NORMAL, splash.checkAppStart(6, 6));
        assertEquals(AppStart.NORMAL, splash.checkAppStart(6, 7));
    }
}
