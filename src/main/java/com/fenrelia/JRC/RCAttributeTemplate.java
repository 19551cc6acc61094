/*
 * Builds a 16-byte template buffer and records the index where its content starts. The ccsid
 * constructor fills the ccsid, language, version and level fields from byte 2. The no-argument one
 * leaves every byte zero and starts at 0.
 */
package com.fenrelia.JRC;

import com.fenrelia.utils.ToBytes;

public class RCAttributeTemplate {

	public RCAttributeTemplate(int ccsid) {

		iStartIndex = OFF_CCSID;
		
		ToBytes.fromInt(baTemplate, OFF_CCSID, ccsid);
		ToBytes.toBytesPadE(baTemplate, OFF_NLV, "2924", 4);
		ToBytes.fromInt(baTemplate, OFF_VERSION, 1);
		// Fills bytes 14-15, the last two of the 16-byte buffer.
		ToBytes.fromShort(baTemplate, OFF_DATASTREAM_LEVEL, (short) 0);
	}
	
// template without attributes

	public RCAttributeTemplate() {

		iStartIndex = OFF_RC;
	}
	
	public byte[] baTemplate = new byte[TEMPLATE_SIZE];
	public int iStartIndex;	// index into baTemplate where the template starts
	
	public static final int OFF_RC = 0;
	public static final int OFF_CCSID = 2;
	public static final int OFF_NLV = 6;	// National language version is written here.
	public static final int OFF_VERSION = 10;
	public static final int OFF_DATASTREAM_LEVEL = 14;
	public static final int TEMPLATE_SIZE = 16;
	
	
}
