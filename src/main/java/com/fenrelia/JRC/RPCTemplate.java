/*
 * Lays out a 23-byte template in one constructor: the program name at bytes 0-9, the library name
 * at 10-19, a flag byte at 20 and the parameter count as a short at 21-22.
 */
package com.fenrelia.JRC;

import com.fenrelia.utils.ToBytes;

/**
 * 
 * CLASS DESCRIPTION:
 * Used to build the RPC template. The returnMessageFlag is always 0.
 */

public class RPCTemplate
{
	public RPCTemplate(String libraryName, String programName, short numberOfParams) {
		
		ToBytes.toBytesPadE(baTemplate, PROGRAM_OFFSET, programName, PROGRAM_NAME_LENGTH);
		ToBytes.toBytesPadE(baTemplate, LIBRARY_OFFSET, libraryName, LIBRARY_NAME_LENGTH);
		// The new array is already zero, so this write only makes the fixed 0 flag explicit.
		baTemplate[RETURN_MSG_FLAG_OFFSET] = (byte) 0x00;
		ToBytes.fromShort(baTemplate, NUMBER_OF_PARAM_OFFSET, numberOfParams);
	}
	
	public byte[] baTemplate = new byte[TEMPLATE_SIZE];
	
	protected static final int PROGRAM_NAME_LENGTH = 10;
	protected static final int LIBRARY_NAME_LENGTH = 10;
	protected static final int MAX_NUMBER_OF_PARAMS = 25;
	protected static final int PROGRAM_OFFSET = 0;
	protected static final int LIBRARY_OFFSET = 10;
	protected static final int RETURN_MSG_FLAG_OFFSET = 20;
	protected static final int NUMBER_OF_PARAM_OFFSET = 21;
	protected static final int TEMPLATE_SIZE = 23;
	
	
}
