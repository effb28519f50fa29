package de.weltara.serviceapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.weltara.serviceapp.activities.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

/**
 * The start: runs the portal stand-in, then the app as Android would, with Robolectric as the
 * host: the application, the launcher activity, the main looper and each activity that the app
 * starts. Prints every screen it reaches, saves a picture of it under target/screens where
 * Robolectric's native graphics loads, and ends at the first screen that waits for the user.
 * Run: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // native graphics ships for x86 only in the pinned Robolectric runtime
        if (arch.equals("amd64") || arch.equals("x86_64")) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PortalServer portal = PortalServer.startDefault();
        try {
            Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            int screen = 1;
            show(activity, screen++);
            Intent next;
            while ((next = waitForNextActivity(activity)) != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                show(activity, screen++);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " waits for the user.");
        } finally {
            portal.stop();
        }
    }

    /** Lets the main looper run until the activity starts another one, or 10 s of quiet pass. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void show(Activity activity, int number) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + number + ": " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [Dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            SCREENS.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(SCREENS, String.format("%02d-%s.png", number, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
