/*
 * Turns bytes into upper-case hex text, two digits per byte. fromByteArray appends toDisplay's
 * pair for each byte from iOffset up to iOffset + iLength.
 */
package com.fenrelia.utils;

/**
 * Bytes as upper-case hexadecimal digits.
 */
public class ToHexStr {
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	public static byte[] toDisplay(byte bValue) {
		byte[] baHex = new byte[2];

		// The mask drops the sign bits that >> copies in for a negative byte: for (byte) 0xAB,
		// bValue >> 4 is -6, and -6 & 0x0F is 10, giving 'A'.
		baHex[0] = (byte) HEX_DIGITS.charAt((bValue >> 4) & 0x0F);
		baHex[1] = (byte) HEX_DIGITS.charAt(bValue & 0x0F);
		return baHex;
	}

	public static String fromByteArray(byte[] baSrc, int iOffset, int iLength) {
		StringBuffer sbHex = new StringBuffer();

		for (int i = iOffset; i < iOffset + iLength; i++) {
			byte[] baHex = toDisplay(baSrc[i]);
			sbHex.append((char) baHex[0]).append((char) baHex[1]);
		}
		return sbHex.toString();
	}
}
