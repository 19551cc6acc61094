package com.fenrelia.utils;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Text helpers for the configuration servlets: the list of encodings offered for Servers.Jtn
 * "Encode" (key = Java encoding name, value = the label shown), splitting of form lists and
 * re-decoding of form text.
 */
public class StringUtils {
	private static final String DEFAULT_ENCODING = "Cp1252";

	public static Properties getEncodingList() {
		Properties pList = new Properties();

		pList.setProperty("Cp1252", "Western European (Windows-1252)");
		pList.setProperty("Cp1250", "Central European (Windows-1250)");
		pList.setProperty("Cp1251", "Cyrillic (Windows-1251)");
		pList.setProperty("Cp1253", "Greek (Windows-1253)");
		pList.setProperty("Cp1254", "Turkish (Windows-1254)");
		pList.setProperty("Cp1255", "Hebrew (Windows-1255)");
		pList.setProperty("Cp1256", "Arabic (Windows-1256)");
		pList.setProperty("Cp1257", "Baltic (Windows-1257)");
		pList.setProperty("ISO8859_1", "Western European (ISO-8859-1)");
		pList.setProperty("UTF8", "Unicode (UTF-8)");
		return pList;
	}

	/**
	 * The encoding name for a label of getEncodingList; a name is returned as it is.
	 */
	public static String getEncoding(String sLabel) {
		Properties pList = getEncodingList();
		Enumeration e = pList.keys();

		if (pList.containsKey(sLabel)) {
			return sLabel;
		}
		while (e.hasMoreElements()) {
			String sKey = (String) e.nextElement();
			if (pList.getProperty(sKey).equals(sLabel)) {
				return sKey;
			}
		}
		return DEFAULT_ENCODING;
	}

	/**
	 * The trimmed, non-empty tokens of sText between sDelim; an empty Vector for null.
	 */
	public static Vector getVector(String sDelim, String sText) {
		Vector vTokens = new Vector();

		if (sText != null) {
			StringTokenizer st = new StringTokenizer(sText, sDelim);
			while (st.hasMoreTokens()) {
				String sToken = st.nextToken().trim();
				if (sToken.length() > 0) {
					vTokens.addElement(sToken);
				}
			}
		}
		return vTokens;
	}

	/**
	 * Text whose bytes were read one char each (ISO-8859-1) decoded again in sEncoding.
	 */
	public static String ConvertToJavaUnicode(String sText, String sEncoding)
		throws UnsupportedEncodingException {
		return new String(sText.getBytes("ISO-8859-1"), sEncoding);
	}
}
