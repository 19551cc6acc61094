package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import as400host.HostStandIn;
import com.fenrelia.StandInHost;
import com.fenrelia.Servers.ServerRunner;

import org.junit.jupiter.api.Test;

// The whole server and the stand-in IBM i host with more users than one page of the list (99).
public class ImportUsersTest {

	// the second page starts where the first ended: record 100 (a byte above 0x7F in the request)
	@Test
	public void hostUserListIsReadPageByPage() throws Exception {
		String[] asSettings = new String[199];
		asSettings[0] = "User.QSECOFR=SECRET";
		for (int i = 1; i < asSettings.length; i++) {
			asSettings[i] = "User.USR" + (1000 + i) + "=PW" + i;
		}
		HostStandIn host = StandInHost.start(asSettings);
		ServerRunner server = new ServerRunner(true);
		ConfigHome home = new ConfigHome(server.home);
		home.file("Users").mkdirs();
		try {
			server.start();
			String sPage = ConfigHome.post(server.httpPort, "user", "txtAction", "11", "hdnID", "Admin|1", "cmbHost", "S1", "txtUser", "qsecofr",
					"txtPass", "SECRET");
			assertTrue(sPage.contains("nLim = 199;"), sPage);
			assertTrue(sPage.contains("new Array('QSECOFR', 'USR1001', "), sPage);
			assertTrue(sPage.contains(", 'USR1098', 'USR1099', ") && sPage.contains(", 'USR1198');"), sPage);
		} finally {
			server.stop();
			host.stop();
		}
	}
}
