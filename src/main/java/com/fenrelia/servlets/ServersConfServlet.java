/*
 * Serves the pages that view and edit server settings (HTTP, proxy, SSL and server security) and
 * writes submitted values back to disk. Each request names an action code in txtAction and a page
 * key in hdnID. doGet looks the key up in HCurrentObjects and, on a miss, loads a fresh
 * JTNServersData from Servers.Jtn, so later requests with the same key edit one cached copy. Load
 * actions print a script header of JavaScript variables; the HTTP, proxy and SSL save actions copy
 * form fields into the cached data, write it out and drop the entry. A matching htmc template is
 * then appended and the writer closed, while error pages come from errorProcessing or errorEnd.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.ServerSecurityData;
import com.fenrelia.Servers.ServerSecurityInfo;
import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;
import com.fenrelia.utils.StringUtils;
import com.fenrelia.utils.Useful;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServersConfServlet extends HttpServlet
{
	/**
	 * Action codes sent in the txtAction parameter and parsed with Integer.parseInt in doGet; 0 to
	 * 6 load the main page, save a section or cancel, while 21 to 24 open one section's property
	 * page.
	 */
	public static final int LOAD              = ( 0);
	public static final int OK_SSL            = ( 1);
	public static final int OK_PROXY          = ( 3);
	public static final int OK_HTTP           = ( 4);
	public static final int CANCEL            = ( 5);  
	public static final int OK_SERVER_SECURITY  = ( 6);
	public static final int LOAD_HTTP         = (21);
	public static final int LOAD_PROXY        = (22);
	public static final int LOAD_SSL          = (23);
	public static final int LOAD_SERVER_SECURITY = (24);

	/**
	 * Base names of the templates appended after the switch in doGet: actName is set to one of
	 * these and read as htmc/<name>.htmc, so LOAD_HTTP reads htmc/http_prop.htmc.
	 */
	public static final String SERVERS_CONF = "SERVERS_CONF";
	public static final String HTTP_PROP    = "http_prop";
	public static final String PROXY_PROP   = "proxy_prop";
	public static final String SSL_PROP     = "ssl_prop";
	public static final String SEC_PROP     = "sec_prop";

	/**
	 * Base names of scripts the error pages include as /js/<name>.js; errorMessage and errorEnd
	 * build that path from the value passed as sErr.
	 */
	static final String MSG_ERROR             = "erroralert";
	static final String MSG_ERROR_LIMIT_TIME  = "errortime";
	static final String MSG_ERROR_FILE        = "errorserverfile";
	static final String MSG_SAVED             = "savedalert";

	public static final String PARAM_AS400 = "b400";

	private static final String PARAM_RESTRICT_IP_ACCESS = "bRestrictIPAccess";
	private static final String PARAM_REMOTE_ADMIN = "bRemoteAdmin";

	private static final String PARAM_ON = "ON";
	private static final String PARAM_OFF = "OFF";

	/**
	 * Maps each hdnID value to the PersistentData wrapping that page's JTNServersData. One servlet
	 * instance serves all requests, so this table is shared across them; Hashtable synchronizes
	 * each single get, put or remove, not the sequences of them in doGet.
	 */
	private Hashtable  HCurrentObjects;

	static final String MSG_ERROR_GENERAL      = "HTML file not found on server";

	/**
	 * Static, so shared by every instance. bWin95 is set in init. b400 is rewritten on every
	 * LOAD_HTTP and server security load and is later read by saveServerSecurityProperties as the
	 * default for remote admin, so it stays false until one of those loads has run.
	 */
	static boolean bWin95 = false;
	static boolean b400 = false;
	/**
	 * Encoding table from StringUtils.getEncodingList, loaded in init and used only by
	 * printEncodings.
	 */
	private Properties pEncoding;
	private ServerSecurityInfo serverSecInfo = null;

	/**
	 * Caches the server security info, creates the per-page table, sets bWin95 and loads the
	 * encoding list. The container must pass an HttpServletConfig here, since the cast otherwise
	 * throws ClassCastException.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);

		this.serverSecInfo = ((HttpServletConfig) config).getserverSecInfo();


		HCurrentObjects = new Hashtable();

		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");

		// Matches any os.name containing 95, or one containing NT whose os.version contains 5.0;
		// for example Windows NT with version 5.0 sets the flag, which CleanUp then uses to pause
		// before closing.
		if(    (sName.indexOf("95") >= 0)
			|| ( (sName.indexOf("NT") >= 0) && (sVersion.indexOf("5.0") >= 0)) )
		{
			bWin95 = true;
		}

		pEncoding = StringUtils.getEncodingList();
	}

	/**
	 * Flushes and closes the response writer; with bWin95 set it waits 20 ms between flush and
	 * close, and an interrupted sleep is ignored. Setting out to null clears only this parameter,
	 * so callers still hold the closed writer.
	 */
	private void CleanUp(PrintWriter out)
	{
		if(out != null)
		{
			out.flush();
			if (bWin95)
			{
				try{ Thread.sleep(20); }
				catch(Exception e){}
			}
			out.close();
			out = null;
		}
	}

	/**
	 * Routes POST to doGet so form submissions and links share one parameter handling path.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		doGet(req,res);
	}

	/**
	 * Wraps the freshly loaded servers data with the current time, stores it under the page key
	 * (replacing any previous entry for that key) and returns the wrapper.
	 */
	private PersistentData InitHCurrentObjects(JTNServersData ServersData, String IDstring)
	{
		long lTimeOfLastReceive = System.currentTimeMillis();
		PersistentData PersData = new PersistentData(ServersData, lTimeOfLastReceive);
		HCurrentObjects.put(IDstring, PersData);
		return PersData;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Starts empty so the catch below still has a key to pass when hdnID cannot be read.
		String IDstring = "";
		String ServerName = request.getServerName();
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		String actName = null;
		String sTmp;
		JTNServersData ServersData;
		try
		{							  
			// A missing txtAction or hdnID makes getParameterValues return null, and the [0]
			// throws NullPointerException into the catch, which renders the MSG_ERROR page.
			actName = request.getParameterValues("txtAction")[0];
			IDstring = request.getParameterValues("hdnID")[0];
			if(IDstring.equals(""))
			{
				errorProcessing(out, IDstring, false, MSG_ERROR);
				return;
			}
			// Action -1 resets the page: the cached entry is dropped so the lookup below reloads
			// the servers file from disk, and the request then proceeds as LOAD.
			if(actName.equals("-1"))
			{
				if(IDstring.equals(""))
				{
					errorProcessing(out, IDstring, false, MSG_ERROR);
					return;
				}
				actName = String.valueOf(LOAD);
				HCurrentObjects.remove(IDstring);
				actName = String.valueOf(LOAD);
			}

			PersistentData PersData = (PersistentData) HCurrentObjects.get(IDstring);

			// Only result 2 from initialize stops the request here; any other result leaves the
			// new data cached and used.
			if(PersData == null)
			{
				ServersData = new JTNServersData("Servers.Jtn");
				int nRes = ServersData.initialize();
				// 2: servers file could not be opened
				if (nRes == 2)
				{
					errorProcessing(out, IDstring, false, MSG_ERROR_FILE);
					return;
				}
				PersData = InitHCurrentObjects(ServersData, IDstring);
			}
			else
			{
				// On a hit the same cached object is reused and its timestamp refreshed, so edits
				// from earlier requests with this key are kept until a save, cancel or error
				// removes the entry.
				ServersData = (JTNServersData)PersData.getObject();
				PersData.setNewTime();
				HCurrentObjects.put(IDstring, PersData);
			}
		}
		catch (Exception e)
		{
			errorProcessing(out, IDstring, true, MSG_ERROR);
			return;
		}

		if(actName == null)
		{
			errorProcessing(out, IDstring, true, MSG_ERROR);
			return;
		}

		// A non-numeric action makes parseInt throw NumberFormatException, which no catch in this
		// method handles. A number with no case leaves actName as that number, so the template
		// step looks for htmc/<number>.htmc.
		switch (Integer.parseInt(actName))
		{
			case LOAD:
				try
				{
					// Prints the opening of the page and script block plus nID; the SERVERS_CONF
					// template is appended after the switch.
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script language=\"Javascript\"> ");
					actName = String.valueOf(SERVERS_CONF);
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case OK_SSL:
				try
				{
					// saveSSLProperties reads no fields, so this case writes the cached data back
					// unchanged and then drops the cache entry so the next request reloads from
					// disk.
					saveSSLProperties(request, ServersData);
					if (!pressSaveButton(ServersData, ServerName))
					{
						errorProcessing(out, IDstring, true, MSG_ERROR);
						return;
					}
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorProcessing(out, IDstring, true, MSG_ERROR);
					return;
				}
				try
				{
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script language=\"Javascript\"> ");
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
					actName = String.valueOf(SERVERS_CONF);
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case OK_PROXY:
				try
				{
					// A missing required field in saveProxyProperties throws into the catch below,
					// which drops the cache entry; a failed file write reports with MSG_SAVED
					// rather than MSG_ERROR.
					saveProxyProperties(request, ServersData);
					if (!pressSaveButton(ServersData, ServerName))
					{
						errorProcessing(out, IDstring, true, MSG_SAVED);
						return;
					}
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorProcessing(out, IDstring, true, MSG_ERROR);
					return;
				}

				try
				{
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script language=\"Javascript\"> ");
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
					actName = String.valueOf(SERVERS_CONF);
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case OK_HTTP:
				try
				{
					// Same flow as OK_PROXY with the HTTP fields: copy form values into the cached
					// data, write the servers file, then drop the cache entry.
					saveHTTPProperties(request, ServersData);
					if (!pressSaveButton(ServersData, ServerName))
					{
						errorProcessing(out, IDstring, true, MSG_SAVED);
						return;
					}
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorProcessing(out, IDstring, true, MSG_ERROR);
					return;
				}
				try
				{
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script language=\"Javascript\"> ");
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
					actName = String.valueOf(SERVERS_CONF);
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			// Drops the cache entry without writing, discarding any edits held for this key, and
			// returns to the main page.
			case CANCEL:
				try
				{
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script language=\"Javascript\"> ");
					actName = String.valueOf(SERVERS_CONF);
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
					HCurrentObjects.remove(IDstring);
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			// The header is printed before saving, so a failure goes through errorEnd, which
			// closes the open script block first. On success, unlike the other save actions, this
			// case leaves the cache entry in place.
			case OK_SERVER_SECURITY:
				try
				{
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script language=\"Javascript\"> ");
					actName = String.valueOf(SERVERS_CONF);
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");

					// Save Server Security File
					if (!saveServerSecurityProperties(request, ServersData))
					{
						errorEnd(out, IDstring, true, MSG_SAVED);
						return;
					}

				}
				catch (Exception ex)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case LOAD_HTTP:
				try
				{
					actName = HTTP_PROP;
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script src=\"/js/errmessage.js\"></script>\n<script language=\"Javascript\"> ");
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
					// Each value passes through escapeJs before landing inside a double-quoted
					// JavaScript string; a null field prints as the text null between the quotes.
					out.println("var sPort = \"" + escapeJs(ServersData.shttp_Port) + "\";");
					out.println("var sSSLPort = \"" + escapeJs(ServersData.shttp_SSLPort) + "\";");
					out.println("var sSSLCPort = \"" + escapeJs(ServersData.shttp_SSLCPort) + "\";");
					out.println("var sPort = \"" + escapeJs(ServersData.shttp_Port) + "\";");
					out.println("var sLogFileSize = \"" + escapeJs(ServersData.shttp_LogFileSize) + "\";");
					out.println("var sDiskSpace = \"" + escapeJs(ServersData.shttp_DiskSpace) + "\";");

					// Refreshes the static b400 flag, which saveServerSecurityProperties later
					// reads.
					b400 = Useful.is400_OS();
					out.println("var b400 = " + b400 + ";");
					// Only a stored value of Yes, in any case, becomes true; any other text gives
					// false, and a null field throws NullPointerException into the catch, ending
					// with errorEnd.
					if (ServersData.shttp_LogToFile.equalsIgnoreCase("Yes"))
						out.println("var bLogToFile = true;");
					else
						out.println("var bLogToFile = false;");
					if (ServersData.shttp_LogToScreen.equalsIgnoreCase("Yes"))
						out.println("var bLogToScreen = true;");
					else
						out.println("var bLogToScreen = false;");
					if (ServersData.shttp_Debug.equalsIgnoreCase("Yes"))
						out.println("var bDebug = true;");
					else
						out.println("var bDebug = false;");
					if(ServersData.sAllowPCLPrinting.equalsIgnoreCase("Yes"))
						out.println("var bAllowPCLPrt = true; ");
					else
						out.println("var bAllowPCLPrt = false; ");

					if(ServersData.sHLLAPI.equalsIgnoreCase("Yes"))
						out.println("var bHLLAPI = true; ");
					else
						out.println("var bHLLAPI = false; ");

					// Prints the encoding list and the entry matching the stored encoding.
					printEncodings(out, ServersData.sEncoding);

 					sTmp = ServersData.sHttpPictureTypes;
					out.println("var sPictureTypes = \"" + escapeJs(sTmp) + "\";");
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case LOAD_PROXY:
				try
				{
					actName = PROXY_PROP;
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script src=\"/js/errmessage.js\"></script>\n<script language=\"Javascript\"> ");
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
					out.println("var sPort = \"" + escapeJs(ServersData.sproxy_Port) + "\";");
					out.println("var sSSLPort = \"" + escapeJs(ServersData.sproxy_SSLPort) + "\";");
					out.println("var sLogFileSize = \"" + escapeJs(ServersData.sproxy_LogFileSize) + "\";");
					// Same Yes rule as the HTTP page: case-insensitive Yes gives true, anything
					// else false.
					if (ServersData.sproxy_LogToFile.equalsIgnoreCase("Yes"))
						out.println("var bLogToFile = true;");
					else
						out.println("var bLogToFile = false;");
					if (ServersData.sproxy_LogToScreen.equalsIgnoreCase("Yes"))
						out.println("var bLogToScreen = true;");
					else
						out.println("var bLogToScreen = false;");
					if (ServersData.sproxy_Debug.equalsIgnoreCase("Yes"))
						out.println("var bDebug = true;");
					else
						out.println("var bDebug = false;");
					if (ServersData.sNoJPCUpdate.equalsIgnoreCase("Yes"))
						out.println("var bNoJPCUpdate = true;");
					else
						out.println("var bNoJPCUpdate = false;");

					out.println("var sKeepAlive = \"" + escapeJs(ServersData.sKeep_Alive) + "\";");
					out.println("var sClientTimeout = \"" + escapeJs(ServersData.sClientTimeout) + "\";");
					out.println("var sReconnectTime = \"" + escapeJs(ServersData.sReconnectTime) + "\";");

				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case LOAD_SSL:
				try
				{
					actName = SSL_PROP;
					// Apart from the header, only nID is printed; the SSL page gets no stored
					// values from the servers data.
					out.println("<html>\n<head>\n<title>Servers Configuration</title>\n<script src=\"/js/errmessage.js\"></script>\n<script language=\"Javascript\"> ");
					out.println("var nID = \"" + escapeJs(IDstring) + "\";");
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
			case LOAD_SERVER_SECURITY:
				try
				{
					actName = SEC_PROP;
					// loadServerSecurity writes its own header, lists and the sec_prop template,
					// then closes the writer.
					loadServerSecurity(out, IDstring, actName);
				}
				catch (Exception e)
				{
					errorEnd(out, IDstring, true, MSG_ERROR);
					return;
				}
				break;
		}

		try
		{
			// Appends the template chosen by actName line by line, using the platform separator,
			// for example htmc/proxy_prop.htmc on LOAD_PROXY; a read failure ends with errorEnd,
			// which also closes the writer.
			String file = "htmc" + File.separator + actName + ".htmc";
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			for (int iRc=0; iRc<jtnfile.getNumLines(); iRc++)
			{
				String line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch (Exception e)
		{
			errorEnd(out, IDstring, true, MSG_ERROR);
		}

		CleanUp(out);
	}

	// Escapes a value for use inside a JavaScript string literal
	private static String escapeJs(String s)
	{
		// Returns null for null input, so callers concatenating the result print the text null.
		// Otherwise backslashes, quotes and line breaks are escaped, and angle brackets become
		// \x3c and \x3e so a value holding </script> cannot end the script block around it; for
		// example a, double quote, b, less-than, c comes out as a\"b\x3cc.
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"':  sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '<':  sb.append("\\x3c"); break;
				case '>':  sb.append("\\x3e"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}


	// **************************************************************************
	// * saveServerSecurityProperties()
	// **************************************************************************

	private boolean saveServerSecurityProperties(HttpServletRequest request, JTNServersData ServersData)
	{
		// Builds a new ServerSecurityData from the form and saves it, returning the result of
		// SaveDataFile. A missing checkbox makes its try throw, so restrict access becomes false,
		// while remote admin falls back to the static b400, which is false unless a load has
		// already set it.
		String sTmp = "";
		ServerSecurityData secData = new ServerSecurityData();
		String []vals = null;

		try
		{
			sTmp = request.getParameterValues("C1_RestrictAccess")[0];
			secData.bRestrictIPAccess = sTmp.equalsIgnoreCase("ON");
		}
		catch (Exception ex)
		{
			secData.bRestrictIPAccess = false;
			System.out.println("Unable to get val for: C1_RestrictAccess");
		}

		try
		{
			sTmp = request.getParameterValues("C1_RemoteAdmin")[0];
			secData.bRemoteAdmin = sTmp.equalsIgnoreCase("ON");
		}
		catch (Exception ex)
		{
			if (b400)
				secData.bRemoteAdmin = true;
			else
				secData.bRemoteAdmin = false;
			System.out.println("Unable to get val for: C1_RemoteAdmin");
		}

		// AllowedIPListBox
		if (secData.bRestrictIPAccess)
		{
			try
			{
				vals = request.getParameterValues("AllowedIPListBox");
				if (vals != null)
				{
					secData.vAllowIP.removeAllElements();
					for(int i=0; i<vals.length; i++)
					{
						secData.vAllowIP.addElement(vals[i]);
					}
				}
			}
			catch (Exception ex)
			{
				System.out.println("Unable to get val for: AllowedIPListBox");
			}
		}

		// AdminListBox
		try
		{
			// When present, the admin list box replaces vAdminUser with the submitted values in
			// their order.
			vals = request.getParameterValues("AdminListBox");
			if (vals != null)
			{
				secData.vAdminUser.removeAllElements();
				for(int i=0; i<vals.length; i++)
				{
					secData.vAdminUser.addElement(vals[i]);
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("Unable to get val for: AdminListBox");
		}

		// get USER's whos Admin Permissions are changed.
		try
		{
			// Comma-separated user names whose admin rights were taken away; String.split drops
			// trailing empty parts, so u1,u2, yields two entries, and a missing or empty value
			// yields a zero-length array.
			String removePermission = request.getParameter("stringRemAdm");
			if ( (removePermission!= null) && (!removePermission.equals("")))
			{
				vals = removePermission.split(",");
				int length = vals.length;
				secData.remvdUser = new String[length];
				for (int i = 0; i < length; i++)
				{
					secData.remvdUser[i] = vals[i];
				}
			}
			else
				secData.remvdUser = new String[0];
		}
		catch (Exception ex)
		{
			System.out.println("Unable to get val for: remAdmPerms");
		}

		try
		{
			// A failure here is only printed; the file is still written with whatever the info
			// object then holds, and that write decides the result.
			serverSecInfo.setSecurityData(secData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serverSecInfo.SaveDataFile();
	}


	// **************************************************************************
	// * loadServerSecurity()
	// **************************************************************************

	private void loadServerSecurity(PrintWriter out, String IDstring, String actName)
	{
		// Emits JavaScript for the security page (flags, allowed IPs, the user list and admin
		// users), then the sec_prop template, then closes the writer.
		int nRes = 0;
		ServerSecurityData secData = null;
		JTNUserData UserData = new JTNUserData("Users");
		// get os info
		b400 = Useful.is400_OS();

		try
		{
			// If reading the stored data fails, a new ServerSecurityData is shown instead, so the
			// page still renders with its default values.
			secData = serverSecInfo.getSecurityData();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			secData = new ServerSecurityData();
		}

		// write header info
		out.println("<html>\n<head>\n<script src=\"/js/errmessage.js\"></script>\n<script src=\"/js/arrays.js\"></script>\n<script language=\"JavaScript\"><!--");		

		// write nID for AdminMsg
		out.println("nID = \"" + escapeJs(IDstring) + "\";");

		// write boolean values
		out.println("var b400 = " + b400 + ";");
		out.println("var bRestrictIPAccess = " + secData.bRestrictIPAccess + ";");
		out.println("var bRemoteAdmin = " + secData.bRemoteAdmin + ";");

		// write IPlist
		out.println("var IPList = new Array();");
		for (int i=0; i < secData.vAllowIP.size(); i++)
		{
			out.println("IPList[" + i + "] = '" + escapeJs((String)secData.vAllowIP.elementAt(i)) + "';");
		}

		// write userlist
		out.println("var UserList = new Array();");
		try
		{
			String sFile;
			// Result 2 returns at once, leaving the page without AdminList or template and the
			// writer open; result 3 prints the user directory error page.
			nRes = UserData.initializeForList();
			// 2: file could not be opened, 3: user directory error
			if(nRes == 2)		{ return; }
			if(nRes == 3)		{ errorProcessing(out, IDstring, false, "erruserdir");return;}

			// Only names ending in .JTN, in any case, are listed, with the four-character
			// extension cut off, so user1.jtn becomes user1. The index advances for every name, so
			// skipped names leave gaps: a.jtn, notes.txt, b.jtn fill indices 0 and 2.
			int iRt = 0;
			for (Iterator itUsers= UserData.alSort.iterator(); itUsers.hasNext();)
			{
				sFile = (String)itUsers.next();
				if (sFile.toUpperCase().endsWith(".JTN"))
				{
					out.println("UserList["+iRt+"] = '"+escapeJs(sFile.substring(0,sFile.length()-4))+"';");
				}
				iRt++;
			}

		}
		catch (IOException iox) { iox.printStackTrace(); }

		// write Admin users
		out.println("var AdminList = new Array();");
		for (int i=0; i < secData.vAdminUser.size(); i++)
		{
			out.println("AdminList[" + i + "] = '" + escapeJs((String)secData.vAdminUser.elementAt(i)) + "';");
		}
		try
		{
			// Same template step as doGet, with actName being sec_prop.
			String file = "htmc" + File.separator + actName + ".htmc";
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			for (int iRc=0; iRc<jtnfile.getNumLines(); iRc++)
			{
				String line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch (Exception e)
		{
			errorEnd(out, IDstring, true, MSG_ERROR);
		}

		CleanUp(out);
	}


	/**
	 * Writes the general not-found message to the page and to standard output, then closes the
	 * writer.
	 */
	private void errorMessage(PrintWriter out)
	{
		out.println(MSG_ERROR_GENERAL);
		System.out.println(MSG_ERROR_GENERAL);

		CleanUp(out);
	}

	/**
	 * Returns true only when saveServersFile reports success; any exception is printed and turned
	 * into false, so callers handle a throw and a failed write the same way.
	 */
	private boolean pressSaveButton(JTNServersData ServersData, String ServerName)
	{
		//Save button

		try
		{
			if(!ServersData.saveServersFile())
			{
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	// ****************************************************************************************
	// * saveHTTPProperties()
	// ****************************************************************************************

	private void saveHTTPProperties(HttpServletRequest request, JTNServersData ServersData)
	{
		// These five text fields are required: a missing one throws NullPointerException out to
		// doGet's catch, which shows the error page and drops the cache entry, discarding any
		// fields already copied.
		ServersData.shttp_Port = request.getParameterValues("txtPort")[0];	
		ServersData.shttp_SSLPort = request.getParameterValues("txtSSLPort")[0];	
		ServersData.shttp_SSLCPort = request.getParameterValues("txtSSLCPort")[0];
		ServersData.shttp_LogFileSize = request.getParameterValues("txtLogFileSize")[0];	
		ServersData.shttp_DiskSpace = request.getParameterValues("txtMaxDisk")[0];		

		String sTmp;

		// For each checkbox only presence counts: any submitted value gives Yes, and an absent one
		// makes the [0] throw, giving No.
		try
		{ 
			sTmp = request.getParameterValues("chkLogToFile")[0];	
			ServersData.shttp_LogToFile	  = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.shttp_LogToFile	  = "No"; 
		}

		try
		{	
			sTmp = request.getParameterValues("chkLogToScreen")[0];
			ServersData.shttp_LogToScreen = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.shttp_LogToScreen = "No"; 
		}

		try
		{
			sTmp = request.getParameterValues("chkDebug")[0];	
			ServersData.shttp_Debug		  = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.shttp_Debug		  = "No"; 
		}

		try
		{
			sTmp = request.getParameterValues("allowPCLPrinting")[0];	
			ServersData.sAllowPCLPrinting = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.sAllowPCLPrinting = "No"; 
		}

		try
		{
			sTmp = request.getParameterValues("HLLAPI")[0];	
			ServersData.sHLLAPI = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.sHLLAPI = "No"; 
		}
		try
		{
			// Defaults to .jpg when the hidden field is missing.
			sTmp = request.getParameterValues("hdnPictureTypes")[0];	
			ServersData.sHttpPictureTypes = sTmp; 
		}
		catch (Exception e)
		{ 
			ServersData.sHttpPictureTypes = ".jpg"; 
		}
		try
		{
			sTmp = request.getParameterValues("cmbEncoding")[0];	
		}
		catch (Exception e)
		{
			sTmp = null;
		}
		// With no encoding selection Cp1252 is stored; otherwise the submitted choice is mapped
		// through StringUtils.getEncoding.
		if (sTmp == null)
		{
			ServersData.sEncoding = "Cp1252";
		}
		else
		{
			ServersData.sEncoding = StringUtils.getEncoding(sTmp);
		}

	}

	// ****************************************************************************************
	// * saveSSLProperties()
	// ****************************************************************************************

	private void saveSSLProperties(HttpServletRequest request, JTNServersData ServersData)
	{
	}

	// ****************************************************************************************
	// * saveProxyProperties()
	// ****************************************************************************************

	private void saveProxyProperties(HttpServletRequest request, JTNServersData ServersData)
	{
		// Port, SSL port and log size are required and throw to doGet's catch when missing. The
		// idle, keep-alive and reconnect fields default to 30, 30 and 0, and the checkboxes follow
		// the same presence rule as the HTTP page.
		ServersData.sproxy_Port = request.getParameterValues("txtPort")[0];
		ServersData.sproxy_SSLPort = request.getParameterValues("txtSSLPort")[0];	
		ServersData.sproxy_LogFileSize = request.getParameterValues("txtLogFileSize")[0];

		String sTmp;

		try
		{
			sTmp = request.getParameterValues("hdidleTime")[0];	
			ServersData.sClientTimeout = sTmp;
		}
		catch (Exception e)
		{ 
			ServersData.sClientTimeout = "30";
		}

		try
		{
			sTmp = request.getParameterValues("hdAliveTime")[0];	
			ServersData.sKeep_Alive = sTmp;
		}
		catch (Exception e)
		{ 
			ServersData.sKeep_Alive = "30";
		}

		try
		{
			sTmp = request.getParameterValues("hdReconnectTime")[0];	
			ServersData.sReconnectTime = sTmp;
		}
		catch (Exception e)
		{ 
			ServersData.sReconnectTime = "0";
		}

		try
		{
			sTmp = request.getParameterValues("chkLogToFile")[0];	
			ServersData.sproxy_LogToFile   = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.sproxy_LogToFile   = "No"; 
		}

		try
		{
			sTmp = request.getParameterValues("chkLogToScreen")[0];	
			ServersData.sproxy_LogToScreen = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.sproxy_LogToScreen = "No"; 
		}

		try
		{
			sTmp = request.getParameterValues("chkDebug")[0];	
			ServersData.sproxy_Debug	 = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.sproxy_Debug	 = "No"; 
		}

		try
		{
			sTmp = request.getParameterValues("chkNoJPCUpdate")[0];	
			ServersData.sNoJPCUpdate = "Yes"; 
		}
		catch (Exception e)
		{ 
			ServersData.sNoJPCUpdate	 = "No"; 
		}
	}

	// **************************************************************************
	// * errorMessage()
	// **************************************************************************

	private void errorMessage(PrintWriter out, String jsFileName)
	{
		// Starts a fresh page, so it suits errors raised before any output. It includes
		// /js/<name>.js when a name is given, appends BOSImage.htmc and closes the writer; a
		// missing image template prints the general not-found text instead.
		out.println("<html> <head><title>Servers Configuration </title>");
		if (!jsFileName.equals(""))
			out.println("<script src=\"/js/" + jsFileName+".js\"></script>");

		String file = "htmc" + File.separator + "BOSImage.htmc";
		try
		{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			for (int iRc=0; iRc<jtnfile.getNumLines(); iRc++)
			{
				String line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch (Exception e)
		{
			out.println("HTML file not found on server");
			System.out.println("HTML file not found on server");
		}
		
		CleanUp(out);
	}

	/**
	 * bRem decides whether the cached entry for this key is dropped before the fresh error page is
	 * written.
	 */
	private void errorProcessing(PrintWriter out, String curIDTime, boolean bRem, String sErr)
	{
		if(bRem)
			HCurrentObjects.remove(curIDTime);
		errorMessage(out, sErr);
	}

	/**
	 * Used once the script header is already printed: it emits </script> to close that open block
	 * before including /js/<name>.js, then appends BOSImage.htmc and closes the writer.
	 */
	private void errorEnd(PrintWriter out, String curIDTime, boolean bRem, String sErr)
	{
		if(bRem)
			HCurrentObjects.remove(curIDTime);
		if (!sErr.equals(""))
			out.println("</script><script src=\"/js/" + sErr+".js\"></script>");

		String file = "htmc" + File.separator + "BOSImage.htmc";
		try
		{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			for (int iRc=0; iRc<jtnfile.getNumLines(); iRc++)
			{
				String line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch (Exception e)
		{
			out.println("HTML file not found on server");
			System.out.println("HTML file not found on server");
		}
		
		CleanUp(out);
	}

	/**
	 * Prints a page head loading the given script plus profalert.js and errmessage.js, leaving a
	 * script block open for the caller.
	 */
	private void setHeader(PrintWriter out, String sJs)
	{
		out.println("<html> <head><title>Servers Configuration</title>" +
					"<script src=\"/js/" + sJs + "\"></script>" +
					"<script src=\"/js/profalert.js\"></script>"  +
					"<script src=\"/js/errmessage.js\"></script>" +
					"<script language=\"Javascript\"> ");
	}

	/**
	 * Emits the encoding table as a JavaScript array sized to the table but filled from index 1,
	 * so three encodings give Encode[1] to Encode[3] with Encode[0] unset and nLim equal to 3.
	 * Order follows Hashtable enumeration, not any sort.
	 */
	public void printEncodings(PrintWriter out, String sCurrEncoding)
	 {
	  int i = 1;
		  Enumeration e = pEncoding.keys();

	  out.println("var Encode = new Array("+pEncoding.size()+");");
	  while(e.hasMoreElements())
	  {
	    String sTemp = (String)pEncoding.get((String)e.nextElement());
	    out.println("Encode["+(i)+"]=\""+sTemp+"\";");
	    i++;
	  }
	  out.println("nLim = " + pEncoding.size() + ";");

	  // The stored encoding is looked up as a key; a value that is not a key prints the text null.
	  out.println("sCurrEncoding = \""+pEncoding.get(sCurrEncoding)+"\";");

	}


	//##### Information about the servlet:

	public String getServletInfo()
	{
		return "The Servers Configuration servlet";
	}

}
