/*
 * Holds server settings as public strings; the empty constructor leaves all eleven null, and the
 * other copies each of them from another instance. Strings are immutable, so the copy shares
 * nothing that can change.
 */
package com.fenrelia.servlets.jtnconfigdata;

public class ServersInfo implements Cloneable {
	public String sPort;
	public String sSSLPort;
	public String sServletsDir;
	public String sLogToFile;
	public String sLogToScreen;
	public String sLogFileSize;
	public String sDebug;
	public String sSSLDebug;
	public String sFirstRun;
	public String sKeyBoardMap;
	public String sKeepAlive;

	public ServersInfo() {

	}

	public ServersInfo(ServersInfo sFrom) {
		sPort = sFrom.sPort;
		sSSLPort = sFrom.sSSLPort;
		sLogToFile = sFrom.sLogToFile;
		sServletsDir = sFrom.sServletsDir;
		sLogToScreen = sFrom.sLogToScreen;
		sLogFileSize = sFrom.sLogFileSize;
		sDebug = sFrom.sDebug;
		sSSLDebug = sFrom.sSSLDebug;
		sFirstRun = sFrom.sFirstRun;
		sKeyBoardMap = sFrom.sKeyBoardMap;
		sKeepAlive = sFrom.sKeepAlive;
	}
}
