package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ServerRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class PCLConfServletTest {
	static final String PCLCONF = "/servlet/pclconf?";

	// the servlet converts a PCL file of the server home through BSPCLTOIMG, loaded from the home's folder
	@Test
	public void pclFileBecomesImageAndMissingFileFails() throws Exception {
		ServerRunner server = new ServerRunner(false);
		try {
			new ConfigHome(server.home).text("spool.pcl", "\u001bEhello\u000c\u001bE");
			new ConfigHome(server.home).text("spool/c.pcl", "\u001bEhello\u000c\u001bE");
			server.start();
			assertEquals("true", server.get(PCLCONF + "sourcePath=spool.pcl&destPath=spool.tif").trim());
			byte[] ba = Files.readAllBytes(new File(server.home, "spool.tif").toPath());
			assertEquals("II*", new String(ba, 0, 3, "ISO-8859-1"));
			// a file in a sub-folder, handed on as a Windows path
			assertEquals("true", server.get(PCLCONF + "sourcePath=spool/c.pcl&destPath=spool/c.tif").trim());
			assertTrue(new File(server.home, "spool/c.tif").exists());
			assertEquals("false", server.get(PCLCONF + "sourcePath=none.pcl&destPath=none.tif").trim());
			assertFalse(new File(server.home, "none.tif").exists());
		} finally {
			server.stop();
		}
	}
}
