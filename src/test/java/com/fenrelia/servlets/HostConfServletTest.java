/*
 * Exercises the host configuration servlet over HTTP on a server started once for the class,
 * posting to alias host through ConfigHome.post. Before start, the pages, a two-language
 * SysLang.jtn and a Users folder are prepared. Before each test, Systems.Jtn is rewritten with the
 * single host AS1, so hosts added or changed by one test do not reach the next. form builds a full
 * save request; the tests list or open a host before posting to it.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import as400host.HostStandIn;
import com.fenrelia.StandInHost;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// HostConfServlet in the whole server (it takes the proxy's hosts checker at init), alias "host"
public class HostConfServletTest {
	static ServerRunner server;
	static ConfigHome home;

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		home = new ConfigHome(server.home);
		// the pages the servlet streams
		home.pages("HOST_CONF", "HOSTPROP", "BOSImage");
		// Two languages, so a host can move from language 1 to 2. form sends hdnComboIndex 2,
		// which test 398 expects stored as LangIndex#1 "2".
		home.write("SysLang.jtn", "LangCount", "2", "Lang#1", "English,CP037", "Lang#2", "Hebrew,CP424", "DefaultLang", "1");
		// hostIsAddedAndRemoved writes a user file here to see its sign-on removed with the host.
		home.file("Users").mkdirs();
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	@BeforeEach
	public void hosts() throws Exception {
		// Resets the hosts file to AS1 alone with SystemCount 1.
		home.write("Systems.Jtn", "SystemCount", "1", "SystemName#1", "AS1", "SystemAddress#1", "127.0.0.1",
				"TelnetPort#1", "23", "SMPort#1", "449", "SystemDefault#1", "1", "LangIndex#1", "1", "PassCase#1", "0",
				"KAIndex#1", "0", "SystemLicenseStatus#1", "Not checked");
	}

	static String post(String... asFields) throws Exception {
		return ConfigHome.post(server.httpPort, "host", asFields);
	}

	/**
	 * sSysNum is "-1" for a new host or the host's number, "1" for AS1. User, password and
	 * error-code flag are always the same.
	 */
	static String[] form(String sAction, String sID, String sSysNum, String sName, String sAddress) {
		return new String[] {"txtAction", sAction, "hdnID", sID, "hdnSysNum", sSysNum, "txtSys", sName,
				"txtIPAddress", sAddress, "txtTelnetPort", "2323", "txtSMPort", "449", "txtStatus", "Not checked",
				"txtUser", "qsecofr", "txtPass", "secret", "redErrCode", "true", "hdnComboIndex", "2", "hdnKAIndex", "1",
				"hdnDefIndex", "1"};
	}

	@Test
	public void hostIsListedAndChanged() throws Exception {
		String sPage = post("txtAction", "-1", "hdnID", "C|1");
		// LangIndex#1 = 1 shows as the name of Lang#1, English.
		assertTrue(sPage.contains("host_param['1:name']='AS1';") && sPage.contains("host_param['1:lang']='English';"), sPage);
		sPage = post("txtAction", "1", "hdnID", "C|1", "optSysName", "1");
		assertTrue(sPage.contains("var SysName = \"AS1\";") && sPage.contains("var IPaddr = \"127.0.0.1\";"), sPage);
		assertTrue(sPage.contains("<body>HOSTPROP</body>"), sPage);
		post(form("4", "C|1", "1", "AS1", "127.0.0.9"));
		Properties p = home.read("Systems.Jtn");
		assertEquals("127.0.0.9", p.getProperty("SystemAddress#1"));
		assertEquals("2323", p.getProperty("TelnetPort#1"));
		assertEquals("2", p.getProperty("LangIndex#1"));
		// qsecofr and secret are posted in lower case. The stored user is compared upper-cased,
		// and the password must equal the coded form of "SECRET".
		assertEquals("QSECOFR", p.getProperty("SystemUser#1").toUpperCase());
		assertEquals(JTNUserData.CodePassword("SECRET"), p.getProperty("SystemUserPass#1"));
		assertEquals("true", p.getProperty("iSeriesErrorCode#1"));
	}

	// a new host is added, the same name again is refused; removing it takes its sign-on out of the users
	@Test
	public void hostIsAddedAndRemoved() throws Exception {
		post("txtAction", "0", "hdnID", "A|1");
		String sPage = post("txtAction", "2", "hdnID", "A|1");
		assertTrue(sPage.contains("<body>HOSTPROP</body>"), sPage);
		// Saving with hdnSysNum -1 adds AS2 as host 2 and returns the list, so SystemCount becomes
		// 2.
		sPage = post(form("4", "A|1", "-1", "AS2", "127.0.0.2"));
		assertTrue(sPage.contains("host_param['2:name']='AS2';"), sPage);
		Properties p = home.read("Systems.Jtn");
		assertEquals("2", p.getProperty("SystemCount"));
		assertEquals("127.0.0.2", p.getProperty("SystemAddress#2"));
		post("txtAction", "2", "hdnID", "A|1");
		// as2 differs from AS2 only in case and is refused with hostalert.js, leaving the count at
		// 2.
		sPage = post(form("4", "A|1", "-1", "as2", "127.0.0.3"));
		assertTrue(sPage.contains("/js/hostalert.js"), sPage);
		assertEquals("2", home.read("Systems.Jtn").getProperty("SystemCount"));

		// hbob has sign-ons for both hosts, so the removal can be seen to drop only AS2's.
		home.write("Users/hbob.JTN", "UserFullName", "Bob", "Host_AS2", "QUSER,x", "Host_AS1", "QUSER,y");
		post("txtAction", "0", "hdnID", "A|2");
		// Action 3 with optSysName 2 removes AS2 and returns the list without it.
		sPage = post("txtAction", "3", "hdnID", "A|2", "optSysName", "2");
		assertTrue(sPage.contains("<body>HOST_CONF</body>") && !sPage.contains("AS2"), sPage);
		assertEquals("1", home.read("Systems.Jtn").getProperty("SystemCount"));
		Properties u = home.read("Users/hbob.JTN");
		assertNull(u.getProperty("Host_AS2"));
		assertEquals("QUSER,y", u.getProperty("Host_AS1"));
	}

	// the processor-group check asks the host through the proxy; the stand-in host answers "not licensed"
	@Test
	public void processorGroupIsChecked() throws Exception {
		// The host is started with a user QSECOFR whose password is SECRET, matching what form
		// posts after upper-casing.
		HostStandIn host = StandInHost.start("SystemName=S1", "CCSID=37", "User.QSECOFR=SECRET");
		try {
			post("txtAction", "0", "hdnID", "P|1");
			post("txtAction", "1", "hdnID", "P|1", "optSysName", "1");
			// Action 8 on host 1 asks through the proxy. The page must carry the answer and the
			// upper-cased user.
			String sPage = post(form("8", "P|1", "1", "AS1", "127.0.0.1"));
			assertTrue(sPage.contains("var licStatus = \"Not licensed\";"), sPage);
			assertTrue(sPage.contains("var userName = \"QSECOFR\";"), sPage);
		} finally {
			host.stop();
		}
		// Checked after the host is stopped: the check leaves the stored status at "Not checked".
		assertEquals("Not checked", home.read("Systems.Jtn").getProperty("SystemLicenseStatus#1"));
	}
}
