package com.fenrelia.fileutils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

public class WindowsNativeTest {

	@Test
	public void mainPrintsTheLineOfTheLibrary() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dfile.encoding=ISO-8859-1", "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), WindowsNative.class.getName());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream is = p.getInputStream();
		String sOut = new String(is.readAllBytes(), "ISO-8859-1");
		assertEquals(0, p.waitFor(), sOut);
		assertTrue(sOut.contains("jadwin"), sOut);
	}

	@Test
	public void isDiskSpaceAnswersFromTheFreeSpaceInKB() {
		long lFreeKB = new File(System.getProperty("java.home")).getUsableSpace() / 1024;
		assertTrue(WindowsNative.isDiskSpace(lFreeKB / 2));
		assertFalse(WindowsNative.isDiskSpace(lFreeKB * 2));
	}
}
