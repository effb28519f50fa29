/*
 * Drives the help pager with real touch events once the splash has forwarded to HelpActivity. In
 * the first test, a swipe on the first page only turns the page, and a swipe on the last page
 * starts LoginActivity. The second test checks that this still holds after the activity is
 * recreated.
 */
package de.weltara.serviceapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The first-start help pager, which tells to swipe on; swiping past its last page opens Login. */
public class HelpActivityTest extends PortalTestCase {

    /** Drags a finger from right to left across the pager, as real touch events. */
    static void swipeLeft(ViewPager pager) {
        long start = SystemClock.uptimeMillis();
        // Down at 80% of the width, five moves a tenth of the width each to the left, and up half
        // a width left of the start. On a 480 px pager that is down at 384, moves to 336, 288,
        // 240, 192 and 144, and up at 144, well past the touch slop.
        float x = pager.getWidth() * 0.8f;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE,
                    x - i * pager.getWidth() / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP,
                x - pager.getWidth() / 2f, y, 0));
        // Runs the page change and any listener work that the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingPastTheSecondPageOpensLogin() {
        SplashScreenActivity splash = loadCatalog();
        // Advances the main looper's clock by 3 s so delayed work posted by the splash, its
        // forward included, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HelpActivity help = startNext(splash, HelpActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        // Two children mean both pages exist; the hint is visible, which HelpFragmentTwo does only
        // when showOnStart is true.
        assertEquals(2, pager.getChildCount());
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_two_swipe_text).getVisibility());

        swipeLeft(pager);
        // The first swipe only moves to page 1, the last one; nothing starts yet.
        assertNull(shadowOf(help).getNextStartedActivity());
        assertEquals(1, pager.getCurrentItem());
        // the indicator is bound to the pager: it follows and moves it
        CirclePageIndicator indicator = (CirclePageIndicator) help.findViewById(R.id.indicator);
        // Moving the indicator moves the pager, then it is put back on the last page for the final
        // swipe.
        indicator.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        indicator.setCurrentItem(1);
        swipeLeft(pager);
        startNext(help, LoginActivity.class);
    }

    @Test
    public void helpRecreatedByRotationStillOpensLogin() {
        SplashScreenActivity splash = loadCatalog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ActivityController<HelpActivity> controller =
                Robolectric.buildActivity(HelpActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        controller.recreate();
        HelpActivity help = controller.get();
        // back (Android's Activity.onBackPressed pops the stack) shows the page restored from before
        help.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        // Two swipes are enough to reach the last page from the first and then go past it.
        swipeLeft(pager);
        swipeLeft(pager);
        startNext(help, LoginActivity.class);
    }
}
