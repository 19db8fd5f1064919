/*
 * Checks ChannelTable's lookups by standard and region as plain data, with no activity or
 * Robolectric runner involved. Each full table must start with a frequency-0 row, and that row's
 * index 0 doubles as the not-found answer of indexOfFrequency. Out-of-range standards fall back to
 * standard 0's lists and spacing.
 */
package com.elralor.octomodulator.octomodulator;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ChannelTable's lookups by standard and region, which every page, dialog and rule reads. */
public class ChannelTableTest {

    /**
     * For every standard, each channel of its starting plan must turn up in the region-0 table
     * under the same label.
     */
    @Test
    public void eachStandardsStartingPlanIsInItsFullTable() {
        for (int standard = 0; standard < ChannelTable.standardNames.length; standard++) {
            ArrayList<ChannelTable.Channel> full = ChannelTable.getChannelsByStandardAndRegion(standard, 0);
            // Row 0 of every full table has frequency 0, which is why a real match below must have
            // an index above 0.
            assertEquals(0, full.get(0).frequency);
            for (ChannelTable.Channel channel : ChannelTable.getChannelsByStandard(standard)) {
                int index = ChannelTable.indexOfFrequency(full, channel.frequency);
                assertTrue("standard " + standard + " " + channel.label, index > 0);
                assertEquals(channel.label, full.get(index).label);
            }
        }
    }

    /**
     * Every row of every standard in regions 0 to 2 must stay at or below that region's bound, and
     * region 2 must drop some rows of standard 0 that region 0 keeps.
     */
    @Test
    public void regionsStopAtTheirLteLimit() {
        // Upper bounds for regions 0, 1 and 2, indexed by region.
        int[] limits = {3439, 3133, 2749};
        for (int standard = 0; standard < ChannelTable.standardNames.length; standard++)
            for (int region = 0; region < 3; region++)
                for (ChannelTable.Channel channel : ChannelTable.getChannelsByStandardAndRegion(standard, region))
                    assertTrue("standard " + standard + " region " + region, channel.frequency <= limits[region]);
        assertTrue(ChannelTable.getChannelsByStandardAndRegion(0, 2).size() < ChannelTable.getChannelsByStandardAndRegion(0, 0).size());
    }

    /**
     * A frequency missing from the table gives index 0 rather than -1, and standard 42, past the
     * end of standardNames, behaves like the default lists.
     */
    @Test
    public void lookupsFallBackToThePlaceholderAndToStandardZero() {
        ArrayList<ChannelTable.Channel> full = ChannelTable.getMultiBandChannels(2);
        // 1886 is not a row, so the lookup lands on index 0; 1885 is the C21 row.
        assertEquals(0, ChannelTable.indexOfFrequency(full, 1886));
        assertEquals("C21", full.get(ChannelTable.indexOfFrequency(full, 1885)).label);
        assertEquals(ChannelTable.getDefaultChannels().get(3).frequency, ChannelTable.getChannelsByStandard(42).get(3).frequency);
        assertEquals(full.size(), ChannelTable.getChannelsByStandardAndRegion(42, 2).size());
        // 12 for standard 8 against 16 for out-of-range standard 42, which takes the fallback
        // spacing.
        assertEquals(12, ChannelTable.getSpacingForStandard(8));
        assertEquals(16, ChannelTable.getSpacingForStandard(42));
    }
}
