/*
 * Runs the proxy and the HTTP server inside this JVM on fresh ports, with repository rep1 made
 * active first. The Servers.Jtn they read is written in the working directory before either is
 * constructed. The test then checks three things: the proxy's SSL port answers through
 * JTNSSLClient, the HTTPS port completes a handshake with the one suite the client allows, and the
 * client-certificate port accepts a client with no certificate but refuses one whose signature
 * does not come from the client root CA. The finally block stops both servers and removes the
 * config file and certscl.
 */
package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.fileutils.FileUtils;
import com.fenrelia.jtnsslclient.JTNSSLClient;
import com.fenrelia.servlets.CertManagerTest;
import com.fenrelia.servlets.ConfigHome;
import com.fenrelia.servlets.ServletDriver;
import com.fenrelia.servlets.UserCrtList;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

// The SSL ports of the proxy and the HTTP server in this JVM, with the active repository of the test home.
public class SSLServersTest {

	@Test
	public void sslPortsUseTheActiveRepository() throws Exception {
		CertManagerTest.makeActiveRepository("rep1");
		// Clears any certscl left by an earlier run, so the CCA-ca.der read below is produced
		// during this test.
		FileUtils.RemoveDirectory("certscl", new StringBuffer());
		UserCrtList list = new UserCrtList();
		list.init(null);
		ServletDriver.run(list, "POST", "/servlet", null, "hdnID", "admin|1", "txtAction", "8");
		// Only these three ports are used later; the two plain ports are drawn inline when the
		// config is written.
		int iProxySSL = ServerRunner.freePort();
		int iHttps = ServerRunner.freePort();
		int iHttpsClient = ServerRunner.freePort();
		new ConfigHome(new File(".")).text(JTNHttp.SERVERS_CFG_FILE, "Proxy.Port=" + ServerRunner.freePort() + "\nProxy.SSLPort="
				+ iProxySSL + "\nHTTP.Port=" + ServerRunner.freePort() + "\nHTTP.SSLPort=" + iHttps + "\nHTTP.SSLCPort="
				+ iHttpsClient + "\nHTTP.LogToScreen=No\nProxy.LogToScreen=No\n");
		JTNproxy proxy = new JTNproxy(ServerRunner.SN);
		JTNHttp http = new JTNHttp(proxy, null);
		try {
			// the proxy's SSL port with the project's SSL client: a request answered over TLS
			JTNSSLClient client = new JTNSSLClient();
			assertTrue(client.connect("127.0.0.1", iProxySSL, false, new StringBuffer(), null));
			client.getOutputStream().write(JTNproxyTest.requestBytes(4, 8, JTNproxyTest.param(11, "certs/certs.jtn")));
			assertEquals("8 35", JTNproxyTest.reply(new DataInputStream(client.getInputStream())));
			client.getSocket().close();
			// rep1 is the repository made active at the start, so this shows the SSL port uses it.
			assertEquals("rep1", proxy.ServerCertificate);

			// the HTTPS port with its suite
			try (SSLSocket s = socket(iHttps, null)) {
				// An HTTP/1.0 request lets the server close the connection after the response, so
				// readAllBytes returns.
				s.getOutputStream().write("GET /certs/certs.jtn HTTP/1.0\r\n\r\n".getBytes("ISO-8859-1"));
				assertTrue(new String(s.getInputStream().readAllBytes(), "ISO-8859-1").startsWith("HTTP/1.0 200"));
				// socket() enables only this suite, so the session can only have this one.
				assertEquals("SSL_RSA_WITH_3DES_EDE_CBC_SHA", s.getSession().getCipherSuite());
			}

			// the port with client certificates: none is fine, one the client root CA did not sign is refused
			try (SSLSocket s = socket(iHttpsClient, null)) {
				// No key manager is given, so the client sends no certificate, and the handshake
				// must still succeed.
				s.startHandshake();
			}
			// it names the client root CA as its issuer, so the client offers it
			X500Name issuer = X500Name.getInstance(
					new iaik.x509.X509Certificate(new FileInputStream("certscl/CCA-ca.der")).getSubjectX500Principal().getEncoded());
			// The certificate is self-signed with a new key but names the client CA as its issuer,
			// so the signature cannot verify against that CA's key.
			KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			// Valid from one day before now to one day after (86400000 ms is 24 h), so its dates
			// are not the reason it is refused.
			X509Certificate self = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer,
					BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
					new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=alice"), kp.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
			// An in-memory PKCS12 store whose key password "pw" matches the one socket() passes to
			// the key manager factory.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("alice", kp.getPrivate(), "pw".toCharArray(), new Certificate[] {self});
			try (SSLSocket s = socket(iHttpsClient, ks)) {
				// The refusal may appear during the handshake or only on the first read, so both
				// calls are inside the lambda.
				assertThrows(IOException.class, () -> {
					s.startHandshake();
					s.getInputStream().read();
				});
			}
		} finally {
			// Stops both servers, then deletes the working-directory config and certscl so later
			// tests do not pick them up.
			http.stop();
			proxy.finalize();
			new File(JTNHttp.SERVERS_CFG_FILE).delete();
			FileUtils.RemoveDirectory("certscl", new StringBuffer());
		}
	}

	// a TLS 1.2 client with the HTTPS suite, trusting any server; ks: its own certificate or null
	static SSLSocket socket(int iPort, KeyStore ks) throws Exception {
		// The factory is initialised only when a key store is given; otherwise ctx.init gets null
		// key managers and the client presents no certificate.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		if (ks != null) {
			kmf.init(ks, "pw".toCharArray());
		}
		SSLContext ctx = SSLContext.getInstance("TLSv1.2");
		// an extended trust manager: JSSE adds no algorithm check of its own (the certificates are signed with MD5)
		ctx.init(ks == null ? null : kmf.getKeyManagers(), new TrustManager[] {new X509ExtendedTrustManager() {
			// Every check method is empty, so any chain from the server is accepted.
			public void checkClientTrusted(X509Certificate[] chain, String sType) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String sType, Socket s) {
			}

			public void checkClientTrusted(X509Certificate[] chain, String sType, SSLEngine e) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String sType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String sType, Socket s) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String sType, SSLEngine e) {
			}

			// Lists no issuers of its own.
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}}, null);
		// Wraps a plain connected socket; autoClose true means closing the SSLSocket also closes
		// that socket.
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(new Socket("127.0.0.1", iPort), "127.0.0.1", iPort, true);
		// A server that never answers makes reads fail after 10 s instead of hanging the test.
		s.setSoTimeout(10000);
		s.setEnabledProtocols(new String[] {"TLSv1.2"});
		s.setEnabledCipherSuites(new String[] {"SSL_RSA_WITH_3DES_EDE_CBC_SHA"});
		return s;
	}
}
