package com.elralor.octomodulator.octomodulator;

import android.os.Parcelable;

/**
 * Parcelable configuration carrying raw bytes plus frequency and level accessors.
 */
public interface ConfigParcelable extends Parcelable {
    void setData(byte[] data);
    byte[] getData();
    short getFrequency();
    short getLevel();
}
