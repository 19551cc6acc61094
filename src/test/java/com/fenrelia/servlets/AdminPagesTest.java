package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

// The admin pages of the server home through the running server, as a browser asks for them.
public class AdminPagesTest {
	static ServerRunner server;
	static final String ID = "Admin|1";

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void entryPageAndAdminSignIn() throws Exception {
		assertTrue(get(server, "/").contains("<frame name=\"menu\" src=\"/servlet/userpass?txtAction=6&hdnID=0\">"));
		String sPage = get(server, "/servlet/userpass?txtAction=6&hdnID=0");
		assertTrue(sPage.contains("Welcome") && sPage.contains("name=\"txtAction\" value=\"2\"") && sPage.contains("name=\"txtPass\""));
		sPage = post(server, "/servlet/userpass", "txtAction", "2", "hdnID", "0", "txtUser", "Admin", "txtPass", "wrong");
		assertTrue(sPage.contains("<script src=\"/js/wrongpas.js\">") && sPage.contains("action=\"/servlet/userpass\""));
		assertTrue(get(server, "/js/wrongpas.js").contains("alert('Wrong password.');"));
		assertTrue(post(server, "/servlet/userpass", "txtAction", "2", "hdnID", "0", "txtUser", "Admin", "txtPass", "admin")
				.contains("var nID = \"Admin|"));
	}

	@Test
	public void integrityCheckPrunesGroupsAndListsProfilesWithoutHost() throws Exception {
		writeProps(server, "Profiles/lost.JTN", "SessName", "L", "DisplayType", "0", "SysIndex", "NOHOST");
		writeProps(server, "Groups/g1.JTN", "Users", "Admin,ghost", "Profiles", "lost,gone");
		assertTrue(get(server, "/servlet/integr?txtAction=-1&hdnID=" + enc(ID)).contains("name=\"txtAction\" value=\"1000\""));
		assertTrue(get(server, "/servlet/integr?txtAction=1000&hdnID=" + enc(ID)).contains("name=\"txtAction\" value=\"4\""));
		String sPage = get(server, "/servlet/integr?txtAction=4&hdnID=" + enc(ID));
		assertTrue(sPage.contains("/js/succintegr.js") && sPage.contains("prof_param['0:name']='lost';")
				&& sPage.contains("prof_param['0:type']='NOHOST';"));
		Properties p = props(server, "Groups/g1.JTN");
		assertEquals("admin", p.getProperty("Users").toLowerCase());
		assertEquals("lost", p.getProperty("Profiles"));
	}


	@Test
	public void firstRunUpdateTurnsOldSessionsIntoProfiles() throws Exception {
		ServerRunner sr = new ServerRunner(false, "Proxy.FirstRun=Yes");
		try {
			writeProps(sr, "Users.JTN", "Count", "1", "UserName#1", "Admin", "UserStr#1", JTNUserData.CodePassword("admin"));
			write(sr, "Users/Admin.JTN", read(new File(sr.home, "Users/Admin.JTN")) + "SessCount=1\nSessName#1=OLD1\nSysIndex#1=AS1\n");
			writeProps(sr, "SysLang.jtn", "LangCount", "1", "Lang#1", "English,CP037");
			writeProps(sr, "SysLang.jtn.bak", "LangCount", "1", "Lang#1", "English,CP037");
			sr.start();
			String sPage = post(sr, "/servlet/userpass", "txtAction", "2", "hdnID", "0", "txtUser", "Admin", "txtPass", "admin");
			assertTrue(sPage.contains("action=\"/servlet/checkupdate\"") && sPage.contains("name=\"txtAction\" value=\"4\""));
			assertTrue(post(sr, "/servlet/checkupdate", "txtAction", "4", "hdnID", between(sPage, "var nID = \"", "\""))
					.contains("/servlet/integr?txtAction=-1&hdnID="));
			assertEquals("OLD1", props(sr, "Profiles/Admin1.JTN").getProperty("SessName"));
			assertTrue(new File(sr.home, "OldUsers/Admin.JTN").exists());
			assertEquals("No", props(sr, "Servers.Jtn").getProperty("Proxy.FirstRun"));
		} finally {
			sr.stop();
		}
	}


	// the server settings pages carry the fields ServersConfServlet reads
	@Test
	public void serverSettingsPagesCarryTheirServletsFields() throws Exception {
		String[][] aPages = { { "21", "txtPort", "txtSSLPort", "txtSSLCPort", "txtLogFileSize", "txtMaxDisk", "chkLogToFile",
				"chkLogToScreen", "chkDebug", "allowPCLPrinting", "HLLAPI", "hdnPictureTypes", "cmbEncoding" },
				{ "22", "txtPort", "txtSSLPort", "txtLogFileSize", "hdidleTime", "hdAliveTime", "hdReconnectTime", "chkLogToFile",
						"chkLogToScreen", "chkDebug", "chkNoJPCUpdate" },
				{ "24", "C1_RestrictAccess", "C1_RemoteAdmin", "AllowedIPListBox", "AdminListBox", "stringRemAdm" } };
		for (String[] asPage : aPages) {
			String sPage = get(server, "/servlet/servers?txtAction=" + asPage[0] + "&hdnID=" + enc(ID));
			for (int i = 1; i < asPage.length; i++) {
				assertTrue(sPage.contains("name=\"" + asPage[i] + "\""), asPage[i]);
			}
		}
	}

	// the user menu, the own password, host sign-in and hosts pages carry the fields their servlets read
	@Test
	public void userAndHostPagesCarryTheirServletsFields() throws Exception {
		writeProps(server, "Users/carl.JTN", "UserFullName", "Carl", "UserStr", JTNUserData.CodePassword("pw1"));
		writeProps(server, "Systems.Jtn", "SystemCount", "1", "SystemName#1", "AS1", "SystemAddress#1", "127.0.0.1", "LangIndex#1", "1");
		writeProps(server, "SysLang.jtn", "LangCount", "1", "Lang#1", "English,CP037", "DefaultLang", "1");
		String sPage = post(server, "/servlet/userpass", "txtAction", "1", "txtUser", "carl", "txtPass", "pw1");
		assertTrue(sPage.contains("writeLink('/servlet/userpass?txtAction=0&hdnID='") && sPage.contains("target=\"main\""));
		assertTrue(sPage.contains("writeLink('/servlet/choosedefault?txtAction=-1&hdnID='")
				&& sPage.contains("writeLink('/servlet/hostsecurity?txtAction=-1&hdnID='"));
		sPage = get(server, "/servlet/userpass?txtAction=0&hdnID=carl%7C1");
		assertTrue(sPage.contains("<input type=\"password\" name=\"txtPass\"") && sPage.contains("f.txtAction.value = 4;"));
		sPage = get(server, "/servlet/hostsecurity?txtAction=-1&hdnID=carl%7C1");
		assertTrue(sPage.contains("action=\"/servlet/hostsecurity\"") && sPage.contains("name=\"txtID\"") && sPage.contains("name=\"txtPass\""));
		sPage = get(server, "/servlet/host?txtAction=-1&hdnID=" + enc(ID));
		assertTrue(sPage.contains("name=\"optSysName\"") && sPage.contains("name=\"chkSysDef\""));
		sPage = get(server, "/servlet/host?txtAction=1&optSysName=1&chkSysDef=1&hdnID=" + enc(ID));
		for (String sField : new String[] { "hdnSysNum", "txtSys", "txtIPAddress", "chkPassCase", "txtTelnetPort", "txtSMPort",
				"txtStatus", "txtUser", "txtPass", "redErrCode", "hdnComboIndex", "hdnKAIndex", "hdnDefIndex" }) {
			assertTrue(sPage.contains("name=\"" + sField + "\""), sField);
		}
	}

	@Test
	public void newUserIsRegistered() throws Exception {
		assertTrue(post(server, "/servlet/newuser", "txtName", "Dan Doe", "txtUser", "dan", "txtPassword", "pw")
				.contains("The user has been registered."));
		Properties p = props(server, "Users/dan.JTN");
		assertEquals("Dan Doe", p.getProperty("UserFullName"));
		assertEquals(JTNUserData.CodePassword("pw"), p.getProperty("UserStr"));
	}

	@Test
	public void defaultSessionsAreSaved() throws Exception {
		writeProps(server, "Profiles/d1.JTN", "SessName", "D1", "DisplayType", "0", "SysIndex", "AS1");
		writeProps(server, "Profiles/d2.JTN", "SessName", "D2", "DisplayType", "0", "SysIndex", "AS1");
		writeProps(server, "Users/eve.JTN", "Profiles", "d1,d2", "AutoRun", "d1");
		String sPage = get(server, "/servlet/choosedefault?txtAction=-1&hdnID=eve%7C1");
		assertTrue(sPage.contains("nLim = 2;") && sPage.contains("name=\"hdnCount\""));
		String sSecond = between(sPage, "prof_param['2:profname']='", "'");
		post(server, "/servlet/choosedefault", "txtAction", "1", "hdnID", "eve|1", "hdnCount", "2", "chkSessDef2", "on");
		assertEquals(sSecond, props(server, "Users/eve.JTN").getProperty("AutoRun"));
	}

	static final String FILTERS = "&Sort=10&filterBy0=All&filterBy1=All&filterBy2=All&filterBy4=All&filterBy5=*&filterBy6=All";

	@Test
	public void monitorSummaryArchiveAndHelpRequests() throws Exception {
		String sPage = get(server, "/servlet/servermonitor?txtAction=3&hdnID=" + enc(ID) + FILTERS);
		assertTrue(sPage.contains("Port:</td><td width=\"50%\">" + server.httpPort + "<"));
		assertTrue(sPage.contains("Green screen:</td><td width=\"50%\">Evaluation period"));
		assertTrue(sPage.contains("Server Machine ID:</td><td width=\"50%\">" + ServerRunner.SN));
		write(server, "oldLogs/121726_101010_proxylog.html", "new");
		write(server, "oldLogs/121626_101010_proxylog.html", "old");
		sPage = get(server, "/servlet/servermonitor?txtAction=6&hdnID=" + enc(ID) + FILTERS);
		assertTrue(sPage.indexOf("121626_101010_proxylog.html") < sPage.indexOf("121726_101010_proxylog.html"));
		write(server, "helpreqlog.html", "Dec 17, 2026 10:11:12 10.1.2.3<br>");
		sPage = get(server, "/servlet/servermonitor?txtAction=7&hdnID=" + enc(ID) + FILTERS);
		assertTrue(sPage.contains("function copy2clipboard(") && sPage.contains("copy2clipboard('10.1.2.3')"));
	}

	@Test
	public void monitorListsFiltersSortsAndDisconnectsSessions() throws Exception {
		ServerSocket echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = echo.accept();
					new Thread(() -> {
						try {
							s.getInputStream().transferTo(s.getOutputStream());
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception e) {
			}
		});
		t.start();
		Socket[] aStations = { station("carol", "SYSB", echo), station("alice", "SYSA", echo), station("bob", "SYSC", echo) };
		try {
			String sPage = get(server, "/servlet/servermonitor?txtAction=1&hdnID=" + enc(ID) + FILTERS.replace("Sort=10", "Sort=30"));
			assertTrue(sPage.contains("session['1:UserN']='alice';") && sPage.contains("session['2:UserN']='carol';")
					&& sPage.contains("session['3:UserN']='bob';") && sPage.contains("nLin = 3;") && sPage.contains("sortBy(30)"));
			sPage = get(server, "/servlet/servermonitor?txtAction=1&hdnID=" + enc(ID) + FILTERS.replace("filterBy0=All", "filterBy0=bob"));
			assertTrue(sPage.contains("session['1:UserN']='bob';") && sPage.contains("nLin = 1;"));
			sPage = get(server, "/servlet/servermonitor?txtAction=2&disconnectOption=120&subGlobalDisconnect=bob&hdnID=" + enc(ID) + FILTERS);
			aStations[2].getInputStream().transferTo(OutputStream.nullOutputStream());
			sPage = get(server, "/servlet/servermonitor?txtAction=1&hdnID=" + enc(ID) + FILTERS);
			assertTrue(sPage.contains("nLin = 2;") && !sPage.contains("UserN']='bob'"));
		} finally {
			for (Socket s : aStations) {
				s.close();
			}
			echo.close();
		}
	}

	// a 5250 station session through the proxy to the echo host
	static Socket station(String sUser, String sSystem, ServerSocket echo) throws Exception {
		Socket s = new Socket("127.0.0.1", server.proxyPort);
		s.setSoTimeout(10000);
		byte[] ab = ("Ver:5.5:Display:" + sSystem + ":" + sUser + ":0.0").getBytes("ISO-8859-1");
		OutputStream out = s.getOutputStream();
		out.write(new byte[] { (byte) (ab.length + 3), (byte) ((ab.length + 3) >> 8), 0 });
		out.write(ab);
		DataInputStream in = new DataInputStream(s.getInputStream());
		in.readFully(new byte[in.readUnsignedShort() + 2]);
		out.write(("127.0.0.1\n" + echo.getLocalPort() + "\n").getBytes("ISO-8859-1"));
		out.write('x');
		assertEquals('x', in.read());
		return s;
	}

	@Test
	public void serverUpdateFromLicenceFileLocalZipAndUrl() throws Exception {
		byte[] abZip = zip("version.txt", "6.700|6.000|t|0|0|0|0|0|0\n", "x.txt", "new file\n");
		assertTrue(get(server, "/servlet/serverupdate?txtAction=-1&hdnID=" + enc(ID)).contains("name=\"optLicFile\""));
		String sPage = multipart(server, "txtAction", null, "2", "hdnID", null, ID, "optLicFile", "key.txt", "NOTAKEY\n");
		assertTrue(sPage.contains("The update failed"));

		get(server, "/servlet/serverupdate?txtAction=0&hdnID=" + enc(ID));
		assertTrue(multipart(server, "txtAction", null, "2", "hdnID", null, ID, "optLocalFile", "u.zip", new String(abZip, "ISO-8859-1"))
				.contains("The update file has been loaded"));
		assertEquals(new String(abZip, "ISO-8859-1"), server.read("updates/temp.zip"));
		sPage = post(server, "/servlet/serverupdate", "txtAction", "4", "hdnID", ID);
		assertTrue(sPage.contains("b_as400 = 1;") && sPage.contains("name=\"txtAction\" value=\"6\""));
		assertEquals("new file\n", server.read("updates/x.txt"));
		assertEquals(1, new File(server.home, "backup").list().length);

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
			get(server, "/servlet/serverupdate?txtAction=0&hdnID=" + enc(ID));
			sPage = multipart(server, "txtAction", null, "1", "hdnID", null, ID, "optURLFile", null, "1",
					"locationName", null, "http://127.0.0.1:" + site.getAddress().getPort() + "/");
			assertTrue(sPage.contains("VersionName['0'] = '6.700';") && sPage.contains("VersionNum = 0;") && sPage.contains("name=\"verID\""));
			assertTrue(post(server, "/servlet/serverupdate", "txtAction", "2", "hdnID", ID, "verID", "6.700").contains("The update file has been loaded"));
			assertEquals(new String(abZip, "ISO-8859-1"), server.read("updates/6700.zip"));
		} finally {
			site.stop(0);
		}
	}

	// a post of the upload forms of serverupdate1: name, file name (null for a plain field), value, in their order
	static String multipart(ServerRunner sr, String... asParts) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < asParts.length; i += 3) {
			sb.append("--b0undary\r\nContent-Disposition: form-data; name=\"").append(asParts[i]).append('"');
			if (asParts[i + 1] != null) {
				sb.append("; filename=\"").append(asParts[i + 1]).append("\"\r\nContent-Type: application/octet-stream");
			}
			sb.append("\r\n\r\n").append(asParts[i + 2]).append("\r\n");
		}
		sb.append("--b0undary--\r\n");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + sr.httpPort + "/servlet/serverupdate").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		c.getOutputStream().write(sb.toString().getBytes("ISO-8859-1"));
		return read(c);
	}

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

	static String[] concat(String[] a, String... b) {
		String[] ab = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, ab, a.length, b.length);
		return ab;
	}

	static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	static String get(ServerRunner sr, String sPath) throws Exception {
		return read((HttpURLConnection) new URL("http://127.0.0.1:" + sr.httpPort + sPath).openConnection());
	}

	// a form post of name, value pairs
	static String post(ServerRunner sr, String sPath, String... asFields) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < asFields.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(enc(asFields[i])).append('=').append(enc(asFields[i + 1]));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + sr.httpPort + sPath).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(sb.toString().getBytes("ISO-8859-1"));
		return read(c);
	}

	static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		in.transferTo(baos);
		in.close();
		return baos.toString("ISO-8859-1");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "ISO-8859-1");
	}

	static String between(String s, String sFrom, String sTo) {
		int i = s.indexOf(sFrom) + sFrom.length();
		return s.substring(i, s.indexOf(sTo, i));
	}

	static Properties props(ServerRunner sr, String sName) throws Exception {
		Properties p = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(sr.home, sName))) {
			p.load(fis);
		}
		return p;
	}

	static void write(ServerRunner sr, String sName, String sText) throws Exception {
		File f = new File(sr.home, sName);
		f.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(sText.getBytes("ISO-8859-1"));
		}
	}

	static void writeProps(ServerRunner sr, String sName, String... asPairs) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < asPairs.length; i += 2) {
			p.setProperty(asPairs[i], asPairs[i + 1]);
		}
		File f = new File(sr.home, sName);
		f.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(f)) {
			p.store(fos, null);
		}
	}
}
