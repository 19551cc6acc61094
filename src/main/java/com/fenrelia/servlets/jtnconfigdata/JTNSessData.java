/*
 * Keeps an in-memory list of session profiles, each a SessionInfo filled from a .JTN properties
 * file, and writes edited profiles back. The no-argument initialize lists a directory and reads
 * each listed file through loadList, while the other initialize resolves profile names from
 * explicit lists and group files and reads each through LoadProfile. Both paths read each key with
 * a fallback from siDefault, the default SessionInfo built by InitDefaultOptions, and range-check
 * or normalize the value. The list vData and the counter nNumSess are shared by the accessors,
 * which index 0-based in getSessInfo and setSessInfo but 1-based in deleteSession and
 * checkCurrentSessNum. saveCurrentProfile copies fields back into the profile's Properties and
 * stores them at the path FindFile gives for Profiles/<name>.JTN.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class JTNSessData extends MainFunctions 
 {

	//return values of initialize()
	public static final int JTN_OK = 0;
	public static final int JTN_FILE_ERROR = 2;
	
	/**
	 * Directory handed to loadList by initialize(). Only the one-argument constructor sets it;
	 * with the no-argument constructor it stays null until a caller assigns it, and new File(null)
	 * in loadList would then throw NullPointerException.
	 */
	public String sDirName;
	/**
	 * Session count kept beside vData rather than derived from it. checkCurrentSessNum and
	 * checkProfiles loop up to this value, so it must not exceed vData.size(). loadList sets it
	 * from the listed file count before reading, deleteSession resets it to vData.size(), and
	 * setSessInfo (when appending) and LoadProfile add one per entry.
	 */
	private int nNumSess = 0;
	/**
	 * SessionInfo entries in load order; getSessInfo and setSessInfo address them 0-based.
	 */
	private Vector vData;
	/**
	 * siDefault supplies the fallback for every property read and the template for
	 * getSessInfo(-1). sInfo is the working entry in loadList and, after a load, still refers to
	 * the last entry added; other methods use locals of the same name.
	 */
	private	SessionInfo siDefault, sInfo;
	/**
	 * File names gathered by loadList through QuickSort and read back in this order to build
	 * vData. loadList adds to it without emptying it; only deleteAllSessions clears it.
	 */
	Vector aSort = new Vector();
	
	// Constructor.
	public JTNSessData(){
		vData = new Vector(5,5);
		siDefault = new SessionInfo();	
        siDefault = InitDefaultOptions(siDefault);
	}

	/**
	 * Stores the directory for initialize() and places the default entry first in vData while
	 * nNumSess stays 0, so getNumSessions() reports 0 while vData holds one element. loadList
	 * empties vData before filling it, so this entry is gone once initialize() has run.
	 */
	public JTNSessData(String sFName){
		sDirName = sFName;
		vData = new Vector(5,5);
		siDefault = new SessionInfo();	
        siDefault = InitDefaultOptions(siDefault);
        vData.addElement((Object)siDefault);
	}
	
	/**
	 * Fills the given object in place and returns it: every menu flag becomes "true" through
	 * setInitMenus, then each option gets its fallback. These values are what loadList and
	 * LoadProfile use for a missing key and, for many keys, for a blank or out-of-range one.
	 */
	public SessionInfo InitDefaultOptions(SessionInfo siDefault){

        
		// all menu items start enabled
		siDefault=setInitMenus(siDefault,"true");
				
        siDefault.sSessName = "";
		siDefault.sSysIndex = "";
		siDefault.sProfName = "";
        siDefault.sDisplayColor = "1";
        siDefault.sDisplaySize = "0";
        siDefault.sSessNameType = "1";
        siDefault.sRecordTrace = "0";
        siDefault.sTraceFile = "";
        siDefault.sMorphExpress="1";
        siDefault.sHotSpots="1";
        siDefault.sFullMorph="1";
        siDefault.sToolBar="1";
        siDefault.sBlinkCursor="0";
        siDefault.sErrMsgBox="0";
        siDefault.sRightClickPic="0";
        siDefault.sAutoLOGOFF="0";
        siDefault.sSessTool="1";
        siDefault.sCloseAlert="0";
        siDefault.sInIn="0";
        siDefault.sDisplayType="0";
        siDefault.sMessageQueue="QSYSOPR";
        siDefault.sDefWin="0";
        siDefault.sAlwaysDefWinPrt="1";
        siDefault.sPrtMsgBox="0";
        siDefault.sMessQueueLib="*LIBL";
        // The fallback here is "3", but when a stored InitialFont does not parse, loadList and
        // LoadProfile store "1" instead of this value.
        siDefault.sInitialFont="3";
        siDefault.sHostDefinitions="1";
        siDefault.sHostPrintTransform="0";
        siDefault.sPrinterType="";
        siDefault.bSessChanged=false;
        // Padding "10" matches the value loadList substitutes for an unparsable or out-of-range
        // Padding, which it keeps within 2 to 10.
        siDefault.sPadding="10";
        siDefault.sBypass="0";
        siDefault.sTermInHostLogout="0";
        siDefault.sDefPos="0";
        siDefault.sCloseBNW="0";
        siDefault.sCpi="Host";   
        siDefault.sLpi="Host";   
        siDefault.sTopMargin="0";   
        siDefault.sLeftMargin="0";   
        siDefault.sSessionDescription="";   
        siDefault.sOrientation="Landscape"; 
        siDefault.sUpdateParam="1";  
        siDefault.sPrtDrv="0"; 
        siDefault.sSpecialDrv="0";
        siDefault.sCustomDrvLang="USB";
        siDefault.sCustomDrvName="";
        siDefault.sAPDDrvName="";
        siDefault.sCustomDrvDate="None";
        siDefault.sRuller = "0";
        siDefault.sCustomLibVal="";
        siDefault.sCustomObjectVal="";
        siDefault.sCancelDynamicNum = "0";
        
        siDefault.text = "" ;  // define login text
        siDefault.line = "";  // lines for login text
        siDefault.column = "";  // column for login text	
        
        return siDefault;
    }    
    
    /**
     * Writes the same string into every menu and submenu flag of sdClone and returns the same
     * object. setMenusForSaving treats only "false" (any case) as disabled, so sVal is expected to
     * be "true" or "false".
     */
    public SessionInfo setInitMenus(SessionInfo sdClone, String sVal){
        sdClone.sSessions = sVal;
        sdClone.sSes_Workspace = sVal;
        sdClone.sSes_New=sVal;
        sdClone.sSes_PrintScreen=sVal;
        sdClone.sSes_Exit=sVal;
		// this Menu belongs to the Edit Menu
		sdClone.sEdit = sVal;
        sdClone.sEdit_Copy=sVal;
        sdClone.sEdit_Paste=sVal;
        sdClone.sEdit_CopyMode=sVal;
        sdClone.sEdit_PasteMode=sVal;
		// this Menu belongs to the Option Menu
		sdClone.sView=sVal;
        sdClone.sview_Toolbar=sVal;
        sdClone.sview_FullScreen=sVal;
        sdClone.sview_MorphMaster=sVal;
		sdClone.sview_TestMode=sVal;
        sdClone.sview_Ruler=sVal;
        sdClone.sview_Picture=sVal;
		// this Menu belongs to the Macro Menu
		sdClone.sMacro=sVal;
        sdClone.smacro_Organizer=sVal;
        sdClone.smacro_Record=sVal;
        sdClone.smacro_Play=sVal;
		// this Menu belongs to the Properties Menu
		sdClone.sOptions=sVal;
        sdClone.soptions_Toolbar=sVal;
        sdClone.soptions_Keyboard=sVal;
        sdClone.soptions_Display=sVal;
        sdClone.soptions_MorphMaster=sVal;
        sdClone.soptions_Exclude=sVal;
		// this Menu belongs to the Help Menu
		sdClone.sHelp=sVal;
        sdClone.shelp_About=sVal;
        sdClone.shelp_Contents=sVal;
               
        return sdClone;
    }
    
	/**
	 * Returns the shared default object, not a copy, so changes made through it alter the
	 * fallbacks that later loads and getSessInfo(-1) use.
	 */
	public SessionInfo getDefaultsValus(){
		return siDefault;
	}
	
	/**
	 * Returns the counter, which can differ from vData.size(); after the one-argument constructor
	 * it is 0 while vData holds the default entry.
	 */
	public int getNumSessions(){
		return nNumSess;
	}
	
	/**
	 * Maps a false result from loadList to JTN_FILE_ERROR. A path that is not a directory does not
	 * produce an error code: loadList throws IOException, which passes straight to the caller.
	 */
	public int initialize() throws IOException {
		boolean bRes;
		
		bRes = loadList(sDirName,false);
		if (!bRes)
			return JTN_FILE_ERROR;
	    
		return JTN_OK;
	}
	
	/**
	 * With vData empty it returns true without touching aSort; otherwise it empties vData and
	 * aSort and zeroes the counter together. The catch returns false.
	 */
	public boolean deleteAllSessions(){
		try{
			if (vData.size()>0){
				vData.removeAllElements();
				aSort.removeAllElements();
				nNumSess = 0;
			}
			return true;
		}
		catch (Exception ex){
			return false;
		}
	}

	/**
	 * nIndex is 1-based: deleteSession(1) removes vData element 0. An index out of range throws
	 * inside Vector, and the catch turns that into false with nothing removed. aSort is not
	 * changed.
	 */
	public boolean deleteSession(int nIndex){
		try{
			vData.removeElementAt(nIndex-1);
			nNumSess = vData.size();
			return true;
		}
		catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * Rebuilds vData from the profile files listed in dir. Returns false when a file cannot be
	 * opened or any later step throws, leaving vData with the entries read so far.
	 */
	public boolean loadList(String dir,boolean IsDefault)throws IOException{
		ListOfFiles mylist=null;
	
		// Failures to open, read or close a file below are caught and reported as false; this
		// directory check throws instead.
		File inputFile = new File(dir);
		if (!inputFile.isDirectory())
        {
            String Msg = "Error: Unable to create directory: " + inputFile;
            throw new IOException(Msg);    

        }
		JtnFilesFilter fltr = new JtnFilesFilter();
		// Only names accepted by JtnFilesFilter are listed. dir itself is used for the listing,
		// while the files are opened below through FindFile with a Profiles prefix.
		String[] lstOfFiles = inputFile.list(fltr);
		mylist = new ListOfFiles(lstOfFiles);
		// Clears previous entries so a second call replaces the list rather than appending to it.
		if( vData.size() > 0 ){
        	vData.removeAllElements();
        	nNumSess = 0;                 		        	
        }
     	try {
        	// The counter takes the number of listed names before any file is read, so it is not
        	// reduced when a file later fails to load.
        	nNumSess = mylist.elements();            	
        	InputStream fis;
        	mylist.elements();
        	// Feeds each listed name with aSort to QuickSort; the loop below reads names back from
        	// aSort by position.
        	while (mylist.hasMoreElements())
	        {
                String sTemp = (String)mylist.nextElement();
				QuickSort(sTemp,aSort);
            }
        	for (int iRt=1;iRt <= aSort.size();iRt++){        	
            	String sFileName = (String)aSort.elementAt(iRt-1);
            	try{
                	// The path comes from FindFile with the Profiles folder and the bare file
                	// name, not from dir.
                	fis = new FileInputStream(FindFile("Profiles"+"/" + sFileName));
            	}
            	catch (Exception ex){
                                 	
					// An unopenable file ends the whole load: earlier files stay in vData and
					// later ones are skipped.
					return false;
        		}
            	sInfo = new SessionInfo();        
	       	    // Starting from an empty Properties means the entry holds only the keys found in
	       	    // this file; saveCurrentProfile later writes this same table back.
	       	    sInfo.pProfile.clear();
	       	    try{
	       	        sInfo.pProfile.load(fis);
	       	    }
	       	    finally{
            	    // Closing in finally releases the stream even when load throws; that exception
            	    // then reaches the outer catch.
            	    fis.close();
	       	    }
            	String sTmp,sTmp1 = "";
            	// Profile name is the text before ".JTN", found case-insensitively: "Main.jtn"
            	// gives iPos 4 and "Main". A name starting with ".JTN", or without it, leaves the
            	// profile name empty.
            	int iPos = sFileName.toUpperCase().indexOf(".JTN");
            	if (iPos>=1)
            		sTmp1 = sFileName.substring(0,iPos).trim();
            	sInfo.sProfName = sTmp1;
            	sInfo.sSessName = sInfo.pProfile.getProperty("SessName",siDefault.sSessName).trim();
            	sTmp = sInfo.pProfile.getProperty("SysIndex",siDefault.sSysIndex).trim();
            	sInfo.sSysIndex = sTmp;
            	sTmp = sInfo.pProfile.getProperty("ToolBar",siDefault.sToolBar).trim();
            	// checkParameter turns unparsable or above-1 values into "1" and keeps 0 or below:
            	// "5" gives "1", "0" stays "0".
            	sInfo.sToolBar = checkParameter(sTmp);              
            	sTmp = sInfo.pProfile.getProperty("MorphExpress",siDefault.sMorphExpress).trim();
            	// Only "1" or "0" is kept; anything else, such as "yes" or "2", falls back to the
            	// default. The same check is used for most on/off keys below.
            	if (!sTmp.equals("1")&&!sTmp.equals("0"))
                	sInfo.sMorphExpress = siDefault.sMorphExpress;
            	else
                	sInfo.sMorphExpress = sTmp;
            	// HotSpots is trimmed only after the null test, then checked against "1" and "0"
            	// like the others.
            	sTmp = sInfo.pProfile.getProperty("HotSpots",siDefault.sHotSpots);
            	if (sTmp==null)
                	sInfo.sHotSpots = "1";
            	else{
                	sTmp=sTmp.trim();
            		if (!sTmp.equals("1")&&!sTmp.equals("0"))
                	    sInfo.sHotSpots = siDefault.sHotSpots;
            		else
                	    sInfo.sHotSpots = sTmp;
            	}
            	sTmp = sInfo.pProfile.getProperty("FullMorph",siDefault.sFullMorph).trim();
            	if (!sTmp.equals("1")&&!sTmp.equals("0"))
                	sInfo.sFullMorph = siDefault.sFullMorph;
            	else
                	sInfo.sFullMorph = sTmp;
            	sTmp = sInfo.pProfile.getProperty("Bypass",siDefault.sBypass).trim();
            	if (!sTmp.equals("1")&&!sTmp.equals("0"))
                	sInfo.sBypass = siDefault.sBypass;
            	else
                	sInfo.sBypass = sTmp;
	            // The stored key name CloseInLogout differs from the field name;
	            // saveDispSesstoFile writes the same key.
	            sTmp = sInfo.pProfile.getProperty("CloseInLogout",siDefault.sTermInHostLogout).trim();
    	        if (!sTmp.equals("1")&&!sTmp.equals("0"))
        	        sInfo.sTermInHostLogout = siDefault.sTermInHostLogout;
            	else
                	sInfo.sTermInHostLogout = sTmp;

            	
            	
            	sTmp = sInfo.pProfile.getProperty("CloseBNW",siDefault.sCloseBNW).trim();
            	if (!sTmp.equals("1")&&!sTmp.equals("0"))
                	sInfo.sCloseBNW = siDefault.sCloseBNW;
           		else
                	sInfo.sCloseBNW = sTmp;  

           		// DefineText holds sDefPos, again under a different stored name.
           		sTmp = sInfo.pProfile.getProperty("DefineText",siDefault.sDefPos).trim();
            	if (!sTmp.equals("1")&&!sTmp.equals("0"))
                	sInfo.sDefPos = siDefault.sDefPos;
           		else
               		sInfo.sDefPos = sTmp;
               	           		
           		// These three keys are taken as stored, untrimmed and unchecked, and a missing key
           		// yields ",," rather than siDefault's empty text.
           		sTmp = sInfo.pProfile.getProperty("LoginText",",,"); 
                sInfo.text = sTmp;
           		sTmp = sInfo.pProfile.getProperty("LoginLines",",,");               		
                sInfo.line = sTmp;
           		sTmp = sInfo.pProfile.getProperty("LoginColumns",",,");                
                sInfo.column = sTmp;  
                           		
            	sTmp = sInfo.pProfile.getProperty("DisplayColor",siDefault.sDisplayColor).trim();
            	sInfo.sDisplayColor = checkParameter(sTmp);              
            	sTmp = sInfo.pProfile.getProperty("DisplaySize",siDefault.sDisplaySize).trim();
            	// DisplaySize keeps only "1" or "0"; unlike DisplayColor it does not go through
            	// checkParameter.
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sDisplaySize = sTmp;
            	else
                	sInfo.sDisplaySize = siDefault.sDisplaySize;         
            	sTmp = sInfo.pProfile.getProperty("SessNameType",siDefault.sSessNameType).trim();
            	// checkSessNameType limits the type to 1..4, with "1" for anything else.
            	sInfo.sSessNameType = checkSessNameType(sTmp);              
            	sTmp = sInfo.pProfile.getProperty("RecordTrace",siDefault.sRecordTrace).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sRecordTrace = sTmp;
            	else
                	sInfo.sRecordTrace = siDefault.sRecordTrace;               
            	sTmp = sInfo.pProfile.getProperty("BlinkCursor",siDefault.sBlinkCursor).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sBlinkCursor = sTmp;
            	else
                	sInfo.sBlinkCursor = siDefault.sBlinkCursor;
	            // Ruller is trimmed but not checked; any stored text is kept.
	            sInfo.sRuller = sInfo.pProfile.getProperty("Ruller",siDefault.sRuller).trim();
	           	             
	            sTmp = sInfo.pProfile.getProperty("ErrMsgBox",siDefault.sErrMsgBox).trim();
    	        if (sTmp.equals("1")||sTmp.equals("0"))
        	        sInfo.sErrMsgBox = sTmp;
            	else
                	sInfo.sErrMsgBox = siDefault.sErrMsgBox;
            	sTmp = sInfo.pProfile.getProperty("RightClickPic",siDefault.sRightClickPic).trim();
	            if (sTmp.equals("1")||sTmp.equals("0"))
    	            sInfo.sRightClickPic = sTmp;
        	    else
            	    sInfo.sRightClickPic = siDefault.sRightClickPic;
            	sTmp = sInfo.pProfile.getProperty("AutoLOGOFF",siDefault.sAutoLOGOFF).trim();
	            if (sTmp.equals("1")||sTmp.equals("0"))
    	            sInfo.sAutoLOGOFF = sTmp;
        	    else
            	    sInfo.sAutoLOGOFF = siDefault.sAutoLOGOFF;
	            sTmp = sInfo.pProfile.getProperty("SessToolbar",siDefault.sSessTool).trim();
    	        if (sTmp.equals("1")||sTmp.equals("0"))
        	        sInfo.sSessTool = sTmp;
	            else
    	            sInfo.sSessTool = siDefault.sSessTool;
        	    sTmp = sInfo.pProfile.getProperty("CloseAlert",siDefault.sCloseAlert).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sCloseAlert = sTmp;
            	else
                	sInfo.sCloseAlert = siDefault.sCloseAlert;
            	sTmp = sInfo.pProfile.getProperty("InputInhibit",siDefault.sInIn).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sInIn = sTmp;
           		else
               		sInfo.sInIn = siDefault.sInIn;
            	String sTrFileName = sInfo.pProfile.getProperty("TraceFile",siDefault.sTraceFile).trim();
            	// CheckFileName returns an empty string for a name it rejects, and that case falls
            	// back to the default trace file.
            	sTrFileName=CheckFileName(sTrFileName);
            	if (!sTrFileName.equals(""))
                	sInfo.sTraceFile = sTrFileName;
            	else
                	sInfo.sTraceFile= siDefault.sTraceFile;
            	// A key that is present but blank gives an empty string rather than the
            	// getProperty fallback, so this and the following checks replace blanks with the
            	// default.
            	sInfo.sMessageQueue = sInfo.pProfile.getProperty("MessageQueue",siDefault.sMessageQueue).trim();
            	if (sInfo.sMessageQueue.equals(""))
                	sInfo.sMessageQueue=siDefault.sMessageQueue;                
            	sInfo.sDefWin = sInfo.pProfile.getProperty("DefaultWinPrt",siDefault.sDefWin).trim();
            	if (sInfo.sDefWin.equals(""))
                	sInfo.sDefWin=siDefault.sDefWin;   
            	sInfo.sAlwaysDefWinPrt = sInfo.pProfile.getProperty("AlwaysDefWinPrt",siDefault.sAlwaysDefWinPrt).trim();
            	if (sInfo.sAlwaysDefWinPrt.equals(""))
                	sInfo.sAlwaysDefWinPrt=siDefault.sAlwaysDefWinPrt;   
            	sInfo.sPrtMsgBox = sInfo.pProfile.getProperty("PrtMsgBox",siDefault.sPrtMsgBox).trim();     
            	if (sInfo.sPrtMsgBox.equals(""))
                	sInfo.sPrtMsgBox=siDefault.sPrtMsgBox;
            	sInfo.sMessQueueLib = sInfo.pProfile.getProperty("MessQueueLib",siDefault.sMessQueueLib).trim();
            	if (sInfo.sMessQueueLib.equals(""))
                	sInfo.sMessQueueLib = siDefault.sMessQueueLib;
            	sTmp = sInfo.pProfile.getProperty("InitialFont",siDefault.sInitialFont).trim();
            	int iTmp;           
            	// Only parseability is checked: "07" becomes "7", with no range limit; unparsable
            	// text gives 1, not the default 3.
            	try{
                	iTmp=Integer.parseInt(sTmp.trim());
            	}
            	catch (Exception e){
                	iTmp=1;
            	}
        		sInfo.sInitialFont=String.valueOf(iTmp);
            	sTmp = sInfo.pProfile.getProperty("HostDefinitions",siDefault.sHostDefinitions).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sHostDefinitions = sTmp;
	            else
    	            sInfo.sHostDefinitions = siDefault.sHostDefinitions;
	            sTmp = sInfo.pProfile.getProperty("HostPrintTransform",siDefault.sHostPrintTransform).trim();
    	        if (sTmp.equals("1")||sTmp.equals("0"))
        	        sInfo.sHostPrintTransform= sTmp;
	            else
    	            sInfo.sHostPrintTransform = siDefault.sHostPrintTransform;                
            	sInfo.sPrinterType = sInfo.pProfile.getProperty("PrinterType",siDefault.sPrinterType).trim();
            	if (sInfo.sPrinterType.equals(""))
                	sInfo.sPrinterType=siDefault.sPrinterType;
               		
	            sInfo.sCustomObjectVal= sInfo.pProfile.getProperty("CustomObject",siDefault.sCustomObjectVal).trim();
    	        if (sInfo.sCustomObjectVal.equals(""))
        	       	sInfo.sCustomObjectVal=siDefault.sCustomObjectVal;
               	   
            	sInfo.sCustomLibVal= sInfo.pProfile.getProperty("CustomLib",siDefault.sCustomLibVal).trim();
            	if (sInfo.sCustomLibVal.equals(""))
                	sInfo.sCustomLibVal=siDefault.sCustomLibVal;
           		sTmp = sInfo.pProfile.getProperty("UpdatePageParam",siDefault.sUpdateParam).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sUpdateParam = sTmp;
           		else
               		sInfo.sUpdateParam = siDefault.sUpdateParam; 
                
            	sInfo.sOrientation = sInfo.pProfile.getProperty("PageOrientation",siDefault.sOrientation).trim();
            	if (sInfo.sOrientation.equals(""))
                	sInfo.sOrientation = siDefault.sOrientation;
            
            	sInfo.sCpi = sInfo.pProfile.getProperty("CPI",siDefault.sCpi).trim();
            	if (sInfo.sCpi.equals(""))
                	sInfo.sCpi = siDefault.sCpi;
            
            	sInfo.sLpi = sInfo.pProfile.getProperty("LPI",siDefault.sLpi).trim();
            	if (sInfo.sLpi.equals(""))
                	sInfo.sLpi = siDefault.sLpi;
            	
            	sInfo.sTopMargin = sInfo.pProfile.getProperty("TopMargin",siDefault.sTopMargin).trim();
            	if (sInfo.sTopMargin.equals(""))
                	sInfo.sTopMargin = siDefault.sTopMargin;                   
	                      
	            sInfo.sLeftMargin = sInfo.pProfile.getProperty("LeftMargin",siDefault.sLeftMargin).trim();
	            if (sInfo.sLeftMargin.equals(""))
	    	            sInfo.sLeftMargin = siDefault.sLeftMargin;                
                             
            	// The description is kept as read, blank or not.
            	sInfo.sSessionDescription = sInfo.pProfile.getProperty("ProfileDescription",siDefault.sSessionDescription).trim();
 
            	// CostumDrv and the related CostumDrv* keys are spelled this way in the file;
            	// savePrintSesstoFile writes the same spellings, so both sides must change
            	// together.
            	sTmp = sInfo.pProfile.getProperty("CostumDrv",siDefault.sPrtDrv).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sPrtDrv = sTmp;
           		else
               		sInfo.sPrtDrv = siDefault.sPrtDrv; 
                    
               	sTmp = sInfo.pProfile.getProperty("SpecialDrv",siDefault.sSpecialDrv).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sSpecialDrv = sTmp;
           		else
               		sInfo.sSpecialDrv = siDefault.sSpecialDrv; 
                                    
                // Driver name, language and date are trimmed but not validated.
                sInfo.sCustomDrvName = sInfo.pProfile.getProperty("CostumDrvName",siDefault.sCustomDrvName).trim();
                sInfo.sAPDDrvName = sInfo.pProfile.getProperty("APDDrvName",siDefault.sAPDDrvName).trim();
                sInfo.sCustomDrvLang = sInfo.pProfile.getProperty("CostumDrvLang",siDefault.sCustomDrvLang).trim();
        	    sInfo.sCustomDrvDate = sInfo.pProfile.getProperty("CostumDrvDate",siDefault.sCustomDrvDate).trim();  
                                     
        	    sTmp = sInfo.pProfile.getProperty("DisplayType",siDefault.sDisplayType).trim();
            	// Unparsable text gives 0 and values above 2 are reset to 0: "5" gives "0". Values
            	// below 0 are not reset.
            	try{
                	iTmp=Integer.parseInt(sTmp.trim());
            	}
            	catch (Exception e){
                	iTmp=0;
            	}
            	if (iTmp>2)
                	iTmp=0;
        		sInfo.sDisplayType=String.valueOf(iTmp);
            	sTmp = sInfo.pProfile.getProperty("Padding",siDefault.sPadding).trim();
            	// Padding is clamped to 2..10 with 10 as the substitute: "1" and "12" both give
            	// "10", "6" stays "6".
            	try{
                	iTmp=Integer.parseInt(sTmp.trim());
	            }
    	        catch (Exception e){
        	        iTmp=10;
            	}
            	if (iTmp>10||iTmp<2)
                	iTmp=10;
	        	sInfo.sPadding=String.valueOf(iTmp);
        	    sTmp = sInfo.pProfile.getProperty("CancelDynamicNum",siDefault.sCancelDynamicNum).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sCancelDynamicNum = sTmp;
            	else
                	sInfo.sCancelDynamicNum = siDefault.sCancelDynamicNum;
           		// Menu flags go through setMenuValue, which maps "0" to "false" and every other
           		// text, "false" included, to "true". A missing key uses the default "true" from
           		// siDefault.
           		sTmp = sInfo.pProfile.getProperty("edit",siDefault.sEdit).trim();
            	sInfo.sEdit = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("edit.Copy",siDefault.sEdit_Copy).trim();
            	sInfo.sEdit_Copy = setMenuValue(sTmp);
            	// The == test works because setMenuValue returns only the string literals "true"
            	// and "false", which the language interns. A disabled Copy forces CopyMode off
            	// without reading its key; Paste and PasteMode follow the same rule below.
            	if (sInfo.sEdit_Copy=="false")
                	sInfo.sEdit_CopyMode="false";
            	else{
                	sTmp = sInfo.pProfile.getProperty("edit.CopyMode",siDefault.sEdit_CopyMode).trim();
                	sInfo.sEdit_CopyMode = setMenuValue(sTmp);
            	}
            	sTmp = sInfo.pProfile.getProperty("edit.Paste",siDefault.sEdit_Paste).trim();
            	sInfo.sEdit_Paste = setMenuValue(sTmp);
	            if (sInfo.sEdit_Paste=="false")
    	            sInfo.sEdit_PasteMode="false";
        	    else{
            	    sTmp = sInfo.pProfile.getProperty("edit.PasteMode",siDefault.sEdit_PasteMode).trim();
                	sInfo.sEdit_PasteMode = setMenuValue(sTmp);
            	}
           		sTmp = sInfo.pProfile.getProperty("help",siDefault.sHelp).trim();
            	sInfo.sHelp = setMenuValue(sTmp);
	            sTmp = sInfo.pProfile.getProperty("help.About",siDefault.shelp_About).trim();
    	        sInfo.shelp_About = setMenuValue(sTmp);
        	    sTmp = sInfo.pProfile.getProperty("help.Contents",siDefault.shelp_Contents).trim();
            	sInfo.shelp_Contents = setMenuValue(sTmp);
           		sTmp = sInfo.pProfile.getProperty("macro",siDefault.sMacro).trim();
            	sInfo.sMacro = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("macro.Play",siDefault.smacro_Play).trim();
            	sInfo.smacro_Play = setMenuValue(sTmp);
	            // A disabled Play forces Record and Organizer off; their keys are read only when
	            // Play is enabled.
	            if (sInfo.smacro_Play=="false"){
    	            sInfo.smacro_Record="false";
        	        sInfo.smacro_Organizer="false";
            	}
            	else{
                sTmp = sInfo.pProfile.getProperty("macro.Record",siDefault.smacro_Record).trim();
                sInfo.smacro_Record = setMenuValue(sTmp);
                sTmp = sInfo.pProfile.getProperty("macro.Organizer",siDefault.smacro_Organizer).trim();
                sInfo.smacro_Organizer = setMenuValue(sTmp);
            	}
            	sTmp = sInfo.pProfile.getProperty("options",siDefault.sOptions).trim();
            	sInfo.sOptions = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("options.Display",siDefault.soptions_Display).trim();
            	sInfo.soptions_Display = setMenuValue(sTmp);
	            sTmp = sInfo.pProfile.getProperty("options.Exclude",siDefault.soptions_Exclude).trim();
    	        sInfo.soptions_Exclude = setMenuValue(sTmp);
        	    sTmp = sInfo.pProfile.getProperty("options.Keyboard",siDefault.soptions_Keyboard).trim();
            	sInfo.soptions_Keyboard = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("options.MorphMaster",siDefault.soptions_MorphMaster).trim();
	            sInfo.soptions_MorphMaster = setMenuValue(sTmp);
	            sTmp = sInfo.pProfile.getProperty("options.Toolbar",siDefault.soptions_Toolbar).trim();
    	        sInfo.soptions_Toolbar = setMenuValue(sTmp);
        	    sTmp = sInfo.pProfile.getProperty("sessions",siDefault.sSessions).trim();
            	sInfo.sSessions = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("sessions.Exit",siDefault.sSes_Exit).trim();
            	sInfo.sSes_Exit = setMenuValue(sTmp);
	            sTmp = sInfo.pProfile.getProperty("sessions.New",siDefault.sSes_New).trim();
    	        sInfo.sSes_New = setMenuValue(sTmp);
        	    sTmp = sInfo.pProfile.getProperty("sessions.PrintScreen",siDefault.sSes_PrintScreen).trim();
            	sInfo.sSes_PrintScreen = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("sessions.Workspace",siDefault.sSes_Workspace).trim();
            	sInfo.sSes_Workspace = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("view",siDefault.sView).trim();
        	    sInfo.sView = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("view.FullScreen",siDefault.sview_FullScreen).trim();
            	sInfo.sview_FullScreen = setMenuValue(sTmp);
	            sTmp = sInfo.pProfile.getProperty("view.MorphMaster",siDefault.sview_MorphMaster).trim();
    	        sInfo.sview_MorphMaster = setMenuValue(sTmp);
        	    sTmp = sInfo.pProfile.getProperty("view.Toolbar",siDefault.sview_Toolbar).trim();
            	sInfo.sview_Toolbar = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("view.Picture",siDefault.sview_Picture).trim();
            	sInfo.sview_Picture = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("view.TestMode",siDefault.sview_TestMode).trim();
            	sInfo.sview_TestMode = setMenuValue(sTmp);
            	sTmp = sInfo.pProfile.getProperty("view.Ruler",siDefault.sview_Ruler).trim();
            	sInfo.sview_Ruler = setMenuValue(sTmp);
           		// The entry is added only after every key has been read, so a throw partway leaves
           		// this file out.
           		vData.addElement((Object)sInfo);
        
	        }
    	    // Shrinks the Vector's capacity to its size once the list is complete.
    	    vData.trimToSize();           
			return true;
       	}
	    catch (Exception e){
    	    System.out.println("ERROR");
            return false;
    	}
    }	
		
	/**
	 * Maps exactly "0" to "false" and anything else to "true"; the result is always one of these
	 * two literals, which loadList relies on for its == tests.
	 */
	private String setMenuValue(String sTmp){
		String sRet="true";
		if (sTmp.equalsIgnoreCase("0"))
        	sRet="false";
        return sRet; 
    }
        				           
	/**
	 * Finds the nIndex-th entry (counted from 1) whose display type equals sType, ignoring case,
	 * and returns its position counted from 1, or -1 if there are fewer matches. With types
	 * "0","1","0", sType "0" and nIndex 2, the second match is at iRc 2 and the result is 3.
	 * nIndex 0 or below never matches.
	 */
	public int checkCurrentSessNum(String sType,int nIndex){
		int iCount=0,iRc;
		SessionInfo sInfo;
		for(iRc=0;iRc < nNumSess;iRc++){
        	sInfo=(SessionInfo)vData.elementAt(iRc);
                
        	if (sInfo.sDisplayType.equalsIgnoreCase(sType))
            	if (++iCount==nIndex)
                    return iRc+1;
		}
		return -1;               
	}
          
    /**
     * Returns the name with ".SCN" added when missing, or an empty string for a rejected name.
     * Rejected: empty, over 256 characters, or containing any character other than a letter, digit
     * or one of . _ ~ ! ^ - { } # $ % & ( ). "trace" gives "trace.SCN"; "my trace" and "logs/t"
     * give "".
     */
    public String CheckFileName(String sFileName){
        int iLim=sFileName.length();
        String sRet="";
        if (iLim==0 || iLim > 256)
            return sRet;
        else{
            if (!sFileName.toUpperCase().endsWith(".SCN"))
                sFileName+=".SCN";
        }
        StringBuffer sbFileName=new StringBuffer(sFileName);
		// Only the first iLim characters, the caller's original text, are checked; the appended
		// ".SCN" consists of allowed characters anyway. The 256 limit is also tested before the
		// suffix, so the result can reach 260 characters.
		for(int iRc=0;iRc<iLim;iRc++){
            
            char chtmp=sbFileName.charAt(iRc);
            if (!Character.isLetterOrDigit(chtmp))
                if ((chtmp!='.')&&(chtmp!='_')&&(chtmp!='~')&&(chtmp!='!')&&(chtmp!='^')&&(chtmp!='-')&&
                ( chtmp!='{')&&(chtmp!='}')&&(chtmp!='#')&&(chtmp!='$')&&(chtmp!='%')&&(chtmp!='&')&&
                (chtmp!='(')&&(chtmp!=')'))                    
                    return sRet;
        }
        return sFileName;       
    }	
     
    /**
     * nPos is 0-based; a non-negative index returns a new SessionInfo built from that entry, and a
     * position past the end throws from Vector. Any negative value returns a new SessionInfo built
     * from siDefault.
     */
    public SessionInfo getSessInfo(int nPos){
        SessionInfo sInfo;
        if (nPos>-1)
        	sInfo = new SessionInfo((SessionInfo) vData.elementAt(nPos));
        else {
        	sInfo = new SessionInfo(siDefault);
        	// The default's Properties table is replaced by a clone, so keys put into the returned
        	// profile do not land in siDefault's table.
        	sInfo.pProfile = (Properties) siDefault.pProfile.clone();
        }
       	return sInfo;
    }
    
	/**
	 * Returns a new SessionInfo built from the first entry whose profile name equals sName
	 * ignoring case, or null when none does. It scans vData.size() entries, not nNumSess.
	 */
	public SessionInfo getSessInfo(String sName){
		SessionInfo sInfo;
		for(int i=0;i<vData.size();i++){
        	sInfo=(SessionInfo)vData.elementAt(i);
        
        	if (sInfo.sProfName.equalsIgnoreCase(sName))        	
   		   		return new SessionInfo(sInfo);                
		}
		return null;
	} 

	
	/**
	 * nPos is 0-based. A non-negative index replaces that slot with the given object itself and
	 * leaves the counter unchanged; a negative one appends it and adds one to the counter.
	 */
	public void setSessInfo(SessionInfo sInfo, int nPos){
		if (nPos>-1)
    		vData.setElementAt(sInfo,nPos);
    	else{
    		vData.addElement(sInfo);
    		nNumSess++;
    	}
	}

    /**
     * Returns true when no entry among the first nNumSess has profile name sSess (ignoring case),
     * false on a match. Any exception, such as a null sSess or a counter past the end of vData,
     * also yields false.
     */
    public boolean checkProfiles(String sSess){
		try{
			for(int iRc=1;iRc <= nNumSess;iRc++){
        		SessionInfo sInfo = (SessionInfo)vData.elementAt(iRc-1);
                
				String sTemp = sInfo.sProfName;
				if (sSess.equalsIgnoreCase(sTemp))
            		return false;

			}
			return true;
		}
		catch (Exception e){
	    	return false;
        }
	}
 
	/**
	 * Parses the type and keeps it only in 1..4; unparsable, null or out-of-range input gives "1":
	 * "3" stays "3", "7" and "x" give "1". A null input throws inside the try and is caught there.
	 */
	public String checkSessNameType(String sTmp){
		int iTmp;
		String sRet;
		try{
			iTmp=Integer.parseInt(sTmp.trim());
        }
        catch (Exception e){
            iTmp=1;
        }
            if (iTmp>4 || iTmp<1)
                iTmp=1;
                sRet=String.valueOf(iTmp);
            	return sRet;
        }
        
    /**
     * Parses sTmp and caps it at 1; unparsable or null input gives "1", and 0 or negative values
     * pass unchanged: "4" gives "1", "0" stays "0", "-2" stays "-2".
     */
    public String checkParameter(String sTmp){
    	int iTmp;
    	String sRet;
    	try{
        	iTmp=Integer.parseInt(sTmp.trim());
    	}
    	catch (Exception e){
        	iTmp=1;
    	}
    	if (iTmp>1)
    		iTmp=1;
       	sRet=String.valueOf(iTmp);
		return sRet;
    }       		

	/**
	 * Builds the list from profile names given directly and from the Profiles key of each group
	 * file, then loads each distinct name once through LoadProfile. vData is not emptied first, so
	 * new entries are appended to whatever it already holds. Returns true when the counter is
	 * positive afterwards.
	 */
	public boolean initialize(Vector vGroups,Vector vProfiles,Vector vAutoRunProf,String sUserName){
		
		Hashtable htProfiles = new Hashtable();
		Hashtable htAutoRunProfiles = new Hashtable();
		
		// Auto-run names go into a Hashtable used as a set; only key presence is checked later.
		for(int i=0;i<vAutoRunProf.size();i++){
			String sTmp =(String) vAutoRunProf.elementAt(i);
			htAutoRunProfiles.put(sTmp,"");
		}
		
		// Directly listed profiles map to an empty group name; a group file that lists the same
		// profile replaces it with that group.
		for(int i=0;i<vProfiles.size();i++){
			String sTmp =(String) vProfiles.elementAt(i);
			htProfiles.put(sTmp,"");
		}

		for(int iRt=0;iRt < vGroups.size();iRt++){        	
            String sGroupName = (String)vGroups.elementAt(iRt);
            Properties pGroup = new Properties();
            
			try{
				// A missing or unreadable group file is skipped by the empty catch below, and
				// pGroup may then hold nothing.
				InputStream fis = new FileInputStream(FindFile("Groups"+"/" + sGroupName + ".JTN"));
				try{
					pGroup.load(fis);
				}
				finally{
            		fis.close();
				}
			}
        	catch (Exception ex){}
			
			// When several groups list the same profile, the group read last wins. Example:
			// vProfiles ["A"] and group G1 with Profiles "A, B" map both A and B to G1.
			String sTmp = pGroup.getProperty("Profiles");
			if (sTmp != null)
				ParseProfilesList(sTmp,sGroupName,htProfiles);
		
        }
		
		// Hashtable enumeration order is unspecified, so profiles are added to vData in no fixed
		// order.
		Enumeration enProfiles = htProfiles.keys();
		while (enProfiles.hasMoreElements()){
			String sProfileName = (String)enProfiles.nextElement();
			String sGroupName = ( String) htProfiles.get(sProfileName);
			boolean bAutoRun = false;			
			if (htAutoRunProfiles.get(sProfileName) != null )
				bAutoRun = true;
				
			try{
				// A RuntimeException in one profile, such as a malformed name template in
				// CreateSessionName, skips that profile and the loop goes on.
				LoadProfile(sProfileName,sGroupName,bAutoRun,sUserName);
			}
			catch (RuntimeException ex){}
			
		}
		
		// The counter includes entries present before this call, so a true result does not prove
		// any profile loaded here.
		if (nNumSess > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Splits on commas, trims each name and maps it to sGroupName, overwriting any earlier group;
	 * adjacent commas produce no empty piece because StringTokenizer skips them.
	 */
	private void ParseProfilesList(String sProfilesList,String sGroupName,Hashtable htProfiles){
		
			StringTokenizer stTmp = new StringTokenizer(sProfilesList,",");
			int nTokensNumber = stTmp.countTokens();
			for(int i = 0;i<nTokensNumber;i++){
				String sTmp = stTmp.nextToken().trim();
				htProfiles.put(sTmp,sGroupName); 
			}
	}	
	
	/**
	 * Reads one profile and appends it with the counter raised by one; a file that cannot be
	 * opened or read adds nothing and reports nothing.
	 */
	private void LoadProfile(String sProfileName,String sGroupName,boolean bAutoRun,String sUserName){
		boolean bOk = true;
		InputStream fis;
	    // The keys are loaded into this local table, not into sInfo.pProfile, so sInfo.pProfile
	    // does not receive the file's keys; only the fields set below come from the file.
	    Properties pSess = new Properties();

		SessionInfo sInfo = new SessionInfo();        
		String sTmp = null;
            
			try{
				fis = new FileInputStream(FindFile("Profiles"+"/" + sProfileName + ".JTN"));
				try{
					pSess.load(fis);
				}
				finally{
            		fis.close();
				}
			}
        	catch (Exception ex){
				bOk = false;				
			}
			
			if (bOk){
            	// Auto-run flag and profile name come from the arguments, not from the file.
            	sInfo.bAutoRun = bAutoRun;
            	sInfo.sProfName = sProfileName;
            	sInfo.sSessName = pSess.getProperty("SessName",siDefault.sSessName).trim();
            	sTmp = pSess.getProperty("SessNameType",siDefault.sSessNameType).trim();
            	sInfo.sSessNameType = checkSessNameType(sTmp);
            	// The stored SessName serves as the template, and the validated type picks how
            	// CreateSessionName builds the final name from it, the group and the user.
            	sInfo.sSessName = CreateSessionName(sInfo.sSessNameType,sInfo.sSessName, sGroupName, sUserName);
            	sTmp = pSess.getProperty("SysIndex",siDefault.sSysIndex).trim();
            	sInfo.sSysIndex = sTmp;
            	sTmp = pSess.getProperty("MorphExpress",siDefault.sMorphExpress).trim();
            	// Flags here go through checkParameter, so "5" becomes "1" instead of the default
            	// used by loadList's 0-or-1 check.
            	sInfo.sMorphExpress = checkParameter(sTmp);
            	sTmp = pSess.getProperty("HotSpots",siDefault.sHotSpots).trim();
            	sInfo.sHotSpots = checkParameter(sTmp);
            	sTmp = pSess.getProperty("FullMorph",siDefault.sFullMorph).trim();
            	sInfo.sFullMorph = checkParameter(sTmp);
            	sTmp = pSess.getProperty("ToolBar",siDefault.sToolBar).trim();
            	sInfo.sToolBar = checkParameter(sTmp);
            	sTmp = pSess.getProperty("DisplayColor",siDefault.sDisplayColor).trim();
            	sInfo.sDisplayColor = checkParameter(sTmp);
            	sTmp = pSess.getProperty("DisplaySize",siDefault.sDisplaySize).trim();
            	sInfo.sDisplaySize = checkParameter(sTmp);           
            	sTmp = pSess.getProperty("RecordTrace",siDefault.sRecordTrace).trim();
            	sInfo.sRecordTrace = checkParameter(sTmp);               
            	sTmp = pSess.getProperty("BlinkCursor",siDefault.sBlinkCursor).trim();
            	sInfo.sBlinkCursor = checkParameter(sTmp);
            	sTmp = pSess.getProperty("ErrMsgBox",siDefault.sErrMsgBox).trim();
            	sInfo.sErrMsgBox = checkParameter(sTmp);
            	sTmp = pSess.getProperty("RightClickPic",siDefault.sRightClickPic).trim();
            	sInfo.sRightClickPic = checkParameter(sTmp);
            	sTmp = pSess.getProperty("AutoLOGOFF",siDefault.sAutoLOGOFF).trim();
            	sInfo.sAutoLOGOFF = checkParameter(sTmp);
            	sTmp = pSess.getProperty("SessToolbar",siDefault.sSessTool).trim();
            	sInfo.sSessTool = checkParameter(sTmp);
            	sTmp = pSess.getProperty("CloseAlert",siDefault.sCloseAlert).trim();
            	sInfo.sCloseAlert = checkParameter(sTmp);           
            	sTmp = pSess.getProperty("InputInhibit",siDefault.sInIn).trim();
            	sInfo.sInIn = checkParameter(sTmp);
            	String sTrFileName = pSess.getProperty("TraceFile",siDefault.sTraceFile).trim();
            	sTrFileName=CheckFileName(sTrFileName);
            	if (!sTrFileName.equals(""))
                	sInfo.sTraceFile = sTrFileName;
            	else
                	sInfo.sTraceFile = siDefault.sTraceFile;
           		// Menu flags are read independently here; the Copy, Paste and Play dependencies
           		// applied by loadList are not applied.
           		sTmp = pSess.getProperty("edit",siDefault.sEdit).trim();
            	sInfo.sEdit = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("edit.Copy",siDefault.sEdit_Copy).trim();
            	sInfo.sEdit_Copy = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("edit.CopyMode",siDefault.sEdit_CopyMode).trim();
            	sInfo.sEdit_CopyMode = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("edit.Paste",siDefault.sEdit_Paste).trim();
    	        sInfo.sEdit_Paste = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("edit.PasteMode",siDefault.sEdit_PasteMode).trim();
            	sInfo.sEdit_PasteMode = setMenuValue(sTmp);
           		sTmp = pSess.getProperty("help",siDefault.sHelp).trim();
            	sInfo.sHelp = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("help.About",siDefault.shelp_About).trim();
    	        sInfo.shelp_About = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("help.Contents",siDefault.shelp_Contents).trim();
            	sInfo.shelp_Contents = setMenuValue(sTmp);
           		sTmp = pSess.getProperty("macro",siDefault.sMacro).trim();
            	sInfo.sMacro = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("macro.Organizer",siDefault.smacro_Organizer).trim();
            	sInfo.smacro_Organizer = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("macro.Play",siDefault.smacro_Play).trim();
    	        sInfo.smacro_Play = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("macro.Record",siDefault.smacro_Record).trim();
            	sInfo.smacro_Record = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("options",siDefault.sOptions).trim();
            	sInfo.sOptions = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("options.Display",siDefault.soptions_Display).trim();
            	sInfo.soptions_Display = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("options.Exclude",siDefault.soptions_Exclude).trim();
    	        sInfo.soptions_Exclude = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("options.Keyboard",siDefault.soptions_Keyboard).trim();
            	sInfo.soptions_Keyboard = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("options.MorphMaster",siDefault.soptions_MorphMaster).trim();
	            sInfo.soptions_MorphMaster = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("options.Toolbar",siDefault.soptions_Toolbar).trim();
    	        sInfo.soptions_Toolbar = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("sessions",siDefault.sSessions).trim();
            	sInfo.sSessions = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("sessions.Exit",siDefault.sSes_Exit).trim();
            	sInfo.sSes_Exit = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("sessions.New",siDefault.sSes_New).trim();
    	        sInfo.sSes_New = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("sessions.PrintScreen",siDefault.sSes_PrintScreen).trim();
            	sInfo.sSes_PrintScreen = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("sessions.Workspace",siDefault.sSes_Workspace).trim();
            	sInfo.sSes_Workspace = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("view",siDefault.sView).trim();
        	    sInfo.sView = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("view.FullScreen",siDefault.sview_FullScreen).trim();
            	sInfo.sview_FullScreen = setMenuValue(sTmp);
	            sTmp = pSess.getProperty("view.MorphMaster",siDefault.sview_MorphMaster).trim();
    	        sInfo.sview_MorphMaster = setMenuValue(sTmp);
        	    sTmp = pSess.getProperty("view.Toolbar",siDefault.sview_Toolbar).trim();
            	sInfo.sview_Toolbar = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("view.Picture",siDefault.sview_Picture).trim();
            	sInfo.sview_Picture = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("view.TestMode",siDefault.sview_TestMode).trim();
            	sInfo.sview_TestMode = setMenuValue(sTmp);
            	sTmp = pSess.getProperty("view.Ruler",siDefault.sview_Ruler).trim();
            	sInfo.sview_Ruler = setMenuValue(sTmp);
                // A blank description falls back to siDefault's description.
                sInfo.sSessionDescription = pSess.getProperty("ProfileDescription",siDefault.sSessionDescription).trim();
            	if (sInfo.sSessionDescription.equals(""))
                	sInfo.sSessionDescription = siDefault.sSessionDescription;                   
            
                              
            	sInfo.sMessageQueue = pSess.getProperty("MessageQueue",siDefault.sMessageQueue).trim();
            	if (sInfo.sMessageQueue.equals(""))
                	sInfo.sMessageQueue=siDefault.sMessageQueue;                
            	sInfo.sDefWin = pSess.getProperty("DefaultWinPrt",siDefault.sDefWin).trim();
            	if (sInfo.sDefWin.equals(""))
                	sInfo.sDefWin=siDefault.sDefWin;   
            	sInfo.sAlwaysDefWinPrt = pSess.getProperty("AlwaysDefWinPrt",siDefault.sAlwaysDefWinPrt).trim();
            	if (sInfo.sAlwaysDefWinPrt.equals(""))
                	sInfo.sAlwaysDefWinPrt=siDefault.sAlwaysDefWinPrt;   
            	sInfo.sPrtMsgBox = pSess.getProperty("PrtMsgBox",siDefault.sPrtMsgBox).trim();     
            	if (sInfo.sPrtMsgBox.equals(""))
                	sInfo.sPrtMsgBox=siDefault.sPrtMsgBox;
            	sInfo.sMessQueueLib = pSess.getProperty("MessQueueLib",siDefault.sMessQueueLib).trim();
            	if (sInfo.sMessQueueLib.equals(""))
                	sInfo.sMessQueueLib = siDefault.sMessQueueLib;
            	// Same parse as in loadList: unparsable gives 1, with no range limit.
            	sTmp = pSess.getProperty("InitialFont",siDefault.sInitialFont).trim();
            	int iTmp;           
            	try{
                	iTmp=Integer.parseInt(sTmp.trim());
            	}
            	catch (Exception e){
                	iTmp=1;
            	}
				sInfo.sInitialFont=String.valueOf(iTmp);
            	sTmp = pSess.getProperty("HostDefinitions",siDefault.sHostDefinitions).trim();
            	if (sTmp.equals("1")||sTmp.equals("0"))
                	sInfo.sHostDefinitions = sTmp;
	            else
    	            sInfo.sHostDefinitions = siDefault.sHostDefinitions;
	            sTmp = pSess.getProperty("HostPrintTransform",siDefault.sHostPrintTransform).trim();
    	        if (sTmp.equals("1")||sTmp.equals("0"))
        	        sInfo.sHostPrintTransform= sTmp;
	            else
    	            sInfo.sHostPrintTransform = siDefault.sHostPrintTransform;                
            	sInfo.sPrinterType = pSess.getProperty("PrinterType",siDefault.sPrinterType).trim();
            	if (sInfo.sPrinterType.equals(""))
                	sInfo.sPrinterType=siDefault.sPrinterType;
            
            	// Same DisplayType rule as loadList: unparsable or above 2 gives 0.
            	sTmp = pSess.getProperty("DisplayType",siDefault.sDisplayType).trim();
            	try{
            	iTmp=Integer.parseInt(sTmp.trim());
            	}
            	catch (Exception e){
                iTmp=0;
            	}
            	if (iTmp>2)
                iTmp=0;
        		sInfo.sDisplayType=String.valueOf(iTmp);
				// Added only when the file was read; bOk false skips both the entry and the count.
				vData.addElement((Object)sInfo);
				nNumSess++;
			}
	}

	/**
	 * Builds the session name by type: 1 uses the template, 2 and 3 use the user or group name cut
	 * to 9 characters plus "*", and 4 expands a %-separated template. A type outside 1..4 matches
	 * no case and yields an empty name; LoadProfile passes the output of checkSessNameType, which
	 * is always in range.
	 */
	private String CreateSessionName(String sNameType,String sNameTemplate,String sGroupName,String sUserName){
		
			String sSessionName = "";
			int nNameType;
			try{
				nNameType = Integer.parseInt(sNameType);
			}
			catch(Exception ex){
				nNameType = 1;
			}
			if ( nNameType > 4 && nNameType < 0)
				nNameType = 1;
			
			switch (nNameType){
				case 1: {sSessionName = sNameTemplate;
						 break;}
				// "administrator" is longer than 9 characters, so it becomes "administr*"; "bob"
				// becomes "bob*".
				case 2: {if( sUserName.length() <= 9)
							sSessionName = sUserName+"*";
						 else
							sSessionName = sUserName.substring(0,9) + "*";
						 break;}
				case 3: {if( sGroupName.length() <= 9)
							sSessionName = sGroupName + "*";
						 else
							sSessionName = sGroupName.substring(0,9) + "*";
						 break;}
				// Example: template "3G%1T-%4U" with group "Sales" and user "maria" yields tokens
				// "3G", "1T-" and "4U", giving "Sal", "-" and "mari", then "Sal-mari*". Tokens
				// with another type letter add nothing.
				case 4: {StringTokenizer stTmp = new StringTokenizer(sNameTemplate,"%");
						 // each token: one-digit length, type letter (U/G/T), then literal text for T
						 while(stTmp.hasMoreTokens()){
						 	String sTmp = stTmp.nextToken();
						 	// The length is a single digit, so 0 to 9. A token shorter than two
						 	// characters or with a non-digit first character throws here. initialize
						 	// catches it and skips that profile.
						 	int nLen = Integer.parseInt(sTmp.substring(0,1));
						 	String sType = sTmp.substring(1,2);
						 	if (sType.equalsIgnoreCase("U")){																	
							 	if (sUserName.length() <= nLen)
						 			sSessionName += sUserName;
						 		else
						 			sSessionName += sUserName.substring(0,nLen);
						 	}
						 	else
						 		if (sType.equalsIgnoreCase("G")){
						 			if (sGroupName.length() <= nLen)
						 				sSessionName += sGroupName;
						 			else
						 				sSessionName += sGroupName.substring(0,nLen);
						 		}
						 		else  // type T: literal text
						 			if (sType.equalsIgnoreCase("T")){
						 			// Throws if the token holds fewer than nLen characters of
						 			// text; initialize catches it and skips the profile.
						 			sSessionName += sTmp.substring(2,2 + nLen);
						 			}
						 }
						 	// The "*" is appended once after all tokens, so an empty template
						 	// gives "*".
						 	sSessionName += "*";
						 break;}
				
						
			}
			return sSessionName;
	}


	/**
	 * Writes only when bSessChanged is set; an unchanged profile returns true without touching the
	 * file. bDisp picks the display or the printer key set, after the common keys are put.
	 * bSessChanged is not reset here.
	 */
	public boolean saveCurrentProfile(SessionInfo sInfo,boolean bDisp){    
		
		try{
			boolean sSessWasChanged= sInfo.bSessChanged;									
			if (sSessWasChanged){                
				
        		// Hashtable.put rejects null, so a null in any written field except FullMorph
        		// throws NullPointerException, which the outer catch reports as false before the
        		// file is opened.
        		sInfo.pProfile.put("SessName",sInfo.sSessName);
        		sInfo.pProfile.put("DisplayType",sInfo.sDisplayType);
        		sInfo.pProfile.put("ToolBar",sInfo.sToolBar);
        		sInfo.pProfile.put("Padding",sInfo.sPadding);
        		sInfo.pProfile.put("CancelDynamicNum",sInfo.sCancelDynamicNum);
        		if (bDisp)
        			saveDispSesstoFile(sInfo);
        		else
        			savePrintSesstoFile(sInfo);
        		 
        		// The path is built from the profile name; store writes the whole table, so keys
        		// loaded from the file and not changed here are written back too.
        		FileOutputStream os = new FileOutputStream(FindFile("Profiles"+"/" + sInfo.sProfName +".JTN"));
        		try{
            		// A failure while storing closes the stream and the method returns
            		// false.
            		sInfo.pProfile.store(os, null);
            	}
            	catch (Exception e)  {
            		os.close();
            		return false;
            	}
            	// Closed on the success path here; a failure while opening the stream is left to
            	// the outer catch.
            	os.close();
            }
            return true;
        }
        catch (Exception e){
            // Reports the exception to standard error; the caller only sees false.
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Copies the printer-side fields into the profile's Properties under the key names loadList
     * reads; nothing is written to disk here.
     */
    private void savePrintSesstoFile(SessionInfo sInfo){
    	sInfo.pProfile.put("SysIndex",sInfo.sSysIndex);
    	sInfo.pProfile.put("MessQueueLib",sInfo.sMessQueueLib);
        sInfo.pProfile.put("HostDefinitions",sInfo.sHostDefinitions);
        sInfo.pProfile.put("HostPrintTransform",sInfo.sHostPrintTransform);
        sInfo.pProfile.put("PrinterType",sInfo.sPrinterType);
        sInfo.pProfile.put("CustomObject",sInfo.sCustomObjectVal); 
        sInfo.pProfile.put("CustomLib",sInfo.sCustomLibVal);  
        sInfo.pProfile.put("MessageQueue",sInfo.sMessageQueue);   
        sInfo.pProfile.put("DefaultWinPrt",sInfo.sDefWin);
        sInfo.pProfile.put("AlwaysDefWinPrt",sInfo.sAlwaysDefWinPrt);
        sInfo.pProfile.put("PrtMsgBox",sInfo.sPrtMsgBox);                
        sInfo.pProfile.put("InitialFont",sInfo.sInitialFont);
		sInfo.pProfile.put("SessNameType",sInfo.sSessNameType);
        sInfo.pProfile.put("PageOrientation",sInfo.sOrientation);
        sInfo.pProfile.put("CPI",sInfo.sCpi);
        sInfo.pProfile.put("LPI",sInfo.sLpi);                    
        sInfo.pProfile.put("TopMargin",sInfo.sTopMargin);
        sInfo.pProfile.put("LeftMargin",sInfo.sLeftMargin);
		sInfo.pProfile.put("ProfileDescription",sInfo.sSessionDescription); 
        sInfo.pProfile.put("UpdatePageParam",sInfo.sUpdateParam);
		// These CostumDrv spellings must match the keys loadList reads.
		sInfo.pProfile.put("CostumDrv",sInfo.sPrtDrv);   
	    sInfo.pProfile.put("SpecialDrv",sInfo.sSpecialDrv);   
	               
	    sInfo.pProfile.put("CostumDrvName",sInfo.sCustomDrvName);
	    sInfo.pProfile.put("APDDrvName",sInfo.sAPDDrvName);   
	    sInfo.pProfile.put("CostumDrvLang",sInfo.sCustomDrvLang);
	    sInfo.pProfile.put("CostumDrvDate",sInfo.sCustomDrvDate);                                                    
    }
    
    /**
     * Copies the display-side fields, menu flags and login text into the profile's Properties.
     * Menu flags go through setMenusForSaving, so enabled menus leave no key.
     */
    private void saveDispSesstoFile(SessionInfo sInfo){
		sInfo.pProfile.put("SysIndex",sInfo.sSysIndex); 
        
        sInfo.pProfile.put("DisplayColor",sInfo.sDisplayColor);
        sInfo.pProfile.put("DisplaySize",sInfo.sDisplaySize); 
    	sInfo.pProfile.put("SessNameType",sInfo.sSessNameType);     
        sInfo.pProfile.put("BlinkCursor",sInfo.sBlinkCursor);
        sInfo.pProfile.put("Ruller",sInfo.sRuller);
        sInfo.pProfile.put("ErrMsgBox",sInfo.sErrMsgBox);
        sInfo.pProfile.put("RightClickPic",sInfo.sRightClickPic);
        sInfo.pProfile.put("AutoLOGOFF",sInfo.sAutoLOGOFF);
		sInfo.pProfile.put("SessToolbar",sInfo.sSessTool);
		sInfo.pProfile.put("CloseAlert",sInfo.sCloseAlert);
        sInfo.pProfile.put("InputInhibit",sInfo.sInIn); 
        sInfo.pProfile.put("TraceFile",sInfo.sTraceFile);     
        sInfo.pProfile.put("RecordTrace",sInfo.sRecordTrace);
        sInfo.pProfile.put("MorphExpress",sInfo.sMorphExpress);
		sInfo.pProfile.put("HotSpots",sInfo.sHotSpots);   
		// this Menu belongs to the Edit Menu
        setMenusForSaving(sInfo,"edit",sInfo.sEdit);
        setMenusForSaving(sInfo,"edit.Copy",sInfo.sEdit_Copy);
        setMenusForSaving(sInfo,"edit.CopyMode",sInfo.sEdit_CopyMode);
        setMenusForSaving(sInfo,"edit.Paste",sInfo.sEdit_Paste);
        setMenusForSaving(sInfo,"edit.PasteMode",sInfo.sEdit_PasteMode);           
		// this Menu belongs to the Help Menu
		setMenusForSaving(sInfo,"help",sInfo.sHelp);
        setMenusForSaving(sInfo,"help.About",sInfo.shelp_About);
        setMenusForSaving(sInfo,"help.Contents",sInfo.shelp_Contents);
		// this Menu belongs to the Macro Menu
        setMenusForSaving(sInfo,"macro",sInfo.sMacro);
        setMenusForSaving(sInfo,"macro.Organizer",sInfo.smacro_Organizer);
        setMenusForSaving(sInfo,"macro.Play",sInfo.smacro_Play);
        setMenusForSaving(sInfo,"macro.Record",sInfo.smacro_Record);
		// this Menu belongs to the Properties Menu
        setMenusForSaving(sInfo,"options",sInfo.sOptions);
        setMenusForSaving(sInfo,"options.Display",sInfo.soptions_Display);
        setMenusForSaving(sInfo,"options.Exclude",sInfo.soptions_Exclude);
        setMenusForSaving(sInfo,"options.Keyboard",sInfo.soptions_Keyboard);
        setMenusForSaving(sInfo,"options.MorphMaster",sInfo.soptions_MorphMaster);
        setMenusForSaving(sInfo,"options.Toolbar",sInfo.soptions_Toolbar);
		// this Menu belongs to the File Menu
		setMenusForSaving(sInfo,"sessions",sInfo.sSessions);
        setMenusForSaving(sInfo,"sessions.Exit",sInfo.sSes_Exit);
        setMenusForSaving(sInfo,"sessions.New",sInfo.sSes_New);
        setMenusForSaving(sInfo,"sessions.PrintScreen",sInfo.sSes_PrintScreen);
        setMenusForSaving(sInfo,"sessions.Workspace",sInfo.sSes_Workspace);
		// this Menu belongs to the Option Menu
		setMenusForSaving(sInfo,"view",sInfo.sView);
        setMenusForSaving(sInfo,"view.FullScreen",sInfo.sview_FullScreen);
        setMenusForSaving(sInfo,"view.MorphMaster",sInfo.sview_MorphMaster);
 		setMenusForSaving(sInfo,"view.Toolbar",sInfo.sview_Toolbar);
 		setMenusForSaving(sInfo,"view.Picture",sInfo.sview_Picture);
 		setMenusForSaving(sInfo,"view.TestMode",sInfo.sview_TestMode);
 		setMenusForSaving(sInfo,"view.Ruler",sInfo.sview_Ruler);
    	// Only this put is guarded: a null sFullMorph is skipped without failing the save, while a
    	// null in any other field makes saveCurrentProfile return false.
    	try{
        	sInfo.pProfile.put("FullMorph",sInfo.sFullMorph);
        }
        catch (Exception e)  {}
        sInfo.pProfile.put("Bypass",sInfo.sBypass);
        sInfo.pProfile.put("CloseInLogout",sInfo.sTermInHostLogout);
        sInfo.pProfile.put("DefineText",sInfo.sDefPos);
        sInfo.pProfile.put("CloseBNW",sInfo.sCloseBNW);
        
        // The login text keys are written as held, so entries loaded with the ",," fallback write
        // ",," back.
        sInfo.pProfile.put("LoginText",sInfo.text);
        sInfo.pProfile.put("LoginLines",sInfo.line);
        sInfo.pProfile.put("LoginColumns",sInfo.column);
    }
    
    /**
     * "false" in any case is written as "0"; any other value removes the key, so on the next load
     * it falls back to siDefault's "true". Round trip: "false" becomes "0", which setMenuValue
     * reads back as "false". A null sVal throws and makes saveCurrentProfile return false.
     */
    private void setMenusForSaving(SessionInfo sInfo,String sName, String sVal){
		if (sVal.equalsIgnoreCase("false"))
            sInfo.pProfile.put(sName,"0");

        else
    		sInfo.pProfile.remove(sName);        				                        
    } 	
}
