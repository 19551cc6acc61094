/*
 * Wraps a group path or raw bytes under the PARCODE_GROUP_PATH parameter code.
 */
package com.fenrelia.JPSP;

public class JPSPParamGroupPath extends JPSPParam
{
	public JPSPParamGroupPath(String strData)
	{
		super(JPSP.PARCODE_GROUP_PATH, strData);
	}
	
	public JPSPParamGroupPath(byte[] baData)
	{
		super(JPSP.PARCODE_GROUP_PATH, baData);
	}
}
