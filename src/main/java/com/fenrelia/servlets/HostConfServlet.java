/*
 * Serves the host-configuration pages: each GET or POST carries an action code in txtAction and a
 * session key in hdnID, and the servlet lists, edits, adds, removes or license-checks host entries
 * kept in the Systems.Jtn store. Per key it caches the loaded JTNSystemData together with an
 * add-mode flag, so a form opened by one request can be saved by the next. Each action either
 * writes a page prologue of JavaScript variables and then appends the htmc template named by
 * actName, or emits an error page and closes the writer early. Removing a host also strips that
 * host from every user file, and saves trigger a hosts-checker refresh.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HostsChecker;
import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNproxy;
import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataHost;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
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

/**
 * The fields below carry state from one step of a request to the next, such as the chosen entry
 * used by showHostProperties. doGet is synchronized, so only one request at a time uses them on a
 * given servlet instance.
 */
public class HostConfServlet extends HttpServlet {
   /**
    * Values of the txtAction parameter that doGet switches on. SAVE has no case of its own, so it
    * reaches the default branch and the template named by the raw number is served.
    */
   public static final int CHANGE = 1;
   public static final int ADD = 2;
   public static final int REMOVE = 3;
   public static final int LOAD = 0;
   public static final int OK = 4;
   public static final int CANCEL = 5;
   public static final int SAVE = 6;
   public static final int RESET = 7;
   public static final int CHECK_PROCESSOR_GROUP = 8;

   /**
    * Names of scripts under /js/ that the error pages include; the empty MSG_RESET means no script
    * or alert is emitted.
    */
   static final String MSG_ERROR = "erroralert";
   static final String MSG_RMTCMD_ERROR = "rmtcmderror";
   static final String MSG_ERROR_LIMIT_TIME = "errortime";
   static final String MSG_ERROR_FILE = "systemserr";
   static final String MSG_RESET = "";
   static final String MSG_SAVED = "savedalert";

   /**
    * Maps each hdnID value to its PersistentDataHost, which holds the loaded system data, a
    * last-use time and the add-mode flag.
    */
   private Hashtable HCurrentObjects;
   /**
    * Set once in init from the OS name and version; it only makes CleanUp pause before closing the
    * writer.
    */
   static boolean bWin95 = false;

   static final String MSG_ERROR_GENERAL = "HTML file not found on server";

   /**
    * The request's selected entry: the 1-based number as int and as string, the default-checkbox
    * value and the SystemInfo. showHostProperties reads these, so they must be set before it is
    * called.
    */
   int iSystemNum;

   String sSystemNum;
   String sIsDefault;
   SystemInfo sInfo;
   JTNSystemData SystemData;
   String IDstring;
   boolean bAdd;

   /**
    * May be null; every refresh call checks for that.
    */
   HostsChecker hostsChecker;
   /**
    * Needs a container that passes an HttpServletConfig; the cast throws ClassCastException for
    * any other config.
    */
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      HCurrentObjects = new Hashtable();

      String sName = System.getProperty("os.name");
      String sVersion = System.getProperty("os.version");

      // True when the OS name contains "95", or contains "NT" while the version contains "5.0".
      if ((sName.indexOf("95") >= 0)
         || ((sName.indexOf("NT") >= 0) && sVersion.indexOf("5.0") >= 0)) {
         bWin95 = true;
      }

      hostsChecker = ((HttpServletConfig)config).getMonitor().getHostsChecker();
   }

   /**
    * Flushes and closes the writer, so nothing can be written to this response afterward; a null
    * writer is ignored.
    */
   private void CleanUp(PrintWriter out) {
      if (out != null) {
         out.flush();

         // On platforms flagged by init, waits 20 ms between the flush and the close.
         if (bWin95) {
            try {
               Thread.sleep(20);
            } catch (Exception ignored) {
            }
         }

         out.close();
         out = null;
      }
   }

   /**
    * POST takes the same path as GET, so form parameters are read the same way.
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
      doGet(req, res);
   }
   
   /**
    * Creates a fresh cache entry stamped with the current time and replaces any entry under the
    * same key. That resets the stored add-mode flag to whatever a new PersistentDataHost starts
    * with.
    */
   private PersistentDataHost InitHCurrentObjects(JTNSystemData SystemData, String IDstring){
	   long lTimeOfLastReceive = System.currentTimeMillis();
	   PersistentDataHost PersData = new PersistentDataHost(SystemData, lTimeOfLastReceive);
	   HCurrentObjects.put(IDstring,PersData);
	   return PersData;
   }
   
   
   /**
    * Runs in three phases: resolve the session key and cached data, run the action, then stream
    * htmc/<actName>.htmc. An error branch writes its own page, closes the writer and returns
    * before the template phase.
    */
   public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException {

      // Clears per-request fields so a value from a previous request is not reused when a
      // parameter is missing.
      IDstring = "";
      bAdd = false;

      String ServerName = request.getServerName();

      response.setContentType("text/html");
      PrintWriter out = response.getWriter();


      String actName = null;
      PersistentDataHost PersData = null;
      try {      
         // A missing parameter makes getParameterValues return null, and indexing it throws; the
         // catch below turns that into MSG_ERROR and drops the cache entry.
         actName = request.getParameterValues("txtAction")[0];
         IDstring = request.getParameterValues("hdnID")[0];
         
         // An empty key never had an entry, so nothing is removed (bRem false).
         if(IDstring.equals("")){
        	 errorProcessing (out, IDstring, false, MSG_ERROR);
			 return; 
         }
         
         if(actName.equals("-1")){// action -1 drops the cached data and reloads it
        	 if(IDstring.equals("")){
            	 errorProcessing (out, IDstring, false, MSG_ERROR);
        		 return;	
        	 }
        	 else
        		 actName="0";
        	 
        	 // With the entry gone, the lookup below misses and the data is read from disk again
        	 // as a LOAD.
        	 HCurrentObjects.remove(IDstring);
        	 
        	 actName="0";
         }
         
         PersData = (PersistentDataHost) HCurrentObjects.get(IDstring);

         // First request for this key, or after a reset: the data is loaded from Systems.Jtn and
         // cached.
         if (PersData == null) {
            SystemData = new JTNSystemData("Systems.Jtn");
            if(!initSystemData(out, IDstring, SystemData, PersData)){
				return;
			}
            // The new entry is read back from the map because initSystemData assigns only its own
            // parameter copy, which leaves this local unchanged.
            PersData = (PersistentDataHost) HCurrentObjects.get(IDstring);
         } 
         else {
        	   SystemData = (JTNSystemData) PersData.getObject();
			   if(SystemData==null){
				   errorProcessing(out, IDstring, true, MSG_ERROR_FILE);
				   return;					   
			   }
			   
			   // Restores add mode from the cache so that OK knows whether the form it receives
			   // was opened by ADD or by CHANGE.
			   bAdd = PersData.getbAddFlag();			   
			   // Refreshes the entry's last-use time on each cached hit.
			   PersData.setNewTime();
			   HCurrentObjects.put(IDstring, PersData);
         }
      } 
      catch (Exception e) {
         errorProcessing (out, IDstring, true, MSG_ERROR);
         return;
      }
      
      if (actName == null) {
	 errorProcessing(out,IDstring,true,MSG_ERROR);
	 return;
      }
      
      switch (Integer.parseInt(actName)) {
      case LOAD:
	 try {
	    // actName now names the template appended after the switch, here htmc/HOST_CONF.htmc.
	    actName = "HOST_CONF";
	    loadTable (out, "HOST_CONF", SystemData, IDstring, MSG_RESET);
	 }
	 catch (Exception e) {
		 errorEnd (out, IDstring, true, MSG_ERROR);
	     return;
	 }
	 break;

     case CHANGE:
		 // CHANGE opens the property form for an existing entry and turns add mode off in the
		 // cache.
		 sSystemNum = "";
		 iSystemNum = 0;

		 try {
			 bAdd = false;
			 PersData.setbAddFlag(bAdd);
			 HCurrentObjects.put(IDstring, PersData);

			 actName = "HOSTPROP";
			 // optSysName is 1-based: "3" selects getSystemInfo(2).
			 sSystemNum = request.getParameterValues("optSysName")[0];
			 iSystemNum = Integer.parseInt(sSystemNum);
		 } 
		 catch (Exception e) {
			 errorProcessing(out, IDstring, true, MSG_ERROR);
			 return;
		 }

		 sIsDefault = "0";
		 try {
			 // An unchecked checkbox is absent from the request, so the lookup throws and the
			 // value becomes "1"; when present its own value is used.
			 sIsDefault = (request.getParameterValues("chkSysDef"))[0];
		 } 
		 catch (Exception e) {
			 sIsDefault = "1";
		 }

		 sInfo = SystemData.getSystemInfo(iSystemNum - 1);
		 showHostProperties(out, MSG_RESET);
		 break;

      case ADD:
		 try {
			 // ADD passes index -1 to getSystemInfo for a new entry. The stored add flag makes the
			 // following OK take the add branch.
			 iSystemNum = -1;
			 actName = "HOSTPROP";
			 bAdd = true;
			 PersData.setbAddFlag(bAdd);
			 HCurrentObjects.put(IDstring, PersData);

			 sInfo = SystemData.getSystemInfo(iSystemNum);
			 sInfo.sLangIndex = "0";

			 sIsDefault = "0";
			 try {
				 sIsDefault = (request.getParameterValues("chkSysDef"))[0];
			 } catch (Exception e) {
				 sIsDefault = "1";
			 }

			 // The form receives nSysnum "-1", which OK later recognizes as a new entry.
			 sSystemNum = String.valueOf(iSystemNum);
			 showHostProperties(out, MSG_RESET);
		 }
		 catch (Exception e) {
			 errorEnd(out, IDstring, true, MSG_ERROR);
			 return; 
		 }
		 break;

      case REMOVE: {
		 String sRemovedSys = "";
		 try {
			 // The name is read before deleteSystem so that the user files can be cleaned of it
			 // afterward.
			 String sSysNum = (request.getParameterValues("optSysName"))[0];
			 int iSysNum = Integer.parseInt(sSysNum);
			 SystemInfo sysInf = SystemData.getSystemInfo(iSysNum - 1);
			 sRemovedSys = sysInf.sSystemName;
			 
			 SystemData.deleteSystem(iSysNum);
		 } 
		 catch (Exception e) {
			 errorProcessing(out, IDstring, true, MSG_ERROR);
			 return;
		 }

		 JTNUserData UserData = new JTNUserData("Users");
		 int nRes = UserData.initialize();

		 if (nRes == 2){ // No users files
			 UserData = null;
		 }
		 
		 boolean bUsersSaved = true;
		 // Skipped when no user files exist or the removed entry had an empty name; bUsersSaved
		 // then stays true.
		 if ((UserData != null) && (!sRemovedSys.equals(""))) {
			 for (int iRet = 0; iRet < UserData.getNumUser(); ++iRet) {
				 UserInfo uInfo = UserData.getUserInfo(iRet);
				 // An empty result means this user has no credentials for the removed host, so the
				 // user is left untouched.
				 String sHost = UserData.getHostUserPass(uInfo, sRemovedSys);
				 if (!sHost.equals("")) {
					 UserData.removeHostUserPass(uInfo, sRemovedSys);
					 UserData.setUserInfo(uInfo, iRet);
				 }
			 }
			 // Every user file is rewritten, even users that were not changed.
			 bUsersSaved = saveUsersFiles(UserData, ServerName);
		 }
		 
		 String sErr;
		 // A Systems.Jtn failure is reported in preference to a Users failure; loadTable turns any
		 // non-empty value into a save-error alert.
		 if (!SystemData.saveSystemsFile()){
			 sErr = "Systems.Jtn";
		 }
		 else if (!bUsersSaved)
			 sErr = "Users";
		 else
			 sErr = MSG_RESET;

		 try {
			 actName = "HOST_CONF";

			 // Reloads from disk and recaches, so the table shows what was actually saved and add
			 // mode starts fresh.
			 SystemData = new JTNSystemData("Systems.Jtn");
			 PersData = null;
			 if(!initSystemData(out, IDstring, SystemData, PersData))
				 return;
			 
			 loadTable(out, "HOST_CONF", SystemData, IDstring, sErr);
			 if (hostsChecker != null) hostsChecker.refreshStatus();
		 } catch (Exception e) {
			 errorEnd(out, IDstring, true, MSG_ERROR);
			 return; 
		 }
		 break;
      }

      case OK: {
		 String sSystemName = "";
		 String sSysNum = "";
		 String sErr = "";
		 try {
			 // hdnSysNum "-1" marks a new entry whose name comes from txtSys; otherwise the name
			 // is taken from the stored entry, so a change cannot rename it.
			 sSysNum = (request.getParameterValues("hdnSysNum"))[0];

			 if (!sSysNum.equalsIgnoreCase(String.valueOf( -1))) {
				 int iSysNum = Integer.parseInt(sSysNum);
				 sInfo = SystemData.getSystemInfo(iSysNum - 1);
				 sSystemName = sInfo.sSystemName;
			 }
			 else {
				 sSystemName = (request.getParameterValues("txtSys"))[0];
			 }
		 } 
		 catch (Exception e) {
			 // In add mode any failure above falls back to the typed name; in change mode it ends
			 // the request.
			 if (!bAdd) {
				 errorProcessing(out, IDstring, true, MSG_ERROR);
				 return;
			 }
			 else {
				 sSystemName = (request.getParameterValues("txtSys"))[0];
			 }
		 }

		 try {
			 if (bAdd) { //add
				 // When SystemData.checkHosts reports false for the name, nothing is saved. The
				 // form is re-rendered with the submitted values echoed back and the hostalert
				 // script included.
				 if (CheckHosts(sSystemName, SystemData)) {
					 actName = "HOSTPROP";
					 out.println(
						 "<html> <head><title>Host Connection</title>" +
						 "<script src=\"/js/textenb.js\"></script>" +
						 "<script src=\"/js/hostalert.js\"></script>" +
						 "<script language=\"Javascript\"> ");

					 String sInd = (request.getParameterValues("hdnComboIndex"))[0];

					 loadLanguages(out, sInd, SystemData);
					 out.println("var nID = \"" + jsEscape(IDstring) + "\";");
					 out.println("var nIndex = " + jsValue(sInd) + ";");

					 sInd = (request.getParameterValues("hdnKAIndex"))[0];
					 out.println("var nKAIndex = " + jsValue(sInd) + ";");

					 // The checkbox value is not used: presence gives 1, absence (the lookup
					 // throws) gives 0.
					 try {
						 sInd = (request.getParameterValues("chkPassCase"))[0];
						 sInd = "1";
					 }
					 catch (Exception e) {
						 sInd = "0";
					 }
					 out.println("var PassCase = " + sInd + ";");

					 out.println("var SysName = \"" + jsEscape(sSystemName) + "\";");
					 sInd = (request.getParameterValues("txtIPAddress"))[0];
					 out.println("var IPaddr = \"" + jsEscape(sInd) + "\";");
					 sInd = (request.getParameterValues("txtTelnetPort"))[0];
					 out.println("var TelnetPort = \"" + jsEscape(sInd) + "\";");
					 sInd = (request.getParameterValues("txtSMPort"))[0];
					 out.println("var SMPort = \"" + jsEscape(sInd) + "\";");
					 out.println("var nSysnum = \"" + jsEscape(sSysNum) + "\";");
					 sInd = (request.getParameterValues("hdnDefIndex"))[0];
					 out.println("var nDefIndex = \"" + jsEscape(sInd) + "\";");
				 }
				 else {

					 // In add mode a failed save reports the system's own name in the alert rather
					 // than the file name.
					 if (!saveSystemProperties(request, SystemData, sInfo, iSystemNum, sSystemName))
						 sErr = sInfo.sSystemName;
					 else
						 sErr = MSG_RESET;

					 SystemData = new JTNSystemData("Systems.Jtn");
					 PersData = null;
					 if(!initSystemData(out, IDstring, SystemData, PersData))
						 return;
					 
					 actName = "HOST_CONF";

					 loadTable(out, "HOST_CONF", SystemData, IDstring, sErr);

					 // Leaves add mode by updating the freshly created cache entry, since
					 // initSystemData just replaced the old one.
					 bAdd = false;
					 PersData = (PersistentDataHost) HCurrentObjects.get(IDstring);
					 PersData.setbAddFlag(bAdd);
					 HCurrentObjects.put(IDstring, PersData);
				 }
			 }else { //change
				 actName = "HOST_CONF";
				 // hdnDefIndex is 1-based; for example, "2" makes index 1 the only default before
				 // the edited entry is written and the whole file saved.
				 String sDefault = (request.getParameterValues("hdnDefIndex")) [0];
				 int iSysNum = Integer.parseInt(sSysNum);
				 int iDef = Integer.parseInt(sDefault);

				 setDefaultSystem(SystemData, iDef - 1);
				 sInfo = SystemData.getSystemInfo(iSysNum - 1);

				 if (!saveSystemProperties(request, SystemData, sInfo, iSysNum, sSystemName))
					 sErr = "Systems.Jtn";
				 else
					 sErr = MSG_RESET;

				 SystemData = new JTNSystemData("Systems.Jtn");
				 PersData = null;
				 if(!initSystemData(out, IDstring, SystemData, PersData))
				  return;
				 
				 loadTable(out, "HOST_CONF", SystemData, IDstring, sErr);
			 }
			 
			 // Runs after both the add and the change branches, including the case where the form
			 // was re-rendered instead of saved.
			 if (hostsChecker != null) hostsChecker.refreshStatus();
			 
		 }
		 catch (Exception e) {
		 	 e.printStackTrace();
			 errorEnd(out, IDstring, true, MSG_ERROR);
			 return;
		 }
		 break;
      }
      
      // Returns to the table and leaves add mode, discarding the form without writing anything.
      case CANCEL:
      try {
         actName = "HOST_CONF";
         loadTable(out, "HOST_CONF", SystemData, IDstring,MSG_RESET);
         bAdd = false;
         PersData.setbAddFlag(bAdd);
         HCurrentObjects.put(IDstring, PersData);
      } catch (Exception e) {
         errorEnd(out, IDstring, true, MSG_ERROR);
         return; 
      }
      break;

      // Tries to mark the entry named by chkSysDef (1-based) as the only default. When the
      // parameter is missing or not a number, the attempt is repeated at most getNumSystem times
      // with no entry changed.
      case RESET: {
		 int iRet = 0;
		 while (iRet < SystemData.getNumSystem()) {
			 try {
				 String sDef = (request.getParameterValues("chkSysDef"))[0];
				 int iCurInd = Integer.parseInt(sDef) - 1;
				 for (int iRc = 0; iRc < SystemData.getNumSystem(); iRc++) {
					 SystemInfo sysInfo = SystemData.getSystemInfo(iRc);
					 if (iRc != iCurInd) {
						 sysInfo.sDefault = "0";
					 } else {
						 sysInfo.sDefault = "1";
					 }
					 SystemData.setSystemInfo(sysInfo, iRc);
				 }
				 break;
			 }
			 catch (Exception e) {
				 iRet++;
			 }
		 }
		 
		 String sErr;
		 // A failed save selects the savedalert script; a successful save sends the empty message,
		 // which adds no script.
		 if (!saveSystems(SystemData))
			 sErr = MSG_SAVED;
		 else
			 sErr = MSG_RESET;

		 // Ends the request with a generic page and drops the cache entry, so the next request
		 // reloads from disk.
		 errorProcessing(out, IDstring, true, sErr);
		 return;
      }
      
      case CHECK_PROCESSOR_GROUP: {
         int iReturnCode;
         String sSystemName="";
         String ServerIP;
         // Port used for the check unless Servers.Jtn loads (initialize not returning 2) and
         // supplies its own.
         String sproxy_Port="3000";
         StringBuffer sbErrMsg = new StringBuffer("");
         String sCurUser;
         	 
         try {
        	 JTNServersData ServersData = new JTNServersData("Servers.Jtn");
			 int nRes = ServersData.initialize();

			 if (nRes != 2){
				 sproxy_Port = ServersData.sproxy_Port;
			 }
        	 	 
            try {
               String sSysNum = (request.getParameterValues("hdnSysNum"))[0];
            
               if (!sSysNum.equalsIgnoreCase(String.valueOf( -1))) {
                  int iSysNum = Integer.parseInt(sSysNum);
                  sInfo = SystemData.getSystemInfo(iSysNum - 1);
                  sSystemName = sInfo.sSystemName;
               }
               else {
                  sSystemName = (request.getParameterValues("txtSys"))[0];
               }
            } 
            catch (Exception e) {
                  sSystemName = (request.getParameterValues("txtSys"))[0];
            }
            
            String sHostIP = (request.getParameterValues("txtIPAddress"))[0];
            String sHostUser = (request.getParameterValues("txtUser"))[0];
            String sHostPass = (request.getParameterValues("txtPass"))[0];
            ServerIP=request.getServerName();
            String sPasswordCase;
            // Without the case-sensitive checkbox the password is upper-cased, both for the check
            // and for what is stored in sInfo.
            try{
               sPasswordCase = (request.getParameterValues("chkPassCase"))[0];
               sPasswordCase = "1";
            }
            catch(Exception e){
               sPasswordCase="0";
               sHostPass = sHostPass.toUpperCase();
            }
            
            // The current user is the first '|'-separated token of the key, trimmed: "user1 |42"
            // gives "user1".
            StringTokenizer stTmp = new StringTokenizer(IDstring, "|");
            stTmp.countTokens();
            sCurUser = stTmp.nextToken().trim();
            
            JTNproxy proxy = hostsChecker.proxy;
            ProcessorGroup pg = new ProcessorGroup(JTNproxy.getLog());
            iReturnCode = pg.getProcessorGroup(ServerIP,
						   sproxy_Port,
						   sCurUser,
						   sSystemName,
						   sHostIP,
						   SystemData.getCodePage((request.getParameterValues("hdnComboIndex"))[0]),
						   sHostUser.toUpperCase(),
						   sHostPass,
						   sbErrMsg);
            actName = "HOSTPROP";
            
            // Result codes map to status text: 1 Licensed (and the error message is cleared), 2
            // Not licensed, 3 or 4 Not checked; any other code leaves the status unchanged.
            if (sInfo != null) {
               sInfo.userName = sHostUser.toUpperCase();
               sInfo.userPass = JTNUserData.CodePassword(sHostPass);
               switch (iReturnCode){
			     case 3:
			     case 4:
			        sInfo.sLicenseStatus = "Not checked";
			        break;
                 case 2:
                    sInfo.sLicenseStatus = "Not licensed";
                    break;
			     case 1:
			        sInfo.sLicenseStatus = "Licensed";
                    sbErrMsg.setLength(0);                    
					break;
			     default:
			        break;
               }	
            }
            
            // Copies the submitted form into sInfo so that the re-rendered form keeps the user's
            // edits; only add mode takes the name from the form.
            if (bAdd) {
               sInfo.sSystemName = (request.getParameterValues("txtSys"))[0];
            }
            sInfo.sSystemAddress = (request.getParameterValues("txtIPAddress"))[0];
            sInfo.sLangIndex = (request.getParameterValues("hdnComboIndex"))[0];
            sInfo.sSMPort = (request.getParameterValues("txtSMPort"))[0];
            sInfo.sTelnetPort = (request.getParameterValues("txtTelnetPort"))[0];
            sInfo.sKeepAliveSignal = (request.getParameterValues("hdnKAIndex"))[0];
            try {
               String sTmp = (request.getParameterValues("chkPassCase"))[0];
               sInfo.sPasswordCase = "1";
            } catch (Exception e) {
               sInfo.sPasswordCase = "0";
            }
            // sbErrMsg becomes an alert on the page unless it is empty, as it is after code 1.
            showHostProperties(out, sbErrMsg.toString());
              	
         }catch(Exception e){
        	 e.printStackTrace();
        	 errorEnd(out, IDstring, true, MSG_ERROR);
        	 return;
         }    
         break;
      }
      // An unknown code leaves actName as the number, so "9" serves htmc/9.htmc.
      default:
         break;
      }
      
      try {
         // The template is appended after the script prologue written by the action branch and is
         // read from a path relative to the process's working directory.
         String file = "htmc" + File.separator + actName + ".htmc";
         ReadHtmlFile jtnfile = new ReadHtmlFile(file);
         for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
            String line = jtnfile.getString(iRc);
            out.println(line);
         }
      } catch (Exception e) {
         errorEnd(out, IDstring, true, MSG_ERROR);
      }
      CleanUp(out);
   }
   
   /**
    * Starts a fresh page for a failure that happens before any output. bRem decides whether the
    * cached entry is dropped.
    */
   private void errorProcessing(PrintWriter out, String curIDTime, boolean bRem, String sErr) {
	      if (bRem){
	         HCurrentObjects.remove(curIDTime);
	      }
	      
	      errorMessage(out, sErr);
	   }
   
   /**
    * The named script is included only when the name is non-empty; if the BOSImage template cannot
    * be read, a plain message is printed instead. Always closes the writer.
    */
   private void errorMessage(PrintWriter out, String jsFileName) {
	      out.println("<html> <head><title>Host Connection</title>");
	      if (!jsFileName.equals("")){
	         out.println("<script src=\"/js/" + jsFileName + ".js\"></script>");
	      }
	      
	      String file = "htmc" + File.separator + "BOSImage" + ".htmc";
	      try {
	         ReadHtmlFile jtnfile = new ReadHtmlFile(file);
	         for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
	            String line = jtnfile.getString(iRc);
	            out.println(line);
	         }
	      } catch (Exception e) {
	         out.println(MSG_ERROR_GENERAL);
	         System.out.println(file + " " + MSG_ERROR_GENERAL);
	      }
	      
	      CleanUp(out);
	   }


   /**
    * Returns false after writing an error page when initialize returns 2; on success it caches a
    * new entry. Callers must read the entry back from HCurrentObjects.
    */
   private boolean initSystemData(PrintWriter out, 
		   						 String IDstring,
		   						 JTNSystemData SystemData, 
		   						 PersistentDataHost PersData){
	   int nRes = SystemData.initialize();     
       if (nRes == 2) { 
          errorProcessing (out, IDstring, false, MSG_ERROR_FILE);
          return false;
       }
       
       PersData = InitHCurrentObjects(SystemData, IDstring);
       PersData.setSystemData(SystemData);
       
       return true;
   }
   
   /**
    * Overwrites every editable field of sInfo from the request and stores it at slot iSystemNum-1.
    * The result is the outcome of writing the whole Systems.Jtn file.
    */
   private boolean saveSystemProperties(HttpServletRequest request, 
		                          JTNSystemData SystemData, 
		                          SystemInfo sInfo,
		                          int iSystemNum,
		                          String sSystemName)
   {
	    boolean bRc = false, bPassCase;
	    sInfo.sSystemName = sSystemName;
        sInfo.sSystemAddress = (request.getParameterValues("txtIPAddress"))[0];
        
        try {
		      String sTmp = (request.getParameterValues("chkPassCase"))[0];
		      sInfo.sPasswordCase = "1";
		      bPassCase = true;
		} 
		catch (Exception e) {
		      sInfo.sPasswordCase = "0";
		      bPassCase = false;
		}
          
        sInfo.sTelnetPort = (request.getParameterValues("txtTelnetPort"))[0];
		sInfo.sSMPort = (request.getParameterValues("txtSMPort"))[0];
		sInfo.sLicenseStatus = (request.getParameterValues("txtStatus"))[0];
		sInfo.userName = (request.getParameterValues("txtUser"))[0];
		sInfo.userPass = (request.getParameterValues("txtPass"))[0];
		sInfo.sRedErrorCode = (request.getParameter("redErrCode"));                    
		
	    // Case-insensitive passwords are upper-cased before encoding, so "Abc" and "ABC" are
	    // stored the same way.
	    if(bPassCase==false){
           sInfo.userPass = sInfo.userPass.toUpperCase();
	    }
	    
	    sInfo.userPass = JTNUserData.CodePassword(sInfo.userPass);
	    sInfo.sLangIndex = (request.getParameterValues("hdnComboIndex"))[0];
        sInfo.sKeepAliveSignal = (request.getParameterValues("hdnKAIndex"))[0];
        SystemData.setSystemInfo(sInfo, iSystemNum - 1); 
	     
		bRc = SystemData.saveSystemsFile();
		
		return bRc;
	 }	    
   
   private boolean saveSystems(JTNSystemData SystemData){
       return SystemData.saveSystemsFile();
   }       

   /**
    * Returns the negation of SystemData.checkHosts for the name.
    */
   private boolean CheckHosts(String sHost, JTNSystemData SystemData)   {
      boolean bRc = false;
      if (!SystemData.checkHosts(sHost))
         bRc = true;
    
      return bRc;
   }   

   /**
    * Writes the page prologue for the host table: an open script block with one host_param entry
    * per field, keyed "<1-based number>:<field>". A non-empty sFileName adds a save-error alert
    * naming it in upper case.
    */
   public void loadTable (PrintWriter out, String actName,
      JTNSystemData SystemData, String IDstring, String sFileName) {
         
           out.println("" +
      "<html> " +
      "<head><title>Host Connection</title>" +
      "<script language=\"Javascript\"> " +
      "var tb;" +
      "var text; " +
      "var host_param = new Array();");
      
      out.println("var nID = \"" + jsEscape(IDstring) + "\";");
      if (!sFileName.equals("")){    
         out.println("var sFile = \"" + jsEscape(sFileName.toUpperCase()) + "\";");
         out.println("alert(\"Error: Cannot save file: \" + sFile);");
      }
      
      SystemInfo sInfo;
      String sInd = "0";
    
      // nInd ends as the 0-based index of the last entry whose sDefault is "1", or 0 when none is;
      // with three hosts and the second as default, this writes nInd = 1 and nLim = 3.
      for (int iRc=1; iRc<=SystemData.getNumSystem(); ++iRc) {
         sInfo = SystemData.getSystemInfo(iRc-1);         
         out.println("host_param['" + iRc + ":name']='" + 
                     jsEscape(sInfo.sSystemName) + "';" );
         out.println("host_param['" + iRc+ ":ipaddr']='" + 
                     jsEscape(sInfo.sSystemAddress) + "';" ) ;
         out.println("host_param['" + iRc+ ":pelport']='" + 
                     jsEscape(sInfo.sTelnetPort) + "';" );
         out.println("host_param['" + iRc+ ":mapport']='" + 
                     jsEscape(sInfo.sSMPort) + "';" );
         // sLangIndex must be an integer string, or parseInt throws out of this method.
         String sLang = SystemData.SetLangText(Integer.parseInt(sInfo.sLangIndex));
         out.println("host_param['" + iRc + ":lang']='" + jsEscape(sLang) + "';");
         if (sInfo.sDefault.equals("1"))                 
            sInd = String.valueOf(iRc-1);
      }
      out.println("nInd = " + sInd + ";" );
      out.println("nLim = " + SystemData.getNumSystem() + ";" ); 
   }

   /**
    * Writes a 1-based SysLang array, SysLang[1] to SysLang[n], followed by nLim.
    */
   public void loadLanguages(PrintWriter out, String sIndex, JTNSystemData SystemData) {
      Vector vLang = SystemData.GetLangVector();
      int iRc = 0;

      // With no languages, one entry "English" is written, yet nLim is still printed as 0.
      if (vLang.size() == 0) {
         out.println("var SysLang = new Array(1);" );
         out.println("SysLang[1]=\"English\";");
      } else {
         out.println("var SysLang = new Array(" + vLang.size() + ");" );

         // A failure in the loop stops output of the remaining languages without reporting it.
         try {
            for (; iRc < vLang.size(); ++iRc) {
               String sTemp = (String)vLang.elementAt(iRc);
               out.println("SysLang[" + (iRc + 1) + "]=\"" + jsEscape(sTemp) + "\";");
            };
         } catch (Exception e) { }
      };

      out.println("nLim = " + vLang.size() + ";" );
   }

   /**
    * For failures after a script block has been opened: it closes that block before including the
    * error script, then appends BOSImage and closes the writer.
    */
   private void errorEnd(PrintWriter out, String curIDTime, boolean bRem, String sErr) {
      if (bRem){
         HCurrentObjects.remove(curIDTime);
      }
     
      if (!sErr.equals(""))
         out.println("</script><script src=\"/js/" + sErr + ".js\"></script>");
      
      String file = "htmc" + File.separator + "BOSImage" + ".htmc";
      try {
         ReadHtmlFile jtnfile = new ReadHtmlFile(file);
         for (int iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
            String line = jtnfile.getString(iRc);
            out.println(line);
         }
      } catch (Exception e) {
         out.println(MSG_ERROR_GENERAL);
         System.out.println(file + " " + MSG_ERROR_GENERAL);
      }
      CleanUp(out);
   }
   
   /**
    * Writes each user to Users/<name>.JTN in order and stops at the first failed or throwing save;
    * the files already written stay written.
    */
   private boolean saveUsersFiles(JTNUserData UserData, String ServerName){
        
     int iRc = 0;
     
     while (iRc<UserData.getNumUser()) {
       UserInfo sInfo = UserData.getUserInfo(iRc);
       
       try{
    	   if (!UserData.saveUser("Users" + File.separator + sInfo.sUserName + ".JTN", sInfo))
    	   	return false;
    	   iRc++;
       }
       catch(Exception e){ 
    	   e.printStackTrace();
    	   return false;
    	   
       }
     }
     return true;    
   }
   
   /**
    * Makes the entry at 0-based iCurInd the only default. An index outside the list leaves every
    * entry at "0"; for example, -1 does this when hdnDefIndex is "0".
    */
   private JTNSystemData setDefaultSystem(JTNSystemData SystemData, int iCurInd){
		 for (int iRc = 0; iRc < SystemData.getNumSystem(); iRc++) {
			 SystemInfo sysInfo = SystemData.getSystemInfo(iRc);
			 if (iRc != iCurInd) {
				 sysInfo.sDefault = "0";
			 } else {
				 sysInfo.sDefault = "1";
			}
			SystemData.setSystemInfo(sysInfo, iRc);
		}
		 return SystemData;
	}
   public String getServletInfo() {
      return "The Host Configuration servlet";
   }

   private static String jsEscape(String s) {
      if (s == null) return "null";
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
             || c < 0x20 || c == '\u2028' || c == '\u2029') {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int k = hex.length(); k < 4; k++) sb.append('0');
            sb.append(hex);
         } else {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Integer strings such as "-12" are emitted unquoted as numbers; anything else becomes a
    * quoted, escaped string, and null becomes null.
    */
   private static String jsValue(String s) {
      if (s == null) return "null";
      if (s.matches("-?\\d+")) return s;
      return "\"" + jsEscape(s) + "\"";
   }
   
   /**
    * Renders the property form from the fields sInfo, sSystemNum, sIsDefault, IDstring and bAdd.
    * In add mode the textenb script is used, otherwise textdis.
    */
   private void showHostProperties(PrintWriter out, String sAlertMsg){
	   String sJsFile;
   
	   if (bAdd) {
		   sJsFile = "textenb.js";
	   } else {
		   sJsFile = "textdis.js";
	   }
   
	   try {
		   out.println("<html> <head><title>Host Connection</title>" +
		   			   "<script src=\"/js/" + sJsFile + "\"></script>" +
		   			   "<script language=\"Javascript\"> ");
      
		   // The alert appears only for a non-empty message, such as a proxy error from the
		   // processor-group check.
		   if (sAlertMsg != null && !sAlertMsg.equals("")){
			   out.println("alert(\"" + jsEscape(sAlertMsg) +"\");");
		   }
         
		   loadLanguages(out, sInfo.sLangIndex, SystemData);
		   out.println("var nID = \"" + jsEscape(IDstring) + "\";");
         
		   out.println("var nIndex = " + jsValue(sInfo.sLangIndex) + ";");
		   out.println("var nKAIndex = " + jsValue(sInfo.sKeepAliveSignal) + ";");	
		   out.println("var PassCase = " + jsValue(sInfo.sPasswordCase) + ";");
		   out.println("var SysName = \"" + jsEscape(sInfo.sSystemName) + "\";");
		   out.println("var IPaddr = \"" + jsEscape(sInfo.sSystemAddress) + "\";");
		   out.println("var TelnetPort = \"" + jsEscape(sInfo.sTelnetPort) + "\";");
		   out.println("var SMPort = \"" + jsEscape(sInfo.sSMPort) + "\";");
		   out.println("var nSysnum = \"" + jsEscape(sSystemNum) + "\";");
		   out.println("var nDefIndex = \"" + jsEscape(sIsDefault) + "\";");
		   out.println("var licStatus = \"" + jsEscape(sInfo.sLicenseStatus) + "\";");
		   out.println("var userName = \"" + jsEscape(sInfo.userName) + "\";");
		   out.println("var userPass = \"" + jsEscape(JTNUserData.CodePassword(sInfo.userPass)) + "\";");
		   String x = "";
		   // Only the exact string "true" sets errCodeDisplay to 1; any other value gives 0.
		   if(sInfo.sRedErrorCode.equals("true"))
			   x = "1";
		   else
			   x = "0";
		   out.println("var errCodeDisplay = \"" + x + "\";");
	   } 

	   catch (Exception e) {
		   errorEnd(out, IDstring, true, MSG_ERROR);
	   }
   }
}
