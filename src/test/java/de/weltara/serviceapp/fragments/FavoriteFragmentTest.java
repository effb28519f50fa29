/*
 * Checks the overview's favorite tiles on the service screen with the default catalog: the big and
 * small rows, each tile's label and icon in order, and that tapping a tile opens its category's
 * list.
 */
package de.weltara.serviceapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.weltara.serviceapp.PortalTestCase;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.ServiceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The Übersicht tiles. */
public class FavoriteFragmentTest extends PortalTestCase {

    /** Each tile's label (of the given kind) and icon resource, as "label:icon". */
    private static List<String> tiles(LinearLayout row, int labelId) {
        // Each entry is "label:icon id", for example "Mein Postfach:" followed by
        // R.drawable.postfach_states; every tile must have an icon drawable here.
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View tile = row.getChildAt(i);
            ImageView icon = (ImageView) tile.findViewById(R.id.fav_imageView);
            tiles.add(((TextView) tile.findViewById(labelId)).getText() + ":"
                    + shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return tiles;
    }

    @Test
    public void tilesFollowFavoriteIdAndOpenTheirItem() {
        ServiceActivity activity = openServiceScreen();
        LinearLayout big = (LinearLayout) activity.findViewById(R.id.favorite_big_items);
        LinearLayout small = (LinearLayout) activity.findViewById(R.id.favorite_small_items);
        // Tiles in each row follow the favorite order of the catalog.
        assertEquals(List.of("Mein Postfach:" + R.drawable.postfach_states, "Kontakt & Service:" + R.drawable.kontakt_states),
                tiles(big, R.id.fav_textView_big));
        assertEquals(List.of("Bonusprogramm:" + R.drawable.bonus_states, "Persönliche Daten:" + R.drawable.persoenliche_states),
                tiles(small, R.id.fav_textView_small));

        // The second big tile is Kontakt & Service; idling runs the fragment change before it is
        // checked.
        big.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ServiceListViewFragment);
        ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.listView);
        assertEquals(4, list.getCount());
        assertEquals("Geschäftsstelle finden", list.getItemAtPosition(0).toString());
    }
}
