/*
 * Declares an empty main entry point and an empty run method.
 */
package com.fenrelia.Servers;

public class StopServer implements Runnable
{
	public static void main( String[] args) throws Exception
    {
	}

	public void run() 
	{
	}
}
