package de.weltara.serviceapp.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.networking.ServiceCatalogManager;
import de.weltara.serviceapp.networking.callbacks.ServiceCatalogManagerCallBack;
import de.weltara.serviceapp.utility.DialogUtils;

/**
 * This class represents a splash screen, which is shown at app start. It
 * decides whether the help screen or the login screen is shown next.
 * 
 */
public class SplashScreenActivity extends ActionBarActivity implements ServiceCatalogManagerCallBack {

	private static final String LOG_TAG = "SplashScreenActivity";
	/**
	 * Preferences key holding the version code seen at the last start.
	 */
	private static final String LAST_APP_VERSION = "last_app_version";
	/** How long the splash screen is shown at least, in milliseconds. */
	private static final int WAITING_TIME = 2000;
	/** Indicates whether currently started up for the first time. */
	public enum AppStart {
		FIRST_TIME, FIRST_TIME_VERSION, NORMAL
	}

	/**
	 * Indicates whether the waiting time elapsed. When both this and the
	 * serviceCatalogLoaded variable are true,
	 * {@link SplashScreenActivity#continueNavigation()} proceeds.
	 */
	private boolean waitingTimeElapsed = false;

	/**
	 * Indicates whether the service catalog was loaded. When both this and the
	 * waitingTimeElapsed variable are true,
	 * {@link SplashScreenActivity#continueNavigation()} proceeds.
	 */
	private boolean serviceCatalogLoaded = false;

	/** The service catalog manager. */
	private ServiceCatalogManager serviceCatalogManager;

	/**
	 * This reads and then overwrites the stored version, so a second call returns NORMAL. If the
	 * package lookup fails, it returns NORMAL and stores nothing.
	 */
	public AppStart checkAppStart() {
		PackageInfo pInfo;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppStart appStart = AppStart.NORMAL;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int lastVersionCode = prefs.getInt(LAST_APP_VERSION, -1);
			int currentVersionCode = pInfo.versionCode;
			appStart = checkAppStart(currentVersionCode, lastVersionCode);
			prefs.edit().putInt(LAST_APP_VERSION, currentVersionCode).commit();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appStart;
	}

	/**
	 * -1 means nothing stored yet. Examples: last 5, current 6 gives FIRST_TIME_VERSION; equal
	 * codes give NORMAL; last 7, current 6 also gives NORMAL, with a warning.
	 */
	public AppStart checkAppStart(int currentVersionCode, int lastVersionCode) {
		AppStart appStart = AppStart.NORMAL;
		if (lastVersionCode == -1) {
			appStart = AppStart.FIRST_TIME;
		} else if (lastVersionCode < currentVersionCode) {
			appStart = AppStart.FIRST_TIME_VERSION;
		} else if (lastVersionCode > currentVersionCode) {
			Log.w(LOG_TAG, "Current version code (" + currentVersionCode + ") is less then the one recognized on last startup (" + lastVersionCode
					+ "). Defenisvely assuming normal app start.");
		}
		return appStart;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);
		App.getApp().setCurrentActivity(this);

		// reset the flags whenever the activity is created
		waitingTimeElapsed = false;
		serviceCatalogLoaded = false;
		App.getApp().hasUpdate();

		initCustomActionBar();

		serviceCatalogManager = new ServiceCatalogManager(this);
		serviceCatalogManager.fetchServiceCatalog();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				waitingTimeElapsed = true;
				continueNavigation();
			}
		}, WAITING_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/***
	 * This method decides which activity to launch next: the help screen on
	 * the first start or the first start of a new version, otherwise the login
	 * screen.
	 * 
	 */
	public void continueNavigation() {
		// Both flags must be true, so whichever call comes second triggers navigation.
		if (waitingTimeElapsed && serviceCatalogLoaded) {

			// Decide which activity to start next
			Intent intent;

			// Both first-start cases show the help screen.
			switch (checkAppStart()) {
			case FIRST_TIME_VERSION:
			case FIRST_TIME:
				intent = new Intent(this, HelpActivity.class);
				break;
			case NORMAL:
			default:

				intent = new Intent(this, LoginActivity.class);
				break;
			}

			startActivity(intent);
			// This call will remove any transition effect.
			overridePendingTransition(0, 0);

		}
	}

	/**
	 * Inits the custom action bar.
	 */
	private void initCustomActionBar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

		findViewById(R.id.headerMenuButton).setVisibility(View.INVISIBLE);

		setSupportActionBar(toolbar);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.weltara.serviceapp.networking.callbacks.ServiceCatalogManagerCallBack#serviceCatalogFetched
	 * ()
	 */
	@Override
	public void serviceCatalogFetched() {
		Log.d(LOG_TAG, "Service catalog could be loaded successfully!");
		// While an update is pending, serviceCatalogLoaded stays false and navigation never
		// proceeds from here.
		if (!App.getApp().hasUpdate()) {
			this.serviceCatalogLoaded = true;
			continueNavigation();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.weltara.serviceapp.networking.callbacks.ServiceCatalogManagerCallBack#onServiceCatalogError
	 * ()
	 */
	@Override
	public void onServiceCatalogError() {
		Log.e(LOG_TAG, "Service catalog could not be loaded, you need to have an internet connection");
		// Only a retry listener is passed, so this dialog offers no exit to login.
		DialogUtils.showNetworkErrorDialog(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				serviceCatalogManager.fetchServiceCatalog();

			}
		});
	}

	@Override
	public Activity getContext() {
		return this;
	}

}
