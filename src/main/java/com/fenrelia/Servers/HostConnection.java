/*
 * Serves one accepted station socket on its own thread. run reads a single length-prefixed request
 * and branches on its first byte. Session requests parse colon-separated text, may allocate a
 * session name, check the license, get a host and port, open the host socket, start two coupled
 * redirectors and register the session with server.monitor. Profile, file and message-queue
 * requests answer with a little-endian length, opcode and completion-code header, followed by
 * typed parameters. The per-connection fields are shared by all handlers, and CleanUp releases the
 * name, the license slot, the monitor entry and both sockets.
 */
package com.fenrelia.Servers;

import com.fenrelia.ISeriesAPI.QDCRCFGS;
import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.MSGQ.MSGQHandler;
import com.fenrelia.MSGQ.Message;
import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class creates objects to redirect trafic.
 **/
class HostConnection extends Thread 
{ 
	/**
	 * Action codes for AddRemoveUser: add and remove are forwarded to userList_in.handleUser,
	 * while GET_USERS_STATUS only prints the user table to the proxy log.
	 */
	public static final int ADD_USER = 0;
	public static final int REMOVE_USER = 1;
	private static final int GET_USERS_STATUS = 2;
	

	/**
	 * Offsets into a request body after ReadMessage has stripped the two length bytes: byte 0
	 * selects the branch in run, and byte 1 selects the sub-operation inside JDTFRequest and
	 * EMULRequest.
	 */
	private   static final byte APP_ID_OFF				= 0;
	private   static final byte OP_CODE_OFF				= 1;
	/**
	 * Operation codes, echoed as byte 2 of each response. EMULRequest reuses the values 1 and 3
	 * for its own profile-list and save operations, so one opcode value can reach different
	 * handlers depending on the application ID.
	 */
	private   static final byte JDTF_GET_PRF_LIST_OPCODE= 1;
	private   static final byte JDTF_SAVE_PRF_OPCODE		= 3;
	private   static final byte JDTF_CONNECT_OPCODE		= 4;
	private   static final byte JDTF_DELETE_PRF_OPCODE	= 5;
	private   static final byte EMUL_SESS_NAME_OPCODE	= 6;
	private   static final byte JDTF_COPY_PRF_OPCODE	= 7;
	private   static final byte EMUL_FILE_EXISTS_OPCODE	= 8;
	private   static final byte EMUL_SAVE_FILE_OPCODE	= 9;
	private   static final byte EMUL_GET_GRP_LIST_OPCODE= 10;
	private   static final byte EMUL_GET_FILES_LIST_OPCODE= 11;


	/**
	 * Parameter type codes: the byte that follows each parameter's two-byte length and that
	 * getParam matches. Codes 13 (system) and 18 (message text) are used as bare literals in
	 * JDTF_Connect and MSGQReply.
	 */
	private   static final byte JDTF_USER_NAME_PRM		= 1;
	private   static final byte JDTF_PROFILE_NAME_PRM	= 2;
	private   static final byte JDTF_PROFILE_TEXT_PRM	= 3;
	private   static final byte JDTF_HOST_IP_PRM			= 4;
	private   static final byte JDTF_HOST_PORT_PRM		= 5;
	private   static final byte EMUL_SESSION_NAME_PRM	= 6;
	private   static final byte JDTF_GROUP_PATH			= 7;
	private   static final byte JDTF_USERS_PATH			= 8;
	private   static final byte JDTF_PROFILE_EXISTS		= 9;
	private   static final byte JDTF_DEST_PROFILE		= 10;
	private   static final byte EMUL_FILE_EXISTS			= 11;
	private   static final byte JDTF_CLIENT_ID_PRM		= 12;
	private   static final byte EMUL_DIR_NAME_PRM		= 14;
	private   static final byte EMUL_FILE_NAME_PRM		= 15;
	private   static final byte JDTF_CHECK_LICENSE_PRM	= 16;
	private   static final byte JDTF_THREAD_NAME			= 17;

	/**
	 * Completion codes that SendResponse places in byte 3 of every response; zero means success
	 * and each other value names one rejection or failure reason.
	 */
	private   static final byte CC_UNKNOWN			= (byte)0xFF;
	private   static final byte CC_OK				= (byte)0x00;
	private   static final byte CC_INVALID_REQUEST	= (byte)0x01;
	private   static final byte CC_EVAL_PERIOD		= (byte)0x10;
	private   static final byte CC_NUM_USERS 		= (byte)0x11;
	private   static final byte CC_DATE_VIOLATION	= (byte)0x12;
	private   static final byte CC_SAVE_PRF_ERR		= (byte)0x20;
	private   static final byte CC_DELETE_PRF_ERR	= (byte)0x21;
	private   static final byte CC_NO_PROFILES_ERR	= (byte)0x22;
	private   static final byte CC_PROFILE_ALREADY_EXISTS	= (byte)0x23;
	private   static final byte CC_UNKNOWN_HOST		= (byte)0x30;
	private   static final byte CC_NO_ROUTE		    = (byte)0x31;
	private   static final byte CC_CONN_REFUSED     = (byte)0x32;
	private   static final byte CC_IO_EXCEPTION     = (byte)0x33;	
	private   static final byte CC_NO_SESSION_NAME_ERR	= (byte)0x40;
	private   static final byte CC_NO_HOST_LICENSE	    = (byte)0x41;

	/**
	 * USER_DIR is the folder name used both for locating user .jtn files and for per-user JDTF
	 * profile folders; MAX_SESSION is the property key that getUserMaxSession reads from the
	 * user's .jtn file.
	 */
	public 	 static final String USER_DIR  			= "Users";
	public    static final String MAX_SESSION 			= "MaxSession";
	private   static final String DEFAULT_USER			= "USER_UNKNOWN";
	/**
	 * A client ID equal to this text is handled like a missing ID: FreeSession and CheckLicense
	 * then skip user registration and removal.
	 */
	private   static final String sNoID				= "0.0";
	/**
	 * Offsets of the response layout that SendResponse builds: a two-byte length at 0, the opcode
	 * at 2, the completion code at 3, and parameters after the four-byte header.
	 */
	private   static final short REPFRMT_LL               = 0;
	private   static final short REPFRMT_OPCODE           = 2;
	private   static final short REPFRMT_COMPLCODE        = 3;
	private   static final short REPFRMT_HEADER_SIZE      = 4;
	
	// separators for trace records
	private   static final byte[] baTraceSeparator = { 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41 };   
    JTNproxy server;

	int Users_nm_in;
	protected LChecker lcChecker;
	/**
	 * User count read from userList_in by CheckUsersLimit, kept only for the log lines that follow
	 * a registration or rejection.
	 */
	int currentUsers;
	
	/**
	 * Set from the running thread's name in run; it is the key of this session in server.monitor
	 * and appears in every log line and in the thread-name reply.
	 */
	String sThreadName 			= null;
	Socket csocket      		= null;
	OutputStream os     		= null;
	InputStream is      		= null;
	boolean bErr        		= false;
	/**
	 * Opened by ConnectToHost and then read and written by the redirectors; CleanUp closes it and
	 * sets it to null, so a second CleanUp skips it.
	 */
	Socket destinationSocket 	= null;
	Licuserlst userList_in;
	/**
	 * Holds the whole decoded request text at first; SessionNameReq then replaces it with the
	 * prefix token. FreeSession rebuilds the table key from it, so it must still hold the prefix
	 * when the session ends.
	 */
	String sPrefix				= null;
	String sSessionName			= null;
	MSGQHandler msgqHandler;
	
	StringTokenizer stPrefix	= null;
    String sVersionPre			= null;
	String sVersion 			= null;
	/**
	 * Parsed from the "Ver" header. From 5.5 up, SessionNameReq expects an extra start-number
	 * token and sendThreadName actually sends the thread name.
	 */
	double dClientVersion		= 0;
    String sSystem      		= null;
    String sUser        		= null;
    String sPadding          	= null;
    String sType				= null;
    String sMSGQName			= null;
    String sMSGQLib				= null;
	
	/**
	 * Key of this connection in the license user list. A null value or sNoID skips adding and
	 * removing the user.
	 */
	String sClientID			= null;
	String sSSLconn				= null;
	String sClientIp;

	/**
	 * True once SessionNameReq has allocated the name. reportDeviceStatus then sends its error
	 * with level 1 instead of 0.
	 */
	boolean bDynamicName    	= false;
	/**
	 * Set by JDTF_Connect from the license parameter: only the text "0" turns off the host license
	 * check in ConnectToHost.
	 */
	boolean bCheckHostLicense 	= true;
	boolean bUserIsAdded		= false;
	/**
	 * Both are built in StartRedirectors: r1 over the station input and host output, r2 over the
	 * host input and station output, and each is then coupled to the other.
	 */
	Redirector r1               = null;
	Redirector r2               = null;
	/**
	 * Integer.MAX_VALUE marks that no name number is held. FreeSession frees a number only when
	 * nSuffix differs from it and then resets it, which makes a repeated CleanUp harmless.
	 */
	int nSuffix					= Integer.MAX_VALUE;
	int nIndex					= Integer.MAX_VALUE;
	/**
	 * Total width of a generated name, prefix included. For example, padding 6 with prefix "DSP"
	 * leaves three digits for the number.
	 */
	int nPadding;

  
  /**
   * Set when AddRemoveUser has added this client to userList_in. It blocks a second add and lets a
   * remove happen only once.
   */
  private boolean bConnectionInLic;
  /**
   * Recomputed in StartRedirectors from the user's RecordTNTrace property before the redirectors
   * are chosen.
   */
  private boolean bTelnetTrace = true;

  /**
   * Shared by all connections. setDeviceChecker must run before any reportDeviceStatus call,
   * because that method uses it without a null check.
   */
  protected static QDCRCFGS deviceChecker;

  /**
   * Written to the station by OpenEmulSession just before it reads the host line and the port line
   * that the station sends back.
   */
  protected static byte[] iacsend = new byte[] {(byte)255, 1};

	/**
	 * Filled by SessionReconnect from the replaced session's description. When set,
	 * OpenEmulSession uses them instead of asking the station and then clears them, so they serve
	 * exactly one connect.
	 */
	private String sReconnectHost = null;
	private int nReconnectPort = 0;

	/**
	 * Only stores the collaborators; no stream is opened and no I/O happens until run executes on
	 * the thread.
	 */
	public HostConnection(Socket csocket, LChecker lcChecker, Licuserlst userList, JTNproxy server)
	{
		this.csocket 			= csocket; 
		this.server				= server;
		userList_in 			= userList;
		this.lcChecker			= lcChecker;
		bConnectionInLic		= false;
		bDynamicName			= false;
	}

	/**
	 * Stores the SSL state as a text tag in sSSLconn, "SSL" or "NOSSL".
	 */
	public void setSSLIndicator(boolean bSSL)
	{
		if (bSSL)
		{
			sSSLconn = new String("SSL");
		}
		else
		{
			sSSLconn = new String("NOSSL");
		}
	}  

  /**
   * Builds the shared device checker from server.hostsChecker; one call serves every
   * HostConnection.
   */
  protected static void setDeviceChecker(JTNproxy server)
  {
    deviceChecker = new QDCRCFGS(server.hostsChecker);
  }  

  /**
   * Asks the device checker for the status of device sSessionName on sSystem. An invalid status is
   * always logged, and when bReportUser is set the station also gets an error frame. The method
   * does not close the connection and returns nothing, so callers cannot see the outcome.
   */
  protected void reportDeviceStatus(boolean bReportUser)
  {
    int iStatus = deviceChecker.getDeviceStatus(sSystem, sSessionName);
    if (!deviceChecker.isValidStatus(iStatus))
    {
      server.proxyLog.log(new StringBuffer("Connection rejected because device \"").
        append(sSessionName).append("\" status is ").
        append(QDCRCFGS.getStatusDescription(iStatus)).toString());

      if (bReportUser)
      {
        if (bDynamicName) 
        {
				    error(new StringBuffer("Connection rejected because the device \"").
              append(sSessionName).append("\" status is ").
              append(QDCRCFGS.getStatusDescription(iStatus)).toString(), os, (byte) 1);
	      } 
        else 
        {
				    error(new StringBuffer("Connection rejected because the device \"").
              append(sSessionName).append("\" status is ").
              append(QDCRCFGS.getStatusDescription(iStatus)).toString(), os, (byte) 0);
        }
      } 
    }
  }
	/**
	 * Undoes what a session acquired: the license slot (only for a real client ID), the monitor
	 * entry for this thread name, and the allocated name number. The "Ver" branch rebuilds the
	 * name from the number in the indexed slot and the padding, so the name it removes matches the
	 * one SessionNameReq registered. For example, prefix "DSP", padding 6 and number 7 give
	 * "DSP007".
	 */
	public void FreeSession()
	{
		int iModuleIndex = lcChecker.getSessionTypeIndex(sType);
		//Free Licuserlist
		if (!((sClientID == null) || sClientID.equalsIgnoreCase(sNoID)) )
		{
			// REMOVE_USER contacts the user list only if this connection was added, so for a
			// client that was never added this still returns 0.
			int iRet = AddRemoveUser(REMOVE_USER, sClientID, 0, iModuleIndex);
			if (iRet == 0)
			{
				if (server.bDebug) server.proxyLog.log(new StringBuffer("User unregistered: ").append(sUser).append(".").toString());
			} 
			else
			{
				if (server.bDebug) server.proxyLog.log("User unregister fail.");
			} 
		}

		server.monitor.removeSessionFromTableOnly(sThreadName);

		//Free SessionName
		if (Integer.MAX_VALUE != nSuffix)
		{
			// getNewSession sets nSuffix but uses a local prefix and leaves this field null on
			// that path, so this check stops FreeSession from touching a table there.
			if ( null != sPrefix ) 
			{
				if (sVersionPre.equalsIgnoreCase("Ver") )
				{
					// The table key is system plus prefix, the same key SessionNameReq used. Each
					// GetTable is paired with a ReturnTable on the same key.
					SNameTable snTbl = SNameRepository.GetTable(new StringBuffer(sSystem).append(sPrefix).toString());
					int nNum = snTbl.GetNumberFromIndex(nIndex);
					// When the table reports 65535 for the index, no number or name is freed, but
					// the table is still returned below.
					if (nNum != 65535 )
					{
						snTbl.FreeNumber(nNum);
						snTbl.FreeIndex(nIndex);
						if (nPadding > sPrefix.length() )
						{
							sSessionName = new StringBuffer(sPrefix).append(ConvertIntToString(nNum, nPadding - sPrefix.length())).toString();
						}
						else
						{
							sSessionName = new StringBuffer(sPrefix).append(String.valueOf(nNum)).toString();
						}
						SNameRepository.RemoveSessionName(sSessionName);
					}
					SNameRepository.ReturnTable(new StringBuffer(sSystem).append(sPrefix).toString());
				}
				else
				{
					// In the legacy format the table key is the prefix alone and only the raw
					// suffix is freed; no session name was registered, so none is removed.
					SNameTable snTbl = SNameRepository.GetTable(sPrefix);
					snTbl.FreeNumber(nSuffix);
					SNameRepository.ReturnTable(sPrefix);
				}
			}
			// freed once: a second CleanUp must not free a name handed out since
			nSuffix = Integer.MAX_VALUE;
		}	
  	}

	/**
	 * Synchronized so that concurrent cleanups run one at a time. FreeSession runs first, while
	 * the session fields still describe this session; both sockets are then closed and set to null
	 * so a repeat skips them. Errors while closing are ignored.
	 */
	public synchronized void CleanUp()
	{
		FreeSession();

		try
		{
			if (csocket != null)
			{
				if (server.bDebug) server.proxyLog.log(new StringBuffer("Station ").append(csocket.getInetAddress().getHostAddress()).append(" is disconnected(Thread: ").append(sThreadName).append(")").toString());
				csocket.close();
				csocket = null;
			}
		} catch(Exception e){}

		try
		{
			if (destinationSocket != null)
			{
				destinationSocket.close();
				destinationSocket = null;
			}
		} catch(Exception e){}
	}

	/**
	 *  The main loop of the class.
	 */
	public void run()
	{
		// Collects error text from every step. It is printed at the end only in debug mode and
		// only if something failed.
		StringBuffer sbErrorMsg	= new StringBuffer();
		byte abMsg[]        = null;
		boolean bOk      = true;
		// The station address and thread name are taken first, because every later log line and
		// the monitor key depend on them.
		sClientIp = csocket.getInetAddress().getHostAddress();
		sThreadName = Thread.currentThread().getName();

		if (server.bDebug) server.proxyLog.log(new StringBuffer("Station ").append(sClientIp).append(" is connected(Thread: ").append(sThreadName).append(")").toString());

		try
		{
			is = csocket.getInputStream();
			os = csocket.getOutputStream();
		} catch (IOException ioe) {
            ioe.printStackTrace();
			bOk = false;
			server.proxyLog.logToScreen(new StringBuffer("Error: Unable to create connection with station ").append(sClientIp).append(" (Thread: ").append(sThreadName).append(")").toString());
		}

		// ReadMessage returns null for a bad length or an I/O error, and the failure path then
		// cleans up.
		if (bOk)
		{
			//Read whole message from client's station
			abMsg = ReadMessage(sbErrorMsg);
			if (abMsg == null)
			{
				bOk = false;
			}
		}

		if (bOk)
		{
			//Define message type and run appropriate sequence
			byte byAppID = abMsg[APP_ID_OFF];
			switch (byAppID)
			{
                case 0:
                    //Session without a generated name
                    bOk = NoSessionNameReq (abMsg, sbErrorMsg);
                    if (bOk)
                    {
                        //Send answer that new session was opened
                        bOk = OpenEmulSession (sbErrorMsg, sClientIp);
                    }
                    break;
                case 1:
					//Get Session name request
					bOk = SessionNameReq (abMsg, sbErrorMsg);
					//Send answer that new session was opened
					bOk = bOk && OpenEmulSession (sbErrorMsg, sClientIp);
					break;
				case 2:
					//Trace writing
					if (!InitTraceWriting(abMsg)) CleanUp();
					// Returns before the failure handling at the end, so the socket stays open for
					// the Saver thread started by InitTraceWriting.
					return;
				case 3:
					bOk = JDTFRequest(abMsg, sbErrorMsg, sClientIp);
					break;
				case 4:
					bOk = EMULRequest(abMsg, sbErrorMsg, sClientIp);
					break;
				case 5:
					bOk = SessionReconnect(abMsg, sbErrorMsg);
					bOk = bOk && OpenEmulSession (sbErrorMsg, sClientIp);
					break;
				case 6:
					bOk = MSGQReply(abMsg, sbErrorMsg);
					if (bOk)
					{
						bOk = SendResponse((byte)6, (byte)0x00, null, sbErrorMsg);
					} else {
						bOk = SendResponse((byte)6, (byte)0xFF, null, sbErrorMsg);
					}				
					break;
				default:
					bOk = false;
					sbErrorMsg.append(new StringBuffer("Error: A wrong request (").append(byAppID).append(") ").append("was received from ").append(sClientIp).append(" station.(Thread: ").append(sThreadName).append(")").toString());
					break;
			}
		}

		// Any failed branch, including a JDTF connect whose redirectors never started, releases
		// everything. On success the sockets stay open for the redirectors.
		if (!bOk)
		{
			if(server.bDebug && !sbErrorMsg.toString().equals(""))
			{
				server.proxyLog.logToScreen(sbErrorMsg.toString());
			}
			CleanUp();
		}
	}

	/**
	 * A frame starts with a two-byte little-endian length that counts those two bytes; only 3 to
	 * 0xFFFE is accepted and the body is returned without the length. For example, 05 00 followed
	 * by three bytes gives a body of three bytes.
	 */
	private byte[] ReadMessage(StringBuffer sbErrorMsg)
	{
		int nMsgLen 	= 0;
		int nReadBytes 	= 0;
		byte[] abMsg 	= null;

		try
		{
			// read() returns -1 at end of stream, and the cast turns it into 0xFF; a stream closed
			// before both bytes arrive therefore gives 0xFFFF, which the range check rejects.
			nMsgLen = fromIntelBytes((byte)is.read(), (byte)is.read());
			if ((nMsgLen < 3) || (nMsgLen > 0xFFFE))
			{
				sbErrorMsg.append(new StringBuffer("Error occurred during reading a message from ").append(csocket.getInetAddress().getHostAddress()).append(" station.(Thread: ").append(sThreadName).append(")").toString());
				return null;
			}
			else
			{
				nMsgLen -= 2;
			}
			int n;
			abMsg = new byte[nMsgLen];
			// A single read may return fewer bytes than asked, so the loop continues until the
			// whole body is in.
			while (nReadBytes < nMsgLen)
			{
				n = is.read(abMsg, nReadBytes, nMsgLen - nReadBytes);
				if (n < 0) throw new IOException();
				nReadBytes += n;
			}
		}
		catch (IOException io)
		{
			abMsg = null;
			sbErrorMsg.append(new StringBuffer("Error occurred during reading a message from ").append(csocket.getInetAddress().getHostAddress()).append(" station.(Thread: ").append(sThreadName).append(")").toString());

		}
		return abMsg;
	}

	/**
	 * Writes the whole array without flushing and records a failure in sbErrorMsg instead of
	 * throwing.
	 */
	private boolean SendMessage( byte[] abMsg, StringBuffer sbErrorMsg )
	{
		boolean bOk  = true;
		try
		{
			os.write(abMsg);
		}
		catch (IOException ioe)
		{
			bOk = false;
			sbErrorMsg.append(new StringBuffer("Error occurred during sending a message to ").append(csocket.getInetAddress().getHostAddress()).append(" station.(Thread: ").append(sThreadName).append(")").toString());
		}
		return bOk;
	}

	/**
	 * Clients below version 5.5 get nothing and the call counts as success. Newer clients get a
	 * two-byte big-endian length, from DataOutputStream, and then the name; this differs from the
	 * little-endian frames used elsewhere.
	 */
	private boolean sendThreadName()
	{
        boolean bOk  = true;
		
		if (dClientVersion < 5.5)
		{
			return true; 
		}

		byte[]abThreadName = null;
		
		try
		{
			abThreadName = sThreadName.getBytes ("UTF8");
		}
		catch (UnsupportedEncodingException ue)
		{
			abThreadName = sThreadName.getBytes();
		}

		int nAnswerLen = abThreadName.length;
		DataOutputStream dos;
		try
		{
			dos = new DataOutputStream (os);

			dos.writeShort (nAnswerLen);
			dos.writeBytes (sThreadName);
			dos.flush();
		}
		catch( IOException ioe )
	    {
			bOk = false;
			ioe.printStackTrace();
			server.proxyLog.log(ioe.toString());
	    }
		return bOk;
	}
	/**
	 * The length written counts the four header bytes too, matching the request framing. For
	 * example, opcode 9 with code 0 and no parameters sends 04 00 09 00, and a five-byte parameter
	 * block makes the length 09 00.
	 */
	private boolean SendResponse(byte byOpCode, byte byCC, byte[] abParams, StringBuffer sbErrorMsg)
	{
		boolean bOk  				= true;
		int nMessageLen				= 4;

		if (abParams != null ) nMessageLen += abParams.length;
		byte[]abResp 	= new byte[nMessageLen];

		abResp[0] = (byte)(0xFF & nMessageLen);  //lo byte
		abResp[1] = (byte)(0xFF & (nMessageLen >> 8));  //hi byte
		abResp[2] = byOpCode;
		abResp[3] = byCC;

		if (abParams != null ) System.arraycopy(abParams, 0, abResp, 4, abParams.length);

		bOk = SendMessage(abResp, sbErrorMsg);		
		return bOk;
	}

	/**
	 * Scans the tokens left after the session name for MSGQNAME= and MSGQLIB= and ignores any
	 * other token. OpenEmulSession later uses these values to build a message-queue handler for
	 * printer sessions.
	 */
	private void getAdditionalParams(StringTokenizer st)
	{

		while (st.hasMoreTokens())
		{
			String sTmp = st.nextToken();
			if (sTmp == null) continue;
			if (sTmp.startsWith("MSGQNAME="))
			{
				sMSGQName = sTmp.substring("MSGQNAME=".length());
				continue;
			}
			if (sTmp.startsWith("MSGQLIB="))
			{
				sMSGQLib = sTmp.substring("MSGQLIB=".length());
				continue;
			}			
		}		
	}

	/**
	 * The "Ver" form is Ver:version:type:system:padding[:start]:user:clientID:prefix. A number is
	 * taken from the table keyed by system plus prefix and padded into a name, and the loop
	 * discards numbers whose name is already registered or that lie below the start number. Any
	 * other text is used whole as a prefix and padded to ten characters; the reply is a big-endian
	 * length and the UTF-8 name.
	 */
	private boolean SessionNameReq(byte[] abMsg, StringBuffer sbErrorMsg)
	{
		boolean bOk  = true;
		String sStartNumber = "0";
		bDynamicName = true;

		try
		{
			sPrefix = new String(abMsg, 1, abMsg.length-1, "UTF8");
		} 
		catch (UnsupportedEncodingException ue)
		{
			sPrefix = new String(abMsg, 1, abMsg.length-1);
		}
		StringTokenizer stPrefix = new StringTokenizer(sPrefix,":");
		sVersionPre = stPrefix.nextToken();		
		
		if (sVersionPre.equalsIgnoreCase("Ver"))
		{
			sVersion = stPrefix.nextToken();
			dClientVersion = Double.parseDouble(sVersion);
			sType = stPrefix.nextToken();
            sSystem = stPrefix.nextToken();
            sPadding = stPrefix.nextToken();
			if (dClientVersion >= 5.5  )
			{
				sStartNumber = stPrefix.nextToken();
			}
			sUser = stPrefix.nextToken();
			sClientID = stPrefix.nextToken();
			sPrefix = stPrefix.nextToken();
			// The table taken here is returned on every exit: at both early returns and after the
			// index is recorded.
			SNameTable snTbl = SNameRepository.GetTable(new StringBuffer(sSystem).append(sPrefix).toString());
			nSuffix = snTbl.GetNumber();
			nPadding = new Integer(sPadding).intValue();
			int iStartNumber = new Integer(sStartNumber).intValue();
			boolean bFound = true;
			
			// Example with prefix "DSP", padding 6 and start 5: if the table first gives 3,
			// "DSP003" may be unregistered but 3 is below 5, so 3 is freed and GetNextNumber is
			// asked for another; the loop stops at the first unregistered name at or above the
			// start.
			while (bFound)
			{
				if (nPadding > sPrefix.length() )
				{
					sSessionName = new StringBuffer(sPrefix).append(ConvertIntToString(nSuffix, nPadding - sPrefix.length())).toString();
				}
				else
				{
					sSessionName = new StringBuffer(sPrefix).append(String.valueOf(nSuffix)).toString();
				}
				String sTmp = SNameRepository.GetSessionName(sSessionName);
				if (sTmp == null)
				{
					if (iStartNumber <= nSuffix)
					{
						SNameRepository.PutSessionName(sSessionName);
						bFound = false;
					}
					else			
					{
						// A failed FreeNumber ends the request with false after the table has been
						// returned.
						if (!snTbl.FreeNumber(nSuffix) )
						{
							SNameRepository.ReturnTable(new StringBuffer(sSystem).append(sPrefix).toString());
							bOk = false;
							return bOk;
						}
						nSuffix = snTbl.GetNextNumber(nSuffix);
					}
				}
				else
				{
					if (!snTbl.FreeNumber(nSuffix) )
					{
						SNameRepository.ReturnTable(new StringBuffer(sSystem).append(sPrefix).toString());
						bOk = false;
						return bOk;
					}
					nSuffix = snTbl.GetNextNumber(nSuffix);
				}
			}
			
			// The slot index is stored so that FreeSession can later look up this number through
			// GetNumberFromIndex.
			nIndex = snTbl.GetFirstFreeIndex();
			snTbl.PutAtIndex(nIndex, nSuffix);
			SNameRepository.ReturnTable(new StringBuffer(sSystem).append(sPrefix).toString());
		}
		else
		{
			SNameTable snTbl = SNameRepository.GetTable(sPrefix);
			nSuffix = snTbl.GetNumber();
			SNameRepository.ReturnTable(sPrefix);
			// For example, prefix "QPAD" with number 12 gives "QPAD000012", which fills the
			// ten-character width.
			sSessionName = new StringBuffer(sPrefix).append(ConvertIntToString(nSuffix, 10 - sPrefix.length())).toString();
		}

		byte[] abSessionName = null;
		try
		{
			abSessionName = sSessionName.getBytes ("UTF8");
		}
		catch (UnsupportedEncodingException ue)
		{
			abSessionName = sSessionName.getBytes();
		}
		int nAnswerLen = abSessionName.length;
		DataOutputStream dos;
		try
		{
			dos = new DataOutputStream (os);
			dos.writeShort (nAnswerLen);
			dos.write(abSessionName);
			dos.flush();
		}
		catch( IOException ioe )
	    {
		    bOk = false;
		    sbErrorMsg.append(new StringBuffer("Error occurred during sending an answer for the SESSION_NAME_APPID request to ").append(csocket.getInetAddress().getHostAddress()).append(" station.(Thread: ").append(sThreadName).append(".)\n").append(ioe.getMessage()).toString());
	    }
		return bOk;
	}

	/**
	 * Expects Ver:version:type:system:user:clientID, optionally followed by a session name and the
	 * old thread name. If no old thread is given, the monitor is asked for an active session
	 * matching this connection. A known old session supplies host and port for OpenEmulSession; it
	 * is then removed, followed by a one-second pause. The method returns false only when the
	 * header is not "Ver".
	 */
	private boolean SessionReconnect(byte[] abMsg, StringBuffer sbErrorMsg)
	{
		boolean bOk  = true;
		String sOldThreadName = null;

		try
		{
			sPrefix = new String(abMsg, 1, abMsg.length-1, "UTF8");
		} 
		catch (UnsupportedEncodingException ue)
		{
			sPrefix = new String(abMsg, 1, abMsg.length-1);
		}
		StringTokenizer stPrefix = new StringTokenizer(sPrefix,":");
		sVersionPre = stPrefix.nextToken();		
		
		if (!sVersionPre.equalsIgnoreCase("Ver")) return false;
	
		sVersion = stPrefix.nextToken();
		dClientVersion = Double.parseDouble(sVersion);
		sType = stPrefix.nextToken();
        sSystem = stPrefix.nextToken();
		sUser = stPrefix.nextToken();
		sClientID = stPrefix.nextToken();
		if (stPrefix.hasMoreTokens())
		{
			sSessionName = stPrefix.nextToken();// reconnected session
		}
		else
		{
			sSessionName = "";
		}
		if (stPrefix.hasMoreTokens())
		{
			sOldThreadName = stPrefix.nextToken();
		}
		else
		{
			// a numeric token is the old thread name, not a session name
			try
			{
				Integer.parseInt(sSessionName);
				sOldThreadName = sSessionName.toString();
				sSessionName = "";
			}
			catch(Exception e)
			{
			}
		}

		// look for old thread number
		if (sOldThreadName == null)
		{
			// SessionDescription is built from this connection's freshly parsed fields, so the
			// match depends on the system, user, type and client ID just read.
			sOldThreadName = server.monitor.getActiveSession(new SessionDescription(this));
		}

		if (server.bDebug) server.proxyLog.log(new StringBuffer("Reconnect request received from station (IP = ").
				append(sClientIp).append(", Port = ").append(csocket.getPort()).
				append(") to reconnect host ").append(sSystem).
				append("\nSessionName: ").append(sSessionName).
				append("\nSystem: ").append(sSystem).
				append("\nUser: ").append(sUser).
				append("\nType: ").append(sType).
				append("\nClientID: ").append(sClientID).
				append("\nThread: ").append(sOldThreadName).toString());
		if (sOldThreadName != null)
		{ 
			SessionDescription sd = (SessionDescription)server.monitor.getSessions().get(sOldThreadName);
			// An unknown thread leaves the host unset, so OpenEmulSession falls back to asking the
			// station for host and port.
			if (sd == null)
			{ 
				sReconnectHost = null;
				nReconnectPort = -1;
			}
			else
			{ 
				sReconnectHost = sd.getHostIP();
				nReconnectPort = sd.getHostPort();
			}
			server.monitor.removeSession(sOldThreadName);
			try { sleep(1000); } catch (Exception e) {}
		}
		return bOk;
	}

	/**
	 * Expects Ver:version:type:system:user:clientID[:sessionName] plus optional MSGQNAME=/MSGQLIB=
	 * tokens. The seventh token is always taken as the session name, so queue options are only
	 * recognised after it. A header other than "Ver" leaves all fields unset and still returns
	 * true.
	 */
	private boolean NoSessionNameReq(byte[] abMsg, StringBuffer sbErrorMsg)
	{
		boolean bOk  = true;

		try
		{
			sPrefix = new String(abMsg, 1, abMsg.length-1, "UTF8");
		} 
		catch (UnsupportedEncodingException ue)
		{
			sPrefix = new String(abMsg, 1, abMsg.length-1);
		}
		StringTokenizer stPrefix = new StringTokenizer(sPrefix,":");
		sVersionPre = stPrefix.nextToken();		
		
		if (sVersionPre.equalsIgnoreCase("Ver"))
		{
			sVersion = stPrefix.nextToken();
			dClientVersion = Double.parseDouble(sVersion);
			sType = stPrefix.nextToken();
            sSystem = stPrefix.nextToken();
			sUser = stPrefix.nextToken();
			sClientID = stPrefix.nextToken();
			try
			{
				if (stPrefix.hasMoreTokens())
				{
					sSessionName = stPrefix.nextToken();// reconnected session
				}
				else
				{
					sSessionName = "";
				}
			}
			catch (Exception e){
				e.printStackTrace(); 
				if (server.bDebug) server.proxyLog.log(new StringBuffer("Exception in NoSessionNameReq: ").append(sPrefix).toString());
			}

			getAdditionalParams(stPrefix);


		}
		return bOk;
	}


/**
* JDTF request section
*/
	//Recogyze JDTF sub operation and run it
	private boolean JDTFRequest(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIp)
	{
		boolean bOk  				= true;
		byte  byOpCode    			= abMsg[OP_CODE_OFF];

		sType = "JDTF";
		switch (byOpCode)
		{
			case JDTF_GET_PRF_LIST_OPCODE:
				//Get profiles list request
				bOk = JDTF_GetPrfList(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case JDTF_SAVE_PRF_OPCODE:
				bOk = EMUL_SavePrf(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case JDTF_CONNECT_OPCODE:
				// The client ID and a default user must be set before JDTF_Connect, which rejects
				// a request without a client ID and reports the user in logs.
				sClientID = getClientID(abMsg);
				if (sUser == null ) sUser = DEFAULT_USER;
				bOk = JDTF_Connect(abMsg, sbErrorMsg, sClientIp);
				if (!bOk) CleanUp();
				break;
			case JDTF_DELETE_PRF_OPCODE:
				//Delete profile request
				bOk = JDTF_DeletePrf (abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case JDTF_COPY_PRF_OPCODE:
				//Copy profile request
				bOk = JDTF_CopyPrf (abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			default:
				bOk = false;
				sbErrorMsg.append(new StringBuffer("Error: A wrong JDTF request (").append(byOpCode).append(") ").append("was received from ").append(sClientIp).append(" station.(Thread: ").append(sThreadName).append(")").toString());
				break;
		}

		return bOk;
	}

	/**
	 * Decodes parameter 12 with the platform charset and returns null when the parameter is
	 * absent.
	 */
	private String getClientID(byte[] abMsg)
	{
		String sClientID = null;
		ParamStruct parTmp = null;

		parTmp = getParam(JDTF_CLIENT_ID_PRM, abMsg);
		if (parTmp != null ) sClientID = new String(parTmp.abValue);

		return sClientID;
	}

	/**
	 * Needs parameter 13 (system), the session-name parameter and parameter 18 (message text).
	 * Each missing one is logged in debug mode and gives false, which run answers with code 0xFF.
	 * The raw text bytes are passed to the shared reply object with the message-queue object of
	 * that system.
	 */
	private boolean MSGQReply(byte[] abMsg, StringBuffer sbErrorMsg)
	{
		ParamStruct parTmp = null;

		parTmp = getParam((byte) 13, abMsg);
		
		if (parTmp == null) 
		{
			if (server.bDebug) server.proxyLog.log("MSGQ Reply error: System parameter was not received");
			return false;
		}
        
        sSystem = new String(parTmp.abValue);		
        if (sSystem == null) 
		{
            if (server.bDebug) server.proxyLog.log("MSGQ Reply error: System parameter is null");
            return false;
        }

		parTmp = getParam(EMUL_SESSION_NAME_PRM, abMsg);
		if (parTmp == null) 
		{
			if (server.bDebug) server.proxyLog.log("MSGQ Reply error: Session name parameter was not received");
			return false;
		}
		sSessionName = new String(parTmp.abValue);
		if (sSessionName == null) 
		{
			if (server.bDebug) server.proxyLog.log("MSGQ Reply error: Session name parameter is null");
			return false;
		}	

		parTmp = getParam((byte) 18, abMsg);
		if (parTmp == null) 
		{
			if (server.bDebug) server.proxyLog.log("MSGQ Reply error: Message text was not received");
			return false;
		}

		// send reply
        return server.msgqReplies.reply(sSessionName, server.hostsChecker.getAS400MsgQObject(sSystem), parTmp.abValue, server.bDebug, server.proxyLog);
	}

/**
* JDTF request section end
*/

/**
* EMUL request section
*/
	//Recogyze EMUL sub operation and run it
	private boolean EMULRequest(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIp)
	{
		boolean bOk  				= true;
		byte  byOpCode    			= abMsg[OP_CODE_OFF];

		switch (byOpCode)
		{
			case JDTF_GET_PRF_LIST_OPCODE:
				//Get emul profiles request
				bOk = EMUL_GetProfList(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case JDTF_SAVE_PRF_OPCODE:
				//Save emul profile request
				bOk = EMUL_SavePrf(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case EMUL_SESS_NAME_OPCODE:
				//Get Session name request
				bOk = EMUL_GetSessName (abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case EMUL_FILE_EXISTS_OPCODE:
				//Does file already exist
				bOk = EMUL_FileExists (abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case EMUL_SAVE_FILE_OPCODE:
				//Save emul file request
				bOk = EMUL_SaveFile(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case EMUL_GET_GRP_LIST_OPCODE:
				//Get emul group list request
				bOk = EMUL_GetGroupList(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			case EMUL_GET_FILES_LIST_OPCODE:
				//Get files list request
				bOk = EMUL_GetFilesList(abMsg, sbErrorMsg, sClientIp);
				CleanUp();
				break;
			default:
				bOk = false;
				sbErrorMsg.append(new StringBuffer("Error: A wrong EMUL request (").append(byOpCode).append(") ").append("was received from ").append(sClientIp).append(" station.(Thread: ").append(sThreadName).append(")").toString());
				break;
		}

		return bOk;
	}

	/**
	 * The profile-name parameter is a "/"-separated relative path and must be non-empty, inside
	 * the working folder, and sent with a user name and text. Each parent folder is created in
	 * turn, then the bytes are written, replacing any existing file. For example,
	 * "Profiles/a/x.txt" creates "Profiles" and "Profiles/a", then writes the file.
	 */
	private boolean EMUL_SaveFile(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		String sUserName = null;
		String sFileName = null;
		StringBuffer sbUserName = new StringBuffer();
		StringBuffer sbFileName = new StringBuffer();
		ParamStruct parFile     = null;

		//Get user name and file name parameters from request
		JDTF_GetUserNameAndPrf(abMsg, sbUserName, sbFileName);
		sUserName = sbUserName.toString();
		sFileName = sbFileName.toString();
		StringTokenizer stFileName = new StringTokenizer(sFileName,"/");
		parFile = getParam(JDTF_PROFILE_TEXT_PRM, abMsg);
		if ( sUserName.length() == 0 || sFileName.length() == 0 || parFile == null || !isWithinWorkingDir(sFileName) )
		{
			bOk = false;
			byCC = CC_INVALID_REQUEST;
		}

		if (bOk)
		{
			// After the loop sFileName holds the full path with platform separators, and only the
			// folders before the last token have been created.
			sFileName = stFileName.nextToken();
			while (stFileName.hasMoreTokens() && bOk)
			{
				bOk = FileUtils.CreateDirectory(sFileName);
				sFileName = new StringBuffer(sFileName).append(File.separator).append(stFileName.nextToken()).toString();
			}
			if (!bOk)
			{
				sbErrorMsg.append(new StringBuffer("Error: Unable to create directory ").append(sFileName).append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}

		if (bOk)
		{
			try
			{
				FileOutputStream fos;
				fos = new FileOutputStream(sFileName);
				try
				{
					fos.write(parFile.abValue);
				}
				finally
				{
					fos.close();
				}
			}
			catch (IOException ioe)
			{
				bOk = false;
					sbErrorMsg.append(new StringBuffer("Error: Unable to write into file ").append(sFileName).append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		if (!bOk)
		{
			byCC = CC_UNKNOWN;
		}
		bOk = SendResponse(EMUL_SAVE_FILE_OPCODE, byCC, null, sbErrorMsg);
		return bOk;
	}

	/**
	 * Same steps as EMUL_SaveFile, but the reply carries the save-profile opcode; both the JDTF
	 * and the EMUL save requests come here.
	 */
	private boolean EMUL_SavePrf(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		String sUserName = null;
		String sPrfName = null;
		StringBuffer sbUserName = new StringBuffer();
		StringBuffer sbProfileName = new StringBuffer();
		ParamStruct parFile     = null;
		String sFileName = null;

		//Get user name and profile name parameters from request
		JDTF_GetUserNameAndPrf(abMsg, sbUserName, sbProfileName);
		sUserName = sbUserName.toString();
		sPrfName = sbProfileName.toString();
		StringTokenizer stPrfName = new StringTokenizer(sPrfName,"/");
		parFile = getParam(JDTF_PROFILE_TEXT_PRM, abMsg);
		if ( sUserName.length() == 0 || sPrfName.length() == 0 || parFile == null || !isWithinWorkingDir(sPrfName) )
		{
			bOk = false;
			byCC = CC_INVALID_REQUEST;
		}

		if (bOk)
		{
			sFileName = stPrfName.nextToken();
			while (stPrfName.hasMoreTokens() && bOk)
			{
				bOk = FileUtils.CreateDirectory(sFileName);
				sFileName = new StringBuffer(sFileName).append(File.separator).append(stPrfName.nextToken()).toString();
			}
			if (!bOk)
			{
				sbErrorMsg.append(new StringBuffer("Error: Unable to create directory ").append(sFileName).append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}

		if (bOk)
		{
			try
			{
				FileOutputStream fos;
				fos = new FileOutputStream(sFileName);
				try
				{
					fos.write(parFile.abValue);
				}
				finally
				{
					fos.close();
				}
			}
			catch (IOException ioe)
			{
				bOk = false;
					sbErrorMsg.append(new StringBuffer("Error: Unable to write into file ").append(sFileName).append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		if (!bOk)
		{
			byCC = CC_UNKNOWN;
		}
		bOk = SendResponse(JDTF_SAVE_PRF_OPCODE, byCC, null, sbErrorMsg);
		return bOk;
	}

	/**
	 * The session-name parameter holds "currentName:prefixWithOneExtraChar:system", which
	 * getNewSession parses. A response is always sent, even on failure, and errors from sending it
	 * are dropped.
	 */
	private boolean EMUL_GetSessName(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		String sCurrSessionName = null;
		String sNewSessionName = null;
		byte[] abNewSessionName = null;

		// current session name
		parTmp = getParam(EMUL_SESSION_NAME_PRM, abMsg);
		if (parTmp != null) sCurrSessionName = new String(parTmp.abValue);
		else	byCC = CC_INVALID_REQUEST;

		if (byCC == CC_OK)
		{
			sNewSessionName = getNewSession(sCurrSessionName);
		}

		if (byCC == CC_OK)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[]abSessName = null;
				abSessName = sNewSessionName.getBytes();
				// The parameter length counts its two length bytes and the type byte. For example,
				// "DSP004" makes 9 and is sent as 09 00 06 followed by the six name bytes.
				short isLen = (short) (abSessName.length + 3);
				byte b = (byte) (0xFF & isLen );       //lo byte
				baos.write(b);
				b = (byte) (0xFF & (isLen >> 8)); //hi byte
				baos.write(b);
				baos.write(EMUL_SESSION_NAME_PRM);
				baos.write(abSessName);
				abNewSessionName = baos.toByteArray();
			}
			catch (IOException ioe)
			{
				byCC = CC_UNKNOWN;
				bOk = false;
				abNewSessionName = null;
				sbErrorMsg.append(new StringBuffer("Error occurred during preparing EMUL session name.").append("Request was received from ").append(sClientIP).append(" station.").append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		SendResponse(EMUL_SESS_NAME_OPCODE, byCC, abNewSessionName, new StringBuffer());

		return bOk;
	}

	/**
	 * Rebuilds a "/"-separated name with platform separators and reports an existing file as
	 * CC_PROFILE_ALREADY_EXISTS and a missing one as CC_OK. For example, "a/b/c" becomes a, then
	 * a/b, then a/b/c.
	 */
	private boolean EMUL_FileExists(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		StringBuffer sbFileName	= new StringBuffer();

		parTmp = getParam(EMUL_FILE_EXISTS, abMsg);
		if (parTmp != null ) sbFileName.append(new String(parTmp.abValue));

		if ( sbFileName.length() == 0 )
		{
			bOk   = false;
			byCC = CC_INVALID_REQUEST;
		}

		String sFileName  = sbFileName.toString();
		if (bOk)    // did I get valid request!?
		{
	
			StringTokenizer stPrfName = new StringTokenizer(sFileName,"/");
			String sPath = "";
			String sFile = "";
			int iNumToken	= stPrfName.countTokens();
			if (iNumToken > 1) 
			{
				sPath = stPrfName.nextToken();
				iNumToken--;
			} 
			for( int iToken = 0; iToken < (iNumToken - 1); iToken++ )
			{
				sPath = new StringBuffer(sPath).append(File.separator).append(stPrfName.nextToken()).toString();
			}
			sFile = stPrfName.nextToken();
			sFileName = new StringBuffer(sPath).append(File.separator).append(sFile).toString();

			File f = new File(sFileName);
			if (f.exists()) byCC= CC_PROFILE_ALREADY_EXISTS;
		}

		SendResponse(EMUL_FILE_EXISTS_OPCODE, byCC, null, new StringBuffer());

		return bOk;
	}

	/**
	 * The user parameter only has to be present; its value is ignored. The reply lists the
	 * "Groups" folder: first a users-path parameter holding the text "Groups", then one
	 * profile-name parameter per entry. A missing or empty folder sends CC_NO_PROFILES_ERR with no
	 * parameters.
	 */
	private boolean EMUL_GetGroupList(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		String sUserName    = null;
		File fDir           = null;
		String[] asFileNames = null;
		byte[]abPrfList     = null;
		String sDirName     = null;

		// user
		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);
		if (parTmp != null) sUserName = new String("Groups");
		else	byCC = CC_INVALID_REQUEST;

		if (byCC == CC_OK)    // did I get valid request!?
		{
			sDirName = "Groups";
			fDir = new File(sDirName);
			if (!fDir.isDirectory())
			{
				byCC = CC_NO_PROFILES_ERR;
			}
		}

		if (byCC == CC_OK)
		{
			asFileNames = fDir.list();
			if (asFileNames.length == 0) byCC = CC_NO_PROFILES_ERR;
		}

		if (byCC == CC_OK)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[]abName     = null;
				byte[]abUserPath = null;
				abUserPath = sUserName.getBytes();
				short isLen = (short) (abUserPath.length + 3);
				byte b = (byte) (0xFF & isLen );       //lo byte
				baos.write(b);
				b = (byte) (0xFF & (isLen >> 8)); //hi byte
				baos.write(b);
				baos.write(JDTF_USERS_PATH);
				baos.write(abUserPath);
				for (int i=0; i < asFileNames.length; i++)
				{
					abName = asFileNames[i].getBytes();
					isLen = (short) (abName.length + 3);
					b = (byte) (0xFF & isLen );       //lo byte
					baos.write(b);
					b = (byte) (0xFF & (isLen >> 8)); //hi byte
					baos.write(b);
					baos.write(JDTF_PROFILE_NAME_PRM);
					baos.write(abName);
				}
				abPrfList = baos.toByteArray();
			}
			catch (IOException ioe)
			{
				byCC = CC_UNKNOWN;
				bOk = false;
				abPrfList = null;
				sbErrorMsg.append(new StringBuffer("Error occurred during preparing Groups list.").append("Request was received from ").append(sClientIP).append(" station.").append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		SendResponse(JDTF_GET_PRF_LIST_OPCODE, byCC, abPrfList, new StringBuffer());

		return bOk;
	}


	/**
	 * The folder parameter is decoded as UTF-8 and must be relative and resolve inside the working
	 * folder. The reply starts with the folder-name parameter and adds one file-name parameter per
	 * entry; a missing or empty folder gives CC_NO_PROFILES_ERR.
	 */
	private boolean EMUL_GetFilesList(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{ 
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		File fDir           = null;
		String[] asFileNames = null;
		byte[]abFilesList     = null;
		String sDirName     = null;

		// directory name
		parTmp = getParam(EMUL_DIR_NAME_PRM, abMsg);
		if (parTmp != null)
		{
			try
			{
				sDirName = new String(parTmp.abValue, "UTF8");
			} 
			catch (UnsupportedEncodingException ee)
			{
				sDirName = new String(parTmp.abValue);
			}
			// Both a leading "/" and any absolute form are rejected here, because
			// isWithinWorkingDir alone drops a leading "/" and would treat the name as relative.
			if (sDirName.startsWith("/") || new File(sDirName).isAbsolute() || !isWithinWorkingDir(sDirName)) byCC = CC_INVALID_REQUEST;
		}
		else
		{ 
			byCC = CC_INVALID_REQUEST;			
		}

		if (byCC == CC_OK)    // did I get valid request!?
		{
			fDir = new File(sDirName);
			if (!fDir.isDirectory())
			{
				byCC = CC_NO_PROFILES_ERR;
			}
		}

		if (byCC == CC_OK)
		{
			asFileNames = fDir.list();
			if (asFileNames.length == 0) byCC = CC_NO_PROFILES_ERR;
		}


		if (byCC == CC_OK)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[]abName     = null;
				byte[]abDirName = null;
				abDirName = sDirName.getBytes();
				short isLen = (short) (abDirName.length + 3);
				byte b = (byte) (0xFF & isLen );       //lo byte
				baos.write(b);
				b = (byte) (0xFF & (isLen >> 8)); //hi byte
				baos.write(b);
				baos.write(EMUL_DIR_NAME_PRM);
				baos.write(abDirName);
				for (int i=0; i < asFileNames.length; i++)
				{
					abName = asFileNames[i].getBytes();
					isLen = (short) (abName.length + 3);
					b = (byte) (0xFF & isLen );       //lo byte
					baos.write(b);
					b = (byte) (0xFF & (isLen >> 8)); //hi byte
					baos.write(b);
					baos.write(EMUL_FILE_NAME_PRM);
					baos.write(abName);
				}
				abFilesList = baos.toByteArray();
			}
			catch (IOException ioe)
			{
				byCC = CC_UNKNOWN;
				bOk = false;
				abFilesList = null;
				sbErrorMsg.append(new StringBuffer("Error occurred while preparing files list for ").append(sDirName).append(".").append("Request was received from ").append(sClientIP).append(" station.").append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		SendResponse(EMUL_GET_FILES_LIST_OPCODE, byCC, abFilesList, new StringBuffer());

		return bOk;
	}

/**
 *
 * return string contain all Group names separated by ','
 * return null if error occurs
 */
	private String JDTF_GetGroupList(byte[] abMsg)
	{
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		File fDir           = null;
		String[] asFileNames = null;
		String sDirName     = null;
		String sGroups = ""; 

		// user
		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);
		if (parTmp == null) byCC = CC_INVALID_REQUEST;

		if (byCC == CC_OK)    // did I get valid request!?
		{
			sDirName = "Groups";
			fDir = new File(sDirName);
			if (!fDir.isDirectory())
			{
				byCC = CC_NO_PROFILES_ERR;
			}
		}

		if (byCC == CC_OK)
		{
			asFileNames = fDir.list();
			if (asFileNames.length == 0) byCC = CC_NO_PROFILES_ERR;
		}

		if (byCC == CC_OK)
		{
			//return list of Groups refer to context
			for (int i=0; i < asFileNames.length; i++)
			{
				sGroups = new StringBuffer(sGroups).append(asFileNames[i].substring(0, asFileNames[i].length()-4)).append(",").toString();
			}
			if (sGroups.endsWith(",")) sGroups = sGroups.substring(0, sGroups.length() - 1);			
			return sGroups;	
		}
		else
		{
			sGroups = null;
		}
		
		return sGroups;
	}


	/**
	 * Lists the "Profiles" folder but keeps only files whose DisplayType property is "0"; files
	 * that are missing or unreadable are skipped and logged. If the folder has files but none
	 * qualify, the code stays CC_OK and the reply holds only the leading path parameter.
	 */
	private boolean EMUL_GetProfList(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		String sUserName    = null;
		File fDir           = null;
		String[] asFileNames = null;
		String[] asDisplayNames = null;
		byte[]abPrfList     = null;
		String sDirName     = null;

		// user
		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);
		if (parTmp != null) sUserName = new String("Profiles");
		else	byCC = CC_INVALID_REQUEST;

		if (byCC == CC_OK)    // did I get valid request!?
		{
			sDirName = "Profiles";
			fDir = new File(sDirName);
			if (!fDir.isDirectory())
			{
				byCC = CC_NO_PROFILES_ERR;
			}
		}

		if (byCC == CC_OK)
		{
			asFileNames = fDir.list();
			if (asFileNames.length == 0) byCC = CC_NO_PROFILES_ERR;
		}

		// keep only display profiles
		if (asFileNames != null)
		{
		asDisplayNames = new String[asFileNames.length];
		int iNumDisplay = 0;
		for (int i=0; i < asFileNames.length; i++)
		{
			String sProfName = asFileNames[i];
			Properties  pProfCfg = new Properties();
			try 
			{
				FileInputStream  profileInputStream = new FileInputStream(new StringBuffer(sDirName).append(File.separator).append(sProfName).toString()); 
				try
				{
					pProfCfg.load(profileInputStream);
				}
				finally
				{
					profileInputStream.close();
				}
			} 
			catch (FileNotFoundException e1) 
			{
				System.out.println(new StringBuffer("Error: Profile ").append(sProfName).append(" not found.").toString());
				server.proxyLog.log(new StringBuffer("Error: Profile ").append(sProfName).append(" not found.").toString());
				pProfCfg = null;
				continue;
			} 
			catch (IllegalArgumentException eIA) 
			{
				continue;
			}
			catch (IOException eIO) 
			{
				System.out.println(new StringBuffer("Error: Unable to read profile ").append(sProfName).append(".").toString());
				server.proxyLog.log(new StringBuffer("Error: Unable to read profile ").append(sProfName).append(".").toString()); 
				pProfCfg = null;
				continue;
			}
			String sDisplayType = pProfCfg.getProperty("DisplayType", "");
			if (sDisplayType.equalsIgnoreCase("0")) 
			{
				asDisplayNames[iNumDisplay] = asFileNames[i];
				iNumDisplay++;
			}
		}
		// The surviving names are copied into an array of exactly the kept count, so the reply
		// loop below sends no empty slots.
		asFileNames = new String[iNumDisplay];
		for (int i=0; i < iNumDisplay; i++)
		{
			asFileNames[i] = asDisplayNames[i];
		}
		}

		if (byCC == CC_OK)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[]abName     = null;
				byte[]abUserPath = null;
				abUserPath = sUserName.getBytes();
				short isLen = (short) (abUserPath.length + 3);
				byte b = (byte) (0xFF & isLen );       //lo byte
				baos.write(b);
				b = (byte) (0xFF & (isLen >> 8)); //hi byte
				baos.write(b);
				baos.write(JDTF_USERS_PATH);
				baos.write(abUserPath);
				for (int i=0; i < asFileNames.length; i++)
				{
					abName = asFileNames[i].getBytes();
					isLen = (short) (abName.length + 3);
					b = (byte) (0xFF & isLen );       //lo byte
					baos.write(b);
					b = (byte) (0xFF & (isLen >> 8)); //hi byte
					baos.write(b);
					baos.write(JDTF_PROFILE_NAME_PRM);
					baos.write(abName);
				}
				abPrfList = baos.toByteArray();
			}
			catch (IOException ioe)
			{
				byCC = CC_UNKNOWN;
				bOk = false;
				abPrfList = null;
				sbErrorMsg.append(new StringBuffer("Error occurred during preparing JDTF profiles list.").append("Request was received from ").append(sClientIP).append(" station.").append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		SendResponse(JDTF_GET_PRF_LIST_OPCODE, byCC, abPrfList, new StringBuffer());

		return bOk;
	}

	/**
	 * The user name is rejected if any segment is "..". Its folder JDTF/Users/<name> is created
	 * when missing, and a plain file at that path is replaced by a folder. The reply buffer gets
	 * the user path and that folder's files, and JDTF_GetGrpList appends the groups and sends the
	 * single response. This method sends only when validation fails.
	 */
	private boolean JDTF_GetPrfList(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		String sUserName    = null;
		File fDir           = null;
		String[] asFileNames = null;

		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);
		if (parTmp != null && hasParentSegment(parTmp.abValue)) parTmp = null;

		if (parTmp != null)
		{
			try
			{
				sUserName = new String(parTmp.abValue, "UTF8");
			} 
			catch (UnsupportedEncodingException ee)
			{
				sUserName = new String(parTmp.abValue);
			}
		}
		else	byCC = CC_INVALID_REQUEST;

		if (byCC == CC_OK)
		{
			// For example, user "u1" gives JDTF/Users/u1 with the platform separator.
			String sDirName = new StringBuffer("JDTF").append(File.separator).append(USER_DIR).append(File.separator).append(sUserName).toString();
			fDir = new File(sDirName);
			if (fDir.exists())
			{
				if (!fDir.isDirectory())
				{
					fDir.delete();
					bOk = fDir.mkdir();
				}
			}
			else
			{
				// Tokens JDTF, Users, u1: the loop creates "JDTF" and then "JDTF/Users" and ends
				// holding the full path, which the next call creates.
				StringTokenizer stNewDir = new StringTokenizer(sDirName, File.separator);
				String sNewDir = stNewDir.nextToken();
				while ( stNewDir.hasMoreTokens() && bOk )
				{
					bOk = FileUtils.CreateDirectory(sNewDir);
					sNewDir = new StringBuffer(sNewDir).append(File.separator).append(stNewDir.nextToken()).toString();
				}
				bOk = FileUtils.CreateDirectory(sDirName);
			}
			
			if (!fDir.isDirectory())
			{
					byCC = CC_NO_PROFILES_ERR;
					server.proxyLog.logToScreen(new StringBuffer("Error: Unable to create the '").append(sDirName).append("' directory.").toString());
			}
		}

		if (byCC == CC_OK)
		{
			asFileNames = fDir.list();
			if (asFileNames.length == 0) byCC = CC_NO_PROFILES_ERR;
		}

		// An empty user folder still goes on to the group listing; JDTF_GetGrpList works out its
		// own completion code.
		if (byCC == CC_OK || byCC == CC_NO_PROFILES_ERR)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[]abName     = null;
				byte[]abUserPath = null;

				// The raw parameter bytes are echoed, so the path parameter keeps exactly the
				// encoding the client sent.
				abUserPath = new byte[parTmp.nLen];
				System.arraycopy(parTmp.abValue, 0, abUserPath, 0, parTmp.nLen);
				short isLen = (short) (abUserPath.length + 3);
				byte b = (byte) (0xFF & isLen );       //lo byte
				baos.write(b);
				b = (byte) (0xFF & (isLen >> 8)); //hi byte
				baos.write(b);
				baos.write(JDTF_USERS_PATH);
				baos.write(abUserPath);
				if ( asFileNames != null)
				{
					for (int i=0; i < asFileNames.length; i++)
					{
						abName = asFileNames[i].getBytes();
						isLen = (short) (abName.length + 3);
						b = (byte) (0xFF & isLen );       //lo byte
						baos.write(b);
						b = (byte) (0xFF & (isLen >> 8)); //hi byte
						baos.write(b);
						baos.write(JDTF_PROFILE_NAME_PRM);
						baos.write(abName);
					}
				}		
				JDTF_GetGrpList(abMsg, sbErrorMsg, sClientIP, baos);				
			}
			catch (IOException ioe)
			{
				byCC = CC_UNKNOWN;
				bOk = false;
				sbErrorMsg.append(new StringBuffer("Error occurred during preparing JDTF profiles list.").append("Request was received from ").append(sClientIP).append(" station.").append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		else
		{
			SendResponse(JDTF_GET_PRF_LIST_OPCODE, byCC, null, new StringBuffer());
		}
		return bOk;
	}


	/**
	 * Repeats the user-folder check, then picks the groups: every group for an administrator,
	 * otherwise the Groups property of the user's .jtn file. For each group it appends a
	 * group-path parameter and the profiles in JDTF/<group>, then sends the caller's buffer plus
	 * these as one response. The final code is CC_OK when the user folder or any group holds
	 * profiles.
	 */
	private boolean JDTF_GetGrpList(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP, ByteArrayOutputStream baos)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		ParamStruct parTmp  = null;
		String sUserName    = null;
		String sGroups		= null;
		File fDir           = null;
		String[] asFileNames = null;
		String[][] aasGroup;
		byte[]abPrfList     = null;

		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);

		if (parTmp != null)
		{
			try
			{
				sUserName = new String(parTmp.abValue, "UTF8");
			} 
			catch (UnsupportedEncodingException ee)
			{
				sUserName = new String(parTmp.abValue);
			}
		}
		else	byCC = CC_INVALID_REQUEST;

		if (byCC == CC_OK)
		{
			String sDirName = new StringBuffer("JDTF").append(File.separator).append(USER_DIR).append(File.separator).append(sUserName).toString();
			fDir = new File(sDirName);
			if (fDir.exists())
			{
				if (!fDir.isDirectory())
				{
					fDir.delete();
					bOk = fDir.mkdir();
				}
			}
			else
			{
				StringTokenizer stNewDir = new StringTokenizer(sDirName, File.separator);
				String sNewDir = stNewDir.nextToken();
				while ( stNewDir.hasMoreTokens() && bOk )
				{
					bOk = FileUtils.CreateDirectory(sNewDir);
					sNewDir = new StringBuffer(sNewDir).append(File.separator).append(stNewDir.nextToken()).toString();
				}
				bOk = FileUtils.CreateDirectory(sDirName);
			}
			
			if (!fDir.isDirectory())
			{
					byCC = CC_NO_PROFILES_ERR;
					server.proxyLog.logToScreen(new StringBuffer("Error: Unable to create the '").append(sDirName).append("' directory.").toString());
			}
		}

		if (byCC == CC_OK)
		{
			asFileNames = fDir.list();
			if (asFileNames.length == 0) byCC = CC_NO_PROFILES_ERR;
		}

		if (byCC == CC_OK || byCC == CC_NO_PROFILES_ERR)
		{
			try
			{
				byte[]abName     = null;
				byte[]abGroupPath = null;

				if (GetUserAdmPermission(sUserName)) 
				{
					// For administrators the group list comes from the "Groups" folder; an empty
					// folder gives null, and then no group parameters are added.
					sGroups = JDTF_GetGroupList(abMsg);
				}
				else
				{
					sGroups = GetUserGroups(sUserName);
				}
				
				//get list of Groups
				if (sGroups != null)
				{
					// For example, "G1,G2" gives two tokens, so two rows are reserved and two
					// group-path parameters are written.
					StringTokenizer stGroups = new StringTokenizer(sGroups,",");
					int nTokensNumber = stGroups.countTokens();
					aasGroup   = new String[nTokensNumber][];
					byte byListCC = byCC;
					
					for (int j=0; j < nTokensNumber; j++)
					{
						byCC = CC_OK;
						String sGroupName = stGroups.nextToken();
						String sDirName = new StringBuffer("JDTF").append(File.separator).append(sGroupName).toString();
						fDir = new File(sDirName);
						// A group whose folder is missing or empty still gets its path parameter,
						// just without profile entries.
						if (!fDir.isDirectory()) byCC = CC_NO_PROFILES_ERR;
						if (byCC == CC_OK)
						{
							aasGroup[j] = fDir.list();//list of profiles in this group
							if (aasGroup[j].length == 0) byCC = CC_NO_PROFILES_ERR;
						}
						abGroupPath = sGroupName.getBytes();
						short isLen = (short) (abGroupPath.length + 3);
						byte b = (byte) (0xFF & isLen );       //lo byte
						baos.write(b);
						b = (byte) (0xFF & (isLen >> 8)); //hi byte
						baos.write(b);
						baos.write(JDTF_GROUP_PATH);
						baos.write(abGroupPath);


						if ( byCC != CC_NO_PROFILES_ERR)
						{
							for (int k=0; k < aasGroup[j].length; k++)
							{
								abName = aasGroup[j][k].getBytes();
								isLen = (short) (abName.length + 3);
								b = (byte) (0xFF & isLen );       //lo byte
								baos.write(b);
								b = (byte) (0xFF & (isLen >> 8)); //hi byte
								baos.write(b);
								baos.write(JDTF_PROFILE_NAME_PRM);
								baos.write(abName);
							}
							// One group with profiles is enough to turn a CC_NO_PROFILES_ERR from
							// the user folder into success.
							byListCC = CC_OK;
						}
					}
					byCC = byListCC;
				}
				abPrfList = baos.toByteArray();
			}
			catch (IOException ioe)
			{
				byCC = CC_UNKNOWN;
				bOk = false;
				abPrfList = null;
				sbErrorMsg.append(new StringBuffer("Error occurred during preparing JDTF profiles list.").append("Request was received from ").append(sClientIP).append(" station.").append(" (Thread: ").append(sThreadName).append(")").toString());
			}
		}
		SendResponse(JDTF_GET_PRF_LIST_OPCODE, byCC, abPrfList, new StringBuffer());
		return bOk;
	}




	/**
	 * return string contain all user's Groups separated by comma ','
	 * return null if error occurs
	 */
	private String GetUserGroups(String sUser)
	{
		Properties pUser = new Properties();
		try
		{
			FileInputStream fileInputStream = new FileInputStream(MainFunctions.FindFile(new StringBuffer(USER_DIR).append(File.separator).append(sUser).append(".jtn").toString()));
			try
			{
				pUser.load(fileInputStream);
			}
			finally
			{
				fileInputStream.close();
			}
		}
		catch(FileNotFoundException e1)
		{
			System.out.println("Error: User profile file not found.");
			server.proxyLog.log("Error: User profile file not found.");
			pUser = null;
		}
		catch(IOException eIO)
		{
			System.out.println("Error: Unable to read User profile file.");
			server.proxyLog.log("Error: Unable to read User profile file.");
			pUser = null;
		}

		if (pUser == null)
		{
			return null;
		}

		//Get parameters
		String sGroups = (pUser.getProperty("Groups", "")).trim();
		return sGroups;
	}

	/**
	 * return true if user has adm permission, otherwise false. Admin permission  is
	 * whether parameter in user's ini file "PermissionAdminDTF" equal to "1"
	 */
	private boolean GetUserAdmPermission(String sUser)
	{
		Properties pUser = new Properties();
		try
		{
			FileInputStream fileInputStream = new FileInputStream(MainFunctions.FindFile(new StringBuffer(USER_DIR).append(File.separator).append(sUser).append(".jtn").toString()));
			try
			{
				pUser.load(fileInputStream);
			}
			finally
			{
				fileInputStream.close();
			}
		}
		catch(FileNotFoundException e1)
		{
			System.out.println("Error: User profile file not found.");
			server.proxyLog.log("Error: User profile file not found.");
			pUser = null;
		}
		catch(IOException eIO)
		{
			System.out.println("Error: Unable to read User profile file.");
			server.proxyLog.log("Error: Unable to read User profile file.");
			pUser = null;
		}

		if (pUser == null)
		{
			return false;
		}

		boolean bGroups;
		//Get parameters
		String sTmp = (pUser.getProperty("PermissionAdminDTF", "")).trim();
		if (sTmp.equalsIgnoreCase ("1"))
		{
			bGroups = true;
		}
		else
		{
			bGroups = false;
		}
		return bGroups;
	}


	/**
	 * The source comes from the profile-name parameter and the target from the destination
	 * parameter; both must be non-empty and inside the working folder. The mere presence of the
	 * profile-exists parameter, whatever its value, makes an existing target fail with
	 * CC_PROFILE_ALREADY_EXISTS. Each parent folder of the target is created before the copy.
	 */
	private boolean JDTF_CopyPrf(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		String sFromProfile = null;
		String sToProfile = null;
		StringBuffer sbFromProfile = new StringBuffer();
		StringBuffer sbToProfile = new StringBuffer();

		boolean bCreationFlag = JDTF_GetProfileNames(abMsg, sbFromProfile, sbToProfile);
		sFromProfile = sbFromProfile.toString();
		sToProfile = sbToProfile.toString();

		if ( sFromProfile.length() == 0 || sToProfile.length() == 0 || !isWithinWorkingDir(sFromProfile) || !isWithinWorkingDir(sToProfile) )
		{
			bOk = false;
			byCC = CC_INVALID_REQUEST;
		}

		if (bOk && bCreationFlag)    // did I get valid request!?
		{
			File f = new File(sToProfile);
			if (f.exists()) 
			{
				bOk = false;
				byCC = CC_PROFILE_ALREADY_EXISTS;
			}
		}

		if (bOk)    // did I get valid request!?
		{
			//from profile name
			StringTokenizer stPrfName = new StringTokenizer(sFromProfile,"/");
			String sPath = "";
			String sFile = "";
			int iNumToken	= stPrfName.countTokens();
			if (iNumToken > 1) 
			{
				sPath = stPrfName.nextToken();
				iNumToken--;
			} 
			for( int iToken = 0; iToken < (iNumToken - 1); iToken++ )
			{
				sPath = new StringBuffer(sPath).append(File.separator).append(stPrfName.nextToken()).toString();
			}
			sFile = stPrfName.nextToken();
			sFromProfile = new StringBuffer(sPath).append(File.separator).append(sFile).toString();

			//to profile name
			stPrfName = new StringTokenizer(sToProfile,"/");
			sPath = "";
			sFile = "";
			iNumToken	= stPrfName.countTokens();
			if (iNumToken > 1) 
			{
				sPath = stPrfName.nextToken();
				// For the target "JDTF/G1/p", "JDTF" is created here and "JDTF/G1" in the loop,
				// and the copy then goes to JDTF/G1/p.
				bOk = FileUtils.CreateDirectory(sPath);
				iNumToken--;
			} 
			for( int iToken = 0; iToken < (iNumToken - 1); iToken++ )
			{
				sPath = new StringBuffer(sPath).append(File.separator).append(stPrfName.nextToken()).toString();
				bOk = FileUtils.CreateDirectory(sPath);
			}

			sFile = stPrfName.nextToken();
			sToProfile = new StringBuffer(sPath).append(File.separator).append(sFile).toString();
			// A copy failure fails the request, and so does a failure of the last folder creation,
			// because that result is carried in bOk.
			bOk = FileUtils.CopyFile(sFromProfile, sToProfile) && bOk;

			if (!bOk)
			{
				byCC = CC_UNKNOWN;
			}
		}
		bOk = SendResponse (JDTF_COPY_PRF_OPCODE, byCC, null, sbErrorMsg);
		return bOk;
	}

	/**
	 * Only the profile-name parameter is required; the user name is read but not checked. The path
	 * is split into a folder and a file name; for example, "JDTF/Users/u1/p" gives the folder
	 * JDTF/Users/u1 and the file p.
	 */
	private boolean JDTF_DeletePrf(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIP)
	{
		boolean bOk = true;
		byte byCC = CC_OK;
		String sPrfName = null;
		StringBuffer sbUserName	= new StringBuffer();
		StringBuffer sbProfileName	= new StringBuffer();
		JDTF_GetUserNameAndPrf (abMsg, sbUserName, sbProfileName);
		sPrfName = sbProfileName.toString();

		if ( sPrfName.length() == 0 || !isWithinWorkingDir(sPrfName) )
		{
			bOk = false;
			byCC = CC_INVALID_REQUEST;
		}

		if (bOk)    // did I get valid request!?
		{
			StringTokenizer stPrfName = new StringTokenizer(sPrfName,"/");
			String sPath = "";
			String sFile = "";
			int iNumToken	= stPrfName.countTokens();
			if (iNumToken > 1) 
			{
				sPath = stPrfName.nextToken();
				iNumToken--;
			} 
			for( int iToken = 0; iToken < (iNumToken - 1); iToken++ )
			{
				sPath = new StringBuffer(sPath).append(File.separator).append(stPrfName.nextToken()).toString();
			}
			sFile = stPrfName.nextToken();
			bOk = FileUtils.DeleteFile (sPath, sFile, false);
			if (!bOk)
			{
				byCC = CC_UNKNOWN;
			}
		}
		bOk = SendResponse (JDTF_DELETE_PRF_OPCODE, byCC, null, sbErrorMsg);
		return bOk;
	}


	/**
	 * Reads the host address, the decimal port text, the user, the system (parameter 13) and the
	 * license flag. It needs an address, a non-zero port and a client ID. Redirectors start with
	 * no keep-alive timeout and no user properties, so telnet tracing is off. On success the reply
	 * carries this thread's name.
	 */
	private boolean JDTF_Connect(byte[] abMsg, StringBuffer sbErrorMsg, String sClientIp)
	{

		boolean bOk = true;
		boolean bConnected = false;
		byte byCC = CC_OK;
		ParamStruct parTmp = null;
		String sIp	= null;
		int nPort	= 0;
		String sTmp = null;
		byte[]abThreadName	= null;

		parTmp = getParam(JDTF_HOST_IP_PRM, abMsg);
		if (parTmp != null)
		{
			sIp = new String(parTmp.abValue);
		}

		parTmp = getParam(JDTF_HOST_PORT_PRM, abMsg);
		if (parTmp != null)
		{
			sTmp = new String(parTmp.abValue);
			nPort = Integer.parseInt(sTmp);
		}

		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);
		if (parTmp != null)
		{
			sUser = new String(parTmp.abValue);
		}

		parTmp = getParam((byte) 13, abMsg);
		if (parTmp != null)
		{
			sSystem = new String(parTmp.abValue);
		}

		parTmp = getParam(JDTF_CHECK_LICENSE_PRM, abMsg);
		if (parTmp == null)
		{
			bCheckHostLicense = true;
		}
		else
		{
			sTmp = new String(parTmp.abValue);
			if (sTmp.equals("0"))
				bCheckHostLicense = false;
			else
				bCheckHostLicense = true;
		}





		if ( sIp == null || nPort == 0 || sClientID == null )
		{
			bOk = false;
			byCC = CC_INVALID_REQUEST;
		}

		if (bOk)
		{
			StringBuffer sbErrorMsg1  = new StringBuffer();
			byCC = ConnectToHost(sIp, nPort, sbErrorMsg1, new StringBuffer(), bCheckHostLicense);
			if (byCC != CC_OK)
			{
				bOk = false;
				// The argument order fills the {0} host, {1} port, {2} station and {3} thread
				// placeholders of the patterns that ConnectToHost writes.
				Object[] aoArgs = { sIp, String.valueOf(nPort), sClientIp, sThreadName };
				sbErrorMsg.append(MessageFormat.format(sbErrorMsg1.toString(), aoArgs));
			}
		}

		if (bOk)
		{
			bOk = StartRedirectors (sbErrorMsg, sIp, nPort, sClientIp, 0,  null);
			if (bOk)
			{
				bConnected = true;
			}
			else
			{
				byCC = CC_UNKNOWN;
			}
		}

		if (bOk)    // did I get valid request!?
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[]abThreaName     = null;
				abThreaName = sThreadName.getBytes();
				short isLen = (short) (abThreaName.length + 3);
				byte b = (byte) (0xFF & isLen );       //lo byte
				baos.write(b);
				b = (byte) (0xFF & (isLen >> 8)); //hi byte
				baos.write(b);
				baos.write(JDTF_THREAD_NAME);
				baos.write(abThreaName);
				abThreadName = baos.toByteArray();
			} 
			catch (Exception e)
			{
				abThreadName = null;
			}
		}

		bOk = SendResponse(JDTF_CONNECT_OPCODE, byCC, abThreadName, sbErrorMsg);
		// Returns whether the redirectors started, not whether the reply was sent, so JDTFRequest
		// cleans up only when no session exists.
		return bConnected;
	}

	//Check that a '/' separated name resolves inside the working directory
	private boolean isWithinWorkingDir(String sName)
	{
		StringBuffer sbPath = new StringBuffer();
		StringTokenizer st = new StringTokenizer(sName, "/");
		while (st.hasMoreTokens())
		{
			if (sbPath.length() > 0) sbPath.append(File.separator);
			sbPath.append(st.nextToken());
		}
		try
		{
			File fBase = new File(".").getCanonicalFile();
			File f = new File(sbPath.toString()).getCanonicalFile();
			while (f != null)
			{
				if (f.equals(fBase)) return true;
				f = f.getParentFile();
			}
		}
		catch (IOException ioe) {}
		return false;
	}

	//Check whether a UTF-8 name holds a parent-directory segment
	private boolean hasParentSegment(byte[] abName)
	{
		String sName;
		try
		{
			sName = new String(abName, "UTF8");
		}
		catch (UnsupportedEncodingException ue)
		{
			sName = new String(abName);
		}
		StringTokenizer st = new StringTokenizer(sName, "/" + File.separator);
		while (st.hasMoreTokens())
		{
			if (st.nextToken().equals("..")) return true;
		}
		return false;
	}

	//Search appropriate parameter
	private ParamStruct getParam(byte byPCode, byte[] abMsg)
	{
		int nParamDataLen;
		int nCurrOff;
		ParamStruct prm = null;

		// point to very first parameter
		nCurrOff = 2;  //offset after ll and op code

		while (nCurrOff < abMsg.length)
		{
			//Get parameter Length
			nParamDataLen = fromIntelBytes(abMsg[nCurrOff], abMsg[nCurrOff+1]);
			if (nParamDataLen == 0) break;
			nParamDataLen -= 3;
			//Move onto type of parameter
			nCurrOff += 2;

			//Check parameter type
			if (byPCode == abMsg[nCurrOff])
			{
				prm = new ParamStruct(nParamDataLen, byPCode, abMsg, nCurrOff + 1);
				break;
			}
			else
			{
				// nCurrOff points at the type byte here, so stepping over it plus the value lands
				// on the next length field.
				nCurrOff += nParamDataLen + 1;       //next parms
			}
		}

		return prm;
	}

	/**
	 * Appends the source and target names to the buffers; both stay empty when their parameters
	 * are missing. The boolean only reports whether the profile-exists parameter is present.
	 */
	private boolean JDTF_GetProfileNames(byte[] abMsg, StringBuffer sbFromProfile, StringBuffer sbToProfile)
	{
		ParamStruct parTmp = null;

		parTmp = getParam(JDTF_PROFILE_NAME_PRM, abMsg);
		if (parTmp != null ) sbFromProfile.append(new String(parTmp.abValue));

		parTmp = getParam(JDTF_DEST_PROFILE, abMsg);
		if (parTmp != null ) sbToProfile.append(new String(parTmp.abValue));

		boolean bRC;
		parTmp = getParam(JDTF_PROFILE_EXISTS, abMsg);
		if (parTmp != null )
		{
			bRC = true;
		}
		else
		{
			bRC = false;
		}
		return bRC; 
	}

	//Get user name and profile name parameters from request
	private void JDTF_GetUserNameAndPrf(byte[] abMsg, StringBuffer sbUserName, StringBuffer sbProfileName)
	{
		ParamStruct parTmp = null;

		parTmp = getParam(JDTF_USER_NAME_PRM, abMsg);
		if (parTmp != null ) sbUserName.append(new String(parTmp.abValue));

		parTmp = getParam(JDTF_PROFILE_NAME_PRM, abMsg);
		if (parTmp != null ) sbProfileName.append(new String(parTmp.abValue));
	}

/**
* EMUL request section end
*/

	public Message isMessage()
	{
		Message msg = msgqHandler.isMessage(server.hostsChecker.getAS400MsgQObject(sSystem));
		if (msg != null) 
		{
			msg.sSystem = sSystem;
			msg.sSessName = sSessionName;
		}
		return msg;
	}


	/**
	 * For evaluation licenses only expiry and server date are checked; if both fail, the date
	 * violation is the code sent and both messages are kept. Otherwise, connections without a
	 * client ID or under a processor-group license skip counting; all others are registered
	 * through CheckUsersLimit, and any non-zero result becomes CC_NUM_USERS.
	 */
	private byte CheckLicense(StringBuffer sbErrorMsg) 
	{
		byte byRC = CC_OK;
		int iModuleIndex = lcChecker.getSessionTypeIndex(sType);

		if ( lcChecker.isEvaluation(iModuleIndex) )
		{
			System.out.println("Evaluation");

			// check for evaluation
			if (lcChecker.isExpired(iModuleIndex))
			{
				byRC = CC_EVAL_PERIOD;
				sbErrorMsg.append("Error: Connection rejected. Evaluation period expired.");
			}
			if (lcChecker.serverDateViolation(iModuleIndex))
			{
				byRC = CC_DATE_VIOLATION;
				sbErrorMsg.append("Error: Connection rejected. Server date violation.");
			}
		}
		else
		{
			//check for numbers of users
			if ((sClientID == null) || sClientID.equalsIgnoreCase(sNoID))
			{
				return byRC;
			}
			if (lcChecker.isProcessorGroup(iModuleIndex))
			{
				return byRC;
			}

			int iRet = CheckUsersLimit(sbErrorMsg, iModuleIndex);
			if (iRet == 1)
			{
                byRC = CC_NUM_USERS;
			}
			else if (iRet == 2)
			{
                byRC = CC_NUM_USERS;
			}
			else if (iRet == 3)
			{
                byRC = CC_NUM_USERS;
			}
			else
			{
				// register new user
				if (server.bDebug) server.proxyLog.log(new StringBuffer("A new user is registered: ").append(sUser).append(". ").append(currentUsers).append(" users are currently connected.").toString());
			}
		}
		return byRC;
	}

	//Open new session
	private boolean OpenEmulSession(StringBuffer sbErrorMsg, String sClientIp)
	{
		boolean bOk  = true;
		String sRemoteHost = null;
		int  nRemotePort   = 0;
		byte byRC	= CC_OK;
		bOk = sendThreadName();
		byRC = CheckLicense(sbErrorMsg);
		if (byRC != CC_OK)
		{
			bOk = false;
			error(sbErrorMsg.toString(), os, (byte) 0);
		}
		if (bOk)
		{
			if (sReconnectHost == null)
			{
				// get host name and port
				try
				{
					// The station answers this prompt with two LF-terminated UTF-8 lines, the host
					// and then the decimal port; a bad port number fails here.
					os.write(iacsend,0,2);
					sRemoteHost = new String(readLN(is), "UTF8"); 
					String sTmp = new String(readLN(is),"UTF8");
					nRemotePort = Integer.parseInt(sTmp);
				}
				catch (Exception e)
				{
					bOk = false;
					sbErrorMsg.append(new StringBuffer("Error: Host IP address or Port number is invalid. was received from station ").append(sClientIp).append(" (Thread: ").append(sThreadName).append(")").toString());
					error("Host IP address or Port number is invalid.", os, (byte) 0);
				}
			}
			else
			{
				// The reconnect host is used once and then cleared, so a later open on this object
				// asks the station again.
				sRemoteHost = sReconnectHost.toString();
				nRemotePort = nReconnectPort;
				sReconnectHost = null;
				nReconnectPort = -1;
			}
		}

		// Fetched even on failure; StartRedirectors reads the RecordTNTrace and TNTraceMaxSize
		// settings from it.
		Properties pUserProp = JTNUserData.getUserProperties(sUser);

		if (bOk)
		{
			StringBuffer sbErrorMsg1  = new StringBuffer();
						 StringBuffer sbClientMsg = new StringBuffer();
			byRC = ConnectToHost(sRemoteHost, nRemotePort, sbErrorMsg1, sbClientMsg, true);
			if (byRC != CC_OK)
			{
				bOk = false;
				Object[] aoArgs = { sRemoteHost, String.valueOf(nRemotePort), sClientIp, sThreadName };
				sbErrorMsg.append(MessageFormat.format(sbErrorMsg1.toString(), aoArgs));
				if (sbClientMsg.toString().length() != 0) 
				{
					error(MessageFormat.format(sbClientMsg.toString(), aoArgs), os, (byte) 0);
				}
			}
		}


		if (sMSGQName == null)
		{
			msgqHandler = null;
		} else {
			// A queue handler is created only for a connected printer session; its queue library
			// defaults to QUSRSYS.
			if (bOk && sType.equals("Printer"))
			{
				if (sMSGQLib == null) sMSGQLib = "QUSRSYS";
				msgqHandler = new MSGQHandler(sSessionName, sMSGQName, sMSGQLib, server.msgqReplies, server.bDebug, server.proxyLog);
				msgqHandler.initMSGQ(server.hostsChecker.getAS400MsgQObject(sSystem));
			} else {
				msgqHandler = null;
			}
		}

		// connection created, redirect data
		bOk = bOk && StartRedirectors (sbErrorMsg, sRemoteHost, nRemotePort, sClientIp, server.KeepAliveT, pUserProp);
		return bOk;
	}

	/**
	 * Sets tracing from RecordTNTrace, where only "1" turns it on, and sets socket timeouts and
	 * TCP_NODELAY, ignoring errors. Display, GUI and Printer sessions with tracing get
	 * TraceRedirectors that wrap both inputs and share one trace file, up to TNTraceMaxSize
	 * (default 32768). Only r1 gets the client ID and the keep-alive timeout. After coupling, the
	 * session is registered with the monitor.
	 */
	private boolean StartRedirectors (StringBuffer sbErrorMsg, String sRemoteHost, int nRemotePort, String sClientIp, long bCheckTimeout, Properties pUserProp)
	{
		boolean bOk = true;
		if( pUserProp == null )
		{
			bTelnetTrace = false;
		}
		else
		{
			String sValue = pUserProp.getProperty("RecordTNTrace", "0");
			if (sValue.equals("1")) bTelnetTrace = true;
			else bTelnetTrace = false;
		}

		try
		{
			// The host side gets a fixed 4000 ms read timeout; the station side uses the
			// server-wide client timeout.
			destinationSocket.setSoTimeout (4000);
			destinationSocket.setTcpNoDelay(true);
		} catch(Exception e){}

		try
		{
			csocket.setSoTimeout (server.clientConnTimout);
			csocket.setTcpNoDelay(true);
		} catch(Exception e){}

		// create a redirector
		try
		{
			if (bTelnetTrace && (sType.equals("Display") || sType.equals("GUI") || sType.equals("Printer"))) 
			{
				TraceInputStream tis = new TraceInputStream( is );
				String sValue = pUserProp.getProperty("TNTraceMaxSize", "32768");
				if (sValue == null) sValue = "32768";
				System.out.println(new StringBuffer("TNTraceMaxSize = ").append(sValue).toString());
				int iMaxTraceSize = Integer.parseInt(sValue);
				r1 = new TraceRedirector(csocket, destinationSocket, tis, destinationSocket.getOutputStream(), userList_in, this, "-SrHw", sClientID, bCheckTimeout, null, iMaxTraceSize);
				// r2 writes to the trace file stream opened by r1, so both directions end up in
				// one file.
				r2 = new TraceRedirector(destinationSocket, csocket, new TraceInputStream(destinationSocket.getInputStream()), os, userList_in, this, "-SwHr", null, 0, ((TraceRedirector)r1).getTraceFileStream(), iMaxTraceSize);
			}
			else
			{
				r1 = new Redirector(csocket, destinationSocket, is, destinationSocket.getOutputStream(), userList_in, this, "-SrHw", sClientID, bCheckTimeout);
				r2 = new Redirector(destinationSocket, csocket, destinationSocket.getInputStream(), os, userList_in, this, "-SwHr", null, 0);
			} 			
		}
		catch (IOException io)
		{
			bOk = false;
			sbErrorMsg.append(new StringBuffer("Error: Unable to create communication streams to AS/400 (IP=").
				append(sRemoteHost).append(" Port=").append(nRemotePort).append(".) Thread: ").
				append(sThreadName).append(".").toString());
		}
		if (bOk)
		{
			if (server.bDebug) server.proxyLog.log(new StringBuffer("Session between station (IP= ").
				append(sClientIp).append(", Port= ").append(csocket.getPort()).
				append(") and host (IP= ").append(sRemoteHost).append(", Port= ").
				append(nRemotePort).append(") is created.(Threads: ").
				append(r1.getRedirectorThreadName()).append("/").
				append(r2.getRedirectorThreadName()).append(" .)").
				append("\nSessionName: ").append(sSessionName).
				append("\nSystem: ").append(sSystem).
				append("\nUser: ").append(sUser).
				append("\nType: ").append(sType).
				append("\nClientID: ").append(sClientID).
				append("\nClientVersion: ").append(sVersion).toString());
			//Start created redirectors

			r1.couple(r2);
			// Each redirector is told about the other in both directions, and only after that does
			// the session appear in the monitor.
			r2.couple(r1);
			server.monitor.addSession (new SessionDescription (this));
		} 

		return bOk;
	}

	/**
	 * Parses "name:prefixX:system", drops the last character of the prefix and reads the number at
	 * the end of the current name. It unregisters that name, frees its number and stores the next
	 * number in the same slot, skipping names already registered. The digit width of the old name
	 * is kept. For example, "DSP003:DSP#:SYS1" with next number 4 gives "DSP004", and the monitor
	 * entry is renamed.
	 */
	private  String getNewSession(String sSessName)
	{
		StringTokenizer stPrefix = new StringTokenizer(sSessName,":");
		sSessionName = stPrefix.nextToken();
		String sPrefix =  stPrefix.nextToken();
		sSystem = stPrefix.nextToken(); 
		sPrefix = sPrefix.substring(0, sPrefix.length() - 1);

		String sTrail = new String(sSessionName.substring(sPrefix.length()));
		Integer iTrail = new Integer(sTrail);
		int nTrail = iTrail.intValue();

		SNameTable snTbl = SNameRepository.GetTable(new StringBuffer(sSystem).append(sPrefix).toString());
		SNameRepository.RemoveSessionName(sSessionName);
		String sOldName = sSessionName.toString();
		// The slot index is read before the number is freed, so the replacement lands in the slot
		// the old number used.
		int nIndex = snTbl.GetIndex(nTrail);

		snTbl.FreeNumber(nTrail);
		nSuffix = snTbl.GetNextNumber(nTrail);
		snTbl.PutAtIndex(nIndex, nSuffix);


		boolean bFound = true;
		while (bFound)
		{
			if ( sSessionName.length() > sPrefix.length() )
			{
				sSessionName = new StringBuffer(sPrefix).append(ConvertIntToString(nSuffix, sSessionName.length()-sPrefix.length())).toString();
			}
			else
			{
				sSessionName = new StringBuffer(sPrefix).append(String.valueOf(nSuffix)).toString();
			}
			String sTmp = SNameRepository.GetSessionName(sSessionName);
			if (sTmp == null)
			{
				SNameRepository.PutSessionName(sSessionName);
				server.monitor.replaceSessionName (sOldName, sSessionName);
				bFound = false;
			}
			else			
			{
				snTbl.FreeNumber(nSuffix);
				nSuffix = snTbl.GetNextNumber(nSuffix);
			}
		}

		SNameRepository.ReturnTable(new StringBuffer(sSystem).append(sPrefix).toString());

		return sSessionName;
	}
/**
 * Starts a thread that writes the trace data received from the station.
 * @param abMsg the first message received from the station
 */
	private boolean InitTraceWriting( byte[] abMsg ) 
	{
		boolean bOk = true;
	
		Saver svSaver = new Saver( csocket, is, this, abMsg );
		ByteArrayOutputStream baosTraceStart = new ByteArrayOutputStream();
		String sTraceStart = new String(abMsg); 
		int iTraceStart = sTraceStart.indexOf(new String(baTraceSeparator));
		if (iTraceStart >= 0) 
		{
			for(int i = iTraceStart; i < abMsg.length; i++ )
			{
				baosTraceStart.write(abMsg[i]);
			}
		} 
		svSaver.setInitialBuff(baosTraceStart.toByteArray());
		Thread th = new Thread( svSaver);
		
		th.setName(new StringBuffer(sThreadName).append("-t").toString());
		th.setPriority( Thread.NORM_PRIORITY - 1 );
		th.start();
		
		return bOk;
	}
		
	/** 
	* This method converts integer value into string with leading symbols '0'. 
	* @param nIn - integer value.
	* @param nReqLen - return string length.
	**/
    String ConvertIntToString (int nIn, int nReqLen)
    {
        boolean bOk = true;
        byte[] abTemplate = new byte[10]; 

        byte[] abTmp = null;
        String sTmp = null;
		String sResult = null;

		sTmp = String.valueOf(nIn);
		try
		{
			abTmp = sTmp.getBytes("UTF8");
		}
		catch (Exception e)
		{
			bOk = false;
		}

		if (bOk)
		{
			int nDelta = nReqLen - abTmp.length;
			if (nDelta > 0)
			{
				int i, j;
				for (i = 0; i < nDelta; i++)
				{
					abTemplate[i] = (byte)0x30;
				}
				for (j = 0; j < abTmp.length; j++, i++)
				{ 
					abTemplate[i] = abTmp[j];
				}				
				try
				{
					sResult = new String(abTemplate, 0, nReqLen, "UTF8");
				}
				catch (Exception e)
				{
					bOk = false;
				}
			}
			else
			{
				sResult = sTmp;
			}
		}
		if (!bOk)
		{
			sResult = sTmp;
		}
		if ( sResult.length() > nReqLen ) sResult = sResult.substring(0, nReqLen);
		return sResult;
	}

	/**
	 * The host license is checked only when asked for and when this session type's license is a
	 * processor group. An "RMTCMD failure" status gets one updateStatus retry, and any status
	 * other than "Licensed" rejects the connection. Messages are MessageFormat patterns that the
	 * caller fills in. The catch clauses go from specific exceptions to general ones, so each
	 * failure maps to its own code.
	 */
	private byte ConnectToHost(String sHostIp, int nHostPort, StringBuffer sbErrorMsg, StringBuffer sbClientMsg, boolean bCheckLicense)
	{
		byte byRC = CC_OK;

		// check the host license first
		if (bCheckLicense && (server.lcChecker.isProcessorGroup(lcChecker.getSessionTypeIndex(sType))))
		{
			String sLicenseStatus = server.hostsChecker.systems.getLicenseStatus(sHostIp);
			if (sLicenseStatus.equals ("RMTCMD failure"))
			{
				// try update
				sLicenseStatus = server.hostsChecker.updateStatus(sHostIp);
			}

			if (sLicenseStatus.equals ("RMTCMD failure"))
			{
				byRC = CC_NO_HOST_LICENSE;
				sbClientMsg.append("Server error:  Cannot connect RMTCMD {0}:{1}");
				sbErrorMsg.append("Error:  Cannot connect RMTCMD {0}:{1} Connection request from station {2} is rejected. (Thread: {3}.)");
				return byRC;
			}
			if  (!sLicenseStatus.equals ("Licensed"))
			{
				byRC = CC_NO_HOST_LICENSE;
				sbClientMsg.append("Connection rejected because the  Host {0} is not licensed.");
				sbErrorMsg.append("Error:  Host {0} is not licensed.");
				return byRC;
			}
		}

		// connect to host
		try
		{
			destinationSocket = new Socket(sHostIp, nHostPort);
		}
		catch (UnknownHostException uhe)
		{
			byRC = CC_UNKNOWN_HOST;
			sbClientMsg.append("Server error:  Host {0} not found.");
			sbErrorMsg.append("Error:  Host {0} not found. Connection request from station {2} is rejected. (Thread: {3}.)");
		}
		catch (NoRouteToHostException nrthe)
		{
			byRC = CC_NO_ROUTE;
			sbClientMsg.append("Connection rejected because  there is no route to  Host {0}");
			sbErrorMsg.append("Error:  there is no route to  Host {0} Connection request from station {2} is rejected. (Thread: {3}.)");
		}
		catch (ConnectException ce)
		{
			byRC = CC_CONN_REFUSED;
			sbClientMsg.append("Connection rejected because {0}:{1} refused the connection.");
			sbErrorMsg.append("Error:  Connection to {0}:{1} was refused. Connection request from station {2} is rejected. (Thread: {3}.)");
		}
		catch (IOException ioe)
		{
			byRC = CC_IO_EXCEPTION;
			sbClientMsg.append("Connection rejected because an I/O error occurred while establishing a connection with {0}:{1}");
			sbErrorMsg.append("Error: I/O during establishing connection to {0}:{1} Connection request from station {2} is rejected. (Thread: {3}.)");
		}
		catch (Exception e)
		{
			byRC = CC_UNKNOWN;
			sbClientMsg.append("Connection rejected because an error occurred while establishing a connection with {0}:{1}");
			sbErrorMsg.append("Error: error occurred while establishing a connection with during establishing connection to {0}:{1} Connection request from station {2} is rejected. (Thread: {3}.)");
		}
		
		return byRC;
	}

	/**
	 * Converts an integer into four bytes, low byte first.
	 * @param nInt integer value.
	 */
	private byte[] ConvertsIntToBytes(int nInt)
	{
		byte[] abTmp = new byte[4];
		abTmp[0] = (byte)(0xFF & nInt);
		abTmp[1] = (byte)((0xFF00 & nInt) >> 8);
		abTmp[2] = (byte)((0xFF0000 & nInt) >> 16);
		abTmp[3] = (byte)((0xFF000000 & nInt) >> 24);

		return abTmp;
	}

	/**
	 * Builds an integer from two bytes, low byte first.
     * @param bSrc1 low byte.
     * @param bSrc2 high byte.
	 */
	private int fromIntelBytes(byte bSrc1, byte bSrc2)
	{
		int nResult = 0;

		// Masking undoes sign extension from the byte cast. For example, bytes 0x90 and 0x01 give
		// 0x0190, which is 400, not a negative value.
		nResult = (((int)(bSrc2) << 8) & 0xFF00) | ((int)(bSrc1) & 0xFF);

		return nResult;
	}

	/**
	 *  Internal class describes parameter of JDTF message.
	 */
	class ParamStruct
	{
		public int     nLen;
		public byte    byPCode;
		public byte[]  abValue;

		public ParamStruct (int nLen, byte byPCode, byte[]abBuffer, int nOffset)
		{
			this.nLen   = nLen;
			this.byPCode = byPCode;
			this.abValue = new byte[nLen];
			System.arraycopy(abBuffer, nOffset, abValue, 0, nLen);
		}
	}

    /**
     * Add or remove user.
     * @param iAction int. Add or remove action.
     * @param sUserID String. User identity.
     * @param iMaxSess int. Number users session.
     * @param iModuleIndex int. Module index.
     * @return int. 0 - OK. Values not equal 0 mean error.
     */
	private int AddRemoveUser(int iAction, String sUserID, int iMaxSess, int iModuleIndex)
	{
		int iRez = 0;

		switch (iAction) {
			case ADD_USER :
				if (!bConnectionInLic && (sUserID != null) )
				{
					iRez = userList_in.handleUser(ADD_USER, sUserID, iMaxSess, sUser, iModuleIndex);
					if (iRez == 0) bConnectionInLic = true;
				}
				else
				{
					iRez = 0;
				}
				break;
			case REMOVE_USER :
				if (bConnectionInLic && (sUserID != null) )
				{
					iRez = userList_in.handleUser(REMOVE_USER, sUserID, 0, "", iModuleIndex);
					bConnectionInLic = false;
				}
				break;
			case GET_USERS_STATUS :
				userList_in.PrintTable(server.proxyLog);
				iRez = 0;
				break;
			default :
				iRez = 0;
				break;
		}
		return iRez;
	}

    /**
     * Check users limit.
     * @param sbErrorMsg StringBuffer. Buffer for output message.
     * @param iModuleIndex int. Module index.
     * @return int. 0 - OK. 1,2,3 - error.
     */
	private int CheckUsersLimit(StringBuffer sbErrorMsg, int iModuleIndex)
	{
		boolean bOk = true;
		
		int iError = 0;
		int iLicRC = 0;
		int iUserMaxSession = getUserMaxSession(sUser);
		iLicRC = AddRemoveUser(ADD_USER, sClientID, iUserMaxSession, iModuleIndex);
		if (iLicRC == 1)
		{
			bOk = false;
			iError = 1;
			currentUsers = userList_in.getUserNum();
			server.proxyLog.logToScreen("Error: Connection rejected. No more users available.");
			server.proxyLog.logToScreen(new StringBuffer(String.valueOf(currentUsers)).append(" users are already connected.").toString());
			sbErrorMsg.append(new StringBuffer("Connection rejected because the maximum number of ").append(sType).append(" users").append(" was exceeded.").toString());
		}
		else if (iLicRC == 2)
		{
				bOk = false;
				iError = 2;
				String currentSessionName = getUserSessionNames();
				currentUsers = userList_in.getUserNum();
				server.proxyLog.logToScreen(new StringBuffer("Connection rejected because no more sessions available for ").append (sUser).append(". ").append(currentSessionName).toString());
				sbErrorMsg.append ("Connection rejected because the maximum number of sessions was exceeded.");
		}
		else if (iLicRC == 4)
		{
			bOk = false;
			iError = 3;
			server.proxyLog.log(new StringBuffer("Connection rejected because ").append(sClientID).append("(").append(sUser).append(")").append(" applet holds active sessions for other user.").toString());
			sbErrorMsg.append(new StringBuffer("Connection rejected because this applet holds active sessions for other user.").toString());
		}
		else if (iLicRC == 3)
		{
			bOk = false;
			iError = 2;
			server.proxyLog.log("Error: Connection rejected. Cannot remove non-active user.");
			sbErrorMsg.append("Error: Connection rejected. Cannot remove non-active user.");
		}
		else
		{
			currentUsers = userList_in.getUserNum();
		}
		bUserIsAdded = bOk;
		return iError;

	}

    /**
     * Get user session names
     * @return String. User session name
     */
	private String getUserSessionNames()
	{
		String userSessions = new StringBuffer(sUser).append(" holds the following sessions: ").toString();
		try {
			Hashtable sessionTable = server.getMonitor().getSessions();
			Enumeration en = sessionTable.elements();
			while (en.hasMoreElements())
			{
				SessionDescription sessDescript = (SessionDescription)en.nextElement();
				if (sessDescript == null) continue;
				String user = sessDescript.getUser();
				if (user == null) continue;
				if (user.equalsIgnoreCase(sUser))
				{
					userSessions = new StringBuffer(userSessions).append(" ").append(sessDescript.getSessionName()).append(",").toString();
				}
			}
			userSessions = userSessions.substring(0, userSessions.length()-1);//delete last comma
			return userSessions;
		} catch (Exception e) {	return userSessions; }
	}

    /**
     * Get user maximum number sessions
     * @param sUser String. User name.
     * @return int. User maximum number session.
     */
	private int getUserMaxSession(String sUser)
	{
		Properties	 pUserCfg = new Properties();
		int maxSession = 20;
		try
		{
			FileInputStream fileInputStream = new FileInputStream(MainFunctions.FindFile(new StringBuffer(USER_DIR).append(File.separator).append(sUser).append(".jtn").toString()));
			try
			{
				pUserCfg.load(fileInputStream);
			}
			finally
			{
				fileInputStream.close();
			}
		}
		catch(FileNotFoundException e1)
		{
			System.out.println(new StringBuffer("Error: User configuration file ").append(sUser).append(".jtn not found.").toString());
			pUserCfg = null;
		}
		catch(IOException eIO)
		{
			System.out.println(new StringBuffer("Error: Unable to read user configuration file ").append(sUser).append(".jtn .").toString());
			pUserCfg = null;
		}

		if (pUserCfg == null)
		{
			// Additional check for Unknown user
			if (sUser.equals("unknown"))
			{
				return 2000;
			}	
			else return 20;
		}

		String sTmp = pUserCfg.getProperty(HostConnection.MAX_SESSION);
		if (sTmp != null)
		{
			maxSession = Integer.parseInt(sTmp);
		}
		else
		{	
			maxSession = 20;
		} 
		
		return maxSession;
	}


  /**
   * Send error message to client
   */
  public void error(String error, OutputStream os, byte bErrorLevel)
  {
		int messageLen = error.length();
		error = new StringBuffer("####").append(error).toString();
    byte[] iacerror = error.getBytes();
    iacerror[0]=(byte)255; // IAC
    iacerror[1]=(byte)100; // error message
    iacerror[2]=bErrorLevel; // error level
    iacerror[3]=(byte)messageLen; //error message length
    try {
      os.write(iacerror,0,iacerror.length);
      os.flush();
    } catch (IOException e) { }
  }

	// Read a line of input from input stream up to LF. Return it as an array of bytes without the LF.
	private byte[] readLN(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1];

		if (-1 == is.read(b))
		{
			throw new IOException();
		}
								
		while (b[0] != (byte)'\n')
		{
			baos.write(b[0]);
			if (-1 == is.read(b))
			{
				throw new IOException();
			}
		}
			
		return baos.toByteArray();
	}
}
