/*
 * Builds, from per-user property files, three sorted lookup tables and prints one screen-sized
 * page of a chosen table as JavaScript variable declarations. buildTable clears the tables and
 * calls buildUserTable, which feeds each user name through addUserInfo; that method loads the
 * user's properties, merges in the profiles of the user's groups and fills all three maps.
 * printTable then picks a map and calls printMap, which emits the rows and the bNext/bPrev flags.
 * Paging state lives in the int fields and in hmPrevIndexs across calls. printTable needs sCurrMap
 * to be set first, which buildUserTable does.
 */
package com.fenrelia.servlets;

import com.fenrelia.servlets.jtnconfigdata.GroupInfo;
import com.fenrelia.servlets.jtnconfigdata.JTNGroupData;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;
import com.fenrelia.servlets.jtnconfigdata.SortHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UsersProfileTable {

	/**
	 * Key is "username:fullname" in lower case; the value is the user's profile list.
	 */
	SortHashMap hmUsers = new SortHashMap();
	/**
	 * Key is "fullname:username" in lower case; the value is the same list object stored in
	 * hmUsers.
	 */
	SortHashMap hmUsersFullNames = new SortHashMap();
	/**
	 * Key is a lower-cased profile name; the value lists "UserName:FullName" entries in their
	 * original case, one per user holding that profile.
	 */
	SortHashMap hmProfiles = new SortHashMap();
	/**
	 * Maps the start position of a page to the start position of the page shown before it, so that
	 * ORDER_PREV can step back.
	 */
	HashMap hmPrevIndexs = new HashMap(); // of TableIndex
	String sCurrMap;
	/**
	 * Page positions are a key index plus an offset into that key's list; iLastIndex is -1 before
	 * the first page, and iNextIndex is -1 when no next page exists.
	 */
	int iLastIndex, iLastSecondIndex, iNextIndex, iNextSecondIndex;
	
	/**
	 * Used both as paging directions and as the two slots (key index, list offset) of a
	 * TableIndex.
	 */
	public static final int ORDER_NEXT = 0;
	public static final int ORDER_PREV = 1;
	
	/**
	 * Page budget: the first row printed for a key costs 21 and each further row costs 15, so a
	 * key with 3 values uses 21+15+15=51; printing stops once the total reaches 400.
	 */
	static final int MAX_HEIGHT = 400;
	static final int HEADER_HEIGHT = 21; 
	static final int DATA_HEIGHT = 15;
	
	private void removeAll(){
		hmUsers.clear();
		hmUsersFullNames.clear();
		hmProfiles.clear();
	}

	private static String jsEscape(String s){
		if(s == null) return s;
		StringBuffer sb = new StringBuffer();
		for(int k = 0; k < s.length(); k++){
			char c = s.charAt(k);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				default:
					if(c < 0x20 || c == 0x2028 || c == 0x2029){
						String h = Integer.toHexString(c);
						sb.append("\\u");
						for(int p = h.length(); p < 4; p++) sb.append('0');
						sb.append(h);
					}else sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Records that the page starting at (iKey, iSecondKey) was reached from the page starting at
	 * (iVal, iSecondVal).
	 */
	public void setPrevIndexes(int iKey, int iSecondKey, int iVal, int iSecondVal){
		TableIndex tiKey = new TableIndex();
		tiKey.addIndex(ORDER_NEXT, iKey);
		tiKey.addIndex(ORDER_PREV, iSecondKey);
		TableIndex tiVal = new TableIndex();
		tiVal.addIndex(ORDER_NEXT, iVal);
		tiVal.addIndex(ORDER_PREV, iSecondVal);
		hmPrevIndexs.put(tiKey, tiVal);
	}
	
	/**
	 * Builds a new TableIndex as the lookup key, so an entry is found only if TableIndex equality
	 * compares the stored indexes.
	 */
	public TableIndex getPrevIndexes(int i, int j){
		TableIndex tiKey = new TableIndex();
		tiKey.addIndex(ORDER_NEXT, i);
		tiKey.addIndex(ORDER_PREV, j);
		return (TableIndex) hmPrevIndexs.get(tiKey);
	}

	/**
	 * Writes "var <name> = new Array();", then rows of the form name['i'] = 'key;value', with
	 * 'key;*None' for a key whose list is empty, then <name>Count, bNext and bPrev. It always
	 * returns true.
	 */
	public boolean printMap(SortHashMap hm, String sArrayName, PrintWriter out, int iOrder, String sSearch){

		ArrayList keys = hm.getSortedKeys();
		int i = 0, iNextItemIndex = 0, iVisualHeight = 0;
		boolean bPrev = false;
		boolean bNameSearch = false;

		if(sSearch == null || sSearch.length() == 0){
			//NOT NAME SEARCH
			if(iOrder == ORDER_NEXT && iLastIndex >= 0){
				// Moving forward starts where the last page stopped, keeping iNextSecondIndex so a
				// key cut off mid-list resumes there, and stores the current page as the new
				// page's predecessor.
				iNextItemIndex = iNextIndex;
				setPrevIndexes(iNextIndex, iNextSecondIndex, iLastIndex, iLastSecondIndex);
				bPrev = true;
			}else if(iOrder == ORDER_PREV){
				// Moving back jumps to the stored predecessor of the current page, or to the top
				// when none is stored.
				TableIndex iPrev = getPrevIndexes(iLastIndex, iLastSecondIndex);			
				if(iPrev == null){
					iNextItemIndex = 0;
					iNextSecondIndex = 0;
				}else{
					iNextItemIndex = ((Integer)iPrev.get(ORDER_NEXT)).intValue();
					iNextSecondIndex = ((Integer)iPrev.get(ORDER_PREV)).intValue();
					
					// A Prev link is offered only if the page we return to has its own stored
					// predecessor.
					iPrev = getPrevIndexes(iNextItemIndex, iNextSecondIndex);					
					if(iPrev != null){
						bPrev = true;
					}
				}
					
			}
			// Remembers where this page starts, for the next forward or back request.
			iLastIndex = iNextItemIndex;
			iLastSecondIndex = iNextSecondIndex;
			
		}else{
			//nameSearch!
			bNameSearch = true;
			// A name search starts at the first key not less than sSearch, at that key's first
			// value.
			iNextSecondIndex = 0;
		}
		out.println(new StringBuffer().append("\nvar ")
				.append(sArrayName).append(" = new Array();\n").toString());
		
		// An out-of-range start, such as -1, falls back to the first key.
		if(iNextItemIndex < 0 || iNextItemIndex >= keys.size()){
			iNextItemIndex = 0;
		}
		ListIterator it1 = keys.listIterator(iNextItemIndex);
		while(it1.hasNext() && iVisualHeight < MAX_HEIGHT){
			String sKey = (String) it1.next();
			// Blank keys print nothing but still advance iNextItemIndex, so it stays equal to the
			// key's position in keys.
			if(sKey == null || sKey.length() == 0) {
				-- i;
				++ i;
				++ iNextItemIndex;
				continue;
			}
			if(bNameSearch){
				// Keys that sort before the search text are skipped; the first key that doesn't
				// becomes the page start and row numbering restarts at 0.
				if(sKey.compareTo(sSearch) < 0) {
					-- i;
					++ i;
					++ iNextItemIndex;
					continue;
				}
				else {
					bNameSearch = false;
					iLastIndex =  iNextItemIndex;
					iLastSecondIndex = 0;
					i = 0;
				}
			}
			ArrayList index = (ArrayList)hm.get(sKey);
			// A key with no values takes one header-height row.
			if(index.isEmpty()){
				out.println(new StringBuffer().append(sArrayName)
						.append("['").append(i).append("'] = '")
						.append(jsEscape(sKey))
						.append(";")
						.append("*None';").toString());
				iVisualHeight += HEADER_HEIGHT;
				++ i;
				++ iNextItemIndex;
				continue;
			}
			int j = 0;
			if(iNextSecondIndex < 0 || iNextSecondIndex >= index.size()){
				iNextSecondIndex = 0;
			}
			// The offset is nonzero only when the previous page broke off inside this key's list.
			ListIterator it2 = index.listIterator(iNextSecondIndex);
			while(it2.hasNext() && iVisualHeight < MAX_HEIGHT){
				String sVal = (String) it2.next();
				out.println(new StringBuffer().append(sArrayName)
							.append("['").append(i).append("'] = '")
							.append(jsEscape(sKey))
							.append(";")
							.append(jsEscape(sVal))
							.append("';").toString());
				// The first row printed for a key on a page costs a header height, even when it
				// resumes mid-list.
				if(j == 0) iVisualHeight += HEADER_HEIGHT;
				else iVisualHeight += DATA_HEIGHT;
				++ i;
				++ j;
			}
			// Budget used up: if values remain, the next page resumes inside this key. Example: a
			// 30-value key that starts a page prints 27 rows (21+26·15=411), so the next page
			// resumes at offset 27. Otherwise the next page starts at the following key.
			if(iVisualHeight >= MAX_HEIGHT){				
				if(it2.hasNext()) iNextSecondIndex += j;
				else { 
					++ iNextItemIndex; 
					iNextSecondIndex = 0;
				}
				break;
			}else{
				// The key was printed in full, so the next key starts at its first value.
				iNextSecondIndex = 0;
			}
			++ iNextItemIndex;
						
		} //while

		//print count
		out.println(new StringBuffer().append("\nvar ")
				.append(sArrayName).append("Count = ")
				.append(i).append(";\n").toString());
		
		// With all keys consumed, a next page exists only if printing stopped inside a key's list.
		if(!it1.hasNext()){ //if there are no more keys
			if(iNextSecondIndex > 0)
				iNextIndex = iNextItemIndex;
			else{
				iNextIndex = -1; // no Next
				iNextSecondIndex = 0;
			}

		}else
			iNextIndex = iNextItemIndex;
		
		if(iNextIndex >= 0) out.println("\nvar bNext = true;\n");
		else out.println("\nvar bNext = false;\n");
		
		// A page with no stored predecessor that doesn't start at key 0 (for example one reached
		// by name search) gets the previous key as its predecessor, so a search landing on key 10
		// steps back to key 9.
		if(!bPrev && iLastIndex > 0){
			setPrevIndexes(iLastIndex, 0, iLastIndex - 1, 0);
    		bPrev = true;
    	}

		if(bPrev) out.println("\nvar bPrev = true;\n");
		else out.println("\nvar bPrev = false;\n");
		
		return true;
	}

	/**
	 * "user" selects hmUsers, "userfullname" selects hmUsersFullNames and any other value selects
	 * hmProfiles. The JavaScript array is named "user" in every case, and the method always
	 * returns true.
	 */
	public boolean printTable(String sSortBy, PrintWriter out, int iOrder, String sSearch){

		// Switching to another map resets paging to the first page.
		if(!sCurrMap.equals(sSortBy)){
			iLastIndex = -1; iNextIndex = 0; 
			iNextSecondIndex = 0;
			sCurrMap = sSortBy.toString();
		}

		if(sSortBy.equals("user"))
			printMap(hmUsers, sSortBy, out, iOrder, sSearch);
		else if(sSortBy.equals("userfullname"))
			printMap(hmUsersFullNames, "user", out, iOrder, sSearch);
		else
			printMap(hmProfiles, "user", out, iOrder, sSearch);

		return true;

	}//printTable

	/**
	 * Clears all maps, then rebuilds them starting from user position iUserIndex, or from 0. If
	 * iUserIndex is not positive and a user prefix, profile index or profile prefix is given, it
	 * returns with the maps left empty and the paging state untouched.
	 */
	public boolean buildTable(JTNUserData UserData,JTNGroupData GroupData, ArrayList alGroupsAll, 
						ArrayList alProfilesAll, int iUserIndex, String sUserPrefix, int iProfileIndex, String sProfilePrefix) {

		removeAll();

		if(iUserIndex > 0){
			buildUserTable(iUserIndex, alGroupsAll, alProfilesAll, UserData, GroupData);
		}else if((sUserPrefix != null && sUserPrefix.length() > 0) ||
						iProfileIndex > 0 || 
						(sProfilePrefix != null && sProfilePrefix.length() > 0)){
			return true;
		}else{
			buildUserTable(0, alGroupsAll, alProfilesAll, UserData, GroupData);
		}

		return true;

	}

	/**
	 * Adds each name in UserData.alSort from iUserIndex onward. A user whose addUserInfo fails is
	 * left out without any report. Afterwards paging is reset to the first page of the "user" map.
	 */
	private boolean buildUserTable(
				int iUserIndex,
				ArrayList alGroupsAll, 
				ArrayList  alProfilesAll,
				JTNUserData UserData,
				JTNGroupData GroupData){

		//get all users
		ListIterator lstIt = UserData.alSort.listIterator(iUserIndex);

		while(lstIt.hasNext()){
			String sUserName = (String) lstIt.next();
			addUserInfo(sUserName, alGroupsAll, alProfilesAll, GroupData);
		}
		iLastIndex = -1; iNextIndex = 0; 
		iNextSecondIndex = 0;
		sCurrMap = "user";

		return true;
	}

	/**
	 * StringTokenizer drops empty tokens and doesn't trim, so "a,,b" gives [a, b] and " c" keeps
	 * its space. A null list throws, which addUserInfo's catch turns into a skipped user.
	 */
	public ArrayList CreateMembers(String sMembersList) {
		StringTokenizer st = new StringTokenizer(sMembersList, ",");
		ArrayList al = new ArrayList();
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			al.add(str);
		}
		return al;
	}

	/**
	 * Reads the file Users/<name> located through MainFunctions.FindFile. Any failure is printed
	 * and returns null, so no IOException ever reaches the caller. The stream is closed in the
	 * finally block even if loading fails.
	 */
	public Properties getUserProperties(String sUserName) throws IOException {
		Properties pUser = new Properties();
		try	{
			InputStream fis = new FileInputStream(MainFunctions.FindFile("Users" +
						File.separator + sUserName));
			try {
				pUser.load(fis);
			} finally {
				fis.close();
			}
			return pUser;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean addUserInfo(String sUserName, ArrayList alGroupsAll, ArrayList alProfilesAll, JTNGroupData GroupData) {
		try{
			Properties pUser = getUserProperties(sUserName);  
			if(pUser == null)
				return false;
			// Names with no dot, or with a dot in first position, are rejected here, after the
			// file has already been read.
			if(sUserName.indexOf(".") <= 0) //file name must have a name part before the extension
				return false;

			// A missing UserFullName makes toLowerCase throw below, before any map is changed, so
			// the user is skipped through the catch.
			String sUserFullName = (String) pUser.get("UserFullName");
			// Keeps only groups that appear in alGroupsAll, in that list's order and spelling.
			ArrayList alGroups = makeActualArray(CreateMembers((String) pUser.get("Groups")), alGroupsAll);
			ArrayList alProfiles = CreateMembers((String) pUser.get("Profiles"));
			// Appends the profiles of each group without case-insensitive duplicates, modifying
			// alProfiles in place.
			alProfiles = addGroupsProfiles(alGroups, alProfiles, GroupData);
			sUserName = sUserName.substring(0, sUserName.indexOf(".")); //strip the extension
			hmUsers.put( new StringBuffer(String.valueOf(sUserName.toLowerCase())).append(":").append(sUserFullName.toLowerCase()).toString(), alProfiles);
			hmUsersFullNames.put(new StringBuffer(String.valueOf(sUserFullName.toLowerCase())).append(":").append(sUserName.toLowerCase()).toString(), alProfiles);
			// Profile keys are lower-cased inside updateHashMap, while the user entry keeps its
			// original case.
			hmProfiles = updateHashMap(alProfiles, hmProfiles, 0, new StringBuffer(String.valueOf(sUserName)).append(":").append(sUserFullName).toString());

			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * For each key (lower-cased), appends sValue to that key's list unless an entry equal to it
	 * ignoring case is already there. Example: keys [Admin] with sValue "bob:Bob" twice leaves
	 * admin → [bob:Bob]. hp is changed in place and returned.
	 */
	public SortHashMap updateHashMap(ArrayList keys, SortHashMap hp, int iIndex, String sValue){
		String sKey, sTemp;
		Iterator it1 = keys.iterator();
		Iterator it2;

		while(it1.hasNext()){
			sKey = ((String) it1.next()).toLowerCase();
			ArrayList index = (ArrayList)hp.get(sKey);
			if(index == null) {
				ArrayList alKeys = new ArrayList();
				alKeys.add(sValue);
				hp.put(sKey, alKeys);
			}else {
				boolean bIndexFound = false;
				it2 = index.iterator();
				while(it2.hasNext()){
					sTemp = (String) it2.next();
					if(sTemp.equalsIgnoreCase(sValue)) {
						bIndexFound = true;
						break;
					}
				}
				if(!bIndexFound){
					try{
						index.add(sValue);
						hp.put(sKey, index);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return hp;
	}

	/**
	 * Returns the entries of alGroupsAll that match no member ignoring case, in alGroupsAll's
	 * order; an empty vMember returns all groups. If an exception occurs, the list built so far is
	 * returned.
	 */
	public static ArrayList makeGroupArray(Vector vMember, ArrayList alGroupsAll) {
		String sMemb=null;
		String sTemp=null;
		int iRt;
		ArrayList alGroups = new ArrayList();
		boolean bCheck = false;
		try {
			Iterator itGr = alGroupsAll.iterator();
			while (itGr.hasNext()) { // GROUPS!!!
				sMemb = (String) itGr.next();
				for (iRt = 0; iRt < vMember.size(); iRt++) {
					sTemp = (String) vMember.elementAt(iRt);
					if (sMemb.equalsIgnoreCase(sTemp)) {
						bCheck = true;
						break;
					} else {
						bCheck = false;
					}
				}
				if (!bCheck) {
					alGroups.add(sMemb);
				}
			}
			return alGroups;
		} catch (Exception e) {
			return alGroups;
		}
	}


	/**
	 * Returns the entries of alActualList that match some entry of alList ignoring case, keeping
	 * alActualList's spelling. Example: alList [admin, x] with alActualList [Admin, Users] gives
	 * [Admin]. An empty alList gives an empty result.
	 */
	public static ArrayList makeActualArray(ArrayList alList, ArrayList alActualList){
		String sMemb=null;
		String sTemp=null;
		ArrayList alReturn = new ArrayList();
		boolean bCheck = false;
		try {
			Iterator itGr = alActualList.iterator();
			while (itGr.hasNext()) { // ACTUAL ITEMS!!!
				sMemb = (String) itGr.next();

				Iterator itMem = alList.iterator();
				while(itMem.hasNext()){
					sTemp = (String) itMem.next();
					if(sMemb.equalsIgnoreCase(sTemp)) {
						bCheck = true;
						break;
					}else{
						bCheck = false;
					}
				}
				if(bCheck) alReturn.add(sMemb);
			}
			return alReturn;
		} catch (Exception e) {
			return alReturn;
		}
	}

	/**
	 * Same complement as makeGroupArray, returning a Vector of the profiles not listed in
	 * vMember1.
	 */
	public static Vector makeProfilesVector(Vector vMember1, ArrayList alProfilesAll) {
		String sMemb=null;
		String sTemp=null;
		int iRt;
		boolean bCheck = false;
		Vector vProfGroups = new Vector();
		try {
			Iterator itProf = alProfilesAll.iterator();
			while (itProf.hasNext()) { //PROFILES!!!
				sMemb = (String) itProf.next();
				for (iRt = 0; iRt < vMember1.size(); iRt++) {
					sTemp = (String) vMember1.elementAt(iRt);
					if (sMemb.equalsIgnoreCase(sTemp)) {
						bCheck = true;
						break;
					} else {
						bCheck = false;
					}
				}
				if (!bCheck) {
					vProfGroups.addElement(sMemb);
				}
			}
			return vProfGroups;
		} catch (Exception e) {
			return vProfGroups;
		}
	}

	/**
	 * Same intersection as makeActualArray, returning a Vector of the users that appear in
	 * vMember.
	 */
	public static Vector makeCurrentVector(Vector vMember, ArrayList alUsersAll) {
		String sMemb=null;
		String sTemp = null;
		int iRt;
		boolean bCheck = false;
		Vector vGroups = new Vector();
		try {
			vGroups.removeAllElements();
			Iterator itUs = alUsersAll.iterator();
			while (itUs.hasNext()) { // USERS!!!
				sMemb = (String) itUs.next();
				for (iRt = 0; iRt < vMember.size(); iRt++) {
					sTemp = (String) vMember.elementAt(iRt);
					if (sMemb.equalsIgnoreCase(sTemp)) {
						bCheck = true;
						break;
					} else {
						bCheck = false;
					}
				}
				if (bCheck) {
					vGroups.addElement(sMemb);
				}
			}
			return vGroups;
		} catch (Exception e) {
			return vGroups;
		}
	}

	/**
	 * Merges each group's profiles in turn into the same alProfiles list and returns it.
	 */
	public ArrayList addGroupsProfiles(ArrayList alGroups, ArrayList alProfiles, JTNGroupData GroupData){
		Iterator itGroup = alGroups.iterator();
		while(itGroup.hasNext()){
			alProfiles = addGroupProfiles((String) itGroup.next(), alProfiles, GroupData);
		}
		return alProfiles;
	}

	/**
	 * Appends each of the group's profiles that isn't already present ignoring case, so [Sales]
	 * plus group profiles [sales, hr] becomes [Sales, hr].
	 */
	public ArrayList addGroupProfiles(String sGroupName, ArrayList alProfiles, JTNGroupData GroupData){
		String sProfile1, sProfile2;
		GroupInfo sGroupInfo = GroupData.getGroup(sGroupName);
		for(int i = 0; i < sGroupInfo.vProfiles.size(); i++){
			sProfile1 = (String) sGroupInfo.vProfiles.elementAt(i);
			boolean bFound = false;
			Iterator it = alProfiles.iterator();
			while(it.hasNext()){
				sProfile2 = (String) it.next();
				if(sProfile1.equalsIgnoreCase(sProfile2)){
					bFound = true;
					break;
				}
			}
			if(!bFound){
				alProfiles.add(sProfile1);
			}
		}
		return alProfiles;
	}
	
	/**
	 * Copies the elements into a new list in the same order; the elements themselves are shared,
	 * not copied.
	 */
	public ArrayList vectorToArray(Vector v){
		ArrayList al = new ArrayList();
		for(int i = 0; i < v.size(); i++)
			al.add(v.elementAt(i));
		return al;
	}

}
