/*
 * Tests the "user" configuration servlet inside one running server shared by all tests. start
 * seeds one system AS1 and one display profile disp1, which the user forms offer. Each test works
 * on its own user, group and file names, so the tests do not collide even though they share the
 * home. Most tests first post action 0 with their ID, then the page or save actions, and check the
 * rendered page or the files under the home. One test also follows a new user through the proxy's
 * profile request, a proxy session's trace file and the "userpass" sign-in. Another imports users
 * from a host started for that test.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.JTNproxyTest;
import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import as400host.HostStandIn;
import com.fenrelia.StandInHost;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// UserConfServlet in the whole server (it takes the server's monitor at init), alias "user"
public class UserConfServletTest {
	/**
	 * Started once in start and used by every test through post and jdtfProfiles.
	 */
	static ServerRunner server;
	static ConfigHome home;

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		home = new ConfigHome(server.home);
		// One system, AS1, at the loopback address. The proxy test later opens a session on it.
		home.write("Systems.Jtn", "SystemCount", "1", "SystemName#1", "AS1", "SystemAddress#1", "127.0.0.1");
		// The display profile on AS1 that the forms list as 'disp1' and that users are given
		// through lstGroup.
		home.write("Profiles/disp1.JTN", "SessName", "DSP", "DisplayType", "0", "SysIndex", "AS1");
		// The Groups folder must exist before any test adds a group file.
		home.file("Groups").mkdirs();
		// These names later show up as "<body>name</body>" and identify the page rendered.
		home.pages("USER_CONFIGURATION", "USER_PROPERTIES", "user_adv_admin", "user_adv_guest", "user_advanced",
				"user_import", "user_prof_table", "clean_user_conf", "BOSImage", "LOGIN");
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	static String post(String... asFields) throws Exception {
		// Posts name and value pairs to alias "user" on the shared server.
		return ConfigHome.post(server.httpPort, "user", asFields);
	}

	// the list with the deployment lists: a single file in Deployment/ is offered
	@Test
	public void userListShowsUsersAndDeployment() throws Exception {
		home.write("Users/lst1.JTN", "UserFullName", "List One");
		// DeployedFiles holds the two characters "" as its value. CheckUpdate "true" comes back as
		// bCheckUpdate true on the page.
		home.write("deploy.jtn", "UsersInserted", "Yes", "DeployedFiles", "\"\"", "CheckUpdate", "true");
		home.text("Deployment/a.cfg", "x");
		// Action -1 with an "L|" ID renders the user list with the deployment section.
		String sPage = post("txtAction", "-1", "hdnID", "L|1");
		assertTrue(sPage.contains("'lst1'"), sPage);
		assertTrue(sPage.contains("AvailableFilesList[0] = \"a.cfg\";"), sPage);
		assertTrue(sPage.contains("var bCheckUpdate = true;"), sPage);
		assertTrue(sPage.contains("var sDestDeployment = \"\";"), sPage);
		assertTrue(sPage.contains("SysNameArr"), sPage);
		assertTrue(sPage.contains("<body>USER_CONFIGURATION</body>"), sPage);
		// an empty Deployment folder
		home.file("Deployment/a.cfg").delete();
		sPage = post("txtAction", "-1", "hdnID", "L|1");
		assertTrue(sPage.contains("var AvailableFilesList= new Array(0);") && sPage.contains("<body>USER_CONFIGURATION</body>"), sPage);
	}

	// a new user: the form, then the user file and the user in its group; the same name again is refused
	@Test
	public void userIsAdded() throws Exception {
		// An empty group, so the new user is its only member after the save.
		home.write("Groups/addg.JTN", "Users", "");
		post("txtAction", "0", "hdnID", "A|1");
		// Action 2 opens the empty form. The group is offered among the groups the user is not yet
		// in, and the profile disp1 is offered too.
		String sPage = post("txtAction", "2", "hdnID", "A|1");
		assertTrue(sPage.contains("NotMembersArray['0']='addg';"), sPage);
		assertTrue(sPage.contains("ProfileArray['0']='disp1';"), sPage);
		// Index 9 holds txtUserFull. The second submission changes only that value, so the refusal
		// is due to the name alone.
		String[] asForm = {"txtAction", "4", "hdnID", "A|1", "txtUser", "carol", "hdnUserStrOld", "", "txtUserFull", "Carol C",
				"txtPass", "pw1", "txtSess", "5", "optPermis", "0", "txtTrace", "", "lstMemberOf", "addg", "lstGroup", "disp1",
				"userDfltSessions", "true", "lstIP", "127.0.0.1", "hdnComboIndex", "0"};
		post(asForm);
		Properties u = home.read("Users/carol.JTN");
		// The password is stored encoded by JTNUserData.CodePassword, not as typed.
		assertEquals(JTNUserData.CodePassword("pw1"), u.getProperty("UserStr"));
		assertEquals("Carol C", u.getProperty("UserFullName"));
		assertEquals("5", u.getProperty("MaxSession"));
		assertEquals("addg", u.getProperty("Groups"));
		assertEquals("disp1", u.getProperty("Profiles"));
		// With userDfltSessions true, the chosen profile is written to AutoRun as well as to
		// Profiles.
		assertEquals("disp1", u.getProperty("AutoRun"));
		assertEquals("127.0.0.1", u.getProperty("AuthIP"));
		assertEquals("0", u.getProperty("PermissionAdminDTF"));
		// Saving a new user also appends its name to the group file of each group in lstMemberOf.
		assertEquals("carol", home.read("Groups/addg.JTN").getProperty("Users"));

		post("txtAction", "2", "hdnID", "A|1");
		asForm[9] = "Other";
		// The same user name again: the page brings in useralert.js, and the file keeps its first
		// full name.
		sPage = post(asForm);
		assertTrue(sPage.contains("/js/useralert.js"), sPage);
		assertEquals("Carol C", home.read("Users/carol.JTN").getProperty("UserFullName"));
	}

	// an existing user's form, its change, and a copy under a new name
	@Test
	public void userIsChangedAndCopied() throws Exception {
		home.write("Users/chg1.JTN", "UserFullName", "Old Name", "UserStr", JTNUserData.CodePassword("old"),
				"MaxSession", "3", "Profiles", "disp1");
		// Action 1 with lstUser loads an existing user. The page shows the password decoded,
		// "old".
		post("txtAction", "0", "hdnID", "C|1");
		String sPage = post("txtAction", "1", "hdnID", "C|1", "lstUser", "chg1");
		assertTrue(sPage.contains("var sUserFull = \"Old Name\";"), sPage);
		assertTrue(sPage.contains("var sPass = \"old\";"), sPage);
		assertTrue(sPage.contains("var sMaxSess = \"3\";"), sPage);
		assertTrue(sPage.contains("GroupArray['0']='disp1';"), sPage);
		// hdnUserNum in place of txtUser makes the save a change of this user. optPermis 1 sets
		// both PermissionAdminDTF and PermissionExportMacro to 1.
		post("txtAction", "4", "hdnID", "C|1", "hdnUserNum", "chg1", "hdnUserStrOld", "old", "txtUserFull", "New Name",
				"txtPass", "new", "txtSess", "7", "optPermis", "1", "txtTrace", "", "lstGroup", "disp1");
		Properties u = home.read("Users/chg1.JTN");
		assertEquals("New Name", u.getProperty("UserFullName"));
		assertEquals(JTNUserData.CodePassword("new"), u.getProperty("UserStr"));
		assertEquals("7", u.getProperty("MaxSession"));
		assertEquals("1", u.getProperty("PermissionAdminDTF"));
		assertEquals("1", u.getProperty("PermissionExportMacro"));

		// Action 6 starts a copy: the name and full name are cleared, and other values such as
		// MaxSess 7 are kept.
		sPage = post("txtAction", "6", "hdnID", "C|1", "lstUser", "chg1");
		assertTrue(sPage.contains("var sUser = \"\";") && sPage.contains("var sUserFull = \"\";"), sPage);
		assertTrue(sPage.contains("var sMaxSess = \"7\";"), sPage);
		// Saving the copy under txtUser chg2 creates a new file and leaves the source user as it
		// was.
		post("txtAction", "4", "hdnID", "C|1", "txtUser", "chg2", "hdnUserStrOld", "", "txtUserFull", "Copy",
				"txtPass", "c", "txtSess", "7", "optPermis", "1", "txtTrace", "", "lstGroup", "disp1");
		u = home.read("Users/chg2.JTN");
		assertEquals("Copy", u.getProperty("UserFullName"));
		assertEquals("disp1", u.getProperty("Profiles"));
		assertEquals("New Name", home.read("Users/chg1.JTN").getProperty("UserFullName"));
	}

	// removing a user deletes its file, takes it out of its groups and deletes its certificate and display files
	@Test
	public void userIsRemoved() throws Exception {
		home.write("Users/rem1.JTN", "Groups", "remg");
		home.write("Groups/remg.JTN", "Users", "rem1,keep1");
		home.text("certscl/rem1.cid", "x");
		home.text("certscl/rem1.p7c", "x");
		// A display file in the user's own folder. Removal must delete the whole folder.
		home.text("DISPLAY/Users/rem1/s.DPP", "x");
		post("txtAction", "0", "hdnID", "R|1");
		// Action 3 removes the user. The refreshed list no longer names it.
		String sPage = post("txtAction", "3", "hdnID", "R|1", "lstUser", "rem1", "hdnComboIndex", "0");
		assertFalse(home.file("Users/rem1.JTN").exists());
		assertFalse(sPage.contains("'rem1'"), sPage);
		// Only this user is taken out of the group. "rem1,keep1" becomes "keep1".
		assertEquals("keep1", home.read("Groups/remg.JTN").getProperty("Users"));
		assertFalse(home.file("certscl/rem1.cid").exists() || home.file("certscl/rem1.p7c").exists());
		assertFalse(home.file("DISPLAY/Users/rem1").exists());
	}

	// a user added under a mixed-case name and changed under its listed (lower-case) name stays one file, listed once,
	// and is found by the proxy (groups, JDTF admin permission, TN trace) and by the connection type check of the sign-in
	@Test
	public void addedUserIsFoundByListsProxyAndSignIn() throws Exception {
		// The group file is named "Sales" while the form below picks "sales", so matching is
		// tested across case.
		home.write("Groups/Sales.JTN", "Users", "");
		home.file("Users").mkdirs();
		// Index 5 is the user name and index 15 optPermis. The change below turns the new-user
		// form into a change form by editing these slots.
		String[] asForm = {"txtAction", "4", "hdnID", "D|1", "txtUser", "Dana", "hdnUserStrOld", "", "txtUserFull", "Dana D",
				"txtPass", "pw", "txtSess", "1", "optPermis", "0", "txtTrace", "", "lstMemberOf", "sales", "optSSL", "1",
				"chkTNTrace", "on", "hdnComboIndex", "0"};
		post("txtAction", "0", "hdnID", "D|1");
		post("txtAction", "2", "hdnID", "D|1");
		post(asForm);
		// The group file gets the name as typed, "Dana", even though it was chosen by its
		// lower-case form.
		assertEquals("Dana", home.read("Groups/Sales.JTN").getProperty("Users"));
		// The proxy's profile reply for the user right after the add, with the group as it was
		// sent in the form.
		assertEquals("1 34 8=Dana 7=sales", jdtfProfiles("Dana"));

		post("txtAction", "1", "hdnID", "D|1", "lstUser", "dana");
		// The change names the user by its lower-case list name, "dana", through hdnUserNum, and
		// sets optPermis to 1.
		asForm[4] = "hdnUserNum";
		asForm[5] = "dana";
		asForm[15] = "1";
		post(asForm);
		assertEquals("1", home.read("Users/Dana.JTN").getProperty("PermissionAdminDTF"));
		// The change is written into the existing Dana.JTN and no second, lower-case file is made.
		assertFalse(home.file("Users/dana.JTN").exists());
		String sList = post("txtAction", "-1", "hdnID", "L|1");
		// Cuts out the MembersArray assignment, up to its semicolon, so that only the list entries
		// are searched.
		sList = sList.substring(sList.indexOf("var MembersArray"), sList.indexOf(";", sList.indexOf("var MembersArray")));
		assertTrue(sList.contains("'dana'") && sList.indexOf("'dana'") == sList.lastIndexOf("'dana'"), sList);
		// After the change, the proxy reports the group in the group file's own case, "Sales".
		assertTrue(jdtfProfiles("Dana").contains(" 7=Sales"));

		// A listening loopback socket stands for the host side of the session. The station
		// connects to the proxy and signs on as Dana.
		try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
				JTNproxyTest.Station st = new JTNproxyTest.Station(server.proxyPort,
						JTNproxyTest.message(0, "Ver:5.5:Display:AS1:Dana:0.0"))) {
			st.name();
			st.openSession(host.getLocalPort());
			// Waits up to 100 × 100 ms, 10 s, for the TN trace file of this user to appear in
			// Traces.
			for (int i = 0; i < 100 && !String.join(",", home.file("Traces").list()).contains("_Dana.trc"); i++)
				Thread.sleep(100);
			assertTrue(String.join(",", home.file("Traces").list()).contains("_Dana.trc"));
		}
		// Signing in with the right password still returns the wrong-connection page, because of
		// the connection type saved through optSSL.
		String sPage = ConfigHome.post(server.httpPort, "userpass", "txtAction", "1", "txtUser", "Dana", "txtPass", "pw");
		assertTrue(sPage.contains("/js/wrongconn.js"), sPage);
	}

	// the JDTF profile list the proxy gives a station for the user
	static String jdtfProfiles(String sUser) throws Exception {
		// Asks the proxy directly, as a station would, and returns the reply as text.
		return JTNproxyTest.request(server.proxyPort, 3, 1, JTNproxyTest.param(1, sUser));
	}

	// custom permissions: the advanced page, its choices kept until the user is saved
	@Test
	public void advancedPermissionsAreSaved() throws Exception {
		// PermissionAdminDTF "2" is the custom level. The checks below show that the advanced page
		// sets the single permissions.
		home.write("Users/adv1.JTN", "UserFullName", "Adv", "PermissionAdminDTF", "2", "PermissionMacros", "0");
		post("txtAction", "0", "hdnID", "V|1");
		post("txtAction", "1", "hdnID", "V|1", "lstUser", "adv1");
		// Action 8 carries the current form values into the advanced page.
		String sPage = post("txtAction", "8", "hdnID", "V|1", "hdnUserNum", "adv1", "hdnUserStrOld", "", "optPermis", "2",
				"txtUserFull", "Adv", "txtSess", "20", "txtTrace", "");
		assertTrue(sPage.contains("<body>user_advanced</body>"), sPage);
		// Action 9 returns to the properties page with the checked boxes. Nothing is written until
		// the save with action 4.
		sPage = post("txtAction", "9", "hdnID", "V|1", "hdnUserNum", "adv1", "hdnUserStrOld", "", "chkMacrosEd", "on",
				"chkExportMacro", "on", "chkRunUp", "on");
		assertTrue(sPage.contains("<body>USER_PROPERTIES</body>"), sPage);
		post("txtAction", "4", "hdnID", "V|1", "hdnUserNum", "adv1", "hdnUserStrOld", "", "txtUserFull", "Adv",
				"txtPass", "", "txtSess", "20", "optPermis", "2", "txtTrace", "");
		Properties u = home.read("Users/adv1.JTN");
		assertEquals("2", u.getProperty("PermissionAdminDTF"));
		assertEquals("1", u.getProperty("PermissionMacros"));
		assertEquals("1", u.getProperty("PermissionExportMacro"));
		assertEquals("1", u.getProperty("PermissionUploadRunDTF"));
		// A box left unchecked on the advanced page is saved as "0".
		assertEquals("0", u.getProperty("PermissionColor"));
	}

	// the users' private files: listed, one deleted, then all of a user's
	@Test
	public void privateFilesAreCleanedUp() throws Exception {
		// An empty user file, so that the user exists for the private-file listing.
		home.write("Users/cln1.JTN");
		home.text("DISPLAY/Users/cln1/a.DPP", "x");
		home.text("DISPLAY/Users/cln1/b.DPP", "x");
		home.text("KBMAP/cln1.KBM", "x");
		String sPage = post("txtAction", "20", "hdnID", "K|1");
		assertTrue(sPage.contains("'a.DPP'") && sPage.contains("'cln1.KBM'"), sPage);
		assertTrue(sPage.contains("<body>clean_user_conf</body>"), sPage);
		// Action 21 deletes the files listed as nLim lines. Each LineN is "user|file|type", and
		// here only a.DPP is deleted.
		post("txtAction", "21", "hdnID", "K|1", "nLim", "1", "Line0", "cln1|a.DPP|Display");
		assertFalse(home.file("DISPLAY/Users/cln1/a.DPP").exists());
		assertTrue(home.file("DISPLAY/Users/cln1/b.DPP").exists());
		// Action 22 deletes every type of file for each listed user, including the keyboard map
		// outside the user's folder.
		post("txtAction", "22", "hdnID", "K|1", "FileTypes", "ALL", "UserNameList", "cln1");
		assertFalse(home.file("DISPLAY/Users/cln1/b.DPP").exists());
		assertFalse(home.file("KBMAP/cln1.KBM").exists());
	}

	// deployment lists and the password settings common to all users
	@Test
	public void deploymentAndCommonSettingsAreSaved() throws Exception {
		post("txtAction", "0", "hdnID", "S|1");
		// lstDeployed is sent twice and is stored joined by commas. No undeployed users are sent,
		// so that key gets "" written as two quote characters.
		post("txtAction", "25", "hdnID", "S|1", "lstDeployed", "u1", "lstDeployed", "u2", "lstAvailableFiles", "f.cfg",
				"checkDeployment", "on", "destDeployment", "c:\\dest", "chkPassExp", "on", "txtPassExpInt", "30",
				"txtMinPassLength", "6");
		Properties d = home.read("deploy.jtn");
		assertEquals("Yes", d.getProperty("UsersInserted"));
		assertEquals("u1,u2", d.getProperty("DeployedUsers"));
		assertEquals("\"\"", d.getProperty("UnDeployedUsers"));
		assertEquals("f.cfg", d.getProperty("AvailableFiles"));
		assertEquals("true", d.getProperty("CheckDeployment"));
		// The update checkbox is not sent, so CheckUpdate is saved as "false".
		assertEquals("false", d.getProperty("CheckUpdate"));
		assertEquals("c:\\dest", d.getProperty("DeploymentDest"));
		Properties c = home.read("CommonSettings.JTN");
		// The checked password-expiry box is stored as "1".
		assertEquals("1", c.getProperty("sCheckPassExp"));
		assertEquals("30", c.getProperty("sPassExpInt"));
		assertEquals("6", c.getProperty("sMinPassLength"));
	}

	// the host's user profiles not yet configured are offered, the chosen ones become users checked on that host
	@Test
	public void hostUsersAreImported() throws Exception {
		// This user already has a file, so the host's USER1 must not be offered for import.
		home.write("Users/user1.JTN");
		HostStandIn host = StandInHost.start("SystemName=S1", "CCSID=37", "User.QSECOFR=SECRET", "User.USER1=PASS1",
				"User.IMP1=P");
		try {
			post("txtAction", "0", "hdnID", "I|1");
			// Action 11 signs on to the host of AS1 with the given user. The page lists the host's
			// users that have no user file yet.
			String sPage = post("txtAction", "11", "hdnID", "I|1", "cmbHost", "AS1", "txtUser", "qsecofr", "txtPass", "secret");
			assertTrue(sPage.contains("var sHost = \"AS1\";"), sPage);
			assertTrue(sPage.contains("'IMP1'") && sPage.contains("'QSECOFR'"), sPage);
			assertFalse(sPage.contains("'USER1'"), sPage);
			assertTrue(sPage.contains("<body>user_import</body>"), sPage);
		} finally {
			// The host is stopped in finally, so a failed assertion does not leave it running.
			host.stop();
		}
		// The import request is sent after the host is stopped. Action 12 writes a user file for
		// each chosen name.
		post("txtAction", "12", "hdnID", "I|1", "lstUser", "IMP1", "hdnHost", "AS1");
		Properties u = home.read("Users/IMP1.JTN");
		// Imported users get their password checked on the host they came from, AS1.
		assertEquals("1", u.getProperty("CheckPassword"));
		assertEquals("AS1", u.getProperty("HostPassword"));
	}
}
