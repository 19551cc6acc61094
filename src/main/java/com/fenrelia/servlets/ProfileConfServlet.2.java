package com.fenrelia.servlets;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ProfileConfServlet class handles all the profile configuration actions.
 */
public class ProfileConfServlet extends HttpServlet {
    private Hashtable HCurrentObjects;
    SessionInfo sDefaultVal;
    boolean bCopy = false;
    String sEncoding = "Cp1255";
    boolean bGreenLic, bPrinterLic, bMorphLic;

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        boolean bAdd;
        PersistentData PersDate;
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
        response.setContentType("text/html; charset=" + sEncoding);
        out = new ServletWriter(response.getOutputStream(), sEncoding);

        actName = null;
        bAdd = false;
        try {
            actName = (String) request.getParameterValues("txtAction")[0];
            IDstring = (String) request.getParameterValues("hdnID")[0];

            if (IDstring.equals("")) {
                errorProcessing(out, IDstring, false, "erroralert");
                return;
            }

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

            PersDate = (PersistentData) HCurrentObjects.get(IDstring);

            if (PersDate == null) // First loading.
            {
                Enumeration initParams = HCurrentObjects.keys();

                // Drop the expired entries
                while (initParams.hasMoreElements())
                {
                    String ID = (String) initParams.nextElement();
                    PersistentData pd = (PersistentData) HCurrentObjects.get(ID);

                    if (!pd.checkTimeLimit()) {
                        HCurrentObjects.remove(ID);
                    }
                }

                SessData = new JTNSessData("Profiles");

                PersDate = InitHCurrentObjects(SessData, IDstring);
                FontList = fillFontList();

                if (FontList.size() == 0) {
                    errorProcessing(out, IDstring, true, "fonterror");
                    return;
                }

                PrinterTypeList = fillPrinterTypeList(PrinterIndexList);

                if ((PrinterTypeList.size() == 0) || (PrinterIndexList.size() == 0)) {
                    errorProcessing(out, IDstring, true, "printerror");
                    return;
                }

                SystemData = new JTNSystemData("Systems.Jtn");

                int nRes = SystemData.initialize();

                if (nRes == 2) {
                    errorProcessing(out, IDstring, true, "systemserr");
                    return;
                }

                PersDate = initSessData(out, IDstring, SessData, PersDate, FontList, PrinterTypeList,
                        PrinterIndexList, SystemData);

                if (PersDate == null) {
                    return;
                }
            } else // else of if(PersDate==null)
            {
                if (!PersDate.checkTimeLimit()) {
                    errorProcessing(out, IDstring, true, "errortime");
                    return;
                }

                SessData = (JTNSessData) PersDate.getObject();
                sdClone = PersDate.getSessDataClone();
                bAdd = PersDate.getbAddFlag();
                FontList = PersDate.getFontList();
                PrinterTypeList = PersDate.getPrinterTypeList();
                PrinterIndexList = PersDate.getPrinterIndexList();
                SystemData = PersDate.getSystemData();

                if ((SystemData == null) || (FontList.size() == 0) || (SessData == null)
                        || (PrinterTypeList.size() == 0)) {
                    errorProcessing(out, IDstring, true, "errorsessfile");
                    return;
                }

                PersDate.setNewTime();
                HCurrentObjects.put(IDstring, PersDate);
            }
        } catch (Exception e) {
            errorProcessing(out, IDstring, true, "erroralert");
            return;
        }

        if (actName == null) {
            errorProcessing(out, IDstring, true, "erroralert");
            return;
        }

        switch (Integer.parseInt(actName)) {
            case 0: // Load the profiles table
                try {
                    actName = "PROF_CONF";
                    loadTable(out, actName, IDstring, SessData, "", 0);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            case 6:
                bCopy = true;

            case 1: { // Profile Properties
                int iSessNum = 0;
                String sProfName = null;

                try {
                    bAdd = false;
                    PersDate.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersDate);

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

                    if (sInfo == null) {
                        errorProcessing(out, IDstring, true, "erroralert");
                        return;
                    }

                    String sDspType = sInfo.sDisplayType; // Get profile type

                    if (bCopy) {
                        bAdd = true;
                        iSessNum = -1;
                    } else {
                        bAdd = false;
                    }

                    PersDate.setbAddFlag(bAdd);
                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");

                    if (bCopy) {
                        out.println("var sProf = \"\";");
                    } else {
                        out.println("var sProf = \"" + sInfo.sProfName + "\";");
                    }

                    out.println("var nSessnum = \"" + iSessNum + "\";");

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

                        out.println("var vText = new Array();");
                        out.println("var vLine = new Array();");
                        out.println("var vColumn = new Array();");

                        String[] tmpArr = sInfo.text.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vText[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vText[" + i + "] = \"\" ;");
                            }
                        }

                        tmpArr = sInfo.line.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vLine[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vLine[" + i + "] = \"\";");
                            }
                        }

                        tmpArr = sInfo.column.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vColumn[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vColumn[" + i + "] =  \"\" ;");
                            }
                        }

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

                        out.println("var sCancelDynamicNum = \"" + sInfo.sCancelDynamicNum + "\";");
                        setSessNameParameters(out, sInfo, sInfo.sPadding);
                        out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sInfo.sSysIndex) + ";");
                        out.println("var bFocus = false;");

                        loadSystems(SystemData, out);

                        out.println("var sPadding = \"" + sInfo.sPadding + "\";");
                        loadDisplayAdvancedCancel(request, out, sInfo.sSessNameType, sInfo.sSessName, false);
                    } // end of if(sDspType.equals("0"))
                    else if (sDspType.equals("1")) // Printer
                    {
                        actName = "printer_prop";
                        out.println("var sSessName = \"" + sInfo.sSessName + "\";");
                        out.println("var sDspType = \"1\";"); // Display type
                        out.println("var nDefFontIndex = " + sInfo.sInitialFont + ";");
                        out.println("var sCustObj = \"" + sInfo.sCustomObjectVal + "\";");
                        out.println("var sCustLib = \"" + sInfo.sCustomLibVal + "\";");
                        out.println("var sMessQueue = \"" + sInfo.sMessageQueue + "\";");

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

                        out.println("var sMessQueueLib = \"" + sInfo.sMessQueueLib + "\";");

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

                        int iInd = setPrinterTypeIndex(sInfo.sPrinterType, PrinterIndexList);
                        out.println("var nPrtTypeIndex = " + iInd + ";");

                        if (sInfo.sUpdateParam.equals("1")) {
                            out.println("var bUpdateParam = true;");
                        } else {
                            out.println("var bUpdateParam = false;");
                        }

                        loadFonts(out, FontList);
                        loadPrinterTypes(out, PrinterTypeList);

                        DrvLangList = fillLangList(DrvLangList);

                        if (DrvLangList.size() == 0) {
                            errorProcessing(out, IDstring, true, "driverlangerror");
                            return;
                        }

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
                        setPageParameters(out, sInfo);
                    } // end of if(sDspType.equals("1"))

                    bCopy = false;
                    sdClone = setSessClone(sInfo, sdClone);

                    PersDate.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersDate);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    bCopy = false;
                    return;
                }

                break;
            }

            case 2: // Add Profile
                if (!(bGreenLic || bMorphLic) || !bPrinterLic) {
                    if (bGreenLic || bMorphLic) // Only Display
                    {
                        try {
                            int iSessNum = -1;
                            actName = "display_prop";
                            bAdd = true;
                            PersDate.setbAddFlag(bAdd);
                            HCurrentObjects.put(IDstring, PersDate);
                            addDisplay(out, IDstring, SystemData);
                            sdClone = SessData.InitDefaultOptions(sdClone);
                            PersDate.setSessDataClone(sdClone);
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
                            PersDate.setbAddFlag(bAdd);
                            HCurrentObjects.put(IDstring, PersDate);
                            addPrinter(out, IDstring, SystemData, FontList, DrvLangList, PrinterTypeList,
                                    PrinterIndexList);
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
                        actName = "ProfileType";
                        out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                        bAdd = true;
                        PersDate.setbAddFlag(bAdd);
                        HCurrentObjects.put(IDstring, PersDate);
                    } catch (Exception e) {
                        errorEnd(out, IDstring, true, "erroralert");
                        return;
                    }
                }

                break;

            case 3: { // Delete Profile
                String sErr;

                try {
                    String sPrNum = (String) request.getParameterValues("optSysName")[0];
                    int iPrNum = Integer.parseInt(sPrNum);
                    sInfo = SessData.getSessInfo(iPrNum - 1);

                    if (!removeCurrentProfile(SessData, sInfo.sProfName))
                    {
                        sErr = sInfo.sProfName;
                    } // end of if(!removeCurrentProfile())
                    else {
                        sErr = "";
                        SessData.deleteSession(iPrNum);

                        StringBuffer sbErrMsg = new StringBuffer("");
                        MainFunctions.removeFileFromDirectory(sInfo.sProfName, "DISPLAY", ".DPP", sbErrMsg);
                        sErr = sbErrMsg.toString();
                    }
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    SessData = new JTNSessData("Profiles");
                    PersDate = initSessData(out, IDstring, SessData, PersDate, FontList, PrinterTypeList,
                            PrinterIndexList, SystemData);

                    if (PersDate != null) {
                        actName = "PROF_CONF";
                        loadTable(out, actName, IDstring, SessData, sErr, 3);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            case 4: { // Exit, Apply
                boolean bTraceFile;
                String sSessNum;
                String sDspType;
                String sErr = "";

                String sProfName = "";
                sDspType = "";
                sSessNum = "";

                try {
                    sSessNum = request.getParameterValues("hdnSessNum")[0];

                    if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                    {
                        int iSessNum = Integer.parseInt(sSessNum);
                        sInfo = SessData.getSessInfo(iSessNum);
                        sProfName = sInfo.sProfName;
                    } // end of if(!sSessNum.equalsIgnoreCase("-1"))
                    else // New profile
                    {
                        sProfName = (String) request.getParameterValues("txtProf")[0];
                    }

                    sDspType = (String) request.getParameterValues("hdnDspType")[0];
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                sInfo = setSessClone(sdClone, sInfo);

                try {
                    if (bAdd) // Exit, Add Profile
                    {
                        if (!SessData.checkProfiles(sProfName)) // There is no
                        // profile with the
                        // same name
                        {
                            setHeader(out, "textenb.js");
                            out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                            out.println("var nSessnum = \"" + escapeJs(sSessNum) + "\";");

                            String sPadding = sDefaultVal.sPadding;

                            try {
                                sPadding = (String) request.getParameterValues("hdnPadding")[0];
                            } catch (Exception e) {
                            }

                            out.println("var sPadding = \"" + escapeJs(sPadding) + "\";");

                            String sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;

                            try {
                                sCancelDynamicNum = (String) request.getParameterValues("hdnCancelDynamicNum")[0];
                            } catch (Exception e) {
                            }

                            out.println("var sCancelDynamicNum = \"" + escapeJs(sCancelDynamicNum) + "\";");

                            if (sDspType.equals("0")) // It's a display profile
                            {
                                actName = "display_prop";
                                out.println("var bFocus = false;");
                                loadDisplayPropertiesForm(out, request, SystemData, sProfName);
                            } // end of if(sDspType.equals("0"))
                            else if (sDspType.equals("1")) // It's a printer
                            // profile
                            {
                                actName = "printer_prop";
                                loadPrinterPropertiesForm(out, request, SystemData, FontList, PrinterTypeList,
                                        sProfName);
                            } // end of if(sDspType.equals("1"))
                        } // end of if(!SessData.checkProfiles(sProfName))
                        else // There is a profile with the same name
                        {
                            if (sDspType.equals("0")) // It's a display profile
                            {
                                bTraceFile = true;
                                bTraceFile = checkTraceFileName(request, SessData);

                                if (bTraceFile) {
                                    int iSessNum = Integer.parseInt(sSessNum);

                                    if (!saveProfileProperties(request, sDspType, SessData, sInfo, iSessNum,
                                            PrinterIndexList, sProfName))
                                    {
                                        sErr = sInfo.sProfName;
                                    } // end of if(!saveProfileProperties())
                                    else {
                                        sErr = "";
                                    }

                                    SessData = new JTNSessData("Profiles");
                                    PersDate = initSessData(out, IDstring, SessData, PersDate, FontList,
                                            PrinterTypeList, PrinterIndexList, SystemData);

                                    if (PersDate == null) {
                                        return;
                                    }

                                    loadTable(out, "PROF_CONF", IDstring, SessData, sErr, 4);
                                    actName = "PROF_CONF";
                                    bAdd = false;
                                    PersDate = (PersistentData) HCurrentObjects.get(IDstring);
                                    PersDate.setbAddFlag(bAdd);
                                    HCurrentObjects.put(IDstring, PersDate);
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
                                PersDate = initSessData(out, IDstring, SessData, PersDate, FontList, PrinterTypeList,
                                        PrinterIndexList, SystemData);

                                if (PersDate == null) {
                                    return;
                                }

                                loadTable(out, "PROF_CONF", IDstring, SessData, sErr, 4);
                                PersDate = (PersistentData) HCurrentObjects.get(IDstring);
                                actName = "PROF_CONF";
                                bAdd = false;
                                PersDate.setbAddFlag(bAdd);
                                HCurrentObjects.put(IDstring, PersDate);
                            } // end of if(sDspType.equals("0")) - else
                        } // end of if(!SessData.checkProfiles(sProfName)) -
                        // else
                    } // end of if(bAdd)
                    else // Exit, Apply, Profile Properties
                    {
                        bTraceFile = true;

                        if (sDspType.equals("0")) // Display
                        {
                            bTraceFile = checkTraceFileName(request, SessData);
                        }

                        if (bTraceFile) // Apply, Profile Properties
                        {
                            actName = "PROF_CONF";

                            int iPrNum = Integer.parseInt(sSessNum);

                            if (!saveProfileProperties(request, sDspType, SessData, sInfo, iPrNum, PrinterIndexList,
                                    sProfName))
                            {
                                sErr = sInfo.sProfName;
                            } // end of if(!saveProfileProperties())
                            else {
                                sErr = "";
                            }

                            SessData = new JTNSessData("Profiles");
                            PersDate = initSessData(out, IDstring, SessData, PersDate, FontList, PrinterTypeList,
                                    PrinterIndexList, SystemData);

                            if (PersDate != null) {
                                loadTable(out, "PROF_CONF", IDstring, SessData, sErr, 4);
                            } else {
                                return;
                            }
                        } // end of if bTrace==true
                        else {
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

            case 5: // Close
                try {
                    actName = "PROF_CONF";
                    loadTable(out, "PROF_CONF", IDstring, SessData, "", 5);
                    bAdd = false;
                    PersDate.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersDate);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            case 7: // Ok
                errorProcessing(out, IDstring, true, "");

                return;

            case 8: { // Display Advanced
                String sPadding = sDefaultVal.sPadding;
                String sSNum;

                try {
                    String sProfName;

                    try {
                        String sSessNum = request.getParameterValues("hdnSessNum")[0];

                        if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                        {
                            int iSessNum = Integer.parseInt(sSessNum);
                            sInfo = SessData.getSessInfo(iSessNum);
                            sProfName = sInfo.sProfName;
                        } else {
                            sProfName = (String) request.getParameterValues("txtProf")[0];
                        }
                    } catch (Exception e) {
                        errorProcessing(out, IDstring, true, "erroralert");
                        return;
                    }

                    try {
                        sPadding = (String) request.getParameterValues("hdnPadding")[0];
                    } catch (Exception e) {
                    }

                    sdClone = setDisplaySessClone(request, sProfName, sPadding, sdClone);
                    PersDate.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersDate);
                    sSNum = (String) request.getParameterValues("hdnSessNum")[0];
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

                    try {
                        String sTmp = (String) request.getParameterValues("hdnCancelDynamicNum")[0];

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

            case 9: { // Cancel in Display Advanced
                String sDspType;
                String sSNum;

                try {
                    sDspType = sdClone.sDisplayType;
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

                    out.println("var nSessnum =\"" + escapeJs(sSNum) + "\";");
                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var sProf = \"" + sdClone.sProfName + "\";");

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

                        String[] tmpArr = sdClone.text.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vText[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vText[" + i + "] = \"\" ;");
                            }
                        }

                        tmpArr = sdClone.line.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vLine[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vLine[" + i + "] = \"\";");
                            }
                        }

                        tmpArr = sdClone.column.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vColumn[" + i + "] =" + "\"" + tmpArr[i] + "\";");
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
                    } // end of if(sDspType.equals("0"))
                    else // Printer
                    {
                        actName = "printer_prop";
                        out.println("var sDspType = \"1\";");
                        out.println("var sessDescription = \"" + sdClone.sSessionDescription + "\";");
                        out.println("var sMessQueue = \"" + sdClone.sMessageQueue + "\";");
                        out.println("var sCustObj = \"" + sdClone.sCustomObjectVal + "\";");
                        out.println("var sCustLib = \"" + sdClone.sCustomLibVal + "\";");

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

                        out.println("var nDefFontIndex = " + sdClone.sInitialFont + ";");

                        loadFonts(out, FontList);
                        loadPrinterTypes(out, PrinterTypeList);
                        out.println("var nPrtTypeIndex = " + sdClone.sPrinterType + ";");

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

                        setPageParameters(out, sdClone);
                    } // end of if(sDspType.equals("0")) - else

                    out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sdClone.sSysIndex) + ";");
                    loadSystems(SystemData, out);
                    loadDisplayAdvanced(out, request);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            case 10: { // Display Advanced Cancel
                String sSNum;

                try {
                    sSNum = (String) request.getParameterValues("hdnSessNum")[0];
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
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

                        String[] tmpArr = sdClone.text.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vText[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vText[" + i + "] = \"\" ;");
                            }
                        }

                        tmpArr = sdClone.line.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vLine[" + i + "] =" + "\"" + tmpArr[i] + "\";");
                            } else {
                                out.println("vLine[" + i + "] = \"\";");
                            }
                        }

                        tmpArr = sdClone.column.split(",");

                        for (int i = 0; i < tmpArr.length; i++) {
                            if ((tmpArr[i] != null) && (!tmpArr[i].equals(""))) {
                                out.println("vColumn[" + i + "] =" + "\"" + tmpArr[i] + "\";");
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
                        out.println("var sCustObj = \"" + sdClone.sCustomObjectVal + "\";");
                        out.println("var sCustLib = \"" + sdClone.sCustomLibVal + "\";");
                        out.println("var sMessQueue = \"" + sdClone.sMessageQueue + "\";");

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

                        out.println("var sPrinterType = \"" + sdClone.sPrinterType + "\";");
                        out.println("var nDefFontIndex = " + sdClone.sInitialFont + ";");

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

                        out.println("var nPrtTypeIndex = " + sdClone.sPrinterType + ";");
                        setPageParameters(out, sdClone);
                    } // end of if(sDspType.equals("1")) - else

                    out.println("var nSysNameIndex = " + setSystemIndex(SystemData, sdClone.sSysIndex) + ";");
                    loadSystems(SystemData, out);
                    loadDisplayAdvancedCancel(request, out, sdClone.sSessNameType, sdClone.sSessName, true);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            case 11: { // Printer Advanced
                String sSNum = "";
                String sPadding = sDefaultVal.sPadding;

                String sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;
                String sProfName;

                try {
                    String sSessNum = (String) request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // Number.

                    if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                    {
                        int iSessNum = Integer.parseInt(sSessNum);
                        sInfo = SessData.getSessInfo(iSessNum);
                        sProfName = sInfo.sProfName;
                    } else {
                        sProfName = (String) request.getParameterValues("txtProf")[0];
                    }
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    try {
                        sPadding = (String) request.getParameterValues("hdnPadding")[0];
                    } catch (Exception e) {
                    }

                    sdClone = setPrinterSessClone(request, sProfName, sPadding);
                    PersDate.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersDate);
                    sSNum = (String) request.getParameterValues("hdnSessNum")[0];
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

                    try {
                        sCancelDynamicNum = (String) request.getParameterValues("hdnCancelDynamicNum")[0];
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

            case 12: { // Menus
                String sPadding = sDefaultVal.sPadding;
                String sProfName;

                try {
                    String sSessNum = (String) request.getParameterValues("hdnSessNum")[0]; // The
                    // session
                    // number.

                    if (!sSessNum.equalsIgnoreCase("-1")) // Existing profile
                    {
                        int iSessNum = Integer.parseInt(sSessNum);
                        sInfo = SessData.getSessInfo(iSessNum);
                        sProfName = sInfo.sProfName;
                    } else {
                        sProfName = (String) request.getParameterValues("txtProf")[0];
                    }
                } catch (Exception e) {
                    errorProcessing(out, IDstring, true, "erroralert");
                    return;
                }

                try {
                    try {
                        sPadding = (String) request.getParameterValues("hdnPadding")[0];
                    } catch (Exception e) {
                    }

                    sdClone = setDisplaySessClone(request, sProfName, sPadding, sdClone);
                    PersDate.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersDate);

                    String sSNum = (String) request.getParameterValues("hdnSessNum")[0]; // The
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

            case 14: { // Menus configuration
                String sSNum;

                try {
                    sSNum = (String) request.getParameterValues("hdnSessNum")[0]; // The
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

                    out.println("var nSessnum =\"" + escapeJs(sSNum) + "\";");
                    out.println("var nID = \"" + escapeJs(IDstring) + "\";");
                    out.println("var sProf = \"" + sdClone.sProfName + "\";");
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

                    sdClone = setInitMenus(SessData, sdClone, "false");
                    loadMenuConfig(request, sdClone);

                    PersDate.setSessDataClone(sdClone);
                    HCurrentObjects.put(IDstring, PersDate);

                    loadDisplayAdvancedCancel(request, out, sdClone.sSessNameType, sdClone.sSessName, true);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;
            }

            case 15: { // Cancel in Background pages.
                String sSNum;

                try {
                    sSNum = (String) request.getParameterValues("hdnSessNum")[0]; // The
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

            case 21: // Add Display
                try {
                    int iSessNum = -1;
                    actName = "display_prop";
                    bAdd = true;
                    PersDate.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersDate);
                    addDisplay(out, IDstring, SystemData);
                    sdClone = SessData.InitDefaultOptions(sdClone);
                    PersDate.setSessDataClone(sdClone);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            case 22: // Add Printer
                try {
                    int iSessNum = -1;
                    actName = "printer_prop";
                    bAdd = true;
                    PersDate.setbAddFlag(bAdd);
                    HCurrentObjects.put(IDstring, PersDate);
                    addPrinter(out, IDstring, SystemData, FontList, DrvLangList, PrinterTypeList, PrinterIndexList);
                    setPageParameters(out, sDefaultVal);
                } catch (Exception e) {
                    errorEnd(out, IDstring, true, "erroralert");
                    return;
                }

                break;

            default:
                break;
        } // end of switch(actName)

        // Load the HTML file
        try {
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
            errorEnd(out, IDstring, true, "erroralert");
        }

        CleanUp(out);
    }

    /**
     * Encodes a value for use inside a double-quoted JavaScript string literal.
     */
    private static String escapeJs(String s) {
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
}
