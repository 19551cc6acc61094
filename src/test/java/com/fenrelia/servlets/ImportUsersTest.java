package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import as400host.HostStandIn;
import com.fenrelia.StandInHost;
import com.fenrelia.Servers.ServerRunner;

import java.io.File;
import java.net.Socket;
import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

// The whole server and the stand-in IBM i host; the host's user list comes in pages of 99.
public class ImportUsersTest {

	@Test
	public void importCreatesTheFilesOfTheHostsUsers() throws Exception {
		String[] asSettings = new String[154];
		asSettings[0] = "User.QSECOFR=SECRET";
		for (int i = 1; i < asSettings.length; i++) {
			asSettings[i] = "User.USR" + (1000 + i) + "=PW" + i;
		}
		HostStandIn host = StandInHost.start(asSettings);
		ServerRunner server = new ServerRunner(true);
		// the import reads the proxy port under this name
		ConfigHome.write(new File(server.home, "Servers.Jtn").getPath(), "Proxy.Port", String.valueOf(server.proxyPort));
		new File(server.home, "Users").mkdir();
		try {
			server.start();
			String sPage = post(server, "txtAction", "11", "hdnID", "Admin|1", "cmbHost", "S1", "txtUser", "qsecofr",
					"txtPass", "SECRET");
			assertTrue(sPage.contains("nLim = 154;"), sPage);
			assertTrue(sPage.contains("new Array('QSECOFR', 'USR1001', ") && sPage.contains(", 'USR1153');"), sPage);
			post(server, "txtAction", "12", "hdnID", "Admin|1", "hdnHost", "S1", "lstUser", "USR1001", "lstUser", "USR1153");
			for (String sUser : new String[] {"USR1001", "USR1153"}) {
				java.util.Properties p = ConfigHome.read(new File(server.home, "Users/" + sUser + ".JTN").getPath());
				assertEquals("1", p.getProperty("CheckPassword"));
				assertEquals("S1", p.getProperty("HostPassword"));
			}
			assertFalse(new File(server.home, "Users/USR1002.JTN").exists());
		} finally {
			server.stop();
			host.stop();
		}
	}

	static String post(ServerRunner server, String... asFields) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 1 < asFields.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(asFields[i]).append('=').append(URLEncoder.encode(asFields[i + 1], "ISO-8859-1"));
		}
		try (Socket s = new Socket("127.0.0.1", server.httpPort)) {
			s.setSoTimeout(60000);
			s.getOutputStream().write(("POST /servlet/user HTTP/1.0\r\nHost: 127.0.0.1\r\nContent-Type: "
					+ "application/x-www-form-urlencoded\r\nContent-Length: " + sb.length() + "\r\n\r\n" + sb).getBytes("ISO-8859-1"));
			return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
		}
	}
}
