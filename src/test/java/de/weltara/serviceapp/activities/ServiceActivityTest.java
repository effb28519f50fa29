/*
 * Drives ServiceActivity under Robolectric against the portal stub, from a screen that
 * openServiceScreen sets up with the default catalog. Small helpers read the views: rows turns a
 * ListView into its item texts, tap clicks a row by its text and idles the main looper so the
 * fragment change or started intent is finished before the next assertion, and slideDrawer steps
 * simulated frames so the drawer can move. Started intents come from the shadow activity:
 * getNextStartedActivity consumes one, peekNextStartedActivity leaves it for startNext. The tests
 * cover the drawer menu, category rows, help, logout, the back key and a failing catalog request.
 */
package de.weltara.serviceapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.fragments.FavoriteFragment;
import de.weltara.serviceapp.fragments.HelpOverviewFragment;
import de.weltara.serviceapp.fragments.ServiceListViewFragment;
import de.weltara.serviceapp.networking.LoginManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The service screen, its drawer menu, category lists, help and logout. */
public class ServiceActivityTest extends PortalTestCase {

    /**
     * Set at the start of each test; every view helper reads through it, so they work only after
     * it is assigned.
     */
    private ServiceActivity activity;

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListView menu() {
        return (ListView) view(R.id.menuListView);
    }

    private ListView list() {
        // Category rows live in the current fragment's own view, not in the activity layout, so
        // the list is searched there.
        return (ListView) activity.getCurrentFragment().getView().findViewById(R.id.listView);
    }

    private String title() {
        return ((TextView) view(R.id.headerTitleTextView)).getText().toString();
    }

    private static int icon(View image) {
        ImageView imageView = (ImageView) image;
        // Yields the resource id the drawable was created from, or 0 with no drawable; for example
        // the first contact row has no mark and gives 0.
        return imageView.getDrawable() == null ? 0 : shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The texts are the adapter items' toString, so the names asserted below are whatever
            // the item objects print.
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    private static void tap(ListView list, String name) {
        // indexOf picks the first row with exactly this text; an absent name fails here with "no
        // row <name>" rather than clicking position -1.
        int position = rows(list).indexOf(name);
        assertTrue("no row " + name, position >= 0);
        // No row view is passed and the id is taken equal to the position.
        list.performItemClick(null, position, position);
        // Runs the posted work, such as the fragment transaction, so callers see its result at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer slide; DrawerLayout moves only when drawn, that is through computeScroll. */
    private void slideDrawer() {
        // 40 frames of 16 ms give 640 ms of simulated time; computeScroll is what advances
        // DrawerLayout's slide each frame.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ((DrawerLayout) view(R.id.drawerLayout)).computeScroll();
        }
    }

    private void assertDrawer(boolean open) {
        // The open state is checked three ways at once: the DrawerLayout itself, the shadow
        // overlay behind it, and the header button's icon.
        assertEquals(open, ((DrawerLayout) view(R.id.drawerLayout)).isDrawerOpen(menu()));
        assertEquals(open ? View.VISIBLE : View.INVISIBLE, view(R.id.drawer_shadow_layout).getVisibility());
        assertEquals(open ? R.drawable.drawer_open : R.drawable.drawer_closed, icon(view(R.id.headerMenuButton)));
    }

    @Test
    public void menuFromCatalogTogglesAndTitleFollowsSelection() {
        activity = openServiceScreen();
        // The menu rows and their order come from the default catalog, ending with App-Hilfe and
        // Logout.
        assertEquals(List.of("Übersicht", "Persönliche Daten", "Mein Postfach", "Bonusprogramm",
                "Kontakt & Service", "App-Hilfe", "Logout"), rows(menu()));
        assertTrue(activity.getCurrentFragment() instanceof FavoriteFragment);
        assertEquals(View.VISIBLE, view(R.id.header_logo).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.headerTitleTextView).getVisibility());

        // The same header button opens and then closes the drawer; each click needs a slide before
        // the state is final.
        view(R.id.headerMenuButton).performClick();
        slideDrawer();
        assertDrawer(true);
        view(R.id.headerMenuButton).performClick();
        slideDrawer();
        assertDrawer(false);

        tap(menu(), "Kontakt & Service");
        assertTrue(activity.getCurrentFragment() instanceof ServiceListViewFragment);
        assertEquals("Kontakt & Service", title());
        assertEquals(View.INVISIBLE, view(R.id.header_logo).getVisibility());
    }

    private static View row(ListView list, int position, int id) {
        // A fresh row view is built with no view to reuse, so it reflects only the adapter's data
        // for that position.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void categoryListShowsMarksAndTapsOpenBrowserOrDialer() {
        activity = openServiceScreen();
        tap(menu(), "Kontakt & Service");
        ListView list = list();
        // Row 0 carries the "opens the browser" subtext but no icon, row 1 carries the callback
        // icon, row 2 hides its subtext, and no print mark shows in this category.
        assertEquals("Öffnet den Browser", ((TextView) row(list, 0, R.id.listview_entry_subtext)).getText().toString());
        assertEquals(R.drawable.icon_callback, icon(row(list, 1, R.id.listview_entry_image)));
        assertEquals(0, icon(row(list, 0, R.id.listview_entry_image)));
        assertEquals(View.GONE, row(list, 2, R.id.listview_entry_subtext).getVisibility());
        assertEquals(View.GONE, row(list, 0, R.id.listview_entry_print).getVisibility());

        tap(list, "Geschäftsstelle finden");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.portal.example/kontakt/geschaeftsstellen.html", browser.getDataString());
        // With no app to handle ACTION_DIAL, the tap shows an info dialog and starts nothing.
        tap(list, "Service-Telefon");
        assertEquals("Auf diesem Gerät ist keine Telefon-App verfügbar.", message(latestDialog()).toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(latestDialog(), OK);
        // Registering a handler for exactly this dial intent makes it resolve, so the second tap
        // starts the dialer with the same number.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:08001234567")), dialer);
        tap(list, "Service-Telefon");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08001234567", dial.getDataString());

        tap(menu(), "Persönliche Daten");
        tap(list(), "Bescheinigungen");
        assertEquals("Bescheinigungen", title());
        // Rows of this category show the print mark.
        assertEquals(View.VISIBLE, row(list(), 0, R.id.listview_entry_print).getVisibility());
    }

    @Test
    public void helpRowAndHelpServiceShowTheHelpPagerThatStaysOnSwipingOut() {
        activity = openServiceScreen();
        tap(menu(), "App-Hilfe");
        assertTrue(activity.getCurrentFragment() instanceof HelpOverviewFragment);
        assertEquals("Hilfe", title());
        ViewPager pager = (ViewPager) view(R.id.pager);
        // On page 1 of the pager the swipe hint is gone, and swiping left past it starts no
        // activity, so the help stays open.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, view(R.id.help_two_swipe_text).getVisibility());
        HelpActivityTest.swipeLeft(pager);
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(menu(), "Kontakt & Service");
        // A help row inside a category opens the same help overview as the menu row.
        tap(list(), "Hilfe zur App");
        assertTrue(activity.getCurrentFragment() instanceof HelpOverviewFragment);
    }

    private void assertLoggedOutToLogin() {
        // Logout finishes only after the portal answers, so this waits for the intent; peeking
        // leaves it in place for startNext.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // the password is dropped only on the portal's answer
        assertNull(LoginManager.getInstance().getPassword());
        startNext(activity, LoginActivity.class);
    }

    @Test
    public void logoutRowLogsOutAtThePortalThenOpensLogin() {
        activity = openServiceScreen();
        // A known password makes the null check below show that logout cleared it.
        LoginManager.getInstance().setPassword("geheim");
        tap(menu(), "Logout");
        assertLoggedOutToLogin();
    }

    @Test
    public void backGoesUpThenToastsThenExitsThroughLogin() {
        activity = openServiceScreen();
        tap(menu(), "Kontakt & Service");
        // First back returns from the category to the overview with no toast yet.
        activity.onBackPressed();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof FavoriteFragment);
        assertNull(ShadowToast.getLatestToast());

        // Second back on the overview only warns with a toast and starts nothing.
        activity.onBackPressed();
        assertEquals("Zum Abmelden erneut auf Zurück drücken.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        // Third back starts LoginActivity with EXIT set to true; the started LoginActivity is
        // finishing right away.
        assertTrue(shadowOf(activity).peekNextStartedActivity().getBooleanExtra(LoginActivity.EXIT, false));
        assertTrue(startNext(activity, LoginActivity.class).isFinishing());
    }

    @Test
    public void catalogErrorOffersRetryAndAbortLogsOut() {
        loadCatalog();
        // Stopping the portal after the catalog is stored makes the service screen's own catalog
        // request fail.
        portal.stop();
        activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog first = latestDialog();
        assertEquals("Netzwerkfehler. Erneut probieren?", message(first).toString());
        click(first, OK);
        // The portal is still down, so the retry fails again and a new dialog appears; comparing
        // by identity with the first tells the new one apart.
        waitUntil(() -> latestDialog() != first && latestDialog().isShowing());

        // Restarted with the same catalog and default users, so the logout request that follows
        // can be answered.
        portal = PortalServer.start(new File(catalogFile()), new File(PortalServer.DEFAULT_USERS));
        LoginManager.getInstance().setPassword("geheim");
        // Cancel gives up retrying and logs out.
        click(latestDialog(), CANCEL);
        assertLoggedOutToLogin();
    }
}
