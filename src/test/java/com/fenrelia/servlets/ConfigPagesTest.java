/*
 * Drives the user, group and profile configuration servlets of one started server through one
 * AdminSession. Each test checks that the returned pages hold the expected script values and form
 * field names, and that saves and deletes change the files under the server home. The server and
 * session are built once in start and shared, so users such as hal, kim and ivy added by one test
 * stay for later ones. Only unlicensedTypeIsNotOffered starts a second server of its own. form,
 * display, printer and concat build the name/value arrays that are sent.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.Servers.ServerRunner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The users, groups and session profile pages of the running server (server home as shipped), as the admin.
public class ConfigPagesTest {
	/**
	 * Shared by every test: started once in start and stopped once in stop.
	 */
	static ServerRunner server;
	static AdminSession admin;

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		server.start();
		// Built only after server.start() has returned.
		admin = new AdminSession(server);
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	// the user page's form, OK: a member of staff with its profile session1 as default session
	static String[] form(String sName) {
		// Alternating field names and values, so index 9 holds the full name ("Name hal" for
		// form("hal")); fullNameWithApostropheKeepsTheTableScript overwrites that slot.
		return new String[] {"txtAction", "4", "txtUser", sName, "hdnUserNum", "", "hdnUserStrOld", "", "txtUserFull",
				"Name " + sName, "txtPass", "pw1", "txtPassVer", "pw1", "txtSess", "5", "optPermis", "0", "optSSL", "0",
				"txtTrace", "", "hdnMaxTrace", "32768", "hdnPrtTraceType", "Severe", "hdnComboIndex", "0", "cmbHosts", "S1",
				"lstMemberOf", "staff", "lstGroup", "session1", "userDfltSessions", "true", "lstIP", "127.0.0.1"};
	}

	/**
	 * Sends action -1, then submits form(sName) against the page action 2 returns. The page from
	 * the save is returned so callers can submit further actions on it.
	 */
	static String addUser(String sName) throws Exception {
		admin.send("user", "txtAction", "-1");
		return admin.submit("user", admin.send("user", "txtAction", "2"), form(sName));
	}

	@Test
	public void usersPagesCarryTheirServletsFields() throws Exception {
		// The first page must list the admin user and declare MembersArray before the field names
		// are checked.
		String sPage = admin.send("user", "txtAction", "-1");
		assertTrue(sPage.contains("'admin'") && sPage.contains("var MembersArray"), sPage);
		AdminSession.carries(sPage, "lstUser", "", "hdnComboIndex", "", "cmbHost", "", "txtUser", "", "txtPass", "",
				"lstDeployed", "", "lstNotDeployed", "", "lstFilesToDeploy", "", "lstAvailableFiles", "", "checkUpdate", "",
				"checkDeployment", "", "destDeployment", "", "chkPassExp", "", "txtPassExpInt", "", "txtMinPassLength", "");
		sPage = admin.send("user", "txtAction", "2");
		assertTrue(sPage.contains("NotMembersArray['0']='staff';") && sPage.contains("ProfileArray['0']='session1';"), sPage);
		// form("") holds every field a save posts, so this checks that the add page carries each
		// one.
		AdminSession.carries(sPage, form(""));
		AdminSession.carries(sPage, "chkCert", "", "chkMorph", "", "chkToolbar", "", "chkTNTrace", "", "chkPrtTrace", "",
				"chkPrtShowLog", "", "chkAutoStartAll", "", "chkHostPass", "");
		// For permission values 0 and 1, only the two hidden fields are checked on the action 8
		// page.
		for (String sPermis : new String[] {"0", "1"})
			AdminSession.carries(admin.send("user", "txtAction", "8", "txtUser", "", "hdnUserStrOld", "", "optPermis", sPermis),
					"hdnUserNum", "", "hdnUserStrOld", "");
		// With permission 2, the same action must also carry the whole set of per-function
		// checkboxes.
		sPage = admin.send("user", "txtAction", "8", "txtUser", "", "hdnUserStrOld", "", "optPermis", "2");
		AdminSession.carries(sPage, "hdnUserNum", "", "hdnUserStrOld", "", "chkAlPass", "", "chkAlSess", "", "chkToolEd", "",
				"chkGUIEd", "", "chkMacrosEd", "", "chkKbdMapEd", "", "chkColorEd", "", "chkExportMacro", "", "chkImportMacro", "",
				"chkExportColors", "", "chkExport", "", "chkImport", "", "chkDTF", "", "chkRunUp", "", "chkChgPCUp", "",
				"chkChgSysUp", "", "chkChgLocUp", "", "chkChgLib", "", "chkChgFile", "", "chkChgMember", "", "chkRunDown", "",
				"chkChgPCDown", "", "chkChgSystem", "", "chkChgHostLoc", "", "chkPrList", "", "optCreateDown", "", "optCreateUp", "");
		// The action 20 page is the file list that allPrivateFilesOfAUserAreDeleted later submits
		// with action 22.
		AdminSession.carries(admin.send("user", "txtAction", "20"), "Sort", "", "nLim", "", "Line0", "", "FileTypes", "",
				"UserNameList", "");
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		admin.send("user", "txtAction", "-1");
		// An empty user name must bring back the user form with the alert script, not save.
		String sPage = admin.submit("user", admin.send("user", "txtAction", "2"), form(""));
		assertTrue(sPage.contains("/js/useralert.js") && sPage.contains("name=\"txtUser\""), sPage);
		// An empty name would give the file name ".JTN", so its absence shows nothing was written.
		assertFalse(admin.home.file("Users/.JTN").exists());
	}

	// the users x profiles table by user and by profile; a user opens from it
	@Test
	public void usersAndProfilesTable() throws Exception {
		// In the action 14 table each entry reads 'user:full name;profile'. Under sort 0 the full
		// name appears in lower case ("name hal"), and users with no profile show *None.
		String sPage = admin.submit("user", addUser("hal"), "txtAction", "14");
		assertTrue(sPage.contains("= 'hal:name hal;session1';") && sPage.contains("var sortby = \"0\";"), sPage);
		assertTrue(sPage.contains("= 'admin:administrator;*None';") && sPage.contains("= 'guest:guest;*None';"), sPage);
		// Sort 1 puts the profile first and keeps the full name's case: 'session1;hal:Name hal'.
		sPage = admin.submit("user", sPage, "txtAction", "15", "Sort", "1", "txtFind1", "");
		assertTrue(sPage.contains("= 'session1;hal:Name hal';") && sPage.contains("var sortby = \"1\";"), sPage);
		// Action 16 with ChangeItem 0 and ChangeName hal must open hal's user form.
		sPage = admin.submit("user", sPage, "txtAction", "16", "ChangeItem", "0", "ChangeName", "hal");
		assertTrue(sPage.contains("var sUser = \"hal\";") && sPage.contains("name=\"txtUser\""), sPage);
	}

	@Test
	public void fullNameWithApostropheKeepsTheTableScript() throws Exception {
		String[] as = form("kim");
		// Overwrites the full-name value, slot 9 of form's array.
		as[9] = "Kim O'Neil";
		admin.send("user", "txtAction", "-1");
		String sPage = admin.submit("user", admin.send("user", "txtAction", "2"), as);
		sPage = admin.submit("user", sPage, "txtAction", "14");
		// The apostrophe must arrive escaped as \' inside the single-quoted script string, after
		// lower-casing: kim o\'neil.
		assertTrue(sPage.contains("= 'kim:kim o\\'neil;session1';"), sPage);
	}

	// ALL of a user's private files: its traces of both kinds too
	@Test
	public void allPrivateFilesOfAUserAreDeleted() throws Exception {
		String sPage = addUser("ivy");
		// One file of each kind belonging to ivy: a display file in its folder, a trace and a
		// screen trace.
		for (String s : new String[] {"DISPLAY/Users/ivy/a.DPP", "Traces/s1ivy.trc", "Traces/ivy1.scn"})
			admin.home.text(s, "x");
		// s1olivy.trc and ivyann1.scn only contain "ivy" inside a longer name, so they must
		// survive the delete.
		admin.home.text("Traces/s1olivy.trc", "x");
		admin.home.text("Traces/ivyann1.scn", "x");
		sPage = admin.submit("user", sPage, "txtAction", "20");
		// The action 20 list must show ivy's trace as a 'TN Trace' before it is deleted.
		assertTrue(sPage.contains("'s1ivy.trc'") && sPage.contains("'TN Trace'"), sPage);
		// Action 22 with FileTypes ALL and UserNameList ivy deletes every listed kind for that
		// user.
		admin.submit("user", sPage, "txtAction", "22", "Sort", "0", "FileTypes", "ALL", "UserNameList", "ivy");
		for (String s : new String[] {"DISPLAY/Users/ivy/a.DPP", "Traces/s1ivy.trc", "Traces/ivy1.scn"})
			assertFalse(admin.home.file(s).exists(), s);
		assertTrue(admin.home.file("Traces/s1olivy.trc").exists() && admin.home.file("Traces/ivyann1.scn").exists());
	}

	/**
	 * Returns a new array of as followed by asMore; neither input is changed. For example,
	 * concat({"a","b"}, "c", "d") gives {"a","b","c","d"}, and an empty asMore gives a copy of as.
	 */
	static String[] concat(String[] as, String... asMore) {
		String[] asAll = new String[as.length + asMore.length];
		System.arraycopy(as, 0, asAll, 0, as.length);
		System.arraycopy(asMore, 0, asAll, as.length, asMore.length);
		return asAll;
	}

	/**
	 * The group page's field names with empty values. The edit page (action 1) and the add page
	 * (action 2) are both checked against it.
	 */
	static final String[] GROUP_FORM = {"txtAction", "", "hdnGroupNum", "", "txtGroup", "", "chkLoginRequired", "",
			"chkStationIDRequired", "", "minApplt", "", "txtUsersList", "", "txtProfiles", "", "lstMemberOf", "", "lstGroup", "",
			"lstStationID", ""};

	@Test
	public void groupPagesCarryTheirServletsFields() throws Exception {
		String sPage = admin.send("group", "txtAction", "-1");
		assertTrue(sPage.contains("var MembersArray = new Array('staff');"), sPage);
		AdminSession.carries(sPage, "txtAction", "", "hdnComboIndex", "");
		// hdnComboIndex 0 picks the first listed group, staff, which has profile session1.
		sPage = admin.send("group", "txtAction", "1", "hdnComboIndex", "0");
		assertTrue(sPage.contains("var sGroup = \"staff\";") && sPage.contains("GroupArray['0']='session1';"), sPage);
		AdminSession.carries(sPage, GROUP_FORM);
		sPage = admin.send("group", "txtAction", "2");
		// On the add page, users not yet in the group (admin) go into NotMembersArray.
		assertTrue(sPage.contains("NotMembersArray['0']='admin';") && sPage.contains("ProfileArray['0']='session1';"), sPage);
		AdminSession.carries(sPage, GROUP_FORM);
	}

	// the display page's form, and the fields of asMore
	static String[] display(String sName, String sSessNum, String... asMore) {
		// The session number sits at index 1 and the name at index 3, and txtSN is "S" plus the
		// name. asMore is appended, so a name given again (optCol at 165) appears twice in the
		// result.
		return concat(new String[] {"hdnSessNum", sSessNum, "txtProf", sName, "hdnDspType", "0", "hdnComboIndex", "0",
				"cmbHost", "S1", "hdnPadding", "10", "hdnCancelDynamicNum", "0", "optCol", "1", "optScr", "1",
				"optSessName", "1", "txtSN", "S" + sName, "txtSNtype", "<UserType>", "chkHotSpots", "on", "chkSignon", "on",
				"closeBNW", "on", "noOfLines", "1", "text1", "QUSER", "line1", "6", "column1", "53", "txtTrace", "t.scn"},
				asMore);
	}

	// the printer page's form
	static String[] printer(String sName, String... asMore) {
		// Differs from display by a fixed hdnSessNum of -1 and hdnDspType 1 instead of 0.
		return concat(new String[] {"hdnSessNum", "-1", "txtProf", sName, "hdnDspType", "1", "hdnComboIndex", "0",
				"cmbHost", "S1", "hdnPadding", "10", "hdnCancelDynamicNum", "0", "optSessName", "1", "txtSN", "PRT01",
				"txtSNtype", "<UserType>", "txtDescription", "Printer " + sName, "txtPrtMsgQ", "QSYSOPR",
				"txtPrtMsgQLib", "*LIBL", "chkPrtMsgBox", "on", "optHostDef", "0", "chkHostPrt", "on", "hdnPrinterType", "1",
				"hdnPrtDefFont", "2", "txtCustObj", "", "txtCustLib", "", "cmbPageOrient", "Portrait", "cmbPageCPIparam", "12",
				"cmbPageLPIparam", "6", "txtTopMargin", "1", "txtLeftMargin", "2", "optPrtDrv", "1", "optSpecialType", "0",
				"cmbCustomDrvLang", "PCL", "cmbCustomDrvName", "drv", "cmbFactoryAPD", "", "cmdCustomDrvDate", "None"}, asMore);
	}

	@Test
	public void profilePagesCarryTheirServletsFields() throws Exception {
		String sPage = admin.send("profile", "txtAction", "-1");
		assertTrue(sPage.contains("prof_param['1:name']='session1';"), sPage);
		AdminSession.carries(sPage, "txtAction", "", "optSysName", "");
		// The action 2 page must set txtAction to 22 from its script.
		assertTrue(admin.send("profile", "txtAction", "2").contains("this.form.txtAction.value = 22;"));
		sPage = admin.send("profile", "txtAction", "21");
		AdminSession.carries(sPage, display("", "-1", "optCol", "", "optScr", "", "chkMorphExpress", "", "terminateinLogout", "",
				"defPos", "", "chkCursor", "", "chkRuller", "", "rullerOptions", "", "chkErrMsgBox", "", "chkRightClickPic", "",
				"chkAutoLOGOFF", "", "chkSessTool", "", "chkCloseAlert", "", "chkII", "", "chkTrace", ""));
		// display("p1", "-1") plus action 8 opens the advanced page for an unsaved profile.
		String sAdvanced = admin.send("profile", concat(display("p1", "-1"), "txtAction", "8"));
		AdminSession.carries(sAdvanced, "hdnSessNum", "", "optSessName", "", "cmb1", "", "cmb2", "", "cmb3", "", "txtbox1", "",
				"txtbox2", "", "txtbox3", "", "txtPosition1", "", "txtPosition2", "", "txtPosition3", "", "D1", "",
				"chkCancelDynamicNum", "");
		sPage = admin.send("profile", concat(display("p1", "-1"), "txtAction", "12"));
		AdminSession.carries(sPage, "hdnSessNum", "", "chkMenuSess", "", "chkMenuEdit", "", "chkMenuView", "",
				"chkMenuMacro", "", "chkMenuOpt", "", "chkMenuHelp", "", "txtMenu1", "", "txtMenu6", "");
		sPage = admin.send("profile", "txtAction", "22");
		// The printer form lists the port and printer names offered in its choices.
		assertTrue(sPage.contains("\"USB port\"") && sPage.contains("\"HP LaserJet 4\""), sPage);
		AdminSession.carries(sPage, printer("", "chkDefWin", "", "chkAlwaysDefWinPrt", "", "chkUpdateParam", ""));
	}

	// a taken name brings each form back with its message and the choices posted
	@Test
	public void takenNameKeepsTheForm() throws Exception {
		admin.send("profile", "txtAction", "-1");
		String sPage = admin.send("profile", "txtAction", "21");
		// SESSION1 differs from the existing session1 only in case, and must still be refused with
		// profalert.js.
		sPage = admin.submit("profile", sPage, concat(display("SESSION1", "-1"), "txtAction", "4"));
		// The returned page must keep the posted checkbox choices as script booleans.
		assertTrue(sPage.contains("/js/profalert.js") && sPage.contains("var bBypass = true;")
				&& sPage.contains("var bCloseBNW = true;"), sPage);
		sPage = admin.send("profile", "txtAction", "22");
		// A printer profile under the taken name session1 is refused the same way.
		sPage = admin.submit("profile", sPage, concat(printer("session1"), "txtAction", "4"));
		assertTrue(sPage.contains("/js/profalert.js") && sPage.contains("var bPrtMsgBox = true;"), sPage);
	}

	// a printer module whose evaluation has ended has no users: a new profile is a display profile at once
	@Test
	public void unlicensedTypeIsNotOffered() throws Exception {
		// A second server, separate from the shared one, so its licence file affects only this
		// test.
		ServerRunner expired = new ServerRunner(true);
		try {
			// The registration file is created and saved under the new server's home before
			// expired.start().
			LRegFile f = new LRegFile(expired.home + "/" + LRegFile.REGFILE_NAME[0]);
			f.create(0, 1, 0, 2000, 0, LRegFile.LCST_EVALUATION);
			f.save();
			expired.start();
			AdminSession admin2 = new AdminSession(expired);
			admin2.send("profile", "txtAction", "-1");
			String sPage = admin2.send("profile", "txtAction", "2");
			// On the second server, action 2 goes straight to the display form (sDspType "0" and a
			// txtSNtype field).
			assertTrue(sPage.contains("var sDspType = \"0\";") && sPage.contains("name=\"txtSNtype\""), sPage);
			// The shared server must still offer the printer session choice.
			assertTrue(admin.send("profile", "txtAction", "2").contains("value=\"Printer session\""));
		} finally {
			// Stops the second server even when an assertion fails.
			expired.stop();
		}
	}
}
