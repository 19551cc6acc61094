/*
 * Runs a remote-command session with a host through JPSPClient. setRmtCmndConversation first asks
 * fixed port 449 for the "as-rmtcmd" port, reconnects on that port, and signs on with a fixed
 * start packet and a user/password packet. After that, exchangeAttributes, command and program
 * each write a 20-byte header from the shared funcHdr plus a body through sendData, then read a
 * reply. Replies are walked by offset (getResultCode, getParameterOffset, getOutputParameter) and
 * logged unless quiet. The user helpers build parameter lists for program, and end sends a closing
 * header and closes the client.
 */
package com.fenrelia.JRC;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.JPSP.JPSPParam;
import com.fenrelia.JPSPClient.JPSPClient;
import com.fenrelia.JPSPClient.JPSPGetReply;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.Servers.Log;
import com.fenrelia.Servers.SessionDescription;
import com.fenrelia.utils.FromBytes;
import com.fenrelia.utils.ToAscii;
import com.fenrelia.utils.ToBytes;
import com.fenrelia.utils.ToEbcdic;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One instance holds one session. The methods share funcHdr, sLogHeader, client and the two
 * streams with no synchronization, so concurrent calls on one instance would interleave bytes on
 * the same stream.
 */
public class RCServer
{
    /**
     * Static, so every constructor call overwrites it for all instances, and exchangeAttributes
     * always sends the value from the most recently constructed RCServer.
     */
    public static short isClientCCSID = 0;
    public static short isServerCCSID = 37;
    /**
     * Reused for every request. Each request method sets the request ID and lengths before copying
     * baHeader. exchangeAttributes also reads the host's reply header into this same array, so
     * fields a later request does not set keep the host's bytes.
     */
    public RCFunctionHdr funcHdr;
    /**
     * Both streams are taken from client.inp/outp after each successful connect. They stay null
     * until then, so sendData returns false and JPSP.read gets a null stream if they are used
     * before setRmtCmndConversation.
     */
    protected InputStream insRC = null;
    protected OutputStream outsRC = null;
    /**
     * Used only by exchangeAttributes; command and program declare a local array of the same name
     * that hides this one.
     */
    protected byte[] baSendBuffer;
    protected short isProxyPort;
    protected String sProxyIP;
    protected String sAS400Name;
    protected String sAS400IP;
    protected String sAS400UserName;
    protected String sProxyUserName;
    protected String sPassword;
    /**
     * Holds the port learned from the lookup on port 449. It is set to 0 when the lookup reply's
     * first byte is not 0x2B.
     */
    public short isRemCmdPort = 0;
    /**
     * Taken from reply parameter code 17 of the command-port connect. established() uses it as the
     * key into the monitor's session map.
     */
    public String sThreadName = null;
    public JTNServerMonitor sessionMonitor;
    public JPSPClient client = null;
    public Log log = null;
    /**
     * When true, nothing is logged and printReply/printRPCReply are never called, so reply
     * messages are not parsed at all.
     */
    protected boolean bBeQuiet;

    static final String MSG_HOSTUSERERROR = "Host user name or password not correct.";
    static final String MSG_CONNECTION_FAILED = "Cannot connect to the RMTCMD port ";
    static final String MSG_RMTCMD_PORT_UNKNOWN = "Unknown RMTCMD port at host IP: ";
    final String sLogClassName = "RCServer.";
    /**
     * exchangeAttributes accepts this return code as success, in addition to 0.
     */
    final int RC_NLV_NOT_INSTALLED = 0x0106;
    /**
     * Rewritten at the start of most methods, so it holds the prefix of whichever method ran last
     * on this instance.
     */
    String sLogHeader;

    /**
     * Stores the connection settings and writes the proxy user, port and IP, with SSL off, into
     * JPSPClient's static fields, which are shared by every JPSPClient in the process. Server ID
     * 0xE008 is set once in funcHdr and kept for every request.
     */
    public RCServer(
        Log log
        ,String sProxyIP
        ,short isProxyPort
        ,String sProxyUserName
        ,String sAS400Name
        ,String sAS400IP
        ,String sAS400UserName
        ,String sPassword
        ,short isClientCCSID
        ,boolean bBeQuiet)
    {
        super();
        this.log = log;
        this.sAS400Name = sAS400Name;
        this.sProxyIP = sProxyIP;
        this.isProxyPort = isProxyPort;
        this.sProxyUserName = sProxyUserName;
        this.sAS400IP = sAS400IP;
        this.sAS400UserName = sAS400UserName;
        this.sPassword = sPassword;
        RCServer.isClientCCSID = isClientCCSID;
        this.bBeQuiet = bBeQuiet;
        JPSPClient.sUser = sProxyUserName;
        JPSPClient.isProxyPort = isProxyPort;
        JPSPClient.sProxyIP = sProxyIP;
        JPSPClient.bSSLFlag = false;
        this.funcHdr = new RCFunctionHdr();
        funcHdr.setServerID((short)0xE008);
        baSendBuffer = new byte[10000];
    }
    public void setQuiet(boolean bBeQuiet)
    {
        this.bBeQuiet = bBeQuiet;
    }
    /**
     * Returns true only when a thread name was received and the session monitor still lists a
     * session under it. It is false before setRmtCmndConversation, and also when the connect
     * reply's first parameter did not have code 17.
     */
    public boolean established()
    {
        if (sThreadName == null) return false;
        if (sessionMonitor == null) return false;
        SessionDescription sessDesc = (SessionDescription)sessionMonitor.getSessions().get(sThreadName);
        if (sessDesc == null) return false;
        return true;
    }
    /**
     * Runs three stages in order, each gated by bOk: port lookup, connection to the command port,
     * then send1stData followed by verifyUser. It returns true only if all three pass. Any
     * exception is logged unless quiet and turns into false, and in that case sbErrorText may stay
     * empty.
     */
    public boolean setRmtCmndConversation(StringBuffer sbErrorText, JTNServerMonitor sessionMonitor)
    {
        boolean bOk = true;
        String sJPSPService2 = "as-rmtcmd";
        sLogHeader = sLogClassName + "setRmtCmndConversation: ";
        sbErrorText.setLength(0);
        this.sessionMonitor = sessionMonitor;
        try
        {
            {
                // Connect to the AS/400.
                client = new JPSPClient((byte)3, null, null);
                if (client == null)
                {
                    sbErrorText.append("setRmtCmndConversation: Cannot initiate JPSPClient");
                    if (!bBeQuiet) log.log(sLogHeader + "Cannot initiate JPSPClient.");
                    return false;
                }
                // Sets the timeout on the lookup connection only; the command-port client created
                // later sets its own.
                client.setSocketTimeOut(60000);
                // The lookup always goes to port 449 with the last flag false. A null reply or a
                // nonzero CC skips the lookup and leaves bOk false.
                JPSPGetReply getReply1 = client.getAS400Connection(sAS400Name,sAS400IP, (short)449, false);
                if(getReply1 != null && getReply1.getCC() == 0)
                {
                    outsRC = client.outp;
                    insRC = client.inp;

                    // Find out the rmtcmd port.
                    outsRC.write(sJPSPService2.getBytes());
                    // The service name is written with the platform default charset, with no
                    // length or terminator. The reply's first byte must be 0x2B, followed by a
                    // 4-byte big-endian int read by readInt. That int is narrowed to short, so a
                    // value above 32767 wraps to a negative port number.
                    DataInputStream dsInp = new DataInputStream(insRC);
                    if ((dsInp.readUnsignedByte()) == 0x2B)
                    {
                        isRemCmdPort = (short)dsInp.readInt();
                        // The lookup connection is closed on both branches, so the lookup client
                        // is never reused for commands.
                        client.close();
                    }
                    else
                    {
                        isRemCmdPort = 0;
                        bOk = false;
                        client.close();
                    }
                }
                else
                {
                    bOk = false;
                }

                // Connect to the remote command port.
                if (bOk)
                {
                    // Replaces the closed lookup client. From here on, client, insRC and outsRC
                    // all refer to the command-port connection.
                    client = new JPSPClient((byte)3, null, null);
                    client.setSocketTimeOut(60000);
                    JPSPGetReply getReply = client.getAS400Connection(sAS400Name,sAS400IP,isRemCmdPort, false);
                    if ((getReply != null) && (getReply.getCC() == 0))
                    {
                        outsRC = client.outp;
                        insRC = client.inp;
                        // Only the first reply parameter is examined. If its code is not 17,
                        // sThreadName keeps its earlier value, which is null on a fresh instance.
                        if (getReply.getParamCount() > 0)
                        {
                            JPSPParam jpspParam = getReply.getNext();
                            if (jpspParam.getParCode() == 17)
                            {
                                sThreadName = com.fenrelia.JPSP.JPSP.toString(jpspParam.toBytes());
                            }
                        }
                    }
                    else
                    {
                        bOk = false;
                        sbErrorText.append(MSG_CONNECTION_FAILED + sAS400IP + ":" + isRemCmdPort);
                    }
                }
                else
                {
                    // Reached for any first-stage failure, including a failed connection to port
                    // 449, not only an unknown port.
                    sbErrorText.append(MSG_RMTCMD_PORT_UNKNOWN + sAS400IP);
                }

                // Make the 1st iteration with the host.
                if (bOk)
                {
                    // A failed start packet returns false at once without adding any text to
                    // sbErrorText.
                    boolean bSent = send1stData();
                    if (!bSent) return false;
                    // bSent is always true at this point, because of the early return above, so
                    // bOk is simply the result of verifyUser.
                    bOk = bSent && verifyUser(sAS400UserName, sPassword);
                    if (!bOk) sbErrorText.append(MSG_HOSTUSERERROR);
                }
            }
        }
        catch (Exception e)
        {
            if (!bBeQuiet)
            {
                log.log(sLogHeader + "System error detected.");
                log.log(e.toString());
            }
            e.printStackTrace();
            bOk = false;
        }
        return bOk;
    }
    /**
     * Sends a header with correlation ID 1 and request ID 0x1001, followed by an attribute
     * template built for the client CCSID. It then reads a 20-byte reply header and a fixed-size
     * template. Return codes 0 and RC_NLV_NOT_INSTALLED count as success; any other code, or a
     * failed write or read, gives false. It needs the streams set up by setRmtCmndConversation.
     */
    public boolean exchangeAttributes()
    {
        boolean bOk = true;
        RCAttributeTemplate attrTemplate = new RCAttributeTemplate(isClientCCSID);
        // Only the bytes from iStartIndex onward are sent, and both the template length and the
        // request length equal this count.
        int iTemplateLength = attrTemplate.baTemplate.length - attrTemplate.iStartIndex;
        sLogHeader = sLogClassName + "exchangeAttributes: ";

        // Send data to the AS/400
        funcHdr.setCorrelationID((short)1);
        // Correlation ID 1 set above stays in funcHdr for later command calls, which do not set
        // it.
        funcHdr.setRequestID((short)0x1001);
        funcHdr.setTemplateLength((short)iTemplateLength);
        funcHdr.setRequestLength(iTemplateLength);

        int index = 0;
        // The body goes directly after the header. For example, a 20-byte header and an N-byte
        // template give index 20+N, and exactly that many bytes are sent.
        System.arraycopy(funcHdr.baHeader, 0, baSendBuffer, 0, funcHdr.baHeader.length);
        index += funcHdr.baHeader.length;
        System.arraycopy(attrTemplate.baTemplate, attrTemplate.iStartIndex, baSendBuffer, index, iTemplateLength);
        index += iTemplateLength;
        if (!sendData(baSendBuffer, 0, index)) return false;

        // Read the data coming from the host.
        attrTemplate = new RCAttributeTemplate();
        // A fresh default template fixes how many reply bytes are read. This read does not depend
        // on a length sent by the host.
        iTemplateLength = attrTemplate.baTemplate.length - attrTemplate.iStartIndex;

        if (!JPSP.read(insRC, funcHdr.baHeader, 0, funcHdr.baHeader.length,null)) return false;
        if (!JPSP.read(insRC, attrTemplate.baTemplate, attrTemplate.iStartIndex, iTemplateLength,null)) return false;

        // Retreive the reply, if any.
        short sReturnCode;
        // Reply fields are read at fixed offsets from byte 0 of baTemplate. The return code is a
        // short at 0, the CCSID an int at 2, the NLV 4 bytes at 6, the version a short at 10, the
        // release at 12, the modification level at 13, and the datastream level a short at 14.
        sReturnCode = FromBytes.toShort(attrTemplate.baTemplate, 0);
        if (sReturnCode != 0 && sReturnCode != RC_NLV_NOT_INSTALLED)
        {
            if (!bBeQuiet)
            {
                log.log(sLogHeader + "error code received from host: " + sReturnCode);
            }
            bOk = false;
        }
        else
        {
            // These details are decoded only for logging, so in quiet mode a valid return code
            // alone makes the call succeed.
            if (!bBeQuiet)
            {
                index = 2;
                int iCCSID = FromBytes.toInt(attrTemplate.baTemplate, index);
                log.log(sLogHeader + "Server CCSID=" + iCCSID);

                index = 6;
                byte[] baNLV = new byte[4];
                System.arraycopy(attrTemplate.baTemplate, index, baNLV,0, baNLV.length);
                log.log(sLogHeader + "Server NLV=" + new String(ToAscii.fromByteArray(baNLV)));

                index = 10;
                int iVersion = FromBytes.toShort(attrTemplate.baTemplate, index);
                index += 2;
                // The byte is widened with its sign, so a value above 127 is logged as negative.
                int iRelease = (short)attrTemplate.baTemplate[index];
                index++;
                int iModLevel = (short)attrTemplate.baTemplate[index];
                log.log(sLogHeader + "Server Version=" + iVersion + "." + iRelease + "." + iModLevel);

                index = 14;
                int iDataStreamLevel = FromBytes.toShort(attrTemplate.baTemplate, index);
                log.log(sLogHeader + "Server Datastream level=" + iDataStreamLevel);
            }
        }
        return bOk;
    }
    /**
     * Writes length bytes starting at index to outsRC. Any exception, including a null stream
     * before connecting, gives false and is not logged.
     */
    public boolean sendData(byte[] baDataToSend, int index, int length)
    {
        boolean bOk = true;
        sLogHeader = sLogClassName + "sendData-";

        try
        {
            outsRC.write(baDataToSend, index, length);
        }
        catch (IOException ioe)
        {
            bOk = false;
        }
        catch(Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    /**
     * Sends a fixed 28-byte packet from a 32-byte array, then reads exactly 32 reply bytes back
     * into the same array and does not inspect them. It returns false if either step fails.
     * setRmtCmndConversation calls it right before verifyUser on a new command-port connection.
     */
    protected boolean send1stData()
    {
        byte[] baSendData = new byte[32];
        boolean bOk = true;
        // Compose the data being send.
        baSendData[0]  = 0x00;
        baSendData[1]  = 0x00;
        baSendData[2]  = 0x00;
        baSendData[3]  = 0x1C;
        baSendData[4]  = 0x00;
        baSendData[5]  = 0x00;
        baSendData[6]  = 0x00;
        baSendData[7]  = 0x00;
        baSendData[8]  = 0x00;
        baSendData[9]  = 0x00;
        baSendData[10] = 0x00;
        baSendData[11] = 0x00;
        baSendData[12] = 0x00;
        baSendData[13] = 0x00;
        baSendData[14] = 0x00;
        baSendData[15] = 0x00;
        baSendData[16] = 0x00;
        baSendData[17] = 0x08;
        baSendData[18] = 0x70;
        baSendData[19] = 0x01;
        baSendData[20] = 0x00;
        baSendData[21] = 0x00;
        baSendData[22] = 0x00;
        baSendData[23] = 0x00;
        baSendData[24] = 0x27;
        baSendData[25] = (byte)0x99;
        baSendData[26] = 0x68;
        baSendData[27] = 0x37;

        // The && skips the read when the write fails, so a failed send never blocks waiting for a
        // reply.
        bOk = sendData(baSendData, 0, 28) && JPSP.read(insRC,baSendData,0, 32, null);
        return bOk;
    }
    /**
     * Builds a 54-byte sign-on packet. The user name is written at offset 28 and the password at
     * offset 44, each padded to 10 bytes by ToBytes.toBytesPadE. It sends the packet and reads a
     * 24-byte reply into the same array. Success requires both I/O steps to succeed and reply byte
     * 21 to be zero; the result is logged unless quiet.
     */
    protected boolean verifyUser(String sUserName, String sPassword)
    {
        byte[] baSendData = new byte[54];
        boolean bOk = true;
        // Compose the data being send.
        baSendData[0]  = 0x00;
        baSendData[1]  = 0x00;
        baSendData[2]  = 0x00;
        baSendData[3]  = 0x36;
        baSendData[4]  = 0x00;

        baSendData[5]  = 0x00;
        baSendData[6]  = 0x00;
        baSendData[7]  = 0x00;
        baSendData[8]  = 0x00;
        baSendData[9]  = 0x00;

        baSendData[10] = 0x00;
        baSendData[11] = 0x00;
        baSendData[12] = 0x00;
        baSendData[13] = 0x00;
        baSendData[14] = 0x00;

        baSendData[15] = 0x00;
        baSendData[16] = 0x00;
        baSendData[17] = 0x02;
        baSendData[18] = 0x70;
        baSendData[19] = 0x02;

        baSendData[20] = 0x00;
        baSendData[21] = 0x01;
        baSendData[22] = 0x00;
        baSendData[23] = 0x00;
        baSendData[24] = 0x00;

        baSendData[25] = 0x10;
        baSendData[26] = 0x11;
        baSendData[27] = 0x04;
        baSendData[28] = 0x00;
        baSendData[29] = 0x00;

        baSendData[30] = 0x00;
        baSendData[31] = 0x00;
        baSendData[32] = 0x00;
        baSendData[33] = 0x00;
        baSendData[34] = 0x00;

        baSendData[35] = 0x00;
        baSendData[36] = 0x00;
        baSendData[37] = 0x00;
        // Runs after bytes 28 through 37 were zeroed, so the padded name overwrites that range.
        ToBytes.toBytesPadE(baSendData,28,sUserName,10);

        baSendData[38] = 0x00;
        baSendData[39] = 0x00;

        baSendData[40] = 0x00;
        baSendData[41] = 0x10;
        baSendData[42] = 0x11;
        baSendData[43] = 0x05;
        baSendData[44] = 0x00;

        baSendData[45] = 0x00;
        baSendData[46] = 0x00;
        baSendData[47] = 0x00;
        baSendData[48] = 0x00;
        baSendData[49] = 0x00;

        baSendData[50] = 0x00;
        baSendData[51] = 0x00;
        baSendData[52] = 0x00;
        baSendData[53] = 0x00;
        ToBytes.toBytesPadE(baSendData,44,sPassword,10);

            // The reply overwrites only the first 24 bytes of the request array, which is where
            // byte 21 is checked.
            bOk = sendData(baSendData, 0, 54) && JPSP.read(insRC,baSendData,0, 24, null);

        // Retreive the reply, if any.
        byte bRc = baSendData[21];
        // The request set byte 21 to 0x01, so if the write fails and no reply is read, this check
        // also fails instead of passing on leftover zeros.
        if (bRc != 0)
        {
            bOk=false;
        }

        if (bOk)
        {
            if (!bBeQuiet) log.log("User " + sUserName + " successfully logged into " + sAS400IP + " RMTCMD.");
        }
        else
        {
            if (!bBeQuiet) log.log("User " + sUserName + " login to " + sAS400IP + " RMTCMD failed.");
        }
        return bOk;
    }
    /**
     * Builds the command request in a local 10000-byte buffer. The body starts at offset 20 with
     * one zero byte, a 4-byte int equal to the command length plus 6, the code 0x1101, and the
     * EBCDIC command text. The request length is the total minus the 20 header bytes. The result
     * reflects only the transport; host messages are logged, not checked.
     */
    public boolean command(String sCommand)
    {
        int index, iLength;
        byte[] baSendBuffer=null;
        byte[] baReply=null;
        boolean bOk = true;
        sLogHeader = sLogClassName + "command: ";

        try
        {
            // Compose the data being send.
            baSendBuffer = new byte[10000];

            index=20;
            // Uses the character count as the byte count, so the copy assumes one EBCDIC byte per
            // character. A command longer than 9973 characters exceeds the buffer; the exception
            // is caught and the call returns false.
            int iCommandLength = sCommand.length();

            // Command Header
            baSendBuffer[index++] = 0;
            // For "DSPLIB" (6 characters), the index goes 20, 21, 25, 27, then 33 after the text.
            // The int written is 12 and the request length is 13.
            index += ToBytes.fromInt(baSendBuffer, index, (iCommandLength + 6));
            index += ToBytes.fromShort(baSendBuffer, index, (short)0x1101);

            // Command however, we need to convert the command to ebcdic !
            System.arraycopy(ToEbcdic.fromString(sCommand), 0 ,baSendBuffer, index, iCommandLength);
            index += iCommandLength;
            iLength = index;

            funcHdr.setRequestID((short)0x1002);
            funcHdr.setTemplateLength((short)1);
            funcHdr.setRequestLength(iLength - 20);
            System.arraycopy(funcHdr.baHeader, 0, baSendBuffer, 0, 20);
            if (!bBeQuiet) log.log(sLogHeader + "Following remote command is being submitted: " + sCommand);
            bOk = sendData(baSendBuffer, 0, iLength);

            if (bOk)
            {
                // The first int of the reply header is taken as the total reply size including the
                // header, so 20 is subtracted. A value below 20 gives a negative array size, which
                // the catch turns into false.
                RCFunctionHdr replyHeader = new RCFunctionHdr();
                bOk = JPSP.read(insRC, replyHeader.baHeader, 0, 20,null);
                if (bOk)
                {
                    int iReplyLength = FromBytes.toInt(replyHeader.baHeader, 0);
                    iReplyLength -= 20;
                    baReply = new byte[iReplyLength];
                    bOk = JPSP.read(insRC, baReply, 0, iReplyLength,null);
                }
            }

            if (bOk)
            {
                // In quiet mode the reply is read but never parsed, so a malformed reply still
                // returns true.
                if (!bBeQuiet) printReply(baReply);
            }
        }
        catch(Exception e)
        {
            if (!bBeQuiet) log.log(sLogHeader + e.toString());
            bOk = false;
        }
        return bOk;
    }
    /**
     * Calls a host program. The header carries correlation ID 1 and request ID 0x1003, followed by
     * 23 bytes of RPCTemplate and one RPCParam per value. It returns the reply body without its
     * 20-byte header, or null on any failure. icaParamLengths, and icaParamUsages when it is not
     * null, need at least saParamValues.length entries; a null usage array selects the
     * two-argument RPCParam constructor.
     */
    public byte[] program(
        String sPgmName,
        String sLibName,
        String[] saParamValues,
        int[] icaParamLengths,
        int[] icaParamUsages)
    {
        int index, iLength;
        byte[] baSendBuffer;
        byte[] baReply=null;
        boolean bOk = true;

        try
        {
            // Compose the data being send.
            baSendBuffer = new byte[10000];
            // The parameter count in the template comes from saParamValues.length, which also
            // drives the loop below, so the two always match.
            RPCTemplate rpcTemplate = new RPCTemplate(sLibName, sPgmName, (short)saParamValues.length);

            // Compose the functional header.
            funcHdr.setCorrelationID((short)1);
            funcHdr.setRequestID((short)0x1003);
            funcHdr.setTemplateLength((short)rpcTemplate.baTemplate.length);
            funcHdr.setRequestLength(0);
            System.arraycopy(funcHdr.baHeader, 0, baSendBuffer, 0, 20);
            index = 20;

            // RPC template.
            System.arraycopy(rpcTemplate.baTemplate, 0, baSendBuffer, index, 23);
            // Exactly 23 template bytes are copied, and parameters start at offset 43.
            index += 23;

            // Parameters.
            for (int i = 0; i < saParamValues.length; i++)
            {
                RPCParam rpcParam;
                if(icaParamUsages == null)
                {
                    rpcParam = new RPCParam(saParamValues[i], icaParamLengths[i]);
                }
                else
                {
                    rpcParam = new RPCParam(saParamValues[i], icaParamLengths[i], icaParamUsages[i]);
                }
                System.arraycopy(rpcParam.baParam, 0, baSendBuffer, index, rpcParam.baParam.length);
                index += rpcParam.baParam.length;
            }
            // After every part is copied, ToBytes.fromInt writes the full size, including the
            // header, into bytes 0 to 3, replacing whatever setRequestLength(0) left there.
            iLength = index;

            // Fill in the length of the request.
            ToBytes.fromInt(baSendBuffer, 0, iLength);

            if (!bBeQuiet) log.log(sLogClassName + "program: " + "Make an attempt to remotely start the program " + sPgmName + " in library " + sLibName);
            bOk = sendData(baSendBuffer, 0, iLength);

            if (bOk)
            {
                // Complete with reading
                RCFunctionHdr replyHeader = new RCFunctionHdr();
                // Uses the same reply framing as command: the header's first int minus 20 is the
                // body size.
                bOk = JPSP.read(insRC, replyHeader.baHeader, 0, 20, null);
                if (bOk)
                {
                    int iReplyLength = FromBytes.toInt(replyHeader.baHeader, 0);
                    iReplyLength -= 20;
                    baReply = new byte[iReplyLength];
                    bOk = JPSP.read(insRC, baReply, 0, iReplyLength, null);
                }
                else
                {
                    // This failure message goes to standard output even in quiet mode.
                    System.out.println(sLogClassName + "program: " + "JPSP.read failure");
                }
            }

            if (bOk)
            {
                if (!bBeQuiet) printRPCReply(baReply);
            }
        }
        catch(Exception e)
        {
            if (!bBeQuiet)
            {
                log.log(sLogClassName + "program: " + e.toString());
                log.log("Socket timeout = " + client.getSocketTimeOut());
                StackTraceElement stkTrace[] = e.getStackTrace();
                for (int ix = 0; ix < stkTrace.length; ix++)
                {
                    log.log("   " + stkTrace[ix].toString());
                }
            }
            bOk = false;
        }

        // On failure the partial reply is discarded. getResultCode maps the resulting null to -1.
        if (!bOk) baReply = null;
        return baReply;
    }
    /**
     * Calls USRISEXIST in sLibName with the user name (10 bytes), one blank byte and ten blanks.
     * It returns getResultCode with iCount 1: the low four bits of the first data byte of the
     * second 0x1103 reply entry, or -1 when the call fails or that entry is missing.
     */
    public int pgmUsrIsExist(String sLibName, String sUserName)
    {
        String[] param = new String[3];
        int[]    len   = new int[3];
        int rc;

        param[0] = sUserName;
        len[0]   = 10;
        param[1] = " ";
        len[1]   = 1;
        param[2] = "          ";
        len[2]   = 10;

        rc = getResultCode(1,program("USRISEXIST", sLibName, param, len, null));
        return rc;
    }
    /**
     * Like pgmUsrIsExist, but it also passes the password as a 10-byte parameter and reads the
     * third 0x1103 entry, iCount 2, because one more parameter comes before the 1-byte one.
     */
    public int pgmUsrCreate(String sLibName, String sUserName, String sPasswd)
    {
        String[] param = new String[4];
        int[]    len   = new int[4];
        int rc;

        param[0] = sUserName;
        len[0]   = 10;
        param[1] = sPasswd;
        len[1]   = 10;
        param[2] = " ";
        len[2]   = 1;
        param[3] = "          ";
        len[3]   = 10;

        rc = getResultCode(2,program("USRCREATE", sLibName, param, len, null));
        return rc;
    }
    /**
     * Same parameter layout and result rule as pgmUsrIsExist, but it calls USRDELETE.
     */
    public int pgmUsrDelete(String sLibName, String sUserName)
    {
        String[] param = new String[3];
        int[]    len   = new int[3];
        int rc;

        param[0] = sUserName;
        len[0]   = 10;
        param[1] = " ";
        len[1]   = 1;
        param[2] = "          ";
        len[2]   = 10;

        rc = getResultCode(1,program("USRDELETE", sLibName, param, len, null));
        return rc;
    }
    /**
     * Opens a user list by calling QGYOLAUS in library QGY with eight parameters. Usage 2 marks
     * the receiver and resume key, which come back as output entries. Int arguments are built with
     * ToBytes.fromInt and turned into strings through ToAscii. It returns -1 when the call fails
     * or fewer than 99 users came back. Otherwise it returns the record number to resume from,
     * such as 100 after 99 records.
     */
    public int startUsrList()
    {
        String[] param        = new String[8];
        int[]    len          = new int[8];
        int[]    paramUsage   = new int[8];
        byte baLen[]          = new byte[4];
        int rc;
        int iRecNumReturned;
        int iRecLength        = 62;                  // record length
        int iMaxUsers         = 99;

        sLogHeader = sLogClassName + "startUsrList: ";

        param[0] = "";
        // 6138 equals 99 × 62, so the receiver holds exactly iMaxUsers records of iRecLength
        // bytes.
        len[0]   = 6138;
        paramUsage[0] = 2;

        ToBytes.fromInt(baLen, 0, 6138);
        param[1] = new String(ToAscii.fromByteArray(baLen));
	    len[1]   = 4;
        paramUsage[1] = 1;

        param[2] = "";                               // Resume Key
        len[2]   = 80;
        paramUsage[2] = 2;

        ToBytes.fromInt(baLen, 0, iMaxUsers);
        param[3] = new String(ToAscii.fromByteArray(baLen));       // Max Users
        len[3]   = 4;
        paramUsage[3] = 1;

        param[4] = "AUTU0150";                       // Format
        len[4]   = 8;
        paramUsage[4] = 1;

        param[5] = "*USER     ";                     // Class
        len[5]   = 10;
        paramUsage[5] = 1;

        param[6] = "*NONE     ";                     // Group Profile
        len[6]   = 10;
        paramUsage[6] = 1;

        param[7] = "";                               // Error Code
        len[7]   = 4;
        paramUsage[7] = 3;

        byte[] baReturnArray = program("QGYOLAUS", "QGY", param, len, paramUsage);
        rc = getResultCode(1,baReturnArray);

        if (rc == 0)
        {
            //  Get the number of users returned from the call to QGYOLAUS
            iRecNumReturned = FromBytes.toInt(getOutputParameter(baReturnArray, 1), 4);
            // The count is the int at offset 4 of reply entry 1, where entries are counted across
            // messages and parameters.
            if (!bBeQuiet) log.log(sLogHeader + "Number of users recieved: " + String.valueOf(iRecNumReturned));

            // Get the users table from the call to QGYOLAUS
            String sdata = new String(ToAscii.fromByteArray(getOutputParameter(baReturnArray, 0)));

            // Put the list of users into an Array of Strings
            String saResultList[] = new String[iRecNumReturned];
            // Each record's first 10 characters are taken as the user name. The loop also stops
            // when a full 62-character record no longer fits, so a short receiver never causes an
            // out-of-range substring.
            int h = 0;
            for (int i = 0; ((i < iRecNumReturned) && (h + iRecLength <= sdata.length())); i = i + 1, h = h + iRecLength)
            {
                saResultList[i] = sdata.substring(h, h + 10);
                if (!bBeQuiet) log.log(sLogHeader + "User#" + String.valueOf(i) + ": " + saResultList[i]);
            }

            // A full page of 99 means more records may remain, so record 100 is returned as the
            // next starting point.
            if (iMaxUsers > iRecNumReturned)
               return -1;
            else
               return iRecNumReturned + 1;
        }
        return -1;
    }
    /**
     * Fetches the next page of up to 99 records from QGYGTLE in QGY, starting at record iRrn, into
     * the same 6138-byte receiver. It returns iRrn plus the count returned while that is below the
     * total the host reports, and -1 when the end is reached or the call fails. For example, iRrn
     * 100 with 99 returned and a total of 250 gives 199, while a total of 150 gives -1.
     */
    public int getMoreUesers(int iRrn)
    {
        String[] param        = new String[7];
        int[]    len          = new int[7];
        int[]    paramUsage   = new int[7];
        byte baLen[]          = new byte[4];
        int iRecTotal;
        int iRecNumReturned;
        int rc;
        int iRecLength        = 62;                  // record length

        sLogHeader = sLogClassName + "getMoreUesers: ";

        param[0] = "";
        len[0]   = 6138;
        paramUsage[0] = 2;

        // Length of the receiver variable (6138).
        baLen[0] = (byte) 0;
        // baLen is reused below, so each later parameter depends on the bytes left by the one
        // before it.
        baLen[1] = (byte) 0;
        baLen[2] = (byte) 23;
        baLen[3] = (byte) 250;
        param[1] = new String(ToAscii.fromByteArray(baLen));
        len[1]   = 4;
        paramUsage[1] = 1;

        baLen[0] = (byte) 0;
        baLen[1] = (byte) 0;
        baLen[2] = (byte) 0;
        baLen[3] = (byte) 1;
        param[2] = new String(ToAscii.fromByteArray(baLen));
        len[2]   = 4;
        paramUsage[2] = 1;

        param[3] = "";                               // Resume Key
        len[3]   = 80;
        paramUsage[3] = 2;

        // Only the last byte changes, leaving 0,0,0,99 from the previous value, the same 99 used
        // as iMaxUsers in startUsrList.
        baLen[3] = (byte) 99;
        param[4] = new String(ToAscii.fromByteArray(baLen));
        len[4]   = 4;
        paramUsage[4] = 1;

        ToBytes.fromInt(baLen, 0, iRrn);
        param[5] = new String(ToAscii.fromByteArray(baLen));   // Resume Record
        len[5]   = 4;
        paramUsage[5] = 1;

        ToBytes.fromInt(baLen, 0, 0);
        param[6] = new String(ToAscii.fromByteArray(baLen));   // Error Code
        len[6]   = 4;
        paramUsage[6] = 3;

        byte[] baReturnArray = program("QGYGTLE", "QGY", param, len, paramUsage);
        rc = getResultCode(1,baReturnArray);

        if (rc == 0)
        {
             // Get Total Amount Users
             byte[] baResumeInformation = getOutputParameter(baReturnArray, 1);

             // Get total number of users
             iRecTotal = FromBytes.toInt(baResumeInformation, 0);

             // Get number of users returned
             iRecNumReturned = FromBytes.toInt(baResumeInformation, 4);

             // The total is the int at offset 0 and the count returned is the int at offset 4 of
             // reply entry 1.
             if (!bBeQuiet)
             {
                log.log(sLogHeader + "Total number of users: " + String.valueOf(iRecTotal));
                log.log(sLogHeader + "Number of users returned: " + String.valueOf(iRecNumReturned));
             }

             // Get the users table
             String sTableOfUserProfiles = new String(ToAscii.fromByteArray(getOutputParameter(baReturnArray, 0)));

             // Put the list of users into an Array of Strings
             String saResultList[] = new String[iRecNumReturned];
             int h = 0;
             for (int i = 0; ((i < iRecNumReturned) && (h + iRecLength <= sTableOfUserProfiles.length())); i = i + 1, h = h + iRecLength)
             {
                saResultList[i] = sTableOfUserProfiles.substring(h, h + 10);
                if (!bBeQuiet) log.log(sLogHeader + "User#" + String.valueOf(i) + ": " + saResultList[i]);
             }
             // Stops once iRrn plus the count returned reaches the total, so a host that returns
             // no records while below the total repeats the same iRrn.
             if (iRrn + iRecNumReturned >= iRecTotal)
                 return -1;
             else
                 return iRrn + iRecNumReturned;
        }
        return -1;
    }
    /**
     * Pages through the whole list: startUsrList gives the first resume number, then getMoreUesers
     * runs until it returns -1. The users are only logged, and the method always returns 0.
     */
    public int pgmUsrList(String sLibName, String sUserName)
    {
        int iRrn;
        iRrn = startUsrList();
        while (iRrn > 0)
        {
            iRrn = getMoreUesers(iRrn);
        }
        return 0;
    }
    /**
     * Skips the 2-byte return code, reads the entry count, then walks the entries, reading each
     * 4-byte length and the 2-byte code after it. Entries with code 0x1103 are counted from 0. At
     * the iCount-th one, it returns the low four bits of the byte 12 bytes into that entry, so
     * 0xF3 gives 3. Every other entry is skipped by its length, and -1 means a null buffer or no
     * such entry.
     */
    public int getResultCode(int iCount, byte[] baBuffer)
    {
        if (baBuffer != null)
        {
            int iIndex = 0;
            short sNumParams;
            short sCallParCode;

            iIndex += 2;
            sNumParams = FromBytes.toShort(baBuffer, iIndex);
            iIndex += 2;

            int iMessageCount = 0, i = 0;
            for (i=0; i < sNumParams; i++)
            {
                int iParameterLength = FromBytes.toInt(baBuffer, iIndex);
                sCallParCode = FromBytes.toShort(baBuffer, iIndex + 4);
                if (sCallParCode == 0x1103)
                {
                    if (iMessageCount == iCount)
                    {
                        iIndex += 12;
                        return (baBuffer[iIndex] & 0x0F) ;
                    }
                    iMessageCount++;
                    iIndex += iParameterLength;
                }
                else
                {
                    iIndex += iParameterLength;
                }
            }
            if (i >= sNumParams) return -1;
        }
        else
        {
            return -1;
        }
        return -1;
    }
    /**
     * Walks a command reply. It skips 2 bytes and reads the message count. For each message it
     * skips a 4-byte length and a 2-byte code, then printMessage logs the message and returns the
     * next offset. A truncated reply throws inside, which gives false; command ignores this
     * result.
     */
    protected boolean printReply(byte[] baMessage)
    {
        boolean bOk = true;
        try
        {
            short sVal;
            int iVal, index;
            index = 0;
            index += 2;
            short sNumberOfMessages = FromBytes.toShort(baMessage, index); index += 2;

            for (int i = 0; i < sNumberOfMessages; i++)
            {
                iVal = FromBytes.toInt(baMessage, index); index += 4;
                sVal = FromBytes.toShort(baMessage, index); index += 2;
                index = printMessage(baMessage, index);
            }
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    /**
     * Returns the offset just past a message starting at index, using the same layout as
     * printMessage. For a skipped-field length of 0 and a text length of 40 at index 100, it
     * returns 100 + 31 + 4 + 40 = 175.
     */
    protected int getMessageLength(byte[] baMessage, int index)
    {
        short sVal;

        index += 7;
        index += 2;
        index += 2;
        index += 10;
        index += 10;
        sVal = FromBytes.toShort(baMessage, index); index += 2;
        short sLengthOfText = FromBytes.toShort(baMessage, index);
        index += 2;
        index += sVal + sLengthOfText;
        return index;
    }
    /**
     * Logs one message and returns the offset after it. The message ID, type, file and library are
     * fixed-size fields converted through ToAscii, and the type's two characters are mapped to a
     * label, with unmatched codes shown as "Unknown". getMessageLength walks the same layout, so
     * any layout change must be made in both.
     */
    protected int printMessage(byte[] baMessage, int index)
    {
        String sVal;
        byte[] baVal = new byte[7];
        System.arraycopy(baMessage, index, baVal, 0, baVal.length);
        index += baVal.length;
        sLogHeader = sLogClassName + "printMessage: ";
        if (!bBeQuiet) log.log(sLogHeader + "Message ID="  + new String(ToAscii.fromByteArray(baVal)));
        baVal = new byte[2];
        System.arraycopy(baMessage, index, baVal, 0, baVal.length);
        index += baVal.length;
        sVal = new String(ToAscii.fromByteArray(baVal));
        String sMessageType=null;
        if (sVal.equals("01")) {sMessageType = "Completion";}
        else if (sVal.equals("02")) {sMessageType = "Diagnostic";}
        else if (sVal.equals("04")) {sMessageType = "Informational";}
        else if (sVal.equals("05")) {sMessageType = "Inquiry";}
        else if (sVal.equals("06")) {sMessageType = "Sender's copy";}
        else if (sVal.equals("08")) {sMessageType = "Request";}
        else if (sVal.equals("10")) {sMessageType = "Request with prompting";}
        else if (sVal.equals("14")) {sMessageType = "Notify";}
        else if (sVal.equals("15")) {sMessageType = "Escape";}
        else if (sVal.equals("21")) {sMessageType = "Reply, not validity checked";}
        else if (sVal.equals("22")) {sMessageType = "Reply, validity checked";}
        else if (sVal.equals("23")) {sMessageType = "Reply, message default used";}
        else if (sVal.equals("24")) {sMessageType = "Reply, system default used";}
        else if (sVal.equals("25")) {sMessageType = "Reply, from system reply list";}
        else {sMessageType = "Unknown";}

        if (!bBeQuiet)
        {
            log.log(sLogHeader + "Message type=" + sMessageType);
            // The severity is only logged in verbose mode, but the index advances past it either
            // way, so the parsing does not depend on bBeQuiet.
            log.log(sLogHeader + "Message severity=" + FromBytes.toShort(baMessage, index));
        }
        index += 2;
        baVal = new byte[10];
        System.arraycopy(baMessage, index, baVal, 0, baVal.length);
        index += baVal.length;
        sVal = new String(ToAscii.fromByteArray(baVal));
        if (!bBeQuiet) log.log(sLogHeader + "Message file=" + sVal);
        baVal = new byte[10];
        System.arraycopy(baMessage, index, baVal, 0, baVal.length);
        index += baVal.length;
        sVal = new String(ToAscii.fromByteArray(baVal));
        if (!bBeQuiet)
        {
            log.log(sLogHeader + "Message library=" + sVal);
        }
        short sLength = FromBytes.toShort(baMessage, index);
        index += 2;
        short sLengthOfText = FromBytes.toShort(baMessage, index);
        index += 2;
        // Skips a field of sLength bytes that sits before the message text and is not logged.
        index += sLength;
        baVal = new byte[sLengthOfText];
        System.arraycopy(baMessage, index, baVal, 0, baVal.length);
        sVal = new String(ToAscii.fromByteArray(baVal));
        if (!bBeQuiet) log.log(sLogHeader + "Message=" + sVal);
        return index + sLengthOfText;
    }
    /**
     * Logs a program reply: the return code and entry count, then each entry. Entries with code
     * 0x1102 are messages passed to printMessage; all others are parameters passed to
     * printParameter. Parse errors give false, and program ignores the result.
     */
    protected boolean printRPCReply(byte[] baMessage)
    {
        boolean bOk = true;
        sLogHeader = sLogClassName + "printRPCReply: ";

        try
        {
            int iVal, index;
            index = 0;
            short sReturnCode = FromBytes.toShort(baMessage, index); index += 2;
            short sNumberOfMsg = FromBytes.toShort(baMessage, index); index += 2;

            if (sReturnCode == 0)
            {
                if (!bBeQuiet) log.log(sLogHeader + "Host has send the following reply: " + "Return code=" + sReturnCode + ", Number of output parameters=" + sNumberOfMsg);
            }
            else
            {
                if (!bBeQuiet) log.log(sLogHeader + "Host has send the following reply: " + "Return code=" + sReturnCode + ", Number of messages=" + sNumberOfMsg);
            }

            for (int i = 0; i < sNumberOfMsg; i++)
            {
                iVal = FromBytes.toInt(baMessage, index); index += 4;
                short sRPCRepParCode = FromBytes.toShort(baMessage, index);   index += 2;
                if(sRPCRepParCode == 0x1102)
                {
                    index = printMessage(baMessage, index);
                }
                else
                {
                    String sParameterNumber = Integer.toString(i);
                    if (!bBeQuiet) log.log(sLogHeader + "Parameter #" + sParameterNumber);
                    index += printParameter(baMessage, index);
                }
            }
        }
        catch (Exception e)
        {
            bOk = false;
        }
        return bOk;
    }
    /**
     * Reads a 4-byte length and a 2-byte usage at index, logs usage 2 as output and any other
     * value as input/output, then logs the value converted through ToAscii. It returns length + 6,
     * the size including this prefix; for example, a length of 10 returns 16.
     */
    public int printParameter(byte[] baParam, int index)
    {
        sLogHeader = sLogClassName + "printParameter: ";

        int iParameterLength = FromBytes.toInt(baParam, index); index += 4;
        short iUsage = FromBytes.toShort(baParam, index); index += 2;

        if (!bBeQuiet)
        {
            log.log(sLogHeader + "Parameter length=" + Integer.toString(iParameterLength));
            if (iUsage == 2)
            {
                log.log(sLogHeader + "Usage: Output parameter");
            }
            else
            {
                log.log(sLogHeader + "Usage: Input/Output parameter");
            }
        }
        byte[] baVal = new byte[iParameterLength];
        System.arraycopy(baParam, index, baVal, 0, baVal.length);
        baVal = ToAscii.fromByteArray(baVal);
        if (!bBeQuiet) log.log(sLogHeader + "Value=" + new String(baVal));
        return iParameterLength + 6;
    }
    /**
     * Gives the same size as printParameter without logging; a stored length of 4 returns 10.
     */
    public int getParameterLength(byte[] baParam, int index)
    {
        int iParameterLength = FromBytes.toInt(baParam, index); index += 4;
        return iParameterLength + 6;
    }
    /**
     * Counts messages and parameters together from 0 and returns the offset just after the target
     * entry's 4-byte length and 2-byte code, where a parameter's own length and usage begin. It
     * returns -1 when the index is beyond the count or parsing throws. For example, if entry 0 is
     * a 10-byte parameter, entry 1 is found at 32: the walk reaches 4, then 10, then 26 after 16
     * bytes, then 32.
     */
    public int getParameterOffset(byte[] baAllParams, int iParamNumber)    // iParamNumber = parameter index number
    {
        int iNumParams;
        short sRPCRepParCode;
        int iVal;
        int iParamOffset;
        int i;

        try
        {
            iParamOffset = 0;
            iParamOffset += 2;                                                                  // Return Code
            iNumParams = FromBytes.toShort(baAllParams, iParamOffset); iParamOffset += 2;       // Number Params
            if (iNumParams <= iParamNumber)
            {
                return -1;
            }
            for(i = 0; i < iNumParams; i++)
            {
                iVal = FromBytes.toInt(baAllParams, iParamOffset); iParamOffset += 4;
                sRPCRepParCode = FromBytes.toShort(baAllParams, iParamOffset);   iParamOffset += 2;
                if (i == iParamNumber)
                {
                    return iParamOffset;
                }
                if(sRPCRepParCode == 0x1102)
                {
                    iParamOffset = getMessageLength(baAllParams, iParamOffset);
                }
                else
                {
                    iParamOffset += getParameterLength(baAllParams, iParamOffset);
                }
            }
            return -1;
        }
        catch (Exception e)
        {
            return -1;
        }
    }
    /**
     * Returns a copy of the value of entry iParamNumber only when its usage is 2. It returns null
     * when the entry does not exist or has any other usage. With the entry found at 32, the value
     * is copied starting at offset 38.
     */
    public byte[] getOutputParameter(byte[] baAllParams, int iParamNumber)
    {
        //iParamNumber starts with 0
        int iParamOffset = getParameterOffset(baAllParams, iParamNumber);
        if (iParamOffset < 0) return null;
        int iParameterLength = FromBytes.toInt(baAllParams, iParamOffset); iParamOffset += 4;
        short iUsage = FromBytes.toShort(baAllParams, iParamOffset); iParamOffset += 2;
        if (iUsage != 2)
        {
            return null;
	    }
        else
        {
            byte[] baValue = new byte[iParameterLength];
            System.arraycopy(baAllParams, iParamOffset, baValue, 0, baValue.length);
            return baValue;
        }
    }
    /**
     * Sends a bare 20-byte header with request ID 0x1004 and zero lengths, then closes the client
     * even if the send failed. An exception, including one from close, gives false.
     */
    public boolean end()
    {
        boolean bOk = true;

         try
         {
             funcHdr.setRequestID((short)0x1004);
             funcHdr.setTemplateLength((short)0);
             funcHdr.setRequestLength(0);
             bOk = sendData(funcHdr.baHeader, 0, 20);
             client.close();
        }
        catch(Exception e)
        {
            bOk = false;
        }

        return bOk;
    }
}
