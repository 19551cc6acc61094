/*
 * Wraps a profile name or raw bytes under the PARCODE_PROFILE_NAME code.
 */
package com.fenrelia.JPSP;

public class JPSPParamProfileName extends JPSPParam
{
	public JPSPParamProfileName(String strData)
	{
		super(JPSP.PARCODE_PROFILE_NAME, strData);
	}
	
	public JPSPParamProfileName(byte[] baData)
	{
		super(JPSP.PARCODE_PROFILE_NAME, baData);
	}
}
