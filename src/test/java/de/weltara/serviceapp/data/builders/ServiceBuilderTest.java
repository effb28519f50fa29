/*
 * Checks ServiceBuilder.buildServiceCatalog on small hand-built catalogs. build turns
 * blank-separated key=value strings into the JSON array of {"key","value"} objects the builder
 * reads, and item writes the entries for one final category or service. The tests then inspect the
 * returned tree, the order of its items, the overview favorites, the service types and the config
 * values written to ConfigStore.
 */
package de.weltara.serviceapp.data.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.data.model.Category;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.model.Service.ServiceType;
import de.weltara.serviceapp.data.model.StructureItem;
import de.weltara.serviceapp.data.stores.ConfigStore;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The catalog rules of ServiceBuilder (menu tree, order, favorites, types, config). */
public class ServiceBuilderTest extends PortalTestCase {

    /** The catalog of the given blank-separated key=value entries. */
    private static Category build(String... entries) throws Exception {
        // Example: "categories.9.isFinal=true" becomes
        // {"key":"categories.9.isFinal","value":"true"}; splitting on runs of blanks and skipping
        // empty pieces allows a leading blank, and the limit 2 keeps any later "=" inside the
        // value.
        JSONArray json = new JSONArray();
        for (String entry : String.join(" ", entries).split(" +")) {
            if (!entry.isEmpty()) {
                String[] keyValue = entry.split("=", 2);
                json.put(new JSONObject().put("key", keyValue[0]).put("value", keyValue[1]));
            }
        }
        return ServiceBuilder.buildServiceCatalog(json);
    }

    /** A final item of the kind "categories" or "services" under the given parents, with more fields. */
    private static String item(String kind, String id, String parents, String... more) {
        // Example: item("services", "7", "9,10") gives " services.7.isFinal=true
        // services.7.parentCategoryIds=9,10"; each extra field gets the same prefix, so a
        // following isFinal=false lands after the default true.
        String prefix = " " + kind + "." + id + ".";
        return prefix + "isFinal=true" + prefix + "parentCategoryIds=" + parents
                + (more.length == 0 ? "" : prefix + String.join(prefix, more));
    }

    private static List<String> ids(StructureItem item) {
        return item.getSubitems().stream().map(StructureItem::getId).collect(Collectors.toList());
    }

    @Test
    public void buildsTreeOfFinalItemsSortedByIdAsStrings() throws Exception {
        Category root = build(item("categories", "9", "-1"), item("categories", "10", "-1"),
                item("categories", "3", "-1", "isFinal=false"), item("services", "7", "9,10"),
                item("services", "5", "9"), item("services", "6", "3"), item("services", "8", "9", "isFinal=false"));

        // The root holds Übersicht, the final top-level categories ordered by id as strings ("10"
        // before "9"), then App-Hilfe and Logout; category 3 is not final and is left out.
        assertEquals(List.of("Übersicht", "10", "9", "App-Hilfe", "Logout"), ids(root));
        assertEquals(List.of("5", "7"), ids(root.getItem("9", Category.class)));
        Service shared = root.getItem("7", Service.class);
        // Service 7 has parents 9 and 10 and is the very same object under both, holding both
        // parents.
        assertSame(shared, root.getItem("10", Category.class).getSubitems().get(0));
        assertEquals(2, shared.getParents().size());
        // under a dropped category, and not final: neither is in the tree
        assertNull(root.getItem("6", Service.class));
        assertNull(root.getItem("8", Service.class));
    }

    @Test
    public void overviewListsFinalFavoritesByFavoriteId() throws Exception {
        Category root = build(item("categories", "1", "-1", "isFavorite=true", "favoriteId=10"),
                item("services", "2", "1", "isFavorite=true", "favoriteId=9"),
                item("services", "3", "1", "isFavorite=true", "favoriteId=1", "isFinal=false"), item("services", "4", "1"));
        // Only final favorites show, ordered by favoriteId as numbers: service 2 (favoriteId 9)
        // before category 1 (favoriteId 10); service 3 is not final, service 4 is no favorite.
        assertEquals(List.of("2", "1"), ids(root.getSubitems().get(0)));
    }

    @Test
    public void readsServiceTypesAndConfig() throws Exception {
        Category root = build(item("services", "1", "-1", "type=external"), item("services", "2", "-1", "type=telephone"),
                item("services", "3", "-1", "type=print"), item("services", "4", "-1", "type=help"),
                item("services", "5", "-1", "type=formular"),
                "links.login=https://x/login.do resourcesRevision=7 cssURL=https://x/s.css jsURL=https://x/c.js",
                "cordovaShimsJsURL=https://x/shims.js requiredAndroidVersion=4.0");

        // Index i matches service id i+1: external, telephone, print, help and formular map to
        // these five types in turn.
        ServiceType[] types = {ServiceType.SERVICE_TYPE_EXTERN, ServiceType.SERVICE_TYPE_PHONE,
                ServiceType.SERVICE_TYPE_PRINT, ServiceType.SERVICE_TYPE_HELP, ServiceType.SERVICE_TYPE_WEBVIEW};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], root.getItem("" + (i + 1), Service.class).getServiceType());
        }
        ConfigStore config = ConfigStore.getInstance();
        assertEquals("https://x/login.do", config.getLink("links.login"));
        assertEquals("7", config.getResourceRevision());
        assertEquals("https://x/s.css", config.getCssUrl());
        assertEquals("https://x/c.js", config.getJsUrl());
        assertEquals("https://x/shims.js", config.getCordovaUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The installed version is read through the current activity's package manager, so one
        // must be set.
        App.getApp().setCurrentActivity(activity);
        assertTrue(config.newAppVersionAvailable()); // the app is 3.5
        // versions compare part by part
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // 4.0.1 against a required 4.0 needs no update.
        installed.versionName = "4.0.1";
        assertFalse(config.newAppVersionAvailable());
        // 4.10 against 4.9 needs no update: part by part 10 exceeds 9, where reading them as
        // decimals would put 4.10 below 4.9.
        installed.versionName = "4.10";
        config.setAppVersion(4.9);
        assertFalse(config.newAppVersionAvailable());
    }
}
