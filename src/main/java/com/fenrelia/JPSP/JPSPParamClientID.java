/*
 * Sends a client id as its Double.toString text, for example 1.5 becomes "1.5".
 */
package com.fenrelia.JPSP;

public class JPSPParamClientID extends JPSPParam
{
	public JPSPParamClientID(double dData)
	{
		super(JPSP.PARCODE_CLIENT_ID, Double.toString(dData));
	}
	
	public JPSPParamClientID(byte[] baData)
	{
		super(JPSP.PARCODE_CLIENT_ID, baData);
	}
}
