package com.fenrelia.JPSP;

// 
// Base Class for JTelnet <-> JPSPD communication protocol
//
//

public class JPSPParam 
{
	// Defines for the PARAMETER HEADER Format

	public static final short 	OFF_LL	= 0;	// Intel (little-endian) 2 bytes
	public static final short 	OFF_PC	= 2;	// Unsigned Char
	public static final short 	OFF_DATA	= 3;

	protected short isLength;
	protected byte 	bParCode;
	protected byte[] baStream;

	/**
	 * LL counts the 3 header bytes too, so "abc" gives LL 6. A null string gives a header-only
	 * parameter of length 3.
	 */
	public JPSPParam(byte parCode, String strData)
	{
		bParCode = parCode;
		isLength = OFF_DATA;

		// Encoded bytes, so multi-byte characters are counted and copied in full
		byte[] baData = (strData != null) ? strData.getBytes() : null;

		if (baData != null)
			isLength += (short)baData.length;

		baStream = new byte[isLength];

		JPSP.toIntelBytes(baStream, OFF_LL, isLength);
		baStream[OFF_PC] = bParCode;

		if (baData != null)
			System.arraycopy(baData, 0, baStream, OFF_DATA, baData.length);
	}

	/**
	 * Same layout as the string form. A null baData throws NullPointerException.
	 */
	public JPSPParam(byte parCode, byte[] baData)
	{
		bParCode = parCode;
		isLength = (short)(OFF_DATA + baData.length);

		baStream = new byte[OFF_DATA + baData.length];

		JPSP.toIntelBytes(baStream, OFF_LL, isLength);
		baStream[OFF_PC] = bParCode;
		System.arraycopy(baData, 0, baStream, OFF_DATA, baData.length);
	}

	public short getLength()
	{
		return isLength;
	}

	public byte getParCode()
	{
		return bParCode;
	}

	/**
	 * Returns the internal array itself, so changing it changes this parameter.
	 */
	public byte[] toBytes()
	{
		return baStream;
	}
}
