/*
 * Checks where ConfigStore's JavaScript and CSS texts come from. After a catalog with a new
 * resources revision, the texts served by the portal stub must already be stored when the service
 * screen's menu first gets its adapter. With an empty JS text, or with the revision bundled in the
 * app, the texts must come from the app's own assets instead. The helpers served and bundled read
 * the expected texts, from the stub's files on disk and from the assets, both as UTF-8.
 */
package de.weltara.serviceapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.data.stores.ConfigStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Fresh web resources for a new resources revision, else the bundled ones. */
public class ResourcesTest extends PortalTestCase {

    /**
     * The expected downloaded text is the file the portal stub serves for this name, read from
     * disk.
     */
    private static String served(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/portal/data/resources", name)), StandardCharsets.UTF_8);
    }

    private static String bundled(ServiceActivity activity, String name) throws IOException {
        // The expected fallback text is the asset of this name, read through the activity's
        // AssetManager.
        return IOUtils.toString(activity.getAssets().open(name), StandardCharsets.UTF_8);
    }

    @Test
    public void newRevisionLoadsJsAndCssBeforeTheMenu() throws Exception {
        // Fetches and stores the catalog first, so the screen built next starts from a catalog
        // that names the resources to download.
        loadCatalog();
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).create().get();
        ListView menu = (ListView) activity.findViewById(R.id.menuListView);
        // Right after create the menu has no adapter yet, so the wait below stops at the moment
        // the adapter is set.
        assertNull(menu.getAdapter());
        // the first moment the menu is seen, both texts must be there already
        waitUntil(() -> menu.getAdapter() != null);
        assertEquals(served("common.js"), ConfigStore.getInstance().getJs());
        assertEquals(served("styles.css"), ConfigStore.getInstance().getCss());
    }

    @Test
    public void bundledAssetsServeForTheBundledRevisionOrWithoutDownload() throws Exception {
        ServiceActivity activity = openServiceScreen();
        ConfigStore config = ConfigStore.getInstance();
        // An empty JS text makes getJs return the bundled asset commonPreparations.js instead of
        // the stored text.
        config.setJs("");
        assertEquals(bundled(activity, "commonPreparations.js"), config.getJs());

        // Setting the revision to the one bundled with the app makes getCss return the bundled
        // styles.css.
        config.setResourceRevision(activity.getString(R.string.resourcesRevision));
        assertEquals(bundled(activity, "styles.css"), config.getCss());
    }
}
