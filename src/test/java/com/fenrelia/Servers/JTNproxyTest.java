/*
 * Starts one JTNproxy for the class in the working directory, with a settings file naming a free
 * port, registration files and a loopback echo host, then talks to it over raw sockets. Station
 * opens a connection and sends a first message. message, param and requestBytes build the frames
 * with a little-endian length prefix, and reply and readName parse the answers. HostJobsTest and
 * CertificatePagesTest reuse Station, message, request and startEchoHost. stopProxy removes the
 * files the setup wrote, and removes Systems.Jtn only if it did not exist before.
 */
package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.JPSPClient.JPSPClient;
import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.servlets.ConfigHome;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The proxy in this JVM, in the test home, with a fresh install's registration files and an echo host on loopback.
public class JTNproxyTest {
	static JTNproxy proxy;
	static ServerSocket echoHost;
	/**
	 * home is the working directory. bSystemsFile is read when the class loads, before the proxy
	 * can write Systems.Jtn.
	 */
	static ConfigHome home = new ConfigHome(new File("."));
	static boolean bSystemsFile = new File("Systems.Jtn").exists();

	@BeforeAll
	public static void startProxy() throws Exception {
		home.text(JTNHttp.SERVERS_CFG_FILE, "Proxy.Port=" + ServerRunner.freePort()
				+ "\nProxy.Debug=Yes\nProxy.LogToScreen=No\nProxy.ClientConnTimeout=0\n");
		ServerRunner.makeRegFiles(new File("."));
		echoHost = startEchoHost();
		proxy = new JTNproxy(ServerRunner.SN);
		// getProxyStat must report true, or the whole class fails at setup.
		assertTrue(proxy.getProxyStat());
	}

	@AfterAll
	public static void stopProxy() throws Exception {
		// finalize is called directly to shut the proxy down.
		proxy.finalize();
		echoHost.close();
		for (String sName : new String[] {JTNHttp.SERVERS_CFG_FILE, "Lgrs.class", "Lgrg.class", "Lgru.class", "Lgr.class"}) {
			new File(sName).delete();
		}
		// the hosts check writes the hosts file
		if (!bSystemsFile) {
			new File("Systems.Jtn").delete();
		}
	}

	@Test
	public void stationSessionIsRelayedAndListed() throws Exception {
		String sThread;
		// The name the station reads is the session thread name. The monitor lists the session
		// under that name while it is open and drops it after the close.
		try (Station st = new Station(message(0, "Ver:5.5:Display:SYS1:alice:0.0"))) {
			sThread = st.name();
			st.openSession(echoHost.getLocalPort());
			st.send("hello");
			assertEquals("hello", st.text(5));
			waitUntil(() -> proxy.getMonitor().getSessions().containsKey(sThread));
			assertEquals("alice", ((SessionDescription) proxy.getMonitor().getSessions().get(sThread)).getUser());
		}
		waitUntil(() -> !proxy.getMonitor().getSessions().containsKey(sThread));
	}

	// unique per system and prefix while in use, freed when the session ends, and the table is not left locked
	@Test
	public void generatedDeviceNamesAreUniqueAndReused() throws Exception {
		// Generated names append a four-digit counter to the NAMT prefix, giving NAMT0000 and then
		// NAMT0001 while the first is still open.
		String sRequest = "Ver:5.5:Display:SYS1:8:0:alice:0.0:NAMT";
		Station a = new Station(message(1, sRequest));
		assertEquals("NAMT0000", a.name());
		// For app 1 the proxy sends a second length-prefixed string before it asks for the host,
		// and this call reads it.
		a.name();
		a.openSession(echoHost.getLocalPort());
		try (Station b = new Station(message(1, sRequest))) {
			assertEquals("NAMT0001", b.name());
			b.name();
			b.openSession(echoHost.getLocalPort());
			// Closing a frees NAMT0000, so c gets it back once the repository no longer holds it.
			a.close();
			waitUntil(() -> SNameRepository.GetSessionName("NAMT0000") == null);
			try (Station c = new Station(message(1, sRequest))) {
				assertEquals("NAMT0000", c.name());
			}
		}
	}

	@Test
	public void reconnectEndsTheOldSessionAndReachesItsHost() throws Exception {
		try (Station a = new Station(message(0, "Ver:5.5:Display:SYS1:bob:0.0:DEV5"))) {
			String sThread = a.name();
			a.openSession(echoHost.getLocalPort());
			waitUntil(() -> proxy.getMonitor().getSessions().containsKey(sThread));
			// App 5 carries the old thread name at the end. b gets a new name and is relayed to
			// the echo host without being asked for a host, while a's stream ends with -1.
			try (Station b = new Station(message(5, "Ver:5.5:Display:SYS1:bob:0.0:DEV5:" + sThread))) {
				assertNotEquals(sThread, b.name());
				b.send("two");
				assertEquals("two", b.text(3));
				assertEquals(-1, a.in.read());
			}
		}
	}

	// written from the separator on, renamed by a command buffer, deleted
	@Test
	public void uploadIsWrittenRenamedAndDeleted() throws Exception {
		File f1 = new File("Traces/up1.trc");
		File f2 = new File("Traces/up2.trc");
		try (Station st = new Station(message(2, "Traces/up1.trc\n+NORMAL\nheadAAAAAAAAAAdata"))) {
			Thread.sleep(300);
			st.send("-more");
		}
		// The file must hold AAAAAAAAAAdata-more, so head is not written and the bytes sent later
		// are appended.
		waitUntil(() -> readFile(f1).equals("AAAAAAAAAAdata-more"));
		try (Station st = new Station(message(2, "Traces/up1.trc\n+RENAME\n\n"))) {
			Thread.sleep(300);
			st.send("+RENAME Traces/up2.trc");
		}
		waitUntil(() -> f2.exists() && !f1.exists());
		// A delete needs only the first message, so the station is closed at once.
		new Station(message(2, "Traces/up2.trc\n+DELETE\n")).close();
		waitUntil(() -> !f2.exists());
	}

	// a log past its size limit is moved into the archive folder and stays there while the disk has room
	@Test
	public void fullLogStaysInTheArchive() throws Exception {
		// The limit argument is 1 and 1100 characters go past it. The one-second pause lets the
		// archive move finish before the folder is listed.
		Log log = new Log(true, false, "archtest.html", 1);
		log.logNoTime("x".repeat(1100));
		Thread.sleep(1000);
		try {
			assertEquals(1, new File(Log.sArchivePath).list((d, sName) -> sName.endsWith("_archtest.html")).length);
		} finally {
			FileUtils.RemoveDirectory(Log.sArchivePath, new StringBuffer());
			new File("archtest.html").delete();
		}
	}

	@Test
	public void jdtfProfileStoreRequests() throws Exception {
		home.text("Users/dtfuser.jtn", "Groups=dtfgrp\n");
		home.text("JDTF/dtfgrp/gp1", "g");
		try {
			// Replies read as opcode, then completion code, then code=value pairs, so "3 0" is
			// store operation 3 done with code 0.
			assertEquals("3 0", request(3, 3, param(1, "dtfuser"), param(2, "JDTF/Users/dtfuser/prof1"), param(3, "text1")));
			assertEquals("text1", readFile(new File("JDTF/Users/dtfuser/prof1")));
			// Param 8 is the user, 2 a profile and 7 a group, each group followed by its own
			// profiles, and the group dtfnone with no folder is still listed.
			assertEquals("1 0 8=dtfuser 2=prof1 7=dtfgrp 2=gp1", request(3, 1, param(1, "dtfuser")));
			home.text("Users/dtfuser.jtn", "Groups=dtfgrp,dtfnone\n");
			assertEquals("1 0 8=dtfuser 2=prof1 7=dtfgrp 2=gp1 7=dtfnone", request(3, 1, param(1, "dtfuser")));
			assertEquals("7 0", request(3, 7, param(2, "JDTF/Users/dtfuser/prof1"), param(10, "JDTF/dtfgrp/prof2")));
			assertEquals("text1", readFile(new File("JDTF/dtfgrp/prof2")));
			// Copying from a source that does not exist gives code 255.
			assertEquals("7 255", request(3, 7, param(2, "JDTF/Users/dtfuser/none"), param(10, "JDTF/dtfgrp/prof3")));
			// the client's copy that does not replace is refused on an existing destination, the replacing one is done
			JPSPClient.sProxyIP = "127.0.0.1";
			JPSPClient.isProxyPort = (short) proxy.port;
			JPSPClient client = new JPSPClient((byte) 3, null, null);
			// JPSPClient's copy returns 35 when the destination exists and replace is false.
			assertEquals(35, client.copyProfile("JDTF/Users/dtfuser/prof1", "JDTF/dtfgrp/prof2", false).getCC());
			client.close();
			client = new JPSPClient((byte) 3, null, null);
			assertEquals(0, client.copyProfile("JDTF/Users/dtfuser/prof1", "JDTF/dtfgrp/prof2", true).getCC());
			client.close();
			assertEquals("5 0", request(3, 5, param(1, "dtfuser"), param(2, "JDTF/Users/dtfuser/prof1")));
			assertFalse(new File("JDTF/Users/dtfuser/prof1").exists());
			// A path containing .. is refused with code 1.
			assertEquals("5 1", request(3, 5, param(1, "dtfuser"), param(2, "../prof1")));

			// Operation 4 connects to the echo host through the proxy, and its reply carries param
			// 17 with a number before bytes are relayed.
			try (Station st = new Station(requestBytes(3, 4, param(4, "127.0.0.1"),
					param(5, String.valueOf(echoHost.getLocalPort())), param(12, "0.0")))) {
				assertTrue(st.reply().matches("4 0 17=\\d+"));
				st.send("ping");
				assertEquals("ping", st.text(4));
			}
		} finally {
			FileUtils.RemoveDirectory("JDTF", new StringBuffer());
			new File("Users/dtfuser.jtn").delete();
		}
	}

	@Test
	public void emulRequests() throws Exception {
		home.text("Profiles/emp1", "DisplayType=0\n");
		home.text("Profiles/emp2", "DisplayType=1\n");
		home.text("Profiles/emp3", "Other=1\n");
		home.text("Groups/emg1.jtn", "x");
		try {
			String sReply = request(4, 1, param(1, "alice"));
			// Only the profile with DisplayType=0 is listed, so emp2 and emp3 must be missing.
			assertTrue(sReply.startsWith("1 0 8=Profiles") && sReply.contains(" 2=emp1") && !sReply.contains("emp2"), sReply);
			assertEquals("6 0 6=EMUL0004", request(4, 6, param(6, "EMUL0003:EMULx:SYS1")));
			// An existing profile gives 35 and a missing one gives 0.
			assertEquals("8 35", request(4, 8, param(11, "Profiles/emp1")));
			assertEquals("8 0", request(4, 8, param(11, "Profiles/none")));
			assertEquals("9 0", request(4, 9, param(1, "alice"), param(2, "Morphcfg/Users/alice.cfg"), param(3, "[*Root]")));
			assertEquals("[*Root]", readFile(new File("Morphcfg/Users/alice.cfg")));
			sReply = request(4, 10, param(1, "alice"));
			assertTrue(sReply.startsWith("1 0 8=Groups") && sReply.contains(" 2=emg1.jtn"), sReply);
			assertEquals("11 0 14=Morphcfg/Users 15=alice.cfg", request(4, 11, param(14, "Morphcfg/Users")));
		} finally {
			FileUtils.RemoveDirectory("Morphcfg", new StringBuffer());
			new File("Profiles/emp1").delete();
			new File("Profiles/emp2").delete();
			new File("Profiles/emp3").delete();
			new File("Groups/emg1.jtn").delete();
		}
	}

	// a station that closes inside its first message is closed, not left open by a dead thread
	@Test
	public void shortFirstMessageEndsTheSession() throws Exception {
		try (Socket s = new Socket("127.0.0.1", proxy.port)) {
			s.setSoTimeout(5000);
			// The first two bytes announce a 10-byte message but only three bytes follow before
			// the half-close. The proxy must close the connection, so the read returns -1 rather
			// than timing out after 5 seconds.
			s.getOutputStream().write(new byte[] {10, 0, 4});
			s.shutdownOutput();
			assertEquals(-1, s.getInputStream().read());
		}
	}

	// a station of the proxy on iPort that sends its first message
	public static class Station implements AutoCloseable {
		public Socket s;
		public DataInputStream in;

		Station(byte[] abFirst) throws Exception {
			this(proxy.port, abFirst);
		}

		public Station(int iPort, byte[] abFirst) throws Exception {
			s = new Socket("127.0.0.1", iPort);
			// The 15-second timeout turns any read the proxy never answers into a failure instead
			// of a hang.
			s.setSoTimeout(15000);
			in = new DataInputStream(s.getInputStream());
			s.getOutputStream().write(abFirst);
		}

		public void send(String sText) throws Exception {
			s.getOutputStream().write(sText.getBytes("ISO-8859-1"));
		}

		public String name() throws Exception {
			return readName(in);
		}

		// the proxy asks for the host, the station names the host on 127.0.0.1:iHostPort
		public void openSession(int iHostPort) throws Exception {
			// FF 01 is the proxy asking for the host, and the answer is the address and the port,
			// each ending in a newline.
			assertEquals(0xFF, in.read());
			assertEquals(0x01, in.read());
			send("127.0.0.1\n" + iHostPort + "\n");
		}

		public String text(int nLen) throws Exception {
			byte[] ab = new byte[nLen];
			in.readFully(ab);
			return new String(ab, "ISO-8859-1");
		}

		public String reply() throws Exception {
			return JTNproxyTest.reply(in);
		}

		public void close() throws Exception {
			s.close();
		}
	}

	public static byte[] message(int iApp, String sPayload) throws Exception {
		byte[] ab = sPayload.getBytes("ISO-8859-1");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The length counts the payload plus three header bytes and is written low byte first,
		// since write keeps only the low 8 bits. For "abc" the frame is 6, 0, iApp, a, b, c, and a
		// payload over 65532 bytes does not fit the two bytes.
		baos.write(ab.length + 3);
		baos.write((ab.length + 3) >> 8);
		baos.write(iApp);
		baos.write(ab);
		return baos.toByteArray();
	}

	// a JPSP reply as "opcode cc code=value ..."
	public static String reply(DataInputStream in) throws Exception {
		// The length is read little-endian, and the opcode and completion code are appended as
		// decimal numbers.
		int nLen = in.read() | in.read() << 8;
		StringBuffer sb = new StringBuffer().append(in.read()).append(' ').append(in.read());
		// Params start at byte 4, and each length includes its own 3-byte header, so a bare 4-byte
		// reply like "3 0" has none.
		for (int i = 4; i < nLen;) {
			int nParam = in.read() | in.read() << 8;
			byte[] ab = new byte[nParam - 3];
			sb.append(' ').append(in.read()).append('=');
			in.readFully(ab);
			sb.append(new String(ab, "ISO-8859-1"));
			i += nParam;
		}
		return sb.toString();
	}

	static String readName(DataInputStream dis) throws Exception {
		// The name length is read big-endian by readUnsignedShort, unlike the frame lengths.
		byte[] ab = new byte[dis.readUnsignedShort()];
		dis.readFully(ab);
		return new String(ab, "ISO-8859-1");
	}

	public static String param(int iCode, String sValue) {
		// The header is length low, length high and code, each as a char. param(1, "dtfuser")
		// gives 10, 0, 1 and then dtfuser, and message later turns each char into one ISO-8859-1
		// byte.
		return (char) ((sValue.length() + 3) & 0xFF) + "" + (char) ((sValue.length() + 3) >> 8) + (char) iCode + sValue;
	}

	public static byte[] requestBytes(int iApp, int iOp, String... asParams) throws Exception {
		// The opcode char comes first, followed by the params, all inside one message frame for
		// iApp.
		return message(iApp, (char) iOp + String.join("", asParams));
	}

	static String request(int iApp, int iOp, String... asParams) throws Exception {
		return request(proxy.port, iApp, iOp, asParams);
	}

	// the reply of the proxy on iPort to one request
	public static String request(int iPort, int iApp, int iOp, String... asParams) throws Exception {
		try (Station st = new Station(iPort, requestBytes(iApp, iOp, asParams))) {
			return st.reply();
		}
	}

	// a host on loopback that echoes what each connection sends
	public static ServerSocket startEchoHost() throws Exception {
		// Port 0 lets the system choose a free port, bound to loopback only with a backlog of 50.
		ServerSocket echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try {
					Socket s = echo.accept();
					new Thread(() -> {
						try {
							// Each connection copies its input back until the client shuts its
							// output, then closes.
							s.getInputStream().transferTo(s.getOutputStream());
							s.close();
						} catch (Exception e) {
						}
					}).start();
				} catch (Exception e) {
					// accept throws once the server socket is closed, which ends the thread.
					return;
				}
			}
		}).start();
		return echo;
	}

	static String readFile(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		} catch (Exception e) {
			// Any read failure, a missing file included, returns an empty string, so waitUntil
			// keeps polling instead of failing early.
			return "";
		}
	}

	static void waitUntil(BooleanSupplier condition) throws Exception {
		// Up to 100 checks 100 ms apart, about ten seconds, then one last check that fails the
		// test if the condition is still false.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
