/*
 * Serves the profile configuration pages. Each GET or POST names an action in txtAction and a
 * client in hdnID, and doGet answers with an HTML page: a head script that declares JavaScript
 * variables for one profile, followed by the lines of the htmc template named by actName.
 * Per-client state lives in a PersistentData stored in HCurrentObjects under the ID. It holds the
 * loaded JTNSessData, a working SessionInfo copy, the font, printer-type and system lists and an
 * add flag; it is built on the first request, refreshed on later ones, and dropped on timeout,
 * error or exit. Form values collect in the working copy through the set…SessClone helpers,
 * saveProfileProperties writes them to disk, and the table page is then rebuilt from a freshly
 * initialised JTNSessData. Every page ends through CleanUp, or through errorEnd or errorMessage,
 * each of which closes the writer.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.cfgparams.Cfgparams;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.fenrelia.utils.StringUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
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

public class ProfileConfServlet extends HttpServlet   {
/******************************************  C O N S T A N T S  *****************************************************************/
/***************CMD VALUES */
	public static final int	CHANGE					= 1;
	/**
	 * Action codes compared with the integer parsed from txtAction in doGet. ADD_DISP and
	 * ADD_PRINT open a display or printer form directly, while ADD lets the license flags read in
	 * init decide which form, or which choice page, the client sees.
	 */
	public static final int	ADD					= 2;
	public static final int	ADD_DISP					= 21;
    public static final int  ADD_PRINT                 = 22;
	public static final int	REMOVE					= 3;
	/**
	 * An exit request (txtAction -1) is rewritten to this code after the client's stored state is
	 * removed, so leaving the page also rebuilds the state and returns a fresh profile table.
	 */
	public static final int	LOAD						= 0;
	public static final int	OK							= 4;
	public static final int	CANCEL					= 5;
	/**
	 * Handled by falling through into the CHANGE case with bCopy set. The chosen profile's values
	 * then open in an add form with session number -1 and an empty profile name, so OK later saves
	 * them as a new profile.
	 */
	public static final int	COPY						= 6;
	/**
	 * The switch matches this value as the literal 7. It writes only the error page without a
	 * script and removes the client's stored state.
	 */
	public static final int	RESET						= 7;
    public static final int  ADVANCED                  = 8;
    /**
     * Matched as the literal 9 in the switch. It rebuilds the properties page from the working
     * copy saved when the advanced page was opened, taking the session-name fields from the
     * advanced form.
     */
    public static final int  ADVANCED_OK               = 9;
    public static final int  ADVANCED_CANCEL           = 10;
    public static final int  ADVANCED_PRT              = 11;
    /**
     * Opens the menu page after saving the display form into the working copy. The next two codes
     * are matched as the literals 14 and 15, which either apply the menu choices or discard them.
     */
    public static final int  MENUS_CONF                = 12;
    public static final int  MENUS_CONF_OK             = 14;
    public static final int  MENUS_CONF_CANCEL         = 15;

     /**
      * The same two values appear as literals throughout doGet and the helpers: a sDisplayType of
      * "0" selects the display branches and "1" the printer branches.
      */
     public static final String  CONST_DSP_TYPE     = "0";  //display session type
     public static final String   CONST_PRT_TYPE     ="1";  //printer session type
 


	/**
	 * Base names of htmc templates. After the switch, doGet reads htmc/<actName>.htmc, so
	 * whichever of these values a branch leaves in actName chooses the page that follows the
	 * emitted script.
	 */
	public static final String   	 PROF_CONF     = "PROF_CONF";

	public static final String   	 DISPLAY_SESS   = "display_prop";
	public static final String     PRINTER_SESS   = "printer_prop";

	/**
	 * display_advanced is used for both display and printer advanced pages; the page tells them
	 * apart through the sDspType variable written before it.
	 */
	public static final String   	 DISPLAY_SESS_ADV    = "display_advanced";
	public static final String   	 QUEUE_PROP     = "queue_prop";

//***Messages******/
    static final String MSG_ERROR                 = "erroralert";
    /**
     * Names of error scripts. errorProcessing and errorEnd load /js/<name>.js before the error
     * template; doGet passes the same names as string literals rather than through these
     * constants.
     */
    static final String MSG_ERROR_LIMIT_TIME      = "errortime";
    static final String MSG_ERROR_FILE            = "errorsessfile";
	static final String MSG_RESET 			          = "";
	static final String MSG_SAVED 			          = "savedalert";
	static final String MSG_ERROR_FONT        		="fonterror";   
	static final String MSG_ERROR_PRINT       		="printerror";   
	static final String MSG_ERROR_DRV_LANG    		="driverlangerror";
	static final String MSG_ERROR_SYSTEMS        	="systemserr";
	static final String MSG_NO_LIC        	      ="nolicense";
    /**
     * Per-client PersistentData keyed by the hdnID string and shared by every request the servlet
     * handles. InitHCurrentObjects adds entries. They are removed on exit, by the expiry sweep
     * that runs when an unknown ID arrives, and whenever an error helper is called with bRem true.
     */
    private Hashtable   HCurrentObjects;
    private JtnFilesFilter fltr;
	/**
	 * fillFontList falls back to the same literal text when a Font#n entry is absent from the font
	 * file.
	 */
	static final String SESS_PROP_DEF_FONT="11 Courier 10";
	/**
	 * Defaults returned by getDefaultsValus in the most recent initSessData call. They are used
	 * whenever a form field is missing. The field stays null until the first successful
	 * initialisation, and because it belongs to the servlet, all clients read the same object.
	 */
	SessionInfo sDefaultVal;
/*********************************************************************************************************************/
//*****     local objects													**//
	 static boolean bWin95= false;

	 static final String MSG_ERROR_GENERAL="HTML file not found on server";
     /**
      * Charset used for the response content type and for the ServletWriter; init replaces it with
      * the value from HttpServletConfig. It is also passed to StringUtils.ConvertToJavaUnicode
      * when printer descriptions are stored.
      */
     String                  sEncoding="Cp1255";
	/**
	 * Kept only for init, where it answers the license questions below.
	 */
	JTNServerMonitor monitor;
    /**
     * License flags read once in init. Display availability (Display or GUI) and printer
     * availability decide what ADD offers, and bMorphLic is sent to display pages as a variable of
     * the same name.
     */
    boolean bGreenLic;
    boolean bPrinterLic; 
    boolean bMorphLic;

 /**Class Methods												**/
/**********************************************************************************************************************/
/**************************************************************************************************************/
   public void init(ServletConfig config) throws ServletException {
      // The base servlet is initialised first so that it keeps the config object before this class
      // reads its own settings.
      super.init(config);
      // The state table and filter are created once per servlet instance; all later requests share
      // them.
      HCurrentObjects= new Hashtable();
		fltr= new JtnFilesFilter();
        // Windows 95 and NT 5.0 need a short pause before the output is closed
        String sName=System.getProperty("os.name");
        String sVersion=System.getProperty("os.version");
        if ((sName.indexOf("95")>=0) ||
            (((sName.indexOf("NT"))>=0) && (sVersion.indexOf("5.0")>=0)))
           this.bWin95=true;
	   // The cast requires the container to pass an HttpServletConfig; any other ServletConfig
	   // makes init throw ClassCastException before the license flags are set.
	   this.sEncoding=((HttpServletConfig) config).sEncoding;
           this.monitor=((HttpServletConfig)config).getMonitor();
           // Each flag is asked of the monitor once, so later license changes are not seen until
           // the servlet is initialised again.
           bGreenLic=monitor.isValidSessionType("Display");
           bMorphLic=monitor.isValidSessionType("GUI");
           bPrinterLic=monitor.isValidSessionType("Printer");
    
   }

/**************************************************************************************************************/
/*	clean up the memory
	  */
// ***********   I R R E G U L A R    S U B S   *****************************************************************/
/**************************************************************************************************************/
  private void CleanUp(ServletWriter out) {
      // Flushes, pauses if needed, then closes the writer. Any exception is printed and swallowed,
      // so callers never see a failure from this step.
      try {
        if (out!=null) {
          out.flush();
          // short pause before closing on the affected Windows versions
          if (this.bWin95)
            try {
              // The pause runs only when init set bWin95; an interrupted sleep is ignored and the
              // close still happens.
              Thread.sleep(20);
            }
            catch (Exception e) {
            }
          out.close() ;
            // Only the local parameter is cleared; the caller's variable still refers to the
            // closed writer.
            out=null;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
  }
/****************************************************************************************************************/
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // POST is handled exactly like GET, so a form may submit with either method and reach the same
    // action switch.
    doGet(req,res);
  }
/*************************************************************************************************************/
 private PersistentData InitHCurrentObjects(JTNSessData SessData,String IDstring){
   // Stamps a fresh PersistentData with the current time and stores it under the ID, replacing any
   // earlier entry for that ID. The stamp is what checkTimeLimit later measures against.
   long  lTimeOfLastReceive= System.currentTimeMillis();

   PersistentData PersData= new PersistentData(SessData,lTimeOfLastReceive);
   HCurrentObjects.put(IDstring, PersData);
   return (PersData );
 }

    /**
     * Runs in three stages: find or build the client's PersistentData, run the branch for the
     * action code, then copy htmc/<actName>.htmc line by line after the script the branch wrote. A
     * failing branch returns early after an error helper has closed the writer, so the template
     * stage runs only on success.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        boolean bAdd;
        boolean bCopy = false;
        PersistentData PersData;
        JTNSessData SessData;
        Vector PrinterIndexList = new Vector();
        ServletWriter out;
        String IDstring, actName;
        SessionInfo sInfo = null;

        Vector FontList = new Vector();
        Vector DrvLangList = new Vector();
        Vector PrinterTypeList = new Vector();
        JTNSystemData SystemData = null;
        SessionInfo sdClone = null;
        IDstring = "";
        // Every page this servlet writes uses the same charset for the header and for the
        // ServletWriter created just below.
        response.setContentType("text/html; charset=" + sEncoding);
        out = new ServletWriter(response.getOutputStream(), sEncoding);

        actName = null;
        bAdd = false;
        try {
            // If txtAction or hdnID is missing, getParameterValues gives null and indexing it
            // throws. The catch below then reports erroralert.
            actName = request.getParameterValues("txtAction")[0];
            IDstring = request.getParameterValues("hdnID")[0];

            // An empty ID cannot key the state table, so the request ends with the error page and
            // bRem false removes nothing.
            if (IDstring.equals("")) {
                errorProcessing(out, IDstring, false, "erroralert");
                return;
            }

            // Exit: the client's stored state is discarded and the action becomes LOAD, so the
            // code below builds fresh state and sends the profile table.
            if (actName.equals("-1")) // Regular exit.
            {
                if (IDstring.equals("")) {
                    errorProcessing(out, IDstring, false, "erroralert");
                    return;
                }

                actName = "0";
                HCurrentObjects.remove(IDstring);
                actName = "0";
            }

            // A null result means this ID has no state yet: a first request, or one after an exit
            // or error removed the entry.
            PersData = (PersistentData) HCurrentObjects.get(IDstring);

            if (PersData == null) // First loading.
            {
                // Before a new entry is added, every stored entry whose checkTimeLimit is false is
                // removed. Idle clients are therefore purged only when some client starts fresh.
                Enumeration initParams = HCurrentObjects.keys();

                // Drop the expired entries
                while (initParams.hasMoreElements())
                {
                    String ID = (String) initParams.nextElement();
                    PersistentData pd = (PersistentData) HCurrentObjects.get(ID);

                    if ((pd != null) && !pd.checkTimeLimit()) {
                        HCurrentObjects.remove(ID);
                    }
                }

                // Profiles are read from the Profiles store. The entry is stored before the lists
                // are checked, so each failure below passes bRem true to remove it again.
                SessData = new JTNSessData("Profiles");

                PersData = InitHCurrentObjects(SessData, IDstring);
                // Fonts, printer types and systems are loaded in that order. An empty font list,
                // an empty type or index list, or a systems result of 2 ends the request, each
                // with its own error script.
                FontList = fillFontList();

                if (FontList.size() == 0) {
                    errorProcessing(out, IDstring, true, "fonterror");
                    return;
                }

                // fillPrinterTypeList fills PrinterIndexList as a side effect, element for element
                // in step with the names it returns.
                PrinterTypeList = fillPrinterTypeList(PrinterIndexList);

                if ((PrinterTypeList.size() == 0) || (PrinterIndexList.size() == 0)) {
                    errorProcessing(out, IDstring, true, "printerror");
                    return;
                }

                SystemData = new JTNSystemData("Systems.Jtn");

                int nRes = SystemData.initialize();

                // initialize returning 2 is treated as a failure to read the systems file.
                if (nRes == 2) {
                    errorProcessing(out, IDstring, true, "systemserr");
                    return;
                }

                // initSessData replaces the PersistentData created above with another fresh one
                // and attaches the lists. A null result means it has already written the error
                // page and closed the writer.
                PersData = initSessData(out, IDstring, SessData, PersData, FontList, PrinterTypeList,
                        PrinterIndexList, SystemData);

                if (PersData == null) {
                    return;
                }
            } else // else of if(PersData==null)
            {
                // An expired entry is removed and errortime is shown instead of the state being
                // rebuilt silently.
                if (!PersData.checkTimeLimit()) {
                    errorProcessing(out, IDstring, true, "errortime");
                    return;
                }

                // Restores what earlier requests saved: the loaded profiles, the working copy
                // sdClone (null until a branch sets it), the add flag and the lists.
                SessData = (JTNSessData) PersData.getObject();
                sdClone = PersData.getSessDataClone();
                bAdd = PersData.getbAddFlag();
                FontList = PersData.getFontList();
                PrinterTypeList = PersData.getPrinterTypeList();
                PrinterIndexList = PersData.getPrinterIndexList();
                SystemData = PersData.getSystemData();

                // State missing any of these pieces cannot serve an action, so it is removed and
                // errorsessfile is shown.
                if ((SystemData == null) || (FontList.size() == 0) || (SessData == null)
                        || (PrinterTypeList.size() == 0)) {
                    errorProcessing(out, IDstring, true, "errorsessfile");
                    return;
                }

                // Refreshing the time keeps the entry alive for another time-limit period; the put
                // stores the same object again under the ID.
                PersData.setNewTime();
                HCurrentObjects.put(IDstring, PersData);
            }
        } catch (Exception e) {
            // Covers a missing txtAction or hdnID and any failure while loading. The ID may be
            // empty here, in which case no stored entry matches it.
            errorProcessing(out, IDstring, true, "erroralert");
            return;
        }

        if (actName == null) {
            errorProcessing(out, IDstring, true, "erroralert");
            return;
        }

        // The switch chooses the branch. Each branch writes the head and script variables and
        // leaves in actName the template that should follow.
        switch (Integer.parseInt(actName)) {
            case LOAD: // Load the profiles table
                try {
                    actName = "PROF_CONF";
                    // loadTable opens a script element and writes the profile table; the PROF_CONF
                    // template then completes the page.
                    loadTable(out, actName, IDstring, SessData, "", LOAD);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            case COPY:
                // No break follows: a copy sets bCopy and continues into CHANGE, which then treats
                // the chosen profile as a new one.
                bCopy = true;

            case CHANGE: { // Profile Properties
                // iSessNum is the zero-based index of the chosen profile; -1 marks that the
                // profile is looked up by name instead.
                int iSessNum = 0;
                String sProfName = null;

                try {
                    // The add flag is cleared before anything else, so a copy or view starts from
                    // a known state even if an earlier add was left open.
                    bAdd = false;
                    PersData.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersData);

                    // optSysName carries a one-based row number, so "3" selects index 2. When it
                    // is missing or not a number, the ProfName parameter names the profile
                    // instead.
                    String sUNum = request.getParameterValues("optSysName")[0];
                    iSessNum = Integer.parseInt(sUNum) - 1; // Session number (which profile to work with)
                } catch (Exception e) {
                    try {
                        sProfName = request.getParameterValues("ProfName")[0]; // Get selected profile name
                        iSessNum = -1;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        errorProcessing(out, IDstring, true, "erroralert");
                        return;
                    }
                }

                try {
                    // The head loads textenb.js for a copy, as the add forms do, and textdis.js
                    // when an existing profile is viewed.
                    out.println("<html> <head><title>Profile Configuration</title><script src=\"/js/errmessage.js\"></script>");

                    if (bCopy) // Copy Properties
                    {
                        out.println("<script src=\"/js/textenb.js\"></script>");
                    } else // Profile Properties
                    {
                        out.println("<script src=\"/js/textdis.js\"></script>");
                    }

                    out.println("<script language=\"Javascript\"> ");

                    if ((iSessNum < 0) && (sProfName != null)) {
                        sInfo = SessData.getSessInfo(sProfName);
                    } else {
                        sInfo = SessData.getSessInfo(iSessNum);
                    }

                    // Neither the row nor the name matched a stored profile, so the state is
                    // dropped and erroralert shown.
                    if (sInfo == null) {
                        errorProcessing(out, IDstring, true, "erroralert");
                        return;
                    }

                    String sDspType = sInfo.sDisplayType; // Get profile type

                    // A copy is saved as a new profile: bAdd true and session number -1, which the
                    // OK action reads back to choose the add path.
                    if (bCopy) {
                        bAdd = true;
                        iSessNum = -1;
                    } else {
                        bAdd = false;
                    }

                    PersData.setbAddFlag(bAdd);
                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");

                    // A copy starts with an empty profile name, while viewing keeps the stored
                    // name.
                    if (bCopy) {
                        out.println("var sProf = \"\";");
                    } else {
                        out.println("var sProf = \"" + sInfo.sProfName + "\";");
                    }

                    out.println("var nSessnum = \"" + iSessNum + "\";");

                    // Each display option becomes a JavaScript variable. A flag stored as "1" is
                    // written as true; any other value, including an empty string, gives false.
                    if (sDspType.equals("0")) // Display
                    {
                        actName = "display_prop";
                        out.println("var sTraceFile = \"" + sInfo.sTraceFile + "\";");
                        out.println("var sDspType = \"0\";"); // Display type

                        if (sInfo.sMorphExpress.equals("1")) {
                            out.println("var bMorph = true;");
                        } else {
                            out.println("var bMorph = false;");
                        }

                        // bMorphLic comes from the license read in init, not from the profile, so
                        // the page can offer or hide morphing.
                        if (bMorphLic) {
                            out.println("var bMorphLic = true;");
                        } else {
                            out.println("var bMorphLic = false;");
                        }

                        if (sInfo.sHotSpots.equals("1")) {
                            out.println("var bHotSpots = true;");
                        } else {
                            out.println("var bHotSpots = false;");
                        }

                        if (sInfo.sBypass.equals("1")) {
                            out.println("var bBypass = true;");
                        } else {
                            out.println("var bBypass = false;");
                        }

                        if (sInfo.sTermInHostLogout.equals("1")) {
                            out.println("var bTermInHostLogout = true;");
                        } else {
                            out.println("var bTermInHostLogout = false;");
                        }

                        if (sInfo.sDefPos.equals("1")) {
                            out.println("var bDefPos = true;");
                        } else {
                            out.println("var bDefPos = false;");
                        }

                        if (sInfo.sCloseBNW.equals("1")) {
                            out.println("var bCloseBNW = true;");
                        } else {
                            out.println("var bCloseBNW = false;");
                        }

                        // The three arrays are declared empty first so that a profile without
                        // sign-on rows still defines them.
                        out.println("var vText = new Array();");
                        out.println("var vLine = new Array();");
                        out.println("var vColumn = new Array();");

                        // text, line and column hold comma-separated values, one per sign-on row,
                        // and each piece becomes an array slot. String.split drops trailing empty
                        // pieces, so "A,,B" fills three slots while "A,," fills only vText[0].
                        String[] tmpArr = sInfo.text.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vText[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vText[" + i + "] = \"\" ;");
                            }
                        }

                        tmpArr = sInfo.line.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vLine[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vLine[" + i + "] = \"\";");
                            }
                        }

                        tmpArr = sInfo.column.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vColumn[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vColumn[" + i + "] =  \"\" ;");
                            }
                        }

                        // The ruler value is passed through as a string, not converted to a
                        // boolean like the flags around it.
                        out.println("var bRuller = \"" + sInfo.sRuller + "\";");

                        if (sInfo.sBlinkCursor.equals("1")) {
                            out.println("var bCursor = true;");
                        } else {
                            out.println("var bCursor = false;");
                        }

                        if (sInfo.sErrMsgBox.equals("1")) {
                            out.println("var bErrMsgBox = true;");
                        } else {
                            out.println("var bErrMsgBox = false;");
                        }

                        if (sInfo.sRightClickPic.equals("1")) {
                            out.println("var bRightClickPic = true;");
                        } else {
                            out.println("var bRightClickPic = false;");
                        }

                        if (sInfo.sAutoLOGOFF.equals("1")) {
                            out.println("var bAutoLOGOFF = true;");
                        } else {
                            out.println("var bAutoLOGOFF = false;");
                        }

                        if (sInfo.sSessTool.equals("1")) {
                            out.println("var bSessTool = true;");
                        } else {
                            out.println("var bSessTool = false;");
                        }

                        if (sInfo.sCloseAlert.equals("1")) {
                            out.println("var bCloseAlert = true;");
                        } else {
                            out.println("var bCloseAlert = false;");
                        }

                        if (sInfo.sInIn.equals("1")) {
                            out.println("var bII = true;");
                        } else {
                            out.println("var bII = false;");
                        }

                        if (sInfo.sRecordTrace.equals("1")) {
                            out.println("var bTrace = true;");
                        } else {
                            out.println("var bTrace = false;");
                        }

                        // sDisplayColor 0 gives bCol true. A value of 1, any other number, or text
                        // that is not a number gives false.
                        try {
                            int iSize = Integer.parseInt(sInfo.sDisplayColor);

                            if (iSize == 0) {
                                out.println("var bCol = true;");
                            } else if (iSize == 1) {
                                out.println("var bCol = false;");
                            } else {
                                out.println("var bCol = false;");
                            }
                        } catch (NumberFormatException e) {
                            out.println("var bCol = false;");
                        }

                        // Same mapping for the screen size: only 0 gives bScr true.
                        try {
                            int iSize = Integer.parseInt(sInfo.sDisplaySize);

                            if (iSize == 0) {
                                out.println("var bScr = true;");
                            } else if (iSize == 1) {
                                out.println("var bScr = false;");
                            } else {
                                out.println("var bScr = false;");
                            }
                        } catch (NumberFormatException e) {
                            out.println("var bScr = false;");
                        }

                        // The dynamic-number setting is written as stored so the page can send it
                        // back unchanged in hdnCancelDynamicNum.
                        out.println("var sCancelDynamicNum = \"" + sInfo.sCancelDynamicNum + "\";");
                        // Writes sSessNameType, sSessName and the icmb, stxt and sPos variables
                        // used by the generated-name controls.
                        setSessNameParameters(out, sInfo, sInfo.sPadding);
                        // The stored system name becomes its position in the systems list, or the
                        // default system's position when it is not listed.
                        out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sInfo.sSysIndex) + ";");
                        out.println("var bFocus = false;");

                        // SysNameArr and nSysNameLim give the page the list that nSysNameIndex
                        // refers to.
                        loadSystems(SystemData, out);

                        out.println("var sPadding = \"" + sInfo.sPadding + "\";");
                        // bAdv false means no nSessnum line is written, since nSessnum was already
                        // printed above.
                        loadDisplayAdvancedCancel(request, out, sInfo.sSessNameType, sInfo.sSessName, false);
                    } // end of if(sDspType.equals("0"))
                    else if (sDspType.equals("1")) // Printer
                    {
                        // Printer branch: the same flag rule applies, plus the font, printer type,
                        // driver and page-setup lists.
                        actName = "printer_prop";
                        out.println("var sSessName = \"" + sInfo.sSessName + "\";");
                        out.println("var sDspType = \"1\";"); // Display type
                        // sInitialFont is written unquoted, so the stored value acts as a
                        // JavaScript number.
                        out.println("var nDefFontIndex = " + sInfo.sInitialFont + ";");
                        out.println("var sCustObj = \"" + escapeJs(sInfo.sCustomObjectVal) + "\";");
                        out.println("var sCustLib = \"" + escapeJs(sInfo.sCustomLibVal) + "\";");
                        out.println("var sMessQueue = \"" + escapeJs(sInfo.sMessageQueue) + "\";");

                        if (sInfo.sDefWin.equals("1")) {
                            out.println("var bDefWin = true;");
                        } else {
                            out.println("var bDefWin = false;");
                        }

                        if (sInfo.sAlwaysDefWinPrt.equals("1")) {
                            out.println("var bAlwaysDefWinPrt = true;");
                        } else {
                            out.println("var bAlwaysDefWinPrt = false;");
                        }

                        if (sInfo.sPrtMsgBox.equals("1")) {
                            out.println("var bPrtMsgBox = true;");
                        } else {
                            out.println("var bPrtMsgBox = false;");
                        }

                        out.println("var sMessQueueLib = \"" + escapeJs(sInfo.sMessQueueLib) + "\";");

                        if (sInfo.sHostDefinitions.equals("1")) {
                            out.println("var bHostDef = true;");
                        } else {
                            out.println("var bHostDef = false;");
                        }

                        if (sInfo.sHostPrintTransform.equals("1")) {
                            out.println("var bHostPrt = true;");
                        } else {
                            out.println("var bHostPrt = false;");
                        }

                        out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sInfo.sSysIndex) + ";");
                        loadSystems(SystemData, out);

                        // Position of the stored printer type in PrinterIndexList, or 0 when it is
                        // not listed.
                        int iInd = setPrinterTypeIndex(sInfo.sPrinterType, PrinterIndexList);
                        out.println("var nPrtTypeIndex = " + iInd + ";");

                        if (sInfo.sUpdateParam.equals("1")) {
                            out.println("var bUpdateParam = true;");
                        } else {
                            out.println("var bUpdateParam = false;");
                        }

                        loadFonts(out, FontList);
                        loadPrinterTypes(out, PrinterTypeList);

                        // Driver languages are read from prtLang.jtn on each request instead of
                        // being kept in the state; an empty list ends the request with
                        // driverlangerror.
                        DrvLangList = fillLangList(DrvLangList);

                        if (DrvLangList.size() == 0) {
                            errorProcessing(out, IDstring, true, "driverlangerror");
                            return;
                        }

                        // The driver options are written unquoted, so they act as numbers or
                        // identifiers in the page.
                        out.println("var optDrv = " + sInfo.sPrtDrv + ";");

                        out.println("var optSpecialDrv = " + sInfo.sSpecialDrv + ";");
                        out.println("var nDrvLang=" + DrvLangList.size() + ";");
                        loadDrvLanguages(out, DrvLangList, sInfo.sCustomDrvLang);

                        if (sInfo.sCustomDrvName.length() > 0) {
                            out.println("CustomDrvName = \"" + sInfo.sCustomDrvName + "\";");
                        } else {
                            out.println("CustomDrvName = \"\";");
                        }

                        if (sInfo.sAPDDrvName.length() > 0) {
                            out.println("APDDrvName = \"" + sInfo.sAPDDrvName + "\";");
                        } else {
                            out.println("APDDrvName = \"\";");
                        }

                        // HNewCustomDrvDate carries the server's current time. CustomDrvDate keeps
                        // the stored date, or becomes "none" when the stored value has at most one
                        // character.
                        Date newDate = new Date();
                        out.println("HNewCustomDrvDate = \"" + newDate.toString() + "\";");

                        if (sInfo.sCustomDrvDate.length() > 1) {
                            out.println("CustomDrvDate = \"" + sInfo.sCustomDrvDate + "\";");
                        } else {
                            out.println("CustomDrvDate = \"none\";");
                        }

                        setSessNameParameters(out, sInfo, sInfo.sPadding);
                        out.println("var sPadding = \"" + sInfo.sPadding + "\";");
                        out.println("var sCancelDynamicNum = \"" + sInfo.sCancelDynamicNum + "\";");
                        loadDisplayAdvancedCancel(request, out, sInfo.sSessNameType, sInfo.sSessName, false);
                        out.println("sessDescription = \"" + sInfo.sSessionDescription + "\";");
                        // Writes the page-setup arrays, the positions of this profile's
                        // orientation, CPI and LPI, and its margins.
                        setPageParameters(out, sInfo);
                    } // end of if(sDspType.equals("1"))

                    bCopy = false;
                    // The working copy is refreshed from the chosen profile, so later advanced,
                    // menu or OK requests start from these values.
                    sdClone = setSessClone(sInfo, sdClone);

                    PersData.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersData);
                } catch (Exception e) {
                    // Any failure while writing the page drops the state and appends the
                    // erroralert script to the open script element.
                    errorEnd(out, IDstring, true, "erroralert");
                    bCopy = false;
                    return;
                }

                break;
            }

            case ADD: // Add Profile
                // With both display and printer licensed, the ProfileType page lets the user
                // choose. With only one, the matching add form is sent at once, and with neither,
                // nolicense is shown.
                if (!(bGreenLic || bMorphLic) || !bPrinterLic) {
                    if (bGreenLic || bMorphLic) // Only Display
                    {
                        try {
                            int iSessNum = -1;
                            actName = "display_prop";
                            bAdd = true;
                            PersData.setbAddFlag(bAdd);
                            HCurrentObjects.put(IDstring, PersData);
                            addDisplay(out, IDstring, SystemData);
                            // The working copy is reset to defaults through
                            // JTNSessData.InitDefaultOptions before the user edits the new display
                            // profile.
                            sdClone = SessData.InitDefaultOptions(sdClone);
                            PersData.setSessDataClone(sdClone);
                        } catch (Exception e) {
                            errorEnd(out, IDstring, true, "erroralert");
                            return;
                        }
                    } else if (bPrinterLic) // Only Printer
                    {
                        try {
                            int iSessNum = -1;
                            actName = "printer_prop";
                            bAdd = true;
                            PersData.setbAddFlag(bAdd);
                            HCurrentObjects.put(IDstring, PersData);
                            addPrinter(out, IDstring, SystemData, FontList, DrvLangList, PrinterTypeList,
                                    PrinterIndexList);
                            // sDefaultVal supplies the page-setup values for a new printer
                            // profile.
                            setPageParameters(out, sDefaultVal);
                        } catch (Exception e) {
                            errorEnd(out, IDstring, true, "erroralert");
                            return;
                        }
                    } else // Neither printer nor display
                    {
                        errorEnd(out, IDstring, true, "nolicense");
                        return;
                    }
                } else // Both display and printer
                {
                    try {
                        out
                                .println("<html> <head><title>Profile Properties</title><script language=\"Javascript\"> ");
                        // Only nID is written before the ProfileType template; the type choice
                        // then leads to ADD_DISP or ADD_PRINT.
                        actName = "ProfileType";
                        out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                        bAdd = true;
                        PersData.setbAddFlag(bAdd);
                        HCurrentObjects.put(IDstring, PersData);
                    } catch (Exception e) {
                        errorEnd(out, IDstring, true, "erroralert");
                        return;
                    }
                }

                break;

            case REMOVE: { // Delete Profile
                String sErr;

                try {
                    // optSysName is one-based here as well, so row 2 reads the profile stored at
                    // index 1.
                    String sPrNum = request.getParameterValues("optSysName")[0];
                    int iPrNum = Integer.parseInt(sPrNum);
                    sInfo = SessData.getSessInfo(iPrNum - 1);

                    // When the file cannot be removed, the profile name goes into sErr so that
                    // loadTable shows a delete-error alert.
                    if (!removeCurrentProfile(SessData, sInfo.sProfName))
                    {
                        sErr = sInfo.sProfName;
                    } // end of if(!removeCurrentProfile())
                    else {
                        sErr = "";
                        SessData.deleteSession(iPrNum);

                        StringBuffer sbErrMsg = new StringBuffer("");
                        // Passes the profile name with "DISPLAY" and ".DPP" to
                        // MainFunctions.removeFileFromDirectory. Any text it puts in sbErrMsg
                        // becomes sErr, which loadTable reports when it is not empty.
                        MainFunctions.removeFileFromDirectory(sInfo.sProfName, "DISPLAY", ".DPP", sbErrMsg);
                        sErr = sbErrMsg.toString();
                    }
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    // Profiles are read again from storage and the state rebuilt, so the table
                    // reflects the deletion.
                    SessData = new JTNSessData("Profiles");
                    PersData = initSessData(out, IDstring, SessData, PersData, FontList, PrinterTypeList,
                            PrinterIndexList, SystemData);

                    if (PersData != null) {
                        actName = "PROF_CONF";
                        loadTable(out, actName, IDstring, SessData, sErr, REMOVE);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Saves or re-shows a profile depending on the add flag, the type sent in hdnDspType,
            // and whether the name checks and trace-file checks pass.
            case OK: { // Exit, Apply
                boolean bTraceFile;
                String sSessNum;
                String sDspType;
                String sErr = "";

                String sProfName = "";
                sDspType = "";
                sSessNum = "";

                try {
                    // hdnSessNum -1 marks a new profile whose name comes from txtProf; any other
                    // value names the stored profile at that index.
                    sSessNum = request.getParameterValues("hdnSessNum")[0];

                    if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                    {
                        int iSessNum = Integer.parseInt(sSessNum);
                        sInfo = SessData.getSessInfo(iSessNum);
                        sProfName = sInfo.sProfName;
                    } // end of if(!sSessNum.equalsIgnoreCase("-1"))
                    else // New profile
                    {
                        sProfName = request.getParameterValues("txtProf")[0];
                    }

                    sDspType = request.getParameterValues("hdnDspType")[0];
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                // Copies the working copy's fields onto sInfo, creating a new SessionInfo when
                // sInfo is null. Values gathered on the advanced or menu pages are thereby kept
                // before the form values are applied.
                sInfo = setSessClone(sdClone, sInfo);

                try {
                    if (bAdd) // Exit, Add Profile
                    {
                        // When checkProfiles returns false, the form is shown again with
                        // profalert.js; when it returns true, the profile is saved.
                        if (!SessData.checkProfiles(sProfName)) // There is no
                        // profile with the
                        // same name
                        {
                            setHeader(out, "textenb.js");
                            out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                            out.println("var nSessnum = \"" + escapeJs(sSessNum) + "\";");

                            // Padding and the dynamic-number flag fall back to the defaults when
                            // the form omits them.
                            String sPadding = sDefaultVal.sPadding;

                            try {
                                sPadding = request.getParameterValues("hdnPadding")[0];
                            } catch (Exception e) {
                            }

                            out.println("var sPadding = \"" + escapeJs(sPadding) + "\";");

                            String sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;

                            try {
                                sCancelDynamicNum = request.getParameterValues("hdnCancelDynamicNum")[0];
                            } catch (Exception e) {
                            }

                            out.println("var sCancelDynamicNum = \"" + escapeJs(sCancelDynamicNum) + "\";");

                            if (sDspType.equals("0")) // It's a display profile
                            {
                                actName = "display_prop";
                                out.println("var bFocus = false;");
                                // The display form is rebuilt from the submitted request values
                                // rather than from a stored profile, so the user's entries survive
                                // the round trip.
                                loadDisplayPropertiesForm(out, request, SystemData, sProfName);
                            } // end of if(sDspType.equals("0"))
                            else if (sDspType.equals("1")) // It's a printer
                            // profile
                            {
                                actName = "printer_prop";
                                // Printer counterpart: the printer form is rebuilt from the
                                // request with the shared font and type lists.
                                loadPrinterPropertiesForm(out, request, SystemData, FontList, PrinterTypeList,
                                        sProfName);
                            } // end of if(sDspType.equals("1"))
                        } // end of if(!SessData.checkProfiles(sProfName))
                        else // There is a profile with the same name
                        {
                            if (sDspType.equals("0")) // It's a display profile
                            {
                                bTraceFile = true;
                                // The trace file name is checked first; a rejected name re-shows
                                // the form with tracealert.js instead of saving.
                                bTraceFile = checkTraceFileName(request, SessData);

                                if (bTraceFile) {
                                    // The parsed hdnSessNum is the index handed to the save, -1
                                    // for a new profile.
                                    int iSessNum = Integer.parseInt(sSessNum);

                                    if (!saveProfileProperties(request, sDspType, SessData, sInfo, iSessNum,
                                            PrinterIndexList, sProfName))
                                    {
                                        sErr = sInfo.sProfName;
                                    } // end of if(!saveProfileProperties())
                                    else {
                                        sErr = "";
                                    }

                                    // After saving, profiles are re-read and the state rebuilt, so
                                    // the table shows what is now stored; the add flag is then
                                    // cleared on the new entry.
                                    SessData = new JTNSessData("Profiles");
                                    PersData = initSessData(out, IDstring, SessData, PersData, FontList,
                                            PrinterTypeList, PrinterIndexList, SystemData);

                                    if (PersData == null) {
                                        return;
                                    }

                                    loadTable(out, "PROF_CONF", IDstring, SessData, sErr, OK);
                                    actName = "PROF_CONF";
                                    bAdd = false;
                                    // The entry is fetched again because initSessData stored a new
                                    // PersistentData under the ID.
                                    PersData = (PersistentData) HCurrentObjects.get(IDstring);
                                    PersData.setbAddFlag(bAdd);
                                    HCurrentObjects.put(IDstring, PersData);
                                } // end of if(bTraceFile==true)
                                else {
                                    out
                                            .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/tracealert.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                                    out.println("var nSessnum = \"" + escapeJs(sSessNum) + "\";");
                                    actName = "display_prop";
                                    loadDisplayPropertiesForm(out, request, SystemData, sProfName);
                                }
                            } // end of if(sDspType.equals("0"))
                            else // It's a printer profile
                            {
                                // sInfo is fetched again from the stored profiles at this index
                                // before the printer form values are applied to it.
                                int iSessNum = Integer.parseInt(sSessNum);
                                sInfo = SessData.getSessInfo(iSessNum);

                                if (!saveProfileProperties(request, sDspType, SessData, sInfo, iSessNum,
                                        PrinterIndexList, sProfName))
                                {
                                    sErr = sInfo.sProfName;
                                } // end of if(!saveProfileProperties())
                                else {
                                    sErr = "";
                                }

                                SessData = new JTNSessData("Profiles");
                                PersData = initSessData(out, IDstring, SessData, PersData, FontList, PrinterTypeList,
                                        PrinterIndexList, SystemData);

                                if (PersData == null) {
                                    return;
                                }

                                loadTable(out, "PROF_CONF", IDstring, SessData, sErr, OK);
                                PersData = (PersistentData) HCurrentObjects.get(IDstring);
                                actName = "PROF_CONF";
                                bAdd = false;
                                PersData.setbAddFlag(bAdd);
                                HCurrentObjects.put(IDstring, PersData);
                            } // end of if(sDspType.equals("0")) - else
                        } // end of if(!SessData.checkProfiles(sProfName)) -
                        // else
                    } // end of if(bAdd)
                    else // Exit, Apply, Profile Properties
                    {
                        // Existing profile: a display profile needs an accepted trace file name
                        // before it is saved, while a printer profile is saved directly.
                        bTraceFile = true;

                        if (sDspType.equals("0")) // Display
                        {
                            bTraceFile = checkTraceFileName(request, SessData);
                        }

                        if (bTraceFile) // Apply, Profile Properties
                        {
                            actName = "PROF_CONF";

                            // hdnSessNum is the stored index of the profile being applied.
                            int iPrNum = Integer.parseInt(sSessNum);

                            if (!saveProfileProperties(request, sDspType, SessData, sInfo, iPrNum, PrinterIndexList,
                                    sProfName))
                            {
                                sErr = sInfo.sProfName;
                            } // end of if(!saveProfileProperties())
                            else {
                                sErr = "";
                            }

                            // The profile list is re-read so the table shows the saved values and
                            // any save error.
                            SessData = new JTNSessData("Profiles");
                            PersData = initSessData(out, IDstring, SessData, PersData, FontList, PrinterTypeList,
                                    PrinterIndexList, SystemData);

                            if (PersData != null) {
                                loadTable(out, "PROF_CONF", IDstring, SessData, sErr, OK);
                            } else {
                                return;
                            }
                        } // end of if bTrace==true
                        else {
                            // textdis.js again, because the profile already exists; the form is
                            // re-shown from the request with tracealert.js.
                            out
                                    .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textdis.js\"></script><script src=\"/js/tracealert.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                            out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                            out.println("var nSessnum = \"" + escapeJs(sSessNum) + "\";");
                            actName = "display_prop";
                            loadDisplayPropertiesForm(out, request, SystemData, sProfName);
                        }
                    } // end of if(bAdd) - else
                } // end try
                catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            case CANCEL: // Close
                try {
                    actName = "PROF_CONF";
                    // The table is shown again without saving, and the add flag is cleared so that
                    // a following OK is not taken as an add.
                    loadTable(out, "PROF_CONF", IDstring, SessData, "", CANCEL);
                    bAdd = false;
                    PersData.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersData);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            // The literal 7 is RESET: the error page with no script, and the client's stored state
            // is removed.
            case 7: // Ok
                errorProcessing(out, IDstring, true, "");

                return;

            // Stores the submitted display form in the working copy, then writes the variables the
            // display_advanced template needs.
            case ADVANCED: { // Display Advanced
                String sPadding = sDefaultVal.sPadding;
                String sSNum;

                try {
                    String sProfName;

                    try {
                        // Same name lookup as in OK: the stored name for an existing profile,
                        // txtProf for a new one.
                        String sSessNum = request.getParameterValues("hdnSessNum")[0];

                        if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                        {
                            int iSessNum = Integer.parseInt(sSessNum);
                            sInfo = SessData.getSessInfo(iSessNum);
                            sProfName = sInfo.sProfName;
                        } else {
                            sProfName = request.getParameterValues("txtProf")[0];
                        }
                    } catch (Exception e) {
                        errorProcessing(out, IDstring, true, "erroralert");
                        return;
                    }

                    try {
                        sPadding = request.getParameterValues("hdnPadding")[0];
                    } catch (Exception e) {
                    }

                    // Captures the current form into sdClone before leaving the properties page,
                    // so the advanced page's OK or Cancel can rebuild it.
                    sdClone = setDisplaySessClone(request, sProfName, sPadding, sdClone);
                    PersData.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersData);
                    sSNum = request.getParameterValues("hdnSessNum")[0];
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    out.println("<html> <head><title>Profile Configuration</title><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");

                    int iSessNum = Integer.parseInt(sSNum);
                    sInfo = SessData.getSessInfo(iSessNum); // Get information
                    // about the profile.

                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var nSessnum = \"" + escapeJs(sSNum) + "\";");
                    out.println("var sPadding = \"" + escapeJs(sPadding) + "\";");

                    // hdnCancelDynamicNum "1" becomes true; any other value, or a missing field,
                    // gives false.
                    try {
                        String sTmp = request.getParameterValues("hdnCancelDynamicNum")[0];

                        if (sTmp.equals("1")) {
                            out.println("var bCancelDynamicNum = true;");
                        } else {
                            out.println("var bCancelDynamicNum = false;");
                        }
                    } catch (Exception e) {
                        out.println("var bCancelDynamicNum = false;");
                    }

                    actName = "display_advanced";
                    out.println("var sDspType = \"0\";");

                    int iSize = 0;

                    try {
                        // Stored session-name types 2 to 4 map to 0 to 2 for the page (2→0, 3→1,
                        // 4→2); anything else, or text that is not a number, becomes 0. Only page
                        // type 2, stored type 4, rebuilds the generated-name controls from
                        // sSessName.
                        iSize = Integer.parseInt(sdClone.sSessNameType);

                        if ((iSize > 1) && (iSize < 5)) {
                            iSize = iSize - 2;
                            out.println("var sSessNameType  = " + String.valueOf(iSize) + ";");
                        } else {
                            out.println("var sSessNameType  = 0;");
                            iSize = 0;
                        }
                    } catch (NumberFormatException e) {
                        iSize = 0;
                        out.println("var sSessNameType  = 0;");
                    }

                    switch (iSize) {
                        case 0:
                            out.println("var sSessName = \"\";");
                            loadGenSessionName(out);

                            break;

                        case 1:
                            out.println("var sSessName = \"\";");
                            loadGenSessionName(out);

                            break;

                        case 2:
                            createSessionName(sdClone.sSessName, out, sPadding);
                            out.println("var sSessName = \"\";");

                            break;
                    }

                    out.println("var bFocus = false;");
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Rebuilds the properties page from the working copy, with the session-name, padding
            // and dynamic-number variables taken from the advanced form through
            // loadDisplayAdvanced.
            case 9: { // Cancel in Display Advanced
                String sDspType;
                String sSNum;

                try {
                    // A null working copy throws here and ends the request with erroralert.
                    sDspType = sdClone.sDisplayType;
                    sSNum = request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // number.
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    // -1 means a profile being added, which uses textenb.js; an existing profile
                    // uses textdis.js.
                    if (sSNum.equals("-1")) // Add profile
                    {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    } // end of if(sSNum.equals("-1"))
                    else {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textdis.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    }

                    out.println("var nSessnum =\"" + escapeJs(sSNum) + "\";");
                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var sProf = \"" + sdClone.sProfName + "\";");

                    // Display values are all read back from the working copy that ADVANCED stored,
                    // not from the saved profile.
                    if (sDspType.equalsIgnoreCase("0")) // Display
                    {
                        actName = "display_prop";
                        out.println("var sTraceFile = \"" + sdClone.sTraceFile + "\";");
                        out.println("var sDspType = \"0\";");

                        if (sdClone.sMorphExpress.equals("1")) {
                            out.println("var bMorph = true;");
                        } else {
                            out.println("var bMorph = false;");
                        }

                        if (bMorphLic) {
                            out.println("var bMorphLic = true;");
                        } else {
                            out.println("var bMorphLic = false;");
                        }

                        if (sdClone.sHotSpots.equals("1")) {
                            out.println("var bHotSpots = true;");
                        } else {
                            out.println("var bHotSpots = false;");
                        }

                        if (sdClone.sBypass.equals("1")) {
                            out.println("var bBypass = true;");
                        } else {
                            out.println("var bBypass = false;");
                        }

                        if (sdClone.sTermInHostLogout.equals("1")) {
                            out.println("var bTermInHostLogout = true;");
                        } else {
                            out.println("var bTermInHostLogout = false;");
                        }

                        if (sdClone.sDefPos.equals("1")) {
                            out.println("var bDefPos = true;");
                        } else {
                            out.println("var bDefPos = false;");
                        }

                        if (sdClone.sCloseBNW.equals("1")) {
                            out.println("var bCloseBNW = true;");
                        } else {
                            out.println("var bCloseBNW = false;");
                        }

                        out.println("var vText = new Array();");
                        out.println("var vLine = new Array();");
                        out.println("var vColumn = new Array();");

                        // The same splitting as in CHANGE applies: trailing empty pieces are
                        // dropped by split.
                        String[] tmpArr = sdClone.text.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vText[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vText[" + i + "] = \"\" ;");
                            }
                        }

                        tmpArr = sdClone.line.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vLine[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vLine[" + i + "] = \"\";");
                            }
                        }

                        tmpArr = sdClone.column.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vColumn[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vColumn[" + i + "] =  \"\" ;");
                            }
                        }

                        out.println("var bRuller = \"" + sdClone.sRuller + "\";");

                        if (sdClone.sBlinkCursor.equals("1")) {
                            out.println("var bCursor = true;");
                        } else {
                            out.println("var bCursor = false;");
                        }

                        if (sdClone.sErrMsgBox.equals("1")) {
                            out.println("var bErrMsgBox = true;");
                        } else {
                            out.println("var bErrMsgBox = false;");
                        }

                        if (sdClone.sRightClickPic.equals("1")) {
                            out.println("var bRightClickPic = true;");
                        } else {
                            out.println("var bRightClickPic = false;");
                        }

                        if (sdClone.sAutoLOGOFF.equals("1")) {
                            out.println("var bAutoLOGOFF = true;");
                        } else {
                            out.println("var bAutoLOGOFF = false;");
                        }

                        if (sdClone.sSessTool.equals("1")) {
                            out.println("var bSessTool = true;");
                        } else {
                            out.println("var bSessTool = false;");
                        }

                        if (sdClone.sCloseAlert.equals("1")) {
                            out.println("var bCloseAlert = true;");
                        } else {
                            out.println("var bCloseAlert = false;");
                        }

                        if (sdClone.sInIn.equals("1")) {
                            out.println("var bII = true;");
                        } else {
                            out.println("var bII = false;");
                        }

                        if (sdClone.sRecordTrace.equals("1")) {
                            out.println("var bTrace = true;");
                        } else {
                            out.println("var bTrace = false;");
                        }

                        // sDisplayColor holds "0" or "1" as written by setDisplaySessClone; only 0
                        // turns bCol on.
                        try {
                            int iSize = Integer.parseInt(sdClone.sDisplayColor);

                            if (iSize == 0) {
                                out.println("var bCol = true;");
                            } else if (iSize == 1) {
                                out.println("var bCol = false;");
                            } else {
                                out.println("var bCol = false;");
                            }
                        } catch (NumberFormatException e) {
                            out.println("var bCol = false;");
                        }

                        try {
                            int iSize = Integer.parseInt(sdClone.sDisplaySize);

                            if (iSize == 0) {
                                out.println("var bScr = true;");
                            } else if (iSize == 1) {
                                out.println("var bScr = false;");
                            } else {
                                out.println("var bScr = false;");
                            }
                        } catch (NumberFormatException e) {
                            out.println("var bScr = false;");
                        }

                        out.println("var bFocus = false;");
                    } // end of if(sDspType.equals("0"))
                    else // Printer
                    {
                        // Printer values come from the copy that ADVANCED_PRT stored through
                        // setPrinterSessClone.
                        actName = "printer_prop";
                        out.println("var sDspType = \"1\";");
                        out.println("var sessDescription = \"" + sdClone.sSessionDescription + "\";");
                        out.println("var sMessQueue = \"" + escapeJs(sdClone.sMessageQueue) + "\";");
                        out.println("var sCustObj = \"" + escapeJs(sdClone.sCustomObjectVal) + "\";");
                        out.println("var sCustLib = \"" + escapeJs(sdClone.sCustomLibVal) + "\";");

                        if (sdClone.sDefWin.equals("1")) {
                            out.println("var bDefWin = true;");
                        } else {
                            out.println("var bDefWin = false;");
                        }

                        if (sdClone.sAlwaysDefWinPrt.equals("1")) {
                            out.println("var bAlwaysDefWinPrt = true;");
                        } else {
                            out.println("var bAlwaysDefWinPrt = false;");
                        }

                        if (sdClone.sPrtMsgBox.equals("1")) {
                            out.println("var bPrtMsgBox = true;");
                        } else {
                            out.println("var bPrtMsgBox = false;");
                        }

                        out.println("var sMessQueueLib = \"" + sdClone.sMessQueueLib + "\";");

                        if (sdClone.sHostDefinitions.equals("1")) {
                            out.println("var bHostDef = true;");
                        } else {
                            out.println("var bHostDef = false;");
                        }

                        if (sdClone.sHostPrintTransform.equals("1")) {
                            out.println("var bHostPrt = true;");
                        } else {
                            out.println("var bHostPrt = false;");
                        }

                        if (sdClone.sUpdateParam.equals("1")) {
                            out.println("var bUpdateParam = true;");
                        } else {
                            out.println("var bUpdateParam = false;");
                        }

                        // jsNumber keeps the value only if it parses as a decimal number and
                        // writes 0 otherwise, so the unquoted assignment stays numeric.
                        out.println("var nDefFontIndex = " + jsNumber(sdClone.sInitialFont) + ";");

                        loadFonts(out, FontList);
                        loadPrinterTypes(out, PrinterTypeList);
                        // In the working copy, sPrinterType came from hdnPrinterType in
                        // setPrinterSessClone, so it is written as the position directly.
                        out.println("var nPrtTypeIndex = " + jsNumber(sdClone.sPrinterType) + ";");

                        // Driver languages are loaded again; an empty list writes driverlangerror
                        // and returns before the template stage.
                        DrvLangList = fillLangList(DrvLangList);

                        if (DrvLangList.size() == 0) {
                            errorProcessing(out, IDstring, true, "driverlangerror");
                            return;
                        }

                        out.println("var optDrv = " + sdClone.sPrtDrv + ";");
                        out.println("var optSpecialDrv = " + sdClone.sSpecialDrv + ";");
                        out.println("var nDrvLang=" + DrvLangList.size() + ";");
                        loadDrvLanguages(out, DrvLangList, sdClone.sCustomDrvLang);

                        if (sdClone.sCustomDrvName.length() > 0) {
                            out.println("CustomDrvName = \"" + sdClone.sCustomDrvName + "\";");
                        } else {
                            out.println("CustomDrvName = \"\";");
                        }

                        if (sdClone.sAPDDrvName.length() > 0) {
                            out.println("APDDrvName = \"" + sdClone.sAPDDrvName + "\";");
                        } else {
                            out.println("APDDrvName = \"\";");
                        }

                        // The current server time is offered as the date for a newly chosen custom
                        // driver.
                        Date newDate = new Date();
                        out.println("HNewCustomDrvDate = \"" + newDate.toString() + "\";");

                        if (sdClone.sCustomDrvDate.length() > 1) {
                            out.println("CustomDrvDate = \"" + sdClone.sCustomDrvDate + "\";");
                        } else {
                            out.println("CustomDrvDate = \"none\";");
                        }

                        setPageParameters(out, sdClone);
                    } // end of if(sDspType.equals("0")) - else

                    // Both types share the system list; the session-name fields then come from the
                    // advanced form.
                    out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sdClone.sSysIndex) + ";");
                    loadSystems(SystemData, out);
                    loadDisplayAdvanced(out, request);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Rebuilds the properties page from the working copy without reading the advanced
            // form. loadDisplayAdvancedCancel with bAdv true writes nSessnum and the stored
            // session-name type.
            case ADVANCED_CANCEL: { // Display Advanced Cancel
                String sSNum;

                try {
                    sSNum = request.getParameterValues("hdnSessNum")[0];
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    // -1 marks a profile being added, which chooses textenb.js; otherwise
                    // textdis.js.
                    if (sSNum.equals("-1")) // Adding profile
                    {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    } else {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textdis.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    }

                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var sProf = \"" + sdClone.sProfName + "\";");
                    out.println("var sPadding = \"" + sdClone.sPadding + "\";");
                    out.println("var sCancelDynamicNum = \"" + sdClone.sCancelDynamicNum + "\";");

                    // The working copy's own type chooses the branch, because the cancelled
                    // advanced page sends no type field.
                    String sDspType = sdClone.sDisplayType;

                    if (sDspType.equalsIgnoreCase("0")) // Display
                    {
                        actName = "display_prop";
                        out.println("var sTraceFile = \"" + sdClone.sTraceFile + "\";");
                        out.println("var sDspType = \"0\";");

                        if (sdClone.sMorphExpress.equals("1")) {
                            out.println("var bMorph = true;");
                        } else {
                            out.println("var bMorph = false;");
                        }

                        if (bMorphLic) {
                            out.println("var bMorphLic = true;");
                        } else {
                            out.println("var bMorphLic = false;");
                        }

                        if (sdClone.sHotSpots.equals("1")) {
                            out.println("var bHotSpots = true;");
                        } else {
                            out.println("var bHotSpots = false;");
                        }

                        if (sdClone.sBypass.equals("1")) {
                            out.println("var bBypass = true;");
                        } else {
                            out.println("var bBypass = false;");
                        }

                        if (sdClone.sTermInHostLogout.equals("1")) {
                            out.println("var bTermInHostLogout = true;");
                        } else {
                            out.println("var bTermInHostLogout = false;");
                        }

                        if (sdClone.sDefPos.equals("1")) {
                            out.println("var bDefPos = true;");
                        } else {
                            out.println("var bDefPos = false;");
                        }

                        if (sdClone.sCloseBNW.equals("1")) {
                            out.println("var bCloseBNW = true;");
                        } else {
                            out.println("var bCloseBNW = false;");
                        }

                        out.println(" var vText = new Array();");
                        out.println("var vLine = new Array();");
                        out.println("var vColumn = new Array();");

                        // Same splitting of the stored sign-on rows as in the other display
                        // branches.
                        String[] tmpArr = sdClone.text.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vText[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vText[" + i + "] = \"\" ;");
                            }
                        }

                        tmpArr = sdClone.line.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vLine[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vLine[" + i + "] = \"\";");
                            }
                        }

                        tmpArr = sdClone.column.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vColumn[" + i + "] =" + "\"" + escapeJs(tmpArr[i]) + "\";");
                            } else {
                                out.println("vColumn[" + i + "] =  \"\" ;");
                            }
                        }

                        out.println("var bRuller = \"" + sdClone.sRuller + "\";");

                        if (sdClone.sBlinkCursor.equals("1")) {
                            out.println("var bCursor = true;");
                        } else {
                            out.println("var bCursor = false;");
                        }

                        if (sdClone.sErrMsgBox.equals("1")) {
                            out.println("var bErrMsgBox = true;");
                        } else {
                            out.println("var bErrMsgBox = false;");
                        }

                        if (sdClone.sRightClickPic.equals("1")) {
                            out.println("var bRightClickPic = true;");
                        } else {
                            out.println("var bRightClickPic = false;");
                        }

                        if (sdClone.sAutoLOGOFF.equals("1")) {
                            out.println("var bAutoLOGOFF = true;");
                        } else {
                            out.println("var bAutoLOGOFF = false;");
                        }

                        if (sdClone.sSessTool.equals("1")) {
                            out.println("var bSessTool = true;");
                        } else {
                            out.println("var bSessTool = false;");
                        }

                        if (sdClone.sCloseAlert.equals("1")) {
                            out.println("var bCloseAlert = true;");
                        } else {
                            out.println("var bCloseAlert = false;");
                        }

                        if (sdClone.sInIn.equals("1")) {
                            out.println("var bII = true;");
                        } else {
                            out.println("var bII = false;");
                        }

                        if (sdClone.sRecordTrace.equals("1")) {
                            out.println("var bTrace = true;");
                        } else {
                            out.println("var bTrace = false;");
                        }

                        // Here colour and size compare strings directly: only "0" gives true.
                        if (sdClone.sDisplayColor.equals("0")) {
                            out.println("var bCol = true;");
                        } else {
                            out.println("var bCol = false;");
                        }

                        if (sdClone.sDisplaySize.equalsIgnoreCase("0")) {
                            out.println("var bScr = true;");
                        } else {
                            out.println("var bScr = false;");
                        }

                        out.println("var bFocus = false;");
                    } // end of if(sDspType.equals("0"))
                    else // Printer
                    {
                        actName = "printer_prop";
                        out.println("var sDspType = \"1\";");
                        out.println("var sessDescription = \"" + sdClone.sSessionDescription + "\";");
                        out.println("var sCustObj = \"" + escapeJs(sdClone.sCustomObjectVal) + "\";");
                        out.println("var sCustLib = \"" + escapeJs(sdClone.sCustomLibVal) + "\";");
                        out.println("var sMessQueue = \"" + escapeJs(sdClone.sMessageQueue) + "\";");

                        if (sdClone.sDefWin.equals("1")) {
                            out.println("var bDefWin = true;");
                        } else {
                            out.println("var bDefWin = false;");
                        }

                        if (sdClone.sAlwaysDefWinPrt.equals("1")) {
                            out.println("var bAlwaysDefWinPrt = true;");
                        } else {
                            out.println("var bAlwaysDefWinPrt = false;");
                        }

                        if (sdClone.sPrtMsgBox.equals("1")) {
                            out.println("var bPrtMsgBox = true;");
                        } else {
                            out.println("var bPrtMsgBox = false;");
                        }

                        out.println("var sMessQueueLib = \"" + sdClone.sMessQueueLib + "\";");

                        if (sdClone.sHostDefinitions.equals("1")) {
                            out.println("var bHostDef = true;");
                        } else {
                            out.println("var bHostDef = false;");
                        }

                        if (sdClone.sHostPrintTransform.equals("1")) {
                            out.println("var bHostPrt = true;");
                        } else {
                            out.println("var bHostPrt = false;");
                        }

                        if (sdClone.sUpdateParam.equals("1")) {
                            out.println("var bUpdateParam = true;");
                        } else {
                            out.println("var bUpdateParam = false;");
                        }

                        // sPrinterType is also written as a string here, besides the numeric
                        // nPrtTypeIndex further down.
                        out.println("var sPrinterType = \"" + escapeJs(sdClone.sPrinterType) + "\";");
                        out.println("var nDefFontIndex = " + jsNumber(sdClone.sInitialFont) + ";");

                        loadFonts(out, FontList);
                        loadPrinterTypes(out, PrinterTypeList);

                        DrvLangList = fillLangList(DrvLangList);

                        if (DrvLangList.size() == 0) {
                            errorProcessing(out, IDstring, true, "driverlangerror");
                            return;
                        }

                        out.println("var optDrv = " + sdClone.sPrtDrv + ";");
                        out.println("var optSpecialDrv = " + sdClone.sSpecialDrv + ";");
                        out.println("var nDrvLang=" + DrvLangList.size() + ";");
                        loadDrvLanguages(out, DrvLangList, sdClone.sCustomDrvLang);

                        if (sdClone.sCustomDrvName.length() > 0) {
                            out.println("CustomDrvName = \"" + sdClone.sCustomDrvName + "\";");
                        } else {
                            out.println("CustomDrvName = \"\";");
                        }

                        if (sdClone.sAPDDrvName.length() > 0) {
                            out.println("APDDrvName = \"" + sdClone.sAPDDrvName + "\";");
                        } else {
                            out.println("APDDrvName = \"\";");
                        }

                        Date newDate = new Date();
                        out.println("HNewCustomDrvDate = \"" + newDate.toString() + "\";");

                        if (sdClone.sCustomDrvDate.length() > 1) {
                            out.println("CustomDrvDate = \"" + sdClone.sCustomDrvDate + "\";");
                        } else {
                            out.println("CustomDrvDate = \"none\";");
                        }

                        // The working copy's sPrinterType already holds the position sent by the
                        // form.
                        out.println("var nPrtTypeIndex = " + jsNumber(sdClone.sPrinterType) + ";");
                        setPageParameters(out, sdClone);
                    } // end of if(sDspType.equals("1")) - else

                    out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sdClone.sSysIndex) + ";");
                    loadSystems(SystemData, out);
                    // bAdv true makes the helper write nSessnum from the request.
                    loadDisplayAdvancedCancel(request, out, sdClone.sSessNameType, sdClone.sSessName, true);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Printer version of ADVANCED. A new working copy is built from the printer form, then
            // the same display_advanced template is used with sDspType "1".
            case ADVANCED_PRT: { // Printer Advanced
                String sSNum = "";
                String sPadding = sDefaultVal.sPadding;

                String sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;
                String sProfName;

                try {
                    String sSessNum = request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // Number.

                    if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                    {
                        int iSessNum = Integer.parseInt(sSessNum);
                        sInfo = SessData.getSessInfo(iSessNum);
                        sProfName = sInfo.sProfName;
                    } else {
                        sProfName = request.getParameterValues("txtProf")[0];
                    }
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    try {
                        sPadding = request.getParameterValues("hdnPadding")[0];
                    } catch (Exception e) {
                    }

                    // setPrinterSessClone always creates a new SessionInfo, unlike
                    // setDisplaySessClone, which fills an existing one.
                    sdClone = setPrinterSessClone(request, sProfName, sPadding);
                    PersData.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersData);
                    sSNum = request.getParameterValues("hdnSessNum")[0];
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    out.println("<html> <head><title>Profile Configuration</title><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");

                    int iSessNum = Integer.parseInt(sSNum);
                    sInfo = SessData.getSessInfo(iSessNum); // Get information
                    // about the profile.

                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var nSessnum = \"" + escapeJs(sSNum) + "\";");
                    out.println("var sPadding = \"" + escapeJs(sPadding) + "\";");

                    // The dynamic-number flag falls back to the default when the form omits it;
                    // "1" gives true.
                    try {
                        sCancelDynamicNum = request.getParameterValues("hdnCancelDynamicNum")[0];
                    } catch (Exception e) {
                    }

                    if (sCancelDynamicNum.equals("1")) {
                        out.println("var bCancelDynamicNum = true;");
                    } else {
                        out.println("var bCancelDynamicNum = false;");
                    }

                    actName = "display_advanced";
                    out.println("var sDspType = \"1\";");

                    int iSize = 0;

                    try {
                        // Same mapping of stored name types as in ADVANCED: 2 to 4 become 0 to 2,
                        // anything else 0.
                        iSize = Integer.parseInt(sdClone.sSessNameType);

                        if ((iSize > 1) && (iSize < 5)) {
                            iSize = iSize - 2;
                            out.println("var sSessNameType  = " + String.valueOf(iSize) + ";");
                        } else {
                            out.println("var sSessNameType  = 0;");
                            iSize = 0;
                        }
                    } catch (NumberFormatException e) {
                        iSize = 0;
                        out.println("var sSessNameType  = 0;");
                    }

                    switch (iSize) {
                        case 0:
                            out.println("var sSessName = \"\";");
                            loadGenSessionName(out);

                            break;

                        case 1:
                            out.println("var sSessName = \"\";");
                            loadGenSessionName(out);

                            break;

                        case 2:
                            createSessionName(sdClone.sSessName, out, sPadding);
                            out.println("var sSessName = \"\";");

                            break;
                    }

                    out.println("var bFocus = false;");
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Saves the display form into the working copy, then writes the menu page from it
            // through setMenusForm with the MENU template.
            case MENUS_CONF: { // Menus
                String sPadding = sDefaultVal.sPadding;
                String sProfName;

                try {
                    String sSessNum = request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // number.

                    if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                    {
                        int iSessNum = Integer.parseInt(sSessNum);
                        sInfo = SessData.getSessInfo(iSessNum);
                        sProfName = sInfo.sProfName;
                    } else {
                        sProfName = request.getParameterValues("txtProf")[0];
                    }
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    try {
                        sPadding = request.getParameterValues("hdnPadding")[0];
                    } catch (Exception e) {
                    }

                    sdClone = setDisplaySessClone(request, sProfName, sPadding, sdClone);
                    PersData.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersData);

                    String sSNum = request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // number.
                    actName = "MENU";
                    setMenusForm(out, sdClone, IDstring, sSNum);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Applies the menu page: the display page is restored from the working copy, the menu
            // flags are reset with setInitMenus, and every menu and item the form ticked is set to
            // true.
            case 14: { // Menus configuration
                String sSNum;

                try {
                    sSNum = request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // number.
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    // -1 marks a profile being added, which uses textenb.js; an existing profile
                    // uses textdis.js.
                    if (sSNum.equals("-1")) // Add profile
                    {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    } // end of if(sSNum.equals("-1"))
                    else {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textdis.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    }

                    out.println("var nSessnum =\"" + escapeJs(sSNum) + "\";");
                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var sProf = \"" + sdClone.sProfName + "\";");
                    // The menu page applies only to display profiles, so the display template
                    // follows.
                    actName = "display_prop";
                    out.println("var sTraceFile = \"" + sdClone.sTraceFile + "\";");
                    out.println("var sDspType = \"0\";");
                    out.println("var sPadding = \"" + sdClone.sPadding + "\";");
                    out.println("var sCancelDynamicNum = \"" + sdClone.sCancelDynamicNum + "\";");

                    if (sdClone.sMorphExpress.equals("1")) {
                        out.println("var bMorph = true;");
                    } else {
                        out.println("var bMorph = false;");
                    }

                    if (bMorphLic) {
                        out.println("var bMorphLic = true;");
                    } else {
                        out.println("var bMorphLic = false;");
                    }

                    if (sdClone.sHotSpots.equals("1")) {
                        out.println("var bHotSpots = true;");
                    } else {
                        out.println("var bHotSpots = false;");
                    }

                    if (sdClone.sBypass.equals("1")) {
                        out.println("var bBypass = true;");
                    } else {
                        out.println("var bBypass = false;");
                    }

                    if (sdClone.sTermInHostLogout.equals("1")) {
                        out.println("var bTermInHostLogout = true;");
                    } else {
                        out.println("var bTermInHostLogout = false;");
                    }

                    if (sdClone.sDefPos.equals("1")) {
                        out.println("var bDefPos = true;");
                    } else {
                        out.println("var bDefPos = false;");
                    }

                    if (sdClone.sCloseBNW.equals("1")) {
                        out.println("var bCloseBNW = true;");
                    } else {
                        out.println("var bCloseBNW = false;");
                    }

                    out.println("var vText = new Array();");
                    out.println("var vLine = new Array();");
                    out.println("var vColumn = new Array();");

                    // Sign-on rows are written from the working copy in the same slot order as in
                    // the other display branches.
                    String[] tmpArr = sdClone.text.split(",");

                    for (int i = 0; i < tmpArr.length; i++) {
                        if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                            out.println("vText[" + i + "] = \"" + tmpArr[i] + "\";");
                        } else {
                            out.println("vText[" + i + "] = \"\" ;");
                        }
                    }

                    tmpArr = sdClone.line.split(",");

                    for (int i = 0; i < tmpArr.length; i++) {
                        if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                            out.println("vLine[" + i + "] = \"" + tmpArr[i] + "\";");
                        } else {
                            out.println("vLine[" + i + "] = \"\";");
                        }
                    }

                    tmpArr = sdClone.column.split(",");

                    for (int i = 0; i < tmpArr.length; i++) {
                        if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                            out.println("vColumn[" + i + "] = \"" + tmpArr[i] + "\";");
                        } else {
                            out.println("vColumn[" + i + "] =  \"\" ;");
                        }
                    }

                    out.println("var bRuller = \"" + sdClone.sRuller + "\";");

                    if (sdClone.sBlinkCursor.equals("1")) {
                        out.println("var bCursor = true;");
                    } else {
                        out.println("var bCursor = false;");
                    }

                    if (sdClone.sErrMsgBox.equals("1")) {
                        out.println("var bErrMsgBox = true;");
                    } else {
                        out.println("var bErrMsgBox = false;");
                    }

                    if (sdClone.sRightClickPic.equals("1")) {
                        out.println("var bRightClickPic = true;");
                    } else {
                        out.println("var bRightClickPic = false;");
                    }

                    if (sdClone.sAutoLOGOFF.equals("1")) {
                        out.println("var bAutoLOGOFF = true;");
                    } else {
                        out.println("var bAutoLOGOFF = false;");
                    }

                    if (sdClone.sSessTool.equals("1")) {
                        out.println("var bSessTool = true;");
                    } else {
                        out.println("var bSessTool = false;");
                    }

                    if (sdClone.sCloseAlert.equals("1")) {
                        out.println("var bCloseAlert = true;");
                    } else {
                        out.println("var bCloseAlert = false;");
                    }

                    if (sdClone.sInIn.equals("1")) {
                        out.println("var bII = true;");
                    } else {
                        out.println("var bII = false;");
                    }

                    if (sdClone.sRecordTrace.equals("1")) {
                        out.println("var bTrace = true;");
                    } else {
                        out.println("var bTrace = false;");
                    }

                    try {
                        int iSize = Integer.parseInt(sdClone.sDisplayColor);

                        if (iSize == 0) {
                            out.println("var bCol = true;");
                        } else if (iSize == 1) {
                            out.println("var bCol = false;");
                        } else {
                            out.println("var bCol = false;");
                        }
                    } catch (NumberFormatException e) {
                        out.println("var bCol = false;");
                    }

                    try {
                        int iSize = Integer.parseInt(sdClone.sDisplaySize);

                        if (iSize == 0) {
                            out.println("var bScr = true;");
                        } else if (iSize == 1) {
                            out.println("var bScr = false;");
                        } else {
                            out.println("var bScr = false;");
                        }
                    } catch (NumberFormatException e) {
                        out.println("var bScr = false;");
                    }

                    out.println("var bFocus = false;");

                    out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sdClone.sSysIndex) + ";");
                    loadSystems(SystemData, out);

                    // loadMenuConfig sets the six top-level flags to true or false, but sets item
                    // flags only to true. Items left unticked therefore keep whatever setInitMenus
                    // put there.
                    sdClone = setInitMenus(SessData, sdClone, "false");
                    loadMenuConfig(request, sdClone);

                    // The updated copy is stored so that a later OK saves the menu choices with
                    // the profile.
                    PersData.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersData);

                    loadDisplayAdvancedCancel(request, out, sdClone.sSessNameType, sdClone.sSessName, true);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Discards the menu page and restores the display properties page from the working
            // copy as it was before the menu page opened.
            case 15: { // Cancel in Background pages.
                String sSNum;

                try {
                    sSNum = request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // number.
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    if (sSNum.equals("-1")) // Add profile
                    {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textenb.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    } // end of if(sSNum.equals("-1"))
                    else {
                        out
                                .println("<html> <head><title>Profile Configuration</title><script src=\"/js/textdis.js\"></script><script src=\"/js/errmessage.js\"></script><script language=\"Javascript\"> ");
                    }

                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var sProf = \"" + sdClone.sProfName + "\";");
                    out.println("var sPadding = \"" + sdClone.sPadding + "\";");
                    out.println("var sCancelDynamicNum = \"" + sdClone.sCancelDynamicNum + "\";");

                    // The type is read but the display branch is always taken, since only display
                    // profiles reach the menu pages.
                    String sDspType = sdClone.sDisplayType;
                    actName = "display_prop";
                    out.println("var sTraceFile = \"" + sdClone.sTraceFile + "\";");
                    out.println("var sDspType = \"0\";");

                    if (sdClone.sMorphExpress.equals("1")) {
                        out.println("var bMorph = true;");
                    } else {
                        out.println("var bMorph = false;");
                    }

                    if (bMorphLic) {
                        out.println("var bMorphLic = true;");
                    } else {
                        out.println("var bMorphLic = false;");
                    }

                    if (sdClone.sHotSpots.equals("1")) {
                        out.println("var bHotSpots = true;");
                    } else {
                        out.println("var bHotSpots = false;");
                    }

                    if (sdClone.sBypass.equals("1")) {
                        out.println("var bBypass = true;");
                    } else {
                        out.println("var bBypass = false;");
                    }

                    if (sdClone.sTermInHostLogout.equals("1")) {
                        out.println("var bTermInHostLogout = true;");
                    } else {
                        out.println("var bTermInHostLogout = false;");
                    }

                    if (sdClone.sDefPos.equals("1")) {
                        out.println("var bDefPos = true;");
                    } else {
                        out.println("var bDefPos = false;");
                    }

                    if (sdClone.sCloseBNW.equals("1")) {
                        out.println("var bCloseBNW = true;");
                    } else {
                        out.println("var bCloseBNW = false;");
                    }

                    out.println("var vText =  new Array(); ");
                    out.println("var vLine = new Array();");
                    out.println("var vColumn = new Array();");

                    String[] tmpArr = sdClone.text.split(",");

                    for (int i = 0; i < tmpArr.length; i++) {
                        if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                            out.println("vText[" + i + "] = \"" + tmpArr[i] + "\";");
                        } else {
                            out.println("vText[" + i + "] = \"\" ;");
                        }
                    }

                    tmpArr = sdClone.line.split(",");

                    for (int i = 0; i < tmpArr.length; i++) {
                        if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                            out.println("vLine[" + i + "] = \"" + tmpArr[i] + "\";");
                        } else {
                            out.println("vLine[" + i + "] = \"\";");
                        }
                    }

                    tmpArr = sdClone.column.split(",");

                    for (int i = 0; i < tmpArr.length; i++) {
                        if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                            out.println("vColumn[" + i + "] = \"" + tmpArr[i] + "\";");
                        } else {
                            out.println("vColumn[" + i + "] =  \"\" ;");
                        }
                    }

                    out.println("var bRuller = \"" + sdClone.sRuller + "\";");

                    if (sdClone.sBlinkCursor.equals("1")) {
                        out.println("var bCursor = true;");
                    } else {
                        out.println("var bCursor = false;");
                    }

                    if (sdClone.sErrMsgBox.equals("1")) {
                        out.println("var bErrMsgBox = true;");
                    } else {
                        out.println("var bErrMsgBox = false;");
                    }

                    if (sdClone.sRightClickPic.equals("1")) {
                        out.println("var bRightClickPic = true;");
                    } else {
                        out.println("var bRightClickPic = false;");
                    }

                    if (sdClone.sAutoLOGOFF.equals("1")) {
                        out.println("var bAutoLOGOFF = true;");
                    } else {
                        out.println("var bAutoLOGOFF = false;");
                    }

                    if (sdClone.sSessTool.equals("1")) {
                        out.println("var bSessTool = true;");
                    } else {
                        out.println("var bSessTool = false;");
                    }

                    if (sdClone.sCloseAlert.equals("1")) {
                        out.println("var bCloseAlert = true;");
                    } else {
                        out.println("var bCloseAlert = false;");
                    }

                    if (sdClone.sInIn.equals("1")) {
                        out.println("var bII = true;");
                    } else {
                        out.println("var bII = false;");
                    }

                    if (sdClone.sRecordTrace.equals("1")) {
                        out.println("var bTrace = true;");
                    } else {
                        out.println("var bTrace = false;");
                    }

                    // Same string comparison as in the advanced cancel path: only "0" turns the
                    // flags on.
                    if (sdClone.sDisplayColor.equals("0")) {
                        out.println("var bCol = true;");
                    } else {
                        out.println("var bCol = false;");
                    }

                    if (sdClone.sDisplaySize.equalsIgnoreCase("0")) {
                        out.println("var bScr = true;");
                    } else {
                        out.println("var bScr = false;");
                    }

                    out.println("var bFocus = false;");

                    out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sdClone.sSysIndex) + ";");
                    loadSystems(SystemData, out);

                    loadDisplayAdvancedCancel(request, out, sdClone.sSessNameType, sdClone.sSessName, true);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            // Opens a blank display form whatever the licenses, and resets the working copy to the
            // defaults.
            case ADD_DISP: // Add Display
                try {
                    int iSessNum = -1;
                    actName = "display_prop";
                    bAdd = true;
                    PersData.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersData);
                    addDisplay(out, IDstring, SystemData);
                    sdClone = SessData.InitDefaultOptions(sdClone);
                    PersData.setSessDataClone(sdClone);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            // Opens a blank printer form from the defaults; the working copy is later built from
            // the form by ADVANCED_PRT or used by OK.
            case ADD_PRINT: // Add Printer
                try {
                    int iSessNum = -1;
                    actName = "printer_prop";
                    bAdd = true;
                    PersData.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersData);
                    addPrinter(out, IDstring, SystemData, FontList, DrvLangList, PrinterTypeList, PrinterIndexList);
                    setPageParameters(out, sDefaultVal);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            // Unknown codes write nothing before the template stage.
            default:
                break;
        } // end of switch(actName)

        // Load the HTML file
        try {
            // actName names the template; PROF_CONF, for example, reads htmc/PROF_CONF.htmc. Its
            // lines are appended right after the script element the branch left open.
            String file = "htmc" + File.separator + actName + ".htmc";
            ReadHtmlFile jtnfile = new ReadHtmlFile(file);
            int iRc = 0;

            // Write the lines of the html file to the output
            for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++)
            {
                String line = jtnfile.getString(iRc);
                out.println(line);
            }
        } catch (Exception e) {
            // A missing template appends erroralert and the error template; the state is removed.
            errorEnd(out, IDstring, true, "erroralert");
        }

        // Reached only after a successful template copy or a template error, both of which leave
        // the writer open until this point.
        CleanUp(out);
    }

    /**
     * Encodes a value for use inside a double-quoted JavaScript string literal.
     */
    private static String escapeJs(String s) {
        // null is returned as null, which string concatenation then prints as the word null.
        if (s == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if ((c < 0x20) || (c == '"') || (c == '\'') || (c == '\\') || (c == '<') || (c == '>')
                    || (c == '&') || (c == '\u2028') || (c == '\u2029')) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");

                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }

                sb.append(hex);
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }
	
	/*
	 * Initialises the session data, loads the current PersistentData object and
	 * stores the system data, font list and printer lists in it.
	 * Returns null after reporting an error.
	 */
	private PersistentData initSessData(ServletWriter out, String IDstring, JTNSessData SessData, PersistentData PersData,
			Vector FontList, Vector PrinterTypeList,Vector PrinterIndexList, JTNSystemData SystemData)
	{
		try
		{
			// A result of 2 writes errorsessfile with bRem false, so no entry is removed here.
			int nRes = SessData.initialize();
			if(nRes==2) // couldn't open data from file
			{
				errorProcessing(out, IDstring, false, "errorsessfile");
				return null;
			}
	        // A new PersistentData is always stored, so the previous entry's working copy and add
	        // flag are not carried over.
	        PersData=InitHCurrentObjects(SessData, IDstring);
			// defaults used when a form value is missing
			sDefaultVal = SessData.getDefaultsValus();
			// The lists are attached so later requests can restore them without reading the files
			// again.
			PersData.setSystemData(SystemData);
			PersData.setFontList(FontList);
			PersData.setPrinterTypeList(PrinterTypeList);
			PersData.setPrinterIndexList(PrinterIndexList);
			return PersData;
		}
		catch(IOException e) 
		{
			e.printStackTrace(); 
			errorProcessing(out, IDstring, true, "erroralert");
			return null;
		}
	}
	
	private void errorMessage(ServletWriter out)
	{
	    // Writes the general message to the page and to standard output, then closes the writer.
	    out.println("HTML file not found on server");
	    System.out.println("HTML file not found on server");
	    CleanUp(out);	
	}
	/**
	 * Deletes the user session JTN file
	 * @param sProfile  profile name used as the file name
	 * @return false on exception or when the name leads outside the Profiles folder, true otherwise
	 */
	private boolean removeCurrentProfile(JTNSessData SessData, String sProfile)
	{
		try
		{
			// The path is Profiles/<name>.JTN as resolved by MainFunctions.FindFile. It is
			// accepted only if its canonical form starts with the canonical Profiles folder plus a
			// separator.
			File baseDir = new File("Profiles");
			File filedel  = new File(MainFunctions.FindFile(new File(baseDir, sProfile + ".JTN").getPath()));
			// The trailing separator keeps a sibling folder such as ProfilesOld from matching the
			// prefix.
			String sBasePath = baseDir.getCanonicalPath() + File.separator;
			if (!filedel.getCanonicalPath().startsWith(sBasePath))
				return false;
			// A file that does not exist counts as removed and the method returns true.
			if (filedel.exists ( )) 
				filedel.delete();
			return true;
		} 
		catch (Exception e) 
		{
		    return false;
		}
	}
	
	/*
	 * Builds the session name from the cmb1..cmb3 selections.
	 * Each selected part is appended as '%' followed by:
	 * value + G – Group
	 * value + U, then position + P if given – User
	 * value + S – Station ID
	 * length + T + text – Free text
	 * returns the  session name
	 */
	private String genSessNameFromForm(HttpServletRequest request)
	{
		// cmb1 to cmb3 default to "0", which matches no type and adds nothing. For example, cmb1
		// User with txtbox1 "3" and txtPosition1 "2", plus cmb2 Text with txtbox2 "AB", gives
		// "%3U2P%2TAB".
		Vector vCmb = new Vector();
		String sRes = "";
		String sCmb1 = "";
		String sCmb2 = "";
		String sCmb3 = "";
		String sGr = "";
		String sUs = "";
		String sTxt = "";
		int iRc;
		String sTemp;
		String sbox ="";
		String sPosition = "";
		String sText = "";
		String sPos = "";
		try{
			sCmb1 = request.getParameterValues("cmb1")[0];
		}catch(Exception e){
			sCmb1 = "0";
		}
		vCmb.addElement(sCmb1);		
		try{
			sCmb2 = request.getParameterValues("cmb2")[0];
		}catch(Exception e){
			sCmb2 = "0";
		}
		vCmb.addElement(sCmb2);
		try{
			sCmb3 = request.getParameterValues("cmb3")[0];
		}catch(Exception e){
			sCmb3 = "0";
		}
		vCmb.addElement(sCmb3);
		// Slot N reads txtboxN for its value and txtPositionN for the user position.
		for(iRc=1;iRc<=vCmb.size();iRc++)
		{				
		    sTemp = (String)vCmb.elementAt(iRc-1);
			sbox ="txtbox" + String.valueOf(iRc);
			sPosition = "txtPosition" + String.valueOf(iRc);
			if (sTemp.equalsIgnoreCase("Group"))
			{
				try{
					sText = request.getParameterValues(sbox)[0];
					// An empty count is stored as "0", so a Group part always has a number before
					// its letter.
					if ("".equals(sText))
						sText = "0";
					sGr =sText + "G";		
					if(!sGr.equals(""))
					{
						sRes+="%";				
						sRes+=sGr;
					}
				}catch(Exception e){
					sGr ="";
				}			
			}
			else if(sTemp.equalsIgnoreCase("User"))
			{
				try{
					sText = request.getParameterValues(sbox)[0];
					if ("".equals(sText))
						sText = "0";
					sUs =sText + "U";
					// A missing txtPosition throws after sUs is built but before anything is
					// appended, so the whole User part is left out.
					sPos = request.getParameterValues(sPosition)[0];
					if(! sPos.equals(""))
						sPos = sPos + "P";
					if(!sUs.equals(""))
					{
						sRes+="%";				
						sRes+=sUs;
					}
					if(!sPos.equals(""))
						sRes += sPos;
				}catch(Exception e){
					sUs ="";		
				}
			}
			else if (sTemp.equalsIgnoreCase("StationID"))
			{
				try{
					sText = request.getParameterValues(sbox)[0];
					if ("".equals(sText))
						sText = "0";
					sUs =sText + "S";		
					if (!sUs.equals(""))
					{
						sRes+="%";				
						sRes+=sUs;
					}		
					
				}catch(Exception e){
					sUs ="";		
				}
			}
			else if (sTemp.equalsIgnoreCase("Text"))
			{
				try{
					sText = request.getParameterValues(sbox)[0];
					// The length is written in decimal before T; empty text still adds "0T".
					sTxt = String.valueOf(sText.length())+'T'+sText;
					if (!sTxt.equals(""))
					{
						sRes+="%";				
						sRes+=sTxt;
					}
				}catch(Exception e){
					sTxt ="";
				}				
			}
		}
		// An empty result means no slot chose a known type.
		return sRes;
	}
	/**
	 * saves all the parameters of current screen to SessionInfo
	 * then save the profile to file
	 */
	private boolean saveProfileProperties(HttpServletRequest request, String sDspType, JTNSessData SessData, 
			SessionInfo sInfo, int iSessNum, Vector PrinterIndexList, String sProfName)
	{
		// Fills sInfo from the request, stores it at iSessNum and writes it to disk; the result is
		// what saveCurrentProfile returns.
		sInfo.sProfName = sProfName;
		// setSessName gives the session name and its type code, 1 to 4.
		Vector vRet = setSessName(request);
		if(vRet.size() > 0)
		{
			sInfo.sSessName = (String)vRet.elementAt(0);
			sInfo.sSessNameType = (String)vRet.elementAt(1);
		}	
		else 
		{
			sInfo.sSessName = "";
			sInfo.sSessNameType = "1";
		}
		try{
			// Missing hidden fields take sDefaultVal's values, so initSessData must have run
			// before any save.
			sInfo.sPadding = request.getParameterValues("hdnPadding")[0];
		}catch(Exception e){
			sInfo.sPadding = sDefaultVal.sPadding;
		}
		try{
			sInfo.sCancelDynamicNum = request.getParameterValues("hdnCancelDynamicNum")[0];
		}catch(Exception e){
			sInfo.sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;
		}
		if (sDspType.equals("0"))
		{  			
			sInfo.sDisplayType = "0";
			try{
				// optCol "2" stores "1", any other value stores "0", and a missing field stores
				// "1".
				String sTmp = request.getParameterValues("optCol")[0];
				if (sTmp.equals("2"))
					sInfo.sDisplayColor = "1";
				else
					sInfo.sDisplayColor = "0";
			}catch(Exception e){
				sInfo.sDisplayColor = "1";
			}
			try{
				String sTmp = request.getParameterValues("optScr")[0];
				if (sTmp.equals("2"))
					sInfo.sDisplaySize = "1";
				else
					sInfo.sDisplaySize = "0";
			}catch(Exception e){
				sInfo.sDisplaySize = "1";
			}
			try{
				// Morph express and full morph are set together from one checkbox.
				String sTmp = request.getParameterValues("chkMorphExpress")[0];					
				sInfo.sMorphExpress = "1";		
				sInfo.sFullMorph = "1";		
			}catch(Exception e){
				sInfo.sMorphExpress = "0";
				sInfo.sFullMorph = "0";		
			}
			try{
				String sTmp = request.getParameterValues("chkHotSpots")[0];
				sInfo.sHotSpots = "1";
			}catch(Exception e){
				// Hot spots stay on whenever morph express is on, even if their own box is not
				// ticked.
				if(sInfo.sMorphExpress.equals("1"))
					sInfo.sHotSpots = "1";
				else
					sInfo.sHotSpots = "0";
			}
			try{
				String sTmp= request.getParameterValues("chkSignon")[0];
				sInfo.sBypass = "1";
			}catch(Exception e){
				sInfo.sBypass = "0";
			}
			try{
			    String sTmp= request.getParameterValues("terminateinLogout")[0];
			    sInfo.sTermInHostLogout = "1";
			}catch(Exception e){
				sInfo.sTermInHostLogout = "0";
			}
			try{
			    String sTmp= request.getParameterValues("closeBNW")[0];
			    sInfo.sCloseBNW = "1";
			}catch(Exception e){
				sInfo.sCloseBNW = "0";
			}
			try{
			    String sTmp= request.getParameterValues("defPos")[0];
			    sInfo.sDefPos = "1";
			}catch(Exception e){
				sInfo.sDefPos = "0";
			}
			
			// noOfLines gives the number of sign-on rows, 3 when it is missing or not a number.
			int noOfTextLines = 0; 
		    try{
			    String sTmp= request.getParameterValues("noOfLines")[0];				    
			    Integer z = new Integer(sTmp);
			    noOfTextLines = z.intValue();
		    }catch(Exception e1){
		    	noOfTextLines = 3;
		    } 
		    sInfo.text = "";
		    // Each row adds its value and a comma, or just a comma when the field is missing, so
		    // positions stay aligned. Rows "A" and missing give "A,,".
		    for(int i=1;i<=noOfTextLines;i++){
			    try{
				    String sTmp= request.getParameterValues("text"+i)[0];
				    sInfo.text = sInfo.text.concat(sTmp + ",");
			    }catch(Exception e3){
			    	sInfo.text = sInfo.text.concat(",");
			    }
		    }
		    // The last comma is dropped. With noOfLines 0 the string is empty and substring(0, -1)
		    // throws, which the caller reports as erroralert.
		    sInfo.text = sInfo.text.substring(0,sInfo.text.length() - 1);			    
		    
		    sInfo.line = "";
		    for(int i=1;i<=noOfTextLines;i++){
			    try{
				    String sTmp= request.getParameterValues("line"+i)[0];
				    sInfo.line = sInfo.line.concat(sTmp + ",");
			    }catch(Exception e4){
			    	sInfo.line = sInfo.line.concat(",");
			    }
		    }
		    sInfo.line = sInfo.line.substring(0,sInfo.line.length() - 1);			    
		    
		    sInfo.column = "";
		    for(int i=1;i<=noOfTextLines;i++){
			    try{
				    String sTmp= request.getParameterValues("column"+i)[0];
				    sInfo.column = sInfo.column.concat(sTmp + ",");
			    }catch(Exception e5){
			    	sInfo.column = sInfo.column.concat(",");
			    }			    
		    }
		    sInfo.column = sInfo.column.substring(0,sInfo.column.length() - 1);			    
			
			try{
			    String sTmp= request.getParameterValues("chkCursor")[0];
			    sInfo.sBlinkCursor = "1";
			}catch(Exception e){
				sInfo.sBlinkCursor = "0";
			}
			
			try{
			    // The ruler value comes from rullerOptions only when chkRuller is present;
			    // otherwise it is "0".
			    String sTmp= request.getParameterValues("chkRuller")[0];			    
			    sTmp= request.getParameterValues("rullerOptions")[0];
			    sInfo.sRuller = sTmp;
			}catch(Exception e){
				sInfo.sRuller = "0";
			}
			
			
			try{
			    String sTmp= request.getParameterValues("chkErrMsgBox")[0];			    
			    sInfo.sErrMsgBox = "1";
			}catch(Exception e){
				sInfo.sErrMsgBox = "0";
			}
			
			try{
			    String sTmp= request.getParameterValues("chkRightClickPic")[0];			    
			    sInfo.sRightClickPic = "1";
			}catch(Exception e){
				sInfo.sRightClickPic = "0";
			}
			
			try{
			    String sTmp= request.getParameterValues("chkAutoLOGOFF")[0];			    
			    sInfo.sAutoLOGOFF = "1";
			}catch(Exception e){
				sInfo.sAutoLOGOFF = "0";
			}
			
			try{
			    String sTmp= request.getParameterValues("chkSessTool")[0];			    
			    sInfo.sSessTool = "1";
			}catch(Exception e){
				sInfo.sSessTool = "0";
			}
			
			try{
			    String sTmp= request.getParameterValues("chkCloseAlert")[0];			    
			    sInfo.sCloseAlert = "1";
			}catch(Exception e){
				sInfo.sCloseAlert = "0";
			}
			
			try{
			    String sTmp= request.getParameterValues("chkII")[0];			    
			    sInfo.sInIn = "1";
			}catch(Exception e){
				sInfo.sInIn = "0";
			}
			
			try{
			    String sTmp= request.getParameterValues("chkTrace")[0];			    
			    sInfo.sRecordTrace = "1";
			}catch(Exception e){
				sInfo.sRecordTrace = "0";
			}
			
			try{
				String test= request.getParameterValues("txtTrace")[0];
			    // The trace name is stored as CheckFileName returns it; a missing field stores an
			    // empty name.
			    sInfo.sTraceFile = SessData.CheckFileName(test);
	    	}catch(Exception e2){
	    	    sInfo.sTraceFile = "";
	    	}
			// For display profiles cmbHost has no fallback: a missing value throws out of the
			// method.
			sInfo.sSysIndex = request.getParameterValues("cmbHost")[0];
			
		}
		else if (sDspType.equals("1"))
		{  		
			sInfo.sDisplayType = "1";
			try{
			    sInfo.sCustomObjectVal = request.getParameterValues("txtCustObj")[0];				    
			}catch(Exception e5){
			    sInfo.sCustomObjectVal = "";
			}
			try{
			    sInfo.sCustomLibVal = request.getParameterValues("txtCustLib")[0];				    
			}catch(Exception e5){
			    sInfo.sCustomLibVal = "";
			}
			// txtPrtMsgQ and txtPrtMsgQLib are required; a missing one throws out of the method.
			sInfo.sMessageQueue = request.getParameterValues("txtPrtMsgQ")[0];
			try{
				String sTmp = request.getParameterValues("chkDefWin")[0];
				sInfo.sDefWin = "1";
			}catch(Exception e){
				sInfo.sDefWin = "0";
			}
			try{
				String sTmp = request.getParameterValues("chkAlwaysDefWinPrt")[0];
				sInfo.sAlwaysDefWinPrt = "1";
			}catch(Exception e){
				sInfo.sAlwaysDefWinPrt = "0";
			}
			try{
				String sTmp = request.getParameterValues("chkPrtMsgBox")[0];
				sInfo.sPrtMsgBox = "1";
			}catch(Exception e){
				sInfo.sPrtMsgBox = "0";
			}
			sInfo.sMessQueueLib = request.getParameterValues("txtPrtMsgQLib")[0];
			try{
				String sTmp = request.getParameterValues("optHostDef")[0];
				sInfo.sHostDefinitions = sTmp;
			}catch(Exception e){
				sInfo.sHostDefinitions = sDefaultVal.sHostDefinitions;
			}
			// The printer type and host-print transform are read only when optHostDef is "0";
			// otherwise the values already in sInfo are kept.
			if (sInfo.sHostDefinitions.equals("0")) 
			{
				try {
					String sTmp = request.getParameterValues("chkHostPrt")[0];
					sInfo.sHostPrintTransform = "1";
				}catch(Exception e){
					sInfo.sHostPrintTransform = "0";
				}
				String sTmp = request.getParameterValues("hdnPrinterType")[0];						
				// hdnPrinterType is a position. getPrinterTypeIndex turns it into the entry at
				// that position in PrinterIndexList, so 1 with list [A, B] gives B, and an
				// out-of-range position gives "".
				sTmp = getPrinterTypeIndex(Integer.parseInt(sTmp), PrinterIndexList);
				sInfo.sPrinterType = sTmp;
			}
			// hdnPrtDefFont is required and stored as sent.
			sInfo.sInitialFont = request.getParameterValues("hdnPrtDefFont")[0];
			sInfo.sSysIndex = request.getParameterValues("cmbHost")[0];
			
			try{
				sInfo.sSysIndex = request.getParameterValues("cmbHost")[0];				    
			}catch(Exception e4){
				sInfo.sSysIndex = sDefaultVal.sSysIndex;
			}
			try{
				String sTmp = request.getParameterValues("chkUpdateParam")[0];
				sInfo.sUpdateParam = "1";
			}catch(Exception e3){
				sInfo.sUpdateParam = "0";
			}
			try{
				sInfo.sOrientation = request.getParameterValues("cmbPageOrient")[0];				    
			}catch(Exception e5){
				sInfo.sOrientation = sDefaultVal.sOrientation;
			}
			try{
				sInfo.sCpi = request.getParameterValues("cmbPageCPIparam")[0];				    
			}catch(Exception e5){
				sInfo.sCpi = sDefaultVal.sCpi;
			}
			try{
				sInfo.sLpi = request.getParameterValues("cmbPageLPIparam")[0];				    
			}catch(Exception e5){
				sInfo.sLpi = sDefaultVal.sLpi;
			}
			try{
				sInfo.sTopMargin = request.getParameterValues("txtTopMargin")[0];
			}catch(Exception e7){
				sInfo.sTopMargin = sDefaultVal.sTopMargin;
			}
			try{
				sInfo.sLeftMargin = request.getParameterValues("txtLeftMargin")[0];
			}catch(Exception e8){
				sInfo.sLeftMargin = sDefaultVal.sLeftMargin;
			}
			try{
				sInfo.sSessionDescription = request.getParameterValues("txtDescription")[0];
				sInfo.sSessionDescription = StringUtils.ConvertToJavaUnicode(sInfo.sSessionDescription, sEncoding);
			}catch(Exception e6){
				sInfo.sSessionDescription = sDefaultVal.sSessionDescription;
			}							
			try{
				sInfo.sPrtDrv = request.getParameterValues("optPrtDrv")[0];
			}catch(Exception e9){
				sInfo.sPrtDrv = sDefaultVal.sPrtDrv;
			}
			try{
				sInfo.sSpecialDrv = request.getParameterValues("optSpecialType")[0];
			}catch(Exception e9){
				sInfo.sSpecialDrv = sDefaultVal.sSpecialDrv;
			}
			// Taken once so that a changed driver is stamped with the time of this save.
			Date newDate = new Date();
			String tmpsCustomDrvLang;
			try{
				tmpsCustomDrvLang = request.getParameterValues("cmbCustomDrvLang")[0];
			}catch(Exception e7){
				tmpsCustomDrvLang = sDefaultVal.sCustomDrvLang;
			}
			boolean notFound = true;
			Vector DrvLangList = new Vector();
			DrvLangList = fillLangList(DrvLangList);
			// The submitted text is matched, ignoring case, against the part before the comma of
			// each prtLang.jtn line and replaced by the part after it. An unmatched value is kept
			// as sent.
			if(DrvLangList.size() != 0){
				for(int iRc=1;(iRc<=DrvLangList.size())&&notFound;iRc++)
				{				
				    String[] sTemp = (String[])DrvLangList.elementAt(iRc-1);
				    if ((sTemp[1]).equalsIgnoreCase(tmpsCustomDrvLang))
				    {
				    	tmpsCustomDrvLang = sTemp[0];
				    	notFound = false;
				    }    	    	
				}
			}	
			String tmpsCustomDrvName;
			try{
				tmpsCustomDrvName = request.getParameterValues("cmbCustomDrvName")[0];
			}catch(Exception e8){
				tmpsCustomDrvName = sDefaultVal.sCustomDrvName;
			}
			String tmpsAPDDrvName;
			try{
				tmpsAPDDrvName = request.getParameterValues("cmbFactoryAPD")[0];
			}catch(Exception e9){
				tmpsAPDDrvName = sDefaultVal.sAPDDrvName;
			}
					
			try{
				// The custom driver date is kept from the form only when both the language and the
				// driver name match the stored ones. Otherwise it becomes the current time, and
				// any failure, such as a missing cmdCustomDrvDate, falls back to the default.
				if ((sInfo.sCustomDrvLang.equalsIgnoreCase(tmpsCustomDrvLang))&&(sInfo.sCustomDrvName.equalsIgnoreCase(tmpsCustomDrvName)))
				{
					sInfo.sCustomDrvDate = request.getParameterValues("cmdCustomDrvDate")[0];
				}
				else
				{
					sInfo.sCustomDrvDate = newDate.toString();
				}    	    	
				
			}catch(Exception e9){
				sInfo.sCustomDrvDate = sDefaultVal.sCustomDrvDate;
			}
			
			// The new driver values are assigned only after the comparison above, which needs the
			// old ones.
			sInfo.sCustomDrvLang = tmpsCustomDrvLang;
			sInfo.sCustomDrvName = tmpsCustomDrvName;
			sInfo.sAPDDrvName = tmpsAPDDrvName;
		}	
		// Stored in memory before the file is written, so the list holds the new values even if
		// saving fails.
		SessData.setSessInfo(sInfo, iSessNum);
		sInfo.bSessChanged = true;
		boolean bRc=false;
		boolean bDisp = true;
		// bDisp tells saveCurrentProfile which kind of profile to write; a type other than 0 and 1
		// is treated as display.
		if (sInfo.sDisplayType.equals("0"))
			bDisp = true;
		else if (sInfo.sDisplayType.equals("1"))
		    bDisp = false;
		bRc = SessData.saveCurrentProfile(sInfo,bDisp);
		return bRc;
	}
    
    /**
     * Writes the menu page variables: six top-level flags and a Vismenus map keyed 'menu:item'.
     * The item indexes match the positions loadMenuConfig reads back from txtMenu1 to txtMenu6.
     * Values are written unquoted, so stored "true" and "false" act as JavaScript booleans.
     */
    private void setMenusForm(ServletWriter out, SessionInfo sInfo, 
    String IDstring, String sSNum) {
        try{
        out.println("<html> <head><title>Profile Menu Configuration</title>"
        + "<script src=\"/js/errmessage.js\"></script>"
        + "<script language=\"Javascript\"> ");
        
        out.println("var tb;var text; var Vismenus = new Array();");
        out.println("var nID = \"" + escapeJs(IDstring) + "\";");
        out.println("var nSessnum = \"" + escapeJs(sSNum) + "\";");
        
        // write out the current state of the session menu options
        out.println("var bSess=" + sInfo.sSessions + ";");
        // Items for menu 0 follow the same order as the txtMenu1 positions: new, workspace, print
        // screen, exit.
        out.println("Vismenus['0:0']=" + sInfo.sSes_New + ";");
        out.println("Vismenus['0:1']=" + sInfo.sSes_Workspace + ";");
        out.println("Vismenus['0:2']=" + sInfo.sSes_PrintScreen + ";");
        out.println("Vismenus['0:3']=" + sInfo.sSes_Exit + ";");
        
        // write out the current state of the edit menu options
        out.println("var bEdit=" + sInfo.sEdit + ";");
        out.println("Vismenus['1:0']=" + sInfo.sEdit_Copy + ";");
        out.println("Vismenus['1:1']=" + sInfo.sEdit_Paste + ";");
        out.println("Vismenus['1:2']=" + sInfo.sEdit_CopyMode + ";");
        out.println("Vismenus['1:3']=" + sInfo.sEdit_PasteMode + ";");
        
        // write out the current state of the view menu options
        out.println("var bView=" + sInfo.sView + ";");
        out.println("Vismenus['2:0']=" + sInfo.sview_Toolbar + ";");
        out.println("Vismenus['2:1']=" + sInfo.sview_FullScreen + ";");
        out.println("Vismenus['2:2']=" + sInfo.sview_MorphMaster + ";");
        out.println("Vismenus['2:3']=" + sInfo.sview_Picture + ";");
        out.println("Vismenus['2:4']=" + sInfo.sview_TestMode + ";");
        out.println("Vismenus['2:5']=" + sInfo.sview_Ruler + ";");
        
        // write out the current state of the macro menu options
        out.println("var bMacro=" + sInfo.sMacro + ";");
        out.println("Vismenus['3:0']=" + sInfo.smacro_Play + ";");
        out.println("Vismenus['3:1']=" + sInfo.smacro_Record + ";");
        out.println("Vismenus['3:2']=" + sInfo.smacro_Organizer + ";");
        
        // write out the current state of the options menu options
        out.println("var bOpt=" + sInfo.sOptions + ";");
        out.println("Vismenus['4:0']=" + sInfo.soptions_Display + ";");
        out.println("Vismenus['4:1']=" + sInfo.soptions_Keyboard + ";");
        out.println("Vismenus['4:2']=" + sInfo.soptions_Toolbar + ";");
        out.println("Vismenus['4:3']=" + sInfo.soptions_Exclude + ";");
        out.println("Vismenus['4:4']=" + sInfo.soptions_MorphMaster + ";");
        
        // write out the current state of the help menu options
        out.println("var bHelp=" + sInfo.sHelp + ";");
        out.println("Vismenus['5:0']=" + sInfo.shelp_Contents + ";");
        out.println("Vismenus['5:1']=" + sInfo.shelp_About + ";");
        
        } catch(Exception e){
            // Errors drop the state and end the page with erroralert.
            errorEnd(out, IDstring, true, "erroralert");
        }
        
    }
    
    
   /******************************************************************
     Function to add a profile with printer session properties
    *******************************************************************/
    public void addPrinter(ServletWriter out,String IDstring,
        JTNSystemData SystemData, Vector FontList,
        Vector DrvLangList, Vector PrinterTypeList, Vector PrinterIndexList) {

        // print HTML header
        out.println("<html> <head><title>Profile Pproperties</title>"
                + "<script  src=\"/js/textenb.js\"></script>"
                + "<script src=\"/js/errmessage.js\"></script>"
                + "<script language=\"Javascript\"> ");
        // nSessnum is written as -1 further down, which the OK branch reads back as a new profile.
        out.println("var nID = \"" + escapeJs(IDstring) + "\";");
        out.println("var sProf = \"\";");
            
        // print the default values for all the printer properties to be used on
        // the printer configuration page for new profiles
        out.println("var sSessName = \"\";");
        // A new printer profile starts with no name and no description.
        out.println("var sessDescription = \"\";");
        out.println("var sDspType = \"1\";");
        out.println("var sCustObj = \"" + sDefaultVal.sCustomObjectVal + "\";");
        out.println("var sCustLib = \"" + sDefaultVal.sCustomLibVal + "\";");
        out.println("var sMessQueue = \"" + sDefaultVal.sMessageQueue+ "\";");
        if (sDefaultVal.sDefWin.equals("1")) {
            out.println("var bDefWin = true;");
            } else  {
            out.println("var bDefWin = false;");
            }
            if (sDefaultVal.sAlwaysDefWinPrt.equals("1")) {
                out.println("var bAlwaysDefWinPrt = true;");
            } else {
                out.println("var bAlwaysDefWinPrt = false;");
            }
            if (sDefaultVal.sPrtMsgBox.equals("1")) {
                out.println("var bPrtMsgBox = true;");
            } else {
                out.println("var bPrtMsgBox = false;");
            }
        out.println("var sMessQueueLib = \"" + sDefaultVal.sMessQueueLib + "\";");
        if ((sDefaultVal.sHostDefinitions).equals("1")) {
            out.println("var bHostDef = true;");
        } else {
            out.println("var bHostDef = false;");
        }
        if ((sDefaultVal.sHostPrintTransform).equals("1")) {
            out.println("var bHostPrt = true;");
        } else {
            out.println("var bHostPrt = false;");
        }
        if ((sDefaultVal.sUpdateParam).equals("1")) {
            out.println("var bUpdateParam = true;");
        } else {
            out.println("var bUpdateParam = false;");
        }
        // The default font index is written unquoted so the page treats it as a number.
        out.println("var nDefFontIndex = " + sDefaultVal.sInitialFont + ";");
        out.println("var nSessnum = \"-1\";");
        out.println("var sSessNameType  = 0;");
        // Session-name type 0 with the <UserType> marker is the starting choice for a new profile.
        out.println("var sSNType =\"<UserType>\";");
            
        // print the logic to load all the fonts supported by the system into the
        // select list box
        loadFonts(out,FontList);
        
        // print the logic to load all the printertype supported by the system into the
        // select list box
        loadPrinterTypes(out,PrinterTypeList);
            
        // print the logic to populate the Driver Language dropdown box and set the
        // default driver language and type
        // First fill-in exists printer drivers
        DrvLangList = fillLangList(DrvLangList);
        // With no driver languages, the error page is written and the method returns early.
        if (DrvLangList.size() == 0) {
            errorProcessing(out, IDstring, true, "driverlangerror");
            return;
        }
        // Driver options come from the defaults, unquoted.
        out.println("var optDrv = " + sDefaultVal.sPrtDrv +";");
        out.println("var optSpecialDrv = " + sDefaultVal.sSpecialDrv +";");   
        out.println("var nDrvLang=" + DrvLangList.size() + ";");
        loadDrvLanguages(out, DrvLangList, sDefaultVal.sCustomDrvLang);
        out.println("CustomDrvName = \"\";"); 
        out.println("APDDrvName = \"\";"); 
        Date newDate = new Date(); 
        out.println("HNewCustomDrvDate = \"" + 
            newDate.toString() + "\";");
        // A default date of at most one character is shown as "none".
        if (sDefaultVal.sCustomDrvDate.length()>1) {
        out.println("CustomDrvDate = \"" + 
            sDefaultVal.sCustomDrvDate + "\";");
        } else {
            out.println("CustomDrvDate = \"none\";");
        }
                
        // set minimum printer font size
        out.println("var sMinFontSize = 8;");
            
        // set the default system name index
        out.println("var nSysNameIndex = " + setDefaultSystemIndex(SystemData) + ";");
            
        // print the logic to load all possible systems into the selection list
        loadSystems(SystemData,out);
            
        // set the printer type index
        int iInd = setPrinterTypeIndex(sDefaultVal.sPrinterType,PrinterIndexList);
        // setPrinterTypeIndex returns the default type's position, or 0 when it is not listed.
        out.println("var nPrtTypeIndex = " + iInd + ";");            
            
        // print padding value
        out.println("var sPadding = \"" + sDefaultVal.sPadding + "\";");
        // Padding and the dynamic-number flag come from the defaults for a new profile.
        out.println("var sCancelDynamicNum = \"" + sDefaultVal.sCancelDynamicNum + "\";");
    }

    /**
     * Writes the display add form with fixed starting values and the defaults for padding;
     * nSessnum -1 marks the profile as new.
     */
    public void addDisplay(ServletWriter out, String IDstring, JTNSystemData SystemData) {
        Date currDate;
        SimpleDateFormat shortdate;
        
        out.println("<html> <head><title>Profile Properties</title>"
                + "<script  src=\"/js/textenb.js\"></script>"
                + "<script src=\"/js/errmessage.js\"></script>"
                + "<script language=\"Javascript\"> ");
        
        // print the session id (unique identifier), an empty profile name and session name
        out.println("var nID = \"" + escapeJs(IDstring) + "\";");
        out.println("var sProf = \"\";");
        out.println("var sSessName = \"\";");
        
        // set the name of the trace file
        currDate = new Date();
        // The default trace file name is the current month, day and four-digit year with no
        // separators, followed by .scn.
        shortdate = new SimpleDateFormat ("MMddyyyy");
        String dateString = shortdate.format(currDate) + ".scn";
        out.println("var sTraceFile = \"" + dateString + "\";");
            
        out.println("var sDspType = \"0\";");
        // bMorph starts on exactly when the morph license is present.
        if (bMorphLic) {
            out.println("var bMorph = true;");
        } else {
            out.println("var bMorph = false;");
        }
        if (bMorphLic) {
            out.println("var bMorphLic = true;");
        } else {
            out.println("var bMorphLic = false;");
        }
        // Fixed starting values for a new display profile; hot spots, the session toolbar and bII
        // start on, the rest off.
        out.println("var bUseScrollBar = false;");
        out.println("var bHotSpots = true;");
        out.println("var bBypass = false;");
        out.println("var bTermInHostLogout = false;");
        out.println("var bDefPos = false;");
        out.println("var bCloseBNW = false;");
        out.println("var bCtrlMap = false;");
        out.println("var bCursor = false;");
        out.println("var bRuller = \"0\";");
        out.println("var bErrMsgBox = false;");
        out.println("var bRightClickPic = false;");
        out.println("var bAutoLOGOFF = false;");
        out.println("var bSessTool = true;");
        out.println("var bCloseAlert = false;");
        out.println("var bII = true;");
        out.println("var bTrace = false;");
        out.println("var bCol = false;");
        out.println("var bScr = false;");
        // Type 0 with empty generated-name slots, matching loadGenSessionName below.
        out.println("var sSessNameType  = 0;");
        out.println("var sMinFontSize = 8;");
        out.println("var vText = new Array();");
        out.println("var vLine = new Array();");
        out.println("var vColumn = new Array();");
        
        // set the default system name index
        out.println("var nSysNameIndex = " + setDefaultSystemIndex(SystemData) + ";");
            
        out.println("var bFocus = false;");
            
        // The <UserType> marker is the default session-name type for the page.
        out.println("var sSNType =\"<UserType>\";");
        out.println ("var nSessnum = \"-1\";");
        
        // load generated sess name values
        loadGenSessionName(out);
        
        // print padding value
        out.println ("var sPadding = \"" + sDefaultVal.sPadding + "\";");
        // Padding and dynamic-number values come from sDefaultVal, which must already be loaded.
        out.println ("var sCancelDynamicNum = \"" + sDefaultVal.sCancelDynamicNum + "\";");
        
        // print the logic to load all possible systems into the selection list
        loadSystems(SystemData,out);
    }
    
    /* method to output the list of profiles to a JavaScript table
     */
    public void loadTable(ServletWriter out, String actName, String IDstring, 
        JTNSessData SessData, String sFileName, int iAct) {
        String sType="";
        
        // Writes prof_param with keys 'n:name' and 'n:type' for n from 1 to the number of
        // profiles, then nLim. The caller appends the PROF_CONF template.
        out.println("<html> <head><title>Profile Configuration</title>"
        + "<script language=\"Javascript\">"
        + "  var prof_param = new Array();");
        
        // print out the session id
        out.println("var nID = \"" + escapeJs(IDstring) + "\";");
        
        
        // generate correct alert if profile save or delete errors occur
        if (!sFileName.equals("") && iAct == OK) {
            // A non-empty file name reports a save error after OK or a delete error after REMOVE;
            // other actions ignore it.
            out.println("var sFile = \"" + sFileName.toUpperCase() + "\";" );
            out.println("alert(\"Error: Cannot save file: \" + sFile + \".JTN\");");
        } else if (!sFileName.equals("") && iAct == REMOVE) {
            out.println("var sFile = \"" + sFileName.toUpperCase() + "\";" );
            out.println("alert(\"Error: Cannot delete file: \" + sFile + \".JTN\");");
        }
        
        // n starts at 1 while getSessInfo takes n - 1, which matches the one-based optSysName read
        // back by CHANGE and REMOVE.
        for (int iRc = 1; iRc <= SessData.getNumSessions(); iRc++) {
            SessionInfo sInfo = SessData.getSessInfo(iRc-1);
            
            out.println("prof_param['" + iRc + ":name']='" + sInfo.sProfName + "';");
            
            // load session type
            if (sInfo.sDisplayType.equals("0")) {
                // Types 1 and 2 both appear in the table as printer.
                sType = "display";
            } else if (sInfo.sDisplayType.equals("1") || sInfo.sDisplayType.equals("2")) {
                sType = "printer";
            }
            out.println("prof_param['" + iRc + ":type']='" + sType + "';");
            
        }
        
        // set up a javascript value that contains the number of profiles listed for loading or deleting
        out.println("nLim = " + SessData.getNumSessions() + ";");
    }
    
  /***********************************************
   * Print Javascript function to load display 
   * properties form
   ***********************************************/  
    private void loadDisplayPropertiesForm(ServletWriter out,
        HttpServletRequest request, JTNSystemData SystemData, 
        String sProfName) {
        // Rebuilds the display form variables from the submitted request when OK re-shows the
        // form. Most checkboxes become true only when present in the request.
        int rowNum;

        // The profile name goes through jsText so quotes and markup characters stay inside the
        // string.
        out.println("var sProf = \"" + jsText(sProfName, false) + "\";");
        out.println("var sDspType = \"0\";");

        try {
            String sTmp = request.getParameterValues("optCol")[0];
            // optCol "2" gives bCol false and any other value true, while a missing field gives
            // false.
            if(sTmp.equals("2")){
                out.println("var bCol = false;");
            } else {
                out.println("var bCol = true;");
            }
        } catch (Exception e) {
            out.println("var bCol = false;");
        }
        
        try {
            String sTmp = request.getParameterValues("optScr")[0];
            if(sTmp.equals("2")){
                out.println("var bScr = false;");
            } else {
                out.println("var bScr = true;");
            }
        } catch (Exception e) {
            out.println("var bScr = false;");
        }
        
        // Load session name values
        loadSessionName(out, request);
        
        try {
            String sTmp = request.getParameterValues("chkMorphExpress")[0];
            out.println("var bMorph = true;");
        } catch (Exception e) {
            out.println("var bMorph = false;");
        }
        
        if (bMorphLic) {
            out.println("var bMorphLic = true;");
        } else {
            out.println("var bMorphLic = false;");
        }
        
        // The hotspot value is set to checked whether or not the request has it
        try {
            String sTmp = request.getParameterValues("chkHotSpots")[0];
            out.println("var bHotSpots = true;");
        } catch (Exception e) {
            out.println("var bHotSpots = true;");
        }

        try {
            String sTmp = request.getParameterValues("chkSignon")[0];
            out.println("var bBypass = true;");
        } catch (Exception e) {
            out.println("var bBypass = false;");
        }
        try {
            String sTmp = request.getParameterValues("terminateinLogout")[0];
            out.println("var bTermInHostLogout = true;");
        } catch (Exception e) {
            out.println("var bTermInHostLogout = false;");
        }

        try {
            String sTmp = request.getParameterValues("defPos")[0];
            out.println("var bDefPos = true;");
        } catch (Exception e) {
            out.println("var bDefPos = false;");
        }

        try {
            String sTmp = request.getParameterValues("closeBNW")[0];
            out.println("var bCloseBNW = true;");
        } catch (Exception e) {
            out.println("var bCloseBNW = false;");
        }
        
        // noOfLines gives the row count, 3 when it is missing or not a number.
        try {
            String sTmp = request.getParameterValues("noOfLines")[0];
            rowNum= new Integer(sTmp).intValue();
        } catch (Exception e) {
            rowNum = 3;
        }
        
        // These array lines end without a semicolon; the line break ends the statement in
        // JavaScript.
        out.println("var vText = new Array()");
        // Rows are read one-based from the form (text1, text2, …) and written zero-based to the
        // array.
        for (int i=0; i < rowNum; i++) {
            try {            
                String sTmp = request.getParameterValues("text" + (i+1))[0];
                out.println("vText[" + i + "] = \"" + jsText(sTmp, false) + "\";");
            } catch (Exception e) {
                out.println("vText[" + i + "] =\"\" ;" );
            }
        }

        out.println("var vLine = new Array()");
        for (int i=0; i < rowNum; i++) {
            try {            
                String sTmp = request.getParameterValues("line" + (i+1))[0];
                out.println("vLine[" + i + "] = \"" + jsText(sTmp, false) + "\";");
            } catch (Exception e) {
                out.println("vLine[" + i + "] =\"\" ;" );
            }
        }

        out.println("var vColumn = new Array()");
        for (int i=0; i < rowNum; i++) {
            try {            
                String sTmp = request.getParameterValues("column" + (i+1))[0];
                out.println("vColumn[" + i + "] =\"" + jsText(sTmp, false) + "\";");
            } catch (Exception e) {
                out.println("vColumn[" + i + "] =\"\" ;" );
            }
        }
    
        // bCtrlMap is written for the page but not stored by saveProfileProperties.
        try {
            String sTmp = request.getParameterValues("chkErrMapping")[0];
            out.println("var bCtrlMap = true;");
        } catch (Exception e) {
            out.println("var bCtrlMap = false;");
        }

        try {
            String sTmp = request.getParameterValues("chkCursor")[0];
            out.println("var bCursor = true;");
        } catch (Exception e) {
            out.println("var bCursor = false;");
        }

        try {
            String sTmp = request.getParameterValues("chkRuller")[0];
            sTmp = request.getParameterValues("rullerOptions")[0];
            out.println("var bRuller = \"" + jsText(sTmp, false) + "\";");
        } catch (Exception e) {
            out.println("var bRuller = \"0\";");
        }

        try {
            String sTmp = request.getParameterValues("chkErrMsgBox")[0];
            out.println("var bErrMsgBox = true;");
        } catch (Exception e) {
            out.println("var bErrMsgBox = false;");
        }

        try {
            String sTmp = request.getParameterValues("chkRightClickPic")[0];
            out.println("var bRightClickPic = true;");
        } catch (Exception e) {
            out.println("var bRightClickPic = false;");
        }

        try {
            String sTmp = request.getParameterValues("chkAutoLOGOFF")[0];
            out.println("var bAutoLOGOFF = true;");
        } catch (Exception e) {
            out.println("var bAutoLOGOFF = false;");
        }

        try {
            String sTmp = request.getParameterValues("chkSessTool")[0];
            out.println("var bSessTool = true;");
        } catch (Exception e) {
            out.println("var bSessTool = false;");
        }

        try {
            String sTmp = request.getParameterValues("chkCloseAlert")[0];
            out.println("var bCloseAlert = true;");
        } catch (Exception e) {
            out.println("var bCloseAlert = false;");
        }
        
        try {
            String sTmp = request.getParameterValues("chkII")[0];
            out.println("var bII = true;");
        } catch (Exception e) {
            out.println("var bII = false;");
        }
        
        try {
            String sTmp = request.getParameterValues("chkTrace")[0];
            out.println("var bTrace = true;");
        } catch (Exception e) {
            // Without chkTrace an empty sTraceFile is written here, and the assignment below then
            // replaces it with the txtTrace value.
            out.println("var bTrace = false;");
            out.println("var sTraceFile = \"\";");
        }
        // txtTrace is required; a missing value throws to the caller's erroralert.
        String sWithSlash =
            request.getParameterValues("txtTrace")[0];
            
        sWithSlash = SystemData.CheckSlash(sWithSlash);
        // With keepBackslash true, backslashes from CheckSlash are copied as they are instead of
        // being doubled.
        out.println("var sTraceFile = \"" + jsText(sWithSlash, true) + "\";");
                    
        // store system values
        String sInd = request.getParameterValues("hdnComboIndex")[0];
        
        // load the system list and the selected index value
        loadSystems(SystemData,out);
        // hdnComboIndex must be present; a value that is not a number gives index 0.
        try {
            out.println("var nSysNameIndex = " + Integer.parseInt(sInd.trim()) + ";");
        } catch (NumberFormatException e) {
            out.println("var nSysNameIndex = 0;");
        }
            
        // print padding value
        out.println("var sPadding = \"" + jsText(request.getParameterValues("hdnPadding")[0], false) + "\";");
        // hdnPadding and hdnCancelDynamicNum are required here as well.
        out.println("var sCancelDynamicNum = \"" + jsText(request.getParameterValues("hdnCancelDynamicNum")[0], false) + "\";");
    }

    /**
     * Escapes a value for a double-quoted JavaScript string, with the choice of leaving
     * backslashes as they are.
     */
    private static String jsText(String s, boolean keepBackslash) {
        // String.valueOf turns null into the text "null" instead of failing.
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\') {
                // With keepBackslash false a backslash is doubled; with true it is copied once.
                sb.append(keepBackslash ? "\\" : "\\\\");
            } else if (c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

   /************************************************************
     Function to process Advanced form
    *************************************************************/
    
    private void loadDisplayAdvanced(ServletWriter out, HttpServletRequest request) {
        // Reads the advanced page form: optSessName 1 to 3 chooses the user type, the group type,
        // or a generated name built by genSessNameFromForm; other values give type 0.
        int iTmp = 0;
        String sTmp ="";
        
       try {
            sTmp = request.getParameterValues("optSessName")[0];
            try {
                iTmp = Integer.parseInt(sTmp.trim());
            }catch (Exception e) {
                iTmp = 0;
            }
            // Out-of-range values print type 0 and reset iTmp, so no sSNType line is written on
            // that path.
            if (iTmp > 3 || iTmp < 1 ) {
               out.println("var sSessNameType =0;");
               iTmp=0;
            }else {out.println("var sSessNameType =1;");}
        } catch (Exception e) {
           // A missing optSessName writes type 0 and an empty sSNType.
           iTmp=0;
           out.println("var sSessNameType =0;");
           out.println("var sSNType =\"\";");
        }

        if(iTmp==1) {
            out.println("var sSNType =\"<UserType>\";");
        } else if(iTmp==2) {
            out.println("var sSNType =\"<GroupType>\";");
        } else if(iTmp==3) {
            // Option 3 writes the generated pattern as sSNType, for example "%3U2P%2TAB".
            String sNtmp = genSessNameFromForm(request);
            out.println("var sSessName =\" \";");
            out.println("var sSNType =\"" + jsText(sNtmp, false) + "\";");
        }
        
        try{
            iTmp = Integer.parseInt(sTmp.trim());
        }catch (Exception e) {
                iTmp = 0;
        }
               
        // get the padding information
        try {
            // Padding comes from the D1 field of the advanced page, or from the default.
            sTmp = request.getParameterValues("D1")[0];
        } catch (Exception e){
            sTmp = sDefaultVal.sPadding;
        }
                
        out.println("var sPadding =\"" + jsText(sTmp, false) + "\";");
        
        // set Cancel Dynamic Indicator  
        try {
            // The checkbox becomes "1" when present and "0" otherwise.
            sTmp = request.getParameterValues("chkCancelDynamicNum")[0];
            out.println("var sCancelDynamicNum =\"1\";");
         } catch (Exception e) {
             out.println("var sCancelDynamicNum =\"0\";");
         }
         
        // sSessName is declared again, so a single space is the value the page ends up with.
        out.println("var sSessName =\" \";");
    }    
    
    
	/**
	 * Reads six top-level menu checkboxes as "true" or "false". For each one that is on, txtMenuN
	 * lists the ticked item positions separated by commas, and each listed position sets that item
	 * to "true"; txtMenu3 "0,5", for example, sets the view toolbar and ruler. Unknown positions
	 * are ignored, and a ticked menu without its txtMenuN field throws.
	 */
	private void loadMenuConfig(HttpServletRequest request, SessionInfo sdClone) {
		int nTokensNumber;
		sdClone.sSessions = setValue(request, "chkMenuSess");
		sdClone.sEdit = setValue(request, "chkMenuEdit");
		sdClone.sView = setValue(request, "chkMenuView");
		sdClone.sMacro = setValue(request, "chkMenuMacro");
		sdClone.sOptions = setValue(request, "chkMenuOpt");
		sdClone.sHelp = setValue(request, "chkMenuHelp");
		if (sdClone.sSessions.equalsIgnoreCase("true")) {
			String sTmp = request.getParameterValues("txtMenu1")[0];
			StringTokenizer stMenus = new StringTokenizer(sTmp, ",");
			nTokensNumber = stMenus.countTokens();
			for (int i = 0; i < nTokensNumber; i++) {
				String sSelmenu = stMenus.nextToken();
				if (sSelmenu.equals("0")) sdClone.sSes_New = "true";
				else if (sSelmenu.equals("1")) sdClone.sSes_Workspace = "true";
				else if (sSelmenu.equals("2")) sdClone.sSes_PrintScreen = "true";
				else if (sSelmenu.equals("3")) sdClone.sSes_Exit = "true";
			}
		}
		if (sdClone.sEdit.equalsIgnoreCase("true")) {
			String sTmp = request.getParameterValues("txtMenu2")[0];
			StringTokenizer stMenus = new StringTokenizer(sTmp, ",");
			nTokensNumber = stMenus.countTokens();
			for (int i = 0; i < nTokensNumber; i++) {
				String sSelmenu = stMenus.nextToken();
				if (sSelmenu.equals("0")) sdClone.sEdit_Copy = "true";
				else if (sSelmenu.equals("1")) sdClone.sEdit_Paste = "true";
				else if (sSelmenu.equals("2")) sdClone.sEdit_CopyMode = "true";
				else if (sSelmenu.equals("3")) sdClone.sEdit_PasteMode = "true";
			}
		}
		if (sdClone.sView.equalsIgnoreCase("true")) {
			String sTmp = request.getParameterValues("txtMenu3")[0];
			StringTokenizer stMenus = new StringTokenizer(sTmp, ",");
			nTokensNumber = stMenus.countTokens();
			for (int i = 0; i < nTokensNumber; i++) {
				String sSelmenu = stMenus.nextToken();
				if (sSelmenu.equals("0")) sdClone.sview_Toolbar = "true";
				else if (sSelmenu.equals("1")) sdClone.sview_FullScreen = "true";
				else if (sSelmenu.equals("2")) sdClone.sview_MorphMaster = "true";
				else if (sSelmenu.equals("3")) sdClone.sview_Picture = "true";
				else if (sSelmenu.equals("4")) sdClone.sview_TestMode = "true";
				else if (sSelmenu.equals("5")) sdClone.sview_Ruler = "true";
			}
		}
		if (sdClone.sMacro.equalsIgnoreCase("true")) {
			String sTmp = request.getParameterValues("txtMenu4")[0];
			StringTokenizer stMenus = new StringTokenizer(sTmp, ",");
			nTokensNumber = stMenus.countTokens();
			for (int i = 0; i < nTokensNumber; i++) {
				String sSelmenu = stMenus.nextToken();
				if (sSelmenu.equals("0")) sdClone.smacro_Play = "true";
				else if (sSelmenu.equals("1")) sdClone.smacro_Record = "true";
				else if (sSelmenu.equals("2")) sdClone.smacro_Organizer = "true";
			}
		}
		if (sdClone.sOptions.equalsIgnoreCase("true")) {
			String sTmp = request.getParameterValues("txtMenu5")[0];
			StringTokenizer stMenus = new StringTokenizer(sTmp, ",");
			nTokensNumber = stMenus.countTokens();
			for (int i = 0; i < nTokensNumber; i++) {
				String sSelmenu = stMenus.nextToken();
				if (sSelmenu.equals("0")) sdClone.soptions_Display = "true";
				else if (sSelmenu.equals("1")) sdClone.soptions_Keyboard = "true";
				else if (sSelmenu.equals("2")) sdClone.soptions_Toolbar = "true";
				else if (sSelmenu.equals("3")) sdClone.soptions_Exclude = "true";
				else if (sSelmenu.equals("4")) sdClone.soptions_MorphMaster = "true";
			}
		}
		if (sdClone.sHelp.equalsIgnoreCase("true")) {
			String sTmp = request.getParameterValues("txtMenu6")[0];
			StringTokenizer stMenus = new StringTokenizer(sTmp, ",");
			nTokensNumber = stMenus.countTokens();
			for (int i = 0; i < nTokensNumber; i++) {
				String sSelmenu = stMenus.nextToken();
				if (sSelmenu.equals("0")) sdClone.shelp_Contents = "true";
				else if (sSelmenu.equals("1")) sdClone.shelp_About = "true";
			}
		}
	}
	/**
	 * Delegates to JTNSessData.setInitMenus and returns the SessionInfo it returns.
	 */
	private SessionInfo setInitMenus(JTNSessData SessData, SessionInfo sdClone, String sVal) {
		return SessData.setInitMenus(sdClone, sVal);
	}
	/**
	 * Writes the session-name variables from the properties form. optSessName 1 means free text
	 * from txtSN. Option 2 reads txtSNtype, keeping <UserType> and <GroupType> as markers and
	 * writing any other text as a generated pattern. sSessNameType 0 marks free text and 1 the
	 * combo box.
	 */
	private void loadSessionName(ServletWriter out, HttpServletRequest request) {
		int iTmp = 0;
		String sTmp="", sTst="";
		try {
			sTmp = request.getParameterValues("optSessName")[0];
			try {
				iTmp = Integer.parseInt(sTmp.trim());
			} catch (Exception e) {
				iTmp = 1;
			}
			// Values outside 1 and 2, and text that is not a number, fall back to free text.
			if (iTmp > 2 || iTmp < 1) iTmp = 1;
		} catch (Exception e) {
			// Without optSessName, type 0 is written here and again in the free-text branch below.
			out.println("var sSessNameType =" + 0 + ";");
			iTmp = 1;
		}
		try {
			if (iTmp == 1) {
				sTst = "";
				try {
					sTst = request.getParameterValues("txtSN")[0];
				} catch(Exception e) {}
				out.println("var sSessName =\"" + jsEscape(sTst) + "\";");
				out.println("var sSNType =\"<UserType>\";");
				out.println("var sSessNameType =" + 0 + ";");   //0- free text , 1 - combobox
			} else {
				// A missing txtSNtype throws into the catch, which writes type 0 with empty
				// values.
				sTst = request.getParameterValues("txtSNtype")[0];
				if (sTst.equalsIgnoreCase("<UserType>")) {
					out.println("var sSessNameType =" + 1 + ";");
					out.println("var sSNType =\"<UserType>\";");
					out.println("var sSessName =\" \";");
				} else if (sTst.equalsIgnoreCase("<GroupType>")) {
					out.println("var sSessNameType =" + 1 + ";");
					out.println("var sSNType =\"<GroupType>\";");
					out.println("var sSessName =\" \";");
				} else {
					out.println("var sSessNameType =" + 1 + ";");
					out.println("var sSNType =\"" + jsEscape(sTst) + "\";");
					out.println("var sSessName =\" \";");
				}
			}
		} catch (Exception e) {
			out.println("var sSessNameType =" + 0 + ";");
			out.println("var sSNType =\"\";");
			out.println("var sSessName =\" \";");
		}
	}
	/**
	 * Rebuilds the printer form variables from the submitted request when OK re-shows a new
	 * printer profile. txtDescription, txtPrtMsgQ, txtPrtMsgQLib, hdnComboIndex, hdnPrtDefFont and
	 * hdnPrinterType are read without a fallback, so a missing one throws to the caller.
	 */
	private void loadPrinterPropertiesForm(ServletWriter out, HttpServletRequest request, JTNSystemData SystemData, Vector FontList, Vector PrinterTypeList, String sProfName) {
		out.println("var sProf = \"" + jsEscape(sProfName) + "\";");
		try {
			String sTmp = request.getParameterValues("txtSN")[0];
			out.println("var sSessName = \"" + jsEscape(sTmp) + "\";");
		} catch(Exception e) {
			out.println("var sSessName = \"" + "" + "\";");
		}
		out.println("var sessDescription = \"" + jsEscape(request.getParameterValues("txtDescription")[0]) + "\";");
		out.println("var sDspType = \"" + "1"  + "\";");
		String sInd =  request.getParameterValues("hdnComboIndex")[0];
		try {
			String sTmp = request.getParameterValues("hdnPrtDefFont")[0];
			out.println("var nDefFontIndex = " + Integer.parseInt(sTmp.trim()) + ";");
		} catch (Exception e) {
			out.println("var nDefFontIndex = " + sDefaultVal.sInitialFont + ";");
		}
		loadSystems(SystemData, out);
		// hdnComboIndex is parsed without a fallback; text that is not a number throws.
		out.println("var nSysNameIndex = " + Integer.parseInt(sInd.trim()) + ";");
		loadSessionName(out, request);
		try {
			out.println("var sCustObj = \"" + jsEscape(request.getParameterValues("txtCustObj")[0]) + "\";");
		} catch (Exception e) {
			out.println("var sCustObj = \"" + "" + "\";");
		}
		try {
			out.println("var sCustLib = \"" + jsEscape(request.getParameterValues("txtCustLib")[0]) + "\";");
		} catch (Exception e) {
			out.println("var sCustLib = \"" + "" + "\";");
		}
		out.println("var sMessQueue = \"" + jsEscape(request.getParameterValues("txtPrtMsgQ")[0]) + "\";");
		out.println("var sMessQueueLib = \"" + jsEscape(request.getParameterValues("txtPrtMsgQLib")[0]) + "\";");
		try {
			String sTmp = request.getParameterValues("chkHostPrt")[0];
			out.println("var bHostPrt = true;");
		} catch (Exception e) {
			out.println("var bHostPrt = false;");
		}
		try {
			String Tmp = request.getParameterValues("optHostDef")[0];
			if (Tmp.equals("1")) out.println("var bHostDef = true;");
			else  out.println("var bHostDef = false;");
		} catch (Exception e) {
			out.println("var bHostDef = true;");
		}
		try {
			String sTmp = request.getParameterValues("chkUpdateParam")[0];
			out.println("var bUpdateParam = true;");
		}catch (Exception e) {
			out.println("var bUpdateParam = false;");
		}
		// nDefFontIndex and nPrtTypeIndex are declared here as strings, after the numeric
		// nDefFontIndex above; the later declaration is the one the page sees.
		out.println("var nDefFontIndex = \"" + jsEscape(request.getParameterValues("hdnPrtDefFont")[0])+ "\";");
		out.println("var nPrtTypeIndex = \"" + jsEscape(request.getParameterValues("hdnPrinterType")[0])+ "\";");
		try {
			String sTmp = request.getParameterValues("chkDefWin")[0];
			out.println("var bDefWin = true;");
		} catch (Exception e) {
			out.println("var bDefWin = false;");
		}
		try {
			String sTmp = request.getParameterValues("chkAlwaysDefWinPrt")[0];
			out.println("var bAlwaysDefWinPrt = true;");
		} catch (Exception e) {
			out.println("var bAlwaysDefWinPrt = false;");
		}
		try {
			String sTmp = request.getParameterValues("chkPrtMsgBox")[0];
			out.println("var bPrtMsgBox = true;");
		} catch (Exception e) {
			out.println("var bPrtMsgBox = false;");
		}
		try {
			String sTmp = request.getParameterValues ("optPrtDrv")[0];
			out.println ("var optDrv = " + Integer.parseInt(sTmp.trim())+";");
		 } catch (Exception e) {
			out.println ("var optDrv = " + sDefaultVal.sPrtDrv+ ";");
		}
		try {
			String sTmp = request.getParameterValues ("optSpecialType")[0];
			out.println ("var optSpecialDrv = " + Integer.parseInt(sTmp.trim()) + ";");
		} catch (Exception e) {
			out.println ("var optSpecialDrv = " + sDefaultVal.sSpecialDrv + ";");
		}
		String sCDrL = sDefaultVal.sCustomDrvLang;
		try {
			sCDrL = request.getParameterValues ("cmbCustomDrvLang")[0];
		} catch (Exception e) {
			sCDrL = sDefaultVal.sCustomDrvLang;
		}
		// Same language mapping as saveProfileProperties: the shown name is replaced by its code
		// so loadDrvLanguages can find its position.
		boolean notFound = true;
		Vector DrvLangList = new Vector();
		DrvLangList = fillLangList(DrvLangList);
		if (DrvLangList.size() != 0) {
			for (int iRc = 1; iRc <= DrvLangList.size() && notFound; iRc++) {
				String[] sTemp = (String[])DrvLangList.elementAt(iRc - 1);
				if (sTemp[1].equalsIgnoreCase(sCDrL)) {
					sCDrL = sTemp[0];
					notFound = false;
				}
			}
		}
		loadDrvLanguages(out, DrvLangList, sCDrL);
		try {
			String sTmp = request.getParameterValues("cmbCustomDrvName")[0];
			out.println("CustomDrvName = \"" + jsEscape(sTmp) + "\";");
		} catch (Exception e) {
			out.println("CustomDrvName = \"" + sDefaultVal.sCustomDrvName + "\";");
		}
		try {
			String sTmp = request.getParameterValues("cmbFactoryAPD")[0];
			out.println("APDDrvName = \"" + jsEscape(sTmp) + "\";");
		} catch (Exception e) {
			out.println("APDDrvName = \"" + sDefaultVal.sAPDDrvName + "\";");
		}
		try {
			String sTmp = request.getParameterValues("cmdCustomDrvDate")[0];
			out.println("CustomDrvDate = \"" + jsEscape(sTmp) + "\";");
		} catch (Exception e) {
			out.println("CustomDrvDate = \"" + sDefaultVal.sCustomDrvDate + "\";");
		}
		java.util.Date newDate = new java.util.Date();
		out.println("HNewCustomDrvDate = \"" + newDate.toString() + "\";");
		loadFonts(out, FontList);
		loadPrinterTypes(out, PrinterTypeList);
		// Page-setup positions and margins come from the form, falling back to sDefaultVal.
		setPageParameters(out, request);
	}
	// Each %-separated token of the address starts with a length digit followed by a type letter (U, G, S or T)
	private void createSessionName(String sAddress, ServletWriter out, String sPadding){
		// Writes icmbN, stxtN and sPosN for each %-separated token in order, then fills the rest
		// of the three slots with empty values. icmb codes are 1 for G, 2 for U, 3 for T and 4 for
		// S. For example "%3U2P%2TAB" gives icmb1=2, stxt1=3, sPos1=2, icmb2=3 and stxt2="AB".
		StringTokenizer st = new StringTokenizer(sAddress, "%");
		int Count = 0, iSum = 0;
		int iRc;
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			Count = Count +1;
			// A token shorter than two characters throws StringIndexOutOfBoundsException, which
			// ends the caller's branch with erroralert.
			String sSub = str.substring(1,2);
			if (sSub.equalsIgnoreCase("U")) {  //User
				out.println("var icmb" + Count + " = " + 2 + ";");	//for combobox
				sSub = str.substring(0,1);
				try {
					// Only counts 1 to 9 are written. A count of 0 writes no stxt line at all, and
					// a non-digit writes 0.
					if ((Integer.parseInt(sSub)>0) && (Integer.parseInt(sSub)<10)) {
						out.println("var stxt" +  Count + "= " + sSub + ";");	//for text field
						iSum = Integer.parseInt(sSub) + iSum;
					}
				} catch (Exception e) {
					out.println("var stxt" +  Count + "= " + "0" + ";");
				}
				int iPos = str.indexOf("P");
				if (iPos > -1) {
					// Takes the character just before the last one, so for "3U2P" the position is
					// "2".
					sSub = str.substring(iPos - 1, str.length()- 1);
					try {
						if ((Integer.parseInt(sSub)>0) && (Integer.parseInt(sSub)<10))
							out.println("var sPos" +  Count + "= " + sSub + ";");
					} catch (Exception e) {
						out.println("var sPos" +  Count + "= " + "0" + ";");
					}
				} else {
					out.println("var sPos" +  Count + "= \"" +  "\";");
				}
			} else if (sSub.equalsIgnoreCase("G")) {  //group
				out.println("var icmb" + Count + " = " +  1  + ";");
				sSub = str.substring(0,1);
				try {
					if ((Integer.parseInt(sSub)>0) && (Integer.parseInt(sSub)<10)) {
						out.println("var stxt" +  Count + "= " + sSub + ";");
						iSum = Integer.parseInt(sSub) + iSum;
					}
				} catch (Exception e) {
					out.println("var stxt" +  Count + "= " + "0" + ";");
				}
				out.println("var sPos" +  Count + "= \"" +  "\";");
			} else if (sSub.equalsIgnoreCase("S")) {   //System
				out.println("var icmb" + Count + " = " + 4 + ";");
				sSub = str.substring(0,1);
				try {
					if ((Integer.parseInt(sSub)>0) && (Integer.parseInt(sSub)<10)) {
						out.println("var stxt" +  Count + "= " + sSub + ";");
						iSum = Integer.parseInt(sSub) + iSum;
					}
				} catch (Exception e) {
					out.println("var stxt" +  Count + "= " + "0" + ";");
				}
				out.println("var sPos" + Count + "= \"" + "\";");
			} else if (sSub.equalsIgnoreCase("T")) {  //Text
				out.println("var icmb" + Count + " = " + 3 + ";");
				sSub = str.substring(0,1);
				try {
					// The first character gives the text length. If it is not a number, or the
					// token is too short, the text runs from the third character up to, but not
					// including, the last one.
					sSub = str.substring(2,Integer.parseInt(sSub) + 2);
				} catch (Exception e) {
					sSub = str.substring(2,str.length()-1);
				}
				try {
					// Text of ten or more characters writes no stxt line.
					if (sSub.length()<10) {
						out.println("var stxt" +  Count + "=" + "\"" + jsEscape(sSub) + "\"" + ";");
						iSum = iSum + sSub.length();
					}
				} catch (Exception e) {
					out.println("var stxt" +  Count + "= " + "\"" + "\"" + ";");
				}
				out.println("var sPos" +  Count + "= \"" +  "\";");
			}
		}
		// iD1 is the padding minus 2, so "10" gives 8, the fixed value loadGenSessionName writes;
		// padding that is not a number throws.
		out.println("var iD1 =" +String.valueOf(Integer.parseInt(sPadding) - 2 )+ ";");
		if (Count < 3) {

			// Unused slots get combo 0 and empty text so the page always finds three sets of
			// variables.
			for (iRc = (Count + 1); iRc <= 3; iRc++) {
				out.println("var icmb" + iRc + " = " + 0 + ";");
				out.println("var stxt" +  iRc + "= " + "\"" + "\"" + ";");
				out.println("var sPos" +  iRc+ "= \"" +  "\";");
			}
		}
	}

	static String jsEscape(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				String h = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = h.length(); k < 4; k++) sb.append('0');
				sb.append(h);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the three generated-name slots as empty, with iD1 8, for profiles without a generated
	 * pattern.
	 */
	private void loadGenSessionName(ServletWriter out) {
		out.println("var icmb1 = 0;");
		out.println("var stxt1 = \"\";");
		out.println("var icmb2 = 0;");
		out.println("var stxt2 = \"\";");
		out.println("var icmb3 = 0;");
		out.println("var stxt3 = \"\";");
		out.println("var sPos1 = \"\";");
		out.println("var sPos2 = \"\";");
		out.println("var sPos3 = \"\";");
		out.println("var iD1 =8;");
	}
	/**
	 * Writes SysNameArr and nSysNameLim. Entries start at index 1, so for two systems the array is
	 * declared with length 2 and filled at [1] and [2], and nSysNameLim is 2. A null SystemData
	 * writes an empty array and no nSysNameLim.
	 */
	private void loadSystems(JTNSystemData SystemData, ServletWriter out) {
		if (SystemData == null) {
			out.println("var SysNameArr = new Array(0);");
		} else {
			Vector vSystems = new Vector();
			vSystems = SystemData.loadSystemsToVector();
			int iRc;
			if (vSystems.size() != 0) {
				out.println("var SysNameArr = new Array(" + vSystems.size() + ");");
				iRc = 1;
				try {
					while (true) {
						String sTemp = (String)vSystems.elementAt(iRc - 1);
						out.println("SysNameArr[" + iRc + "]=" + "\"" + sTemp + "\"" + ";");
						// The loop stops after the last element; any exception ends it without
						// output.
						if (iRc ==  vSystems.size()) break;
						iRc = iRc + 1;
					}
				} catch (Exception e) {
				}
			} else {
				out.println("var SysNameArr = new Array(0);");
			}
			out.println("var nSysNameLim = " + vSystems.size() + ";");
		}
	}
	/**
	 * Writes DefFontArr from the font list, one escaped quoted name per line.
	 */
	private void loadFonts(ServletWriter out, Vector vFontList) {
		loadVectorToArray(out, vFontList, "DefFontArr");
	}
	/**
	 * Callers pass PrinterTypeList, the names before '=' in hstprnt.lst, despite the parameter's
	 * name.
	 */
	private void loadPrinterTypes(ServletWriter out, Vector vPrinterIndexList) {
		loadVectorToArray(out, vPrinterIndexList, "PrtTypeArr");
	}

	/**
	 * Writes DrvLangArr from the display name of each entry. nDrvLangSelect is the zero-based
	 * position of the entry whose code matches CustomDrvLang, or 0 when none does. Codes [a, b, c]
	 * with CustomDrvLang b give "1".
	 */
	private void loadDrvLanguages(ServletWriter out, Vector vList, String CustomDrvLang) {
		int iRc;
		int selectedLang = 0;
		vList.trimToSize();
		if (vList.size() != 0) {
			out.println("var DrvLangArr = new Array(");
			iRc = 1;
			try {
				while (true) {
					String[] sTemp = (String[])vList.elementAt(iRc - 1);
					// When several codes match, the last match wins, since the loop does not stop.
					if (sTemp[0].equalsIgnoreCase(CustomDrvLang)) selectedLang = iRc - 1;
					if (iRc != vList.size())
						out.println("\"" + sTemp[1] + "\"" + "," );
					else {
						out.println("\"" + sTemp[1] + "\"");
						break;
					}
					iRc = iRc + 1;
				}
				out.println(");");
			} catch (Exception e) {
				out.println(");");
			}
		} else {
			out.println("var DrvLangArr = new Array(0);");
		}
		// Written as a quoted string, unlike the numeric indexes elsewhere.
		out.println("nDrvLangSelect = \"" + selectedLang + "\";");
	}
	/**
	 * Returns the position of the named system, ignoring case, in the systems list, or the default
	 * position when it is not listed. A null SystemData throws in setDefaultSystemIndex.
	 */
	private int setSystemIndex (JTNSystemData SystemData, String sCurrSysName) {
		int iRc;
		int iSysInd = setDefaultSystemIndex(SystemData);
		Vector vSystems = new Vector();
		vSystems = SystemData.loadSystemsToVector();
		for (iRc = 0; iRc < vSystems.size(); iRc++) {
			if (((String)vSystems.elementAt(iRc)).equalsIgnoreCase(sCurrSysName)) {
				iSysInd = iRc;
				break;
			}
		}
		return iSysInd;
	}
	

	/**
	 * Returns the first system whose sDefault is "1", or 0 when there is none.
	 */
	private int setDefaultSystemIndex(JTNSystemData SystemData) {
		int iSysInd = 0;
		for (int iRc = 0; iRc < SystemData.getNumSystem(); iRc++) {
			SystemInfo sInf = SystemData.getSystemInfo(iRc);
			if (sInf.sDefault.equals("1")) {
				iSysInd = iRc;
				break;
			}
		}
		return iSysInd;
	}

	//Returns printer names available

	private Vector fillPrinterTypeList(
		Vector PrinterIndexList // Vector filled with printer indices
	) {

		// Reads hstprnt.lst through ReadHtmlFile. Each line with '=' at index 2 or later adds the
		// trimmed name to the returned list and the trimmed value to PrinterIndexList, keeping
		// both aligned; "Laser = 7" adds "Laser" and "7".
		Vector vList = new Vector();
		try {

			ReadHtmlFile jtnfile = new ReadHtmlFile("hstprnt.lst");
			int iRc;
			for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
				String line = jtnfile.getString(iRc);
				int iPos = line.indexOf("=");
				if (iPos > 1) {
					String line1 = line.substring(0, iPos).trim();
					String sLan = line.substring(iPos + 1, line.length()).trim();
					PrinterIndexList.addElement(sLan);
					vList.addElement(line1);
				}
			}
			// A failure part way through returns what was read so far, leaving PrinterIndexList
			// filled to the same point; an empty result makes doGet report printerror.
			return vList;

		} catch (Exception e) {

		}
		return vList;
	}

	//Returns printer drivers available

	private Vector fillLangList(
		Vector DrvLangList
	) {

		// Reads prtLang.jtn. Each line with a comma at index 2 or later becomes a pair: element 1
		// is the trimmed part before the comma and element 0 the part after. The result is a new
		// vector, which callers assign back.
		Vector vList = new Vector();

		try {

			ReadHtmlFile jtnfile = new ReadHtmlFile("prtLang.jtn");
			int iRc;
			for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
				String[] lan = new String[2];
				String line = jtnfile.getString(iRc);
				int iPos = line.indexOf(",");
				if (iPos > 1) {
					lan[1] = line.substring(0, iPos).trim();
					lan[0] = line.substring(iPos + 1, line.length()).trim();
					vList.addElement(lan);
				}
			}
			return vList;

		} catch (Exception e) {

		}
		return vList;
	}

	//Returns printer fonts available

	private Vector fillFontList() {
		// Loads PRTFONTS.JTN as a Properties file. FontCount tells how many Font#n keys, from n =
		// 1, to read, and each value is cut at a comma found at index 2 or later. A missing file,
		// a bad count or a count of 0 gives an empty list, which doGet reports as fonterror.
		Properties pLang = new Properties();
		Vector vFontList = new Vector();
		try {
			InputStream fis;
			try {
				fis = new FileInputStream("PRTFONTS.JTN");
			} catch (Exception e) {
				// The exception is caught at the end of the method, so a missing file yields only
				// an empty list.
				throw new Exception(" File not Found, " + "PRTFONTS.JTN");

			}

			try {
				pLang.load(fis);
			} finally {
				// The stream is closed whether or not loading succeeds.
				fis.close();
			}
			int iRc;
			String sTemp = pLang.getProperty("FontCount", "0");
			int nFontsCount = 0;
			try {
				nFontsCount = Integer.parseInt(sTemp.trim());
			} catch (Exception e) {
			}
			if (nFontsCount != 0) {
				for (iRc = 0; iRc < nFontsCount; iRc++) {
					// Keys are Font#1, Font#2 and so on up to FontCount.
					sTemp = "#" + Integer.toString(iRc + 1);
					String sLan =
						pLang.getProperty("Font" + sTemp, "11 Courier 10").trim();
					int iPos = sLan.indexOf(",");
					if (iPos > 1) {
						sLan = sLan.substring(0, iPos).trim();

					}
					vFontList.addElement(sLan);
				}
				return vFontList;
			}

		} catch (Exception e) {

		}
		return vFontList;
	}

	//Writes an error page with an optional script and cleans up

	private void errorMessage(ServletWriter out, String jsFileName) {
		// Writes a head with an optional /js/<name>.js script, then the BOSImage template, and
		// closes the writer. If the template cannot be read, a plain message goes to the page and
		// to standard output.
		out.println("<html> <head><title>Profile Configuration </title>");
		if (!jsFileName.equals(""))
			out.println("<script src=\"/js/" + jsFileName + ".js\"></script>");

		String file = "htmc" + File.separator + "BOSImage.htmc";
		try {

			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			int iRc;
			for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
				String line = jtnfile.getString(iRc);
				out.println(line);
			}

		} catch (Exception e) {

			out.println("HTML file not found on server");
			System.out.println(file + " " + "HTML file not found on server");
		}
		CleanUp(out);
	}

	//Process error when servlet was called with error

	private void errorProcessing(
		ServletWriter out,
		String curIDTime,
		boolean bRem,
		String sErr) {
		// Used before any script element is open. bRem true also removes the client's stored
		// state, so its next request starts fresh.
		if (bRem) {
			HCurrentObjects.remove(curIDTime);
		}
		errorMessage(out, sErr);
	}

	//Ends web page and cleans up 

	private void errorEnd(
		ServletWriter out,
		String curIDTime,
		boolean bRem,
		String sErr) {
		// Used once a branch has opened a script element: that element is closed, the error script
		// added, then the BOSImage template follows and the writer is closed.
		if (bRem) {
			HCurrentObjects.remove(curIDTime);
		}
		if (!sErr.equals(""))
			out.println("</script><script src=\"/js/" +
				sErr +
				".js\"></script>");
		String file = "htmc" + File.separator + "BOSImage.htmc";
		try {

			ReadHtmlFile jtnfile = new ReadHtmlFile(file);
			int iRc;
			for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
				String line = jtnfile.getString(iRc);
				out.println(line);
			}

		} catch (Exception e) {

			out.println("HTML file not found on server");
			System.out.println(file + " " + "HTML file not found on server");
		}
		CleanUp(out);
	}

	/**
	 * Opens the page head with the given script, profalert.js and errmessage.js, leaving a script
	 * element open for the variables that follow.
	 */
	private void setHeader(ServletWriter out, String sJs) {
		out.println("<html> <head><title>Profile Configuration</title><script src=\"/js/" +
			sJs +
			"\"></script>" +
			"<script src=\"/js/profalert.js\"></script>" +
			"<script src=\"/js/errmessage.js\"></script>" +
			"<script language=\"Javascript\"> ");
	}

	//Writes session number and session name variables when Cancel pressed in advanced session window
	private void loadDisplayAdvancedCancel(
		HttpServletRequest request,
		ServletWriter out,
		String sSessNameType,
		String sSessName,
		boolean bAdv) {
		// Maps the stored session-name type to page variables. Types 2 to 4 give sSessNameType 1
		// and others give 0. Type 1 writes the stored name, 2 and 3 the <UserType> and <GroupType>
		// markers, and 4 the stored pattern as sSNType. A type that is not a number writes 0 and
		// nothing more.
		int iSize = 0;

		try {
			if (bAdv) {
				// The advanced, menu-apply and background cancel paths pass bAdv true; the CHANGE
				// path passes false because it has already written nSessnum.
				String sSNum[] = request.getParameterValues("hdnSessNum");
				// escape the value so it cannot leave the script string literal
				String sSafeNum = sSNum[0].replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3C");
				// Backslashes are doubled first so that the backslashes added before quotes are
				// not doubled again; 5"x becomes 5\"x.
				out.println("var nSessnum =\"" + sSafeNum + "\";");
			}
			//      Update SessionNameType
			iSize = Integer.parseInt(sSessNameType);
			if ((iSize > 1) && (iSize < 5)) {
				out.println("var sSessNameType  = 1;");
			} else
				out.println("var sSessNameType  = 0;");

		} catch (NumberFormatException e) {
			iSize = 0;

			out.println("var sSessNameType  = 0;");

		}
		switch (iSize) {

			case 1 : {
				out.println("var sSNType = \"<UserType>\";");
				out.println("var sSessName =\"" + sSessName.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3C") + "\";");

				break;
			}
			case 2 : {
				out.println("var sSessName = \"\";");
				out.println("var sSNType = \"<UserType>\";");
				break;
			}
			case 3 : {
				out.println("var sSessName = \"\";");
				out.println("var sSNType = \"<GroupType>\";");
				break;
			}
			case 4 : {
				out.println("var sSessName = \"\";");
				out.println("var sSNType =\"" + sSessName.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3C") + "\";");
				break;
			}

		}

	}

	/**
	 * Copies the submitted display form into the working copy, creating it when null, and returns
	 * it. Fields absent from the request fall back to sDefaultVal or "0", except hot spots, which
	 * are always "1".
	 */
	private SessionInfo setDisplaySessClone(
		HttpServletRequest request,
		String sProfName,
		String sPadding,
		SessionInfo sdClone) {
		if (sdClone == null) {
			sdClone = new SessionInfo();
		}
		String sTmp = "";
		sdClone.sDisplayType = "0";
		//session number for Align Dynamic text
		try {
			// A missing field leaves the previous value in the copy.
			sdClone.sCancelDynamicNum = request.getParameterValues("hdnCancelDynamicNum")[0];
		} catch (Exception e) {
		}

		//Display window 
		//Color Screen changed  
		try {
			// optCol "2" stores "1" and any other value "0"; a missing field takes the default.
			sTmp = request.getParameterValues("optCol")[0];
			if (sTmp.equals("2"))
				sdClone.sDisplayColor = "1";
			else
				sdClone.sDisplayColor = "0";
		} catch (Exception e) {
			sdClone.sDisplayColor = sDefaultVal.sDisplayColor;

		}

		//Screen size  
		try {
			sTmp = request.getParameterValues("optScr")[0];
			if (sTmp.equals("2"))
				sdClone.sDisplaySize = "1";
			else
				sdClone.sDisplaySize = "0";
		} catch (Exception e) {
			sdClone.sDisplaySize = sDefaultVal.sDisplaySize;

		}

		// Session name and its type code from setSessName.
		Vector vRet = setSessName(request);
		if (vRet.size() > 0) {
			sdClone.sSessName = (String) vRet.elementAt(0);
			sdClone.sSessNameType = (String) vRet.elementAt(1);
		}
		//Enable morphing
		try {
			sTmp = request.getParameterValues("chkMorphExpress")[0];
			sdClone.sMorphExpress = "1";
		} catch (Exception e) {
			sdClone.sMorphExpress = "0";
		}
		//Hot Spots
		try {
			sTmp = request.getParameterValues("chkHotSpots")[0];
			sdClone.sHotSpots = "1";
		} catch (Exception e) {
			sdClone.sHotSpots = "1";
		}

		try {
			sTmp = request.getParameterValues("chkSignon")[0];
			sdClone.sBypass = "1";
		} catch (Exception e) {
			sdClone.sBypass = "0";
		}

		try {
			sTmp = request.getParameterValues("terminateinLogout")[0];
			sdClone.sTermInHostLogout = "1";
		} catch (Exception e) {
			sdClone.sTermInHostLogout = "0";
		}

		try {
			sTmp = request.getParameterValues("defPos")[0];
			sdClone.sDefPos = "1";
		} catch (Exception e) {
			sdClone.sDefPos = "0";
		}

		try {
			sTmp = request.getParameterValues("closeBNW")[0];
			sdClone.sCloseBNW = "1";
		} catch (Exception e) {
			sdClone.sCloseBNW = "0";
		}

		//signonBS section..
		int rowNumber;
		try {
			sTmp = request.getParameterValues("noOfLines")[0];
			rowNumber = new Integer(sTmp).intValue();
		} catch (Exception e) {
			// Without a usable noOfLines, three rows are read. For example, with 2 rows where
			// text1 is "A" and text2 is absent, text becomes "A,,".
			rowNumber = 3;
		}
		sdClone.text = "";
		sdClone.line = "";
		sdClone.column = "";
		// Rows are read one-based from the form and joined with commas; the last comma is removed
		// below.
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("text" + i)[0];
				sdClone.text =
					sdClone.text.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.text = sdClone.text.concat(",");
			}
		}
		sdClone.text = sdClone.text.substring(0, sdClone.text.length() - 1);
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("line" + i)[0];
				sdClone.line =
					sdClone.line.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.line = sdClone.line.concat(",");
			}
		}
		sdClone.line = sdClone.line.substring(0, sdClone.line.length() - 1);
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("column" + i)[0];
				sdClone.column =
					sdClone.column.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.column = sdClone.column.concat(",");
			}
		}
		sdClone.column = sdClone.column.substring(0, sdClone.column.length() - 1);
		//signonBS section
		//Blink Cursor
		try {
			sTmp = request.getParameterValues("chkCursor")[0];
			sdClone.sBlinkCursor = "1";
		} catch (Exception e) {
			sdClone.sBlinkCursor = "0";
		}

		//Ruller
		try {
			sTmp = request.getParameterValues("chkRuller")[0];

			sTmp = request.getParameterValues("rullerOptions")[0];
			sdClone.sRuller = sTmp;
		} catch (Exception e) {
			sdClone.sRuller = "0";
		}

		//Display Alert message boxes
		try {
			sTmp = request.getParameterValues("chkErrMsgBox")[0];
			sdClone.sErrMsgBox = "1";
		} catch (Exception e) {
			sdClone.sErrMsgBox = "0";
		}
		//Display Right Click Pop-up Menus 
		try {
			sTmp = request.getParameterValues("chkRightClickPic")[0];
			sdClone.sRightClickPic = "1";
		} catch (Exception e) {
			sdClone.sRightClickPic = "0";
		}

		//Auto LOGOFF
		try {
			sTmp = request.getParameterValues("chkAutoLOGOFF")[0];
			sdClone.sAutoLOGOFF = "1";
		} catch (Exception e) {
			sdClone.sAutoLOGOFF = "0";
		}
		// Show Session Toolbar 
		try {
			sTmp = request.getParameterValues("chkSessTool")[0];
			sdClone.sSessTool = "1";
		} catch (Exception e) {
			sdClone.sSessTool = "0";
		}
		//Exit Alert on Session Close
		try {
			sTmp = request.getParameterValues("chkCloseAlert")[0];
			sdClone.sCloseAlert = "1";
		} catch (Exception e) {
			sdClone.sCloseAlert = "0";
		}
		//IN-IN 
		try {
			sTmp = request.getParameterValues("chkII")[0];
			sdClone.sInIn = "1";
		} catch (Exception e) {
			sdClone.sInIn = "0";
		}

		// The trace file is taken from txtTrace only when chkTrace is present; otherwise the
		// default trace file is used.
		try {
			sTmp = request.getParameterValues("chkTrace")[0];
			sdClone.sRecordTrace = "1";
			sdClone.sTraceFile = request.getParameterValues("txtTrace")[0];
		} catch (Exception e) {
			sdClone.sRecordTrace = "0";
			sdClone.sTraceFile = sDefaultVal.sTraceFile;
		}
		//===============Triad Signon
		sdClone.sProfName = sProfName;
		// Profile name and padding come from the caller, which read them from the stored profile
		// or from txtProf and hdnPadding.
		sdClone.sPadding = sPadding;
		try {
			sTmp = request.getParameterValues("chkSignon")[0];
			sdClone.sBypass = "1";
		} catch (Exception e) {
			sdClone.sBypass = "0";
		}
		try {
			sTmp = request.getParameterValues("terminateinLogout")[0];
			sdClone.sTermInHostLogout = "1";
		} catch (Exception e) {
			sdClone.sTermInHostLogout = "0";
		}

		try {
			sTmp = request.getParameterValues("defPos")[0];
			sdClone.sDefPos = "1";
		} catch (Exception e) {
			sdClone.sDefPos = "0";
		}

		try {
			sTmp = request.getParameterValues("closeBNW")[0];
			sdClone.sCloseBNW = "1";
		} catch (Exception e) {
			sdClone.sCloseBNW = "0";
		}

		//signonBS section
		try {
			// A missing cmbHost keeps the default system.
			sdClone.sSysIndex = request.getParameterValues("cmbHost")[0];
		} catch (Exception e) {
			sdClone.sSysIndex = sDefaultVal.sSysIndex;
		}
		sdClone.bSessChanged = true;
		return sdClone;
	}

	/**
	 * Copies the listed fields from Sess onto sdClone, creating sdClone when null, and returns it.
	 * The two objects then share the same string values and the same pProfile reference.
	 */
	private SessionInfo setSessClone(SessionInfo Sess, SessionInfo sdClone) {
		if (sdClone == null)
			sdClone = new SessionInfo();

		sdClone.sDisplayType = Sess.sDisplayType;

		sdClone.sProfName = Sess.sProfName;
		sdClone.sSessName = Sess.sSessName;
		//Session
		sdClone.sToolBar = Sess.sToolBar;
		//Host
		sdClone.sSysIndex = Sess.sSysIndex; // Host Index
		//Screen
		sdClone.sDisplayColor = Sess.sDisplayColor;
		sdClone.sDisplaySize = Sess.sDisplaySize;
		//Trace
		sdClone.sRecordTrace = Sess.sRecordTrace;
		sdClone.sTraceFile = Sess.sTraceFile;
		//Morphing
		sdClone.sMorphExpress = Sess.sMorphExpress;
		sdClone.sFullMorph = Sess.sFullMorph;
		//Display window
		sdClone.sBlinkCursor = Sess.sBlinkCursor;
		sdClone.sRuller = Sess.sRuller;
		sdClone.sErrMsgBox = Sess.sErrMsgBox;
		sdClone.sRightClickPic = Sess.sRightClickPic;
		sdClone.sAutoLOGOFF = Sess.sAutoLOGOFF;
		sdClone.sSessTool = Sess.sSessTool;
		sdClone.sCloseAlert = Sess.sCloseAlert;
		sdClone.sSessNameType = Sess.sSessNameType;
		//Printing section
		sdClone.sCustomObjectVal = Sess.sCustomObjectVal;
		sdClone.sCustomLibVal = Sess.sCustomLibVal;
		sdClone.sMessageQueue = Sess.sMessageQueue;
		sdClone.sDefWin = Sess.sDefWin;
		sdClone.sAlwaysDefWinPrt = Sess.sAlwaysDefWinPrt;
		sdClone.sPrtMsgBox = Sess.sPrtMsgBox;
		sdClone.sMessQueueLib = Sess.sMessQueueLib;
		sdClone.sInitialFont = Sess.sInitialFont;
		sdClone.sHostDefinitions = Sess.sHostDefinitions;
		sdClone.sHostPrintTransform = Sess.sHostPrintTransform;
		sdClone.sPrinterType = Sess.sPrinterType;
		sdClone.bSessChanged = Sess.bSessChanged;
		sdClone.pProfile = Sess.pProfile;

		//triad signon
		sdClone.sBypass = Sess.sBypass;
		sdClone.sTermInHostLogout = Sess.sTermInHostLogout;
		sdClone.sDefPos = Sess.sDefPos;
		sdClone.sCloseBNW = Sess.sCloseBNW;
		sdClone.text = Sess.text;
		sdClone.line = Sess.line;
		sdClone.column = Sess.column;
		sdClone.sPadding = Sess.sPadding;
		//PrintSetup
		sdClone.sCpi = Sess.sCpi;
		sdClone.sLpi = Sess.sLpi;
		sdClone.sTopMargin = Sess.sTopMargin;
		sdClone.sLeftMargin = Sess.sLeftMargin;

		sdClone.sSessionDescription = Sess.sSessionDescription;
		sdClone.sOrientation = Sess.sOrientation;

		// Printer Driver Section
		sdClone.sUpdateParam = Sess.sUpdateParam;
		sdClone.sPrtDrv = Sess.sPrtDrv;
		sdClone.sSpecialDrv = Sess.sSpecialDrv;
		sdClone.sCustomDrvName = Sess.sCustomDrvName;
		sdClone.sAPDDrvName = Sess.sAPDDrvName;
		sdClone.sCustomDrvLang = Sess.sCustomDrvLang;
		sdClone.sCustomDrvDate = Sess.sCustomDrvDate;

		sdClone.sSessions = Sess.sSessions;
		sdClone.sSes_Workspace = Sess.sSes_Workspace;
		sdClone.sSes_New = Sess.sSes_New;
		sdClone.sSes_PrintScreen = Sess.sSes_PrintScreen;
		sdClone.sSes_Exit = Sess.sSes_Exit;

		sdClone.sEdit = Sess.sEdit;
		sdClone.sEdit_Copy = Sess.sEdit_Copy;
		sdClone.sEdit_Paste = Sess.sEdit_Paste;
		sdClone.sEdit_CopyMode = Sess.sEdit_CopyMode;
		sdClone.sEdit_PasteMode = Sess.sEdit_PasteMode;

		sdClone.sView = Sess.sView;
		sdClone.sview_Toolbar = Sess.sview_Toolbar;

		sdClone.sview_FullScreen = Sess.sview_FullScreen;
		sdClone.sview_MorphMaster = Sess.sview_MorphMaster;
		sdClone.sview_Picture = Sess.sview_Picture;
		sdClone.sview_TestMode = Sess.sview_TestMode;
		sdClone.sview_Ruler = Sess.sview_Ruler;

		sdClone.sMacro = Sess.sMacro;
		sdClone.smacro_Organizer = Sess.smacro_Organizer;
		sdClone.smacro_Record = Sess.smacro_Record;
		sdClone.smacro_Play = Sess.smacro_Play;

		sdClone.sOptions = Sess.sOptions;
		sdClone.soptions_Toolbar = Sess.soptions_Toolbar;
		sdClone.soptions_Keyboard = Sess.soptions_Keyboard;
		sdClone.soptions_Display = Sess.soptions_Display;
		sdClone.soptions_MorphMaster = Sess.soptions_MorphMaster;
		sdClone.soptions_Exclude = Sess.soptions_Exclude;

		sdClone.sHelp = Sess.sHelp;
		sdClone.shelp_About = Sess.shelp_About;
		sdClone.shelp_Contents = Sess.shelp_Contents;
		sdClone.sHotSpots = Sess.sHotSpots;
		return sdClone;

	}

    
    /**
     * Builds a new working copy from the submitted printer form. Each missing field falls back to
     * sDefaultVal, or to "0" for checkboxes and the printer type; sToolBar is always "1".
     */
    private SessionInfo setPrinterSessClone(HttpServletRequest request, String sProfName, String sPadding)
    {
        SessionInfo sdClone   = new SessionInfo();
        String sTmp = "";
        
        sdClone.sDisplayType      = "1";
        sdClone.sProfName          = sProfName;
        Vector vRet=setSessName(request);
        if (vRet.size()>0){
	    sdClone.sSessName    =(String)vRet.elementAt(0);
	    sdClone.sSessNameType=(String)vRet.elementAt(1);
        }
        try    { sdClone.sCancelDynamicNum    = request.getParameterValues("hdnCancelDynamicNum")[0];      }
        catch  (Exception e) { sdClone.sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;                 }
        try    { sdClone.sMessageQueue        = request.getParameterValues("txtPrtMsgQ")[0];              }
        catch  (Exception e) { sdClone.sMessageQueue = sDefaultVal.sMessageQueue;                          }
        try    { sdClone.sCustomObjectVal     = request.getParameterValues("txtCustObj")[0];               }
        catch  (Exception e) { sdClone.sCustomObjectVal = sDefaultVal.sCustomObjectVal;                         }
        try    { sdClone.sCustomLibVal        = request.getParameterValues("txtCustLib")[0];               }
        catch  (Exception e) { sdClone.sCustomLibVal = sDefaultVal.sCustomLibVal;                         }
        try    { sTmp                         = request.getParameterValues("chkDefWin")[0]; 
		 	 sdClone.sDefWin             = "1";                               	}
        catch  (Exception e) { sdClone.sDefWin       = "0";                               	}
        try    { sTmp                         = request.getParameterValues("chkAlwaysDefWinPrt")[0]; 
		 	 sdClone.sAlwaysDefWinPrt    = "1";                               }
        catch  (Exception e) { sdClone.sAlwaysDefWinPrt = "0";                               }
        // chkPrtMsgBox stores the submitted value itself rather than "1".
        try    { sdClone.sPrtMsgBox           = request.getParameterValues("chkPrtMsgBox")[0];               }
        catch  (Exception e) { sdClone.sPrtMsgBox = sDefaultVal.sPrtMsgBox;                     }
        try    { sdClone.sMessQueueLib        = request.getParameterValues("txtPrtMsgQLib")[0];              }
        catch  (Exception e) { sdClone.sMessQueueLib = sDefaultVal.sMessQueueLib;                         }
        try    { sTmp                         = request.getParameterValues("optHostDef")[0]; 
	                                         sdClone.sHostDefinitions = sTmp;                   }
        catch  (Exception e) { sdClone.sHostDefinitions = sDefaultVal.sHostDefinitions;         }
        try    { sTmp                         = request.getParameterValues("chkHostPrt")[0]; 
		                                 sdClone.sHostPrintTransform = "1";                        	}
        catch  (Exception e) { sdClone.sHostPrintTransform = "0"; 		                        }
        // hdnPrinterType is stored as sent, a position in the printer type list.
        try    { sdClone.sPrinterType         = request.getParameterValues("hdnPrinterType")[0];            }
        catch  (Exception e) { sdClone.sPrinterType      = "0";                               	}
        try    { sdClone.sInitialFont         = request.getParameterValues("hdnPrtDefFont")[0];            }
        catch  (Exception e) { sdClone.sInitialFont = sDefaultVal.sInitialFont;                 }
        try    { sTmp                         = request.getParameterValues("chkUpdateParam")[0]; 
			                         sdClone.sUpdateParam = "1"; 				}
        catch  (Exception e) { sdClone.sUpdateParam = "0"; 			 		}
        try    { sdClone.sOrientation         = request.getParameterValues("cmbPageOrient")[0];      	}
        catch  (Exception e) { sdClone.sOrientation    = sDefaultVal.sOrientation;                 	}
        try    { sdClone.sCpi                 = request.getParameterValues("cmbPageCPIparam")[0];   	}
        catch  (Exception e) { sdClone.sCpi       = sDefaultVal.sCpi;                              }
        try    { sdClone.sLpi                 = request.getParameterValues("cmbPageLPIparam")[0];        }
        catch  (Exception e) { sdClone.sLpi       = sDefaultVal.sLpi;                         	}
        try    { sdClone.sTopMargin           = request.getParameterValues("txtTopMargin")[0];             }
        catch  (Exception e) { sdClone.sTopMargin      = sDefaultVal.sTopMargin;                      	}
        try    { sdClone.sLeftMargin          = request.getParameterValues("txtLeftMargin")[0];            }
        catch  (Exception e) { sdClone.sLeftMargin     = sDefaultVal.sLeftMargin;                    	}
        try    { sdClone.sSessionDescription  = request.getParameterValues("txtDescription")[0];
                 // The description is converted with StringUtils.ConvertToJavaUnicode using the
                 // response charset; any failure falls back to the default description.
                 sdClone.sSessionDescription=StringUtils.ConvertToJavaUnicode(sdClone.sSessionDescription,sEncoding); }
        catch  (Exception e) { sdClone.sSessionDescription = sDefaultVal.sSessionDescription;   }
        try    { sdClone.sSysIndex            = request.getParameterValues("cmbHost")[0];                }
        catch  (Exception e) { sdClone.sSysIndex       = sDefaultVal.sSysIndex;                      }
	sdClone.sToolBar     = "1";
        try    { sdClone.sPrtDrv              = request.getParameterValues("optPrtDrv")[0];              }
        catch  (Exception e) { sdClone.sPrtDrv         = sDefaultVal.sPrtDrv;                        }
        try    { sdClone.sSpecialDrv    	  = request.getParameterValues("optSpecialType")[0];       }
        catch  (Exception e) { sdClone.sSpecialDrv     = sDefaultVal.sSpecialDrv;                    }
        try    { sdClone.sCustomDrvLang    	  = request.getParameterValues("cmbCustomDrvLang")[0];     }
        catch  (Exception e) { sdClone.sCustomDrvLang  = sDefaultVal.sCustomDrvLang;                }
        // Same language mapping as saveProfileProperties: the shown name becomes its code.
        boolean notFound=true;
	Vector DrvLangList=new Vector ();
	DrvLangList = fillLangList(DrvLangList);
	if (DrvLangList.size()!=0) {
  	    for (int iRc=1; iRc <= DrvLangList.size() && notFound; iRc++) {
  	        String[] sTemp = (String[])DrvLangList.elementAt(iRc-1);
  	        if (sTemp[1].equalsIgnoreCase(sdClone.sCustomDrvLang)) {
  	            sdClone.sCustomDrvLang=sTemp[0];
  	            notFound = false;
  	        }
  	    }
        }  
        try    { sdClone.sCustomDrvName    	  = request.getParameterValues("cmbCustomDrvName")[0];    	}
        catch  (Exception e) { sdClone.sCustomDrvName  = sDefaultVal.sCustomDrvName;                	}
        try    { sdClone.sAPDDrvName    	  = request.getParameterValues("cmbFactoryAPD")[0];            	}
        catch  (Exception e) { sdClone.sAPDDrvName     = sDefaultVal.sAPDDrvName;                    	}
        try    { sdClone.sCustomDrvDate   	  = request.getParameterValues("cmdCustomDrvDate")[0];     	}
        catch  (Exception e) { sdClone.sCustomDrvDate  = sDefaultVal.sCustomDrvDate;                	}

        // Marked as changed, and the padding comes from the caller.
        sdClone.bSessChanged  = true;
        sdClone.sPadding     = sPadding;

        return sdClone;
    }
    
    /**
     * Returns a two-element vector of session name and type code. optSessName 1, also the fallback
     * for a missing, non-numeric or out-of-range value, gives type 1 with txtSN as the name.
     * Option 2 reads txtSNtype: 2 for <UserType>, 3 for <GroupType>, and 4 for any other text,
     * which is a generated pattern.
     */
    private Vector setSessName(HttpServletRequest request){
    	Vector vRet=new Vector();    	
    	String sSessName="";
    	String sSessNameType="";
    	String sTmp="";
    	int iTmp=0;
    	
        try    { sTmp  = request.getParameterValues("optSessName")[0];
                 try {iTmp = Integer.parseInt(sTmp.trim());}
                 catch (Exception e) {iTmp=1;}
                 if (iTmp > 2 || iTmp < 1)
	             iTmp = 1; }
        catch  (Exception e) { sSessNameType="1";
                               iTmp = 1;}
          
        try    { if (iTmp==1) { 
                      String sTst="";
                      try{
                       sTst  = request.getParameterValues("txtSN")[0];
		      }catch(Exception e){}
                      sSessName=sTst; 
		      sSessNameType = "1"; 
		 	}       
                 else {
                      // A missing txtSNtype throws into the catch, giving an empty name with type
                      // 1.
                      String sTst=request.getParameterValues("txtSNtype")[0];
                      if (sTst.equalsIgnoreCase("<UserType>")) {
                          sSessNameType = "2"; 
                          sSessName  = "<UserType>";}
                      else if (sTst.equalsIgnoreCase("<GroupType>"))    { 
                          sSessNameType = "3";
                          sSessName  = "<GroupType>";}
                      else    { 
                          sSessNameType = "4"; 
                          sSessName=sTst;}
                 } 
         }
        catch  (Exception e) { sSessName="";
                               sSessNameType = "1"; }
        
        vRet.addElement(sSessName);
        vRet.addElement(sSessNameType);
        return vRet;
    }

    /**
     * An absent or empty txtTrace is accepted; otherwise the outcome depends on what CheckFileName
     * returns.
     */
    private boolean   checkTraceFileName(HttpServletRequest request,JTNSessData SessData) {
        boolean bTraceFile   = true;
        String Tmp="";
        try    { Tmp      = request.getParameterValues("txtTrace")[0];    }
        catch (Exception e) { Tmp = ""; }
        if (!Tmp.equals("")){
           if (SessData.CheckFileName(Tmp)=="")
               bTraceFile = false;
           }
        return  bTraceFile;
        
       }
    
    /**
     * Maps stored types 1 to 4 onto page types 0 to 3 by subtracting 1; 0, out-of-range or
     * non-numeric types become 0. Page types 0 and 1 write the stored name as free text, 2 and 3
     * an empty name, and 4 rebuilds the controls from the pattern; stored type 4 with "%3U" writes
     * 3, icmb1=2, stxt1=3.
     */
    private void setSessNameParameters(ServletWriter out, SessionInfo sInfo, String sPadding){

    int           iSize             	= 0;
    String        sSessNameType1      	= "var sSessNameType  = " ;
    String        sSessNameType2      	= null;
	
    try                  
      { 
	iSize = Integer.parseInt(sInfo.sSessNameType);
	if (iSize > 0 && iSize < 5)	sSessNameType2 = String.valueOf(iSize-1);
	else { sSessNameType2 = "0"; iSize = 0;}
      } 
    catch (NumberFormatException e) 
      { 
      sSessNameType2 = "0";
      iSize = 0;
      }

     out.println(sSessNameType1 + sSessNameType2 + ";");
    
     switch (iSize){
	case 0: case 1:  // Full Name or Generic Name without type
		out.println("var sSessName = \"" + jsString(sInfo.sSessName) + "\";");
		loadGenSessionName(out);
		break;	
	case 2:  case 3: // User, Group Type
		out.println("var sSessName = \"\";");
		loadGenSessionName(out);
		break;
	case 4: //Generic Name with a special type.
	        createSessionName(sInfo.sSessName, out, sPadding);
		out.println("var sSessName = \"\";");
		break;
	}
    }
    
    /**
     * Case-insensitive linear search that returns the first matching position, or 0 when none
     * matches, so an unknown type selects the first entry.
     */
    public  int setPrinterTypeIndex(String sPrt, Vector vData){
    int iIndex = 0, iRc;
    String sInf;
    for (iRc=0; iRc<vData.size();iRc++){
       sInf = (String)vData.elementAt(iRc);
       if (sPrt.equalsIgnoreCase(sInf))
        {
           iIndex=iRc;
           break;
        }
    }
    return iIndex;
    }
    /**
     * Returns the element at position iPrt, or "" when iPrt is negative or past the end.
     */
    public  String getPrinterTypeIndex(int iPrt, Vector vData){
        String sIndex = "";
        int iRc;
        String sInf;
        for (iRc=0; iRc<vData.size();iRc++){
           sInf = (String)vData.elementAt(iRc);
           if (iPrt==iRc)
            {
               sIndex=sInf;
               break;
            }
        }
        return sIndex;
    }
    
    /**
     * Appends vals[1] onward as quoted items and closes the Array call, skipping vals[0]. {x, a,
     * b} turns "var A = new Array(" into "var A = new Array('a', 'b');", and one element or none
     * gives "new Array();".
     */
    public String setArray(ServletWriter out, String sArray, String [] vals){
        int iRc;
        for (iRc=1; iRc<vals.length; iRc++)
            sArray = sArray + "'" + vals[iRc] + "', ";
        
        if (sArray.endsWith(", "))
          sArray = sArray.substring(0, sArray.length()-2);
        
        sArray = sArray + ");";
        out.println(sArray);
        return sArray;
        }
    
    /**
     * Writes the PageOrientation, PageCPIparam and PageLPIparam arrays from Cfgparams, each
     * without its first element.
     */
    public void fillPageArrays(ServletWriter out){
        String sArray = "var PageOrientation = new Array(";
        String [] vals  = Cfgparams.PageOrientation;
        sArray = setArray(out, sArray, vals);
        
        sArray = "var PageCPIparam = new Array(";
        vals  = Cfgparams.PageCPIparam;
        sArray = setArray(out, sArray, vals);
        
        sArray = "var PageLPIparam = new Array(";
        vals  = Cfgparams.PageLPIparam;
        sArray = setArray(out, sArray, vals);
        }
    
    /**
     * Writes the page arrays, the profile's positions in them, and the margins as numbers, 0 when
     * not numeric.
     */
    public void setPageParameters(ServletWriter out, SessionInfo sInfo){
        fillPageArrays(out);
        out.println("var nPageOrientIndex =" + getArrayIndex(Cfgparams.PageOrientation, sInfo.sOrientation) + ";");
        out.println("var nPageCPIIndex = " + getArrayIndex(Cfgparams.PageCPIparam, sInfo.sCpi) +";");
        out.println("var nPageLPIIndex = " + getArrayIndex(Cfgparams.PageLPIparam, sInfo.sLpi) +";");
        out.println("var sTopMargin = " + jsNumber(sInfo.sTopMargin) + ";");
        out.println("var sLeftMargin = " + jsNumber(sInfo.sLeftMargin) + ";");
        }
    
    /**
     * Same output as the SessionInfo version, but each value is read from the form, falling back
     * to sDefaultVal.
     */
    public void setPageParameters(ServletWriter out, HttpServletRequest request){
        fillPageArrays(out);
        String sTmp="";
        try { sTmp  = request.getParameterValues("cmbPageOrient")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sOrientation; }
        out.println("var nPageOrientIndex =" + getArrayIndex(Cfgparams.PageOrientation, sTmp) + ";");
        
        try { sTmp  = request.getParameterValues("cmbPageCPIparam")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sCpi; }
        out.println("var nPageCPIIndex =" + getArrayIndex(Cfgparams.PageCPIparam, sTmp) + ";");
        
        try { sTmp  = request.getParameterValues("cmbPageLPIparam")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sLpi; }
        out.println("var nPageLPIIndex ="+ getArrayIndex(Cfgparams.PageLPIparam, sTmp) + ";");
        
        try { sTmp  = request.getParameterValues("txtTopMargin")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sTopMargin; }
        out.println("var sTopMargin ="+ jsNumber(sTmp) + ";");
        try { sTmp  = request.getParameterValues("txtLeftMargin")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sLeftMargin; }
        out.println("var sLeftMargin ="+ jsNumber(sTmp) + ";");
        }

    /**
     * Searches vals from index 1, ignoring case, and returns the match position minus 1, which
     * lines up with the arrays setArray writes without vals[0]. No match gives "0". {x, a, b} with
     * "B" gives "1".
     */
    private String getArrayIndex(String [] vals, String sCurent){
        int iRetVal = -1;
        int iRc;
        String sRet = "";
        for (iRc = 1; iRc < vals.length;iRc++)
            if (sCurent.equalsIgnoreCase(vals[iRc])) {
                iRetVal = iRc-1;
                break;
            }
        if (iRetVal != -1 && iRetVal < vals.length)
            sRet = Integer.toString(iRetVal);
        else
            sRet = "0";
        return sRet;
        }

    /**
     * Writes each element escaped by jsString, quoted and comma-separated one per line, inside new
     * Array(...); an empty list gives new Array(0). A single string element gives new Array("x"),
     * which JavaScript treats as a one-element array.
     */
    private void loadVectorToArray(ServletWriter out,Vector vList, String sArrayName){
        int iRc; 
        String sTemp;
        if(vList.size() != 0) {
     	    out.println("var " + sArrayName + " = new Array(");
     	    try {    for(iRc=1; iRc <= vList.size(); iRc++) {
    	                   sTemp = jsString((String)vList.elementAt(iRc-1));
    	                   if(iRc != vList.size() )	   sTemp = "\"" + sTemp + "\"" + ',';
    	                   else  				   sTemp = "\"" + sTemp + "\"" ;
    	                   out.println(sTemp);}
     	        out.println(");");}
    	    catch (Exception e){ out.println(");");} 
     	    }
     	else
    	    out.println("var " + sArrayName + " = new Array(0);");
        }
    /**
     * Returns "true" when the parameter is present with at least one value, and "false" otherwise;
     * the value itself is not examined.
     */
    public String setValue(HttpServletRequest request, String sName) {
	    String sTmp="false";
	    try                    { sTmp  = request.getParameterValues(sName)[0];
                                     sTmp  = "true"; }
	    catch  (Exception e) { sTmp = "false"; }
	 return sTmp;
	 }
    /**
     * Returns the trimmed text when BigDecimal accepts it, otherwise "0"; null also gives "0". "
     * 12.5 " gives "12.5", and "1e3" is kept as is.
     */
    private String jsNumber(String sVal) {
        try { String s = sVal.trim(); new BigDecimal(s); return s; }
        catch (Exception e) { return "0"; }
    }

    /**
     * Same escaping as escapeJs, but null becomes the text "null" instead of being returned as
     * null.
     */
    private String jsString(String sVal) {
        String s = String.valueOf(sVal);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                String h = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = h.length(); j < 4; j++) sb.append('0');
                sb.append(h);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "The Profile Configuration servlet";
    }

}
