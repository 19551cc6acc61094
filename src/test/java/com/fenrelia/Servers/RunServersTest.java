/*
 * Starts the whole server in a child JVM through ServerRunner and checks two unlicensed cases. The
 * first test has no registration files. The second writes a licensed module file with a key that
 * fails its check into the home before the start. In both, the proxy log must show the expected
 * status line, and a Display station must get an in-band rejection followed by the end of the
 * stream.
 */
package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.License.LChecker.LRegFile;

import java.io.File;

import org.junit.jupiter.api.Test;

public class RunServersTest {

	// started without registration files: both servers start, and a station is refused in-band
	@Test
	public void serversStartAndUnlicensedStationIsRefused() throws Exception {
		ServerRunner server = new ServerRunner(false);
		try {
			server.start();
			String sProxyLog = server.read("proxylog.html");
			// (?s) lets .* cross line breaks in the log, and " +" allows the padding spaces around
			// the port number in the banner.
			assertTrue(sProxyLog.matches("(?s).*\\* Non-secure port: +" + server.proxyPort + " +\\*.*"), sProxyLog);
			assertTrue(sProxyLog.contains("Green screen: Licensing violation."), sProxyLog);
			assertTrue(server.read("httplog.html").matches("(?s).*\\* Non-secure port: +" + server.httpPort + " +\\*.*"));

			assertDisplayUserRefused(server);
		} finally {
			server.stop();
		}
	}

	// a module file in the licensed state with users and a key that fails its check gives no users
	@Test
	public void licensedModuleWithInvalidKeyHasNoUsers() throws Exception {
		ServerRunner server = new ServerRunner(true);
		try {
			// The file is written into the copied home before start(), so the server reads it when
			// it starts up.
			LRegFile rf = new LRegFile(new File(server.home, LRegFile.REGFILE_NAME[1]).getPath());
			rf.create(2, 0, 0, 0, 12345, LRegFile.LCST_LICENSED);
			rf.save();
			server.start();
			assertTrue(server.read("proxylog.html").contains("Green screen: Not licensed."));
			assertDisplayUserRefused(server);
		} finally {
			server.stop();
		}
	}

	/**
	 * Shared by both tests: opens a station on the proxy port, sends the given message, and
	 * expects the rejection frame and then a closed connection.
	 */
	static void assertDisplayUserRefused(ServerRunner server) throws Exception {
		try (JTNproxyTest.Station st = new JTNproxyTest.Station(server.proxyPort,
				JTNproxyTest.message(0, "Ver:5.5:Display:SYS1:alice:7.7"))) {
			// The station must still get a numeric name before it is refused.
			assertTrue(st.name().matches("\\d+"));
			String sText = "Connection rejected because the maximum number of Display users was exceeded.";
			// The text is 77 characters, so 81 bytes are read: a 4-byte header, then the text.
			byte[] abError = new byte[4 + sText.length()];
			st.in.readFully(abError);
			// The header's last byte holds the text length (77), which fits in a signed byte
			// without wrapping.
			assertArrayEquals(new byte[] {(byte) 0xFF, 100, 0, (byte) sText.length()}, java.util.Arrays.copyOf(abError, 4));
			assertEquals(sText, new String(abError, 4, sText.length(), "ISO-8859-1"));
			// -1 shows the proxy closed the connection after the message.
			assertEquals(-1, st.in.read());
		}
	}
}
