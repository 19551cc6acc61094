/*
 * The no-argument form passes "", which builds a 3-byte, header-only PARCODE_PROFILE_EXISTS
 * parameter.
 */
package com.fenrelia.JPSP;

public class JPSPParamProfileWriteMode extends JPSPParam
{
	public JPSPParamProfileWriteMode()
	{
		super(JPSP.PARCODE_PROFILE_EXISTS, "");
	}
	
	public JPSPParamProfileWriteMode(byte[] baData)
	{
		super(JPSP.PARCODE_PROFILE_EXISTS, baData);
	}
}
