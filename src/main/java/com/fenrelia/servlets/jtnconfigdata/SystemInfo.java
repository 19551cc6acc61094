/*
 * Holds one system's connection and licence settings as public strings, with four fixed status
 * texts. sRedErrorCode is set to "false" before either constructor body runs. The empty
 * constructor leaves every other field null, and the copy constructor copies each field from
 * another instance, sRedErrorCode included.
 */
package com.fenrelia.servlets.jtnconfigdata;

public class SystemInfo implements Cloneable {
	public static final String sNotLicensed = "Not licensed";
	public static final String sLicensed = "Licensed";
	public static final String sNotChecked = "Not checked";
	public static final String sNoRmtCmd = "RMTCMD failure";

	public String sSystemName;
	public String sSystemAddress;
	public String sLangIndex;
	public String sTelnetPort;
	public String sSMPort;
	public String sLicenseStatus;
	public String userName;
	public String userPass;

	public String sDefault;
	public String sKeepAliveSignal;
	public String sPasswordCase;

	/**
	 * The copy constructor overwrites this value with the source's, which may be null.
	 */
	public String sRedErrorCode = "false";

	public SystemInfo() {

	}

	public SystemInfo(SystemInfo sFrom) {
		sSystemName = sFrom.sSystemName;
		sSystemAddress = sFrom.sSystemAddress;
		sLangIndex = sFrom.sLangIndex;
		sTelnetPort = sFrom.sTelnetPort;
		sKeepAliveSignal = sFrom.sKeepAliveSignal;
		sSMPort = sFrom.sSMPort;
		sDefault = sFrom.sDefault;
		userName = sFrom.userName;
		userPass = sFrom.userPass;
		sLicenseStatus = sFrom.sLicenseStatus;
		sPasswordCase = sFrom.sPasswordCase;
		sRedErrorCode = sFrom.sRedErrorCode;
	}
}
