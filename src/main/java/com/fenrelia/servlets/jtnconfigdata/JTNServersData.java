/*
 * Holds the proxy and HTTP server settings as string fields, starts them at built-in defaults,
 * refreshes them from a properties file and writes them back. The constructor sets the defaults
 * and the file name; initialize or readFile then loads pSys and copies each known key into its
 * field. saveServersFile copies the fields back into that same pSys before storing it. Because
 * pSys keeps every key from the last read, keys with no matching field survive a save.
 */
package com.fenrelia.servlets.jtnconfigdata;

import com.fenrelia.utils.Useful;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

//	Java Telnet System properties read/write methods 
public class JTNServersData extends MainFunctions{

	 public static final String DEFAULT_SYSTEM	= "";	
	 /**
	  * Result codes of initialize: JTN_OK when readFile succeeded, JTN_FILE_ERROR when it returned
	  * false.
	  */
	 public static final int JTN_OK				= 0;
	 public static final int JTN_FILE_ERROR		= 2;
	 
	 public String sproxy_Port;
	 public String sproxy_SSLPort;
	 public String sproxy_LogToFile;
	 public String sproxy_LogToScreen;
	 public String sproxy_LogFileSize;
	 public String sproxy_Debug;
	 public String sproxy_SSLDebug;
	 
	 public String shttp_Port; 
	 public String shttp_SSLPort;
	 public String shttp_SSLCPort;
	 public String sKeep_Alive;
	 public String sReconnectTime;
	 public String sClientTimeout;
	 public String shttp_LogToFile;
	 public String shttp_LogToScreen;
	 public String shttp_LogFileSize;
	 /**
	  * Set only by readFile; the constructor leaves it null.
	  */
	 public String shttp_DiskSpace;
	 public String shttp_Debug;
	 public String sEncoding; 
	 public String sHttpPictureTypes;
	 public String shttp_SSLDebug;
	 
	 public String sFirstRun; 
	 public String sKeyBoardMap;
	 public String sPrinterVer;
	 public String sNoJPCUpdate; 
	 public String sAllowPCLPrinting;
	 public String sHLLAPI;
	 
	 /**
	  * Path used by initialize and saveServersFile; when it is null or empty the save goes to
	  * Servers.Jtn, resolved against the working directory.
	  */
	 public String sFileName;
	 /**
	  * Raw properties from the last read, shared between readFile and saveServersFile, which
	  * overwrites the known keys in it before storing.
	  */
	 Properties pSys;
	 
	// Default constructor
	 public JTNServersData()
	 {
	 	// An empty name makes readFile fail to open a file, so the defaults stay, while saving
	 	// falls back to Servers.Jtn.
	 	this("");
	 }

	// Constructor with File Name
	 public JTNServersData(String sFName)
	 {
	 	pSys = new Properties();
	 	sFileName = sFName;

	 	// Defaults that hold until a read succeeds; readFile uses the same values as fallbacks for
	 	// missing keys.
	 	sproxy_Port = new String("3000");
	 	sproxy_SSLPort = new String("3003");
		sproxy_LogToFile = new String("Yes");
		sproxy_LogToScreen = new String("No");
		sproxy_LogFileSize = new String("50"); 	 
		sproxy_Debug = new String("No"); 
		sproxy_SSLDebug = new String("No"); 
		
		shttp_Port = new String("8086"); 
		shttp_SSLPort = new String("4443"); 
		shttp_SSLCPort = new String("4444"); 
		sKeep_Alive = new String("30");
		sReconnectTime = new String("0");
		sClientTimeout = new String("30");
		shttp_LogToFile = new String("Yes");
		shttp_LogToScreen = new String("No");
		shttp_LogFileSize = new String("50"); 
			
		shttp_Debug = new String("No"); 
		sEncoding = new String("Cp1252");
		sHttpPictureTypes = new String(".jpg");
		shttp_SSLDebug = new String("No");
	
		sFirstRun = new String("No"); 
		sKeyBoardMap = new String("");
		sPrinterVer = new String("4.11");
		sNoJPCUpdate = new String("No");
		sAllowPCLPrinting = new String("No");
		
		sHLLAPI = new String("No");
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

	 // Method reads properties from system file
	 public boolean readFile(String sFName)
	 {
	 	InputStream fis = null;
		try
		{
			// If the file cannot be opened, false is returned before pSys is touched, so every
			// field keeps its current value.
			try {fis = new FileInputStream(sFName);}
			catch (Exception ex)
			{
		 		return (false);
			}
			
			try
			{
				// Clearing first stops keys from an earlier read from mixing with the new file.
				pSys.clear();
				pSys.load(fis);
				fis.close();
			} 
			catch (Exception e) 
			{
		   		return(false);
			}
			finally
			{
				if (fis != null)
				{
					try
					{ fis.close(); }
					catch (IOException ioex) {}
				}
				fis = null;
			}
			
			// Numeric settings are trimmed, parsed and stored back in plain form, e.g. "8087 "
			// becomes "8087" and "abc" falls back to "8086"; the text settings below are kept
			// exactly as read.
			String sTmp = pSys.getProperty("HTTP.Port", "8086"); 
			int iTmp; 
	 	
			try 
			{	iTmp = Integer.parseInt(sTmp.trim());} 
			catch (Exception e) {iTmp = Integer.parseInt("8086");}
			shttp_Port = String.valueOf(iTmp);
			
			sTmp = pSys.getProperty("HTTP.SSLPort", "4443"); 
	 		try 
	 		{	iTmp = Integer.parseInt(sTmp.trim());} 
	 		catch (Exception e) {iTmp = Integer.parseInt("4443");}
	 		shttp_SSLPort = String.valueOf(iTmp);

			sTmp = pSys.getProperty("HTTP.SSLCPort", "4444");
			try 
			{ iTmp = Integer.parseInt(sTmp.trim());} 
			catch (Exception e) {iTmp = Integer.parseInt("4444");}
			shttp_SSLCPort = String.valueOf(iTmp);		

			shttp_LogToFile = pSys.getProperty("HTTP.LogToFile", "Yes"); 
			shttp_LogToScreen = pSys.getProperty("HTTP.LogToScreen", "No"); 	 
			
			sTmp = pSys.getProperty("HTTP.LogFileSize", "50");
			try 
			{	iTmp = Integer.parseInt(sTmp.trim());} 
			catch (Exception e) {iTmp = 50;}
			shttp_LogFileSize = String.valueOf(iTmp);

			// The disk space default depends on the platform check: 95 when Useful.is400_OS() is
			// true, 200 otherwise, and an unparsable value falls back to that same default.
			String sDefaultDiskSpace = "95";

			if (!Useful.is400_OS())
				sDefaultDiskSpace = "200";

			sTmp = pSys.getProperty("HTTP.LogDiskSpace", sDefaultDiskSpace);
			try 
			{	iTmp = Integer.parseInt(sTmp.trim());} 
			catch (Exception e) {iTmp = Integer.parseInt(sDefaultDiskSpace);}
			shttp_DiskSpace = String.valueOf(iTmp);
		
			shttp_Debug = pSys.getProperty("HTTP.Debug", "No"); 
			sEncoding = pSys.getProperty("Encode","Cp1252"); 
			sHttpPictureTypes = pSys.getProperty("ImageTypes", ".jpg"); 
			shttp_SSLDebug = pSys.getProperty("HTTP.SSLDebug", "No"); 

			sTmp = pSys.getProperty("Proxy.Port", "3000");	 	
			try 
			{ iTmp = Integer.parseInt(sTmp.trim());}
			catch (Exception e) {iTmp = Integer.parseInt("3000");}
			sproxy_Port = String.valueOf(iTmp); 	 
			
			sTmp = pSys.getProperty("Proxy.SSLPort", "3003");	 	
			try 
			{ iTmp = Integer.parseInt(sTmp.trim());}
			catch (Exception e) {iTmp = Integer.parseInt("3003");}
			sproxy_SSLPort = String.valueOf(iTmp);
						 		
			sproxy_LogToFile= pSys.getProperty("Proxy.LogToFile", "Yes");
			sproxy_LogToScreen = pSys.getProperty("Proxy.LogToScreen", "No");
			sTmp = pSys.getProperty("Proxy.LogFileSize", "50");
			 		
			try 
			{ iTmp = Integer.parseInt(sTmp.trim());}
			catch (Exception e) {iTmp = Integer.parseInt("50");}
			sproxy_LogFileSize = String.valueOf(iTmp);

			sproxy_Debug = pSys.getProperty("Proxy.Debug", "No"); 
			sproxy_SSLDebug = pSys.getProperty("Proxy.SSLDebug", "No"); 
			 			 			
			// Unlike the ports, these timing values are copied without a numeric check, so a value
			// such as "abc" is kept as is.
			sKeep_Alive = pSys.getProperty("Proxy.KeepAlive", "30"); 			 			 	 	
			sClientTimeout = pSys.getProperty("Proxy.ClientConnTimeout", "30"); 

			
			sReconnectTime = pSys.getProperty("Proxy.ClientReConnTime", "0");
			
			sFirstRun = pSys.getProperty("Proxy.FirstRun", "No"); 		
			
			sKeyBoardMap = pSys.getProperty("Proxy.KeyBoardMap", "");	
			sPrinterVer = pSys.getProperty("Proxy.Printer.Ver", "4.11");
			
			sNoJPCUpdate = pSys.getProperty("NoJPCUpdate", "No"); 
			sAllowPCLPrinting = pSys.getProperty("AllowPCLPrinting", "No");
			
			sHLLAPI = pSys.getProperty("AllowHllAPI", "No"); 
			
		}catch (Exception e)										
		{ return (false); } 
		finally
		{
			if (fis != null)
				{
					try
					{ fis.close(); }
					catch (IOException ioex) {}
				}
			fis = null;
		}
		// True only when the file was opened, loaded and every field assigned.
		return(true);
	}

	// Method write all properties to the settings file (local file Servers.Jtn by default)  
	public boolean saveServersFile()
	{	
		try{
			// Each field goes back under the key readFile reads it from, replacing the loaded
			// value while all other keys in pSys remain.
			pSys.put("HTTP.Port",shttp_Port);
			pSys.put("HTTP.SSLPort",shttp_SSLPort);
			pSys.put("HTTP.SSLCPort",shttp_SSLCPort);
			pSys.put("HTTP.Debug",shttp_Debug);
			pSys.put("Encode",sEncoding);
			pSys.put("ImageTypes",sHttpPictureTypes);
			pSys.put("HTTP.SSLDebug",shttp_SSLDebug);
			pSys.put("HTTP.LogToFile",shttp_LogToFile);
			pSys.put("HTTP.LogToScreen",shttp_LogToScreen);
			pSys.put("HTTP.LogFileSize",shttp_LogFileSize);
			pSys.put("HTTP.LogDiskSpace",shttp_DiskSpace);
			pSys.put("Proxy.Port",sproxy_Port);
			pSys.put("Proxy.SSLPort",sproxy_SSLPort);
			pSys.put("Proxy.Debug",sproxy_Debug);
			pSys.put("Proxy.SSLDebug",sproxy_SSLDebug);
			pSys.put("Proxy.LogToFile",sproxy_LogToFile);
			pSys.put("Proxy.LogToScreen",sproxy_LogToScreen);
			pSys.put("Proxy.LogFileSize",sproxy_LogFileSize);
			pSys.put("Proxy.KeyBoardMap", sKeyBoardMap);	
			pSys.put("Proxy.Printer.Ver", sPrinterVer);	
			pSys.put("Proxy.KeepAlive",sKeep_Alive);
			pSys.put("Proxy.ClientConnTimeout",sClientTimeout);
			pSys.put("Proxy.ClientReConnTime",sReconnectTime);
			pSys.put("Proxy.FirstRun",sFirstRun);
			
			pSys.put("NoJPCUpdate",sNoJPCUpdate);
			pSys.put("AllowPCLPrinting",sAllowPCLPrinting);
			
			pSys.put("AllowHllAPI",sHLLAPI);
		
			// Opening the output truncates the target; if it cannot be opened, the outer
			// IOException handler prints the trace and returns false.
			FileOutputStream os = new FileOutputStream((sFileName != null && sFileName.length() > 0) ? sFileName : "Servers.Jtn");
			try 
			{
				// No comment text is passed to store; a store failure prints the trace, closes the
				// stream and returns false.
				pSys.store(os, null);
			} catch (Exception e)
			{
				e.printStackTrace();
				os.close();
				return false;
			}
			os.close();
			return true;
		}
		catch (IOException io) 
		{
			io.printStackTrace();
			return false;
		}
	}
}
