/*
 * Checks that wrapURL swaps the production host for localhost:8089 everywhere in a URL, query
 * included, passes null through, and leaves the URL as it is once ConfigStore is set to live.
 */
package de.weltara.serviceapp.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.data.stores.ConfigStore;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Catalog links go to the dev host unless the Live box is ticked. */
public class NetworkUtilTest extends PortalTestCase {

    @Test
    public void wrapUrlRewritesEveryProdHostOnlyOutsideLive() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        String url = "https://www.portal.example/portal/a.do?next=https://www.portal.example/portal/b.html";
        assertEquals("http://localhost:8089/portal/a.do?next=http://localhost:8089/portal/b.html",
                NetworkUtil.wrapURL(url));
        assertNull(NetworkUtil.wrapURL(null));

        // The live flag is read when wrapURL runs, so setting it changes the next call.
        ConfigStore.getInstance().setIsLive(true);
        assertEquals(url, NetworkUtil.wrapURL(url));
    }
}
