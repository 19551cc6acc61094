package com.fenrelia.servlets;

import com.fenrelia.cfgparams.Cfgparams;
import com.fenrelia.servlets.jtnconfigdata.JTNSessData;
import com.fenrelia.servlets.jtnconfigdata.SessionInfo;
import com.fenrelia.utils.StringUtils;
import java.math.BigDecimal;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ProfileConfServlet extends HttpServlet {
    String sEncoding ="Cp1255";
    SessionInfo sDefaultVal;
    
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
        // A missing parameter makes getParameterValues return null, and the resulting exception
        // selects the default. sDefaultVal must therefore be set before this runs, or the fallback
        // itself throws.
        try    { sdClone.sCancelDynamicNum    = request.getParameterValues("hdnCancelDynamicNum")[0];      }
        catch  (Exception e) { sdClone.sCancelDynamicNum = sDefaultVal.sCancelDynamicNum;                 }
        try    { sdClone.sMessageQueue        = request.getParameterValues("txtPrtMsgQ")[0];              }
        catch  (Exception e) { sdClone.sMessageQueue = sDefaultVal.sMessageQueue;                          }
        try    { sdClone.sCustomObjectVal     = request.getParameterValues("txtCustObj")[0];               }
        catch  (Exception e) { sdClone.sCustomObjectVal = sDefaultVal.sCustomObjectVal;                         }
        try    { sdClone.sCustomLibVal        = request.getParameterValues("txtCustLib")[0];               }
        catch  (Exception e) { sdClone.sCustomLibVal = sDefaultVal.sCustomLibVal;                         }
        // For checkboxes only presence matters, so the submitted value is ignored. An unchecked
        // box sends nothing and becomes "0".
        try    { sTmp                         = request.getParameterValues("chkDefWin")[0]; 
		 	 sdClone.sDefWin             = "1";                               	}
        catch  (Exception e) { sdClone.sDefWin       = "0";                               	}
        try    { sTmp                         = request.getParameterValues("chkAlwaysDefWinPrt")[0]; 
		 	 sdClone.sAlwaysDefWinPrt    = "1";                               }
        catch  (Exception e) { sdClone.sAlwaysDefWinPrt = "0";                               }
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
        // Unlike most fields, a missing printer type falls back to "0" rather than to sDefaultVal.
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
                 // The description is converted from the sEncoding code page, and only when the
                 // parameter is present. The default is used as is.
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
        boolean notFound=true;
	Vector DrvLangList=new Vector ();
	DrvLangList = fillLangList(DrvLangList);
	// Replaces the submitted language with element [0] of the first entry whose element [1]
	// matches it, ignoring case. With no match, the submitted value is kept.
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

        // Always marks the clone as changed.
        sdClone.bSessChanged  = true;
        sdClone.sPadding     = sPadding;

        return sdClone;
    }
    
    /**
     * Always returns two elements, the name and its type. Type "1" is a plain name, "2" and "3"
     * are the user and group markers, and "4" is any other special type. A missing or unreadable
     * choice falls back to a plain name.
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
                 // Only choices 1 and 2 exist, so any other number is treated as 1.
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
                      // If txtSNtype is missing, the outer catch leaves an empty plain name.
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

    private boolean   checkTraceFileName(HttpServletRequest request,JTNSessData SessData) {
        boolean bTraceFile   = true;
        String Tmp="";
        try    { Tmp      = request.getParameterValues("txtTrace")[0];    }
        catch (Exception e) { Tmp = ""; }
        // A missing or empty trace name passes. Only a non-empty name that CheckFileName reports
        // as empty fails.
        if (!Tmp.equals("")){
           if (SessData.CheckFileName(Tmp)=="")
               bTraceFile = false;
           }
        return  bTraceFile;
        
       }
    
    private void setSessNameParameters(ServletWriter out, SessionInfo sInfo, String sPadding){

    int           iSize             	= 0;
    String        sSessNameType1      	= "var sSessNameType  = " ;
    String        sSessNameType2      	= null;
	
    try                  
      { 
	// Types 1 to 4 become script indexes 0 to 3. Anything else, including text that is not a
	// number, is treated as type 0 and written as a full name.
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
	// Only this case builds the name from the special type, so the plain name is left empty.
	case 4: //Generic Name with a special type.
	        createSessionName(sInfo.sSessName, out, sPadding);
		out.println("var sSessName = \"\";");
		break;
	}
    }
    
    /**
     * A case-insensitive search that returns 0 when nothing matches, the same as a match on the
     * first element.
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
     * Returns the element at iPrt, or "" when iPrt is outside the vector.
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
    
    public String setArray(ServletWriter out, String sArray, String [] vals){
        int iRc;
        // Starts at 1 to match getArrayIndex. Values are quoted but not escaped. With only element
        // 0 present, the output is "new Array();".
        for (iRc=1; iRc<vals.length; iRc++)
            sArray = sArray + "'" + vals[iRc] + "', ";
        
        if (sArray.endsWith(", "))
          sArray = sArray.substring(0, sArray.length()-2);
        
        sArray = sArray + ");";
        out.println(sArray);
        return sArray;
        }
    
    public void fillPageArrays(ServletWriter out){
        String sArray = "var PageOrientation = new Array(";
        String [] vals  = (String [])Cfgparams.PageOrientation;
        sArray = setArray(out, sArray, vals);
        
        sArray = "var PageCPIparam = new Array(";
        vals  = (String [])Cfgparams.PageCPIparam;
        sArray = setArray(out, sArray, vals);
        
        sArray = "var PageLPIparam = new Array(";
        vals  = (String [])Cfgparams.PageLPIparam;
        sArray = setArray(out, sArray, vals);
        }
    
    public void setPageParameters(ServletWriter out, SessionInfo sInfo){
        fillPageArrays(out);
        out.println("var nPageOrientIndex =" + getArrayIndex((String [])Cfgparams.PageOrientation, sInfo.sOrientation) + ";");
        out.println("var nPageCPIIndex = " + getArrayIndex((String [])Cfgparams.PageCPIparam, sInfo.sCpi) +";");
        out.println("var nPageLPIIndex = " + getArrayIndex((String [])Cfgparams.PageLPIparam, sInfo.sLpi) +";");
        out.println("var sTopMargin = " + jsNumber(sInfo.sTopMargin) + ";");
        out.println("var sLeftMargin = " + jsNumber(sInfo.sLeftMargin) + ";");
        }
    
    /**
     * Takes the page settings from the request, using sDefaultVal for any that are missing, and
     * writes the same script variables as the SessionInfo overload.
     */
    public void setPageParameters(ServletWriter out, HttpServletRequest request){
        fillPageArrays(out);
        String sTmp="";
        try { sTmp  = request.getParameterValues("cmbPageOrient")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sOrientation; }
        out.println("var nPageOrientIndex =" + getArrayIndex((String [])Cfgparams.PageOrientation, sTmp) + ";");
        
        try { sTmp  = request.getParameterValues("cmbPageCPIparam")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sCpi; }
        out.println("var nPageCPIIndex =" + getArrayIndex((String [])Cfgparams.PageCPIparam, sTmp) + ";");
        
        try { sTmp  = request.getParameterValues("cmbPageLPIparam")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sLpi; }
        out.println("var nPageLPIIndex ="+ getArrayIndex((String [])Cfgparams.PageLPIparam, sTmp) + ";");
        
        try { sTmp  = request.getParameterValues("txtTopMargin")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sTopMargin; }
        out.println("var sTopMargin ="+ jsNumber(sTmp) + ";");
        try { sTmp  = request.getParameterValues("txtLeftMargin")[0];    }
        catch (Exception e) { sTmp = sDefaultVal.sLeftMargin; }
        out.println("var sLeftMargin ="+ jsNumber(sTmp) + ";");
        }

    /**
     * Element 0 of vals is skipped, and a case-insensitive match at position i yields i-1, which
     * lines up with the arrays written by setArray. For example, {x, "A", "B"} with "b" gives "1".
     * No match gives "0", the same as a match on the first entry.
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

    private void loadVectorToArray(ServletWriter out,Vector vList, String sArrayName){
        int iRc; 
        String sTemp;
        // Every element but the last is followed by a comma. Because the elements are strings, a
        // single element gives a one-item array rather than an array of that length. An empty
        // vector writes new Array(0).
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
     * Returns "true" whenever the parameter is present, whatever its value.
     */
    public String setValue(HttpServletRequest request, String sName) {
	    String sTmp="false";
	    try                    { sTmp  = request.getParameterValues(sName)[0];
                                     sTmp  = "true"; }
	    catch  (Exception e) { sTmp = "false"; }
	 return sTmp;
	 }
    /**
     * Passes the trimmed text through only if BigDecimal accepts it, so the script always gets a
     * numeric literal. For example, " 1.5 " gives 1.5, while "abc" or null gives 0.
     */
    private String jsNumber(String sVal) {
        try { String s = sVal.trim(); new BigDecimal(s); return s; }
        catch (Exception e) { return "0"; }
    }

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
