/*
 * Serves an integrity-check page for configuration data kept as .JTN files in the Groups, Users
 * and Profiles directories. doGet reads an action code and a client ID. For the page actions it
 * writes a page header with loadTable. For the check action it loads all groups and users, keeps
 * only references that still have a file, rewrites every group and user file, and lists through
 * loadResult the profiles whose system passes checkHosts. A Hashtable keyed by the client ID holds
 * a PersistentDataTotal from the start of a check until its result or error is written. On success
 * the page ends with the lines of a template under htmc; error pages use BOSImage.htmc.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.ServerSecurityInfo;
import com.fenrelia.servlets.jtnconfigdata.GroupInfo;
import com.fenrelia.servlets.jtnconfigdata.JTNGroupData;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.ListOfFiles;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataTotal;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckIntegrityServlet extends HttpServlet  {
	// Servlet function return values
	public static final int LOAD = 0; 		// load HTMC file 
	/**
	 * Action code for the pleasewait page; like LOAD, it writes only the header and then the
	 * matching template.
	 */
	public static final int OK_1 = 1000; // pleasewait.htmc
	public static final int OK = 4; 		// check integrity and save
	public static final int RESET = 5; 		// Reset	

	// Members
	private Hashtable HCurrentObjects;     // Stores all unique request IDs as key/persisted objects as value		
	
	public static final String CHECK_INTEGRITY = "check_integrity";  // integrity check page
	public static final String CHECK_INTEGRITY_1 = "pleasewait";		// page shown while waiting 
	private JtnFilesFilter fltr; // filter for jtn files in the configuration directories
	
	// Names of the message scripts under /js/
	static final String MSG_ERROR = "erroralert";	// general error
	static final String MSG_ERROR_LIMIT_TIME = "errortime"; // running time has expired	
	static final String MSG_ERROR_FILE = "erroruserfile";	// file error - cannot obtain user
	static final String MSG_ERROR_FILE_SESS = "errorsessfile";	// file error - cannot obtain profile 
	static final String MSG_RESET = "";	
	static final String MSG_SAVED = "notintegr"; // saving after the integrity check failed
	static final String MSG_SAVED_ALL = "succintegr"; // The integrity has been checked 
	static final String MSG_ERROR_FILE_GROUP = "errorgroupfile";	// file error - cannot obtain group
	static final String MSG_ERROR_GR_DIR = "errgroupdir"; // no group directory
	
	static final String MSG_ERROR_GENERAL = "HTML file not found on server";
	
	/**
	 * Set in init when the OS name contains 95, or contains NT with a version containing 5.0;
	 * CleanUp then pauses 20 ms between flush and close. Because it is static, the last init to
	 * run decides for every instance.
	 */
	static boolean bWin95 = false;
	private	ServerSecurityInfo serverSecInfo = null;
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// The cast requires the container to pass an HttpServletConfig; any other ServletConfig
		// makes init fail with ClassCastException.
		serverSecInfo = ((HttpServletConfig)config).getserverSecInfo();
		
		// Shared by every request this instance handles, keyed by the client's hdnID value.
		HCurrentObjects = new Hashtable();	
		fltr = new JtnFilesFilter();	
		
	    String sName = System.getProperty("os.name");
	    String sVersion = System.getProperty("os.version");
	    // For example, os.name "Windows NT" with os.version "5.0" sets the flag, as does "Windows
	    // 95"; any other NT version does not.
	    if (sName.indexOf("95") >= 0 || (sName.indexOf("NT") >= 0 && sVersion.indexOf("5.0") >= 0))    
	    	bWin95 = true;	     	
	}	
	//-------------------------------------------------------------------------------------------------------------------------------
	private void CleanUp(PrintWriter out)// clean up
	{				
		// Setting out to null below clears only this parameter, not the caller's variable.
		if (out != null)
		{
			out.flush();		
			if (bWin95) {
				try {
					Thread.sleep(20);	
				}
				catch(Exception e) {}					
			}
			out.close();
			out = null;		    
		}			
	}	
	//-------------------------------------------------------------------------------------------------------------------------------
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// POST takes the same path as GET, so the parameters may come from the query string or a
		// form body.
		doGet(req, res);
	}
	//-------------------------------------------------------------------------------------------------------------------------------	
	private PersistentDataTotal InitHCurrentObjects(JTNGroupData GroupData, String IDstring)
	{
		// Stores the group data with the current time under the client's ID, replacing any earlier
		// entry for that ID; loadResult, or errorProcessing with bTest true, removes it.
		long lTimeOfLastReceive = System.currentTimeMillis();			
		PersistentDataTotal PersData = new PersistentDataTotal (GroupData, lTimeOfLastReceive);
		HCurrentObjects.put(IDstring, PersData);
		return PersData;
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{				
		final String ServerName = request.getServerName();
		String actName = "";
		int nRes; 
		response.setContentType("text/html");		
		// The writer is fetched before any parameter is read, so every failure below can still
		// write a page.
		PrintWriter out = response.getWriter();	
		String IDstring = "";
		Vector vGroups = new Vector();
		Vector vAutoRun = new Vector();		
		Vector vUsersGroups = new Vector();	
		Vector vProfGroups = new Vector();		
		Vector vUsersAll = new Vector();		
		Vector vProfilesAll = new Vector();		
		Vector vGroupsAll = new Vector();		
						
		// Any exception in the body lands in the catch, which drops the client's entry and writes
		// the error page. This includes a missing parameter, where getParameterValues returns null
		// and [0] throws, and a non-numeric txtAction.
		try 
		{
			// ---------- Read params from input request ------------//			
			actName = request.getParameterValues ("txtAction")[0]; //name of an active button				
			IDstring = request.getParameterValues("hdnID")[0]; // key of the client's entry in HCurrentObjects							
			// An empty ID is rejected without touching the table.
			if (IDstring.equals(""))
			{
				errorProcessing(out, IDstring, false, MSG_ERROR);
				return;
			}	
			
			// -1 drops the stored object and reloads the page								
				if (actName.equals("-1")) 
				{			
					if (IDstring.equals(""))
					{
						errorProcessing(out, IDstring, false, MSG_ERROR);
						return;
					}
					actName = "0";					
					// Discarding the entry and switching to action 0 makes the request continue as
					// a fresh LOAD.
					HCurrentObjects.remove(IDstring); // removal
					actName = "0";
				}												
			//-----------------------------------------------------------------							
			switch (Integer.parseInt(actName)) // ----------------------------------------------------------------//
			{
				// Both page actions write the same header; only the template named by actName
				// differs, so OK_1 ends with htmc/pleasewait.htmc.
				case OK_1: // wait till users will be unloaded
					actName = CHECK_INTEGRITY_1;
					loadTable(out, IDstring);											
					break;					
				case LOAD: // this is a window to check integrity
					actName = CHECK_INTEGRITY;
					loadTable(out, IDstring);										
					break;					
				case OK: 
					JTNGroupData GroupData;					
					Vector vTempGr = new Vector();					
					boolean bSave;		
					
					GroupData = new JTNGroupData("Groups");
					// Return code 2 is reported with the group-file message and 4 with the
					// group-directory message; any other code carries on.
					nRes = GroupData.initialize();					
					if (nRes == 2)
					{
						errorProcessing(out, IDstring, false, MSG_ERROR_FILE_GROUP);
						return;
					}
					if (nRes == 4)
					{
						errorProcessing(out, IDstring, false, MSG_ERROR_GR_DIR);
						return;
					}
					// Registered before the scans. The early returns below pass bTest false and
					// leave the entry in the table, while loadResult or the error paths of
					// checkSystemsConformity remove it.
					InitHCurrentObjects(GroupData, IDstring);						
		
					// vUsersAll and vProfilesAll receive the base names of the .JTN files present;
					// these names decide which references count as still existing.
					if (!readGroupsToList("Users", vUsersAll))
					{
						errorProcessing(out, IDstring, false, MSG_ERROR_FILE);
						return;
					}
					if (!readGroupsToList("Profiles", vProfilesAll))
					{
						errorProcessing(out, IDstring, false, MSG_ERROR_FILE_SESS);
						return;
					}
					JTNSystemData SystemData = new JTNSystemData("Systems.Jtn");
					nRes = SystemData.initialize();
					if (nRes == 2)
					{
						errorProcessing(out, IDstring, false, "systemserr");
						return;										
					}	
					// keep only the group's users and profiles that still exist							
					for (int iRc = 0; iRc < GroupData.getNumGroup(); iRc++)				
					{ 
						// A group with vUsers [bob, ann] and only ANN.JTN and CAROL.JTN in Users
						// ends with [ann]. The group's own spelling is kept, in the order of the
						// file list.
						GroupInfo sInfo = GroupData.getGroupInfo(iRc);
						vUsersGroups = makeProfilesVector(sInfo.vUsers, vUsersAll);						
						if (sInfo.vUsers.size() > 0)
							sInfo.vUsers.removeAllElements();
						for (int iRt = 0; iRt < vUsersGroups.size(); iRt++)
							sInfo.vUsers.addElement(vUsersGroups.elementAt(iRt));
						
						vProfGroups = makeProfilesVector(sInfo.vProfiles, vProfilesAll);						
						if (sInfo.vProfiles.size() > 0)
							sInfo.vProfiles.removeAllElements();
						for (int iRt = 0; iRt < vProfGroups.size(); iRt++)
							sInfo.vProfiles.addElement(vProfGroups.elementAt(iRt));																					
					}									
					//----------------------------------------------------------
					JTNUserData UserData = new JTNUserData("Users");		
					nRes = UserData.initialize();
					if (nRes == 2)
					{
						errorProcessing(out, IDstring, false, MSG_ERROR_FILE);
						return;										
					}				
					// Names of the group files; each user keeps only memberships that appear here.
					readGroupsToList("Groups", vGroupsAll);	
					// vProfGroups is reused as scratch in the user loop, so the last group's
					// result is cleared first.
					if (vProfGroups.size() > 0)
						vProfGroups.removeAllElements();
					int iRc;
					int iRt;
					// Auto-run entries are checked against profile names, the same list used for
					// vProfile.
					for (iRc = 0; iRc < UserData.getNumUser(); iRc++) {  // keep only the user's groups and profiles that still exist					  
						UserInfo uInfo = UserData.getUserInfo(iRc);								
						
						vGroups = makeProfilesVector(uInfo.vMember, vGroupsAll);						
						if (uInfo.vMember.size() > 0)
							uInfo.vMember.removeAllElements();
						for (iRt = 0; iRt < vGroups.size(); iRt++)
							uInfo.vMember.addElement(vGroups.elementAt(iRt));					
					
						vProfGroups = makeProfilesVector(uInfo.vProfile, vProfilesAll);						
						if (uInfo.vProfile.size() > 0)
							uInfo.vProfile.removeAllElements();
						for (iRt = 0; iRt < vProfGroups.size(); iRt++)
							uInfo.vProfile.addElement(vProfGroups.elementAt(iRt));																														
					
						vAutoRun = makeProfilesVector(uInfo.vAutoRun, vProfilesAll);						
						if (uInfo.vAutoRun.size() > 0)
							uInfo.vAutoRun.removeAllElements();
						for (iRt = 0; iRt < vAutoRun.size(); iRt++)
							uInfo.vAutoRun.addElement(vAutoRun.elementAt(iRt));								
					}																			
					
					// Groups are written first and users second. Both saves run even if the first
					// fails, and the success message is chosen only when both return true.
					bSave = saveGroupFiles(GroupData, ServerName);	
					boolean bSave1 = saveUsersFiles(UserData, ServerName);					
					if (bSave && bSave1)							
						actName = MSG_SAVED_ALL; 						
					else
						actName = MSG_SAVED;
						
					serverSecInfo.CheckIntegrity(UserData);
					// The save message becomes the name of the script the result page loads. The
					// ID is passed both as the page ID and as the table key to remove.
					checkSystemsConformity(out, SystemData, IDstring, actName, IDstring);
					// After the result script is written, the request ends with htmc/systems.htmc
					// appended.
					actName = "systems";
					break;
				case RESET: // Reset
					// Reset drops the client's entry and writes only the error page, skipping the
					// template below.
					errorProcessing(out, IDstring, true, MSG_RESET);
					return;					
			} // ---------------------------------------------------------------// end of big switch
			
			// With actName pleasewait on a Unix host, file becomes htmc/pleasewait.htmc, a
			// relative path.
			String file = new StringBuffer("htmc").append(File.separator).append(actName).append(".htmc").toString();
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);	
			for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++)
			{
				String line = jtnfile.getString(iRc);
				out.println(line);							
			}	
		}
		catch (Exception e) {
			errorProcessing(out, IDstring,true, MSG_ERROR);
		}	
		CleanUp(out);															
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	private boolean readGroupsToList(String dir, Vector vAll) throws IOException
   	{			
		ListOfFiles mylist = null;		
		File inputFile;  
		
		inputFile = new File(dir);			
    	// A missing directory prints a message to standard output and returns false, leaving vAll
    	// untouched.
    	if (! inputFile.isDirectory()) 
    	{
	      	String Msg = new StringBuffer("Error: Unable to create directory: ").append(inputFile).toString();
   			System.out.println(Msg);
	    	return false;    	
    	} 
        
		// Only names accepted by fltr are listed.
		String [] lstOfFiles = inputFile.list(fltr); 
		mylist = new ListOfFiles (lstOfFiles);			
		// Cleared only after the directory check, so a failing call keeps the caller's earlier
		// contents.
		vAll.removeAllElements();
		for (mylist.elements(); mylist.hasMoreElements(); )
		{
		 	String sFileName = (String)mylist.nextElement();
			// admin.jtn gives iPos 5 and becomes admin; a.JTN gives iPos 1 and is kept whole,
			// extension included.
			int iPos = sFileName.toUpperCase().indexOf(".JTN");
			if (iPos > 1) // strip the .JTN extension
				sFileName = sFileName.substring(0, iPos).trim();
			vAll.addElement(sFileName);				
		}				
				
	    return true;
	}	
	//-------------------------------------------------------------------------------------------------------------------------------
	public boolean accept (File dir, String name)
    {
    	// Accepts every name; the listings in this class filter with fltr instead.
    	return true;
    }	
	//-------------------------------------------------------------------------------------------------------------------------------     
	public Vector makeProfilesVector(Vector vMember, Vector vProfilesAll)
	{
		// Returns the entries of vMember that match a name in vProfilesAll, ignoring case. They
		// come in vProfilesAll order with vMember's spelling: all [A, B, C] with members [c, x, b]
		// gives [b, c].
		boolean bCheck = false; 
		Vector vProfGroups = new Vector();
		String sTemp = "";		
		
		try 
		{			
			vProfGroups.removeAllElements();
			for (int iRc = 0; iRc < vProfilesAll.size(); iRc++)  // each existing name				
			{ 
				String sMemb = (String) vProfilesAll.elementAt(iRc);				
				for (int iRt = 0; iRt < vMember.size(); iRt++) // for each member
				{
					sTemp = (String) vMember.elementAt(iRt);
					if (sMemb.equalsIgnoreCase(sTemp))
					{
						bCheck = true;						
						break;
					}
					bCheck = false;
				}
				if (bCheck)		
					vProfGroups.addElement(sTemp);								
			}												
			return vProfGroups;
		}
		catch (Exception e) {
			// A non-String element raises ClassCastException, and the entries gathered so far are
			// returned.
			return vProfGroups;
		}			
	}	
	//-------------------------------------------------------------------------------------------------------------------------------	
	private boolean saveUsersFiles(JTNUserData UserData, String ServerName) // called from doGet, rewriting all users files
	{						
		int iRc = 0; 		
		UserInfo sInfo;			

		// Stops at the first user whose file fails to save or throws; users before it are already
		// rewritten, and later users keep their old files.
		while (iRc < UserData.getNumUser())
		{
			sInfo = UserData.getUserInfo(iRc);			 
			try 
			{		
				if (!UserData.saveUserIntoFile(new StringBuffer("Users/").append(sInfo.sUserName).append(".JTN").toString(), sInfo))
					return false;
				iRc++;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}								
		}		
		return true;
	}		
	//-------------------------------------------------------------------------------------------------------------------------------	
	private boolean saveGroupFiles(JTNGroupData GroupData, String ServerName) // called from doGet, rewriting all groups files
	{						
		try 
		{					
			// Any failure or exception returns false, and group files saved before it stay
			// rewritten.
			for (int iRc = 0; iRc < GroupData.getNumGroup(); iRc++)
			{
				GroupInfo sInfo = GroupData.getGroupInfo(iRc);	
				if (!GroupData.saveGroupIntoFile(new StringBuffer("Groups/").append(sInfo.sGroupName).append(".JTN").toString(), sInfo))
					return false;
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}								
	}			
	//-------------------------------------------------------------------------------------------------------------------------------	
	public void checkSystemsConformity(PrintWriter out, JTNSystemData SystemData, String IDstring, String sErr, String curIDTime) 
	{						
		try 
		{			
			JTNSessData SessData;			
			SessData = new JTNSessData("Profiles");
			// Profiles are read here as session data, separately from the file names listed in
			// doGet.
			int nRes = SessData.initialize();			
			if (nRes == 2)
			{
				errorProcessing(out, IDstring, false, MSG_ERROR_FILE_SESS);
				return;										
			}
			SessionInfo sInfo;
			Vector vSystem = new Vector();	
			for (int iRc = 0; iRc < SessData.getNumSessions(); iRc++) // all sessions
			{
				sInfo = SessData.getSessInfo(iRc); 
				// Only sessions whose system index passes checkHosts are listed; profile PAY with
				// index 3 becomes the entry PAY,3.
				boolean bSI = SystemData.checkHosts(sInfo.sSysIndex);
				if (bSI)
				{
					String sSys = new StringBuffer(String.valueOf(sInfo.sProfName)).append(",").append(sInfo.sSysIndex).toString();
					vSystem.addElement(sSys);							 
				}
			}			
			// With no matching session, the client's entry is dropped and the error page loads the
			// save-result script instead of the result table.
			if (vSystem.size() == 0)
			{
				errorProcessing(out, IDstring, true, sErr);
				return;
			}
			loadResult(out, vSystem, IDstring, sErr, curIDTime);
			return;
		}
		catch (Exception e) 
		{
			errorProcessing(out, IDstring,true, MSG_ERROR);
			return;
		}										
	}	
	//-------------------------------------------------------------------------------------------------------------------------------	
	public void loadResult(PrintWriter out, Vector vSystem, String IDstring, String sErr, String curIDTime)
	{		
		out.println("<html> <head><title>Integrity Check</title>");
		// sErr names the script under /js, which is the save-result message chosen in doGet.
		out.println(new StringBuffer("<script src=\"/js/").append(sErr).append(".js\"></script>").toString());
		out.println("<script language=\"Javascript\">  var prof_param = new Array();");
		// escapeJs keeps the ID inside the double-quoted literal even if it contains quotes or
		// angle brackets.
		out.println(new StringBuffer("var nID = \"").append(escapeJs(IDstring)).append("\";").toString());		
				
		for (int iRc = 0; iRc < vSystem.size(); iRc++)  // each "profile,system" entry				
		{ 
			String sMemb = (String) vSystem.elementAt(iRc);
			// PAY,3 yields prof_param['0:name']='PAY' and prof_param['0:type']='3'; tokens after
			// the second are ignored.
			StringTokenizer stTmp = new StringTokenizer(sMemb, ",");
			int nTokensNumber = stTmp.countTokens();
			for (int i = 0; i < nTokensNumber; i++)
			{
				String sTmp = stTmp.nextToken().trim();					
				if (i == 0)
					out.println(new StringBuffer("prof_param['").append(iRc).append(":name']='").append(sTmp).append("';").toString());
				else 				
					if (i == 1)
						out.println(new StringBuffer("prof_param['").append(iRc).append(":type']='").append(sTmp).append("';").toString());										
			}
		}
		// nLim gives the page script the number of prof_param entries; the head and script block
		// stay open for the template doGet appends.
		out.println(new StringBuffer("nLim = ").append(vSystem.size()).append(";").toString());
		// Removing the entry here ends its life once the result has been written.
		HCurrentObjects.remove(curIDTime);
	}		
	//-------------------------------------------------------------------------------------------------------------------------------
	public void loadTable(PrintWriter out, String IDstring)
	{		
		// Writes an empty MembersArray and the client ID, leaving the script open for the template
		// doGet appends.
		out.println("<html> <head><title>Integrity Check</title><script language=\"Javascript\">  var MembersArray = new Array();");
		out.println(new StringBuffer("var nID = \"").append(escapeJs(IDstring)).append("\";").toString());		
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	// Escapes a value for use inside a double-quoted JavaScript string in a script block
	private static String escapeJs(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20)
				sb.append("\\u").append(String.format("%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	private void errorMessage(PrintWriter out, String jsFileName)
	{
		out.println("<html> <head><title>Integrity Check</title>");

		// An empty name skips the script tag, so the page carries only the BOSImage.htmc lines.
		if (!jsFileName.equals("")) 
			out.println(new StringBuffer("<script src=\"/js/").append(jsFileName).append(".js\"></script>").toString());
					
		//---------------  Read HTMC file -------------------------------//
		String file = new StringBuffer("htmc").append(File.separator).append("BOSImage.htmc").toString();			
		try 
		{
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++)
			{
				String line = jtnfile.getString(iRc);
				out.println(line);							
			}
		}
		catch (Exception e) {
			// If the template cannot be read, a fixed text replaces it and a note goes to standard
			// output.
			out.println(MSG_ERROR_GENERAL); 
			System.out.println("BOSImage.htmc file not found.");
		}			
		// Closing here makes the error page the end of the response.
		CleanUp(out);		
	}	
	//-------------------------------------------------------------------------------------------------------------------------------
	private void errorProcessing(PrintWriter out, String curIDTime, boolean bTest, String sErr) 
	{
		// bTest true also discards the client's table entry; false leaves it in place for a later
		// request.
		if (bTest)
			HCurrentObjects.remove(curIDTime);
		errorMessage(out, sErr);				
	}	
	//-------------------------------------------------------------------------------------------------------------------------------		
	public String getServletInfo()
	{
		return "The Check Integrity servlet";
	}

}
