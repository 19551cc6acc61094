/*
 * Runs a message-queue test against an IBM i system through DoASMsg. It sends one DQRecBfr record
 * with EndOpr *CRTMQ and then one with *SETINI. After that it keeps fetching records for the queue
 * and shows each message in a Swing dialog. For return types that expect a reply, it collects the
 * user's text and sends the fetched record back with EndOpr rewritten. Fetched values are held in
 * static fields between steps.
 */
package com.fenrelia.MSGQ;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

//-----------------------------------------------------------------------------
//
// Class:
//   UsingJPCMsg
//
// Description:
//   Beispiel wie die Javaklassen der JPC genutzt werden koennen.
//   Kann fuer Test benutzt werden.
//
//-----------------------------------------------------------------------------

public class UsingJPCMsg
{
  	
   /**
    * Static state that is overwritten for each fetched record; if reading the fields fails, the
    * values from the previous record remain.
    */
   private static String aDQ_EndOpr,
             aDQ_MessageData,
             aDQ_MessageQueueName,
	     aDQ_MessageQueueLib,
	     aDQ_MessageQueueID,
	     aDQ_MessageQueueSev,
	     aDQ_MessageReturnType;
   private static boolean  messageTypeAnswer;
  	
	
public static void main( String arg[])
    {
      System.out.println( "Starting ______________________");
      AS400 as = new AS400();
      DoASMsg msg = new DoASMsg(as);
      RecordFormat qRecBfr = new DQRecBfr(as);
      Record recBuffer = null;
      recBuffer = qRecBfr.getNewRecord();
      recBuffer.setField( "EndOpr", "*CRTMQ");
      recBuffer.setField( "MessageQueueName", "AGXXXXR99H");
      recBuffer.setField( "MessageQueueLib", "BOSJPC");
      try
      {
      	msg.putReplyMessageInQueue( recBuffer);
      }
      catch (Exception e)
      {
      	e.printStackTrace();
      }
      
      // The same buffer is reused, so only these three fields change for the second send.
      recBuffer.setField( "EndOpr", "*SETINI");
      recBuffer.setField( "MessageQueueName", "BOSJPC");
      recBuffer.setField( "MessageQueueLib", "AGXXXXR99H");
      try
      {
      	msg.putReplyMessageInQueue( recBuffer);
      }
      catch (Exception e)
      {
      	e.printStackTrace();
      }
      
      // The loop ends only when a record's EndOpr is *EXIT, in any case; a failed fetch yields
      // null, and the loop simply runs again.
      while( true)
      {
      	Record rec = null;
      	try
      	{
      	  rec = msg.getMessageForQueue( "AGXXXXR99H", "BOSJPC");
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
	if (rec != null)
	{
	  try
          {
            aDQ_EndOpr = (String)rec.getField( "EndOpr");
            if (aDQ_EndOpr.equalsIgnoreCase("*EXIT"))     // Ende ?
            {
            	break;
	    }
            aDQ_MessageData = (String)rec.getField( "MessageData");
            aDQ_MessageQueueName = (String)rec.getField( "MessageQueueName");
            aDQ_MessageQueueLib = (String)rec.getField( "MessageQueueLib");
            aDQ_MessageQueueID = (String)rec.getField( "MessageQueueID");
            aDQ_MessageQueueSev = (String)rec.getField( "MessageSev");
            aDQ_MessageReturnType = (String)rec.getField( "MessageReturnType");
           }
          catch ( UnsupportedEncodingException e) {e.printStackTrace();};            
          messageTypeAnswer = false;
          // Matching is by exact string, so the return type must be in its two-digit form: for
          // example, 23 sets the flag but 5 does not.
          StringTokenizer st = new StringTokenizer( "05 10 21 22 23 24 25");
          while (st.hasMoreTokens())
          {
            if (aDQ_MessageReturnType.equals(st.nextToken()) == true)
            messageTypeAnswer = true;	//diese Typen erwarten eine Antwort
	  }
	  String answer = null;
	  if  (messageTypeAnswer)
	  {
	    // Returns null if the user cancels the dialog.
	    answer = JOptionPane.showInputDialog(null,
		aDQ_MessageData.trim(),
		String.valueOf(new StringBuffer("Message from Message Queue ").append(aDQ_MessageQueueLib.trim()).append("/").append(aDQ_MessageQueueName.trim())),
		JOptionPane.INFORMATION_MESSAGE);
	  }
	  else
	  {
	    JOptionPane.showMessageDialog(null,
		aDQ_MessageData.trim(),
		String.valueOf(new StringBuffer("Message from Message Queue ").append(aDQ_MessageQueueLib.trim()).append("/").append(aDQ_MessageQueueName.trim())),
		JOptionPane.INFORMATION_MESSAGE);
	  }
	  if  (messageTypeAnswer)
	  {
	    // A cancelled dialog gives *OK(), and an answer of " yes " gives *OK(yes), each followed
	    // by one space.
	    rec.setField("EndOpr", String.valueOf(new StringBuffer("*OK(").append(answer == null ? "" : answer.trim()).append(") ")));
           try
              {
            	msg.putReplyMessageInQueue( rec);
              }
              catch (Exception e)
              {
              	e.printStackTrace();
              }
	  }

	}
	System.out.println( "Loop ______________________");
      }
     	
    System.out.println( "Ending ______________________");
    // Exits explicitly, because Swing dialogs leave the AWT event thread running after the loop
    // ends.
    System.exit(0);
  }
}
