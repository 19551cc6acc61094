/*
 * Wraps a file-exists value or raw bytes under the PARCODE_FILE_EXISTS code.
 */
package com.fenrelia.JPSP;

public class JPSPParamFileExists extends JPSPParam
{
	public JPSPParamFileExists(String strData)
	{
		super(JPSP.PARCODE_FILE_EXISTS, strData);
	}
	
	public JPSPParamFileExists(byte[] baData)
	{
		super(JPSP.PARCODE_FILE_EXISTS, baData);
	}
}
