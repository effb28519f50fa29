/*
 * Runs the login flow, showing either a LoginFragment or a WebViewFragment for a URL in the
 * content frame and receiving login results as LoginMangerCallBack. An activated login saves the
 * terms checkbox to preferences and starts mailbox activation. fordwardToServiceScreen then opens
 * ServiceActivity and schedules a login status check every five minutes, which logs in again with
 * the stored password or logs out when the status is bad. It also acts as CordovaInterface,
 * supplying itself and a cached thread pool, with the result and message hooks left empty.
 */
package de.weltara.serviceapp.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.fragments.LoginFragment;
import de.weltara.serviceapp.fragments.WebViewFragment;
import de.weltara.serviceapp.networking.ActivateMailBoxTask;
import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.networking.NetworkUtil;
import de.weltara.serviceapp.networking.callbacks.LoginMangerCallBack;
import de.weltara.serviceapp.networking.callbacks.LogoutCallBack;
import de.weltara.serviceapp.utility.DialogUtils;
import de.weltara.serviceapp.utility.ui.FragmentManagingActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends ActionBarActivity
		implements FragmentManagingActivity, LoginMangerCallBack, CordovaInterface {
	/**
	 * When this intent extra is true, onCreate finishes the activity right away without setting up
	 * views.
	 */
	public static final String EXIT = "EXIT";
	private static final String TAG = LoginActivity.class.getName();

	private final int FRAGMENT_LOGIN = 1;
	private final int FRAGMENT_WEB = 2;
	private FrameLayout mContentFrameLayout;
	private View shadowView;
	private TextView mTitleView;
	private ImageView mHeaderLogo;
	private ProgressBar progressBar;

	public ImageView getmHeaderLogo() {
		return mHeaderLogo;
	}

	public TextView getmTitleView() {
		return mTitleView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Handed to Cordova through getThreadPool. Its threads are created on demand and reused.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	protected void attachBaseContext(final Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase)); // wrap the context
	}
	/**
	 * Default Lifecycle Callback
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_screen);
		if (this.getIntent().getBooleanExtra(EXIT, false)) {
			finish();
		} else {
			// Registered here because the dialog, re-login and logout callbacks take App's current
			// activity as their context.
			App.getApp().setCurrentActivity(this);

			this.mContentFrameLayout = (FrameLayout) findViewById(R.id.contentFrameLayout);
			this.progressBar = (ProgressBar) findViewById(R.id.login_progressBar);
			this.initCustomActionBar();
			this.selectLoginFragment(FRAGMENT_LOGIN, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the pending status check so it does not fire after the activity is destroyed.
		if (statusRunnable != null) {
			loginStatusHandler.removeCallbacks(statusRunnable);
		}
	}

	private void initCustomActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		mTitleView = (TextView) findViewById(R.id.headerTitleTextView);
		mHeaderLogo = (ImageView) findViewById(R.id.header_logo);
		findViewById(R.id.headerMenuButton).setVisibility(View.INVISIBLE);

		shadowView = findViewById(R.id.login_shadow);

		setSupportActionBar(toolbar);

	}

	public void setShadowViewVisible(int state) {
		this.shadowView.setVisibility(state);
	}

	/**
	 * Shows the login fragment or a web view fragment loading the given url
	 */
	@SuppressWarnings("ConstantConditions")
	private void selectLoginFragment(int fragmentNumber, String url) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Fragment newFragment = null;

		if (fragmentNumber == FRAGMENT_LOGIN) {
			newFragment = new LoginFragment();
		} else if (fragmentNumber == FRAGMENT_WEB) {
			newFragment = new WebViewFragment();
			Bundle arguments = new Bundle();
			arguments.putBoolean(WebViewFragment.BUNDLE_WEB_TYPE_SERVICE,
					fragmentNumber != FRAGMENT_WEB);
			arguments.putString(WebViewFragment.BUNDLE_WEB_URL,
					url);
			newFragment.setArguments(arguments);
		}

		// Each new fragment replaces the frame contents and goes on the back stack under its class
		// name. executePendingTransactions applies it at once, so currentLoginFragment, set last,
		// matches what is on screen. The url is only used for FRAGMENT_WEB.
		fragmentTransaction.replace(R.id.contentFrameLayout, newFragment).addToBackStack(newFragment.getClass().getName());

		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();

		currentLoginFragment = newFragment;
	}

	/**
	 * Tracked by hand and updated on every swap, on back and through setCurrentFragment.
	 * saveLoginDataToPreferences reads the checkbox only when this is a LoginFragment.
	 */
	private Fragment currentLoginFragment = null;

	@Override
	public void onBackPressed() {
		// The first fragment is on the back stack too, so a count of 1 means only it is left.
		// Popping it would empty the frame, so the activity finishes instead. After a pop, the
		// fragment now shown is read back from the frame.
		if (getFragmentManager().getBackStackEntryCount() > 1) {
			getFragmentManager().popBackStackImmediate();
			currentLoginFragment = getFragmentManager().findFragmentById(R.id.contentFrameLayout);
		} else {
			finish();
		}
	}

	@Override
	public Fragment getCurrentFragment() {
		return currentLoginFragment;
	}

	@Override
	public void setCurrentFragment(Fragment currentFragment) {
		this.currentLoginFragment = currentFragment;
	}

	/**
	 * we've received the login response from the service vm
	 *
	 * @param loginStatus
	 */
	@Override
	public void loginFinished(int loginStatus, JSONObject loginResponse) {

		this.progressBar.setVisibility(View.INVISIBLE);
		// account is valid, activate the mailbox before switching to the main screen
		if (loginStatus == LoginManager.LOGIN_ACTIVATED) {
			saveLoginDataToPreferences();
			activateMailbox();
		} else if (loginStatus == LoginManager.LOGIN_FAILED) {
			DialogUtils.closeDialog();
			// Stays empty if the response has no message string, so the dialog then shows empty
			// text.
			String message = "";
			try {
				message = loginResponse.getString(LoginManager.MESSAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			DialogUtils.showOneButtonDialogWithNoAction(message);
			// With the password emptied, loginStatusFinished skips re-login and logs out instead.
			LoginManager.getInstance().setPassword("");

		} else if (loginStatus == LoginManager.LOGIN_INTERACTION) {
			try {
				String url = loginResponse.getString(LoginManager.URL);
				// An empty URL is turned into a JSONException, so it takes the same error path as
				// a missing one.
				if (TextUtils.isEmpty(url)) {
					throw new JSONException("error");
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);

			} catch (JSONException e) {
				DialogUtils.closeDialog();
				DialogUtils.showOneButtonDialogWithNoAction("Fehler.");
			}
		} else if (loginStatus == LoginManager.LOGIN_REGISTERED) {
			// save shared settings to presets
			saveLoginDataToPreferences();

			// For a registered but not yet activated account, the activation link from ConfigStore
			// opens in the web fragment after the terms choice is saved.
			String url = ConfigStore.getInstance().getLink(ConfigStore.LINK_ACTIVATE);

			// forward to terms an conditions
			selectLoginFragment(FRAGMENT_WEB,
					NetworkUtil.wrapURL(url));
		}
	}

	/**
	 * Shows the progress bar while ActivateMailBoxTask runs with this activity.
	 * fordwardToServiceScreen hides the bar again.
	 */
	public void activateMailbox() {
		this.progressBar.setVisibility(View.VISIBLE);
		new ActivateMailBoxTask(this).execute();
	}

	/**
	 * Schedules the first status check before opening ServiceActivity. This activity is not
	 * finished here, so its handler keeps the check alive.
	 */
	public void fordwardToServiceScreen() {
		startBackgroundLoginStatusCheck();

		this.progressBar.setVisibility(View.INVISIBLE);

		Intent intent = new Intent(getContext(), ServiceActivity.class);
		startActivity(intent);
	}

	/**
	 * called from login fragment when terms and conditions are within the url
	 * and we need to open them
	 *
	 * @param url
	 */
	public void openTermsConditions(String url) {
		// forward to terms an conditions
		selectLoginFragment(FRAGMENT_WEB,
				NetworkUtil.wrapURL(url));
	}

	private void saveLoginDataToPreferences() {
		SharedPreferences settings = getApplication().getSharedPreferences(LoginFragment.SETTINGS_LOGIN, MODE_PRIVATE);

		// Only a LoginFragment has the terms checkbox, so on any other fragment nothing is
		// written.
		if (this.currentLoginFragment instanceof LoginFragment) {
			settings.edit()
					.putBoolean(LoginFragment.PREFERENCES_TERMS,
							((LoginFragment) this.currentLoginFragment).getCheckBoxTermsConditions().isChecked())
					.commit();
		}

	}

	@Override
	public void loginStatusFinished(final int status, final JSONObject object) {
		Log.d(TAG, "login status call: " + status);
		if (status == LoginManager.LOGIN_ACTIVATED) {
			startBackgroundLoginStatusCheck();
		} else if (status == LoginManager.LOGIN_FAILED
				&& !TextUtils.isEmpty(LoginManager.getInstance().getPassword())) {
			// try re-login
			LoginManager.getInstance().login(new LoginMangerCallBack() {

				@Override
				public void loginFinished(int loginStatus, JSONObject loginResponse) {
					if (loginStatus == LoginManager.LOGIN_ACTIVATED) {
						saveLoginDataToPreferences();
						startBackgroundLoginStatusCheck();
					} else {
						loginStatusError();
					}
				}

				@Override
				public void loginStatusFinished(int loginStatus, JSONObject loginStatusResponse) {

				}

				@Override
				public Activity getContext() {
					return App.getApp().getCurrentActivity();
				}
			});
		} else {
			loginStatusError();
		}
	}

	/**
	 * Logs out, then shows a one-button dialog. Its OK restarts LoginActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing LoginActivity are removed, and
	 * overridePendingTransition(0, 0) suppresses the transition animation.
	 */
	private void loginStatusError() {
		// error case, just logout
		LoginManager.getInstance().logout(new LogoutCallBack() {

			@Override
			public Activity getContext() {
				return App.getApp().getCurrentActivity();
			}

			@Override
			public void logoutFinished(LoginManager caller, int status) {
				DialogUtils.showGenericDialog("Sie wurden ausgeloggt, bitte versuchen Sie sich erneut einzuloggen.", "Fehler", "Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
					}
				}, null, null);
			}
		});
	}

	@Override
    public Activity getContext() {
        return this;
    }

	/**
	 * At most one status check is pending, because startBackgroundLoginStatusCheck cancels the
	 * previous one before posting a new one.
	 */
	private Runnable statusRunnable;
	/**
	 * Bound to the thread that creates the activity, so the posted check runs on that thread.
	 */
	private Handler loginStatusHandler = new Handler();

	public void startBackgroundLoginStatusCheck() {
		// start session check for login
		if (statusRunnable != null) {
			loginStatusHandler.removeCallbacks(statusRunnable);
		}

		statusRunnable = new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().requestLoginStatus(LoginActivity.this);
			}
		};
		// 300000 ms is 5 minutes. Each post runs once and is only scheduled again when
		// loginStatusFinished sees LOGIN_ACTIVATED.
		loginStatusHandler.postDelayed(statusRunnable, 300000);
	}

	/**
	 * Left empty, so activity results are not passed on to plugins and setActivityResultCallback
	 * stores nothing.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
