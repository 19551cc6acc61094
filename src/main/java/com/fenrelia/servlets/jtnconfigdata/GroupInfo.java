package com.fenrelia.servlets.jtnconfigdata;

import java.util.Properties;
import java.util.Vector;

public class GroupInfo
{
	 /* Group Selected for edit */
	public String sGroupName = "";

	/* Vector of String - list of profiles of this group */
	public Vector vProfiles = new Vector();

	/* Indicates that the group was changed, after adding(deleting users)*/
	public boolean bGroupChanged=false;

	/* Vector of String - list of users of this group */
	public Vector vUsers = new Vector();

	/* Users removed from and added to this group */
	public Vector vRemovedUsers = new Vector();
	public Vector vAddedUsers = new Vector();

	/* Vector of String - station ID formats */
	public Vector vStationIDFormats = new Vector();


	/* Other Group Information and Setting */
	public Properties pGroup = new Properties();

	/**
	 * Group Settings Section<br>
	 * Flag for checking - do we require login or not
	 */
	public String sLoginRequired = "";

	/* Flag for checking - do we require station id or not */
	public String sStationIDRequired = "";

	/* Applet minimize setting */
	public String sMinimizeApplet = "idle";

	public GroupInfo()
	{
	}

	/**
	 * Shallow copy: the vectors and pGroup are the same objects as in sFrom, so adding or removing
	 * users through the copy changes the original. Only the string and boolean fields are
	 * independent.
	 */
	public GroupInfo(GroupInfo sFrom)
	{
		sGroupName = sFrom.sGroupName;
		vProfiles = sFrom.vProfiles;
		vUsers = sFrom.vUsers;
		vAddedUsers = sFrom.vAddedUsers;
		vRemovedUsers = sFrom.vRemovedUsers;
		bGroupChanged= sFrom.bGroupChanged;

		pGroup = sFrom.pGroup ;
		vStationIDFormats = sFrom.vStationIDFormats ;
		sLoginRequired = sFrom.sLoginRequired  ;
		sStationIDRequired = sFrom.sStationIDRequired;
		sMinimizeApplet = sFrom.sMinimizeApplet;

	}
}
