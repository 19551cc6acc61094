package com.fenrelia;

import as400host.HostStandIn;
import com.fenrelia.Servers.ServerRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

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
			fos.write(("TelnetPort=0\nDataQueuePort=0\nRmtCmdPort=" + ServerRunner.freePort() + "\nSignOnPort="
					+ ServerRunner.freePort() + "\n").getBytes("ISO-8859-1"));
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
}
