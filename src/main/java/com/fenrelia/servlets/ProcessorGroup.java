/*
 * Asks a remote host, over an RCServer session, whether it holds a license by running program
 * BNWPG in library BNWLIB with three output parameters. getProcessorGroup builds the session,
 * opens a remote command conversation and exchanges attributes, then calls getProcessorGroupInfo,
 * which reads the rcServer field, so that field must be set first. The session is ended on each
 * return path once it has been built. The reply is mapped onto the int constants below and logged.
 */
package com.fenrelia.servlets;

import com.fenrelia.JRC.RCServer;
import com.fenrelia.Servers.Log;
import com.fenrelia.utils.ToAscii;

public class ProcessorGroup
{
    /**
     * Set only by getProcessorGroup; getProcessorGroupInfo uses it without a check, so it must not
     * run before that.
     */
    RCServer rcServer;
    Log log;

    StringBuffer sbErrMsg = new StringBuffer("");

    public static final int LICENSE_OK                     = 1;
    public static final int NOT_LICENSED                   = 2;
    public static final int LICENSING_PROG_NOT_INSTALLED   = 3;
    public static final int CANNOT_OPEN_REMOTE_PROG_SESSION    = 4;

    public ProcessorGroup(Log log)
    {
        this.log=log;
    }

    /**
     * Returns null when no reply arrives or parameter 0 carries a nonzero result code; parameters
     * 1 and 2 are copied only when their own result codes are 0, otherwise those fields stay as
     * the new processorGroupInfo holds them.
     */
    public processorGroupInfo getProcessorGroupInfo()
    {
        String[] saPar  = new  String[3];
        int[]    iaLength = new int[3];
        int[]    iaIOFlags = new int[3];
        byte[]   baReply = null;

        processorGroupInfo result = new processorGroupInfo();

        // all three parameters are output parameters
        saPar[0] = "";
        // Parameter 0 is two characters wide, enough for the "01" code tested below; parameters 1
        // and 2 are 3 and 8 wide.
        iaLength[0] = 2;
        iaIOFlags[0] = 2;

        saPar[1] = "";
        iaLength[1] = 3;
        iaIOFlags[1] = 2;

        saPar[2] = "";
        iaLength[2] = 8;
        iaIOFlags[2] = 2;


        baReply = rcServer.program("BNWPG", "BNWLIB", 
                                          saPar, iaLength, iaIOFlags);
        if (baReply == null)
        {
            log.log("No reply received from program BNWLIB.BNWPG");
            return null;
        }

        // Parameter 0 holds the license return code, and its result code alone decides whether the
        // reply counts as good.
        int iRC = rcServer.getResultCode(0, baReply);
        if (iRC == 0)
        {
            String sReturnCode = new String(
                  ToAscii.fromByteArray(rcServer.getOutputParameter(baReply, 0)));

            iRC = rcServer.getResultCode(1, baReply);
            log.log("Reply received from program BNWLIB.BNWPG: " + iRC);
            if (iRC == 0)
               result.sProcessorGroup = new String(
                  ToAscii.fromByteArray(rcServer.getOutputParameter(baReply, 1)));

            iRC = rcServer.getResultCode(2, baReply);
            if (iRC == 0)
               result.sSerialNumber = new String(
                  ToAscii.fromByteArray(rcServer.getOutputParameter(baReply, 2)));
            // Only the exact text "01" sets bLicenseExist; any other code, including padded text,
            // leaves it false.
            if (sReturnCode.equals("01")) // License exists
               result.bLicenseExist = true;
            else
               result.bLicenseExist = false;
        }
        else // bad reply received
        {
            log.log("Wrong reply received from program BNWLIB.BNWPG: " + iRC);
            return null;
        }
        return result;
    }

    public int getProcessorGroup(String sProxyIP, String sproxy_Port,
                                        String sProxyUser, String sHostName,
                                 String sHostIP, int iCodePage, String sHostUser, String sHostPass,
                                          StringBuffer sbErrorMessage)
    {
     boolean bRC = true;

     // Integer.parseInt throws NumberFormatException on a non-numeric port before any session
     // exists.
     rcServer = new RCServer(log, "127.0.0.1", (short)Integer.parseInt(sproxy_Port), sProxyUser, 
                         sHostName, sHostIP, sHostUser, sHostPass,
                         (short)iCodePage, true);

     // bRC starts true, so this takes the call's result; on failure the call writes its error text
     // into the caller's sbErrorMessage, which is logged next.
     bRC = bRC && rcServer.setRmtCmndConversation(sbErrorMessage, rcServer.sessionMonitor); 

     if (!bRC)
     {
        rcServer.end();
        log.log(sbErrorMessage.toString());
        return CANNOT_OPEN_REMOTE_PROG_SESSION;
     }

     // Attributes are exchanged only after the conversation is open; this failure has no message
     // text, so a fixed line is logged.
     bRC = bRC && rcServer.exchangeAttributes();

     if (!bRC)
     {
        log.log("rcServer.exchangeAttributes failed");
        rcServer.end();
        return CANNOT_OPEN_REMOTE_PROG_SESSION;
     }


     // Must run before end(), since it sends the program call over the open session.
     processorGroupInfo result = getProcessorGroupInfo();

     rcServer.end();

                // A null result (no reply or a bad result code) is reported as NOT_LICENSED, not
                // as a session error.
                if (result == null)
                {
                    log.log("Host " + sHostIP + " is not licensed");
                    return NOT_LICENSED; 
                }
                else if (result.bLicenseExist)
                  {
                     log.log("Host " + sHostIP + " is licensed");
                     return LICENSE_OK; 
                }
                else
                {
                   log.log("Host " + sHostIP + " is not licensed");
                   return NOT_LICENSED; 
                }
   }
}
