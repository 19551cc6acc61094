package com.fenrelia.cfgparams;

/**
 * Page settings offered for printer profiles.
 * Element 0 is the caption; the others are the values stored in the profile.
 */
public class Cfgparams
{
	public static String[] PageOrientation = {"Orientation", "Portrait", "Landscape"};
	public static String[] PageCPIparam = {"CPI", "Host", "5", "10", "12", "13.3", "15", "16.7", "18", "20"};
	public static String[] PageLPIparam = {"LPI", "Host", "3", "4", "6", "7.5", "8", "9", "12"};
}
