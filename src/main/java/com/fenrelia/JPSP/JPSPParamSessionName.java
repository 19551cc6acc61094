/*
 * Wraps a session name or raw bytes under the PARCODE_SESSION_NAME code.
 */
package com.fenrelia.JPSP;

public class JPSPParamSessionName extends JPSPParam
{
	public JPSPParamSessionName(String strData)
	{
		super(JPSP.PARCODE_SESSION_NAME, strData);
	}
	
	public JPSPParamSessionName(byte[] baData)
	{
		super(JPSP.PARCODE_SESSION_NAME, baData);
	}
}
