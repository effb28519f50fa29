package de.weltara.serviceapp.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.adapter.ServiceAdapter;
import de.weltara.serviceapp.data.builders.ServiceBuilder;
import de.weltara.serviceapp.data.model.Category;
import de.weltara.serviceapp.data.model.FavoriteItem;
import de.weltara.serviceapp.data.model.HelpItem;
import de.weltara.serviceapp.data.model.LogoutItem;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.model.StructureItem;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.data.stores.ServiceDataStore;
import de.weltara.serviceapp.fragments.FavoriteFragment;
import de.weltara.serviceapp.fragments.HelpOverviewFragment;
import de.weltara.serviceapp.fragments.ServiceListViewFragment;
import de.weltara.serviceapp.fragments.WebViewFragment;
import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.networking.ResourceLoaderTask;
import de.weltara.serviceapp.networking.ServiceCatalogManager;
import de.weltara.serviceapp.networking.callbacks.LogoutCallBack;
import de.weltara.serviceapp.networking.callbacks.ResourceLoaderCallback;
import de.weltara.serviceapp.networking.callbacks.ServiceCatalogManagerCallBack;
import de.weltara.serviceapp.utility.DialogUtils;
import de.weltara.serviceapp.utility.ui.FragmentManagingActivity;
import de.weltara.serviceapp.utility.ui.MenuManagingActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity for the display of the main structure of the service part. The
 * activity displays the side menu and contains all display and menu logic.
 * 
 */
public class ServiceActivity extends ActionBarActivity implements
		FragmentManagingActivity, CordovaInterface,
		ServiceCatalogManagerCallBack, MenuManagingActivity {

	/** The drawer navigation button. */
	private ImageView drawerNavButton;
	/**
	 * Tag for this class's log lines.
	 */
	private static String TAG = ServiceActivity.class.getSimpleName();

	/** The progress bar. */
	private ProgressBar progressBar;
	/**
	 * Cordova plugin that receives the next onActivityResult. It is set by either
	 * startActivityForResult overload or by setActivityResultCallback.
	 */
	private CordovaPlugin activityResultCallback;
	private boolean activityResultKeepRunning;
	private boolean keepRunning;

	/** The drawer shadow layout. */
	private RelativeLayout drawerShadowLayout;

	/**
	 * Gets the progress bar.
	 * 
	 * @return the progress bar
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/** The main structure from the data store for the menu. */
	private StructureItem mDataModel;

	/** The ID of the data model. */
	private String mDataModelId;

	/** The drawer layout. */
	private DrawerLayout mDrawerLayout;

	/** The menu list view. */
	private ListView mMenuListView;

	/** The title. */
	private TextView mTitleView;

	/** The header logo. */
	private ImageView headerLogo;

	/** The Content frame layout. */
	private FrameLayout mContentFrameLayout;

	/** The service catalog manager. */
	private ServiceCatalogManager serviceCatalogManager;

	/** The thread pool. */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/** Indicates whether the logout alert was already shown on back press. */
	private boolean logoutAlertShowed = false;

	/** The menu list view on item click listener. */
	private AdapterView.OnItemClickListener menuListViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes straight into mDataModel's subitems. That is the same list
			// handed to the ServiceAdapter, so rows and items line up.
			selectMenuItemAtIndex(mDataModel.getSubitems().get(position), true);
		}
	};

	/** The fragment currently shown in the content frame. */
	private Fragment mCurrentMenuItemFragment = null;

	/** Sometimes we need the main webview to be automatically closed. */
	private boolean forceCloseWebview = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context before any layout is inflated, so Calligraphy can apply its fonts
		// to every view of this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_screen);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		// The listener reads drawerShadowLayout and drawerNavButton, which are assigned further
		// down and in initCustomActionBar. Those assignments must stay in onCreate.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View v, float progress) {

				// Under 10% open, the drawer counts as closed. For example, 0.05 hides the shadow
				// and shows the closed icon, while 0.1 shows both open.
				if (progress < 0.1f) {
					drawerShadowLayout.setVisibility(RelativeLayout.INVISIBLE);
					drawerNavButton
							.setImageDrawable(getResources().getDrawable(
									R.drawable.drawer_closed));
				} else if (progress >= 0.1f) {
					drawerShadowLayout.setVisibility(RelativeLayout.VISIBLE);
					drawerNavButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.drawer_open));
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

		drawerShadowLayout = (RelativeLayout) findViewById(R.id.drawer_shadow_layout);
		mMenuListView = (ListView) findViewById(R.id.menuListView);

		progressBar = (ProgressBar) findViewById(R.id.service_progressBar);
		mContentFrameLayout = (FrameLayout) findViewById(R.id.contentFrameLayout);
		// The built-in scrim is switched off because drawerShadowLayout does the shading.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);

		initCustomActionBar();

		// Stays visible until selectMenuItemAtIndex or onError hides it.
		progressBar.setVisibility(View.VISIBLE);

		// init and start the fetching of the servicecatalog in the background
		serviceCatalogManager = new ServiceCatalogManager(this);

		// The fetch runs in the background. serviceCatalogFetched calls initializeResources again
		// when no update is pending, so the menu and first fragment can be set up twice.
		serviceCatalogManager.fetchServiceCatalog();

		initializeResources();

		App.getApp().setCurrentActivity(this);

		// init cordova with this activity
		Config.init(this);
	}

	/**
	 * Inits the custom action bar.
	 */
	private void initCustomActionBar() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		mTitleView = (TextView) findViewById(R.id.headerTitleTextView);
		headerLogo = (ImageView) findViewById(R.id.header_logo);
		drawerNavButton = (ImageView)findViewById(R.id.headerMenuButton);

		setSupportActionBar(toolbar);

		findViewById(R.id.headerMenuButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleMenu(v);
					}
				});

	}

	/**
	 * Initializes the data model and list view for the menu.
	 */
	private void initDataModelAndListView() {
		// dataModelId as an intent parameter
		Intent intent = getIntent();
		// initializeResources writes BASIC_DATA_ID under this key first, so that id is read here.
		mDataModelId = intent.getStringExtra(ServiceDataStore.DATA_MODEL_KEY);

		mDataModel = ServiceDataStore.getDataStore()
				.getDataModel(mDataModelId);

		// With no model or no subitems, the menu stays empty and the progress bar keeps showing.
		// get(0) below expects at least one subitem.
		if (mDataModel != null && mDataModel.getSubitems() != null) {
			// the title is the name of the data model
			setTitle(mDataModel.getDisplayName());

			/* creating the menu adapter */
			mMenuListView.setAdapter(new ServiceAdapter(this, mDataModel
					.getSubitems(), true));

			// Set the list's click listener
			mMenuListView.setOnItemClickListener(menuListViewOnItemClickListener);

			// select the first menu item
			selectMenuItemAtIndex(mDataModel.getSubitems().get(0), true);

		} else {
			Log.w(TAG, "dataModel is null");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.ActionBarActivity#setTitle(java.lang.CharSequence )
	 */
	@Override
	public void setTitle(CharSequence title) {
		// A null title shows the header logo in place of the text. super.setTitle still runs,
		// keeping the window title for accessibility.
		if (title == null) {
			mTitleView.setVisibility(View.INVISIBLE);
			headerLogo.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setText(title);
			mTitleView.setVisibility(View.VISIBLE);
			headerLogo.setVisibility(View.INVISIBLE);
		}
		// for accessibility
		super.setTitle(title);
	}

	/**
	 * Default Back-Button behavior: if the menu is opened, then it should be
	 * closed. If the menu is closed and the webview is in the middle of a
	 * browsing history sequence (i.e. there is a "history.goBack" available)
	 * then the webview should show the previous URL. If there is no such "back"
	 * available on the webview, then the structure goes back one level of the
	 * hierarchy. If there is no such element in the hierarchy, go back to the
	 * login screen.
	 */
	@Override
	public void onBackPressed() {
		// Order: close the drawer, then webview history, then the fragment back stack, then a
		// two-press exit to login.
		if (mDrawerLayout.isDrawerOpen(mMenuListView)) {
			closeMenu();
		} else {
			boolean backHandled = false;
			Fragment fragment = getCurrentFragment();
			// forceCloseWebview skips webview history for one press only, since it is cleared
			// right after whatever happens.
			if (fragment instanceof WebViewFragment && !forceCloseWebview) {
				backHandled = ((WebViewFragment) fragment).onBackPressed();
			}
			forceCloseWebview = false;
			if (!backHandled) {
				// More than one entry is needed because the bottom entry is the current root
				// screen, which stays in place.
				if (getFragmentManager().getBackStackEntryCount() > 1) {
					getFragmentManager().popBackStackImmediate();
					// getCurrentFragment returns null until the next selection or
					// setCurrentFragment.
					mCurrentMenuItemFragment = null;
					logoutAlertShowed = false;
				} else {
					// The first press at the bottom only shows a toast and arms the flag. A second
					// consecutive press opens login with EXIT. Any other navigation disarms the
					// flag.
					if (logoutAlertShowed) {
						Intent intent = new Intent(this, LoginActivity.class);
						// CLEAR_TOP finishes the activities above an existing LoginActivity in the
						// task, this one included.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(LoginActivity.EXIT, true);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else {
						logoutAlertShowed = true;
						Toast toast = Toast.makeText(getActivity(),
								R.string.logout_alert, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			} else {
				logoutAlertShowed = false;
			}
		}
	}

	/**
	 * This method is used for opening and closing the side menu with the menu
	 * hamburger button.
	 * 
	 * @param v
	 *            The view that called this ActionListener.
	 */
	public void toggleMenu(View v) {
		if (mDrawerLayout.isDrawerOpen(mMenuListView)) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/**
	 * Open the menu if it's closed.
	 */
	private void openMenu() {
		if (!mDrawerLayout.isDrawerOpen(mMenuListView)) {
			mDrawerLayout.openDrawer(mMenuListView);
		}
	}

	/**
	 * Close menu.
	 */
	private void closeMenu() {
		if (mDrawerLayout.isDrawerOpen(mMenuListView)) {
			mDrawerLayout.closeDrawer(mMenuListView);
		}
	}

	/**
	 * Select menu item at the specified index. This method is called by
	 * onItemClick.
	 * 
	 * @param selectedStructureItem
	 *            The structure item, which is contained in
	 *            {@link ServiceAdapter}'s data model at the specified
	 *            position. The cast varies thereby at the type of the
	 *            StructureItem:<br>
	 *            FavoriteItem -> {@link de.weltara.serviceapp.data.model.FavoriteItem}<br>
	 *            Category ->{@link de.weltara.serviceapp.data.model.Category}
	 *            <br>
	 *            Service ->{@link de.weltara.serviceapp.data.model.Service}
	 *            <br>
	 * @param entryFromDrawer
	 *            True if selecting from the nested menu drawer, false if back
	 *            navigation in app
	 */
	public void selectMenuItemAtIndex(StructureItem selectedStructureItem,
			boolean entryFromDrawer) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// Creating an argument package for the following fragments
		Bundle args;
		Fragment selectedMenuItemFragment;

		// On every early return the transaction begun above is never committed, so it has no
		// effect.
		if (selectedStructureItem instanceof LogoutItem) {
			// if logout go back to startScreen
			closeMenu();
			logout();
			return;
		} else {

			if (selectedStructureItem instanceof Category) {
				selectedMenuItemFragment = new ServiceListViewFragment();
			} else if (selectedStructureItem instanceof FavoriteItem) {
				selectedMenuItemFragment = new FavoriteFragment();

			} else if (selectedStructureItem instanceof HelpItem
					|| (selectedStructureItem instanceof Service && ((Service) selectedStructureItem)
							.getServiceType() == Service.ServiceType.SERVICE_TYPE_HELP)) {
				// show the HelpOverviewFragment if the Item is of the Type
				// HelpItem OR if the selectedStructureItem ist of the Type
				// Service and the property ServiceType is SERVICE_TYPE_HELP
				selectedMenuItemFragment = new HelpOverviewFragment();
				((HelpOverviewFragment) selectedMenuItemFragment)
						.setOnStart(false);
			} else {

				// Any other non-Service type is logged and ignored, leaving the shown fragment
				// unchanged.
				if (!(selectedStructureItem instanceof Service)) {
					Log.w(TAG, "type not found");
					return;
				}

				/*
				 * If Service-ServiceType == SERVICE_TYPE_EXTERN open the link
				 * in the browser.
				 */
				if (!TextUtils.isEmpty(((Service) selectedStructureItem)
						.getUrl())) {

					// External services and dial services leave the app without touching the back
					// stack. A Service with an empty URL always falls through to WebViewFragment,
					// whatever its type.
					if (((Service) selectedStructureItem).getServiceType() == Service.ServiceType.SERVICE_TYPE_EXTERN) {

						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(((Service) selectedStructureItem)
												.getUrl()));
						startActivity(browserIntent);
						return;
					} else if (((Service) selectedStructureItem)
							.getServiceType() == Service.ServiceType.SERVICE_TYPE_PHONE) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						String number = ((Service) selectedStructureItem)
								.getUrl();

						// ACTION_DIAL needs a tel: URI. For example, "12345" becomes "tel:12345",
						// while "tel:12345" is kept as is.
						if (!number.startsWith("tel:")) {
							number = "tel:" + number;
						}
						intent.setData(Uri.parse(number));
						// Checks that a dialer exists before starting it. startActivity with no
						// matching activity would throw ActivityNotFoundException.
						final List<ResolveInfo> callAppsList = getPackageManager()
								.queryIntentActivities(intent, 0);

						if (callAppsList.size() > 0) {
							startActivity(intent);
							return;
						} else {
							// no phone available
							DialogUtils
									.showOneButtonDialogWithNoAction(getString(R.string.phone_not_avalaible));
							return;
						}

					}

				}

				// normal case: starting the web view fragment
				selectedMenuItemFragment = new WebViewFragment();
			}

			// Creating an argument package for the fragment
			// with the datamodel and the datamodelId
			args = new Bundle();
			// Only ids are passed. The fragment resolves the model and item through
			// ServiceDataStore.
			args.putString(ServiceDataStore.DATA_MODEL_KEY, mDataModelId);
			args.putString(StructureItem.STRUCTURE_ITEM_KEY,
					selectedStructureItem.getId());

			if (selectedStructureItem instanceof Service) {

				// Set for every Service, including help-type services shown in
				// HelpOverviewFragment.
				args.putBoolean(WebViewFragment.BUNDLE_WEB_TYPE_SERVICE, true);

			}
			selectedMenuItemFragment.setArguments(args);

			// change fragment
			fragmentTransaction.replace(R.id.contentFrameLayout,
					selectedMenuItemFragment);

			// Example: with 3 entries, 2 are popped and the root stays; for favorites all 3 are
			// popped. With 0 entries the count is -1 and the loop does nothing.
			if (entryFromDrawer || selectedStructureItem instanceof FavoriteItem) {

				/*
				 * Pop the back stack down to its first entry (completely for
				 * favorites) to prevent the list from increasing every time a
				 * user clicks a menu item, but only do this if the selection
				 * was from the drawer menu - if it is back navigation in app we
				 * do not want to remove anything.
				 */
				int numDeletes = fragmentManager.getBackStackEntryCount() - 1;
				if (selectedStructureItem instanceof FavoriteItem) {
					numDeletes += 1;
				}
				for (int i = 0; i < numDeletes; i++) {
					// popBackStack only queues. The pops run before the commit below, so the new
					// entry lands on the trimmed stack.
					fragmentManager.popBackStack();
				}

				closeMenu();
			}

			// The back stack entry is named by the item id.
			fragmentTransaction.addToBackStack(selectedStructureItem.getId());
			fragmentTransaction.commit();
			// Runs the queued pops and the replace now, so the fragment is in place before
			// mCurrentMenuItemFragment is set.
			fragmentManager.executePendingTransactions();

			// remove every transition effect
			overridePendingTransition(0, 0);

			// Hides the startup spinner once the first selection is shown.
			progressBar.setVisibility(View.INVISIBLE);

			// remember the current Fragment so we can refocus to it later
			mCurrentMenuItemFragment = selectedMenuItemFragment;

		}
	}

	/**
	 * Logout.
	 */
	private void logout() {
		// The spinner stays until the login screen starts. Login opens whatever status
		// logoutFinished receives.
		progressBar.setVisibility(View.VISIBLE);
		LoginManager.getInstance().logout(new LogoutCallBack() {

			@Override
			public void logoutFinished(LoginManager lm, int status) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}

			@Override
			public Activity getContext() {
				return ServiceActivity.this;
			}

		});
	}

	@Override
	public Fragment getCurrentFragment() {
		return mCurrentMenuItemFragment;
	}

	@Override
	public void setCurrentFragment(Fragment currentFragment) {
		this.mCurrentMenuItemFragment = currentFragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.weltara.serviceapp.networking.callbacks.
	 * ServiceCatalogManagerCallBack#serviceCatalogFetched()
	 */
	@Override
	public void serviceCatalogFetched() {

		// activate next part
		if (!App.getApp().hasUpdate()) {
			// While an update is pending, resources are not initialized from here.
			initializeResources();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.weltara.serviceapp.networking.callbacks.ServiceCatalogManagerCallBack
	 * #getContext()
	 */
	@Override
	public Activity getContext() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.weltara.serviceapp.networking.callbacks.
	 * ServiceCatalogManagerCallBack#onServiceCatalogError()
	 */
	@Override
	public void onServiceCatalogError() {
		// Retry fetches the catalog again. The other button logs out through onError.
		DialogUtils
				.showNetworkErrorDialog(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						serviceCatalogManager.fetchServiceCatalog();

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onError();
					}
				});
	}

	/**
	 * Initialize resources.
	 */
	public void initializeResources() {

		// next activity get the parameters for the first fragment:
		getIntent().putExtra(ServiceDataStore.DATA_MODEL_KEY,
				ServiceBuilder.BASIC_DATA_ID);
		// These ids are written into this activity's own intent, which initDataModelAndListView
		// reads.
		getIntent().putExtra(StructureItem.STRUCTURE_ITEM_KEY,
				ServiceBuilder.ROOT_ID);

		// load cordova plugins, only on Android 4.4 (API 19)
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
				&& !TextUtils.isEmpty(ConfigStore.getInstance().getCordovaUrl())) {
			// Loads the Cordova resource only on API 19 with a configured URL. loadResources runs
			// afterwards either way, and an empty result keeps the stored value.
			new ResourceLoaderTask(new ResourceLoaderCallback() {
				@Override
				public void resourceLoaded(String resource) {
					if (!TextUtils.isEmpty(resource)) {
						ConfigStore.getInstance().setCordova(resource);
					}
					loadResources();
				}
			}).execute(ConfigStore.getInstance().getCordovaUrl());
		} else {
			loadResources();
		}
	}

	/**
	 * Load resources. These are normally JS and CSS resources which are merged
	 * with the JS and CSS resources in the webview
	 */
	private void loadResources() {
		// load js from online
		if (ConfigStore.getInstance().resourcesNeedToLoad()
				&& !TextUtils.isEmpty(ConfigStore.getInstance().getJsUrl())) {
			// Chain: JS, then CSS, then menu setup. Each step goes on after an empty download, so
			// a failed load never blocks the menu, and the menu is built once per call.
			new ResourceLoaderTask(new ResourceLoaderCallback() {
				@Override
				public void resourceLoaded(String resource) {
					if (!TextUtils.isEmpty(resource)) {
						ConfigStore.getInstance().setJs(resource);
					}
					// load css from online
					if (!TextUtils
							.isEmpty(ConfigStore.getInstance().getCssUrl())) {
						new ResourceLoaderTask(new ResourceLoaderCallback() {
							@Override
							public void resourceLoaded(String resource) {
								if (!TextUtils.isEmpty(resource)) {
									ConfigStore.getInstance().setCss(resource);
								}
								initDataModelAndListView();
							}
						}).execute(ConfigStore.getInstance().getCssUrl());
					} else {
						// or activate next part
						initDataModelAndListView();
					}
				}
			}).execute(ConfigStore.getInstance().getJsUrl());
		} else {
			// or activate next part
			initDataModelAndListView();
		}

	}

	/**
	 * Call this function if an error occurred during startup and user must be
	 * brought back to the login screen.
	 */
	public void onError() {
		// Hides the spinner and drawer, then logs out, which ends on the login screen.
		progressBar.setVisibility(View.INVISIBLE);
		closeMenu();
		logout();
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		activityResultCallback = command;
		// The previous keepRunning value is kept. It is turned off only when a plugin started the
		// activity.
		activityResultKeepRunning = this.keepRunning;

		// If multitasking turned on, then disable it for activities started
		// from
		// plugins
		if (command != null) {
			this.keepRunning = false;
		}

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The callback is not cleared after delivery, so later results reach the same plugin until
		// it is replaced.
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// No plugin messages are handled.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		// One cached pool shared by all Cordova plugins of this activity.
		return threadPool;
	}

	@Override
	public void showBackButton() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void hideBackButton() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the toolbar's up button goes back as the back key does
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Enables forcing the main webview to close on the next back press
	public void setForceCloseWebview(boolean forceCloseWebview) {
		// Consumed by the next onBackPressed, which resets it.
		this.forceCloseWebview = forceCloseWebview;
	}
}
