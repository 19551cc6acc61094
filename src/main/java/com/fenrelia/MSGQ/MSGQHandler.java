package com.fenrelia.MSGQ;

import com.fenrelia.Servers.Log;
import com.ibm.as400.access.Record;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/* Processes messages taken from PC queue
 * by sending them to the associated device client via proxy thread output stream
 */

public class MSGQHandler {
  String aDQ_EndOpr;
  String aDQ_MessageQueueLib;
  String aDQ_MessageQueueName;
  String aDQ_MessageQueueID;
  String aDQ_MessageQueueSev;
  String aDQ_MessageReturnType;
  String aDQ_MessageData;

  // extract data from the rama "write" DQ entry sent from the rama job
  boolean messageTypeAnswer;
  String sDevName;
  String messageQueue;
  String messageQueueLibrary;
  Message msg;

  Record aDQRecord;
  // Header of the notification sent to the Applet
  byte[] msgHeader = {(byte)0xFF, (byte)0x64, (byte)0x10, (byte)0x00};
  /**
   * One 1024-byte buffer is reused for every forwarded message. Header plus payload must fit
   * within it.
   */
  byte[] msgToApplet = new byte[1024];
  //When Applet replies to HESWS , the object would be used to find the Answer Record on HESWS and send it
  MSGQReplies repliesContainer;
  // debug
  boolean bDebug;
  Log proxyLog;                                    //debug

  /**
   * Any failure here is only logged, so msg may remain null.
   */
  public MSGQHandler(String sDevName, String messageQueue, String messageQueueLibrary,
      MSGQReplies repliesContainer, boolean bDebug, Log proxyLog) {

    this.proxyLog = proxyLog;                      //debug
    try {
      proxyLog.log("MSGQ Handler 1 ");
      this.sDevName = sDevName;
      proxyLog.log("MSGQ Handler 2 ");
      this.messageQueue = messageQueue;
      proxyLog.log("MSGQ Handler 3 ");
      this.messageQueueLibrary = messageQueueLibrary;
      proxyLog.log("MSGQ Handler 4 ");
      this.repliesContainer = repliesContainer;
      proxyLog.log("MSGQ Handler 5 ");
      this.bDebug = bDebug;                        //debug
      proxyLog.log("MSGQ Handler 6 ");
      if (bDebug)
        proxyLog.log("MSGQ Handler object initiated: device = " +
            sDevName + ", Queue = " + messageQueue + ", Queue Library = " + messageQueueLibrary);
      msg = new Message();
      proxyLog.log("MSGQ Handler object ");
    }
    catch (Exception exc) {
    	proxyLog.log(exc.toString());
    }
  }

  /**
   * Inits specified MSG queue
   * @param doASMsg data queue access object
   */

  public void initMSGQ(DoASMsg doASMsg) {

    if (bDebug) {
    	proxyLog.log("Init MSGQ " + messageQueue + ", library = " + messageQueueLibrary);
    }

     // Get a record format for the source file
    DQRecBfr aDQRecBfr = new DQRecBfr( doASMsg.getAS400() );

   // Record for writing to rama DQ from PC
    Record aDQCrtMsgRecord = null;

   // Build *CRTMQ message to rama
    aDQCrtMsgRecord = aDQRecBfr.getNewRecord();
    // The first command for this queue. The same record is then reused for *SETINI.
    aDQCrtMsgRecord.setField("EndOpr", "*CRTMQ");
    aDQCrtMsgRecord.setField("MessageQueueName", this.messageQueue);
    aDQCrtMsgRecord.setField("MessageQueueLib", this.messageQueueLibrary);

    try {
      doASMsg.putReplyMessageInQueue(aDQCrtMsgRecord);
    }
    catch(Exception exc) {
      exc.printStackTrace();
      if (bDebug) {
      	proxyLog.log("*CRTMQ error: " + exc.getMessage());
      }
    }

    // Build *SETINI message to rama - to obtain INI info. the BOSaNOVA receives the INI info from the pc job:

    aDQCrtMsgRecord.setField("EndOpr", "*SETINI");
    // Unlike *CRTMQ, the two values are swapped here. Keep this order when changing either
    // command.
    aDQCrtMsgRecord.setField("MessageQueueName", this.messageQueueLibrary); // Passing the library name
    aDQCrtMsgRecord.setField("MessageQueueLib", this.messageQueue);         // Passing the queue name

    try {
      doASMsg.putReplyMessageInQueue(aDQCrtMsgRecord);
    }
    catch(Exception exc) {
      exc.printStackTrace();
      if (bDebug) {
      	proxyLog.log("*SETINI error: " + exc.getMessage());
      }
    }
  }

  /**
   * Checks and if specified Msg exists, gets it from queue
   * @param doASMsg data queue access object
   * @return pointer to Msg object instance
   */

  public Message isMessage(DoASMsg doASMsg) {

      // Cleared first, so a failed read never leaves the previous entry in place.
      aDQRecord = null;

    try {
      aDQRecord = doASMsg.getMessageForQueue(messageQueue, messageQueueLibrary);
    }
    catch (Exception exc) {
      exc.printStackTrace();
      if (bDebug) {
      	proxyLog.log(messageQueue + ", Get message error: " + exc.getMessage());
      }
      return null;
    }

    if (aDQRecord == null) { // error or there are no messages
      return null;
    }

    try{        //from PC
      aDQ_EndOpr = (String) aDQRecord.getField("EndOpr");

      // An *EXIT entry returns null, so callers cannot tell it apart from an empty queue.
      if (aDQ_EndOpr.equalsIgnoreCase("*EXIT")) {

        if (bDebug) {
        	proxyLog.log(messageQueue + ", *EXIT message recevied");
        }
        return null;
      }

    	aDQ_MessageData = (String) aDQRecord.getField("MessageData");
    	aDQ_MessageQueueName = (String) aDQRecord.getField("MessageQueueName");
    	aDQ_MessageQueueLib = (String) aDQRecord.getField("MessageQueueLib");
    	aDQ_MessageQueueID = (String) aDQRecord.getField("MessageQueueID");
    	aDQ_MessageQueueSev = (String) aDQRecord.getField("MessageSev");
    	aDQ_MessageReturnType = (String) aDQRecord.getField("MessageReturnType");
    }
    catch (UnsupportedEncodingException e) {
    	e.printStackTrace();
      if (bDebug) {
      	proxyLog.log(messageQueue + ", get message fields error: " + e.getMessage());
      }
    	return null;
    }

    msg.setParams(aDQ_MessageReturnType, aDQ_MessageData.trim());

    if (msg.isReplyType()) { // If msg type is - "expects answer"
      try {
        // Keyed by device, so a newer pending entry replaces an older one. MSGQReplies.reply later
        // sends the answer back using this record.
        repliesContainer.put(sDevName, new Record(aDQRecord.getRecordFormat(), aDQRecord.getContents()));
      }
      catch (Exception exc) {
        exc.printStackTrace();
        if (bDebug) {
        	proxyLog.log(messageQueue + ", save message reply fields error: " + exc.getMessage());
        }
      }
    }
    else if (msg.isBlocked()) { // Don't forward blocked message types
        return null;
    }

  return msg;
  }

  /**
   * Layout: 4-byte header, return-type byte, then "HOST=<system>:SESSNAME=<session>:MSG=<data>:".
   * With system "S1", session "A" and data "HI", the payload is 27 bytes and 31 bytes are written.
   */
  public boolean forwardMessage(Message msg, OutputStream to) {
   int offset = 0;
   System.arraycopy(msgHeader, 0, msgToApplet, offset, msgHeader.length);
   offset += msgHeader.length;
   msgToApplet[offset] = msg.getReturnType().byteValue();
   offset++;
   int len = "HOST=".length();
   System.arraycopy("HOST=".getBytes(), 0, msgToApplet, offset, len);
   offset += len;
   len = msg.sSystem.length();
   System.arraycopy(msg.sSystem.getBytes(), 0, msgToApplet, offset, len);
   offset += len;
   msgToApplet[offset] = ":".getBytes()[0];
   offset ++;
   len = "SESSNAME=".length();
   System.arraycopy("SESSNAME=".getBytes(), 0, msgToApplet, offset, len);
   offset += len;
   len = msg.sSessName.length();
   System.arraycopy(msg.sSessName.getBytes(), 0, msgToApplet, offset,len);
   offset += len;
   msgToApplet[offset] = ":".getBytes()[0];
   offset++;
   len = "MSG=".length();
   System.arraycopy("MSG=".getBytes(), 0, msgToApplet,offset, len);
   offset += len;
   // the length byte counts 255 at most, so a longer message is cut to fit it
   len = Math.min(msg.getData().getBytes().length, 258 - offset);
   System.arraycopy(msg.getData().getBytes(), 0, msgToApplet,offset, len);
   offset += len;
   msgToApplet[offset] = ":".getBytes()[0];
   offset++;
   // The length stored in header byte 3 excludes the 4 header bytes but includes the return-type
   // byte: 27 in the example above.
   offset -= msgHeader.length;
   msgToApplet[3] = (byte)offset;

   try {
     	to.write(msgToApplet, 0, offset + msgHeader.length);
     	to.flush();
   }
   catch (IOException ioe) {
     ioe.printStackTrace();
     if (bDebug) {
     	proxyLog.log(messageQueue + ", forward message error: " + ioe.getMessage());
     }
     return false;
   }
   return true;
  }
}
