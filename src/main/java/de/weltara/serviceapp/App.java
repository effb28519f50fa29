/*
 * Application subclass that sets up process-wide state at start-up and exposes it statically:
 * fonts, HTTP redirect and keep-alive settings, a shared Volley queue and cookie handling.
 * Requests go through addRequestWithAvailableNetworkCheck, which either queues them or sends the
 * offline case to a listener or a dialog. Activities store the current activity here so that
 * dialog callbacks can start or finish it.
 */
package de.weltara.serviceapp;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.networking.NetworkUtil;
import de.weltara.serviceapp.networking.WebkitCookieManagerProxy;
import de.weltara.serviceapp.networking.listener.LoginServiceResponseListener;
import de.weltara.serviceapp.utility.DialogUtils;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
	public static final String ENCODING = "UTF-8";
	/**
	 * Created once in onCreate and null before that.
	 */
	private static RequestQueue mRequestQueue;
	private static App mApp;

	private Activity currentActivity;

	public static App getApp() {
		return mApp;
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * When online, the whole response cache is cleared first so no response comes from cache, and
	 * the request gets a 30 s timeout with zero retries and a backoff multiplier of 0. When
	 * offline, a LoginServiceResponseListener whose code differs from LOGIN_REQUEST_CODE gets
	 * onErrorResponse(null) and no dialog is shown. Login requests and every other listener fall
	 * through to the network error dialog.
	 */
	public static void addRequestWithAvailableNetworkCheck(final Request request, Activity context) {
		if (NetworkUtil.isConnected(getApp().getApplicationContext())) {
			getRequestQueue().getCache().clear();
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
			getRequestQueue().add(request);
		} else {
			Response.ErrorListener errorListener = request.getErrorListener();
			if (errorListener instanceof LoginServiceResponseListener) {
				int code = ((LoginServiceResponseListener) errorListener).getRequestCode();
				if (code != LoginManager.LOGIN_REQUEST_CODE) {
					errorListener.onErrorResponse(null);
					return;
				}
			}
			DialogUtils.showNetworkErrorDialog(request);
		}
	}

	/**
	 * Returns false without any UI when ConfigStore reports no newer version. Otherwise it shows
	 * the dialog and returns true at once, before the user answers. Both buttons finish the
	 * current activity, and the store button first opens the store page.
	 */
	public boolean hasUpdate() {
		if (!ConfigStore.getInstance().newAppVersionAvailable()) {
			return false;
		}
		DialogUtils.showGenericDialog("Nutzen Sie die neuen Funktionen der Service App gleich jetzt! Laden Sie die neue App aus dem Play Store! Die alte App kann danach entfernt werden.",
				"Neue App verf\u00fcgbar", "Zum Play Store", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=de.barmergek.serviceapp"));
						App.this.getCurrentActivity().startActivity(intent);
						App.this.getCurrentActivity().finish();
					}
				}, "Abbrechen", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						App.this.getCurrentActivity().finish();
					}
				});
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().
						setDefaultFontPath("fonts/BGEK_Titillium-Regular.otf")
						.setFontAttrId(R.attr.fontPath)
						.build()
		);

		// Set here because getApp() depends on it, and the static helpers above read it through
		// getApp().
		mApp = this;

		HttpURLConnection.setFollowRedirects(true);
		System.setProperty("http.keepAlive", "false");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (!getResources().getBoolean(R.bool.APP_STATE_PROD)) {
				// NUKE SSL / TLS => This is a hack! Don't use this in production!!!
				NukeSSLCerts.nuke();
				Authenticator.setDefault(new BarmerExternalAuthenticator(
						Uri.parse(getString(R.string.url_dev)).getHost()));
			}
		}

		// Instantiate a Volley RequestQueue
		mRequestQueue = Volley.newRequestQueue(this.getApplicationContext(), null);

		//synchronize cookie storage
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager.getInstance().setAcceptCookie(true);

		// init cookie manager
		WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
		// The proxy becomes the JVM-wide CookieHandler, so requests based on HttpURLConnection
		// store and send cookies through it.
		CookieHandler.setDefault(coreCookieManager);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
