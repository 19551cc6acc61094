package com.fenrelia.JSS;

import com.fenrelia.utils.ToBytes;

/**
*        The creation of an array suitable for setting in the
* signon request
*/

public class SignOnParam {

	public SignOnParam(String value1, String value2, int length1, int length2) {

		baParam = new byte[length1 + length2 + PAR_VALUE_LENGTH];

		short passwordEncoding = 0;

		// Step one: set the password encoding
		// Assume no encoding for time being
		ToBytes.fromShort(baParam, PASSWORD_ENC_OFFSET, passwordEncoding);

		// Step two: set the user name and password data
		ToBytes.fromInt(baParam, PAR_LL_OFFSET, length1 + 6);
		ToBytes.fromShort(baParam, PAR_CP_OFFSET, (short) 4356);
		ToBytes.toBytesPadE(baParam, PAR_VALUE_OFFSET, value1, length1);
		ToBytes.fromInt(baParam, PAR_VALUE_OFFSET + length1, length2 + 6);
		ToBytes.fromShort(baParam, PAR_VALUE_OFFSET + length1 + 4, (short) 4357);
		ToBytes.toBytesPadE(baParam, PAR_VALUE_OFFSET + length1 + 6, value2, length2);

	}
		
	public byte[] baParam;
	
	protected static final int PASSWORD_ENC_OFFSET = 0;
	protected static final int PASSWORD_ENC_LENGTH = 1;
	protected static final int PAR_LL_OFFSET = 1;
	protected static final int PAR_CP_OFFSET = 5;
	protected static final int PAR_VALUE_OFFSET = 7;
	protected static final int PAR_VALUE_LENGTH = 13;
}
