package com.fenrelia.utils;

import com.fenrelia.Servers.Codepage;

/**
 * ISO-8859-1 text to EBCDIC (CCSID 37), one byte per character. The table is the exact inverse
 * of ToAscii over all 256 byte values.
 */
public class ToEbcdic {
	private static Codepage cp = new Codepage(37);

	public static byte[] fromString(String sText) {
		return cp.StrToBytes(sText);
	}
}
