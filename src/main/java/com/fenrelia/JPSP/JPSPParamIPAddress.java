/*
 * Wraps an IP address string or raw bytes under PARCODE_IP_ADDRESS.
 */
package com.fenrelia.JPSP;

public class JPSPParamIPAddress extends JPSPParam
{
	public JPSPParamIPAddress(String strData)
	{
		super(JPSP.PARCODE_IP_ADDRESS, strData);
	}
	
	public JPSPParamIPAddress(byte[] baData)
	{
		super(JPSP.PARCODE_IP_ADDRESS, baData);
	}
}
