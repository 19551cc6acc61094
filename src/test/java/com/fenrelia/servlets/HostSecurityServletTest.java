/*
 * Runs HostSecurityServlet directly through ServletDriver against files in the working directory,
 * and resets them after each test. A request whose hdnID is not in UserPassServlet.HSignedIn is
 * refused. The test first shows the refusal, then maps bob|1 to bob by hand. After that, the page
 * lists every host from Systems.Jtn with bob's sign-on. Each sign-on is stored in bob's file as
 * Host_<system name> = user,coded password.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class HostSecurityServletTest {

	static final String[] HOME = {"Users", "Systems.Jtn", "SysLang.jtn", "htmc"};

	ConfigHome home = new ConfigHome(new File("."));

	@AfterEach
	public void clean() {
		home.reset(HOME);
	}

	// the signed-in user's sign-on per host: shown, then stored coded, an empty pair removes it
	@Test
	public void hostCredentialsAreShownAndStored() throws Exception {
		home.pages("hostsecurity", "UserImage");
		home.write("Systems.Jtn", "SystemCount", "2", "SystemName#1", "AS1", "SystemAddress#1", "127.0.0.1",
				"SystemName#2", "AS2", "SystemAddress#2", "127.0.0.2");
		// The stored password is coded, and the page at 490 must show it decoded as 'old'.
		home.write("Users/bob.JTN", "UserFullName", "Bob", "Host_AS2", "QUSER," + JTNUserData.CodePassword("old"));
		HostSecurityServlet servlet = new HostSecurityServlet();
		servlet.init(null);

		// an ID that no sign-in handed out is refused
		String sPage = ServletDriver.run(servlet, "GET", "/servlet/hostsecurity", null, "txtAction", "-1", "hdnID", "bob|1");
		assertTrue(sPage.contains("/js/erroralert.js") && !sPage.contains("host_param"), sPage);
		// Maps the ID to the user name the servlet will read and write.
		UserPassServlet.HSignedIn.put("bob|1", "bob");

		sPage = ServletDriver.run(servlet, "GET", "/servlet/hostsecurity", null, "txtAction", "-1", "hdnID", "bob|1");
		assertTrue(sPage.contains("host_param['1:name']='AS1';"), sPage);
		assertTrue(sPage.contains("host_param['1:user']='';"), sPage);
		assertTrue(sPage.contains("host_param['2:ipaddr']='127.0.0.2';"), sPage);
		assertTrue(sPage.contains("host_param['2:user']='QUSER';"), sPage);
		assertTrue(sPage.contains("host_param['2:pass']='old';"), sPage);
		assertTrue(sPage.contains("nLim = 2;"), sPage);
		assertTrue(sPage.contains("<body>hostsecurity</body>"), sPage);

		// txtID/txtPass pairs follow host order: the first saves AS1 with the user upper-cased,
		// and the empty second pair removes AS2's sign-on.
		sPage = ServletDriver.run(servlet, "POST", "/servlet/hostsecurity", null, "txtAction", "1", "hdnID", "bob|1",
				"txtID", "qsecofr", "txtPass", "pw1", "txtID", "", "txtPass", "");
		assertTrue(sPage.contains("<body>UserImage</body>"), sPage);
		Properties u = home.read("Users/bob.JTN");
		assertEquals("QSECOFR," + JTNUserData.CodePassword("pw1"), u.getProperty("Host_AS1"));
		assertNull(u.getProperty("Host_AS2"));
		// Keys other than the sign-ons must be kept.
		assertEquals("Bob", u.getProperty("UserFullName"));
	}
}
