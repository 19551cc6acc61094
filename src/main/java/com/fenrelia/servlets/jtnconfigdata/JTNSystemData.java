/*
 * Keeps a list of host system entries read from a numbered properties file, plus a language list
 * read from SysLang.jtn, and writes the systems back. readFile empties the list, loads the
 * languages first, then builds one SystemInfo per number 1..SystemCount from keys suffixed "#n",
 * checking addresses, ports and language indexes against the defaults in siDefault. Callers look
 * entries up by position or by case-insensitive name, edit them through setSystemInfo or
 * deleteSystem, and call saveSystemsFile, which writes into the same pSys so unrelated keys are
 * kept. Most lookups loop up to nNumSystem, so it must match the entries in vData.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

// Java Telnet System properties read/write methods 
public class JTNSystemData extends MainFunctions{

	Properties pSys;
	 public String sFileName;
	 public static final String DEFAULT_SYSTEM	= "";	
	 public static final int JTN_OK				= 0;
	 public static final int JTN_FILE_ERROR		= 2;
	 
	 /**
	  * Number of loaded systems and the loop bound for the lookups; readFile sets it from
	  * SystemCount, setSystemInfo raises it on append and deleteSystem resets it to vData.size().
	  */
	 private int nNumSystem;
	 
	 /**
	  * Fallback values for each field a system entry may lack, also used when no real entry
	  * applies.
	  */
	 private SystemInfo siDefault;
	 /**
	  * vData holds SystemInfo entries in file order; vLang and vCodePage run in parallel, so
	  * position i in both belongs to language number i+1.
	  */
	 private Vector vData, vLang, vCodePage;
	 
	 private int nCurrentSystem;
	 
	 private String sDefaultLang;
	 private String sAddress;

// Default constructor
 public JTNSystemData()
 {

	pSys = new Properties();
	nNumSystem = 0;
	nCurrentSystem = 0;
	vData = new Vector(5,5);
	vLang = new Vector(5,5);
	vCodePage = new Vector(5,5);
	 	
	siDefault = new SystemInfo();
	siDefault.sSystemName = DEFAULT_SYSTEM;
	siDefault.sSystemAddress = DEFAULT_SYSTEM;
	siDefault.sLangIndex = DEFAULT_SYSTEM;
	siDefault.sTelnetPort = "23";
	siDefault.sSMPort = "449";
	siDefault.sLicenseStatus = "Not checked";
	
	siDefault.userName = "";
	siDefault.userPass=""; 
	siDefault.sKeepAliveSignal = "0";
	siDefault.sPasswordCase = "0";
	
	// The default entry sits in vData while nNumSystem stays 0, so the lookups skip it until
	// readFile empties the list.
	vData.addElement(siDefault);
 }
 
 
// Constructor with File Name

 public JTNSystemData(String sFName)
 {
	 pSys = new Properties();
 	 sFileName = sFName;
	 nNumSystem = 0;
	 nCurrentSystem = 0;
	 vData = new Vector(5,5);
	 vLang = new Vector(5,5);
	 vCodePage = new Vector(5,5);
	 
	 siDefault = new SystemInfo();
	 siDefault.sSystemName = DEFAULT_SYSTEM;
	 siDefault.sSystemAddress = DEFAULT_SYSTEM;
	 siDefault.sLangIndex = DEFAULT_SYSTEM;
	 siDefault.sTelnetPort = "23";
	 siDefault.sSMPort = "449";
	 // Only this constructor sets sDefault, which readFile uses as the fallback for
	 // SystemDefault#n.
	 siDefault.sDefault = "0";
	 siDefault.sLicenseStatus = "Not checked";
	 siDefault.userName = "";
	 siDefault.userPass=""; 
	 
	 siDefault.sKeepAliveSignal = "0";
	 siDefault.sPasswordCase= "0";
		 
 }

 // Read/Load properties from system file
 public int initialize()
 {
 		boolean bRes = readFile(sFileName);
		if (!bRes)  
	 		return JTN_FILE_ERROR;
		else
			return JTN_OK;
 }


 public Vector GetLangVector()
 {
 	 return vLang;
 }

// Return the numeric code page of the language at the given one-based index,
// taken from its code page entry after the first two characters
  
 public int getCodePage(String sLangInde)
 {
 	 
 	 int iSysLang;
 	 try { iSysLang = Integer.parseInt(sLangInde); } catch (Exception e) { iSysLang = -1; }
  	 // Falls back to 862 when the index is negative or unparsable, out of range, or zero
  	 // (elementAt(-1) throws and is caught), or when the code page text is too short or not
  	 // numeric after its first two characters; e.g. an entry "CP850" yields 850.
  	 int iRet = 862;
  	   	 
	if (iSysLang >= 0)
	{   	 			
		if (vLang.size() >= iSysLang)
     	{				
	 		try
	 		{
	 			String sCp = (String)vCodePage.elementAt(iSysLang-1);
	 			iRet = Integer.parseInt(sCp.substring(2));
	 		} 
	 		catch (Exception e){} 		
	 	}
	}
 	 return iRet;
 }

 public boolean readLangFile()
 {
	InputStream fis = null;
 	Properties pLang = new Properties();

	try
	{
		try
		{
			// The language file name is fixed and relative to the working directory; a missing
			// file returns false before the lists are cleared, so earlier languages stay.
			fis = new FileInputStream( "SysLang.jtn");
		} catch (Exception e)
		{
			throw new Exception( " File not Found, SysLang.jtn");
		}
		pLang.clear();
		try { pLang.load(fis); }
		finally { fis.close(); }
		// Both lists are rebuilt together so their positions stay aligned.
		vLang.removeAllElements();
		vCodePage.removeAllElements();
			
		String sTemp = pLang.getProperty("LangCount", "0");
		int nLangCount;
		try 
	 	{ nLangCount = Integer.parseInt(sTemp.trim());} 
	 	catch (Exception e) {nLangCount = 0;}
	 	
		String sTmpLang, sLang, sCodePage;
		sLang = sCodePage = "";
	 	int iPos;
	 	
	 	for ( int iRc = 0; iRc < nLangCount; iRc++)
	 	{
	 		sTemp = "#"+Integer.toString(iRc+1);
			// A missing Lang#n falls back to the default index, which is empty text, and yields an
			// empty name and code page.
			sTmpLang = pLang.getProperty ("Lang"+sTemp,  siDefault.sLangIndex).trim();
			sCodePage = "";
			sLang = "";
			iPos = sTmpLang. indexOf(",");

			// The value is split at its first comma only when that comma lies past position 1,
			// e.g. "English,CP037" gives "English" and "CP037"; otherwise both parts stay empty
			// but are still added, so later numbers keep their positions.
			if ( iPos > 1)
			{
				sLang = sTmpLang.substring( 0, iPos).trim();
				sCodePage = sTmpLang.substring (iPos+1).trim();
			} 
			vLang.addElement(sLang);
			vCodePage.addElement(sCodePage);		 				
	 	}
		sDefaultLang = pLang.getProperty ("DefaultLang",  ""); 	    			   	
	}catch (Exception e)										
		{ return (false); } 
	return(true);
 }
 
 public boolean deleteAllSystems()
 {
  	try
  	{
  	
	  	if (vData.size() > 0)
  		{
	 		// The default entry is not put back, so vData is left empty.
	 		vData.removeAllElements();
	 		nNumSystem = 0;
	 	}
	 }catch (Exception e)
	 { return false; }
	 return true;
  }
  
 public String getDefaultLanguage()
 {
 	 return sDefaultLang;
 }

 public Properties getSystemProperties()
 {
 	 return pSys;
 }

 // Get the Language that corresponde to the number supplied
 public String SetLangText( int sIndex )
 {
 	 // Returns the trimmed name for a one-based language number, or "English" when the list is
 	 // empty or the number has no entry.
 	 String sLangIndex = "English";
 	 if (vLang.size() != 0)
 	 {
 		for (int iRc = 0; iRc < vLang.size(); iRc ++)
 		{
 			if (iRc == sIndex-1)
 			{
 				sLangIndex = (((String)vLang.elementAt(iRc)).trim());
 				return sLangIndex;
 			}
 		}
 	 }
 	 return sLangIndex;
 }

// Method reads from system file
 public boolean readFile(String sFName)
 
 {
 	// The list is emptied before anything can fail, so a missing system file leaves no systems at
 	// all.
 	if (vData.size() > 0)
 	{
 		vData.removeAllElements();
 		nNumSystem = 0;
 	}
 	
 	// Languages load first because bRes decides below whether LangIndex#n values are kept.
 	boolean bRes = readLangFile();
 	
 	InputStream fis = null;
	try
	{
	try {	fis = new FileInputStream(sFName); }
  	catch (Exception ex)
  	{
  		return (false);
  	}
  	pSys.clear();
  	try { pSys.load(fis); }
  	finally { fis.close(); }
	
	// SystemCount sets how many numbered entries are read; an entry whose keys are absent is still
	// added with all defaults.
	String sTemp = pSys.getProperty("SystemCount", "0");
 	 	 	
	try 
	 	{ nNumSystem = Integer.parseInt(sTemp.trim());} 
	 	catch (Exception e) {nNumSystem = 0;}

	 	int iTmp;
	 	String sTmp, sLanNum;

	 	for (int iRc = 0; iRc < nNumSystem; iRc++)
	 	{
	 		SystemInfo sInfo = new SystemInfo();

	 		sTemp = "#"+Integer.toString(iRc+1);
	 		sInfo.sSystemName = pSys.getProperty ("SystemName"+sTemp,  siDefault.sSystemName).trim();

			String sAddr = pSys.getProperty ("SystemAddress"+sTemp,  siDefault.sSystemAddress).trim();
			
			// Only an address that passes CheckIPAddress is kept; anything else, such as a host
			// name, becomes the empty default.
			sInfo.sSystemAddress = CheckIPAddress( sAddr, siDefault.sSystemAddress);
						
			// SystemDefault is forced to "0" or "1"; any other value becomes "0".
			String sTmp2 =  pSys.getProperty ("SystemDefault"+sTemp,  siDefault.sDefault).trim();
			if( sTmp2.equals("1") || sTmp2.equals("0"))
				sInfo.sDefault = sTmp2;
			else
				sInfo.sDefault = "0";
								
	 		// Ports are trimmed and reparsed; an unparsable value takes the siDefault port.
	 		sTmp = pSys.getProperty ("TelnetPort"+sTemp,   siDefault.sTelnetPort);
	 		try 
	 			{ iTmp = Integer.parseInt(sTmp.trim());} 
	 			catch (Exception e) {iTmp = Integer.parseInt(siDefault.sTelnetPort);}
	 		sInfo.sTelnetPort = String.valueOf(iTmp);

			sTmp = pSys.getProperty ("SMPort"+sTemp,   siDefault.sSMPort);
	 		try 
	 			{ iTmp = Integer.parseInt(sTmp.trim()); } 
	 			catch (Exception e) { iTmp = Integer.parseInt(siDefault.sSMPort); }
	 		sInfo.sSMPort = String.valueOf(iTmp);
			
			// Licence data
			sInfo.sLicenseStatus = pSys.getProperty ("SystemLicenseStatus"+sTemp,   siDefault.sLicenseStatus);
					
			sInfo.userName = pSys.getProperty ("SystemUser"+sTemp, siDefault.userName);
			sInfo.userPass = pSys.getProperty ("SystemUserPass"+sTemp, siDefault.userPass);
			
			sInfo.sKeepAliveSignal = pSys.getProperty ("KAIndex"+ sTemp, siDefault.sKeepAliveSignal);
			sInfo.sPasswordCase	   = pSys.getProperty ("PassCase"+ sTemp, siDefault.sPasswordCase);
	 		
	 		sInfo.sRedErrorCode = pSys.getProperty ("iSeriesErrorCode"+sTemp, "false");	     	
		 	
			sLanNum = pSys.getProperty( "LangIndex"+sTemp,  siDefault.sLangIndex).trim();
			// The language index is kept only when SysLang.jtn loaded with at least one language
			// and the value parses as a non-negative number; it is not checked against the list
			// size.
			if (bRes && (vLang.size() != 0 ))
			{
				try 
				{ 
					int num = Integer.parseInt( sLanNum);
										
					if ( num < 0 )
						sInfo.sLangIndex = siDefault.sLangIndex;
					else
						sInfo.sLangIndex = sLanNum;
				} 
				catch (Exception e) 
				{	sInfo.sLangIndex = siDefault.sLangIndex;} 				
			}
			else 
				sInfo.sLangIndex = siDefault.sLangIndex;
			
			vData.addElement(sInfo);
		}
		vData.trimToSize();
		
	}catch (Exception e)
	{ 
		// Any exception in the loop lands here, leaving the entries added so far in vData and
		// nNumSystem already set to the file's count.
		return (false); 
	} 
	return(true);

 }
  
 public String CheckIPAddress(String sAddress, String sDefault)
 {
 	int iLim = sAddress.length();
 		
	StringBuffer sbAddress = new StringBuffer( sAddress);
	
	for( int iRc = 0; iRc <iLim; iRc++)
	{
		char chtmp = sbAddress.charAt(iRc);
		if( !Character.isDigit(chtmp) && chtmp != '.')
			return sDefault;		
	}	
	
	StringTokenizer st = new StringTokenizer( sAddress, ".");
	if ( st.countTokens() != 4)
		return sDefault;
			
	while ( st.hasMoreTokens())
	{
		String str = st.nextToken();		 	
		 	if (str.length() > 3 || str.length() < 1)
		 		return sDefault;
		 	else
		 	{	
			 	Integer iTmp = new Integer( str);
			 	if( iTmp.intValue() > 255)
			 				 		return sDefault;
		 	}		 		
	 }
		
	return sAddress;
	}
	
	
  // Delete the system at the given one-based index
 public boolean deleteSystem(int nIndex)
 {
 	try
 	{

		// The index is one-based; an out-of-range index throws inside the try and returns false
		// with nothing removed.
		vData.removeElementAt( nIndex-1);
		nNumSystem = vData.size();
		return true;
		
	} catch (Exception e)
		{	return false;	}
 	
 }

  public Vector loadSystemsToVector()
  {
  	Vector vSystems = new Vector();
 		
		try
		{
			// If vData holds fewer entries than nNumSystem, the exception ends the loop and the
			// names gathered so far are returned.
			for( int iRc = 1; iRc <= nNumSystem; iRc++)
			{
				SystemInfo sInfo = (SystemInfo)vData.elementAt( iRc-1);
				String sTemp = (sInfo.sSystemName);
		    	vSystems.addElement(sTemp);
			}				   
						
		} catch( Exception e)
		{
			return vSystems;
		}
		
		return vSystems;
	 }


  public int getNumSystem()
  {
  	 return nNumSystem;  	 
  }


 // Get a copy of the system Info by position Index - zero base
 // If index less than zero, the default values are returned
 // If it is beyond the last system, the first entry is returned
 
 public SystemInfo getSystemInfo(int nPos)
 {  	 
 	SystemInfo sInfo;

 	if( nPos > -1)
 	{
 		if( nNumSystem == 0)
 			sInfo = new SystemInfo(siDefault);
 		else if( nPos+1 > nNumSystem)
 			sInfo = new SystemInfo((SystemInfo)vData.elementAt( 0));
 		else
 			sInfo = new SystemInfo((SystemInfo)vData.elementAt( nPos));
 	}
 	else
 		sInfo = new SystemInfo(siDefault);

  	return sInfo;
 }

 public String getLicenseStatus( String sHostIp) 
 {
 	for(int i = 0; i < nNumSystem; i++) 
 	{
 		SystemInfo sInfo = (SystemInfo)vData.elementAt( i);
 		// Matches the address without regard to case and returns the first hit; the fallback text
 		// equals siDefault's license status.
 		if ( sInfo.sSystemAddress.equalsIgnoreCase(sHostIp))
  			return sInfo.sLicenseStatus;
  	}
  	return "Not checked";
 }

// Check if the host name editted aleady exists in the 
// systems name list
 public boolean checkHosts(String sHost)
 {
 	// Returns true when the name is free and false when it is already taken, compared without
 	// case; an exception also yields false.
 	try
 	{
 		for( int iRc = 1; iRc <= nNumSystem; iRc++)
	 	{
	 		SystemInfo sInfo = (SystemInfo)vData.elementAt( iRc-1);
			String sTemp = sInfo.sSystemName;
			if ( sHost.equalsIgnoreCase(sTemp))
				return false;
	   	}
	   	
  	}catch( Exception e)
 	{
 		return false;
 	}
 	return true;
 }

  // Check if a system name exists and return this SystemInfo if it exists
 public SystemInfo getSystemInfo(String sHost)
 {
 	// Hands back the entry held in vData itself, so changes the caller makes alter the list; null
 	// when no name matches.
 	try
 	{
 		for( int iRc = 1; iRc <= nNumSystem; iRc++)
	 	{
	 		SystemInfo sInfo = (SystemInfo)vData.elementAt( iRc-1);
			String sTemp = sInfo.sSystemName;
			if ( sHost.equalsIgnoreCase(sTemp))
				return sInfo;
	   	}	   	
  	}
  	catch( Exception e)
 	{
 		 return null;
 	}
 	return null;
 }

 /**
  * Opposite sense to checkHosts: true when the name exists, and also true if the scan throws.
  */
 public boolean checkSystem(String sHost)
 {
 	try
 	{
 		for( int iRc = 1; iRc <= nNumSystem; iRc++)
	 	{
	 		SystemInfo sInfo = (SystemInfo)vData.elementAt( iRc-1);
			String sTemp = sInfo.sSystemName;
			if ( sHost.equalsIgnoreCase(sTemp))
				return true;
	   	}	   	
  	}
  	catch( Exception e)
 	{
 		 return true;
 	}
 	return false;
 }

// Write the system Info by position Index - zero base
// Replace the current system or append a new system info
 
 public void setSystemInfo(SystemInfo sInfo, int nPos)
 {
 	// A non-negative position must be below vData's size or Vector throws; a negative position
 	// appends and raises nNumSystem, which saveSystemsFile then writes as SystemCount.
 	if ( nPos > -1)
 	{
 		vData.setElementAt(sInfo, nPos);
 	}
 	else
 	{
 		vData.addElement(sInfo);
 		nNumSystem++;
 	}
 }
 
 // Write all properties and their values to the .Jtn file
 
 public boolean saveSystemsFile()
 {
 	try 
 	{
 		Properties pSystem = getSystemProperties();
 		// Entries are written into pSys with one-based keys; keys for numbers above the new count
 		// stay in pSys from the last read, but SystemCount stops readFile from reading them.
 		pSystem.put("SystemCount", String.valueOf(getNumSystem()));
		for( int iRc = 0; iRc < getNumSystem(); iRc++)
	 	{
	 		SystemInfo sInfo = getSystemInfo(iRc);
	 		String strNum = String.valueOf(iRc +  1);
	 				 		 			
	 		pSystem.put("SystemName#"+strNum, sInfo.sSystemName);
			pSystem.put("SystemAddress#"+strNum, sInfo.sSystemAddress);				
	 		pSystem.put("TelnetPort#"+strNum, sInfo.sTelnetPort);
	 		pSystem.put("SMPort#"+strNum, sInfo.sSMPort);				
	 		pSystem.put("SystemLicenseStatus#"+strNum, sInfo.sLicenseStatus);
	 		
	 		pSystem.put("SystemUser#"+strNum, sInfo.userName);
			pSystem.put("SystemUserPass#"+strNum, sInfo.userPass);			
			
			pSystem.put("KAIndex#"+strNum, sInfo.sKeepAliveSignal);
			pSystem.put("PassCase#"+strNum, sInfo.sPasswordCase);
			
			pSystem.put("LangIndex#"+strNum,sInfo.sLangIndex );
			pSystem.put("SystemDefault#"+strNum, sInfo.sDefault);
	 		
	 		pSystem.put("iSeriesErrorCode#"+strNum, sInfo.sRedErrorCode);	     	
		}
		// Only a null name falls back to Systems.Jtn; a store failure closes the stream and
		// rethrows, so the outer handler prints it and returns false.
		FileOutputStream os = new FileOutputStream(sFileName != null ? sFileName : "Systems.Jtn");
 		try 
 		{
  			pSystem.store(os, null);
  		} catch (Exception e){ os.close(); throw e; }
  			os.close();

	} catch (Exception e)
	{
			e.printStackTrace();
			return false;
	}
	return true;
 }
 
}
