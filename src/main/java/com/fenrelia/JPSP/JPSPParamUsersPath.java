/*
 * Wraps a users path or raw bytes under the PARCODE_USERS_PATH code.
 */
package com.fenrelia.JPSP;

public class JPSPParamUsersPath extends JPSPParam
{
	public JPSPParamUsersPath(String strData)
	{
		super(JPSP.PARCODE_USERS_PATH, strData);
	}
	
	public JPSPParamUsersPath(byte[] baData)
	{
		super(JPSP.PARCODE_USERS_PATH, baData);
	}
}
