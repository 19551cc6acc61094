/*
 * Tests the "servers" configuration servlet inside a full running server that all tests share.
 * Each test first rewrites Servers.Jtn through serversFile, so earlier saves do not leak into the
 * values a later test checks. A test then posts a view action to render a settings page and a save
 * action with form fields, and checks the page text or the files written under the server's home.
 * The port test starts its own server, because it restarts it on new ports. The security test also
 * checks the gzip-compressed secinf.dat and the AdminPermission entries in the user files.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.utils.StringUtils;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// ServersConfServlet in the whole server (it takes the server's security settings at init), alias "servers"
public class ServersConfServletTest {
	/**
	 * Shared by every test; assigned once in start and stopped in stop.
	 */
	static ServerRunner server;
	/**
	 * Gives access to the files under server.home, so tests can seed the configuration and read
	 * back what the servlet saved.
	 */
	static ConfigHome home;

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		home = new ConfigHome(server.home);
		// The responses later contain "<body>name</body>" for these names, which is how the tests
		// tell which page was rendered.
		home.pages("SERVERS_CONF", "http_prop", "proxy_prop", "ssl_prop", "sec_prop", "BOSImage");
		home.write("Users/Admin.JTN", "UserFullName", "Administrator");
		// Both users start with AdminPermission 1 here. The security test expects it to become 0
		// after this user is dropped from the admins.
		home.write("Users/bob.JTN", "UserFullName", "Bob", "AdminPermission", "1");
		// Called only after the page and user files are in place.
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * asFields alternates name, value, name, value; each request goes to alias "servers" on the
	 * shared server's HTTP port.
	 */
	static String post(String... asFields) throws Exception {
		return ConfigHome.post(server.httpPort, "servers", asFields);
	}

	// the servers file the admin pages edit
	static void serversFile() throws Exception {
		// Seeds HTTP and proxy values together, so each save test can check that the other
		// section's keys stay untouched.
		home.write("Servers.Jtn", "HTTP.Port", "8099", "HTTP.SSLPort", "0", "HTTP.SSLCPort", "0", "HTTP.LogFileSize", "50",
				"HTTP.LogDiskSpace", "200", "HTTP.LogToFile", "Yes", "Encode", "Cp1252", "ImageTypes", ".gif",
				"Proxy.Port", "3001", "Proxy.KeepAlive", "40", "Proxy.KeyBoardMap", "kb");
	}

	@Test
	public void httpSettingsAreShownAndSaved() throws Exception {
		serversFile();
		// Action 21 with an "H|" ID renders the HTTP page with the values from Servers.Jtn.
		String sPage = post("txtAction", "21", "hdnID", "H|1");
		assertTrue(sPage.contains("var sPort = \"8099\";"), sPage);
		assertTrue(sPage.contains("var bLogToFile = true;"), sPage);
		// The page shows the encoding by its display name from getEncodingList, not by the stored
		// key Cp1252.
		assertTrue(sPage.contains("sCurrEncoding = \"" + StringUtils.getEncodingList().getProperty("Cp1252") + "\";"), sPage);
		assertTrue(sPage.contains("var sPictureTypes = \".gif\";"), sPage);
		assertTrue(sPage.contains("<body>http_prop</body>"), sPage);
		// Action 4 saves. chkDebug is sent, but no log-to-file box, so Debug becomes "Yes" and
		// LogToFile "No". The encoding is sent as the display name of Cp1250 and is stored back as
		// the key "Cp1250".
		sPage = post("txtAction", "4", "hdnID", "H|1", "txtPort", "8100", "txtSSLPort", "4443", "txtSSLCPort", "0",
				"txtLogFileSize", "60", "txtMaxDisk", "300", "chkDebug", "on", "hdnPictureTypes", ".jpg",
				"cmbEncoding", StringUtils.getEncodingList().getProperty("Cp1250"));
		assertTrue(sPage.contains("<body>SERVERS_CONF</body>"), sPage);
		Properties p = home.read("Servers.Jtn");
		assertEquals("8100", p.getProperty("HTTP.Port"));
		assertEquals("4443", p.getProperty("HTTP.SSLPort"));
		assertEquals("60", p.getProperty("HTTP.LogFileSize"));
		assertEquals("300", p.getProperty("HTTP.LogDiskSpace"));
		assertEquals("Yes", p.getProperty("HTTP.Debug"));
		assertEquals("No", p.getProperty("HTTP.LogToFile"));
		assertEquals("Cp1250", p.getProperty("Encode"));
		assertEquals(".jpg", p.getProperty("ImageTypes"));
		// The proxy keys seeded by serversFile must survive the HTTP save unchanged.
		assertEquals("3001", p.getProperty("Proxy.Port"));
		assertEquals("kb", p.getProperty("Proxy.KeyBoardMap"));
	}

	@Test
	public void proxySettingsAreShownAndSaved() throws Exception {
		serversFile();
		// Action 22 with a "P|" ID renders the proxy page.
		String sPage = post("txtAction", "22", "hdnID", "P|1");
		assertTrue(sPage.contains("var sPort = \"3001\";"), sPage);
		assertTrue(sPage.contains("var sKeepAlive = \"40\";"), sPage);
		// Action 3 saves the proxy page: hdidleTime goes to ClientConnTimeout and hdAliveTime to
		// KeepAlive. No reconnect field is sent, and ClientReConnTime ends up "0".
		post("txtAction", "3", "hdnID", "P|1", "txtPort", "3002", "txtSSLPort", "3003", "txtLogFileSize", "70",
				"hdidleTime", "15", "hdAliveTime", "20", "chkLogToScreen", "on", "chkNoJPCUpdate", "on");
		Properties p = home.read("Servers.Jtn");
		assertEquals("3002", p.getProperty("Proxy.Port"));
		assertEquals("3003", p.getProperty("Proxy.SSLPort"));
		assertEquals("70", p.getProperty("Proxy.LogFileSize"));
		assertEquals("15", p.getProperty("Proxy.ClientConnTimeout"));
		assertEquals("20", p.getProperty("Proxy.KeepAlive"));
		assertEquals("0", p.getProperty("Proxy.ClientReConnTime"));
		assertEquals("Yes", p.getProperty("Proxy.LogToScreen"));
		assertEquals("Yes", p.getProperty("NoJPCUpdate"));
		// The HTTP port keeps its seeded 8099 after a proxy save.
		assertEquals("8099", p.getProperty("HTTP.Port"));
	}

	// the ports saved on the settings pages are those the HTTP server and the proxy listen on after the monitor's restart
	@Test
	public void savedPortsAreUsedAtTheNextStart() throws Exception {
		// A separate server, so that restarting on new ports leaves the shared server's ports
		// alone.
		ServerRunner own = new ServerRunner(true);
		try {
			new ConfigHome(own.home).pages("SERVERS_CONF", "http_prop", "proxy_prop", "BOSImage");
			own.start();
			// Two free ports, asked for separately so the HTTP server and the proxy get different
			// ones.
			String sHttp = String.valueOf(ServerRunner.freePort());
			String sProxy = String.valueOf(ServerRunner.freePort());
			// Each save is sent after its page request, in the same order a browser would use.
			ConfigHome.post(own.httpPort, "servers", "txtAction", "21", "hdnID", "H|1");
			ConfigHome.post(own.httpPort, "servers", "txtAction", "4", "hdnID", "H|1", "txtPort", sHttp, "txtSSLPort", "0",
					"txtSSLCPort", "0", "txtLogFileSize", "50", "txtMaxDisk", "200", "hdnPictureTypes", ".jpg", "cmbEncoding", "");
			ConfigHome.post(own.httpPort, "servers", "txtAction", "22", "hdnID", "P|1");
			ConfigHome.post(own.httpPort, "servers", "txtAction", "3", "hdnID", "P|1", "txtPort", sProxy, "txtSSLPort", "0",
					"txtLogFileSize", "50", "hdidleTime", "0", "hdAliveTime", "30");
			// This servermonitor request stands for the monitor's restart. Afterwards the server
			// is expected to listen on the saved ports.
			ConfigHome.post(own.httpPort, "servermonitor", "txtAction", "4", "hdnID", "Admin|1", "Sort", "10", "filterBy0", "All",
					"filterBy1", "All", "filterBy2", "All", "filterBy4", "All", "filterBy5", "*", "filterBy6", "All");
			own.waitForPort(Integer.parseInt(sHttp));
			own.waitForPort(Integer.parseInt(sProxy));
		} finally {
			// Stopped in finally, so a port that never opens does not leave the extra server
			// running.
			own.stop();
		}
	}

	// the admin list and allowed addresses go to secinf.dat (gzip), the users' files get AdminPermission
	@Test
	public void securitySettingsAreSaved() throws Exception {
		serversFile();
		// Action 24 with an "S|" ID renders the security page. UserList names the users in lower
		// case, while AdminList keeps "Admin" as written.
		String sPage = post("txtAction", "24", "hdnID", "S|1");
		assertTrue(sPage.contains("UserList[0] = 'admin';") && sPage.contains("UserList[1] = 'bob';"), sPage);
		assertTrue(sPage.contains("AdminList[0] = 'Admin';"), sPage);
		// Action 6 saves: restricted access on, one allowed address, "Admin" kept as admin, and
		// "bob" removed from the admins through stringRemAdm.
		post("txtAction", "6", "hdnID", "S|1", "C1_RestrictAccess", "ON", "AllowedIPListBox", "127.0.0.1",
				"AdminListBox", "Admin", "stringRemAdm", "bob");
		Properties p = new Properties();
		// secinf.dat is a gzip stream in properties format, so it is read through GZIPInputStream
		// before load.
		try (GZIPInputStream is = new GZIPInputStream(new FileInputStream(home.file("secinf.dat")))) {
			p.load(is);
		}
		// The allowed addresses are stored as a count plus indexed keys: vAllowIP_num 1 and
		// vAllowIP_0.
		assertEquals("1", p.getProperty("vAllowIP_num"));
		assertEquals("127.0.0.1", p.getProperty("vAllowIP_0"));
		assertEquals("Admin", p.getProperty("vAdminUser_0"));
		assertEquals("1", home.read("Users/Admin.JTN").getProperty("AdminPermission"));
		assertEquals("0", home.read("Users/bob.JTN").getProperty("AdminPermission"));
		// Rendering the page again shows the saved restriction and address, read back from
		// secinf.dat.
		sPage = post("txtAction", "24", "hdnID", "S|1");
		assertTrue(sPage.contains("var bRestrictIPAccess = true;") && sPage.contains("IPList[0] = '127.0.0.1';"), sPage);

		// a file that can't be written is reported, not shown as saved
		home.file("secinf.dat").delete();
		// A directory now sits at the file's path, so opening secinf.dat for writing fails.
		home.file("secinf.dat").mkdir();
		sPage = post("txtAction", "6", "hdnID", "S|1", "AdminListBox", "Admin");
		// Removed before the assertion, so a failing assertion does not leave the directory for
		// the other tests.
		home.file("secinf.dat").delete();
		assertTrue(sPage.contains("/js/savedalert.js"), sPage);
	}
}
