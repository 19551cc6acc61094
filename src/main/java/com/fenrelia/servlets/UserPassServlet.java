/*
 * Handles sign-in to a configuration web interface and the loading and saving of a signed-in
 * user's password. Each page it writes starts with generated script variables and continues with
 * lines copied from .htmc templates. Each request reads a numeric txtAction and, except for
 * sign-in, an ID from hdnID. A successful sign-in through ServerSecurityInfo builds a new ID and
 * records it in the static HSignedIn table. LOAD and SAVE accept an ID only if HSignedIn holds it,
 * take the user name from the ID's first token, read that user's .JTN properties file, and keep
 * loaded data per ID in HCurrentObjects until an error or save page removes it.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.ConnectionProperties;
import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.ServerSecurityInfo;
import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataTotal;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * UserPassServlet handles the user sign-in and the change of the user password.
 * It works with the UserMin, UserPass, UserSess and BosUser templates.
 */

public class UserPassServlet extends HttpServlet {

	//constant that represents action with certain value
	static final int FIRST = 1;
	/**
	 * Action codes are matched against txtAction: FIRST (1) is user sign-in, ADMIN (2) is
	 * administrator sign-in and reuses FIRST's code, SAVE (4) stores a new password, RESET (5)
	 * only shows the reset page, and LOAD (0) fills the password form.
	 */
	static final int LOAD = 0;
	static final int SAVE = 4;
	static final int RESET = 5;
	static final int ADMIN = 2;	
	/**
	 * Used only as LOAD + CHECK_FIRST_TIME, so txtAction 6 selects the first-run check of the
	 * administrator login page.
	 */
	static final int CHECK_FIRST_TIME = 6;

	/**
	 * Base name of the template that the LOAD action appends, giving htmc/user_pass.htmc.
	 */
	static final String USER_PROPERTIES = "user_pass";
	// when the objectUser is loaded, it is put to HCurrentObjects
	// under the key = userName + "|" + "Present time value" + "random number";
	private Hashtable HCurrentObjects;
	// IDs handed out at sign-in; the pages of a user serve only these
	static Hashtable HSignedIn = new Hashtable();
	/**
	 * Supplies the random suffix of each sign-in ID, a value from 0 to 999999999, so two sign-ins
	 * by one user in the same millisecond still get different IDs.
	 */
	private static SecureRandom rndID = new SecureRandom();
	/**
	 * Overwritten with the host name of every request in doGet; the field is shared by all
	 * requests this instance serves.
	 */
	private String ServerName;


	private JtnFilesFilter fltr;
	// names of the alert scripts sent to the client
	static final String MSG_ERROR = "erroralert";
	/**
	 * Empty, so errorMessage writes no alert script for a reset.
	 */
	static final String MSG_RESET = "";
	static final String MSG_SAVED = "savedalert";
	static final String MSG_ERROR_LIMIT_TIME = "errortime";
	static final String MSG_ERROR_FILE = "erroruserfile.js";
	static final String MSG_ERROR_SERVERS_FILE = "errorserverfile";	
	static final String MSG_NOT_EXIST = "existalert";	
	static final String MSG_WRONG_USER = "wrongus.js";		
	static final String MSG_WRONG_CONNECTION = "wrongconn.js";			
	static final String MSG_WRONG_PASSWORD = "wrongpas";				
	static final String MSG_ERROR_SYSTEMS = "systemserr";			
	
	static final String USER_ADMIN = "Admin";

	// set on Windows 95 or NT 5.0; output is then delayed before closing
	static boolean bWin95 = false;
	
	/**
	 * Written to the page and to standard output when a template can't be read.
	 */
	static final String MSG_ERROR_GENERAL= "HTML file not found on server";
	/**
	 * Set in init from the container's config; its bSignIn checks credentials and fills the
	 * sign-in result array.
	 */
	private ServerSecurityInfo serverSecInfo = null;
	
	
	/**
	 * Initializes the servlet
	 * 
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// The cast requires the container to pass an HttpServletConfig; any other ServletConfig
		// makes init fail with a ClassCastException.
		serverSecInfo = ((HttpServletConfig)config).getserverSecInfo();
		HCurrentObjects = new Hashtable();
		fltr =  new JtnFilesFilter();	
		// this is to determine if windows 95 or NT 5.0 is used
		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");
		// bWin95 is static, so the value found here holds for every instance; for example an
		// os.name containing "NT" with os.version "5.0" sets it, while the same name with "4.0"
		// leaves it false.
		if (sName.indexOf("95") >= 0 || (sName.indexOf("NT") >= 0 && sVersion.indexOf("5.0") >= 0))
			bWin95 = true;

	}
	
	/**
	 * Method CleanUp
	 * @param out 
	 * @Overview It frees resources on servlet side
	 */
	private void CleanUp(PrintWriter out) {
		// Flushes and closes the writer; on systems flagged in bWin95 it first waits 20 ms after
		// the flush, ignoring an interrupted wait. The response takes no more output after this,
		// so callers return or write nothing further.
		if ( out != null) { 
			out.flush();
			if (bWin95)  {
				try {
					 Thread.sleep(20);
				}
				catch (Exception ex) {}
			}
			out.close();
			out = null;
		}
	
	}
	/**
	 * Method doPost
	 * @param req 
	 * @param res 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, java.io.IOException {
			// POST requests take the same path as GET, so parameters may come from either.
			doGet(req, res);
	}
	/**
	 * Method InitHCurrentObjects
	 * @param pInfo 
	 * @param IDstring 
	 */
    private PersistentDataTotal InitHCurrentObjects(UserInfo pInfo, String IDstring) {
		// Stores a new PersistentDataTotal for the ID, stamped with the current time as its last
		// receive time; an existing entry under the same ID is replaced. The LOAD action in doGet
		// is the only caller.
		long lTimeOfLastReceive = System.currentTimeMillis();
        PersistentDataTotal PersData = new PersistentDataTotal(pInfo, lTimeOfLastReceive);
		HCurrentObjects.put(IDstring, PersData);
		return(PersData);
    }


	// finalize method
    // called when servlet is destroed (unloaded)
	public void destroy() {
		// Any Throwable from finalize is printed to standard output instead of propagating.
		try {
            this.finalize();
        } 
        catch (Throwable finex) {
            System.out.println(finex);
        } 
		
	}

	/**
	 * Method doGet
	 * @param request worker variable
	 * @param response worker variable
	 * @throws ServletException 
	 * @throws IOException 
	 */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
		//request a garbage collection
		Runtime.getRuntime().gc();
		UserInfo sInfo = null;

		String actName;
		//get name of server
		ServerName = request.getServerName();
		// get current date identifier (used in Hashtable HCurrentObjects)
        String IDstring = "";
		PrintWriter out = null;
	
		response.setContentType("text/html");
		try {
			out = response.getWriter();
		}
		catch (Exception ex)  {
			// If the first getWriter call fails, the default locale is set to US for the whole JVM
			// and the writer is requested once more; if that also fails, out stays null.
			java.util.Locale.setDefault (java.util.Locale.US);
			ex.printStackTrace();
			try {
				out = response.getWriter();
			}
			catch (Exception ex1)  {
				ex1.printStackTrace();
			}
		}
	// Set only by the ADMIN action; it selects the administrator login template and the
	// Servers.Jtn handling.
	boolean bAdminConfig = false;
	try	 { 
			//catch the passed action and name, id of entity
			actName = request.getParameterValues("txtAction")[0];	 
			// Every action except FIRST reads hdnID, ADMIN included, whose ID is replaced by a new
			// one on a successful sign-in; a missing parameter makes the indexing throw and ends
			// in the general error page at the bottom.
			if (!actName.equals(String.valueOf(FIRST)))
				IDstring = request.getParameterValues("hdnID")[0];
			else {
				IDstring = "";
			}
			// txtAction -1 is what the menu links written by writeBOSIndexfile send.
			if (actName.equals("-1")) // -1 is handled as LOAD
				actName = String.valueOf(LOAD);
 		 			
			// HTML file name for outputting
			String file ="";
			Properties pIn = new Properties();
			
			int nRes;
			// A txtAction that isn't a number makes parseInt throw, which also ends in the general
			// error page.
			switch (Integer.parseInt(actName)) {
			// There is no break here: ADMIN sets the flag and falls through into the FIRST code.
			case ADMIN : bAdminConfig = true;
			case FIRST : 
				
				boolean bConnType = false;
				// the result array is sized by ServerSecurityInfo.RES_LENGTH
				int[] iRes = new int[ServerSecurityInfo.RES_LENGTH];
				// Name and password are trimmed before the check. The remote address and the admin
				// flag also go to bSignIn, which writes a status code to iRes[0], 0 meaning
				// success, and permission bits to iRes[1].
				String sUser = request.getParameterValues("txtUser")[0];	 
				String sPass = request.getParameterValues("txtPass")[0];	 
				//check if user has signed correctly and is allowed to configure passwords
				serverSecInfo.bSignIn(sUser.trim(), sPass.trim(), request.getRemoteAddr(), 
							bAdminConfig, iRes);
				// Each nonzero status selects an alert script for the login page, for example 3
				// selects wrongpas.js, while a negative code or one above 7 selects
				// signonservererr.js; the login template is then copied after it at the bottom.
				if (iRes[0] != 0)  { // there is a problem
					if (bAdminConfig)
						file = "htmc" + File.separator + "LOGIN-adm.htmc";
					else
						file = "htmc" + File.separator + "LOGIN.htmc";
					switch (iRes[0]) {
						case  1:
							setWrongUser(out, "wrongperm.js",sUser,sPass);
						break;													
						case  2:
							setWrongUser(out, "wrongus.js",sUser,sPass);
						break;						
						case  3:
							setWrongUser(out, "wrongpas.js",sUser,sPass);
						break;						
						case  4:
							setWrongUser(out, "passexpired.js",sUser,sPass);
						break;						
						case  5:
							setWrongUser(out, "passwillbedis.js",sUser,sPass);
						break;						
						case  6:
							setWrongUser(out, "userdisabled.js",sUser,sPass);
						break;						
						
						
						case  7:
							setWrongUser(out, "wrongstation.js",sUser,sPass);
						break;						
						default:
							setWrongUser(out, "signonservererr.js",sUser,sPass);
						break;						
					}
				}
				else {	
					long lTimeOfLastReceive = System.currentTimeMillis();
			   		// The ID is the user name, a '|', the time in milliseconds and the random
			   		// number, with no separator between the last two; for user "ann" at time 1700
			   		// with random 42 it is "ann|170042". LOAD and SAVE take the user name as the
			   		// part before the first '|'.
			   		IDstring =  sUser + "|" + String.valueOf(lTimeOfLastReceive) + String.valueOf(rndID.nextInt(1000000000));
					try {	     
						// Any exception thrown while reading the ConProp attribute or checking it
						// counts as a refused connection.
						ConnectionProperties connProp = (ConnectionProperties)request.getAttribute("ConProp");
						bConnType = CheckConnection.isAllowed(sUser, connProp);
					}
					catch (Exception ex) {
						 bConnType = false;;
					} 
					
					if (bConnType) {
						// Only IDs stored here pass the HSignedIn checks of LOAD and SAVE; the ID
						// is recorded before the admin branch, so administrator IDs are accepted
						// there too.
						HSignedIn.put(IDstring, sUser);
						if (bAdminConfig) {
							JTNServersData ServersData = new JTNServersData("Servers.Jtn");
							nRes = ServersData.initialize();
							// Administrator sign-in reads Servers.Jtn. A result of 2 gives the
							// server file error page and keeps the ID's HCurrentObjects entry.
							// Otherwise a sFirstRun of "Yes", compared without case, selects the
							// update template, and any other value selects the generated menu
							// page.
							if (nRes == 2) { //error
								errorProcessing(out, IDstring, false, MSG_ERROR_SERVERS_FILE);
								return;
							}
							else {
								if (ServersData.sFirstRun.equalsIgnoreCase("Yes")) {
									file = "htmc"+File.separator+"update_conf.htmc";
									// Only the head and the start of a script holding the ID are
									// written here; the update template supplies the rest of the
									// page.
									out.println("<html><head><title>User Password</title>"+
										"<script language=\"Javascript\">"+
										"\nvar nID = \"" + jsString(IDstring) + "\";");
									ReadHtmlFile jtnfile = new ReadHtmlFile(file);
		  							for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++)
		  									out.println(jtnfile.getString(iRc));
									}
								else {
			  						writeBOSIndexfile(out, IDstring);
								}
								CleanUp(out);
								return;
							}
								
						}
					
						// iRes[1] flags: 1 - password configuration, 2 - session configuration, 4 - password check
						boolean bCheckPass = (iRes[1] & 4) != 0;
						// For example iRes[1] = 7 gives UserSess.htmc, 3 gives BosUser.htmc, 1
						// gives UserPass.htmc, 2 gives UserSess.htmc through the host branch, and
						// 0 gives UserMin.htmc.
						if ((iRes[1] & 1) != 0)  {
							// allowConfigurePassword and allowConfigureHost open the head and a
							// script element and leave it open, so the image variables printed
							// after them land inside that script before the template lines are
							// copied.
							allowConfigurePassword(out, IDstring,sUser, (iRes[1] & 4) != 0);
							if ((iRes[1] & 2) != 0)  {
								if (bCheckPass)
									file = "htmc" + File.separator + "UserSess.htmc";
								else
									file = "htmc" + File.separator + "BosUser.htmc";
								out.println("var sess1=new Image ();\n"+
									"sess1.src=\"/images/sesson.gif\";\n"+
									"var host1=new Image ();\n"+
									"host1.src=\"/images/hostsecon.gif\";");
							}
							else {
								if (bCheckPass)
									file = "htmc" + File.separator + "UserMin.htmc";
								else
									file = "htmc" + File.separator + "UserPass.htmc";
								out.println("var host1=new Image ();\n"+
									"host1.src=\"/images/hostsecon.gif\";");
							}

						} 
						else { // allow only config host
							allowConfigureHost(out, IDstring, sUser);							
							if ((iRes[1] & 2) != 0)  {
								file = "htmc" + File.separator + "UserSess.htmc";
								out.println("var sess1=new Image ();\n"+
										"sess1.src=\"/images/sesson.gif\";");
							}
							else 
								file = "htmc" + File.separator + "UserMin.htmc";
						
						}
					}
					else // wrong connection type
					{
						if (bAdminConfig)
							file = "htmc" + File.separator + "LOGIN-adm.htmc";
						else
							file = "htmc" + File.separator + "LOGIN.htmc";
						// A refused connection shows the login page with the wrong-connection
						// alert, and the ID built above is not recorded.
						setWrongUser(out, "wrongconn.js",sUser,sPass);
					}
				}				
			break;		
			case SAVE :  
			 	// getting user name
				StringTokenizer stTmp = new StringTokenizer(IDstring,"|");
				// The user name must contain no path separator or "..", and the whole ID must have
				// come from a sign-in. If either check fails, or the file can't be opened, the
				// login page with the user file error is shown.
				sUser = stTmp.nextToken().trim();
				FileInputStream fis = null;
				try {
					if (!isSafeUserName(sUser))
						throw new IOException("Invalid user name");
					if (!HSignedIn.containsKey(IDstring))
						throw new IOException("Not signed in");
					fis = new FileInputStream(MainFunctions.FindFile("Users" + File.separator +  sUser + ".JTN"));
				}
				catch (Exception ex)	{
					errorUser(out, MSG_ERROR_FILE, bAdminConfig);
					return;
				}
				 	// creating user object
				sInfo = new UserInfo();
				 	// loading users file into user object
				 sInfo.pUser.load(fis);
				 	// close it, the input stream won't be used again
				fis.close(); 
	
				sInfo.sUserName = sUser;
				
				// When pressSaveButton returns false the page gets MSG_SAVED's script; when it
				// returns true no script is added. Either way the ID's HCurrentObjects entry is
				// dropped and the writer is closed before returning.
				boolean bSave = pressSaveButton(request, sInfo);
				String sErr = "";
				if (!bSave)
					sErr = MSG_SAVED;
				errorProcessing(out, IDstring, true, sErr);
			return;
			case RESET : 
				// Shows the global template without an alert script and drops the ID's entry in
				// HCurrentObjects.
				errorProcessing(out, IDstring, true, MSG_RESET);
				return;
				
			case LOAD :  //all initial user data is being loaded to persistent objects hashtable
				 	// getting user name
				stTmp = new StringTokenizer(IDstring,"|");
				sUser = stTmp.nextToken().trim();
				fis = null;
				try {
					if (!isSafeUserName(sUser))
						throw new IOException("Invalid user name");
					if (!HSignedIn.containsKey(IDstring))
						throw new IOException("Not signed in");
					fis = new FileInputStream(MainFunctions.FindFile("Users" + File.separator +  sUser + ".JTN"));
				}
				catch (Exception ex)	{
					errorUser(out, MSG_ERROR_FILE, bAdminConfig);
					return;
				}
				 	// creating user object
				sInfo = new UserInfo();
				 	// loading users file into user object
				 sInfo.pUser.load(fis);
				 	// close it, the input stream won't be used again
				fis.close(); 
				
				 	// creating object to work with common settings
				JTNUserData UserData = new JTNUserData("Users");
				// readCommonSettings fills sCommonSettings, whose minimum password length is
				// written to the page below.
				UserData.readCommonSettings();

				//loading properties to internal structures
				sInfo.sUserName = sUser;
				sInfo.sUserFullName = sInfo.pUser.getProperty("UserFullName","").trim();
				//getting user password and decoding
				String sTmpPass = sInfo.pUser.getProperty("UserStr","").trim();
				// The stored UserStr goes through CodePassword before being shown; pressSaveButton
				// sends a new password through the same method before storing it.
				sInfo.sUserPassword = UserData.CodePassword(sTmpPass);
				
				// A missing PermissionPass or PermissionSess defaults to "1", but any stored value
				// other than "1" or "0" becomes "0"; for example "yes" gives "0".
				String sTmp = sInfo.pUser.getProperty("PermissionPass","1").trim();
				if (!(sTmp.equals("1") || sTmp.equals("0")))
					sTmp = "0";
				sInfo.sPermissionPass =  sTmp;
				
				sTmp = sInfo.pUser.getProperty("PermissionSess","1").trim();
				if (!(sTmp.equals("1") || sTmp.equals("0")))
					sTmp = "0";
				sInfo.sPermissionSess =  sTmp;
				
				sTmp = sInfo.pUser.getProperty("Groups","").trim();
				// Each fresh Vector is filled by CreateMembers from the stored Groups, Profiles or
				// AutoRun text.
				sInfo.bUserChanged = false;
				sInfo.vMember = new Vector();
				UserData.CreateMembers(sInfo.vMember, sTmp);

				sTmp = sInfo.pUser.getProperty("Profiles","").trim();
				sInfo.vProfile = new Vector();
				UserData.CreateMembers(sInfo.vProfile, sTmp);

				sTmp = sInfo.pUser.getProperty("AutoRun","").trim();
				sInfo.vAutoRun = new Vector();
				UserData.CreateMembers(sInfo.vAutoRun, sTmp);
				//putting to persistent source
				InitHCurrentObjects(sInfo, IDstring);
				file = "htmc" + File.separator + USER_PROPERTIES + ".htmc";
				
				//putting info to HTML form
				out.println("<html> <head><title>Change Password</title>"+
					"<script src=\"/js/textdis.js\"></script>"+
					"<script src=\"/js/errmessage.js\"></script>"+
					"<script language=\"Javascript\"> ");
				// Values go inside double-quoted script strings, so each passes through jsString;
				// the password is written twice, as the value and as its confirmation.
				out.println("var nID = \"" + jsString(IDstring) + "\";");
					
				//setting user password and its verification on page, setting min password length
				out.println("var sPass = \"" + jsString(sInfo.sUserPassword) + "\";");	
				out.println("var sPassVer = \"" + jsString(sInfo.sUserPassword) + "\";");	
				out.println("var sMinPassLength = \"" + 
					UserData.sCommonSettings.sMinPassLength + "\";");
				// The break leaves the script element open and falls through to the template copy,
				// which appends user_pass.htmc.
				break;
							
			case LOAD+ CHECK_FIRST_TIME :
				// Action 6 selects the welcome variant of the administrator login page when
				// isFirstLoad reports a first run.
				boolean bFirstLoad = isFirstLoad();
				writeLoginFile(out, IDstring, bFirstLoad);				
				return;
			} 
			//take the file and put it into HTML page
		  ReadHtmlFile jtnfile = new ReadHtmlFile(file);
		  for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
		  	String line = jtnfile.getString(iRc); 
		  	out.println(line);
		  } 
		}
		//in case of command error
		catch (Exception ncex) {
			// Any exception in the actions above ends here with the erroralert page and removes
			// the ID's HCurrentObjects entry.
			errorProcessing(out, IDstring, true, MSG_ERROR);
		}
		CleanUp(out);
	}
	
	
	/**
	 * Method pressSaveButton
	 * @param request 
	 * @param sInfo 
	 * @return true if the user file was saved
	 */
	private boolean pressSaveButton(HttpServletRequest request, UserInfo sInfo) {
			
		try {
		    //getting new user password value from its form and printing it to Properties
			String sTmpPass = request.getParameterValues("txtPass")[0];
			JTNUserData UserData = new JTNUserData("Users");

			sTmpPass = UserData.CodePassword(sTmpPass);
			// Only UserStr is changed; the other properties loaded into sInfo are left as read
			// before saveUser gets sInfo.
			sInfo.pUser.put("UserStr", sTmpPass);

			// saving user file
			UserData.saveUser("Users"+File.separator + sInfo.sUserName + ".JTN", sInfo);
		}
		catch (Exception ex) {
			// Any exception while reading, coding or saving is printed and reported as false.
			ex.printStackTrace();
			return (false);
		}
		return(true);
		}
	/**
	 * Method errorMessage
	 * @param out 
	 * @param jsFileName 
	 */
    private void errorMessage(PrintWriter out, String jsFileName) {

		String line;
		out.println("<html> <head><title>User Configuration</title>");
		// An empty name writes no script tag; any other name gets "/js/" in front and ".js"
		// behind.
		if (!jsFileName.equals(""))
			out.println("<script src=\"/js/"+ jsFileName + ".js\"></script>");

		//printing the contents of the site template file
		String file ="htmc" + File.separator + "BosGlobalImage.htmc";
		
		// The global image template completes the page, and if it can't be read the general error
		// text is written instead; the writer is closed either way, so callers must write nothing
		// after this.
		try	{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
		  	for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
		  		line = jtnfile.getString(iRc);
		  		out.println(line);
		  	}
		}
		catch (Exception exc) {
			out.println(MSG_ERROR_GENERAL);
			System.out.println(MSG_ERROR_GENERAL);
		}
		CleanUp(out);
	}

	/**
	 * Method errorProcessing
	 * @param out 
	 * @param curIDTime 
	 */
 	private void errorProcessing(PrintWriter out, String curIDTime) {
		
		// Drops the ID's stored data and shows the erroralert page.
		HCurrentObjects.remove(curIDTime);
		errorMessage(out, MSG_ERROR);
	}

	/**
	 * Method setWrongUser
	 * @param out worker variable 
	 * @param sJs java script file name
	 * @param sUser user name
	 * @param sPass user password
	 */
	private void setWrongUser(PrintWriter out, String sJs, String sUser, 
			String sPass) {
		out.println("<html><head><title>User Password</title>");

		// sJs is used as given, so callers pass the full script name with ".js". The user name and
		// password are escaped into script variables, and the script element stays open for the
		// login template copied after it.
		out.println("<script src=\"/js/" + sJs + "\"></script>"+
				"<base target=\"main\">");
		out.println("<script language=\"Javascript\"> ");
		out.println("var sUser = \"" + jsString(sUser) + "\";");
		out.println("var sPass = \"" + jsString(sPass) + "\";");

	}
	/**
	 * Method isFirstLoad
	 * @return True if file does not exists; the file is created then
	 */
	private boolean isFirstLoad() {
		String sFileName = "jadwel.class";
		FileInputStream fis;
		try {
			// The file name is relative to the working directory. Any failure to open it counts as
			// a first run; the method then tries to create a 157-byte file so later calls find it,
			// ignores a failure to create it and returns true.
			fis = new FileInputStream(sFileName);
			fis.close();
			fis = null;
		}
		catch (Exception ex) {
			byte[] ba = new byte[157];
			try {
				FileOutputStream fos = new FileOutputStream(sFileName);
				fos.write(ba);
				fos.flush();
				fos.close();
				fos = null;
			}
			catch (Exception exfos) {
				FileOutputStream fos = null;
			}
			return (true);
		}
		
		return (false);
		
	}
	

	/**
	 * Writes the administrator login page with empty user and password variables, choosing the
	 * welcome template when bShowWelcome is set, then closes the writer.
	 */
	private void writeLoginFile(PrintWriter out, String IDstring, boolean bShowWelcome) {
		String file = "";
		if (bShowWelcome)	
			file = "htmc" + File.separator + "login-adm-welcome"+".htmc";
		else
			file = "htmc" + File.separator + "login-adm" +".htmc";
		String line ="";
		try	{
			out.println("<html> <head><title>User Password</title>" +
					"<base target=\"main\">" +
					"<script language=\"Javascript\"> ");
			out.println("var sUser = \"\";");
			out.println("var sPass = \"\";");
			
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
		  	for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
		  		line = jtnfile.getString(iRc);
		  		out.println(line);
		  	}
		}
		catch (Exception exc) {
			out.println(MSG_ERROR_GENERAL);
			System.out.println(file + " " + MSG_ERROR_GENERAL);
		}
		CleanUp(out);
	}

	/**
	 * Writes a complete menu page including its closing tags, so the caller appends no template.
	 * The ID is escaped into the nID variable, and each link is built in script so escape(nID) can
	 * place it in the hdnID query value next to txtAction=-1.
	 */
	private void writeBOSIndexfile(PrintWriter out, String IDstring){
		out.println("<html> <head><title>BOS Index</title>");
		out.println("<script src=\"/js/openwin.js\"></script>"+
			"<script language=\"Javascript\"> ");
		out.println("var nID = \"" + jsString(IDstring) + "\";");
		out.println("var server1 = new Image();");
		out.println("server1.src = \"/images/serveron.gif\";");
		out.println("var host1=new Image ();");
		out.println("host1.src=\"/images/hoston.gif\";");
		out.println("var group1=new Image ();");
		out.println("group1.src=\"/images/groupon.gif\";");
		out.println("var user1=new Image ();");
		out.println("user1.src=\"/images/useron.gif\";");
		out.println("var profile1=new Image ();");
		out.println("profile1.src=\"/images/profileon.gif\";");
		out.println("var check1=new Image ();");
		out.println("check1.src=\"/images/checkon.gif\";");
		out.println("var monitor1=new Image ();");
		out.println("monitor1.src=\"/images/monitor_on.gif\";");
		out.println("var update1=new Image ();");
		out.println("update1.src=\"/images/updateon.gif\";");
		out.println("</script>");
		
		
		out.println("<base target=\"main\"></head>");
			
		out.println("<body BGCOLOR=\"White\" BACKGROUND=\"/images/helpbgnd.jpg\"><font face=\"Times New Roman\">");
		out.println("<table border=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" NOWRAP>");
		out.println("<TR><TD><br></TD></TR>");
			
		out.println(" <tr> <td> <script language=\"Javascript\">");
		// Each menu entry uses its own script element to write the start of the anchor tag; the
		// markup printed after it supplies the rest of the tag, its mouse handlers and its image.
		out.println(" s1 = '<a href=\"/servlet/servers?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.server.src = server1.src;"+
			"\twindow.status =  'Servers Configuration'; return true;\" onMouseOut=\"document.server.src = '/images/server.gif'\" >");
		out.println("<IMG NAME = \"server\" SRC=\"/images/server.gif\" WIDTH=140 HEIGHT=27 "+
								"BORDER=\"0\" ALT=\"Servers Configuration\"></A></TD></tr>");			
		out.println("<TR><TD><br></TD></TR>");
		out.println(" <tr> <td> <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/host?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.host.src = host1.src;"+
			"\twindow.status =  'Host Connection'; return true;\" onMouseOut=\"document.host.src = '/images/host1.gif'\" >");
		out.println("<IMG NAME = \"host\" SRC=\"/images/host1.gif\" WIDTH=111 HEIGHT=24 "+
			 "BORDER=\"0\" ALT=\"Host Connection\"></A></TD></tr>");
			 
		out.println("<TR><TD><br></TD></TR>");
		out.println("<tr> <td>  <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/profile?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.profile.src = profile1.src;"+
			"\twindow.status =  'Session Configuration'; return true;\""+ 
			"\tonMouseOut=\"document.profile.src = '/images/profile1.gif'\" >");
		out.println("<IMG NAME = \"profile\" SRC=\"/images/profile1.gif\" WIDTH=140 HEIGHT=24 "+
			 "BORDER=\"0\" ALT=\"Profile Configuration\"></A></td></tr>");
			 
		out.println("<TR><TD><br></TD></TR>");
		out.println("<tr> <td> <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/group?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.group.src = group1.src;"+
			"\twindow.status =  'Group Configuration'; return true;\" onMouseOut=\"document.group.src = '/images/group.gif'\" >");
		out.println("<IMG NAME = \"group\" SRC=\"/images/group.gif\" WIDTH=133 HEIGHT=27 "+
								"BORDER=\"0\" ALT=\"Group Configuration\"></A></td></tr>");
		out.println("<TR><TD><br></TD></TR>");
		out.println("<tr> <td> <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/user?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.user.src = user1.src;"+
			"\twindow.status =  'User Configuration'; return true;\" onMouseOut=\"document.user.src = '/images/user.gif'\" >");
		out.println("<IMG NAME = \"user\" SRC=\"/images/user.gif\" WIDTH=129 HEIGHT=26 "+
								"BORDER=\"0\" ALT=\"User Configuration\"></A></td></tr>");
		out.println("<TR><TD><br></TD></TR>");			
		out.println("<tr> <td>  <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/integr?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.check.src = check1.src;"+
			"\twindow.status =  'Integrity Check'; return true;\" onMouseOut=\"document.check.src = '/images/check.gif'\" >");
		out.println("<IMG NAME = \"check\" SRC=\"/images/check.gif\" WIDTH=109 HEIGHT=26 "+
									"BORDER=\"0\" ALT=\"Integrity Check\"></A></td></tr>");
									
		out.println("<TR><TD><br></TD></TR>");
		out.println("<tr> <td>  <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/servermonitor?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.monitor.src = monitor1.src;"+
			"\twindow.status =  'Server Monitor'; return true;\" onMouseOut=\"document.monitor.src = '/images/monitor1.gif'\" >");
		out.println("<IMG NAME = \"monitor\" SRC=\"/images/monitor1.gif\" WIDTH=140 HEIGHT=24 "+
			 "BORDER=\"0\" ALT=\"Server Monitor\"></A></td></tr>");			 

		out.println("<TR><TD><br></TD></TR>");
		out.println("<tr> <td>  <script language=\"Javascript\">");
		out.println(" s1 = '<a href=\"/servlet/serverupdate?txtAction=-1&hdnID=' + escape(nID) + '\"'");
		out.println("document.write(s1);");
		out.println("</script>");
		out.println("onMouseOver=\"document.update.src = update1.src;"+
			"\twindow.status =  'Server Update'; return true;\" onMouseOut=\"document.update.src = '/images/update1.gif'\" >");
		out.println("<IMG NAME = \"update\" SRC=\"/images/update1.gif\" WIDTH=140 HEIGHT=24 "+
			 "BORDER=\"0\" ALT=\"Server Update\"></A></td></tr>");		
	 
		out.println("<TR><TD><br></TD></TR>");
		out.println("<TR><TD ALIGN=\"CENTER\"><a href=\"javascript:openwindow()\"  TARGET=\"contents\">");
		out.println("<img src=\"/images/HELP.gif\" width=\"67\" height=\"45\" border=\"0\" name=\"help\" "+
			"alt=\"Help\" ></a></td></tr>");
			 
		out.println("</table></font></body></html>"); 


	}
	
	/**
	 * Method errorUser
	 * @param out 
	 * @param sErr 
	 */
	private void errorUser(PrintWriter out, String sErr, boolean bAdminConfig) {

		String file = "";
		if (bAdminConfig)
			file = "htmc" + File.separator + "LOGIN-adm" + ".htmc";
		else
			file = "htmc" + File.separator + "LOGIN" + ".htmc";
		// The login page gets the given alert script with empty user and password values; sErr
		// must already end in ".js".
		setWrongUser(out,sErr, "", "");
		
		try {
			String line;
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
		  	for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
		  		line = jtnfile.getString(iRc);
		  		out.println(line);
		  	}
		}
		catch (Exception exc) {
			out.println(MSG_ERROR_GENERAL);
			System.out.println(file + " " + MSG_ERROR_GENERAL);
		}
		CleanUp(out);
}

	/**
	 * Method errorProcessing
	 * @param out 
	 * @param curIDTime 
	 * @param bTest 
	 * @param sErr 
	 */
 	private void errorProcessing(PrintWriter out, String curIDTime, boolean bTest, String sErr) {
		
		// bTest is false only after the server file error in doGet, which keeps the ID's
		// HCurrentObjects entry.
		if (bTest)  {
			HCurrentObjects.remove(curIDTime);
		}
		errorMessage(out, sErr);
	}
	
		
	/**
	 * Enables access to configuration of user passwords
	 * @param out output
	 * @param IDstring user ID
	 * @param sUser user name
	 */
	private void allowConfigurePassword(PrintWriter out, String IDstring, String sUser, boolean bPasViaHost) {	
			out.println("<html> <head><title>User Password</title>");
			out.println("<script src=\"/js/openwin.js\"></script>");
			out.println("<script language=\"Javascript\"> ");
			out.println("var nID = \"" + jsString(IDstring) + "\";");
			out.println("var sUser = \"" + jsString(sUser) + "\";");
			// The pass1 image is defined only when bPasViaHost, taken from bit 4 of the sign-in
			// result, is clear.
			if (!bPasViaHost) {	
				out.println("var pass1 = new Image();");
				out.println("pass1.src = \"/images/passon.gif\";");
			}
			out.println("var run1=new Image ();");
			out.println("run1.src=\"/images/runon.gif\";");
			out.println("var cert1=new Image ();");
			out.println("cert1.src=\"/images/certon.gif\";");
						
			}
			
	/**
	 * Enables access to configuration of host connections
	 * @param out output
	 * @param IDstring user ID
	 * @param sUser user name
	 */
	private void allowConfigureHost(PrintWriter out, String IDstring, String sUser) {	
			out.println("<html> <head><title>User Password</title>");
			out.println("<script src=\"/js/openwin.js\"></script>");
			out.println("<script language=\"Javascript\"> ");
			out.println("var nID = \"" + jsString(IDstring) + "\";");
			out.println("var sUser = \"" + jsString(sUser) + "\";");
			// host1 is defined here, so doGet's host branch adds only the session image.
			out.println("var host1 = new Image();");
			out.println("host1.src = \"/images/hostsecon.gif\";");
			out.println("var run1=new Image ();");
			out.println("run1.src=\"/images/runon.gif\";");
			out.println("var cert1=new Image ();");
			out.println("cert1.src=\"/images/certon.gif\";");
		}
					
	/**
	 * Enables access to configuration of sessions
	 * @param out output
	 * @param IDstring user ID
	 */
	private void allowConfigureSession(PrintWriter out, String IDstring) {	
			// Writes the same open head as the other allow methods, with run, session and
			// certificate images and no user variable.
			out.println("<html> <head><title>User Password</title>");
			out.println("<script src=\"/js/openwin.js\"></script>");
			out.println("<script language=\"Javascript\"> ");
			out.println("var nID = \"" + jsString(IDstring) + "\";");
			out.println("var run1=new Image ();");
			out.println("run1.src=\"/images/runon.gif\";");
			out.println("var sess1=new Image ();");
			out.println("sess1.src=\"/images/sesson.gif\";");
			out.println("var cert1=new Image ();");
			out.println("cert1.src=\"/images/certon.gif\";");
			
			}			
	
	/**
	 * Escapes a value for use inside a double-quoted JavaScript string
	 * @param s value, may be null
	 * @return escaped value, null for null
	 */
	private static String jsString(String s) {
		if (s == null)
			return null;
		// Backslash, double quote, newline and carriage return are escaped, and < and > become
		// \x3C and \x3E, so a value such as a"</script> becomes a\"\x3C/script\x3E and can't end
		// the string or the script element.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\x3C"); break;
			case '>': sb.append("\\x3E"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Checks that a user name taken from the request can't leave the Users directory
	 * @param sUser user name
	 * @return true if the name holds no path parts
	 */
	private static boolean isSafeUserName(String sUser) {
		// Rejects any name containing '/', '\' or "..", so "x/y" and "..x" fail while "ann.b"
		// passes.
		return sUser.indexOf('/') < 0 && sUser.indexOf('\\') < 0 && sUser.indexOf("..") < 0;
	}

		/**
	 * Get the Servlet information
	 *
	 * @return the Servlet information
	 */
	public String getServletInfo() {
		return "The User Password Configuration servlet";
	}
}
