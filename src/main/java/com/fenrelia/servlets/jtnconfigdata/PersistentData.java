/*
 * Extends the timed holder in PersistentDataTotal, which keeps a cached object and its last-use
 * time, with per-user lists, clones and linked system, group and profile data. The constructor
 * fills the lists with empty collections and a blank SessionInfo, while udClone, SystemData,
 * GroupData and usersProfilesTable stay null until their setters run. Every setter stores the
 * reference it is given and every getter returns the live field, so changes made through a
 * returned list show up in this holder.
 */
package com.fenrelia.servlets.jtnconfigdata;

import com.fenrelia.servlets.UsersProfileTable;

import java.util.ArrayList;
import java.util.Vector;

public class PersistentData extends PersistentDataTotal {

	public Vector vRemovedSess;
	public SessionInfo sdClone;
	public UserInfo udClone;
	public JTNSystemData SystemData = null;
	private JTNGroupData GroupData = null;

	public Vector vFontList;
	public Vector vPrinterTypeList;
	public Vector vPrinterIndexList;

	public ArrayList alGroupsAllforUser;
	public ArrayList alProfilesAllforUser;
	public UsersProfileTable usersProfilesTable = null;

	/**
	 * The vectors start with room for 5 elements and grow by 5; the two ArrayLists start empty.
	 */
	public PersistentData(Object Obj, long sLastTime) {
		super(Obj, sLastTime);
		vRemovedSess = new Vector(5, 5);
		alGroupsAllforUser = new ArrayList();
		alProfilesAllforUser = new ArrayList();
		// A blank session with null strings and an empty Properties, so callers that read it
		// before setSessDataClone get nulls.
		sdClone = new SessionInfo();
		vFontList = new Vector(5, 5);
		vPrinterTypeList = new Vector(5, 5);
		vPrinterIndexList = new Vector(5, 5);
	}

	public Vector getFontList() {
		return vFontList;
	}

	public void setFontList(Vector FontList) {
		vFontList = FontList;
	}

	public void setPrinterTypeList(Vector PrtTypeList) {
		vPrinterTypeList = PrtTypeList;
	}

	public Vector getPrinterTypeList() {
		return vPrinterTypeList;
	}

	public void setPrinterIndexList(Vector PrtIndexList) {
		vPrinterIndexList = PrtIndexList;
	}

	public Vector getPrinterIndexList() {
		return vPrinterIndexList;
	}

	public void setGroupsAllforUser(ArrayList alGroupsAll) {
		alGroupsAllforUser = alGroupsAll;
	}

	public ArrayList getGroupsAllforUser() {
		return alGroupsAllforUser;
	}

	public void setProfilesAllforUser(ArrayList alProfilesAll) {
		alProfilesAllforUser = alProfilesAll;
	}

	public void setUsersProfilesTable(
			UsersProfileTable usersProfilesTable) {
		this.usersProfilesTable = usersProfilesTable;
	}

	public UsersProfileTable getUsersProfilesTable() {
		return usersProfilesTable;
	}

	public ArrayList getProfilesAllforUser() {
		return alProfilesAllforUser;
	}

	public JTNSystemData getSystemData() {
		return SystemData;
	}

	public void setSystemData(JTNSystemData newSystemData) {
		SystemData = newSystemData;
	}

	public Vector getRemovedSess() {
		return vRemovedSess;
	}

	public SessionInfo getSessDataClone() {
		return sdClone;
	}

	public void setRemovedSess(Vector vNewVector) {
		vRemovedSess = vNewVector;
	}

	public void setSessDataClone(SessionInfo sdNewClone) {
		sdClone = sdNewClone;
	}

	public UserInfo getClone() {
		return udClone;
	}

	public void setClone(UserInfo udNewClone) {
		udClone = udNewClone;
	}

	public void setGroupData(JTNGroupData GroupData) {
		this.GroupData = GroupData;
	}

	public JTNGroupData getGroupData() {
		return GroupData;
	}

}
