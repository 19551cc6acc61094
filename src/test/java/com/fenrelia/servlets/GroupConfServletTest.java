/*
 * Runs GroupConfServlet directly through ServletDriver, with no server, against files under the
 * working directory. Before each test, the folders in HOME are reset, the pages are placed, user
 * adm1 (already in group sales) and display profile disp1 are written, and a fresh servlet is
 * initialised. After each test HOME is reset again. Every request carries an hdnID, and most tests
 * send a listing action (-1 or 0) before the actions that pick a group by hdnComboIndex or
 * hdnGroupNum.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class GroupConfServletTest {

	/**
	 * The session ID sent as hdnID with each request.
	 */
	static final String ID = "Admin|1";
	static final String[] HOME = {"Groups", "Users", "Profiles", "Macros", "JDTF", "htmc"};

	/**
	 * Rooted at ".", so the checks at 326 and 327 can use plain relative Files.
	 */
	ConfigHome home = new ConfigHome(new File("."));
	GroupConfServlet servlet;

	@BeforeEach
	public void home() throws Exception {
		home.reset(HOME, "Groups", "Profiles");
		home.pages("GROUP_CONFIGURATION", "GROUP_PROPERTIES", "BOSImage");
		// adm1 already belongs to sales and has other keys, so a save must append to Groups and
		// keep the rest.
		home.write("Users/adm1.JTN", "UserFullName", "Adm One", "AdminPermission", "1", "Groups", "sales");
		home.write("Profiles/disp1.JTN", "SessName", "DSP", "DisplayType", "0");
		servlet = new GroupConfServlet();
		// Initialised with a null config, as each test gets a new servlet.
		servlet.init(null);
	}

	@AfterEach
	public void clean() {
		home.reset(HOME);
	}

	/**
	 * Posts the given name/value pairs to /servlet/group and returns the page as text.
	 */
	String run(String... asFields) throws Exception {
		return ServletDriver.run(servlet, "POST", "/servlet/group", null, asFields);
	}

	// list, new group form, then save: the group file and its member's Groups, the member keeps its other keys
	@Test
	public void groupIsAddedWithMembersProfilesAndStationIDs() throws Exception {
		String sPage = run("txtAction", "-1", "hdnID", ID);
		// With no group yet, the list is empty and nLim is 0.
		assertTrue(sPage.contains("var MembersArray = new Array();") && sPage.contains("nLim = 0;"), sPage);
		sPage = run("txtAction", "2", "hdnID", ID);
		assertTrue(sPage.contains("NotMembersArray['0']='adm1';"), sPage);
		assertTrue(sPage.contains("ProfileArray['0']='disp1';"), sPage);
		assertTrue(sPage.contains("<body>GROUP_PROPERTIES</body>"), sPage);

		// hdnGroupNum -1 saves a new group. The two lstStationID values must be joined as
		// "ST*,WS1", and the unchecked chkStationIDRequired must be stored as "0".
		run("txtAction", "4", "hdnID", ID, "hdnGroupNum", "-1", "txtGroup", "g2", "txtUsersList", "adm1",
				"txtProfiles", "disp1", "chkLoginRequired", "on", "lstStationID", "ST*", "lstStationID", "WS1");
		Properties g = home.read("Groups/g2.JTN");
		assertEquals("adm1", g.getProperty("Users"));
		assertEquals("disp1", g.getProperty("Profiles"));
		assertEquals("ST*,WS1", g.getProperty("StationIDformats"));
		assertEquals("1", g.getProperty("LoginRequired"));
		assertEquals("0", g.getProperty("StationIDRequired"));
		Properties u = home.read("Users/adm1.JTN");
		// The new group is appended after the member's existing group: "sales,g2".
		assertEquals("sales,g2", u.getProperty("Groups"));
		assertEquals("1", u.getProperty("AdminPermission"));
		assertEquals("Adm One", u.getProperty("UserFullName"));
	}

	// the list, an existing group's form, then new members and profiles replace the old ones
	@Test
	public void groupIsChanged() throws Exception {
		home.write("Groups/sales.JTN", "Users", "adm1", "Profiles", "", "StationIDformats", "A1", "LoginRequired", "0");
		// A different hdnID that has sent no listing must still open group 0 with action 1.
		String sFresh = run("txtAction", "1", "hdnID", "fresh|1", "hdnComboIndex", "0");
		assertTrue(sFresh.contains("var sGroup = \"sales\";"), sFresh);
		String sPage = run("txtAction", "0", "hdnID", ID);
		assertTrue(sPage.contains("var MembersArray = new Array('sales');"), sPage);
		sPage = run("txtAction", "1", "hdnID", ID, "hdnComboIndex", "0");
		assertTrue(sPage.contains("var sGroup = \"sales\";"), sPage);
		assertTrue(sPage.contains("var bLoginRequired = false;"), sPage);
		assertTrue(sPage.contains("MembersArray['0']='adm1';"), sPage);
		assertTrue(sPage.contains("ProfileArray['0']='disp1';"), sPage);
		assertTrue(sPage.contains("StationIDArray['0']='A1';"), sPage);

		// An empty txtUsersList drops adm1 from the group. Because sales was adm1's only group,
		// its Groups becomes "".
		run("txtAction", "4", "hdnID", ID, "hdnGroupNum", "0", "txtUsersList", "", "txtProfiles", "disp1",
				"chkStationIDRequired", "on", "lstStationID", "A1");
		Properties g = home.read("Groups/sales.JTN");
		assertEquals("", g.getProperty("Users"));
		assertEquals("disp1", g.getProperty("Profiles"));
		assertEquals("1", g.getProperty("StationIDRequired"));
		assertEquals("", home.read("Users/adm1.JTN").getProperty("Groups"));
	}

	// a group added under a mixed-case name and saved again under its listed (lower-case) name stays one file, listed once
	@Test
	public void groupSavedTwiceStaysOneFile() throws Exception {
		// The user file is Bob.JTN, while the form names the user bob.
		home.write("Users/Bob.JTN", "UserFullName", "Bob");
		run("txtAction", "-1", "hdnID", ID);
		run("txtAction", "2", "hdnID", ID);
		// A group posted as "Sales" is listed in lower case as 'sales'.
		run("txtAction", "4", "hdnID", ID, "hdnGroupNum", "-1", "txtGroup", "Sales", "txtUsersList", "bob", "txtProfiles", "");
		String sPage = run("txtAction", "0", "hdnID", ID);
		assertTrue(sPage.contains("var MembersArray = new Array('sales');"), sPage);
		run("txtAction", "1", "hdnID", ID, "hdnComboIndex", "0");
		run("txtAction", "4", "hdnID", ID, "hdnGroupNum", "0", "txtUsersList", "bob", "txtProfiles", "disp1");
		// Saving again at index 0 must rewrite Sales.JTN, not add a second file.
		assertArrayEquals(new String[] {"Sales.JTN"}, home.file("Groups").list());
		assertEquals("disp1", home.read("Groups/Sales.JTN").getProperty("Profiles"));
		// Only adm1 and Bob remain, so no lower-case bob file was created.
		assertEquals(2, home.file("Users").list().length);
		sPage = run("txtAction", "0", "hdnID", ID);
		assertTrue(sPage.contains("var MembersArray = new Array('sales');"), sPage);
	}

	// removing a group takes it out of its members and deletes its macros and transfer files
	@Test
	public void groupIsRemoved() throws Exception {
		home.write("Groups/sales.JTN", "Users", "adm1", "Profiles", "disp1");
		home.write("Macros/Groups/sales.MXF");
		home.file("JDTF/sales").mkdirs();
		run("txtAction", "0", "hdnID", ID);
		// Action 3 with hdnComboIndex 0 removes sales, the only group listed.
		run("txtAction", "3", "hdnID", ID, "hdnComboIndex", "0");
		assertEquals("", home.read("Users/adm1.JTN").getProperty("Groups"));
		assertFalse(new File("Macros/Groups/sales.MXF").exists());
		assertFalse(new File("JDTF/sales").exists());
	}
}
