package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class WindowsNativeToPCLTest {

	// the library loads from the working directory on this platform too, and a missing spool gives false
	@Test
	public void convertsAnExistingSpoolOnlyAndDisposes() throws Exception {
		File fPcl = new File("pcltest.pcl");
		File fImage = new File("pcltest.tif");
		File fNone = new File("pcltest-none.tif");
		try (FileOutputStream fos = new FileOutputStream(fPcl)) {
			fos.write("\u001bEhello\u000c\u001bE".getBytes("ISO-8859-1"));
		}
		fImage.delete();
		WindowsNativeToPCL dll = WindowsNativeToPCL.getWindowsNative();
		assertTrue(dll.pclToImage(fPcl.getAbsolutePath(), fImage.getAbsolutePath()));
		byte[] ba = Files.readAllBytes(fImage.toPath());
		assertEquals("II*", new String(ba, 0, 3, "ISO-8859-1"));
		assertFalse(dll.pclToImage(new File("pcltest-missing.pcl").getAbsolutePath(), fNone.getAbsolutePath()));
		assertFalse(fNone.exists());
		assertTrue(dll.mainDispose());
		fPcl.delete();
		fImage.delete();
	}
}
