package com.fenrelia.servlets;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ProfileConfServlet extends HttpServlet {
    
    SessionInfo sDefaultVal;
    boolean bMorphLic;
    
    private void setMenusForm(ServletWriter out, SessionInfo sInfo, 
    String IDstring, String sSNum) {
        try{
        out.println("<html> <head><title>Profile Menu Configuration</title>"
        + "<script src=\"/js/errmessage.js\"></script>"
        + "<script language=\"Javascript\"> ");
        
        out.println("var tb;var text; var Vismenus = new Array();");
        out.println("var nID = \"" + IDstring + "\";");
        out.println("var nSessnum = \"" + sSNum + "\";");
        
        // write out the current state of the session menu options
        out.println("var bSess=" + sInfo.sSessions + ";");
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
        out.println("var nID = \"" + IDstring + "\";");
        out.println("var sProf = \"\";");
            
        // print the default values for all the printer properties to be used on
        // the printer configuration page for new profiles
        out.println("var sSessName = \"\";");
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
        out.println("var nDefFontIndex = " + sDefaultVal.sInitialFont + ";");
        out.println("var nSessnum = \"-1\";");
        out.println("var sSessNameType  = 0;");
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
        if (DrvLangList.size() == 0) {
            errorProcessing(out, IDstring, true, "driverlangerror");
            return;
        }
        out.println("var optDrv = " + sDefaultVal.sPrtDrv +";");
        out.println("var optSpecialDrv = " + sDefaultVal.sSpecialDrv +";");   
        out.println("var nDrvLang=" + DrvLangList.size() + ";");
        loadDrvLanguages(out, DrvLangList, sDefaultVal.sCustomDrvLang);
        out.println("CustomDrvName = \"\";"); 
        out.println("APDDrvName = \"\";"); 
        Date newDate = new Date(); 
        out.println("HNewCustomDrvDate = \"" + 
            newDate.toString() + "\";");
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
        out.println("var nPrtTypeIndex = " + iInd + ";");            
            
        // print padding value
        out.println("var sPadding = \"" + sDefaultVal.sPadding + "\";");
        out.println("var sCancelDynamicNum = \"" + sDefaultVal.sCancelDynamicNum + "\";");
    }

    public void addDisplay(ServletWriter out, String IDstring, JTNSystemData SystemData) {
        Date currDate;
        SimpleDateFormat shortdate;
        
        out.println("<html> <head><title>Profile Properties</title>"
                + "<script  src=\"/js/textenb.js\"></script>"
                + "<script src=\"/js/errmessage.js\"></script>"
                + "<script language=\"Javascript\"> ");
        
        // print the session id (unique identifier), an empty profile name and session name
        out.println("var nID = \"" + IDstring + "\";");
        out.println("var sProf = \"\";");
        out.println("var sSessName = \"\";");
        
        // set the name of the trace file
        currDate = new Date();
        shortdate = new SimpleDateFormat ("MMddyyyy");
        String dateString = shortdate.format(currDate) + ".scn";
        out.println("var sTraceFile = \"" + dateString + "\";");
            
        out.println("var sDspType = \"0\";");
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
        out.println("var sSessNameType  = 0;");
        out.println("var sMinFontSize = 8;");
        out.println("var vText = new Array();");
        out.println("var vLine = new Array();");
        out.println("var vColumn = new Array();");
        
        // set the default system name index
        out.println("var nSysNameIndex = " + setDefaultSystemIndex(SystemData) + ";");
            
        out.println("var bFocus = false;");
            
        out.println("var sSNType =\"<UserType>\";");
        out.println ("var nSessnum = \"-1\";");
        
        // load generated sess name values
        loadGenSessionName(out);
        
        // print padding value
        out.println ("var sPadding = \"" + sDefaultVal.sPadding + "\";");
        out.println ("var sCancelDynamicNum = \"" + sDefaultVal.sCancelDynamicNum + "\";");
        
        // print the logic to load all possible systems into the selection list
        loadSystems(SystemData,out);
    }
    
    /* method to output the list of profiles to a JavaScript table
     */
    public void loadTable(ServletWriter out, String actName, String IDstring, 
        JTNSessData SessData, String sFileName, int iAct) {
        String sType="";
        
        out.println("<html> <head><title>Profile Configuration</title>"
        + "<script language=\"Javascript\">"
        + "  var prof_param = new Array();");
        
        // print out the session id
        out.println("var nID = \"" + IDstring + "\";");
        
        
        // generate correct alert if profile save or delete errors occur
        if (!sFileName.equals("") && iAct == 4) {
            out.println("var sFile = \"" + sFileName.toUpperCase() + "\";" );
            out.println("alert(\"Error: Cannot save file: \" + sFile + \".JTN\");");
        } else if (!sFileName.equals("") && iAct == 3) {
            out.println("var sFile = \"" + sFileName.toUpperCase() + "\";" );
            out.println("alert(\"Error: Cannot delete file: \" + sFile + \".JTN\");");
        }
        
        for (int iRc = 1; iRc <= SessData.getNumSessions(); iRc++) {
            SessionInfo sInfo = SessData.getSessInfo(iRc-1);
            
            out.println("prof_param['" + iRc + ":name']='" + sInfo.sProfName + "';");
            
            // load session type
            if (sInfo.sDisplayType.equals("0")) {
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
        int rowNum;

        out.println("var sProf = \"" + jsText(sProfName, false) + "\";");
        out.println("var sDspType = \"0\";");

        try {
            String sTmp = request.getParameterValues("optCol")[0];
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
            String sTmp = request.getParameterValues("chkBypass")[0];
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
            String sTmp = request.getParameterValues("noOfLines")[0];
            rowNum= new Integer(sTmp).intValue();
        } catch (Exception e) {
            rowNum = 3;
        }
        
        out.println("var vText = new Array()");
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
            out.println("var bTrace = false;");
            out.println("var sTraceFile = \"\";");
        }
        String sWithSlash =
            request.getParameterValues("txtTrace")[0];
            
        sWithSlash = SystemData.CheckSlash(sWithSlash);
        out.println("var sTraceFile = \"" + jsText(sWithSlash, true) + "\";");
                    
        // store system values
        String sInd = request.getParameterValues("hdnComboIndex")[0];
        
        // load the system list and the selected index value
        loadSystems(SystemData,out);
        try {
            out.println("var nSysNameIndex = " + Integer.parseInt(sInd.trim()) + ";");
        } catch (NumberFormatException e) {
            out.println("var nSysNameIndex = 0;");
        }
            
        // print padding value
        out.println("var sPadding = \"" + jsText(request.getParameterValues("hdnPadding")[0], false) + "\";");
        out.println("var sCancelDynamicNum = \"" + jsText(request.getParameterValues("hdnCancelDynamicNum")[0], false) + "\";");
    }

    private static String jsText(String s, boolean keepBackslash) {
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\') {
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
        int iTmp = 0;
        String sTmp ="";
        
       try {
            sTmp = request.getParameterValues("optSessName")[0];
            try {
                iTmp = Integer.parseInt(sTmp.trim());
            }catch (Exception e) {
                iTmp = 0;
            }
            if (iTmp > 3 || iTmp < 1 ) {
               out.println("var sSessNameType =0;");
               iTmp=0;
            }else {out.println("var sSessNameType =1;");}
        } catch (Exception e) {
           iTmp=0;
           out.println("var sSessNameType =0;");
           out.println("var sSNType =\"\";");
        }

        if(iTmp==1) {
            out.println("var sSNType =\"<UserType>\";");
        } else if(iTmp==2) {
            out.println("var sSNType =\"<GroupType>\";");
        } else if(iTmp==3) {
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
            sTmp = request.getParameterValues("D1")[0];
        } catch (Exception e){
            sTmp = sDefaultVal.sPadding;
        }
                
        out.println("var sPadding =\"" + jsText(sTmp, false) + "\";");
        
        // set Cancel Dynamic Indicator  
        try {
            sTmp = request.getParameterValues("chkCancelDynamicNum")[0];
            out.println("var sCancelDynamicNum =\"1\";");
         } catch (Exception e) {
             out.println("var sCancelDynamicNum =\"0\";");
         }
         
        out.println("var sSessName =\" \";");
    }    
    
    
}
