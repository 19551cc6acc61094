/*
 * Serves a page where a signed-in user views and edits a host user ID and password for each
 * configured system, stored in that user's Users/<name>.JTN properties file. Each request carries
 * txtAction and hdnID. hdnID must be a key of UserPassServlet.HSignedIn, and its text before the
 * first '|' names the user file. Action 0 (or -1, which first drops the cached entry) writes
 * script data through loadTable and then the htmc/hostsecurity.htmc template. Action 1 stores the
 * submitted IDs and passwords and saves the file. Failures and resets go through errorProcessing,
 * which can drop the HCurrentObjects entry and writes the UserImage.htmc page with a named script.
 */
package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataTotal;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
<H2>Servlet to handle user security </H2>
<FONT color=green face="Comic sans MS, helvetica,geneva, courier" size = 4>
<P>	This servlet create html table admit user enter host name,user id,
	user password</P>
</FONT>
*/
public class HostSecurityServlet extends HttpServlet
{
	/**Load action*/
	public static final int LOAD	= 0;
	/**Reply OK*/
	public static final int OK		= 1;
	/**Reply RESET*/
	public static final int RESET 	= 2;

	/**
	 * Cache of PersistentDataTotal objects keyed by the hdnID string. It is filled on LOAD and
	 * emptied for an ID by action -1 or by errorProcessing when bTest is true. It is an instance
	 * field shared by all requests; Hashtable methods are synchronized.
	 */
	private Hashtable HCurrentObjects;

	/**html page name*/
	public static final String HOST_SECURITY	 = "hostsecurity";
	/**A message that is displayed if a user name is not found on the server*/
	static final String	MSG_ERROR          	= "erroralert";
	/**A message that is displayed if user idle time expired*/
	static final String	MSG_ERROR_LIMIT_TIME= "errortime";
	/**A message about what is wrong in the supplied user name*/
	static final String	MSG_ERROR_FILE      = "erroruserfile";
	/**CleanUp user data was successful*/
	static final String	MSG_RESET          	= "";
	/**Save user data*/
	static final String	MSG_SAVED          	= "savedalert";
	/**HTML file not found on server*/
	static final String MSG_ERROR_GENERAL	=	"HTML file not found on server";
	/**user name was not found in defined system*/
	static final String MSG_ERROR_DEF_SESS	=	"errdefsess";

	/**
	 * Set by init; CleanUp reads it to decide whether to pause before closing the writer.
	 */
	static boolean bWin95 = false;

	/**
	 * Runs once before any request. It sets bWin95 when os.name contains "95", or contains "NT"
	 * while os.version contains "5.0". The flag is static, so every instance of the class shares
	 * it.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		HCurrentObjects = new Hashtable();

		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");
		if( sName.indexOf("95") >= 0 || (sName.indexOf("NT")>=0 && sVersion.indexOf("5.0")>=0 ) )
			bWin95 = true;
	}

	/**
	 * Flushes and then closes the response writer, pausing 20 ms between the two when bWin95 is
	 * set. A null writer is skipped.
	 */
	private void CleanUp(PrintWriter out)
	{
		if( out != null )
		{
			out.flush();
			if( bWin95 )
			{
				try{ Thread.sleep(20);}catch(Exception e){}
			}
			out.close();
			out = null;
		}
	}

	/**Method doPost redirects to the doGet method
	 * 
	 * @param req request from the client
	 * @param res response from the servlet
	*/
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		doGet(req, res);
	}

	/**
	 * Stores the user data with the current time under the request's ID, replacing any earlier
	 * entry for that ID.
	 */
	private PersistentDataTotal InitHCurrentObjects(UserInfo sInfo, String IDstring)
	{
		long lTimeOfLastReceive = System.currentTimeMillis();
		PersistentDataTotal PersData = new PersistentDataTotal( sInfo, lTimeOfLastReceive );
		HCurrentObjects.put(IDstring,PersData);
		return PersData;
	}

	/**
    * Method doGet test the user 
    * @param request		request received by the user
    * @param response 	response from the server
    *
	* After an authorized user connects, doGet tries to access the server HTML file
	 * that corresponds to the user's variable <i>name</i> <BR>
	 * doGet reads and puts all lines from the file to
	 * the output stream

    */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setContentType("text/html");
		PrintWriter out  = response.getWriter();
		UserInfo	usInfo		=	null;
		SystemInfo	sysInfo	=	null;

		String 	IDstring = "";

		try
		{
			// getParameterValues returns null for a missing parameter, so the [0] throws and the
			// outer catch writes the error page.
			String actName = request.getParameterValues("txtAction")[0];
			IDstring = request.getParameterValues("hdnID")[0];
			// Only IDs present in UserPassServlet.HSignedIn pass. An empty or unknown ID gets the
			// erroralert page and leaves the cache untouched.
			if( IDstring.equals("") || !UserPassServlet.HSignedIn.containsKey(IDstring) )
			{
				errorProcessing (out, IDstring, false, MSG_ERROR);
				return;
			}
			// -1 means reload: the cached entry is dropped and the request then proceeds as LOAD.
			if( actName.equals("-1") )
			{
				if (!IDstring.equals("") )
				{
					actName = "0";
					HCurrentObjects.remove(IDstring);
				}
				actName = "0";
			}

			HCurrentObjects.get(IDstring);

			boolean bOk = true;
			// A non-numeric action throws NumberFormatException, which the outer catch handles.
			switch( Integer.parseInt(actName) )
			{
				case LOAD:
				{
					try
					{
						// A result of 2 from initialize() is answered with the erroruserfile page
						// before any user file is read.
						JTNSystemData SystemData = new JTNSystemData( "Systems.Jtn");
						int nRes = SystemData.initialize();
						if( nRes == 2 )
						{
							errorProcessing (out, IDstring, false, MSG_ERROR_FILE);
							return;
						}
						// Example: an ID of "ALICE|1234" gives the user name "ALICE". An ID made
						// only of '|' characters gives no token, so nextToken throws and the catch
						// below answers.
						StringTokenizer stTmp = new StringTokenizer( IDstring, "|" );
						String sUser = stTmp.nextToken().trim();
						// Names that would resolve outside the Users folder, such as "../x", are
						// refused before any file is opened.
						if( !isUserFileName(sUser) )
							throw new IOException("Invalid user name");

						FileInputStream fis = new FileInputStream( MainFunctions.FindFile("Users"+File.separator+sUser+".JTN") );
						usInfo = new UserInfo();
						usInfo.pUser.clear();
						// The finally block closes the stream whether or not load fails.
						try
						{
							usInfo.pUser.load(fis);
						}
						finally
						{
							fis.close();
						}

						JTNUserData UserData = new JTNUserData("Users");
						usInfo.sUserName = sUser;
						usInfo.sUserFullName =usInfo.pUser.getProperty("UserFullName","").trim();
						String sTmpPass = usInfo.pUser.getProperty("UserStr","").trim();
						usInfo.sUserPassword = JTNUserData.CodePassword(sTmpPass);

						InitHCurrentObjects( usInfo, IDstring );
						// actName becomes hostsecurity, so after the switch the
						// htmc/hostsecurity.htmc template is written after the script text from
						// loadTable.
						actName = HOST_SECURITY;
						bOk = loadTable( out, UserData, usInfo, SystemData, IDstring );
					}catch(Exception e)
					{
						errorProcessing (out, IDstring, false, MSG_ERROR_FILE);
						return;
					}

				}break;
				case OK:
				{
					String sUser="";
					try{
						JTNSystemData SystemData = new JTNSystemData( "Systems.Jtn");
						int nRes = SystemData.initialize();
						if( nRes == 2 )
						{
							errorProcessing (out, IDstring, false, MSG_ERROR_FILE);
							return;
						}
						JTNUserData UserData = new JTNUserData("Users");
						StringTokenizer stTmp = new StringTokenizer( IDstring, "|" );
						sUser = stTmp.nextToken().trim();
						if( !isUserFileName(sUser) )
							throw new IOException("Invalid user name");

						FileInputStream fis = new FileInputStream( MainFunctions.FindFile("Users"+File.separator+sUser+".JTN") );
						usInfo = new UserInfo();
						usInfo.pUser.clear();
						try
						{
							usInfo.pUser.load(fis);
						}
						finally
						{
							fis.close();
						}

						// Fields are matched to systems by position: the i-th txtID and txtPass
						// values belong to the i-th system. Example: with systems A and B and
						// txtID values "joe" and "", Host_A is stored as JOE,<coded password> and
						// Host_B is removed.
						for( int iRet = 0; iRet < SystemData.getNumSystem(); iRet++)
						{
							sysInfo = SystemData.getSystemInfo(iRet);
							String sHostName = sysInfo.sSystemName;
							try
							{
								String sTmp = request.getParameterValues("txtID")[iRet];
								// IDs are stored upper-case, whatever case was typed.
								String sUserID = sTmp.toUpperCase();

								sTmp = request.getParameterValues("txtPass")[iRet];
								String sUserPassword = JTNUserData.CodePassword(sTmp);

								String sKey = new StringBuffer("Host_").append(sHostName).toString();

								if( !sUserID.equals("") && !sUserPassword.equals("")  )
								{
									String sValue = new StringBuffer(sUserID).append(",").append(sUserPassword).toString();
									usInfo.pUser.put(sKey,sValue);
								}
								else
								{
									usInfo.pUser.remove(sKey);
								}
							}catch(Exception e)
							{
								// Fewer submitted values than systems raise an index exception
								// here, and that host's entry is removed instead of the save
								// failing.
								String sKey = new StringBuffer("Host_").append(sHostName).toString();
								usInfo.pUser.remove(sKey);
							}
						}
						// Writes the whole property set back to Users/<name>.JTN, including the
						// properties loaded from the file that this loop did not touch.
						UserData.saveUser( new StringBuffer("Users").append(File.separator).append(sUser).append(".JTN").toString(), usInfo );
						errorProcessing (out, IDstring, true, MSG_RESET);
					}catch(Exception e)
					{
						errorProcessing (out, IDstring, false, MSG_ERROR);
						return;
					}
				}
				// falls through to the reset handling
				case RESET:
				{
					errorProcessing (out, IDstring, true, MSG_RESET);
					return;
				}
			}

			if( !bOk )
			{
				errorProcessing(out, IDstring, true, MSG_ERROR);
			}
			else
			{
				// Example: an actName of hostsecurity reads htmc/hostsecurity.htmc, using the
				// platform's separator, and copies it to the response line by line.
				String file = new StringBuffer("htmc").append(File.separator).append(actName).append(".htmc").toString();
				ReadHtmlFile	jtnfile = new ReadHtmlFile( file );
				String line;
				for( int iRc =0; iRc < jtnfile.getNumLines(); iRc++ )
				{
					line = jtnfile.getString(iRc);
					out.println(line);
				}
			}
		}
		catch(Exception e)
		{
			// Any other exception also removes the cached entry for this ID before the error page
			// is written.
			errorProcessing (out, IDstring, true, MSG_ERROR);
		}
		CleanUp(out);
	}

	/**
	 * Writes the page head and a script block that declares nID. For each system, numbered from 1,
	 * it writes host_param entries for name, ipaddr, user and pass, then sets nLim to the system
	 * count. The template that doGet writes afterwards continues the page.
	 */
	private boolean loadTable(	PrintWriter out, JTNUserData UserData, UserInfo uInfo,
								JTNSystemData SystemData, String IDstring
							 )
	{

		boolean bOk = true;
		out.println("<html> <head><title>Host Security</title><script language=\"Javascript\">  var host_param = new Array();");

		out.println(new StringBuffer("var nID = \"").append(escapeJs(IDstring)).append("\";").toString());
		for( int iRet = 1; iRet <= SystemData.getNumSystem(); iRet++)
		{
			SystemInfo	sysInfo	=	SystemData.getSystemInfo(iRet-1);

			String sHost = UserData.getHostUserPass(uInfo,sysInfo.sSystemName);

			String sID = "";
			String sPass = "";
			// Example: a stored value "JOE,abc" splits at index 3 into the ID "JOE" and the
			// CodePassword result of "abc". A value with no comma, or with a leading comma, leaves
			// both empty. If either half ends up empty, the other is cleared too.
			int iPos = sHost.indexOf(",");
			if( iPos > 0 )
			{
				sID = sHost.substring(0,iPos).trim();
				sPass = JTNUserData.CodePassword(sHost.substring(iPos+1).trim());
				if( sID.equals("") )
					sPass = "";
				if( sPass.equals("") )
					sID = "";
			}
			// Every value goes through escapeJs because it is placed inside a single-quoted
			// JavaScript string.
			out.println(new StringBuffer("host_param['").append(iRet).append(":name']='").append(escapeJs(sysInfo.sSystemName)).append("';").toString());
			out.println(new StringBuffer("host_param['").append(iRet).append(":ipaddr']='").append(escapeJs(sysInfo.sSystemAddress)).append("';").toString());
			out.println(new StringBuffer("host_param['").append(iRet).append(":user']='").append(escapeJs(sID)).append("';").toString());
			out.println(new StringBuffer("host_param['").append(iRet).append(":pass']='").append(escapeJs(sPass)).append("';").toString());
		}
		out.println(new StringBuffer("nLim = ").append(SystemData.getNumSystem()).append(";").toString());
		return bOk;
	}

	/** Checks that the user file of the given user name lies directly in the Users folder */
	private static boolean isUserFileName(String sUser) throws IOException
	{
		// Both paths are made canonical relative to the working directory, so "." and ".."
		// segments are resolved before the comparison. Example: "bob" gives Users/bob.JTN, whose
		// parent is Users, so the result is true. "../bob" or "a/bob" has a different parent, so
		// the result is false.
		File base = new File("Users").getCanonicalFile();
		File f = new File(base, sUser + ".JTN").getCanonicalFile();
		return base.equals(f.getParentFile());
	}

	/** Escapes a value for use inside a JavaScript string literal */
	private static String escapeJs(String s)
	{
		// Backslash and both quote marks get a leading backslash, and line breaks become \n and
		// \r. '<' becomes \x3C so a value such as "</script>" cannot end the surrounding script
		// element. Example: O'Brien becomes O\'Brien.
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt(i);
			if( c == '\\' || c == '"' || c == '\'' )
				sb.append('\\').append(c);
			else if( c == '<' )
				sb.append("\\x3C");
			else if( c == '\n' )
				sb.append("\\n");
			else if( c == '\r' )
				sb.append("\\r");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * jsFileName names a script under /js/; an empty name, as with MSG_RESET, adds no script tag.
	 * The UserImage.htmc template is copied next, or the MSG_ERROR_GENERAL text if reading it
	 * fails, and then the writer is closed.
	 */
	private void errorMessage(PrintWriter out, String jsFileName)
	{

		out.println("<html> <head><title>User Configuration</title>");
		if (!jsFileName.equals(""))
			out.println(new StringBuffer("<script src=\"/js/").append(jsFileName).append(".js\"></script>").toString());
		String file = new StringBuffer("htmc").append(File.separator).append("UserImage.htmc").toString();

		try{
			ReadHtmlFile jtnfile = new ReadHtmlFile( file );
			String line;
			for( int iRc =0; iRc < jtnfile.getNumLines(); iRc++ )
			{
				line = jtnfile.getString(iRc);
				out.println(line);
			}
		}catch(Exception e)
		{
			out.println(MSG_ERROR_GENERAL);
			System.out.println(new StringBuffer(file).append(" ").append(MSG_ERROR_GENERAL).toString());
		}
		CleanUp(out);
	}

	/**
	 * When bTest is true, the cached entry for the ID is removed first; errorMessage then writes
	 * the page.
	 */
	private void errorProcessing (PrintWriter out, String curIDTime, boolean bTest, String sErr)
	{
		if( bTest )
			HCurrentObjects.remove(curIDTime);
		errorMessage(out, sErr);
	}

	/**
    * @return the servlet information
    */
	public String getServletInfo()
	{
		return "The Host Security servlet";
	}
}
