package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class RunServersTest {

	// started without registration files: both servers start, and a station is refused in-band
	@Test
	public void serversStartAndUnlicensedStationIsRefused() throws Exception {
		ServerRunner server = new ServerRunner(false);
		try {
			server.start();
			String sProxyLog = server.read("proxylog.html");
			assertTrue(sProxyLog.matches("(?s).*\\* Non-secure port: +" + server.proxyPort + " +\\*.*"), sProxyLog);
			assertTrue(sProxyLog.contains("Green screen: Licensing violation."), sProxyLog);
			assertTrue(server.read("httplog.html").matches("(?s).*\\* Non-secure port: +" + server.httpPort + " +\\*.*"));

			try (JTNproxyTest.Station st = new JTNproxyTest.Station(server.proxyPort,
					JTNproxyTest.message(0, "Ver:5.5:Display:SYS1:alice:7.7"))) {
				assertTrue(st.name().matches("\\d+"));
				String sText = "Connection rejected because the maximum number of Display users was exceeded.";
				byte[] abError = new byte[4 + sText.length()];
				st.in.readFully(abError);
				assertArrayEquals(new byte[] {(byte) 0xFF, 100, 0, (byte) sText.length()}, java.util.Arrays.copyOf(abError, 4));
				assertEquals(sText, new String(abError, 4, sText.length(), "ISO-8859-1"));
				assertEquals(-1, st.in.read());
			}
		} finally {
			server.stop();
		}
	}
}
