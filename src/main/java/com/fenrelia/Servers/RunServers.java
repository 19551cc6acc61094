/*
 * Starts and repeatedly rebuilds the proxy and HTTP servers. main runs a configuration conversion,
 * parses the arguments and starts run on a new thread. Each pass of run builds a proxy for the
 * "SN" argument and replaces the HTTP server after a two-second pause. Until a service thread has
 * been created, it may start one configured from service.jtn. It then sleeps until bRun is
 * cleared. The static flags are the shared control: clearing bRun ends a pass, bStop exits the
 * process, bRestartService with a live service exits after asking it to restart, and otherwise the
 * pass repeats.
 */
package com.fenrelia.Servers;

import com.fenrelia.MorphCfgConverter.ConfigFileConverter;
import com.fenrelia.utils.Useful;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class RunServers implements Runnable{
	JTNproxy proxy;
	JTNHttp http;
	ServiceThread service;
	/**
	 * Filled by main before the thread starts, so run can read the "SN" argument.
	 */
	static Properties pArgs;
	/**
	 * Polled once a second by run; setting it false ends the current pass and tears down the
	 * proxy.
	 */
	public static boolean bRun = true;
	public static boolean bStop = false;
	/**
	 * Set once a service thread is created, which stops later passes from reading service.jtn
	 * again.
	 */
	public static boolean bService = false;
	public static boolean bNeedServiceThread = false;
	public static boolean bRestartService = false;
	public static final String SERVICE_JTN_FILE = "service.jtn";
	Properties pServiceJTN = new Properties();
	int portRpl;
	int portCmd;
	int LogLevel;
	public RunServers() {
		ConfigFileConverter CFConverter = new ConfigFileConverter();
		CFConverter.convert();
		CFConverter = null;
		bRun = true;
	}
	
	public static void main(String args[]) throws Exception {
		RunServers jRunServers = new RunServers();
		pArgs = Useful.getArgs( args);
		new Thread(jRunServers).start();

	}
	
	public void run(){
		while(true){
			// Reset at the top of each pass so that the stop that ended the previous pass does not
			// end this one at once.
			bRun = true;
			try {
				proxy  = new JTNproxy((String)pArgs.get("SN"));
			} 
			catch(Exception e){
				System.out.println("Error: Unable to run BOSaNOVA Web Proxy Server.");
				if(proxy != null){
					proxy.proxyLog.logNoTime("Error: Unable to run BOSaNOVA Web Proxy Server.");
				}
				e.printStackTrace();
		}
		try {
			Thread.sleep(2000);
			JTNHttp prevServer = this.http;
			if(this.http != null){
				this.http.stop();
			}
			// The old HTTP server is stopped before the new one is built and is also passed to it.
			this.http = new JTNHttp(proxy, http);
			prevServer = null;
		} 
		catch(Exception e){
			System.out.println("Error: Unable to run BOSaNOVA Web HTTP Server.");
			e.printStackTrace();
		} 
		
		if(!RunServers.bService){
			RunServers.bNeedServiceThread = false;
			//Checking if service thread is requested and parameters
			try{
				// A missing or unreadable file leaves pServiceJTN null, which skips all service
				// setup.
				FileInputStream fileInputStream = new FileInputStream(RunServers.SERVICE_JTN_FILE);
				this.pServiceJTN = new Properties();
				this.pServiceJTN.load(fileInputStream);
				fileInputStream.close();
			}
			catch(FileNotFoundException eFile){
				this.pServiceJTN = null;
			}
			catch(IOException eIO){
				this.pServiceJTN = null;
			}
			if(this.pServiceJTN != null){
				String sTmp = this.pServiceJTN.getProperty("ServiceMan.AsService", "");
				sTmp = sTmp.trim();
				// Only the value 1, ignoring surrounding spaces, turns the service thread on.
				if(sTmp.equalsIgnoreCase("1")){
					RunServers.bNeedServiceThread = true;
				}
				else{
					RunServers.bNeedServiceThread = false;
				}
				if(RunServers.bNeedServiceThread){
					//logLevel
					sTmp = this.pServiceJTN.getProperty("ServiceMan.LogLevel");
					if(sTmp != null){
						try{
							this.LogLevel = Integer.parseInt(sTmp);
							// Levels above 1 are capped, e.g. "3" gives 1, and an unparsable value
							// also gives 1; without the key the previous value, 0 at first, stays.
							if(this.LogLevel > 1){
								this.LogLevel = 1;						
							}
							System.out.println("LogLevel = "+ this.LogLevel);
						}
						catch(Exception e){
							this.LogLevel = 1;
						}
					}
					//Port for replies
					sTmp = this.pServiceJTN.getProperty("ServiceMan.PortRpl");
					if(sTmp != null){
						try{
							this.portRpl = Integer.parseInt(sTmp);
							System.out.println("portRpl = "+ this.portRpl);
						}
						catch(Exception e){
							// Both ports must be present and numeric; any failure drops the
							// service thread and prints one error below.
							RunServers.bNeedServiceThread = false;
						}
					}
					else{
						RunServers.bNeedServiceThread = false;
					}
					//Port for commands
					sTmp = this.pServiceJTN.getProperty("ServiceMan.PortCmd");
					if(sTmp != null){
						try{
							this.portCmd = Integer.parseInt(sTmp);
							System.out.println("portCmd = "+ this.portCmd);
						}
						catch(Exception e){
							RunServers.bNeedServiceThread = false;
						}
					}
					else{
						RunServers.bNeedServiceThread = false;
					}
					if(!RunServers.bNeedServiceThread){
						System.out.println("Error: Unable to read ports from service configuration file " + RunServers.SERVICE_JTN_FILE+".");
					}
				}
				if(RunServers.bNeedServiceThread){
					
					try {
						this.service = new ServiceThread(this.http, this.portRpl, this.portCmd, this.LogLevel);
						
						RunServers.bService = true;
					} 
					catch(Exception e){
						System.out.println("Error: Unable to run BOSaNOVA Web Service Thread.");
						e.printStackTrace();
					} 
				}
			}
		}
		while(RunServers.bRun){
			try {
				Thread.sleep(1000);
			} 
			catch(Exception e){}
		}
		if(this.proxy != null){
			this.proxy.finalize();
		}
		this.proxy = null;
		WindowsNativeToPCL.getWindowsNative().mainDispose();
		if(RunServers.bStop){
			// The service is told to stop only if it is still alive; the process exits either way.
			if(RunServers.bService && this.service != null && this.service.bAlive){
				boolean bRc = this.service.windowsNative.SayStop();
				System.out.println("service.windowsNative.SayStop bRc = "+ bRc);
				System.out.println("Server was stopped by administrator.");
			}
			System.exit(0);
		}
		// Exits only when the service thread exists and is alive; otherwise the outer loop
		// rebuilds the servers.
		if(RunServers.bRestartService && RunServers.bService){
			if(this.service != null && this.service.bAlive){
				boolean bRc = this.service.windowsNative.SayRestart();
				System.out.println("service.windowsNative.SayRestart bRc = "+ bRc);
				System.out.println("Server was restarted by administrator.");
				System.exit(0);
			}
		}
	}
	
}
}
