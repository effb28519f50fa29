/*
 * Runs the splash screen with a catalog that requires a newer app version. After the splash time
 * the update dialog is showing and no screen has started; OK opens a market: link and finishes the
 * splash, while Cancel finishes it without starting anything.
 */
package de.weltara.serviceapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import de.weltara.serviceapp.PortalTestCase;

import java.time.Duration;

import org.junit.Test;

/** A catalog that asks for a newer app. */
public class SplashScreenUpdateTest extends PortalTestCase {

    @Override
    protected String catalogFile() {
        return "stubs/portal/data/catalog-update.txt";
    }

    @Test
    public void newerRequiredVersionShowsDialogAndStays() {
        SplashScreenActivity splash = loadCatalog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Neue App verf\u00fcgbar", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(dialog, OK);
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only the scheme is checked, not the package named in the link.
        assertEquals("market", market.getData().getScheme());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelClosesTheApp() {
        SplashScreenActivity splash = loadCatalog();
        click(latestDialog(), CANCEL);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
