/*
 * Tracks connected client sessions in a table keyed by session thread name, with a
 * SessionDescription as each value, and acts on them through the shared proxy server object.
 * Sessions are added, renamed, looked up and removed in synchronized methods, so these table
 * operations hold the instance lock. Removal either cleans up the client connection or only drops
 * the table entry. Connect and disconnect notices reach the proxy log only in debug mode. Other
 * methods read proxy settings, license data and host checks from the server, and write
 * help-request addresses to a static log created on first use.
 */
package com.fenrelia.Servers;

import com.fenrelia.servlets.JadSum;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JTNServerMonitor
    {
    public final static int REMOVE_FROM_TABLE_ONLY   = 10;
    protected JTNproxy server;
    /**
     * Maps a session thread name to its SessionDescription; addSession fills it and the remove
     * methods drain it.
     */
    protected Hashtable htSessions; // Session class thread table

    /**
     * Shared by all instances and created lazily in logHelpRequest, using HELP_REQ_LOG_FILE_NAME.
     */
    static Log helpRequestsLog  = null;
    public  static String HELP_REQ_LOG_FILE_NAME  = "helpreqlog.html";

    JTNServerMonitor(JTNproxy server)
        {
        this.server = server;
        htSessions = new Hashtable();
        }

    public synchronized void addSession(SessionDescription sd)
        {
        // A session whose thread name is already a key replaces the earlier entry.
        htSessions.put(sd.getSessionThreadName(), sd);
        postMessage(new StringBuffer("Client (IP:").append(sd.getClientIP())
               .append(" port:").append(sd.getClientPort()).append(") was CONNECTED").toString());
        }

    public synchronized String applyLicense(String sKeys)
        {
        return (server.lcChecker.applyKeys(sKeys));
        }

    public synchronized void replaceSessionName(String oldName, String newName)
        {
        // look for old name
        SessionDescription sd = null;
		String sThreadName = null;
		String currName = null;
        Enumeration keys = htSessions.keys();

		// Stops at the first entry whose session name equals oldName, leaving sd and sThreadName
		// on that entry.
		while (keys.hasMoreElements())
			{
			sThreadName = (String)keys.nextElement();
            sd = (SessionDescription)htSessions.get(sThreadName);
			
			currName = sd.getSessionName();
			if (currName != null && currName.equals(oldName))
				break;   
			}

        // If the loop ran out without a match, sd still holds the last entry visited, so the name
        // is compared again to tell a real match from exhaustion.
        if(sd != null && sThreadName != null && sd.getSessionName() != null && 
								oldName != null && sd.getSessionName().equals(oldName))
            {
            sd.setSessionName(newName);
            // Stores the renamed entry again under its unchanged thread-name key.
            htSessions.put(sThreadName, sd);
            JTNproxy.proxyLog.log(new StringBuffer("Session name changed in monitor from: ")
                    .append(oldName).append(" to: ").append(newName).toString());
            }
        else
            JTNproxy.proxyLog.log(new StringBuffer("Cannot change session name in monitor from: ")
                    .append(oldName).append(" to: ").append(newName).toString());
        }

    protected synchronized void closeAllSessions()
        {
        Enumeration e= htSessions.elements();
        while(e.hasMoreElements())
            {
            SessionDescription sd = (SessionDescription)e.nextElement();
            String sThreadName = sd.getSessionThreadName();
            if (sd != null)
                {
                postMessage(new StringBuffer("Client (IP:").append(sd.getClientIP())
                    .append(" port:").append(sd.getClientPort()).append(") was DISCONNECTED").toString());
                Vector vec = getSameIPSessions(sd);
                if(vec.size() > 1)
                    sd.connection.CleanUp();
                else
                    sd.connection.CleanUp();
                }
            // Drops the entry only after its connection has been cleaned up.
            htSessions.remove(sThreadName);
            }
        }

    public synchronized void removeSession(String sThreadName)
        {
        // Cleans up the connection but does not remove the entry from htSessions.
        SessionDescription sd = (SessionDescription)htSessions.get(sThreadName);
        if(sd != null)
            sd.connection.CleanUp();
        }

    public synchronized void removeSessions(Vector vThreadNames)
        {
        for (int i = 0; i != vThreadNames.size(); i++)
            {
            String sThreadName = (String)vThreadNames.elementAt(i);
            SessionDescription sd = (SessionDescription)htSessions.get(sThreadName);
            if(sd != null)
                {
                postMessage(new StringBuffer("Client (IP:").append(sd.getClientIP())
                   .append(" port:").append(sd.getClientPort()).append(") was DISCONNECTED").toString());
                Vector vec = getSameIPSessions(sd);
                // Sends the client an error message on its output stream before the connection is
                // cleaned up.
                sd.connection.error("Session closed by administrator", sd.connection.os, (byte) 0 );
                if(vec.size() > 1)
                    sd.connection.CleanUp();
                else
                    sd.connection.CleanUp();
                }
            // Removes the key even when no session was found, which leaves the table unchanged.
            htSessions.remove(sThreadName);
            }
        }

    /**
     * Drops only the table entry and leaves the connection untouched, unlike removeSession.
     */
    public synchronized void removeSessionFromTableOnly(String sThreadName)
        {
        SessionDescription sd = (SessionDescription)htSessions.get(sThreadName);
        if(sd != null){
            htSessions.remove(sThreadName);
            postMessage(new StringBuffer("Client (IP:").append(sd.getClientIP())
               .append(" port:").append(sd.getClientPort()).append(") was DISCONNECTED").toString());
            }
        }

    private void postMessage(String sMsg)
        {
        // Messages are logged only while the server's debug flag is set.
        if(server.bDebug)
            JTNproxy.proxyLog.log(sMsg);
        }

    /**
     * Collects the keys of every session with the same client IP, including the given session's
     * own key, so a client with a single session yields a size of 1.
     */
    private Vector getSameIPSessions(SessionDescription _sd)
        {
        String sIP = _sd.getClientIP();
        Vector vec = new Vector();
        Enumeration e = htSessions.keys();
        while(e.hasMoreElements())
            {
            String sKey = (String)e.nextElement();
            SessionDescription sd = (SessionDescription)htSessions.get(sKey);
            if(sd.getClientIP().equals(sIP))
                vec.addElement(sKey);
            }
        return vec;
        }

    /**
     * Returns the key of the first session whose name matches case-insensitively and whose client
     * ID matches exactly. For example, "Main" matches "MAIN" for the same ID. Returns null when no
     * session matches.
     */
    public synchronized String getActiveSession(SessionDescription _sd)
        {
        _sd.getClientIP();
        String sSessName = _sd.getSessionName();
        String sUserID   = _sd.getClientID();

        Enumeration e = htSessions.keys();
        while( e.hasMoreElements() )
            {
            String sKey = (String)e.nextElement();
            SessionDescription sd = (SessionDescription)htSessions.get( sKey );
            if( sd.getSessionName() != null && sd.getSessionName().equalsIgnoreCase( sSessName ) &&
                  sd.getClientID().equals(sUserID) )
                return sKey ;
            }
        return null;
        }

    public synchronized Hashtable getSessions()
        {
        // Returns the live table, so changes made by callers affect the monitor directly.
        return htSessions;
        }


    /**
     * Fills the caller's JadSum with the proxy's current settings and returns that same object.
     */
    public JadSum getProxySum( JadSum obj )
        {
        obj.set_Proxy_Keep_Alive(this.server.KeepAliveT);
        obj.set_Proxy_Client_Timeout(this.server.clientConnTimout);
        obj.set_Proxy_Reconnect_Time(this.server.reconnectTime);
        obj.set_Proxy_Non_Secure_Port(this.server.port);
        obj.set_Proxy_SSL_Port(this.server.SSLport);
        obj.set_Proxy_Version("6.623, Build 01");
        obj.set_activeCert(this.server.ServerCertificate);
        obj.set_Proxy_Log_Size(JTNproxy.proxyLog.nMaxFileLen  );

        return obj ;
        }

    public String getProxyIP()
        {
        return server.sLicsocket.getInetAddress().getHostAddress();
        }
    
    public HostsChecker getHostsChecker (){  return server.hostsChecker; }

    public String getMachineID()
        {
        return (server.lcChecker.sMachineID);
        }
    
    /**
     * Returns false only when the module has no licensed users and is neither an evaluation nor a
     * processor group. For example, a count of 0 on an evaluation module still returns true.
     */
    public boolean isValidSessionType(String sType)
	    {
	    int iModuleIndex = server.lcChecker.getSessionTypeIndex(sType);
	    int iUserNum     = server.lcChecker.getNOF(iModuleIndex);
	    if(iUserNum == 0 && !server.lcChecker.isEvaluation(iModuleIndex) 
					&& !server.lcChecker.isProcessorGroup(iModuleIndex)) 
	        return false;
	    return true;
	    }


    public boolean logHelpRequest( String sRequestIP )
        {
        if( helpRequestsLog == null )
            helpRequestsLog = new Log(true, false, HELP_REQ_LOG_FILE_NAME, 100);
        // A null IP is not logged and yields false.
        if( sRequestIP != null && helpRequestsLog != null )
            {
            helpRequestsLog.log( sRequestIP ); return true;
            }
        return false;
        }

    }
