/*
 * Wraps a license-check string or raw bytes as a parameter tagged PARCODE_CHECK_LICENSE.
 */
package com.fenrelia.JPSP;

public class JPSPParamCheckLicense extends JPSPParam
{
	public JPSPParamCheckLicense(String strData)
	{
		super(JPSP.PARCODE_CHECK_LICENSE, strData);
	}
	
	public JPSPParamCheckLicense(byte[] baData)
	{
		super(JPSP.PARCODE_CHECK_LICENSE, baData);
	}
}
