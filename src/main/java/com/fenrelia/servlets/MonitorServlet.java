/*
 * Serves the server monitor pages, each one written as HTML straight to the response. Every
 * request carries an action number in txtAction and an ID in hdnID, and doPost dispatches on the
 * action to a page builder that closes the writer through CleanUp when it is done. The filter page
 * offers values gathered from the monitor's session table by setListVectors. Submitting it sends
 * filter and sort choices that loadTable applies, keeping the resulting rows in the static
 * connectionV and writing them as script arrays ahead of a client-side template from the htmc
 * folder. A disconnect request picks rows from that same connectionV, so it depends on the table
 * built by an earlier request, and hands their thread names to the monitor. Other actions show a
 * configuration summary captured at init, the archived logs, the help request log, or a restart or
 * stop page that also sets static flags on RunServers.
 */
package com.fenrelia.servlets;

import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.Servers.Log;
import com.fenrelia.Servers.RunServers;
import com.fenrelia.Servers.SessionDescription;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.PersistentDataHost;
import com.fenrelia.utils.Useful;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorServlet extends HttpServlet
{
    int	servcount = 0;
	//Action numbers for page switching
    private static final int LOAD = 0;
    /**
     * Action numbers arrive in the txtAction parameter and pick the branch of doPost's switch. The
     * value -1, sent by the Back buttons written here, is not among them, and doPost turns it into
     * LOAD. The filter page's restartServer and stopServer scripts write 4 and 5 as literals, so
     * SYS_RESTART and SYS_STOP must keep those values or those buttons will select other actions.
     */
    private static final int CREATE = 1;
    private static final int DISCONNECT = 2;
	private static final int SYSSUM = 3;
	private static final int SYS_RESTART = 4;
	private static final int SYS_STOP = 5;
	private static final int LOAD_OLD_LOGS_LIST = 6;
	private static final int SHOW_HELP_REQUESTS = 7;

    //Sort flag numbers
    private static final int SUserName = 10;
    /**
     * Sort flags arrive in the Sort parameter, and sortConnectionV maps each one to a column of a
     * table row: 10 user name (0), 20 user IP (1), 30 system name (2), 40 host IP (3), 50 session
     * type (4), 60 session name (5), 70 security label (6). loadTable writes the chosen flag into
     * the page as sortby.
     */
    private static final int SUserIP = 20;
    private static final int SSysName = 30;
    private static final int SSysIP = 40;
    private static final int SSessionType = 50;
    private static final int SSessionName = 60;
    private static final int SSecurityT = 70;

    //Disconnect Option numbers
    private static final int GlobDisNA = 110;
    /**
     * Disconnect options arrive in disconnectOption. GlobDisNA uses per-row checkboxes. Each other
     * option selects every displayed row whose matching column equals the subGlobalDisconnect
     * value, ignoring case. loadTable emits these codes as the GlobDis array, indexed 0 to 6 in
     * the order declared here.
     */
    private static final int GlobDisUN = 120;
    private static final int GlobDisUI = 130;
    private static final int GlobDisHN = 140;
    private static final int GlobDisHI = 150;
    private static final int GlobDisSesT = 160;
    private static final int GlobDisSecT = 170;
    //Variables for filter lists
    private static Vector UserNameList = new Vector();
    /**
     * setListVectors clears and refills these lists, then sorts them, on every filter page or
     * table load. Each list holds distinct strings, except HostNameList, whose elements are
     * String[2] pairs of system name and host IP.
     */
    private static Vector UserIPList = new Vector();
    private static Vector HostNameList = new Vector();
    private static Vector HostIPList = new Vector();
    private static Vector SessionTypeList = new Vector();
    private static Vector SecurityList = new Vector();
    //Messages to client
    static final String MSG_ERROR = "erroralert";
    /**
     * The MSG_ values other than MSG_ERROR_GENERAL are script names. errorMessage and errorEnd
     * turn a name into a tag for /js/<name>.js, so MSG_ERROR loads /js/erroralert.js, and the
     * empty MSG_RESET writes no tag at all. MSG_ERROR_GENERAL is printed as plain text when a
     * template file cannot be read.
     */
    static final String MSG_ERROR_LIMIT_TIME = "errortime";
    static final String MSG_ERROR_FILE = "systemserr";
    static final String MSG_RESET = "";
    static final String MSG_SAVED = "savedalert";
	static final String MSG_ERROR_GENERAL = "HTML file not found on server";
 
	/**
	 * Both paths are relative to the process working directory. getBuildVer reads the build= entry
	 * from each, and loadSysSum shows the two results as the client versions.
	 */
	static final String BUILD_FILE = "./applet_ver.js"; 
	static final String J11_BUILD_FILE = "./old_applet_ver.js"; 
	static final String BUILD_TXT = "build=";
    /**
     * Maps a request ID string to a PersistentDataHost. InitHCurrentObjects adds entries. A Back
     * request (-1) and the error paths called with bRem true remove the entry for the request's
     * ID.
     */
    private Hashtable HCurrentObjects;
	/**
	 * Set in init from the operating system name and version; CleanUp reads it to decide whether
	 * to pause before closing the response writer.
	 */
	static boolean bWin95 = false;
	
	/**
	 * Filled by setSummery during init and read by loadSysSum, so the summary page shows the
	 * values taken when the servlet was initialised, not current ones.
	 */
	JadSum summery = new JadSum();
    /**
     * Copied from the HttpServletConfig in init. It is shown as the proxy status row on the
     * summary page and written as the ProxyStatus script variable of the session table.
     */
    boolean ProxyStatus = false;
    JTNServerMonitor monitor;
	
	// this vector holds all connections that are currently displayed .
	// it could be smaller then the connection Vector if a certain filter is applied.
	private static Vector connectionV = new Vector();
    /**
     * Requires the ServletConfig to be an HttpServletConfig, because it is cast to read the
     * monitor, the proxy status and the HTTP summary; any other config type throws
     * ClassCastException here. monitor must be assigned before setSummery runs, since setSummery
     * asks it for the proxy summary.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        monitor = ((HttpServletConfig)config).getMonitor();
        ProxyStatus = ((HttpServletConfig)config).getProxyStatus();
        HCurrentObjects = new Hashtable();
        
        String sName = System.getProperty("os.name");
        String sVersion = System.getProperty("os.version");
        // Matches any os.name containing 95, or an os.name containing NT whose version contains
        // 5.0. For example, os.name Windows NT with os.version 5.0 sets the flag, and version 4.0
        // does not.
        if(sName.indexOf("95") >= 0 || (sName.indexOf("NT") >= 0 && sVersion.indexOf("5.0") >= 0)) {
        	bWin95 = true; 
        }
        
        summery = setSummery(summery, config);
	} // method init

	/**
	 * Ends a response: flushes the writer, waits one second when bWin95 is set, then closes it.
	 * Each page builder calls this last, so nothing may be written to the same writer afterwards.
	 * A null writer is ignored.
	 */
	private void CleanUp(PrintWriter out)
	{
		if(out != null) {
			out.flush();
			if(bWin95) {
				//On these platforms wait a moment before closing the stream.
				try { Thread.sleep(1000); } catch (Exception e) {System.out.println("going into CleanUp - catch");}
			}
			out.close();
			out = null;
		}
	}

    // escapes a value for use inside a quoted JavaScript string
    private static String escapeJs(String s)
    {
        // A null value comes back as null, which string concatenation then prints as the four
        // letters null. Each character is copied or replaced on its own, so nothing is escaped
        // twice. For example, O'Brien becomes O\'Brien and a<b> becomes a\x3cb\x3e.
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                // Angle brackets are written as hexadecimal escapes so that a value can never put
                // the text </script> inside the inline script block that callers write it into.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // escapes a value for use as HTML text or a quoted attribute value
    static String escapeHtml(String s)
    {
        // Used for option text and attribute values on the filter page. Each character is handled
        // once, so an ampersand in the input is never escaped twice; for example, Tom & "Jo"
        // becomes Tom &amp; &quot;Jo&quot;.
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Every form this servlet writes uses METHOD get, so all of its own requests enter here and
     * are handled by doPost.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            doPost(req,res);
    }
	/**
	 * Stores a new PersistentDataHost, stamped with the current time in milliseconds, under
	 * IDstring, and returns it. Any earlier entry for the same ID is replaced.
	 */
	private PersistentDataHost InitHCurrentObjects(JTNSystemData SystemData, String IDstring)
	{
		long lTimeOfLastReceive = System.currentTimeMillis();
		PersistentDataHost PersData = new PersistentDataHost(SystemData,lTimeOfLastReceive);
		HCurrentObjects.put(IDstring,PersData);
		return PersData;
	}
    /**
     * Synchronized, so requests to one servlet instance pass through the dispatch one after
     * another while they rebuild connectionV and the filter lists. The first try block validates
     * the request. A missing parameter makes getParameterValues return null, and the resulting
     * exception, like a non-numeric action, produces the generic error page instead of a result
     * page.
     */
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String IDstring="";
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
		String actName=null;

		// These defaults are kept for a Back request (-1): sort by user name (10), every filter
		// All, and a session name of *, which means no name filter.
		int Sort = 10;
        // filterBy positions are 0 user name, 1 user IP, 2 system name, 3 host IP, 4 session type,
        // 5 session name pattern and 6 security label. Position 3 is never read from the request,
        // so it stays All.
        String[] filterBy = {"All", "All", "All", "All", "All", "*", "All"};
        String autoRef="0";
        Hashtable sessionsTable = monitor.getSessions();
        //Extract name of action to be performed and a request ID number
        try
        {
            // Both parameters must be present. A missing one throws, and the catch below removes
            // any entry for the ID read so far and writes the error page.
            actName = request.getParameterValues("txtAction")[0];
            IDstring = request.getParameterValues("hdnID")[0];
            // An empty ID is rejected before anything is removed from HCurrentObjects.
            if (IDstring.equals(""))
            {
                errorProcessing(out, IDstring, false, MSG_ERROR);
                return;
            }
            // -1 is the Back action. It drops the stored entry for this ID and continues as LOAD
            // with the default sort, without reading Sort or any filter parameter.
            if (actName.equals("-1"))
            {
                if (IDstring.equals(""))
                {
                    errorProcessing(out, IDstring, false, MSG_ERROR);
                    return;
                }
                actName = "0";
                HCurrentObjects.remove(IDstring);
                actName = "0";
                Sort = SUserName;
            }
            else
            {
                if (actName == null)
                {
                    errorProcessing(out, IDstring, true, MSG_ERROR);
                    return;
                }
                //Get Sort and filterBy values
                if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SUserName)))
                    Sort = SUserName;
                // Sort is compared with each flag in turn. The flags are distinct, so at most one
                // test matches, and an unrecognised value leaves the default of 10. A missing Sort
                // parameter throws instead and reaches the catch below.
                if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SUserIP)))
                    Sort = SUserIP;
                if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SSysName)))
                    Sort = SSysName;
                if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SSysIP)))
                    Sort = SSysIP;
                if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SSessionName)))
                    Sort = SSessionName;
                if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SSessionType)))
                    Sort = SSessionType;
				if (request.getParameterValues("Sort")[0].equalsIgnoreCase(Integer.toString(SSecurityT)))
                    Sort = SSecurityT;

                // Every filter field the table form sends, except position 3, must be present or
                // the request fails. The filter page supplies all six, including a free-text
                // session name field whose initial value is *.
                filterBy[0] = request.getParameterValues("filterBy0")[0];
                filterBy[1] = request.getParameterValues("filterBy1")[0];
                filterBy[2] = request.getParameterValues("filterBy2")[0];
                filterBy[4] = request.getParameterValues("filterBy4")[0];
                filterBy[5] = request.getParameterValues("filterBy5")[0];
                filterBy[6] = request.getParameterValues("filterBy6")[0];
            }
            // Parsed here only so that a non-numeric action fails inside this try block and gets
            // the error page; the switch below parses it again.
            Integer.parseInt(actName);
        }
        catch (Exception e)
        {
            errorProcessing(out, IDstring, true, MSG_ERROR);
            return;
        }

        //Check action requested, and call appropriate private procedure.
        switch (Integer.parseInt(actName))
        {
            // Filter page. If building it throws, the catch uses errorEnd, which allows for a page
            // that is already partly written, and removes the stored entry for this ID.
            case LOAD:
                try
                {
                    System.out.println("MonitorServlet doPost() case MonitorServlet.LOAD");
                    actName = "FilteringTable";
                    loadFilter(out, IDstring,sessionsTable);
                }
                catch (Exception e)
                {
                    errorEnd(out, IDstring, true, MSG_ERROR);
                    return;
                }
                break;
            // Session table. autoRef is optional and falls back to 0; loadTable writes it into the
            // page only if it consists of digits.
            case CREATE:
                try{
                    try
                    {
                        autoRef = request.getParameterValues("autoRef")[0];
                    }
                    catch(Exception e)
                    {
                        autoRef = "0";
                    }
                    System.out.println("MonitorServlet doPost() case MonitorServlet.CREATE");
                    actName = "ServerMonitor";
                    loadTable(out, Sort, filterBy, IDstring,sessionsTable,autoRef);
                }
                catch (Exception e)
                {
                    errorEnd(out,IDstring,true,MSG_ERROR);
                    return;
                }
            	break;
            // Disconnect. The rows it can select come from connectionV, which holds the rows of
            // the most recent loadTable, so this action works on what an earlier table showed
            // rather than on a fresh query. autoRef is not read here and stays 0 for the reloaded
            // table.
            case DISCONNECT:
				System.out.println("MonitorServlet doPost() case DISCONNECT");
                // An option number not matched by any case leaves disconnectV empty, so nothing is
                // removed and the table is simply reloaded.
                actName = request.getParameterValues("disconnectOption")[0];
                // Collects thread names, column 7 of each selected row; these are the keys passed
                // to monitor.removeSessions.
                Vector disconnectV = new Vector(2,2);
                String sdTemp[] = new String[8];
                switch (Integer.parseInt(actName))
                {
                    // Checkbox mode: a row is selected when the request has a field named hdndis
                    // followed by the row's thread name, with the value 1. For a row without such
                    // a field the lookup throws inside the inner try and the row is skipped, so
                    // unchecked or absent rows are ignored.
                    case GlobDisNA :
                        try
                        {
                            Enumeration e1 = connectionV.elements();
                            while (e1.hasMoreElements())
                            {
                                sdTemp = (String[]) e1.nextElement();
                                try
                                {
                                    if (request.getParameterValues("hdndis" + sdTemp[7])[0].equalsIgnoreCase("1"))
                                        disconnectV.addElement(sdTemp[7]);
                                }
                                catch (Exception e)
                                {
                                }

                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    // User name mode selects every displayed row whose column 0 equals
                    // subGlobalDisconnect, ignoring case. If that parameter is missing, the first
                    // comparison throws and the outer catch leaves disconnectV empty, so nothing
                    // is disconnected.
                    case GlobDisUN:
                        try
                        {
                            Enumeration e2 = connectionV.elements();
                            while (e2.hasMoreElements())
                            {
                                sdTemp = (String[]) e2.nextElement();
                                if (sdTemp[0].equalsIgnoreCase(request.getParameterValues("subGlobalDisconnect")[0]))
                                    disconnectV.addElement(sdTemp[7]);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    // User IP mode compares column 1 in the same way.
                    case GlobDisUI:
                        try
                        {
                            Enumeration e4 = connectionV.elements();
                            while (e4.hasMoreElements())
                            {
                                sdTemp = (String[]) e4.nextElement();
                                if (sdTemp[1].equalsIgnoreCase(request.getParameterValues("subGlobalDisconnect")[0]))
                                    disconnectV.addElement(sdTemp[7]);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    // System name mode compares column 2.
                    case GlobDisHN:
                        try
                        {
                            Enumeration e6 = connectionV.elements();
                            while (e6.hasMoreElements())
                            {
                                sdTemp = (String[]) e6.nextElement();
                                if (sdTemp[2].equalsIgnoreCase(request.getParameterValues("subGlobalDisconnect")[0]))
                                    disconnectV.addElement(sdTemp[7]);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    // Host IP mode compares column 3.
                    case GlobDisHI:
                        try
                        {
                            Enumeration e8 = connectionV.elements();
                            while (e8.hasMoreElements())
                            {
                                sdTemp = (String[]) e8.nextElement();
                                if (sdTemp[3].equalsIgnoreCase(request.getParameterValues("subGlobalDisconnect")[0]))
                                    disconnectV.addElement(sdTemp[7]);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    // Session type mode compares column 4.
                    case GlobDisSesT:

                        try
                        {
                            Enumeration e10 = connectionV.elements();
                            while (e10.hasMoreElements())
                            {
                                sdTemp = (String[]) e10.nextElement();
                                if (sdTemp[4].equalsIgnoreCase(request.getParameterValues("subGlobalDisconnect")[0]))
                                    disconnectV.addElement(sdTemp[7]);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        break;
					// Security mode compares column 6, which holds the display label (SSL secured,
					// Not secured or SSL status NA), not the raw SSL status.
					case GlobDisSecT:
						try
						{
							Enumeration e10 = connectionV.elements();
							while (e10.hasMoreElements())
							{
								sdTemp = (String[]) e10.nextElement();
								if (sdTemp[6].equalsIgnoreCase(request.getParameterValues("subGlobalDisconnect")[0]))
									disconnectV.addElement(sdTemp[7]);
							}
						}
						catch (Exception e)
						{
						}
						break;
					default:
                            }
                // The monitor is not called at all when no row was selected.
                if (!disconnectV.isEmpty()) {
                	monitor.removeSessions(disconnectV);
				}

				try
				{
					// Rebuilds the table with this request's sort and filters, using the
					// sessionsTable reference taken at the start of doPost.
					loadTable(out, Sort, filterBy, IDstring,sessionsTable,autoRef);
				}
				catch (Exception e)
				{
					errorEnd(out,IDstring,true,MSG_ERROR);
					return;
				} 
            	break;
            // Configuration summary page. The stored ID entry is removed only if building the page
            // throws.
            case SYSSUM:
            	try
				{
					System.out.println("MonitorServlet doPost() case MonitorServlet.SYSSUM");
					actName = "SystemSummery";
					loadSysSum(out,IDstring);
				}
				catch (Exception e)
				{
					errorEnd(out,IDstring,true,MSG_ERROR);
					return;
				}
            	break;
            // Restart. The serverLoading.html page is written and the writer closed before the
            // RunServers flags change, so the response is complete before the flags are set.
            case SYS_RESTART:
				try
				{
					System.out.println("MonitorServlet doPost() case SYS_RESTART");
					actName = "FilteringTable";
					loadPage(out, IDstring, "serverLoading.html");
					
					// Static fields of RunServers. This request only sets them and returns; it
					// does not wait for them to be acted on.
					RunServers.bRun = false;
					RunServers.bRestartService = true;
					
					IDstring = null;
				}
				catch (Exception e)
				{
					errorEnd(out,IDstring,true,MSG_ERROR);
					return;
				}
            	break;
            // Stop follows the same order as restart: it writes serverStopped.html, then clears
            // bRun and sets bStop.
            case SYS_STOP:
				try
				{
					System.out.println("MonitorServlet doPost() case SYS_STOP");
					actName = "FilteringTable";
					loadPage(out, IDstring, "serverStopped.html");
					
					RunServers.bRun = false;
					RunServers.bStop = true;
				}
				catch (Exception e)
				{
					errorEnd(out,IDstring,true,MSG_ERROR);
					return;
				}
            	break;
            // Archived log list page; a failure removes the stored entry and writes the error end.
            case LOAD_OLD_LOGS_LIST:
            	try {
            		System.out.println("MonitorServlet doPost() case LOAD_OLD_LOGS_LIST");
            		actName = "LoadOldLogsList";
            		loadOldLogList(out,IDstring);
            	} catch(Exception e) {
                    errorEnd(out,IDstring,true,MSG_ERROR);          
                    return;
            	}
            	break;
				
			// Help request log page, with the same error handling as the other pages.
			case SHOW_HELP_REQUESTS:
				try {
					System.out.println("MonitorServlet doPost() case SHOW_HELP_REQUESTS");
					showHelpRequests(out, IDstring);
				} catch(Exception e) {
					errorEnd(out,IDstring,true,MSG_ERROR);                    
					return;                    
				}              	
				break;
            // Any other action number builds the session table the same way CREATE does, with
            // autoRef read if present.
            default:
                //Try to continue operation - Load Table from ID and parameters
                try
                {
                    try
                    {
                        System.out.println("MonitorServlet doPost() default");
                        autoRef = request.getParameterValues("autoRef")[0];
                    }
                    catch(Exception e)
                    {
                        autoRef = "0";
                    }
                    actName = "ServerMonitor";
                    loadTable(out, Sort, filterBy, IDstring,sessionsTable,autoRef);
                }
                catch (Exception e)
                {
                    errorEnd(out,IDstring,true,MSG_ERROR);
                    return;
                }
                break;
        }
    }

    //************************************

    private void errorProcessing(PrintWriter out, String curIDTime, boolean bRem, String sErr)
    {
        // Error for a request whose output has not started. It drops the stored entry for the ID
        // when bRem is set, then writes a complete error page. An empty ID with bRem true removes
        // whatever is stored under the empty key.
        if (bRem)
        {
            HCurrentObjects.remove(curIDTime);
        }
        errorMessage(out, sErr);
    }

	/**
	 * Writes a whole error page: a head with a title, a script tag for the named script when the
	 * name is not empty, then the lines of the image template from the htmc folder, and finally
	 * closes the writer. If the template cannot be read, MSG_ERROR_GENERAL goes to the page and to
	 * standard output instead.
	 */
	public void errorMessage(PrintWriter out, String jsFileName)
	{  
		out.println("<html> <head><title>Server Monitor</title>");
		
	    if(!jsFileName.equals("")){
		    out.println("<script src=\"/js/" + jsFileName + ".js\"></script>");
		}
	    // File.separator keeps the relative path correct on every platform; the path is resolved
	    // against the working directory.
	    String file = "htmc" + File.separator + "BOSImage.htmc";
		try
		{
			String line;
			ReadHtmlFile jtnfile = new ReadHtmlFile(file);

			for (int iRc=0; iRc < jtnfile.getNumLines();iRc++)
			{   line = jtnfile.getString(iRc);
				out.println(line);
			}
		}
		catch (Exception e)
		{
			out.println(MSG_ERROR_GENERAL);
			System.out.println(file + " " + MSG_ERROR_GENERAL);                        
		}
		CleanUp(out);
	}
 
	/**
	 * Returns the text after the first build= in the file, minus the line's last character, or
	 * 0.000 if the file is missing, unreadable or has no such line. For example, a line
	 * build=3.14; gives 3.14. The last character is always dropped, so the entry is expected to
	 * end with one terminator character.
	 */
	String getBuildVer(String sVerFile) {
        String sBuild = "0.000";
		
        String tmpLine = null;
        FileInputStream verFile = null;
        InputStreamReader reader = null;
        BufferedReader buff = null;
        boolean go = true;
		
        try{
            // Read the version file until the build entry is found
			verFile = new FileInputStream(sVerFile);
			reader = new InputStreamReader(verFile);
			buff = new BufferedReader(reader);
			
            // readLine runs before go is tested, so after a match one more line is read and
            // discarded before the loop stops. Only the first matching line counts.
            while (((tmpLine = buff.readLine ()) != null) && go){
				if(tmpLine.indexOf (BUILD_TXT) >= 0)
                {
					go = false;
					// If build= ends the line, the start index lies past the end index and
					// substring throws, which the catch turns into 0.000.
					sBuild = tmpLine.substring(tmpLine.indexOf(BUILD_TXT) + BUILD_TXT.length(), tmpLine.length() - 1 );
				}
            }
        
            // Close the input stream
            buff.close ();
			reader.close();
            verFile.close ();
        }
		catch (Exception e)
        {
            // Any failure, including a missing file, resets the result and prints the stack trace.
            sBuild = "0.000";
            e.printStackTrace();
        }
		return sBuild;		
	}
	
	/**
	 * Loads Plugins/JPC.JTN, relative to the working directory, as a Properties file. If the file
	 * is absent, the returned Properties is empty. If loading fails, it holds whatever was read
	 * before the failure. Callers substitute defaults for missing keys.
	 */
	private Properties getSpoolerProp() {
		File fJPC = new File("Plugins/JPC.JTN");
		Properties pjpcCfg = new Properties();
                
		if(fJPC.exists()) {
			try {
				// create a jpc configuration properties object
				FileInputStream jpcInputStream = new FileInputStream(fJPC);
				pjpcCfg.load(jpcInputStream);
				jpcInputStream.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
  		}
        return pjpcCfg;  
    }      
     
  /**
   * Builds the configuration summary page. The build files and the properties file are read on
   * every request. The rest comes from summery, which is fixed at init, and from the license
   * checker and monitor at call time.
   */
  private void loadSysSum(PrintWriter out, String IDstring)
    {
        String s_build = getBuildVer(BUILD_FILE);
        String sJ11appletver = getBuildVer(J11_BUILD_FILE);
		
		Properties pJPC = getSpoolerProp();
		// A missing or empty version or name shows as None.
		String sSpoolerVer = pJPC.getProperty("CurrJPCVer");
		if(sSpoolerVer == null || sSpoolerVer.length() == 0)
			sSpoolerVer = "None";
			
		String sServerName = pJPC.getProperty("CompanyName");		
		if(sServerName == null || sServerName.length() == 0)
			sServerName = "None";
		
        //Print HTML header - set nID to server thread ID.
        out.println("<HTML><HEAD><TITLE> BOSaNOVA Web Server active configuration </TITLE>"+"<base target=\"main\">" +
                "<script language=\"Javascript\">");
        // The ID comes straight from the request's hdnID parameter and is placed inside a quoted
        // script string, so it goes through escapeJs.
        out.println("\nvar nID = \"" + escapeJs(IDstring) + "\"");
        out.println("/************************************/ ");
        out.println("function init()");
        // On load, the page copies nID into the hidden hdnID field, so the Back button's request
        // carries the same ID.
        out.println("{\ndocument.form.hdnID.value = nID;" + "\n}");
        out.println("/************************************/" + "\n" + "</script>" +
                "</head>");
        out.println("<BODY background=../images/bkgd.JPEG onLoad=\"init()\">");
        out.println("<div align=\"left\"><form METHOD=\"get\" action=\"/servlet/servermonitor\" name=\"form\"><table  border=\"0\" width=\"80%\">");
        out.println("<tr><td align=\"center\"><img src=\"/images/Jadcurrentconf.gif\" width=\"375\" height=\"39\" border=\"0\" ></td></tr>");
        out.println("<tr><td  align=\"center\" valign=\"top\"><hr align=\"center\" width=\"166\" style=\"color: rgb(255,255,255)\"></td></tr>");
        out.println("</table></div>");

        //General
        out.println("<table width=\"80%\" border=\"0\" align=\"center\">");
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\"> ");
        out.println("<tr align=\"left\"><td width=\"50%\"><h3>General</h3></td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Server name:</td><td width=\"50%\">"+ sServerName +"</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Platform:</td><td width=\"50%\">" + summery.get_platform() + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Active Certificate:</td><td width=\"50%\">" + summery.get_activeCert() + "</td></tr>");
        out.println("</table></td></tr>" +
                "</table></td></tr>");

        //Versions
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\"> ");
        out.println("<tr align=\"left\"><td width=\"50%\"><h3>Versions</h3></td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Server:</td><td width=\"50%\">" + summery.get_Proxy_Version() + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">J2SE Client:</td><td width=\"50%\">" + s_build + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Java 1.1 Client:</td><td width=\"50%\">"+sJ11appletver+"</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Spooler:</td><td width=\"50%\">" + sSpoolerVer + "</td></tr>");
        out.println("</table></td></tr>" +
                "</table></td></tr>");
		
        //HTTP
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr align=\"left\"><td width=\"50%\"><h3>HTTP Server Configuration</h3></td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Port:</td><td width=\"50%\">" + summery.get_HTTP_Non_Secure_Port() + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">SSL port:</td><td width=\"50%\">" + summery.get_HTTP_SSL_Port() + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">SSL with user certificate port:</td><td width=\"50%\">" + summery.get_HTTP_User_Cer_SSL_Port() + "</td></tr>");
        // Divided by 1024 to match the KB label.
        out.println("<tr align=\"left\"><td width=\"50%\">Log file size (KB):</td><td width=\"50%\">" + summery.get_HTTP_Log_Size()/1024 + "</td></tr>");
  		// The same disk space value is labelled as a maximum percentage when Useful.is400_OS() is
  		// true and as minimum free megabytes otherwise; only the label changes.
  		if(Useful.is400_OS()) 
			out.println("<tr align=\"left\"><td width=\"50%\">Maximum % ASP used:</td><td width=\"50%\">" + summery.get_Disk_Space_Limit() + "</td></tr>");
		else
			out.println("<tr align=\"left\"><td width=\"50%\">Minimum free disk space (MB):</td><td width=\"50%\">" + summery.get_Disk_Space_Limit() + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Encoding:</td><td width=\"50%\">" + summery.get_Encoding() + "</td></tr>");
        out.println("</table></td></tr>" +
                "</table></td></tr>");

        //Proxy
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr align=\"left\"><td width=\"50%\"><h3>Proxy Server Configuration</h3></td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Port:</td><td width=\"50%\">" + summery.get_Proxy_Non_Secure_Port() + "</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">SSL Port:</td><td width=\"50%\">" + summery.get_Proxy_SSL_Port() + "</td></tr>");
        // The keep-alive, timeout and reconnect values are divided by 1000 to match the Seconds
        // label, which assumes they are stored in milliseconds.
        out.println("<tr align=\"left\"><td width=\"50%\">Keep alive interval time:</td><td width=\"50%\">" + summery.get_Proxy_Keep_Alive()/1000 + " Seconds</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Connection timeout:</td><td width=\"50%\">" + summery.get_Proxy_Client_Timeout()/1000 + " Seconds</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Auto-reconnect timeout:</td><td width=\"50%\">" + summery.get_Proxy_Reconnect_Time()/1000 + " Seconds</td></tr>");
        out.println("<tr align=\"left\"><td width=\"50%\">Log file size (KB):</td><td width=\"50%\">" + summery.get_Proxy_Log_Size()/1024 + "</td></tr>");
        // ProxyStatus was read in init, so this row reports the status at that time.
        if(ProxyStatus)
          out.println("<tr align=\"left\"><td width=\"50%\">Current Status:</td><td width=\"50%\">OK</td></tr>");
        else
          out.println("<tr align=\"left\"><td width=\"50%\">Current Status:</td><td width=\"50%\"><blink><font color=\"#FF0000\">Not Active</blink></font></td></tr>");
        out.println("</table></td></tr>" +
                "</table></td></tr>");
		
		// A new license checker is created for each summary request and queried for client types
		// 0, 1 and 2 below.
		LChecker lcChecker = new LChecker();
   
        //License
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr align=\"left\"><td colspan=2><h3>Server License Configuration</h3></td></tr>");
		int iUserNum;
		String sUserNum;
		String sTmp;
		int iClientType;
		// Three client types, 0 to 2, each indexing LRegFile.MODULE_NAME for its row label.
		for(iClientType = 0; iClientType < 3; iClientType++) {
			if(lcChecker.isProcessorGroup(iClientType)) {
				sUserNum = "Processor group license";
			} else {
				// A processor group license takes precedence. Otherwise a count of 9999 or more
				// shows Unlimited, 0 shows the text returned by checkModueLicense for that type,
				// and any other count n shows n users, for example 25 users.
				if((iUserNum = lcChecker.getNOF(iClientType)) >= 9999) {
					sUserNum = new String("Unlimited");
				} else if(iUserNum == 0) {
					sUserNum = lcChecker.checkModueLicense(6, iClientType);
				} else {
					sUserNum = iUserNum+" users";
				}
			}
        		
	        out.println("<tr align=\"left\"><td width=\"50%\">" + LRegFile.MODULE_NAME[iClientType] + ":</td><td width=\"50%\">" + sUserNum + "</td></tr>");
		}

        // The machine ID row is written only when the monitor returns a non-null value.
        sTmp = monitor.getMachineID();
		if(sTmp != null)
			out.println("<tr align=\"left\"><td width=\"50%\">Server Machine ID:</td><td width=\"50%\">" + sTmp + "</td></tr>");

        out.println("</table></td></tr></table></td></tr></table><p>&nbsp;</p>");

            //back button - these lines of code are used by all of the BACK buttons.
        out.println("<table width=\"100%\" border=\"0\">");
        // hdnID starts at 0 and is replaced by nID in init; txtAction stays empty until the Back
        // button sets it.
        out.println("<tr><td align=\"CENTER\" valign=\"top\"><input TYPE=\"hidden\" NAME=\"hdnID\" VALUE=\"0\"><input type=\"hidden\" name=\"txtAction\" size=\"20\"></td></tr>");
        // Back submits -1, which doPost turns into a return to the filter page.
        out.println("<tr><td align=\"CENTER\" valign=\"top\"><input type=\"button\" name=\"back\" value=\"  << Back  \" onClick=\"this.form.txtAction.value = -1; this.form.submit();\" style=\"background-color: rgb(183,171,220); font-family: Times New Roman\"></td></tr>");
        out.println("</table>" +
                "</form></BODY>" +
                "</HTML>");
        CleanUp(out);
    }
    
    /**
     * Returns the names in sFileList that contain sLogName after position 0, ordered by the date
     * parsed from their first 18 characters, earliest first. A name that is too short, or whose
     * prefix does not parse, prints a stack trace and is left out.
     */
    private Vector sortLogs(String[] sFileList, String sLogName) {
    	Vector vReturn = new Vector();
    	int i;
    	for(i = 0; i < sFileList.length; i++) {
    		// indexOf must be greater than 0, so a name that begins with sLogName is skipped; the
    		// date prefix is expected in front of it.
    		if(sFileList[i].indexOf(sLogName) > 0) {
    			try {
    				// Log.archeiveFormatter is shared, so each parse is done while holding the
    				// Log.class lock.
    				Date dCreated; synchronized (Log.class) { dCreated = Log.archeiveFormatter.parse(sFileList[i].substring(0, 18)); }
    				int j;
    				// Insertion step: the new name goes before the first kept name with a strictly
    				// later date, so names with equal dates keep their listing order. Kept names
    				// are parsed again on each comparison. For example, dates 3, 1, 2 arriving in
    				// that order come out as 1, 2, 3.
    				for(j = 0; j < vReturn.size(); j++) {
    					Date dCompareDate; synchronized (Log.class) { dCompareDate = Log.archeiveFormatter.parse(((String)vReturn.elementAt(j)).substring(0, 18)); } 
    					if(dCompareDate.after(dCreated)) {
    						vReturn.insertElementAt(sFileList[i],j);
    						break;
    					}
    				}
    				// No later date was found, so the name goes at the end.
    				if(j >= vReturn.size()) {
    					vReturn.addElement(sFileList[i]);
    				}
    			} catch(Exception e) {
    				e.printStackTrace();
    			}		
    		}
    	}
    	
    	return vReturn;
    } // method sortLogs
	
	/**
	 * Builds the help request page from JTNServerMonitor.HELP_REQ_LOG_FILE_NAME, with one row per
	 * logged entry. Each address is shown as a link that calls copy2clipboard with that address.
	 */
	private void showHelpRequests(PrintWriter out, String IDstring) {
        //Print HTML header - set nID to server thread ID.
		out.println("<HTML><HEAD><TITLE> Help requests </TITLE>"+"<base target=\"main\">" +
					"<script language=\"Javascript\">");
		
        out.println("\nvar nID = \"" + escapeJs(IDstring) + "\"");
		
        out.println("/************************************/ ");
        out.println("function init()");
        out.println("{\ndocument.form.hdnID.value = nID;" + "\n}");
		
		//load copy2Clipboard function
        String line;
        // The copy2clipboard template is written inside the open script block, before the block is
        // closed.
        String	file = "htmc" + File.separator + "copy2clipboard" +".htmc";
        try
        {
            ReadHtmlFile jtnfile = new ReadHtmlFile(file);

            for(int iRc=0; iRc < jtnfile.getNumLines(); iRc++)
            {   line = jtnfile.getString(iRc);
                out.println(line);
            }
        }
        catch (Exception e)
        {
            out.println(MSG_ERROR_GENERAL);
            System.out.println(file + " " + MSG_ERROR_GENERAL);                        
        }		
		
		out.println("/************************************/" +
					"\n" + "</script>" + "</head>");
		
        out.println("<BODY background=../images/bkgd.JPEG onLoad=\"init()\">");
		
        out.println("<div align=\"left\"><form METHOD=\"get\" action=\"/servlet/servermonitor\" name=\"form\"><table  border=\"0\" width=\"80%\">");
		
        out.println("<tr>" + "<td align=\"CENTER\" valign=\"top\"><h3>Help requests</h3></td>" + "</tr>");	
			
        out.println("<tr><td><table width=\"100%\" border=\"0\" borderColor=thistle  borderColorLight=white>");

		File fHelpLog = new File(JTNServerMonitor.HELP_REQ_LOG_FILE_NAME);
		if (fHelpLog.exists()) {
			out.println("<tr align=\"left\"><td width=\"50%\"><h3>Latest Help requests</h3></tr>");	  
			out.println("<tr align=\"left\"><td width=\"50%\">click the IP address to copy</td></tr>");	  
			out.println("<tr align=\"left\"><td></td></tr>");	  
			
			FileInputStream helpRequestsLogFile = null;
			try {
				helpRequestsLogFile = new FileInputStream(JTNServerMonitor.HELP_REQ_LOG_FILE_NAME);
				InputStreamReader reader = new InputStreamReader(helpRequestsLogFile);
				BufferedReader buff = new BufferedReader(reader);
				String tmpLine;
				
				while ((tmpLine = buff.readLine ()) != null) {
					// Entries are separated by < and > characters, so one line may hold several
					// entries, and the brackets never reach the output.
					StringTokenizer strtok= new StringTokenizer(tmpLine, "<>");
					
					while (strtok.hasMoreTokens()) {
						String sIP = strtok.nextToken();
						// Tokens of 21 characters or fewer are skipped because they cannot hold
						// the time plus an address. For a 30-character token, characters 0 to 20
						// are shown as the time, character 21 is dropped as the separator, and
						// characters 22 to 29 become the address.
						if(sIP.length() < 22) {
							continue;
						}
						
						// the first 21 characters are the logged date and time, the address follows the separator
						out.println("<tr align=\"left\"><td width=\"100%\">" + sIP.substring(0, 21) + "&nbsp;&nbsp;<A HREF=# onClick=\"copy2clipboard('" + sIP.substring(22) + "')\">" + sIP.substring(22) + "</A></td></tr>");
					}
				}			
				buff.close ();
				reader.close();
				helpRequestsLogFile.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// If reading fails part way, the closes at the end of the try body are skipped, so
				// the stream is closed again here.
				if (helpRequestsLogFile != null) {
					try { helpRequestsLogFile.close(); } catch (IOException ioe) {}
				}
			}
		}  else {
			out.println("<tr align=\"left\"><td width=\"50%\"><h3>No help requests were logged</h3></td></tr>");
		}
		
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("</table></td></tr></table></td></tr>");

            //back button - these lines of code are used by all of the BACK buttons.
        out.println("<tr>" +
                    "<td align=\"CENTER\" valign=\"top\">" +
                    "<input TYPE=\"hidden\" NAME=\"hdnID\" VALUE=\"0\">" +
                    "<input type=\"hidden\" name=\"txtAction\" size=\"20\">" +                    "</td></tr>");

        out.println("<tr>" +
                    "<td align=\"CENTER\" valign=\"top\"><input type=\"button\" name=\"back\" value=\"  << Back  \" onClick=\"this.form.txtAction.value = -1; this.form.submit();\" style=\"background-color: rgb(183,171,220); font-family: Times New Roman\">" +                    "</td></tr>");
        out.println("</table>" +
                    "</form></BODY>" +
                    "</HTML>");
		
        CleanUp(out);		
	}
	
	
	/**
	 * Lists archived logs from Log.sArchivePath as links, proxy logs first and then HTTP logs,
	 * each group in date order from sortLogs. If the archive folder is missing, or the path is a
	 * plain file, the method only logs to standard output and the list stays empty.
	 */
	private void loadOldLogList(PrintWriter out, String IDstring) {
        //Print HTML header - set nID to server thread ID.
		out.println("<HTML><HEAD><TITLE> Logs Archive </TITLE>"+"<base target=\"main\">" +
					"<script language=\"Javascript\">");
		
        out.println("\nvar nID = \"" + escapeJs(IDstring) + "\"");
		
        out.println("/************************************/ ");
        out.println("function init()");
        out.println("{\ndocument.form.hdnID.value = nID;" + "\n}");
		
		out.println("/************************************/" +
					"\n" + "</script>" + "</head>");
		
        out.println("<BODY background=../images/bkgd.JPEG onLoad=\"init()\">");
		
        out.println("<div align=\"left\"><form METHOD=\"get\" action=\"/servlet/servermonitor\" name=\"form\"><table  border=\"0\" width=\"80%\">");
		
        out.println("<tr>" + "<td align=\"CENTER\" valign=\"top\"><h3>Logs Archive</h3></td>" + "</tr>");	
			
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");

		int i;
		String[] sFileList;
		File fArciveDir = new File(Log.sArchivePath);
		if(!fArciveDir.exists()) {
			System.out.println("Log.deleteOldest: " + Log.sArchivePath + " not found");
		} else if(fArciveDir.isDirectory()) {
			sFileList = fArciveDir.list();
			// Both groups are filtered from the same directory listing, so a name containing both
			// proxylog and httplog after position 0 appears in each.
			Vector vProxyLogs = sortLogs(sFileList, "proxylog");
			Vector vHttpLogs = sortLogs(sFileList, "httplog");
			
			// The proxy heading appears when there are proxy logs. Archive is empty appears only
			// when both groups are empty, so an archive with only HTTP logs shows just the HTTP
			// heading.
			if(vProxyLogs.size() > 0) {
				out.println("<tr align=\"left\"><td width=\"50%\"><h3>Proxy server logs</h3></td></tr>");
			} else if(vHttpLogs.size() <= 0) {
				out.println("<tr align=\"left\"><td width=\"50%\"><h3>Archive is empty</h3></td></tr>");
			}
			
			for(i = 0; i < vProxyLogs.size(); i++) {
				// Each link is built from .., the archive path and the file name, joined with
				// backslashes, and opens in a new window.
				out.println("<tr><td><a href=\"..\\"+Log.sArchivePath + "\\" + (String)vProxyLogs.elementAt(i)+"\" TARGET=\"_blank\">" + (String)vProxyLogs.elementAt(i) + "</a></td></tr>");	
			}
			out.println("<tr><td>&nbsp</td></tr>");
			
			if(vHttpLogs.size() > 0) {
				out.println("<tr align=\"left\"><td width=\"50%\"><h3>HTTP server logs</h3></td></tr>");
			}
			
			for(i = 0; i < vHttpLogs.size(); i++) {
				out.println("<tr><td><a href=\"..\\"+Log.sArchivePath + "\\" + (String)vHttpLogs.elementAt(i)+"\" TARGET=\"_blank\">" + (String)vHttpLogs.elementAt(i) + "</a></td></tr>");	
			}
		} else {
			System.out.println("Log.deleteOldest: " + Log.sArchivePath + " not directory");
		}
		
		
		 
		out.println("</table></td></tr></table></td></tr>");

            //back button - these lines of code are used by all of the BACK buttons.
        out.println("<tr>" +
                    "<td align=\"CENTER\" valign=\"top\">" +
                    "<input TYPE=\"hidden\" NAME=\"hdnID\" VALUE=\"0\">" +
                    "<input type=\"hidden\" name=\"txtAction\" size=\"20\">" +                    "</td></tr>");

        out.println("<tr>" +
                    "<td align=\"CENTER\" valign=\"top\"><input type=\"button\" name=\"back\" value=\"  << Back  \" onClick=\"this.form.txtAction.value = -1; this.form.submit();\" style=\"background-color: rgb(183,171,220); font-family: Times New Roman\">" +                    "</td></tr>");
        out.println("</table>" +
                    "</form></BODY>" +
                    "</HTML>");
		
        CleanUp(out);		
	}
	
    /**
     * Fills obj with the monitor's proxy summary, then the HTTP summary from the config, then the
     * platform text: os.name, a space and os.version, or N/A when reading those properties is not
     * permitted. Each getter returns the object that the next step continues with.
     */
    private JadSum setSummery(JadSum obj, ServletConfig config)
    {
        obj = monitor.getProxySum(obj);
        obj = ((HttpServletConfig)config).getHTTPSum(obj);
        try {
        obj.set_platform(System.getProperty("os.name") + " " + System.getProperty("os.version"));
        }
        catch(SecurityException sc) {
        obj.set_platform("N/A");
        }

        return obj;
    }


    /**
     * Copies the lines of sFile, a path relative to the working directory, to the response and
     * closes the writer. If the file cannot be read, errorEnd writes the error page and drops the
     * stored ID entry instead.
     */
    private void loadPage(PrintWriter out, String IDstring, String sFile)
    {
        try
        {
            String line;
            ReadHtmlFile jtnfile = new ReadHtmlFile(sFile);

            for (int iRc=0; iRc < jtnfile.getNumLines();iRc++)
            {   line = jtnfile.getString(iRc);
                out.println(line);
            }
        }
        catch (Exception e)
        {
            errorEnd(out,IDstring,true,MSG_ERROR);
        }
        CleanUp(out);
    }

    /**
     * Builds the filter page. Its form submits to /servlet/servermonitor with hidden txtAction,
     * hdnID and Sort fields. The buttons set txtAction to CREATE, SYSSUM, SHOW_HELP_REQUESTS or
     * LOAD_OLD_LOGS_LIST before submitting, and the restart and stop buttons set 4 or 5 after a
     * confirm dialog.
     */
    private void loadFilter(PrintWriter out, String IDstring,Hashtable sessionsTable)
    {
        // The lists are refreshed from the session table first, so the drop-downs offer only
        // values found in current sessions.
        setListVectors(sessionsTable);
        String tmpStr[] = new String[2];

        out.println("<html>" +
                    "<head>" +
                    "<title>BOSaNOVA Web Server Report</title>" +
                    "<base target=\"main\">" +
                    "<script language=\"Javascript\">" +
                    "var tb;");

        //Initial variables
        out.println("\nvar nID = \"" + escapeJs(IDstring) + "\"");
        out.println("/************************************/ ");
        out.println("function init()");
        out.println("{\ndocument.form.hdnID.value = nID;" + "\n}");

        //Request restart of the server
        out.println("/************************************/");
        // The literal 4 here and the 5 below must equal SYS_RESTART and SYS_STOP.
        out.println("function restartServer(){");
        out.println("if (confirm('Are you sure you want to restart the server?')){");
        out.println("document.form.txtAction.value = 4;");
        out.println("document.form.submit();");
        out.println("}}");
        
        //Request stop of the server
        out.println("/************************************/");
        out.println("function stopServer(){");
        out.println("if (confirm('Are you sure you want to stop the server?')){");
        out.println("document.form.txtAction.value = 5;");
        out.println("document.form.submit();");
        out.println("}}");


        out.println("/************************************/" + "</script>" +
                    "</head>");
        out.println("<BODY background=../images/bkgd.JPEG onLoad=\"init()\">");

        out.println("<div align=\"left\"><table  border=\"0\" width=\"80%\">");
        out.println("<tr><td align=\"center\"><img src=\"/images/Jadreport.gif\" width=\"248\" height=\"39\" border=\"0\" ></td></tr>");
        out.println("<tr><td  align=\"center\" valign=\"top\"><hr align=\"center\" width=\"256\" style=\"color: rgb(255,255,255)\"></td></tr>");
        out.println("</table></div>");

        out.println("<table width=\"60%\" border=\"0\" align=\"center\">");

        out.println("\n<font face=\"Times New Roman\">" +
                    "\n\t<form METHOD=\"get\" action=\"/servlet/servermonitor\" name=\"form\">" +
                    "");

        //Configuration summery
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr><td><strong>BOSaNOVA Web server configuration summary</strong></td></tr>");
        // Submits SYSSUM, which doPost answers with loadSysSum.
        out.println("<tr><td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"SysSum\" value=\"Create a Report...\" onClick=\"this.form.txtAction.value =" + SYSSUM + "; this.form.submit() \" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>");
        out.println("</table></td></tr>\n</table></td></tr>");
        
        //Restart server boxs
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr></tr>");
        out.println("<tr><td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"Restart\" value=\"Restart Server\" onClick=\"restartServer();\" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td>" );
        out.println("<td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"Stop\" value=\"Stop Server\" onClick=\"stopServer();\" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>" );
        out.println("<tr></tr>");
        
        out.println("</table></td></tr>\n</table></td></tr>");

        //Filters boxs
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr><td><strong>Session Report</strong></td></tr>");
        out.println("<tr><td>&nbsp</td></tr>");
        out.println("<tr><td><u>Report By:</u></td></tr>");
        //User Name
        out.println("<tr><td>User name:</td>" +
                "<td><p><select size=\"1\" name=\"filterBy0\" >");
        // Each select starts with All, which loadTable treats as no filter. The select names
        // filterBy0, 1, 2, 4 and 6 and the text field filterBy5 are the names doPost reads into
        // filterBy, and the hidden Sort field below starts at SUserName.
        out.println("<option selected>All</option>");

        Enumeration e = UserNameList.elements();
        while (e.hasMoreElements())
        {
            out.println("<option>" + escapeHtml((String) e.nextElement()) + "</option>");
        }
        out.println("</select></p></td></tr>");

        //User IP
        out.println("<tr><td>User IP:</td>" +
                    "<td><p><select size=\"1\" name=\"filterBy1\">");
        out.println("<option selected>All</option>");
        Enumeration e1 = UserIPList.elements();
        while (e1.hasMoreElements())
        {
            out.println("<option>" + escapeHtml((String) e1.nextElement()) + "</option>");
        }
        out.println("</select></p></td></tr>");

        //Host Name
        out.println("<tr><td>Host name:</td>" +
                    "<td><p><select size=\"1\" name=\"filterBy2\">");
        out.println("<option selected>All</option>");
        Enumeration e2 = HostNameList.elements();
        while (e2.hasMoreElements())
        {
            tmpStr = (String[]) e2.nextElement();
            // The option's value is the system name alone, so filtering matches on system name,
            // even though the option text also shows the first host IP recorded for that name.
            out.println("<option VALUE=\"" + escapeHtml(tmpStr[0]) + "\">" + escapeHtml(tmpStr[0]) + "\t On IP " + escapeHtml(tmpStr[1]) + "</option>");
        }
        out.println("</select></p></td></tr>");

        //Session Type
        out.println("<tr><td>Session type:</td>" +
                    "<td><p><select size=\"1\" name=\"filterBy4\">");
        out.println("<option selected>All</option>");
        Enumeration e4 = SessionTypeList.elements();
        while (e4.hasMoreElements())
        {
            out.println("<option>" + escapeHtml((String) e4.nextElement()) + "</option>");
        }
        out.println("</select></p></td></tr>");

        //Session Name
        out.println("<tr><td>Session name:</td>" +
                    "<td><p><input type=\"text\" name=\"filterBy5\" size=\"10\" value=\"*\"></p></td></tr>");

		//Security type
        out.println("<tr><td>Security type:</td>" +
                    "<td><p><select size=\"1\" name=\"filterBy6\"><br>");
        // The options are the security labels built by setListVectors. loadTable turns SSL secured
        // into the status SSL and any other label into noSSL before comparing.
        out.println("<option selected>All</option>");
        Enumeration e5 = SecurityList.elements();
        while (e5.hasMoreElements())
        {
            out.println("<option>" + escapeHtml((String) e5.nextElement()) + "</option>");
        }
        out.println("</select></p></td></tr>");


        //Hidden Elements
        out.println("<input type=\"hidden\" name=\"txtAction\" size=\"20\">" +
                    "<input TYPE=\"hidden\" NAME=\"hdnID\" VALUE=\"0\">" +
                    "<input TYPE=\"hidden\" NAME=\"Sort\" VALUE=" + SUserName + ">");

        //Create Table button
        out.println("<tr><td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"Create\" value=\"Create a Report...\" onClick=\"this.form.txtAction.value = " + CREATE + "; this.form.submit() \" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>");
        out.println("</table></td></tr>" );
        out.println("</table></td></tr>");
        
        
        //Reports boxs
        out.println("<tr><td><table width=\"100%\" border=\"1\" borderColor=thistle  borderColorLight=white>");
        out.println("<tr><td><table width=\"100%\" border=\"0\">");
        out.println("<tr><td><strong>Log Reports</strong></td></tr>");
        out.println("<tr><td>&nbsp</td></tr>");
        out.println("<tr><td>Current</td>");
        // The current log buttons open static pages in a new window and do not go through this
        // servlet.
        out.println("<td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"proxylog\" value=\"Proxy log...\" onClick=\"window.open ('/proxylog.html','newWin');\"\" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>");				
        out.println("<tr><td>&nbsp</td>");
        out.println("<td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"httplog\" value=\"HTTP log...\" onClick=\"window.open ('/httplog.html','newWin');\"\" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>");				
		out.println("<tr><td>&nbsp</td>");
        // Submits SHOW_HELP_REQUESTS, which doPost answers with showHelpRequests.
        out.println("<td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"HelpRequests\" value=\"Help requests...\" onClick=\"this.form.txtAction.value = " + SHOW_HELP_REQUESTS + "; this.form.submit() \" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>");
		out.println("<tr><td>&nbsp</td></tr>");
        out.println("<tr><td>Archive</td>");
        out.println("<td><input TYPE=\"button\" align=\"LEFT\" valign=\"top\" name=\"oldLogs\" value=\"View old logs...\" onClick=\"this.form.txtAction.value = " + LOAD_OLD_LOGS_LIST + "; this.form.submit() \" style=\"background-color: rgb(183,171,220); width:200; font-family: Times New Roman\" ></td></tr>");        
        out.println("</table></td></tr>" );
        out.println("</table></td></tr>");        

        // Help focuses the window held in top.helpwin when there is one; otherwise it opens the
        // help page in a small new window.
        out.println("<tr><td align=\"CENTER\" valign=\"top\"><input type=\"button\" name=\"Help\" value=\"    Help   \" onClick=\"if ( top.helpwin ) {  top.helpwin.focus();} else {  window.open ('/Help/CONF/SERVMON.htm', 'newWin','scrollbars=yes,status=yes,width=300,height=300');}\" style=\"background-color: rgb(183,171,220); font-family: Times New Roman\"></td></tr>");
        out.println("</form></table></body></html>");

        CleanUp(out);

    }

    /**
     * Clears the six static lists, refills them with the distinct values found in sessionsTable,
     * then sorts each. Duplicates are found with Vector.contains, which uses equals, so values
     * that differ only in case are kept separately. HostNameList is the exception.
     */
    private void setListVectors(Hashtable sessionsTable)
    {
        boolean foundSys = false;

        UserNameList.removeAllElements();
        UserIPList.removeAllElements();
        HostNameList.removeAllElements();
        HostIPList.removeAllElements();
        SessionTypeList.removeAllElements();
		SecurityList.removeAllElements();


        Enumeration e = sessionsTable.elements();
        while (e.hasMoreElements())
        {
            SessionDescription sdTemp = (SessionDescription) e.nextElement();
            if (!UserNameList.contains(sdTemp.getUser()))
                UserNameList.addElement(sdTemp.getUser());
            if (!UserIPList.contains(sdTemp.getClientIP()))
                UserIPList.addElement(sdTemp.getClientIP());

            // trimToSize makes capacity equal to size, which the loop below relies on, because it
            // bounds its index by capacity() rather than size().
            HostNameList.trimToSize();
            foundSys = false;
            for (int i = 0; HostNameList.capacity() > i && !foundSys; i++)
            {
                String tStr[] = new String[2];
                tStr = (String[]) HostNameList.elementAt(i);
                if (tStr[0].equalsIgnoreCase(sdTemp.getSystem()))
                {
                    foundSys = true;
                }
            }
            // Host names are compared ignoring case, and only the first host IP seen for a name is
            // kept. For example, SYS1 on one IP and sys1 on another give a single pair with the
            // first IP.
            if (!foundSys)
            {
                String tStr[] = new String[2];
                tStr[0] = sdTemp.getSystem();
                tStr[1] = sdTemp.getHostIP();
                HostNameList.addElement(tStr);
            }


            if (!HostIPList.contains(sdTemp.getHostIP()))
                HostIPList.addElement(sdTemp.getHostIP());

            if (!SessionTypeList.contains(sdTemp.getConnectionType()))
                SessionTypeList.addElement(sdTemp.getConnectionType());

			// This is the same label mapping loadTable uses for column 6: a status of SSL in any
			// case gives SSL secured, any other non-null status gives Not secured, and null gives
			// SSL status NA.
			String tempStat = "";
			if(sdTemp.getSSLStatus() != null) {
				if(sdTemp.getSSLStatus().equalsIgnoreCase("SSL")) {
					tempStat = "SSL secured";
				} else {
					tempStat = "Not secured";
				}
			} else {
			    tempStat = "SSL status NA";    
			}
            if (!SecurityList.contains(tempStat))
                SecurityList.addElement(tempStat);
        }

        // HostNameList holds pairs, so it needs the pair sort, which compares system names.
        quickSort(UserNameList);
        quickSort(UserIPList);
        quickHostSort(HostNameList);
        quickSort(HostIPList);
        quickSort(SessionTypeList);
        quickSort(SecurityList);
    }

    /**
     * Sorts a vector of strings in place by repeated passes that swap adjacent out-of-order pairs,
     * until a pass makes no swap. The order comes from String.compareTo, so it is case-sensitive
     * by character code: b, a, A comes out as A, a, b, and B sorts before a. Vectors with fewer
     * than two elements are left as they are.
     */
    private void quickSort(Vector tempV)
    {
        boolean sortF = false;
        tempV.trimToSize();
        if (tempV.size() < 2)
            sortF = true;

        while (!sortF)
        {
            sortF = true;
            for (int i = 0; i < tempV.size() - 1; i++)
            {

                if (((String) tempV.elementAt(i)).compareTo((String) tempV.elementAt(i + 1)) > 0)
                {

                    String tempStr = (String) tempV.elementAt(i);
                    tempV.setElementAt((String) tempV.elementAt(i + 1), i);
                    tempV.setElementAt(tempStr, i + 1);
                    sortF = false;
                }

            }
        }

    }

    /**
     * The same pass-and-swap sort for String[2] pairs, ordered by element 0, the system name;
     * element 1 moves with its name.
     */
    private void quickHostSort(Vector tempV)
    {
        boolean sortF = false;
        tempV.trimToSize();
        if (tempV.size() < 2)
            sortF = true;

        while (!sortF)
        {
            sortF = true;
            String str1[];
            String str2[];
            for (int i = 0; i < tempV.size() - 1; i++)
            {

                str1 = (String []) tempV.elementAt(i);
                str2 = (String []) tempV.elementAt(i + 1);
                if (str1[0].compareTo(str2[0]) > 0)
                {

                    String tempStr[] = (String[]) tempV.elementAt(i);
                    tempV.setElementAt((String[]) tempV.elementAt(i + 1), i);
                    tempV.setElementAt(tempStr, i + 1);
                    sortF = false;
                }

            }
        }

    }

    /**
     * Builds the session table page. It refreshes the filter lists, rebuilds connectionV from the
     * sessions that pass every filter, and sorts it by the chosen column. It then writes the
     * lists, rows, filters and disconnect codes as script variables and appends the ServerMonitor
     * template.
     */
    private void loadTable(PrintWriter out, int sort, String[] filterBy, String IDstring, Hashtable sessionsTable, String autoRef)
    {
        int i = 0;
        int x = 0;
        setListVectors(sessionsTable);
        String[] connections;
		
        // connectionV is static and is later read by the DISCONNECT action, so it must hold
        // exactly the rows this page displays. Clearing it here drops the previous table's rows.
        connectionV.removeAllElements();
        SessionDescription sdTemp;


		// x becomes the length of the prefix before the first *, scanning no further than the last
		// character: abc* gives 3, and a*b* gives 1, so a*b* matches any session name starting
		// with a. A pattern without a trailing * keeps its full length, but such a pattern then
		// takes the exact comparison below instead.
		if (filterBy[5].endsWith("*")) {
			for (x = 0; (x < filterBy[5].length() - 1) && (filterBy[5].charAt(x) != '*'); x++);
		} else {
			x = filterBy[5].length();
		}

		String tmpSec;
        Enumeration e = sessionsTable.elements();
        while (e.hasMoreElements()) {
            sdTemp = (SessionDescription) e.nextElement();
			// The security filter becomes a raw status: SSL secured or SSL become SSL, and any
			// other value becomes noSSL, including Not secured and SSL status NA. Unless the
			// filter is All, a session matches only if its status equals that word, ignoring case.
			if (filterBy[6].equalsIgnoreCase("SSL secured") || filterBy[6].equalsIgnoreCase("SSL")) {
				tmpSec = "SSL";
			} else {
			    tmpSec = "noSSL";
			}

            // Every filter must match, each being either All or equal ignoring case. Host IP
            // (position 3) is not tested here, and the session name pattern is applied after the
            // row is built.
            if (((filterBy[0].equalsIgnoreCase("All")) || (filterBy[0].equalsIgnoreCase(sdTemp.getUser())))
                    && ((filterBy[1].equalsIgnoreCase("All")) || (filterBy[1].equalsIgnoreCase(sdTemp.getClientIP())))
                    && ((filterBy[2].equalsIgnoreCase("All")) || (filterBy[2].equalsIgnoreCase(sdTemp.getSystem())))
                    && ((filterBy[4].equalsIgnoreCase("All")) || (filterBy[4].equalsIgnoreCase(sdTemp.getConnectionType())))
					&& ((filterBy[6].equalsIgnoreCase("All")) || (tmpSec.equalsIgnoreCase(sdTemp.getSSLStatus())))
					) {

				// Row layout shared with the DISCONNECT cases and sortConnectionV: 0 user, 1
				// client IP, 2 system, 3 host IP, 4 session type, 5 session name, 6 security
				// label, 7 session thread name, which identifies the session when disconnecting.
				connections = new String[8];
				connections[0] = sdTemp.getUser();
				connections[1] = sdTemp.getClientIP();
				connections[2] = sdTemp.getSystem();
				connections[3] = sdTemp.getHostIP();
				connections[4] = sdTemp.getConnectionType();
				connections[5] = sdTemp.getSessionName();
				if(sdTemp.getSSLStatus() != null) {
					if(sdTemp.getSSLStatus().equalsIgnoreCase("SSL")) {
						connections[6] = "SSL secured";
					} else {
						connections[6] = "Not secured";
					}
				} else {
					connections[6] = "SSL status NA";
				}
                // add the session ID
				connections[7] = sdTemp.getSessionThreadName();	

                //If no filter requested to sessions name, add to table.
                if (filterBy[5].equalsIgnoreCase("*"))
                {
                    connectionV.addElement(connections);
                }
                else
                {
                    // With any name pattern other than *, sessions with an empty name are left
                    // out.
                    if (sdTemp.getSessionName().length() > 0)
                    {
                        // Prefix match, ignoring case, on the first x characters; names shorter
                        // than x are left out. A pattern that is just * was handled above.
                        if (filterBy[5].endsWith("*"))
                        {

                            //If sessions name starts with the specified characters add to table
                            if (sdTemp.getSessionName().length() >= x
                                    && filterBy[5].substring(0, x).equalsIgnoreCase(sdTemp.getSessionName().substring(0, x)))
                            {
                                connectionV.addElement(connections);
                            }
                        }
                        else
                        {
                            //If does not end with wild-card character, check name equality
                            if (filterBy[5].equalsIgnoreCase(sdTemp.getSessionName()))
                                connectionV.addElement(connections);
                        }
                    }
                }
            }
        }

        // Sorted after filtering, so the order of connectionV matches the row numbers written
        // below.
        sortConnectionV(connectionV, sort);

        //Print headers to table
        out.println("<html>\n<head>\n<script language=\"Javascript\"><!--");

        //Print Global variables
        out.println("\nnID = \"" + escapeJs(IDstring) + "\";");
        out.println("\nvar timerid;");
        
        out.println("\nvar ProxyStatus = " + ProxyStatus + ";");
        // autoRef comes from the request, so it is written only when it is one or more digits;
        // anything else, including null, becomes 0.
        out.println("\nvar autoRef="+(autoRef != null && autoRef.matches("\\d+") ? autoRef : "0")+";");


        //Print User Name List
        i =0;
        // Each list becomes a script array keyed by the string form of its position from 0, with
        // values escaped by escapeJs.
        out.println("var UserNameList = new Array();");
        Enumeration e1 = UserNameList.elements();
        while (e1.hasMoreElements())
        {
            out.println("UserNameList['" + i + "'] = '" + escapeJs((String) e1.nextElement()) + "';");
            i++;
        }

        //Print User IP List
        i =0;
        out.println("var UserIPList = new Array();");
        Enumeration e2 = UserIPList.elements();
        while (e2.hasMoreElements())
        {
            out.println("UserIPList['" + i + "'] = '" + escapeJs((String) e2.nextElement()) + "';");
            i++;
        }

        //Print Host Name List
        i =0;
        out.println("var HostNameList = new Array();");
        Enumeration e3 = HostNameList.elements();
        while (e3.hasMoreElements())
        {
            String tmpStr[];
            tmpStr = (String[]) e3.nextElement();
            // Only the system name of each host pair is written.
            out.println("HostNameList['" + i + "'] = '" + escapeJs(tmpStr[0]) + "';");
            i++;
        }

        //Print Host IP List
        i =0;
        out.println("var HostIPList = new Array();");
        Enumeration e4 = HostIPList.elements();
        while (e4.hasMoreElements())
        {
            out.println("HostIPList['" + i + "'] = '" + escapeJs((String) e4.nextElement()) + "';");
            i++;
        }

        //Print Session Type List
        i =0;
        out.println("var SessionTypeList = new Array();");
        Enumeration e5 = SessionTypeList.elements();
        while (e5.hasMoreElements())
        {
            out.println("SessionTypeList['" + i + "'] = '" + escapeJs((String) e5.nextElement()) + "';");
            i++;
        }
		
		
		//Print Security Type List
		i =0;
		out.println("var SecurityList = new Array();");
		Enumeration e6 = SecurityList.elements();
		while (e6.hasMoreElements())
		{
			out.println("SecurityList['" + i + "'] = '" + escapeJs((String) e6.nextElement()) + "';");
			i++;
		}

        //Print Sort
        out.println("\nvar sortby = " + Integer.toString(sort) + ";");

        //Print Connection Info - TABLE STARTS FROM 1
        i = 1;
        // Each field is stored under a key made of the row number, a colon and a field name, for
        // example session['1:UserN'].
        out.println("var session = new Array();");
        Enumeration e7 = connectionV.elements();
        while (e7.hasMoreElements())
        {
            connections = (String[]) e7.nextElement();
            out.println("\n");
            out.println("session['" + i + ":UserN']='" + escapeJs(connections[0]) + "';");
            out.println("session['" + i + ":UserIP']='" + escapeJs(connections[1]) + "';");
            out.println("session['" + i + ":HostN']='" + escapeJs(connections[2]) + "';");
            out.println("session['" + i + ":HostIP']='" + escapeJs(connections[3]) + "';");
            out.println("session['" + i + ":SessionT']='" + escapeJs(connections[4]) + "';");
            out.println("session['" + i + ":SessionN']='" + escapeJs(connections[5]) + "';");
            out.println("session['" + i + ":SecurityT']='" + escapeJs(connections[6]) + "';");
            out.println("session['" + i + ":ThredN']='" + escapeJs(connections[7]) + "';");
            
            i++;
        }


        // After the loop, i is one past the last row number, so nLin is the row count; with no
        // rows it is 0.
        out.println("nLin = " + (i - 1) + ";\n");
        
        
        //Print Filters into filterBy list.
        out.println("var filterBy = new Array();");
        // The filters are written back so the page's script can see which filters produced this
        // table.
        for (i =0; i < filterBy.length; i++)
            out.println("filterBy['" + i + "'] = '" + escapeJs(filterBy[i]) + "';");


        //Print GlobDis List
        out.println("var GlobDis = new Array();");
        // The disconnect codes in declaration order, which the template's script can send back as
        // disconnectOption.
        out.println("GlobDis['0']='" + GlobDisNA + "';");
        out.println("GlobDis['1']='" + GlobDisUN + "';");
        out.println("GlobDis['2']='" + GlobDisUI + "';");
        out.println("GlobDis['3']='" + GlobDisHN + "';");
        out.println("GlobDis['4']='" + GlobDisHI + "';");
        out.println("GlobDis['5']='" + GlobDisSesT + "';");
        out.println("GlobDis['6']='" + GlobDisSecT + "';");

        //Get prepared functions and procedures for client-side activity
        String line;

        // The template lines follow these variables inside the open script block, so the template
        // can use them. If it cannot be read, MSG_ERROR_GENERAL is printed in its place.
        String	file = "htmc" + File.separator + "ServerMonitor" +".htmc";
        try
        {
            ReadHtmlFile jtnfile = new ReadHtmlFile(file);

            for (int iRc=0; iRc < jtnfile.getNumLines();iRc++)
            {   line = jtnfile.getString(iRc);
                out.println(line);
            }
        }
        catch (Exception e8)
        {
            out.println(MSG_ERROR_GENERAL);
            System.out.println(file + " " + MSG_ERROR_GENERAL);            
        }
        out.flush();
        CleanUp(out);
    }

    /**
     * Sorts the rows in place by the column the sort flag selects, using the same pass-and-swap
     * method as quickSort and case-sensitive String.compareTo. Rows with equal keys are never
     * swapped, so they keep their relative order. An unknown flag leaves the rows in the order
     * they were gathered.
     */
    private void sortConnectionV(Vector vSort, int sort)
    {
        boolean sorted = false;

        vSort.trimToSize();
        String comp1, comp2;
        String[] tempConnection;
        switch (sort)
        {
            // User name, column 0.
            case SUserName:

                while (!sorted)
                {
                    sorted = true;

                    for (int i = 0; i < vSort.size() - 1; i++)
                    {
                        tempConnection = (String[]) vSort.elementAt(i);
                        comp1 = tempConnection[0];
                        tempConnection = (String[]) vSort.elementAt(i + 1);
                        comp2 = tempConnection[0];
                        if (comp1.compareTo(comp2) > 0)
                        {

                            tempConnection = (String[]) vSort.elementAt(i);
                            vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
                            vSort.setElementAt(tempConnection, i + 1);
                            sorted = false;
                        }

                    }
                }
                break;
            // User IP, column 1.
            case SUserIP:
                while (!sorted)
                {
                    sorted = true;

                    for (int i = 0; i < vSort.size() - 1; i++)
                    {

                        tempConnection = (String[]) vSort.elementAt(i);
                        comp1 = tempConnection[1];
                        tempConnection = (String[]) vSort.elementAt(i + 1);
                        comp2 = tempConnection[1];
                        if (comp1.compareTo(comp2) > 0)
                        {

                            tempConnection = (String[]) vSort.elementAt(i);
                            vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
                            vSort.setElementAt(tempConnection, i + 1);
                            sorted = false;
                        }

                    }
                }
                break;
            // System name, column 2.
            case SSysName:
                while (!sorted)
                {
                    sorted = true;

                    for (int i = 0; i < vSort.size() - 1; i++)
                    {

                        tempConnection = (String[]) vSort.elementAt(i);
                        comp1 = tempConnection[2];
                        tempConnection = (String[]) vSort.elementAt(i + 1);
                        comp2 = tempConnection[2];
                        if (comp1.compareTo(comp2) > 0)
                        {

                            tempConnection = (String[]) vSort.elementAt(i);
                            vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
                            vSort.setElementAt(tempConnection, i + 1);
                            sorted = false;
                        }

                    }
                }
                break;
            // Host IP, column 3.
            case SSysIP:
                while (!sorted)
                {
                    sorted = true;

                    for (int i = 0; i < vSort.size() - 1; i++)
                    {

                        tempConnection = (String[]) vSort.elementAt(i);
                        comp1 = tempConnection[3];
                        tempConnection = (String[]) vSort.elementAt(i + 1);
                        comp2 = tempConnection[3];
                        if (comp1.compareTo(comp2) > 0)
                        {

                            tempConnection = (String[]) vSort.elementAt(i);
                            vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
                            vSort.setElementAt(tempConnection, i + 1);
                            sorted = false;
                        }
                    }

                }
                break;
            // Session type, column 4.
            case SSessionType:
                while (!sorted)
                {
                    sorted = true;

                    for (int i = 0; i < vSort.size() - 1; i++)
                    {

                        tempConnection = (String[]) vSort.elementAt(i);
                        comp1 = tempConnection[4];
                        tempConnection = (String[]) vSort.elementAt(i + 1);
                        comp2 = tempConnection[4];
                        if (comp1.compareTo(comp2) > 0)
                        {

                            tempConnection = (String[]) vSort.elementAt(i);
                            vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
                            vSort.setElementAt(tempConnection, i + 1);
                            sorted = false;
                        }
                    }
                }
                break;
            // Session name, column 5.
            case SSessionName:
                while (!sorted)
                {
                    sorted = true;

                    for (int i = 0; i < vSort.size() - 1; i++)
                    {

                        tempConnection = (String[]) vSort.elementAt(i);
                        comp1 = tempConnection[5];
                        tempConnection = (String[]) vSort.elementAt(i + 1);
                        comp2 = tempConnection[5];
                        if (comp1.compareTo(comp2) > 0)
                        {

                            tempConnection = (String[]) vSort.elementAt(i);
                            vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
                            vSort.setElementAt(tempConnection, i + 1);
                            sorted = false;
                        }
                    }
                }
                break;

            // Security label, column 6.
            case SSecurityT:
            	while (!sorted)
				{
					sorted = true;

					for (int i = 0; i < vSort.size() - 1; i++)
					{

						tempConnection = (String[]) vSort.elementAt(i);
						comp1 = tempConnection[6];
						tempConnection = (String[]) vSort.elementAt(i + 1);
						comp2 = tempConnection[6];
						if (comp1.compareTo(comp2) > 0)
						{

							tempConnection = (String[]) vSort.elementAt(i);
							vSort.setElementAt((String[]) vSort.elementAt(i + 1), i);
							vSort.setElementAt(tempConnection, i + 1);
							sorted = false;
						}
					}
				}
				break;
            default:


        }
    }




    /**
     * Error for a request whose page may already be partly written. It drops the stored entry for
     * the ID when bRem is set, writes a tag for the named error script, then the image template,
     * and closes the writer.
     */
    private void errorEnd(PrintWriter out, String curIDTime, boolean bRem, String sErr)
    {
        if (bRem)
        {
            HCurrentObjects.remove(curIDTime);
        }
        if (!sErr.equals(""))
        {
            // A closing script tag comes first, so that if the failure happened while a script
            // block was open, the error script tag is not written inside it.
            out.println("</script>" + "<script src=\"/js/" + sErr + ".js\"></script>");
        }
        String line;
        String	file = "htmc" + File.separator + "BOSImage.htmc";
        try
        {
            ReadHtmlFile jtnfile = new ReadHtmlFile(file);

            for (int iRc=0; iRc < jtnfile.getNumLines();iRc++)
            {   line = jtnfile.getString(iRc);
                out.println(line);
            }
        }
        catch (Exception e)
        {
            out.println(MSG_ERROR_GENERAL);
            System.out.println(file + " " + MSG_ERROR_GENERAL);            
        }

        CleanUp(out);

    }
    public String getServletInfo() {
        return "The Server Monitor servlet";
    }
}
