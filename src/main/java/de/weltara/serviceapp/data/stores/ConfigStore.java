/*
 * Process-wide settings holder for link URLs, the live-system flag, the required app version and
 * the injectable CSS, JavaScript and shim texts. It is reached through a lazily created single
 * instance. The css and js getters prefer downloaded text only when a stored resource revision
 * differs from the revision bundled as a string resource; otherwise they read the matching file
 * from the app assets. Several getters use App.getApp().getCurrentActivity() for resources, assets
 * and package info, so a current activity must be set when they are called.
 */
package de.weltara.serviceapp.data.stores;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.utility.DataConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConfigStore {

    /**
     * Keys into the links map, looked up through getLink.
     */
    public static final String LINK_LOGIN = "links.login";
    public static final String LINK_ACTIVATE = "links.activation.activate";
    public static final String LINK_ACTIVATE_OK = "links.activation.activate.ok";
    public static final String LINK_LOGOUT = "links.logout";

    public static final String LINK_ACTIVATE_MAILBOX = "links.mailbox.activation";
    public static final String LINK_INBOX = "links.mailbox.inbox";
    public static final String LINK_LOGIN_STATUS = "links.login.status";
    public static final String LINK_LOGIN_PRIVACY = "links.login.privacy";
    public static final String LINK_LOGIN_REGISTER = "links.login.register";

    public static final String LINK_LOGIN_FORGOTPASSWORD = "links.login.forgotpassword";

    // Cordova Files
    private String cordova;
    private String cordovaUrl;

    // Global Styling
    private String css;
    private String cssUrl;

    // Custom JS
    private String js;
    private String jsUrl;

    /**
     * Revision of the downloaded resources. It is compared against R.string.resourcesRevision to
     * choose between downloaded and bundled text.
     */
    private String resourceRevision;

    public static final String LOG_TAG = "ConfigStore";

    //Links
    private Map<String, String> links = new HashMap<>();
    private double appVersion;

    private static ConfigStore instance;

    private boolean isLive = false;

    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }

        return instance;
    }

    public String getResourceRevision() {
        return resourceRevision;
    }

    public void setResourceRevision(String resourceRevision) {
        this.resourceRevision = resourceRevision;
    }

    public String getCssUrl() {
        return cssUrl;
    }

    public void setCssUrl(String cssUrl) {
        this.cssUrl = cssUrl;
    }

    /**
     * Example: with resourceRevision "5", a bundled revision "4" and non-empty css, the downloaded
     * css is returned. If the revision is empty, equals the bundled one, or css is empty,
     * styles.css is read from assets instead. A read failure is printed and yields an empty
     * string.
     */
    public String getCss() {
        String readCss;
        if (!TextUtils.isEmpty(resourceRevision)
                && !resourceRevision.equals(App.getApp().getCurrentActivity().getString(R.string.resourcesRevision))
                && !TextUtils.isEmpty(css)){
            readCss = css;
        }
        else
        {
            try {
                readCss = DataConverter.readAssetFile(App.getApp().getCurrentActivity(), "styles.css");
            } catch (IOException e) {
                e.printStackTrace();
                readCss = "";
            }
        }
        return readCss;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public void setJsUrl(String jsUrl) {
        this.jsUrl = jsUrl;
    }

    /**
     * Same choice as getCss, but falls back to commonPreparations.js from assets.
     */
    public String getJs() {
        String readJs;
        if (!TextUtils.isEmpty(resourceRevision)
                && !resourceRevision.equals(App.getApp().getCurrentActivity().getString(R.string.resourcesRevision))
                && !TextUtils.isEmpty(js)){
            readJs = js;
        }
        else
        {
            try {
                readJs = DataConverter.readAssetFile(App.getApp().getCurrentActivity(), "commonPreparations.js");
            } catch (IOException e) {
                e.printStackTrace();
                readJs = "";
            }
        }
        return readJs;
    }

    public void setJs(String js) {
        this.js = js;
    }

    /**
     * True exactly when a revision is stored and it differs from the bundled one; these are the
     * same first two conditions that getCss and getJs test.
     */
    public boolean resourcesNeedToLoad(){
        return !TextUtils.isEmpty(resourceRevision)
                && !resourceRevision.equals(App.getApp().getCurrentActivity().getString(R.string.resourcesRevision));
    }

    public String getCordovaUrl() {
        return cordovaUrl;
    }

    public void setCordovaUrl(String cordovaUrl) {
        this.cordovaUrl = cordovaUrl;
    }

    /**
     * Unlike getCss and getJs, this ignores the revision: any non-empty stored shim text wins.
     * Otherwise cordovaShims.js is read from assets, with an empty string on read failure.
     */
    public String getCordova() {
        String readCordova;
        if (!TextUtils.isEmpty(cordova)){
            readCordova = cordova;
        }
        else
        {
            try {
                readCordova = DataConverter.readAssetFile(App.getApp().getCurrentActivity(), "cordovaShims.js");
            } catch (IOException e) {
                e.printStackTrace();
                readCordova = "";
            }
        }
        return readCordova;
    }

    public void setCordova(String cordova) {
        this.cordova = cordova;
    }

    public void setAppVersion(double appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns the map itself, so entries put into it are seen by getLink.
     */
    public Map<String, String> getLinks() {
        return links;
    }

    /**
     * A missing or empty entry is only logged as a warning; the null or empty value is still
     * returned to the caller.
     */
    public String getLink(String key) {

        String linkUrl = links.get(key);
        if (linkUrl == null || linkUrl.isEmpty()) {
            Log.w(LOG_TAG, "No link could be found for key '" + key + "'!");
        }
        return linkUrl;

    }

    /**
     * Compares the installed versionName with appVersion part by part, so "1.10" is newer than 1.9
     * and "3.5.1" is newer than 3.5. A non-numeric part throws NumberFormatException, which is not
     * caught here. A missing package yields false.
     */
    public boolean newAppVersionAvailable() {
        boolean isNewVersion = false;
        String[] currentVersion;

        try {
            currentVersion = App.getApp().getCurrentActivity().getPackageManager()
                    .getPackageInfo(App.getApp().getCurrentActivity().getPackageName(), 0).versionName.split("\\.");
            // String.valueOf on the double gives text such as "2.0", which is split into "2" and
            // "0".
            String[] requiredVersion = String.valueOf(appVersion).split("\\.");
            // Runs over the longer of the two part lists and treats missing parts as 0. Installed
            // "3.5" against required 3.5 matches in every part and gives false; installed "1.9"
            // against 2.0 stops at the first part, 1 < 2, and gives true.
            for (int i = 0; i < Math.max(currentVersion.length, requiredVersion.length); i++) {
                int current = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
                int required = i < requiredVersion.length ? Integer.parseInt(requiredVersion[i]) : 0;
                if (current != required) {
                    isNewVersion = current < required;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isNewVersion;
    }

    /**
     * Set from the live-system checkbox in LoginFragment.
     */
    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }
}
