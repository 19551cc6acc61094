/*
 * Holds one remote command connection to a host through a proxy, along with the parameter arrays
 * that callers and subclasses fill before running programs on it. setRMTCMDParams must run before
 * startRMTCMD. startRMTCMD opens the conversation, exchanges attributes and sets the started flag.
 * checkRMTCMD reads, and optionally resets, that flag under the object lock.
 */
package com.fenrelia.ISeriesAPI;

import com.fenrelia.JRC.RCServer;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.Servers.JTNproxy;
import com.fenrelia.Servers.Log;

public class RTMCMDSession {

	RCServer        localRCServer        = null;
	String          []saPar;
	int             []iaLength;
	int             []iaIOFlags;
	Log     		log                  = null;
	boolean         bRMTCMDSessionStarted = false;
	StringBuffer    sbErrorMessage;
    String          ProxyIP;
    String          proxy_Port;
    String          ProxyUser;
    String          HostName;
    String          HostIP;
    String          HostUser;
    String          HostPass;
    JTNServerMonitor sessionMonitor;  
    int             CodePage;
    	
    static final String sLibName     = "QSYS";

	public RTMCMDSession (Log log_) {
		log				= log_;
      	sbErrorMessage  = new StringBuffer ();
	}
	
    public void setRMTCMDParams (JTNproxy proxy, String sHostName, String sHostIP, int iCCSID, String sHostUser, String sHostPass) {
        ProxyIP         = proxy.getServerAddress();
        sessionMonitor	= proxy.getMonitor();
       	proxy_Port      = Integer.toString(proxy.port);
        ProxyUser       = new String ("admin");
        HostName        = sHostName;
		HostIP			= sHostIP;
        HostUser        = sHostUser;
        HostPass        = sHostPass;
        CodePage        = iCCSID;
    }

    /**
     * Returns the previous flag and, when bSet is true, replaces it, so checkRMTCMD(true, false)
     * reads and clears the flag in one locked step.
     */
    protected synchronized boolean checkRMTCMD (boolean bSet, boolean bNewState)
	{
        boolean bTmp = bRMTCMDSessionStarted;

        if (bSet) bRMTCMDSessionStarted = bNewState;
	  
        return bTmp;
    }

	/**
	 * Requires localRCServer, which exists only after startRMTCMD has passed its credential check.
	 */
	protected synchronized boolean established() {
		return localRCServer.established();
	}

    public boolean startRMTCMD () {
        boolean bOfflineShouldBeShown = true;

        // Returns at once if the session has already started; a missing user or password fails
        // without contacting the proxy.
        if (checkRMTCMD(false, false)) return true;
        if (HostUser   == null || HostUser.length() == 0 ||
        	HostPass   == null || HostPass.length() == 0)
		{
            return false;
        }
        // The port string is parsed and cast to short, which keeps only the low 16 bits, so 40000
        // becomes -25536.
        localRCServer = new RCServer(log, ProxyIP, (short) Integer.parseInt(proxy_Port), ProxyUser, HostName, HostIP, HostUser, HostPass, (short) CodePage, true);
        boolean RT1_OK = bOfflineShouldBeShown;
        // bOfflineShouldBeShown is always true here, so both steps run in order, and a failure in
        // either ends the connection before returning false.
        RT1_OK      = RT1_OK && (bOfflineShouldBeShown ? localRCServer.setRmtCmndConversation(sbErrorMessage, sessionMonitor)    : true);
        if (!RT1_OK)
		{
            System.out.println("Start RMTCMD Conversation failed");
            localRCServer.end();
            return false;
        }
        RT1_OK = RT1_OK && (bOfflineShouldBeShown ? localRCServer.exchangeAttributes() : true);
        if (RT1_OK) 
		{
            checkRMTCMD(true, true); 
			System.out.println("RTMCMD session started succefully");
            return true;
        } 
		else 
		{
            localRCServer.end();
			return false;   
		}
	}
}
