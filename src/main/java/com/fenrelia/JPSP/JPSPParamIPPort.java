/*
 * Sends a port as decimal text under PARCODE_PORT, for example 23 becomes "23".
 */
package com.fenrelia.JPSP;

public class JPSPParamIPPort extends JPSPParam
{
	public JPSPParamIPPort(short sData)
	{
		super(JPSP.PARCODE_PORT, Short.toString(sData));
	}
	
	public JPSPParamIPPort(byte[] baData)
	{
		super(JPSP.PARCODE_PORT, baData);
	}
}
