/*
 * A subclass of RTMCMDSession that calls QWCRSSTS in QSYS on its own connection and reports a
 * usage percentage from the reply. The constructor sizes the five shared parameter slots and fills
 * the fixed inputs 1 to 3. getASPUsedPrecent fills slots 0 and 4 on each call.
 */
package com.fenrelia.ISeriesAPI;

import com.fenrelia.Servers.Log;
import com.fenrelia.utils.FromBytes;
import com.fenrelia.utils.ToAscii;
import com.fenrelia.utils.ToBytes;

public class QWCRSSTS extends RTMCMDSession {
	
	static final String    sAPIName   = "QWCRSSTS";
    byte[]                 value;

    public QWCRSSTS(Log log) {
        super(log);
    	saPar     = new String[5];
    	iaLength  = new int[5];
    	iaIOFlags = new int[5];

        value = new byte[4];
		ToBytes.fromInt (value, 0, 256);
        saPar  [1]             = new String (ToAscii.fromByteArray(value));
        iaLength[1]            = 4;
        iaIOFlags[1]           = 1;
        
		ToBytes.fromInt (value, 0, 1);
        saPar  [2]             = "SSTS0200";
        iaLength[2]            = 8; 
        iaIOFlags[2]           = 1;
 
        saPar  [3]             = "*NO       ";
        iaLength[3]            = 10;    
        iaIOFlags[3]           = 1;
	}

    /**
     * Returns 100 when the session is not started and -1 when the call or its reply fails; one
     * restart is tried if the connection is gone. The int at offset 52 is read only when the count
     * at offset 4 is at least 68. It is divided by 10000 with truncation, so 654321 gives 65.
     */
    public synchronized int getASPUsedPrecent () 
	{
        if (!checkRMTCMD(false, false)) return 100;
        byte    [] reply       = null;
	   
      	saPar  [0]             = "";
        iaLength[0]            = 256;
        iaIOFlags[0]           = 2;
        saPar  [4]             = "";
        iaLength[4]            = 4;
        iaIOFlags[4]           = 3;

        localRCServer.setQuiet(true);
        reply = localRCServer.program(sAPIName, sLibName, saPar, iaLength, iaIOFlags);
		if (reply == null) {
			if(established()) return -1;
			checkRMTCMD(true, false);
			if (!startRMTCMD()) return -1;
			reply = localRCServer.program(sAPIName, sLibName, saPar, iaLength, iaIOFlags);
			if (reply == null) return -1;
		}
        value = localRCServer.getOutputParameter(reply, 0);
        if (value == null) return -1;
		if (FromBytes.toInt (value, 4) < 68) return -1;
        return FromBytes.toInt (value, 52) / 10000;
    }
	
}
