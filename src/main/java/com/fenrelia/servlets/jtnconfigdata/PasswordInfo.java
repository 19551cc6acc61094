/*
 * Holds one user's name, passwords and permission settings as public strings plus a password-check
 * flag, with one constructor that sets defaults and one that copies another instance.
 */
package com.fenrelia.servlets.jtnconfigdata;

public class PasswordInfo implements Cloneable {
	public String sUserName;
	public String sUserPassword;
	public String sPermissionPass;
	public String sPermissionSess;
	public String sPermissionSignOn;
	public String sHostPassword;
	public boolean bCheckPassword;

	/**
	 * Defaults are an empty name and empty passwords, "1" for each permission string, and the
	 * password check turned off.
	 */
	public PasswordInfo() {
		sUserName = "";
		sUserPassword = "";
		sPermissionPass = "1";
		sPermissionSess = "1";
		sPermissionSignOn = "1";
		sHostPassword = "";
		bCheckPassword = false;
	}

	public PasswordInfo(PasswordInfo sFrom) {
		sUserName = sFrom.sUserName;
		sUserPassword = sFrom.sUserPassword;
		sPermissionPass = sFrom.sPermissionPass;
		sPermissionSess = sFrom.sPermissionSess;
		sPermissionSignOn = sFrom.sPermissionSignOn;
		sHostPassword = sFrom.sHostPassword;
		bCheckPassword = sFrom.bCheckPassword;
	}
}
