/*
 * Wraps a thread name or raw bytes under the PARCODE_THREAD_NAME code.
 */
package com.fenrelia.JPSP;

public class JPSPParamThreadName extends JPSPParam
{
	public JPSPParamThreadName(String strData)
	{
		super(JPSP.PARCODE_THREAD_NAME, strData);
	}
	
	public JPSPParamThreadName(byte[] baData)
	{
		super(JPSP.PARCODE_THREAD_NAME, baData);
	}
}
