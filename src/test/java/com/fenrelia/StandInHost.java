package com.fenrelia;

import as400host.HostStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

/**
 * Test helper: the stand-in IBM i host of stubs/as400host in this JVM, its port mapper on 127.0.0.1:449
 * (fixed in the clients) and its services on free ports (as-rmtcmd and as-signon below 32768, as the
 * clients keep their ports in a short). Stop it with stop().
 */
public class StandInHost {

	/** @param asSettings lines of its settings file (key=value) besides the ports */
	public static HostStandIn start(String... asSettings) throws Exception {
		File f = File.createTempFile("host", ".jtn");
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(("TelnetPort=0\nDataQueuePort=0\nRmtCmdPort=" + lowFreePort() + "\nSignOnPort=" + lowFreePort()
					+ "\n").getBytes("ISO-8859-1"));
			fos.write(String.join("\n", asSettings).getBytes("ISO-8859-1"));
		}
		HostStandIn host = new HostStandIn(f.getPath());
		f.delete();
		// a stand-in started by hand may hold port 449 for a while
		for (int i = 0;; i++) {
			try {
				host.start();
				return host;
			} catch (BindException e) {
				host.stop();
				if (i == 120) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	// a free port from 10000 to 19999 (the system's own free ports are 32768 and up)
	static int lowFreePort() throws Exception {
		while (true) {
			try (ServerSocket ss = new ServerSocket(10000 + (int) (Math.random() * 10000))) {
				return ss.getLocalPort();
			} catch (IOException e) {
				// in use: try another
			}
		}
	}
}
