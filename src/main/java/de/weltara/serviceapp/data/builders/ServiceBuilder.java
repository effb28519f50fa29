/*
 * Turns a flat JSON array of key/value entries into a category tree whose root is a Category with
 * ROOT_ID, and stores settings that are not part of the tree in the ConfigStore singleton. Keys
 * shaped like categories.<id>.<field> and services.<id>.<field> are collected into two id maps,
 * one object per id, and each field is set through setValueToStructureItem. Non-final items are
 * then dropped, services and categories are linked to their parents by related ids, and the tree
 * is sorted by id. Finally a favorites entry is put first under the root, with help and logout
 * entries last.
 */
package de.weltara.serviceapp.data.builders;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.data.model.Category;
import de.weltara.serviceapp.data.model.FavoriteItem;
import de.weltara.serviceapp.data.model.HelpItem;
import de.weltara.serviceapp.data.model.LogoutItem;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.model.StructureItem;
import de.weltara.serviceapp.data.stores.ConfigStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Beschreibung: Builder for the serviceCatalog
 */


public class ServiceBuilder {

    public static final String TAG = ServiceBuilder.class.getSimpleName();

    /**
     * Suffixes matched case-sensitively with endsWith against whole keys; for top-level settings,
     * whatever comes before the suffix is not checked.
     */
    public static String DISPLAY_NAME = "displayName";
    public static String CAT_IDS = "categoryIds";
    public static String PARENT_CAT_IDS = "parentCategoryIds";
    public static String URL = "url";
    public static String SERVICE_PORTAL_WEBCODE = "serviceAppPortalWebcode";
    public static String WEBSITE_PORTAL_WEBCODE = "websitePortalWebcode";
    public static String SECURITY_LEVEL = "securityLevel";
    public static String FINAL = "isFinal";
    public static String TYPE = "type";
    public static String CONFIRMATION = "confirmationURLSubString";
    public static String IS_FAVORITE = "isFavorite";
    public static String CONFIRMATION_MESSAGE = "confirmationMessage";
    public static String SUBTITLE = "subtitle";
    public static String RESOURCES_REVISION = "resourcesRevision";
    public static String FAVORITE_ID = "favoriteId";
    public static String CSS_URL = "cssURL";
    public static String JS_URL = "jsURL";
    public static String CORDOVA_URL = "cordovaShimsJsURL";
    /**
     * A prefix rather than a suffix: link entries keep their full key, e.g. links.login.privacy,
     * as the map key in ConfigStore.
     */
    public static final String LINKS = "links.";
    public static String CAN_GO_BACK = "canGoBack";
    public static String APP_VERSION = "requiredAndroidVersion";

    /**
     * link keys
     */
    public static final String LINK_LOGIN_FORGOTPASSWORD = "links.login.forgotpassword";
    public static final String LINK_LOGIN_PRIVACY = "links.login.privacy";
    public static final String LINK_LOGIN_REGISTER = "links.login.register";

    /**
     * Id of the root category; catalog items whose related ids include -1 become top-level
     * entries.
     */
    public static String ROOT_ID = "-1";
    public static String BASIC_DATA_ID = "-2";

    /***
     * builds the serviceCatalog
     * @param json the array of the catalog
     * @return the rootCategory of the service catalog
     */
    public static Category buildServiceCatalog(JSONArray json) {

        // The root is final, so removeNotFinalServices keeps it in the categories map, where
        // children can find it as a parent.
        Category rootCategory = new Category();
        rootCategory.setId(ROOT_ID);
        rootCategory.setIsFinal(true);
        App app = App.getApp();
        PackageInfo pInfo = null;
        // Fallback shown in the root's display name if the package info lookup fails.
        String version = "versionError";

        try {
            pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo!=null) {
            version = pInfo.versionName;
        }
        rootCategory.setDisplayName("BGSA v" +version);

        // Both maps are keyed by the id from getId; a later key for the same id updates the
        // existing object instead of creating a second one.
        HashMap<String,StructureItem> categories = new HashMap<String, StructureItem>();
        categories.put(ROOT_ID, rootCategory);

        HashMap<String,StructureItem> services = new HashMap<String, StructureItem>();

        /**
         * get every single element from the jsonarray and sort them (category / groups, service)
         * build a hierarchy
         */
        try {
            // A JSONException, for example from an element that is not an object, ends the loop;
            // entries read before it stay in the maps and in the config.
            for (int i = 0; i < json.length(); i++) {

                JSONObject jsonObject =  json.getJSONObject(i);
                // Entries without a key are skipped; a missing value becomes the empty string.
                String key = jsonObject.optString("key", "");
                String value = jsonObject.optString("value", "");

                if(!TextUtils.isEmpty(key)) {
                    String id;
                    StructureItem element;
                    if (key.startsWith("categories")) {
                        // Keys with fewer than two dots give a null id and are ignored.
                        id = getId(key);
                        if(id!=null) {
                            element = categories.get(id);
                            if(element == null) {
                                element = new Category();
                                element.setId(id);
                                categories.put(id, element);
                            }
                            setValueToStructureItem(element, key, value);
                        }
                    } else if (key.startsWith("services")) {
                        id = getId(key);
                        if(id!=null) {
                            element = services.get(id);
                            if (element == null) {
                                element = new Service();
                                element.setId(id);
                                services.put(id, element);
                            }
                            setValueToStructureItem(element, key, value);
                        }
                    } else if(key.endsWith(RESOURCES_REVISION)) {
                        ConfigStore.getInstance().setResourceRevision(value);
                    } else if(key.endsWith(CSS_URL)) {
                        ConfigStore.getInstance().setCssUrl(value);
                    } else if(key.endsWith(JS_URL)) {
                        ConfigStore.getInstance().setJsUrl(value);
                    } else if(key.endsWith(CORDOVA_URL)) {
                        ConfigStore.getInstance().setCordovaUrl(value);
                    } else if(key.endsWith(APP_VERSION)) {
                        // Double.parseDouble throws NumberFormatException on non-numeric text,
                        // which the JSONException handler below does not catch.
                        ConfigStore.getInstance().setAppVersion(Double.parseDouble(value));
                    } else if(key.startsWith(LINKS)) {
                        ConfigStore.getInstance().getLinks().put(key, value);
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Filtering happens before linking, so a dropped category can't receive children and
        // dropped items never reach the favorites list.
        removeNotFinalServices(services);
        removeNotFinalServices(categories);
        // Services attach to categories first, then categories to categories. A child listing
        // several parent ids is added under each; related ids -1,5 put it both at top level and
        // inside category 5.
        addChildAndParent(services, categories);
        addChildAndParent(categories, categories);

        // Sorting happens before the extra entries are added, so the overview, help and logout
        // items keep their fixed positions.
        if (rootCategory.getSubitems()!=null && !rootCategory.getSubitems().isEmpty()) {
            sortSubitems(rootCategory.getSubitems());
        }

        FavoriteItem overview = new FavoriteItem();
        overview.setId("Übersicht");
        overview.setDisplayName("Übersicht");
        overview.setIsFinal(true);
        // The casts hold because the categories map only receives Category objects and the
        // services map only Service objects.
        Set<String> keys= categories.keySet();
        for (String key:keys){
            Category item = (Category)categories.get(key);
            if(item.isFavorite()){
                overview.addSubitem(item);
            }
        }
        for (String key:services.keySet()){
            Service item = (Service)services.get(key);
            if(item.isFavorite()){
                overview.addSubitem(item);
            }
        }
        if (overview.getSubitems()!=null && !overview.getSubitems().isEmpty()) {
            sortFavoriteItems(overview.getSubitems());
        }

        // Inserted at index 0 after sorting so the favorites entry comes first; help and logout
        // are appended below and stay last.
        rootCategory.getSubitems().add(0, overview);

        HelpItem helpItem = new HelpItem();
        helpItem.setId("App-Hilfe");
        helpItem.setDisplayName("App-Hilfe");
        helpItem.setIsFinal(true);

        LogoutItem logoutElement = new LogoutItem();
        logoutElement.setId("Logout");
        logoutElement.setDisplayName("Logout");
        logoutElement.setIsFinal(true);

        rootCategory.getSubitems().add(helpItem);
        rootCategory.getSubitems().add(logoutElement);

        return rootCategory;
    }

    /**
     * sort elements recursively by id
     * @param subitems the elements to sort
     */
    private static void sortSubitems(ArrayList<StructureItem> subitems) {
        // Children are sorted before their parent's list. Ids compare as strings, so 10 sorts
        // before 9, and -1 before 0.
        for(StructureItem item : subitems){
            if (item.getSubitems()!=null && !item.getSubitems().isEmpty()) {
                sortSubitems(item.getSubitems());
            }
        }
        Collections.sort(subitems, new Comparator<StructureItem>() {
            @Override
            public int compare(StructureItem lhs, StructureItem rhs) {
                return lhs.getId().compareTo(rhs.getId());
            }
        });
    }

    /**
     * Orders favorites by favoriteId only; unlike sortSubitems, it does not recurse into children.
     */
    private static void sortFavoriteItems(ArrayList<StructureItem> subitems) {
        Collections.sort(subitems, new Comparator<StructureItem>() {
            @Override
            public int compare(StructureItem lhs, StructureItem rhs) {
                return lhs.getFavoriteId().compareTo(rhs.getFavoriteId());
            }
        });
    }

    /**
     * Removes in place through the iterator, which is how a HashMap allows removal while
     * iterating; items whose getIsFinal() is false are dropped.
     */
    private static void removeNotFinalServices(HashMap<String,StructureItem> services){
        Iterator<Map.Entry<String,StructureItem>> iter = services.entrySet().iterator();
        Map.Entry<String,StructureItem> item;

        /*
         * delete none final items
         */
        while(iter.hasNext()){
            item = iter.next();
            if(!item.getValue().getIsFinal()){
                iter.remove();
            }
        }
    }

    /**
     * Links each child both ways to every listed parent id that exists in mapParents: the parent
     * gains the child as a subitem and the child records the parent. Ids are matched exactly, so
     * an id keeping a space from the comma split won't match, and unknown ids are ignored.
     */
    private static void addChildAndParent(HashMap<String,StructureItem> mapChilds, HashMap<String,StructureItem> mapParents){
        StructureItem child;
        String[] parentsIdArray;
        Set<String> keys = mapChilds.keySet();
        for(String key:keys){
            child = mapChilds.get(key);
            if(child!=null) {
                parentsIdArray = child.getRelatedIds();

                if(parentsIdArray!=null) {
                    for (String id : Arrays.asList(parentsIdArray)) {
                        if(mapParents.containsKey(id)) {
                            mapParents.get(id).addSubitem(child);
                            child.addParent(mapParents.get(id));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the one field named by the key's suffix, and the first matching suffix wins. The
     * Service-only branches also require a Service, so for a Category such a key falls through to
     * the later checks.
     */
    private static void setValueToStructureItem(StructureItem item, String key, String value){
        if(key.endsWith(DISPLAY_NAME)) {
            item.setDisplayName(value);
        } else if(key.endsWith(PARENT_CAT_IDS) || key.endsWith(CAT_IDS)) {
            // The comma list, e.g. -1,5, becomes the ids that addChildAndParent uses to find
            // parents.
            item.setRelatedIds(value.split(","));
        } else if (key.endsWith(IS_FAVORITE)) {
            item.setFavorite(Boolean.parseBoolean(value));
        } else if (key.endsWith(FAVORITE_ID)) {
            item.setFavoriteId(Integer.parseInt(value));
        }else if (key.endsWith(CAN_GO_BACK)) {
            // Only the exact text true enables this; unlike Boolean.parseBoolean above, other case
            // variants give false.
            item.setCanGoBack(value.equals("true"));
        }else if (key.endsWith(URL) && item instanceof Service) {
            ((Service)item).setUrl(value);
        } else if (key.endsWith(SECURITY_LEVEL) && item instanceof Service) {
            ((Service)item).setSecurityLevel(Integer.parseInt(value));
        } else if (key.endsWith(SERVICE_PORTAL_WEBCODE) && item instanceof Service) {
            ((Service)item).setServiceWebcode(value);
        } else if (key.endsWith(WEBSITE_PORTAL_WEBCODE) && item instanceof Service) {
            ((Service)item).setWebsiteWebcode(value);
        } else if (key.endsWith(FINAL)) {
            item.setIsFinal(value.equals("true"));
        } else if(key.endsWith(CONFIRMATION) && item instanceof Service) {
            ((Service)item).setConfirmationSubstring(value);
        } else if (key.endsWith(SUBTITLE) ) {
            item.setSubtitle(value);
        } else if (key.endsWith(CONFIRMATION_MESSAGE) && item instanceof Service) {
            ((Service)item).setConfirmationMessage(value);
        } else if(key.endsWith(TYPE) && item instanceof Service) {
            // The substring tests run in this order, so a value containing both external and print
            // counts as external; anything unmatched becomes a web view service.
            if (value.contains("external")) {
                ((Service) item).setServiceType(Service.ServiceType.SERVICE_TYPE_EXTERN);
            } else if (value.contains("telephone")) {
                ((Service) item).setServiceType(Service.ServiceType.SERVICE_TYPE_PHONE);
            }else if (value.contains("print")) {
                ((Service) item).setServiceType(Service.ServiceType.SERVICE_TYPE_PRINT);
            }else if (value.contains("help")) {
                ((Service) item).setServiceType(Service.ServiceType.SERVICE_TYPE_HELP);
            } else {
                ((Service) item).setServiceType(Service.ServiceType.SERVICE_TYPE_WEBVIEW);
            }
        }
    }

    /**
     * Returns the text between the first and second dot, e.g. services.12.url gives 12; with fewer
     * than two dots it returns null.
     */
    private static String getId(String str){
        if (str.indexOf(".")==-1){
            str=null;
        } else {
            str=str.substring(str.indexOf(".")+1);
            if (str.indexOf(".")==-1){
                str=null;
            } else {
                str=str.substring(0, str.indexOf("."));
            }
        }
        return str;
    }
}
