package com.fenrelia.JRC;

import com.fenrelia.utils.ToBytes;

/**
 *        Used to build the RPC parameter that is passed to the RPC template object.
 * The class has only the byte array and the constructors that fill the array with data.
 * No checks are made on the data type of the value.
 * 
 */

public class RPCParam
{
	/**
	 * The constructors expect that the first parameter is a String representation of the
	 * actual value and the second parameter is the maximum length of the value.
	 * 
	 */
	
	public RPCParam(String value, int maxLength) {
		
		baParam = new byte[ maxLength + PAR_VALUE_OFFSET];
		ToBytes.fromInt (baParam, PAR_LL_OFFSET, baParam.length);
		ToBytes.fromShort(baParam, PAR_CP_OFFSET, (short) 4355);
		ToBytes.fromInt (baParam, PAR_MAX_LENGTH_OFFSET, maxLength);
		ToBytes.fromShort(baParam, PAR_USAGE_OFFSET, (short) 3);
		ToBytes.toBytesPadE(baParam, PAR_VALUE_OFFSET, value, maxLength);
		
	}
	
	// usage 2 reserves no space for the value
	
	public RPCParam(String value, int maxLength, int usage) {
		
		if (usage == 2) {
			baParam = new byte[PAR_VALUE_OFFSET];
			
		}
		else {
			baParam = new byte[ maxLength + PAR_VALUE_OFFSET];
		}
		
		ToBytes.fromInt (baParam, PAR_LL_OFFSET, baParam.length);
		ToBytes.fromShort(baParam, PAR_CP_OFFSET, (short) 4355);
		ToBytes.fromInt (baParam, PAR_MAX_LENGTH_OFFSET, maxLength);
		ToBytes.fromShort(baParam, PAR_USAGE_OFFSET, (short) usage);
		if (usage != 2) {
			ToBytes.toBytesPadE(baParam, PAR_VALUE_OFFSET, value, Math.min(value.length(), maxLength));
		}
		
	}
	
	
	
	public byte[] baParam;
	protected static final int PAR_LL_OFFSET = 0;
	protected static final int PAR_CP_OFFSET = 4;
	protected static final int PAR_MAX_LENGTH_OFFSET = 6;
	protected static final int PAR_USAGE_OFFSET = 10;
	protected static final int PAR_VALUE_OFFSET = 12;
	
}
