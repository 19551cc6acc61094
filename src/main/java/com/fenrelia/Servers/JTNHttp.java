package com.fenrelia.Servers;

import com.fenrelia.utils.Useful;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Properties;

// Main JTNHttp class
/**
*	 The JTN HTTP Server (JTNHttp) can be used to create a HTTP
*	server application.
*
*@see com.fenrelia.Servers.JTNproxy
*/

public class JTNHttp implements Runnable {
	/**
	 * Name for the servers configuration file (obsolete)
	 */
	public static final String SERVERS_CFG_FILE_OLD = "serversold.jtn";
	/**
	 * Name for the servers configuration file
	 */
	public static final String SERVERS_CFG_FILE = "Servers.Jtn";
	/**
	 * Keyword for the HTTP server section in the servers configuration file
	 */
	public static final String HTTP_SRV_SECTION = "HTTP.";
	/**
	 * Keyword for the Proxy server section in the servers configuration file
	 */
	public static final String PROXY_SRV_SECTION = "Proxy.";
	/**
	 * Keyword for the HTTP server listening port parameter in the servers configuration file
	 */
	public static final String PORT_PRM = "Port";
	/**
	 * Keyword for the SSL port parameter in the servers configuration file
	 */
	public static final String SSL_PORT_PRM = "SSLPort";
	/**
	 * Keyword for the SSL with client certificate port parameter
	 */
	public static final String SSL_CCERT_PORT_PRM = "SSLCPort";
	/**
	 * Keyword for the debug parameter in the servers configuration file
	 */
	public static final String DEBUG_PRM = "Debug";
	/**
	 * Keyword for the SSL debug parameter in the servers configuration file
	 */
	public static final String DEBUG_SSL_PRM = "SSLDebug";
	/**
	 * Keyword for the LogToFile parameter in the servers configuration file
	 */
	public static final String LOG_TO_FILE_PRM = "LogToFile";
	/**
	 * Keyword for the LogToScreen parameter in the servers configuration file
	 */
	public static final String LOG_TO_SCREEN_PRM = "LogToScreen";
	/**
	 * Keyword for the LogFileSize parameter in the servers configuration file
	 */
	public static final String LOG_FILE_SIZE = "LogFileSize";
	/**
	 * Keyword for the LogDiskSpace parameter in the servers configuration file
	 */
	public static final String LOG_DISK_SPACE = "LogDiskSpace";
	/**
	 * Keyword for the supported image type parameter in the servers configuration file
	 */
	public static final String IMAGE_TYPES_PRM = "ImageTypes";
	    /**
     * Keyword for the Virtual Keyboard Mapping
     */
    public static final String KEYBOARD_MAP = "KeyBoardMap";
    

	/**
	 * Keyword for the SSL section in the servers configuration file
	 */
	public static final String SSL_SECTION = "SSL.";
	/**
	 * Keyword for the certificates directory parameter in the servers configuration file
	 */
	public static final String CERTS_DIR_PRM = "CertsDir";
	/**
	 * default name for the certificates directory in the servers configuration file
	 */
	public static final String CERTS_DIR_NAME = "certs";
	/**
	 * default name for the certificates directory of certificates from the clients
	 */
	public static final String CERTS_USERS_DIR_NAME = "certscl";
	/**
	 * default name for the servlets directory in the servers configuration file
	 */
	public static final String SERVLETS_DIR_NAME = "";
	/**
	 * Name of the SSL certificates file
	 */
	public static final String SSL_CERTS_FILE = "certs.jtn";
	/**
	 * Keyword for the CA certificate parameter in the SSL configuration file
	 */
	public static final String CERTS_CA_CERT_PRM = "CA.Cert";
	/**
	 * Keyword for the server certificate parameter in the SSL configuration file
	 */
	public static final String CERTS_SRV_CERT_PRM = "Srv.Cert";
	/**
	 * Keyword for the server private Key parameter in the SSL configuration file
	 */
	public static final String CERTS_PRIVATE_KEY_PRM = "Srv.PrKey";
	/**
	 * Keyword for the server private Key passphrase parameter in the SSL configuration file
	 */
	public static final String CERTS_PASSPHRASE_PRM = "Srv.Passphrase";
	/**
	 * Keyword for the certificate status parameter in the SSL configuration file
	 */
	public static final String CERTS_STATUS_PRM = "Status";
	/**
	 * Name for the servlets configuration file
	 */
	public static final String HTTP_SERVL_CFG_FILE = "servlets.jtn";
	/**
	 * port of the HTTP server
	 */
	public int port = 0;
	/**
	 * SSL port of the HTTP server
	 */
	public int SSLport = 0;
	/**
	 * SSL port of the HTTP server that accept client certificates
	 */
	public int SSLCport = 0;
	/**
	 * Directory where the certificates and encryption keys are located
	 */
	public String sCertsDir = null;
	/**
	 * CA certificate of clients accepted by this HTTP server
	 */
	public String sCCACert = null;
	/**
	 * SSL Servers certificate (including the public key)
	 */
	public String sSrvCert = null;
	/**
	 * private key of the server certificate
	 */
	public String sPrKey = null;
	/**
	 * Passphrase used to generate the encryption key for the private key of the server certificate
	 */
	public String sPassphrase = null;
	/**
	 * Directory where the servlets are located
	 */
	public String ServletsDir = null;
	/**
	 * Servlets configuration information
	 */
	public Properties ServletsProfile;
	/**
	 * Class loader for the servlets
	 */
	public ServletLdr srvLoader = null;
	/**
	 * Listener thread
	 */
	protected Thread listener;

	/**
	 * SSL Server on port <code>SSLport</code>
	 */
	HTTPSServer sslServer;
	/**
	 * SSL Server on port <code>SSLCport</code> that support client certificates
	 */
	HTTPSServer sslCServer;
	/**
	 * Log class for the HTTP server
	 */
	public static Log httpLog = null;
	/**
	 * debug flag
	 */
	boolean bDebug = false;
	/**
	 * SSL debug flag
	 */
	boolean bSSLDebug = false;
	/**
	 * alive (running) state
	 */
	boolean bAlive = false;
	/**
	 * proxy servers instance
	 */
	JTNproxy proxy;
	/**
	 * servers monitor
	 */
	JTNServerMonitor monitor;
	// Formater for decoding HTTP time and dates
	static SimpleDateFormat HTTPDateFormatter;
	// ParserPositions for formater for decoding HTTP time and dates
	ParsePosition formaterPos = new ParsePosition(0);

	// Server socket of the non-secure port
	private ServerSocket ssocket;

	/**
	 * Security information for the server
	 */
	public ServerSecurityInfo serverSecInfo = null;
	/**
	 * Default encoding in effect for the server
	 */
	public String sEncoding;
	

	/**
	 * This class creates an HTTP server object. If proxy support is required, a
	 * proxy server must be provide as a parameter.
	 * 
	 * @param proxy
	 *            - proxy servers instance or null
	 * @param prevServer
	 *            - instance of previous server (for server restart) or null
	 */
	public JTNHttp(JTNproxy proxy, JTNHttp prevServer) {
		String sTmp = null;
		Properties pServersCfg = new Properties();
		Properties pOldServersCfg = new Properties();
		Properties pCertsCfg = new Properties();
		this.proxy = proxy;

		serverSecInfo = new ServerSecurityInfo();

		// A null proxy also throws here, so the server runs without a monitor instead of the
		// constructor failing.
		try {
			monitor = this.proxy.getMonitor();
		} catch (Exception ex) { // no monitor available
			monitor = null;
		}

		// load obsolete servers configuration file
		try {
			// The obsolete file is optional; if it is missing or unreadable, no migration takes
			// place.
			FileInputStream fileInputStream = new FileInputStream(
					SERVERS_CFG_FILE_OLD);
			try {
				pOldServersCfg.load(fileInputStream);
			} finally {
				fileInputStream.close();
			}
		} catch (FileNotFoundException e) {
			pOldServersCfg = null;
		} catch (IOException eIO) {
			pOldServersCfg = null;
		}

		// load JTNProxy servers configuration file
		try {
			FileInputStream fileInputStream = new FileInputStream(
					SERVERS_CFG_FILE);
			try {
				pServersCfg.load(fileInputStream);
			} finally {
				fileInputStream.close();
			}
		} catch (FileNotFoundException e) {
			System.out
					.println("Error: Servers configuration file "
							+ SERVERS_CFG_FILE + " not found.");
			pServersCfg = null;
		} catch (IOException eIO) {
			System.out.println("Error: Unable to read servers configuration file " + SERVERS_CFG_FILE + ".");
			pServersCfg = null;
		} catch (IllegalArgumentException eArg) {
			System.out.println("Error: Unable to read servers configuration file " + SERVERS_CFG_FILE + ".");
			pServersCfg = null;
		}

		// Without a readable servers.jtn the constructor stops here. No log, sockets or listener
		// are created, and every port keeps its zero default.
		if (pServersCfg == null) {
			return;
		}
		// Copies the listed keys from the obsolete file over the current settings. Hashtable
		// rejects null values, so each key must exist in the old file; only the SSLCPort,
		// ImageTypes and KeyBoardMap copies tolerate an absent key.
		if (pOldServersCfg != null) {
			pServersCfg.put(PROXY_SRV_SECTION + PORT_PRM, pOldServersCfg
					.getProperty(PROXY_SRV_SECTION + PORT_PRM));
			pServersCfg
					.put(PROXY_SRV_SECTION + SSL_PORT_PRM, pOldServersCfg
							.getProperty(PROXY_SRV_SECTION
									+ SSL_PORT_PRM));
			pServersCfg.put(PROXY_SRV_SECTION + DEBUG_PRM, pOldServersCfg
					.getProperty(PROXY_SRV_SECTION + DEBUG_PRM));
			pServersCfg
					.put(PROXY_SRV_SECTION + DEBUG_SSL_PRM, pOldServersCfg
							.getProperty(PROXY_SRV_SECTION
									+ DEBUG_SSL_PRM));
			pServersCfg.put(PROXY_SRV_SECTION + LOG_TO_FILE_PRM, pOldServersCfg
					.getProperty(PROXY_SRV_SECTION
							+ LOG_TO_FILE_PRM));
			pServersCfg.put(PROXY_SRV_SECTION + LOG_TO_SCREEN_PRM, pOldServersCfg
					.getProperty(PROXY_SRV_SECTION
							+ LOG_TO_SCREEN_PRM));
			pServersCfg.put(PROXY_SRV_SECTION + LOG_FILE_SIZE, pOldServersCfg
					.getProperty(PROXY_SRV_SECTION + LOG_FILE_SIZE));

			pServersCfg
					.put(HTTP_SRV_SECTION + PORT_PRM, pOldServersCfg.getProperty(HTTP_SRV_SECTION
							+ PORT_PRM));
			try {
				pServersCfg
						.put(HTTP_SRV_SECTION + SSL_CCERT_PORT_PRM, pOldServersCfg
								.getProperty(HTTP_SRV_SECTION
										+ SSL_CCERT_PORT_PRM));
			} catch (Exception ex) {
			}
			pServersCfg
					.put(HTTP_SRV_SECTION + DEBUG_PRM, pOldServersCfg.getProperty(HTTP_SRV_SECTION
							+ DEBUG_PRM));
			pServersCfg.put(HTTP_SRV_SECTION + DEBUG_SSL_PRM, pOldServersCfg
					.getProperty(HTTP_SRV_SECTION + DEBUG_SSL_PRM));
			pServersCfg.put(HTTP_SRV_SECTION + LOG_TO_FILE_PRM, pOldServersCfg
					.getProperty(HTTP_SRV_SECTION + LOG_TO_FILE_PRM));
			pServersCfg.put(HTTP_SRV_SECTION + LOG_TO_SCREEN_PRM, pOldServersCfg
					.getProperty(HTTP_SRV_SECTION + LOG_TO_SCREEN_PRM));
			pServersCfg.put(HTTP_SRV_SECTION + LOG_FILE_SIZE, pOldServersCfg
					.getProperty(HTTP_SRV_SECTION + LOG_FILE_SIZE));
			pServersCfg
					.put(HTTP_SRV_SECTION + LOG_DISK_SPACE, pOldServersCfg
							.getProperty(HTTP_SRV_SECTION + LOG_DISK_SPACE));
			try {
				pServersCfg
						.put(IMAGE_TYPES_PRM, pOldServersCfg
								.getProperty(IMAGE_TYPES_PRM));
			} catch (Exception ex) {
			}
			try {
				pServersCfg.put(KEYBOARD_MAP, pOldServersCfg
						.getProperty(KEYBOARD_MAP));
			} catch (Exception ex) {
			}

			// The old file is deleted before the merged settings are written back. A failed write
			// leaves the migrated values only in this run's memory.
			File fTmp = new File(SERVERS_CFG_FILE_OLD);
			if (fTmp.exists()) {
				fTmp.delete();
			}

			try {
				FileOutputStream fos = new FileOutputStream(SERVERS_CFG_FILE);

				try {
					pServersCfg.save(fos, null);
				} catch (Exception ex) {
				}
				fos.close();
			} catch (IOException ioe) {
				System.out.println("Error: Unable to save Servers configuration file " + SERVERS_CFG_FILE + " .");
			}
		}

		//
		// Find the listening port number
		//
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + PORT_PRM);
		// A non-numeric value makes parseInt throw out of the constructor; an absent key gives
		// 8080.
		if (sTmp != null) {
			port = Integer.parseInt(sTmp);
		} else { // use default port 8080
			port = 8080;
		}

		//
		// Find the SSL listening port number
		//
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + SSL_PORT_PRM);
		// 0 means no SSL server is created on this port.
		if (sTmp != null) {
			SSLport = Integer.parseInt(sTmp);
		} else { // no SSL port
			SSLport = 0;
		}
		
		//
		// Find the SSL-CERT listening port number
		//
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + SSL_CCERT_PORT_PRM);
		if (sTmp != null) {
			SSLCport = Integer.parseInt(sTmp);
		} else { // no SSL port
			SSLCport = 0;
		}

		// This key has no HTTP. section prefix; when absent, Cp1252 is used.
		sEncoding = pServersCfg.getProperty( "Encode");
		if ( sEncoding == null){
			sEncoding =  "Cp1252";
		}
		
		//
		// check debug option
		//
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + DEBUG_PRM);
		// Only a trimmed, case-insensitive "yes" enables the flag; any other value or an absent
		// key gives false. The three options below follow the same rule.
		if (sTmp != null) {
			sTmp = sTmp.trim();
			if (sTmp.equalsIgnoreCase("yes")) {
				bDebug = true;
			} else {
				bDebug = false;
			}
		} else { // default
			bDebug = false;
		}

		//
		// check debug SSL option
		//
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + DEBUG_SSL_PRM);
		if (sTmp != null) {
			sTmp = sTmp.trim();
			if (sTmp.equalsIgnoreCase("yes")) {
				bSSLDebug = true;
			} else {
				bSSLDebug = false;
			}
		} else { // default
			bSSLDebug = false;
		}

		//
		// check Log To File option
		//
		boolean bLogToFile;
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + LOG_TO_FILE_PRM);
		if (sTmp != null) {
			sTmp = sTmp.trim();
			if (sTmp.equalsIgnoreCase("yes")) {
				bLogToFile = true;
			} else {
				bLogToFile = false;
			}
		} else { // default
			bLogToFile = false;
		}

		//
		// check Log To Screen option
		//
		boolean bLogToScreen;
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + LOG_TO_SCREEN_PRM);
		if (sTmp != null) {
			sTmp = sTmp.trim();
			if (sTmp.equalsIgnoreCase("yes")) {
				bLogToScreen = true;
			} else {
				bLogToScreen = false;
			}
		} else { // default
			bLogToScreen = false;
		}

		boolean bUseJTNDateFormat = true;
		boolean bIncludePartialFlushLine = true;
		int nLogFileSize = 0;
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + LOG_FILE_SIZE);

		// Both an absent and a non-numeric LogFileSize give 50.
		if (sTmp != null) {
			try {
				nLogFileSize = Integer.parseInt(sTmp);
			} catch (Exception e) {
				nLogFileSize = 50;
			}
		} else {
			nLogFileSize = 50;
		}
		
		//
		// Create Log file
		//
		httpLog = new Log(bUseJTNDateFormat, bIncludePartialFlushLine,
				"httplog.html", nLogFileSize);
		// Create Formater for decoding HTTP time and dates
		// use httpLog Date format ...
		HTTPDateFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", httpLog.getLocation());
		// The formatter uses the log's locale and a copy of the log's calendar, so parsed dates follow the log's
		// time settings. The formatter is static, so the most recently constructed server sets it
		// for all instances.
		HTTPDateFormatter.setCalendar((java.util.Calendar) httpLog.getCalender().clone());

		// Non-lenient parsing rejects out-of-range fields instead of rolling them over.
		HTTPDateFormatter.setLenient(false);

		//
		// Load the server certificate, private key and passphrase if an SSL port is in use
		//
		sCertsDir = CERTS_DIR_NAME + File.separator;
		String sCertsIniFile = sCertsDir + SSL_CERTS_FILE;
		// Certificates are read only when an SSL port is configured. A missing or unreadable
		// certs.jtn disables both SSL ports.
		if (SSLport != 0 || SSLCport != 0) {
			try {
				FileInputStream fileInputStream = new FileInputStream(sCertsIniFile);
				try {
					pCertsCfg.load(fileInputStream);
				} finally {
					fileInputStream.close();
				}
			} catch (FileNotFoundException e) {
				httpLog.logNoTime("Error: Servers configuration file " + sCertsIniFile
						+ " not found.");
				pCertsCfg = null;
			} catch (IOException eIO) {
				httpLog.logNoTime("Error: Unable to read servers configuration file " + sCertsIniFile + ".");
				pCertsCfg = null;
			}

			if (pCertsCfg == null) {
				httpLog.logNoTime("Error: SSL support disabled for HTTP server.");
				SSLport = 0;
				SSLCport = 0;
			} else {
				sSrvCert = pCertsCfg.getProperty(CERTS_SRV_CERT_PRM);
				if (sSrvCert != null) {
					sSrvCert = sSrvCert.trim();
					// Paths are relative to the certificates directory, e.g. Srv.Cert=srv.der
					// becomes certs/srv.der where the separator is '/'.
					sSrvCert = sCertsDir + sSrvCert;
				}
				sPrKey = pCertsCfg.getProperty(CERTS_PRIVATE_KEY_PRM);
				if (sPrKey != null) {
					sPrKey = sPrKey.trim();
					sPrKey = sCertsDir + sPrKey;
				}
				sPassphrase = pCertsCfg.getProperty(CERTS_PASSPHRASE_PRM);
				if (sPassphrase != null) {
					sPassphrase = sPassphrase.trim();
				}
				// Certificate, private key and passphrase are all required; if any one is missing,
				// both SSL ports are disabled.
				if (sSrvCert == null || sPrKey == null || sPassphrase == null) {
					httpLog.logNoTime("Error: Unable to read certificates or/and encryption keys.\nSSL support disabled for HTTP server.");
					SSLport = 0;
					SSLCport = 0;
				}
			}
		}

		//
		// Load the CA certificate of the clients if client authentication is in use
		//
		if (SSLCport != 0) {
			// pCertsCfg is non-null here because a failed first load has already zeroed SSLCport.
			// Loading into the same Properties keeps the certs/certs.jtn keys unless this file
			// overrides them.
			sCertsIniFile = CERTS_USERS_DIR_NAME + File.separator + SSL_CERTS_FILE;
			try {
				FileInputStream fileInputStream = new FileInputStream(sCertsIniFile);
				try {
					pCertsCfg.load(fileInputStream);
				} finally {
					fileInputStream.close();
				}
			} catch (FileNotFoundException e) {
				httpLog.logNoTime("Error: Servers configuration file " + sCertsIniFile
						+ " not found.");
				pCertsCfg = null;
			} catch (IOException eIO) {
				httpLog.logNoTime("Error: Unable to read servers configuration file " + sCertsIniFile + ".");
				pCertsCfg = null;
			}

			if (pCertsCfg == null) {
				httpLog.logNoTime("Error: SSL with client authentication is disabled for HTTP server.");
				SSLCport = 0;
			} else {
				sCCACert = pCertsCfg.getProperty(CERTS_CA_CERT_PRM);
				if (sCCACert != null) {
					sCCACert = sCCACert.trim();
					// Resolved against the client certificates directory, e.g. CA.Cert=ca.der
					// becomes certscl/ca.der.
					sCCACert = CERTS_USERS_DIR_NAME + File.separator + sCCACert;
				} else {
					httpLog.logNoTime("Error: Unable to find the user root SSL certificate.");
					httpLog.logNoTime("Error: SSL with client authentication is disabled for HTTP server.");
					SSLCport = 0;
				}
			}
		}

		ServletsDir = SERVLETS_DIR_NAME;
		ServletsProfile = new Properties();

		sTmp = ServletsDir + HTTP_SERVL_CFG_FILE;
		try {
			FileInputStream fileInputStream = new FileInputStream(sTmp);
			try {
				ServletsProfile.load(fileInputStream);
			} finally {
				fileInputStream.close();
			}
		} catch (FileNotFoundException e) {
			httpLog.logNoTime("Error: Servlets configuration file " + sTmp
					+ " not found.");
			// A null profile marks a missing or unreadable servlets configuration, and users of
			// ServletsProfile must expect it.
			ServletsProfile = null;
		} catch (IOException eIO) {
			httpLog.logNoTime("Error: Unable to read servlets configuration file " + sTmp + ".");
			ServletsProfile = null;
		}

		srvLoader = new ServletLdr();

		//
		// Set default security manager
		System.setSecurityManager(null);
		//
		// Create the server socket
		//
		if (prevServer == null || prevServer.ssocket == null || prevServer.ssocket.getLocalPort() != port) {
			// A new socket is bound only when there is no previous socket or the port has changed.
			// On a restart the socket that stop() closed may not be released yet: SocketStarter
			// tries again, as for the proxy.
			ssocket = SocketStarter.startSocket(port, httpLog);
			if (ssocket == null) {
				httpLog.logNoTime("Error: Unable to create server socket on port "
						+ port);
				// Returning here leaves the SSL servers, banner and listener uncreated.
				return;
			}
		} else {
			// On a restart with an unchanged port, the previous socket is taken over, because
			// binding the same port again while it is open would fail. prevServer still holds this
			// reference, so its closeSockets closes the shared socket.
			ssocket = prevServer.ssocket;
		}

		//
		// Create SSL server if SSL port was specified
		//
		if (SSLport != 0) {
			if (prevServer == null)
				sslServer = new HTTPSServer(SSLport, this, false, null);
			else {
				// The previous SSL server is handed to the new one and then cleared from
				// prevServer, so closeSockets on the old instance leaves it open.
				sslServer = new HTTPSServer(SSLport, this, false,
						prevServer.sslServer);
				prevServer.sslServer = null;
			}
		}
		//
		// Create SSL server with client certificates if SSL-CERT port was specified
		//
		if (SSLCport != 0) {
			if (prevServer == null)
				sslCServer = new HTTPSServer(SSLCport, this, true, null);
			else {
				// The same hand-over as for the plain SSL server applies here.
				sslCServer = new HTTPSServer(SSLCport, this, true, prevServer.sslCServer);
				prevServer.sslCServer = null;
			}
		}

		//
		// Log the start banner; each port line is padded to a width of 51
		//
		httpLog.log("Starting server");
		httpLog.logNoTime("***************************************************");
		httpLog.logNoTime("*        BOSaNOVA Web WEB(HTTP/HTTPS) Server      *");
		sTmp = "* Non-secure port:               ";
		if (port != 0) {
			sTmp = sTmp + Integer.toString(port);
		} else {
			sTmp = sTmp + "<disabled>";
		}
		// Pads each line so the closing '*' lands in column 51, matching the border. For port
		// 8080: the 33-character prefix plus 4 digits is 37, giving 13 blanks and 51 in all. For
		// "<disabled>" the text is 43, giving 7 blanks.
		int nBlanks = 51 - sTmp.length() - 1;
		char[] acTmp = new char[nBlanks];
		for (int i = 0; i < nBlanks; i++) {
			acTmp[i] = ' ';
		}
		sTmp = sTmp + new String(acTmp) + "*";
		httpLog.logNoTime(sTmp);

		sTmp = "* SSL port:                      ";
		if (SSLport != 0) {
			sTmp = sTmp + Integer.toString(SSLport);
		} else {
			sTmp = sTmp + "<disabled>";
		}
		nBlanks = 51 - sTmp.length() - 1;
		acTmp = new char[nBlanks];
		for (int i = 0; i < nBlanks; i++) {
			acTmp[i] = ' ';
		}
		sTmp = sTmp + new String(acTmp) + "*";
		httpLog.logNoTime(sTmp);

		sTmp = "* SSL with client cert port:     ";
		if (SSLCport != 0) {
			sTmp = sTmp + Integer.toString(SSLCport);
		} else {
			sTmp = sTmp + "<disabled>";
		}
		nBlanks = 51 - sTmp.length() - 1;
		acTmp = new char[nBlanks];
		for (int i = 0; i < nBlanks; i++) {
			acTmp[i] = ' ';
		}
		sTmp = sTmp + new String(acTmp) + "*";
		httpLog.logNoTime(sTmp);
		httpLog.logNoTime("* Copyright(c) 1990-2008 Example Ltd.             *");
		httpLog.logNoTime("* All Rights Reserved                             *");
		httpLog.logNoTime("***************************************************");

		//
		// Disk space limit for the logs
		//
		int iDiskSpace = -1;
		// JTNproxy.proxyLog must already exist; the same disk limit is applied to both logs.
		httpLog.setSystemStatusMonitor(JTNproxy.proxyLog.sysStatus);
		sTmp = pServersCfg.getProperty(HTTP_SRV_SECTION + LOG_DISK_SPACE);
		if (sTmp != null) {
			try {
				iDiskSpace = Integer.parseInt(sTmp);
			} catch (Exception e) {
			}
		}
		// -1 stands for an absent or non-numeric value, and a configured -1 also takes the
		// default.
		if (iDiskSpace == -1) {
			if (Useful.is400_OS()) {
				iDiskSpace = 95;
			} else {
				iDiskSpace = 200;
			}
		}
		JTNproxy.proxyLog.setDiskSpaceLimit(iDiskSpace);
		httpLog.setDiskSpaceLimit(iDiskSpace);

		// sysStatus may be null, in which case RMTCMD is not started.
		if (httpLog.sysStatus != null && !httpLog.sysStatus.startRMTCMD()) {
			httpLog.log("failed to start RMTCMD");
		}

		httpLog.setLogging(bLogToFile, bLogToScreen);

		//
		// Start the listener thread for the non-secure port
		//
		if (port != 0) {
			// The listener exists only for a non-zero port; stop() checks for its absence.
			listener = new Thread(this);
			listener.start();
		}
	}

	/**
	 * This method makes a thread of execution. This thread blocks waiting for a
	 * connection from a client. When the connections arrives this method
	 * starts a JTNHandleConnection thread to process it.
	 */
	public void run() {
		Socket csocket = null;
		// bAlive becomes true only once this thread runs, not in the constructor.
		bAlive = true;

		while (isAlive()) {
			try {
				// Blocks until a client connects. Closing the socket from stop() makes accept
				// throw, which ends the loop.
				csocket = ssocket.accept();
				// Re-checked after accept returns, so a stop during the wait hands off no further
				// connection.
				if ( !isAlive())
					return;

			} catch (IOException ioe) {
				httpLog.log("HTTP server stopped listening");
				bAlive = false;
				return;
			}

			if (bDebug) {
				httpLog.log("Station " + csocket.getInetAddress().getHostAddress()	+ " is connected.");
			}

			(new Thread(new JTNHandleConnection(csocket, this))).start();
		}
	}

	/**
	 * Sockets are closed in order, and an exception from one leaves those after it untouched.
	 * Clearing each field makes repeated calls do nothing.
	 */
	public synchronized void closeSockets() {
		try {
			if (ssocket != null) {
				ssocket.close();
				ssocket = null;
			}
			if (sslServer != null) {
				sslServer.closeSocket();
				sslServer = null;
			}
			if (sslCServer != null) {
				sslCServer.closeSocket();
				sslCServer = null;
			}
		} catch (Exception ex) {
		}
	}

	public synchronized boolean isAlive() {
		return bAlive;
	}

	protected synchronized void stop() {
		// interrupt() alone does not unblock accept(); it is the socket close in closeSockets that
		// ends the listener.
		bAlive = false;
		// no listener thread when the non-secure port is disabled or could not be opened
		if (listener != null)
			listener.interrupt();
		closeSockets();
	}
}
