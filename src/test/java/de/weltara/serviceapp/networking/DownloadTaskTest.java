/*
 * Tests that a download started from the service web view is saved under external storage, then
 * opened in a matching viewer or confirmed by a toast, and that a failed or refused download shows
 * the error dialog and saves nothing. Most tests open the Postfach page, log in against the test
 * portal and then start a download by calling the web view client's onPageStarted with a portal
 * download URL; the last two run DownloadTask directly with url, id and name. Assertions look at
 * every file anywhere below external storage, so a file is found whatever subfolder the task
 * picks.
 */
package de.weltara.serviceapp.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebView;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.data.builders.ServiceBuilder;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.stores.ServiceDataStore;
import de.weltara.serviceapp.networking.callbacks.LoginMangerCallBack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Downloads from pages, saved to external storage and opened or reported. */
public class DownloadTaskTest extends PortalTestCase {

    private static final String PORTAL = PortalServer.BASE_URL + "/portal/";
    private static final String ATTACHMENT = PORTAL + "getAttachmentDo.do?attachmentId=7&x=1";
    /**
     * Toast text shown once a file is saved and no viewer opens it.
     */
    private static final String SAVED = "Download erfolgreich.";

    /**
     * Set by openPostfach; the viewer test reads its package manager and started activities.
     */
    private ServiceActivity activity;

    /** Names of the files saved anywhere under external storage. */
    private static List<String> saved() throws IOException {
        // Files.walk recurses into subfolders; try-with-resources closes the directory handles the
        // stream holds.
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            // Only regular files count and only their names are kept, so an empty folder left
            // behind still gives an empty list.
            return files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).collect(Collectors.toList());
        }
    }

    /** The Postfach page, opened as the menu does. */
    private WebView openPostfach() {
        activity = openServiceScreen();
        activity.selectMenuItemAtIndex(ServiceDataStore.getDataStore().getDataModel(ServiceBuilder.BASIC_DATA_ID)
                .getItem("13", Service.class), false);
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static void pageStarts(WebView webView, String url) {
        // Calls the client's onPageStarted as a navigation would, with no favicon.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** Logs aktiv in by the login request; its session cookie serves the downloads. */
    private static void logIn() {
        LoginManager.getInstance().setUsername("aktiv");
        LoginManager.getInstance().setPassword("geheim");
        // One-element array, so the anonymous callback can store the code that the waitUntil
        // lambda reads.
        int[] status = {0};
        LoginManager.getInstance().login(new LoginMangerCallBack() {
            public void loginStatusFinished(int statusCode, JSONObject response) { }

            public void loginFinished(int statusCode, JSONObject response) {
                status[0] = statusCode;
            }

            public Activity getContext() { return null; }
        });
        // Zero means no answer yet; the login codes seen in LoginManagerTest are all nonzero.
        waitUntil(() -> status[0] != 0);
        assertEquals(LoginManager.LOGIN_ACTIVATED, status[0]);
    }

    private static void waitForError() {
        // latestDialog() is null until a dialog exists, hence the null check before isShowing().
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Fehler beim Download. Bitte versuchen Sie es später erneut.", message(latestDialog()).toString());
    }

    @Test
    public void attachmentLinkIsSavedAndOpenedInAViewer() throws Exception {
        WebView page = openPostfach();
        logIn();
        // Registers a viewer for application/pdf so the VIEW intent resolves; without one the file
        // is only saved and toasted, as in the next test.
        ComponentName viewer = new ComponentName("de.example.pdf", "de.example.pdf.ViewerActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, filter);

        pageStarts(page, ATTACHMENT);
        // The download runs off the main thread, so the test waits for the started activity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        File pdf = new File(opened.getData().getPath());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("attachment_7.pdf", pdf.getName());
        // The grandparent is external storage, so the file sits exactly one folder below it.
        assertEquals(Environment.getExternalStorageDirectory(), pdf.getParentFile().getParentFile());
        // A body starting with %PDF shows that the PDF was saved, not an HTML page.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "UTF-8").startsWith("%PDF"));
    }

    @Test
    public void htmlAnswerWithoutSessionFailsAndWithoutViewerSavedIsToasted() throws Exception {
        WebView page = openPostfach();
        // Without a login the download fails: the error dialog shows and nothing is written.
        pageStarts(page, ATTACHMENT);
        waitForError();
        assertEquals(List.of(), saved());

        logIn();
        pageStarts(page, PORTAL + "getAttachmentDo.do?attachmentId=7");
        // No viewer is registered here, so success is seen only as the toast.
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("attachment_7.pdf"), saved());
    }

    @Test
    public void familyAndGeneratedDocumentsAreNamedFromThePage() throws Exception {
        WebView page = openPostfach();
        logIn();
        // The file name takes its number from appInstanceId of the page in history: 42 gives
        // download_42.pdf, whatever the parameter order (see 43 below).
        shadowOf(page).pushEntryToHistory(PORTAL + "service/familie.html?appInstanceId=42&step=2");
        pageStarts(page, PORTAL + "insureFamilyDo.do");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // The generated PDF is also named download_<digits>.pdf; its number is not set by the
        // test.
        pageStarts(page, PORTAL + "generatePDFDo.do");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // Clears the last toast so the next wait needs a new one rather than the earlier success.
        ShadowToast.reset();
        shadowOf(page).pushEntryToHistory(PORTAL + "service/familie.html?step=2&appInstanceId=43");
        pageStarts(page, PORTAL + "insureFamilyDo.do");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        List<String> names = saved();
        // Three files mean the generated PDF got a name other than download_42 and download_43,
        // since an equal name would replace a file and leave two.
        assertEquals(3, names.size());
        assertTrue(names.containsAll(List.of("download_42.pdf", "download_43.pdf")));
        assertTrue(names.stream().allMatch(name -> name.matches("download_\\d+\\.pdf")));
    }

    @Test
    public void nameLeadingOutOfTheFolderIsRefused() throws Exception {
        openServiceScreen();
        logIn();
        // the name urls[2] + "_" + urls[1] is "../y_x"
        new DownloadTask().execute(PORTAL + "getAttachmentDo.do", "x", "../y");
        waitForError();
        assertEquals(List.of(), saved());
    }

    @Test
    public void failedConnectionShowsErrorDialog() {
        openServiceScreen();
        // Stops the test portal so the connection fails.
        portal.stop();
        new DownloadTask().execute(PORTAL + "getAttachmentDo.do", "7", "attachment");
        waitForError();
    }
}
