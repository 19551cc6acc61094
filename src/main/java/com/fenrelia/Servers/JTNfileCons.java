package com.fenrelia.Servers;

/**
 * Mode lines of a file sent to the proxy (Saver) and of the licence file (LicenseFrame):
 * write, delete, and the rename command that opens a buffer.
 */
public class JTNfileCons {
	public static final String[] CMDS = { "+NORMAL", "+DELETE", "+RENAME " };
}
