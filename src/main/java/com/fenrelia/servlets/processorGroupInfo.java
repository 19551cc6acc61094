/*
 * Groups one boolean and two strings as package-private fields, with no methods or constructors.
 */
package com.fenrelia.servlets;

public class processorGroupInfo {
	
	boolean bLicenseExist;
	String sSerialNumber;
	String sProcessorGroup;


}
