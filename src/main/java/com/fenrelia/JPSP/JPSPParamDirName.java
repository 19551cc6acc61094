/*
 * Wraps a directory name or raw bytes under the PARCODE_DIR_NAME parameter code.
 */
package com.fenrelia.JPSP;

public class JPSPParamDirName extends JPSPParam
{
	public JPSPParamDirName(String strData)
	{
		super(JPSP.PARCODE_DIR_NAME, strData);
	}
	
	public JPSPParamDirName(byte[] baData)
	{
		super(JPSP.PARCODE_DIR_NAME, baData);
	}
}
