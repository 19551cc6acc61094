package com.fenrelia.Servers;

import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.MSGQ.MSGQReplies;
import com.fenrelia.MSGQ.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * The telnet proxy between the stations and the hosts. It reads the Proxy settings of the
 * servers configuration file, checks the licence, listens on its port and hands each station
 * to a numbered HostConnection thread.
 *
 *@see com.fenrelia.Servers.JTNHttp
 */
public class JTNproxy implements Runnable {
	/**
	 * Log of the proxy; it must exist before the HTTP server is built
	 */
	public static Log proxyLog = null;
	/**
	 * listening port of the proxy
	 */
	public int port = 0;
	/**
	 * SSL port of the proxy (0 = no SSL)
	 */
	int SSLport = 0;
	public boolean bDebug = false;
	boolean bSSLDebug = false;
	// times in milliseconds
	int KeepAliveT = 0;
	int clientConnTimout = 0;
	int reconnectTime = 0;
	// name of the active certificate repository
	String ServerCertificate = "";
	// certificate, private key and encrypted passphrase of the SSL port
	String sSrvCert = null;
	String sPrKey = null;
	String sPassphrase = null;
	ServerSocket sLicsocket = null;
	LChecker lcChecker;
	Licuserlst userList;
	JTNServerMonitor monitor;
	HostsChecker hostsChecker;
	MSGQReplies msgqReplies;
	SSLProxyServer sslServer = null;
	// listener thread of the non-secure port
	protected Thread listener = null;
	boolean bAlive = false;

	/**
	 * Creates and starts the proxy.
	 * @param sSN serial number of this server (SN= argument) or null
	 */
	public JTNproxy(String sSN) throws Exception {
		String sPrm = JTNHttp.PROXY_SRV_SECTION;
		Properties pServersCfg = loadProperties(JTNHttp.SERVERS_CFG_FILE);

		port = getIntPrm(pServersCfg, sPrm + JTNHttp.PORT_PRM, 3000);
		SSLport = getIntPrm(pServersCfg, sPrm + JTNHttp.SSL_PORT_PRM, 0);
		bDebug = getYesPrm(pServersCfg, sPrm + JTNHttp.DEBUG_PRM, "No");
		bSSLDebug = getYesPrm(pServersCfg, sPrm + JTNHttp.DEBUG_SSL_PRM, "No");
		KeepAliveT = getIntPrm(pServersCfg, sPrm + "KeepAlive", 30) * 1000;
		clientConnTimout = getIntPrm(pServersCfg, sPrm + "ClientConnTimeout", 30) * 1000;
		reconnectTime = getIntPrm(pServersCfg, sPrm + "ClientReConnTime", 0) * 1000;

		// The log takes everything until the settings are applied at the end.
		proxyLog = new Log(true, true, "proxylog.html", getIntPrm(pServersCfg, sPrm + JTNHttp.LOG_FILE_SIZE, 50));
		proxyLog.log("Starting server");
		proxyLog.logNoTime("***************************************************");
		proxyLog.logNoTime("*              Web Proxy Server                   *");
		proxyLog.logNoTime(bannerLine("* Non-secure port:               ", port));
		proxyLog.logNoTime(bannerLine("* SSL port:                      ", SSLport));
		proxyLog.logNoTime("***************************************************");

		// The start-up check turns fresh registration files into the evaluation period.
		lcChecker = new LChecker();
		String sLicMsg = lcChecker.checkLicense(6, sSN);
		proxyLog.logNoTime(sLicMsg == null ? LChecker.LICENSED_VERSION_MSG : sLicMsg);
		// user limits in the order of the session types: Printer, Display, GUI; only a module that passed its check has users
		int[] aiNOF = new int[LRegFile.ModulesCount];
		for (int i = 0; i < LRegFile.ModulesCount; i++) {
			sLicMsg = lcChecker.checkModueLicense(6, i);
			proxyLog.logNoTime(LRegFile.MODULE_NAME[i] + ": " + (sLicMsg == null ? LChecker.LICENSED_VERSION_MSG : sLicMsg));
			aiNOF[i] = sLicMsg == null ? lcChecker.getNOF(i) : 0;
		}

		userList = new Licuserlst(aiNOF);
		monitor = new JTNServerMonitor(this);
		msgqReplies = new MSGQReplies();
		// printer queue messages: no type is blocked
		Message.sBlockCodes = "";

		sLicsocket = SocketStarter.startSocket(port, proxyLog);
		if (sLicsocket != null) {
			bAlive = true;
			listener = new Thread(this);
			listener.start();
		} else {
			proxyLog.logNoTime("Error: Unable to create server socket on port " + port);
		}

		// The hosts are checked through this proxy, so the listener must run first.
		hostsChecker = new HostsChecker(this);
		HostConnection.setDeviceChecker(this);
		hostsChecker.start();
		proxyLog.setSystemStatusMonitor(this);

		if (SSLport != 0) {
			startSSL();
		}
		proxyLog.setLogging(getYesPrm(pServersCfg, sPrm + JTNHttp.LOG_TO_FILE_PRM, "Yes"),
				getYesPrm(pServersCfg, sPrm + JTNHttp.LOG_TO_SCREEN_PRM, "No"));
	}

	// Reads the certificate of the active repository and starts the SSL port.
	private void startSSL() {
		String sCertsDir = JTNHttp.CERTS_DIR_NAME + File.separator;
		Properties pCertsCfg = loadProperties(sCertsDir + JTNHttp.SSL_CERTS_FILE);
		sSrvCert = pCertsCfg.getProperty(JTNHttp.CERTS_SRV_CERT_PRM);
		sPrKey = pCertsCfg.getProperty(JTNHttp.CERTS_PRIVATE_KEY_PRM);
		sPassphrase = pCertsCfg.getProperty(JTNHttp.CERTS_PASSPHRASE_PRM);
		if (sSrvCert == null || sPrKey == null || sPassphrase == null) {
			proxyLog.logNoTime("Error: Unable to read certificates or/and encryption keys.\nSSL support for the Proxy server is disabled.");
			SSLport = 0;
			return;
		}
		sPrKey = sPrKey.trim();
		ServerCertificate = sPrKey;
		int nTmp = sPrKey.toLowerCase().lastIndexOf("-srv.key");
		if (nTmp >= 0) {
			ServerCertificate = sPrKey.substring(0, nTmp);
		}
		sSrvCert = sCertsDir + sSrvCert.trim();
		sPrKey = sCertsDir + sPrKey;
		sPassphrase = sPassphrase.trim();
		// A failing SSL port must not stop the plain proxy.
		try {
			sslServer = new SSLProxyServer(SSLport, this);
		} catch (Throwable t) {
			proxyLog.logNoTime("Error: Unable to start the SSL Proxy server (" + t + ")");
		}
	}

	/**
	 * Accepts the stations; each one gets its own HostConnection thread, named by a number.
	 */
	public void run() {
		Socket csocket = null;
		HostConnection hostConnection;
		int nThreadsCounter = 0;

		while (bAlive) {
			try {
				csocket = sLicsocket.accept();
			} catch (IOException ioe) {
				if (bAlive) {
					proxyLog.logToScreen("Error: The Proxy server listener was failed.");
				}
				return;
			}
			hostConnection = new HostConnection(csocket, lcChecker, userList, this);
			hostConnection.setSSLIndicator(false);
			if (nThreadsCounter == Integer.MAX_VALUE) {
				nThreadsCounter = 1;
			} else nThreadsCounter++;
			hostConnection.setName(Integer.toString(nThreadsCounter));
			hostConnection.setPriority(4); // slightly below normal priority
			hostConnection.start();
		}
	}

	public static Log getLog() {
		return proxyLog;
	}

	public JTNServerMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Address the hosts checks use to reach this proxy.
	 */
	public String getServerAddress() {
		try {
			if (sLicsocket != null && !sLicsocket.getInetAddress().isAnyLocalAddress()) {
				return sLicsocket.getInetAddress().getHostAddress();
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/**
	 * true while the listener of the non-secure port runs
	 */
	public boolean getProxyStat() {
		return listener != null && listener.isAlive();
	}

	/**
	 * Stops the listeners and closes every session; the log stays open.
	 */
	public void finalize() {
		bAlive = false;
		try {
			if (sLicsocket != null) {
				sLicsocket.close();
			}
		} catch (IOException ioe) {
		}
		if (sslServer != null) {
			sslServer.finalize();
			sslServer = null;
		}
		if (monitor != null) {
			monitor.closeAllSessions();
		}
	}

	// A missing or unreadable file gives empty settings.
	private static Properties loadProperties(String sFileName) {
		Properties pTmp = new Properties();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(sFileName);
			pTmp.load(fileInputStream);
		} catch (IOException e) {
			System.out.println("Error: Unable to read configuration file " + sFileName + ".");
		} catch (IllegalArgumentException e) {
			System.out.println("Error: Unable to read configuration file " + sFileName + ".");
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return pTmp;
	}

	private static int getIntPrm(Properties pCfg, String sKey, int iDefault) {
		try {
			return Integer.parseInt(pCfg.getProperty(sKey, String.valueOf(iDefault)).trim());
		} catch (Exception e) {
			return iDefault;
		}
	}

	// Only a trimmed, case-insensitive "yes" gives true.
	private static boolean getYesPrm(Properties pCfg, String sKey, String sDefault) {
		return pCfg.getProperty(sKey, sDefault).trim().equalsIgnoreCase("yes");
	}

	// Pads a banner line so the closing '*' lands in column 51.
	private static String bannerLine(String sText, int iPort) {
		StringBuffer sbTmp = new StringBuffer(sText);
		sbTmp.append(iPort != 0 ? Integer.toString(iPort) : "<disabled>");
		while (sbTmp.length() < 50) {
			sbTmp.append(' ');
		}
		return sbTmp.append('*').toString();
	}
}
