/*
 * Tests UsbDeviceMonitor and its frame driver on their own against a ModulatorUnit, with the
 * monitor built on a main-looper Handler. The cases are bytes that need escaping, a corrupted
 * reply, an error reply carrying the unit's code, and a timeout. JUnit builds a new instance per
 * test, so each test gets a fresh unit and monitor, connected in connect().
 */
package com.elralor.octomodulator.octomodulator;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The monitor and frame driver against the stand-in unit: frames, escaping and error paths. */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceMonitorTest {
    private final ModulatorUnit unit = new ModulatorUnit(585910);
    private final UsbDeviceMonitor monitor = new UsbDeviceMonitor(new Handler(Looper.getMainLooper()));

    @Before
    public void connect() throws Exception {
        UsbDevice device = unit.attach(RuntimeEnvironment.getApplication());
        monitor.connect(RuntimeEnvironment.getApplication(), device);
    }

    @Test
    public void bytesThatNeedEscapingSurviveAWriteAndARead() throws Exception {
        ModulatorConfig config = new ModulatorConfig(585910);
        // 0xAA bytes are placed in slot 0's frequency and slot 1's audio, so both the written
        // block and the block read back contain them.
        config.channels[0].frequency = 0xA0AA;
        config.channels[1].audio = (byte) 0xAA;

        monitor.writeConfig(config);
        monitor.readConfig();

        assertEquals(585910, monitor.reference);
        assertArrayEquals(Arrays.copyOf(config.getData(), 36), Arrays.copyOf(monitor.config.getData(), 36));

        // A raw 115-byte payload of 0xAA goes straight through the driver; it must return 0 and
        // leave 0xAA in the unit's byte 35.
        byte[] escaped = new byte[115];
        Arrays.fill(escaped, (byte) 0xAA);
        assertEquals(0, monitor.driver.transact(0x1182, escaped, escaped.length, null, 0, 500));
        assertEquals((byte) 0xAA, unit.block[35]);
    }

    @Test
    public void aReplyWithABadCrcIsAnError() {
        // garblesReplies makes the unit corrupt its replies, which the monitor reports as an
        // exception ending in Error:9.
        unit.garblesReplies = true;
        ModulatorException e = assertThrows(ModulatorException.class, monitor::readConfig);
        assertTrue(e.getMessage(), e.getMessage().endsWith("Error:9"));
    }

    @Test
    public void anErrorReplyCarriesTheUnitsCode() throws Exception {
        // lockUnit returns 1 on success. While the unit is locked, updateConfig fails with the
        // unit's ERROR_LOCKED code and a different password returns 0; the locking password then
        // unlocks it.
        assertEquals(1, monitor.lockUnit("42"));
        assertTrue(monitor.isPasswordLocked());

        ModulatorException e = assertThrows(ModulatorException.class, () -> monitor.updateConfig(new ModulatorConfig()));
        assertTrue(e.getMessage(), e.getMessage().endsWith("Error:" + ModulatorUnit.ERROR_LOCKED));
        assertEquals(0, monitor.lockUnit("41"));
        assertEquals(1, monitor.lockUnit("42"));
        assertEquals(0, unit.block[36]);
    }

    @Test
    public void noReplyInTimeIsAnError() {
        // With answers off, poll must wait at least 500 ms before throwing.
        unit.answers = false;
        long start = System.currentTimeMillis();
        assertThrows(ModulatorException.class, monitor::poll);
        assertTrue(System.currentTimeMillis() - start >= 500);
    }
}
