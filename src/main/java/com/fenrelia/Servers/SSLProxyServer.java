/*
 * Sets up an SSL listener for the proxy and hands each accepted connection to its own
 * HostConnection thread. The constructor does all the setup in order. It registers the IAIK
 * provider and builds an SSLServerContext. It then loads the server certificate from
 * server.sSrvCert and the encrypted private key from server.sPrKey, adds a temporary RSA key pair,
 * limits the cipher suites and opens the server socket on SSLPort. Errors are collected in one
 * StringBuffer and logged once at the end. The accept thread, which runs run(), starts only when
 * the certificate, the key and the socket all succeed.
 */
package com.fenrelia.Servers;

import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

//****************************************************
// Class declaration
//****************************************************
/**
 * Class to handle connections
 */

public class SSLProxyServer extends IAIKAdapter implements Runnable {

	//*************************************************
	//** Error and warning messages
	//*************************************************

    private final static String SSL_READ_CERT_ERR = "Error PXY200: Unable to load server sertificate";
    private final static String SSL_READ_KEY_ERR = "Error PXY201: Unable to load server private key";
    private final static String SSL_SET_CERT_ERR = "Error PXY202: Server certificate is not acceptable";
    private final static String SSL_SRV_SOCK_CRT_ERR = "Error PXY203: Unable to open SSL socket on port ";
    private final static String EXPORT_RSA_ERR = "Warning: RSA exportable cipher-suites can not be used.";

	//*************************************************
	//** Data
	//*************************************************

	int				SSLPort;
	/**
	 * Null when socket creation failed, and set back to null once the accept loop has closed it
	 * after a failure.
	 */
	SSLServerSocket	SSLSrvSocket;
	SSLServerContext serverContext;
	SecureRandom secRandom;
	/**
	 * Owner proxy; it supplies the certificate and key file names, the stored passphrase, the
	 * debug flag, and the checker and user list passed to each HostConnection.
	 */
	JTNproxy server;

	//*************************************************
	// Constructor.
	// Create and starts SSL server on specified port
	//*************************************************
	public SSLProxyServer (int SSLPort, JTNproxy server) {
	    this.server = server;
	    this.SSLPort = SSLPort;

	    // Cleared by a failed step; later steps check it, so the first failure skips the rest and
	    // only the collected message is logged.
	    boolean bOk = true;
	    StringBuffer sbErrorMsg = new StringBuffer();

		// server certificate chain and private key are loaded from files
	    PrivateKey serverKey = null;
	    X509Certificate[] serverCertChain = new iaik.x509.X509Certificate[1];
	    addIaikProvider();
	    initRandom();

		try {
			serverContext = new SSLServerContext();
		}
		catch(Exception e) {
		    e.printStackTrace();
		}

		sbErrorMsg.setLength(0);

		// Load server's sertificate
		serverCertChain[0] = loadCert(sbErrorMsg);
		// A null certificate skips key loading, so sbErrorMsg keeps the certificate error.
		if (serverCertChain[0] == null) bOk = false;
		   else {
		       // Load server's private key
		       sbErrorMsg.setLength(0);
		       serverKey = loadKey(sbErrorMsg);
		       if (serverKey == null) bOk = false;
		   }

		serverContext.addServerCredentials(serverCertChain, serverKey);

		if (bOk) { // Generate temporary RSA key pair
		    // The temporary 512-bit RSA pair is optional: if it cannot be made, a warning that RSA
		    // exportable suites are unavailable is logged, but bOk stays true and startup
		    // continues.
		    KeyPair tempKeyPair = generateKeyPair("RSA", sbErrorMsg);
		    if (tempKeyPair == null) {
		        JTNproxy.proxyLog.logNoTime(sbErrorMsg.toString());
		        JTNproxy.proxyLog.logNoTime(EXPORT_RSA_ERR);
		    }
		    else serverContext.setRSATempKeyPair(tempKeyPair);
		}

		if (bOk) { // Set usable cipher suites
		    // Only two 3DES suites are enabled: one with plain RSA key exchange and one with
		    // ephemeral Diffie-Hellman signed by RSA.
		    CipherSuite[] cs = new CipherSuite[2];
		    cs[0] = CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA;
		    cs[1] = CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA;

		    serverContext.setEnabledCipherSuites(cs);
			serverContext.updateCipherSuites();
			// Create server socket
			try {
			    SSLSrvSocket = new SSLServerSocket(SSLPort, serverContext);
			}
			catch (IOException ioe) {
                bOk = false;
			    // The message names the port, followed by the exception text in parentheses when
			    // there is one, e.g. "...on port 8443 (text )".
			    sbErrorMsg.append(SSL_SRV_SOCK_CRT_ERR + Integer.toString(SSLPort));
			    if (ioe.getMessage() != null) sbErrorMsg.append(" (" + ioe.getMessage() + " )");
			}
		}

		if (bOk) {  // If all preparations was clear than
		               // thread for accepting connections will be started
		    Thread sslServer = new Thread(this);
		    sslServer.start();
		}
		else { // Log error message
			// An empty buffer means the failing step left no text, so only the generic "disabled"
			// line is logged.
			if (sbErrorMsg.length() > 0) {
			    JTNproxy.proxyLog.logNoTime(sbErrorMsg.toString());
			}
			JTNproxy.proxyLog.logNoTime("SSL support for Example Web Proxy server is disabled.");
		}
	}

	//*************************************************
	// Thread for accepting connections
	//*************************************************
	public void run() {
		Socket csocket = null;
		HostConnection hostConnection;
		boolean bOk = true;
		int nThreadsCounter = 0;

		// The only exit from this loop is the return after accept() throws.
		while (true) {
		    bOk = true;

			//** Get SSL socket
			try {
				csocket = SSLSrvSocket.accept();
				// SSL debug output to System.out is switched on for each connection only when the
				// owner's bSSLDebug flag is set.
				if (server.bSSLDebug) (((SSLSocket)csocket)).setDebugStream(System.out); // Set Debug mode
			}
			catch(Exception e) {// close Server Socket when exception
			    // Any accept failure ends the listener for good: the server socket is closed and
			    // nulled, and the thread returns, so SSL connections stop until a new
			    // SSLProxyServer is built.
			    JTNproxy.proxyLog.logToScreen("Error: The SSL Proxy server listener was failed.");
				try { // close Server Socket
				    if (SSLSrvSocket != null) {
				        SSLSrvSocket.close();
                        SSLSrvSocket = null;
				    }
				}
				catch(Exception e1) {  // failing close the socket
				}
				return;
			}

			if (bOk) {
				//** Create HostConnection thread
                hostConnection = new HostConnection(csocket,server.lcChecker,server.userList,server);
				// Marks the connection as having arrived over SSL.
				hostConnection.setSSLIndicator(true);

				// The counter wraps from Integer.MAX_VALUE back to 1 rather than overflowing to a
				// negative number, so thread names run "1s", "2s", ... and restart at "1s".
				if (nThreadsCounter == Integer.MAX_VALUE) {
			        nThreadsCounter = 1;
			    }
				else nThreadsCounter++;
				hostConnection.setName(Integer.toString(nThreadsCounter) + "s");
				// Priority 4 is one below Thread.NORM_PRIORITY (5).
				hostConnection.setPriority(4); // slightly below normal priority
				hostConnection.start();
			}
		}
	}

	/**
	 * Closes the listening socket, if it is still open, when the object is finalized; close errors
	 * are ignored.
	 */
	protected void finalize() {
		if (SSLSrvSocket != null) {
		    try {
		        SSLSrvSocket.close();
		    }
			catch(Exception e) {}
		}
	}

    // Generate temporary key pair
	private KeyPair generateKeyPair(String sAlgorithm, StringBuffer sbErrorMsg) {
        boolean bOk = true;
	    KeyPairGenerator generator = null;
	    KeyPair kp = null;
	    String sExcMsg = null;

		try {
			// Requests a generator from the provider named IAIK with a 512-bit key size. A missing
			// provider or algorithm leaves kp null and appends: Error occurred during creating
			// temporary "RSA" key pair (detail). When the exception carries no text, the message
			// ends in a period instead.
			generator = KeyPairGenerator.getInstance(sAlgorithm, "IAIK");
			generator.initialize(512);
			kp = generator.generateKeyPair();
		}
		catch (NoSuchProviderException e1) {
			bOk = false;
			sExcMsg = e1.getMessage();
		}
		catch (NoSuchAlgorithmException e2) {
			bOk = false;
			sExcMsg = e2.getMessage();
		}
        if (bOk == false) {
		sbErrorMsg.append("Error occurred during creating temporary \"" + sAlgorithm + "\" key pair");
		if (sExcMsg != null) sbErrorMsg.append(" (" + sExcMsg + ")");
		else sbErrorMsg.append(".");
        }
				return kp;
	}

    // Load server's certificate from file
    private X509Certificate loadCert(StringBuffer sbErrorMsg) {
		// Reads one X.509 certificate from server.sSrvCert and returns null on failure after
		// appending the load error; a CertificateException adds its text, while an I/O failure
		// adds no detail.
		X509Certificate cert = null;
		String sExcpMsg = null;
		InputStream fis = null;

		try {
		    fis = new FileInputStream(server.sSrvCert);
			cert = new iaik.x509.X509Certificate(fis);
		}
		catch (IOException ioe) {
		    sbErrorMsg.append(SSL_READ_CERT_ERR);
		}
		catch (CertificateException ce) {
			cert = null;
            sExcpMsg = ce.getMessage();
		    sbErrorMsg.append(SSL_READ_CERT_ERR);
		    if (sExcpMsg != null) sbErrorMsg.append("(" + sExcpMsg + ")");
		}
		finally {
		    // The stream is closed in finally whatever happened, and a close failure is ignored.
		    if (fis != null) try { fis.close(); } catch(IOException ioe) {}
		}
		return cert;
	}

	// Load server's private key
    private PrivateKey loadKey(StringBuffer sbErrorMsg) {
		PrivateKey keyPrivateKey = null;
		EncryptedPrivateKeyInfo epki = null;
		String sExcpMsg = null;
		InputStream fis = null;
		String  sPassphrase = null;
		StringBuffer sbErrorMsg1 = new StringBuffer();

		// The stored passphrase is decoded first. If decoding yields null, the key file is never
		// opened and the detail becomes "Password decoding error occurred.", followed by the
		// decoder's message in parentheses when it gave one.
		sPassphrase = Pcfg.DecryptPassword(server.sPassphrase,sbErrorMsg1);
        if (sPassphrase == null) {
            sExcpMsg = "Password decoding error occurred.";
            if (sbErrorMsg1.toString().length() != 0) {
                sExcpMsg = sExcpMsg.concat("(" + sbErrorMsg1.toString() + ")");
            }
        }
        else {
    		try {
			fis = new FileInputStream(server.sPrKey);
			// The key file holds an encrypted PKCS#8 key, which is decrypted with the decoded
			// passphrase.
			epki = new EncryptedPrivateKeyInfo(fis);
			keyPrivateKey = epki.decrypt(sPassphrase);
    		}

    		catch (IOException ioe) {
        		// An I/O failure leaves sExcpMsg null, so only the base key error is appended.
        		ioe.printStackTrace ();
    		}
    		catch (NoSuchAlgorithmException noa) {
    		    // These catches must stay before the GeneralSecurityException one, because both
    		    // exception types are its subclasses; any other security failure during decryption
    		    // is reported as "Wrong password".
    		    keyPrivateKey = null;
                sExcpMsg = "Wrong algorithm( " + noa.getMessage() + ")";
    		}
    		catch (InvalidKeyException ik) {
    		    keyPrivateKey = null;
                sExcpMsg = "InvalidKeyException exception occurred";
    		}
    		catch (GeneralSecurityException gse) {
    		    keyPrivateKey = null;
                sExcpMsg = "Wrong password";
    		}
    		finally {
    		    if (fis != null) try { fis.close(); } catch(IOException ioe) {}
    		}
		}
		// Every failure path reaches here with a null key, so the base message is appended once,
		// followed by the detail in parentheses when one was set.
		if (keyPrivateKey == null) {
			sbErrorMsg.append(SSL_READ_KEY_ERR);
			if (sExcpMsg != null) sbErrorMsg.append("(" + sExcpMsg + ")");
		}
		return keyPrivateKey;

	}
}
