/*
 * Runs a background thread that sets up a native service control channel on the reply and command
 * ports, then polls it twice a second for text commands. Each command is answered through a native
 * call, and RESTART and STOP also set the static flags on RunServers. The alive flag, kept by the
 * synchronized alive method, holds the polling loop open and is cleared when the thread ends or
 * fails.
 */
package com.fenrelia.Servers;

public class ServiceThread implements Runnable
{
	public boolean bAlive;
	public WindowsNative windowsNative = null;
    protected com.fenrelia.Servers.JTNHttp http;
	protected boolean bRet = true;
	protected int portRpl;
	protected int portCmd;
	protected int iLogLevel;

    Thread t;


	public ServiceThread(com.fenrelia.Servers.JTNHttp http, int portRpl, int portCmd, int iLogLevel)
	{
		this.http           = http;
		this.bAlive         = false;
		this.portRpl        = portRpl;
		this.portCmd        = portCmd;
		this.iLogLevel      = iLogLevel;
		
		windowsNative =new WindowsNative();
		
		// The thread starts only after every field is assigned, so run sees the ports and log
		// level passed in.
		t = new Thread(this, "com.fenrelia.Servers.ServiceThread");
        t.start();
    }

	
    public void run() 
    {
		try {
			
			if (windowsNative==null) 
				{
					bRet = false;
					System.out.println("Can not load bnwservice.dll");
				}
			
			bRet = bRet && windowsNative.SetCmdHeader("WEB Service Control");
			windowsNative.UpdateLogLevel(iLogLevel);
			
			// Because of the short-circuit, SvcInit is skipped if setting the header failed.
			bRet = bRet && windowsNative.SvcInit(portRpl, portCmd);
			System.out.println("SvcInit = "+(bRet));
			if (bRet) 
			{
				alive(true, true);
			
				System.out.println("Service thread started");
				
				// Passing false for bSet only reads the flag, so the loop stops within about one
				// 500 ms poll after another caller runs alive(true, false).
				while (alive( false, true))
				{
					try 
					{
						Thread.sleep(500);

						String sCommand = windowsNative.GetReceivedPacket();
						if (sCommand != null)
						{
							if (sCommand.equalsIgnoreCase("HELLO")) 
							{
								if( iLogLevel == 1) System.out.println("HELLO SwindowsNative.SayHello()");
								bRet = windowsNative.SayHello();
								if( iLogLevel == 1) System.out.println("SayHello() = "+(bRet));
							
							} else
							if (sCommand.equalsIgnoreCase("RESTART")) 
							{
								if( iLogLevel == 1) System.out.println("RESTART SwindowsNative.SayBye(true)");
								bRet = windowsNative.SayBye(true);
								if( iLogLevel == 1) System.out.println("SayBye(true) = "+(bRet));

								// RESTART clears only bRun, while STOP below also sets bStop and
								// clears bService.
								RunServers.bRun = false;
							} else
							if (sCommand.equalsIgnoreCase("STOP")) 
							{
								if( iLogLevel == 1) System.out.println("STOP SwindowsNative.SayBye(false)");
								bRet = windowsNative.SayBye(false);
								if( iLogLevel == 1) System.out.println("SayBye(false) = "+(bRet));
							
								RunServers.bRun = false;
								RunServers.bStop = true;
								RunServers.bService = false;
							} else
							if (sCommand.equalsIgnoreCase("BYE")) 
							{
								if( iLogLevel == 1) System.out.println("BYE SwindowsNative.SayBye()");
								// BYE answers the same way as RESTART but leaves the RunServers
								// flags unchanged.
								bRet = windowsNative.SayBye(true);
								if( iLogLevel == 1) System.out.println("SayBye(true) = "+(bRet));
							} else
							if (sCommand.equalsIgnoreCase("KEEPALIVE")) 
							{
								if( iLogLevel == 1) System.out.println("KEEPALIVE SwindowsNative.SayKeepAlive()");
								bRet = windowsNative.SayKeepAlive();
								if( iLogLevel == 1) System.out.println("SayKeepAlive = "+(bRet));
							}

						}
						
						// This runs after every poll, whether or not a command arrived.
						bRet = windowsNative.GoForNextPacket();
						
					} catch (Exception ie) 
					{
						ie.printStackTrace();
						
						alive( true, false);
						break;
					}
				}
			}else System.out.println( "Can not initilize service ports");
		} catch (Exception ie) 
			{
				ie.printStackTrace();
				alive( true, false);
			}
		com.fenrelia.Servers.JTNHttp.httpLog.logNoTime( "Service thread ended");
		// The flag is cleared on every exit path, including a failed SvcInit.
		alive( true, false);
	}

	// Returns the previous alive state; stores the new one when bSet is true
	public synchronized boolean alive( boolean bSet, boolean bAlive)
	{
		// Returns the value before any change; for example, alive(true, false) on a running thread
		// returns true and stores false.
		boolean bRet = this.bAlive;
		if (!bAlive) System.out.println("alive()  bAlive = "+bAlive);
		if (bSet) this.bAlive = bAlive;
		return bRet;
	}
}
