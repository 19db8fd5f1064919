package com.elralor.octomodulator.octomodulator;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the modulator itself (USB vendor 11645, product 6), which can't be had here. It
 * speaks the frame protocol of OctoFrameDriver from its own state: a 37-byte configuration block
 * (the ModulatorConfig.getData layout, byte 36 the lock bits) and a password. Requests come in
 * through ShadowModulatorConnection on the OUT endpoint; the reply waits for the IN endpoint.
 */
public class ModulatorUnit {
    static final int VENDOR = 11645;
    static final int PRODUCT = 6;
    /** Error code of the 0x0480 reply to a write while locked, and to an unknown command. */
    static final int ERROR_LOCKED = 0x0010;
    static final int ERROR_UNKNOWN = 0x0001;

    /** The unit plugged in now, served by ShadowModulatorConnection; null when none is. */
    static volatile ModulatorUnit attached;

    final int reference;
    final byte[] block;
    int password;
    /** A unit that stops answering: requests are taken and never replied to. */
    volatile boolean answers = true;
    /** A line that garbles replies: one payload bit is flipped after the CRC is taken. */
    volatile boolean garblesReplies = false;

    private UsbDevice device;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private boolean escaped;
    private byte[] reply;
    private int replied;

    /** A unit of this reference holding the default configuration that the app has for it. */
    public ModulatorUnit(int reference) {
        this.reference = reference;
        this.block = new ModulatorConfig(reference).getData();
    }

    /** Plugs the unit in: ShadowUsbManager lists it with permission granted. */
    public UsbDevice attach(Context context) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 100);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR, PRODUCT, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        attached = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Unplugs the unit: it leaves the device list and the system broadcasts the detach. */
    public void detach(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        attached = null;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Bytes of an OUT transfer: unescaped into a request, each whole request is answered. */
    synchronized void receive(byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            int b = data[i] & 0xFF;
            if (request.size() == 0) {
                if (b == 0xAA)
                    request.write(b);
            } else if (request.size() == 1) {
                request.write(b);
            } else if (escaped) {
                escaped = false;
                if (b == 0x0A || b == 0x00)
                    request.write(b == 0x0A ? 0xAA : 0xA0);
            } else if (b == 0xA0) {
                escaped = true;
            } else {
                request.write(b);
            }
            byte[] frame = request.toByteArray();
            if (frame.length > 1 && frame.length == (frame[1] & 0xFF) + 2) {
                request.reset();
                answer(frame);
            }
        }
    }

    /** An IN transfer: the next 64 bytes of the pending reply, or -1 once the timeout passes. */
    synchronized int send(byte[] buffer, int length, int timeout) {
        if (reply == null) {
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (reply == null)
                return -1;
        }
        Arrays.fill(buffer, 0, length, (byte) 0);
        int count = Math.min(length, reply.length - replied);
        System.arraycopy(reply, replied, buffer, 0, count);
        replied += count;
        if (replied == reply.length)
            reply = null;
        return length;
    }

    private void answer(byte[] frame) {
        if (Crc16.crc16(frame) != 0 || !answers)
            return;
        int command = (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(frame, 11, frame.length - 2);
        switch (command) {
            case 0x0180:
                reply(command, new byte[]{block[36], block[33], block[34], block[35], 0, 0});
                break;
            case 0x0280:
                reply(command, block.clone());
                break;
            case 0x1182:
            case 0x0380:
                if (block[36] != 0) {
                    reply(0x0480, new byte[]{(byte) ERROR_LOCKED, (byte) (ERROR_LOCKED >> 8)});
                } else {
                    // The lock bits stay the unit's own: at most bytes 0 to 35 are taken.
                    System.arraycopy(payload, 0, block, 0, Math.min(payload.length, 36));
                    reply(command, new byte[0]);
                }
                break;
            case 0x1882:
                int given = (payload[0] & 0xFF) | (payload[1] & 0xFF) << 8;
                boolean accepted = block[36] == 0 || given == password;
                if (accepted && block[36] == 0) {
                    password = given;
                    block[36] = 3;
                } else if (accepted) {
                    block[36] = 0;
                }
                reply(command, new byte[]{block[36], (byte) (accepted ? 1 : 0)});
                break;
            default:
                reply(0x0480, new byte[]{(byte) ERROR_UNKNOWN, (byte) (ERROR_UNKNOWN >> 8)});
        }
    }

    /** Header fields are low byte first; device type x 100 + payload size field = the reference. */
    private void reply(int command, byte[] payload) {
        int type = reference / 100;
        int size = reference % 100;
        byte[] frame = new byte[13 + payload.length];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) (11 + payload.length);
        frame[2] = 1;
        frame[3] = (byte) type;
        frame[4] = (byte) (type >> 8);
        frame[5] = (byte) command;
        frame[6] = (byte) (command >> 8);
        frame[7] = 1;
        frame[8] = 16;
        frame[9] = (byte) size;
        frame[10] = (byte) (size >> 8);
        System.arraycopy(payload, 0, frame, 11, payload.length);
        int crc = Crc16.crc16(Arrays.copyOf(frame, 11 + payload.length));
        frame[11 + payload.length] = (byte) (crc >> 8);
        frame[12 + payload.length] = (byte) crc;
        if (garblesReplies)
            frame[11] ^= 0x01;

        ByteArrayOutputStream escapedFrame = new ByteArrayOutputStream();
        escapedFrame.write(frame, 0, 2);
        for (int i = 2; i < frame.length; i++) {
            int b = frame[i] & 0xFF;
            if (b == 0xAA || b == 0xA0) {
                escapedFrame.write(0xA0);
                escapedFrame.write(b == 0xAA ? 0x0A : 0x00);
            } else {
                escapedFrame.write(b);
            }
        }
        reply = escapedFrame.toByteArray();
        replied = 0;
        notifyAll();
    }
}
