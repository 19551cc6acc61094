package com.fenrelia.JSS;

import com.fenrelia.utils.ToBytes;

/**
 *   Create the attribute template passed in a signon call.
 *	Note: the random seed is not set.
 */
 
public class SignOnAttributeTemplate {


	public SignOnAttributeTemplate(boolean doSignOn) {

		if (doSignOn == true) {		
		// protocol attribute template
	
			ToBytes.fromShort(baTemplate, 6, (short) 10);
	
			ToBytes.fromShort(baTemplate, 8, (short) 4353);
	
		// client name info template
	
			ToBytes.fromShort(baTemplate, 12, (short) 1);		//Number of codes
			ToBytes.fromShort(baTemplate, 16, (short) 8);
			ToBytes.fromShort(baTemplate, 18, (short) 4354);
	
		//InIt. String Template
	
			ToBytes.fromShort(baTemplate, 24, (short) 14);
			ToBytes.fromShort(baTemplate, 26, (short) 4355);
	
			ToBytes.fromShort(baTemplate, 32, (short) -11767);
			ToBytes.fromShort(baTemplate, 34, (short) -31692);
			iStartIndex = 4;
		}
		else {
			iStartIndex = 0;
		}
		
	}


	public byte[] baTemplate = new byte[TEMPLATE_SIZE];
	public int iStartIndex;
	
	public static final int OFF_RC = 0;

	public static final int OFF_VERSION = 4;
	public static final int OFF_DATASTREAM_LEVEL = 14;
	public static final int OFF_RANDOMSEED = 22;
	public static final int TEMPLATE_SIZE = 36;
	
}
