package com.fenrelia.Servers;

import java.util.Arrays;
import java.util.Vector;

public class Licuserlst {

	public static final int OK = 0;
	public static final int NO_MORE_USERS = 1;
	public static final int NO_MORE_SESSIONS = 2;
	public static final int FAIL = 3;
	public static final int OTHER_USER_SESSIONS = 4;
	
		
	int [][] Vsession;
	String[] VusersName;
	Vector Vusers;
	int UserNum=0;
	int UserCapacity;	
	
	int [] iMaxUseresModule = new int[3];
	public Licuserlst(int [] iMax) {

	for(int i=0;i<3;i++) {
		iMaxUseresModule[i] = iMax[i];
	}
	
	for(int i=0;i<3;i++) {
		if((iMax[i] != 789) && (iMax[i] < 100001))
			UserNum += iMax[i];
		else {
			int val = Math.max(UserNum,iMax[i]);
			UserNum = val;
		}
	}
	Vusers = new Vector(UserNum);
	VusersName = new String[UserNum];
	Vsession = new int[UserNum][3];
	UserCapacity=0;
	}
	
	public synchronized int handleUser(int iOpCode, String IP_PC, int iMaxSess, String sUserName, int iModuleIndex) {
		
		switch(iOpCode) {
		case 0:
			return AddUser(IP_PC, iMaxSess, sUserName, iModuleIndex);
		case 1:
			return removeUser(IP_PC,iModuleIndex);
			
		}
		return 0;	
		
	}
	
	private int AddUser(String IP_PC, int iMaxSess, String sUserName,int iModuleIndex) {

		//Assume that the user is not the has same IP and same name
		int iThisUser = -1;
		int iNumOfSessions=0;
		int AddRc = OK;
		int iCount=0;
		int i;
		int iaModulesCounter[] = new int[3];
		for(i=0; i<3; i++)
			iaModulesCounter[i] = 0;
		
		String IPString = new String(IP_PC);
		//check if the session is in the list.
		
	    //this part of the code is used when a new session starts.
	    // a clean up is made to free inactive users in other modules
	    
		for(int IndexNum=0;(IndexNum<Vusers.size()); IndexNum++) {
			boolean bCleanUser = true;
			for(i=0; i<3; i++) {
				if(Vsession[IndexNum][i]>0) {
					bCleanUser=false;
					iaModulesCounter[i]++;
				}
			}
			if(bCleanUser) {
				System.out.println(VusersName[IndexNum]+" has no active sessions");
				AddRc = removeUser((String)Vusers.elementAt(IndexNum),iModuleIndex);
				if(AddRc != OK)
					return AddRc;				
			}
			else if(((String)Vusers.elementAt(IndexNum)).equals(IPString))
						iThisUser = IndexNum;
			
		}
		
		if(iThisUser<0) {
				  	if(iaModulesCounter[iModuleIndex] >= iMaxUseresModule[iModuleIndex]) {
						//User does not exists and we have no more room for new session
				  		AddRc = NO_MORE_USERS;
				  		return AddRc;
				  	}
		}
		else {
				if((iaModulesCounter[iModuleIndex] >= iMaxUseresModule[iModuleIndex]) &&
					(Vsession[iThisUser][iModuleIndex] <= 0)) {
					//User has no session in this module and we have no more room for new session
					AddRc = NO_MORE_USERS;
					return AddRc;
				}
		}
		
		if((iThisUser>=0)&&(VusersName[iThisUser] != null)&&(!VusersName[iThisUser].equalsIgnoreCase(sUserName))&&
			(!sUserName.equals("USER_UNKNOWN"))) {
			//trying to register on existing Id with different name.
			AddRc = OTHER_USER_SESSIONS;// this user is different.
			return AddRc;
		}
		
		if(iThisUser < 0) {
			iThisUser = Vusers.size();
		}
			
		//checking the user names array for this user name
		for(;(iCount<UserNum&& VusersName[iCount]!=null); iCount++)
		if(VusersName[iCount].equalsIgnoreCase(sUserName)) {
			for(i=0; i<3; i++)
				iNumOfSessions += Vsession[iCount][i];
		}
		if(iMaxSess>iNumOfSessions) {
			if(iThisUser == Vusers.size()) {
				Vusers.addElement(IPString);
				for(i=0; i<3; i++)
					Vsession[iThisUser][i] = 0;
				VusersName[iThisUser] = new String(sUserName);
			}
			Vsession[iThisUser][iModuleIndex]++;
		}
		else
			AddRc = NO_MORE_SESSIONS;//Maybe some session haved expiered
		return AddRc;
		
		}
		
	private int removeUser(String IP_PC, int iModuleIndex) {
	
		int RemoveRc = FAIL;
		String IPString = new String(IP_PC);
		int IndexNum;
		for(IndexNum=0; (IndexNum<Vusers.size()) &&
			!(((String)Vusers.elementAt(IndexNum)).equals(IPString)); IndexNum++);

		if(IndexNum<Vusers.size()) {
			Vsession[IndexNum][iModuleIndex]--;
			
			boolean bNoMoreSessions = true;
			for(int i=0; i<3; i++) {
				if(Vsession[IndexNum][i] > 0)
					bNoMoreSessions = false;
			}
			
			if(bNoMoreSessions) {
				for(int newIndex=IndexNum; newIndex<(UserNum-1); newIndex++) {
					Vsession[newIndex] = Vsession[newIndex+1];
					VusersName[newIndex] = VusersName[newIndex+1];
					if((newIndex+1)<Vusers.size())
							Vusers.setElementAt(Vusers.elementAt(newIndex+1),newIndex);
				}
				
				// after the shift the last row shares its array with the row before it: it gets its own
				Vsession[UserNum-1] = new int[3];
				VusersName[UserNum-1] = "";
				if(Vusers.size()>0)
					Vusers.removeElementAt(Vusers.size()-1);
			}
			RemoveRc = OK;
			
		}
		else {
			System.out.println("Cannot remove user "+IPString+", not found");
			RemoveRc = FAIL;		
		}
		
		System.gc();
		return RemoveRc;
		}

	public int getUserNum() {
		return Vusers.size();
	}
	
	public synchronized void PrintTable(Log proxyLog) {

		if(proxyLog != null) {
			proxyLog.log("========================================================");
			for(int i=0;i<Vusers.size();i++) {
				proxyLog.log("User: "+VusersName[i]+", ID: "+(String)Vusers.elementAt(i)+", Has "+Arrays.toString(Vsession[i])+" Sessions Open.");
			}
			proxyLog.log("========================================================");
		}
		return;
		
	}	

}
