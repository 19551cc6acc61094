/*
 * Wraps a destination profile name or raw bytes under PARCODE_DEST_PROFILE.
 */
package com.fenrelia.JPSP;

public class JPSPParamDestProfile extends JPSPParam
{
	public JPSPParamDestProfile(String strData)
	{
		super(JPSP.PARCODE_DEST_PROFILE, strData);
	}
	
	public JPSPParamDestProfile(byte[] baData)
	{
		super(JPSP.PARCODE_DEST_PROFILE, baData);
	}
}
