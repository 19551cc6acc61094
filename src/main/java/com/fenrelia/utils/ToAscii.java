package com.fenrelia.utils;

import com.fenrelia.Servers.Codepage;

/**
 * EBCDIC (CCSID 37) bytes to ISO-8859-1 bytes, one for one. The table is the exact inverse of
 * ToEbcdic over all 256 byte values, so binary data survives the round trip.
 */
public class ToAscii {
	private static Codepage cp = new Codepage(37);

	public static byte[] fromByteArray(byte[] baEbcdic) {
		String sText = cp.ByteToStr(baEbcdic, baEbcdic.length);
		byte[] baAscii = new byte[sText.length()];

		for (int i = 0; i < baAscii.length; i++) {
			baAscii[i] = (byte) sText.charAt(i);
		}
		return baAscii;
	}

	public static byte convertByte(byte bEbcdic) {
		return fromByteArray(new byte[] {bEbcdic})[0];
	}
}
