package com.elralor.octomodulator.octomodulator;

public class Crc16
{
	// CRC-16 with initial value 0xFFFF, computed byte-wise without a table
	public static int crc16(byte[] ba)
	{
		int crc = 0xffff;
		
		for (int n=0; n<ba.length; n++)
		{
			int b = ba[n] & 0xff;
			// Swaps the two bytes of crc before mixing in the input byte. Empty input returns
			// 0xFFFF.
			int x = ((crc<<8) | (crc>>>8)) & 0xffff;
			x ^= b;
			x ^= (x & 0xff) >> 4;
			x ^= ((x << 8) << 4) & 0xffff;
			x ^= (((x & 0xff) << 4) << 1) & 0xffff;
			crc = x;
		}
		
		return crc & 0xffff;
	}
}
