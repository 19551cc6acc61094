package com.fenrelia.Servers;

import static com.fenrelia.Servers.JTNproxyTest.*;
import static org.junit.jupiter.api.Assertions.*;

import as400host.HostStandIn;
import com.fenrelia.StandInHost;
import com.fenrelia.ISeriesAPI.QWCRSSTS;
import com.fenrelia.JRC.RCServer;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.DataQueueEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The proxy in this JVM, in the test home, with the stand-in IBM i host on loopback (port mapper on 449).
public class HostJobsTest {
	static final int IAC = 255, SB = 250, SE = 240, WILL = 251, DO = 253;
	static final String[] FILES = {JTNHttp.SERVERS_CFG_FILE, "Systems.Jtn", "SysLang.jtn", "Lgrs.class",
			"Lgrg.class", "Lgru.class", "Lgr.class", "Users/Admin.JTN", "Users/Oper.JTN", "rcserver.html"};
	static HostStandIn host;
	static JTNproxy proxy;

	@BeforeAll
	public static void start() throws Exception {
		host = StandInHost.start("SystemName=S1", "User.QSECOFR=SECRET", "User.ADMIN=ADMPW1", "User.OPER=OPERPW1",
				"UserStatus.OPER=*EXPIRED", "Device.DSP01=60", "Device.DSP02=0", "SystemASPUsed=65.3421",
				"DataQueue.BOSJPC.MQGETMSG=554 20", "DataQueue.BOSJPC.MQPUTRPLY=554",
				"Message.QUSRSYS.PRT01.1=CPF3394 04 00 Writer PRT01 started.",
				"Message.QUSRSYS.PRT01.2=CPA4002 05 99 Verify alignment on device PRT01. (I C G N R)",
				"Message.QUSRSYS.PRT02.1=CPA4002 05 99 Load form on device PRT02. (I C G N R)",
				"Message.QUSRSYS.PRT02.2=CPF3394 04 00 Paper " + "x".repeat(300));
		String sPort = String.valueOf(ServerRunner.freePort());
		home.text(JTNHttp.SERVERS_CFG_FILE, "Proxy.Port=" + sPort + "\nProxy.Debug=Yes\nProxy.LogToScreen=No\n");
		home.text("SysLang.jtn", "LangCount=1\nLang#1=English, Cp037\n");
		// host S2 names a wrong password
		home.write("Systems.Jtn", "SystemCount", "2",
				"SystemName#1", "S1", "SystemAddress#1", "127.0.0.1", "SystemUser#1", "qsecofr",
				"SystemUserPass#1", JTNUserData.CodePassword("SECRET"), "PassCase#1", "1", "LangIndex#1", "1",
				"SystemLicenseStatus#1", "Not checked",
				"SystemName#2", "S2", "SystemAddress#2", "127.0.0.1", "SystemUser#2", "qsecofr",
				"SystemUserPass#2", JTNUserData.CodePassword("WRONG"), "PassCase#2", "1", "LangIndex#2", "1",
				"SystemLicenseStatus#2", "Not licensed");
		ServerRunner.makeRegFiles(new File("."));
		proxy = new JTNproxy(ServerRunner.SN);
	}

	@AfterAll
	public static void stop() throws Exception {
		proxy.finalize();
		host.stop();
		for (String sName : FILES) {
			new File(sName).delete();
		}
	}

	// negotiation and the sign-on screen record pass the proxy both ways
	@Test
	public void stationSessionGetsTheHostsSignOnScreen() throws Exception {
		try (Station st = new Station("Display", "DSP01")) {
			st.negotiate("DSP01");
			byte[] ab = st.record();
			assertEquals(0x12, ab[2]);
			assertEquals((byte) 0xA0, ab[3]);
			String sScreen = new String(ab, "Cp037");
			assertTrue(sScreen.contains("Sign On") && sScreen.contains(":   S1") && sScreen.contains(":   DSP01"), sScreen);
		}
	}

	// at start each host with a RMTCMD user is asked for its processor-group licence
	@Test
	public void startUpCheckSetsTheHostsLicenceStatus() throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < 100 && !"RMTCMD failure".equals(p.getProperty("SystemLicenseStatus#2")); i++) {
			Thread.sleep(100);
			p = home.read("Systems.Jtn");
		}
		assertEquals("Not licensed", p.getProperty("SystemLicenseStatus#1"));
		assertEquals("RMTCMD failure", p.getProperty("SystemLicenseStatus#2"));
	}

	@Test
	public void adminLoginChecksThePasswordOnTheHost() throws Exception {
		home.text("Users/Admin.JTN", "CheckPassword=1\nHostPassword=S1\n");
		home.text("Users/Oper.JTN", "CheckPassword=1\nHostPassword=S1\n");
		ServerSecurityInfo ssi = new ServerSecurityInfo();
		ServerSecurityData ssd = new ServerSecurityData();
		ssd.vAdminUser.add("Oper");
		ssi.setSecurityData(ssd);
		int[] iRes = new int[ServerSecurityInfo.RES_LENGTH];
		ssi.bSignIn("Admin", "ADMPW1", "127.0.0.1", true, iRes);
		assertEquals(ServerSecurityInfo.SUCCESS, iRes[0]);
		ssi.bSignIn("Admin", "ADMPW2", "127.0.0.1", true, iRes);
		assertEquals(ServerSecurityInfo.FAIL_WRONG_PASSWORD, iRes[0]);
		ssi.bSignIn("Oper", "OPERPW1", "127.0.0.1", true, iRes);
		assertEquals(ServerSecurityInfo.FAIL_PASSWORD_EXPIRED, iRes[0]);
	}

	// the host ends the session of a varied-off device; the proxy asks the host for the device status
	@Test
	public void brokenSessionReportsTheDeviceStatus() throws Exception {
		try (Station st = new Station("Display", "DSP02")) {
			st.negotiate("DSP02");
			assertTrue(st.until("\"DSP02\" status is VARIED OFF").startsWith(new String(new char[] {255, 100, 0})));
		}
	}

	// as the log's disk-space check sets it up on the host itself
	@Test
	public void diskUseComesFromTheHost() throws Exception {
		QWCRSSTS sts = new QWCRSSTS(JTNproxy.proxyLog);
		sts.setRMTCMDParams(proxy, "S1", "127.0.0.1", 37, "QSECOFR", "SECRET");
		assertTrue(sts.startRMTCMD());
		assertEquals(65, sts.getASPUsedPrecent());
	}

	// the queue's messages reach the printer station; its answer goes to the host's reply queue
	@Test
	public void printerSessionGetsTheHostMessagesAndAnswers() throws Exception {
		try (Station st = new Station("Printer", "PRT01:MSGQNAME=PRT01")) {
			assertTrue(st.until("HOST=S1:SESSNAME=PRT01:MSG=Writer PRT01 started.:").startsWith("\u00FF\u0064\u0010"));
			st.until("HOST=S1:SESSNAME=PRT01:MSG=Verify alignment on device PRT01. (I C G N R):");
			assertEquals("6 0", msgqReply("PRT01", "G"));
		}
		AS400 as400 = new AS400("127.0.0.1", "QSECOFR", "SECRET");
		DataQueue dq = new DataQueue(as400, "/QSYS.LIB/BOSJPC.LIB/MQPUTRPLY.DTAQ");
		StringBuffer sb = new StringBuffer();
		for (DataQueueEntry e = dq.read(0); e != null; e = dq.read(0)) {
			sb.append(((String) new AS400Text(31, as400).toObject(e.getData())).trim()).append('|');
		}
		as400.disconnectAllServices();
		assertTrue(sb.toString().contains("*CRTMQ PRT01     QUSRSYS|"), sb.toString());
		assertTrue(sb.toString().contains("*OK(G) PRT01     QUSRSYS   0002|"), sb.toString());
	}

	// the host's reply field holds one character: a longer answer is refused, not left unanswered
	@Test
	public void longerAnswerIsRefused() throws Exception {
		try (Station st = new Station("Printer", "PRT02:MSGQNAME=PRT02")) {
			st.until("MSG=Load form on device PRT02. (I C G N R):");
			assertEquals("6 255", msgqReply("PRT02", "YES"));
			// a message longer than the length byte can count is cut to fit it
			StringBuffer sb = new StringBuffer(st.until("SESSNAME=PRT02:MSG=Paper"));
			while (sb.length() < sb.charAt(3) + 4) {
				sb.append((char) st.in.readUnsignedByte());
			}
			assertEquals(255, sb.charAt(3));
			assertTrue(sb.toString().endsWith("xx:"), sb.toString());
		}
	}

	// an unknown command: the host sends two messages, both are logged
	@Test
	public void commandReplyLogsEachMessage() throws Exception {
		Log log = new Log(true, false, "rcserver.html", 50);
		RCServer rc = new RCServer(log, "127.0.0.1", (short) proxy.port, "admin", "S1", "127.0.0.1", "QSECOFR", "SECRET",
				(short) 37, false);
		assertTrue(rc.setRmtCmndConversation(new StringBuffer(), proxy.getMonitor()));
		assertTrue(rc.exchangeAttributes());
		rc.command("CRTLIB LIB1");
		rc.end();
		String sLog = readFile(new File("rcserver.html"));
		assertTrue(sLog.contains("Message ID=CPD0030") && sLog.contains("Message=Command CRTLIB in library *LIBL not found."), sLog);
		assertTrue(sLog.contains("Message ID=CPF0006") && sLog.contains("Message=Errors occurred in command."), sLog);
	}

	static String msgqReply(String sDevice, String sAnswer) throws Exception {
		return request(proxy.port, 6, 0, param(13, "S1"), param(6, sDevice), param(18, sAnswer));
	}

	static byte[] bytes(int... ai) {
		byte[] ab = new byte[ai.length];
		for (int i = 0; i < ai.length; i++) {
			ab[i] = (byte) ai[i];
		}
		return ab;
	}

	static class Station extends JTNproxyTest.Station {
		// a session of type sType for the device: thread name, the proxy asks for the host, the stand-in's telnet port
		Station(String sType, String sDevice) throws Exception {
			super(proxy.port, message(0, "Ver:5.5:" + sType + ":S1:alice:0.0:" + sDevice));
			name();
			openSession(host.getPort("telnet"));
		}

		byte[] read(int nLen) throws Exception {
			byte[] ab = new byte[nLen];
			in.readFully(ab);
			return ab;
		}

		// as a 5250 emulator: terminal type, device name, then end of record and binary
		void negotiate(String sDevice) throws Exception {
			assertArrayEquals(bytes(IAC, DO, 24, IAC, DO, 39), read(6));
			s.getOutputStream().write(bytes(IAC, WILL, 24, IAC, WILL, 39));
			assertArrayEquals(bytes(IAC, SB, 24, 1, IAC, SE), read(6));
			assertEquals("\u00FF\u00FA'\u0001\u0003DEVNAME\u00FF\u00F0", new String(read(14), "ISO-8859-1"));
			s.getOutputStream().write(("\u00FF\u00FA\u0018\u0000IBM-3179-2\u00FF\u00F0\u00FF\u00FA'\u0000\u0003DEVNAME\u0001"
					+ sDevice + "\u00FF\u00F0").getBytes("ISO-8859-1"));
			assertArrayEquals(bytes(IAC, DO, 25, IAC, WILL, 25, IAC, DO, 0, IAC, WILL, 0), read(12));
		}

		// one record, up to IAC EOR
		byte[] record() throws Exception {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int b = in.read(); b != IAC || in.read() != 0xEF; b = in.read()) {
				baos.write(b);
			}
			return baos.toByteArray();
		}

		// what arrives up to sText, as text
		String until(String sText) throws Exception {
			StringBuffer sb = new StringBuffer();
			while (!sb.toString().endsWith(sText)) {
				sb.append((char) in.readUnsignedByte());
			}
			return sb.substring(sb.indexOf("\u00FF\u0064"));
		}
	}
}
