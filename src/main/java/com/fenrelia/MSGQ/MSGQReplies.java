/*
 * Maps a device name to the record of the last host message expecting a reply. MSGQHandler stores
 * records here, and reply sends the answer back through DoASMsg.
 */
package com.fenrelia.MSGQ;

import com.fenrelia.Servers.Log;
import com.ibm.as400.access.Record;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MSGQReplies extends HashMap{
    // Returns if replied successfully to PC Queue.
    public synchronized boolean reply(String sDevName, DoASMsg doASMsg, byte[] abAnswer,
        boolean bDebug, Log proxyLog) {

        String sAnswer;

        try {
            // The answer bytes are decoded as UTF-8, falling back to the platform charset.
            sAnswer = new String(abAnswer, 0, abAnswer.length,
                "UTF8");
        }
        catch (UnsupportedEncodingException e) {
            sAnswer = new String(abAnswer, 0, abAnswer.length);
        }

        Record record = (Record)get(sDevName) ;

        if (record == null) {// Record was not found
            if (bDebug) {
                proxyLog.log("MSGQ Reply error: reply record was not found");
            }
            return false;
        }

        try {
            // The answer goes into EndOpr wrapped as "*OK(...)" and is written back using the
            // stored record's other fields unchanged.
            record.setField("EndOpr", "*OK(" +sAnswer.trim() + ") ");
            doASMsg.putReplyMessageInQueue(record);
        }
        catch (Exception e) {
            e.printStackTrace();
                if (bDebug) {
                    proxyLog.log("MSGQ Reply error: " + e.getMessage());
                }
            return false;
        }
            return true;
    }
}
