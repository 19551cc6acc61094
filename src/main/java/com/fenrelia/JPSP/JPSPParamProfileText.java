/*
 * Wraps profile text under PARCODE_PROFILE_TEXT, and it accepts raw bytes only.
 */
package com.fenrelia.JPSP;

public class JPSPParamProfileText extends JPSPParam
{
	public JPSPParamProfileText(byte[] baData)
	{
		super(JPSP.PARCODE_PROFILE_TEXT, baData);
	}
}
