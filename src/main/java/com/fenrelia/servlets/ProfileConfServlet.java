package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JtnFilesFilter;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import java.io.IOException;
import java.util.Hashtable;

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
	 * Command codes must stay distinct; ADD_DISP and ADD_PRINT are separate codes from ADD.
	 */
	public static final int	ADD					= 2;
	public static final int	ADD_DISP					= 21;
    public static final int  ADD_PRINT                 = 22;
	public static final int	REMOVE					= 3;
	public static final int	LOAD						= 0;
	public static final int	OK							= 4;
	public static final int	CANCEL					= 5;
	public static final int	COPY						= 6;
	public static final int	RESET						= 7;
    public static final int  ADVANCED                  = 8;
    public static final int  ADVANCED_OK               = 9;
    public static final int  ADVANCED_CANCEL           = 10;
    public static final int  ADVANCED_PRT              = 11;
    public static final int  MENUS_CONF                = 12;
    public static final int  MENUS_CONF_OK             = 14;
    public static final int  MENUS_CONF_CANCEL         = 15;

     /**
      * Session type codes are compared as strings.
      */
     public static final String  CONST_DSP_TYPE     = "0";  //display session type
     public static final String   CONST_PRT_TYPE     ="1";  //printer session type
 


	public static final String   	 PROF_CONF     = "PROF_CONF";

	public static final String   	 DISPLAY_SESS   = "display_prop";
	public static final String     PRINTER_SESS   = "printer_prop";

	public static final String   	 DISPLAY_SESS_ADV    = "display_advanced";
	public static final String   	 QUEUE_PROP     = "queue_prop";

//***Messages******/
    static final String MSG_ERROR                 = "erroralert";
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
     * Keyed by ID string; Hashtable is synchronized, so concurrent requests can share it.
     */
    private Hashtable   HCurrentObjects;
    private JtnFilesFilter fltr;
	static final String SESS_PROP_DEF_FONT="11 Courier 10";
	SessionInfo sDefaultVal;
/*********************************************************************************************************************/
//*****     local objects													**//
	 static boolean bWin95= false;

	 static final String MSG_ERROR_GENERAL="HTML file not found on server";
     boolean 		bCopy=false;
     String                  sEncoding="Cp1255";
	JTNServerMonitor monitor;
    boolean bGreenLic;
    boolean bPrinterLic; 
    boolean bMorphLic;

 /**Class Methods												**/
/**********************************************************************************************************************/
/**************************************************************************************************************/
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      HCurrentObjects= new Hashtable();
		fltr= new JtnFilesFilter();
        // Windows 95 and NT 5.0 need a short pause before the output is closed
        String sName=System.getProperty("os.name");
        String sVersion=System.getProperty("os.version");
        // Substring matches: os.name "Windows NT" with os.version "5.0" sets the flag, while
        // version "10.0" does not.
        if ((sName.indexOf("95")>=0) ||
            (((sName.indexOf("NT"))>=0) && (sVersion.indexOf("5.0")>=0)))
           this.bWin95=true;
	   // The config must be an HttpServletConfig, or the cast fails and init throws
	   // ClassCastException; the monitor read next is used at once for the license checks.
	   this.sEncoding=((HttpServletConfig) config).sEncoding;
           this.monitor=((HttpServletConfig)config).getMonitor();
           // License flags are read once at init, so later license changes are not seen by this
           // instance.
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
      // Errors from flush or close are only printed, so cleanup never throws to the caller.
      try {
        if (out!=null) {
          out.flush();
          // short pause before closing on the affected Windows versions
          if (this.bWin95)
            try {
              // An interrupted sleep is ignored and the writer is still closed.
              Thread.sleep(20);
            }
            catch (Exception e) {
            }
          out.close() ;
            out=null;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
  }
/****************************************************************************************************************/
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // POST requests are handled exactly like GET.
    doGet(req,res);
  }
/*************************************************************************************************************/
 private PersistentData InitHCurrentObjects(JTNSessData SessData,String IDstring){
   // The creation time is stored as the time of last receive.
   long  lTimeOfLastReceive= System.currentTimeMillis();

   PersistentData PersDate= new PersistentData(SessData,lTimeOfLastReceive);
   // Hashtable.put replaces any earlier entry for the same ID and throws NullPointerException if
   // IDstring is null.
   HCurrentObjects.put(IDstring, PersDate);
   return (PersDate );
 }
}
