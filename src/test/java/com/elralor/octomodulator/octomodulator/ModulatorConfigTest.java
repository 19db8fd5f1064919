/*
 * Exercises ModulatorConfig on its own, with no screen. It covers the bounds isValid enforces, how
 * findInterferingSlot judges the spacing between slots, and how removeUnavailableChannels and
 * clipToBand empty slots. It also checks what setPlan and setChannelPlan each reset, and that
 * Parcel, byte block and copyFrom round trips keep every field. Most cases start from a fresh
 * config for reference 585910 and change one field before checking.
 */
package com.elralor.octomodulator.octomodulator;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of ModulatorConfig that the editing, file and modulator jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModulatorConfigTest {

    /**
     * Builds a config for reference 585910 with only lte and slot 0's frequency changed, so the
     * verdict of isValid turns on those two values alone.
     */
    private static boolean validWithSlot0(int frequency, int lte) {
        ModulatorConfig config = new ModulatorConfig(585910);
        config.lte = (byte) lte;
        config.channels[0].frequency = frequency;
        return config.isValid(585910);
    }

    @Test
    public void isValidChecksBandsLevelsAndTheStandardOfTheReference() {
        // A frequency of 0 passes even with lte 2, which rejects 2750 below.
        assertTrue(validWithSlot0(0, 2));
        assertTrue(validWithSlot0(420, 0));
        // With lte 0 the accepted edges are 420 to 1011 and 1148 to 3439; 1700 lies between 1148
        // and 3439 yet is still refused.
        assertFalse(validWithSlot0(419, 0));
        assertTrue(validWithSlot0(1011, 0));
        assertFalse(validWithSlot0(1012, 0));
        assertFalse(validWithSlot0(1147, 0));
        assertTrue(validWithSlot0(1148, 0));
        assertFalse(validWithSlot0(1700, 0));
        assertTrue(validWithSlot0(3439, 0));
        assertFalse(validWithSlot0(3440, 0));
        // clipToBand below keeps 3133 and drops 3134 with lte 1, matching this edge.
        assertFalse(validWithSlot0(3134, 1));
        assertFalse(validWithSlot0(2750, 2));

        ModulatorConfig config = new ModulatorConfig(585910);
        // Audio 11 on slot 4, or outputAt 31, is enough to make the whole config invalid.
        config.channels[4].audio = 11;
        assertFalse(config.isValid(585910));
        config = new ModulatorConfig(585910);
        config.outputAt = 31;
        assertFalse(config.isValid(585910));

        // The reference given to the constructor picks the standard: 585980 yields standard 8, and
        // isValid rejects that config when asked against another reference.
        ModulatorConfig catv = new ModulatorConfig(585980);
        assertEquals(8, catv.standard);
        assertTrue(catv.isValid(585980));
        assertFalse(catv.isValid(585910));
    }

    @Test
    public void interferenceIsAnotherUsedSlotCloserThanTheStandardsSpacing() {
        ModulatorConfig config = new ModulatorConfig(585910);
        assertFalse(config.hasInterference());
        // 1917 in slot 3 is too close to slot 0's default frequency. Slots 0 and 1 are both
        // emptied before -1 is expected, and a frequency of 0 marks a slot as unused.
        config.channels[3].frequency = 1917;
        assertEquals(0, config.findInterferingSlot(3));
        config.channels[0].frequency = 0;
        config.channels[1].frequency = 0;
        assertEquals(-1, config.findInterferingSlot(3));

        // Under standard 4 the required spacing is 48: slot 1 at slot 0 plus 48 is clear, while at
        // plus 47 it interferes.
        config.setPlan((byte) 4, (byte) 2, (byte) 0);
        config.channels[1].frequency = config.channels[0].frequency + 48;
        assertEquals(-1, config.findInterferingSlot(0));
        config.channels[1].frequency = config.channels[0].frequency + 47;
        assertEquals(1, config.findInterferingSlot(0));
    }

    @Test
    public void unavailableChannelsAndOutOfBandSlotsAreEmptied() {
        ModulatorConfig config = new ModulatorConfig(585910);
        // channelFreq 1 and the 2402 in slot 2 are both reset to 0, the call reports a change, and
        // slot 0 holds 1885 afterwards.
        config.channelFreq = 1;
        config.channels[2].frequency = 2402;
        assertTrue(config.removeUnavailableChannels());
        assertEquals(0, config.channelFreq);
        assertEquals(0, config.channels[2].frequency);
        assertEquals(1885, config.channels[0].frequency);

        config.lte = 0;
        config.channels[5].frequency = 3133;
        config.channels[6].frequency = 3134;
        // clipToBand stores the given lte and empties slots outside that band, here keeping 3133
        // and clearing 3134, and reports the change.
        assertTrue(config.clipToBand((byte) 1));
        assertEquals(1, config.lte);
        assertEquals(3133, config.channels[5].frequency);
        assertEquals(0, config.channels[6].frequency);
    }

    @Test
    public void setPlanResetsTheSlotsWhileSetChannelPlanKeepsAudioAndLevel() {
        ModulatorConfig config = new ModulatorConfig(585910);
        config.channels[0].audio = 3;
        config.outputAt = 7;
        // setChannelPlan switches the standard and refills the frequencies from ChannelTable, but
        // leaves slot audio and outputAt as they were.
        config.setChannelPlan((byte) 4);
        assertEquals(4, config.standard);
        assertEquals(ChannelTable.getChannelsByStandard(4).get(0).frequency, config.channels[0].frequency);
        assertEquals(3, config.channels[0].audio);
        assertEquals(7, config.outputAt);
        assertTrue(config.matchesChannelPlan((byte) 4));

        // setPlan instead resets each slot's audio to 10 and outputAt to 3, and takes lte and
        // channelFreq from its other arguments.
        config.setPlan((byte) 2, (byte) 1, (byte) 1);
        assertEquals(10, config.channels[0].audio);
        assertEquals(3, config.outputAt);
        assertEquals(1, config.lte);
        assertEquals(1, config.channelFreq);
        assertTrue(config.matchesChannelPlan((byte) 2));
        assertFalse(config.matchesChannelPlan((byte) 0));
    }

    @Test
    public void parcelAndByteBlockCarryEveryField() throws Exception {
        ModulatorConfig config = new ModulatorConfig(585910);
        config.channels[7].frequency = 3421;
        config.channels[2].level = 4;
        config.outputAt = 30;
        config.reserved = 3;

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel starts past the written
        // data.
        parcel.setDataPosition(0);
        ModulatorConfig fromParcel = ModulatorConfig.CREATOR.createFromParcel(parcel);
        assertEquals(config, fromParcel);
        // reserved, set to 3 above, comes back through the parcel too.
        assertEquals(3, fromParcel.reserved);

        ModulatorConfig fromBlock = new ModulatorConfig();
        // A getData and setData round trip keeps every byte of the block, including slot 7's 3421.
        fromBlock.setData(config.getData());
        assertArrayEquals(config.getData(), fromBlock.getData());
        assertEquals(3421, fromBlock.channels[7].frequency);

        ModulatorConfig copy = new ModulatorConfig();
        copy.copyFrom(config);
        assertEquals(config, copy);
    }
}
