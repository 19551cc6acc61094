package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ProfileConfServlet
	extends HttpServlet {
	private Hashtable HCurrentObjects;
	SessionInfo sDefaultVal;

	/**
	 * Returns the index of the first system whose sDefault is "1". It returns 0 when none matches
	 * or there are no systems, and each sDefault must be non-null.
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

		Vector vList = new Vector();
		try {

			ReadHtmlFile jtnfile = new ReadHtmlFile("hstprnt.lst");
			int iRc;
			for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
				String line = jtnfile.getString(iRc);
				int iPos = line.indexOf("=");
				// A key needs at least two characters before "=". For example "ab=3" is kept,
				// while "a=3" and lines without "=" are skipped.
				if (iPos > 1) {
					String line1 = line.substring(0, iPos).trim();
					String sLan = line.substring(iPos + 1, line.length()).trim();
					// Both vectors grow in the same step, so entry i of the returned list pairs
					// with entry i of PrinterIndexList. The caller's vector is appended to, not
					// cleared, and entries read before an exception remain.
					PrinterIndexList.addElement(sLan);
					vList.addElement(line1);
				}
			}
			return vList;

		} catch (Exception e) {

		}
		return vList;
	}

	//Returns printer drivers available

	private Vector fillLangList(
		Vector DrvLangList
	) {

		Vector vList = new Vector();

		try {

			ReadHtmlFile jtnfile = new ReadHtmlFile("prtLang.jtn");
			int iRc;
			for (iRc = 0; iRc < jtnfile.getNumLines(); iRc++) {
				// A fresh array is made per line, because one shared array would make every entry
				// alias the last line. The text after the comma goes to index 0 and the text
				// before it to index 1.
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
		Properties pLang = new Properties();
		Vector vFontList = new Vector();
		try {
			InputStream fis;
			try {
				fis = new FileInputStream("PRTFONTS.JTN");
			} catch (Exception e) {
				// This exception is caught by the outer handler, so a missing font file yields an
				// empty list.
				throw new Exception(" File not Found, " + "PRTFONTS.JTN");

			}

			pLang.load(fis);
			int iRc;
			// A missing or non-numeric FontCount becomes 0 and gives an empty list.
			String sTemp = pLang.getProperty("FontCount", "0");
			int nFontsCount = 0;
			try {
				nFontsCount = Integer.parseInt(sTemp.trim());
			} catch (Exception e) {
			}
			if (nFontsCount != 0) {
				for (iRc = 0; iRc < nFontsCount; iRc++) {
					// Keys are 1-based, Font#1 through Font#N. A missing key falls back to "11
					// Courier 10".
					sTemp = "#" + Integer.toString(iRc + 1);
					String sLan =
						pLang.getProperty("Font" + sTemp, "11 Courier 10").trim();
					int iPos = sLan.indexOf(",");
					// Keeps only the text before the first comma when at least two characters
					// precede it. For example "12 Arial,bold" becomes "12 Arial".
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
		out.println("<html> <head><title>Profile Configuration </title>");
		// jsFileName is given without ".js", and an empty name adds no script.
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

			// The failure is shown in the page and on the console, and CleanUp still runs.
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
		// When bRem is set, this request's entry is dropped from HCurrentObjects before the page
		// is written.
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
		if (bRem) {
			HCurrentObjects.remove(curIDTime);
		}
		// The closing tag ends the script element opened by setHeader. sErr is a file name without
		// ".js", and an empty one adds no script.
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

	private void setHeader(ServletWriter out, String sJs) {
		// sJs must carry its own extension, unlike the names passed to errorMessage and errorEnd.
		// The script element is left open so callers can write statements into it.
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
		int iSize = 0;

		try {
			if (bAdv) {
				// When bAdv is true, hdnSessNum must be present. A missing parameter gives a null
				// array, and the resulting exception is not a NumberFormatException, so it leaves
				// this method.
				String sSNum[] = request.getParameterValues("hdnSessNum");
				// escape the value so it cannot leave the script string literal
				String sSafeNum = sSNum[0].replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3C");
				out.println("var nSessnum =\"" + sSafeNum + "\";");
			}
			//      Update SessionNameType
			iSize = Integer.parseInt(sSessNameType);
			if ((iSize > 1) && (iSize < 5)) {
				out.println("var sSessNameType  = 1;");
			} else
				out.println("var sSessNameType  = 0;");

		} catch (NumberFormatException e) {
			// A non-numeric type falls through to the switch as 0, which writes neither sSessName
			// nor sSNType.
			iSize = 0;

			out.println("var sSessNameType  = 0;");

		}
		// Type 1 writes the user name, 2 the user type and 3 the group type. Type 4 uses sSessName
		// as the type text. Any other value writes nothing.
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
			// A missing parameter leaves the previous value untouched.
			sdClone.sCancelDynamicNum = request.getParameterValues("hdnCancelDynamicNum")[0];
		} catch (Exception e) {
		}

		//Display window 
		//Color Screen changed  
		try {
			sTmp = request.getParameterValues("optCol")[0];
			if (sTmp.equals("2"))
				sdClone.sDisplayColor = "1";
			else
				sdClone.sDisplayColor = "0";
		} catch (Exception e) {
			// Absent or unreadable, the colour comes from sDefaultVal, which must be set before
			// this method runs. Only "2" maps to "1", and any other value maps to "0".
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

		// An empty result keeps the existing name and type. Otherwise element 0 is the name and
		// element 1 is the type.
		Vector vRet = setSessName(request);
		if (vRet.size() > 0) {
			sdClone.sSessName = (String) vRet.elementAt(0);
			sdClone.sSessNameType = (String) vRet.elementAt(1);
		}
		//Enable morphing
		try {
			// A checkbox counts as checked when the parameter exists, whatever its value. An
			// absent one fails on the index and the catch stores "0".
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
			// text1 is "A" and text2 is absent, text gains "A,,".
			rowNumber = 3;
		}
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("text" + i)[0];
				sdClone.text =
					sdClone.text.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.text = sdClone.text.concat(",");
			}
		}
		sdClone.text.substring(0, sdClone.text.length() - 1);
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("line" + i)[0];
				sdClone.line =
					sdClone.line.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.line = sdClone.line.concat(",");
			}
		}
		sdClone.line.substring(0, sdClone.line.length() - 1);
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("column" + i)[0];
				sdClone.column =
					sdClone.column.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.column = sdClone.column.concat(",");
			}
		}
		sdClone.column.substring(0, sdClone.column.length() - 1);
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

			// The ruler value is taken only when chkRuller is also sent. Otherwise sRuller is "0".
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

		try {
			sTmp = request.getParameterValues("chkTrace")[0];
			sdClone.sRecordTrace = "1";
			// txtTrace is read after sRecordTrace is set to "1", so a missing txtTrace sends
			// control to the catch, which resets it to "0". Tracing is on only when both chkTrace
			// and txtTrace are sent.
			sdClone.sTraceFile = request.getParameterValues("txtTrace")[0];
		} catch (Exception e) {
			sdClone.sRecordTrace = "0";
			sdClone.sTraceFile = sDefaultVal.sTraceFile;
		}
		//===============Triad Signon
		sdClone.sProfName = sProfName;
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
			sTmp = request.getParameterValues("noOfLine")[0];
			rowNumber = new Integer(sTmp).intValue();
		} catch (Exception e) {
			rowNumber = 3;
		}
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("text" + i)[0];
				sdClone.text =
					sdClone.text.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.text = sdClone.text.concat(",");
			}
		}
		sdClone.text.substring(0, sdClone.text.length() - 1);
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("line" + i)[0];
				sdClone.line =
					sdClone.line.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.line = sdClone.line.concat(",");
			}
		}
		sdClone.line.substring(0, sdClone.line.length() - 1);
		for (int i = 1; i <= rowNumber; i++) {
			try {
				sTmp = request.getParameterValues("column" + i)[0];
				sdClone.column =
					sdClone.column.concat(String.valueOf(sTmp) + ",");
			} catch (Exception e) {
				sdClone.column = sdClone.column.concat(",");
			}
		}
		sdClone.column.substring(0, sdClone.column.length() - 1);
		//signonBS section
		try {
			// The raw cmbHost string becomes the host index, with the default used when it is
			// absent.
			sdClone.sSysIndex = request.getParameterValues("cmbHost")[0];
		} catch (Exception e) {
			sdClone.sSysIndex = sDefaultVal.sSysIndex;
		}
		sdClone.bSessChanged = true;
		return sdClone;
	}

	/**
	 * Copies field by field into sdClone, or into a new SessionInfo when it is null. Fields not
	 * assigned here, such as sInIn and sCancelDynamicNum, keep whatever sdClone already held.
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
		// Only the reference is copied, so both sessions share the same profile object.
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

}
