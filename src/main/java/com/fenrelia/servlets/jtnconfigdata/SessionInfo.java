/*
 * Holds one session's settings as public strings and two flags, plus a Properties object. The
 * empty constructor leaves every string null and both flags false. The other constructor builds a
 * copy of another instance and fills seven settings with a default when the source has null.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.util.Properties;

public class SessionInfo {
	public String sProfName;
	public String sSessName;
	public String sToolBar;
	public String sSysIndex;
	public String sDisplayColor;
	public String sDisplaySize;
	public String sRecordTrace;
	public String sTraceFile;
	public String sMorphExpress;
	public String sFullMorph;
	public String sBlinkCursor;
	public String sRuller;
	public String sErrMsgBox;
	public String sRightClickPic;
	public String sAutoLOGOFF;
	public String sSessTool;
	public String sCloseAlert;
	public String sDisplayType;
	public String sSessNameType;
	/**
	 * These two are primitives, so they start as false and are copied as they are; they are never
	 * null.
	 */
	public boolean bSessChanged;
	public boolean bAutoRun;
	public String sBypass;
	public String sPadding;

    /**
     * The strings from here through sCloseBNW are copied unchanged, except sHotSpots and sInIn,
     * which become "1" and "0" when the source has null.
     */
    public String sSessions;
    public String sSes_Workspace;
    public String sSes_New;
    public String sSes_PrintScreen;
    public String sSes_Exit;
    public String sEdit;
    public String sEdit_Copy;
    public String sEdit_Paste;
    public String sEdit_CopyMode;
    public String sEdit_PasteMode;
    public String sView;
    public String sview_Toolbar;
    public String sview_FullScreen;
    public String sview_MorphMaster;
    public String sview_Picture;
    public String sview_TestMode;
    public String sview_Ruler;
    public String sMacro;
    public String smacro_Organizer;
    public String smacro_Record;
    public String smacro_Play;
    public String sOptions;
    public String soptions_Toolbar;
    public String soptions_Keyboard;
    public String soptions_Display;
    public String soptions_MorphMaster;
    public String soptions_Exclude;
    public String sHelp;
    public String shelp_About;
    public String shelp_Contents;
    public String sHotSpots;
	public String sInIn;
	public String sTermInHostLogout;
    public String sDefPos;
    public String sCloseBNW;
	public String text;
	public String line;
	public String column;

	/**
	 * The print-related strings below are copied without defaults, so a null in the source stays
	 * null in the copy.
	 */
	public String sMessageQueue;
	public String sMessQueueLib;
	public String sPrtMsgBox;
	public String sDefWin;
	public String sAlwaysDefWinPrt;
	public String sInitialFont;
	public String sHostDefinitions;
	public String sHostPrintTransform;
	public String sPrinterType;
	/**
	 * Each new instance gets its own empty Properties; the copy constructor then replaces it with
	 * the source's object.
	 */
	public Properties pProfile = new Properties();

	public String sCpi;
	public String sLpi;
	public String sTopMargin;
	public String sLeftMargin;
	public String sOrientation;
	public String sUpdateParam;
	public String sPrtDrv;
	public String sSpecialDrv;
	public String sCustomDrvName;
	public String sAPDDrvName;
	public String sCustomDrvLang;
	public String sCustomDrvDate;
	public String sSessionDescription;
	public String sCustomObjectVal;
	public String sCustomLibVal;
	public String sCancelDynamicNum;

	/**
	 * Leaves every string null; only pProfile is set, by its field initializer.
	 */
	public SessionInfo() {

	}

	/**
	 * Copies each field from sFrom, so a null sFrom throws NullPointerException on the first read.
	 * For example, copying a freshly built instance gives "0" for sErrMsgBox, sRightClickPic,
	 * sAutoLOGOFF, sCloseAlert and sInIn, "1" for sSessTool and sHotSpots, and null for every
	 * other string.
	 */
	public SessionInfo(SessionInfo sFrom) {
		sDisplayType = sFrom.sDisplayType;
		sProfName = sFrom.sProfName;
		sSessName = sFrom.sSessName;
		sToolBar = sFrom.sToolBar;
		sSysIndex = sFrom.sSysIndex;
		sDisplayColor = sFrom.sDisplayColor;
		sDisplaySize = sFrom.sDisplaySize;
		sRecordTrace = sFrom.sRecordTrace;
		sTraceFile = sFrom.sTraceFile;
		sMorphExpress = sFrom.sMorphExpress;
		sFullMorph = sFrom.sFullMorph;
		sBlinkCursor = sFrom.sBlinkCursor;
		sRuller = sFrom.sRuller;

		// A null source value becomes "0" here; any non-null value, even an empty string, is kept
		// as it is.
		if (sFrom.sErrMsgBox == null) {
			sErrMsgBox = "0";
		} else {
			sErrMsgBox = sFrom.sErrMsgBox;
		}
		if (sFrom.sRightClickPic == null) {
			sRightClickPic = "0";
		} else {
			sRightClickPic = sFrom.sRightClickPic;
		}
		if (sFrom.sAutoLOGOFF == null) {
			sAutoLOGOFF = "0";
		} else {
			sAutoLOGOFF = sFrom.sAutoLOGOFF;
		}
		// Unlike the settings around it, this one defaults to "1" rather than "0" when the source
		// has none.
		if (sFrom.sSessTool == null) {
			sSessTool = "1";
		} else {
			sSessTool = sFrom.sSessTool;
		}
		if (sFrom.sCloseAlert == null) {
			sCloseAlert = "0";
		} else {
			sCloseAlert = sFrom.sCloseAlert;
		}
		// sInIn likewise defaults to "0" when the source value is missing.
		if (sFrom.sInIn == null) {
			sInIn = "0";
		} else {
			sInIn = sFrom.sInIn;
		}
		// From here on, values are copied unchanged, nulls included.
		sSessNameType = sFrom.sSessNameType;

		sMessageQueue = sFrom.sMessageQueue;
		sDefWin = sFrom.sDefWin;
		sAlwaysDefWinPrt = sFrom.sAlwaysDefWinPrt;
		sPrtMsgBox = sFrom.sPrtMsgBox;
		sMessQueueLib = sFrom.sMessQueueLib;
		sInitialFont = sFrom.sInitialFont;
		sHostDefinitions = sFrom.sHostDefinitions;
		sHostPrintTransform = sFrom.sHostPrintTransform;
		sPrinterType = sFrom.sPrinterType;
		bSessChanged = sFrom.bSessChanged;
		bAutoRun = sFrom.bAutoRun;
		// The Properties object is shared, not duplicated: a property set through the copy also
		// appears in the source, and the copy's own fresh Properties from the field initializer is
		// dropped.
		pProfile = sFrom.pProfile;
		sBypass = sFrom.sBypass;
		sTermInHostLogout = sFrom.sTermInHostLogout;
		sDefPos = sFrom.sDefPos;
        sCloseBNW = sFrom.sCloseBNW;
		text = sFrom.text;
		line = sFrom.line;
		column = sFrom.column;
		sPadding = sFrom.sPadding;
		sCpi = sFrom.sCpi;
		sLpi = sFrom.sLpi;
		sTopMargin = sFrom.sTopMargin;
		sLeftMargin = sFrom.sLeftMargin;
		sOrientation = sFrom.sOrientation;
		sUpdateParam = sFrom.sUpdateParam;
		sSpecialDrv = sFrom.sSpecialDrv;
		sPrtDrv = sFrom.sPrtDrv;
		sCustomDrvName = sFrom.sCustomDrvName;
		sAPDDrvName = sFrom.sAPDDrvName;
		sCustomDrvLang = sFrom.sCustomDrvLang;
		sCustomDrvDate = sFrom.sCustomDrvDate;
		sSessionDescription = sFrom.sSessionDescription;
		sSessions = sFrom.sSessions;
		sSes_Workspace = sFrom.sSes_Workspace;
		sSes_New = sFrom.sSes_New;
		sSes_PrintScreen = sFrom.sSes_PrintScreen;
		sSes_Exit = sFrom.sSes_Exit;
		sEdit = sFrom.sEdit;
		sEdit_Copy = sFrom.sEdit_Copy;
		sEdit_Paste = sFrom.sEdit_Paste;
		sEdit_CopyMode = sFrom.sEdit_CopyMode;
		sEdit_PasteMode = sFrom.sEdit_PasteMode;
		sView = sFrom.sView;
		sview_Toolbar = sFrom.sview_Toolbar;
		sview_FullScreen = sFrom.sview_FullScreen;
		sview_MorphMaster = sFrom.sview_MorphMaster;
		sview_TestMode = sFrom.sview_TestMode;
		sview_Ruler = sFrom.sview_Ruler;
		sview_Picture = sFrom.sview_Picture;
		sMacro = sFrom.sMacro;
		smacro_Organizer = sFrom.smacro_Organizer;
		smacro_Record = sFrom.smacro_Record;
		smacro_Play = sFrom.smacro_Play;
		sOptions = sFrom.sOptions;
		soptions_Toolbar = sFrom.soptions_Toolbar;
		soptions_Keyboard = sFrom.soptions_Keyboard;
		soptions_Display = sFrom.soptions_Display;
		soptions_MorphMaster = sFrom.soptions_MorphMaster;
		soptions_Exclude = sFrom.soptions_Exclude;
		sHelp = sFrom.sHelp;
		shelp_About = sFrom.shelp_About;
		shelp_Contents = sFrom.shelp_Contents;
		sCustomObjectVal = sFrom.sCustomObjectVal;
		sCustomLibVal = sFrom.sCustomLibVal;

		// Like sSessTool, this setting becomes "1" when the source has null.
		if (sFrom.sHotSpots == null) {
			sHotSpots = "1";
		} else {
			sHotSpots = sFrom.sHotSpots;
		}
		sCancelDynamicNum = sFrom.sCancelDynamicNum;
	}
}
