package com.fenrelia.Servers;

import com.fenrelia.JSS.SignOnServer;
import com.fenrelia.blog.BLog;
import com.fenrelia.blog.MessageInfo;
import com.fenrelia.jtn5250.jtnlocales.JTNLocales;
import com.fenrelia.servlets.jtnconfigdata.JTNServersData;
import com.fenrelia.servlets.jtnconfigdata.JTNSystemData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.PasswordInfo;
import com.fenrelia.servlets.jtnconfigdata.SystemInfo;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;
import com.fenrelia.utils.Useful;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ServerSecurityInfo
{
	// Constants for sign in status,
	// return by .bSignIn(...) method
	// and assigned in iRes[0] pOsition of user
	// passed int[]
	public static final int SUCCESS=0;
	public static final int FAIL_USER_NOT_ADMIN=1;
	public static final int FAIL_WRONG_USER=2;
	public static final int FAIL_WRONG_PASSWORD=3;
	public static final int FAIL_PASSWORD_EXPIRED=4;
	public static final int FAIL_PROFILE_WILL_DISABLED_ON_NEXT_FAIL=5;
	public static final int FAIL_USER_DISABLED=6;
	public static final int FAIL_LOGIN_STATION_NOT_ALLOWED=7;
	public static final int FAIL_UNABLE_TO_ACCESS_SYSTEM_FILE=8;
	public static final int FAIL_GENERAL=9;
	
	// Constants for configuration page authorisation
	// access flags set by .bSignIn(...) method
	// and assigned in iRes[1] pOsition of user
	// passed int[]
	public static final int CONFIG_BASIC=0;
	public static final int CONFIG_PASSWORD=1;
	public static final int CONFIG_SESSION=2;
	public static final int CONFIG_CHECK_PASSWORD=4; // only used for users to indicate that user
												 // password will be checked via AS400
	
	// pOsitions in array passed
	public static final int LOGIN_STATE=0;
	public static final int USER_PRIVILIGIS=1;
	public static int RES_LENGTH=2; //Number of fields in resulet array 

	// File names	
	public static final String SECURITY_DATA_FILE_NAME = "secinf.dat";
	
	private static final String LOCALES_CLASS = "com.fenrelia.jtn5250.jtnlocales.EnglishLOC";
	
	public static final String EXP_UNABLE_TO_ACCESS_DATA = "Unable to access security data";
	public static final String ADMIN_USER = "Admin";
	public static final String LOCAL_IP   = "127.0.0.1";
	public static final String LOCAL_HOST   = "localhost";

	private InetAddress inetLocal[];
	
	private boolean bBuffersAvailable = false;
	private ServerSecurityData ssData = null;
	
	public ServerSecurityInfo()
	{
		ssData = new ServerSecurityData();
		bLoadDataFile();
		LoadIPList();
		bBuffersAvailable = true;
	}
	
	public void dispose()
	{
		if (ssData!=null) {
			ssData.dispose();
			ssData = null;
			}
	}
	
	// Collects the addresses of the local host, used to
	// recognize admin sign ons coming from this machine.
	private void LoadIPList()
	{
		ServerSocket ss = null;
		InetAddress inetHost = null;
		
		try
		{
			ss = new ServerSocket(0);
			inetHost = ss.getInetAddress();
			ss.close(); ss=null;
			
			String sLocalHost =InetAddress.getLocalHost().getHostName(); 
			inetLocal = InetAddress.getAllByName( sLocalHost);
		}catch (Exception eIO)
		{
			inetLocal = null;
		}finally
		{
			try
			{
				if (ss != null)  { ss.close();  ss=null; }
			} catch (IOException eIO) {}
		}
		
	}
	
	//***************************************************************
	//	.bSignIn
	//***************************************************************
	//	Purpose: Check if using is allowed to sign on
	//
	//	Parameters:
	//	String, user name 
	//	String, password
	//	String, IP address where connection comes from
	//	boolean, true if request is for administration page
	//	and false if request is for servlets pages.
	//	int[iRes.length], to receive user information
	//	length of passed array should be RES_LENGTH
	//	see description of CONFIG_XXX constants
	//
	//	Return values:
	//	Values stored in iRes[0] pOsition of passed user
	//	array parameter iRes
	//	see description of FAIL_XXX constants
	//	
	//***************************************************************
	public void bSignIn( String sUserName,
								String sPassword,
								String sIP,
								boolean bAdminPage,
								int[] iRes)
	{
		boolean bExist=false, bLocal=false;
		
		if (iRes.length < RES_LENGTH) return;
		iRes[LOGIN_STATE]=SUCCESS;
		
		sUserName = sUserName.trim();
		sPassword = sPassword.trim();
		sIP = sIP.trim();
																			
		// Validating if user password is correct first
		bCheckPassword( sUserName, sPassword, bAdminPage, iRes);
		
		// If user have logined in the server administration page
		// it needs to be checked that user is assigned to admin group
		// and the IP address on wich user sign on is acceptable.
		if (iRes[LOGIN_STATE]==SUCCESS && bAdminPage)
		{
			if (!lock()) {
				iRes[LOGIN_STATE]= FAIL_GENERAL; 
				return;
			}
			
			
			// Checking if admin pages is accessed from local IP address
			if (!Useful.is400_OS() && inetLocal!=null) 
			{
				for(int i=0;i<inetLocal.length && !bLocal;i++)
					bLocal = inetLocal[i].getHostAddress().equalsIgnoreCase( sIP);
			}else
			{
				bLocal = false;
			}
			
			// Remote access: check admin remote permission and allowed IP list
			if (!sIP.equalsIgnoreCase("localhost") && !sIP.equalsIgnoreCase("127.0.0.1") && !bLocal)
			{
				if (sUserName.equalsIgnoreCase(ADMIN_USER) && !ssData.bRemoteAdmin)
						iRes[LOGIN_STATE]= FAIL_LOGIN_STATION_NOT_ALLOWED; 

				if (iRes[LOGIN_STATE]==SUCCESS && ssData.bRestrictIPAccess)
				{
					bExist = false;
					ssData.vAllowIP.trimToSize();
					for (int i=0; i<ssData.vAllowIP.size() && !bExist; i++)
					{
						String s = (String)ssData.vAllowIP.elementAt( i);
						bExist = s.equalsIgnoreCase( sIP);
					}
					if (!bExist) iRes[LOGIN_STATE]= FAIL_LOGIN_STATION_NOT_ALLOWED;
				}
			}
			unlock();
		}
	}
	
	
	private void bCheckPassword(String sUserName, String sPassword, boolean bAdminPage, int[] iRes)
	{
		boolean bExist=false;
		String sFileName = null;
		Properties pUsers = new Properties();
		FileInputStream fis = null;
		
		// Validate if administration page is accessed by admin user;
		if (bAdminPage)
		{
			ssData.vAdminUser.trimToSize();
			for (int i=0; i<ssData.vAdminUser.size() && !bExist; i++)
			{
				String s = (String)ssData.vAdminUser.elementAt( i);
				bExist = s.equalsIgnoreCase( sUserName);
			}
			if (!bExist) iRes[LOGIN_STATE]= FAIL_USER_NOT_ADMIN;
		}
		
		// Load the user profile file
		if (iRes[LOGIN_STATE]==SUCCESS)
		{
			sFileName = MainFunctions.FindFile(new StringBuffer("Users")
				.append(File.separator)
				.append(sUserName)
				.append(".JTN")
				.toString());
		
			try 
			{
				if (!bIsInFolder("Users", sFileName))
				{
					iRes[LOGIN_STATE]= FAIL_WRONG_USER;
				} else
				{
					fis = new FileInputStream(sFileName);
					pUsers.load(fis);
				}
			} catch (Exception e)
			{
				iRes[LOGIN_STATE]= FAIL_WRONG_USER;
			} finally
			{
				try { fis.close(); fis=null; } catch (Exception ein) {}
			}
		}
		
		if (iRes[LOGIN_STATE]==SUCCESS)
		{
			PasswordInfo pInfo = getPasswordInfo( pUsers, iRes);
			if (pInfo.sPermissionSignOn.equals("0"))
				iRes[LOGIN_STATE]= FAIL_USER_DISABLED;
			else if (pInfo.bCheckPassword)
			{
				// 1. Get informtion about host - name and address
				JTNSystemData SystemData = new JTNSystemData("Systems.Jtn");
				if (SystemData.initialize()==2) // systems file not available
				{
					iRes[LOGIN_STATE]= FAIL_UNABLE_TO_ACCESS_SYSTEM_FILE; 
				}else
				{
					StringBuffer sbErrorMessage = new StringBuffer();
					JTNLocales jtnlocale=null;
					try {
						Class c = Class.forName(LOCALES_CLASS);
						jtnlocale = (JTNLocales) c.newInstance();
					} catch (Exception e) {}
					
					// 2. Try check password with AS400 - to check password
					if (!checkPasswordViaAS400( sUserName, sPassword, SystemData, pInfo, jtnlocale, sbErrorMessage))
					{
						if (sbErrorMessage.toString().equalsIgnoreCase(
										new StringBuffer().append(JTNLocales.MSG_ERR_PASSWORD)
											.append( JTNLocales.MSG_ERR_PASSWORDD).toString())
							)
						{
							iRes[LOGIN_STATE]= FAIL_PASSWORD_EXPIRED; // "Password Expired"
						}else if (sbErrorMessage.toString().equalsIgnoreCase(
								new StringBuffer().append(JTNLocales.MSG_ERR_PASSWORD)
									.append( JTNLocales.MSG_ERR_PASSWORDB).toString())
							)
				{
							iRes[LOGIN_STATE]= FAIL_WRONG_PASSWORD; // "Password wrong"
				}else if (sbErrorMessage.toString().equalsIgnoreCase(
							new StringBuffer().append(JTNLocales.MSG_ERR_USER_ID)
								.append( JTNLocales.MSG_ERR_USER_ID2).toString())
						)
				{
					iRes[LOGIN_STATE]= FAIL_USER_DISABLED; // "Profile disabled"
				}else if (sbErrorMessage.toString().equalsIgnoreCase(
						new StringBuffer().append(JTNLocales.MSG_ERR_PASSWORD)
							.append( JTNLocales.MSG_ERR_PASSWORDC).toString())
					)
						{
							iRes[LOGIN_STATE]= FAIL_PROFILE_WILL_DISABLED_ON_NEXT_FAIL; // "Profile will be disabled on next fail"
						}else{
							iRes[LOGIN_STATE]= FAIL_GENERAL; 
						}
					}
				}
			}else if (!sPassword.equalsIgnoreCase(pInfo.sUserPassword))
				iRes[LOGIN_STATE]= FAIL_WRONG_PASSWORD;
				
			// After ok check, collect all fields and
			// store in iRes[USER_PRIVILIGIS] according to
			// definition
			if (iRes[LOGIN_STATE]==SUCCESS)
			{
				iRes[USER_PRIVILIGIS] = 0;
				if (pInfo.sPermissionPass.equalsIgnoreCase("1"))
					iRes[USER_PRIVILIGIS] |= CONFIG_PASSWORD;
				if (pInfo.sPermissionSess.equalsIgnoreCase("1"))
					iRes[USER_PRIVILIGIS] |= CONFIG_SESSION;
				if (pInfo.bCheckPassword)
					iRes[USER_PRIVILIGIS] |= CONFIG_CHECK_PASSWORD;
			}
		}
	}
	
	// Returns true if the file lies below the given folder
	private boolean bIsInFolder(String sFolder, String sFileName) throws IOException
	{
		String sBase = new File(sFolder).getCanonicalPath();
		String sFile = new File(sFileName).getCanonicalPath();
		return sFile.startsWith(sBase + File.separator);
	}
	
	private PasswordInfo getPasswordInfo(Properties pUsers, int[] iRes)
	{
		PasswordInfo pInfo = new PasswordInfo();
		String sTmp;
		JTNUserData UserData = new JTNUserData("Users");
	
		// Process permission to sign on; only 1 or 0 is acceptable;
		sTmp = pUsers.getProperty("PermissionSignOn", "1").trim();
		if (!(sTmp.equals("1") || sTmp.equals("0"))) sTmp = "0";
		pInfo.sPermissionSignOn = sTmp;
		sTmp = pUsers.getProperty("UserStr", "").trim();
		pInfo.sUserPassword = JTNUserData.CodePassword(sTmp);
		
		// Host password; 
		sTmp = pUsers.getProperty("HostPassword", "").trim();
		pInfo.sHostPassword = sTmp;

		// User password change permission; only 1 or 0 is acceptable;
		sTmp = pUsers.getProperty("PermissionPass", "1").trim();
		if (!(sTmp.equals("1") || sTmp.equals("0"))) sTmp = "0";
		pInfo.sPermissionPass = sTmp;

		// User session configuration permission; only 1or 0 is acceptable;
		sTmp = pUsers.getProperty("PermissionSess", "1").trim();
		if (!(sTmp.equals("1") || sTmp.equals("0"))) sTmp = "0";
		pInfo.sPermissionSess = sTmp;

		sTmp = pUsers.getProperty("CheckPassword", "0").trim();
		if (sTmp.equals("1"))
			pInfo.bCheckPassword= true;
		else pInfo.bCheckPassword= false;
	
		UserData = null;
		return pInfo;
	}
	
	// This method will try connect to host by provided
	// user name and password and will determine if they are valid 
	private boolean checkPasswordViaAS400(String sUser, String sPass, JTNSystemData SystemData, PasswordInfo uInfo, JTNLocales jtnlocale, StringBuffer sbErrorMessage)
	{
		boolean bRC=true;
		String sHost = uInfo.sHostPassword;
		SystemInfo sHostInfo = SystemData.getSystemInfo(sHost);
		String sPassword;
		
		// Password case "0" means the host expects upper case passwords
		if (sHostInfo.sPasswordCase.equalsIgnoreCase("0"))
			sPassword = sPass.toUpperCase();
		else sPassword = sPass;
		
		String sProxyIP = (inetLocal != null && inetLocal.length > 0) ? inetLocal[0].getHostAddress() : LOCAL_IP;
		String sproxy_Port = "3000";
		JTNServersData ServersData = new JTNServersData("Servers.Jtn");
		int nRes = ServersData.initialize();
		if (nRes != 2) sproxy_Port = ServersData.sproxy_Port;
		
		BLog bLog = new BLog(false);
		TmpObserver obsTmp = new TmpObserver();
		bLog.connectObserver(obsTmp);
		
		SignOnServer ssServer = new SignOnServer(bLog, sProxyIP, (short) Integer.parseInt(sproxy_Port), sUser, sHost,
				sHostInfo.sSystemAddress, sUser, sPassword, jtnlocale, false, false);
		bRC = bRC && ssServer.setSignOnConversation(sbErrorMessage);
		if (!bRC)
		{
			ssServer.end(sbErrorMessage);
			return bRC;
		}
		bRC = bRC && ssServer.exchangeAttributes(sbErrorMessage);
		bRC = bRC && ssServer.checkUserPass(sUser.toUpperCase(), sPassword, sbErrorMessage);
		ssServer.end(sbErrorMessage);
		ssServer = null;
		return bRC;
	}

	
	public ServerSecurityData getSecurityData()
		throws Exception
	{
		ServerSecurityData newssData = null;
		if (lock())
		{
			newssData = new ServerSecurityData( ssData);
			unlock();
		} else throw new Exception( EXP_UNABLE_TO_ACCESS_DATA);
		return newssData;
	}

	public void setSecurityData(ServerSecurityData SecurityData)
		throws Exception
	{
		if (lock())
			{
			if (ssData!=null) {
				ssData.dispose();
				ssData=null;
			}
			ssData = new ServerSecurityData( SecurityData);
			unlock();
		} else throw new Exception( EXP_UNABLE_TO_ACCESS_DATA);
	}

	// This method will check if all users are presented 
	// in passed user list and if not - they will be removed
	// from security persmission tables
	public void CheckIntegrity( JTNUserData UserData)
		throws Exception
	{
		Vector vUserList;
		int iRc;
		
		vUserList = new Vector();
		
		for (iRc=0; iRc < UserData.getNumUser(); iRc++)
		{
			UserInfo sInfo = UserData.getUserInfo(iRc);
			vUserList.add( sInfo.sUserName);
		}
		
		
		if (lock())
		{
			if (ssData!=null) 
				ssData.CheckIntegrity(vUserList);
			unlock();
		} else throw new Exception( EXP_UNABLE_TO_ACCESS_DATA);
	}

	private synchronized boolean bDataAvailableStat(boolean bStat, boolean bSet)
	{
		if (bSet) bBuffersAvailable = bStat;
		return bBuffersAvailable;

	}
		
	private synchronized boolean lock()
	{
		boolean bRes = false;
		int iDeadLock=0;
		
		while (!(bRes=bDataAvailableStat(false,false)) && iDeadLock<100)
		{
			try {wait(100);} catch (InterruptedException e){ e.printStackTrace();};
			iDeadLock++;
		}
		if (bRes) bDataAvailableStat(false, true);
		return bRes;
	}
	
	private synchronized void unlock()
	{
		bDataAvailableStat(true, true);
		try
			{ notifyAll();
			} catch ( IllegalMonitorStateException imse)		{ imse.printStackTrace();}
	}


	private boolean bLoadDataFile()
	{
		boolean bRes = true;
		File fin = null;
		FileInputStream fis = null;
		GZIPInputStream gzis = null;

		try 
		{
			fin = new File( new StringBuffer(".").append(File.separator).append(SECURITY_DATA_FILE_NAME).toString());
			if (fin.exists())
			{
				fis = new FileInputStream(fin);
				gzis = new GZIPInputStream( fis);
				ssData.bLoadFromFile( gzis);
			}
		} catch (Exception ex) {
			bRes = false;
			ex.printStackTrace();
		} finally
		{
			if (gzis!=null) 
				{try{gzis.close();}catch(Exception eE1){} gzis = null;}
			if (fis!=null) 
				{try{fis.close();}catch(Exception eE1){} fis = null;}
			fin = null;
			}
		
		return bRes;
	}

	// Saves Security Data to the file; false if it could not be written.
	public boolean SaveDataFile()
	{
		boolean bOk = false;
		FileOutputStream fos = null;
		GZIPOutputStream gzos = null;
		
		if (ssData==null) ssData = new ServerSecurityData();
		
		if (lock())
		{
			try
			{
				fos = new FileOutputStream( new StringBuffer(".").append(File.separator).append(SECURITY_DATA_FILE_NAME).toString());
				gzos = new GZIPOutputStream( fos);
				bOk = ssData.bSaveToFile( gzos);
			}catch (Exception ex) { ex.printStackTrace();}
			finally
			{
				if (gzos!=null) 
					{
						try { gzos.flush(); gzos.close();
						}catch (Exception eFos) {bOk = false;}
						gzos=null;
					}
				if (fos!=null) 
					{
						try { fos.flush(); fos.close();
						}catch (Exception eFos) {}
						fos=null;
					}
			}
			unlock();
		}
		return bOk;
	}

	// Prints sign on log messages to the console
	class TmpObserver implements Observer
	{
		public TmpObserver()
		{
		}

		public void update(Observable o, Object arg)
		{
			MessageInfo mes = (MessageInfo) arg;
			System.out.print("\n"+mes.getText());
		}
	}

}
