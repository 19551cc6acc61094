/*
 * Filters directory listings to one user's files, case-insensitively: trace files must end with
 * the user name before ".trc", scan files must start with it before ".scn", and the name must not
 * run into an adjacent letter.
 */
package com.fenrelia.servlets;

import java.io.File;
import java.io.FilenameFilter;

public class UserFileFilter implements FilenameFilter
{
	public static final int TYPE_TRC = 1;
	public static final int TYPE_SCN = 2;
	int iFileType;
	String sUserName;

	public UserFileFilter(String sUserName, int iFileType)
	{
		super();
		this.sUserName = sUserName.toLowerCase();
		this.iFileType = iFileType;
	}

	public boolean accept(File dir, String name)
	{
		String sFileName = name.toLowerCase();
		switch(iFileType)
		{
			case TYPE_TRC:
			{
				if (sFileName.endsWith(".trc") == false)
					return false;
				sFileName = sFileName.substring(0, sFileName.indexOf(".trc"));
				// With user "bob", "log_bob.trc" passes because '_' precedes the name,
				// "jimbob.trc" fails on 'm', and "bob.trc" gives index -1 and passes.
				if (sFileName.endsWith(sUserName) == false
					|| isNameBoundary(sFileName, sFileName.length() - sUserName.length() - 1) == false)
					return false;
				return true;
			}
			case TYPE_SCN:
			{
				if (sFileName.endsWith(".scn") == false)
					return false;
				sFileName = sFileName.substring(0, sFileName.indexOf(".scn"));
				// "bob2.scn" passes because '2' follows the name; "bobby.scn" fails.
				if (sFileName.startsWith(sUserName) == false
					|| isNameBoundary(sFileName, sUserName.length()) == false)
					return false;
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * True when i lies outside s or holds a non-letter, so digits and punctuation count as
	 * separators.
	 */
	private static boolean isNameBoundary(String s, int i)
	{
		return i < 0 || i >= s.length() || !Character.isLetter(s.charAt(i));
	}
}
