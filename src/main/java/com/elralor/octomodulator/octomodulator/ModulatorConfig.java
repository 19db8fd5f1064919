/*
 * Holds one modulator setup: eight channel slots (frequency, audio, level) plus output, standard,
 * channel-frequency and band bytes. It converts that state to and from a 37-byte buffer through
 * getData and setData, and to and from an Android Parcel, where writeToParcel and the Parcel
 * constructor must keep the same field order. Channel plans come from ChannelTable: the
 * constructors, setPlan and setChannelPlan copy its first eight frequencies, so every plan it
 * returns needs at least eight entries. isValid, clipToBand, removeUnavailableChannels and
 * findInterferingSlot check or trim the current slots, and a frequency of 0 marks an empty slot.
 */
package com.elralor.octomodulator.octomodulator;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InvalidClassException;
import java.util.ArrayList;

public class ModulatorConfig implements Parcelable, ConfigParcelable
{
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * One output slot; a new slot starts at frequency 0 and audio and level 10, the upper bound
	 * accepted by isValid.
	 */
	public class ChannelSlot
	{
		int frequency = 0;
		byte audio = 10;
		byte level = 10;
	}
	
	ChannelSlot[] channels;
	
	byte outputAt;
	byte standard;	
	byte channelFreq;
	byte lte;
	byte reserved;
	
	/**
	 * Lays out four bytes per slot at offset k*4 with the frequency little-endian, then the five
	 * single bytes at offsets 32 to 36; for example a frequency of 1842 (0x0732) is written as
	 * 0x32, 0x07, and any bits above 16 are dropped.
	 */
	@Override
	public byte[] getData()
	{
		byte[] ret = new byte[8 * 4 + 5];
		
		for (byte k=0; k<8; k++)
		{
			ret[k*4 + 0] = (byte)(channels[k].frequency & 0xFF);
			ret[k*4 + 1] = (byte)((channels[k].frequency >> 8) & 0xFF);
			ret[k*4 + 2] = channels[k].audio;
			ret[k*4 + 3] = channels[k].level;
		}
		
		ret[32] = outputAt;
		ret[33] = standard;
		ret[34] = channelFreq;
		ret[35] = lte;
		ret[36] = reserved;
				
		return ret;
	}

	/**
	 * Reverses getData, so data must hold at least 37 bytes or an ArrayIndexOutOfBoundsException
	 * is thrown; the & 0xff keeps low bytes above 127 from turning negative.
	 */
	@Override
	public void setData(byte[] data)
	{
		for (int k=0; k<8; k++)
		{
			channels[k].frequency = (data[k*4 + 0] & 0xff) + ((data[k*4 + 1] & 0xff) << 8);
			
			channels[k].audio = data[k*4 + 2];
			channels[k].level = data[k*4 + 3];
		}
				
		outputAt = data[32];
		standard = data[33];
		channelFreq = data[34];
		lte = data[35];
		reserved = data[36];
}
	
	@Override
	public short getWriteLength()
	{
		return 36;
	}

	@Override
	public short getReadLength()
	{
		return 37;
	}

	/**
	 * Copies every field, reserved included, into this object's existing slots rather than sharing
	 * the source's array; any other ConfigParcelable type gives InvalidClassException.
	 */
	public void copyFrom(ConfigParcelable source) throws InvalidClassException
	{
		if (!(source instanceof ModulatorConfig))
			throw new InvalidClassException("Config", "Invalid class");

		ModulatorConfig config = (ModulatorConfig)source;
		
		for (byte k=0; k<8; k++)
		{
			channels[k].frequency = config.channels[k].frequency;
			
			channels[k].audio = config.channels[k].audio;
			channels[k].level = config.channels[k].level;
		}
		
		outputAt = config.outputAt;
		standard = config.standard;
		channelFreq = config.channelFreq;
		lte = config.lte;
		reserved = config.reserved;
	}

	/**
	 * Checks every field without stopping at the first difference; reserved is not compared, so
	 * two configs differing only there are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean ret = true;
		
		if (!(o instanceof ModulatorConfig))
			return false;
		
		ModulatorConfig config = (ModulatorConfig)o;
		
		for (byte k=0; k<8; k++)
		{
			if (channels[k].frequency != config.channels[k].frequency)
				ret = false;
			
			if (channels[k].audio != config.channels[k].audio)
				ret = false;
			
			if (channels[k].level != config.channels[k].level)
				ret = false;
		}
		
		if (outputAt != config.outputAt)
			ret = false;
		
		if (standard != config.standard)
			ret = false;
		
		if (channelFreq != config.channelFreq)
			ret = false;
		
		if (lte != config.lte)
			ret = false;
		
		return ret;
	}

	/**
	 * Frequency values count quarter steps, so 1842 becomes 460*1000 + 2*250 = 460500 before
	 * comparing. Another non-empty slot interferes when it lies strictly less than spacing*1000
	 * away on either side, and the first such index is returned, or -1 if none.
	 */
	public int findInterferingSlot(int id)
	{
		int interval = ChannelTable.getSpacingForStandard(standard)*1000;
		int myFreq = ((channels[id].frequency / 4) * 1000) + ((channels[id].frequency % 4) * 250);
		int hisFreq;
		
		for (int i=0; i<8; i++)
		{
			if (i==id)
				continue;
			
			if (channels[i].frequency == 0)
				continue;
			
			hisFreq = ((channels[i].frequency / 4) * 1000) + ((channels[i].frequency % 4) * 250);
			
			if (hisFreq < (myFreq + interval) && hisFreq > (myFreq - interval))
				return i;
		}
		
		return -1;
	}

	/**
	 * True as soon as any slot has a neighbour within the standard's spacing.
	 */
	public boolean hasInterference()
	{
		for (int i=0; i<8; i++)
		{
			if (findInterferingSlot(i) >= 0)
				return true;
		}
		
		return false;
	}

	/**
	 * True only when standard equals _plan and all eight frequencies equal the plan's first eight
	 * in order; audio, level and other bytes are ignored.
	 */
	public boolean matchesChannelPlan(byte _plan)
	{
		ArrayList<ChannelTable.Channel> plan = ChannelTable.getChannelsByStandard(_plan);

		boolean ret = true;
		
		if (standard != _plan)
			ret = false;
		
		for (byte k=0; k<8; k++)
		{
			if (channels[k].frequency != plan.get(k).frequency)
				ret = false;
		}
		
		return ret;
	}

	/**
	 * Non-zero frequencies must fall within 420..3439 but outside 1012..1147 and 1600..1827, and
	 * the band byte caps them at 3439, 3133 or 2749 for lte 0, 1 or 2. Because the fields are
	 * signed bytes, a stored value above 127 reads as negative and fails the lower bound checks.
	 */
	public boolean isValid(int type)
	{
		for (byte i=0; i<8; i++)
		{
			if (channels[i].frequency != 0)
			{
				if (channels[i].frequency < 420 || channels[i].frequency > 3439)
					return false;
				
				if (channels[i].frequency > 1011 && channels[i].frequency < 1148)
					return false;
				
				if (channels[i].frequency > 1599 && channels[i].frequency < 1828)
					return false;
			}
			
			if (lte == 0 && channels[i].frequency > 3439)
				return false;
			
			if (lte == 1 && channels[i].frequency > 3133)
				return false;
			
			if (lte == 2 && channels[i].frequency > 2749)
				return false;
			
			if (channels[i].audio < 0 || channels[i].audio > 10)
				return false;
			
			if (channels[i].level < 0 || channels[i].level > 10)
				return false;
		}
		
		if (outputAt < 0 || outputAt > 30)
			return false;
		
		// Type 585980 allows standard 8, which is the standard its defaults in resetToDefault
		// select.
		if (type == 585980)
		{
			if (standard < 0 || standard > 8)
				return false;
		}
		
		else
		{
			if (standard < 0 || standard > 7)
				return false;
		}
		
		if (channelFreq < 0 || channelFreq > 1)
			return false;
		
		if (lte < 0 || lte > 2)
			return false;
		
		return true;
	}
	
	public ModulatorConfig()
	{
		channels = new ChannelSlot[8];
		
		ArrayList<ChannelTable.Channel> defaultPlan = ChannelTable.getDefaultChannels();
		
		for (int k=0; k<8; k++)
		{
			channels[k] = new ChannelSlot();
			channels[k].frequency = defaultPlan.get(k).frequency;
			channels[k].audio = 10;
			channels[k].level = 10;
		}
		
		outputAt = 3;
		standard = 0;
		channelFreq = 0;
		lte = 2;
		reserved = 0;
	}

	/**
	 * Unlike setChannelPlan, also resets audio, level, outputAt and reserved to their defaults and
	 * sets the band and channel-frequency bytes.
	 */
	public void setPlan(byte _standard, byte _lte, byte _channelFreq)
	{
		ArrayList<ChannelTable.Channel> plan = ChannelTable.getChannelsByStandard(_standard);

		for (byte k=0; k<8; k++)
		{
			channels[k].frequency = plan.get(k).frequency;
			channels[k].audio = 10;
			channels[k].level = 10;
		}
		
		outputAt = 3;
		standard = _standard;
		channelFreq = _channelFreq;
		lte = _lte;
		reserved = 0;
	}

	public void resetToDefault(int type)
	{
		if (type == 585980)
			setPlan((byte)8, (byte)0, (byte)0);
		else
			setPlan((byte)0, (byte)2, (byte)0);
	}

	/**
	 * Sets channelFreq to 0 and clears each slot whose frequency lookup in the standard-and-region
	 * list returns 0; the result reports whether any slot was cleared.
	 */
	public boolean removeUnavailableChannels()
	{
		boolean ret = false;
		channelFreq = 0;
		
		ArrayList<ChannelTable.Channel> validChannels = ChannelTable.getChannelsByStandardAndRegion(standard, lte);
		
		for (byte i=0; i<8; i++)
		{
			if (ChannelTable.indexOfFrequency(validChannels, channels[i].frequency) == 0)
			{
				ret = true;
				channels[i].frequency = 0;
			}
		}
		
		return ret;
	}

	/**
	 * Stores the new band first, then empties slots above its cap using the same limits as
	 * isValid, returning whether anything was cleared.
	 */
	public boolean clipToBand(byte _lte)
	{
		lte = _lte;
		boolean ret = false;
		
		for (byte i=0; i<8; i++)
		{
			if (lte == 0 && channels[i].frequency > 3439)
			{
				ret = true;
				channels[i].frequency = 0;
			}
			
			if (lte == 1 && channels[i].frequency > 3133)
			{
				ret = true;
				channels[i].frequency = 0;
			}
			
			if (lte == 2 && channels[i].frequency > 2749)
			{
				ret = true;
				channels[i].frequency = 0;
			}
		}
		
		return ret;
	}

	/**
	 * Replaces only the standard and the eight frequencies; audio, level, outputAt, lte and
	 * channelFreq keep their current values.
	 */
	public void setChannelPlan(byte _standard)
	{
		ArrayList<ChannelTable.Channel> plan = ChannelTable.getChannelsByStandard(_standard);
		standard = _standard;
		
		for (byte k=0; k<8; k++)
			channels[k].frequency = plan.get(k).frequency;
	}

	////////////////////////////////
	// Parcelable methods
	
    public static final Parcelable.Creator<ModulatorConfig> CREATOR
            = new Parcelable.Creator<ModulatorConfig>() 
            {
                @Override
                public ModulatorConfig createFromParcel(Parcel in) 
                {
                    return new ModulatorConfig(in);
                }

                @Override
                public ModulatorConfig[] newArray(int size) 
                {
                    return new ModulatorConfig[size];
                }
            };

    /**
     * Builds the same state setPlan would produce, without first loading the default plan.
     */
    public ModulatorConfig(byte _standard, byte _lte, byte _channelFreq)
    {
		ArrayList<ChannelTable.Channel> plan = ChannelTable.getChannelsByStandard(_standard);
		channels = new ChannelSlot[8];
		for (int k=0; k<8; k++)
		{
			channels[k] = new ChannelSlot();
			channels[k].frequency = plan.get(k).frequency;
			channels[k].audio = 10;
			channels[k].level = 10;
		}
		
		outputAt = 3;
		standard = _standard;
		channelFreq = _channelFreq;
		lte = _lte;
		reserved = 0;
    }

    /**
     * Default construction is done first so the slots exist before setPlan overwrites them with
     * the type's plan, as resetToDefault does.
     */
    public ModulatorConfig(int type)
    {
    	this();
       	if (type == 585980)
    		setPlan((byte)8, (byte)0, (byte)0);
    	else
    		setPlan((byte)0, (byte)2, (byte)0);
    }

    /**
     * Reads an int and two bytes per slot, then five bytes, in exactly the order writeToParcel
     * writes them.
     */
    public ModulatorConfig(Parcel in)
    {
		channels = new ChannelSlot[8];
		for (byte k=0; k<8; k++)
		{
			channels[k] = new ChannelSlot();
			channels[k].frequency = in.readInt();
			
			channels[k].audio = in.readByte();
			channels[k].level = in.readByte();
		}
		
		outputAt = in.readByte();
		standard = in.readByte();
		channelFreq = in.readByte();
		lte = in.readByte();
		reserved = in.readByte();
    }

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		for (byte k=0; k<8; k++)
		{
			out.writeInt(channels[k].frequency);
			
			out.writeByte(channels[k].audio);
			out.writeByte(channels[k].level);
		}
		
		out.writeByte(outputAt);
		out.writeByte(standard);
		out.writeByte(channelFreq);
		out.writeByte(lte);
		out.writeByte(reserved);
	}


	
}
