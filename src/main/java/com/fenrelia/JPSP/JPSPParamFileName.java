/*
 * Wraps a file name or raw bytes under the PARCODE_FILE_NAME parameter code.
 */
package com.fenrelia.JPSP;

public class JPSPParamFileName extends JPSPParam
{
	public JPSPParamFileName(String strData)
	{
		super(JPSP.PARCODE_FILE_NAME, strData);
	}
	
	public JPSPParamFileName(byte[] baData)
	{
		super(JPSP.PARCODE_FILE_NAME, baData);
	}
}
