package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ProfileConfServlet extends HttpServlet {
	SessionInfo sDefaultVal;
	/**
	 * Each menu checkbox enables parsing of its comma-separated index list. Indices only ever set
	 * flags to "true", so flags already true on sdClone stay true. Unknown indices are ignored.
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
			// When the checkbox value is "true", txtMenu1 must be present. The same holds for
			// txtMenu2 to txtMenu6 below.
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
	private SessionInfo setInitMenus(JTNSessData SessData, SessionInfo sdClone, String sVal) {
		return SessData.setInitMenus(sdClone, sVal);
	}
	/**
	 * optSessName must be 1 or 2. A missing, non-numeric or out-of-range value gives 1.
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
			if (iTmp > 2 || iTmp < 1) iTmp = 1;
		} catch (Exception e) {
			// In this path sSessNameType is printed again in the iTmp == 1 branch, with the same
			// value.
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
				// If txtSNtype is missing, the outer catch prints the free-text defaults.
				sTst = request.getParameterValues("txtSNtype")[0];
				// The two placeholders match case-insensitively and are printed in canonical case.
				// Any other value is escaped and printed as given.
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
		// hdnComboIndex is required and must parse as an integer. nSysNameIndex is printed after
		// loadSystems, so it follows SysNameArr in the script.
		String sInd =  request.getParameterValues("hdnComboIndex")[0];
		try {
			String sTmp = request.getParameterValues("hdnPrtDefFont")[0];
			out.println("var nDefFontIndex = " + Integer.parseInt(sTmp.trim()) + ";");
		} catch (Exception e) {
			// sDefaultVal must be set before any fallback here runs. Being a servlet field, it is
			// shared by all requests.
			out.println("var nDefFontIndex = " + sDefaultVal.sInitialFont + ";");
		}
		loadSystems(SystemData, out);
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
		// txtPrtMsgQ and txtPrtMsgQLib are required, since these lines have no fallback.
		out.println("var sMessQueue = \"" + jsEscape(request.getParameterValues("txtPrtMsgQ")[0]) + "\";");
		out.println("var sMessQueueLib = \"" + jsEscape(request.getParameterValues("txtPrtMsgQLib")[0]) + "\";");
		try {
			// Browsers submit a checkbox only when it is checked, so presence alone means true and
			// the value is ignored.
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
			// A missing optHostDef defaults to true. When present, only "1" is true.
			out.println("var bHostDef = true;");
		}
		try {
			String sTmp = request.getParameterValues("chkUpdateParam")[0];
			out.println("var bUpdateParam = true;");
		}catch (Exception e) {
			out.println("var bUpdateParam = false;");
		}
		// This redeclares nDefFontIndex as a quoted string. It is printed after the numeric one
		// above, so the page sees this value. hdnPrtDefFont must be present here, because this
		// line has no fallback.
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
		// The submitted value is a label ([1]) and is mapped back to its key ([0]). If no label
		// matches, the raw value is passed on and compared against keys.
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
		// This is the current server time in Date.toString format.
		out.println("HNewCustomDrvDate = \"" + newDate.toString() + "\";");
		loadFonts(out, FontList);
		loadPrinterTypes(out, PrinterTypeList);
		setPageParameters(out, request);
	}
	// Each %-separated token of the address starts with a length digit followed by a type letter (U, G, S or T)
	private void createSessionName(String sAddress, ServletWriter out, String sPadding){
		StringTokenizer st = new StringTokenizer(sAddress, "%");
		int Count = 0, iSum = 0;
		int iRc;
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			Count = Count +1;
			String sSub = str.substring(1,2);
			if (sSub.equalsIgnoreCase("U")) {  //User
				out.println("var icmb" + Count + " = " + 2 + ";");	//for combobox
				sSub = str.substring(0,1);
				try {
					// Only a length digit from 1 to 9 prints stxtN and adds to iSum. A leading '0'
					// prints nothing for stxtN, and a non-digit prints 0.
					if ((Integer.parseInt(sSub)>0) && (Integer.parseInt(sSub)<10)) {
						out.println("var stxt" +  Count + "= " + sSub + ";");	//for text field
						iSum = Integer.parseInt(sSub) + iSum;
					}
				} catch (Exception e) {
					out.println("var stxt" +  Count + "= " + "0" + ";");
				}
				int iPos = str.indexOf("P");
				if (iPos > -1) {
					// Takes everything from the character before the first 'P' up to, but not
					// including, the last character. A value outside 1 to 9 prints no sPos
					// variable.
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
					// For T tokens, the leading digit is the length of the literal text after the
					// letter, so "3Tabc" gives "abc". A non-digit or a length past the end falls
					// back to the text between the letter and the last character.
					sSub = str.substring(2,Integer.parseInt(sSub) + 2);
				} catch (Exception e) {
					sSub = str.substring(2,str.length()-1);
				}
				try {
					// Text of ten or more characters prints no stxt variable for that slot.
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
		// sPadding must parse as an integer. With "10", iD1 is 8, which matches the fixed value in
		// loadGenSessionName.
		out.println("var iD1 =" +String.valueOf(Integer.parseInt(sPadding) - 2 )+ ";");
		if (Count < 3) {

			// Empty slots are filled up to three, so the page always gets icmb1..3, stxt1..3 and
			// sPos1..3. More than three tokens add slots beyond 3.
			for (iRc = (Count + 1); iRc <= 3; iRc++) {
				out.println("var icmb" + iRc + " = " + 0 + ";");
				out.println("var stxt" +  iRc + "= " + "\"" + "\"" + ";");
				out.println("var sPos" +  iRc+ "= \"" +  "\";");
			}
		}
	}

	private static String jsEscape(String s) {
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
	 * Prints the same variable set as createSessionName, with all three slots empty.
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
	private void loadSystems(JTNSystemData SystemData, ServletWriter out) {
		if (SystemData == null) {
			out.println("var SysNameArr = new Array(0);");
		} else {
			Vector vSystems = new Vector();
			vSystems = SystemData.loadSystemsToVector();
			int iRc;
			if (vSystems.size() != 0) {
				// The array is declared with size n but filled at indices 1..n. Index 0 stays
				// unset, and writing index n makes the JavaScript length n+1.
				out.println("var SysNameArr = new Array(" + vSystems.size() + ");");
				iRc = 1;
				try {
					while (true) {
						String sTemp = (String)vSystems.elementAt(iRc - 1);
						out.println("SysNameArr[" + iRc + "]=" + "\"" + sTemp + "\"" + ";");
						if (iRc ==  vSystems.size()) break;
						iRc = iRc + 1;
					}
				} catch (Exception e) {
				}
			} else {
				out.println("var SysNameArr = new Array(0);");
			}
			// nSysNameLim is printed only when SystemData is non-null.
			out.println("var nSysNameLim = " + vSystems.size() + ";");
		}
	}
	private void loadFonts(ServletWriter out, Vector vFontList) {
		loadVectorToArray(out, vFontList, "DefFontArr");
	}
	private void loadPrinterTypes(ServletWriter out, Vector vPrinterIndexList) {
		loadVectorToArray(out, vPrinterIndexList, "PrtTypeArr");
	}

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
					// selectedLang is the 0-based position of the entry whose key matches,
					// case-insensitively. It stays 0 when nothing matches.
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
		out.println("nDrvLangSelect = \"" + selectedLang + "\";");
	}
	/**
	 * Returns the 0-based position of the name, matched case-insensitively, or the default index
	 * when absent. SystemData must be non-null.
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
	
}
