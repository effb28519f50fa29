package de.weltara.serviceapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import de.weltara.serviceapp.activities.ServiceActivity;

import org.apache.cordova.CordovaWebView;

/**
 * The app's web view. Inside a ServiceActivity it hands the back key to the activity, so the
 * screen's own back rules (drawer, web history, fragment back stack) apply while the page has
 * focus.
 */
public class CustomCordovaWebView extends CordovaWebView {

	private ServiceActivity serviceActivity;

	public CustomCordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setServiceActivity(ServiceActivity serviceActivity) {
		this.serviceActivity = serviceActivity;
	}

	/**
	 * Back is handled on key up only, like the activity itself does, so one press calls
	 * onBackPressed once. The key down is left to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && serviceActivity != null) {
			serviceActivity.onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
