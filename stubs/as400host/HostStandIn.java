/*
 * Stand-in for an IBM i (AS/400) host, for runs and tests on this machine only; no host is rebuilt.
 * It listens on 127.0.0.1 and answers the host datastreams that the server's clients and jt400 use:
 * the port mapper (port 449), a 5250 telnet sign-on screen, the remote command server (as-rmtcmd),
 * the sign-on server (as-signon) and the data queue server (as-dtaq, queues held in memory). Users,
 * passwords, devices and statuses come from a settings file (host.jtn beside this file). The product
 * licence program BNWLIB/BNWPG always answers "not licensed".
 *
 * Start: java -cp <classpath> as400host.HostStandIn [settings file]
 */
package as400host;

import com.ibm.as400.access.CharConverter;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class HostStandIn {
	public static final int PORT_MAPPER = 449;

	// return codes of the sign-on and start-server requests
	static final int RC_USER_UNKNOWN = 0x00020001;
	static final int RC_USER_DISABLED = 0x00020002;
	static final int RC_PASSWORD_WRONG = 0x0003000B;
	static final int RC_PASSWORD_WRONG_DISABLE_NEXT = 0x0003000C;
	static final int RC_PASSWORD_EXPIRED = 0x0003000D;
	static final int RC_PASSWORD_USED = 0x00030006;

	Properties pSettings = new Properties();
	String sSystemName;
	int iCCSID;
	CharConverter conv;
	Hashtable htPorts = new Hashtable();        // service name -> Integer port
	Hashtable htFailures = new Hashtable();     // user -> Integer failed sign-ons in a row
	Hashtable htQueues = new Hashtable();       // "LIB/QUEUE" -> Queue
	Vector vServerSockets = new Vector();
	Vector vMessageQueues = new Vector();       // "LIB/QUEUE" of the message queues asked for
	int iLastDevice = 0;

	// one data queue: entries {data, key} in arrival order
	static class Queue extends Vector {
		int iMaxLength;
		int iKeyLength;
	}

	public static void main(String[] args) throws Exception {
		new HostStandIn(args.length > 0 ? args[0] : "host.jtn").start();
	}

	public HostStandIn(String sSettingsFile) throws IOException {
		FileInputStream fis = new FileInputStream(sSettingsFile);
		try {
			pSettings.load(fis);
		} finally {
			fis.close();
		}
		sSystemName = pSettings.getProperty("SystemName", "S1");
		iCCSID = Integer.parseInt(pSettings.getProperty("CCSID", "37"));
		conv = new CharConverter(iCCSID);
		for (Enumeration e = pSettings.propertyNames(); e.hasMoreElements();) {
			String sKey = (String) e.nextElement();
			if (sKey.startsWith("DataQueue.")) {
				String[] saSize = pSettings.getProperty(sKey).trim().split("\\s+");
				Queue q = new Queue();
				q.iMaxLength = Integer.parseInt(saSize[0]);
				q.iKeyLength = saSize.length > 1 ? Integer.parseInt(saSize[1]) : 0;
				htQueues.put(sKey.substring(10).replace('.', '/'), q);
			}
		}
	}

	public void start() throws IOException {
		listen("telnet", Integer.parseInt(pSettings.getProperty("TelnetPort", "23")));
		listen("as-rmtcmd", Integer.parseInt(pSettings.getProperty("RmtCmdPort", "8475")));
		listen("as-signon", Integer.parseInt(pSettings.getProperty("SignOnPort", "8476")));
		listen("as-dtaq", Integer.parseInt(pSettings.getProperty("DataQueuePort", "8472")));
		listen("port mapper", PORT_MAPPER);
		log("[host] " + sSystemName + " ready: " + htPorts);
	}

	// the port a service listens on, 0 when it has none
	public int getPort(String sService) {
		Integer iPort = (Integer) htPorts.get(sService);
		return iPort == null ? 0 : iPort.intValue();
	}

	public void stop() {
		for (int i = 0; i < vServerSockets.size(); i++) {
			try {
				((ServerSocket) vServerSockets.elementAt(i)).close();
			} catch (IOException e) {
			}
		}
	}

	void listen(final String sService, int iPort) throws IOException {
		final ServerSocket ss = new ServerSocket(iPort, 50, InetAddress.getByName("127.0.0.1"));
		vServerSockets.addElement(ss);
		htPorts.put(sService, Integer.valueOf(ss.getLocalPort()));
		Thread t = new Thread("listen " + sService) {
			public void run() {
				try {
					while (true) {
						Socket sock = ss.accept();
						HostJob job;
						if (sService.equals("telnet")) job = new TelnetJob(HostStandIn.this, sock);
						else if (sService.equals("as-rmtcmd")) job = new RmtCmdJob(HostStandIn.this, sock);
						else if (sService.equals("as-signon")) job = new SignOnJob(HostStandIn.this, sock);
						else if (sService.equals("as-dtaq")) job = new DataQueueJob(HostStandIn.this, sock);
						else job = new PortMapperJob(HostStandIn.this, sock);
						job.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		t.start();
	}

	synchronized void log(String sLine) {
		System.out.println(sLine);
		System.out.flush();
	}

	/**
	 * Checks a user and password as the host's sign-on does. iEncType 0 = clear text, 1 = DES
	 * password substitute built with the two seeds; any other type is refused. Returns 0 or the
	 * sign-on return code.
	 */
	synchronized int signOn(String sUser, int iEncType, byte[] baPassword, byte[] baClientSeed, byte[] baServerSeed) {
		sUser = sUser.trim().toUpperCase();
		String sRight = pSettings.getProperty("User." + sUser);
		if (sRight == null) return RC_USER_UNKNOWN;
		String sStatus = pSettings.getProperty("UserStatus." + sUser, "*ENABLED");
		if (sStatus.equals("*DISABLED")) return RC_USER_DISABLED;
		boolean bRight = false;
		if (iEncType == 0 && baPassword != null) {
			bRight = sRight.equals(text(baPassword, 0, baPassword.length).trim());
		} else if (iEncType == 1 && baPassword != null) {
			bRight = Arrays.equals(baPassword, desSubstitute(sUser, sRight, baClientSeed, baServerSeed));
		}
		if (!bRight) {
			Integer iFailed = (Integer) htFailures.get(sUser);
			int iCount = iFailed == null ? 1 : iFailed.intValue() + 1;
			htFailures.put(sUser, Integer.valueOf(iCount));
			int iMax = Integer.parseInt(pSettings.getProperty("MaxSignOn", "0"));
			if (iMax > 0 && iCount >= iMax) pSettings.setProperty("UserStatus." + sUser, "*DISABLED");
			else if (iMax > 0 && iCount == iMax - 1) return RC_PASSWORD_WRONG_DISABLE_NEXT;
			return RC_PASSWORD_WRONG;
		}
		htFailures.remove(sUser);
		if (sStatus.equals("*EXPIRED")) return RC_PASSWORD_EXPIRED;
		return 0;
	}

	// changes a password given in clear text; an expired password may be changed
	synchronized int changePassword(String sUser, byte[] baCurrent, String sOld, String sNew) {
		int iRC = signOn(sUser, 0, baCurrent, null, null);
		if (iRC != 0 && iRC != RC_PASSWORD_EXPIRED) return iRC;
		sUser = sUser.trim().toUpperCase();
		if (!sOld.equals(pSettings.getProperty("User." + sUser))) return RC_PASSWORD_WRONG;
		if (sNew.equals(sOld)) return RC_PASSWORD_USED;
		pSettings.setProperty("User." + sUser, sNew);
		pSettings.setProperty("UserStatus." + sUser, "*ENABLED");
		return 0;
	}

	// the DES password substitute that jt400 sends for a password, worked out by jt400 itself
	byte[] desSubstitute(String sUser, String sPassword, byte[] baClientSeed, byte[] baServerSeed) {
		if (sPassword.length() > 0 && Character.isDigit(sPassword.charAt(0))) sPassword = "Q" + sPassword;
		try {
			Method m = Class.forName("com.ibm.as400.access.AS400ImplRemote").getDeclaredMethod("encryptPassword",
					new Class[] { byte[].class, byte[].class, byte[].class, byte[].class });
			m.setAccessible(true);
			return (byte[]) m.invoke(null, new Object[] { ebcdic(sUser, 10), ebcdic(sPassword.toUpperCase(), 10),
					baClientSeed, baServerSeed });
		} catch (Exception e) {
			log("[host] cannot check a password substitute: " + e);
			return null;
		}
	}

	// the sorted names of the user profiles
	synchronized Vector getUsers() {
		Vector vUsers = new Vector();
		for (Enumeration e = pSettings.propertyNames(); e.hasMoreElements();) {
			String sKey = (String) e.nextElement();
			if (sKey.startsWith("User.")) vUsers.addElement(sKey.substring(5));
		}
		String[] saUsers = (String[]) vUsers.toArray(new String[0]);
		Arrays.sort(saUsers);
		return new Vector(Arrays.asList(saUsers));
	}

	String getSetting(String sKey) {
		return pSettings.getProperty(sKey);
	}

	synchronized String newDeviceName() {
		iLastDevice++;
		String sNum = "000" + iLastDevice;
		return "QPADEV" + sNum.substring(sNum.length() - 4);
	}

	Queue getQueue(String sLib, String sName) {
		return (Queue) htQueues.get(sLib + "/" + sName);
	}

	void writeQueue(String sLib, String sName, Queue q, byte[] baEntry, byte[] baKey) {
		synchronized (q) {
			q.addElement(new byte[][] { baEntry, baKey == null ? new byte[0] : baKey });
			q.notifyAll();
		}
		if (sLib.equals("BOSJPC") && sName.equals("MQPUTRPLY")) messageQueueJob(baEntry);
	}

	/**
	 * Takes (or with bPeek only reads) the first entry, or with a key the first whose key compares
	 * to it as sSearch says (EQ, NE, LT, LE, GT, GE). Waits up to iWait seconds, -1 = for ever.
	 */
	byte[][] readQueue(Queue q, String sSearch, byte[] baKey, int iWait, boolean bPeek) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + iWait * 1000L;
		synchronized (q) {
			while (true) {
				for (int i = 0; i < q.size(); i++) {
					byte[][] baaEntry = (byte[][]) q.elementAt(i);
					if (baKey == null || matches(baaEntry[1], sSearch, baKey)) {
						if (!bPeek) q.removeElementAt(i);
						return baaEntry;
					}
				}
				long lLeft = lEnd - System.currentTimeMillis();
				if (iWait >= 0 && lLeft <= 0) return null;
				q.wait(iWait < 0 ? 0 : lLeft);
			}
		}
	}

	static boolean matches(byte[] baEntryKey, String sSearch, byte[] baKey) {
		int iCmp = 0;
		for (int i = 0; iCmp == 0 && i < Math.max(baEntryKey.length, baKey.length); i++) {
			iCmp = (i < baEntryKey.length ? baEntryKey[i] & 0xFF : 0) - (i < baKey.length ? baKey[i] & 0xFF : 0);
		}
		if (sSearch.equals("EQ")) return iCmp == 0;
		if (sSearch.equals("NE")) return iCmp != 0;
		if (sSearch.equals("LT")) return iCmp < 0;
		if (sSearch.equals("LE")) return iCmp <= 0;
		if (sSearch.equals("GT")) return iCmp > 0;
		return iCmp >= 0;
	}

	/**
	 * The host-side job of the printer message queues. The server asks for a queue with *CRTMQ on
	 * BOSJPC/MQPUTRPLY; the queue's messages (settings Message.<lib>.<queue>.<n>) then go, once, to
	 * BOSJPC/MQGETMSG keyed by library and queue name. Entries: EndOpr 7, queue 10, library 10,
	 * key 4, message id 7, severity 2, type 2, text 512. *SETINI and the replies *OK(x) are logged.
	 */
	void messageQueueJob(byte[] baEntry) {
		if (baEntry.length < 31) return;
		String sOpr = text(baEntry, 0, 7).trim();
		String sQueue = text(baEntry, 7, 10).trim();
		String sLib = text(baEntry, 17, 10).trim();
		log("[dtaq] host job: " + sOpr + " " + sQueue + " " + sLib + " key " + text(baEntry, 27, 4));
		Queue q = getQueue("BOSJPC", "MQGETMSG");
		if (!sOpr.equals("*CRTMQ") || q == null || vMessageQueues.contains(sLib + "/" + sQueue)) return;
		vMessageQueues.addElement(sLib + "/" + sQueue);
		for (int n = 1; getSetting("Message." + sLib + "." + sQueue + "." + n) != null; n++) {
			String[] saMsg = getSetting("Message." + sLib + "." + sQueue + "." + n).trim().split("\\s+", 4);
			String sKey = "000" + n;
			byte[] ba = new byte[554];
			System.arraycopy(ebcdic(" ", 7), 0, ba, 0, 7);
			System.arraycopy(ebcdic(sQueue, 10), 0, ba, 7, 10);
			System.arraycopy(ebcdic(sLib, 10), 0, ba, 17, 10);
			System.arraycopy(ebcdic(sKey.substring(sKey.length() - 4), 4), 0, ba, 27, 4);
			System.arraycopy(ebcdic(saMsg[0], 7), 0, ba, 31, 7);
			System.arraycopy(ebcdic(saMsg[2], 2), 0, ba, 38, 2);
			System.arraycopy(ebcdic(saMsg[1], 2), 0, ba, 40, 2);
			System.arraycopy(ebcdic(saMsg.length > 3 ? saMsg[3] : "", 512), 0, ba, 42, 512);
			writeQueue("BOSJPC", "MQGETMSG", q, ba, ebcdic(sLib + sQueue, 20));
		}
	}

	// text to EBCDIC, blank padded or cut to iLength
	byte[] ebcdic(String s, int iLength) {
		byte[] ba = new byte[iLength];
		Arrays.fill(ba, (byte) 0x40);
		byte[] baText = conv.stringToByteArray(s);
		System.arraycopy(baText, 0, ba, 0, Math.min(iLength, baText.length));
		return ba;
	}

	String text(byte[] ba, int iOffset, int iLength) {
		return conv.byteArrayToString(ba, iOffset, iLength);
	}
}
