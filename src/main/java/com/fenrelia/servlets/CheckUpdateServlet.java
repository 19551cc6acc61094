/*
 * Converts an older on-disk configuration into the current layout when an administrator submits
 * the update form, and renders the resulting HTML page. doGet reads the txtAction and hdnID
 * parameters. Action 0, or -1 which first drops stored state, writes the form page head and
 * appends its template. Action 4 runs the whole conversion in a fixed order and stops with an
 * error page at the first failure: session files under "Users" become profiles, that folder moves
 * to "OldUsers", "Users" is rebuilt from "Users.JTN", system language indexes are remapped by code
 * page, and the servers file is marked as past its first run. Per-ID state lives in one Hashtable
 * shared by all requests to this servlet instance, and each response path ends by flushing and
 * closing the writer through CleanUp.
 */
package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNGroupData;
import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.ListOfFiles;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataTotal;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Update Old Version servlet
 */
public class CheckUpdateServlet extends HttpServlet {
    /**
     * Display-type codes from session data: "0" makes createProfilesConfiguration save a display
     * profile and "1" a printer profile, while any other value, such as "2", keeps the display
     * default.
     */
    public static final String CONST_DSP_TYPE = "0";
    public static final String CONST_PRT_TYPE = "1";

	/**
	 * Values of txtAction handled by doGet's switch; RESET has no case of its own, so action 5
	 * falls to the default branch and only serves htmc/5.htmc.
	 */
	public static final int LOAD = 0;
    public static final int OK = 4;
	public static final int RESET = 5;

	/**
	 * Maps the hdnID request value to a PersistentDataTotal; one table serves every request, so an
	 * entry outlives its request until action -1, the generic error path or the success path
	 * removes it.
	 */
	private Hashtable HCurrentObjects;

	public static final int JTN_FILE_ERROR  = 2;	// a configuration file could not be read
	public static final int JTN_DIR_ERROR  = 3;		// the directory "Users" does not exist

	/**
	 * Template name for the load action: after loadTable writes the page head, doGet appends
	 * htmc/update_conf.htmc.
	 */
	public static final String UPDATE_CONF = "update_conf";

	private JtnFilesFilter fltr;

	/**
	 * Keys passed to errorProcessing become script names on the error page, so MSG_ERROR loads
	 * /js/erroralert.js, and the empty MSG_RESET adds no script tag; MSG_ERROR_GENERAL is instead
	 * printed as plain text when the error template cannot be read.
	 */
	static final String MSG_ERROR = "erroralert";
	static final String MSG_ERROR_LIMIT_TIME = "errortime";
	static final String MSG_RESET = "";
	static final String MSG_SAVED = "notintegr";
	static final String MSG_SAVED_ALL = "succintegr";
	static final String MSG_ERROR_FILE_GROUP = "errorgroupfile";
	static final String MSG_ERROR_GR_DIR = "errgroupdir";
	static final String MSG_ERROR_FILE = "erroruserfile";
	static final String MSG_ERROR_DIR = "erruserdir";
	static final String MSG_ERROR_PROFILE_CONFIG = "errprofconf";
	static final String MSG_ERROR_SERVERS_FILE = "errorserverfile";
	static final String MSG_ERROR_GENERAL = "HTML file not found on server";
	static final String MSG_ERROR_USERS_CONFIG = "erruserconf";
	static final String MSG_ERROR_USERS_CONFIG1 = "erruserconf1";
	static final String MSG_ERROR_USERS_CONFIG2 = "erruserconf2";
	static final String MSG_ERROR_GROUP_CONFIG = "errgroupdirconf";
	static final String MSG_ERROR_SYSTEM_CONFIG = "errsystemsconf";
	static final String MSG_ERROR_SYSTEM_SAVE = "savedalert";

    /**
     * Set once in init and read by CleanUp; being static, it is shared by every instance of this
     * servlet class.
     */
    static boolean bWin95 = false;
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		HCurrentObjects = new Hashtable();
		fltr = new JtnFilesFilter();

		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");

		// Sets bWin95 when the OS name contains "95", or when it contains "NT" and the version
		// contains "5.0".
		if ((sName.indexOf("95") >= 0) ||
			(sName.indexOf("NT") >= 0 && sVersion.indexOf("5.0") >= 0)) {
			bWin95 = true;
		}
	}

  	/**
  	 * Flushes and closes the writer; on hosts flagged by bWin95 it waits 20 ms between flush and
  	 * close. Setting out to null only clears the local parameter, so callers must not write
  	 * afterwards. errorMessage calls this too, so doGet returns straight after errorProcessing
  	 * without closing again.
  	 */
  	private void CleanUp(PrintWriter out) {
		if (out != null){
			out.flush();
			if (bWin95) {
				try{
					Thread.sleep(20);
				} catch(Exception e){};
			}
			out.close();
			out = null;
		}
		return;
	}

    /**
     * POST is handled exactly like GET, so the parameters may arrive in the query string or in a
     * form body.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        doGet(req, res);
    }

	/**
	 * Creates state for an ID stamped with the current time in milliseconds and stores it under
	 * IDstring, replacing any earlier entry for that key.
	 */
	private PersistentDataTotal InitHCurrentObjects(JTNGroupData GroupData, String IDstring){
        long lTimeOfLastReceive = System.currentTimeMillis();		

        PersistentDataTotal PersData = new PersistentDataTotal(GroupData, lTimeOfLastReceive);
		HCurrentObjects.put(IDstring, PersData);
		return PersData;
	}

    public void doGet(HttpServletRequest request, HttpServletResponse response)
                      throws ServletException, IOException {

		String ServerName = request.getServerName();

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		String line = "";
		String IDstring = "";
		String actName = "";
		// Filled by readUsersList with one Vector of SessionInfo per user file.
		Vector vUsersAll = new Vector();	// Vector of users - users from directory "Users"

		Vector vLangOld = new Vector();		// languages from SysLang.jtn.bak
		Vector vLangNew = new Vector();		// languages from SysLang.jtn

		Vector vCodePageOld = new Vector(); 
		Vector vCodePageNew = new Vector();

		try{

			// getParameterValues returns null for a missing parameter, so indexing it throws; the
			// catch below then shows the generic error page and removes any state stored for the
			// ID read so far.
			actName = request.getParameterValues("txtAction")[0];

			IDstring = request.getParameterValues("hdnID")[0];

			// An empty ID aborts with the error page and leaves the table unchanged, since bTest
			// is false.
			if (IDstring.equals("")){

				errorProcessing (out, IDstring, false, MSG_ERROR);
				return;
			}

			// Action -1 discards any stored state for this ID and then continues exactly as a load
			// (action 0).
			if (actName.equals("-1")){

				if (IDstring.equals("")){

					errorProcessing (out, IDstring, false, MSG_ERROR);
					return;
				}
				actName = "0";

				HCurrentObjects.remove(IDstring);
				actName = "0";
			}

			PersistentDataTotal PersData = (PersistentDataTotal)HCurrentObjects.get(IDstring);
			if (PersData != null) HCurrentObjects.put(IDstring, PersData);

			// A non-numeric action makes parseInt throw, which lands in the catch and shows the
			// generic error page.
			switch (Integer.parseInt (actName)){

				// loadTable writes only the page head; changing actName here makes the code after
				// the switch append htmc/update_conf.htmc to complete the page.
				case LOAD:
								actName = UPDATE_CONF;
								loadTable (out, IDstring);
								break;

				// The steps run in this order because each relies on the one before: profiles are
				// built from the old "Users" folder before it is renamed, and "Users" must exist
				// again before user files are written into it. A failure at any step returns with
				// an error page and leaves earlier changes on disk.
				case OK:

								// read 'users list' from the folder "Users"
								if (vUsersAll.size() > 0) vUsersAll.removeAllElements();

								// Any result other than the two error codes, such as the success
								// value 1, lets the conversion continue.
								int nRes = readUsersList ("Users", vUsersAll);	// the list of users
								if (nRes == JTN_FILE_ERROR){

									errorProcessing (out, IDstring, false, MSG_ERROR_FILE);
									return;
								}
								else if (nRes == JTN_DIR_ERROR){

									errorProcessing (out, IDstring, false, MSG_ERROR_DIR);
									return;
								}

								// creating a new configuration using users and sessions
								// was taken from "Users" folder
								boolean bRes = createProfilesConfiguration (vUsersAll, ServerName);
								if (!bRes){

									errorProcessing (out, IDstring, false, MSG_ERROR_PROFILE_CONFIG);
									return;
								}

								// rename folder from "Users" to "OldUsers"
								File oldUs = new File ("Users");
								boolean bTest = false;
								// bTest stays false when "Users" is not a directory, so the mkdir
								// below is skipped and MSG_ERROR_USERS_CONFIG is reported.
								if (oldUs.isDirectory()){

									bTest = oldUs.renameTo(new File ("OldUsers"));
								}

								// oldUs still names the path "Users" after the rename, so mkdir
								// creates a fresh empty "Users" folder beside "OldUsers".
								if(bTest) bTest = oldUs.mkdir();

								if(!bTest){	// folder "Users" wasn't created

									errorProcessing (out, IDstring, false, MSG_ERROR_USERS_CONFIG);
									return;
								}


								// reading the file 'Users.JTN' to create a new folder "Users"
								Vector vUsers = new Vector();
								bRes = readUsersJTNFile ("Users.JTN", vUsers);
								if (!bRes){	// "Users.JTN" isn't read

									errorProcessing (out, IDstring, false, MSG_ERROR_USERS_CONFIG1);
									return;
								}

								// creating the folder "Users" using data from "Users.JTN"
								bRes = createUsersConfiguration (vUsers, ServerName);
								if (!bRes){	// users' info ins't saved

									errorProcessing (out, IDstring, false, MSG_ERROR_USERS_CONFIG2);
									return;
								}

								// create folder "Groups"
								File fGroup = new File ("Groups");

								// If "Groups" already exists, bTest keeps its true value from the
								// "Users" step and the check below passes.
								if (!fGroup.isDirectory()){

									bTest = fGroup.mkdir();
								}

								if (!bTest){	// "Groups" is absent

									errorProcessing (out, IDstring, false, MSG_ERROR_GROUP_CONFIG);
									return;
								}


								// read Languages from SysLang.jtn
								bTest = readLangFile ("SysLang.jtn", vLangNew, vCodePageNew);
								if (!bTest){

									errorProcessing (out, IDstring, false, MSG_ERROR_SYSTEM_CONFIG);
									return;
								}

								// read Languages from SysLang.jtn.bak
								bTest = readLangFile ("SysLang.jtn.bak", vLangOld, vCodePageOld);
								if (!bTest){

									errorProcessing (out, IDstring, false, MSG_ERROR_SYSTEM_CONFIG);
									return;
								}

								// Reading System Information file
								JTNSystemData SystemData = new JTNSystemData ("Systems.Jtn");
								nRes = SystemData.initialize();

								if( nRes == JTN_FILE_ERROR ){

									errorProcessing (out, IDstring, false, MSG_ERROR_FILE);
									return;
								}

								// Each system's 1-based language index is translated from the old
								// language list to the new one by matching code pages. Example:
								// index "2" with old code pages ["437","850"] gives "850"; if the
								// new list is ["850","437"], the index becomes "1". Systems with
								// an empty index are skipped, a code page missing from the new
								// list leaves the index as it was, and a non-numeric index throws
								// into the generic error page.
								for (int iRc=0; iRc < SystemData.getNumSystem(); iRc++){

									SystemInfo sInfo = SystemData.getSystemInfo(iRc);
									if (sInfo.sLangIndex.equals("")) continue;
									String sCPold = getCodePage (Integer.parseInt(sInfo.sLangIndex), vCodePageOld);

									int iInd = getLanguageIndex (sCPold, vCodePageNew);
									if (iInd != -1){

										sInfo.sLangIndex = Integer.toString(iInd);
										SystemData.setSystemInfo(sInfo, iRc);
									}
								}
								// save updated systems file
								bTest = SystemData.saveSystemsFile();
								if (!bTest){

									errorProcessing (out, IDstring, false, MSG_ERROR_SYSTEM_SAVE);
									return;
								}

								// Reading Server Information file
								JTNServersData ServersData = new JTNServersData ("Servers.Jtn");
								nRes = ServersData.initialize();

								if( nRes == JTN_FILE_ERROR ){

									errorProcessing (out, IDstring, false, MSG_ERROR_SERVERS_FILE);
									return;
								}

								// Marks the servers configuration as past its first run before
								// saving; a failed save does not abort, it only switches the
								// message handed to the success page.
								ServersData.sFirstRun = "No";
								bRes = saveFirstRunParameter (ServersData, ServerName);

								String sErr = MSG_SAVED_ALL;

								if (!bRes){

									sErr = MSG_ERROR_SYSTEM_SAVE;
								}

								// bTest is true, so the ID's stored state is removed before the
								// success page is written; this branch closes the writer itself
								// and returns instead of reaching the template code below.
								endSuccesfully(out, IDstring, true, sErr, IDstring);
								CleanUp (out);

								return;

				default:
							break;

			}  // switch

			// Builds a path relative to the working directory: action 0 reads
			// htmc/update_conf.htmc and an unmatched action 7 reads htmc/7.htmc; any exception
			// while reading it ends in the catch below.
			String file = (new StringBuffer ( "htmc" ).append ( File.separator ).append ( actName ).append ( ".htmc" )).toString ( );

			ReadHtmlFile jtnfile = new  ReadHtmlFile (file);

			for (int iRc=0; iRc<jtnfile.getNumLines(); iRc++){

				line = jtnfile.getString (iRc);
				out.println (line);
			}

		}  // try
		catch( Exception e ) {

			// bTest true drops the stored state for this ID, so the next request for it starts
			// without any.
			errorProcessing (out, IDstring, true, MSG_ERROR);
		}

		CleanUp (out);
 	}

	// compare codepage sLang for the language from BAK with codepage for NEW languages
	public int getLanguageIndex (String sLang, Vector vCodePageNew){

		// Returns the 1-based position of the first entry equal to sLang ignoring case, or -1 when
		// none matches; ["850","437"] with "437" gives 2. Every entry must be a String or the cast
		// throws.
		int iIndex = -1;

		for (int iRc=0; iRc < vCodePageNew.size(); iRc++){

			String sCP = (String)vCodePageNew.elementAt (iRc);

			if (sCP.equalsIgnoreCase (sLang)){

				iIndex = iRc+1;
				return iIndex;

			}
		}

		return iIndex;
	}

	// get codepage for the language that current BAK system have
	public String getCodePage (int sIndex, Vector vCodePageOld){

		// Returns the trimmed code page at 1-based position sIndex, or an empty string when the
		// list is empty or sIndex is below 1 or past the end; sIndex 1 with [" 850 ","437"] gives
		// "850".
		String sLangIndex = "";

		if (vCodePageOld.size() == 0) return sLangIndex;

		for (int iRc=0; iRc<vCodePageOld.size(); iRc++){

			if (iRc == sIndex - 1){

				sLangIndex = ( (String)vCodePageOld.elementAt (iRc) ).trim();
				return sLangIndex;
			}
		}
		return sLangIndex;
	}

	// creating folder "Profiles" using information from folder "Users"
	private boolean createProfilesConfiguration (Vector vData, String ServerName){

		// Creates "Profiles" if missing, then saves every session of every user through one
		// JTNSessData. Returns false if the folder cannot be created or any save throws; profiles
		// saved before the failure stay on disk.
		boolean bRc = false;
		JTNSessData SessData = new JTNSessData ();

		 try{

			File newProf = new File ("Profiles");
			boolean iTmp = true;

			if (!newProf.isDirectory()){	// "Profiles" is absent

				iTmp = newProf.mkdir();	// create the folder "Profiles"
			}

			if (!iTmp){

				bRc = false;
				return bRc;
			}

			for (int iRt = 0; iRt < vData.size(); iRt++){

				Vector vUser = new Vector();
				vUser = (Vector) vData.elementAt(iRt);	// information about sessions of this user

				for (int iRc = 0; iRc < vUser.size(); iRc++){

					SessionInfo sInfo = (SessionInfo)vUser.elementAt(iRc);
					boolean bDisp = true;

					// "0" selects a display profile and "1" a printer profile; any other type,
					// such as "2" which readUsersList allows, keeps the display default.
					if( (sInfo.sDisplayType).equals ( CONST_DSP_TYPE ) )
						bDisp = true;
					else if( (sInfo.sDisplayType).equals ( CONST_PRT_TYPE ) )
						bDisp = false;

					SessData.saveCurrentProfile (sInfo, bDisp);
				}
			}

			bRc = true;
		}
		catch( Exception e ) {

			e.printStackTrace();
			bRc = false;
		}

		return bRc;
	}

	// creating folder "Users" using information from file "Users.JTN"
	private boolean createUsersConfiguration (Vector vData, String ServerName){

		// Writes each UserInfo to Users/<sUserName>.JTN, so the "Users" folder must already exist.
		// An exception stops the loop, keeps the files already written and returns false; two
		// users with the same name write to the same file.
		boolean bRc = false;
		JTNUserData UserData = new JTNUserData();

		try{

			for (int iRc = 0; iRc < vData.size(); iRc++){

				UserInfo sInfo = (UserInfo)vData.elementAt (iRc);
				UserData.saveUserIntoFile ("Users" + File.separator + sInfo.sUserName + ".JTN", sInfo);
			}

			bRc = true;
		}
		catch( Exception e ) {

			e.printStackTrace();
			bRc = false;
		}

		return bRc;
	}

	/**
	 * Writes only the page opening, an unclosed script block declaring MembersArray and nID, with
	 * the ID passed through escapeJs; doGet then appends the template that finishes the page.
	 */
	public void loadTable (PrintWriter out, String IDstring) {

		out.println ("<html> <head><title>Update Old Configuration</title><script language=\"Javascript\">  var MembersArray = new Array();");

		out.println( (new StringBuffer ( "var nID = " ).append ( "\"" ).append ( escapeJs ( IDstring ) ).append ( "\";" )).toString ( ) );

	}

	// escapes a value for use inside a double-quoted JavaScript string
	private static String escapeJs (String s){

		// Returns null for null input. Backslashes and both quote kinds get a leading backslash,
		// angle brackets become \x3C and \x3E so the output has no literal < or >, and CR and LF
		// become \r and \n; for example a"b<c becomes a\"b\x3Cc.
		if (s == null) return null;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++){

			char c = s.charAt(i);
			switch (c){
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '<': sb.append("\\x3C"); break;
				case '>': sb.append("\\x3E"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	// reading user info from "Users.JTN" - old configuration
	public boolean readUsersJTNFile (String sFName, Vector vData){

		// Reads a Java properties file with Count and, for each user n from 1, keys such as
		// UserName#n, UserStr#n, UserFullName#n, PermissionPass#n and PermissionSes#n. Users are
		// appended to vData without clearing it, and a missing file or load failure returns false.
		// A missing or non-numeric Count gives zero users and still returns true.
		Properties pUsers = new Properties();
		String sTemp = "";
		int nNumUsers = 0;

		try{
			InputStream fis;

			try{
				fis = new FileInputStream (sFName);
			}
			catch (Exception e){

				return false;
			}

			pUsers.clear ( );
			pUsers.load (fis);

			fis.close();

			sTemp = pUsers.getProperty( "Count", "0" );

			try{

				nNumUsers = Integer.parseInt (sTemp.trim());
			}
			catch( Exception ee ) {

				nNumUsers = 0;
			}

			for (int iRc=0; iRc<nNumUsers; iRc++){

				UserInfo sInfo = new UserInfo();
				String sTmpPass = "";

				sTemp = (new StringBuffer ( String.valueOf ( '#' ) ).append ( Integer.toString ( iRc+1 ) )).toString ( );

				sInfo.sUserName = ( pUsers.getProperty ( ( (new StringBuffer ( "UserName" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );

				sTmpPass = ( pUsers.getProperty ( ( (new StringBuffer ( "UserStr" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );
				// The stored UserStr value goes through CodePassword before it is kept on the
				// UserInfo.
				sInfo.sUserPassword = CodePassword (sTmpPass);

				sInfo.sUserFullName = ( pUsers.getProperty ( ( (new StringBuffer ( "UserFullName" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );

				int iTmp;
				// Permissions default to "1" when absent; non-numeric values and values above 1
				// become 0, so "2" is stored as "0" while negative numbers pass through unchanged.
				String sTmp = ( pUsers.getProperty ( ( (new StringBuffer ( "PermissionPass" ).append ( sTemp )).toString ( ) ), "1" ) ).trim ( );
				try{

					iTmp = Integer.parseInt (sTmp.trim ( ));
				}
				catch( Exception ee ) {

					iTmp = 0;
				}

				if (iTmp > 1) iTmp = 0;
				sInfo.sPermissionPass = String.valueOf(iTmp);

				sTmp = ( pUsers.getProperty ( ( (new StringBuffer ( "PermissionSes" ).append ( sTemp )).toString ( ) ), "1" ) ).trim ( );
				try{

					iTmp = Integer.parseInt (sTmp.trim ( ));
				}
				catch( Exception ee ) {

					iTmp = 0;
				}

				if (iTmp > 1) iTmp = 0;
				sInfo.sPermissionSess = String.valueOf(iTmp);

				// Converted users start with empty auto-run, member and profile lists.
				sInfo.vAutoRun = new Vector();
				sInfo.vMember = new Vector();
				sInfo.vProfile = new Vector();

				vData.addElement (sInfo);

			}  // for

			vData.trimToSize();

		}
		catch( Exception e ) {

			return false;
		}

		return true;
	}

	// getting information about languages for SYSTEM
	private boolean readLangFile (String Filename, Vector vLang, Vector vCodePage){

		// Reads LangCount and entries Lang#1 to Lang#n, each split at its first comma into a name
		// and a code page, so "English, 850" gives "English" and "850". An entry with no comma, or
		// with a comma at index 0 or 1, adds two empty strings, so positions still match the
		// 1-based language numbers. A missing file throws, which the outer catch turns into false.
		Properties pLang = new Properties();
		String sTemp = "";
		int nLangCount = 0;

		try{
			InputStream fis;

			try{
				fis = new FileInputStream( Filename );
			}
			catch( Exception e ){

				throw new Exception (" File not Found, " + Filename);
			}

			pLang.clear ( );
			pLang.load (fis);

			fis.close();

			sTemp = pLang.getProperty( "LangCount", "0" );
			try{

				nLangCount = Integer.parseInt (sTemp.trim ( ));
			}
			catch( Exception ee ) {

				nLangCount = 0;
			}

			for (int iRc=0; iRc<nLangCount; iRc++){

				sTemp = (new StringBuffer ( String.valueOf ( '#' ) ).append ( Integer.toString ( iRc+1 ) )).toString ( );
				String sTmpLang = ( pLang.getProperty ( ( (new StringBuffer ( "Lang" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );
				String sCodePage = "";
				String sLang = "";

				int iPos = sTmpLang.indexOf (",");

				if (iPos > 1){	// valid sTmpLang

					sLang = sTmpLang.substring(0,iPos).trim();
					sCodePage = (sTmpLang.substring (iPos+1)).trim();
				}

				vLang.addElement (sLang);
				vCodePage.addElement (sCodePage);

			}
		}
		catch( Exception e ) {

			return false;
		}

		return true;
	}

	public String CodePassword( String sPass ){

		// Takes each character's low byte b and stores (256 - b) mod 256, then decodes with
		// ISO-8859-1, so the result has the same length. Example: 'A' (65) becomes 191 and 0 stays
		// 0; applying the method twice gives back the input for characters below 256. If decoding
		// throws, a message is printed and an empty string is returned.
		byte btmp[] = new byte[sPass.length()];
		byte bData[] = new byte[sPass.length()];
		int iLim = sPass.length();
		String sRc = "";

		for(int iInd = 0; iInd < iLim; iInd++){

			btmp[iInd] = (byte)sPass.charAt(iInd);
		}

		for (int i = 0; i < iLim; i++){

			int nTemp = btmp[i];
			if (nTemp < 0) nTemp += 256;
			nTemp = 256 - nTemp;
			bData[i] = (byte)nTemp;
		}

		try{

			sRc = new String(bData, 0, iLim, "8859_1");
		}
		catch (Exception e){

			System.out.println("Error in String 8859_1");
		}

		return sRc;
	}

	// reading users configuration from folder "Users"
	public int readUsersList( String dir, Vector vData ){	// vector of users

		// Returns JTN_DIR_ERROR when dir is not a directory, JTN_FILE_ERROR when a listed file
		// cannot be opened or parsed, and 1 on success. vData is cleared first and gets one Vector
		// of SessionInfo per file with at least one session; listed names are opened under the
		// fixed "Users" folder.
		String[] lstOfFiles;
		ListOfFiles mylist = null;
		File inputFile = new File(dir);
		String sTemp = "";

		if( !inputFile.isDirectory()){

			return JTN_DIR_ERROR;	// dir isn't exist
		}
		JtnFilesFilter fltr = new JtnFilesFilter();
		lstOfFiles = inputFile.list(fltr);
		mylist = new ListOfFiles(lstOfFiles);

		Properties pSess = new Properties();
		int nNumSess = 0;

		if (vData.size() > 0 ) vData.removeAllElements();

		try{
			JTNSessData sd = new JTNSessData ();

			mylist.elements();
			while (mylist.hasMoreElements()){

				int iRc = 0;

				String sFileName = (String)mylist.nextElement();

				InputStream fis;

				try{
					fis = new FileInputStream( "Users" + File.separator + sFileName );
				}
				catch( Exception ee ){

					return JTN_FILE_ERROR;
				}

				pSess.clear ( );
				pSess.load (fis);

				fis.close();

				String sTmp1 = "";
				// The profile prefix is the file name before ".JTN" in any letter case, with
				// ADMINVER mapped to admin; a name without that extension, or starting with it,
				// leaves the prefix empty.
				int iPos = sFileName.toUpperCase().indexOf (".JTN");
				if (iPos >= 1){

					sTmp1 = sFileName.substring (0,iPos).trim();
					if (sTmp1.equalsIgnoreCase ("ADMINVER")) sTmp1 = "admin";
				}

				sTemp = pSess.getProperty( "SessCount", "0" );
				try{
					nNumSess = Integer.parseInt (sTemp.trim ( ));
				}
				catch( Exception ee ) {

					nNumSess = 0;
				}

				Vector vUser = new Vector();

				for (iRc=0; iRc<nNumSess; iRc++){

					SessionInfo sInfo = sd.getSessInfo(-1);

					int iTmp;
					String sTmp = "";

					sTemp = (new StringBuffer ( String.valueOf ( '#' ) ).append ( Integer.toString ( iRc+1 ) )).toString ( );

					// Profile names join the prefix and the 1-based session number, so session 2
					// of bob.jtn becomes "bob2".
					sInfo.sProfName = (new StringBuffer ( String.valueOf ( sTmp1 ) ).append ( Integer.toString ( iRc+1 ) )).toString ( );

					sInfo.sSessName = ( pSess.getProperty ( ( (new StringBuffer ( "SessName" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "SysIndex" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );
					sInfo.sSysIndex = sTmp;

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "MorphExpress" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					// Flag-style values accept only "1" or "0"; anything else falls back to the
					// default given in the lookup.
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sMorphExpress = sTmp;
					else sInfo.sMorphExpress = "0";

					// ToolBar is read without the #n suffix, so one file-wide value applies to
					// every session in the file.
					sTmp = ( pSess.getProperty ( "ToolBar", "1" ) ).trim ( );
					sInfo.sToolBar = sd.checkParameter (sTmp);

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "DisplayColor" ).append ( sTemp )).toString ( ) ), "1" ) ).trim ( );
					sInfo.sDisplayColor = sd.checkParameter (sTmp);

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "DisplaySize" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sDisplaySize = sTmp;
					else sInfo.sDisplaySize = "0";

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "SessNameType" ).append ( sTemp )).toString ( ) ), "1" ) ).trim ( );
					sInfo.sSessNameType = sd.checkSessNameType (sTmp);

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "RecordTrace" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sRecordTrace = sTmp;
					else sInfo.sRecordTrace = "0";

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "BlinkCursor" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sBlinkCursor = sTmp;
					else sInfo.sBlinkCursor = "0";

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "ErrMsgBox" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sErrMsgBox = sTmp;
					else sInfo.sErrMsgBox = "0";

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "RightClickPic" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sRightClickPic = sTmp;
					else sInfo.sRightClickPic = "0";

					String sTrFileName = ( pSess.getProperty ( ( (new StringBuffer ( "TraceFile" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );
					sTrFileName = sd.CheckFileName (sTrFileName);
					if (!sTrFileName.equals("")) sInfo.sTraceFile = sTrFileName;
					else sInfo.sTraceFile = "";

					// Blank message queue and library values fall back to QSYSOPR and *LIBL, the
					// same values used when the key is missing.
					sInfo.sMessageQueue = ( pSess.getProperty ( ( (new StringBuffer ( "MessageQueue" ).append ( sTemp )).toString ( ) ), "QSYSOPR" ) ).trim ( );
					if (sInfo.sMessageQueue.equals("")) sInfo.sMessageQueue = "QSYSOPR";

					sInfo.sMessQueueLib = ( pSess.getProperty ( ( (new StringBuffer ( "MessQueueLib" ).append ( sTemp )).toString ( ) ), "*LIBL" ) ).trim ( );
					if (sInfo.sMessQueueLib.equals("")) sInfo.sMessQueueLib = "*LIBL";

					// InitialFont defaults to 3 when absent but becomes 1 when present and
					// non-numeric; any integer is kept as it is.
					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "InitialFont" ).append ( sTemp )).toString ( ) ), "3" ) ).trim ( );
					try{

						iTmp = Integer.parseInt (sTmp.trim ( ));
					}
					catch( Exception ee ) {

						iTmp = 1;
					}
					sInfo.sInitialFont = String.valueOf (iTmp);

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "HostDefinitions" ).append ( sTemp )).toString ( ) ), "1" ) ).trim ( );
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sHostDefinitions = sTmp;
					else sInfo.sHostDefinitions = "1";

					sTmp = ( (pSess.getProperty ( ( (new StringBuffer ( "HostPrintTransform" ).append ( sTemp )).toString ( ) ), "0" )).trim ( ) ).trim();
					if (sTmp.equals("1") || sTmp.equals("0")) sInfo.sHostPrintTransform = sTmp;
					else sInfo.sHostPrintTransform = "0";

					sInfo.sPrinterType = ( pSess.getProperty ( ( (new StringBuffer ( "PrinterType" ).append ( sTemp )).toString ( ) ), "" ) ).trim ( );
					if (sInfo.sPrinterType == "") sInfo.sPrinterType = "";

					sTmp = ( pSess.getProperty ( ( (new StringBuffer ( "DisplayType" ).append ( sTemp )).toString ( ) ), "0" ) ).trim ( );
					try{

						iTmp = Integer.parseInt (sTmp.trim ( ));
					}
					catch( Exception ee ) {

						iTmp = 0;
					}

					// Display types above 2 and non-numeric values become 0;
					// createProfilesConfiguration later picks the profile kind from this value.
					if (iTmp > 2) iTmp = 0;

					sInfo.sDisplayType = String.valueOf (iTmp);
					// Marks each converted session as modified.
					sInfo.bSessChanged = true;

					vUser.addElement (sInfo);

				}  // for

				// Users whose file yields no sessions are left out of vData.
				if (vUser.size() > 0){

					vData.addElement (vUser);
				}
			}

		}
		catch( Exception e ) {

			return JTN_FILE_ERROR;
		}

		return 1;
	}

	private boolean saveFirstRunParameter (JTNServersData ServersData, String ServerName){

		// Returns the result of saving the servers file, or false if saving throws.
		boolean bRc = false;

		try{

			bRc = ServersData.saveServersFile();
			return bRc;
        }
        catch(Exception e){

            e.printStackTrace();
			return false;
        }
    }

	// this method defines failed processing
	private void errorMessage (PrintWriter out, String jsFileName, String file){

		// Writes an error page head, includes /js/<jsFileName>.js when the name is not empty,
		// opens a script block with empty sUser and sPass, then copies the template lines. If the
		// template cannot be read, MSG_ERROR_GENERAL is written as text and logged to standard
		// output; the writer is closed at the end.
		out.println("<html> <head><title>Update Old Configuration</title>");
		if (!jsFileName.equals("")){

			out.println((new StringBuffer ( "<script src=\"/js/" ).append ( jsFileName )
																	.append ( ".js\"></script> ")).toString ( ));
		}

		out.println("<script language=\"Javascript\"> ");

		out.println( "var sUser = \"\";" );
		out.println( "var sPass = \"\";" );

		try
		{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);

			for (int iRc=0; iRc<jtnfile.getNumLines(); iRc++){

				String line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch( Exception ireport )
		{

			out.println( MSG_ERROR_GENERAL);
			System.out.println (file + " " + MSG_ERROR_GENERAL);
		}

		CleanUp(out);
	}

	private void errorProcessing (PrintWriter out, String curIDTime, boolean bTest, String sErr){

		// State is removed only when bTest is true; the error paths of doGet's conversion branch
		// pass false and keep the ID's state. The page always uses htmc/login-adm.htmc.
		if(bTest) HCurrentObjects.remove(curIDTime);

		errorMessage(out, sErr, (new StringBuffer ( "htmc" ).append ( File.separator )
															.append ( "login-adm.htmc" )).toString ( ));
	}

	private void endSuccesfully (PrintWriter out, String curIDTime, boolean bTest, String sErr, String IDstring){

		// bTest true removes the ID's stored state. The page preloads hover images and declares
		// nID, escaped the same way as in loadTable.
		if(bTest) HCurrentObjects.remove(curIDTime);

		out.println ("<html> <head><title>BOS Index</title>");

		out.println( "<script src=\"/js/openwin.js\"></script><script language=\"Javascript\"> " );

		out.println( (new StringBuffer ( "var nID = " ).append ( "\"" ).append ( escapeJs ( IDstring ) ).append ( "\";" )).toString ( ) );

		out.println( "var server1 = new Image();");
		out.println( "server1.src = \"/images/serveron.gif\";");
		out.println( "var host1=new Image ();");
		out.println( "host1.src=\"/images/hoston.gif\";");
		out.println( "var group1=new Image ();");
		out.println( "group1.src=\"/images/groupon.gif\";");
		out.println( "var user1=new Image ();");
		out.println( "user1.src=\"/images/useron.gif\";");
		out.println( "var profile1=new Image ();");
		out.println( "profile1.src=\"/images/profileon.gif\";");
		out.println( "var check1=new Image ();");
		out.println( "check1.src=\"/images/checkon.gif\";");

		// openwindow focuses top.helpwin when it exists and otherwise opens the help page in a new
		// window.
		out.println( "function openwindow(){" +
 		"\tif  (  top.helpwin )" +
		"\t{" +
		"\ttop.helpwin.focus();} else " +
		"\t{window.open ('/Help/base.htm', 'newWin','scrollbars    =yes,status=yes,menubar = yes ,toolbar=yes ');"+
		"\t}}" );

		out.println( "</script>" );

		out.println( "<base target=\"main\"></head>" );
		out.println( "<body BGCOLOR=\"White\" BACKGROUND=\"/images/helpbgnd.jpg\"><font face=\"Times New Roman\">" );
		out.println( "<table border=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" NOWRAP>" );

		out.println( "<TR><TD><br></TD></TR>" );
		out.println( " <tr> <td> <script language=\"Javascript\">" );
		// Each link's opening tag is written by script so nID can be URL-escaped into its address;
		// the static line after it supplies the remaining attributes and closes the tag. Every
		// link carries txtAction=-1 and the same ID to another servlet path.
		out.println( " s1 = '<a href=\"/servlet/servers?txtAction=-1&hdnID=' + escape(nID) + '\"'" );
		out.println( "document.write(s1);" );
		out.println( "</script>" );
		out.println( "onMouseOver=\"document.server.src = server1.src;\t" +
			"window.status =  'Servers Configuration'; return true;\" onMouseOut=\"document.server.src = '/images/server.gif'\" >" );
		out.println( "<IMG NAME = \"server\" SRC=\"/images/server.gif\" " +
			"WIDTH=140 HEIGHT=27 BORDER=\"0\" ALT=\"Servers Configuration\"></A></TD></tr>" );

		out.println( "<TR><TD><br></TD></TR>" );
		out.println( " <tr> <td> <script language=\"Javascript\">" );
		out.println( " s1 = '<a href=\"/servlet/host?txtAction=-1&hdnID=' + escape(nID) + '\"'" );
		out.println( "document.write(s1);" );
		out.println( "</script>" );
		out.println( "onMouseOver=\"document.host.src = host1.src;\t" +
			"window.status =  'Host Connection'; return true;\" onMouseOut=\"document.host.src = '/images/host1.gif'\" >" );
		out.println( "<IMG NAME = \"host\" SRC=\"/images/host1.gif\" " +
			"WIDTH=111 HEIGHT=24 BORDER=\"0\" ALT=\"Host Connection\"></A></TD></tr>" );

		out.println( "<TR><TD><br></TD></TR>" );
		out.println( "<IMG NAME = \"user\" SRC=\"/images/user.gif\" WIDTH=129 HEIGHT=26 BORDER=\"0\" ALT=\"User Configuration\"></A></td></tr>" );


		out.println( "<TR><TD><br></TD></TR>" );
		out.println( "<tr> <td>  <script language=\"Javascript\">" );
		out.println( " s1 = '<a href=\"/servlet/profile?txtAction=-1&hdnID=' + escape(nID) + '\"'" );
		out.println( "document.write(s1);" );
		out.println( "</script>" );
		out.println( "onMouseOver=\"document.profile.src = profile1.src;\t" +
			"window.status =  'Profile Configuration'; return true;\"\tonMouseOut=\"document.profile.src = '/images/profile1.gif'\" >" );

		out.println( "<tr> <td> <script language=\"Javascript\">" );
		out.println( " s1 = '<a href=\"/servlet/group?txtAction=-1&hdnID=' + escape(nID) + '\"'" );
		out.println( "document.write(s1);" );
		out.println( "</script>" );
		out.println( "onMouseOver=\"document.group.src = group1.src;\t" +
			"window.status =  'Group Configuration'; return true;\" onMouseOut=\"document.group.src = '/images/group.gif'\" >" );
		out.println( "<IMG NAME = \"group\" SRC=\"/images/group.gif\" " +
			"WIDTH=133 HEIGHT=27 BORDER=\"0\" ALT=\"Group Configuration\"></A></td></tr>" );

		out.println( "<TR><TD><br></TD></TR>" );
		out.println( "<tr> <td> <script language=\"Javascript\">" );
		out.println( " s1 = '<a href=\"/servlet/user?txtAction=-1&hdnID=' + escape(nID) + '\"'" );
		out.println( "document.write(s1);" );
		out.println( "</script>" );
		out.println( "onMouseOver=\"document.user.src = user1.src;\t" +
			"window.status =  'User Configuration'; return true;\" onMouseOut=\"document.user.src = '/images/user.gif'\" >" );
		out.println( "<IMG NAME = \"profile\" " +
			 "SRC=\"/images/profile1.gif\" WIDTH=139 HEIGHT=26 BORDER=\"0\" ALT=\"Profile Configuration\"></A></td></tr>" );

		out.println( "<TR><TD><br></TD></TR>" );
		out.println( "<tr> <td>  <script language=\"Javascript\">" );
		out.println( " s1 = '<a href=\"/servlet/integr?txtAction=-1&hdnID=' + escape(nID) + '\"'" );
		out.println( "document.write(s1);" );
		out.println( "</script>" );
		out.println( "onMouseOver=\"document.check.src = check1.src;\t" +
			"window.status =  'Integrity Check'; return true;\" onMouseOut=\"document.check.src = '/images/check.gif'\" >" );
		out.println( "<IMG NAME = \"check\" " +
			 "SRC=\"/images/check.gif\" WIDTH=109 HEIGHT=26 BORDER=\"0\" ALT=\"Integrity Check\"></A></td></tr>" );

		out.println( "<TR><TD><br></TD></TR>" );
		// The help link calls the openwindow function declared in the script block above.
		out.println( "<TR><TD ALIGN=\"CENTER\"><a href=\"javascript:openwindow()\"  TARGET=\"contents\">" );
		out.println( "<img src=\"/images/HELP.gif\" width=\"67\" height=\"45\" border=\"0\" name=\"help\" alt=\"BOSaNOVA Web Help\" ></a></td></tr>" );

		out.println( "</table></font></body></html>" );

	}

	/**
	 * Returns a short description of the servlet.
	 */
	public String getServletInfo() {
		return "The Update Old Version servlet";
	}
}
