/*
 * Asks a host for the status of one device by calling the QDCRCFGS program in QSYS over a remote
 * command session taken from HostsChecker, and maps status codes to text. The constructor fills
 * the fixed input parameters once. getDeviceStatus fills the per-call output and device-name slots
 * of the same shared arrays, which is why it is synchronized. Most failures yield NO_STATUS.
 */
package com.fenrelia.ISeriesAPI;

import com.fenrelia.Servers.HostsChecker;
import com.fenrelia.utils.FromBytes;
import com.fenrelia.utils.ToAscii;
import com.fenrelia.utils.ToBytes;

public class QDCRCFGS {

	HostsChecker  hosts;
   	/**
   	 * Parallel arrays that describe six program parameters, giving the text, length and I/O flag
   	 * for each index.
   	 */
   	String[]      saPar          = new String[6];
    int[]         iaLength       = new int[6];
    int[]         iaIOFlags      = new int[6];
    int           iRC;
    byte[]        baReply        = null;
    byte[]        value;
    StringBuffer  sbDevName      = new StringBuffer (10);
    static final char	blank			= ' ';
	
    	
	static final String sAPIName   = "QDCRCFGS";
	static final String MSG_CANNOT_CREATE      = "cannot create RMTCMD session";
	static final String MSG_CANNOT_CONNECT     = "cannot connect RMTCMD to check device status";
	static final String MSG_CANNOT_RETREIVE    = "cannot retreive device status";
	static final String MSG_CANNOT_PARSE       = "cannot parse device status ";
	static final String MSG_REPLAY_FORMAT	   = "reply format of QSYS.QDCRCFGS is corrupted for device ";
	static final String MSG_STATUS_IS		   = ": device status is ";
	static final String MSG_HOST               = ", of host: ";
  
	// device status constants
	public static final int NO_STATUS			=		-1; // status is unknown		
	/**
	 * Codes compared with the integer that getDeviceStatus reads at offset 8 of the output; only
	 * four of them have a text form.
	 */
	public static final int VARIED_OFF			=		0;
		public static final String sVARIED_OFF	=		"VARIED OFF";
	public static final int OPERATIONAL			=		1;
	public static final int AS_36_DISABLED		=		2;
	public static final int DEALLOCATED			=		5; 
	public static final int UNPROTECTED			=		6; 
	public static final int ALLOCATED			=		7; 
	public static final int STAND_ALONE			=		8;
	public static final int VARY_OFF_PENDING	=		10;
	public static final int VARY_ON_PENDING		=		20;
		public static final String sVARY_ON_PENDING	=	"VARY ON PENDING";
	public static final int VARY_ON_PENDING_DETACHED	=		21;
	public static final int VARY_ON_PENDING_ALLOCATE	=		22;
	public static final int VARIED_ON					=		30;
	public static final int VARIED_ON_ALLOCATE			=		31;
	public static final int VARYON_CNNPENDING			=		32;
	public static final int AS_36_ENABLED				=		33;
	public static final int CONNECT_PENDING				=		40;
	public static final int SIGNON_DISPLAY				=		50;
		public static final String sSIGNON_DISPLAY		=	"SIGNON DISPLAY";
	public static final int ACTIVE_CNN_PENDING			=		51;
	public static final int ACTIVE						=		60;
		public static final String sACTIVE				=	"ACTIVE";
	public static final int ACTIVE_DETACHED				=		61;
	public static final int ACTIVE_SOURCE				=		62;
	public static final int ACTIVE_READER				=		63;
	public static final int ACTIVE_TARGET				=		64;
	public static final int ACTIVE_ALLOCATE				=		65;
	public static final int ACTIVE_WRITER				=		66;
	public static final int HELD						=		70;
	public static final int HELD_DETACHED				=		71;
	public static final int HELD_SOURCE					=		72;
	public static final int HELD_TARGET					=		73;
	public static final int HELD_ALLOCATE				=		74;
	public static final int POWERED_OFF					=		75;
	public static final int RCYPND						=		80;
	public static final int RCYPND_DETACHED				=		81;
	public static final int RCYPND_SOURCE				=		82;
	public static final int RCYPND_TARGET				=		83;
	public static final int RCYPND_ALLOCATE				=		84;
	public static final int RCYCNL						=		90;
	public static final int RCYCNL_DETACHED				=		91;
	public static final int RCYCNL_SOURCE				=		92;
	public static final int RCYCNL_TARGET				=		93;
	public static final int RCYCNL_ALLOCATE				=		94;
	public static final int SYSTEM_REQUEST				=		95;
	public static final int REBUILD						=		96;
	public static final int FAILED						=		100;
	public static final int FAILED_DETACHED				=		101;
	public static final int FAILED_SOURCE				=		102;
	public static final int FAILED_READER				=		103;
	public static final int FAILED_TARGET				=		104;
	public static final int FAILED_ALLOCATE				=		105;
	public static final int FAILED_WRITER				=		106;
	public static final int SHUTDOWN					=		107;
	public static final int DIAGNOSTIC_MODE				=		110;
	public static final int DAMAGED						=		111;
	public static final int LOCKED						=		112;
	public static final int UNKNOWN						=		113;
	public static final int INVALID_STATUS				=		200;

	/**
	 * Four codes map to their text. Any other code, including NO_STATUS, becomes its decimal
	 * number, so 75 gives "75".
	 */
	public static String getStatusDescription(int iStatus)
	{
		switch (iStatus)
		{
			case VARIED_OFF:		return sVARIED_OFF;
			case VARY_ON_PENDING:	return sVARY_ON_PENDING;
			case SIGNON_DISPLAY:	return sSIGNON_DISPLAY;
			case ACTIVE:			return sACTIVE;
			default:				return Integer.toString(iStatus);
		}
	}

	public QDCRCFGS (HostsChecker hosts) {
     	this.hosts = hosts;
		// value is a scratch buffer. Here it carries 256 into parameter 1, and getDeviceStatus
		// later replaces it with the reply's output bytes.
		value      = new byte[4];
      
        ToBytes.fromInt (value, 0, 256);
        saPar  [1]             = new String (ToAscii.fromByteArray(value));
        iaLength[1]            = 4;
        iaIOFlags[1]           = 1;
        saPar  [2]             = "CFGS0100";
        iaLength[2]            = 8;
        iaIOFlags[2]           = 1;
        saPar  [3]             = "*DEVD     ";
        iaLength[3]            = 10; 
        iaIOFlags[3]           = 1;
        // Starts the name buffer as 10 blanks so that getDeviceStatus can overwrite it in place.
        for (int i = 0; i < 10; i++) sbDevName.insert (i, blank);
       	iaLength[4]            = 10;
      	iaIOFlags[4]           = 1;
	}

	/**
	 * Returns the status code, or NO_STATUS when the host name is null, no session can be created
	 * or started, or the reply or its output parameter is missing. sDevName must not be null.
	 */
	public synchronized int getDeviceStatus (String HostName, String sDevName) {
      int     i;
	  iRC           = NO_STATUS;	
      RTMCMDSession rs = null;
      
      if (HostName == null) return iRC;
            
      rs = hosts.getRMTCMDSession(HostName); 
      if(rs == null) {
      	if(hosts.proxy.bDebug) {
      		System.out.println(MSG_CANNOT_CREATE+MSG_HOST+HostName);
      	}
		return iRC;
      }
      
      if (!rs.startRMTCMD()) {
      	  if(hosts.proxy.bDebug) rs.log.log(MSG_CANNOT_CONNECT+MSG_HOST+HostName);
		  return iRC;
      }
         
      // Slot 0 receives the 256-byte output, and slot 5 a 4-byte value with flag 3. Both are reset
      // on every call because they share arrays with the fixed inputs.
      saPar  [0]                = ""; 
      iaLength[0]               = 256;
      iaIOFlags[0]              = 2;
      // Upper-cases the name and pads it with blanks to 10 characters, so "prt01" becomes "PRT01"
      // followed by five blanks. The loop also clears characters left over from a longer previous
      // name.
      sbDevName.replace (0, sDevName.length(), sDevName.toUpperCase());
      for (i = sDevName.length(); i < 10; i++) sbDevName.setCharAt (i, blank);
      saPar  [4]                 = sbDevName.toString();
	  saPar[5]               	 = "";
      iaLength[5]                = 4;
      iaIOFlags[5]               = 3;
      
      baReply = rs.localRCServer.program(sAPIName, RTMCMDSession.sLibName, saPar, iaLength, iaIOFlags);
      // A null reply while the connection is still established counts as a plain failure.
      // Otherwise the started flag is cleared and the session is restarted for exactly one retry.
      if (baReply == null) {
      		if(rs.established()) {
      			if(hosts.proxy.bDebug) rs.log.log(MSG_CANNOT_RETREIVE+sDevName+MSG_HOST+HostName);
		  		return iRC;
      		}
			rs.checkRMTCMD(true, false);
			if (!rs.startRMTCMD()) {
				if(hosts.proxy.bDebug) rs.log.log(MSG_CANNOT_CONNECT+MSG_HOST+HostName);
		  		return iRC;
			}
			baReply = rs.localRCServer.program(sAPIName, RTMCMDSession.sLibName, saPar, iaLength, iaIOFlags);
		}
		if (baReply == null)
        {
        	if(hosts.proxy.bDebug) rs.log.log(MSG_CANNOT_RETREIVE+sDevName+MSG_HOST+HostName);
		  	return iRC;
        }
         
        value = rs.localRCServer.getOutputParameter(baReply, 0);
      
        if (value == null) 
        {
        	if(hosts.proxy.bDebug) rs.log.log(MSG_CANNOT_PARSE+sDevName+MSG_HOST+HostName);
		  	return iRC;
        }
		
		// The int at offset 4 must be at least 12 before the status at offset 8 is read. When it
		// is smaller, that count itself is returned, not NO_STATUS.
		iRC = FromBytes.toInt (value, 4);
		// minumum = 12 for just returned bytes and server status
		if (iRC < 12) 
		{
        	if(hosts.proxy.bDebug) rs.log.log(MSG_REPLAY_FORMAT+sDevName);
		  	return iRC;
		}
		iRC = FromBytes.toInt (value, 8);
		if(hosts.proxy.bDebug) rs.log.log(sDevName+MSG_STATUS_IS+iRC);
		return iRC;
    }

	/**
	 * Returns false for VARIED_OFF, SIGNON_DISPLAY and ACTIVE, and true for every other code,
	 * including NO_STATUS.
	 */
	public boolean isValidStatus(int iStatus) {
		boolean result;
		switch (iStatus) {
		case VARIED_OFF:
			result = false;
			break;
		case SIGNON_DISPLAY:
			result = false;
			break;
		case ACTIVE:
			result = false;
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

}
