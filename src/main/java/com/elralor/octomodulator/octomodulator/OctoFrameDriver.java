/*
 * Exchanges framed request and reply messages with a USB device over two bulk endpoints. transact
 * drives each exchange: sendFrame builds and CRC-signs a request, escapeFrame escapes it, and the
 * request goes out in 64-byte packets. readFrame then reassembles and unescapes the reply, which
 * is checked for CRC and header before its payload after the 11-byte header is copied out. Header
 * values from the last reply stay in fields, and payloadSize is echoed into the next request.
 * readBlock, writeBlock, writeConfig, readDeviceInfo and sendPassword each wrap one transact with
 * a fixed command code.
 */
package com.elralor.octomodulator.octomodulator;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class OctoFrameDriver {
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    /**
     * Cleared by stop, and nothing here sets it back to true, so a stopped driver fails every
     * transact that gets past sending with 512.
     */
    private volatile Boolean running = true;

    /**
     * Reset at the start of each transact and set only for reply faults, so after a 256 or 512
     * failure it reads 0 unless writeBlock stored the code.
     */
    private short lastError;

    private short frameLength = 0;
    private short deviceType = 0;
    private short command = 0;
    private byte flags = 0;
    private byte headerSize = 0;
    /**
     * Updated only when the reply's header size byte is at least 16, and sent as containerSize in
     * every request, starting at 0.
     */
    private short payloadSize = 0;


    public class DeviceInfo {
        byte lockState;
        byte lte;
        byte selection;
        byte standard;
        byte channel;
        byte options;
    }

    public class LockReply {
        byte lockState;
        byte accepted;
    }


    /**
     * Receive parser states: wait for the 0xAA sync byte, read the length byte, copy body bytes,
     * or decode the byte that follows a 0xA0 escape.
     */
    enum ParseState {
        ESPERA_SYNC,
        ESPERA_LONG,
        ESPERA_DATOS,
        PROCESA_TRANSPARENCIA,
        TRAMA_COMPLETA,
    }


    /**
     * Endpoint 0 is used for input and endpoint 1 for output, so the interface must list them in
     * that order.
     */
    OctoFrameDriver(UsbDeviceConnection connection, UsbInterface usbInterface) {
        this.connection = connection;
        this.inEndpoint = usbInterface.getEndpoint(0);
        this.outEndpoint = usbInterface.getEndpoint(1);
    }

    /**
     * Returns 0 on success or 256 if any bulk transfer fails. The unescaped frame is 11 header
     * bytes, then the payload, then 2 CRC bytes. With 3 payload bytes, byte 1 holds 14 and the
     * frame is 16 bytes long.
     */
    private int sendFrame(int version, int sync, int command, int flags, int cspc, int containerSize, byte[] data, int length, int timeout) {
        byte[] packet = new byte[64];
        byte[] container = new byte[128];

        int checksum;

        container[0] = (byte) 0xAA;
        container[2] = (byte) (version & 0xFF);
        container[4] = (byte) ((sync >> 8) & 0xFF);
        container[3] = (byte) (sync & 0xFF);
        container[6] = (byte) ((command >> 8) & 0xFF);
        container[5] = (byte) (command & 0xFF);
        container[7] = (byte) (flags & 0xFF);
        container[8] = (byte) (cspc & 0xFF);
        container[10] = (byte) ((containerSize >> 8) & 0xFF);
        container[9] = (byte) (containerSize & 0xFF);

        if (data != null) {
            for (int i = 0; i < length; i++)
                container[11 + i] = data[i];
        }

        // The length byte leaves out the two CRC bytes, which readFrame relies on by reading
        // length + 2 bytes. The CRC is appended high byte first, unlike the low-byte-first header
        // fields.
        container[1] = (byte) ((11 + length) & 0xFF);
        checksum = Crc16.crc16(Arrays.copyOfRange(container, 0, 11 + length));
        container[(11 + length)] = (byte) ((checksum >> 8) & 0xFF);
        container[(12 + length)] = (byte) (checksum & 0xFF);
        container = escapeFrame(container, 13 + length);

        // A frame longer than 64 escaped bytes goes out as several 64-byte transfers with a 50 ms
        // gap between them.
        System.arraycopy(container, 0, packet, 0, Math.min(container.length, 64));

        int send = connection.bulkTransfer(this.outEndpoint, packet, 64, timeout);
        if (send < 0)
            return 256;

        for (int offset = 64; offset < container.length; offset += 64) {
            try {
                Thread.sleep(50);  // short pause before sending the next packet.
            } catch (InterruptedException e) {}
            System.arraycopy(container, offset, packet, 0, Math.min(container.length - offset, 64));
            send = connection.bulkTransfer(this.outEndpoint, packet, 64, timeout);
            if (send < 0)
                return 256;
        }

        return 0;
    }

    /**
     * Returns the unescaped frame, from sync through CRC, or null on timeout or after stop.
     * timeout limits each bulk read and also serves as an overall deadline, checked after every
     * read that leaves the frame incomplete. Bytes before the sync are skipped, and the rest of a
     * packet is ignored once the frame completes.
     */
    private byte[] readFrame(UsbEndpoint endPoint, int timeout) {
        byte[] output;
        ParseState parseState = ParseState.ESPERA_SYNC;
        int bytesDatos = 0;
        int iD = 0;
        Boolean bFin = false;
        long endTime;
        byte[] packet = new byte[64];
        byte[] container = new byte[192];

        endTime = System.currentTimeMillis() + timeout;

        while (bFin == false) {
            int received = connection.bulkTransfer(endPoint, packet, packet.length, timeout);
            if (isRunning() == false) return null;

            if (received > 0) {
                for (int iCont = 0; iCont < received; iCont++) {
                    byte inBufferParcel = packet[iCont];
                    switch (parseState) {
                        case ESPERA_SYNC:
                            if (inBufferParcel == (byte) 0xAA) {
                                container[0] = inBufferParcel;
                                parseState = ParseState.ESPERA_LONG;
                                iD++;
                            }
                            break;
                        case ESPERA_LONG:
                            container[1] = inBufferParcel;
                            parseState = ParseState.ESPERA_DATOS;
                            iD++;
                            bytesDatos = inBufferParcel & 0xFF;
                            break;
                        case ESPERA_DATOS:
                            if (inBufferParcel == (byte) 0xA0) {
                                parseState = ParseState.PROCESA_TRANSPARENCIA;
                            } else {
                                container[iD] = inBufferParcel;
                                iD++;
                            }
                            break;
                        // A0 0A decodes to AA and A0 00 decodes to A0. Any other byte after A0 is
                        // dropped together with the escape.
                        case PROCESA_TRANSPARENCIA:
                            if (inBufferParcel == (byte) 0x0A) {
                                container[iD] = (byte) 0xAA;
                                iD++;
                            } else if (inBufferParcel == (byte) 0x00) {
                                container[iD] = (byte) 0xA0;
                                iD++;
                            }
                            parseState = ParseState.ESPERA_DATOS;
                            break;
                    }

                    // A length byte of 17 ends the frame after 19 stored bytes, counting sync,
                    // length and CRC.
                    if (iD == (bytesDatos + 2)) {
                        bFin = true;
                        break;
                    }
                }
            }

            if (bFin == false) {
                if ((System.currentTimeMillis() > endTime)) {
                    return null;
                }
            }
        }

        output = Arrays.copyOf(container, bytesDatos + 2);
        return output;
    }

    /**
     * A frame counts as valid when Crc16 over the whole frame, trailing CRC included, returns
     * zero.
     */
    private boolean isChecksumValid(byte[] trama) {
        int datoCRC = Crc16.crc16(trama);

        if (datoCRC != 0)
            return false;
        else
            return true;
    }

    /**
     * Escapes from offset 2 onward, so 12 AA A0 becomes 12 A0 0A A0 00. The sync and length bytes
     * are copied unchanged, which matches readFrame reading the length byte raw.
     */
    private byte[] escapeFrame(byte[] frame, int length) {
        // Each byte takes at most two once escaped.
        byte[] auxFrame = new byte[2 * length];
        int iAux = 0;

        auxFrame[iAux] = frame[iAux];
        iAux++;
        auxFrame[iAux] = frame[iAux];
        iAux++;
        for (int ic = 2; ic < length; ic++) {
            switch (frame[ic]) {
                case (byte) 0xaa: // Preambulo.
                    auxFrame[iAux] = (byte) 0xa0;
                    iAux++;
                    auxFrame[iAux] = (byte) 0x0a;
                    iAux++;
                    break;
                case (byte) 0xa0: // Escape.
                    auxFrame[iAux] = (byte) 0xa0;
                    iAux++;
                    auxFrame[iAux] = (byte) 0x00;
                    iAux++;
                    break;
                default:
                    auxFrame[iAux] = frame[ic];
                    iAux++;
                    break;
            }
        }
        return Arrays.copyOf(auxFrame, iAux);
    }

    private void setRunning(Boolean flag) {
        synchronized (flag) {
            running = flag;
        }
    }

    private Boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    public void stop() {
        setRunning(false);
    }

    /**
     * Returns 0 on success, 256 if sending fails, or 512 on receive timeout or stop. It returns
     * 0x0009 for a bad CRC, 0x0084 for a reply too short for outLength, 0x0007 for flags other
     * than 1, 0x0008 for a header size other than 16, 0x0002 for a reply to another command, or
     * the device's code for a 0x0480 reply. Locking both the instance and the class serializes
     * exchanges across all driver instances.
     */
    public synchronized int transact(int command, byte[] in, int inLength, byte[] out, int outLength, int timeout) {
        int ret;
        byte[] inBuffer;
        ByteBuffer slice;

        synchronized (OctoFrameDriver.class) {
            lastError = 0;
            if ((ret = sendFrame(1, 0x16E3, command, 0x01, 0x10, payloadSize, in, inLength, timeout)) != 0)
                return ret;

            if ((inBuffer = readFrame(inEndpoint, timeout)) == null)
                return 512;

            frame:
            {
                if (isChecksumValid(inBuffer) == false) {
                    lastError = 0x0009;
                    ret = 0x0009;
                    break frame;
                }

                slice = ByteBuffer.wrap(inBuffer);
                slice.order(ByteOrder.LITTLE_ENDIAN);
                // The sync byte and byte 2 are skipped, leaving deviceType at offset 3, command at
                // 5, flags at 7, header size at 8 and payloadSize at 9.
                slice.get();

                frameLength = (short) (slice.get() & 0xFF);
                slice.get();
                deviceType = slice.getShort();
                this.command = slice.getShort();
                flags = slice.get();
                headerSize = slice.get();
                if (headerSize >= 16)
                    payloadSize = slice.getShort();

                // When several of these checks fail, the last one wins, so a bad header size
                // reports 0x0008. For outLength 6, the length byte must be at least 17.
                if (frameLength < (11 + outLength)) {
                    lastError = 0x0084;
                }
                if (flags != 1) {
                    lastError = 0x0007;
                }
                if (headerSize != 16) {
                    lastError = 0x0008;
                }
                if (lastError != 0) {
                    ret = lastError;
                    break frame;
                }

                // A 0x0480 reply carries a little-endian 16-bit error code at offset 11, which
                // becomes both lastError and the return value.
                if (this.command != command) {
                    if (this.command != 0x0480) {
                        lastError = 0x0002;
                        ret = 0x0002;
                    } else {
                        lastError = slice.getShort();
                        ret = lastError;
                    }
                    break frame;
                }
                if (outLength > 0) {
                    try {
                        // A caller buffer shorter than outLength also ends in the 0x0084 branch.
                        System.arraycopy(inBuffer, 11, out, 0, outLength);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        ret = 0x0084;
                        break frame;
                    }
                }

                ret = 0x0000;
            }
            return ret;
        }
    }

    public short getPayloadSize() {
        return payloadSize;
    }

    public short getLastError() {
        return lastError;
    }

    public short getDeviceType() {
        return deviceType;
    }

    /**
     * The password is parsed as a decimal number and sent low byte first, so "300" is sent as 2C 01.
     * The reply is written into the same array. Any failure returns null.
     */
    public LockReply sendPassword(String password) {
        int ret;

        try {
            LockReply reply = new LockReply();
            // A non-numeric password throws here and returns null, as any transact failure does;
            // only the low 16 bits of the value are sent.
            Integer passwordValue = Integer.valueOf(password);

            byte[] data = new byte[2];
            data[0] = (byte) (passwordValue & 0xFF);
            data[1] = (byte) ((passwordValue >> 8) & 0xFF);
            if ((ret = transact(0x1882, data, 2, data, 2, 500)) != 0)
                return null;

            reply.lockState = data[0];
            reply.accepted = data[1];

            return reply;
        } catch (Exception e) {
            return null;
        }
    }

    private void checkOpen() {}

    /**
     * config receives data only on success; on failure it is left untouched and transact's code is
     * returned.
     */
    public int readBlock(ConfigParcelable config) {
        int ret;
        byte[] out;
        short outLength;

        this.checkOpen();

        outLength = config.getReadLength();
        out = new byte[outLength];
        if ((ret = this.transact(0x0280, null, 0, out, outLength, 500)) != 0)
            return ret;

        config.setData(out);

        return 0;
    }

    /**
     * All failure codes from transact are positive, so any failure returns null. Only the first 6
     * bytes of the 11-byte buffer are filled.
     */
    public DeviceInfo readDeviceInfo() {
        DeviceInfo deviceInfo;
        byte[] response;

        this.checkOpen();

        deviceInfo = new DeviceInfo();

        response = new byte[11];
        if (this.transact(0x0180, null, 0, response, 6, 500) > 0)
            return null;

        // The reply order is lock state, standard, selection, lte, channel, options, which differs
        // from the field declaration order.
        deviceInfo.lockState = response[0];
        deviceInfo.standard = response[1];
        deviceInfo.selection = response[2];
        deviceInfo.lte = response[3];
        deviceInfo.channel = response[4];
        deviceInfo.options = response[5];

        return deviceInfo;
    }

    /**
     * Same exchange as readDeviceInfo, with a 5000 ms timeout instead of 500 ms.
     */
    public DeviceInfo readDeviceInfoSlow() {
        DeviceInfo deviceInfo;
        byte[] response;

        this.checkOpen();

        deviceInfo = new DeviceInfo();

        response = new byte[11];
        if (this.transact(0x0180, null, 0, response, 6, 5000) > 0)
            return null;

        deviceInfo.lockState = response[0];
        deviceInfo.standard = response[1];
        deviceInfo.selection = response[2];
        deviceInfo.lte = response[3];
        deviceInfo.channel = response[4];
        deviceInfo.options = response[5];

        return deviceInfo;
    }

    /**
     * Unlike writeConfig, this stores any failure code in lastError, including 256 and 512, which
     * transact itself leaves at 0.
     */
    public int writeBlock(ConfigParcelable config) {
        int ret;
        short writeLength;

        checkOpen();

        // The write length must not exceed the data length or 115.
        writeLength = config.getWriteLength();
        if ((ret = transact(0x1182, config.getData(), writeLength, null, 0, 500)) != 0) {
            lastError = (short) ret;
            return ret;
        }

        return 0;
    }

    /**
     * Sends the same kind of request as writeBlock, but with command 0x0380 and a 1000 ms timeout.
     */
    public int writeConfig (ConfigParcelable config) {
        int ret;
        short writeLength;

        checkOpen();

        writeLength = config.getWriteLength();
        if ((ret = transact(0x0380, config.getData(), writeLength, null, 0, 1000)) != 0) {
            return ret;
        }

        return 0;
    }
}
