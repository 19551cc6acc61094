package com.fenrelia.utils;

import com.ibm.as400.access.BinaryConverter;

/**
 * Writes values into a byte array in host byte order (big-endian) and strings as EBCDIC.
 * Each method returns the number of bytes written.
 */
public class ToBytes {

	public static int fromShort(byte[] baDst, int iOffset, short sValue) {
		BinaryConverter.shortToByteArray(sValue, baDst, iOffset);
		return 2;
	}

	public static int fromInt(byte[] baDst, int iOffset, int iValue) {
		BinaryConverter.intToByteArray(iValue, baDst, iOffset);
		return 4;
	}

	/**
	 * Writes exactly iLength bytes: the string in EBCDIC, cut to iLength, padded with EBCDIC blanks.
	 */
	public static int toBytesPadE(byte[] baDst, int iOffset, String sValue, int iLength) {
		byte[] baEbcdic = ToEbcdic.fromString(sValue);
		int iCopy = Math.min(baEbcdic.length, iLength);

		System.arraycopy(baEbcdic, 0, baDst, iOffset, iCopy);
		for (int i = iCopy; i < iLength; i++) {
			baDst[iOffset + i] = 0x40;
		}
		return iLength;
	}
}
