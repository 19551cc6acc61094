/*
 * Serves a web page for configuring user groups. Each request carries an action code in txtAction
 * and a client ID in hdnID, and doGet (also reached through doPost) dispatches on that code.
 * Per-client state lives in a PersistentDataGroup kept in HCurrentObjects under the client ID: the
 * group list loaded from the Groups directory, the names of all users and profiles, an add-mode
 * flag and a timestamp. That state is created on first use or after action -1 and reused by later
 * requests. Each branch writes an HTML head with an open script block of JavaScript variables and
 * arrays, then streams the .htmc template named by actName to finish the page. Saving or removing
 * a group also rewrites member users' .JTN files and related files, and afterward the group data
 * is reloaded through a fresh JTNGroupData.
 */
package com.fenrelia.servlets;

import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.servlets.jtnconfigdata.GroupInfo;
import com.fenrelia.servlets.jtnconfigdata.JTNGroupData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.ListOfFiles;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataGroup;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;
import com.fenrelia.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// File:        GroupConfServlet.java
//
// Description: Servlet for Group Configuration Management
//

public class GroupConfServlet extends HttpServlet {

    /**
     * Action codes sent in the txtAction parameter and matched by the switch in doGet; LOAD is 0
     * and RESET is 7, and -1 is handled before the switch as a fresh LOAD.
     */
    public static final int   CHANGE = 1;
    public static final int   ADD    = 2;
    public static final int   REMOVE = 3;
    public static final int   LOAD = 0;
    public static final int   OK   = 4;
    public static final int   CANCEL = 5;
	public static final int   COPY  = 6;
	public static final int   RESET  = 7;
    /**
     * Assigned to actName before streaming, so that htmc/<name>.htmc is the template that finishes
     * the page.
     */
    public static final String GROUP_CONFIGURATION    = "GROUP_CONFIGURATION";
    public static final String GROUP_PROPERTIES    = "GROUP_PROPERTIES";
    
    /**
     * Maps each client ID string from hdnID to its PersistentDataGroup; entries are added by
     * InitHCurrentObjects and removed on errors, on RESET and on action -1.
     */
    private Hashtable            HCurrentObjects;
    /**
     * Filter passed to File.list in readGroupsToList when reading the Users and Profiles
     * directories.
     */
    private JtnFilesFilter   fltr;
    /**
     * These values are JavaScript file names rather than message text: errorMessage and errorEnd
     * include /js/<value>.js whenever the value is non-empty.
     */
    static final String MSG_ERROR = "erroralert";    
    static final String MSG_ERROR_LIMIT_TIME = "errortime";    
    static final String MSG_ERROR_FILE_GROUP = "errorgroupfile";  
    static final String MSG_ERROR_DIR = "errgroupdir";      
	/**
	 * Empty, so a RESET includes no script and writes only the BOSImage template.
	 */
	static final String MSG_RESET = "";
    static final String MSG_SAVED = "savedalert";  
    /**
     * Set in init from the OS name and version and read by CleanUp; it is static, so every
     * instance shares it.
     */
    static boolean bWin95 = false; 
    /**
     * Plain text written to the response, and to the console, when a template file cannot be read.
     */
    static final String MSG_ERROR_GENERAL = "HTML file not found on server";

	public static final String VAL_ON = "on";
	public static final String VAL_OFF = "off";
    /**
     * The initialization method
     */
    
    public void init(ServletConfig config)   throws ServletException {
        
        // Calling the superclass init keeps the configuration available through getServletConfig.
        super.init(config);
        HCurrentObjects = new Hashtable(); 
        fltr = new JtnFilesFilter(); 
	    // Example: os.name "Windows NT" with os.version "5.0" sets the flag, as does any os.name
	    // containing "95".
	    String   sName = System.getProperty("os.name");
	    String sVersion = System.getProperty("os.version");
	    if (sName.indexOf("95") >= 0 || (sName.indexOf("NT") >= 0  && sVersion.indexOf("5.0") >= 0))
	        bWin95 = true;
    }
    
    
    //---------------------------------------------------------------------------------------
    private void CleanUp(PrintWriter out) {
        // The flush comes before the optional pause so buffered output is handed over before
        // closing; the 20 ms sleep runs only when bWin95 is set, and any exception from it is
        // ignored.
        if (out != null) {
            out.flush();
            if(bWin95) {
	            try {
	    	    //$$ need to wait 
	    	        Thread.sleep(20); }
	            catch (Exception e) {} 
	    	}
            out.close();   
            out = null;
        } 
    }
    
    
    
    /**
     * The POST method (delegates to doGet)
     */
    public void doPost(HttpServletRequest req, 
            HttpServletResponse res) 
            	throws ServletException, IOException { 
        // Both methods share one handler, so form fields are read the same way for GET and POST.
        doGet(req, res);
    }
    
    //---------------------------------------------------------------------------------------
    
    private PersistentDataGroup InitHCurrentObjects(  JTNGroupData GroupData,
                                                     String IDstring ) {
            // The timestamp records this client's latest request; PersistentDataGroup.setNewTime
            // refreshes it on later requests.
            long lTimeOfLastReceive = System.currentTimeMillis();
            PersistentDataGroup PersData = new PersistentDataGroup( GroupData,
                    lTimeOfLastReceive );
            // Replaces any earlier entry under the same ID, so a reload discards the previous
            // session state.
            HCurrentObjects.put( IDstring, PersData );
            return PersData;
    }

    /**
     * The doGET method - for loading webpage, group modification, add and OK buttons.
     */
    
    
    public void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
        
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
		// bAdd mirrors the session's add-mode flag, which is true while a new or copied group is
		// being edited; the OK branch uses it to choose between the name check and a plain save.
		boolean bAdd = false;
		String IDstring = "";
		Vector vGroups = new Vector();
		Vector vProfGroups = new Vector();
		Vector vAllUsersGroup = new Vector();
		Vector vUsersAll = new Vector();
		Vector vProfilesAll = new Vector();
		String actName;
		PersistentDataGroup PersData;
		JTNGroupData GroupData;
		boolean bRc;
		boolean bCopy = false;

		try { 
            // A missing txtAction or hdnID makes getParameterValues return null, so the index
            // throws; the catch below then writes an error page and drops the client's state.
            actName = request.getParameterValues("txtAction")[0];
            IDstring = request.getParameterValues("hdnID")[0];
            // An empty ID is rejected without touching HCurrentObjects.
            if(IDstring.equals("")) 
	            {
	            	errorProcessing(out, IDstring, false, MSG_ERROR);
	                return;
	            }
            // Action -1 discards any cached state for this client and continues as LOAD, so the
            // group data is read again.
            if(actName.equals("-1")) {
            	
                if(IDstring.equals("")) 
                {
                	errorProcessing(out, IDstring, false, MSG_ERROR);
                    return;
                }
                
                actName = "0";
                HCurrentObjects.remove( IDstring ); 
                actName = "0";
            }
            PersData = (PersistentDataGroup)HCurrentObjects.get( IDstring );
            if(PersData == null ) {                 // if there is no object from the last session
                // A new session reads the group files under "Groups" and the user and profile
                // names from the Users and Profiles directories, then stores them through
                // initGroupData.
                GroupData = new JTNGroupData("Groups");
                bRc = readGroupsToList("Users", vUsersAll); // initialize objects        
                bRc = readGroupsToList("Profiles", vProfilesAll); // initialize objects        
                if( !initGroupData(out, IDstring, GroupData, PersData, vProfilesAll, vUsersAll)) return;
                // initGroupData stores the new entry in HCurrentObjects but cannot hand it back
                // through its parameter, so it is fetched from the map here.
                PersData = (PersistentDataGroup)HCurrentObjects.get( IDstring );
            }
            
            
            else
            {
				// An existing session reuses its cached group data, name lists and add flag
				// instead of reading the disk, and its timestamp is refreshed.
				GroupData = (JTNGroupData)PersData.getObject();
				if (GroupData == null) {
				    errorProcessing(out, IDstring, true, MSG_ERROR); 
				    return;
				}

	            bAdd  =  PersData.getbAddFlag();
	            vUsersAll = PersData.getUsersAllforGroups();
	            vProfilesAll = PersData.getProfilesAllforGroups();
	            PersData.setNewTime();
	            HCurrentObjects.put( IDstring, PersData );
            }
        }
        catch (Exception e) 
            {
                errorProcessing(out, IDstring, true, MSG_ERROR);
                return;
            }
        if (actName == null) {
			errorProcessing(out, IDstring, true, MSG_ERROR);
			return;
		}


		// Collects error text from the save and remove steps; loadTable shows it in an alert only
		// for the OK and REMOVE actions.
		StringBuffer sbErrMsg = new StringBuffer("");
		// The action string must parse as an integer; a number that matches no case leaves actName
		// unchanged, so the template name is built from that number.
		switch(Integer.parseInt(actName))
		{
		
			case LOAD:
			try { 
					// LOAD writes the group list through loadTable and finishes with the
					// GROUP_CONFIGURATION template.
					actName = GROUP_CONFIGURATION;
					loadTable(out, actName, GroupData, IDstring, sbErrMsg, LOAD);
				}
				catch(Exception e) 
                { 
                	errorEnd(out, IDstring, true,MSG_ERROR);
                    return;
                }
			break;

		    // COPY continues into CHANGE with the copy flag set
		    case COPY:
            // With this flag set, CHANGE includes a different script, writes fixed defaults and
            // turns the edit into add mode with group number -1.
            bCopy = true;
            
            
        	case CHANGE:
        	{
            int iGroupNum;
            try { 
				HCurrentObjects.put( IDstring, PersData );
                actName = GROUP_PROPERTIES;
                // hdnComboIndex is the chosen group's position in GroupData, the same index
                // loadTable follows when it writes MembersArray.
                String sGroupNum = request.getParameterValues("hdnComboIndex")[0];
                iGroupNum = Integer.parseInt(sGroupNum);
            } 
            catch (Exception e) 
                { 
                	errorProcessing(out, IDstring, true,MSG_ERROR);
                    return;
                }
            try {    
		                // The head and script tag stay open; the JavaScript variables follow, and
		                // the GROUP_PROPERTIES template is streamed after the switch.
		                out.println("<html> <head><title>Group Configuration</title><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script>");		                
		                
		                // textenb.js is included when copying and textdis.js when changing an
		                // existing group.
		                if (bCopy)
							out.println("<script src=\"/js/textenb.js\"></script>"); 
						else
							out.println("<script src=\"/js/textdis.js\"></script>");
				
				out.println("<script language=\"Javascript\"> ");
			    GroupInfo sInfo = GroupData.getGroupInfo(iGroupNum);
			       // Example: with all users [a, b, c] and group members [B, x], vGroups becomes
			       // [a, c] and sInfo.vUsers becomes [b]. Matching ignores case, keeps the
			       // spelling and order of the all-users list, and drops members that are not in
			       // it.
			       vGroups = makeUsersVector(sInfo.vUsers, vUsersAll);
				   vProfGroups = makeProfilesVector(sInfo.vProfiles, vProfilesAll);
			       sInfo.vUsers = makeCurrentVector(sInfo.vUsers, vUsersAll);
				   sInfo.vProfiles = makeCurrentVector(sInfo.vProfiles, vProfilesAll);

				   // A copy is edited as a new group, with number -1, a blank name and add mode,
				   // so OK checks the name before saving.
				   if(bCopy) { 
					bAdd = true;					   
					iGroupNum = -1;
					}
					else
						bAdd = false;
						
				   if (bCopy) sInfo.sGroupName = "";
		           // The flag is stored in the session so that the following OK request sees it.
		           PersData.setbAddFlag(bAdd);
                    out.println("var nID = \""+jsEscape(IDstring) +"\";" );
                    out.println("var nGroupnum = \""+ String.valueOf(iGroupNum) +"\";" );

                    if(bCopy)
                    	out.println("var sGroup = \""+""+"\";" );
                    else                     	
                    	out.println("var sGroup = \""+jsEscape(sInfo.sGroupName) +"\";" );
                        String bLoginRequired;
						// A missing value or "1" means required; any other stored value, such as
						// "0" written by saveGroupProperties, emits false.
						if ((sInfo.sLoginRequired == null) ||( sInfo.sLoginRequired.equalsIgnoreCase("1")))
						bLoginRequired = "true";
						else
						bLoginRequired = "false";

                        // A copy always starts with both requirements on, whatever the source
                        // group had.
                        if(bCopy)
							out.println("var bLoginRequired = true;");
                        else                     	
 							out.println("var bLoginRequired = " + bLoginRequired +";" );
						String bStationIDRequired;
						if ((sInfo.sStationIDRequired == null) ||( sInfo.sStationIDRequired.equalsIgnoreCase("1")))
						bStationIDRequired = "true";
						else
						bStationIDRequired = "false";

						if(bCopy)
 							out.println("var bStationIDRequired = true;");
 						else    
                        	out.println("var bStationIDRequired = " + bStationIDRequired +";" );
                        // The stored "true" or "false" is written unquoted as a JavaScript
                        // boolean, and a missing value defaults to false.
                        if (sInfo.sMinimizeApplet == null)
							sInfo.sMinimizeApplet="false";
                        out.println("var bMinApplt = " + sInfo.sMinimizeApplet +";" );
                    	// setParameters declares the empty arrays, so it must run before the
                    	// element assignments below.
                    	setParameters(out);						
 						
 						
					
                    // Each array is filled with string keys such as NotMembersArray['0'], and
                    // every value is trimmed and escaped.
                    if(vGroups.size() != 0) {
                        for(int iRc = 0; iRc < vGroups.size(); iRc++)
                        out.println("NotMembersArray['"+ iRc +"']='" + jsEscape(((String)vGroups.elementAt(iRc)).trim())+"';");    
                        
                    }
					
					if(sInfo.vUsers.size() != 0) {
                        for(int iRc = 0; iRc < sInfo.vUsers.size(); iRc++)
						        
                            
			            out.println("MembersArray['"+ iRc +"']='" + jsEscape(((String)sInfo.vUsers.elementAt(iRc)).trim())+"';");    
                    }
					
					if(vProfGroups.size() != 0) {
                        for(int iRc = 0; iRc < vProfGroups.size(); iRc++)
                        out.println("ProfileArray['"+ iRc +"']='" + jsEscape(((String)vProfGroups.elementAt(iRc)).trim())+"';");    
                        
                    }
					
					if(sInfo.vProfiles.size() != 0) {
                        for(int iRc = 0; iRc < sInfo.vProfiles.size(); iRc++)
                        out.println("GroupArray['"+ iRc +"']='" + jsEscape(((String)sInfo.vProfiles.elementAt(iRc)).trim())+"';");    
                        
                    }
					
					
					if(sInfo.vStationIDFormats.size() != 0) {
                        for(int iRc = 0; iRc < sInfo.vStationIDFormats.size(); iRc++)
                        {
						out.println("StationIDArray['"+ iRc +"']='" + jsEscape(((String)sInfo.vStationIDFormats.elementAt(iRc)).trim())+"';");    
							
                        }
                    }
				bCopy=false;
            } 
            catch (Exception e) 
                { 
                	errorEnd(out, IDstring, true,MSG_ERROR);
                	bCopy=false;
                    return;
                }
                
                
                
			break;
        	}

		    case ADD:
		    try { 
					// A new group has number -1 and no name; the defaults are login required,
					// station ID not required and applet not minimized.
					int iGroupNum = -1;
					actName = GROUP_PROPERTIES;
					bAdd = true;
					PersData.setbAddFlag(bAdd);
					HCurrentObjects.put( IDstring, PersData );
                                                                            
					out.println("<html> <head><title>Group Properties</title><script  src=\"/js/textenb.js\"></script><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script><script language=\"Javascript\"> ");

                    out.println("var nID = \""+jsEscape(IDstring) +"\";" );
                    out.println("var nGroupnum = \""+ String.valueOf(iGroupNum) +"\";" );
                    out.println("var sGroup = \""+"" +"\";" );
                    out.println("var bLoginRequired = true;" );
                    out.println("var bStationIDRequired = false;" );
                    out.println("var bMinApplt = false; " );
                   	setParameters(out);
                    // Every user is offered as a non-member and every profile as available, since
                    // a new group has neither.
                    if(vUsersAll.size() != 0) {
                        for(int iRc = 0; iRc < vUsersAll.size(); iRc++)
						out.println("NotMembersArray['"+ iRc +"']='" + jsEscape(((String)vUsersAll.elementAt(iRc)).trim())+"';");    
                         
                    }
					
					if(vProfilesAll.size() != 0) {
                        for(int iRc = 0; iRc < vProfilesAll.size(); iRc++)
                        out.println("ProfileArray['"+ iRc +"']='" + jsEscape(((String)vProfilesAll.elementAt(iRc)).trim())+"';");    
                        
                    }
            } 
            catch (Exception e) 
                { 
                	errorEnd(out, IDstring, true,MSG_ERROR);
		            return;
                }
			break;

			case REMOVE:
             try { 
                    int iUsNum = -1;
                    
                		// The index names the group to delete within the cached GroupData.
                		String sGroupNum = request.getParameterValues("hdnComboIndex")[0];
                        iUsNum = Integer.parseInt(sGroupNum);
						
                        GroupInfo uInf  = GroupData.getGroupInfo(iUsNum);
						
						// The in-memory entry, the group's .MXF macro file and its JDTF directory
						// are removed only when removeCurrentGroup succeeded in deleting the
						// group's .JTN file.
						bRc = removeCurrentGroup(GroupData,vUsersAll,uInf,sbErrMsg);
						if (bRc) {
							GroupData.deleteGroup(iUsNum);

							// Example: for group "sales" this targets Macros/Groups/sales.MXF and
							// the directory JDTF/sales, each first checked with isInsideDir.
							bRc = removeGroupsFilesFromDirectories(uInf.sGroupName,"Macros"+File.separator+"Groups",".MXF",sbErrMsg);
							bRc = removeDTFGroups(uInf.sGroupName,"JDTF",sbErrMsg);
							
						}
                
            } 
            catch (Exception e) 
                { 
                	errorProcessing(out, IDstring, true,MSG_ERROR);
		            return;
                }
				
			try 
            { 
				// After a removal the group data is reloaded from the Groups directory and a fresh
				// session entry replaces the old one, so the table lists what is on disk; the
				// cached user and profile name lists carry over.
				GroupData = new JTNGroupData("Groups");
				PersData = null;
				if( !initGroupData(out, IDstring, GroupData, PersData,vProfilesAll,vUsersAll)) return;
            	actName = GROUP_CONFIGURATION;
				// Passing REMOVE makes loadTable show any text in sbErrMsg in an alert prefixed
				// with "Error: ".
				loadTable(out, actName, GroupData, IDstring, sbErrMsg, REMOVE);
				
        	} 
        	catch (Exception e) 
            {
            	errorEnd(out, IDstring, true, MSG_ERROR);
                return;
            }        			
            
			
			break;
                


				
			
			case OK:
			String sGroupName = "";
			String sGroupNum = "";
			
			try { 
                
				// When hdnGroupNum is "-1" the name comes from the txtGroup field; otherwise the
				// existing group's stored name is kept.
				sGroupNum = request.getParameterValues("hdnGroupNum")[0];
				if (!sGroupNum.equalsIgnoreCase("-1")) {
					int iGroupNum = Integer.parseInt(sGroupNum);
					GroupInfo sInfo = GroupData.getGroupInfo(iGroupNum);
					sGroupName =sInfo.sGroupName;
				}
				else
					sGroupName = request.getParameterValues("txtGroup")[0];
            } 
            catch (Exception e) 
                { 
                	errorProcessing(out, IDstring, true, MSG_ERROR);
		            return;
                }
			
			try { 
                // In add mode the name is checked against GroupData first; in edit mode the
                // properties are saved at once.
                if (bAdd) {
						bRc = checkGroups(sGroupName,GroupData);
						// When checkGroups returns true nothing is saved: the properties page is
						// written again from the submitted fields, with Groupalert.js included.
						if(bRc)
                        {         
                            String sLogin, sStationID, sMinapplt;
							actName = GROUP_PROPERTIES;
                            out.println("<html> <head><title>Group Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/Groupalert.js\"></script><script src=\"/js/errmessage.js\"></script><script src=\"/js/arrays.js\"></script><script language=\"Javascript\"> ");
                            out.println("var nID = \""+jsEscape(IDstring) +"\";" );
                            out.println("var nGroupnum = \""+ jsEscape(sGroupNum) +"\";" );                                
                            out.println("var sGroup = \""+ jsEscape(request.getParameterValues("txtGroup")[0]) +"\";" );                                
                            
                            try {
								// A checkbox parameter is sent only when the box is checked. When
								// it is absent, getParameterValues returns null, the index throws
								// and the catch records "false". Unlike in the CHANGE branch,
								// these values are written as quoted strings.
								sLogin = request.getParameterValues("chkLoginRequired")[0];
								sLogin = "true";                                        
                                	}
                	                catch(Exception e)
                                	{
                                   		 sLogin = "false";
                                	}             
    
                            out.println("var bLoginRequired = \""+ sLogin +"\";" );
                            
                            
                            
                            
                            
                            try {
								sStationID = request.getParameterValues("chkStationIDRequired")[0];
								sStationID = "true";                                        
                                	}
                	                catch(Exception e)
                                	{
                                   		 sStationID = "false";
                                	}             
    
                            out.println("var bStationIDRequired = \""+ sStationID +"\";" );                                
                            
                            try {
                            	sMinapplt = request.getParameterValues("minApplt")[0];
								sMinapplt = "true";                                        
                                	}
                	                catch(Exception e)
                                	{
                                   		 sMinapplt = "false";
                                	}             
    
                            out.println("var bMinApplt = \""+ sMinapplt +"\";" ); 
                            setParameters(out);

					    	// The submitted member and profile lists are echoed back; the
					    	// non-member and available-profile arrays hold what remains of the
					    	// cached full lists after removing those entries.
					    	String[] vals = request.getParameterValues("lstMemberOf");
					    	fillList(vals, "MembersArray",out );

                            String[] vals2 = request.getParameterValues("lstGroup");
				    		fillList(vals2,"GroupArray",out);

                            Vector vTmp1 = makeCommonGroupVector(vals,vUsersAll);
				            fillListFromVector(vTmp1,"NotMembersArray",out);
                            
                            Vector vTmp2 = makeCommonGroupVector(vals2,vProfilesAll);
				            fillListFromVector(vTmp2, "ProfileArray",out);

                            String[] stationsIDvals = request.getParameterValues("lstStationID");
					    	fillList(stationsIDvals, "StationIDArray",out );

							break;
						}
							
						
							// The hidden group number is parsed again and passed unchanged to
							// getGroupInfo and saveGroupProperties.
							int iGroupNum = Integer.parseInt(sGroupNum);
							GroupInfo sInfo = GroupData.getGroupInfo(iGroupNum);
				    		bRc = saveGroupProperties(request,GroupData,sInfo,iGroupNum,vUsersAll,sGroupName,sbErrMsg);

							// Reloading after the save shows the groups as stored on disk, and
							// loadTable with OK reports any save error from sbErrMsg in an alert.
							GroupData = new JTNGroupData("Groups");
							PersData = null;
							if( !initGroupData(out, IDstring, GroupData, PersData,vProfilesAll,vUsersAll)) return;
		            		actName = GROUP_CONFIGURATION;
							loadTable(out, GROUP_CONFIGURATION, GroupData, IDstring, sbErrMsg, OK);
						bAdd=false;
							// The reload replaced the session entry, so the new entry is fetched
							// to clear its add flag.
							PersData = (PersistentDataGroup)HCurrentObjects.get( IDstring );
							PersData.setbAddFlag(bAdd);
							HCurrentObjects.put( IDstring, PersData );

						break;
                    }   						
					else {
							actName = GROUP_CONFIGURATION;
							int iGroupNum = Integer.parseInt(sGroupNum);
							GroupInfo sInfo = GroupData.getGroupInfo(iGroupNum);
				    		bRc = saveGroupProperties(request,GroupData,sInfo,iGroupNum,vUsersAll,sGroupName,sbErrMsg);

							GroupData = new JTNGroupData("Groups");
							PersData = null;
							if( !initGroupData(out, IDstring, GroupData, PersData,vProfilesAll,vUsersAll)) return;
							loadTable(out, GROUP_CONFIGURATION, GroupData, IDstring, sbErrMsg, OK);
						break;
						

                    }

            } 
            catch (Exception e) 
                { 
                	errorEnd(out, IDstring, true,MSG_ERROR);
	            	return;
                }
        // CANCEL redraws the table from the cached group data without rereading files, and leaves
        // add mode.
        case CANCEL:
            try 
            { 
				actName = GROUP_CONFIGURATION;
            	loadTable(out, GROUP_CONFIGURATION, GroupData, IDstring, sbErrMsg, CANCEL);
                bAdd = false;
                PersData.setbAddFlag(bAdd);
                HCurrentObjects.put( IDstring, PersData );
        	}   
        	catch (Exception e) 
            {
            	errorEnd(out, IDstring, true,MSG_ERROR);
                return;
            }        
        
        
        break;

        case RESET:
            // RESET drops the client's state and writes only the BOSImage template, since
            // MSG_RESET names no script.
            errorProcessing(out, IDstring, true, MSG_RESET);
            return;
        }
			
		// Streaming

		try 
            {
				// Example: actName GROUP_PROPERTIES reads htmc/GROUP_PROPERTIES.htmc, and its
				// lines are copied to the response in order after the script written above.
				String file = "htmc"+File.separator +actName+".htmc";
				ReadHtmlFile jtnfile  = new ReadHtmlFile(file);
				for (int iRc = 0; iRc< jtnfile.getNumLines(); iRc ++ ){
					String line = jtnfile.getString(iRc);
					out.println(line);
				}
			}
			catch(Exception e) {
				errorEnd(out, IDstring, true, MSG_ERROR);
			}		
		// Closing the writer ends the response; each return above has already closed it through
		// errorProcessing or errorEnd.
		CleanUp(out);
				
    }

    /**
     * Loads GroupData and, on success, registers it with the name lists in HCurrentObjects. Result
     * codes 2 and 4 from initialize end the request with the group-file or directory error page,
     * and an IOException ends it with the general one after dropping the session. It returns false
     * exactly when an error page was written, so callers must return at once.
     */
    private boolean initGroupData(PrintWriter out, String IDstring, JTNGroupData GroupData, PersistentDataGroup PersData, Vector vProfilesAll, Vector vUsersAll) {
			try {
				int nRes = GroupData.initialize();            
				if (nRes == 2) {
					errorProcessing(out, IDstring, false, MSG_ERROR_FILE_GROUP);
					return false;
				}
				if (nRes == 4) {
					errorProcessing(out, IDstring, false, MSG_ERROR_DIR);
					return false;
				}
				// Assigning PersData changes only this method's parameter; callers read the new
				// entry from HCurrentObjects.
				PersData = InitHCurrentObjects( GroupData,IDstring);
				PersData.setUsersAllforGroups( vUsersAll );
				PersData.setProfilesAllforGroups( vProfilesAll );
		   }
		   catch (IOException e) {

			    errorProcessing(out, IDstring, true, MSG_ERROR);
			    return false;
		   }
		return true;

    }

	/**
	 * Declares total, totalarray and the five arrays that callers fill with element assignments
	 * after this call.
	 */
	private void setParameters(PrintWriter out) {
		
		out.println("var total=0;");
        out.println(" var totalarray = new Array();");
		out.println(" var MembersArray = new Array();");
		out.println(" var NotMembersArray = new Array();");
		out.println(" var GroupArray = new Array();");
		out.println(" var ProfileArray = new Array();");
		out.println(" var StationIDArray = new Array();");
		return;
	}


	/**
	 * Returns the entries of vGroupsAll that match no value in vals, ignoring case and keeping
	 * vGroupsAll's order; a null vals returns all of them. Example: vals [A] with [a, b] gives
	 * [b]. Any exception returns what was collected so far.
	 */
	public Vector makeCommonGroupVector(String[] vals, Vector vGroupsAll)
    {
		Vector vGroups = new Vector();
		boolean bCheck = false;

		try {
			for(int iRc = 0; iRc < vGroupsAll.size(); iRc++)
            {                        
				String sMemb = (String)vGroupsAll.elementAt(iRc);
				if (vals!=null) {
					for (int i=0;i<vals.length;i++) {
						String sTemp = vals[i];
						if(sMemb.equalsIgnoreCase(sTemp))
							{ bCheck = true; break; }
						else
						{ bCheck = false; }
					}
				}
				else {bCheck = false;}	
				if(!bCheck) { vGroups.addElement(sMemb); }		
            }
			return vGroups;                        
        }
		catch (Exception e)
        { return vGroups; }
	}


    /**
     * Writes one assignment per value, the first with key [0] and the rest with quoted keys such
     * as ['1']. A null array writes nothing, and values are escaped but not trimmed.
     */
    private void fillList(String[] vals, String sArray, PrintWriter out){
if (vals != null) {
			out.println(sArray+"[0]='" +jsEscape(vals[0])+"';");
			for(int i=1;i<vals.length; i++)
				out.println(sArray+"['"+i+"']='" +jsEscape(vals[i])+"';");
		}
		return;
	}
    
	/**
	 * Writes each entry trimmed and escaped under keys '0', '1' and so on; an empty vector writes
	 * nothing.
	 */
	private void fillListFromVector(Vector vals, String sArray, PrintWriter out){
		
		if(vals.size() != 0) {
			for(int iRc = 0; iRc < vals.size(); iRc++)
			out.println(sArray+"['"+iRc+"']='" +jsEscape(((String)vals.elementAt(iRc)).trim())+"';"); 
			
		}
		return;
	}

	// Escapes a value for use inside a quoted JavaScript string literal
	private static String jsEscape(String s) {
		// Besides quotes, backslashes and line breaks, '<' becomes \x3C, so a value holding
		// </script> cannot end the surrounding script element. Example: a"b<c becomes a\"b\x3Cc.
		// Null is returned as null, and string concatenation then prints it as the text null.
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '<': sb.append("\\x3C"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Fills vAll with the base names of the directory's filtered entries. If the path is not a
	 * directory, the method returns false and leaves vAll unchanged; otherwise vAll is cleared
	 * before filling.
	 */
	private boolean readGroupsToList(String dir,Vector vAll)  throws IOException
	{
		ListOfFiles mylist = null;
		File inputFile= new File(dir);
		if (!inputFile.isDirectory()) {
				String Msg = "Error: Unable to create directory: "+inputFile;
				System.out.println(Msg);            
				return false;
		}
		String[] lstOfFiles =  inputFile.list(fltr);
		mylist = new ListOfFiles(lstOfFiles);
		vAll.removeAllElements();
			mylist.elements();
		while(mylist.hasMoreElements())
		{
			String sFileName = (String)mylist.nextElement();
			// Example: "alice.jtn" yields "alice"; a name that begins with .JTN (position 0) is
			// kept whole.
			int iPos = sFileName.toUpperCase().indexOf(".JTN");
			if (iPos >= 1) {
				sFileName = sFileName.substring(0,iPos).trim();
			}
			try{
				// Each name is handed to MainFunctions.QuickSort with the vector; a failure skips
				// that name and the loop goes on.
				MainFunctions.QuickSort(sFileName, vAll);
			}
			catch(Exception e)
			{}
		}

		return true;
	}
	
	/**
	 * Accepts every file and directory name unconditionally.
	 */
	public boolean accept(File dir, String name) {
  		return true;
	}
	
	/**
	 * Returns the entries of vProfilesAll that match no entry of vMember, ignoring case and
	 * keeping vProfilesAll's order. Example: all [p1, p2] with members [P2] gives [p1].
	 */
	public Vector makeProfilesVector(Vector vMember, Vector vProfilesAll) {
		boolean bCheck = false;
		Vector vProfGroups = new Vector();
		try { 
			vProfGroups.removeAllElements();          		   
			for(int iRc = 0; iRc < vProfilesAll.size(); iRc++)
			{
				String sMemb = (String)vProfilesAll.elementAt(iRc);
				// The inner loop resets bCheck for each outer entry; when vMember is empty it
				// never runs, bCheck stays false and every entry is kept.
				for(int iRt = 0; iRt < vMember.size(); iRt++)
				{
					String sTemp = (String)vMember.elementAt(iRt);
					if(sMemb.equalsIgnoreCase(sTemp))
					{ bCheck = true; break;  }
					else
					{ bCheck = false; }
				} 
				if(!bCheck) { vProfGroups.addElement(sMemb); }
				
			}
			return vProfGroups;
		}
		catch (Exception e)
		{ return vProfGroups; }		    
		
	}
		
    /**
     * Same rule as makeProfilesVector for user names; saveGroupProperties also calls it with the
     * submitted and old member lists to find the members that were removed.
     */
    public Vector makeUsersVector(Vector vMember, Vector vUsersAll) {
        boolean bCheck = false;
        Vector vGroups = new Vector();
        try { 
			vGroups.removeAllElements();           		   
			for(int iRc = 0; iRc < vUsersAll.size(); iRc++)
			{
				String sMemb = (String)vUsersAll.elementAt(iRc);
				for(int iRt = 0; iRt < vMember.size(); iRt++)
				{
					String sTemp = (String)vMember.elementAt(iRt);
					if(sMemb.equalsIgnoreCase(sTemp))
					{ bCheck = true; break;  }
					else
					{ bCheck = false; }
				} 
				if(!bCheck) { vGroups.addElement(sMemb); }
				
			}
			return vGroups;
		}
		catch (Exception e)
		{ return vGroups; }
    }
	

    /**
     * Returns the entries of vUsersAll that also appear in vMember, ignoring case; the result uses
     * the spelling and order of vUsersAll, and names missing from vUsersAll are dropped.
     */
    public Vector makeCurrentVector(Vector vMember, Vector vUsersAll) {
        boolean bCheck = false;
        Vector vGroups = new Vector();
        try { 
			vGroups.removeAllElements();          		   
			for(int iRc = 0; iRc < vUsersAll.size(); iRc++)
			{
				String sMemb = (String)vUsersAll.elementAt(iRc);
				for(int iRt = 0; iRt < vMember.size(); iRt++)
				{
					String sTemp = (String)vMember.elementAt(iRt);
					if(sMemb.equalsIgnoreCase(sTemp))
					{ bCheck = true; break;  }
					else
					{ bCheck = false; }
				} 
				if(bCheck) { vGroups.addElement(sMemb); }
			}
			return vGroups;
		}
		catch (Exception e)
		{ return vGroups; }
 		
	}

	/**
	 * Writes MSG_ERROR_GENERAL to the response and the console, then closes the writer.
	 */
	private void errorMessage(PrintWriter out) {
        out.println(MSG_ERROR_GENERAL);
		System.out.println(MSG_ERROR_GENERAL);

        CleanUp(out);

		
	}

    /**
     * Removes the group from its member users' files, then deletes Groups/<name>.JTN as located by
     * MainFunctions.FindFile. It returns false with a message in sbErrMsg if the path check fails
     * or an exception occurs.
     */
    private boolean removeCurrentGroup(JTNGroupData GroupData, Vector vUsersAll, GroupInfo gInfo,StringBuffer sbErrMsg) {
        boolean bRc = true;
		String sGNum = gInfo.sGroupName;
		// Example: a group named ../x resolves outside Groups, so nothing is touched and sbErrMsg
		// receives the unable-to-delete message.
		if (!isInsideDir("Groups", "Groups"+File.separator+sGNum+".JTN")) {
			sbErrMsg.append("Unable to delete file '"+sGNum+".JTN"+"'.");
			return false;
		}
		try {
				bRc = removeGroupsFromUser(sGNum,gInfo.vUsers,vUsersAll);	
            File filedel = new File(MainFunctions.FindFile("Groups"+File.separator+sGNum+".JTN"));
            if (filedel.exists())
				filedel.delete();
        }	
		catch(Exception e) {
			sbErrMsg.append("Unable to delete file '"+sGNum+".JTN"+"'.");
            e.printStackTrace();
            return false;
        }        
        return true;
    }
    
    /**
     * Deletes sDir/<group><ext> if that file exists and lies inside sDir. It returns false when
     * the path falls outside sDir or an exception occurs, and it leaves sbErrMsg untouched.
     */
    private boolean removeGroupsFilesFromDirectories(String sGroup, String sDir, String sExt, StringBuffer sbErrMsg) {
        boolean bRc = true;
		if (!isInsideDir(sDir, sDir+File.separator+sGroup+sExt))
			return false;
		try{
        	File filedel = new File(sDir+File.separator+sGroup+sExt);
            if (filedel.exists())
				filedel.delete();
	
		}
		catch(Exception e) {
			e.printStackTrace();			
			return false;
        }
		return bRc;
	        		
    }
	/**
	 * Removes the directory JDTF/<group> through FileUtils.RemoveDirectory, which reports into
	 * sbErrMsg, but only after the same containment check.
	 */
	private boolean removeDTFGroups(String sGroup, String sDir, StringBuffer sbErrMsg) {
		if (!isInsideDir(sDir, sDir+File.separator+sGroup))
			return false;
        return FileUtils.RemoveDirectory(sDir+File.separator+sGroup, sbErrMsg);
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first. Example: sDir "Groups" with
	 * "Groups/../x.JTN" resolves outside Groups and yields false. Because a separator is appended
	 * to the base, sDir itself does not count as inside, and an IOException also yields false.
	 */
	private static boolean isInsideDir(String sDir, String sPath) {
		try {
			String sBase = new File(sDir).getCanonicalPath();
			String sTarget = new File(sPath).getCanonicalPath();
			return sTarget.startsWith(sBase + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

    /**
     * Does nothing and returns true unless bGroupChanged is set. Otherwise it writes the group
     * file and then updates the files of the users removed from and added to the group, each step
     * reading the user files afresh.
     */
    private boolean saveCurrentGroup(JTNGroupData GroupData, Vector vUsersAll, GroupInfo sInfo) {
		try {
			boolean sGroupWasChanged = sInfo.bGroupChanged;        
			if(sGroupWasChanged)
			{
				if (!isInsideDir("Groups", "Groups"+File.separator+sInfo.sGroupName+".JTN"))
					return false;
				try {                                               
					if (!GroupData.saveGroupIntoFile("Groups"+File.separator+sInfo.sGroupName+".JTN", sInfo))
						return false;
					// Users are removed before users are added, and the return values of both
					// calls are ignored.
					removeGroupFromRemovedUser(sInfo.sGroupName, sInfo.vRemovedUsers);
					addGroupToAddedUser(sInfo.sGroupName, sInfo.vAddedUsers);
                }
				catch(Exception e) {
					e.printStackTrace();                
					return false;
                }
            }
		}
		catch (Exception e) {
            e.printStackTrace();
            return false;
        }        
		return true;
    }

	/**
	 * Copies the submitted form into sInfo, works out which users joined or left, and saves
	 * through saveCurrentGroup. GroupData is updated only when that save succeeds. A missing
	 * txtUsersList or txtProfiles throws out of this method to the caller's catch.
	 */
	private boolean saveGroupProperties(HttpServletRequest request, JTNGroupData GroupData, GroupInfo sInfo, int iGroupNum, Vector vUsersAll, String sGroupName,StringBuffer sbErrMsg) {
        
        boolean bRc;
		sInfo.bGroupChanged = true;
		sInfo.sGroupName = sGroupName;                                  
                        
        String sLogin;
		try {
			// The value is discarded: the parameter only has to be present, and an absent one
			// throws and records "0".
			sLogin = request.getParameterValues("chkLoginRequired")[0];
            
			sLogin = "1";                                        
		}
		catch(Exception e)
		{
		   		 sLogin = "0";
		}             
    	
		sInfo.sLoginRequired = sLogin;

        String sStationID;
		try {
			sStationID = request.getParameterValues("chkStationIDRequired")[0];
			sStationID = "1";                                        
		}
		catch(Exception e)
		{
		   		 sStationID = "0";
		}             
    	
        sInfo.sStationIDRequired = sStationID;  

        String sMinapplet;
		try {
			sMinapplet = request.getParameterValues("minApplt")[0];
			// Unlike the other two flags, which are stored as "1"/"0", this one is stored as
			// "true"/"false", matching how CHANGE writes bMinApplt unquoted.
			sMinapplet = "true";                                        
		}
		catch(Exception e)
		{
		   		 sMinapplet = "false";
		}             
    	
        sInfo.sMinimizeApplet = sMinapplet;  
                        
		String vals = request.getParameterValues("txtUsersList")[0];
              
 		// txtUsersList and txtProfiles are ";"-separated lists, split by StringUtils.getVector.
 		Vector vTemp = StringUtils.getVector(";", vals);
		



 		// Example: old members [a, b] and submitted [b, c] give added [c] and removed [a]. Both
 		// lists are computed before vUsers is overwritten, because both compare against the old
 		// members.
 		sInfo.vAddedUsers = makeAddVector(vTemp,sInfo.vUsers);
 		sInfo.vRemovedUsers = makeUsersVector(vTemp,sInfo.vUsers);
		
		sInfo.vUsers.removeAllElements();
 		for(int iRt = 0; iRt < vTemp.size();iRt++) {
            sInfo.vUsers.addElement((String)vTemp.elementAt(iRt));
   		}

        sInfo.vProfiles.removeAllElements(); 
 		sInfo.vProfiles = StringUtils.getVector(";", request.getParameterValues("txtProfiles")[0]);

		sInfo.vStationIDFormats = new Vector();
		String[] stationsIDvals = request.getParameterValues("lstStationID");
		if (stationsIDvals != null)
			for (int i = 0; i < stationsIDvals.length; i++)
				sInfo.vStationIDFormats.addElement(stationsIDvals[i]);
        

		// Only a successful save puts sInfo back into GroupData at iGroupNum; otherwise the error
		// message names the group's file.
		bRc = saveCurrentGroup(GroupData, vUsersAll, sInfo);
        if (bRc) {
            GroupData.setGroupInfo(sInfo, iGroupNum);

        }
        else 
			sbErrMsg.append("Error: Cannot save file: "+sGroupName+".JTN"+"'.");
		return bRc;

	}
    

	/**
	 * Inverts GroupData.checkGroups: returns true when that call returns false.
	 */
	private boolean checkGroups(String sGroup,JTNGroupData GroupData)
    { 
            boolean bRc = GroupData.checkGroups(sGroup);                                    
            if(!bRc)
                 return true;
                        
            return false;                        
                        
    }
    
    

    /**
     * Writes the head of the group table page: the client ID, an optional error alert,
     * MembersArray holding every group name in GroupData order, and nLim holding the group count.
     * The caller streams the template that follows.
     */
    public void loadTable(PrintWriter out, String actName, JTNGroupData GroupData, String IDstring, StringBuffer sbErrMsg, int iAct) {      
     
	 	out.println("<html> <head><title>Group Configuration</title><script language=\"Javascript\"> ");
        out.println("var nID = \""+jsEscape(IDstring) +"\";" );
		String sErr = sbErrMsg.toString();

		if(!sErr.equals("")&&(iAct==OK)) {
			out.println("alert(\""+jsEscape(sErr)+"\");");
		}
		else if (!sErr.equals("") && (iAct==REMOVE)) {
			out.println("alert(\"Error: "+jsEscape(sErr)+"\");");
		}

		String sGroupsArray = "var MembersArray = new Array(";
        String sGroup = "";
		
		StringBuffer sbGroup = new StringBuffer();
		int iCurrPtr = 0;
       
       	// iCurrPtr tracks the end of sbGroup, so each insert appends. Example: groups A and B
       	// build "'A', 'B', ", the trailing ", " is cut, and the output is var MembersArray = new
       	// Array('A', 'B');. With no groups the output is new Array();.
       	for(int iRc = 0; iRc < GroupData.getNumGroup(); iRc++) {                       
	         GroupInfo sInfo = GroupData.getGroupInfo(iRc);
			 sGroup =  jsEscape(sInfo.sGroupName);
		     sbGroup.insert(iCurrPtr,"'"); iCurrPtr ++;
			 sbGroup.insert(iCurrPtr,sGroup); iCurrPtr += sGroup.length();
			 sbGroup.insert(iCurrPtr,"', "); iCurrPtr +=3;
		}
	   sGroupsArray += sbGroup.toString(); 
		if (sGroupsArray.endsWith(", ")) {
			sGroupsArray = sGroupsArray.substring(0,sGroupsArray.length()-2);
		}
		sGroupsArray += ");";
        out.println(sGroupsArray);
        out.println("nLim = " + GroupData.getNumGroup()+";");
    }

    /**
     * Used where nothing has been written yet: starts the HTML head itself, includes
     * /js/<jsFileName>.js when the name is non-empty, streams BOSImage.htmc and closes the writer.
     */
    private void errorMessage(PrintWriter out, String jsFileName){

		out.println("<html> <head><title>Group Configuration</title>");
        if (!jsFileName.equals(""))
		out.println("<script src=\"/js/"+jsFileName+".js\"></script>");
		String file = "htmc"+File.separator+"BOSImage.htmc";
		
		try{
			ReadHtmlFile jtnfile  = new ReadHtmlFile(file);
			for (int iRc = 0; iRc< jtnfile.getNumLines(); iRc ++ ){
				String line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch(Exception e) {
			out.println(MSG_ERROR_GENERAL);
			System.out.println(file+" "+MSG_ERROR_GENERAL);
		}	
		
		CleanUp(out);
	}

/**
 * With bTest set, the client's entry is dropped so that its next request starts from a fresh load.
 */
private void errorProcessing(PrintWriter out, String curIDTime, boolean bTest, String sErr)
    {        	
		if (bTest)
			HCurrentObjects.remove( curIDTime );
		errorMessage(out, sErr);
    }
    
    /**
     * Removes group UsName from the membership of each listed member found in vUsersAll, reading
     * the user files afresh and saving each changed user. It returns false if the user data fails
     * to load with code 2 or an exception, or if either list is empty.
     */
    private boolean removeGroupsFromUser(String UsName, Vector vMember, Vector vUsersAll) {
    	int iRc,iRt,iRem;
        JTNUserData UserData = new JTNUserData("Users");	   
        try {
			int nRes = UserData.initialize();            
			if (nRes == 2) {
				return false;
			}
		}	
		catch(Exception e) {
			return false;	       
        }	   
        
        if (vUsersAll.size() == 0 || vMember.size() == 0) {
			return false;        
        }
        
		for(iRem = 0; iRem < vMember.size(); iRem++) {        
			for(iRc = 0; iRc < vUsersAll.size(); iRc++){
                
                // Matching ignores case, and the stored group names are trimmed before comparison.
                if(((String)vMember.elementAt(iRem)).equalsIgnoreCase((String)vUsersAll.elementAt(iRc))){
                    int iTst= UserData.getUserIndex((String)vMember.elementAt(iRem));
                    if (iTst >= 0) {
                        UserInfo gInfo  = UserData.getUserInfo(iTst);
                        Vector vGroups = gInfo.vMember;
                        if(vGroups.size() != 0) {
                            for(iRt = 0; iRt < vGroups.size(); iRt++){            
                                String stest =(String)vGroups.elementAt(iRt); stest = stest.trim();
                                  if (UsName.equalsIgnoreCase(stest)) {
                                      gInfo.vMember.removeElementAt(iRt);   	// remove group from user       	   										
                                      saveUserParam(UserData,gInfo);        	//save user into file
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
 * Adds group UsName to each listed user found in the Users data unless it is already there,
 * ignoring case, and saves each listed user found. Unknown users are skipped, and an empty list or
 * a failed load returns false.
 */
private boolean addGroupToAddedUser(String UsName, Vector vAddedUser) {
    int iRem, iTmp;
    JTNUserData UserData = new JTNUserData("Users");	   
    try {
        int nRes = UserData.initialize();            
        if (nRes == 2) {
                return false;
        }
    }	
    catch(Exception e) {
        return false;	       
    }	   
    
    if (vAddedUser.size() == 0) {
		return false;        
    }
    
	for(iRem = 0; iRem < vAddedUser.size(); iRem++) {        
       
        int iTst= UserData.getUserIndex((String)vAddedUser.elementAt(iRem));
        if (iTst >= 0) {
            UserInfo gInfo  = UserData.getUserInfo(iTst);                    
			if ( gInfo.vMember.size() != 0) {
				// The loop stops early on a match, so iTmp reaches the list size only when the
				// group is absent. Example: membership [sales] with UsName "SALES" stops at 0 and
				// adds nothing.
				for(iTmp = 0; iTmp < gInfo.vMember.size(); iTmp++) {
					if (((String)gInfo.vMember.elementAt(iTmp)).equalsIgnoreCase(UsName))	break;
				}
				if (iTmp >= (gInfo.vMember.size()))
					gInfo.vMember.addElement(UsName);
			}
			else
				gInfo.vMember.addElement(UsName);

			 saveUserParam(UserData,gInfo);       	   								
            
        }   
    }	
    
    return true;
} 

/**
 * Removes group UsName from each listed user found in the Users data and saves each changed user;
 * unknown users are skipped.
 */
private boolean removeGroupFromRemovedUser(String UsName, Vector vRemovedUser) {
    	int iRt,iRem;
        JTNUserData UserData = new JTNUserData("Users");	   
        try {
			int nRes = UserData.initialize();            
			if (nRes == 2) {
				return false;
			}
		}	
		catch(Exception e) {
			return false;	       
        }	   
        
        if (vRemovedUser.size() == 0) {
			return false;        
        }
        
		for(iRem = 0; iRem < vRemovedUser.size(); iRem++) {        
                            
			int iTst= UserData.getUserIndex((String)vRemovedUser.elementAt(iRem));
			if (iTst >= 0) {
				UserInfo gInfo  = UserData.getUserInfo(iTst);
				Vector vGroups = gInfo.vMember;
				if(vGroups.size() != 0) {
					for(iRt = 0; iRt < vGroups.size(); iRt++){            
						String stest =(String)vGroups.elementAt(iRt); stest = stest.trim();
						if (UsName.equalsIgnoreCase(stest)) {
							gInfo.vMember.removeElementAt(iRt);   	// remove group from user       	   										
							saveUserParam(UserData,gInfo);        	//save user into file
						}
					}
				}
			}
		}   
        
	   return false;
    }

/**
 * Returns the entries of vMember that match no entry of vGroupsAll, ignoring case and keeping
 * vMember's order; in saveGroupProperties these are the newly added users.
 */
private Vector makeAddVector(Vector vMember, Vector vGroupsAll) {
    Vector vGroups = new Vector();
	boolean bCheck = false;
    try {
        for(int iRc = 0; iRc < vMember.size(); iRc++)
        {
            String sMemb = (String)vMember.elementAt(iRc);
            for(int iRt = 0; iRt < vGroupsAll.size(); iRt++)
            {
                String sTemp = (String)vGroupsAll.elementAt(iRt);
                if(sMemb.equalsIgnoreCase(sTemp))
                { bCheck = true; break;  }
                
				else
                { bCheck = false; }
            } 
            if(!bCheck) { vGroups.addElement(sMemb); }
            
        }
        return vGroups;
	}
	catch (Exception e)
	{ return vGroups; }
}

/**
 * Writes Users/<user name>.JTN from sInfo; a failure is only printed, so callers carry on.
 */
private void saveUserParam(JTNUserData UserData, UserInfo sInfo) {
	try {                                               
		UserData.saveUserIntoFile("Users"+File.separator+sInfo.sUserName+".JTN", sInfo);
    }
    catch(Exception e) {
        e.printStackTrace();                
    }
}  

	/**
	 * Used after the head and a script block have been written: it closes that block, includes
	 * /js/<sErr>.js when sErr is non-empty, streams BOSImage.htmc and closes the writer. With bRem
	 * set, it first drops the client's session entry.
	 */
	private void errorEnd(PrintWriter out, String curIDTime, boolean bRem, String sErr){
		if (bRem)
			HCurrentObjects.remove( curIDTime );

		if (!sErr.equals(""))
			out.println("</script><script src=\"/js/"+sErr+".js\"></script>");
		String file = "htmc"+File.separator +"BOSImage.htmc";
		try{
			ReadHtmlFile jtnfile  = new ReadHtmlFile(file);		
			for (int iRc = 0; iRc< jtnfile.getNumLines(); iRc ++ ){
				String line = jtnfile.getString(iRc);
			out.println(line);
			}
		}
		catch(Exception e) {
			out.println(MSG_ERROR_GENERAL);
			System.out.println(file+" "+MSG_ERROR_GENERAL);
		}	
	
		CleanUp(out);
	}




    
    /**
     * Returns a description of the servlet.
     */
    
    public String getServletInfo() {
        return "The Group Configuration servlet";
    }
    
}
