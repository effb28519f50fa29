/*
 * Hosts a Cordova web view inside a fragment and loads one page chosen from the fragment
 * arguments: either a Service found in the data store, or a plain URL with a title, which also
 * drives the login screen's activation flow. onCreateView wires the custom clients, the whitelist
 * and the settings, then calls loadUrlWithConnectionCheck. That method posts a 30-second check
 * that reads isPageLoadedComplete, which the page callbacks reset and set. The web client
 * intercepts confirmation URLs, PDFs, downloads and a loader stylesheet, and injects script after
 * each page. The chrome client opens a file or camera chooser whose result comes back through
 * onActivityResult to the stored callback.
 */
package de.weltara.serviceapp.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.request.StringRequest;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.CustomCordovaWebView;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.model.StructureItem;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.data.stores.ServiceDataStore;
import de.weltara.serviceapp.networking.DownloadTask;
import de.weltara.serviceapp.networking.NetworkUtil;
import de.weltara.serviceapp.networking.requests.RequestListener;
import de.weltara.serviceapp.utility.DialogUtils;
import de.weltara.serviceapp.utility.ui.MenuManagingActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.Whitelist;

/**
 * The flags, URLs and pending callbacks below are plain fields shared by the fragment and its two
 * inner client classes, which read and write them from web callbacks.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment {

	/**
	 * the web view
	 */
	private CustomCordovaWebView mWebView;

	/**
	 * the progress bar for loading the webview
	 */
	public ProgressBar mProgressBar;

	/**
	 * Argument key for the page URL; onCreateView reads it only when the host is a LoginActivity.
	 */
	public static final String BUNDLE_WEB_URL = "web_url";

	/**
	 * Argument key for the title of non-service pages; a missing key falls back to "Web".
	 */
	public static final String BUNDLE_WEB_TITLE = "web_title_property";

	/**
	 * Argument key for a boolean; when true, the URL, confirmation pattern and message come from a
	 * Service found via the data model and structure item keys.
	 */
	public static final String BUNDLE_WEB_TYPE_SERVICE = "web_type_property";

	private static final String TAG = WebViewFragment.class.getSimpleName();

	/**
	 * Stays null for plain pages; onBackPressed uses its isCanGoBack flag to decide how far back
	 * to go.
	 */
	private Service mService;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_webview_screen, container,
				false);
		mWebView = (CustomCordovaWebView) view.findViewById(R.id.webView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.webview_loader_progressBar);
		mProgressBar.setVisibility(View.VISIBLE);

		// The host activity must implement CordovaInterface or these casts throw. The clients are
		// built first so the same instances go to init and are also set on the view.
		mWebViewClient = new CustomCordovaWebViewClient((CordovaInterface) getActivity(), mWebView);
		mWebChromeClient = new CustomCordovaChromeClient((CordovaInterface) getActivity(), mWebView);
		// Only the wrapped production URL is whitelisted, and the same list object is passed for
		// both whitelist parameters.
		Whitelist whiteList = new Whitelist();
		whiteList.addWhiteListEntry(NetworkUtil.wrapURL(getString(R.string.url_prod)), true);
		mWebView.init((CordovaInterface) getActivity(), mWebViewClient, mWebChromeClient, null, whiteList, whiteList, new CordovaPreferences());
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSaveFormData(true);
		if(getActivity() instanceof ServiceActivity){
			mWebView.setServiceActivity((ServiceActivity) getActivity());
		}


		// The fragment must be created with arguments; with a null bundle the first read below
		// throws.
		final Bundle bundle = getArguments();

		// On the login screen the URL comes from the arguments and the header changes. When that
		// URL equals the wrapped activation link, confirmationSubURL becomes the wrapped
		// activation-OK link, which shouldOverrideUrlLoading then treats as a regex.
		if (getActivity() instanceof LoginActivity) {
			initialUrl = bundle.getString(BUNDLE_WEB_URL, "");
			((LoginActivity) getActivity()).setShadowViewVisible(View.VISIBLE);
			((LoginActivity) getActivity()).getmHeaderLogo().setVisibility(View.INVISIBLE);
			((LoginActivity) getActivity()).getmTitleView().setVisibility(View.VISIBLE);
			String activationUrl = ConfigStore.getInstance()
					.getLink(ConfigStore.LINK_ACTIVATE);
			String activationOkUrl = ConfigStore.getInstance()
					.getLink(ConfigStore.LINK_ACTIVATE_OK);
			if (initialUrl.equals(NetworkUtil.wrapURL(activationUrl))) {
				((LoginActivity) getActivity()).getmTitleView()
						.setText(getString(R.string.login_terms_activation));
				confirmationSubURL = NetworkUtil.wrapURL(activationOkUrl);
			} else {
				((LoginActivity) getActivity()).getmTitleView()
						.setText(getString(R.string.login_terms_condition));
			}
		}

		// A service page replaces any URL set above. If the data model or service is missing, only
		// a warning is logged and nothing loads, so the progress bar stays visible.
		boolean serviceWebViewType = bundle.getBoolean(BUNDLE_WEB_TYPE_SERVICE, false);
		if (serviceWebViewType) {
			String dataModelId = bundle.getString(ServiceDataStore.DATA_MODEL_KEY);
			StructureItem dataModel = ServiceDataStore.getDataStore().getDataModel(dataModelId);
			if (dataModel != null) {
				mService = dataModel.getItem(bundle.getString(StructureItem.STRUCTURE_ITEM_KEY),
						Service.class);
				if (mService != null) {
					initialUrl = NetworkUtil.wrapURL(mService.getUrl());
					confirmationSubURL = mService.getConfirmationSubstring();
					confirmationMessage = mService.getConfirmationMessage();
					getActivity().setTitle(mService.getDisplayName());
					loadUrlWithConnectionCheck(initialUrl);
				} else {
					Log.w(TAG, "service not found");
				}
			} else {
				Log.w(TAG, "dataModel is null");
			}
		} else {
			// A plain page loads initialUrl, which only the login branch above sets from the
			// arguments.
			getActivity().setTitle(
					bundle.getString(BUNDLE_WEB_TITLE, "Web"));
			loadUrlWithConnectionCheck(initialUrl);
		}
		return view;
	}


	/**
	 * The URL first loaded; shouldOverrideUrlLoading also compares against it to detect leaving
	 * the activation page.
	 */
	public String initialUrl;

	/**
	 * Used as a regex, not as a substring. A navigation URL containing a match is fetched by a
	 * separate GET request instead of being loaded.
	 */
	public String confirmationSubURL;

	public String confirmationMessage;

	/**
	 * While true, onPageFinished leaves the progress bar visible; forwardToStartScreen clears it.
	 */
	public boolean mForceShowingProgressBar = false;
	/**
	 * Holds only the check posted by the latest loadUrlWithConnectionCheck call, so onStop cancels
	 * that one alone.
	 */
	private Runnable urlLoadedRunnable;
	/**
	 * onPageStarted resets it and onPageFinished sets it; the timeout check reads it to see
	 * whether any page finished.
	 */
	private boolean isPageLoadedComplete = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the timeout check runs
	 * there.
	 */
	private Handler mHandler = new Handler();


	/**
	 * Carries a request's URL and kind to RequestListener; the one-argument constructor marks the
	 * request unspecified.
	 */
	public class ConnectionConfiguration{
		private String url;
		private RequestType requestType;

		public ConnectionConfiguration(String url) {
			this.url = url;
			requestType = RequestType.REQUEST_TYPE_UNSPECIFIED;
		}

		public ConnectionConfiguration(String url, RequestType requestType){
			this.url = url;
			this.requestType = requestType;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public RequestType getRequestType() {
			return requestType;
		}

		public void setRequestType(RequestType requestType) {
			this.requestType = requestType;
		}
	}

	/**
	 * Tags a ConnectionConfiguration; this class creates only the confirmation tag.
	 */
	public enum RequestType{
		REQUEST_TYPE_UNSPECIFIED,
		REQUEST_TYPE_CONFIRMATION
	}

	/**
	 * Offline, only the error dialog is shown. Online, the page loads and a check is posted 30 000
	 * ms later. It stops loading and shows the error only if no page has finished and the view
	 * still shows exactly this URL, so a redirect to another URL suppresses it. Each call posts
	 * its own check.
	 */
	public void loadUrlWithConnectionCheck(final String url){
		if (NetworkUtil.isConnected(getActivity())) {
			mProgressBar.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
			urlLoadedRunnable = new Runnable() {
				@Override
				public void run() {
					if(!isPageLoadedComplete&&url.equals(mWebView.getUrl())) {
						mWebView.stopLoading();
						DialogUtils.showServiceLoadingError(url, WebViewFragment.this);
					}
				}
			};
			mHandler.postDelayed(urlLoadedRunnable, 30000);
		} else {
			DialogUtils.showServiceLoadingError(url, this);
		}
	}

	/**
	 * Returns true when the web view handled back itself, false to let the host act. The web view
	 * acts only when it has history and the current page is not a service entry page. For services
	 * with isCanGoBack, that is any URL containing step=inbox.html, or the bonus overview URL
	 * without the bonus alias.
	 */
	public boolean onBackPressed() {
		boolean systemBack = false;
		if (mWebView != null && mWebView.canGoBack()) {
			WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
			if (webBackForwardList.getSize() > 1
					&& !(mService != null && mService.isCanGoBack() && (
					webBackForwardList.getCurrentItem().getUrl().contains("step=inbox.html")
							|| webBackForwardList.getCurrentItem().getUrl().contains(
							getString(R.string.url_bonus_overview)) && !webBackForwardList.getCurrentItem().getUrl().contains(getString(R.string.url_bonus_alias))
			)))
			{
				if (mService != null && mService.isCanGoBack()) {
					// Jumps back by the current index, to the first history entry; at index 3 this
					// is goBackOrForward(-3).
					mWebView.goBackOrForward(-webBackForwardList.getCurrentIndex());
					systemBack = true;
				} else {
					// Otherwise it steps back once, unless the two URLs match once both are cut at
					// webflowTrace. For example, a.do?x=1&webflowTrace=5 and
					// a.do?x=1&webflowTrace=4 match, so the host handles back.
					String currentUrl = webBackForwardList.getCurrentItem().getUrl();
					String previousUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()-1).getUrl();
					// The cut happens only when both URLs contain the marker; otherwise they are
					// compared whole.
					if(currentUrl.indexOf("webflowTrace")!=-1&&previousUrl.indexOf("webflowTrace")!=-1){
						currentUrl = currentUrl.substring(0, currentUrl.indexOf("webflowTrace"));
						previousUrl = previousUrl.substring(0,previousUrl.indexOf("webflowTrace"));
					}
					if(!currentUrl.equals(previousUrl)) {
						mWebView.goBack();
						systemBack = true;
					}
				}
			}
		}
		return systemBack;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		// The host's back button shows while this fragment is started; onStop hides it again.
		if (getActivity() instanceof MenuManagingActivity) {
			((MenuManagingActivity) getActivity()).showBackButton();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (getActivity() instanceof MenuManagingActivity) {
			((MenuManagingActivity) getActivity()).hideBackButton();
		}
        // Cancels the pending timeout check so it cannot stop a load or show a dialog after the
        // fragment stops.
        if (urlLoadedRunnable != null) {
            mHandler.removeCallbacks(urlLoadedRunnable);
        }
		super.onStop();
	}

	private CordovaChromeClient mWebChromeClient;

	private CordovaWebViewClient mWebViewClient;

	/**
	 * Single-URI callback from the older openFileChooser overloads; onActivityResult answers it
	 * and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * The request codes tie each chooser result to the matching callback in onActivityResult.
	 */
	private final static int FILECHOOSER_REQUEST_CODE_OLD_API = 1;

	private final static int FILECHOOSER_REQUEST_CODE_NEW_API = 2;

	private final static int FILECHOOSER_REQUEST_CODE_KITKAT_API = 3;

	/**
	 * Multi-URI callback from onShowFileChooser; onActivityResult answers it and then clears it.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	/**
	 * Camera target, regenerated for each chooser. It becomes the result when the picker returns
	 * no data.
	 */
	private Uri mCapturedImageURI = null;


	/**
	 * Each chooser entry point stores the page's callback, picks a content type and creates a
	 * fresh camera target. It then offers a get-content intent plus a capture intent that writes
	 * to that target.
	 */
	public class CustomCordovaChromeClient extends CordovaChromeClient {
		public CustomCordovaChromeClient(CordovaInterface ctx, CordovaWebView app) {
			super(ctx, app);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;

			// container for all intents to be displayed in the selection chooser
			Intent chooserIntent;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			if (TextUtils.isEmpty(acceptType)) {
				i.setType("*/*");
			} else {
				i.setType(acceptType);
			}



			setImageFileURL();

			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

			chooserIntent = Intent.createChooser(i, "File Browser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

			startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE_OLD_API);

		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;

			// container for all intents to be displayed in the selection chooser
			Intent chooserIntent;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			if (TextUtils.isEmpty(acceptType)) {
				i.setType("*/*");
			} else {
				i.setType(acceptType);
			}

			setImageFileURL();

			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

			chooserIntent = Intent.createChooser(i, "File Browser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

			startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE_OLD_API);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;

			// container for all intents to be displayed in the selection chooser
			Intent chooserIntent;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);



			i.setType("*/*");
			setImageFileURL();


			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

			chooserIntent = Intent.createChooser(i, "File Browser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});


			startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE_OLD_API);


		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {

			String acceptType = "*/*";
			String[] acceptTypes = fileChooserParams.getAcceptTypes();
			if (acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])) {
				acceptType = acceptTypes[0];
			}

			// A callback left from an earlier chooser is answered with null before the new one
			// replaces it.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType(acceptType);


			setImageFileURL();

			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);




			// An explicit ACTION_CHOOSER intent, with the camera as an extra initial choice.
			final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

			startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE_NEW_API);


			return true;
		}
		/**
		 * Names a new jpg, stamped with the current time in milliseconds, in a folder under
		 * external storage, creating the folder if needed. The file itself is not created; the
		 * camera writes it. On any exception the previous URI stays.
		 */
		public void setImageFileURL(){
			try {
				File root = new File(Environment.getExternalStorageDirectory() + File.separator + "BarmerServiceApp");


				if (!root.exists()) {
					root.mkdirs();
				}

				File fileName = new File(root + File.separator + "IMG_"
						+ System.currentTimeMillis() + ".jpg");

				mCapturedImageURI = Uri.fromFile(fileName);
			} catch (Exception ignored) {
			}
		}

	}

	public class CustomCordovaWebViewClient extends CordovaWebViewClient {
		public CustomCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		/**
		 * Returning true cancels the WebView's own navigation. With a confirmation pattern set, a
		 * matching URL is fetched through Volley with a confirmation-tagged listener and the bar
		 * held visible. Without a pattern, any URL containing .pdf opens in an external viewer.
		 * All other URLs load normally, with the bar shown.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;

			mProgressBar.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(confirmationSubURL)) {
				String activationUrl = ConfigStore.getInstance()
						.getLink(ConfigStore.LINK_ACTIVATE);
				if (stringMatchesRegex(url, confirmationSubURL)) {
					result = true;
					mForceShowingProgressBar = true;
					RequestListener requestListener = new RequestListener(WebViewFragment.this,
							new ConnectionConfiguration(url, RequestType.REQUEST_TYPE_CONFIRMATION));
					StringRequest stringRequest = new StringRequest(Request.Method.GET,
							url, requestListener, requestListener);
					requestListener.setRequest(stringRequest);
					App.addRequestWithAvailableNetworkCheck(stringRequest, getActivity());
				} else if (!stringMatchesRegex(initialUrl, Pattern.quote(url))
						&& initialUrl.equals(NetworkUtil.wrapURL(activationUrl))) {
					result = true;
					mForceShowingProgressBar = true;
					forwardToStartScreen();
				}
			} else if(url.contains(".pdf")){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				mProgressBar.setVisibility(View.INVISIBLE);
				result = true;
			}
			return result;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// Any URL containing "loader" followed later by "css" gets the stylesheet text from
			// the config store instead of a network fetch.
			if (request.getUrl().toString().matches(".*loader.*css.*")) {
				return getCssWebResourceResponseFromString();
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// The version check keeps this overload from serving the stylesheet on Lollipop and
			// later, where the request overload does it.
			if (url.matches(".*loader.*css.*") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				return getCssWebResourceResponseFromString();
			}
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * If the conversion throws, the response carries a null stream.
		 */
		private WebResourceResponse getCssWebResourceResponseFromString() {
			InputStream in = null;
			try {
				in = IOUtils.toInputStream(ConfigStore.getInstance().getCss(),
						"utf-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return getUtf8EncodedCssWebResourceResponse(in);
		}

		private WebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
			return new WebResourceResponse("text/css", "utf-8", data);
		}

		/**
		 * Offline, the load stops, a dialog appears and isPageLoadedComplete keeps its old value.
		 * Online, the flag is reset and download URLs go to DownloadTask alongside the normal
		 * load.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (!NetworkUtil.isConnected(getActivity())) {
				view.stopLoading();



				DialogUtils.showOneButtonDialogWithNoAction(
						"Ein Fehler ist aufgetreten. Bitte versuchen Sie es später erneut.");

			} else {

				super.onPageStarted(view, url, favicon);

				isPageLoadedComplete = false;

				mProgressBar.setVisibility(View.VISIBLE);
				if((url.contains("getAttachmentDo.do")||url.contains("step=downloadAttachment"))){
					if(url.contains("attachmentId")) {
						// Takes the text after attachmentId= up to the next &:
						// ...?attachmentId=42&x=1 gives 42, which becomes the download name.
						String attachmentId = url.substring(url.indexOf("attachmentId=")).replace("attachmentId=", "");
						attachmentId = attachmentId.split("&")[0];
						Toast.makeText(App.getApp().getCurrentActivity(),"Download wird gestartet...",Toast.LENGTH_LONG).show();
						new DownloadTask().execute(url,attachmentId,"attachment");
					}

				}else if(url.contains("generatePDFDo.do")){
					// Reuses the current page's query, everything after html?, plus a fixed proxy
					// parameter: page a.html?k=v gives url?k=v&proxy=…. The file is named by the
					// current time in milliseconds.
					if(mWebView.getUrl().contains("html?")){
						Toast.makeText(App.getApp().getCurrentActivity(),"Download wird gestartet...",Toast.LENGTH_LONG).show();
						url += "?"+mWebView.getUrl().substring(mWebView.getUrl().indexOf("html?")+5)+"&proxy=500888";
						String filename = ""+new Date().getTime();
						new DownloadTask().execute(url,filename,"download");
					}
				}else if(url.contains("insureFamilyDo.do")){
					// Extracts appInstanceId from the current page URL the same way; it serves
					// both as a query parameter and as the download name.
					String id = mWebView.getUrl();
					if(id.contains("appInstanceId=")){
						id = id.substring(id.indexOf("appInstanceId=")).replace("appInstanceId=", "");
						id = id.split("&")[0];
						url = url+"?appInstanceId="+id+"&proxy=400856";
						new DownloadTask().execute(url,id,"download");
					}

				}
			}
		}

		/**
		 * Marks the load complete for the timeout check, then injects the configured script. On
		 * KitKat only, the Cordova script and an init() call follow. A script error is logged only
		 * when it has a message.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isPageLoadedComplete = true;

			try {
				String js = ConfigStore.getInstance().getJs();
				mWebView.loadUrl("javascript:" + js);
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
					String cordova = ConfigStore.getInstance().getCordova();
					mWebView.loadUrl("javascript:" + cordova);
					mWebView.loadUrl("javascript:init();");
				}
			} catch (Exception e) {
				if (!TextUtils.isEmpty(e.getMessage())) {
					Log.e(TAG, e.getMessage());
				}
			}
			// The bar stays visible while a confirmation request or activation step forces it.
			if (!mForceShowingProgressBar) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the bar on errors even while mForceShowingProgressBar is set.
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	boolean stringMatchesRegex(String string, String pattern) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(string);
		return m.find();
	}


	/**
	 * Releases the forced progress bar and shows the activation dialog. Its OK button calls
	 * activateMailbox, so the host must still be a LoginActivity when it is clicked.
	 */
	private void forwardToStartScreen() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mForceShowingProgressBar = false;
		DialogUtils.showGenericDialog(getResources().getString(R.string.activation_confirmation),
				getResources().getString(R.string.alert_titel_activation), "OK",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						((LoginActivity) getActivity()).activateMailbox();
					}
				}, null, null);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// On OK the result is the picked URI, or the camera file when there is no intent or no
		// data string. Any other result code gives null, which cancels the page's request.
		// Clearing the callback readies it for the next chooser.
		if (requestCode == FILECHOOSER_REQUEST_CODE_NEW_API && mFilePathCallback != null) {

			Uri[] results = new Uri[1];
			if (resultCode == Activity.RESULT_OK) {
				if (intent == null) {
					results[0] = mCapturedImageURI;
				} else {
					// Check that the response is a good one
					String dataString = intent.getDataString();


					if (dataString != null) {
						results[0] = Uri.parse(dataString);
					} else {
						results[0] = mCapturedImageURI;
					}
				}
			} else {
				results = null;
			}
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		} else if (requestCode == FILECHOOSER_REQUEST_CODE_OLD_API) {
			if (null == mUploadMessage) return;
			Uri result;
			if (resultCode != Activity.RESULT_OK) {
				result = null;
			} else if (intent == null || intent.getData() == null) {
				result = mCapturedImageURI;
			} else {
				result = intent.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_REQUEST_CODE_KITKAT_API) {
			Uri results;
			if (intent == null || resultCode != Activity.RESULT_OK) {
				results = mCapturedImageURI;
			} else {
				results = intent.getData();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	/**
	 * Sets a ServiceActivity host's force-close flag, then triggers the host's back handling.
	 */
	public void goHome(){

		if(getActivity() instanceof ServiceActivity){
			((ServiceActivity)getActivity()).setForceCloseWebview(true);
		}
		getActivity().onBackPressed();
	}
}
