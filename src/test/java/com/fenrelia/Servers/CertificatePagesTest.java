/*
 * Drives the certificate manager pages through an admin session on a server started by
 * ServerRunner, then checks that the SSL ports serve what those pages produced. The first test
 * makes a self-signed repository and a CSR repository. It signs the CSR with a throwaway Bouncy
 * Castle key, pastes the certificate back and makes it active, then restarts the server and checks
 * the HTTPS and proxy SSL ports. The second test activates a repository, has a user request a
 * client certificate on her own page, and signs her in over the client-certificate port with and
 * without it. The helpers fields and names let each test compare the fields a form posts with the
 * names the test sends.
 */
package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.jtnsslclient.JTNSSLClient;
import com.fenrelia.servlets.AdminSession;
import com.fenrelia.servlets.ConfigHome;
import com.fenrelia.servlets.jtnconfigdata.JTNUserData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

// The certificate pages of the running server, as the admin, and the SSL ports that use what they make.
public class CertificatePagesTest {
	// a certificate of its own and one from a CSR signed outside; the latter, made active, serves both SSL ports
	@Test
	public void serverCertificatesAreMadeOnThePagesAndServeTheSSLPorts() throws Exception {
		// Class.forName throws at once if the SSL library is not on the class path, so the test
		// fails before any server starts.
		Class.forName("iaik.security.ssl.SSLContext");
		// The two free ports go to the server as key=value settings, so its HTTPS and proxy SSL
		// listeners open there after the restart.
		int iProxySSL = ServerRunner.freePort();
		int iHttps = ServerRunner.freePort();
		ServerRunner server = new ServerRunner(true, "Proxy.SSLPort=" + iProxySSL, "HTTP.SSLPort=" + iHttps);
		// The echo host is the far end of the station session opened through the proxy's SSL port
		// at the end.
		ServerSocket echo = JTNproxyTest.startEchoHost();
		try {
			server.start();
			AdminSession admin = new AdminSession(server);
			// Action 0 lists the repositories, and a fresh home lists none.
			String sPage = admin.send("certmanager", "txtAction", "0");
			assertTrue(sPage.contains("aRepositories.length=0;") && sPage.contains("action=\"/servlet/certmanager\""), sPage);
			sPage = admin.send("certmanager", "txtAction", "5", "textName", "rep1", "hdnRepType", "0");
			// The array holds name and value pairs, and action 6 creates the repository with a
			// validity from 2024 to 2040.
			String[] asSelfSigned = {"txtAction", "6", "textName", "rep1", "cbKeySize", "1024", "pswPassword", "secret",
					"textCACommonName", "MyCA", "textServerName", "localhost", "textOrganizationName", "Org",
					"textOrganizationUnit", "Unit", "textLocality", "City", "textState", "ST", "cbCountry", "US",
					"cbDayBefore", "1", "cbMonthBefore", "1", "cbYearBefore", "2024", "cbDayAfter", "1", "cbMonthAfter", "1",
					"cbYearAfter", "2040"};
			// The assertion fails if the form gains or loses a field that the array does not post.
			assertEquals(names(asSelfSigned), fields(sPage));
			assertTrue(admin.send("certmanager", asSelfSigned).contains("var sRepositoryName = \"rep1\";"));
			// Action 2 shows the repository, and an issuer CN of MyCA with a subject CN of
			// localhost shows that the CA name and the server name from the form were used.
			sPage = admin.send("certmanager", "txtAction", "2", "txtCurRepository", "rep1");
			assertTrue(sPage.contains("var sIs_CommonName =\"MyCA\";") && sPage.contains("var sSub_CommonName =\"localhost\";")
					&& sPage.contains("CheckParam(this.form, true)"), sPage);

			// hdnRepType 1 gives the form for a repository built from a signing request, which
			// action 7 creates.
			sPage = admin.send("certmanager", "txtAction", "5", "textName", "rep2", "hdnRepType", "1");
			String[] asCSR = {"txtAction", "7", "textName", "rep2", "cbKeySize", "1024", "pswPassword", "pw2",
					"textServerName", "srv2", "textOrganizationName", "O", "textOrganizationUnit", "U", "textLocality", "L",
					"textState", "S", "cbCountry", "DE", "textEmail", "a@b.c", "pswChallengePassword", "c"};
			assertEquals(names(asCSR), fields(sPage));
			sPage = admin.send("certmanager", asCSR);
			// the request as the page hands it to its text area
			StringBuffer sbCSR = new StringBuffer();
			// Each line of the request is a script string literal on its own line, ending either
			// in \n"+ when it continues or in "; when it is the last. For "MIIB...\n"+ group 1 is
			// MIIB..., and each line is collected with a newline.
			Matcher m = Pattern.compile("^\"(.*?)(\\\\n\"\\+|\";)$", Pattern.MULTILINE).matcher(sPage);
			while (m.find()) {
				sbCSR.append(m.group(1)).append('\n');
			}
			// Removing the BEGIN and END armour leaves base64, the MIME decoder skips the
			// newlines, and the DER bytes are parsed as a PKCS#10 request.
			X509Certificate signed = sign(new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(
					sbCSR.toString().replaceAll("-----[A-Z ]*-----", ""))));
			// The issued subject comes from the request, so this checks the order and values in
			// which the page built the name from the form, with the email not part of it.
			assertEquals("CN=srv2,OU=U,O=O,L=L,ST=S,C=DE", signed.getSubjectX500Principal().getName());
			sPage = admin.send("certmanager", "txtAction", "2", "txtCurRepository", "rep2");
			// Action 9 takes the certificate in PEM form with CRLF line ends.
			String[] asPaste = {"txtAction", "9", "textName", "rep2", "textareaCertificate", "-----BEGIN CERTIFICATE-----\r\n"
					+ Base64.getMimeEncoder().encodeToString(signed.getEncoded()) + "\r\n-----END CERTIFICATE-----\r\n"};
			assertEquals(names(asPaste), fields(sPage));
			admin.send("certmanager", asPaste);
			// Action 8 activates rep2.
			sPage = admin.send("certmanager", "txtAction", "8", "textName", "rep2");
			// The backreference \1 ties the status to rep2's own index in the repository array, so
			// status 3 must belong to rep2 and not to another entry.
			assertTrue(Pattern.compile("\\['(\\d):name'\\]='rep2';\naRepositories \\['\\1:status'\\]=3;").matcher(sPage).find(), sPage);

			// The SSL listeners only use the newly active certificate after a restart, and both
			// ports are awaited before connecting.
			server.restart();
			server.waitForPort(iHttps);
			server.waitForPort(iProxySSL);
			// the admin pages over TLS with the pasted certificate
			try (javax.net.ssl.SSLSocket s = SSLServersTest.socket(iHttps, null)) {
				assertTrue(ConfigHome.exchange(s, "/servlet/certmanager", "hdnID", admin.sID, "txtAction", "0")
						.contains("<h3>Server certificates</h3>"));
				// The server's first peer certificate must be the pasted one, byte for byte.
				assertArrayEquals(signed.getEncoded(), s.getSession().getPeerCertificates()[0].getEncoded());
			}
			// a station session through the SSL port of the proxy, with the project's SSL client
			JTNSSLClient client = new JTNSSLClient();
			// The test goes on only if connect returns true.
			assertTrue(client.connect("127.0.0.1", iProxySSL, false, new StringBuffer(), null));
			OutputStream out = client.getOutputStream();
			DataInputStream in = new DataInputStream(client.getInputStream());
			// The first message is app 0 with version, type, system and user. The proxy answers
			// with a length-prefixed name, then FF 01 to ask for the host, and the reply names the
			// echo host, after which "hello" comes back.
			out.write(JTNproxyTest.message(0, "Ver:5.5:Display:SYS1:alice:0.0"));
			JTNproxyTest.readName(in);
			assertEquals(0xFF, in.read());
			assertEquals(0x01, in.read());
			out.write(("127.0.0.1\n" + echo.getLocalPort() + "\nhello").getBytes("ISO-8859-1"));
			byte[] ab = new byte[5];
			in.readFully(ab);
			assertEquals("hello", new String(ab, "ISO-8859-1"));
			client.getSocket().close();
		} finally {
			// The finally block closes the echo host and stops the server even when an assertion
			// fails.
			echo.close();
			server.stop();
		}
	}

	// the client root CA, a user's certificate requested on her page, listed and reported; she then signs in only
	// over the port with client certificates, with that certificate, and not once the admin removed it
	@Test
	public void userCertificatesAreIssuedOnThePagesAndSignUsersIn() throws Exception {
		Class.forName("iaik.security.ssl.SSLContext");
		int iHttpsClient = ServerRunner.freePort();
		// Only the port that takes client certificates is configured here.
		ServerRunner server = new ServerRunner(true, "HTTP.SSLCPort=" + iHttpsClient);
		try {
			server.start();
			AdminSession admin = new AdminSession(server);
			admin.send("certmanager", "txtAction", "0");
			admin.send("certmanager", "txtAction", "6", "textName", "rep1", "cbKeySize", "1024", "pswPassword", "secret",
					"textCACommonName", "MyCA", "textServerName", "localhost", "textOrganizationName", "Org",
					"textOrganizationUnit", "Unit", "textLocality", "City", "textState", "ST", "cbCountry", "US",
					"cbDayBefore", "1", "cbMonthBefore", "1", "cbYearBefore", "2024", "cbDayAfter", "1", "cbMonthAfter", "1",
					"cbYearAfter", "2040");
			// Action 8 activates rep1, and its root is what the user-certificate list then shows.
			admin.send("certmanager", "txtAction", "8", "textName", "rep1");
			// The CN of the client root is built from the server name localhost given in the
			// repository form.
			assertTrue(admin.send("certmanager", "txtAction", "13").contains("send('UserCrtList', 8)"));
			assertTrue(admin.send("UserCrtList", "txtAction", "8")
					.contains("var sIs_CommonName =\"Kestrel user root certificate for server 'localhost'.\";"));
			// The restart opens the client-certificate port with the active repository.
			server.restart();
			server.waitForPort(iHttpsClient);

			// a user that must sign in with a client certificate, still waiting for it
			admin.home.write("Users/alice.JTN", "UserStr", JTNUserData.CodePassword("pw"), "ConnType", "2", "WaitForCert", "1");
			String sPage = signIn(new Socket("127.0.0.1", server.httpPort));
			// The offset 11 is the length of var nID = ", and the ID ends at the next "; after it.
			String sUserID = sPage.substring(sPage.indexOf("var nID = \"") + 11, sPage.indexOf("\";", sPage.indexOf("var nID")));
			sPage = ConfigHome.exchange(new Socket("127.0.0.1", server.httpPort), "/servlet/UserCrtReq", "hdnID", sUserID, "txtAction", "1",
					"txtBrowser", "MSIE");
			// The request for CN=alice is signed SHA256withRSA with the new key and sent as MIME
			// base64.
			KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			String[] asRequest = {"hdnID", sUserID, "txtAction", "2", "txtBrowser", "MSIE", "txtRequest",
					Base64.getMimeEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=alice"),
							kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded())};
			assertEquals(names(asRequest), fields(sPage));
			sPage = ConfigHome.exchange(new Socket("127.0.0.1", server.httpPort), "/servlet/UserCrtReq", asRequest);
			// the chain the page hands to its script
			StringBuffer sbChain = new StringBuffer();
			// Every double-quoted base64 run between certchain = and the end of the script is
			// joined without separators, and the result decodes to the DER certificates back to
			// back.
			Matcher m = Pattern.compile("\"([A-Za-z0-9+/=]*)\"").matcher(sPage.substring(sPage.indexOf("certchain ="), sPage.indexOf("</script>")));
			while (m.find()) {
				sbChain.append(m.group(1));
			}
			Certificate[] aChain = CertificateFactory.getInstance("X.509").generateCertificates(
					new ByteArrayInputStream(Base64.getDecoder().decode(sbChain.toString()))).toArray(new Certificate[0]);
			// The chain holds two certificates, and alice's is picked by subject without assuming
			// the order.
			assertEquals(2, aChain.length);
			Certificate alice = ((X509Certificate) aChain[0]).getSubjectX500Principal().getName().equals("CN=alice") ? aChain[0] : aChain[1];

			assertTrue(admin.send("UserCrtList", "txtAction", "1").contains("var aCerts = new Array(\n'alice.cid');"));
			assertTrue(admin.send("UserCrtList", "txtAction", "6", "txtReportType", "allCerts").contains("<tr><td>alice</td>"));

			// The PKCS12 store is built in memory with key password pw and a chain of alice's
			// certificate only.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("alice", kp.getPrivate(), "pw".toCharArray(), new Certificate[] {alice});
			// Plain HTTP, and TLS without a client certificate, both get the wrong-connection
			// page, and only the handshake with her certificate signs her in.
			assertTrue(signIn(new Socket("127.0.0.1", server.httpPort)).contains("/js/wrongconn.js"));
			assertTrue(signIn(SSLServersTest.socket(iHttpsClient, null)).contains("/js/wrongconn.js"));
			assertTrue(signIn(SSLServersTest.socket(iHttpsClient, ks)).contains("var nID = \"alice|"));

			// Action 4 removes alice.cid, and the same sign-in then throws an IOException.
			admin.send("UserCrtList", "txtAction", "4", "lstCert", "alice.cid");
			assertThrows(IOException.class, () -> signIn(SSLServersTest.socket(iHttpsClient, ks)));
		} finally {
			server.stop();
		}
	}

	// alice signs in on a connection
	static String signIn(Socket s) throws Exception {
		// try (s) closes whichever socket the caller passed in, and the 30-second timeout turns a
		// reply that never comes into a failure instead of a hang.
		try (s) {
			s.setSoTimeout(30000);
			return ConfigHome.exchange(s, "/servlet/userpass", "txtAction", "1", "txtUser", "alice", "txtPass", "pw");
		}
	}

	// a certificate for the request, signed by a certificate authority of the test
	static X509Certificate sign(PKCS10CertificationRequest csr) throws Exception {
		// Each call makes a fresh 2048-bit key as the issuer under CN=Test CA.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair ca = kpg.generateKeyPair();
		// The certificate has serial 10 and is valid from 86400000 ms, which is 24 hours, before
		// now until 24 hours after, with the request's subject and public key.
		return new JcaX509CertificateConverter().getCertificate(new X509v3CertificateBuilder(new X500Name("CN=Test CA"),
				BigInteger.TEN, new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
				csr.getSubject(), csr.getSubjectPublicKeyInfo())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
	}

	// the names of the fields a page's forms post
	static TreeSet<String> fields(String sPage) {
		TreeSet<String> ts = new TreeSet<String>();
		// The regex matches input, select and textarea tags whose name attribute follows a space,
		// whatever the case. The TreeSet counts a repeated name once and keeps the names sorted
		// for assertEquals.
		Matcher m = Pattern.compile("<(?:input|select|textarea)[^>]* name=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE).matcher(sPage);
		while (m.find()) {
			ts.add(m.group(1));
		}
		return ts;
	}

	// the names a post sends, with hdnID
	static TreeSet<String> names(String[] asFields) {
		// hdnID is added because the forms carry it while the arrays in the tests do not.
		TreeSet<String> ts = new TreeSet<String>();
		ts.add("hdnID");
		// Even indexes are field names and odd ones are their values.
		for (int i = 0; i < asFields.length; i += 2) {
			ts.add(asFields[i]);
		}
		return ts;
	}
}
