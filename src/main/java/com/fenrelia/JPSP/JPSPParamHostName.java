/*
 * Wraps a host name or raw bytes under the PARCODE_HOST_NAME parameter code.
 */
package com.fenrelia.JPSP;

public class JPSPParamHostName extends JPSPParam
{
	public JPSPParamHostName(String strData)
	{
		super(JPSP.PARCODE_HOST_NAME, strData);
	}
	
	public JPSPParamHostName(byte[] baData)
	{
		super(JPSP.PARCODE_HOST_NAME, baData);
	}
}
