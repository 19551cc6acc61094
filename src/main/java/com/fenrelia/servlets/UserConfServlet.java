/*
 * Serves the pages that list, edit, copy, add, remove and import users, save common and deployment
 * settings, show a users-and-profiles table, and delete users' private configuration files. Each
 * request carries an action code (txtAction) and a client ID (hdnID). doGet first finds or builds
 * a PersistentData entry for that ID in the static HCurrentObjects table; the entry holds the user
 * list, group and profile names, group data and system data read from the Users, Profiles and
 * Groups directories and Systems.Jtn. doGet then switches on the action code. Most branches print
 * a JavaScript block of page variables, and doGet then appends the template htmc/<actName>.htmc.
 * The user being edited travels between requests in the entry's clone, from the add or change page
 * through the advanced page to OK, and the entry is rebuilt from disk after every change that
 * writes files.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.servlets.jtnconfigdata.GroupInfo;
import com.fenrelia.servlets.jtnconfigdata.JTNGroupData;
import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.ListOfFiles;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A single instance serves every client, and doGet is synchronized, so the instance fields bCopy,
 * udClone, vUserAS400 and pSys are touched by one request at a time. State that must survive
 * between one client's requests lives in HCurrentObjects instead.
 */
public class UserConfServlet extends HttpServlet 
{

/**************************GUI constants *************************************************************/ 
	public static final int		CHANGE=1;  
	/**
	 * Action codes arrive as the txtAction text and are parsed in doGet's switch; a code with no
	 * case label takes the default branch, which leaves actName as the numeric text, so doGet then
	 * looks for a template such as htmc/13.htmc.
	 */
	public static final int		ADD=2; 
	public static final int		REMOVE=3; 
	public static final int		LOAD=0; 
	public static final int		SAVE=25; 
	public static final int		OK=4; 
	public static final int		CANCEL=5; 
	public static final int		COPY=6;  
	public static final int		RESET=7; 
	public static final int		ADVANCED=8; 
	public static final int		ADVANCED_OK=9; 
	public static final int		ADVANCED_CANCEL=10; 
	public static final int		IMPORT=11; 
	public static final int		IMPORT_OK=12; 
	public static final int		IMPORT_CANCEL=13; 
	public static final int		TABLE_VIEW=14;
	public static final int		TABLE_VIEW_SORT=15;
	public static final int		TABLE_VIEW_CHANGE=16;
	public static final int		TABLE_VIEW_NEXT=17;
	public static final int		TABLE_VIEW_PREV=18;

	/**
	 * Codes 20 to 22 drive the page for users' private configuration files: 20 shows the list, 21
	 * deletes the lines ticked on it, 22 deletes every file of one type for one user.
	 */
	public static final int		CLEAN_USERS_CONF1=20;
	public static final int		CLEAN_USERS_CONF2=21;
	public static final int		CLEAN_USERS_CONF3=22;


	/**
	 * These values become actName, which names the template htmc/<actName>.htmc that doGet prints
	 * after the switch, so each must match a template file.
	 */
	public static final String	USER_CONFIGURATION="USER_CONFIGURATION"; 
	public static final String	USER_PROPERTIES="USER_PROPERTIES"; 
	public static final String	USER_ADV_ADMIN="user_adv_admin"; 
	public static final String	USER_ADV_GUEST="user_adv_guest"; 
	public static final String	USER_ADV="user_advanced"; 
	public static final String	USER_IMPORT="user_import"; 
	public static final String	USER_CLEAN_USERS_CONF1="USER_CLEAN_USERS_CONF1";
	public static final String	USER_CLEAN_USERS_CONF2="USER_CLEAN_USERS_CONF2";
	public static final String	USER_CLEAN_USERS_CONF3="USER_CLEAN_USERS_CONF3";

	/**
	 * Separator inside the client ID; the IMPORT case passes the text before the first '|' of
	 * hdnID, trimmed, to the host query as the current user.
	 */
	public static final String	REQUEST_TOKENIZER="|";

	/**
	 * Prefix of the private configuration paths; being relative, it resolves against the process
	 * working directory, the same base used for Users, Groups and deploy.jtn.
	 */
	private static final String JADVANTAGE_DIR=".".concat(File.separator);	
	
	/**
	 * Template printed by GetCleanPrivateConfigurationFiles after its list variables.
	 */
	private static final String CLEAN_USER_CONF_URL_PAGE="htmc".concat(File.separator).concat("clean_user_conf.htmc");
	
	private static final String USER_PROF_TABLE="user_prof_table";
	
	/**
	 * These values name script files: errorMessage and errorEnd load /js/<value>.js for them, so
	 * each needs a matching script under /js.
	 */
	static final String MSG_ERROR="erroralert"; 
	static final String MSG_ERROR_LIMIT_TIME="errortime";
	static final String MSG_ERROR_FILE="erroruserfile";
	static final String MSG_ERROR_DIR="erruserdir";
	static final String MSG_RESET=""; 
	static final String MSG_SAVED="savedalert"; 

	/**
	 * Plain texts, unlike the names above: they are appended to sbErrMsg and loadTable prints them
	 * inside an alert call.
	 */
	static final String MSG_HOSTERROR="Host error";
	static final String MSG_LIST_EMPTY="User list is empty.";
	static final String MSG_ERROR_SERVER_FILE="errorserverfile"; 
	
	/**
	 * Set once in init from the os.name and os.version system properties.
	 */
	static boolean bWin95=false;
	
	/**
	 * Values of the optPermis form field; ADVANCED picks the guest, admin or custom advanced
	 * template by them, and saveUserProperties keeps them in sPermissionAdminDTF.
	 */
	public static final String CONST_ADM_PERMISS = "1";
	public static final String CONST_CUSTOM_PERMISS = "2";
	public static final String CONST_GUEST_PERMISS = "0";
	
	/**
	 * Maps the client ID to its PersistentData. The table is static and recreated in init, so it
	 * is shared by every request. Entries are added by InitHCurrentObjects and removed on action
	 * -1, by errorProcessing or errorEnd with their flag set, and before each rebuild after a
	 * save, removal or import.
	 */
	private static Hashtable HCurrentObjects;
	/**
	 * Filter passed to File.list when readGroupsToList and creatFilesArray list a directory.
	 */
	private static JtnFilesFilter fltr;

	/**
	 * MSG_ERROR_GENERAL is the text errorMessage(out) prints; MSG_ERROR_SYSTEMS is shown when
	 * Systems.Jtn cannot be opened.
	 */
	static final String USER_ADMIN="Admin";
	static final String MSG_ERROR_GENERAL="HTML file not found on server";
	static final String MSG_ERROR_SYSTEMS="systemserr";
	
	/**
	 * Set by COPY just before it falls into CHANGE and cleared at the end of that branch;
	 * ADVANCED, ADVANCED_OK and ADVANCED_CANCEL read it to choose textenb.js over textdis.js.
	 */
	boolean bCopy=false;
	/**
	 * User being edited; doGet sets it to null first and then takes the one stored in the client's
	 * entry, so edits carry from the add or change page through the advanced page to OK.
	 */
	UserInfo udClone=null;
	/**
	 * Names returned by the host query in the IMPORT case.
	 */
	Vector vUserAS400;
	/**
	 * Taken from the container's HttpServletConfig in init and handed to importUsers.getHostUsers.
	 */
	JTNServerMonitor monitor;
	
	/**
	 * Deployment settings: getDeployIfExists loads deploy.jtn into it for loadTable, and
	 * saveDeploymentFile clears, refills and writes it.
	 */
	Properties pSys=new Properties();

	//*****************************************************************************************
	public void init(ServletConfig config) throws ServletException
	{
		// Lets the base class keep the config for getServletConfig before this class uses it.
		super.init(config);
		// The cast requires the container to pass an HttpServletConfig; any other ServletConfig
		// makes init throw ClassCastException.
		monitor = ((HttpServletConfig)config).getMonitor();

		// A new table drops every client's cached entry, so the next request of each client
		// rebuilds from files.
		HCurrentObjects = new Hashtable();
		fltr = new JtnFilesFilter();
		
		String sName = System.getProperty("os.name");
		String sVersion = System.getProperty("os.version");

		// For example, an os.name containing 95, or containing NT together with an os.version
		// containing 5.0, sets bWin95.
		if(sName.indexOf("95")>=0 || (sName.indexOf("NT")>=0 && sVersion.indexOf("5.0") >= 0))
		{
			bWin95=true;
		}
	}
	
	/**
	 * Flushes and closes the response writer, requests garbage collection and calls this servlet's
	 * destroy. It is reached at the end of doGet and from errorMessage, errorEnd and
	 * GetCleanPrivateConfigurationFiles; setting out to null only clears this local parameter, not
	 * the caller's variable.
	 */
	private void CleanUp(PrintWriter out)
	{
	    if ( out != null ) 
	    {
			out.flush();
	        out.close();
	        out = null;
	        Runtime.getRuntime().gc();
	        destroy();
	        System.gc();
	    }
	} 

	/**
	 * A posted form is handled exactly like a GET, so every action code works with either method.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doGet(req,res);
	}
	
  	/**
  	 * Wraps the user data in a new PersistentData stamped with the current time in milliseconds
  	 * and stores it under the client ID, replacing any earlier entry; callers attach groups,
  	 * profiles, group data and system data afterwards.
  	 */
  	private PersistentData InitHCurrentObjects(JTNUserData UserData, String IDstring)
  	{
  	    long lTimeOfLastReceive = System.currentTimeMillis();

		PersistentData PersData = new PersistentData(UserData, lTimeOfLastReceive);
  	    HCurrentObjects.put(IDstring,PersData);
  	    
  	    return PersData;
  	}
  	
//*****************************************************************************************
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// doGet works in two stages: the first try block finds or builds the client's cached entry
		// and copies its parts into locals, and the switch then runs the action and sets actName
		// for the template printed at the end.
		JTNServersData ServersData;
	
		boolean bRc=false;
		boolean bAdd=false;
		boolean bRes = false;
		String IDstring = "";
		
		// Start empty and are replaced by the lists in the cached entry or by the lists read from
		// the directories.
		ArrayList alProfilesAll=new ArrayList();
		ArrayList alGroupsAll=new ArrayList();
		JTNGroupData GroupData = null;
		JTNSystemData SystemData = null;

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		int nRes = 0;
		
	    String actName=null;
    	PersistentData PersData;
    	
    	JTNUserData UserData;
    	// Cleared so that a clone left in this shared field by another client is not used; it is
    	// set again only from this client's entry.
    	udClone=null;

	    try
	    {
	    	// **** Identify the client
		    actName=request.getParameterValues("txtAction")[0];		
		    // A missing txtAction or hdnID makes getParameterValues return null, so indexing [0]
		    // throws and the outer catch shows the generic error page.
		    IDstring = request.getParameterValues("hdnID")[0].toString();

        	// **** Identify the user. If there is no user number, display error message:
            if(IDstring.equals(""))
        	{
				// The flag is false because there is no entry to remove for an empty ID.
				errorProcessing(out,IDstring,false,MSG_ERROR);
				return;
        	}

        	// **** Action -1: drop the cached data of this client and reload the configuration page:
        	if(actName.equals("-1"))
        	{
        	    if(IDstring.equals(""))
	            {
					errorProcessing(out,IDstring,false,MSG_ERROR);
					return;
	        	}
	    		// Removing the entry sends the code below into the rebuild branch, and actName "0"
	    		// then selects LOAD, so action -1 reloads everything from files and shows the list
	    		// page.
	    		HCurrentObjects.remove(IDstring);
	    		actName = "0";
        	}
        	
            // **** Search for the user in the list of online users: ****
            PersData = (PersistentData)HCurrentObjects.get(IDstring);
            // Cached branch: a previous request for this ID has already read the files.
            if (PersData != null) 
            {
            	try
            	{
            		// **** Get user data from object: ****
        		    UserData = (JTNUserData)PersData.getObject();
        			// Common settings are refreshed on every request, even for a cached entry.
        			UserData.readCommonSettings();
        			// The add flag was stored by ADD, COPY or CHANGE on an earlier request; OK
        			// uses it to decide between creating a user and updating one.
        			bAdd = PersData.getbAddFlag();
					// Updates the timestamp that InitHCurrentObjects set when the entry was
					// created.
					PersData.setNewTime();
					alGroupsAll=PersData.getGroupsAllforUser();
					alProfilesAll=PersData.getProfilesAllforUser();
					GroupData=PersData.getGroupData();
					SystemData=PersData.getSystemData();
					udClone=PersData.getClone();
					// Puts the same object back under the same key, which leaves the table
					// unchanged.
					HCurrentObjects.put(IDstring,PersData);
            	}
            	catch(Exception ex)
            	{
        	    	ex.printStackTrace();
            		// A failure here ends the request with the error page but leaves the entry in
            		// the table.
            		errorProcessing(out,IDstring,false,MSG_ERROR);
					return;
				}
    		}
            else	// *** Create a new object: ****
            {
    			// **** Create user data objects from files: ****
        		UserData=new JTNUserData("Users");
        		UserData.readCommonSettings();

				// **** Read profiles: ****
				alProfilesAll=creatFilesArray("Profiles");

				// **** Read groups: ****
				alGroupsAll=creatFilesArray("Groups");
				
				// **** Read group file:
				GroupData=createGroupData(GroupData);		
				
				SystemData=new JTNSystemData("Systems.Jtn");
				nRes = SystemData.initialize();
				// Result 2 means Systems.Jtn could not be opened; the entry is not yet stored, so
				// removing it changes nothing.
				if(nRes == 2)      //Error Opening File.
				{ 
					errorProcessing(out, IDstring, true, MSG_ERROR_SYSTEMS);
					return;
				}    
			
        		// Same result codes as in initUserData: 2 reports MSG_ERROR_FILE and 3
        		// MSG_ERROR_DIR, with no removal because nothing is cached yet.
        		nRes = UserData.initializeForList();
        		if(nRes == 2)     
        		{
					errorProcessing(out, IDstring, false, MSG_ERROR_FILE);
					return;
        		}
        		if(nRes == 3)     
        		{  
					errorProcessing(out, IDstring, false, MSG_ERROR_DIR);
					return;
        		}
        		
	        	// The entry is stored only after every read above has succeeded, so a failed
	        	// rebuild leaves no partial entry.
	        	PersData=InitHCurrentObjects(UserData,IDstring);
				PersData.setGroupsAllforUser(alGroupsAll);
				PersData.setProfilesAllforUser(alProfilesAll);
				PersData.setGroupData(GroupData);
    			PersData.setSystemData(SystemData);
            }

	    }

	    catch(Exception e)
	    {
		    e.printStackTrace();

			// Any failure while identifying the client or reading its data removes the entry and
			// shows the generic error page.
			errorProcessing(out,IDstring,true,MSG_ERROR);
			return;
    	}              
    	
        if(actName==null) 
	    {
			errorProcessing(out,IDstring,true,MSG_ERROR);
			return;
    	}
        
        else
        {
        	// Collects messages from the chosen action; loadTable puts its text in an alert only
        	// when called with OK or REMOVE.
        	StringBuffer sbErrMsg = new StringBuffer(MSG_RESET);

		    // txtAction must be numeric here; parseInt on any other text throws
		    // NumberFormatException, which no catch in doGet handles.
		    switch ( Integer.parseInt(actName) )
		    {
	            case LOAD:
	            	
				    try
				    {     
				        // LOAD prints the list page for all users, fed from the cached or freshly
				        // read data.
				        actName=USER_CONFIGURATION;

						// ***** Show user configuration  page: *****	
				        loadTable(out,actName,UserData,IDstring,sbErrMsg,LOAD,SystemData);   
			        }
    				catch(Exception e)
    				{
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
    				}		                          
	                break;
	                
	            // COPY sets bCopy and falls through into CHANGE, which then blanks the name, full
	            // name and password, marks the entry as an add, and loads the enabled-field
	            // script.
	            case COPY:
	            	bCopy = true;
					
	            case CHANGE:
				    try
				    {	
			    	    // Re-stores the entry before the page is built; the flag and clone set
			    	    // below change the same object.
			    	    HCurrentObjects.put(IDstring,PersData);
			    	    actName=USER_PROPERTIES;
				    }
					catch(Exception e)
					{
						errorProcessing(out,IDstring,true,MSG_ERROR);
						return;
					}
				    
				    try
				    {
						// Opens the HTML head and the script list; the page variables printed
						// later go inside the script element opened a few lines down.
						out.println("<html> <head><title>User Configuration</title><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script>"); 
							
						// textenb.js for a copy, where the name must be typed; textdis.js when
						// changing an existing user.
						if(bCopy)
							out.println("<script src=\"/js/textenb.js\"></script>"); 
						else							
							out.println("<script src=\"/js/textdis.js\"></script>"); 
							
				    	out.println("<script language=\"Javascript\"> "); 
				        // lstUser holds the name picked on the list page; readUser loads that
				        // user's stored settings.
				        String sUser = request.getParameterValues("lstUser")[0];
				        UserInfo sInfo = UserData.readUser(sUser);
						// A copy is saved as a new user, so OK will first check that the typed
						// name is free.
						if(bCopy)	bAdd=true;
						else	bAdd = false;
						
						PersData.setbAddFlag(bAdd);
					
					    out.println("var nID = "+ "\""+ IDstring+"\";"); 
					    // Printed before the blanking below, so for a copy nUsernum still holds
					    // the source user's name.
					    out.println("var nUsernum = "+ "\""+ sInfo.sUserName+"\";");
				        out.println("var sMinPassLength = "+ "\"" + UserData.sCommonSettings.sMinPassLength+"\";");
				        
					
						if(bCopy)
						{
							sInfo.sUserName = "";
							sInfo.sUserFullName = "";
							sInfo.sUserPassword="";
						}
						
						// The stored password is sent as sUserStrOld; the page returns it as
						// hdnUserStrOld, and saveUserProperties compares it with the new password
						// to decide whether to restart the expiry date. For a copy the value is
						// already blank.
						out.println("var sUserStrOld = "+ "\""+ sInfo.sUserPassword+"\";");
						setUserPropertiesForm(sInfo,out,alGroupsAll,alProfilesAll,UserData,GroupData,SystemData); 

						// Keeps a copy of the shown settings, with its own list vectors, in the
						// entry, so that ADVANCED and OK work on it rather than on a fresh read.
						udClone=setUserClone(sInfo,udClone);
						PersData.setClone(udClone);
				    }
				    
				    catch(Exception e)
				    {
						errorEnd(out,IDstring,true,MSG_ERROR);
						bCopy = false;
						return;
				    }
					
					// Cleared on the normal path as well as in the catch, so the next request does
					// not inherit the copy flag.
					bCopy = false;
		        	break;
                        
	            case ADD:
				    try
				    {
				        actName=USER_PROPERTIES;
						// The add flag in the entry tells OK to run the name check and to count
						// every chosen group as newly added.
						bAdd=true;
						PersData.setbAddFlag(bAdd);
						HCurrentObjects.put(IDstring,PersData);
						
						out.println("<html> <head><title>USER PROPERTIES</title><script  src=\"/js/textenb.js\"></script><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script><script language=\"Javascript\"> "); 
					    out.println("var nID = "+"\"" + IDstring+"\";");
					    // Empty nUsernum and sUserStrOld mark a new user; with expiry checking on,
					    // saveUserProperties stamps a new expiry date when the old value is empty.
					    out.println("var nUsernum = \"\";");
					    out.println("var sMinPassLength = "+"\"" + UserData.sCommonSettings.sMinPassLength+"\";");
						out.println("var sUserStrOld = \"\";");
								
						// A blank UserInfo supplies the form defaults, and the clone taken from it
						// is what OK later fills and saves.
						UserInfo sNewInfo = new UserInfo();
						setUserPropertiesForm(sNewInfo,out,alGroupsAll,alProfilesAll,UserData,GroupData,SystemData);

						udClone=setUserClone(sNewInfo,udClone);
						PersData.setClone(udClone);							

					}
					catch(Exception e)
					{
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
			    	}
					
			    	break;
                        
	            case REMOVE:	           
					String sUserName = null;
					String sUserNum = null;
					UserInfo uInf = null;					

				    try
				    {
					    sUserName = request.getParameterValues("lstUser")[0];
						// The name must resolve, by canonical path, to a file directly under
						// Users; for example "../x" resolves outside it, so the IOException leads
						// to the error page and nothing is removed.
						if(!isInsideDir(new File("Users"), new File("Users".concat(File.separator).concat(sUserName).concat(".JTN"))))
							throw new IOException(sUserName);
						sUserNum = request.getParameterValues("hdnComboIndex")[0];
						// Reads the stored user so its group memberships are known before its file
						// is deleted.
						uInf = UserData.readUser(sUserName);

						// Certificate files and the display folder are removed only after the user
						// file and group memberships were handled without an exception.
						if(removeCurrentUser(UserData, alGroupsAll, uInf, sbErrMsg))
					    {
							// Passes the user name with the certscl directory and the .cid and
							// .p7c extensions to MainFunctions.removeFileFromDirectory; messages
							// go to sbErrMsg.
							MainFunctions.removeFileFromDirectory(sUserName,"certscl",".cid",sbErrMsg);		
							MainFunctions.removeFileFromDirectory(sUserName,"certscl",".p7c",sbErrMsg);		
							// Removes the user's folder under DISPLAY/Users after checking that it
							// lies inside that directory.
							removeUserFromDisplayDirectory(sUserName,"DISPLAY".concat(File.separator).concat("Users"),sbErrMsg);		
						}					
					}
					catch(Exception e1)
					{
						errorProcessing(out,IDstring,true,MSG_ERROR);
						return; 
					}
				    
				    try
				    {
						// Drops the entry and rebuilds it from a new JTNUserData so the list page
						// no longer shows the removed user; the profile, group, group data and
						// system values of this request are reused.
						HCurrentObjects.remove(IDstring);
				        UserData=new JTNUserData("Users");
						UserData.readCommonSettings();
								
						// initUserData creates and stores the new entry itself; Java passes this
						// reference by value, so PersData stays null here.
						PersData=null;
						if(initUserData(out,IDstring,UserData,PersData,alProfilesAll,alGroupsAll,GroupData,SystemData))
						{
					        actName=USER_CONFIGURATION;
		
							// ***** Show user configuration  page: *****	
					        loadTable(out,actName,UserData,IDstring,sbErrMsg,REMOVE,SystemData);			
							// break leaves the switch, so doGet then prints the USER_CONFIGURATION
							// template.
							break;
						}
						else
							return;
				    }
   				    
   				    catch(Exception e)
   				    {
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
   					}
	            case OK:	                	        
	            		String sUserStrOld = null;
			        	try
			        	{
			    			// When txtUser is not sent, the user name is taken from hdnUserNum
			    			// instead.
			    			sUserName = request.getParameterValues("txtUser")[0];
			        	}
			        	catch(Exception e1)
			        	{
			    			sUserName = request.getParameterValues("hdnUserNum")[0];
			        	}
						// hdnUserStrOld has no fallback: if it is absent, getParameterValues
						// returns null and indexing [0] throws outside any try block here.
						sUserStrOld = request.getParameterValues("hdnUserStrOld")[0];

						try
						{
							// For an add or copy, checkUsers returning true (an empty name, or one
							// checkUsersFromConfigurator rejects) re-shows the form with the
							// submitted values and useralert.js instead of saving.
							if(bAdd)
							{
								bRes = checkUsers(sUserName, UserData);
								if (bRes)
								{
									 actName = USER_PROPERTIES;
									 // Rebuilds the properties page from the request itself rather
									 // than from stored data, so everything the user typed is kept
									 // when the name is refused.
									 out.println("<html> <head><title>User Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/useralert.js\"></script><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script><script language=\"Javascript\"> "); 
									 out.println("var nID = "+ "\""+ jsEscape(IDstring)+"\";");
									 out.println("var sMinPassLength = "+ "\"" + UserData.sCommonSettings.sMinPassLength+"\";");
									 out.println("var sUser = "+ "\""+ jsEscape(sUserName)+"\";");
									 out.println("var sUserStrOld = "+ "\""+ jsEscape(sUserStrOld)+"\";");
									 out.println("var sUserFull = "+ "\""+ jsEscape(request.getParameterValues("txtUserFull")[0]) +"\";");
									// Each checkbox is present in the request only when ticked; a
									// missing one makes the lookup throw, and the catch prints
									// false.
									String sTmp = "";
									try
									{
										sTmp = request.getParameterValues("txtPass")[0];
									}
									catch(Exception e) {}
								   out.println("var sPass = "+ "\""+ jsEscape(sTmp) +"\";");
									try
									{
										sTmp = request.getParameterValues("txtPassVer")[0];
									}
									catch(Exception e1)
									{
										sTmp="";
									}
								   out.println("var sPassVer = "+ "\""+ jsEscape(sTmp) +"\";");
									 out.println("var sMaxSess = "+ "\""+ jsEscape(request.getParameterValues("txtSess")[0]) +"\";");
									 out.println("var nUsernum = \"" + jsEscape(sUserName)+"\";");
									 try
									 {
										sTmp = request.getParameterValues("optSSL")[0];
										out.println("var nSSL = \""+ jsEscape(sTmp) +"\";");
									 }
									 catch(Exception e1)
									 {
										// A missing optSSL or optPermis prints the unquoted number
										// 0, while a sent value is printed as a quoted string.
										out.println("var nSSL = 0;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("optPermis")[0];
										out.println("var nPermis = \""+ jsEscape(sTmp)+"\";");
									 }
									 catch(Exception e1)
									 {
										out.println("var nPermis = 0;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkCert")[0];
										out.println("var bCert = true;");
									 }
									 catch(Exception e2)
									 {
										out.println("var bCert = false;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkMorph")[0];
										out.println("var bMorph = true;");
									 }
									 catch(Exception e3)
									 {
										out.println("var bMorph = false;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkToolbar")[0];
										out.println("var bToolbar = true;");
									 }
									 catch(Exception e4)
									 {
										out.println("var bToolbar = false;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkAutoStartAll")[0];
										out.println("var bAutoStartAll = true;");
									 }
									 catch(Exception e5)
									 {
										out.println("var bAutoStartAll = false;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkTNTrace")[0];
										out.println("var bRecordTrace = true;");
									 }
									 catch(Exception e6)
									 {
										out.println("var bRecordTrace = false;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkPrtTrace")[0];
										out.println("var bPrtTrace = true;");
									 }
									 catch(Exception e7)
									 {
										out.println("var bPrtTrace = false;");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkPrtShowLog")[0];
										out.println("var bPrtShowLog = true;");
									 }
									 catch(Exception e8)
									 {
										out.println("var bPrtShowLog = false;");
									 }
									 out.println("var sPrtTracePath = "+"\"" + jsEscape(request.getParameterValues("txtTrace")[0]) +"\";");
									 try
									 {
										sTmp = request.getParameterValues("hdnPrtTraceType")[0];
										out.println("var sPrtTraceType = "+"\"" + jsEscape(sTmp)+"\";");
									 }
									 catch(Exception e10)
									 {
										// These defaults, Severe for the trace level and 32768 for
										// the trace size, are the same ones saveUserProperties and
										// setUserClone use.
										out.println("var sPrtTraceType = \"Severe\";");
									 }
									 try
									 {
										sTmp = request.getParameterValues("hdnMaxTrace")[0];
										out.println("var sMaxTraceSize = "+"\"" + jsEscape(sTmp)+"\";");
									 }
									 catch(Exception e11)
									 {
										 out.println("var sMaxTraceSize = \"32768\";");
									 }
									 try
									 {
										sTmp = request.getParameterValues("chkHostPass")[0];
										out.println("var bCheckPass = true;");
									 }
									 catch(Exception e12)
									 {
										out.println("var bCheckPass = false;");
									 }

									 // hdnComboIndex has no fallback; it becomes nSysNameIndex,
									 // the system selected on the re-shown form.
									 String sInd = request.getParameterValues("hdnComboIndex")[0];
									 loadPrtTraceTypeArray(out);
									 loadSystems(SystemData,out);
									 out.println("var nSysNameIndex = \""+ jsEscape(sInd) +"\";");
									 // setParameters declares the page's arrays empty, so it must
									 // run before fillList and fillListFromVector write their
									 // elements.
									 setParameters(out);
							   		
									 // Chosen groups refill MembersArray, and the groups not
									 // chosen go to NotMembersArray.
									 String[] vals = request.getParameterValues("lstMemberOf");
									 fillList(vals,"MembersArray",out);
			   					 
									 String[] vals2 = request.getParameterValues("lstGroup");
									 fillList(vals2,"GroupArray",out);
									 
			   					 	// *****Fill Not Members Array:*****
									 Vector vTmp1 = makeCommonGroupVector(vals,alGroupsAll);
									 // Example: all groups [A, B, C] with lstMemberOf [b] gives
									 // NotMembersArray A and C, compared case-insensitively.
									 fillListFromVector(vTmp1,"NotMembersArray",out);

			   					 	// ***** Fill Profile Array: *****
									 Vector vTmp2 = makeCommonGroupVector(vals2,alProfilesAll);
									 // Profiles not chosen in lstGroup become ProfileArray, in the
									 // same way as the groups above.
									 fillListFromVector(vTmp2,"ProfileArray",out);
	
									 createListOfProfiles(out,GroupData);
									// Ends the OK case with the USER_PROPERTIES template; nothing
									// is saved on this path.
									break;
								}
			
								// Without a clone, a blank UserInfo is filled from the form;
								// otherwise the clone also carries the permissions set on the
								// advanced page.
								UserInfo sInfo = new UserInfo();
								if(udClone==null)
									bRc= saveUserProperties
									(request,UserData,sInfo,alGroupsAll,sUserName,sbErrMsg,bAdd,sUserStrOld);
				
								else
									bRc=saveUserProperties
									(request,UserData,udClone,alGroupsAll,sUserName,sbErrMsg,bAdd,sUserStrOld);

				            	// Rebuilds the entry from disk so the list page includes the new
				            	// user; the save result reaches the page only through sbErrMsg.
				            	HCurrentObjects.remove(IDstring);
				    	        UserData=new JTNUserData("Users");
				    			UserData.readCommonSettings();

								PersData=null;
								if(!initUserData
								(out,IDstring,UserData,PersData,alProfilesAll,alGroupsAll,GroupData,SystemData))
									return;
															
							    actName=USER_CONFIGURATION;
							    loadTable(out,actName,UserData,IDstring,sbErrMsg,OK,SystemData);

								// Reads back the entry that initUserData just stored and clears
								// its add flag so the next OK is treated as an update.
								PersData=(PersistentData)HCurrentObjects.get(IDstring);
								bAdd = false;
								PersData.setbAddFlag(bAdd);
				            	HCurrentObjects.put(IDstring,PersData);
							}
							else
							{
								// Update of an existing user: before saving, the clone's member
								// list is put back to its stored state so saveUserProperties can
								// work out added and removed groups against it.
								actName=USER_CONFIGURATION;	
								UserInfo sInfo = new UserInfo();
								if(udClone!=null)
								{  	
				    	        	// Example: stored groups [A, B], advanced page chose [B, C],
				    	        	// so setUserClone made added [C], removed [A] and member list
				    	        	// [B, C]. Removing C and adding A below gives [B, A], the
				    	        	// stored set.
				    	        	Enumeration e=udClone.vAddedGroup.elements();
				    	        	while(e.hasMoreElements())
				    	        	{
				        				String sTemp=(String)e.nextElement();
				        		
				        				if (udClone.vMember.contains(sTemp))
											udClone.vMember.removeElement(sTemp);
				    	        	}  
				    	       	 
				    	        	Enumeration e1=udClone.vRemovedGroup.elements();
				    	        	while(e1.hasMoreElements())
				    	        	{
				        				String sTemp=(String)e1.nextElement();
				        		
				        				if (!udClone.vMember.contains(sTemp))
					        				udClone.vMember.addElement(sTemp);
				    	        	}     	       	 
				    	    
				            		bRc= saveUserProperties
									(request,UserData,udClone,alGroupsAll,sUserName,sbErrMsg,bAdd,sUserStrOld);
									
								}

								else
				            		bRc= saveUserProperties
									(request,UserData,sInfo,alGroupsAll,sUserName,sbErrMsg,bAdd,sUserStrOld);
			
				            	// Same rebuild as for an add, followed by the list page for all
				            	// users.
				            	HCurrentObjects.remove(IDstring);
				    	        UserData=new JTNUserData("Users");
				    			UserData.readCommonSettings();
								PersData=null;
						
								if(initUserData
								(out,IDstring,UserData,PersData,alProfilesAll,alGroupsAll,GroupData,SystemData))
								{
									loadTable(out,actName,UserData,IDstring,sbErrMsg,OK,SystemData);
									break;
								}
								else
									return;
							}	
						}       
				    	catch(Exception e3)
				    	{
							errorEnd(out,IDstring,true,MSG_ERROR);
							return;
				    	}
					break;
                        
	            case CANCEL:
				    try
				    {
					    actName=USER_CONFIGURATION; 
					    // CANCEL saves nothing: it shows the list page again and clears the add
					    // flag left by ADD or COPY.
					    loadTable(out,actName,UserData,IDstring,sbErrMsg,CANCEL,SystemData);
						bAdd = false;
						PersData.setbAddFlag(bAdd);
			    	    HCurrentObjects.put(IDstring,PersData);
			    	}
    				catch(Exception e)
    				{
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
    				}
	                break;

	            case RESET:
					// RESET removes the entry and prints only the BOSImage template, so the next
					// request rebuilds from files.
					errorProcessing(out,IDstring,true,MSG_RESET);
					return;
                        
	            case ADVANCED:
	                try
	                {
						// The name comes from txtUser, or from hdnUserNum when txtUser is not
						// sent; with neither, the entry is removed and the error page shown.
						sUserName = request.getParameterValues("txtUser")[0];
			    	}
					catch(Exception e1)
					{
						try
						{
							sUserName = request.getParameterValues("hdnUserNum")[0];
						}
						catch(Exception e2)
						{
							errorProcessing(out,IDstring,true,MSG_ERROR);
							return;
						}
					}
					
					try
					{
						// Copies the basic form fields into the clone before the advanced page is
						// shown; a missing clone makes this throw, which ends in the error page.
						udClone=setUserClone(request,sUserName,udClone,bAdd);
						PersData.setClone(udClone);
						HCurrentObjects.put(IDstring,PersData);
					}
					catch(Exception e3)
					{
						errorProcessing(out,IDstring,true,MSG_ERROR);
						return;
                    }

					try
					{
						out.println("<html> <head><title>User Configuration</title><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script>"); 
							
						if(bCopy)
							out.println("<script src=\"/js/textenb.js\"></script>"); 
						else							
							out.println("<script src=\"/js/textdis.js\"></script>"); 
	
					    out.println("<script language=\"Javascript\"> ");
					    
					    out.println("var nID = "+"\"" + jsEscape(IDstring)+"\";");
						out.println("var nUsernum = "+"\"" + jsEscape(sUserName)+"\";");

						String sStrOld = "";
						sStrOld=request.getParameterValues("hdnUserStrOld")[0];
						// The earlier password is passed through unchanged so it returns with the
						// next form.
						out.println("var sUserStrOld = "+"\"" + sStrOld+"\";");
						
						try
						{
						    // The permission level picks the template: 0 guest, 1 admin, 2 custom;
						    // only custom prints the permission checkbox variables, and anything
						    // else or a missing value falls back to the guest template.
						    String sTmp = request.getParameterValues("optPermis")[0];
						    if(sTmp.equals(CONST_GUEST_PERMISS))
						    {
						    	actName=USER_ADV_GUEST;
						    }
						    else if(sTmp.equals(CONST_ADM_PERMISS))
						    {
						    	actName=USER_ADV_ADMIN;
						    }
						    else if(sTmp.equals(CONST_CUSTOM_PERMISS))
						    {
						    	actName=USER_ADV;
								setAdvancedUserPropertiesForm(udClone,out);
						    }
						    else
						    {
						    	actName=USER_ADV_GUEST;   // Set default
						    }
						}
						catch(Exception e4)
						{
						    actName=USER_ADV_GUEST;   // Set default
						}
					}
				    catch(Exception e5)
					{
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
					}
					break;
                        
	            case ADVANCED_OK:
				    try
				    {
						try
						{
					        // hdnUserNum names the user for the next page; without it the request
					        // ends with the error page.
					        sUserNum = request.getParameterValues("hdnUserNum")[0];
				
						    actName=USER_PROPERTIES;
					    }
				    	catch(Exception e1)
				    	{
							errorProcessing(out,IDstring,true,MSG_ERROR);
							return;
				    	}
					}
	        	    
	        	    catch(Exception e2)
	        	    {
						errorProcessing(out,IDstring,true,MSG_ERROR);
						return;
	        	    }
	        	    
				    try
				    {   
						out.println("<html> <head><title>User Configuration</title><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script>");
						 
						// Names stay editable for a new user or a copy, and read-only for an
						// existing user.
						if(bAdd || bCopy)
							out.println("<script src=\"/js/textenb.js\"></script>");
						else							
							out.println("<script src=\"/js/textdis.js\"></script>"); 
						 
				    	out.println("<script language=\"Javascript\"> ");
						out.println("var nUsernum ="+"\"" +jsEscape(sUserNum)+"\";"); 
					    out.println("var nID = "+"\"" + IDstring+"\";");
					    out.println("var sMinPassLength = "+"\"" + UserData.sCommonSettings.sMinPassLength+"\";");
						
						String sTmp = request.getParameterValues("hdnUserStrOld")[0];
						out.println("var sUserStrOld = "+"\"" + jsEscape(sTmp)+"\";"); 
						// Reads the advanced checkboxes into the clone before the form is rebuilt
						// from it, so OK later saves these permissions.
						setUserPermissions(request,udClone);
						setUserPropertiesForm(udClone,out,alGroupsAll,alProfilesAll,UserData,GroupData,SystemData);							

						// Stores the same clone again; setUserPropertiesForm has also narrowed its
						// member and profile lists in place.
						PersData.setClone(udClone);
					}
				    catch(Exception e3)
				    {
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
					}

    			    break;

	            case ADVANCED_CANCEL:
					try
					{
				        // Cancelling the advanced page rebuilds the properties form from the clone
				        // without reading any advanced checkboxes; the basic fields copied by
				        // ADVANCED stay in it.
				        sUserNum = request.getParameterValues("hdnUserNum")[0];
			
					    actName=USER_PROPERTIES;
				    }
			    	catch(Exception e1)
			    	{
						e1.printStackTrace();
						errorProcessing(out,IDstring,true,MSG_ERROR);
						return;
			    	}
	        	    
				    try
				    {   
						out.println("<html> <head><title>User Configuration</title><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script>");
						 
						if(bAdd || bCopy)
							out.println("<script src=\"/js/textenb.js\"></script>");
						else							
							out.println("<script src=\"/js/textdis.js\"></script>"); 
						 
				    	out.println("<script language=\"Javascript\"> ");
						out.println("var nUsernum ="+"\"" +jsEscape(sUserNum)+"\";"); 
					    out.println("var nID = "+"\"" + IDstring+"\";");
					    out.println("var sMinPassLength = "+"\"" + UserData.sCommonSettings.sMinPassLength+"\";");
						
						String sTmp = request.getParameterValues("hdnUserStrOld")[0];
						out.println("var sUserStrOld ="+"\"" + jsEscape(sTmp)+"\";"); 
						setUserPropertiesForm(udClone,out,alGroupsAll,alProfilesAll,UserData,GroupData,SystemData);							
					}
				    catch(Exception e3)
				    {
						e3.printStackTrace();
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
					}

    			    break;
                        
	            case IMPORT:
					// Port used for the host query when Servers.Jtn cannot be read (result 2);
					// otherwise the file's sproxy_Port is used.
					String sproxy_Port="3000";
				    try
				    {
			    		ServersData=new JTNServersData("Servers.Jtn");
						nRes=ServersData.initialize();
						if(nRes!=2)
						{
							sproxy_Port=ServersData.sproxy_Port;
						}	
				    	
						importUsers iu = new importUsers();
			    	            
						String sHost = request.getParameterValues("cmbHost")[0];
						// The system picked in cmbHost supplies the address and password-case
						// setting for the query.
						SystemInfo sHostInfo = SystemData.getSystemInfo(sHost);
						String sUser = request.getParameterValues("txtUser")[0];
						String sPass = request.getParameterValues("txtPass")[0];
						String ServerIP= request.getServerName();
						// The current user is the part of the client ID before the first '|'.
						StringTokenizer stTmp = new StringTokenizer(IDstring,REQUEST_TOKENIZER);
						String sCurUser = stTmp.nextToken().trim();
						
						// When the system's sPasswordCase is "0" the password is upper-cased; the
						// user name is always upper-cased.
						if(sHostInfo.sPasswordCase.equalsIgnoreCase("0"))
							sPass = sPass.toUpperCase();						
						
						vUserAS400 = iu.getHostUsers(ServerIP,sproxy_Port,sCurUser,sHost,sHostInfo.sSystemAddress,
								sUser.toUpperCase(),sPass,sbErrMsg,monitor);
							
						// A null result means the query failed: sbErrMsg gets MSG_HOSTERROR unless
						// the query already wrote a message, and the list page shows it in an
						// alert.
						if(vUserAS400==null)
						{
							if(sbErrMsg.length()==0)
								sbErrMsg.append(MSG_HOSTERROR);

							actName=USER_CONFIGURATION;
					        loadTable(out,actName,UserData,IDstring,sbErrMsg,OK,SystemData);	
							
							break;
						}
						else if(vUserAS400.size()==0)
						{
							sbErrMsg.append(MSG_LIST_EMPTY);
							
							actName=USER_CONFIGURATION;
					        loadTable(out,actName,UserData,IDstring,sbErrMsg,OK,SystemData);	
							
							break;
						}

						Vector vAvUsersAS400 = new Vector();

			        	// Keeps only host names that checkUsers reports as usable, so users
			        	// already configured are not offered; names are trimmed first.
			        	for(int iRc=0;iRc<vUserAS400.size();iRc++)
			        	{
							String sName = ((String)vUserAS400.elementAt(iRc)).trim();
							if(checkUsers(sName, UserData) == false)
								vAvUsersAS400.addElement(sName);
			        	}
						
						actName=USER_IMPORT;
						// Prints the import page with the remaining names; the system name goes
						// into the page as sHost and returns as hdnHost.
						loadImport(out,actName,vAvUsersAS400,IDstring,sHost,sbErrMsg);
	    			}
	    			catch(Exception e2)
				    {
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
					}
	                break;
                        
	            case IMPORT_OK:
					try
					{ 
						// lstUser holds the names picked on the import page; when none is sent,
						// createNewUsers does nothing.
						String[] vals = request.getParameterValues("lstUser");
						String sHost = request.getParameterValues("hdnHost")[0];
						// Each picked user is saved with host password checking on and the chosen
						// system as its host, then the entry is rebuilt so the list shows them.
						createNewUsers(vals, request, UserData,sHost,sbErrMsg);
						
						actName=USER_CONFIGURATION;
				      	HCurrentObjects.remove(IDstring);
				    	UserData=new JTNUserData("Users");
						UserData.readCommonSettings();

						PersData=null;
						if(initUserData
						(out,IDstring,UserData,PersData,alProfilesAll,alGroupsAll,GroupData,SystemData))
						{
						 	loadTable(out,actName,UserData,IDstring,sbErrMsg,OK,SystemData);
							break;
						}
						else
							return;
					}
					catch(Exception e3)
				   	{
						errorProcessing(out,IDstring,true,MSG_ERROR);
						return;
	       			}
	                    
	            case TABLE_VIEW:	               
	                actName=USER_PROF_TABLE;
	                
	                // Builds the table from the current user and group data and prints it; on
	                // failure it returns null after printing the error page.
	                UsersProfileTable table = loadUserProfilesTable(request, response, out, IDstring, alGroupsAll, alProfilesAll, UserData, GroupData);

					try
					{
						// The built table is kept in the entry so the sort, next and previous
						// actions reuse it without rebuilding.
						PersData.setUsersProfilesTable(table);
						HCurrentObjects.put(IDstring,PersData);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;

		        case TABLE_VIEW_CHANGE:	               
	                actName=USER_PROPERTIES;
					// Only column 0 of the table opens the properties page of the named user.
					changeTableElement(request, response, out, IDstring, alGroupsAll, alProfilesAll, UserData, GroupData, SystemData, PersData);

	                break;
		        
	            case TABLE_VIEW_NEXT:	               
	                actName=USER_PROF_TABLE;

	                // Order 0 prints forward; TABLE_VIEW_SORT prints forward as well.
	                sortUserProfilesTable(request, response, out, IDstring, PersData.getUsersProfilesTable(), 0);
	         
	                break;
	            
	            case TABLE_VIEW_PREV:
	                actName=USER_PROF_TABLE;

	                // Order 1 prints in reverse.
	                sortUserProfilesTable(request, response, out, IDstring, PersData.getUsersProfilesTable(), 1);
	                
	                break;

	            case TABLE_VIEW_SORT:
	                actName = USER_PROF_TABLE;
	                
	                sortUserProfilesTable(request, response, out, IDstring, PersData.getUsersProfilesTable(), 0);
	                break;
	            	                        
	            case CLEAN_USERS_CONF1:
					actName=USER_CLEAN_USERS_CONF1;
					// Lists users' private configuration files; the helper prints its own template
					// and closes the writer.
					GetCleanPrivateConfigurationFiles( request,  response,  out, IDstring);
	                break;

	            case CLEAN_USERS_CONF2:
					actName=USER_CLEAN_USERS_CONF2;
					// Deletes the files ticked on the list page and prints the list again.
					CleanPrivateConfigurationFiles( request,  response,  out, IDstring);
	                break;

	            case CLEAN_USERS_CONF3:
					actName=USER_CLEAN_USERS_CONF2;
					// Deletes every file of the chosen type for one user and prints the list
					// again.
					GlobalCleanPrivateConfigurationFiles( request,  response,  out, IDstring);
	                break;



	            case SAVE:
				
				    try
				    {
			    		// The deployment file is written first; the common settings decide what
			    		// the page shows next.
			    		saveDeploymentFile(request);
						bRc = saveCommonSettings(request, UserData, sbErrMsg);  
						// On success the entry is removed and only the BOSImage template is
						// printed, so the next request rebuilds from files; on failure the list
						// page shows the error in an alert.
						if(bRc == true)
						{
							errorProcessing(out,IDstring,true,MSG_RESET);
							return;
						}	
						else
						{
							actName=USER_CONFIGURATION;
							loadTable(out,actName,UserData,IDstring,sbErrMsg,OK,SystemData);
							break;
						}
                                                    
				    }
				    catch(Exception e4)
				    {
						errorEnd(out,IDstring,true,MSG_ERROR);
						return;
				    }
		                        
	            default:
		            break;
		    }
		    
			try
			{
				// Example: actName USER_CONFIGURATION gives htmc/USER_CONFIGURATION.htmc, with the
				// platform separator.
				String file = "htmc".concat(File.separator).concat(actName).concat(".htmc");

			    ReadHtmlFile jtnfile = new ReadHtmlFile(file);  
	        	jtnfile.printLines(out);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
				errorEnd(out,IDstring,true,MSG_ERROR);
			}
				
		}

		// Flushes and closes the writer once the page is complete.
		CleanUp(out);
	}

	/**
	 * Deletes every private file of one type for one user, then prints the list page again.
	 * FileTypes and UserNameList fall back to "None" when absent, and a user of "None" skips every
	 * deletion. "ALL" matches each block below, so traces, display files, JDTF files, the keyboard
	 * map and the morph file are all removed.
	 */
	private void GlobalCleanPrivateConfigurationFiles(HttpServletRequest request, HttpServletResponse response,
			PrintWriter out, String IDstring)
	{
		String	sFileTypes = null;
		String	sUserName = null;
		String	sFileDir = null;
		File	fDir = null;
		File	fFile = null;
		String[] sFileList = null;
		 
		try
		{
			sFileTypes = request.getParameterValues("FileTypes")[0];
		}
		catch (Exception ex1)
		{
			sFileTypes = "None"; 
		}


		try
		{
			sUserName = request.getParameterValues("UserNameList")[0];
		}
		catch (Exception ex1)
		{
			sUserName = "None"; 
		}


		if(!sUserName.equalsIgnoreCase("None"))
		{	

			// Traces:
			if((sFileTypes.equalsIgnoreCase("TN Trace"))
			||(sFileTypes.equalsIgnoreCase("SCN Trace"))
			||(sFileTypes.equalsIgnoreCase("ALL")))
			{
				sFileDir = JADVANTAGE_DIR.concat("Traces");
				sFileDir.trim();
				// Each block catches its own failures, so a failure in one type does not stop the
				// types after it.
				try
				{
					fDir = new File(sFileDir);

					if ( ( fDir.exists() ) && ( fDir.isDirectory() ) )
					{
						// ALL takes both kinds of traces
						for(int iType=1; iType<=2; iType++)
						{
							if(sFileTypes.equalsIgnoreCase(iType==1 ? "SCN Trace" : "TN Trace"))
								continue;
							sFileList = fDir.list(new UserFileFilter(sUserName,iType));

							for(int i=0; i<sFileList.length; i++)
							{
								fFile = new File(fDir,sFileList[i]);
								if(fFile.exists())
									fFile.delete();
								fFile = null;
							}
						}
					}
				}
				catch(Exception e)
				{
				}

			}
			//Display:
			if((sFileTypes.equalsIgnoreCase("Display"))
			||(sFileTypes.equalsIgnoreCase("ALL")))
			{
				sFileDir = JADVANTAGE_DIR.concat("DISPLAY").concat(File.separator).concat("Users").concat(File.separator).concat(sUserName).concat(File.separator);
				sFileDir.trim();
				try
				{
					fDir = new File(sFileDir);
					// The user's folder must resolve inside ./DISPLAY/Users; only entries directly
					// in it are deleted, File.delete fails on a non-empty subfolder, and the
					// folder itself is kept.
					if ( isInsideDir(new File(getConfigBaseDir("Display")), fDir) && ( fDir.exists() ) && ( fDir.isDirectory() ) )
					{
						sFileList = fDir.list();
						for(int i=0; i<sFileList.length; i++)
						{
							fFile = new File(fDir,sFileList[i]);
							if(fFile.exists())
								fFile.delete();
							fFile = null;
						}
					}
				}
				catch(Exception e)
				{
				}
			}

			//JDTF:
			if((sFileTypes.equalsIgnoreCase("JDTF"))
			||(sFileTypes.equalsIgnoreCase("ALL")))
			{
				sFileDir = JADVANTAGE_DIR.concat("JDTF").concat(File.separator).concat("Users").concat(File.separator).concat(sUserName).concat(File.separator);
				sFileDir.trim();
				try
				{
					fDir = new File(sFileDir);
					// Same as the display block, with the JDTF/Users base.
					if ( isInsideDir(new File(getConfigBaseDir("JDTF")), fDir) && ( fDir.exists() ) && ( fDir.isDirectory() ) )
					{
						sFileList = fDir.list();
						for(int i=0; i<sFileList.length; i++)
						{
							fFile = new File(fDir,sFileList[i]);
							if(fFile.exists())
								fFile.delete();
							fFile = null;
						}
					}
				}
				catch(Exception e)
				{
				}
			}
			//KBMAP:

			if((sFileTypes.equalsIgnoreCase("KeyBoard Mapping"))
			||(sFileTypes.equalsIgnoreCase("ALL")))
			{
				// The keyboard map is the single file <user>.KBM in KBMAP.
				sFileDir = JADVANTAGE_DIR.concat("KBMAP").concat(File.separator).concat(sUserName).concat(".KBM");
				sFileDir.trim();
				try
				{
					fFile = new File(sFileDir);
					if(isInsideDir(new File(getConfigBaseDir("KeyBoard Mapping")), fFile) && fFile.exists())
						fFile.delete();
					fFile = null;
				}
				catch(Exception e)
				{
				}
			}
			// morphcfg/Users/<Username.cfg>

			if((sFileTypes.equalsIgnoreCase("Morph Master"))
			||(sFileTypes.equalsIgnoreCase("ALL")))
			{
				// The morph file is morphcfg/Users/<user>.cfg.
				sFileDir = JADVANTAGE_DIR.concat("morphcfg").concat(File.separator).concat("Users").concat(File.separator).concat(sUserName).concat(".cfg");
				sFileDir.trim();
				try
				{
					fFile = new File(sFileDir);
					if(isInsideDir(new File(getConfigBaseDir("Morph Master")), fFile) && fFile.exists())
						fFile.delete();
					fFile = null;
				}
				catch(Exception e)
				{
				}
			}


		}
		// Whatever was deleted, the list is rebuilt and printed so the page shows the current
		// files.
		GetCleanPrivateConfigurationFiles(request,  response,  out, IDstring);
	}  

	/**
	 * Deletes the files ticked on the list page. nLim gives the number of lines, and each field
	 * Line0, Line1 and so on holds "user|file|type". Example: "u1|a.cfg|Morph Master" gives
	 * ./morphcfg/Users/a.cfg. Fields missing or shorter than three characters are skipped, and an
	 * unknown type deletes nothing.
	 */
	private void CleanPrivateConfigurationFiles(HttpServletRequest request, HttpServletResponse response,
			PrintWriter out, String IDstring)
{
		int iLineNumber = 0;

		try
		{
			// A missing or non-numeric nLim gives 0, so nothing is deleted and the list is only
			// printed again.
			iLineNumber = Integer.parseInt(request.getParameterValues("nLim")[0]);
		}
		catch (Exception ex1)
		{
			iLineNumber = 0;
		}
	
		for(int iRc=0;iRc<iLineNumber;iRc++)
		{
			String sCurrReq = null;
			String sUserName = null;
			String sFileName = null;
			String sFileType = null;
			String sDelFile = null;
			boolean bRemove = false;

			try
			{
				sCurrReq = request.getParameterValues("Line".concat(String.valueOf(iRc)))[0];
			}
			catch (Exception ex1)
			{
				sCurrReq = new String();
			}
			
			// A value of three or more characters with fewer than three '|'-separated parts makes
			// nextToken throw NoSuchElementException, which nothing in this method catches.
			if(sCurrReq.length()>=3) // split
			{
				StringTokenizer stringTokenizer = new StringTokenizer(sCurrReq,"|");
				sUserName = stringTokenizer.nextToken();
				sFileName = stringTokenizer.nextToken();
				sFileType = stringTokenizer.nextToken();
				
				if(sFileType.equalsIgnoreCase("Display"))
				{
				  	sDelFile = JADVANTAGE_DIR.concat("DISPLAY").concat(File.separator).concat("Users").
				  	concat(File.separator).concat(sUserName).concat(File.separator).concat(sFileName);
				  	sDelFile.trim();
				  	bRemove = true;
	  			}
	  			else if(sFileType.equalsIgnoreCase("JDTF"))
				{
				  	sDelFile = JADVANTAGE_DIR.concat("JDTF").concat(File.separator).concat("Users").
				  	concat(File.separator).concat(sUserName).concat(File.separator).concat(sFileName);
				  	sDelFile.trim();
				  	bRemove = true;
	  			}
				else if(sFileType.equalsIgnoreCase("KeyBoard Mapping"))
				{
				   	// Keyboard maps are addressed by file name alone, without a user folder.
				   	sDelFile = JADVANTAGE_DIR.concat("KBMAP").concat(File.separator).concat(sFileName);
				   	sDelFile.trim();
				   	bRemove = true;
	  			}
				else if(sFileType.equalsIgnoreCase("Morph Master"))
				{
				   	sDelFile = JADVANTAGE_DIR.concat("morphcfg").concat(File.separator).concat("Users").concat(File.separator).concat(sFileName);
				   	sDelFile.trim();
				   	bRemove = true;
				}
				else if(sFileType.equalsIgnoreCase("TN Trace"))
				{
				   	sDelFile = JADVANTAGE_DIR.concat("Traces").concat(File.separator).concat(sFileName);
				   	sDelFile.trim();
				   	bRemove = true;
				}
				else if(sFileType.equalsIgnoreCase("SCN Trace"))
				{
				   	// Both trace types live in the same Traces directory.
				   	sDelFile = JADVANTAGE_DIR.concat("Traces").concat(File.separator).concat(sFileName);
				   	sDelFile.trim();
				   	bRemove = true;
				}

				if(bRemove)
				{
					try
					{
						File filedel = new File(sDelFile);
					    // The file must resolve inside the base directory of its type before it is
					    // deleted.
					    if (isInsideDir(new File(getConfigBaseDir(sFileType)), filedel) && filedel.exists())
							filedel.delete();
						filedel=null;

					}
					catch(Exception ex3)
					{
					}
				}
			}
		}
		GetCleanPrivateConfigurationFiles(request,  response,  out, IDstring);
	}

	/**
	 * Maps a file type to the directory its files must lie inside; any type not named here,
	 * including "TN Trace" and "SCN Trace", maps to Traces.
	 */
	private static String getConfigBaseDir(String sFileType)
	{
		if(sFileType.equalsIgnoreCase("Display"))
			return JADVANTAGE_DIR.concat("DISPLAY").concat(File.separator).concat("Users");
		if(sFileType.equalsIgnoreCase("JDTF"))
			return JADVANTAGE_DIR.concat("JDTF").concat(File.separator).concat("Users");
		if(sFileType.equalsIgnoreCase("KeyBoard Mapping"))
			return JADVANTAGE_DIR.concat("KBMAP");
		if(sFileType.equalsIgnoreCase("Morph Master"))
			return JADVANTAGE_DIR.concat("morphcfg").concat(File.separator).concat("Users");
		return JADVANTAGE_DIR.concat("Traces");
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first. The base gets a
	 * trailing separator so that, for a base ./KBMAP, a file in ./KBMAPX is not counted as inside,
	 * and the base directory itself is not counted either. Throws IOException when a canonical
	 * path cannot be computed.
	 */
	private static boolean isInsideDir(File fBase, File fFile) throws IOException
	{
		String sBase = fBase.getCanonicalPath();
		if(!sBase.endsWith(File.separator))
			sBase = sBase.concat(File.separator);
		return fFile.getCanonicalPath().startsWith(sBase);
	}

	/**
	 * Prints the list page of private configuration files: the list variables from
	 * UsersConfFileList, nLim (the line count the delete action loops over), the sort order and
	 * the user list, then the template, and finally closes the writer.
	 */
	private void GetCleanPrivateConfigurationFiles(HttpServletRequest request,
			HttpServletResponse response, PrintWriter out, String IDstring)
	{
		String sTemp = new String();
		int NumLines=0;
		ReadHtmlFile jtnfile = null;
		int iSort=0;

		// A missing or non-numeric Sort gives order 0.
		try{iSort = Integer.parseInt(request.getParameterValues("Sort")[0]);}
		catch (Exception ex) {iSort = 0;}

		
		try
		{
			// Read Users List	
			UsersConfFileList usersConfFileList = new UsersConfFileList();
			// The order is set before the list is turned into page text.
			usersConfFileList.SetSortOrder(iSort);

		    out.println("<html>\n"+"<head>\n"+"<title>Clean Users Private Configuration Files</title>\n"+"<script language=\"Javascript\"> ");
			out.println("var nID = "+"\"" + IDstring+"\";");
			sTemp = usersConfFileList.GetList2String();	    
		    out.println(sTemp);		
			out.println("var nLim = "+ (usersConfFileList.GetListSize() )+";\n");
			out.println("var sortby = "+iSort+";\n");
			sTemp = usersConfFileList.GetUserList2String();	    
		    out.println(sTemp);		
	
		    jtnfile = new ReadHtmlFile(CLEAN_USER_CONF_URL_PAGE);
		    jtnfile.printLines(out);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			errorEnd(out,IDstring,true,MSG_ERROR);
			return;
		}
		out.flush();
		CleanUp(out);
	}
    	
	/**
	 * Opens the properties page of the user named by ChangeName when ChangeItem is 0 or is missing
	 * or unreadable; for any other column nothing is printed here. A missing ChangeName ends with
	 * the error page.
	 */
	private void changeTableElement(HttpServletRequest request,
			HttpServletResponse response, PrintWriter out, String IDstring,
			ArrayList alGroupsAll, ArrayList alProfilesAll, JTNUserData UserData,
			JTNGroupData GroupData, JTNSystemData SystemData,PersistentData PersData)

	{
		boolean bAdd = false;
		String sName;
		int iColumn;
		
		try
		{
			iColumn=Integer.parseInt(request.getParameterValues("ChangeItem")[0]);
		}
		catch(Exception ex)
		{		
			ex.printStackTrace();	
			iColumn=0;
		}
		try
		{
			sName=request.getParameterValues("ChangeName")[0];	
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
			errorEnd(out,IDstring,true,MSG_ERROR);
			return;
		}


		if(iColumn==0)
		{
			try
			{
				HCurrentObjects.put(IDstring,PersData);
			}
			catch(Exception e)
			{				
				errorProcessing(out,IDstring,true,MSG_ERROR);
				return;
			}
			
			try
			{
				out.println("<html> <head><title>User Configuration</title><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script>"); 
						
				// A user opened from the table is an existing user, so the read-only script is
				// always used.
				out.println("<script src=\"/js/textdis.js\"></script>"); 
						
				out.println("<script language=\"Javascript\"> ");
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
				
				errorProcessing(out,IDstring,true,MSG_ERROR);
					return;
			}
			
			changeUser
			(sName,response,out,IDstring,alGroupsAll,alProfilesAll,UserData,GroupData,bAdd,PersData,SystemData);
								
		}						
	}

	/**
	 * Prints the variables of the properties form for an existing user, as the CHANGE case does,
	 * and stores a clone for the later OK. The callers pass false for bAdd; the shared bCopy field
	 * still decides whether the name and password are blanked. If readUser fails, it returns after
	 * only the page head has been printed.
	 */
	private void changeUser
		(String sUserName,HttpServletResponse response,PrintWriter out,
			String IDstring,ArrayList alGroupsAll,ArrayList alProfilesAll,JTNUserData UserData,
			JTNGroupData GroupData,boolean bAdd,PersistentData PersData,JTNSystemData SystemData)
	{
		UserInfo sInfo = null;		
		
		try
		{
			sInfo = UserData.readUser(sUserName);					
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
			return;
		}
	
		PersData.setbAddFlag(bAdd);
		
		out.println("var nID = "+ "\"" + IDstring+"\";"); 
		out.println("var nUsernum = "+ "\"" + sInfo.sUserName+"\";");
		out.println("var sMinPassLength = "+ "\"" + UserData.sCommonSettings.sMinPassLength+"\";");
	
		if(bCopy)
			{
				sInfo.sUserName = "";
				sInfo.sUserFullName = "";
				sInfo.sUserPassword="";
			}
			
			out.println("var sUserStrOld = "+ "\""+ sInfo.sUserPassword+"\";");
			
			setUserPropertiesForm(sInfo,out,alGroupsAll,alProfilesAll,UserData,GroupData,SystemData); 

			udClone=setUserClone(sInfo,udClone);
			PersData.setClone(udClone);
	}

	/**
	 * Prints the stored table again, optionally filtered. Sort selects the column (0 user, 1
	 * profile, any other number full name) and the filter text comes from txtFind<Sort>; for
	 * example Sort=1 reads txtFind1. iOrder is 0 for forward and 1 for reverse. A table that was
	 * never built ends with an error page.
	 */
	private void sortUserProfilesTable(HttpServletRequest request, HttpServletResponse response, PrintWriter out, String IDstring, UsersProfileTable table, 
			int iOrder)
	{
		int iSort = 0;
		String sTableToPrint;
		String sNamePrefix = null;
		
		if(table == null)
		{
			System.out.println("sortUserProfilesTable: users and profiles table was not built");
			errorEnd(out,IDstring,true,"users and profiles table was not built");
			return;
		}
		
		try
		{
			iSort = Integer.parseInt(request.getParameterValues("Sort")[0]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			iSort = 0;
		}
		
		if(iSort == 0)
			sTableToPrint = "user";
		else if(iSort == 1)
			sTableToPrint = "profile";
		else
			sTableToPrint = "userfullname";
		
		try
		{
			sNamePrefix = request.getParameterValues("txtFind".concat(String.valueOf(iSort)))[0];			
		}
		catch (Exception ex)
		{	
			ex.printStackTrace();			
			sNamePrefix = null;
		}
		
		try
		{
			out.println("<html>\n"+"<head>\n"+"<title>Users Profiles table</title>"+"\n<script language=\"Javascript\"> ");
			out.println("var nID = \"" + IDstring+"\";");

			//**** Order:  0 - forward, 1 - reverse
			table.printTable(sTableToPrint, out, iOrder, sNamePrefix);	
			
			out.println("var sortby = \"" + iSort + "\";");
		}	
		catch(Exception e)
		{
			e.printStackTrace();
			errorEnd(out,IDstring,true,MSG_ERROR);
			return;
	    }

		out.flush();
	}
	
	/**
	 * Builds a new table from the current user and group data, prints it sorted by user name in
	 * forward order, and returns it for the entry. On failure it prints the error page and returns
	 * null.
	 */
	private UsersProfileTable loadUserProfilesTable(HttpServletRequest request, HttpServletResponse response, PrintWriter out, String IDstring, 
			ArrayList alGroupsAll, ArrayList alProfilesAll, JTNUserData UserData, 
			JTNGroupData GroupData)
	{
		ReadHtmlFile jtnfile = null;
		UsersProfileTable table = new UsersProfileTable();
		
		try
		{
		    out.println("<html>\n"+"<head>\n"+"<title>Users Profiles table</title>"+"\n<script language=\"Javascript\"> ");
			out.println("var nID = "+ "\"" + IDstring+"\";");

			table = new UsersProfileTable();
			table.buildTable(UserData, GroupData, alGroupsAll, alProfilesAll, 0, null, 0, null);
			
			//**** Values for order column: 0 - forward sort, 1 - reverse sort
			table.printTable("user", out, 0, null);
			out.println("var sortby = \"0\";");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errorEnd(out,IDstring,true,MSG_ERROR);
			return null;
	    }
		out.flush();
	    return table;
	}
	
   	/**
   	 * Copies the settings of sInfo into udClone, creating it when null. Strings and pUser are
   	 * shared by reference, while each list vector is copied with Vector.clone, so adding or
   	 * removing elements in the clone's lists leaves sInfo's lists unchanged. The trace,
   	 * hide-toolbar and auto-start fields are not copied, so a reused clone keeps its own values
   	 * for them.
   	 */
   	private UserInfo setUserClone(UserInfo sInfo,UserInfo udClone)
	{
        if(udClone==null)
        	udClone = new UserInfo();
						
		udClone.sUserName=       sInfo.sUserName;
		udClone.sUserFullName=   sInfo.sUserFullName;
        udClone.sMaxSession=     sInfo.sMaxSession;
		udClone.sUserPassword=   sInfo.sUserPassword;
		udClone.bUserChanged=    sInfo.bUserChanged;
		udClone.sWaitToCert=     sInfo.sWaitToCert;
		udClone.nConnectionType= sInfo.nConnectionType;
		udClone.bCheckPassword=  sInfo.bCheckPassword;
		udClone.sHostPassword=   sInfo.sHostPassword;
		udClone.sGlobalMorph=    sInfo.sGlobalMorph;
		udClone.sPermisColor=	 sInfo.sPermisColor;
		udClone.sPermisImportColor=	sInfo.sPermisImportColor;
		udClone.sPermisExportColor=	sInfo.sPermisExportColor;
		udClone.sPermissionGUI=	 sInfo.sPermissionGUI;
		udClone.sPermisImportMacro=	 sInfo.sPermisImportMacro;
		udClone.sPermisKeyboard=sInfo.sPermisKeyboard;
		udClone.sPermisExportMacro=sInfo.sPermisExportMacro;
		udClone.sPermissionProfList=sInfo.sPermissionProfList;
		udClone.sPermisMacros=	 sInfo.sPermisMacros;
		udClone.sPermisDTF=		 sInfo.sPermisDTF;
		udClone.sPermissionAdminDTF=sInfo.sPermissionAdminDTF;
		udClone.sPermissionDnloadHLocDTF=sInfo.sPermissionDnloadHLocDTF;
		udClone.sPermissionDnloadNewDTF=sInfo.sPermissionDnloadNewDTF;
		udClone.sPermissionDnloadPcDTF=sInfo.sPermissionDnloadPcDTF;
		udClone.sPermissionDnloadRunDTF=sInfo.sPermissionDnloadRunDTF;
		udClone.sPermissionDnloadSysDTF=sInfo.sPermissionDnloadSysDTF;
		udClone.sPermissionExportDTF=sInfo.sPermissionExportDTF;
		udClone.sPermissionImportDTF=sInfo.sPermissionImportDTF;
		udClone.sPermissionProfList=sInfo.sPermissionProfList;
		udClone.sPermissionUploadFile=sInfo.sPermissionUploadFile;
		udClone.sPermissionUploadHLocDTF=sInfo.sPermissionUploadHLocDTF;
		udClone.sPermissionUploadLib=sInfo.sPermissionUploadLib;
		udClone.sPermissionUploadMbr=sInfo.sPermissionUploadMbr;
		udClone.sPermissionUploadNewDTF=sInfo.sPermissionUploadNewDTF;
		udClone.sPermissionUploadPcDTF=sInfo.sPermissionUploadPcDTF;
		udClone.sPermissionUploadRunDTF=sInfo.sPermissionUploadRunDTF;
		udClone.sPermissionUploadSysDTF=sInfo.sPermissionUploadSysDTF;
		udClone.sPermisToolbar=sInfo.sPermisToolbar;
		udClone.sPermissionSess=sInfo.sPermissionSess;
		udClone.sPermissionPass=sInfo.sPermissionPass;
		udClone.vRemovedGroup=(Vector)sInfo.vRemovedGroup.clone();
		udClone.vAddedGroup=(Vector)sInfo.vAddedGroup.clone();
		udClone.vMember=(Vector)sInfo.vMember.clone();
		udClone.vProfile=(Vector)sInfo.vProfile.clone();
		udClone.vAuthIP=(Vector)sInfo.vAuthIP.clone();
		udClone.vAutoRun=(Vector)sInfo.vAutoRun.clone();
		udClone.vToolbar=(Vector)sInfo.vToolbar.clone();
		udClone.pUser=           sInfo.pUser;
		
		return udClone;
	}

	/**
	 * Sets every listed permission to "1" when sTipe is "1", and to "0" for any other value;
	 * saveUserProperties calls it for admin ("1") and guest ("0"), so only custom users keep the
	 * permissions from the advanced page.
	 */
	private UserInfo changeUserPermissions(UserInfo sInfo,String sTipe)
	{
		String sVal="0";
		
		if(sTipe.equals("1"))
			sVal="1";	
				
		sInfo.sPermisColor=sVal;
		sInfo.sPermisImportColor=sVal;
		sInfo.sPermisExportColor=sVal;
		sInfo.sPermisKeyboard=sVal;
		sInfo.sPermisMacros=sVal;
		sInfo.sPermisImportMacro=sVal;
		sInfo.sPermisExportMacro=sVal;
		sInfo.sPermissionProfList=sVal;
		sInfo.sPermisToolbar=sVal;
		sInfo.sPermissionGUI=sVal;
		sInfo.sPermissionSess=sVal;
		sInfo.sPermissionPass=sVal; 
		sInfo.sPermisDTF=sVal;
		sInfo.sPermissionDnloadHLocDTF=sVal;
		sInfo.sPermissionDnloadNewDTF=sVal;
		sInfo.sPermissionDnloadPcDTF=sVal;
		sInfo.sPermissionDnloadRunDTF=sVal;
		sInfo.sPermissionDnloadSysDTF=sVal;
		sInfo.sPermissionExportDTF=sVal;
		sInfo.sPermissionImportDTF=sVal;
		sInfo.sPermissionProfList=sVal;
		sInfo.sPermissionUploadFile=sVal;
		sInfo.sPermissionUploadHLocDTF=sVal;
		sInfo.sPermissionUploadLib=sVal;
		sInfo.sPermissionUploadMbr=sVal;
		sInfo.sPermissionUploadNewDTF=sVal;
		sInfo.sPermissionUploadPcDTF=sVal;
		sInfo.sPermissionUploadRunDTF=sVal;
		sInfo.sPermissionUploadSysDTF=sVal;	


		return sInfo;
	}

	/**
	 * Refills vAll with the file names of a directory, each inserted through
	 * MainFunctions.QuickSort. A ".JTN" ending found at index 1 or later is cut off and the rest
	 * trimmed, for example "Sales.JTN" gives "Sales"; a name starting with ".JTN" is kept whole.
	 * Returns false, leaving vAll untouched, when the path is not a directory.
	 */
	private boolean readGroupsToList(String dir,Vector vAll) throws IOException
	{
		ListOfFiles mylist=null;
        
		File inputFile = new File(dir);
		
		if(!inputFile.isDirectory())
		{
			String Msg = "Error: Unable to create directory: " + inputFile;
			System.out.println(Msg);
			return false;
		}
		
		String[] lstOfFiles = inputFile.list(fltr);
  		mylist=new ListOfFiles(lstOfFiles);   

		vAll.removeAllElements();

		for(mylist.elements(); mylist.hasMoreElements();)
		{
			String sFileName = (String)mylist.nextElement();
			int iPos=sFileName.toUpperCase().indexOf(".JTN");
			
			if(iPos>=1)
			{
				sFileName=sFileName.substring(0,iPos);
				sFileName=sFileName.trim();
			}
			try
			{
				MainFunctions.QuickSort(sFileName,vAll);
			}
			catch(Exception e)
			{
			}
			
		}
		return true;
	}


	//*****************************************************************************************
	private ArrayList creatFilesArray(String dir) throws IOException
	{
		// Same listing and name trimming as readGroupsToList, but into a new ArrayList that is
		// returned; returns null when the path is not a directory, and callers store that null as
		// it is.
		ListOfFiles mylist=null;
        
		File inputFile = new File(dir);
		if(!inputFile.isDirectory())
		{
			String Msg = "Error: Unable to create directory: " + inputFile;
			System.out.println(Msg);
			return null;
		}
		
		String[] lstOfFiles = inputFile.list(fltr);
  		mylist=new ListOfFiles(lstOfFiles);   

  		ArrayList filesArray=new ArrayList();

		for(mylist.elements(); mylist.hasMoreElements();)
		{
			String sFileName = (String)mylist.nextElement();
			int iPos=sFileName.toUpperCase().indexOf(".JTN");
			
			if(iPos>=1)
			{
				sFileName=sFileName.substring(0,iPos);
				sFileName=sFileName.trim();
			}
			try
			{
				MainFunctions.QuickSort(sFileName,filesArray);
			}
			catch(Exception e)
			{
			}
			
		}
		return filesArray;
	}

	/**
	 * Reads the user list into UserData and, on success, stores a new entry for the client with
	 * the given profiles, groups, group data and systems. Returns false after printing the error
	 * page when the list cannot be read; callers must then return without printing anything more.
	 */
	private boolean initUserData
	(PrintWriter out,String IDstring, JTNUserData UserData,PersistentData PersData,
		ArrayList alProfilesAll,ArrayList alGroupsAll,JTNGroupData GroupData,JTNSystemData SystemData)
	{
		try
		{
			int nRes = UserData.initializeForList();
			if(nRes == 2)      //Error Opening File.
        	{
				errorProcessing(out, IDstring, false, MSG_ERROR_FILE);
				return false;
        	}
			if(nRes == 3)      //Directory error.
	        {
				errorProcessing(out, IDstring, false, MSG_ERROR_DIR);
				return false;
        	}
			
	        PersData=InitHCurrentObjects(UserData,IDstring);
			PersData.setGroupsAllforUser(alGroupsAll);
			PersData.setProfilesAllforUser(alProfilesAll);
			PersData.setGroupData(GroupData);
			PersData.setSystemData(SystemData);
			
			return true;
		}   
		catch(IOException e)
		{
			errorProcessing(out,IDstring,true,MSG_ERROR);
			return false;
	    }
	}

  	/**
  	 * The six trace levels the page offers; the default used elsewhere, Severe, is index 5.
  	 */
  	private void loadPrtTraceTypeArray(PrintWriter out)
  	{
	    out.println("var PrtTraceType = new Array(6);");
	    out.println("PrtTraceType[0]=\"Function\";");
	    out.println("PrtTraceType[1]=\"Debug\";");
	    out.println("PrtTraceType[2]=\"Information\";");
	    out.println("PrtTraceType[3]=\"Warning\";");
	    out.println("PrtTraceType[4]=\"Error\";");
	    out.println("PrtTraceType[5]=\"Severe\";");
  	}
	
  	/**
  	 * Prints the system names as SysNameArr and their count as nSysNameLim; null system data gives
  	 * an empty array and a count of 0.
  	 */
  	private void loadSystems(JTNSystemData SystemData,PrintWriter out)
  	{ 
		if(SystemData==null)
		{
	    	out.println("var SysNameArr = new Array(0);");
		    out.println("var nSysNameLim = 0;");
		}
		else
		{		
			Vector vSystems = new Vector();
			vSystems = SystemData.loadSystemsToVector();
		
			if(vSystems.size()!=0)
			{
			    out.println("var SysNameArr = new Array("+vSystems.size()+");");
				try
				{
					for(int iRc=0;iRc<vSystems.size();iRc++)
					{
					    String sTemp = (String)vSystems.elementAt(iRc);
			   	  		out.println("SysNameArr["+iRc+"]=\""+sTemp+"\";");			    
					}
				}
				catch(Exception e){}
			}
			else
		    	out.println("var SysNameArr = new Array(0);");

		    out.println("var nSysNameLim = "+vSystems.size()+";");
		}
  	}

  	/**
  	 * Returns the entries of vGroupsAll that do not appear in vMember, compared
  	 * case-insensitively, in vGroupsAll's order. Example: vGroupsAll [A, B, C] and vMember [b]
  	 * give [A, C]; an empty vMember returns all of vGroupsAll.
  	 */
  	public Vector makeCroupVector(Vector vMember,Vector vGroupsAll)
  	{
  		Vector vGroups = new Vector();
		boolean bCheck=false;
		try
  		{
        	for(int iRc=0;iRc<vGroupsAll.size();iRc++)
        	{
        	    String sMemb = (String)vGroupsAll.elementAt(iRc);
        	    
       	    	for(int iRt=0;iRt<vMember.size();iRt++)
       	    	{
	        	    String sTemp = (String)vMember.elementAt(iRt);
	        	 	if(sMemb.equalsIgnoreCase(sTemp))
        	    	{
	        	    	bCheck=true;
        	     		break;
					}
					else
					{
	        	    	bCheck=false;
        	    	}		
				}
			
				if(bCheck==false)
		        	vGroups.addElement(sMemb);
			}
		}
  		catch(Exception e){}

  		return vGroups;
  	}

  	/**
  	 * Returns the entries of vMember that do not appear in vGroupsAll, compared
  	 * case-insensitively. With bAdd it first empties vGroupsAll, which is the caller's stored
  	 * member list, so for a new user every chosen group counts as added. Example: vMember [B, C],
  	 * vGroupsAll [A, B], bAdd false give [C].
  	 */
  	private Vector makeAddVector(Vector vMember,Vector vGroupsAll,boolean bAdd)
  	{
  		Vector vGroups = new Vector();
		boolean bCheck=false;
			
		if(bAdd)
		{
			if(vGroupsAll.size()!=0)
			    vGroupsAll.removeAllElements();
		}   
		
  		try
  		{
        	for(int iRc=0;iRc<vMember.size();iRc++)
        	{
        	    String sMemb = (String)vMember.elementAt(iRc);
        	    
       	    	for(int iRt=0;iRt<vGroupsAll.size();iRt++)
       	    	{
	        	    String sTemp = (String)vGroupsAll.elementAt(iRt);
	        	 	if(sMemb.equalsIgnoreCase(sTemp))
        	    	{
	        	    	bCheck=true;
        	     		break;
					}
					else
					{
	        	    	bCheck=false;
        	    	}		
				}
			
				if(bCheck==false)
		        	vGroups.addElement(sMemb);
			}
		}
  		catch(Exception e){}

  		return vGroups;
  	}

  	/**
  	 * Returns the entries of alGroupsAll not found in vals, compared case-insensitively; null vals
  	 * return every entry. Example: alGroupsAll [P1, P2, P3] and vals [p2] give [P1, P3].
  	 */
  	public Vector makeCommonGroupVector(String[] vals,ArrayList alGroupsAll)
  	{
  		Vector vGroups = new Vector();
		boolean bCheck=false; //if bCheck == true, then the group is already chosen. 
		int i = 0;
		try
  		{
        	Iterator it=alGroupsAll.iterator();

			while(it.hasNext())
        	{
        	    String sMemb = (String)it.next();

				if(vals!=null)
				{
       	    		for(i = 0; i < vals.length; i++)
       	    		{
	        	    	String sTemp = vals[i];
	        	 		if(sMemb.equalsIgnoreCase(sTemp))
        	    		{
	        	    		bCheck=true;
        	     			break;
						}
						else
							bCheck=false;
       	    		}
				}
				else bCheck=false;
			
				if(bCheck==false)
		        	vGroups.addElement(sMemb);
			}
		}
  		catch(Exception e){}

  		return vGroups;
  	}

  	/**
  	 * Returns the entries of vUsersAll that also appear in vMember, compared case-insensitively,
  	 * in vUsersAll's order and spelling; for example [A, B, C] and [c, a] give [A, C].
  	 */
  	public Vector makeCurrentVector(Vector vMember,Vector vUsersAll)
  	{ 	
		boolean bCheck=false;
  		Vector vGroups = new Vector();
  		try
  		{
  			vGroups.removeAllElements();

       		for(int iRc=0;iRc<vUsersAll.size();iRc++)
       		{
       	    	String sMemb = (String)vUsersAll.elementAt(iRc);
        	    
       	    	for(int iRt=0;iRt<vMember.size();iRt++)
       	    	{
	       	    	String sTemp = (String)vMember.elementAt(iRt);
	       	 	
	       	 		if(sMemb.equalsIgnoreCase(sTemp))
       	    		{
		       	    	bCheck=true;
       	     			break;
					}
					else
					{
	        	    	bCheck=false;
        	    	}		
				}
			
				if(bCheck==true)
		        	vGroups.addElement(sMemb);
			}
		}
  		catch(Exception e){}
  		
  		return vGroups;
  	}

	/**
	 * Prints the fixed error text to the page and to standard output, then closes the writer.
	 */
	private void errorMessage(PrintWriter out)
	{
	    out.println(MSG_ERROR_GENERAL);
	    System.out.println(MSG_ERROR_GENERAL); 		
		CleanUp(out);
	}
	
 	/**
 	 * Ignores the passed argument and reads a new JTNGroupData from Groups; returns null when
 	 * initialize reports 2 or throws.
 	 */
 	private JTNGroupData createGroupData(JTNGroupData GroupData)
  	{
		GroupData=new JTNGroupData("Groups");
        try
        {
   			int nRes=GroupData.initialize();
	        if(nRes==2)
				return null;
	        return GroupData;
        }
      	catch(Exception e)
      	{
		    return null;
      	}
	}

	/**
	 * Removes UsName, compared case-insensitively, from the user list of each group in vMember
	 * that is also in alGroupsAll, and writes each changed group file at once. Returns false when
	 * the group data cannot be read or either list is empty.
	 */
	private boolean removeUsersFromGroup(String UsName,Vector vMember,ArrayList alGroupsAll)
	{
   		JTNGroupData GroupData=new JTNGroupData("Groups");
       	try
       	{
			int nRes=GroupData.initialize();
			if(nRes==2) return false;
        }
		catch(Exception e){return false;}
		
       	if((alGroupsAll.size()==0)||(vMember.size()==0)) return false;

		GroupInfo gInfo=null;
        
		for(int iRem=0;iRem<vMember.size();iRem++)
		{
			Iterator itGr=alGroupsAll.iterator();
	
			while(itGr.hasNext())
			{
		       	if(((String)vMember.elementAt(iRem)).equalsIgnoreCase((String)itGr.next()))
		       	{
		       		// getGroupIndex returns -1 for a group missing from the group data, which is
		       		// skipped.
		       		int iTst =GroupData.getGroupIndex((String)vMember.elementAt(iRem));
		       		if(iTst>-1)
		       		{
						gInfo=GroupData.getGroupInfo(iTst);
					
				    	Vector vUsers=gInfo.vUsers;
    					
				    	if(vUsers.size()!=0)
    				    {
							for (int iRt=0;iRt<vUsers.size();iRt++)
							{
		        			    String stest = ((String)vUsers.elementAt(iRt)).trim();
		        					
		        			    if (UsName.equalsIgnoreCase(stest))
		        				{
									gInfo.vUsers.removeElementAt(iRt);
									saveGroupParam(GroupData,gInfo);
								}
							}
						}
		    		}
				}
			}
		}
		return true;	
	}

	/**
	 * Removes UsName, compared case-insensitively, from each group listed in vRemovedGroup and
	 * writes each changed group file. Returns false when the group data cannot be read or the list
	 * is empty.
	 */
	private boolean removeUserFromRemovedGroup(String UsName,Vector vRemovedGroup)
	{
   		JTNGroupData GroupData=new JTNGroupData("Groups");
       	try
       	{
			int nRes=GroupData.initialize();
			if(nRes==2) return false;
        }
		catch(Exception e){return false;}
		
       	if(vRemovedGroup.size()==0) return false;

		GroupInfo gInfo=null;
        
		for(int iRem=0;iRem<vRemovedGroup.size();iRem++)
		{
		   	int iTst = GroupData.getGroupIndex((String)vRemovedGroup.elementAt(iRem));
	       	if(iTst>-1)
    	    {
				gInfo=GroupData.getGroupInfo(iTst);
					
				Vector vUsers=gInfo.vUsers;
    					
				if(vUsers.size()!=0)
				{
					for(int iRt=0;iRt<vUsers.size();iRt++)
					{
		   			    String stest = ((String)vUsers.elementAt(iRt)).trim();
		        					
		    	    	if(UsName.equalsIgnoreCase(stest))
		   				{
							gInfo.vUsers.removeElementAt(iRt);
							saveGroupParam(GroupData,gInfo);
						}
					}
	    	    }
		   	}
		}
		return true;	
	}
	
	/**
	 * Appends UsName to the user list of each group in vAddedGroup that exists in the group data
	 * and writes the group file; groups with index -1 are skipped. Returns false when the group
	 * data cannot be read or the list is empty.
	 */
	private boolean addUserToAddedGroup(String UsName,Vector vAddedGroup)
	{
   		JTNGroupData GroupData=new JTNGroupData("Groups");
       	try
       	{
			int nRes=GroupData.initialize();
			if(nRes==2) return false;
        }
		catch(Exception e){return false;}
		
       	if(vAddedGroup.size()==0) return false;

		GroupInfo gInfo=null;
        
		for(int iRem=0;iRem<vAddedGroup.size();iRem++)
		{
			int iTst = GroupData.getGroupIndex((String)vAddedGroup.elementAt(iRem));
		   	if(iTst>-1)
		    {
				gInfo=GroupData.getGroupInfo(iTst);			
	    		gInfo.vUsers.addElement(UsName);
	    		saveGroupParam(GroupData,gInfo);
		    }
		}
		return true;	
	}

	/**
	 * Writes the group to Groups/<group name>.JTN; the result is not checked and failures are only
	 * printed.
	 */
	private void saveGroupParam(JTNGroupData GroupData,GroupInfo sInfo)
	{
		try
		{
			boolean bRc=GroupData.saveGroupIntoFile
				("Groups".concat(File.separator).
			    concat(sInfo.sGroupName).concat(".JTN"),sInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
	}

	/**
	 * Removes the user from its groups, then deletes the user file that MainFunctions.FindFile
	 * returns for Users/<name>.JTN. Returns false, with a message in sbErrMsg, only when an
	 * exception occurs; a delete that does not happen is not reported.
	 */
	private boolean removeCurrentUser(JTNUserData UserData, ArrayList alGroupsAll, UserInfo uInfo,StringBuffer sbErrMsg)
	{
		String sUNum = uInfo.sUserName;
			
		try
		{			
			removeUsersFromGroup(sUNum,uInfo.vMember,alGroupsAll);	
			File filedel = new File(MainFunctions.FindFile("Users".concat(File.separator).concat(sUNum).concat(".JTN")));
		    if (filedel.exists())
				filedel.delete();
		}
		catch(Exception e)
		{
			sbErrMsg.append("Unable to delete file '".concat(sUNum).concat(".JTN").concat("'."));
			e.printStackTrace();
			return false;						
		}
	
		return true;
	}

	/**
	 * Writes the user only when bUserChanged is set, otherwise returns true without writing. The
	 * name must resolve inside Users. Group files are updated for removed and added groups after
	 * the write whatever its result, and the write result is returned.
	 */
	private boolean saveCurrentUser(JTNUserData UserData,ArrayList alGroupsAll,UserInfo sInfo)
	{
		boolean bRc = false;
		boolean sUserWasChanged=sInfo.bUserChanged;
		
		if(sUserWasChanged)
		{			
			try
			{
				if(!isInsideDir(new File("Users"), new File("Users".concat(File.separator).concat(sInfo.sUserName).concat(".JTN"))))
					return false;
				bRc=UserData.saveUserIntoFile
				("Users".concat(File.separator).
			    concat(sInfo.sUserName).concat(".JTN"),sInfo);

				removeUserFromRemovedGroup(sInfo.sUserName,sInfo.vRemovedGroup);
				addUserToAddedGroup(sInfo.sUserName,sInfo.vAddedGroup);
		
				if(bRc==true) return true;
				else return false;
			}
			catch(Exception e)
			{
				return false;
			}
		}
		else
			return true;
	}

	/**
	 * Writes the user to Users/<name>.JTN directly, without the change-flag test saveCurrentUser
	 * makes.
	 */
	private boolean saveCurrentAS400User(JTNUserData UserData,UserInfo sInfo)
	{
		boolean bRc = false;
			
		try
		{
			bRc=UserData.saveUserIntoFile
			("Users".concat(File.separator).
		    concat(sInfo.sUserName).concat(".JTN"),sInfo);
	
			if(bRc==true)	return true;
			else return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Creates a user that has only a name, host password checking on, and the chosen system name
	 * in sHostPassword, the field setUserPropertiesForm later uses to preselect the system.
	 */
	private boolean saveAS400UserFile(HttpServletRequest request,JTNUserData UserData,String sUserName, String sHost,StringBuffer sbErrMsg)
	{
		UserInfo sNewInfo = new UserInfo();
			
		sNewInfo.sUserName=sUserName;
		sNewInfo.bCheckPassword=true;
		sNewInfo.sHostPassword=sHost;
			
		
		boolean bRc= saveCurrentAS400User(UserData,sNewInfo);						
				
		if(!bRc)
			sbErrMsg.append("Error: Cannot save file: ".concat(sUserName).concat(".JTN").concat("'."));
		return bRc;
	}

	/**
	 * Rebuilds pSys from the request and writes it to deploy.jtn in the working directory.
	 * UsersInserted is always set to Yes, which makes getDeployIfExists report the file as present
	 * afterwards. Checkboxes are stored as true or false by presence, and a missing destination is
	 * stored as two quote marks.
	 */
	private void saveDeploymentFile(HttpServletRequest request)
	{
		pSys.clear();	
			
		try
		{
			pSys.put("UsersInserted","Yes");
			
			saveDeploymentList(request, "lstDeployed",     "DeployedUsers");
			saveDeploymentList(request, "lstNotDeployed",  "UnDeployedUsers");
			saveDeploymentList(request, "lstFilesToDeploy","DeployedFiles");
			saveDeploymentList(request, "lstAvailableFiles","AvailableFiles");
			
			try
			{
			    String sTemp = request.getParameterValues("checkUpdate")[0];
			    pSys.put("CheckUpdate", "true");
			}
			catch(Exception ex1)
			{
				pSys.put("CheckUpdate", "false");
			}
			
			try
			{
			    String sTemp = request.getParameterValues("checkDeployment")[0];
			    pSys.put("CheckDeployment", "true");
			}
			catch(Exception ex5)
			{
				pSys.put("CheckDeployment", "false");
			}
			try
			{
			    String sTemp = request.getParameterValues("destDeployment")[0];
			    pSys.put("DeploymentDest", sTemp);
			}
			catch(Exception ex5)
			{
				pSys.put("DeploymentDest", "\"\"");
			}
			
			FileOutputStream os = new FileOutputStream("deploy.jtn");

			try
			{
				// A failure while storing is ignored, and the stream is still closed below.
				pSys.store(os,null);
			}
			catch(Exception ex)
			{
			}
			os.close();
			
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
        }
	}
	
	/**
	 * Joins the values of a multi-value field with commas into pSys; for example ["u1", "u2",
	 * "u3"] gives "u1,u2,u3". A missing or empty field is stored as two quote marks.
	 */
	private void saveDeploymentList(HttpServletRequest request, String paramName, String fieldName)
	{
		String sTemp = "";
		String[] sTempArray;
			
		try
		{
			sTempArray = request.getParameterValues(paramName);
				
			if((sTempArray == null) || (sTempArray.length == 0))
			{
				pSys.put(fieldName, "\"\"");
			}
			else
			{
				for(int i=0; i < sTempArray.length - 1; i++)
				{
					sTemp = sTemp + sTempArray[i] + ",";
				}
				
				sTemp = sTemp + sTempArray[sTempArray.length - 1];
				pSys.put(fieldName, sTemp);				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Reads the password settings from the request: expiry checking is on when chkPassExp is sent,
	 * and missing interval and length fall back to 90 and 3. Returns the save result and adds a
	 * message to sbErrMsg on failure.
	 */
	private boolean saveCommonSettings(HttpServletRequest request, JTNUserData UserData, StringBuffer sbErrMsg)
	{
		try
		{
		    String sTmp = request.getParameterValues("chkPassExp")[0];
		    UserData.sCommonSettings.bCheckPassExp = true;
		}
		catch(Exception ex1)
		{
		    UserData.sCommonSettings.bCheckPassExp = false;
		}
		try
		{
		   UserData.sCommonSettings.sPassExpInt = request.getParameterValues("txtPassExpInt")[0];
		}
		catch(Exception ex2)
		{
		   UserData.sCommonSettings.sPassExpInt = "90";
		}
		try
		{
		   UserData.sCommonSettings.sMinPassLength = request.getParameterValues("txtMinPassLength")[0];			
		}
		catch(Exception ex3)
		{
		   UserData.sCommonSettings.sMinPassLength = "3";
		}
		boolean bRc= UserData.saveCommonSettings();
		if(bRc == false)
			sbErrMsg.append("Error: Cannot save file: CommonSettings.JTN'.");
		return bRc;					
	}
	/**
	 * Fills sInfo from the form and saves it. txtUserFull, txtSess and txtTrace have no fallback,
	 * so a missing one throws to the caller. The order matters: the permission level is applied
	 * before the toolbar checkbox, and the added and removed groups are computed before the member
	 * list is replaced.
	 */
	private boolean saveUserProperties
		(HttpServletRequest request,JTNUserData UserData,
			UserInfo sInfo,ArrayList alGroupsAll,String sUserName,StringBuffer sbErrMsg,
			boolean bAdd,String sUserStrOld)
	{ 	
		sInfo.sUserName=sUserName;
		sInfo.sUserFullName=request.getParameterValues("txtUserFull")[0];
		sInfo.sMaxSession=request.getParameterValues("txtSess")[0];
		try
		{
			sInfo.sUserPassword=request.getParameterValues("txtPass")[0];
		}
		catch(Exception e)
		{
			sInfo.sUserPassword="";
		}
		// With expiry checking on, the expiry date is restarted at the current time in
		// milliseconds when the old password is empty or differs, ignoring case, from the new one.
		// Example: old "abc", new "ABC" keeps the date; new "abd" restarts it.
		if(UserData.sCommonSettings.bCheckPassExp)
		{
			if(!sUserStrOld.equals(""))
			{
				if(!sUserStrOld.equalsIgnoreCase(sInfo.sUserPassword))
				{
					Date td=new Date();
					sInfo.sPassExpDate = Long.toString(td.getTime());
				}
				else
					System.out.println("if(sUserStrOld.equalsIgnoreCase(sInfo.sUserPassword))");
			}
			else
			{
				Date td=new Date();
				sInfo.sPassExpDate = Long.toString(td.getTime());
			}
		}
		// Marks the user as changed so saveCurrentUser will write it.
		sInfo.bUserChanged = true;

		try
		{
			String sTmp = request.getParameterValues("optPermis")[0];
			if((sTmp.equals("1"))||(sTmp.equals("0"))||(sTmp.equals("2")))
			{
				sInfo.sPermissionAdminDTF=sTmp;
			}
			else
			{
				sInfo.sPermissionAdminDTF="0";
			}
		}
		catch(Exception e1)
		{
			sInfo.sPermissionAdminDTF="0";
		}
		// Admin (1) and guest (0) overwrite every permission; custom (2) keeps the permissions set
		// on the advanced page.
		if(sInfo.sPermissionAdminDTF.equals("1"))
			sInfo=changeUserPermissions(sInfo,"1");
		else if(sInfo.sPermissionAdminDTF.equals("0"))
			sInfo=changeUserPermissions(sInfo,"0");
	
		try
		{
			String sTmp = request.getParameterValues("optSSL")[0];
			// Accepts only 0, 1 or 2; any other number or unreadable text gives 0.
			int iTmp=Integer.parseInt(sTmp);
			if((iTmp==0)||(iTmp==1)||(iTmp==2))
				sInfo.nConnectionType = iTmp;
			else
				sInfo.nConnectionType=0;
		}
		catch(Exception e2)
		{
			sInfo.nConnectionType = 0;
		}

		try
		{
			String sTmp = request.getParameterValues("chkCert")[0];
			sInfo.sWaitToCert = "1";
		}
		catch(Exception e1)
		{
			sInfo.sWaitToCert = "0";
		}
		
		try
		{
			String sTmp = request.getParameterValues("chkMorph")[0];
			sInfo.sGlobalMorph = "1";
		}
		catch(Exception e2)
		{
			sInfo.sGlobalMorph = "0";
		}

		try
 		{
			String sTmp = request.getParameterValues("chkToolbar")[0];
			sInfo.sHideToolbar = "1";
			// Hiding the toolbar also clears the toolbar permission; this runs after
			// changeUserPermissions, so it applies to admins too.
			sInfo.sPermisToolbar="0";
		}
		catch(Exception e3)
		{
			sInfo.sHideToolbar = "0";
		}

		try
		{
			String sTmp = request.getParameterValues("chkTNTrace")[0];
			sInfo.sRecordTrace = "1";
		}
		catch(Exception e6)
		{
			sInfo.sRecordTrace = "0";
		}
		
		try
		{
			String sTmp = request.getParameterValues("chkPrtTrace")[0];
			sInfo.sPrtTrace = "1";
		}
		catch(Exception e7)
		{
			sInfo.sPrtTrace = "0";
		}


		try
		{
			String sTmp = request.getParameterValues("chkPrtShowLog")[0];
			sInfo.sPrtTraceShowLog = "1";
		}
		catch(Exception e8)
		{
			sInfo.sPrtTraceShowLog = "0";
		}
		
		sInfo.sPrtTracePath = request.getParameterValues("txtTrace")[0];
		
		try
		{
			String sTmp = request.getParameterValues("chkAutoStartAll")[0];
			sInfo.sAutoStartAll = "1";
		}
		catch(Exception e)
		{
			sInfo.sAutoStartAll = "0";
		}

		try
		{
			String sTmp = request.getParameterValues("hdnMaxTrace")[0];
			sInfo.sMaxTraceSize = sTmp;
		}
		catch(Exception e11)
		{
			sInfo.sMaxTraceSize = "32768";
		}

		try
		{
			String sTmp = request.getParameterValues("hdnPrtTraceType")[0];
			sInfo.sPrtTraceType = sTmp;
		}
		catch(Exception e9)
		{
			sInfo.sPrtTraceType = "Severe";
		}

		try
		{
			String sTmp = request.getParameterValues("chkHostPass")[0];
			sInfo.bCheckPassword = true;
			// With host password checking on, cmbHosts names the system; otherwise the system name
			// is cleared.
			sInfo.sHostPassword = request.getParameterValues("cmbHosts")[0];
		}
		catch(Exception e12)
		{
			sInfo.bCheckPassword = false;
			sInfo.sHostPassword = "";
		}
		
		// *****Get Group Membership Array:
			
		Vector vTemp=new Vector();
		String[] vals = request.getParameterValues("lstMemberOf");		
		if(vals!=null)
		{
			for(int i = 0; i < vals.length; i++)
			{
				vTemp.addElement(vals[i]);
			}
		}
			
		// Both sets compare the new choice with the member list stored before this call, so they
		// must be taken before that list is replaced below.
		sInfo.vAddedGroup=makeAddVector(vTemp,sInfo.vMember,bAdd);
		sInfo.vRemovedGroup=makeCroupVector(vTemp,sInfo.vMember);
  			
		sInfo.vMember.removeAllElements();
	        		 
		for(int iRt=0;iRt<vTemp.size();iRt++)
		{ 
			sInfo.vMember.addElement((String)vTemp.elementAt(iRt));
		}

	    // **** Fill Group Data Array ***:
	        	
		sInfo.vProfile.removeAllElements();
			        	
	    // lstGroup lists the chosen profiles in form order; the default-session flags below are
	    // matched to this order by index.
	    String[] vals1 = request.getParameterValues("lstGroup");
		if(vals1!=null)
		{
			for(int i = 0; i < vals1.length; i++)
			{
				sInfo.vProfile.addElement(vals1[i]);
			}
		}

	// Default sessions: comma-separated flags, one per selected profile; "true" marks a default session.
		sInfo.vAutoRun.removeAllElements();
		String temp = request.getParameter("userDfltSessions");
		if(temp !=null && !temp.equals(""))
		{
			// Example: lstGroup [P1, P2] and userDfltSessions "false,true" give vAutoRun [P2].
			String [] autoRun = temp.split(",");
			for(int i=0; i < autoRun.length; i++)
			//for each item in autoRun, if true, add corresponding profile name to vAutoRun.
			{
				if(autoRun[i] != null)
					if(autoRun[i].equals("true"))
						sInfo.vAutoRun.addElement(vals1[i]);
			}
		}
	        	
		sInfo.vAuthIP.removeAllElements();
		// vals1 is reused for lstIP only after the default sessions have been read from the
		// profile list.
		vals1 = request.getParameterValues("lstIP");
		if(vals1!=null)
		{
		 	for(int i = 0; i < vals1.length; i++)
		 	{
				sInfo.vAuthIP.addElement(vals1[i]);
			}
		}

		boolean bRc=saveCurrentUser(UserData,alGroupsAll,sInfo);
	 
		if(!bRc)
			sbErrMsg.append("Error: Cannot save file: ".concat(sUserName).concat(".JTN").concat("'."));
	
		return bRc;
	}

	/**
	 * Maps null to an empty string before delegating to ProfileConfServlet.jsEscape.
	 */
	private static String jsEscape(String s)
	{
		if(s == null)
			return "";
		return ProfileConfServlet.jsEscape(s);
	}

	/**
	 * Returns true for an empty or blank name, or when checkUsersFromConfigurator returns false;
	 * both callers treat true as a name that cannot be used.
	 */
	private boolean checkUsers(String sUser,JTNUserData UserData)
	{
		// an empty name cannot be taken either
		if(sUser.trim().equals(""))
			return true;
		boolean isDuplicated = UserData.checkUsersFromConfigurator(sUser);
		if(isDuplicated==false)
			return true;
		else
			return false;
	}
	
	/**
	 * Prints the variables of the list page: the user names, the deployment lists and flags, the
	 * user count, the systems and the common password settings. The alert appears only for OK, and
	 * for REMOVE with an "Error: " prefix. getDeployIfExists must run before pSys is read, because
	 * it loads deploy.jtn.
	 */
	public void loadTable(PrintWriter out,String actName,JTNUserData UserData,String IDstring,StringBuffer sbErrMsg,int iAct,JTNSystemData SystemData)
	{ 		
		boolean deployExist = false;
		
		out.println("<html> <head><title>User Configuration</title><script src=\"/js/arrays.js\"></script><script language=\"Javascript\"> "); 		
		String sErr = sbErrMsg.toString();

	    out.println("var totalarray = new Array();"); 
		out.println("var nID = "+"\"" + IDstring+"\";");	    
	    
		if((!sErr.equals(""))&&(iAct==OK))
			out.println("alert(\""+sErr+"\");");
		else if((!sErr.equals(""))&&(iAct==REMOVE))
			out.println("alert(\"Error: "+sErr+"\");");
			
		String sUsersArray = "var MembersArray = new Array(";
			
		String sUser = "";
		 
		StringBuffer sbUser = new StringBuffer();
		int iCurrPtr = 0;

		// alSort supplies the user names; a ".JTN" ending in any case is cut off.
		Iterator itUsers = UserData.alSort.iterator();		
		while(itUsers.hasNext())			
		{
		    sUser = (String) itUsers.next();
		    if (sUser.toUpperCase().endsWith(".JTN"))
		    	sUser = sUser.substring(0, sUser.length()-4);
		    	
    		// Each insert lands at the end of the buffer, so this builds "'a', 'b', " for users a
    		// and b; the trailing comma and space are cut before ");" is added.
    		sbUser.insert(iCurrPtr, "'");
    		iCurrPtr++;
    		
    		sbUser.insert(iCurrPtr, sUser);
    		iCurrPtr+=sUser.length();
    			
    		sbUser.insert(iCurrPtr, "', ");
    		iCurrPtr+=3;
		}
		sUsersArray = sUsersArray.concat(sbUser.toString());
  		if(sUsersArray.endsWith(", ")) sUsersArray = sUsersArray.substring(0, sUsersArray.length()-2);
		sUsersArray = sUsersArray.concat(");"); 
		
		out.println(sUsersArray);
		   
		
		deployExist = getDeployIfExists();
		if(deployExist == true)
		{
			String sTemp = "";
			String sTempPath = "";
			String[] fileListArray = getFilesinDepDir();
			String fileList = "";
			if(fileListArray != null && fileListArray.length > 0){
			for(int i=0; i<fileListArray.length-1; i++){
					fileList = fileList+fileListArray[i]+", ";
			}
			fileList=fileList+fileListArray[fileListArray.length-1];
			}
			String usersList = sbUser.toString();
			if(usersList.endsWith(", ")) usersList = usersList.substring(0, usersList.length()-2);
			// usersList is now a comma-separated list of all user names.
			usersList = usersList.replace('\'',' ');
			// After the quotes are replaced with spaces, each name keeps surrounding spaces, for
			// example " a ,  b "; setUserDeployData trims each item before comparing.
			setUserDeployData(out, "DeployedUsers", "UnDeployedUsers","DeployList", "UnDeployList",usersList);
			setUserDeployData(out, "DeployedFiles", "AvailableFiles","FilesToDeployList", "AvailableFilesList",fileList);
			

			// Values come from the deploy.jtn properties loaded by getDeployIfExists; missing keys
			// give false and no destination.
			sTemp = pSys.getProperty("CheckDeployment","false");
		   	out.println("var bCheckDeployment = "+ new Boolean(sTemp).booleanValue()+";");
		   	sTemp = pSys.getProperty("CheckUpdate","false");
		   	out.println("var bCheckUpdate = "+ new Boolean(sTemp).booleanValue()+";");
		   	sTemp = pSys.getProperty("DeploymentDest","\"\"");
		   	// "" (two quote marks) stands for no destination
		   	if(sTemp.equals("\"\"")) sTemp = "";
		   
		   	// Escape backslashes of the destination path for the JavaScript string:
		   	int start=0;
		   	int currentLocation=0;
		   	// Example: a destination C:\dep is printed as C:\\dep, so the JavaScript string holds
		   	// one backslash.
		   	while ((currentLocation=sTemp.indexOf("\\",start)) != -1)
		   	{
				sTempPath = sTempPath + sTemp.substring(start,currentLocation);
				sTempPath = sTempPath + "\\\\";
				start=currentLocation+1;
			}
		   	sTempPath = sTempPath + sTemp.substring(start, sTemp.length());
		   	
		   	out.println("var sDestDeployment = " + "\"" + sTempPath + "\";");
		   }
		   else if(deployExist == false)
		   {
		   	
		   	//there's no deploy, so we only need to populate UnDeployList and FilesToDeploy
		   	out.println("var DeployList= new Array(0);");
			// Without a deployment file, every user is offered as not deployed and every file in
			// Deployment as available.
			String deployedArray = "var UnDeployList = new Array(";
			deployedArray = deployedArray.concat(sbUser.toString());
	  		if(deployedArray.endsWith(", ")) deployedArray = deployedArray.substring(0, deployedArray.length()-2);
			deployedArray = deployedArray.concat(");"); 
			
			out.println(deployedArray); 
		   	
			out.println("var FilesToDeployList = new Array(0);");
			out.println("var AvailableFilesList = new Array();");

		   	loadAllAvailableFiles(out);
		   	
		   	out.println("var bCheckUpdate = false;");
		   	out.println("var bCheckDeployment = false;");
		   	out.println("var sDestDeployment = \"\";");
		   }
		   
	   // Assigned without var, so the template must declare nLim or the browser creates it as a
	   // global.
	   out.println("nLim = "+UserData.getNumUser()+";");	    
	   
	   loadSystems(SystemData,out);
	   out.println("var bCheckPassExp = "+ UserData.sCommonSettings.bCheckPassExp+";");
	   out.println("var sPassExpInt = "+"\""+ UserData.sCommonSettings.sPassExpInt+"\";");	    
	   out.println("var sMinPassLength = "+"\""+ UserData.sCommonSettings.sMinPassLength+"\";");	    
	}
	
	/**
	 * Returns the names in the Deployment directory, or null when it is not a directory.
	 */
	private String[] getFilesinDepDir()
	{
		String[] lstOfFiles = null;

		File inputFile = new File("Deployment");
		if(!inputFile.isDirectory())
		{
			return null;
		}
		
		lstOfFiles = inputFile.list();
		return lstOfFiles;
	}
	
	/**
	 * Prints every file in Deployment as an element of AvailableFilesList; prints nothing when the
	 * directory is missing.
	 */
	private void loadAllAvailableFiles(PrintWriter out)
	{
		
		String[] lstOfFiles = getFilesinDepDir();
		
		if(lstOfFiles != null)
		{
			for(int i = 0; i< lstOfFiles.length; i++)
			{
				out.println("AvailableFilesList[" + i + "]=\"" + lstOfFiles[i] + "\";");
			}
		}
	}
	
	/**
	 * Splits fullListName on commas and sorts each item into the deployed or the undeployed array,
	 * matching trimmed items case-insensitively against the comma list stored under
	 * deployedFieldName in pSys. A stored two-quote marker matches no item, so every item becomes
	 * undeployed. Example: items "u1, u2" with stored "U2" give deployed [U2], in the stored
	 * spelling, and undeployed [u1].
	 */
	private void setUserDeployData(PrintWriter out,String deployedFieldName,String UndeployedFieldName,String deployedVarName, String undeployedVarName, String fullListName)
	{
		String sTemp = "";
		String[] sArrayTmp = null;
		String[] data = null;
		try
		{
		if(!fullListName.trim().equals(""))
		{			
			data = fullListName.split(",");
			sTemp = pSys.getProperty(deployedFieldName,"\"\"");
			
			if(sTemp.equals(""))
			{
				out.println("var "+deployedVarName+"= new Array(0);"); 
				out.println("var "+undeployedVarName+"= new Array();");
				for(int i=0; i < data.length; i++)
				{
					out.println(undeployedVarName+"["+i+"] = \""+data[i]+"\";");
				}
			}
			
			else
			{
				sArrayTmp = sTemp.split(",");
				
				int deployIndex = 0;
				int undeployIndex = 0;
				boolean init = false;
				boolean found = false;
				
		    	out.println("var "+deployedVarName+"= new Array();");
				for(int i=0; i < data.length; i++)
				{
					found = false;
					for(int j=0; j < sArrayTmp.length; j++)
					{
						if(data[i].trim().equalsIgnoreCase(sArrayTmp[j]))
						{
							out.println(deployedVarName+"["+deployIndex+"] = \""+sArrayTmp[j]+"\";");
							found = true;
							deployIndex++;
						}
					}
					if(!found)		//element is not deployed: add it to the undeployed list.
					{
						// The undeployed array is declared once, at the first unmatched item, or
						// as an empty array after the loop when every item matched.
						if(!init)		//first undeployed element: declare the array once.
						{
							out.println("var "+undeployedVarName+"= new Array();");
							init = true;
						}
						String x = data[i].trim();
						out.println(undeployedVarName+"["+undeployIndex+"] = \""+x+"\";");
						undeployIndex++;
					}
				}
				if(!init)
					out.println("var "+undeployedVarName+"= new Array(0);"); 
			}
	
		}
		else
		{
			out.println("var "+deployedVarName+"= new Array(0);"); 
			out.println("var "+undeployedVarName+"= new Array(0);"); 
		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	}

	/**
	 * Loads deploy.jtn into pSys and returns true only when the file loads and its UsersInserted
	 * value is not "No"; a missing or unreadable file returns false after printing the stack
	 * trace.
	 */
	private boolean getDeployIfExists()
	{
		boolean delpoyExist = true;
			
		FileInputStream delpoyInputFile = null;
		String areUsersPopulated = "No";
		
			    	  
		try
		{
			File deployFile = new File("deploy.jtn");
					
			delpoyInputFile = new FileInputStream(deployFile);
			pSys.clear();
			pSys.load(delpoyInputFile);

			areUsersPopulated = pSys.getProperty("UsersInserted", "No");
			
			if (areUsersPopulated.equals("No"))
			{
				delpoyExist = false;
			}
			
			delpoyInputFile.close();
			
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
				
			delpoyExist = false;
  		}
			return delpoyExist;
	}

	
	/**
	 * Prints the import page: client ID, system name, an optional alert, MembersArray built from
	 * the names in the same way as in loadTable, and their count as nLim.
	 */
	public void loadImport(PrintWriter out,String actName,Vector vUserAS400, String IDstring,String sHost,StringBuffer sbErrMsg)
	{	 	
	 	out.println("<html> <head><title>User Import from AS/400</title><script language=\"Javascript\"> "); 
		
		String sErr = sbErrMsg.toString(); 

	    out.println("var nID = "+"\"" + IDstring+"\";");	    
		out.println("var sHost = "+"\"" + sHost+"\";");
	    if(!sErr.equals(""))
			out.println("alert(\""+sErr+"\");");	    
	    
		String sUsersArray = "var MembersArray = new Array(";
		
		String sUser = "";
		 
		StringBuffer sbUser = new StringBuffer();
		int iCurrPtr = 0;

		for(int iRc=0;iRc<vUserAS400.size();iRc++)
		{
    		sbUser.insert(iCurrPtr, "'");
    		iCurrPtr++;
    		sUser = (String) vUserAS400.elementAt(iRc);
    		sbUser.insert(iCurrPtr, sUser);
    		iCurrPtr+=sUser.length();
    	
    		sbUser.insert(iCurrPtr, "', ");
    		iCurrPtr+=3;
		}
		sUsersArray = sUsersArray.concat(sbUser.toString());
  		if(sUsersArray.endsWith(", ")) sUsersArray = sUsersArray.substring(0, sUsersArray.length()-2);
		sUsersArray = sUsersArray.concat(");"); 
		
		out.println(sUsersArray);

	    out.println("nLim = "+vUserAS400.size()+";");
	    
	}

	/**
	 * Element 0 is written with a numeric index and the rest with quoted indexes such as ['1'];
	 * JavaScript treats both forms as the same array index. Null vals print nothing.
	 */
	private void fillList(String[] vals,String sArray, PrintWriter out)
	{
		if(vals!=null)
		{
			out.println(sArray+"[0]='"+vals[0]+"';");
			for(int i = 1; i < vals.length; i++)
			{
				out.println(sArray+"['"+i+"']='"+vals[i]+"';");						
	      	}	
		}
	
	}

	/**
	 * Writes each trimmed name as the next element of the named array; an empty vector prints
	 * nothing.
	 */
	private void fillListFromVector(Vector vals,String sArray, PrintWriter out)
	{
		if(vals.size()!=0)
		{			
			for(int iRc=0;iRc<vals.size();iRc++)
	        {
       	    	out.println(sArray+"['"+iRc+"']='"+((String)vals.elementAt(iRc)).trim()+"';");			
			}
		}
	}


	/**
	 * Saves each picked name, trimmed, as a new user for the given system; a failure adds a
	 * message to sbErrMsg and the loop goes on with the next name.
	 */
	private void createNewUsers(String[] vals, HttpServletRequest request,JTNUserData UserData,String sHost,StringBuffer sbErrMsg)
	{		
		if(vals!=null)
		{
			for(int i = 0; i < vals.length; i++)
			{
	     		saveAS400UserFile(request, UserData, vals[i].trim(), sHost, sbErrMsg);						
	      	}	
		}
	}
	
    /**
     * Returns the entries of vProfilesAll that do not appear in vMember1, compared
     * case-insensitively, in vProfilesAll's order.
     */
    public Vector makeProfilesVector(Vector vMember1,Vector vProfilesAll)
  	{
  		boolean bCheck=false;
  		Vector vProfGroups = new Vector();
  		try
  		{
        	for(int iRc=0;iRc<vProfilesAll.size();iRc++)
        	{
        	    String sMemb = (String)vProfilesAll.elementAt(iRc);
        	    
       	    	for(int iRt=0;iRt<vMember1.size();iRt++)
       	    	{
	        	    String sTemp = (String)vMember1.elementAt(iRt);
	        	 	if(sMemb.equalsIgnoreCase(sTemp))
        	    	{
	        	    	bCheck=true;
        	     		break;
					}
					else
					{
	        	    	bCheck=false;
        	    	}		
				}
			
				if(bCheck==false)
		        	vProfGroups.addElement(sMemb);
			}
		}
  		catch(Exception e){}

  		return vProfGroups;
  	}

	/**
	 * Declares the page arrays empty; a second declaration in the same page resets them, so
	 * elements must be written after this call.
	 */
	private void setParameters(PrintWriter out)
	{
		out.println("var total=0;");
			
	   	out.println(" var totalarray = new Array();");
    	out.println(" var MembersArray = new Array();");
    	out.println(" var NotMembersArray = new Array();");
    	out.println(" var GroupArray = new Array();");
    	out.println(" var ProfileArray = new Array();");
    	out.println(" var IPArray = new Array();"); 		
	   	out.println(" var DefaultSessions = new Array();"); 
	}

	/**
	 * Prints a short error page that loads /js/<jsFileName>.js when a name is given, then the
	 * BOSImage template, and closes the writer.
	 */
	private void errorMessage(PrintWriter out, String jsFileName)
	{
	    out.println("<html> <head><title>User Configuration</title>"); 		
		if(!jsFileName.equals(""))
		{
			out.println("<script src=\"/js/".concat(jsFileName).concat(".js\"></script>")); 
		}
		String file = "htmc".concat(File.separator).concat("BOSImage.htmc"); 
		try
		{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);  
	    	jtnfile.printLines(out);  
		}
		catch(Exception ee)
	    {
		    out.println("HTML file not found on server");
		    System.out.println("HTML file not found on server"); 		
	    }
		CleanUp(out);
	}

	/**
	 * With bTest set, removes the client's entry so the next request rebuilds from files, then
	 * prints the error page; callers return right after it.
	 */
	private void errorProcessing(PrintWriter out,String curIDTime,boolean bTest,String sErr)
  	{
		if (bTest)
  		{
  			System.out.println("errorProcessing: remove ".concat(curIDTime));
  			HCurrentObjects.remove(curIDTime);
  		}
		errorMessage(out,sErr);
	}

	/**
	 * Used once page output has begun: it closes the open script element before loading
	 * /js/<sErr>.js, prints the BOSImage template and closes the writer. With bRem set, the
	 * client's entry is removed first.
	 */
	private void errorEnd(PrintWriter out,String curIDTime,boolean bRem,String sErr)
  	{
		if (bRem)
  		{
  			HCurrentObjects.remove(curIDTime);
  		}
		if(!sErr.equals(""))
		{
			out.println("</script><script src=\"/js/".concat(sErr).concat(".js\"></script>")); 
		}
		String file = "htmc".concat(File.separator).concat("BOSImage.htmc"); 
		try
		{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);  
	    	jtnfile.printLines(out);  
		}
		catch(Exception ee)
	    {
		    out.println("A problem occured while recording your answers.  Please try again.");
		    System.out.println("HTML File not Found, "); 		
	    }
		CleanUp(out);
  	}
	
	/**
	 * Fills the clone from the form on the properties page before the advanced page is shown. A
	 * missing full name, session count or trace path leaves the clone's value unchanged, while a
	 * missing checkbox sets its field to "0". The clone must already exist. Added and removed
	 * groups are computed against the old member list before that list is replaced.
	 */
	private UserInfo setUserClone(HttpServletRequest request,String sUserName,UserInfo udClone,boolean bAdd)
	{
		udClone.sUserName=sUserName;
		try {udClone.sUserFullName=request.getParameterValues("txtUserFull")[0];}
		catch(Exception e1){}
		try {udClone.sMaxSession=request.getParameterValues("txtSess")[0];}
		catch(Exception e2){}
		try {udClone.sUserPassword=request.getParameterValues("txtPass")[0];}
		catch(Exception e3){udClone.sUserPassword="";}
		try
		{
			String sTmp = request.getParameterValues("optPermis")[0];
			if((sTmp.equals("0"))||(sTmp.equals("1"))||(sTmp.equals("2")))
			{
				udClone.sPermissionAdminDTF=sTmp;
			}
			else
			{
				udClone.sPermissionAdminDTF="0";
			}
		}
		catch(Exception e4){udClone.sPermissionAdminDTF="0";}
	
		try
		{
			String sTmp = request.getParameterValues("optSSL")[0];
			int iTmp=Integer.parseInt(sTmp);
			if((iTmp==0)||(iTmp==1)||(iTmp==2))
				udClone.nConnectionType = iTmp;
			else
				udClone.nConnectionType=0;
		}
		catch(Exception e5){udClone.nConnectionType=0;}
		
		try
		{
			String sTmp = request.getParameterValues("chkCert")[0];
			udClone.sWaitToCert = "1";
		}
		catch(Exception e6)
		{udClone.sWaitToCert = "0";}
		
		try
		{
			String sTmp = request.getParameterValues("chkMorph")[0];
			udClone.sGlobalMorph = "1";
		}
		catch(Exception e7)
		{udClone.sGlobalMorph="0";}

		try
		{
			String sTmp = request.getParameterValues("chkToolbar")[0];
			udClone.sHideToolbar = "1";
			udClone.sPermisToolbar="0";
		}
		catch(Exception e8)
		{udClone.sHideToolbar = "0";}

		try
		{
			String sTmp = request.getParameterValues("chkTNTrace")[0];
			udClone.sRecordTrace = "1";
		}
		catch(Exception e63)
		{udClone.sRecordTrace = "0";}
		
		try
		{
			String sTmp = request.getParameterValues("chkPrtTrace")[0];
			udClone.sPrtTrace = "1";
		}
		catch(Exception e9)
		{udClone.sPrtTrace = "0";}

		try
		{
			String sTmp = request.getParameterValues("chkPrtShowLog")[0];
			udClone.sPrtTraceShowLog = "1";
		}
		catch(Exception e10)
		{udClone.sPrtTraceShowLog = "0";}
	
		try
		{
			String sRet = request.getParameterValues("txtTrace")[0];
			// The trace path passes through the clone's setPrtTracePath, which returns the value
			// stored.
			udClone.sPrtTracePath = udClone.setPrtTracePath(sRet);
		}
		catch(Exception e11)
		{}
	
		try
		{
			String sTmp = request.getParameterValues("chkAutoStartAll")[0];
			udClone.sAutoStartAll = "1";
		}
		catch(Exception e)
		{
			udClone.sAutoStartAll = "0";
		}
	
		try
		{
			String sTmp = request.getParameterValues("hdnMaxTrace")[0];
			udClone.sMaxTraceSize = sTmp;
		}
		catch(Exception e12)
		{udClone.sMaxTraceSize = "32768";}

		try
		{
			String sTmp = request.getParameterValues("hdnPrtTraceType")[0];
			udClone.sPrtTraceType = sTmp;
		}
		catch(Exception e12)
		{udClone.sPrtTraceType = "Severe";}

	// *****Get Group Membership Array:
			
		Vector vTemp=new Vector();

		String[] vals = request.getParameterValues("lstMemberOf");		
		
		if(vals!=null)
		{
			for(int i = 0; i < vals.length; i++)
			{
				vTemp.addElement(vals[i]);
			}
	    }

		udClone.vAddedGroup=makeAddVector(vTemp,udClone.vMember,bAdd);
		udClone.vRemovedGroup=makeCroupVector(vTemp,udClone.vMember);
	  			
		udClone.vMember.removeAllElements();
	        		 
		for(int iRt=0;iRt<vTemp.size();iRt++)
		{ 
			udClone.vMember.addElement((String)vTemp.elementAt(iRt));
		}

	// **** Fill Group Data Array ***:
	        	
		udClone.vProfile.removeAllElements();
			        	
	    String[] vals1 = request.getParameterValues("lstGroup");
	    
		if(vals1!=null)
		{
			for(int i = 0; i < vals1.length; i++)
			{
				udClone.vProfile.addElement(vals1[i]);
			}
	    }

		udClone.vAuthIP.removeAllElements();
	    vals1 = request.getParameterValues("lstIP");
	    
		if(vals1!=null)
		{
			for(int i = 0; i < vals1.length; i++)
			{
				udClone.vAuthIP.addElement(vals1[i]);
			}
	    }

		try
		{
			String sTmp = request.getParameterValues("chkHostPass")[0];
			udClone.bCheckPassword = true;
			udClone.sHostPassword = request.getParameterValues("cmbHosts")[0];
		}
		catch(Exception e12)
		{
			udClone.bCheckPassword = false;
			udClone.sHostPassword = "";
		}
		return udClone;
	}

	/**
	 * Reads the advanced-page checkboxes into the clone as "1" when sent and "0" when absent. For
	 * optCreateDown and optCreateUp a value of "2" gives "0", any other value gives "1", and a
	 * missing value gives "0".
	 */
	private UserInfo setUserPermissions(HttpServletRequest request,UserInfo udClone)
	{
	    udClone.sPermissionPass=setValue(request, "chkAlPass");
	    udClone.sPermissionSess=setValue(request, "chkAlSess");
	    udClone.sPermisToolbar=setValue(request, "chkToolEd");
	    udClone.sPermissionGUI=setValue(request, "chkGUIEd");
	    udClone.sPermisMacros=setValue(request, "chkMacrosEd");
	    udClone.sPermisKeyboard=setValue(request, "chkKbdMapEd");
	    udClone.sPermisColor=setValue(request, "chkColorEd");
	    udClone.sPermisExportMacro=setValue(request, "chkExportMacro");
	    udClone.sPermisImportMacro=setValue(request, "chkImportMacro");
	    udClone.sPermisExportColor=setValue(request, "chkExportColors");
	    udClone.sPermissionExportDTF=setValue(request, "chkExport");
	    udClone.sPermissionImportDTF=setValue(request, "chkImport");
	    udClone.sPermisDTF=setValue(request, "chkDTF");
	    udClone.sPermissionUploadRunDTF=setValue(request, "chkRunUp");
	    udClone.sPermissionUploadPcDTF=setValue(request, "chkChgPCUp");
	    udClone.sPermissionUploadSysDTF=setValue(request, "chkChgSysUp");
	    udClone.sPermissionUploadHLocDTF=setValue(request, "chkChgLocUp");
	    udClone.sPermissionUploadLib=setValue(request, "chkChgLib");
	    udClone.sPermissionUploadFile=setValue(request, "chkChgFile");
	    udClone.sPermissionUploadMbr=setValue(request, "chkChgMember");
	    udClone.sPermissionDnloadRunDTF=setValue(request, "chkRunDown");
	    udClone.sPermissionDnloadPcDTF=setValue(request, "chkChgPCDown");
	    udClone.sPermissionDnloadSysDTF=setValue(request, "chkChgSystem");
	    udClone.sPermissionDnloadHLocDTF=setValue(request, "chkChgHostLoc");
	    udClone.sPermissionDnloadHLocDTF=setValue(request, "chkChgHostLoc");
	    udClone.sPermissionProfList=setValue(request, "chkPrList");
	    
		String sTmp="0";
		try {
			  sTmp = request.getParameterValues("optCreateDown")[0];
			  
			  if(sTmp.equals("2"))
				  	udClone.sPermissionDnloadNewDTF="0";  
			  else
				    udClone.sPermissionDnloadNewDTF="1";
		}
		catch(Exception e){udClone.sPermissionDnloadNewDTF="0"; } 

		try {
			  sTmp = request.getParameterValues("optCreateUp")[0];	
			  
			  if(sTmp.equals("2"))
				    udClone.sPermissionUploadNewDTF="0";
			  else
				    udClone.sPermissionUploadNewDTF="1";
			   
		}
		catch(Exception e){udClone.sPermissionUploadNewDTF="0";}

		return udClone;
	}

	 /**
	  * Returns "1" when the field is sent, even with an empty value, and "0" when it is absent,
	  * because then indexing [0] on the null result throws.
	  */
	 public String setValue(HttpServletRequest request,String sName)
	 {
	 	  String sTmp="0";
	 	  try {
	 	  	 	sTmp = request.getParameterValues(sName)[0];
	 	  	 	sTmp ="1";
	 	  	 }
	 	  catch(Exception e){sTmp ="0";}
		  return sTmp;
	 }

	/**
	 * "1" becomes the JavaScript literal true, any other value false.
	 */
	private String setCheckBoxParam(String sName)
	{
		if(sName.equals("1"))
			return "true";
		else
			return "false";
	}
	
	
	/**
	 * Same mapping as setCheckBoxParam.
	 */
	private String setOptParam(String sName)
	{
		if(sName.equals("1"))
			return "true";
		else
			return "false";
	}
	
	
	/**
	 * Prints each advanced permission as a true or false page variable.
	 */
	private void setAdvancedUserPropertiesForm(UserInfo sInfo,PrintWriter out)
	{
		out.println("var bSess = "+ setCheckBoxParam(sInfo.sPermissionSess)+";");
		out.println("var bPass = "+ setCheckBoxParam(sInfo.sPermissionPass)+";");
		out.println("var bToolbar = "+ setCheckBoxParam(sInfo.sPermisToolbar)+";");
		out.println("var bGUI = "+ setCheckBoxParam(sInfo.sPermissionGUI)+";");
		out.println("var bMacros = "+ setCheckBoxParam(sInfo.sPermisMacros)+";");		
		out.println("var bKeyboardMap = "+ setCheckBoxParam(sInfo.sPermisKeyboard)+";");				
		out.println("var bColorMap = "+ setCheckBoxParam(sInfo.sPermisColor)+";");
		out.println("var bExportMacro = "+ setCheckBoxParam(sInfo.sPermisExportMacro)+";");
		out.println("var bImportMacro = "+ setCheckBoxParam(sInfo.sPermisImportMacro)+";");						
		out.println("var bExportColors = "+ setCheckBoxParam(sInfo.sPermisExportColor)+";");
		out.println("var bImportColors = "+ setCheckBoxParam(sInfo.sPermisImportColor)+";");						
		out.println("var bExportDTF = "+ setCheckBoxParam(sInfo.sPermissionExportDTF)+";");
		out.println("var bImportDTF = "+ setCheckBoxParam(sInfo.sPermissionImportDTF)+";");						
		out.println("var bDTF = "+ setCheckBoxParam(sInfo.sPermisDTF)+";");								
		out.println("var bRunUpload = "+ setCheckBoxParam(sInfo.sPermissionUploadRunDTF)+";");						
		out.println("var bDTFChgPCUp = "+ setCheckBoxParam(sInfo.sPermissionUploadPcDTF)+";");						
		out.println("var bDTFChgSysUp = "+ setCheckBoxParam(sInfo.sPermissionUploadSysDTF)+";");						
		out.println("var bDTFChgLocUp = "+ setCheckBoxParam(sInfo.sPermissionUploadHLocDTF)+";");						
		out.println("var bDTFChgLib = "+ setCheckBoxParam(sInfo.sPermissionUploadLib)+";");						
		out.println("var bDTFChgFile = "+ setCheckBoxParam(sInfo.sPermissionUploadFile)+";");						
		out.println("var bDTFChgMember = "+ setCheckBoxParam(sInfo.sPermissionUploadMbr)+";");						
		out.println("var bRunDown = "+ setCheckBoxParam(sInfo.sPermissionDnloadRunDTF)+";");						
		out.println("var bDTFChgPCDown = "+ setCheckBoxParam(sInfo.sPermissionDnloadPcDTF)+";");						
		out.println("var bDTFChgSystem = "+ setCheckBoxParam(sInfo.sPermissionDnloadSysDTF)+";");						
		out.println("var bDTFChgHostLoc = "+ setCheckBoxParam(sInfo.sPermissionDnloadHLocDTF)+";");						
		out.println("var bCreateDown = "+ setCheckBoxParam(sInfo.sPermissionDnloadNewDTF)+";");						
		out.println("var bCreateUp = "+ setCheckBoxParam(sInfo.sPermissionUploadNewDTF)+";");						
		out.println("var bRunProfListDTF = "+ setCheckBoxParam(sInfo.sPermissionProfList)+";");							
	}
	
	
   	/**
   	 * Prints every variable of the properties form from sInfo. It replaces sInfo.vMember and
   	 * sInfo.vProfile with their UsersProfileTable.makeCurrentVector results, so the caller's
   	 * object, often the stored clone, is changed. setParameters runs before the arrays are filled,
   	 * and the system index comes from the name in sHostPassword.
   	 */
   	private void setUserPropertiesForm
   	(UserInfo sInfo,PrintWriter out,ArrayList alGroupsAll,ArrayList alProfilesAll,
   		JTNUserData UserData,JTNGroupData GroupData,JTNSystemData SystemData)
  	{
		ArrayList alGroups=new ArrayList();
		Vector vProfGroups=new Vector();
		Vector vDefSessions=new Vector();
		
		try
		{
        
		   	// Groups the user is not in become NotMembersArray; an exception here leaves that
		   	// array empty.
		   	alGroups=UsersProfileTable.makeGroupArray(sInfo.vMember,alGroupsAll);
		   }catch (Exception e)
		   {
		   }
		vProfGroups=UsersProfileTable.makeProfilesVector(sInfo.vProfile,alProfilesAll);
		// Saved before vProfile is replaced, though it refers to the vAutoRun vector, which is not
		// replaced.
		vDefSessions=sInfo.vAutoRun;

		
		sInfo.vMember=UsersProfileTable.makeCurrentVector(sInfo.vMember,alGroupsAll);			
		sInfo.vProfile=UsersProfileTable.makeCurrentVector(sInfo.vProfile,alProfilesAll);
		
	    out.println("var sUser = "+ "\"" + sInfo.sUserName+"\";");
        
        String sWithSlash = UserData.CheckSlash(sInfo.sUserFullName);
        out.println("var sUserFull = "+ "\""+ sWithSlash+"\";");
        
	    // The stored password fills both the password and the confirmation field.
	    out.println("var sPass = "+ "\""+ sInfo.sUserPassword +"\";");
	    out.println("var sPassVer = "+ "\""+ sInfo.sUserPassword +"\";");
	    out.println("var sMaxSess = "+ "\""+sInfo.sMaxSession+"\";");
	    
	    if(sInfo.sWaitToCert.equals("1"))
	  	  out.println("var bCert = true;");
	    else
	   	  out.println("var bCert = false;");
		
	    if(sInfo.sGlobalMorph.equals("1"))
	  	  out.println("var bMorph = true;");
	    else
	   	  out.println("var bMorph = false;");

	    if(sInfo.sHideToolbar.equals("1"))
	  	  out.println("var bToolbar = true;");
	    else
	   	  out.println("var bToolbar = false;");

	    if(sInfo.sAutoStartAll.equals("1"))
	  	  out.println("var bAutoStartAll = true;");
	    else
	   	  out.println("var bAutoStartAll = false;");

	    if(sInfo.sRecordTrace.equals("1"))
	  	  out.println("var bRecordTrace = true;");
	    else
	   	  out.println("var bRecordTrace = false;");

	    if(sInfo.sPrtTrace.equals("1"))
	  	  out.println("var bPrtTrace = true;");
	    else
	   	  out.println("var bPrtTrace = false;");

	    if(sInfo.sPrtTraceShowLog.equals("1"))
	  	  out.println("var bPrtShowLog = true;");
	    else
	   	  out.println("var bPrtShowLog = false;");

	    out.println("var sPrtTraceType = "+ "\""+ sInfo.sPrtTraceType +"\";");

	    out.println("var sPrtTracePath = "+ "\""+ sInfo.sPrtTracePath +"\";");

	    if(sInfo.sAutoStartAll.equals("1"))
	  	  out.println("var bAutoStartAll = true;");
	    else
	   	  out.println("var bAutoStartAll = false;");

	    out.println("var sMaxTraceSize = "+ "\""+ sInfo.sMaxTraceSize +"\";");
	    out.println("var nSSL = "+ "\""+String.valueOf(sInfo.nConnectionType)+"\";");
	    out.println("var nPermis = "+ "\""+ sInfo.sPermissionAdminDTF +"\";");
    	
    	setParameters(out);
    	
    	if(alGroups.size()!=0)
    	{
    	   	int iRc = 0;
      		
        	Iterator itGr = alGroups.iterator();
        	
       	 	while(itGr.hasNext())
       	 	{
       	 		out.println("NotMembersArray['"+iRc+"']='"+((String)itGr.next()).trim()+"';");
       	 		iRc++;
       	 	}
		}
		
    	if(sInfo.vMember.size()!=0)
    	{ 	
       	    for(int iRc=0;iRc<sInfo.vMember.size();iRc++)
       	    {
        	    out.println("MembersArray['"+iRc+"']='"+((String)sInfo.vMember.elementAt(iRc)).trim()+"';");
			}
		}
    
    	if(vProfGroups.size()!=0)
    	{ 	
       	    for(int iRc=0;iRc<vProfGroups.size();iRc++)
       	    {
        	    out.println("ProfileArray['"+iRc+"']='"+((String)vProfGroups.elementAt(iRc)).trim()+"';");
			}
		}

    	if(sInfo.vProfile.size()!=0)
    	{
       	    for(int iRc=0;iRc<sInfo.vProfile.size();iRc++)
       	    {
        	    	out.println("GroupArray['"+iRc+"']='"+((String)sInfo.vProfile.elementAt(iRc)).trim()+"';");
			}
		}

	  	if(sInfo.vAutoRun.size()!=0)
	  	{
	   	    for(int iRc=0;iRc<sInfo.vAutoRun.size();iRc++)
	   	    {
	    	    	out.println("DefaultSessions['"+iRc+"']='"+((String)sInfo.vAutoRun.elementAt(iRc)).trim()+"';");
			}
		}
    
    	createListOfProfiles(out,GroupData);
    	
    	if(sInfo.vAuthIP.size()!=0)
    	{ 	
       	    for(int iRc=0;iRc<sInfo.vAuthIP.size();iRc++)
       	    {
        	    	out.println("IPArray['"+iRc+"']='"+((String)sInfo.vAuthIP.elementAt(iRc)).trim()+"';");
			}
		}
    
	    if(sInfo.bCheckPassword)
			out.println("var bCheckPass = true;");
	   	else
	 	  	out.println("var bCheckPass = false;");

	 	loadPrtTraceTypeArray(out);
		loadSystems(SystemData,out);
	    
    	// Example: systems [S1, S2, S3] and sHostPassword "s2" give index 1; an unknown name gives
    	// the default system's index.
    	out.println("var nSysNameIndex = "+ setSystemIndex(SystemData,sInfo.sHostPassword)+";");
	}

	/**
	 * Returns the index of the first system whose sDefault is "1", or 0 when none is marked.
	 */
	private int setDefaultSystemIndex(JTNSystemData SystemData)
	{
		int iSysInd=0;
		
		for(int iRc=0;iRc<SystemData.getNumSystem();iRc++)
		{ 
			SystemInfo sInf = SystemData.getSystemInfo(iRc);
        	   
			if(sInf.sDefault.equals("1"))
			{
				iSysInd=iRc;
				break;
			}
		}
		return iSysInd;
	}
	
	/**
	 * Searches the name list from loadSystemsToVector, ignoring case, and falls back to the
	 * default system's index.
	 */
	private int setSystemIndex(JTNSystemData SystemData,String sCurrSysName)
	{
		int iSysInd=setDefaultSystemIndex(SystemData);
		Vector vSystems = new Vector();
		vSystems = SystemData.loadSystemsToVector();
		for(int iRc=0;iRc<vSystems.size();iRc++)
		{
		    if(((String)vSystems.elementAt(iRc)).equalsIgnoreCase(sCurrSysName))
		    {
		    	iSysInd=iRc;
		    	break;
		    }
		}
		return iSysInd; 	
	}
	
	/**
	 * Prints each group's profiles with keys "i:name", "i:count" and "i:j"; for example group 0
	 * named G with profiles [P1, P2] gives '0:name'=G, '0:count'=2, '0:0'=P1 and '0:1'=P2. Null
	 * group data gives a count of 0.
	 */
	private void createListOfProfiles(PrintWriter out,JTNGroupData GroupData)
	{  
	    out.println(" var ProfileForGroup = new Array();");
	    
	    if(GroupData!=null)
	    {
	    	int iCount=GroupData.getNumGroup();
	    	
	    	out.println(" var nProfileForGroupLim = "+iCount+";");
	    
	    	for(int iRc=0;iRc<iCount;iRc++)
	    	{
	    		GroupInfo gInfo=GroupData.getGroupInfo(iRc);
	    		out.println("ProfileForGroup['"+iRc+":name']='"+gInfo.sGroupName+"';");
	    		Vector vProfiles=gInfo.vProfiles;
	    		out.println("ProfileForGroup['"+iRc+":count']='"+vProfiles.size()+"';");
	    		for(int iRt=0;iRt<vProfiles.size();iRt++)
	    			out.println("ProfileForGroup['"+iRc+":"+iRt+"']='"+vProfiles.elementAt(iRt)+"';");		
	    	}

	    }
	    else
	    	out.println(" var nProfileForGroupLim = 0;"); 
	}
	
 	/**
 	 * Removes the user's folder under sDir with FileUtils.RemoveDirectory after checking that it
 	 * resolves inside sDir; returns false without removing anything when the check fails or the
 	 * path cannot be resolved.
 	 */
 	private boolean removeUserFromDisplayDirectory(String sUser,String sDir,StringBuffer sbErrMsg)
 	{
 	    try
 	    {
 	    	if(!isInsideDir(new File(sDir), new File(sDir.concat(File.separator).concat(sUser))))
 	    		return false;
 	    }
 	    catch(IOException e)
 	    {
 	    	return false;
 	    }
 	    return FileUtils.RemoveDirectory(sDir.concat(File.separator).concat(sUser),sbErrMsg);
 	}

	/**
	 * Short description returned to the container.
	 */
	public String getServletInfo() 
	{
		return "The User Configuration servlet";
	}

	/**
	 * Called by the container and also by CleanUp after each response; any Throwable from finalize
	 * is printed, not thrown.
	 */
	public void destroy() 
	{
		try
		{
			finalize();
		}
		catch (Throwable finex)
		{
			System.out.println(finex);
		}
	}
}
