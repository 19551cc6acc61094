/*
 * Timed holder that adds three vectors named for users, profiles and removed groups. Each vector
 * starts empty with room for 5 elements and grows by 5. The setters replace a vector outright, and
 * the getters return it live, so a caller that adds to a returned vector changes this holder's
 * state directly.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.util.Vector;

/**
 * PersistentDataGroup class will holds the group data while in memory.
 */
public class PersistentDataGroup extends PersistentDataTotal {

	public Vector vUsersAllforGroups;
	public Vector vProfilesAllforGroups;
	public Vector vRemovedGroup;

	public PersistentDataGroup(Object Obj, long sLastTime) {
		super(Obj, sLastTime);
		vUsersAllforGroups = new Vector(5, 5);
		vProfilesAllforGroups = new Vector(5, 5);
		vRemovedGroup = new Vector(5, 5);
	}

    public void setUsersAllforGroups(Vector vGroupsAll) {
        vUsersAllforGroups = vGroupsAll;
    }

    public Vector getUsersAllforGroups() {
        return vUsersAllforGroups;
    }

    public void setProfilesAllforGroups(Vector vProfilesAll) {
        vProfilesAllforGroups = vProfilesAll;
    }

    public Vector getProfilesAllforGroups() {
        return vProfilesAllforGroups;
    }

    public Vector getRemovedGroup() {
        return vRemovedGroup;
    }

    public void setRemovedGroup(Vector vNewVector) {
        vRemovedGroup = vNewVector;
    }

}
