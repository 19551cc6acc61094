/*
 * Checks JTNSSLClient against an IAIK SSL server socket that holds the certificate and key of a
 * freshly built active repository, then against a port where the test expects no listener. A
 * server thread answers one byte and stores either the client's certificate chain or the exception
 * it met in a one-element array that the main thread reads after join. The null expected there
 * means the exchange ended without error and the server received no client chain.
 */
package com.fenrelia.jtnsslclient;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.Pcfg;
import com.fenrelia.jtn5250.jtnlocales.JTNLocales;
import com.fenrelia.Servers.ServerRunner;
import com.fenrelia.servlets.CertManagerTest;
import com.fenrelia.servlets.ConfigHome;

import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.io.FileInputStream;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class JTNSSLClientTest {

	// the client against a server socket built as the proxy's SSL port builds it, from the active repository
	@Test
	public void clientCompletesHandshakeOnLoopback() throws Exception {
		// Rebuilds certs/ in the working directory so that certs/certs.jtn names the server
		// certificate, the encrypted key and the coded passphrase read below.
		CertManagerTest.makeActiveRepository("rep1");
		Properties certs = new ConfigHome(new File(".")).read("certs/certs.jtn");
		X509Certificate[] chain = new X509Certificate[1];
		try (FileInputStream fis = new FileInputStream("certs/" + certs.getProperty("Srv.Cert"))) {
			chain[0] = new iaik.x509.X509Certificate(fis);
		}
		PrivateKey key;
		try (FileInputStream fis = new FileInputStream("certs/" + certs.getProperty("Srv.PrKey"))) {
			// The passphrase is stored coded; Pcfg.DecryptPassword turns it back into the password
			// that opens the PKCS#8 key.
			key = new EncryptedPrivateKeyInfo(fis)
					.decrypt(Pcfg.DecryptPassword(certs.getProperty("Srv.Passphrase"), new StringBuffer()));
		}
		SSLServerContext context = new SSLServerContext();
		context.addServerCredentials(chain, key);
		context.setEnabledCipherSuites(new CipherSuite[] { CipherSuite.SSL_RSA_WITH_RC4_128_MD5,
				CipherSuite.SSL_RSA_WITH_RC4_128_SHA, CipherSuite.SSL_RSA_WITH_DES_CBC_SHA,
				CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
				CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5, CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
				CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA });
		context.updateCipherSuites();

		// the two share one suite only, 3DES_EDE_CBC_SHA, which the JDK disables by default
		try (SSLServerSocket ss = new SSLServerSocket(0, context)) {
			// An array, because the lambda can only capture an effectively final variable, yet
			// must hand its result back.
			Object[] serverSaw = new Object[1];
			Thread server = new Thread(() -> {
				try (SSLSocket s = ss.accept()) {
					// Answers the client's byte plus one, so the 41 sent below must come back as
					// 42, which proves data crossed the link both ways.
					s.getOutputStream().write(s.getInputStream().read() + 1);
					serverSaw[0] = s.getPeerCertificateChain();
				} catch (Exception e) {
					serverSaw[0] = e;
				}
			});
			server.start();
			JTNSSLClient client = new JTNSSLClient();
			// Port 0 gave the socket a free port; connect returns true once the connection and
			// handshake succeed.
			assertTrue(client.connect("127.0.0.1", ss.getLocalPort(), false, new StringBuffer(), null));
			client.getOutputStream().write(41);
			assertEquals(42, client.getInputStream().read());
			client.getSocket().close();
			// Waits up to five seconds so that the server thread's result is in serverSaw before
			// it is checked.
			server.join(5000);
			assertNull(serverSaw[0]);
		}

		StringBuffer sbError = new StringBuffer();
		// With nothing listening on ServerRunner.freePort, connect must return false and leave
		// exactly MSG_SERVER_NOT_FOUND in the error buffer.
		assertFalse(new JTNSSLClient().connect("127.0.0.1", ServerRunner.freePort(), false, sbError, new JTNLocales()));
		assertEquals(JTNLocales.MSG_SERVER_NOT_FOUND, sbError.toString());
	}
}
