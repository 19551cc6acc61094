package com.fenrelia.servlets.jtnconfigdata;

import java.util.Properties;

public class CommonSettings implements Cloneable
{
	/**
	 * Service information
	 * Flag to determine if password expiration is enabled
	 */
	public boolean bCheckPassExp = false;

	/* Number of days(interval) to the password expiration date <br>
		Default = "90" */
	public String sPassExpInt = "90";

	/**
	 * Minimum password length
	 * Default = "3"
	 */
	public String sMinPassLength = "3";

	/**
	 * Number of days before the password expiration date
	 * on which we start to inform the user, that password expires soon
	 * Default = "14"
	 */
	public String sNumDaysNotice = "14";

	/* Number of generated passwords if password is expires */
	public String sPassGenNum = "0";

	/**
	 * Other settings
	 */
	public Properties pSettings;

	public CommonSettings()
	{
		pSettings = new Properties();
	}

	/**
	 * Copies the field values, but pSettings is the same object as in sFrom. Changing properties
	 * through either instance affects both.
	 */
	public CommonSettings(CommonSettings sFrom)
	{
		bCheckPassExp = sFrom.bCheckPassExp;
		sPassExpInt = sFrom.sPassExpInt;
		sMinPassLength = sFrom.sMinPassLength;
		sNumDaysNotice = sFrom.sNumDaysNotice;
		sPassGenNum = sFrom.sPassGenNum;
		pSettings = sFrom.pSettings;
	}

}
