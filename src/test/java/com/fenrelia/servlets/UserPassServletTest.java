package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// UserPassServlet in the whole server (it takes the server's security settings at init), alias "userpass"
public class UserPassServletTest {
	static ServerRunner server;
	static ConfigHome home;

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		home = new ConfigHome(server.home);
		home.pages("login-adm-welcome", "login-adm", "LOGIN", "UserSess", "BosUser", "UserMin", "UserPass",
				"user_pass", "BosGlobalImage", "update_conf");
		home.write("Users/Admin.JTN", "UserFullName", "Administrator", "UserStr", JTNUserData.CodePassword("admin"),
				"PermissionAdminDTF", "1");
		home.write("Users/bob.JTN", "UserFullName", "Bob", "UserStr", JTNUserData.CodePassword("pw"),
				"PermissionPass", "1", "PermissionSess", "1");
		home.write("Users/carol.JTN", "UserStr", JTNUserData.CodePassword("pw"), "PermissionSignOn", "0");
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	static String post(String... asFields) throws Exception {
		return ConfigHome.post(server.httpPort, "userpass", asFields);
	}

	// the admin login page: a welcome the very first time
	@Test
	public void adminLoginPageWelcomesOnce() throws Exception {
		String sPage = post("txtAction", "6", "hdnID", "");
		assertTrue(sPage.contains("<body>login-adm-welcome</body>"), sPage);
		assertEquals(157, home.file("jadwel.class").length());
		sPage = post("txtAction", "6", "hdnID", "");
		assertTrue(sPage.contains("<body>login-adm</body>"), sPage);
	}

	// an administrator gets the admin index with a new ID; a wrong password or a user not in the admin list is refused
	@Test
	public void adminSignsIn() throws Exception {
		String sPage = post("txtAction", "2", "hdnID", "", "txtUser", "Admin", "txtPass", "admin");
		assertTrue(sPage.contains("var nID = \"Admin|"), sPage);
		assertTrue(sPage.contains("/servlet/user?txtAction=-1&hdnID="), sPage);
		sPage = post("txtAction", "2", "hdnID", "", "txtUser", "Admin", "txtPass", "nope");
		assertTrue(sPage.contains("/js/wrongpas.js") && sPage.contains("<body>login-adm</body>"), sPage);
		sPage = post("txtAction", "2", "hdnID", "", "txtUser", "bob", "txtPass", "pw");
		assertTrue(sPage.contains("/js/wrongperm.js"), sPage);
	}

	// a user signs in to the page its permissions allow, then changes its own password
	@Test
	public void userSignsInAndChangesPassword() throws Exception {
		String sPage = post("txtAction", "1", "txtUser", "nobody", "txtPass", "x");
		assertTrue(sPage.contains("/js/wrongus.js") && sPage.contains("<body>LOGIN</body>"), sPage);
		sPage = post("txtAction", "1", "txtUser", "carol", "txtPass", "pw");
		assertTrue(sPage.contains("/js/userdisabled.js"), sPage);
		sPage = post("txtAction", "1", "txtUser", "bob", "txtPass", "pw");
		assertTrue(sPage.contains("\"bob|"), sPage);
		assertTrue(sPage.contains("<body>BosUser</body>"), sPage);
		String sID = sPage.substring(sPage.indexOf("var nID = \"") + 11, sPage.indexOf("\";", sPage.indexOf("var nID = \"")));
		// an ID that no sign-in handed out neither shows nor changes the password
		sPage = post("txtAction", "0", "hdnID", "bob|1");
		assertTrue(!sPage.contains("\"pw\"") && sPage.contains("/js/erroruserfile.js"), sPage);
		post("txtAction", "4", "hdnID", "bob|1", "txtPass", "evil");
		assertEquals(JTNUserData.CodePassword("pw"), home.read("Users/bob.JTN").getProperty("UserStr"));
		sPage = post("txtAction", "0", "hdnID", sID);
		assertTrue(sPage.contains("var sPass = \"pw\";") && sPage.contains("<body>user_pass</body>"), sPage);
		post("txtAction", "4", "hdnID", sID, "txtPass", "newpw");
		assertEquals(JTNUserData.CodePassword("newpw"), home.read("Users/bob.JTN").getProperty("UserStr"));
		assertEquals("Bob", home.read("Users/bob.JTN").getProperty("UserFullName"));
	}
}
