/*
 * Drives the admin and user pages of one shared running server over HTTP, checking both the HTML
 * they return and the files they change in that server's home. start builds the server once for
 * all tests, and home points a ConfigHome at its folder so that tests can seed Properties files
 * before a request and read them back after. Admin pages get the fixed ID Admin|1 as hdnID, while
 * user tests cut the real ID out of the var nID script of the sign-in answer. The helpers at the
 * end build multipart uploads and zip files, URL-encode IDs and cut a value out between two
 * markers.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrelia.StandInHost;
import com.fenrelia.Servers.JTNproxyTest;
import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import as400host.HostStandIn;

import com.sun.net.httpserver.HttpServer;

// The admin pages of the server home through the running server, as a browser asks for them.
public class AdminPagesTest {
	/**
	 * Shared by all tests and by station, so the files one test writes stay in the home for the
	 * tests that follow.
	 */
	static ServerRunner server;
	static ConfigHome home;
	/**
	 * The admin pages accept this fixed ID without a prior sign-in, whereas choosedefault below
	 * rejects eve|1 until eve has signed in.
	 */
	static final String ID = "Admin|1";

	@BeforeAll
	public static void start() throws Exception {
		// The first-run test passes false and an extra setting to a server of its own, so this
		// shared one is not changed by it.
		server = new ServerRunner(true);
		home = new ConfigHome(server.home);
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void entryPageAndAdminSignIn() throws Exception {
		// The entry page is a frameset whose menu frame loads the userpass sign-in with action 6
		// and ID 0.
		assertTrue(server.get("/").contains("<frame name=\"menu\" src=\"/servlet/userpass?txtAction=6&hdnID=0\">"));
		String sPage = server.get("/servlet/userpass?txtAction=6&hdnID=0");
		assertTrue(sPage.contains("Welcome") && sPage.contains("name=\"txtAction\" value=\"2\"") && sPage.contains("name=\"txtPass\""));
		// A wrong password yields a page that loads wrongpas.js and posts back to userpass, and
		// that script raises the alert; the right password yields the menu with a fresh Admin| ID.
		sPage = ConfigHome.post(server.httpPort, "userpass", "txtAction", "2", "hdnID", "0", "txtUser", "Admin", "txtPass", "wrong");
		assertTrue(sPage.contains("<script src=\"/js/wrongpas.js\">") && sPage.contains("action=\"/servlet/userpass\""));
		assertTrue(server.get("/js/wrongpas.js").contains("alert('Wrong password.');"));
		assertTrue(ConfigHome.post(server.httpPort, "userpass", "txtAction", "2", "hdnID", "0", "txtUser", "Admin", "txtPass", "admin")
				.contains("var nID = \"Admin|"));
	}

	@Test
	public void integrityCheckPrunesGroupsAndListsProfilesWithoutHost() throws Exception {
		// Seeds a profile whose SysIndex names no known host, and a group that lists a missing
		// user and a missing profile.
		home.write("Profiles/lost.JTN", "SessName", "L", "DisplayType", "0", "SysIndex", "NOHOST");
		home.write("Groups/g1.JTN", "Users", "Admin,ghost", "Profiles", "lost,gone");
		// Each step's page names the next action in its hidden txtAction: -1 leads to 1000, 1000
		// leads to 4, and action 4 runs the check.
		assertTrue(server.get("/servlet/integr?txtAction=-1&hdnID=" + enc(ID)).contains("name=\"txtAction\" value=\"1000\""));
		assertTrue(server.get("/servlet/integr?txtAction=1000&hdnID=" + enc(ID)).contains("name=\"txtAction\" value=\"4\""));
		String sPage = server.get("/servlet/integr?txtAction=4&hdnID=" + enc(ID));
		// The report lists the lost profile as entry 0 with type NOHOST.
		assertTrue(sPage.contains("/js/succintegr.js") && sPage.contains("prof_param['0:name']='lost';")
				&& sPage.contains("prof_param['0:type']='NOHOST';"));
		// The group keeps only members that exist: ghost and gone are removed, while Admin and
		// lost stay. Users is compared in lower case, so the check holds whatever case the user
		// name is written in.
		Properties p = home.read("Groups/g1.JTN");
		assertEquals("admin", p.getProperty("Users").toLowerCase());
		assertEquals("lost", p.getProperty("Profiles"));
	}


	@Test
	public void firstRunUpdateTurnsOldSessionsIntoProfiles() throws Exception {
		// A separate server started with Proxy.FirstRun=Yes; it is stopped in finally because the
		// shared server keeps running.
		ServerRunner sr = new ServerRunner(false, "Proxy.FirstRun=Yes");
		ConfigHome srHome = new ConfigHome(sr.home);
		try {
			// Old-style setup: a Users.JTN index, plus a user file whose SessCount and SessName#n
			// keys hold two sessions, OLD1 with host AS1 and display type 1, and OLD2 with type 0
			// and no host.
			srHome.write("Users.JTN", "Count", "1", "UserName#1", "Admin", "UserStr#1", JTNUserData.CodePassword("admin"));
			srHome.text("Users/Admin.JTN", sr.read("Users/Admin.JTN")
					+ "SessCount=2\nSessName#1=OLD1\nSysIndex#1=AS1\nDisplayType#1=1\nSessName#2=OLD2\nDisplayType#2=0\n");
			srHome.write("SysLang.jtn", "LangCount", "1", "Lang#1", "English,CP037");
			srHome.write("SysLang.jtn.bak", "LangCount", "1", "Lang#1", "English,CP037");
			sr.start();
			// On the first run, sign-in sends the admin to checkupdate with action 4 instead of
			// the menu.
			String sPage = ConfigHome.post(sr.httpPort, "userpass", "txtAction", "2", "hdnID", "0", "txtUser", "Admin", "txtPass", "admin");
			assertTrue(sPage.contains("action=\"/servlet/checkupdate\"") && sPage.contains("name=\"txtAction\" value=\"4\""));
			// Posting that form with the handed-out ID returns a page that leads on to the
			// integrity check at action -1.
			assertTrue(ConfigHome.post(sr.httpPort, "checkupdate", "txtAction", "4", "hdnID", between(sPage, "var nID = \"", "\""))
					.contains("/servlet/integr?txtAction=-1&hdnID="));
			// Session n of user Admin becomes Profiles/Admin<n>.JTN, with its SessName carried
			// over.
			assertEquals("OLD1", srHome.read("Profiles/Admin1.JTN").getProperty("SessName"));
			// the display profile made after the printer profile has none of its keys
			assertEquals("QSYSOPR", srHome.read("Profiles/Admin1.JTN").getProperty("MessageQueue"));
			assertNull(srHome.read("Profiles/Admin2.JTN").getProperty("MessageQueue"));
			// The old user file is moved into OldUsers, and Servers.Jtn records the first run as
			// No.
			assertTrue(new File(sr.home, "OldUsers/Admin.JTN").exists());
			assertEquals("No", srHome.read("Servers.Jtn").getProperty("Proxy.FirstRun"));
		} finally {
			sr.stop();
		}
	}


	// the server settings pages carry the fields ServersConfServlet reads
	@Test
	public void serverSettingsPagesCarryTheirServletsFields() throws Exception {
		// Each row holds an action number of the servers page, followed by the field names that
		// page must carry.
		String[][] aPages = { { "21", "txtPort", "txtSSLPort", "txtSSLCPort", "txtLogFileSize", "txtMaxDisk", "chkLogToFile",
				"chkLogToScreen", "chkDebug", "allowPCLPrinting", "HLLAPI", "hdnPictureTypes", "cmbEncoding" },
				{ "22", "txtPort", "txtSSLPort", "txtLogFileSize", "hdidleTime", "hdAliveTime", "hdReconnectTime", "chkLogToFile",
						"chkLogToScreen", "chkDebug", "chkNoJPCUpdate" },
				{ "24", "C1_RestrictAccess", "C1_RemoteAdmin", "AllowedIPListBox", "AdminListBox", "stringRemAdm" } };
		for (String[] asPage : aPages) {
			String sPage = server.get("/servlet/servers?txtAction=" + asPage[0] + "&hdnID=" + enc(ID));
			for (int i = 1; i < asPage.length; i++) {
				// The field name is the failure message, so the report names any field that is
				// missing.
				assertTrue(sPage.contains("name=\"" + asPage[i] + "\""), asPage[i]);
			}
		}
	}

	// the user menu, the own password, host sign-in and hosts pages carry the fields their servlets read; the host form loads
	// the script of its check
	@Test
	public void userAndHostPagesCarryTheirServletsFields() throws Exception {
		// Seeds user carl with a coded password, one host AS1 on loopback and one language, so the
		// user and host pages have data to show.
		home.write("Users/carl.JTN", "UserFullName", "Carl", "UserStr", JTNUserData.CodePassword("pw1"));
		home.write("Systems.Jtn", "SystemCount", "1", "SystemName#1", "AS1", "SystemAddress#1", "127.0.0.1", "LangIndex#1", "1");
		home.write("SysLang.jtn", "LangCount", "1", "Lang#1", "English,CP037", "DefaultLang", "1");
		// Signing in as a user with action 1 yields a menu whose links carry the user's own ID and
		// open in the main frame.
		String sPage = ConfigHome.post(server.httpPort, "userpass", "txtAction", "1", "txtUser", "carl", "txtPass", "pw1");
		assertTrue(sPage.contains("writeLink('/servlet/userpass?txtAction=0&hdnID='") && sPage.contains("target=\"main\""));
		assertTrue(sPage.contains("writeLink('/servlet/choosedefault?txtAction=-1&hdnID='")
				&& sPage.contains("writeLink('/servlet/hostsecurity?txtAction=-1&hdnID='"));
		// carl's real ID, cut from the page and URL-encoded because it contains the | separator.
		String sCarl = enc(between(sPage, "var nID = \"", "\""));
		sPage = server.get("/servlet/userpass?txtAction=0&hdnID=" + sCarl);
		assertTrue(sPage.contains("<input type=\"password\" name=\"txtPass\"") && sPage.contains("f.txtAction.value = 4;"));
		sPage = server.get("/servlet/hostsecurity?txtAction=-1&hdnID=" + sCarl);
		assertTrue(sPage.contains("action=\"/servlet/hostsecurity\"") && sPage.contains("name=\"txtID\"") && sPage.contains("name=\"txtPass\""));
		// The host pages take the admin ID; the list offers the host choice and the default
		// checkbox.
		sPage = server.get("/servlet/host?txtAction=-1&hdnID=" + enc(ID));
		assertTrue(sPage.contains("name=\"optSysName\"") && sPage.contains("name=\"chkSysDef\""));
		// Action 1 with optSysName=1 opens the form for the first host; on failure the whole page
		// is printed.
		sPage = server.get("/servlet/host?txtAction=1&optSysName=1&chkSysDef=1&hdnID=" + enc(ID));
		assertTrue(sPage.contains("<script src=\"/js/errmessage.js\">"), sPage);
		for (String sField : new String[] { "hdnSysNum", "txtSys", "txtIPAddress", "chkPassCase", "txtTelnetPort", "txtSMPort",
				"txtStatus", "txtUser", "txtPass", "redErrCode", "hdnComboIndex", "hdnKAIndex", "hdnDefIndex" }) {
			assertTrue(sPage.contains("name=\"" + sField + "\""), sField);
		}
	}

	// the user sign-in page leads to the registration form, which registers a user
	@Test
	public void newUserIsRegistered() throws Exception {
		// An empty user and password yield a page whose first href is followed to reach the form.
		String sPage = ConfigHome.post(server.httpPort, "userpass", "txtAction", "1", "hdnID", "0", "txtUser", "", "txtPass", "");
		sPage = server.get(between(sPage, "<a href=\"", "\""));
		for (String sField : new String[] { "action=\"/servlet/newuser\"", "name=\"txtName\"", "name=\"txtUser\"", "name=\"txtPassword\"" }) {
			assertTrue(sPage.contains(sField), sField);
		}
		// Registration stores the full name and the coded password in Users/dan.JTN.
		assertTrue(ConfigHome.post(server.httpPort, "newuser", "txtName", "Dan Doe", "txtUser", "dan", "txtPassword", "pw")
				.contains("The user has been registered."));
		Properties p = home.read("Users/dan.JTN");
		assertEquals("Dan Doe", p.getProperty("UserFullName"));
		assertEquals(JTNUserData.CodePassword("pw"), p.getProperty("UserStr"));
		// A second registration as dan, or one as admin, is refused with wrongnewuser, and dan
		// keeps the first password.
		assertTrue(ConfigHome.post(server.httpPort, "newuser", "txtName", "D", "txtUser", "dan", "txtPassword", "pw2").contains("wrongnewuser"));
		assertTrue(ConfigHome.post(server.httpPort, "newuser", "txtName", "A", "txtUser", "admin", "txtPassword", "pw2").contains("wrongnewuser"));
		assertEquals(JTNUserData.CodePassword("pw"), home.read("Users/dan.JTN").getProperty("UserStr"));
	}

	@Test
	public void defaultSessionsAreSaved() throws Exception {
		// eve may run both profiles, and d1 is her AutoRun default.
		home.write("Profiles/d1.JTN", "SessName", "D1", "DisplayType", "0", "SysIndex", "AS1");
		home.write("Profiles/d2.JTN", "SessName", "D2", "DisplayType", "0", "SysIndex", "AS1");
		home.write("Users/eve.JTN", "Profiles", "d1,d2", "AutoRun", "d1", "UserStr", JTNUserData.CodePassword("pw"));
		// only the ID that the sign-in handed out opens the page
		String sPage = server.get("/servlet/choosedefault?txtAction=-1&hdnID=eve%7C1");
		// The unissued ID gets the error script and no profile count.
		assertTrue(sPage.contains("/js/erroralert.js") && !sPage.contains("nLim"), sPage);
		sPage = ConfigHome.post(server.httpPort, "userpass", "txtAction", "1", "txtUser", "eve", "txtPass", "pw");
		String sEve = between(sPage, "var nID = \"", "\"");
		sPage = server.get("/servlet/choosedefault?txtAction=-1&hdnID=" + enc(sEve));
		// nLim counts eve's two profiles; rows are numbered from 1, so the second row's profile
		// name is read from key 2:profname.
		assertTrue(sPage.contains("nLim = 2;") && sPage.contains("name=\"hdnCount\""));
		String sSecond = between(sPage, "prof_param['2:profname']='", "'");
		// Ticking chkSessDef2 among hdnCount=2 rows makes the second profile the AutoRun default.
		ConfigHome.post(server.httpPort, "choosedefault", "txtAction", "1", "hdnID", sEve, "hdnCount", "2", "chkSessDef2", "on");
		assertEquals(sSecond, home.read("Users/eve.JTN").getProperty("AutoRun"));
	}

	/**
	 * The filter and sort fields the monitor pages read; tests swap single pairs such as Sort=10
	 * or filterBy0=All.
	 */
	static final String FILTERS = "&Sort=10&filterBy0=All&filterBy1=All&filterBy2=All&filterBy4=All&filterBy5=*&filterBy6=All";

	@Test
	public void monitorSummaryArchiveAndHelpRequests() throws Exception {
		// Action 3 is the summary; it shows the HTTP port, the evaluation state and
		// ServerRunner.SN as the machine ID.
		String sPage = server.get("/servlet/servermonitor?txtAction=3&hdnID=" + enc(ID) + FILTERS);
		assertTrue(sPage.contains("Port:</td><td width=\"50%\">" + server.httpPort + "<"));
		assertTrue(sPage.contains("Green screen:</td><td width=\"50%\">Evaluation period"));
		assertTrue(sPage.contains("Server Machine ID:</td><td width=\"50%\">" + ServerRunner.SN));
		// Archive list at action 6: the file holding old must come before the one holding new,
		// although new was written first, so the list does not follow the order of writing.
		home.text("oldLogs/121726_101010_proxylog.html", "new");
		home.text("oldLogs/121626_101010_proxylog.html", "old");
		sPage = server.get("/servlet/servermonitor?txtAction=6&hdnID=" + enc(ID) + FILTERS);
		assertTrue(sPage.indexOf("121626_101010_proxylog.html") < sPage.indexOf("121726_101010_proxylog.html"));
		// Help request log at action 7: the logged address gets a copy button.
		home.text("helpreqlog.html", "Dec 17, 2026 10:11:12 10.1.2.3<br>");
		sPage = server.get("/servlet/servermonitor?txtAction=7&hdnID=" + enc(ID) + FILTERS);
		assertTrue(sPage.contains("function copy2clipboard(") && sPage.contains("copy2clipboard('10.1.2.3')"));
		// An empty txtAction is answered with the error script.
		assertTrue(server.get("/servlet/servermonitor?txtAction=&hdnID=" + enc(ID) + FILTERS).contains("/js/erroralert.js"));
	}

	@Test
	public void monitorListsFiltersSortsAndDisconnectsSessions() throws Exception {
		// Three stations sign in through the proxy in the order carol, alice, bob, each to its own
		// system, and all are relayed to one echo host.
		ServerSocket echo = JTNproxyTest.startEchoHost();
		JTNproxyTest.Station[] aStations = { station("carol", "SYSB", echo), station("alice", "SYSA", echo),
				station("bob", "SYSC", echo) };
		try {
			// Sort=30 yields alice, carol, bob, which follows their systems SYSA, SYSB, SYSC
			// rather than user names or connection order; the page also repeats sortBy(30).
			String sPage = server.get("/servlet/servermonitor?txtAction=1&hdnID=" + enc(ID) + FILTERS.replace("Sort=10", "Sort=30"));
			assertTrue(sPage.contains("session['1:UserN']='alice';") && sPage.contains("session['2:UserN']='carol';")
					&& sPage.contains("session['3:UserN']='bob';") && sPage.contains("nLin = 3;") && sPage.contains("sortBy(30)"));
			// filterBy0 keeps only the sessions whose user is bob.
			sPage = server.get("/servlet/servermonitor?txtAction=1&hdnID=" + enc(ID) + FILTERS.replace("filterBy0=All", "filterBy0=bob"));
			assertTrue(sPage.contains("session['1:UserN']='bob';") && sPage.contains("nLin = 1;"));
			// Action 2 with subGlobalDisconnect=bob disconnects bob's session.
			sPage = server.get("/servlet/servermonitor?txtAction=2&disconnectOption=120&subGlobalDisconnect=bob&hdnID=" + enc(ID) + FILTERS);
			// Reading bob's station to its end waits until the proxy has closed that connection,
			// so the next listing can no longer hold it.
			aStations[2].in.transferTo(OutputStream.nullOutputStream());
			sPage = server.get("/servlet/servermonitor?txtAction=1&hdnID=" + enc(ID) + FILTERS);
			assertTrue(sPage.contains("nLin = 2;") && !sPage.contains("UserN']='bob'"));
		} finally {
			// Closed in finally so that a failed assertion leaves no open session in the shared
			// proxy.
			for (JTNproxyTest.Station st : aStations) {
				st.close();
			}
			echo.close();
		}
	}

	// a 5250 station session through the proxy to the echo host
	static JTNproxyTest.Station station(String sUser, String sSystem, ServerSocket echo) throws Exception {
		// The first message carries version, Display, system and user, separated by colons; the
		// monitor lists that user as UserN.
		JTNproxyTest.Station st = new JTNproxyTest.Station(server.proxyPort,
				JTNproxyTest.message(0, "Ver:5.5:Display:" + sSystem + ":" + sUser + ":0.0"));
		st.name();
		// Opens the session to the echo host and checks one round trip, so the station is
		// connected before it is returned.
		st.openSession(echo.getLocalPort());
		st.send("x");
		assertEquals("x", st.text(1));
		return st;
	}

	@Test
	public void serverUpdateFromLicenceFileLocalZipAndUrl() throws Exception {
		// An update zip holding version.txt and a new x.txt; its bytes are compared as ISO-8859-1
		// text, which maps each byte to one char, so no byte is lost.
		byte[] abZip = zip("version.txt", "6.700|6.000|t|0|0|0|0|0|0\n", "x.txt", "new file\n");
		assertTrue(server.get("/servlet/serverupdate?txtAction=-1&hdnID=" + enc(ID)).contains("name=\"optLicFile\""));
		// Action 2 with a licence file that holds no key ends in a failure message.
		String sPage = multipart(server, "txtAction", null, "2", "hdnID", null, ID, "optLicFile", "key.txt", "NOTAKEY\n");
		assertTrue(sPage.contains("The update failed"));

		server.get("/servlet/serverupdate?txtAction=0&hdnID=" + enc(ID));
		assertTrue(multipart(server, "txtAction", null, "2", "hdnID", null, ID, "optLocalFile", "u.zip", new String(abZip, "ISO-8859-1"))
				.contains("The update file has been loaded"));
		// The uploaded zip is stored byte for byte as updates/temp.zip.
		assertEquals(new String(abZip, "ISO-8859-1"), server.read("updates/temp.zip"));
		// Action 4 unpacks the zip into updates, leaves exactly one entry in backup, and leads to
		// the restart step, action 6.
		sPage = ConfigHome.post(server.httpPort, "serverupdate", "txtAction", "4", "hdnID", ID);
		assertTrue(sPage.contains("b_as400 = 1;") && sPage.contains("name=\"txtAction\" value=\"6\""));
		assertEquals("new file\n", server.read("updates/x.txt"));
		assertEquals(1, new File(server.home, "backup").list().length);
		// the restart step calls the update program of the host, which puts the update into the server home
		HostStandIn host = StandInHost.start("SystemName=S1", "User.QSECOFR=SECRET");
		try {
			ConfigHome.post(server.httpPort, "serverupdate", "txtAction", "6", "hdnID", ID, "txtUser", "qsecofr", "txtPass", "SECRET",
					"chkPassCase", "on");
		} finally {
			host.stop();
		}
		// After the restart step, x.txt is in the server home itself.
		assertEquals("new file\n", server.read("x.txt"));

		// A loopback HTTP site serves the zip for paths ending in 6700.zip and a two-line version
		// list for any other path.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", x -> {
			byte[] ab = x.getRequestURI().getPath().endsWith("6700.zip") ? abZip
					: "6.700|6.000|Test update|0|0|0|0|0|0\n7.000|6.700|Later|0|0|0|0|0|0\n".getBytes("ISO-8859-1");
			x.sendResponseHeaders(200, ab.length);
			x.getResponseBody().write(ab);
			x.close();
		});
		site.start();
		try {
			server.get("/servlet/serverupdate?txtAction=0&hdnID=" + enc(ID));
			// Action 1 with optURLFile reads the list at locationName; the page offers 6.700 as
			// entry 0 along with a verID field.
			sPage = multipart(server, "txtAction", null, "1", "hdnID", null, ID, "optURLFile", null, "1",
					"locationName", null, "http://127.0.0.1:" + site.getAddress().getPort() + "/");
			assertTrue(sPage.contains("VersionName['0'] = '6.700';") && sPage.contains("VersionNum = 0;") && sPage.contains("name=\"verID\""));
			// Choosing verID 6.700 downloads the zip from the site into updates/6700.zip.
			assertTrue(ConfigHome.post(server.httpPort, "serverupdate", "txtAction", "2", "hdnID", ID, "verID", "6.700").contains("The update file has been loaded"));
			assertEquals(new String(abZip, "ISO-8859-1"), server.read("updates/6700.zip"));
		} finally {
			site.stop(0);
		}
	}

	// a post of the upload forms of serverupdate1: name, file name (null for a plain field), value, in their order
	static String multipart(ServerRunner sr, String... asParts) throws Exception {
		// Parts come in threes; a non-null file name adds filename and an octet-stream content
		// type. Content-Length uses the char count, which equals the byte count because send
		// writes ISO-8859-1, one byte per char.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < asParts.length; i += 3) {
			sb.append("--b0undary\r\nContent-Disposition: form-data; name=\"").append(asParts[i]).append('"');
			if (asParts[i + 1] != null) {
				sb.append("; filename=\"").append(asParts[i + 1]).append("\"\r\nContent-Type: application/octet-stream");
			}
			sb.append("\r\n\r\n").append(asParts[i + 2]).append("\r\n");
		}
		sb.append("--b0undary--\r\n");
		try (Socket s = new Socket("127.0.0.1", sr.httpPort)) {
			return ConfigHome.send(s, "POST /servlet/serverupdate HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=b0undary\r\n"
					+ "Content-Length: " + sb.length() + "\r\n\r\n" + sb);
		}
	}

	/**
	 * Entries come in pairs of name and content; the bytes are taken after the try, because only
	 * closing the stream finishes the zip.
	 */
	static byte[] zip(String... asEntries) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(baos)) {
			for (int i = 0; i < asEntries.length; i += 2) {
				zos.putNextEntry(new ZipEntry(asEntries[i]));
				zos.write(asEntries[i + 1].getBytes("ISO-8859-1"));
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Admin|1 becomes Admin%7C1, the form eve|1 is written in by hand above.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "ISO-8859-1");
	}

	/**
	 * Example: between("var nID = \"Admin|3\";", "var nID = \"", "\"") gives Admin|3. If sFrom is
	 * absent, indexOf returns -1 and the search starts at sFrom.length() - 1; if no sTo follows,
	 * substring throws.
	 */
	static String between(String s, String sFrom, String sTo) {
		int i = s.indexOf(sFrom) + sFrom.length();
		return s.substring(i, s.indexOf(sTo, i));
	}
}
