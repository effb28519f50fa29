package de.weltara.serviceapp.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Job 13: downloads from pages, saved to external storage and opened or reported. */
public class DownloadTaskTest extends PortalTestCase {

    private static final String ATTACHMENT = PortalServer.BASE_URL + "/portal/getAttachmentDo.do?attachmentId=7&x=1";
    private static final String FAILED = "Fehler beim Download. Bitte versuchen Sie es später erneut.";
    private static final String SAVED = "Download erfolgreich.";

    private ServiceActivity activity;

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "BarmerServiceApp");
    }

    /** The Postfach page, opened as the menu does. */
    private WebView openPostfach() {
        activity = openServiceScreen();
        activity.selectMenuItemAtIndex(ServiceDataStore.getDataStore().getDataModel(ServiceBuilder.BASIC_DATA_ID)
                .getItem("13", Service.class), false);
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static void pageStarts(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** Logs aktiv in through the login request; its session cookie then serves the downloads. */
    private static void logIn() {
        LoginManager.getInstance().setUsername("aktiv");
        LoginManager.getInstance().setPassword("geheim");
        int[] status = {0};
        LoginManager.getInstance().login(new LoginMangerCallBack() {
            public void loginStatusFinished(int statusCode, JSONObject response) { }

            public void loginFinished(int statusCode, JSONObject response) {
                status[0] = statusCode;
            }

            public Activity getContext() { return null; }
        });
        waitUntil(() -> status[0] != 0);
        assertEquals(LoginManager.LOGIN_ACTIVATED, status[0]);
    }

    private static void waitForError() {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(FAILED, message(latestDialog()).toString());
    }

    @Test
    public void attachmentLinkIsSavedAndOpenedInAViewer() throws Exception {
        WebView page = openPostfach();
        logIn();
        ComponentName viewer = new ComponentName("de.example.pdf", "de.example.pdf.ViewerActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, pdf);

        pageStarts(page, ATTACHMENT);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        File saved = new File(folder(), "attachment_7.pdf");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals(Uri.fromFile(saved), opened.getData());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("%PDF"));
    }

    @Test
    public void htmlAnswerWithoutSessionFailsAndWithoutViewerSavedIsToasted() {
        WebView page = openPostfach();
        pageStarts(page, ATTACHMENT);
        waitForError();
        assertFalse(new File(folder(), "attachment_7.pdf").exists());

        logIn();
        pageStarts(page, ATTACHMENT);
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(folder(), "attachment_7.pdf").isFile());
    }

    @Test
    public void familyAndGeneratedDocumentsAreNamedFromThePage() {
        WebView page = openPostfach();
        logIn();
        shadowOf(page).pushEntryToHistory(PortalServer.BASE_URL + "/portal/service/familie.html?appInstanceId=42&step=2");
        pageStarts(page, PortalServer.BASE_URL + "/portal/insureFamilyDo.do");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        pageStarts(page, PortalServer.BASE_URL + "/portal/generatePDFDo.do");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()) && folder().list().length == 2);
        assertTrue(new File(folder(), "download_42.pdf").isFile());
        for (String name : folder().list()) {
            assertTrue(name.matches("download_\\d+\\.pdf"));
        }
    }

    @Test
    public void attachmentIdAsLastParameterIsDownloadedToo() {
        WebView page = openPostfach();
        logIn();
        pageStarts(page, PortalServer.BASE_URL + "/portal/getAttachmentDo.do?x=1&attachmentId=8");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(folder(), "attachment_8.pdf").isFile());
    }

    @Test
    public void extensionIsTheSubtypeWithoutParameters() {
        openServiceScreen();
        // the portal answers its style sheet as "text/css; charset=UTF-8"
        new DownloadTask().execute(PortalServer.BASE_URL + "/resources/styles.css", "5", "download");
        waitUntil(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new String[] {"download_5.css"}, folder().list());
    }

    @Test
    public void nameLeadingOutOfTheFolderIsRefused() {
        openServiceScreen();
        logIn();
        new DownloadTask().execute(PortalServer.BASE_URL + "/portal/getAttachmentDo.do", "/../../x", "attachment");
        waitForError();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.pdf").exists());
    }

    @Test
    public void failedConnectionShowsErrorDialog() {
        openServiceScreen();
        portal.stop();
        new DownloadTask().execute(PortalServer.BASE_URL + "/portal/getAttachmentDo.do", "7", "attachment");
        waitForError();
    }
}
