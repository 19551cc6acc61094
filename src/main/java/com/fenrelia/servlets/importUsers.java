package com.fenrelia.servlets;

import com.fenrelia.JRC.RCServer;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.Servers.JTNproxy;
import com.fenrelia.blog.BLog;
import com.fenrelia.blog.MessageInfo;
import com.fenrelia.utils.FromBytes;
import com.fenrelia.utils.ToAscii;
import com.fenrelia.utils.ToBytes;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Reads users from host
 */

public class importUsers {
	/**
	 * Set by getHostUsers and used by both list methods; it must be connected before startUsrList
	 * or getMoreUesers runs.
	 */
	RCServer rcServer ;
	TmpObserver obsTmp = new TmpObserver();
	BLog bLog = new BLog(false);
	/**
	 * Created by getHostUsers before paging starts. The list methods append to it and throw
	 * NullPointerException if it is still null.
	 */
	Vector usersVector;

	/**
	 * Starts program that returns First group of users(99)
	 * @return - index of next user
	 */
	public int startUsrList() {
		 String[] saPar = new String[8];
		 int[] iaLength = new int[8];
		 int[] iaIOFlags = new int[8];

		 int iUserRecordLength = 62; //information about one user size
		 int iNumberOfUsersAsked = 99; //ask 99 users
		 saPar[0] = ""; //output 1, system "pointer" to the user list
		 // 6138 is 99 records of 62 bytes, so this buffer size, the record length and the count
		 // asked must change together.
		 iaLength[0] = 6138;
		 iaIOFlags[0] = 2;

		 byte[] value = new byte[4];
		 // The receiver length is sent again as a 4-byte input and must match iaLength[0].
		 ToBytes.fromInt(value, 0, 6138);
		 saPar[1] = new String(ToAscii.fromByteArray(value));
		 iaLength[1] = 4;
		 iaIOFlags[1] = 1;

		 saPar [2] = ""; //output, list information
		 iaLength[2] = 80;
		 iaIOFlags[2] = 2;

		 value = new byte[4];
		 ToBytes.fromInt(value, 0, iNumberOfUsersAsked); //number of users asked
		 saPar[3] = new String(ToAscii.fromByteArray(value));
		 iaLength[3] = 4;
		 iaIOFlags[3] = 1;

		 saPar[4] = "AUTU0150"; //appropriate format
		 iaLength [4] = 8;
		 iaIOFlags[4] = 1;

		 saPar[5] = "*USER     "; //user type
		 iaLength [5] = 10;
		 iaIOFlags[5] = 1;

		 saPar[6] = "*NONE     "; //extended detail "name" - return which type of detail
		 iaLength [6] = 10;
		 iaIOFlags[6] = 1;

		 saPar [7] = ""; //output, error code
		 iaLength[7] = 4;
		 iaIOFlags[7] = 3;

		 byte[] baReply = rcServer.program("QGYOLAUS", "QGY", saPar, iaLength, iaIOFlags);
		 int iRC = rcServer.getResultCode(1, baReply);

		 if(iRC == 0) {
          value = rcServer.getOutputParameter(baReply, 1);
          // Bytes 4-7 of the list information hold the number of records returned.
          int iUsersCount = FromBytes.toInt(value, 4); //how many user recived
          bLog.messageB("RCServer", "pgmUsrList", "Number of users recieved: " + String.valueOf(iUsersCount));
          String sList = new String(ToAscii.fromByteArray(rcServer.getOutputParameter(baReply, 0)));
          saPar = new String[iUsersCount];
          int iUsrIndex =0;
          // Stops at the reported count or when the buffer lacks a full 62-byte record. Only the
          // first 10 characters of each record, the user name, are kept.
          for(int iOffset = 0; iUsrIndex < iUsersCount && iOffset + iUserRecordLength <= sList.length(); iOffset += iUserRecordLength, iUsrIndex++) {
             saPar[iUsrIndex] = sList.substring(iOffset, iOffset + 10);
             usersVector.addElement(saPar[iUsrIndex]);
          }
          // Fewer than 99 returned means the list is complete. Otherwise 100 is returned as the
          // starting index for the first getMoreUesers call.
          if(iNumberOfUsersAsked > iUsersCount) //that was the last portion
             return -1;
          return (iUsersCount+1); //else - return last user +1
       }
       return -1;//starting operatin failed
	}

	/**
	 * Get the next portion of users to the vector
	 * @param iNextUserIndex - satrting index for GETL program
	 * @return - index+1 of the last user from this portion
	 *         -1  if that was the last portion
	 */
	public int getMoreUesers(int iNextUserIndex) {
       String[] saPar = new String[7];
       int[] iaLength = new int[7];
       int[] iaIOFlags = new int[7];

		 int iUserRecordLength = 62; //information about one user size
       saPar[0] = ""; //output 1, system "pointer" to the user list
       iaLength[0] = 6138;
       iaIOFlags[0] = 2;

       // These inputs are built byte by byte in one reused array. Each string is taken before the
       // next byte change, so reordering these steps changes what is sent.
       byte[] value = new byte[4];
		 value[0] = 0;
       value[1] = 0;
		 value[2] = 23;
		 value[3] = (byte)(-6);
		 saPar [1] = new String(ToAscii.fromByteArray(value));
       iaLength[1] = 4;
       iaIOFlags[1] = 1;

       value[2] = 0;
		 value[3] = 1;
		 saPar[2] = new String(ToAscii.fromByteArray(value));
       iaLength [2] = 4;
       iaIOFlags[2] = 1;

       saPar [3] = ""; //output, list information
       iaLength[3] = 80;
       iaIOFlags[3] = 2;

	 	 // Bytes 0-2 are still zero here, so this sends 99, the same page size as startUsrList.
	 	 value[3] = 99;
		 saPar[4] = new String(ToAscii.fromByteArray(value)); //number of users asked
       iaLength[4] = 4;
       iaIOFlags[4] = 1;

		 // This overwrites all four bytes. The error code parameter below starts from a fresh
		 // all-zero array.
		 ToBytes.fromInt(value, 0, iNextUserIndex); //starting user index
       saPar[5] = new String(ToAscii.fromByteArray(value));
       iaLength[5] = 4;
       iaIOFlags[5] = 1;

       value = new byte[4];
		 saPar [6] = new String(ToAscii.fromByteArray(value));
       iaLength[6] = 4;
       iaIOFlags[6] = 3;

       byte[] baReply = rcServer.program("QGYGTLE", "QGY", saPar, iaLength, iaIOFlags);
       int iRC = rcServer.getResultCode(1, baReply);

		 if(iRC == 0) { //ok, we recived!!
			int iReturnedUsersCount=0;
			int iTotalUsersCount=0;
          value = rcServer.getOutputParameter(baReply, 1);
			// Bytes 0-3 of the list information hold the total number of records, and bytes 4-7
			// hold the number returned by this call.
			iTotalUsersCount = FromBytes.toInt(value, 0);
			iReturnedUsersCount = FromBytes.toInt(value, 4); //how many user recived
			bLog.messageB("RCServer", "pgmUsrList", "Total number of users: " + String.valueOf(iTotalUsersCount));
			bLog.messageB("RCServer", "pgmUsrList", "Number of users returned: " + String.valueOf(iReturnedUsersCount));
         String sList = new String(ToAscii.fromByteArray(rcServer.getOutputParameter(baReply, 0)));
			saPar = new String[iReturnedUsersCount];
			int iUsrIndex =0;
         for(int iOffset = 0; iUsrIndex < iReturnedUsersCount && iOffset + iUserRecordLength <= sList.length(); iOffset += iUserRecordLength, iUsrIndex++) {
				saPar[iUsrIndex] = sList.substring(iOffset, iOffset + 10);//add only user names to the list, don't need any other info
            usersVector.addElement(saPar[iUsrIndex]);
          }
			// Example: starting at 100 with 99 returned and 150 in total gives 199 > 150, so -1
			// ends paging. With 300 in total, the next call starts at 199.
			if(iNextUserIndex + iReturnedUsersCount > iTotalUsersCount) //that was the last portion
				return -1;
			else
				return (iNextUserIndex + iReturnedUsersCount); //else - return last user + 1
       }
		else //failure returned
		return -1;
	}



	/**
	 * Connects to the host through the proxy and
	 *	returns the list of users on the system
	 *	by calling the QGYOLAUS & QGYGTLE programs
	 */
	protected Vector getHostUsers( String sProxyIP, String sproxy_Port,
			String sProxyUser,String sHostName, String sHostIP, String sHostUser, String sHostPass,
			StringBuffer sbErrorMessage , JTNServerMonitor monitor)
	{
		bLog.connectObserver(obsTmp);

		boolean bRC = true;
		// Integer.parseInt throws NumberFormatException on a non-numeric port, and this happens
		// before any connection exists.
		rcServer = new RCServer(JTNproxy.getLog(),sProxyIP, (short)Integer.parseInt(sproxy_Port), sProxyUser,
				sHostName, sHostIP, sHostUser, sHostPass, (short)862, true);
		bRC = bRC&& rcServer.setRmtCmndConversation(sbErrorMessage, monitor);
		// On a failed conversation the server is ended and null is returned. Nothing is appended
		// to sbErrorMessage here.
		if(!bRC)
		{
			rcServer.end();
			return null;
		}

		bRC = (bRC && rcServer.exchangeAttributes());

		// Reset before paging so that each call starts with an empty list.
		usersVector  = new Vector();

		if(bRC)
		{
			try{
			int iNextUserIndex = startUsrList();
			// Both list methods return -1 when done or on a failed result code. A failed page ends
			// the loop quietly and keeps the users already read.
			while (iNextUserIndex > 0)
				iNextUserIndex = getMoreUesers(iNextUserIndex);
			}catch(Exception e)
			{
				// Any exception during paging discards the partial list and returns null.
				sbErrorMessage.append("Error in import host users occured. Host might not support this operation.");
				rcServer.end();
				return null;
			}
		}
		else
		{
			sbErrorMessage.append("Error in import host users occured. Connection to remote command server port faild.");
			rcServer.end();
			return null;
		}

		// rcServer is ended on every path after it is created.
		rcServer.end();
		return usersVector;
	}


	/**
	 * Prints each log message to standard output. arg must be a MessageInfo, or the cast throws
	 * ClassCastException.
	 */
	class TmpObserver implements Observer {
		public TmpObserver() {		}
		public void update(Observable o, Object arg) {
			MessageInfo mes = (MessageInfo)arg;
			System.out.print("\n"+mes.getText());
		}

	}


}
