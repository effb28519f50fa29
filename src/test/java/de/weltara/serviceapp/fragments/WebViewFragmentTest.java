/*
 * Opens catalog services in WebViewFragment on the service screen and drives its
 * CustomCordovaWebView through Robolectric's shadow. The WebViewClient callbacks are called
 * directly to stand for page loads, resource requests and link clicks, the shadow's history stands
 * for navigation, and the WebChromeClient file chooser is called with hand-made FileChooserParams.
 * open fills the activity and webView fields that client, upShown, screens and chooseFile read, so
 * open runs before them. screens counts back stack entries: 1 means the overview, 2 a service on
 * top of it.
 */
package de.weltara.serviceapp.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import de.weltara.serviceapp.CustomCordovaWebView;
import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.data.builders.ServiceBuilder;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.data.stores.ServiceDataStore;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;

/** The service page in the web view, and file upload from a page. */
public class WebViewFragmentTest extends PortalTestCase {

    /**
     * Pages of the catalog's services live under this path of the portal stub.
     */
    private static final String PAGE = PortalServer.BASE_URL + "/portal/service/";

    private ServiceActivity activity;
    private CustomCordovaWebView webView;

    /** Opens the catalog's service as the menu does, on the service screen. */
    private WebViewFragment open(String serviceId) {
        // The screen is built once per test and reused when a test opens a second service or set
        // the activity up itself.
        if (activity == null) {
            activity = openServiceScreen();
        }
        // The service is looked up in the stored catalog and opened the way a menu selection opens
        // it.
        activity.selectMenuItemAtIndex(ServiceDataStore.getDataStore().getDataModel(ServiceBuilder.BASIC_DATA_ID)
                .getItem(serviceId, Service.class), false);
        // Looked up again on each open, because each new fragment brings its own web view.
        webView = (CustomCordovaWebView) activity.findViewById(R.id.webView);
        return (WebViewFragment) activity.getCurrentFragment();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private boolean upShown() {
        // Tests the DISPLAY_HOME_AS_UP bit, that is whether the up arrow shows.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private int screens() {
        return activity.getFragmentManager().getBackStackEntryCount();
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the Uri, which answers getUrl; a method with another
        // return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /** The device's media store, as a camera intent leaving the app asks it (targetSdk < 30). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers every call with a bundle holding a fixed media Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }

        /**
         * The remaining provider methods do nothing and return empty results.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The page's file input: the chooser intent the fragment starts. */
    private Intent chooseFile(ValueCallback<Uri[]> callback) {
        // Registers the provider under MediaStore.AUTHORITY before each chooser, so the camera
        // intent's lookup finds it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        // A single-file image request without capture; true means the fragment took the callback
        // and will answer it later.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        // Returns and consumes the chooser intent the fragment started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void servicePageLoadsInjectsAndConfirmsThenGoesHome() throws Exception {
        WebViewFragment fragment = open("11");
        String url = PAGE + "adresse.html";
        // Opening loads the service URL at once, sets the title, shows the progress bar and the up
        // arrow.
        assertEquals(url, webView.getUrl());
        assertEquals("Adresse ändern", activity.getTitle().toString());
        assertEquals(View.VISIBLE, fragment.mProgressBar.getVisibility());
        assertTrue(upShown());

        client().onPageStarted(webView, url, null);
        client().onPageFinished(webView, url);
        // A finished page gets the stored JavaScript injected as a javascript: URL and hides the
        // progress bar.
        assertEquals("javascript:" + ConfigStore.getInstance().getJs(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, fragment.mProgressBar.getVisibility());
        // A CSS request, even with a query string, is answered from the stored CSS with type
        // text/css.
        WebResourceResponse css = client().shouldInterceptRequest(webView, request(PAGE + "loader/main.css?v=2"));
        assertEquals("text/css", css.getMimeType());
        assertEquals(ConfigStore.getInstance().getCss(), IOUtils.toString(css.getData(), "UTF-8"));

        // The confirmation link is taken over by the fragment (true), and its dialog appears
        // asynchronously, hence the wait.
        assertTrue(client().shouldOverrideUrlLoading(webView, PAGE + "adresse/bestaetigt.html?id=3"));
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(activity.getString(R.string.service_confirmation) + " Ihre neue Adresse wurde gespeichert.",
                message(latestDialog()).toString());
        // OK on the confirmation returns to the overview: one screen, the overview fragment, no up
        // arrow.
        click(latestDialog(), OK);
        assertEquals(1, screens());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof FavoriteFragment);
        assertFalse(upShown());
    }

    @Test
    public void pdfLinkOpensOutsideAndUpOrBackKeyLeaves() {
        open("14");
        // A PDF link is handed to an outside viewer with ACTION_VIEW and the same URL.
        client().shouldOverrideUrlLoading(webView, PAGE + "merkblatt.pdf");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(PAGE + "merkblatt.pdf", viewer.getDataString());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
        // The toolbar's up button is its ImageButton child; clicking it leaves the service.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(1, screens());

        open("14");
        // The back key on the web view leaves the service too.
        webView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, screens());
    }

    @Test
    public void plainServiceGoesBackOnlyToAnotherPage() {
        WebViewFragment fragment = open("14");
        // With no history the fragment does not handle back.
        assertFalse(fragment.onBackPressed());
        ShadowWebView history = shadowOf(webView);
        // Two entries that differ only in webflowTrace count as the same page, so back is still
        // not handled.
        history.pushEntryToHistory(PAGE + "bonus.html?webflowTrace=e1s1");
        history.pushEntryToHistory(PAGE + "bonus.html?webflowTrace=e1s2");
        assertFalse(fragment.onBackPressed());

        history.pushEntryToHistory(PAGE + "bonus/punkte.html");
        // With a real other page in the history, back stays in the service and returns to the
        // previous entry.
        activity.onBackPressed();
        assertEquals(2, screens());
        assertEquals(PAGE + "bonus.html?webflowTrace=e1s2", webView.getUrl());
    }

    @Test
    public void canGoBackServiceJumpsToItsFirstPage() {
        // Service 13 jumps back to the first page of its history in one step, then no longer
        // handles back.
        WebViewFragment fragment = open("13");
        ShadowWebView history = shadowOf(webView);
        history.pushEntryToHistory(PAGE + "postfach.html");
        history.pushEntryToHistory(PAGE + "postfach/nachricht.html?id=1");
        history.pushEntryToHistory(PAGE + "postfach/anhang.html?id=1");
        assertTrue(fragment.onBackPressed());
        assertEquals(PAGE + "postfach.html", webView.getUrl());
        assertFalse(fragment.onBackPressed());
    }

    @Test
    public void offlineOrSlowPageShowsRetryDialog() {
        activity = openServiceScreen();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // No active network means offline: open loads nothing and shows the retry dialog.
        network.setActiveNetworkInfo(null);
        open("17");
        assertNull(webView.getUrl());
        AlertDialog offline = latestDialog();
        assertEquals("Netzwerkfehler. Erneut probieren?", message(offline).toString());

        network.setActiveNetworkInfo(online);
        // With the network back, OK loads the page.
        click(offline, OK);
        assertEquals(PAGE + "kontaktformular.html", webView.getUrl());
        // No page end arrives, so the retry dialog appears between 29 and 30 seconds of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(latestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void fileChooserOffersCameraAndReturnsTheChosenFile() {
        open("17");
        // A one-element array lets the callback lambdas record what each chooser returned.
        Uri[][] received = new Uri[1][];
        Intent chooser = chooseFile(uris -> received[0] = uris);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

        Uri file = Uri.parse("content://media/external/images/media/7");
        // The chosen file comes back as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, received[0]);

        // the camera answers with no data: the capture goes back; a cancel sends no file
        chooser = chooseFile(uris -> received[0] = uris);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The capture's own file is returned, named IMG_ with digits and .jpg.
        assertTrue(received[0][0].getPath().matches(".*/IMG_\\d+\\.jpg"));
        chooser = chooseFile(uris -> received[0] = uris);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled chooser passes null, not an empty array.
        assertNull(received[0]);
    }
}
