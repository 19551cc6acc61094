/*
 * Wraps two host data queues: a keyed queue read for messages addressed to one message queue, and
 * a plain queue that receives outgoing records. Both methods are synchronized on the instance.
 */
package com.fenrelia.MSGQ;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.KeyedDataQueue;
import com.ibm.as400.access.KeyedDataQueueEntry;
import com.ibm.as400.access.Record;

public class DoASMsg {
    private  static KeyedDataQueue dqRead = null;
    private  static KeyedDataQueueEntry dqData = null;
    private  static Record dataPC = null;
    private  DataQueue dqWrite = null;
    private  static AS400Text aS400Text20;
    private  static AS400 as400;

    public  DoASMsg(AS400 as) {
        as400 = as;
        aS400Text20 = new AS400Text(20, as400);
        dqRead = new KeyedDataQueue (as400, "/QSYS.LIB/BOSJPC.LIB/MQGETMSG.DTAQ" );
        dqWrite = new DataQueue(as400, "/QSYS.LIB/BOSJPC.LIB/MQPUTRPLY.DTAQ" );
    }

    public AS400 getAS400() {
        return as400;
    }

    public synchronized Record getMessageForQueue(String msgQ, String  msgQLib)
           throws Exception {

        // Lengths are checked before trimming, so each name must be 1 to 10 characters as passed.
        if ( msgQ.length() > 10 || msgQ.length() <= 0)
            throw new Exception("[MQE2001] Meassge queue name is mandatory " +
                "and it's max length 10 char's.");

        if ( msgQLib.length() > 10 || msgQLib.length() <= 0)
            throw new Exception("[MQE2002] Meassge queue library " +
                "name is mandatory" +
                " and it's max length 10 char's.");

        // The key is the trimmed library followed by the trimmed queue name, converted to 20
        // bytes; for example "QGPL" and "MYQ" give "QGPLMYQ", padded to 20.
        byte[] abKey = aS400Text20.toBytes(msgQLib.trim() + msgQ.trim());

        // ask for message data queue entry with same key

        try {
            // A wait of 0 returns at once; null means no entry with an equal key exists.
            dqData = dqRead.read(abKey, 0, "EQ");

            if (dqData == null) {
                return null;
            }

            dataPC = new DQRecBfr(as400).getNewRecord(dqData.getData());

        } catch ( Exception Exc ) {
            Exc.printStackTrace();
            return null;
        }

        return dataPC;
    }

    public synchronized void putReplyMessageInQueue(Record Record) throws Exception {

        try {
            byte[] b = Record.getContents();
            // Write failures are printed and then passed on to the caller.
            dqWrite.write(b);
        } catch ( Exception Exc ) {
            Exc.printStackTrace();
            throw Exc;
        }
    }
}
