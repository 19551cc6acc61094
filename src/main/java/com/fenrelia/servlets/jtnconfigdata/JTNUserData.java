/*
 * Loads, edits and saves per-user settings kept as Java properties files named with a .JTN suffix,
 * plus one shared CommonSettings.JTN file. readList, which initialize calls, lists a directory and
 * orders the names through alSort. It then loads each file through FindFile and turns its keys
 * into UserInfo fields stored in alData. readUser parses one named user the same way,
 * readUsersFiles loads raw properties only, and readListFromDir fills just alSort. Callers edit
 * entries with getUserInfo, setUserInfo and deleteUser, and check names with checkUsers or
 * checkUsersFromConfigurator. They write back with saveUserIntoFile, which copies the fields into
 * the properties first, or with saveUser, which stores the properties as they stand.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class JTNUserData extends MainFunctions 
{
    /**
     * Returned when a user file cannot be opened or any step of a list read throws; success is the
     * literal 1, so none of the int-returning readers returns 0.
     */
    public static final int JTN_FILE_ERROR		= 2;
	/**
	 * Returned when the path given as the user directory is not an existing directory.
	 */
	public static final int JTN_DIR_ERROR		= 3;
	/**
	 * Set to the number of listed files by the list readers, raised by setUserInfo on add and
	 * resynced to alData.size() by deleteUser; readListFromDir sets it without touching alData, so
	 * it can differ from alData.size().
	 */
	private int nUsersCount = 0;
   /**
    * Directory path given to the one-argument constructor; the no-argument constructor leaves it
    * null, and the readers that use it then fail in new File(null) with a NullPointerException.
    */
   private String sFileName;
   /**
    * UserInfo entries in the order their files were read; positions here are the indexes used by
    * deleteUser, setUserInfo, getUserInfo and getUserIndex.
    */
   private ArrayList alData;
   /**
    * Scratch entry shared by readList and readUsersFiles while each user is built, before it is
    * added to alData.
    */
   private UserInfo sInfo;
   /**
    * Filled by readCommonSettings; saveCommonSettings needs it set first, otherwise its
    * NullPointerException is caught and it returns false.
    */
   public CommonSettings sCommonSettings;
   /**
    * File names gathered from the directory listing through QuickSort; readList and readUsersFiles
    * read the files in this order, and checkUsersFromConfigurator searches it.
    */
   public ArrayList alSort = new ArrayList();	
	
	/**
	 * Only creates the empty list; sFileName stays null, so initialize and the other directory
	 * readers need the one-argument constructor.
	 */
	public JTNUserData() 
	{
      alData = new ArrayList();
	}
	
	/**
	 * sFName is the directory whose filtered listing supplies the user file names.
	 */
	public JTNUserData(String sFName)
	{
		this();	
		sFileName = sFName;
	}
	
	
	/**
	 * Returns the live list, not a copy, so edits made through it change this object without
	 * updating nUsersCount.
	 */
	public ArrayList getVectorUser()
	{
		return alData;
	}
	
	/**
	 * Listed-file count rather than alData.size(); see nUsersCount for when the two differ.
	 */
	public int getNumUser()
	{
		return nUsersCount;
	}
	
	/**
	 * Resets both lists and the count only when alData has entries; with an empty alData it leaves
	 * alSort alone and still returns true.
	 */
	public boolean deleteAllUsers()
	{
		try
		{
			if ( alData.size() > 0 )
			{
				// Empties the old lists in place before replacing them, so a caller still holding
				// the old alData from getVectorUser sees it empty.
				alData.removeAll(alData);
				alSort.removeAll(alSort);
				alData = new ArrayList();
				alSort = new ArrayList();
				Runtime.getRuntime().gc();
				nUsersCount = 0;
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Loads the common settings before the user list, so sCommonSettings is set even if the user
	 * read fails; returns whatever readList returns: 1, 2 or 3.
	 */
	public int initialize() throws IOException 
	{
		int bRes = 1;
		
		//Read Common Settings file and load Common Settings whereas
		//loading user settings
		readCommonSettings();

		bRes = readList(sFileName);
	    return bRes;
	}

	/**
	 * Only rebuilds alSort from the directory; alData is left as it was.
	 */
	public int initializeForList() throws IOException 
	{
		int bRes = 1;

		bRes = readListFromDir(sFileName);
		return bRes;
	}
	
	/**
	 * Loads every listed user file into a UserInfo with only its raw properties filled. Unlike
	 * readList, it sets none of the parsed fields such as the name, password or permissions.
	 */
	public int readUsersFiles() throws IOException
	{
		InputStream fis;
		
		String dir = sFileName;
		ListOfFiles mylist = null;
		File inputFile = new File(dir);
		if (inputFile.isDirectory() == false) 
		{
			return JTN_DIR_ERROR;
		} 
		else 
		{
			JtnFilesFilter fltr = new JtnFilesFilter();
			String[] lstOfFiles = inputFile.list(fltr);
			mylist = new ListOfFiles(lstOfFiles);
		}			
		// Old entries are dropped only when there are some; the count reset here is overwritten by
		// the listing count below.
		if ( alData.size() > 0 )
		{
			alData.removeAll(alData);
			alData = null;
			alData = new ArrayList();
			Runtime.getRuntime().gc();
			nUsersCount = 0;
		}			
		try
		{
			// The count comes from the listing before any file is read, so it reports listed files
			// even if a later file fails to load.
			nUsersCount = mylist.elements();
			String sTemp = "";
			// alSort is not cleared first; it starts empty only if the previous reader left it
			// empty, as this method does at its end.
			mylist.elements();
			while (mylist.hasMoreElements()) 
			{			
				sTemp = (String) mylist.nextElement();
				// Each listed name is handed to QuickSort together with alSort; the loop below
				// reads the files in the order alSort ends up holding them.
				QuickSort(sTemp, alSort);
			}	
			
			String sFileName = "";
			Iterator itFiles = alSort.iterator();

			while ( itFiles.hasNext() )
			{
				sFileName = (String) itFiles.next();
				
				//Read user file 
				try
				{
					// The file is opened through FindFile on "Users" plus the name, not under
					// sFileName, so the listed directory and that path must name the same folder.
					fis = new FileInputStream(FindFile("Users"+File.separator+sFileName));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Returns at the first file that cannot be opened; users read before it stay
					// in alData.
					return JTN_FILE_ERROR;
				}
				sInfo = new UserInfo();
				// pUser is cleared so that the new entry holds only this file's keys.
				sInfo.pUser.clear();
				try
				{
					sInfo.pUser.load(fis);
				}
				finally
				{
					// finally closes the stream even when load throws; that exception then reaches
					// the outer catch, which gives JTN_FILE_ERROR.
					fis.close();
				}
	
				alData.add(sInfo);
		   }
	       alData.trimToSize();	  
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return JTN_FILE_ERROR;
		}	
		// Empties alSort so that the next reader starts from an empty name list; until another
		// read, checkUsersFromConfigurator finds no names and accepts every one.
		alSort = new ArrayList();
		Runtime.getRuntime().gc();
		return 1;
	}
	
	
	
	/**
	 * Removes by position, shifting later entries down by one, and resyncs nUsersCount; an index
	 * outside 0..size-1 throws inside and yields false.
	 */
	public boolean deleteUser(int nIndex)
	{
		try
		{
			alData.remove(nIndex);
			nUsersCount = alData.size();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	
	
    /**
     * Rebuilds alData from every filtered file name in dir, parsing each properties file into the
     * typed UserInfo fields. Returns JTN_DIR_ERROR when dir is not a directory, JTN_FILE_ERROR
     * when a file cannot be opened or anything throws, and 1 otherwise; on an error, users already
     * added stay in alData.
     */
    public int readList(String dir) throws IOException 
	{
		ListOfFiles mylist = null;
		File inputFile = new File(dir);
		if (inputFile.isDirectory() == false) 
		{
			return JTN_DIR_ERROR;
		} 
		else 
		{
			JtnFilesFilter fltr = new JtnFilesFilter();
			String[] lstOfFiles = inputFile.list(fltr);
			mylist = new ListOfFiles(lstOfFiles);
		}
			
		// Old entries and the count are reset only when alData has entries, and a new list object
		// replaces the old one.
		if ( alData.size() > 0 )
		{
			alData.removeAll(alData);
			alData = null;
			alData = new ArrayList();
			Runtime.getRuntime().gc();
			nUsersCount = 0;
		}	
			
		try
		{
			// Counts the listed files, so after an early return the count can exceed the entries
			// in alData.
			nUsersCount = mylist.elements();
			InputStream fis;
			String sTemp = "";
			// Unlike readUsersFiles, this empties alSort first, so names from a previous read are
			// not repeated.
			alSort.clear();
			mylist.elements();
			while (mylist.hasMoreElements()) 
			{			
				sTemp = (String) mylist.nextElement();
				QuickSort(sTemp, alSort);
			}	

			String sFileName = "";
			String sTmp = "";
			
			Iterator itUsers = alSort.iterator();

			while ( itUsers.hasNext() )
			{
				sFileName = (String) itUsers.next();
				//Read user file 
				try
				{
					// Opened through FindFile under "Users", not under dir; the two must refer to
					// the same folder.
					fis = new FileInputStream(FindFile("Users"+File.separator+sFileName));
				}
				catch(Exception e)
				{
					return JTN_FILE_ERROR;
				}
				// A new UserInfo is created for each file; the sInfo field only points at the one
				// being built.
				sInfo = new UserInfo();
				sInfo.pUser.clear();
				try
				{
					sInfo.pUser.load(fis);
				}
				finally
				{
					fis.close();
				}

				sTmp = "";
				//Retrieve user's name
				int iPos = sFileName.toUpperCase().indexOf(".JTN");  
        	    if (iPos >= 1)
                   sTmp = sFileName.substring(0, iPos).trim();
        	    sInfo.sUserName = sTmp;

				//Get Tn User Password
				sTmp = sInfo.pUser.getProperty("UserStr", "").trim();
				// CodePassword maps each character c to (256 - c) mod 256, which is its own
				// inverse, so this call decodes here and the same call encodes in
				// saveUserIntoFile: 65 is stored as 191 and read back as 65.
				sInfo.sUserPassword = CodePassword(sTmp);


				// Get user's full name
				sInfo.sUserFullName = sInfo.pUser.getProperty("UserFullName", "").trim();
  		  		

  	    	
				//Get max sessions
				sTmp = sInfo.pUser.getProperty("MaxSession", "20").trim();
  	    	
				// Only a positive integer is kept, as the trimmed text: "5" stays "5", while "0",
				// "-3" or "abc" all become "20".
				try
				{
					int iTmp = Integer.parseInt(sTmp.trim());
					if ( iTmp > 0 )
						sInfo.sMaxSession = sTmp;
					else
						sInfo.sMaxSession = "20";
				}
				catch (Exception e)
				{
        			sInfo.sMaxSession = "20";
				}
	

				//Get TrnTN trace parameter
				sTmp = sInfo.pUser.getProperty("RecordTNTrace", "0").trim();
				sInfo.sRecordTrace = sTmp;

				//Get autostart all
				sTmp = sInfo.pUser.getProperty("AutoStartAll", "0").trim();
				sInfo.sAutoStartAll = sTmp;

				//Get max trace size
				sTmp = sInfo.pUser.getProperty("TNTraceMaxSize", "32768").trim();
				sInfo.sMaxTraceSize = sTmp;

				//Get checkpassword parameter
				sTmp = sInfo.pUser.getProperty("CheckPassword", "0").trim();
				// Only the exact text "1" turns the check on; "true" or "yes" count as off.
				if ( sTmp.equals("1") )
   				   sInfo.bCheckPassword = true;
				else
   				   sInfo.bCheckPassword = false;

				//Get hostpassword parameter
				sInfo.sHostPassword = sInfo.pUser.getProperty("HostPassword", "").trim();

				//Get Permission For Run\Stop Pass-through Session
				sTmp = sInfo.pUser.getProperty("PermissionPass", "1").trim();
				// These four flags accept only "0" or "1"; anything else, such as "2" or "Y",
				// falls back to "1", not "0".
				if ( sTmp.equals("1") || sTmp.equals("0") )
   				   sInfo.sPermissionPass = sTmp;
				else
   				   sInfo.sPermissionPass = "1";

				//Get Permission For Sessions
				sTmp = sInfo.pUser.getProperty("PermissionSess", "1").trim();
				if ( sTmp.equals("1") || sTmp.equals("0") )
   				   sInfo.sPermissionSess = sTmp;
				else
   				   sInfo.sPermissionSess = "1";
				
				//Get Permission For Sign On
				sTmp = sInfo.pUser.getProperty("PermissionSignOn", "1").trim();
				if ( sTmp.equals("1") || sTmp.equals("0") )
   				   sInfo.sPermissionSignOn = sTmp;
				else
   				   sInfo.sPermissionSignOn = "1";

				//Get Permission For User's  Client Certificate
				sTmp = sInfo.pUser.getProperty("PermissionClientCert", "1").trim();
				if ( sTmp.equals("1") || sTmp.equals("0") )
   				   sInfo.sPermissionClientCert = sTmp;
				else
   				   sInfo.sPermissionClientCert = "1";

				
				
				sInfo.sKeyBoardMap = sInfo.pUser.getProperty("KeyBoardMap", "").trim();

				//Get Groups which current user is included
				sTmp = sInfo.pUser.getProperty("Groups", "").trim();
				sInfo.bUserChanged = false;
				sInfo.vMember = new Vector();
				// Groups, Profiles, AuthIP and AutoRun are comma lists; CreateMembers appends each
				// part to a fresh Vector, so "g1,g2" becomes two entries.
				CreateMembers(sInfo.vMember, sTmp);
				
				
				//Get Profiles which current user is included
				sTmp = sInfo.pUser.getProperty("Profiles", "").trim();
				sInfo.vProfile = new Vector();
				CreateMembers(sInfo.vProfile, sTmp);

        		//Authiorized PCs
				sTmp = sInfo.pUser.getProperty("AuthIP", "").trim();
				sInfo.vAuthIP = new Vector();
				CreateMembers(sInfo.vAuthIP, sTmp);

  		      	//Auto Run Sessions
				sTmp = sInfo.pUser.getProperty("AutoRun", "").trim();
				sInfo.vAutoRun = new Vector();
				CreateMembers(sInfo.vAutoRun, sTmp);
  		  			  		   
  		        //Get Permissions parameters by User
				//Get Permission for Macros
				sTmp = sInfo.pUser.getProperty("PermissionMacros", "1").trim();
				// From here on, setPermissionValue yields "1" only for "1" and "0" for anything
				// else, so a malformed value turns the permission off even where the default is
				// "1".
				sInfo.sPermisMacros = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionExportMacro", "0").trim();
				sInfo.sPermisExportMacro = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionImportMacro", "1").trim();
				sInfo.sPermisImportMacro = setPermissionValue(sTmp);


				//Get Permission for Toolbar
				sTmp = sInfo.pUser.getProperty("PermissionToolbar", "1").trim();
				sInfo.sPermisToolbar = setPermissionValue(sTmp);


				//Get Permission for Color
				sTmp = sInfo.pUser.getProperty("PermissionColor", "1").trim();
				sInfo.sPermisColor = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionExportColor", "0").trim();
				sInfo.sPermisExportColor = setPermissionValue(sTmp);

				
				//Get Permissions for DTF file
				sTmp = sInfo.pUser.getProperty("PermissionDTF", "1").trim();
				sInfo.sPermisDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadNewDTF", "0").trim();
				sInfo.sPermissionUploadNewDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadSysDTF", "0").trim();
				sInfo.sPermissionUploadSysDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadHLocDTF", "0").trim();
				sInfo.sPermissionUploadHLocDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadPcDTF", "1").trim();
				sInfo.sPermissionUploadPcDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadRunDTF", "1").trim();
				sInfo.sPermissionUploadRunDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionDnloadNewDTF", "0").trim();
				sInfo.sPermissionDnloadNewDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionDnloadSysDTF", "0").trim();
				sInfo.sPermissionDnloadSysDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionDnloadHLocDTF", "0").trim();
				sInfo.sPermissionDnloadHLocDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionDnloadPcDTF", "0").trim();
				sInfo.sPermissionDnloadPcDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionDnloadRunDTF", "0").trim();
				sInfo.sPermissionDnloadRunDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionImportDTF", "1").trim();
				sInfo.sPermissionImportDTF = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionExportDTF", "0").trim();
				sInfo.sPermissionExportDTF = setPermissionValue(sTmp);

  			  //Get Permission for PROC list
				sTmp = sInfo.pUser.getProperty("PermissionRunProfList", "0").trim();
				sInfo.sPermissionProfList = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadLib", "0").trim();
				sInfo.sPermissionUploadLib = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadFile", "0").trim();
				sInfo.sPermissionUploadFile = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermissionUploadMbr", "1").trim();
				sInfo.sPermissionUploadMbr = setPermissionValue(sTmp);


				sTmp = sInfo.pUser.getProperty("PermissionGUI", "0").trim();
				sInfo.sPermissionGUI = setPermissionValue(sTmp);

				//Get Permission for Import GUI
				sTmp = sInfo.pUser.getProperty("PermissionImportGUI", "0").trim();
   			    sInfo.sPermisImportGUI = setPermissionValue(sTmp);

				//Get Permission for Export GUI
				sTmp = sInfo.pUser.getProperty("PermissionExportGUI", "0").trim();
				sInfo.sPermisExportGUI = setPermissionValue(sTmp);

				//Get Permission for Change\Use KeyBoards
				sTmp = sInfo.pUser.getProperty("PermissionKeyboard", "0").trim();
				sInfo.sPermisKeyboard = setPermissionValue(sTmp);
	
				//Get Permission for Import Keyboard
				sTmp = sInfo.pUser.getProperty("PermissionImportKeyboard", "0").trim();
				sInfo.sPermisImportKeyboard = setPermissionValue(sTmp);
				
				//Get Permission for Export Keyboard
				sTmp = sInfo.pUser.getProperty("PermissionExportKeyboard", "0").trim();
				sInfo.sPermisExportKeyboard = setPermissionValue(sTmp);
				
   	            //Permission for DTF file
				sTmp = sInfo.pUser.getProperty("PermissionAdminDTF", "2").trim();
				// This permission has three levels: setPermKindValue keeps "1" or "2" and maps
				// anything else to "0", with "2" used when the key is absent.
				sInfo.sPermissionAdminDTF = setPermKindValue(sTmp);

				sTmp = sInfo.pUser.getProperty("WaitForCert", "0").trim();
				sInfo.sWaitToCert = setPermissionValue(sTmp);

				sTmp = sInfo.pUser.getProperty("PermisGlobalMorph", "0").trim();
				// Any value other than "0", a typo included, becomes "1" here, the opposite
				// fallback from setPermissionValue.
				if (sTmp.equalsIgnoreCase("0")) 
					sInfo.sGlobalMorph = sTmp;
				else
        			sInfo.sGlobalMorph = "1";

				sTmp = sInfo.pUser.getProperty("HideToolbar", "0").trim();
				// Must run after the PermissionToolbar read above, because a hidden toolbar forces
				// sPermisToolbar to "0", and that would be overwritten if the order were reversed.
				if (sTmp.equalsIgnoreCase("1")) 
				{
        			sInfo.sHideToolbar = "1";
					sInfo.sPermisToolbar = "0";
				}
				else
        			sInfo.sHideToolbar = "0";
				
				sInfo.nConnectionType = 0;
				// Read without trim, so a value with trailing blanks fails parseInt and leaves 0,
				// as does any non-number; an absent key also leaves 0.
				sTmp = sInfo.pUser.getProperty("ConnType", "");
				if ( !(sTmp.equals("")) )
				{
					try
					{
 	       				int iTmp = Integer.parseInt( sTmp );
 	       		     	sInfo.nConnectionType = iTmp;
					}
					catch(Exception e)
					{
  			   			sInfo.nConnectionType = 0;
					}
				}
	
				//Get PrintTrace
				sTmp = sInfo.pUser.getProperty("PRTTrace", "0").trim();
    		    sInfo.sPrtTrace = sTmp;

				sTmp = sInfo.pUser.getProperty("PRTTraceShowLog", "0").trim();
    		    sInfo.sPrtTraceShowLog = sTmp;

				sTmp = sInfo.pUser.getProperty("PRTTraceType", "32").trim();
				// Stored as a number but held as a title: "8" becomes "Warning" and unknown values
				// become "Severe"; saveUserIntoFile maps the title back.
				sInfo.sPrtTraceType = setPrtTraceTypeTitle(sTmp);

				sTmp = sInfo.pUser.getProperty("PRTTracePath", "").trim();
				// getPrtTracePath removes the first backslash-colon pair from the stored path.
				sInfo.sPrtTracePath = getPrtTracePath(sTmp);

				// Must follow the pUser load: it adds the password history from the UserStrOld#n
				// keys to vUserPasswords.
				sInfo = getPasswordsParameters(sInfo);

				sTmp = sInfo.pUser.getProperty("AdminPermission", "0").trim();
				sInfo.sHasAdminPermission = sTmp;
				
				// The entry is added only after every key is parsed; an exception above skips it
				// and ends the whole read.
				alData.add(sInfo);

		   }

		   // trimToSize only drops the list's spare capacity; its contents are unchanged.
		   alData.trimToSize();
		   
		}
		catch(Exception e)
		{
		  	return JTN_FILE_ERROR;
		}
		
		return 1;
    }


	/**
	 * Joins the trimmed text before and after the first backslash-colon pair: "C\:/logs" gives
	 * "C/logs". If the pair is absent or at position 0, the input is returned unchanged, and only
	 * the first pair is removed.
	 */
	protected String getPrtTracePath(String sPrtTracePath)
	{

        String sTmp = "";
		String sTmp1 = "";
		String sRet = sPrtTracePath;
        int iPos = sPrtTracePath.indexOf( "\\:");
		if (iPos >= 1)
		{
           sTmp = sPrtTracePath.substring(0, iPos).trim();
           sTmp1 = sPrtTracePath.substring(iPos+2).trim();
          
		   sRet = sTmp + sTmp1;
		}
		return sRet;
	}
	
	
	/**
	 * Returns the raw properties of sUser + ".JTN", found through FindFile, or null when the file
	 * cannot be opened or loaded; no field parsing is done.
	 */
	public static Properties getUserProperties(String sUser)
	{
		InputStream fis;
		
		try
		{
			fis = new FileInputStream(FindFile("Users"+File.separator+sUser+".JTN"));
		}
		catch(Exception e)
		{
			return null;
		}
		
		Properties pUser = new Properties();
		try 
		{
		  try
		  {
		    pUser.load(fis);
		  }
		  finally
		  {
		    fis.close();
		  }
		}
		catch(Exception e)
		{
			return null;
		}
		
		return pUser;
	}
	
	/**
	 * Parses one user's file with the same rules as readList and returns the UserInfo without
	 * adding it to alData; returns null if the file cannot be opened or any step throws. ".JTN" is
	 * appended, so sUser is the bare name.
	 */
	public UserInfo readUser(String sUser) throws IOException
	{
		InputStream fis;

  	    // A local that shadows the sInfo field, so this method leaves the field untouched.
  	    UserInfo sInfo = null;		
				
		String sTmp = "";
				
		try
		{
			try
			{
				fis = new FileInputStream(FindFile("Users"+File.separator+sUser+".JTN"));
			}
			catch(Exception e)
			{
				return sInfo;
			}
			sInfo = new UserInfo();
			sInfo.pUser.clear();
			try
			{
				sInfo.pUser.load(fis);
			}
			finally
			{
				fis.close();
			}

			sTmp = sUser;
			//Retrieve user's name
			int iPos = sUser.toUpperCase().indexOf(".JTN");  
   	    	// Since the path adds ".JTN", sUser normally has no suffix and the name stays sUser as
   	    	// given, untrimmed; a sUser holding ".JTN" after its first character is cut there.
   	    	if (iPos >= 1)
               sTmp = sUser.substring(0, iPos).trim();
   	    	sInfo.sUserName = sTmp;

			//Get Tn User Password
			sTmp = sInfo.pUser.getProperty("UserStr", "").trim();
			sInfo.sUserPassword = CodePassword(sTmp);

			// Get user's full name
							
			sInfo.sUserFullName = sInfo.pUser.getProperty("UserFullName", "").trim();
  		  		
			//Get max sessions
			sTmp = sInfo.pUser.getProperty("MaxSession", "20").trim();
  			// Same rule as in readList: only positive integers survive, and anything else becomes
  			// "20".
  			try
			{
				int iTmp = Integer.parseInt(sTmp.trim());
				if ( iTmp > 0 )
					sInfo.sMaxSession = sTmp;
				else
					sInfo.sMaxSession = "20";
			}
			catch (Exception e)
			{
        			sInfo.sMaxSession = "20";
			}


			//Get TrnTN trace parameter
			sTmp = sInfo.pUser.getProperty("RecordTNTrace", "0").trim();
			sInfo.sRecordTrace = sTmp;

			//Get autostart all
			sTmp = sInfo.pUser.getProperty("AutoStartAll", "0").trim();
			sInfo.sAutoStartAll = sTmp;

			//Get max trace size
			sTmp = sInfo.pUser.getProperty("TNTraceMaxSize", "32768").trim();
			sInfo.sMaxTraceSize = sTmp;

			//Get checkpassword parameter
			sTmp = sInfo.pUser.getProperty("CheckPassword", "0").trim();
			if ( sTmp.equals("1") )
   		 		sInfo.bCheckPassword = true;
			else
   		   		sInfo.bCheckPassword = false;

			//Get hostpassword parameter
			sInfo.sHostPassword = sInfo.pUser.getProperty("HostPassword", "").trim();

			//Get Permission For Run\Stop Pass-through Session

			sTmp = sInfo.pUser.getProperty("PermissionPass", "1").trim();
			if ( sTmp.equals("1") || sTmp.equals("0") )
   				sInfo.sPermissionPass = sTmp;
			else
   				sInfo.sPermissionPass = "1";

			//Get Permission For Sessions
			sTmp = sInfo.pUser.getProperty("PermissionSess", "1").trim();
			if ( sTmp.equals("1") || sTmp.equals("0") )
   				sInfo.sPermissionSess = sTmp;
			else
   				sInfo.sPermissionSess = "1";
				
			//Get Permission For Sign On
			sTmp = sInfo.pUser.getProperty("PermissionSignOn", "1").trim();
			if ( sTmp.equals("1") || sTmp.equals("0") )
   					sInfo.sPermissionSignOn = sTmp;
			else
   				sInfo.sPermissionSignOn = "1";

			//Get Permission For User's  Client Certificate
			sTmp = sInfo.pUser.getProperty("PermissionClientCert", "1").trim();
			if ( sTmp.equals("1") || sTmp.equals("0") )
   				sInfo.sPermissionClientCert = sTmp;
			else
   				sInfo.sPermissionClientCert = "1";

				
				
			sInfo.sKeyBoardMap = sInfo.pUser.getProperty("KeyBoardMap", "").trim();

			//Get Groups which current user is included
			sTmp = sInfo.pUser.getProperty("Groups", "").trim();
			sInfo.bUserChanged = false;
			sInfo.vMember = new Vector();
			CreateMembers(sInfo.vMember, sTmp);
				
				
			//Get Profiles which current user is included
			sTmp = sInfo.pUser.getProperty("Profiles", "").trim();
			sInfo.vProfile = new Vector();
			CreateMembers(sInfo.vProfile, sTmp);

        	//Authiorized PCs
			sTmp = sInfo.pUser.getProperty("AuthIP", "").trim();
			sInfo.vAuthIP = new Vector();
			CreateMembers(sInfo.vAuthIP, sTmp);

  		    //Auto Run Sessions
			sTmp = sInfo.pUser.getProperty("AutoRun", "").trim();
			sInfo.vAutoRun = new Vector();
			CreateMembers(sInfo.vAutoRun, sTmp);
  		  			  		   
  		    //Get Permissions parameters by User
			//Get Permission for Macros
			sTmp = sInfo.pUser.getProperty("PermissionMacros", "1").trim();
			sInfo.sPermisMacros = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionExportMacro", "0").trim();
			sInfo.sPermisExportMacro = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionImportMacro", "1").trim();
			sInfo.sPermisImportMacro = setPermissionValue(sTmp);


			//Get Permission for Toolbar
			sTmp = sInfo.pUser.getProperty("PermissionToolbar", "1").trim();
			sInfo.sPermisToolbar = setPermissionValue(sTmp);


			//Get Permission for Color
			sTmp = sInfo.pUser.getProperty("PermissionColor", "1").trim();
			sInfo.sPermisColor = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionExportColor", "0").trim();
			sInfo.sPermisExportColor = setPermissionValue(sTmp);
				
			//Get Permissions for DTF file
			sTmp = sInfo.pUser.getProperty("PermissionDTF", "1").trim();
			sInfo.sPermisDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadNewDTF", "0").trim();
			sInfo.sPermissionUploadNewDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadSysDTF", "0").trim();
			sInfo.sPermissionUploadSysDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadHLocDTF", "0").trim();
			sInfo.sPermissionUploadHLocDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadPcDTF", "1").trim();
			sInfo.sPermissionUploadPcDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadRunDTF", "1").trim();
			sInfo.sPermissionUploadRunDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionDnloadNewDTF", "0").trim();
			sInfo.sPermissionDnloadNewDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionDnloadSysDTF", "0").trim();
			sInfo.sPermissionDnloadSysDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionDnloadHLocDTF", "0").trim();
			sInfo.sPermissionDnloadHLocDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionDnloadPcDTF", "0").trim();
			sInfo.sPermissionDnloadPcDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionDnloadRunDTF", "0").trim();
			sInfo.sPermissionDnloadRunDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionImportDTF", "1").trim();
			sInfo.sPermissionImportDTF = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionExportDTF", "0").trim();
			sInfo.sPermissionExportDTF = setPermissionValue(sTmp);

  			//Get Permission for PROC list
			sTmp = sInfo.pUser.getProperty("PermissionRunProfList", "0").trim();
			sInfo.sPermissionProfList = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadLib", "0").trim();
			sInfo.sPermissionUploadLib = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadFile", "0").trim();
			sInfo.sPermissionUploadFile = setPermissionValue(sTmp);

			sTmp = sInfo.pUser.getProperty("PermissionUploadMbr", "1").trim();
			sInfo.sPermissionUploadMbr = setPermissionValue(sTmp);


			sTmp = sInfo.pUser.getProperty("PermissionGUI", "0").trim();
			sInfo.sPermissionGUI = setPermissionValue(sTmp);

			//Get Permission for Import GUI
			sTmp = sInfo.pUser.getProperty("PermissionImportGUI", "0").trim();
   			sInfo.sPermisImportGUI = setPermissionValue(sTmp);

			//Get Permission for Export GUI
			sTmp = sInfo.pUser.getProperty("PermissionExportGUI", "0").trim();
			sInfo.sPermisExportGUI = setPermissionValue(sTmp);

			//Get Permission for Change\Use KeyBoards
			sTmp = sInfo.pUser.getProperty("PermissionKeyboard", "0").trim();
			sInfo.sPermisKeyboard = setPermissionValue(sTmp);
	
			//Get Permission for Import Keyboard
			sTmp = sInfo.pUser.getProperty("PermissionImportKeyboard", "0").trim();
			sInfo.sPermisImportKeyboard = setPermissionValue(sTmp);
				
			//Get Permission for Export Keyboard
			sTmp = sInfo.pUser.getProperty("PermissionExportKeyboard", "0").trim();
			sInfo.sPermisExportKeyboard = setPermissionValue(sTmp);
				
   	        //Permission for DTF file
			sTmp = sInfo.pUser.getProperty("PermissionAdminDTF", "2").trim();
			sInfo.sPermissionAdminDTF = setPermKindValue(sTmp);

			sTmp = sInfo.pUser.getProperty("WaitForCert", "0").trim();
			sInfo.sWaitToCert = setPermissionValue(sTmp); 


			sTmp = sInfo.pUser.getProperty("PermisGlobalMorph", "0").trim();
			if (sTmp.equalsIgnoreCase("0")) 
				sInfo.sGlobalMorph = sTmp;
			else
        		sInfo.sGlobalMorph = "1";

			sTmp = sInfo.pUser.getProperty("HideToolbar", "0").trim();
			// As in readList, this must follow the toolbar permission read, because hiding the
			// toolbar forces that permission to "0".
			if (sTmp.equalsIgnoreCase("1")) 
			{
        		sInfo.sHideToolbar = sTmp;
				sInfo.sPermisToolbar = "0";
			}
			else
        		sInfo.sHideToolbar = "0";
				
			sInfo.nConnectionType = 0;
			sTmp = sInfo.pUser.getProperty("ConnType", "");
			if ( !(sTmp.equals("")) )
			{
				try
				{
 	       			int iTmp = Integer.parseInt( sTmp );
 	       		    sInfo.nConnectionType = iTmp;
				}
				catch(Exception e)
				{
  			   		sInfo.nConnectionType = 0;
				}
			}
	
			//Get PrintTrace
			sTmp = sInfo.pUser.getProperty("PRTTrace", "0").trim();
    		sInfo.sPrtTrace = sTmp;

			sTmp = sInfo.pUser.getProperty("PRTTraceShowLog", "0").trim();
    		sInfo.sPrtTraceShowLog = sTmp;

			sTmp = sInfo.pUser.getProperty("PRTTraceType", "32").trim();
			sInfo.sPrtTraceType = setPrtTraceTypeTitle(sTmp);

			sTmp = sInfo.pUser.getProperty("PRTTracePath", "").trim();
			sInfo.sPrtTracePath = getPrtTracePath(sTmp);

			// Reads the password history into vUserPasswords; it must follow the pUser load above.
			sInfo = getPasswordsParameters(sInfo);

			sTmp = sInfo.pUser.getProperty("AdminPermission", "0").trim();
			sInfo.sHasAdminPermission = sTmp;
				
			// alData is not changed by this method; the call only trims spare capacity.
			alData.trimToSize();

		}
		catch(Exception e)
		{
		  	e.printStackTrace();
			return null;
		}
		
		return sInfo;
	}
	
	/**
	 * Writes the password history into pUser as PassExpCount plus UserStrOld#1..#n, the reverse of
	 * getPasswordsParameters, storing each value as held without CodePassword. Two entries give
	 * PassExpCount=2, UserStrOld#1 and UserStrOld#2.
	 */
	private UserInfo setPasswordsParameters(UserInfo sUI)
	{
		int iPassNum = sUI.vUserPasswords.size();
		sUI.pUser.put("PassExpCount", String.valueOf(iPassNum) ); 
		for (int iRc = 0; iRc < iPassNum; iRc++)
		{
      		String strNum = "#"+String.valueOf(iRc + 1);
			String sPass = (String )sUI.vUserPasswords.elementAt(iRc);
			sUI.pUser.put("UserStrOld"+strNum, sPass);
		}
		return sUI;
	}
	
	
	/**
	 * Reads PassExpDate and PassExpCount, then appends the non-blank UserStrOld#1..#count values
	 * to vUserPasswords in order; a missing or non-numeric count reads none, so a count of "3"
	 * with #2 empty adds two passwords.
	 */
	private UserInfo getPasswordsParameters(UserInfo sUI)
	{
		sUI.sPassExpDate = sUI.pUser.getProperty("PassExpDate", "");
		
		String sTemp = sUI.pUser.getProperty("PassExpCount", "0");		
		int nNumPass = 0;
		try
		{
			nNumPass = Integer.parseInt(sTemp.trim());
		}
		catch (Exception e)
		{
			nNumPass = 0;
		}
		
		for (int iRc = 0; iRc < nNumPass; iRc++)
		{
			// A char plus a String concatenates, giving "#1", "#2" and so on.
			sTemp = '#'+Integer.toString(iRc+1);
			String sTmpPass = sUI.pUser.getProperty("UserStrOld"+sTemp, "").trim();
			if ( !(sTmpPass.equals("")) ) 
        		sUI.vUserPasswords.add(sTmpPass);
		}
		
		return sUI;
	}

	
	
	/**
	 * Collects only the ordered file names into alSort and sets nUsersCount, leaving alData
	 * untouched; that is enough for checkUsersFromConfigurator.
	 */
	public int readListFromDir(String dir) throws IOException 
	{
		ListOfFiles mylist = null;
		File inputFile = new File(dir);
		if (inputFile.isDirectory() == false) 
		{
			return JTN_DIR_ERROR;
		} 
		else 
		{
			JtnFilesFilter fltr = new JtnFilesFilter();
			String[] lstOfFiles = inputFile.list(fltr);
			mylist = new ListOfFiles(lstOfFiles);
		}
			
		// Old names are dropped only when present, so a repeated call does not duplicate them.
		if ( alSort.size() > 0 )
		{
			alSort.removeAll(alSort);
			alSort = null;
			alSort = new ArrayList();
			Runtime.getRuntime().gc();
			nUsersCount = 0;
		}	
			
		try
		{
			nUsersCount = mylist.elements();
			String sTemp = "";
			mylist.elements();
			while (mylist.hasMoreElements()) 
			{			
				sTemp = (String) mylist.nextElement();
				QuickSort(sTemp, alSort);
			}	
			return 1;
		}
		catch(Exception e)
		{
		  	e.printStackTrace();
			return JTN_FILE_ERROR;
		}
		
	}



	
  /**
   * Appends without clearing vMember first. StringTokenizer skips empty parts and does not trim,
   * so "a,,b" adds "a" and "b", "a, b" adds "a" and " b", and an empty string adds nothing.
   */
  public void CreateMembers(Vector vMember, String sGroups)
  {
  	StringTokenizer st = new StringTokenizer(sGroups,",");  
    while (st.hasMoreTokens()) 
    {
      String str = st.nextToken();
      vMember.addElement(str);
    }
  }


  //index = -1 for add new user
  //index from 0 - for modify user info.
  public void setUserInfo(UserInfo uInfo, int nIndex)
  {
     // Any nIndex of 0 or more replaces that slot and leaves nUsersCount unchanged; an index at or
     // past the size throws IndexOutOfBoundsException to the caller.
     if ( nIndex > -1 )
     {
   	   alData.set(nIndex, uInfo);
     }
     else
     {
     	// Any negative index, not just -1, appends the entry and counts the new user.
     	alData.add(uInfo);
     	nUsersCount++;
     }
  }
  
  /**
   * Returns a new UserInfo built from the stored one by its one-argument constructor, or a blank
   * one for a negative position; a position past the end throws IndexOutOfBoundsException.
   */
  public UserInfo getUserInfo(int nPos)
  {
     UserInfo uInfo;

     if ( nPos > -1 )
     {
  	 	uInfo = new UserInfo( (UserInfo) alData.get(nPos) );
     }
     else
        uInfo = new UserInfo();

  	return uInfo;
  }


//method returns false if a user with this name is already in the internal list,
//otherwise returns true
   public boolean checkUsers(String sUser)
   {
       // Compares against sUserName ignoring case, so "BOB" matches "bob"; any exception, such as
       // a null sUser with a non-empty list, also returns false.
       try
       {
      	  String sTemp;

          Iterator itUsers = alData.iterator();
          while ( itUsers.hasNext() )
          {
             UserInfo uInfo = (UserInfo) itUsers.next();
             sTemp = uInfo.sUserName;
			  if (sUser.equalsIgnoreCase(sTemp))
              {
           	     return false;
              }
          }
          return true;
       }	  
       catch(Exception e)
       {
       	  return false;
       }
               
   }


//method returns false if a user with this name is already in the sorted
//list of user files, otherwise returns true
   public boolean checkUsersFromConfigurator(String sUser)
   {
       try
       {
      	  String sTemp;

          // Searches alSort, so readListFromDir or readList must run first; after readUsersFiles
          // the list is empty and every name passes.
          Iterator itUsers = alSort.iterator();
          while ( itUsers.hasNext() )
          {
             sTemp = (String) itUsers.next();
             // Strips a ".JTN" ending in any case before comparing, so "Bob.jtn" is compared as
             // "Bob".
             if (sTemp.toUpperCase().endsWith(".JTN"))
             {
               sTemp = sTemp.substring(0,sTemp.length() - 4);
             }
			  if (sUser.equalsIgnoreCase(sTemp))
              {
           	     return false;
              }
          }
          return true;
       }	  
       catch(Exception e)
       {
       	  return false;
       }
     }


 
    /**
     * Returns null for null input. Each character keeps only its low eight bits, which become 256
     * minus that value, with 0 staying 0, and the bytes are read back as ISO-8859-1. For
     * characters up to 255, applying it twice returns the input.
     */
    public static String CodePassword(String sPass)
    {
       int nTemp;
       String sRc = "";
       // The arrays are sized before the null check, using 0 for null so that sizing itself cannot
       // throw.
       byte[] btmp = new byte[sPass == null ? 0 : sPass.length()];
       byte[] bData = new byte[sPass == null ? 0 : sPass.length()];
       
       if (sPass == null)
       {
          return null;
       }
              
       int iLim = sPass.length();
       for (int iInd =0; iInd < iLim; iInd++)
       {
          btmp[iInd] = (byte) (sPass.charAt(iInd) );
       }
       
          
       for (int i = 0; i < iLim; i++)
       {
       	  nTemp = btmp[i];
          if (nTemp < 0) 
             nTemp = nTemp + 256;
          nTemp = 256 - nTemp;
          bData[i] = (byte)nTemp;
                         
       }
       
       try
       {
          // "8859_1" is the Java alias for ISO-8859-1; if decoding throws, a message is printed
          // and the empty string is returned.
          sRc = new String(bData, 0, iLim,"8859_1");
       }
       
       catch (Exception e) 
       {
          System.out.println("Error in String 8859_1");
       }
       return sRc;
    }


   //return -1 if user does not find otherwise return its index
   public int getUserIndex(String sUser)
   {
      // Starts at -1 and is raised before each compare, so the first entry reports 0; matching
      // ignores case and the first match wins.
      int iIndex = -1;
      Iterator itUsers = alData.iterator();
     
      while ( itUsers.hasNext() )
      {
         iIndex++;
         UserInfo uInfo = (UserInfo) itUsers.next();
		
		 if (sUser.equalsIgnoreCase(uInfo.sUserName))
         {
	         return iIndex;
         }
     }
     return -1;
               
   }


	/**
	 * Copies every edited field back into pUser, then writes pUser to the file FindFile resolves
	 * for fileName; keys not handled here, such as Host_ entries, are kept because pUser still
	 * holds them. A null field makes Properties.put throw before the file is opened, so the method
	 * returns false with pUser partly updated and the file unchanged.
	 */
	public boolean saveUserIntoFile(String fileName, UserInfo sInfo)
	{
		try
		{
			//Save password
			String sTmpPass = CodePassword(sInfo.sUserPassword);
			sInfo.pUser.put("UserStr", sTmpPass);      
			// When sPassExpDate is empty the key is left alone, so an earlier date already in
			// pUser stays.
			if ( !(sInfo.sPassExpDate.equals("")) ) 
        		sInfo.pUser.put("PassExpDate", sInfo.sPassExpDate);

            
			//Save full user name
			sInfo.pUser.put("UserFullName", sInfo.sUserFullName);

      		//Save max session for user
			sInfo.pUser.put("MaxSession",  sInfo.sMaxSession);
			
			sInfo.pUser.put("AdminPermission", sInfo.sHasAdminPermission);
            
      		//Save Groups for user
			String sTemp = "";
			// Joins with commas for CreateMembers to split again: entries "g1" and "g2" become
			// "g1,g2," and then "g1,g2", while an empty vector writes "".
			if ( sInfo.vMember.size() != 0 )
			{
	    		for ( int iRt = 0; iRt < sInfo.vMember.size(); iRt++ )
				{
					String sGr = (String) sInfo.vMember.elementAt(iRt);
					sTemp = sTemp + sGr + ",";
				}
				if ( sTemp.endsWith(",") )
				{
    	   			sTemp = sTemp.substring(0, sTemp.length() - 1).trim();
				}
			}

			sInfo.pUser.put("Groups", sTemp);
			
			
			//Save Profiles for user
			sTemp = "";
			if ( sInfo.vProfile.size() != 0 )
			{
	    		for ( int iRt = 0; iRt < sInfo.vProfile.size(); iRt++ )
				{
					String sGr = (String) sInfo.vProfile.elementAt(iRt);
					sTemp = sTemp + sGr + ",";
				}
				if ( sTemp.endsWith(",") )
				{
    	   			sTemp = sTemp.substring(0, sTemp.length() - 1).trim();
				}
			}
			sInfo.pUser.put("Profiles", sTemp);


			//Save Authorized PC's for user
			sTemp = "";
			if ( sInfo.vAuthIP.size() != 0 )
			{
	    		for ( int iRt = 0; iRt < sInfo.vAuthIP.size(); iRt++ )
				{
					String sGr = (String) sInfo.vAuthIP.elementAt(iRt);
					sTemp = sTemp + sGr + ",";
				}
				if ( sTemp.endsWith(",") )
				{
    	   			sTemp = sTemp.substring(0, sTemp.length() - 1).trim();
				}
			}
				
			sInfo.pUser.put("AuthIP", sTemp);

			//Save Sessions which must be autorun for user
			sTemp = "";
			if ( sInfo.vAutoRun.size() != 0 )
			{
	    		for ( int iRt = 0; iRt < sInfo.vAutoRun.size(); iRt++ )
				{
					String sGr = (String) sInfo.vAutoRun.elementAt(iRt);
					sTemp = sTemp + sGr + ",";
				}
				if ( sTemp.endsWith(",") )
				{
    	   			sTemp = sTemp.substring(0, sTemp.length() - 1).trim();
				}
			}
				
			sInfo.pUser.put("AutoRun", sTemp);
			

			
            //Save keyboard map for user
			sInfo.pUser.put("KeyBoardMap",  sInfo.sKeyBoardMap);
			
			//Save Hide ToolBar parameter for user
			sInfo.pUser.put("HideToolbar", sInfo.sHideToolbar);
				
			//Save permission"s parameters for user
			
			sInfo.pUser.put("PermisGlobalMorph", sInfo.sGlobalMorph);
				
			sInfo.pUser.put("PermissionAdminDTF", sInfo.sPermissionAdminDTF);

			//Permission For Run\Stop Pass-throug Session
			sInfo.pUser.put("PermissionPass", sInfo.sPermissionPass);

			//Permission For Sessions
            sInfo.pUser.put("PermissionSess", sInfo.sPermissionSess);
                
            //Permission For Sign On
            sInfo.pUser.put("PermissionSignOn", sInfo.sPermissionSignOn);
                
            //Permission For User's Client Certificate
            sInfo.pUser.put("PermissionClientCert", sInfo.sPermissionClientCert);


			//Permission for Macros
			sInfo.pUser.put("PermissionMacros",  sInfo.sPermisMacros);
  
			//Permission for Export Macros
			sInfo.pUser.put("PermissionExportMacro", sInfo.sPermisExportMacro);

			//Permission for Import Macros
			sInfo.pUser.put("PermissionImportMacro", sInfo.sPermisImportMacro);
				
			//Permission for Keyboard
			sInfo.pUser.put("PermissionKeyboard", sInfo.sPermisKeyboard);

			//Permission for Import Keyboard
			sInfo.pUser.put("PermissionImportKeyboard", sInfo.sPermisImportKeyboard);

			//Permission for Export Keyboard
			sInfo.pUser.put("PermissionExportKeyboard", sInfo.sPermisExportKeyboard);

			//Permission for GUI
			sInfo.pUser.put("PermissionGUI", sInfo.sPermissionGUI);

			//Permission for Export GUI
			sInfo.pUser.put("PermissionExportGUI", sInfo.sPermisExportGUI);

			//Permission for Import GUI
			sInfo.pUser.put("PermissionImportGUI", sInfo.sPermisImportGUI);

			//Permission for Color
  			sInfo.pUser.put("PermissionColor", sInfo.sPermisColor);

			//Permission for Export Color
  			sInfo.pUser.put("PermissionExportColor", sInfo.sPermisExportColor);

			//Permission for Toolbar
  			sInfo.pUser.put("PermissionToolbar", sInfo.sPermisToolbar);

			//Permissions for DTF file
  			sInfo.pUser.put("PermissionDTF", sInfo.sPermisDTF);
			
			
			sInfo.pUser.put("PermissionExportDTF", sInfo.sPermissionExportDTF);

			sInfo.pUser.put("PermissionImportDTF", sInfo.sPermissionImportDTF);

			sInfo.pUser.put("PermissionRunProfList", sInfo.sPermissionProfList);

          	sInfo.pUser.put("PermissionDnloadHLocDTF", sInfo.sPermissionDnloadHLocDTF);

          	sInfo.pUser.put("PermissionDnloadNewDTF", sInfo.sPermissionDnloadNewDTF);

          	sInfo.pUser.put("PermissionDnloadPcDTF", sInfo.sPermissionDnloadPcDTF);

          	sInfo.pUser.put("PermissionDnloadRunDTF", sInfo.sPermissionDnloadRunDTF);

          	sInfo.pUser.put("PermissionDnloadSysDTF", sInfo.sPermissionDnloadSysDTF);

          	sInfo.pUser.put("PermissionUploadFile", sInfo.sPermissionUploadFile);

          	sInfo.pUser.put("PermissionUploadHLocDTF", sInfo.sPermissionUploadHLocDTF);

          	sInfo.pUser.put("PermissionUploadLib", sInfo.sPermissionUploadLib);

			sInfo.pUser.put("PermissionUploadMbr", sInfo.sPermissionUploadMbr);

			sInfo.pUser.put("PermissionUploadNewDTF", sInfo.sPermissionUploadNewDTF);

			sInfo.pUser.put("PermissionUploadPcDTF", sInfo.sPermissionUploadPcDTF);
			
			sInfo.pUser.put("PermissionUploadRunDTF", sInfo.sPermissionUploadRunDTF);
			
			sInfo.pUser.put("PermissionUploadSysDTF", sInfo.sPermissionUploadSysDTF);
				
			//Save TnTrace parameter for user
			sInfo.pUser.put("RecordTNTrace", sInfo.sRecordTrace);
				
			sInfo.pUser.put("AutoStartAll", sInfo.sAutoStartAll);
				
			//Save MaximalSize for TNTrace
			sInfo.pUser.put("TNTraceMaxSize", sInfo.sMaxTraceSize);

			//Save PrintTrace parameter for user
			sInfo.pUser.put("PRTTrace", sInfo.sPrtTrace);

			//Save trace type of PrintTrace parameter for user
			sInfo.pUser.put("PRTTraceType", setPrtTraceTypeValue(sInfo.sPrtTraceType) );
		
			//Save Trace show log's name of PrintTrace parameter for user
			sInfo.pUser.put("PRTTraceShowLog", sInfo.sPrtTraceShowLog);
				
			//Save Trace path's of PrintTrace parameter for user
			String sTest = sInfo.setPrtTracePath(sInfo.sPrtTracePath);
		
 			sInfo.pUser.put("PRTTracePath",sTest);
 	        sInfo.pUser.put("WaitForCert", sInfo.sWaitToCert);

			// Written as plain digits, so readList can parse it back.
			sInfo.pUser.put("ConnType", String.valueOf(sInfo.nConnectionType) );
				
			//Save Check Password parameter for user
			if ( sInfo.bCheckPassword )
				sInfo.pUser.put("CheckPassword", "1");
			else
				sInfo.pUser.put("CheckPassword", "0");

			//Save  Host Password parameter for user
			sInfo.pUser.put("HostPassword", sInfo.sHostPassword);
			
			// The stream is closed on a store failure and on success; an exception while opening
			// it goes to the outer catch and yields false.
			FileOutputStream os = new FileOutputStream(FindFile(fileName));
			try 
			{
				sInfo.pUser.store(os,null);
			} 
			catch (Exception e) 
			{
				os.close();
				return false;
			}				
				
			os.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	

	/**
	 * Stores pUser as it stands, without copying the UserInfo fields into it first; it suits
	 * changes made directly to pUser, such as removeHostUserPass.
	 */
	public boolean saveUser(String fileName, UserInfo sInfo)
	{
		try
		{
			FileOutputStream os = new FileOutputStream(FindFile(fileName));
			try 
			{
				sInfo.pUser.store(os,null);
			} 
			catch (Exception e) 
			{
				os.close();
				return false;
			}				
				
			os.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Looks up the "Host_" + host key and gives "" when it is missing.
	 */
	public String getHostUserPass(UserInfo sInfo, String host)
	{
		//Get stored host credentials of user for the given host
		return sInfo.pUser.getProperty("Host_"+host, "").trim();
	}

	/**
	 * "1" gives "1"; everything else, such as "0", "" or "yes", gives "0".
	 */
	private String setPermissionValue(String sTmp)
	{
		String sRet = "0";
		if ( sTmp.equalsIgnoreCase("1") )
			sRet = "1";
		return sRet;
	}
			
	/**
	 * Like setPermissionValue with a third level: "1" and "2" are kept, and anything else gives
	 * "0".
	 */
	private String setPermKindValue(String sTmp)
	{
		String sRet = "0";
		if ( sTmp.equalsIgnoreCase("1") )
			sRet = "1";
		if ( sTmp.equalsIgnoreCase("2") )
			sRet = "2";

		return sRet;
	}
	
	/**
	 * Removes the key only in memory; the change reaches disk with the next saveUser or
	 * saveUserIntoFile.
	 */
	public void removeHostUserPass(UserInfo sInfo, String host)
	{
		sInfo.pUser.remove("Host_"+host);
	}

	/**
	 * Maps the stored values 1, 2, 4, 8, 16 and 32 to titles; any other text, "" included, gives
	 * "Severe", the same as 32.
	 */
	private String setPrtTraceTypeTitle(String sTmp)
	{
		String sRet = "Severe";
		if ( sTmp.equalsIgnoreCase("1") )
			sRet = "Function";
		else
		if ( sTmp.equalsIgnoreCase("2") )
			sRet = "Debug";
		else
		if ( sTmp.equalsIgnoreCase("4") )
			sRet = "Information";
		else
		if ( sTmp.equalsIgnoreCase("8") )
			sRet = "Warning";
		else
		if ( sTmp.equalsIgnoreCase("16") )
			sRet = "Error";
		else
		if ( sTmp.equalsIgnoreCase("32") )
			sRet = "Severe";

		return sRet;
	}

	/**
	 * Reverse of setPrtTraceTypeTitle, matching titles ignoring case: "warning" becomes "8", and
	 * unknown titles give "32".
	 */
	private String setPrtTraceTypeValue(String sTmp)
	{
		String sRet = "32";
		if ( sTmp.equalsIgnoreCase("Function") )
			sRet = "1";
		else
		if ( sTmp.equalsIgnoreCase("Debug") )
			sRet = "2";
		else
		if ( sTmp.equalsIgnoreCase("Information") )
			sRet = "4";
		else
		if ( sTmp.equalsIgnoreCase("Warning") )
			sRet = "8";
		else
		if ( sTmp.equalsIgnoreCase("Error") )
			sRet = "16";
		else
		if ( sTmp.equalsIgnoreCase("Severe") )
			sRet = "32";

		return sRet;
	}



	/**
	 * Reads CommonSettings.JTN from the working directory, not through FindFile, and replaces
	 * sCommonSettings on every call. A missing file, or any failure while loading, leaves a fresh
	 * CommonSettings with its own defaults instead of throwing.
	 */
	public CommonSettings readCommonSettings() throws IOException
	{
		InputStream fis;

		String sTmp = "";
		
		try
		{
			try
			{
				fis = new FileInputStream("CommonSettings.JTN");
			}
			catch(Exception e)
			{
				sCommonSettings = new CommonSettings();
				return sCommonSettings;
			}
			sCommonSettings = new CommonSettings();
			sCommonSettings.pSettings.clear();
			try
			{
				sCommonSettings.pSettings.load(fis);
			}
			finally
			{
				fis.close();
			}

			//Get Check password experied parameter
			sTmp = sCommonSettings.pSettings.getProperty("sCheckPassExp", "0").trim();
			// Only "1" turns the expiry check on.
			if ( sTmp.equals("1") )
   				sCommonSettings.bCheckPassExp = true;
			else
   				sCommonSettings.bCheckPassExp = false;

			//Get password expiration interval
			sTmp = sCommonSettings.pSettings.getProperty("sPassExpInt", "90").trim();

			try
			{
				// The numeric settings keep only positive integers, as trimmed text, and otherwise
				// take their fallback: "0" or "x" gives "90" here, "3" for sMinPassLength and "14"
				// for sNumDaysNotice.
				int iTmp = Integer.parseInt(sTmp.trim());
				if ( iTmp > 0 )
					sCommonSettings.sPassExpInt = sTmp;
				else
					sCommonSettings.sPassExpInt = "90";
			}
			catch (Exception e)
			{
        			sCommonSettings.sPassExpInt = "90";
			}

			
			//Get minimal password length
 
			sTmp = sCommonSettings.pSettings.getProperty("sMinPassLength", "3").trim();
			try
			{
				int iTmp = Integer.parseInt(sTmp.trim());
				if ( iTmp > 0 )
					sCommonSettings.sMinPassLength = sTmp;
				else
					sCommonSettings.sMinPassLength = "3";
			}
			catch (Exception e)
			{
        			sCommonSettings.sMinPassLength = "3";
			}

			//Get number of password generations
			sTmp = sCommonSettings.pSettings.getProperty("sPassGenNum", "0").trim();
			try
			{
				int iTmp = Integer.parseInt(sTmp.trim());
				// The fallback for sPassGenNum is "0" itself, so zero is kept and only negatives
				// or non-numbers are replaced.
				if ( iTmp > 0 )
					sCommonSettings.sPassGenNum = sTmp;
				else
					sCommonSettings.sPassGenNum = "0";
			}
			catch (Exception e)
			{
        			sCommonSettings.sPassGenNum = "0";
			}

			//Get parameter for Number of days for warn user to chane password
			sTmp = sCommonSettings.pSettings.getProperty("sNumDaysNotice", "14").trim();
			try
			{
				int iTmp = Integer.parseInt(sTmp.trim());
				if ( iTmp > 0 )
					sCommonSettings.sNumDaysNotice = sTmp;
				else
					sCommonSettings.sNumDaysNotice = "14";
			}
			catch (Exception e)
			{
        		sCommonSettings.sNumDaysNotice = "14";
			}
		}
		catch(Exception e)
		{
			// Discards any values parsed before the failure.
			sCommonSettings = new CommonSettings();
		 
		}
		return sCommonSettings;
	}
			
	/**
	 * Needs sCommonSettings from readCommonSettings or initialize. Writes the five settings back
	 * into pSettings, keeping other keys, stores them in CommonSettings.JTN in the working
	 * directory, and returns false on any failure.
	 */
	public boolean saveCommonSettings()
	{
		try
		{
			sCommonSettings.pSettings.put("sMinPassLength", sCommonSettings.sMinPassLength);
      		sCommonSettings.pSettings.put("sNumDaysNotice",  sCommonSettings.sNumDaysNotice);
			sCommonSettings.pSettings.put("sPassExpInt", sCommonSettings.sPassExpInt);
			sCommonSettings.pSettings.put("sPassGenNum", sCommonSettings.sPassGenNum);

			// The flag is written as "1" or "0", and "1" is the only value readCommonSettings
			// treats as set.
			if ( sCommonSettings.bCheckPassExp  )
				sCommonSettings.pSettings.put("sCheckPassExp", "1");
			else
				sCommonSettings.pSettings.put("sCheckPassExp", "0");
			
			FileOutputStream os = new FileOutputStream( "CommonSettings.JTN" );
			try 
			{
				sCommonSettings.pSettings.store(os, null );
			} 
			catch (Exception e) 
			{
				os.close();
				return false;
			}				
				
			os.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	

	
}
