package com.fenrelia.fileutils;

/**
 * Access to native Windows functions of the "jadwin" library.
 */
public class WindowsNative {

	public WindowsNative() {
		super();
	}
	
	/**
	 * Native methods implemented in the "jadwin" library.
	 */
	public native void displayHelloWorld();
	public native long checkDiskSpace(String drive);


	/**
	 * main() verifies that the native methods are callable.
	*/
	public static void main(String[] args) {
		WindowsNative caller = new WindowsNative();
		caller.displayHelloWorld();
	}
	
	/**
	 * Checks whether more than the given number of bytes is available
	 * on the drive of the Java home directory.
	 */
	public static boolean isDiskSpace(long minBytesAvailable) {
		boolean blResult = false;
		long	azBytesAvailable = 0;

		// The java.home path, not a bare drive letter, is handed to the native check.
		String driveStr = System.getProperty("java.home");
		azBytesAvailable = (new WindowsNative()).checkDiskSpace(driveStr);
		System.out.println("WindowsNative.DiskSpace for " + driveStr + " = " + azBytesAvailable);
		// Strictly greater: exactly the requested number of bytes returns false.
		if (minBytesAvailable < azBytesAvailable)
			blResult = true;

		return blResult;
	}

	/**
	 * Loads the native library; the name is given without the
	 * platform-specific prefix and file extension.
	*/
	static {
		// Runs when the class is first used; a missing library throws UnsatisfiedLinkError then,
		// before any native method is called. On Windows the file looked for is jadwin.dll.
		System.loadLibrary("jadwin");
	}

}
