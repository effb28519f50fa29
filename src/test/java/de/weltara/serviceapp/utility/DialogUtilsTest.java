/*
 * Tests the logout question: OK saves the "don't ask again" box to preferences before running the
 * OK listener, Cancel runs nothing and saves nothing, and a second call while the dialog shows
 * opens no new one.
 */
package de.weltara.serviceapp.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** DialogUtils.showLogoutDialog with its "don't ask again" box. */
public class DialogUtilsTest extends PortalTestCase {

    /**
     * AtomicBoolean so the listener lambdas can set a flag the test reads afterwards.
     */
    private final AtomicBoolean ran = new AtomicBoolean();
    private SharedPreferences prefs;

    @Before
    public void openActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getApp().setCurrentActivity(activity);
        // The same preferences file DialogUtils writes the box state to.
        prefs = activity.getSharedPreferences(DialogUtils.ASK_AGAIN_DIALOG, Activity.MODE_PRIVATE);
    }

    @Test
    public void okStoresTheBoxThenRunsOk() {
        // ok records what it finds stored, so it must run after the box is saved
        DialogUtils.showLogoutDialog((d, w) -> ran.set(prefs.getBoolean(DialogUtils.ASK_AGAIN_DIALOG_RESULT, false)));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Möchten Sie sich wirklich abmelden?", message(dialog).toString());
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        click(dialog, OK);
        assertTrue(ran.get());
    }

    @Test
    public void noSecondDialogWhileShownAndCancelStoresNothing() {
        DialogUtils.showLogoutDialog((d, w) -> ran.set(true));
        AlertDialog dialog = latestDialog();
        DialogUtils.showLogoutDialog((d, w) -> ran.set(true));
        // The second call shows no new dialog; the first is still the latest.
        assertSame(dialog, latestDialog());
        click(dialog, CANCEL);
        assertFalse(dialog.isShowing());
        assertFalse(ran.get());
        // The key must be absent, not merely false, after Cancel.
        assertFalse(prefs.contains(DialogUtils.ASK_AGAIN_DIALOG_RESULT));
    }
}
