package com.fenrelia.servlets;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.PersistentData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ProfileConfServlet extends HttpServlet
{
	SessionInfo sDefaultVal;
	String sEncoding = "Cp1255";
	
	/*
	 * Initialises the session data, loads the current PersistentData object and
	 * stores the system data, font list and printer lists in it.
	 * Returns null after reporting an error.
	 */
	private PersistentData initSessData(ServletWriter out, String IDstring, JTNSessData SessData, PersistentData PersDate,
			Vector FontList, Vector PrinterTypeList,Vector PrinterIndexList, JTNSystemData SystemData)
	{
		// On failure, the error is reported to out and null is returned. Callers must check for
		// null before using the result.
		try
		{
			// A result of 2 means the data file could not be opened. Other results go on to load
			// the profile objects.
			int nRes = SessData.initialize();
			if(nRes==2) // couldn't open data from file
			{
				errorProcessing(out, IDstring, false, "errorsessfile");
				return null;
			}
	        PersDate=InitHCurrentObjects(SessData, IDstring);
			// defaults used when a form value is missing
			sDefaultVal = SessData.getDefaultsValus();
			PersDate.setSystemData(SystemData);
			PersDate.setFontList(FontList);
			PersDate.setPrinterTypeList(PrinterTypeList);
			PersDate.setPrinterIndexList(PrinterIndexList);
			return PersDate;
		}
		catch(IOException e) 
		{
			e.printStackTrace(); 
			errorProcessing(out, IDstring, true, "erroralert");
			return null;
		}
	}
	
	/**
	 * Writes the message to the client and the server console, then runs CleanUp(out).
	 */
	private void errorMessage(ServletWriter out)
	{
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
			File baseDir = new File("Profiles");
			File filedel  = new File(baseDir, sProfile + ".JTN");
			String sBasePath = baseDir.getCanonicalPath() + File.separator;
			// Appending the separator makes a sibling such as "Profiles2" fail the prefix test, so
			// a name like "../x" or "..\\x" that resolves outside the Profiles folder is refused.
			if (!filedel.getCanonicalPath().startsWith(sBasePath))
				return false;
			// A profile whose file does not exist still returns true.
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
		for(iRc=1;iRc<=vCmb.size();iRc++)
		{				
		    sTemp = (String)vCmb.elementAt(iRc-1);
			sbox ="txtbox" + String.valueOf(iRc);
			sPosition = "txtPosition" + String.valueOf(iRc);
			if (sTemp.equalsIgnoreCase("Group"))
			{
				try{
					sText = request.getParameterValues(sbox)[0];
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
					// The position is read before anything is appended, so a missing txtPosition
					// field drops the whole user part, not just the position.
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
					// An empty text box still yields "%0T".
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
		return sRes;
	}
	/**
	 * saves all the parameters of current screen to SessionInfo
	 * then save the profile to file
	 */
	private boolean saveProfileProperties(HttpServletRequest request, String sDspType, JTNSessData SessData, 
			SessionInfo sInfo, int iSessNum, Vector PrinterIndexList, String sProfName)
	{
		sInfo.sProfName = sProfName;
		Vector vRet = setSessName(request);
		// Element 0 is the session name and element 1 its type. An empty result stores no name
		// with type "1".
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
			sInfo.sPadding = request.getParameterValues("hdnPadding")[0];
		}catch(Exception e){
			sInfo.sPadding = sDefaultVal.sPadding;
		}
		try{
			sInfo.sCancelDynamicNum = request.getParameterValues("hdnCancelDynamicNum")[0];
		}catch(Exception e){
			sInfo.sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;
		}
		// Display type "0" reads the display form, type "1" the printer form. Any other value
		// stores only the name, padding and dynamic-number fields.
		if (sDspType.equals("0"))
		{  			
			sInfo.sDisplayType = "0";
			try{
				// Only option "2" maps to "1"; any other value maps to "0". A missing option also
				// gives "1".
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
			// Checkbox rule used below: a ticked box is sent, an unticked one is not, so
			// getParameterValues returns null and indexing it throws. The catch supplies the "off"
			// value.
			try{
				// Full morph always follows the Morph Express box.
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
				// Hot spots are always on while Morph Express is on, even when their own box is
				// not ticked.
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
			
			int noOfTextLines = 0; 
		    // A missing or non-numeric noOfLines falls back to 3 lines.
		    try{
			    String sTmp= request.getParameterValues("noOfLines")[0];				    
			    Integer z = new Integer(sTmp);
			    noOfTextLines = z.intValue();
		    }catch(Exception e1){
		    	noOfTextLines = 3;
		    } 
		    // text, line and column each become a comma list with exactly noOfLines entries, empty
		    // where a field is missing. For example, with 2 lines, text1="A" and text2 missing,
		    // the result is "A,," and then "A,". With noOfLines 0 or below the list stays empty
		    // and the trailing-comma substring throws.
		    sInfo.text = "";
		    for(int i=1;i<=noOfTextLines;i++){
			    try{
				    String sTmp= request.getParameterValues("text"+i)[0];
				    sInfo.text = sInfo.text.concat(sTmp + ",");
			    }catch(Exception e3){
			    	sInfo.text = sInfo.text.concat(",");
			    }
		    }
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
			
			// The ruler value comes from rullerOptions only when chkRuller is present. If either
			// one is missing, "0" is stored.
			try{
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
			    sInfo.sTraceFile = SessData.CheckFileName(test);
	    	}catch(Exception e2){
	    	    sInfo.sTraceFile = "";
	    	}
			// Not guarded, so a missing cmbHost throws out of the method and nothing is saved.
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
			// txtPrtMsgQ, txtPrtMsgQLib and hdnPrtDefFont are required in the same way. A missing
			// field throws out of the method.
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
			if (sInfo.sHostDefinitions.equals("0")) 
			{
				try {
					String sTmp = request.getParameterValues("chkHostPrt")[0];
					sInfo.sHostPrintTransform = "1";
				}catch(Exception e){
					sInfo.sHostPrintTransform = "0";
				}
				// Only checked for host definitions "0". A missing or non-numeric hdnPrinterType
				// throws out of the method.
				String sTmp = request.getParameterValues("hdnPrinterType")[0];						
				sTmp = getPrinterTypeIndex(Integer.parseInt(sTmp), PrinterIndexList);
				sInfo.sPrinterType = sTmp;
			}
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
				// The description is decoded using sEncoding (Cp1255).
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
			if(DrvLangList.size() != 0){
				// Entries are String[] pairs matched case-insensitively on [1] and replaced by
				// [0]. The first match wins, and with no match the submitted value is kept as it
				// is.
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
					
			// The previously stored language and name must be compared before they are overwritten
			// below. If they are unchanged, the date posted with the form is kept; otherwise the
			// current time is stored. A null stored value or a missing date field gives the
			// default date.
			try{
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
			
			sInfo.sCustomDrvLang = tmpsCustomDrvLang;
			sInfo.sCustomDrvName = tmpsCustomDrvName;
			sInfo.sAPDDrvName = tmpsAPDDrvName;
		}	
		SessData.setSessInfo(sInfo, iSessNum);
		// bDisp is true for display type "0" and false for "1". Any other type keeps true.
		sInfo.bSessChanged = true;
		boolean bRc=false;
		boolean bDisp = true;
		if (sInfo.sDisplayType.equals("0"))
			bDisp = true;
		else if (sInfo.sDisplayType.equals("1"))
		    bDisp = false;
		bRc = SessData.saveCurrentProfile(sInfo,bDisp);
		return bRc;
	}
}
