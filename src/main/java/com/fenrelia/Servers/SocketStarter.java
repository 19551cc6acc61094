package com.fenrelia.Servers;

import java.net.ServerSocket;

public class SocketStarter 
{	
	// Put socket into listening state.
	//
	// if it fails - retries to open in the loop for about 60 seconds (120 retries) or untill socket is opened, whichever first 
	public static ServerSocket startSocket(int iPort, Log log) 
	{
		ServerSocket s  = null;
		int i = 0;
		
		try 
		{
			 s = new ServerSocket(iPort);
		} catch(Exception e) 
		{
			log.logNoTime(e.getMessage());
			log.logNoTime("Can not use port "+iPort+". Will try again.");
			s = null;
		}
		
		while(s == null && i<120) 
		{
			try 
			{
				Thread.sleep( 500);
				s = new ServerSocket(iPort);
			} catch(Exception e) 
			{
				s = null;
			}
			
			i++;
		}
		
		if (s == null) // if after all retries it didn't coneect
		{
			log.logNoTime("Failed to re-open port "+iPort);
		}
		
		return s;
	}
}
