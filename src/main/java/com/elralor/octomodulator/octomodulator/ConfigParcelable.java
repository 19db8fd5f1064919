package com.elralor.octomodulator.octomodulator;

import android.os.Parcelable;

/**
 * Parcelable configuration carrying raw bytes plus the number of bytes written and read.
 */
public interface ConfigParcelable extends Parcelable {
    void setData(byte[] data);
    byte[] getData();
    short getWriteLength();
    short getReadLength();
}
