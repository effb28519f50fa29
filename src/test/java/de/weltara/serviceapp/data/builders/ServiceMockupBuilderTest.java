/*
 * Checks the fixed sample tree of getBasicServiceMockup: a root with id "0" whose name ends in
 * v3.5, three top items, and a Start item whose subitems are the other two top items.
 */
package de.weltara.serviceapp.data.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.weltara.serviceapp.data.model.StructureItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ServiceMockupBuilder's fixed sample catalog. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMockupBuilderTest {

    @Test
    public void sampleCatalogHoldsStartOverTheOtherTwo() {
        StructureItem root = new ServiceMockupBuilder().getBasicServiceMockup();
        assertEquals("0", root.getId());
        assertTrue(root.getDisplayName().endsWith("v3.5"));
        List<StructureItem> top = root.getSubitems();
        assertEquals("[Start, Persönliche Daten, Sonstiges]", top.toString());
        // List equality compares elements in order, so Start must hold exactly the second and
        // third top items.
        assertEquals(List.of(top.get(1), top.get(2)), top.get(0).getSubitems());
        assertEquals("[Neue Adresse, Neues Beschäftigungsverhältnis, Neue Bankverbindung]",
                top.get(1).getSubitems().toString());
        assertEquals(3, top.get(2).getSubitems().size());
    }
}
