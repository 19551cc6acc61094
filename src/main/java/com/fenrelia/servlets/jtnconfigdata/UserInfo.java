/*
 * Holds one user's settings: the whole file in pUser and each setting as its own field. Most
 * fields are strings where "1" allows and "0" refuses, and lists are Vectors of strings. A new
 * object starts with the defaults given here. The copy constructor copies each field reference, so
 * a copy and its source share pUser and every list, while their strings can later be reassigned
 * apart. setPrtTracePath only normalizes a form value and does not store it.
 */
package com.fenrelia.servlets.jtnconfigdata;

import java.util.Properties;
import java.util.Vector;

public class UserInfo
{
	/* The whole user file */
	public Properties pUser = new Properties();

	/* User name (the file name), full name, clear password and its expiration date (ms) */
	public String sUserName = "";
	public String sUserFullName = "";
	public String sUserPassword = "";
	public String sPassExpDate = "";

	/* Vector of String - old coded passwords */
	public Vector vUserPasswords = new Vector();

	/**
	 * Numbers are kept as strings and must be parsed before use, e.g.
	 * Integer.parseInt(sMaxSession) gives 20 for a new user.
	 */
	public String sMaxSession = "20";
	public String sRecordTrace = "0";
	public String sAutoStartAll = "0";
	public String sMaxTraceSize = "32768";

	/* Password checked on the host named in sHostPassword */
	public boolean bCheckPassword = false;
	public String sHostPassword = "";

	public boolean bUserChanged = false;
	public String sKeyBoardMap = "";
	/**
	 * A string flag like the permissions, "0" by default, unlike the boolean bCheckPassword.
	 */
	public String sHasAdminPermission = "0";

	/* 0 - any, 1 - SSL, 2 - SSL and client certificate */
	public int nConnectionType = 0;

	/* Permissions, "1" - allowed */
	public String sPermissionPass = "1";
	public String sPermissionSess = "1";
	public String sPermissionSignOn = "1";
	public String sPermissionClientCert = "1";
	public String sPermisMacros = "1";
	/**
	 * Every export right, here and for colors, DTF, GUI and keyboard, starts at "0", while macro,
	 * color and DTF import start at "1".
	 */
	public String sPermisExportMacro = "0";
	public String sPermisImportMacro = "1";
	public String sPermisToolbar = "1";
	public String sPermisColor = "1";
	public String sPermisExportColor = "0";
	public String sPermisImportColor = "1";
	public String sPermisDTF = "1";
	/**
	 * Of the upload rights only the PC, run and member ones start at "1"; every download right
	 * starts at "0".
	 */
	public String sPermissionUploadNewDTF = "0";
	public String sPermissionUploadSysDTF = "0";
	public String sPermissionUploadHLocDTF = "0";
	public String sPermissionUploadPcDTF = "1";
	public String sPermissionUploadRunDTF = "1";
	public String sPermissionDnloadNewDTF = "0";
	public String sPermissionDnloadSysDTF = "0";
	public String sPermissionDnloadHLocDTF = "0";
	public String sPermissionDnloadPcDTF = "0";
	public String sPermissionDnloadRunDTF = "0";
	public String sPermissionImportDTF = "1";
	public String sPermissionExportDTF = "0";
	public String sPermissionProfList = "0";
	public String sPermissionUploadLib = "0";
	public String sPermissionUploadFile = "0";
	public String sPermissionUploadMbr = "1";
	/**
	 * GUI and keyboard rights start refused, their imports included.
	 */
	public String sPermissionGUI = "0";
	public String sPermisImportGUI = "0";
	public String sPermisExportGUI = "0";
	public String sPermisKeyboard = "0";
	public String sPermisImportKeyboard = "0";
	public String sPermisExportKeyboard = "0";

	/* 0 - guest, 1 - admin, 2 - custom */
	public String sPermissionAdminDTF = "2";

	/**
	 * Further string flags, all off ("0") by default.
	 */
	public String sWaitToCert = "0";
	public String sGlobalMorph = "0";
	public String sHideToolbar = "0";

	/* Print trace */
	public String sPrtTrace = "0";
	public String sPrtTraceShowLog = "0";
	/**
	 * The trace level is a word, "Severe" by default, not a digit like the other trace settings.
	 */
	public String sPrtTraceType = "Severe";
	public String sPrtTracePath = "";

	/* Vectors of String - groups, profiles, authorized PCs, sessions run at logon */
	public Vector vMember = new Vector();
	/**
	 * The lists start empty, never null.
	 */
	public Vector vProfile = new Vector();
	public Vector vAuthIP = new Vector();
	public Vector vAutoRun = new Vector();

	/* Groups added and removed in the configurator, toolbar */
	public Vector vAddedGroup = new Vector();
	public Vector vRemovedGroup = new Vector();
	public Vector vToolbar = new Vector();

	/**
	 * Every field keeps the default declared above.
	 */
	public UserInfo()
	{
	}

	/**
	 * Shallow copy: the vectors and pUser are the same objects as in sFrom.
	 */
	public UserInfo(UserInfo sFrom)
	{
		pUser = sFrom.pUser;
		// Strings are immutable, so sharing these references acts as a real copy of each value.
		sUserName = sFrom.sUserName;
		sUserFullName = sFrom.sUserFullName;
		sUserPassword = sFrom.sUserPassword;
		sPassExpDate = sFrom.sPassExpDate;
		vUserPasswords = sFrom.vUserPasswords;
		sMaxSession = sFrom.sMaxSession;
		sRecordTrace = sFrom.sRecordTrace;
		sAutoStartAll = sFrom.sAutoStartAll;
		sMaxTraceSize = sFrom.sMaxTraceSize;
		bCheckPassword = sFrom.bCheckPassword;
		sHostPassword = sFrom.sHostPassword;
		// bUserChanged is copied too, so a copy of a changed user also counts as changed.
		bUserChanged = sFrom.bUserChanged;
		sKeyBoardMap = sFrom.sKeyBoardMap;
		sHasAdminPermission = sFrom.sHasAdminPermission;
		nConnectionType = sFrom.nConnectionType;
		sPermissionPass = sFrom.sPermissionPass;
		sPermissionSess = sFrom.sPermissionSess;
		sPermissionSignOn = sFrom.sPermissionSignOn;
		sPermissionClientCert = sFrom.sPermissionClientCert;
		sPermisMacros = sFrom.sPermisMacros;
		sPermisExportMacro = sFrom.sPermisExportMacro;
		sPermisImportMacro = sFrom.sPermisImportMacro;
		sPermisToolbar = sFrom.sPermisToolbar;
		sPermisColor = sFrom.sPermisColor;
		sPermisExportColor = sFrom.sPermisExportColor;
		sPermisImportColor = sFrom.sPermisImportColor;
		sPermisDTF = sFrom.sPermisDTF;
		sPermissionUploadNewDTF = sFrom.sPermissionUploadNewDTF;
		sPermissionUploadSysDTF = sFrom.sPermissionUploadSysDTF;
		sPermissionUploadHLocDTF = sFrom.sPermissionUploadHLocDTF;
		sPermissionUploadPcDTF = sFrom.sPermissionUploadPcDTF;
		sPermissionUploadRunDTF = sFrom.sPermissionUploadRunDTF;
		sPermissionDnloadNewDTF = sFrom.sPermissionDnloadNewDTF;
		sPermissionDnloadSysDTF = sFrom.sPermissionDnloadSysDTF;
		sPermissionDnloadHLocDTF = sFrom.sPermissionDnloadHLocDTF;
		sPermissionDnloadPcDTF = sFrom.sPermissionDnloadPcDTF;
		sPermissionDnloadRunDTF = sFrom.sPermissionDnloadRunDTF;
		sPermissionImportDTF = sFrom.sPermissionImportDTF;
		sPermissionExportDTF = sFrom.sPermissionExportDTF;
		sPermissionProfList = sFrom.sPermissionProfList;
		sPermissionUploadLib = sFrom.sPermissionUploadLib;
		sPermissionUploadFile = sFrom.sPermissionUploadFile;
		sPermissionUploadMbr = sFrom.sPermissionUploadMbr;
		sPermissionGUI = sFrom.sPermissionGUI;
		sPermisImportGUI = sFrom.sPermisImportGUI;
		sPermisExportGUI = sFrom.sPermisExportGUI;
		sPermisKeyboard = sFrom.sPermisKeyboard;
		sPermisImportKeyboard = sFrom.sPermisImportKeyboard;
		sPermisExportKeyboard = sFrom.sPermisExportKeyboard;
		sPermissionAdminDTF = sFrom.sPermissionAdminDTF;
		sWaitToCert = sFrom.sWaitToCert;
		sGlobalMorph = sFrom.sGlobalMorph;
		sHideToolbar = sFrom.sHideToolbar;
		sPrtTrace = sFrom.sPrtTrace;
		sPrtTraceShowLog = sFrom.sPrtTraceShowLog;
		sPrtTraceType = sFrom.sPrtTraceType;
		sPrtTracePath = sFrom.sPrtTracePath;
		// After the copy, sFrom.vMember.addElement(g) also shows g in this object's vMember;
		// assigning a new Vector here breaks that link.
		vMember = sFrom.vMember;
		vProfile = sFrom.vProfile;
		vAuthIP = sFrom.vAuthIP;
		vAutoRun = sFrom.vAutoRun;
		vAddedGroup = sFrom.vAddedGroup;
		vRemovedGroup = sFrom.vRemovedGroup;
		vToolbar = sFrom.vToolbar;
	}

	/**
	 * Form value of the print trace path as it is stored (PRTTracePath)
	 */
	public String setPrtTracePath(String sPath)
	{
		// A missing value gives ""; otherwise outer spaces are cut, so " traces/prt " gives
		// "traces/prt". The result is only returned, and sPrtTracePath is left as it was.
		if (sPath == null)
			return "";
		return sPath.trim();
	}
}
