package com.elralor.octomodulator.octomodulator;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the USB link to the modulator: a Robolectric shadow of UsbDeviceConnection
 * (registered in robolectric.properties). A bulk transfer on an OUT endpoint goes to the
 * ModulatorUnit the link was opened on; one on an IN endpoint takes the unit's pending reply.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowModulatorConnection {
    /** The unit this link was opened on; it is served only while that unit stays plugged in. */
    private volatile ModulatorUnit unit;

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        unit = ModulatorUnit.attached;
        return unit != null;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        ModulatorUnit unit = this.unit;
        if (unit == null || unit != ModulatorUnit.attached)
            return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
            return unit.send(buffer, length, timeout);
        unit.receive(buffer, length);
        return length;
    }

    @Resetter
    public static void reset() {
        ModulatorUnit.attached = null;
    }
}
