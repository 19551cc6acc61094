/*
 * Opens one connection to a proxy, either a plain socket or one made through JTNSSLClient
 * depending on the static bSSLFlag, and sends opcode-tagged requests over it. Each request method
 * builds a JPSPSendRequest with its opcode and this instance's app id, adds its params and passes
 * it to performOperation. performOperation writes the bytes, reads the reply header into repHdr
 * and then reads that reply's params. The static user, proxy address, port and client ID must be
 * set before construction or before the request that sends them. repHdr holds only the latest
 * reply header, which logCC reports.
 */
package com.fenrelia.JPSPClient;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.JPSP.JPSPParamCheckLicense;
import com.fenrelia.JPSP.JPSPParamClientID;
import com.fenrelia.JPSP.JPSPParamDestProfile;
import com.fenrelia.JPSP.JPSPParamDirName;
import com.fenrelia.JPSP.JPSPParamFileExists;
import com.fenrelia.JPSP.JPSPParamHostName;
import com.fenrelia.JPSP.JPSPParamIPAddress;
import com.fenrelia.JPSP.JPSPParamIPPort;
import com.fenrelia.JPSP.JPSPParamProfileName;
import com.fenrelia.JPSP.JPSPParamProfileText;
import com.fenrelia.JPSP.JPSPParamProfileWriteMode;
import com.fenrelia.JPSP.JPSPParamSessionName;
import com.fenrelia.JPSP.JPSPParamUserName;
import com.fenrelia.blog.BLog;
import com.fenrelia.jtnsslclient.JTNSSLClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class JPSPClient extends Throwable implements JPSPAppInterface {
	/**
	 * Shared by every instance; sent as the user name param by the group list, profile and
	 * connection requests.
	 */
	public static String sUser;
	public static String sProxyIP;
	public static short isProxyPort;
	public static short isSSLProxyPort;
	/**
	 * Shared by every instance; sent only by getAS400Connection as its first param.
	 */
	public static double dClientID;

	/**
	 * Read only in the constructor, so a change affects connections opened afterwards, not
	 * existing ones.
	 */
	public static boolean bSSLFlag = false;

	protected Socket sock;
	public OutputStream outp;
	public InputStream inp;
	protected byte bAppID;
	protected BLog blog;

	protected JTNSSLClient sslClient;

	/**
	 * Header of the most recent reply; null until the first performOperation completes its header
	 * read.
	 */
	protected JPSPHeaderResponse repHdr;

	public JPSPClient(byte bAppID, ResourceBundle resMsg, BLog blog) 
		throws IOException {
		this.blog = blog;

		// With no bundle given, the English bundle is loaded, and the default-locale bundle is
		// tried if that fails. JPSP.resMsg is static, so each construction replaces the messages
		// for all JPSP users.
		if (resMsg == null)
			try {
			JPSP.resMsg = ResourceBundle.getBundle("com.fenrelia.Resources.JPSPResources.JPSPMsg", Locale.ENGLISH);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("JPSP.resMsg = ResourceBundle.getBundle(" +
								   Locale.getDefault().toString() + ")");
				JPSP.resMsg = ResourceBundle.getBundle("com.fenrelia.Resources.JPSPResources.JPSPMsg", 
													   Locale.getDefault());
			}
		else
			JPSP.resMsg = resMsg;

		this.bAppID = bAppID;

		if (bSSLFlag == false)
		{
			sslClient = null;

			try
			{
				// the port is kept in 16 bits: read it unsigned
				sock = new Socket(sProxyIP, isProxyPort & 0xFFFF);
				outp = sock.getOutputStream();
				inp = sock.getInputStream();
			}
			catch (IOException ex)
			{
				if (blog != null)
					blog.messageB("JPSPClient",
								  "JPSPClient",
								  JPSP.resMsg.getString("IDS_JPSP_CONNECT_PROXY_FAILED"));

				// Rethrown after logging, so a failed connect leaves the caller with no usable
				// client.
				throw ex;
			}
		}

		else
		{
			sslClient = new JTNSSLClient();

			if (sslClient == null)
			{
				System.out.println("JPSPClient: sslClient == null");
				if (blog != null)
					blog.messageB("JPSPClient", "JPSPClient",
								  "Cannot initiate sslClient");
			}

			// connect reports failure by returning false, which is turned into an IOException
			// after logging.
			if (sslClient.connect(sProxyIP, isProxyPort & 0xFFFF, false, null, null) == false)
			{
				if (blog != null)
					blog.messageB("JPSPClient", "JPSPClient",
								  JPSP.resMsg.getString("IDS_JPSP_CONNECT_PROXY_FAILED"));

				throw new IOException();
			}

			// The socket is kept in SSL mode too, so setSocketTimeOut, getSocketTimeOut and close
			// work the same in both modes.
			sock = sslClient.getSocket();

			outp = sslClient.getOutputStream();
			inp = sslClient.getInputStream();
		}

		repHdr = null;
	}

	public void setSocketTimeOut(int iTimeOut)
	{
		try
		{
			// Timeout in milliseconds for blocking reads on the reply stream, where 0 means wait
			// forever. Failures are only printed.
			sock.setSoTimeout(iTimeOut);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isSocketError()
	{
		return (true);
	}

	public int getSocketTimeOut()
	{
		try
		{
			return (sock.getSoTimeout());
		}
		catch (Exception e)
		{
			// -1 tells the caller the timeout could not be read, for example after the socket is
			// closed.
			return (-1);
		}
	}

	/**
	 * Builds the reply around the header just read and reads its params from inp. The boolean from
	 * retrieveData is dropped, so on a read failure the caller sees only the params parsed up to
	 * that point.
	 */
	public JPSPGetReply restoreReply() {
		JPSPGetReply get = new JPSPGetReply(repHdr);
		get.retrieveData(inp, blog);

		return get;
	}

	public JPSPGetReply getSessionName(String sName) 
		throws IOException {
		JPSPSendRequest req = null;
		// Opcode 6 carries only the session name param and no user name.
		req = new JPSPSendRequest((byte) 6, bAppID);
		req.addParam(new JPSPParamSessionName(sName));

		return performOperation(req);
	}

	public JPSPGetReply getGroupsList() 
		throws IOException {
		JPSPSendRequest req = null;
		req = new JPSPSendRequest((byte) 10, bAppID);
		req.addParam(new JPSPParamUserName(sUser));

		return performOperation(req);
	}

	public JPSPGetReply getFilesList(String sGroup) 
		throws IOException {
		JPSPSendRequest req = null;

		req = new JPSPSendRequest((byte) 11, bAppID);
		req.addParam(new JPSPParamDirName(sGroup));

		return performOperation(req);
	}

	public JPSPGetReply getProfileList() 
		throws IOException {
		JPSPSendRequest req = null;

		req = new JPSPSendRequest((byte) 1, bAppID);
		req.addParam(new JPSPParamUserName(sUser));

		return performOperation(req);
	}

	public JPSPGetReply getProfile(String sProfileName) 
		throws IOException {
		JPSPSendRequest req = null;

		req = new JPSPSendRequest((byte) 2, bAppID);
		req.addParam(new JPSPParamUserName(sUser));
		req.addParam(new JPSPParamProfileName(sProfileName));

		return performOperation(req);
	}

	public JPSPGetReply saveFile(String fileName, ByteArrayOutputStream baos) 
		throws IOException {
		JPSPSendRequest req = null;

		// Opcode 9 sends the file name in a profile name param and the stream's current bytes as
		// profile text.
		req = new JPSPSendRequest((byte) 9, bAppID);
		req.addParam(new JPSPParamUserName(sUser));
		req.addParam(new JPSPParamProfileName(fileName));
		req.addParam(new JPSPParamProfileText(baos.toByteArray()));

		return performOperation(req);
	}

	public JPSPGetReply saveProfile(String sProfileName, Properties contents) 
		throws IOException {
		JPSPSendRequest req = null;

		// The properties are serialized in Properties.store format into memory. If store fails,
		// whatever was written so far is sent.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			contents.store(baos, null);
		} catch (Exception e) {
		}

		req = new JPSPSendRequest((byte) 3, bAppID);
		req.addParam(new JPSPParamUserName(sUser));
		req.addParam(new JPSPParamProfileName(sProfileName));
		req.addParam(new JPSPParamProfileText(baos.toByteArray()));

		return performOperation(req);
	}

	public JPSPGetReply deleteProfile(String sProfileName) 
		throws IOException {
		JPSPSendRequest req = null;

		req = new JPSPSendRequest((byte) 5, bAppID);
		req.addParam(new JPSPParamUserName(sUser));
		req.addParam(new JPSPParamProfileName(sProfileName));

		return performOperation(req);
	}

	public JPSPGetReply existsFile(String fileName) 
		throws IOException {
		JPSPSendRequest req = null;

		req = new JPSPSendRequest((byte) 8, bAppID);
		req.addParam(new JPSPParamFileExists(fileName));

		return performOperation(req);
	}

	public JPSPGetReply copyProfile(String sSourceProfileName, String sDestinationProfileName, boolean bReplaceProfile) 
		throws IOException {
		JPSPSendRequest req = null;
		req = new JPSPSendRequest((byte) 7, bAppID);
		req.addParam(new JPSPParamProfileName(sSourceProfileName));
		req.addParam(new JPSPParamDestProfile(sDestinationProfileName));
		// The write-mode param is sent only when not replacing: the destination must not exist.
		if (!bReplaceProfile)
			req.addParam(new JPSPParamProfileWriteMode());

		return performOperation(req);
	}

	public JPSPGetReply getAS400Connection(String sHostName, 
										   String sRouteName,
										   short isPort, 
										   boolean bQueryLicenseProduct) 
		throws IOException {
		JPSPSendRequest req = null;

		// Params go out in this order: client ID, route as IP address, port, user, host, then the
		// license flag.
		req = new JPSPSendRequest((byte) 4, bAppID);
		req.addParam(new JPSPParamClientID(dClientID));
		req.addParam(new JPSPParamIPAddress(sRouteName));
		req.addParam(new JPSPParamIPPort(isPort));
		req.addParam(new JPSPParamUserName(sUser));
		req.addParam(new JPSPParamHostName(sHostName));

		// The license query is sent as the text "1" or "0", so this request always carries the
		// param.
		if (bQueryLicenseProduct) {
			req.addParam(new JPSPParamCheckLicense("1"));
		} else {
			req.addParam(new JPSPParamCheckLicense("0"));
		}

		return performOperation(req);
	}

	protected JPSPGetReply performOperation(JPSPSendRequest req) 
		throws IOException {
		// The whole request is written before any reply byte is read. The header read then blocks
		// until the reply arrives or the socket timeout expires.
		outp.write(req.toBytes());
		repHdr = new JPSPHeaderResponse(inp, blog);

		return restoreReply();
	}

	public void logCC() {
		String sResId = null;
		// Maps the latest reply's completion code to a message key and logs it. For example, code
		// 35 logs IDS_PROFILE_ALREADY_EXISTS, code 0 logs nothing and any unlisted code logs
		// IDS_UNKNOWN. repHdr must be set, so call this only after a request.
		switch (repHdr.getComplCode()) {
		case 0:
			break;
		case 1:
			sResId = "IDS_INVALID_REQUEST";
			break;
		case 16:
			sResId = "IDS_PERIOD_EXPIRED";
			break;
		case 17:
			sResId = "IDS_MAXUSERS_EXCEEDED";
			break;
		case 32:
			sResId = "IDS_FAILED_TO_SAVE_PROFILE";
			break;
		case 33:
			sResId = "IDS_FAILED_TO_DELETE_PROFILE";
			break;
		case 34:
			sResId = "IDS_EMPTY_PROFILE_LIST";
			break;
		case 35:
			sResId = "IDS_PROFILE_ALREADY_EXISTS";
			break;
		case 48:
			sResId = "IDS_UNKNOWN_HOST";
			break;
		case 49:
			sResId = "IDS_UNKNOWN_ROUTE";
			break;
		case 50:
			sResId = "IDS_CONNECTION_REFUSED_BY_HOST";
			break;
		case 51:
			sResId = "IDS_IO_EXCEPTION";
			break;
		default:
			sResId = "IDS_UNKNOWN";
			break;
		}

		if ((sResId != null) && (blog != null)) {
			blog.messageB("JPSPClient", "logCC", 
						  JPSP.resMsg.getString(sResId));
		}
	}

	public void close() 
		throws IOException {
		// Both streams are closed before the socket they belong to.
		outp.close();
		inp.close();
		sock.close();
	}
}
