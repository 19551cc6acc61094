package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ServerRunner;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// ProfileConfServlet in the whole server (it takes the session-type licences of a fresh install's
// evaluation at init), alias "profile".
public class ProfileConfServletTest {
	static ServerRunner server;
	static ConfigHome home;

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		home = new ConfigHome(server.home);
		home.pages("PROF_CONF", "display_prop", "printer_prop", "ProfileType", "display_advanced", "MENU", "BOSImage");
		home.write("Systems.Jtn", "SystemCount", "1", "SystemName#1", "AS1", "SystemAddress#1", "127.0.0.1");
		home.write("PRTFONTS.JTN", "FontCount", "1", "Font#1", "11 Courier 10");
		home.text("hstprnt.lst", "HP LaserJet 4=*HP4\nIBM 4019=*IBM4019\n");
		home.text("prtLang.jtn", "USB port,USB\n");
		home.file("Profiles").mkdirs();
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	static String post(String... asFields) throws Exception {
		return ConfigHome.post(server.httpPort, "profile", asFields);
	}

	// the saved profile, read and removed
	static Properties saved(String sName) throws Exception {
		Properties p = home.read("Profiles/" + sName + ".JTN");
		home.file("Profiles/" + sName + ".JTN").delete();
		return p;
	}

	@Test
	public void displayProfileIsChanged() throws Exception {
		home.write("Profiles/dspa.JTN", "SessName", "OLD", "DisplayType", "0", "SysIndex", "AS1", "DisplayColor", "0");
		String sPage = post("txtAction", "-1", "hdnID", "D|1");
		assertTrue(sPage.contains("prof_param['1:name']='dspa';"), sPage);
		sPage = post("txtAction", "1", "hdnID", "D|1", "ProfName", "dspa");
		assertTrue(sPage.contains("var sProf = \"dspa\";"), sPage);
		assertTrue(sPage.contains("<body>display_prop</body>"), sPage);
		post("txtAction", "4", "hdnID", "D|1", "hdnSessNum", "0", "hdnDspType", "0", "optCol", "2", "optSessName", "1",
				"txtSN", "NEW", "cmbHost", "AS1", "chkHotSpots", "on", "noOfLines", "1", "text1", "Sign", "line1", "2",
				"column1", "3");
		Properties p = saved("dspa");
		assertEquals("NEW", p.getProperty("SessName"));
		assertEquals("1", p.getProperty("DisplayColor"));
		assertEquals("AS1", p.getProperty("SysIndex"));
		assertEquals("Sign", p.getProperty("LoginText"));
	}

	// a new profile: the licence allows both types (the evaluation), so the type is asked, then each form is saved
	@Test
	public void displayAndPrinterProfilesAreAdded() throws Exception {
		post("txtAction", "0", "hdnID", "N|1");
		String sPage = post("txtAction", "2", "hdnID", "N|1");
		assertTrue(sPage.contains("<body>ProfileType</body>"), sPage);
		sPage = post("txtAction", "21", "hdnID", "N|1");
		assertTrue(sPage.contains("<body>display_prop</body>"), sPage);
		post("txtAction", "4", "hdnID", "N|1", "hdnSessNum", "-1", "txtProf", "newd", "hdnDspType", "0", "optSessName", "2",
				"txtSNtype", "<UserType>", "cmbHost", "AS1", "chkTrace", "on", "txtTrace", "t1.SCN");
		Properties p = saved("newd");
		assertEquals("0", p.getProperty("DisplayType"));
		assertEquals("2", p.getProperty("SessNameType"));
		assertEquals("1", p.getProperty("RecordTrace"));
		assertEquals("T1.SCN", p.getProperty("TraceFile").toUpperCase());

		post("txtAction", "0", "hdnID", "N|2");
		sPage = post("txtAction", "22", "hdnID", "N|2");
		assertTrue(sPage.contains("<body>printer_prop</body>"), sPage);
		assertTrue(sPage.contains("var PageCPIparam = new Array('Host', "), sPage);
		post("txtAction", "4", "hdnID", "N|2", "hdnSessNum", "-1", "txtProf", "newp", "hdnDspType", "1", "optSessName", "1",
				"txtSN", "PRT", "txtPrtMsgQ", "QSYSOPR", "txtPrtMsgQLib", "QSYS", "optHostDef", "0", "hdnPrinterType", "1",
				"hdnPrtDefFont", "1", "cmbHost", "AS1", "cmbPageOrient", "Portrait", "cmbPageCPIparam", "12",
				"cmbCustomDrvLang", "USB");
		p = saved("newp");
		assertEquals("1", p.getProperty("DisplayType"));
		assertEquals("PRT", p.getProperty("SessName"));
		assertEquals("QSYSOPR", p.getProperty("MessageQueue"));
		assertEquals("*IBM4019", p.getProperty("PrinterType"));
		assertEquals("Portrait", p.getProperty("PageOrientation"));
		assertEquals("12", p.getProperty("CPI"));
		assertEquals("Host", p.getProperty("LPI"));
	}

	// a copy is a new profile with the form of the old one; removing a profile deletes its files
	@Test
	public void profileIsCopiedAndRemoved() throws Exception {
		home.write("Profiles/cpya.JTN", "SessName", "CPY", "DisplayType", "0", "SysIndex", "AS1", "DisplaySize", "1");
		post("txtAction", "0", "hdnID", "C|1");
		String sPage = post("txtAction", "6", "hdnID", "C|1", "ProfName", "cpya");
		assertTrue(sPage.contains("var sProf = \"\";") && sPage.contains("var nSessnum = \"-1\";"), sPage);
		post("txtAction", "4", "hdnID", "C|1", "hdnSessNum", "-1", "txtProf", "cpyb", "hdnDspType", "0", "optScr", "2",
				"optSessName", "1", "txtSN", "CPY", "cmbHost", "AS1");
		Properties p = saved("cpyb");
		assertEquals("CPY", p.getProperty("SessName"));
		assertEquals("1", p.getProperty("DisplaySize"));

		home.write("Profiles/rma.JTN", "SessName", "R", "DisplayType", "0");
		home.text("DISPLAY/rma.DPP", "x");
		sPage = post("txtAction", "-1", "hdnID", "C|2");
		int iRma = sPage.indexOf(":name']='rma';");
		String sNum = sPage.substring(sPage.lastIndexOf("['", iRma) + 2, iRma);
		post("txtAction", "3", "hdnID", "C|2", "optSysName", sNum);
		assertFalse(home.file("Profiles/rma.JTN").exists());
		assertFalse(home.file("DISPLAY/rma.DPP").exists());
	}

	// the advanced page and back keeps the sign-on texts of the form, once each
	@Test
	public void advancedPageKeepsTheFormEdits() throws Exception {
		home.write("Profiles/adva.JTN", "SessName", "ADV", "DisplayType", "0", "SysIndex", "AS1", "LoginText", "Old,Older",
				"LoginLines", "1,2", "LoginColumns", "1,1");
		post("txtAction", "0", "hdnID", "V|1");
		post("txtAction", "1", "hdnID", "V|1", "ProfName", "adva");
		String[] asForm = {"hdnID", "V|1", "hdnSessNum", "0", "txtProf", "adva", "hdnDspType", "0", "optSessName", "1",
				"txtSN", "ADV", "cmbHost", "AS1", "noOfLines", "2", "text1", "New", "line1", "5", "column1", "6",
				"text2", "Two", "line2", "7", "column2", "8"};
		String sPage = post(ConfigPagesTest.concat(new String[] {"txtAction", "8"}, asForm));
		assertTrue(sPage.contains("<body>display_advanced</body>"), sPage);
		sPage = post("txtAction", "9", "hdnID", "V|1", "hdnSessNum", "0");
		assertTrue(sPage.contains("vText[0] =\"New\";") && sPage.contains("vText[1] =\"Two\";"), sPage);
		assertFalse(sPage.contains("vText[2]"), sPage);
		assertTrue(sPage.contains("vLine[1] =\"7\";") && sPage.contains("vColumn[0] =\"6\";"), sPage);
		asForm[17] = "Say \"hi\"";
		post(ConfigPagesTest.concat(new String[] {"txtAction", "8"}, asForm));
		sPage = post("txtAction", "10", "hdnID", "V|1", "hdnSessNum", "0");
		assertTrue(sPage.contains("vText[0] =\"Say \\u0022hi\\u0022\";"), sPage);
	}

	// the client menus chosen on the menu page are saved with the profile
	@Test
	public void menuSettingsAreSaved() throws Exception {
		home.write("Profiles/mnua.JTN", "SessName", "MNU", "DisplayType", "0", "SysIndex", "AS1");
		post("txtAction", "0", "hdnID", "M|1");
		post("txtAction", "1", "hdnID", "M|1", "ProfName", "mnua");
		String[] asForm = {"hdnID", "M|1", "hdnSessNum", "0", "txtProf", "mnua", "hdnDspType", "0", "optSessName", "1",
				"txtSN", "MNU", "cmbHost", "AS1"};
		String sPage = post(ConfigPagesTest.concat(new String[] {"txtAction", "12"}, asForm));
		assertTrue(sPage.contains("<body>MENU</body>") && sPage.contains("var bEdit=true;"), sPage);
		post("txtAction", "14", "hdnID", "M|1", "hdnSessNum", "0", "chkMenuSess", "true", "txtMenu1", "0,3",
				"chkMenuView", "true", "txtMenu3", "1", "chkMenuHelp", "true", "txtMenu6", "");
		post(ConfigPagesTest.concat(new String[] {"txtAction", "4"}, asForm));
		Properties p = saved("mnua");
		assertEquals("0", p.getProperty("edit"));
		assertEquals("0", p.getProperty("macro"));
		assertEquals("0", p.getProperty("sessions.Workspace"));
		assertNull(p.getProperty("sessions.New"));
		assertEquals("0", p.getProperty("view.Toolbar"));
		assertNull(p.getProperty("view.FullScreen"));
	}
}
