/*
 * Holds the major and minor version numbers as compile-time constants.
 */
package com.fenrelia.Version;

public class Version
{
	/**
	 * Constants are inlined into callers, so callers need recompiling after changes.
	 */
	public static final int JVER_MAJOR = 6;
	public static final int JVER_MINOR = 0;
}
