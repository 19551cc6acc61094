/*
 * Holds the proxy's access settings: whether IP access is restricted, whether remote admin is
 * allowed, the allowed IP list and the admin user list. bLoadFromFile and bSaveToFile map these to
 * java.util.Properties. Each list is stored as a count key plus one key per index, such as
 * vAllowIP_num=2, vAllowIP_0 and vAllowIP_1. Saving also rewrites each named user's record,
 * granting admin permission to listed admins and removing it from the names in remvdUser.
 * CheckIntegrity drops admins missing from a given user list.
 */
package com.fenrelia.Servers;

import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

//************ ServerSecurityData ***************
// To save/load secrity data to (from) file
//************************************************

public class ServerSecurityData {

	//********Data**********************************
	private static final String PARAM_RESTRICT_IP_ACCESS = "bRestrictIPAccess";
	private static final String PARAM_REMOTE_ADMIN = "bRemoteAdmin";
	private static final String PARAM_ALLOW_IP_NUM = "vAllowIP_num";
	private static final String PARAM_ALLOW_IP_ = "vAllowIP_";
	public static final String PARAM_ADMIN_USER_NUM = "vAdminUser_num";
	public static final String PARAM_ADMIN_USER_ = "vAdminUser_";
	private static final String PARAM_TRUE = "true";
	private static final String PARAM_FALSE = "false";
	
	public boolean bRestrictIPAccess = false;
	public boolean bRemoteAdmin = true;
	public Vector vAllowIP = null;
	public Vector vAdminUser = null;
	/**
	 * Names whose admin permission is set to "0" on the next save.
	 */
	public String[] remvdUser = null; // used temporary
	//************************************************
	// Constructor
	//************************************************
    public ServerSecurityData() {
		bRestrictIPAccess = false;
		bRemoteAdmin = true;
		vAllowIP  = new Vector(10);
		vAdminUser = new Vector(10);
		// A new instance lists "Admin" as the only administrator.
		vAdminUser.add("Admin");
	}
	
	//************************************************
	// Constructor with argument : newData
	//************************************************
    public ServerSecurityData(ServerSecurityData newData) {
		bRestrictIPAccess = newData.bRestrictIPAccess;
		bRemoteAdmin = newData.bRemoteAdmin;

		if(newData.vAdminUser != null) 
		{
			if(vAdminUser != null) {
				vAdminUser.removeAllElements();
				vAdminUser = null;
			}
			// clone gives a new Vector holding the same element references, so later adds or
			// removals leave the source unchanged; a null source list becomes an empty Vector.
			vAdminUser = (Vector) newData.vAdminUser.clone();
		}
		else vAdminUser = new Vector(10);

		if(newData.vAllowIP != null) 
		{
			if(vAllowIP != null) {
				vAllowIP.removeAllElements();
				vAllowIP = null;
			}
			vAllowIP = (Vector) newData.vAllowIP.clone();
		}
		else vAllowIP = new Vector(10);

		// Copied into a new array, and left null when the source's array is null.
		if(newData.remvdUser != null) {
			remvdUser = new String [newData.remvdUser.length];
			for(int i = 0; i < newData.remvdUser.length; i++) remvdUser[i] = newData.remvdUser[i];
		}
	}


//************************************************
// Load security data from InputStream
//************************************************
	public boolean bLoadFromFile(InputStream is){
		boolean	bRes = true;
	    Properties prop = new Properties();
		String sTmp;
		int iCount = 0;

		try{
			prop.load(is); // Load securire data

			// Recover security data
			sTmp = (String) prop.get(PARAM_RESTRICT_IP_ACCESS);
			// This key is required: if it is missing, sTmp is null, the call throws, and the outer
			// catch returns false before either list is read.
			bRestrictIPAccess = sTmp.equalsIgnoreCase(PARAM_TRUE);

			// bRemoteAdmin keeps its current value when its key is absent.
			sTmp = (String) prop.get(PARAM_REMOTE_ADMIN);
			if(sTmp != null)
				bRemoteAdmin = sTmp.equalsIgnoreCase(PARAM_TRUE);

			 // A missing count leaves iCount unchanged, and a non-numeric one sets it to 0.
			 try{
			 // Recover IP address list
				sTmp = (String) prop.get(PARAM_ALLOW_IP_NUM);
				if(sTmp != null)
					iCount = Integer.parseInt(sTmp);
			 }
			 catch(Exception ex){
				iCount = 0;
			 }
			 // The list is replaced only when the count is positive, so a count of 0 keeps the
			 // current list, such as the default "Admin"; indexes with no entry are skipped.
			 if(iCount > 0) vAllowIP.removeAllElements();
			 for(int i = 0; i < iCount; i++){
				String propName = PARAM_ALLOW_IP_ + Integer.toString(i);
				sTmp = (String) prop.get(propName);
				if(sTmp != null) vAllowIP.add(sTmp);
			 }

			 try{
	         // Recover User list
				sTmp = (String) prop.get(PARAM_ADMIN_USER_NUM);
				if(sTmp != null)
					iCount = Integer.parseInt(sTmp);
			 }
			 catch(Exception ex){
				iCount = 0;
			 }
			 if(iCount > 0) vAdminUser.removeAllElements();
			 for(int i = 0; i < iCount; i++){
				String propName = PARAM_ADMIN_USER_ + Integer.toString(i);
				sTmp = (String) prop.get(propName);
				if(sTmp != null) vAdminUser.add(sTmp);
			 }
		}
		catch(Exception ex){
			// Any failure, including one from prop.load, gives false; fields set before the
			// failure keep their new values.
			bRes = false;
		}
		return bRes;
	}

	public boolean bSaveToFile(OutputStream os){
		Properties prop = new Properties();
		if(bRestrictIPAccess)
			prop.put(PARAM_RESTRICT_IP_ACCESS,PARAM_TRUE);
		else
			prop.put(PARAM_RESTRICT_IP_ACCESS,PARAM_FALSE);
		
		if(bRemoteAdmin)
			prop.put(PARAM_REMOTE_ADMIN,PARAM_TRUE);
		else
			prop.put(PARAM_REMOTE_ADMIN,PARAM_FALSE);

		// Save IP address list
		prop.put(PARAM_ALLOW_IP_NUM,String.valueOf(vAllowIP.size()));
		// Keys use 0-based indexes that match the count written above, the same layout
		// bLoadFromFile reads.
		for(int i = 0; i < vAllowIP.size(); i++){
			String propName = PARAM_ALLOW_IP_ + Integer.toString(i);
			prop.put(propName,vAllowIP.elementAt(i));
		}

		// Save User list
		prop.put(PARAM_ADMIN_USER_NUM,String.valueOf(vAdminUser.size()));
		for(int i = 0; i < vAdminUser.size(); i++){
			String propName = PARAM_ADMIN_USER_ + Integer.toString(i);
			String userName = (String)vAdminUser.elementAt(i);
			prop.put(propName,userName);
			// Each saved admin's record gets AdminPermission "1"; after that, each name in
			// remvdUser gets "0", so a name in both lists ends with "0".
			addAdminPermissionToUser(userName, "1");
		}
		for(int i = 0; remvdUser != null && i< remvdUser.length; i++) {
			addAdminPermissionToUser(remvdUser[i],"0");
		}

		try{
			// User records are rewritten before this store, so they stay changed even when the
			// method returns false.
			prop.store(os,"ServerSecurityData");
		}
		catch(Exception ex){
		    ex.printStackTrace();
		    return false;
		}
		return true;
	}

	private void addAdminPermissionToUser(String userName, String per)
	{
		// Reads the user's record and sets the permission both in its field and in its
		// "AdminPermission" property. It then writes the record to Users/<name>.JTN relative to
		// the working directory; on an IOException the stack trace is printed.
		JTNUserData userData = new JTNUserData();
		UserInfo userInfo = null;
		
		try{
			userInfo= userData.readUser(userName);
			userInfo.sHasAdminPermission = per;
			userInfo.pUser.put("AdminPermission",per);
			userData.saveUser("Users" + File.separator + userName + ".JTN",userInfo);
		}
				
		catch(IOException io) { 
					io.printStackTrace();
				}
	}

	//**************************************************
	// Method to clean up user list.
	//**************************************************
    public void CheckIntegrity(Vector vUserList) {
	    //** Check adding users
	    boolean bExist = false;
	    vAdminUser.trimToSize();
	    vUserList.trimToSize();
	    for (int i = 0;i < vAdminUser.size(); i++) {
	        bExist = false;
			int x = 0;
		    // Names are compared ignoring case, so "admin" in vUserList keeps "Admin" in the admin
		    // list.
		    while(x < vUserList.size() && !bExist) {
		        bExist = ((String)vUserList.elementAt(x)).equalsIgnoreCase((String)vAdminUser.elementAt(i));
				++x;
		    }
		    if (!bExist) {  // if select user is not in vUserList - remove it
		        vAdminUser.remove(i);
				// Removal shifts later elements down, so i is decremented and the same slot is
				// checked again. E.g. admins [A,B,C] with users [a,c]: B is removed at i=1, C
				// moves to slot 1 and is checked next, leaving [A,C].
				--i;
				vUserList.trimToSize();
		    }
		}
		vAdminUser.trimToSize();
	}

	/**
	 * Empties both lists and sets both fields to null.
	 */
	public void dispose() {
        if (vAllowIP != null) {
	        vAllowIP.removeAllElements();
			vAllowIP = null;
        }
		if (vAdminUser != null) {
	        vAdminUser.removeAllElements();
			vAdminUser = null;
		}
	}
}
