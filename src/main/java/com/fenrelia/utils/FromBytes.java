package com.fenrelia.utils;

import com.ibm.as400.access.BinaryConverter;

/**
 * Reads values written by ToBytes: host byte order (big-endian).
 */
public class FromBytes {

	public static short toShort(byte[] baSrc, int iOffset) {
		return BinaryConverter.byteArrayToShort(baSrc, iOffset);
	}

	public static int toInt(byte[] baSrc, int iOffset) {
		return BinaryConverter.byteArrayToInt(baSrc, iOffset);
	}
}
