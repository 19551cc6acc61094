/*
 * Wraps a user name or raw bytes under the PARCODE_USER_NAME code.
 */
package com.fenrelia.JPSP;

public class JPSPParamUserName extends JPSPParam
{
	public JPSPParamUserName(String strData)
	{
		super(JPSP.PARCODE_USER_NAME, strData);
	}
	
	public JPSPParamUserName(byte[] baData)
	{
		super(JPSP.PARCODE_USER_NAME, baData);
	}
}
