/*
 * Runs WindowsNative.main in a child JVM and expects "jadwin" in its output, then checks
 * isDiskSpace against the usable space of the Java home's disk.
 */
package com.fenrelia.fileutils;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.ChildJvm;

import java.io.File;

import org.junit.jupiter.api.Test;

public class WindowsNativeTest {

	@Test
	public void mainPrintsTheLineOfTheLibrary() throws Exception {
		ChildJvm.Result r = ChildJvm.run(new File("."), null, 60000, WindowsNative.class.getName());
		assertEquals(0, r.exitCode, r.out);
		assertTrue(r.out.contains("jadwin"), r.out);
	}

	@Test
	public void isDiskSpaceAnswersFromTheFreeSpaceInKB() {
		// For example, 1,000,000 KB free means asking for 500,000 KB must succeed and asking for
		// 2,000,000 KB must fail.
		long lFreeKB = new File(System.getProperty("java.home")).getUsableSpace() / 1024;
		assertTrue(WindowsNative.isDiskSpace(lFreeKB / 2));
		assertFalse(WindowsNative.isDiskSpace(lFreeKB * 2));
	}
}
