/*
 * Tests issuing and managing user certificates, and the login check that depends on each user's
 * connection type. The servlets are driven in process through ServletDriver, with no running
 * server. The certificate files are read from "certscl" relative to the working directory, with
 * CertManagerTest's helpers. The first test depends on its order of steps. Requests are refused
 * until session IDs are registered in UserPassServlet.HSignedIn, and no certificate can be made
 * until the client root CA has been created through list action 8. A PKCS#10 request and a signed
 * public key and challenge are then each turned into a certificate issued by that CA, and both are
 * reported and removed. The second test writes certificate files by hand and calls
 * CheckConnection.isAllowed directly.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.ConnectionProperties;
import com.fenrelia.fileutils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

public class UserCertTest {

	/**
	 * The session ID passed to the certificate list servlet in the first test.
	 */
	static final String ID = "admin|1";

	// the client root CA, user certificates from both request formats, report and removal
	@Test
	public void userCertificatesAreIssuedReportedAndRemoved() throws Exception {
		CertManagerTest.makeActiveRepository("rep1");
		// Clearing certscl makes sure the client root CA does not exist yet, so the first request
		// after sign-in fails with the CA error.
		FileUtils.RemoveDirectory("certscl", new StringBuffer());
		// WaitForCert=1 marks this user as expecting a certificate. The test later checks it drops
		// to 0 once one is issued.
		CertManagerTest.home.text("Users/alice.jtn", "ConnType=2\nWaitForCert=1\n");
		UserCrtList list = new UserCrtList();
		// Both servlets are initialised with null before their first request.
		list.init(null);
		UserCrtReq req = new UserCrtReq();
		req.init(null);
		// a certificate only for the ID that the sign-in handed out
		assertTrue(ServletDriver.run(req, "POST", "/servlet", null, "hdnID", "alice|1", "txtAction", "1", "txtBrowser", "MSIE")
				.contains("Unable to get session ID."));
		// HSignedIn maps a session ID to a user name. Without this entry the request above got
		// "Unable to get session ID.".
		UserPassServlet.HSignedIn.put("alice|1", "alice");
		UserPassServlet.HSignedIn.put("bob|1", "bob");

		// The session is valid now, but no client root CA exists, so the reply is CertManager's CA
		// error message.
		String sPage = ServletDriver.run(req, "POST", "/servlet", null, "hdnID", "alice|1", "txtAction", "1", "txtBrowser", "MSIE");
		assertTrue(sPage.contains(CertManager.MSG_CCA_CERT_ERROR), sPage);
		// List action 8 creates the client root CA: certscl/CCA-ca.der with a 2048-bit RSA key,
		// and Status 3 in certs.jtn.
		sPage = ServletDriver.run(list, "POST", "/servlet", null, "hdnID", ID, "txtAction", "8");
		X509Certificate cca = CertManagerTest.readCert("certscl/CCA-ca.der");
		assertTrue(sPage.contains("var sIs_CommonName =\"Kestrel user root certificate for server 'localhost'.\";"),
				sPage);
		assertEquals("CN=Kestrel user root certificate for server 'localhost'.,OU=Unit,O=Org,L=City,ST=ST,C=US",
				cca.getSubjectX500Principal().getName());
		assertEquals("3", CertManagerTest.home.read("certscl/certs.jtn").getProperty("Status"));
		assertEquals(2048, ((java.security.interfaces.RSAPublicKey) cca.getPublicKey()).getModulus().bitLength());

		// With the CA present, the request page shows the organisation taken from the CA's
		// subject.
		sPage = ServletDriver.run(req, "POST", "/servlet", null, "hdnID", "alice|1", "txtAction", "1", "txtBrowser", "MSIE");
		assertTrue(sPage.contains("var sSub_Org =\"Org\";"), sPage);

		// a PKCS#10 request
		KeyPair kpAlice = newKeyPair();
		// A PKCS#10 request for CN=alice, signed with the user's own 1024-bit key.
		byte[] abCSR = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=alice"), kpAlice.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kpAlice.getPrivate())).getEncoded();
		// Action 2 submits the request, MIME base64 in txtRequest. The reply carries the chain to
		// install.
		sPage = ServletDriver.run(req, "POST", "/servlet", null, "hdnID", "alice|1", "txtAction", "2", "txtBrowser", "MSIE", "txtRequest",
				Base64.getMimeEncoder().encodeToString(abCSR));
		assertTrue(sPage.contains("certchain ="), sPage);
		X509Certificate alice = CertManagerTest.readCert("certscl/alice.cid");
		alice.verify(cca.getPublicKey());
		assertEquals(kpAlice.getPublic(), alice.getPublicKey());
		assertEquals("CN=alice", alice.getSubjectX500Principal().getName());
		// -1 means the issued certificate is not a CA certificate.
		assertEquals(-1, alice.getBasicConstraints());
		// The .p7c file holds the chain, which must contain both the user certificate and the root
		// CA.
		Collection<?> chain = CertificateFactory.getInstance("X.509").generateCertificates(
				new ByteArrayInputStream(Files.readAllBytes(new File("certscl/alice.p7c").toPath())));
		assertTrue(chain.contains(alice) && chain.contains(cca));
		assertEquals("0", CertManagerTest.home.read("Users/alice.jtn").getProperty("WaitForCert"));

		// a Netscape public key and challenge
		KeyPair kpBob = newKeyPair();
		// The signed public key and challenge is built by hand: the public key info plus challenge
		// "x", then signed with SHA256withRSA over its DER encoding.
		DERSequence pkac = new DERSequence(new ASN1Encodable[] {
				SubjectPublicKeyInfo.getInstance(kpBob.getPublic().getEncoded()), new DERIA5String("x") });
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(kpBob.getPrivate());
		sig.update(pkac.getEncoded());
		byte[] abSPKAC = new DERSequence(new ASN1Encodable[] { pkac,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE),
				new DERBitString(sig.sign()) }).getEncoded();
		// This browser's request goes in cbKeySize as plain base64. The organisational unit comes
		// from the form.
		sPage = ServletDriver.run(req, "POST", "/servlet", null, "hdnID", "bob|1", "txtAction", "2", "txtBrowser", "Netscape", "cbKeySize",
				Base64.getEncoder().encodeToString(abSPKAC), "textOrganizationUnit", "Sales");
		assertTrue(sPage.contains("var sCertFile = \""), sPage);
		X509Certificate bob = CertManagerTest.readCert("certscl/bob.cid");
		bob.verify(cca.getPublicKey());
		assertEquals(kpBob.getPublic(), bob.getPublicKey());
		// The subject takes CN from the user name and OU from the form, and the rest from the CA's
		// subject.
		assertEquals("CN=bob,OU=Sales,C=US,ST=ST,L=City,O=Org", bob.getSubjectX500Principal().getName());

		sPage = ServletDriver.run(list, "POST", "/servlet", null, "hdnID", ID, "txtAction", "6", "txtReportType", "allCerts");
		assertTrue(sPage.contains("<tr><td>alice</td>") && sPage.contains("<tr><td>bob</td>"), sPage);
		// A certificate issued just now is not in the report of certificates expiring within a
		// week.
		sPage = ServletDriver.run(list, "POST", "/servlet", null, "hdnID", ID, "txtAction", "6", "txtReportType", "expInWeek");
		assertFalse(sPage.contains("<tr><td>alice</td>"), sPage);

		// Action 4 deletes both the .cid and the .p7c files of the chosen certificate. The
		// returned list still names the other user's file.
		sPage = ServletDriver.run(list, "POST", "/servlet", null, "hdnID", ID, "txtAction", "4", "lstCert", "alice.cid");
		assertFalse(new File("certscl/alice.cid").exists() || new File("certscl/alice.p7c").exists());
		assertTrue(sPage.contains("'bob.cid'") && !sPage.contains("'alice.cid'"), sPage);
	}

	// connection type 2 needs the user's own stored certificate, unless still waiting for one
	@Test
	public void loginRulesFollowConnectionType() throws Exception {
		// Starts from an empty certscl holding only the two certificates written below.
		FileUtils.RemoveDirectory("certscl", new StringBuffer());
		new File("certscl").mkdir();
		iaik.x509.X509Certificate alice = selfSigned("alice");
		iaik.x509.X509Certificate dave = selfSigned("dave");
		try (FileOutputStream fos = new FileOutputStream("certscl/alice.cid")) {
			fos.write(alice.getEncoded());
		}
		try (FileOutputStream fos = new FileOutputStream("certscl/dave.cid")) {
			fos.write(dave.getEncoded());
		}
		// Connection type 1 depends only on the first ConnectionProperties argument: false is
		// refused, true is allowed.
		CertManagerTest.home.text("Users/alice.jtn", "ConnType=1\n");
		assertFalse(CheckConnection.isAllowed("alice", new ConnectionProperties(false, null)));
		assertTrue(CheckConnection.isAllowed("alice", new ConnectionProperties(true, null)));
		CertManagerTest.home.text("Users/alice.jtn", "ConnType=2\n");
		assertFalse(CheckConnection.isAllowed("alice", new ConnectionProperties(true, null)));
		// With WaitForCert=1, connection type 2 is allowed without any certificate.
		CertManagerTest.home.text("Users/alice.jtn", "ConnType=2\nWaitForCert=1\n");
		assertTrue(CheckConnection.isAllowed("alice", new ConnectionProperties(true, null)));
		CertManagerTest.home.text("Users/alice.jtn", "ConnType=2\nWaitForCert=0\n");
		assertFalse(CheckConnection.isAllowed("alice", new ConnectionProperties(true, null)));
		// The user's own stored certificate passes. Another user's certificate fails, and so does
		// a new certificate with the same CN, so the match is on the certificate itself and not on
		// the name.
		assertTrue(CheckConnection.isAllowed("alice", new ConnectionProperties(true, alice)));
		assertFalse(CheckConnection.isAllowed("alice", new ConnectionProperties(true, dave)));
		assertFalse(CheckConnection.isAllowed("alice", new ConnectionProperties(true, selfSigned("alice"))));
	}

	static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// 1024-bit keys keep key generation quick.
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	static iaik.x509.X509Certificate selfSigned(String sCN) throws Exception {
		KeyPair kp = newKeyPair();
		iaik.asn1.structures.Name name = new iaik.asn1.structures.Name();
		name.addRDN(iaik.asn1.ObjectID.commonName, sCN);
		// Issuer and subject are the same name, signed with the key pair's own private key. The
		// validity runs from now to 86400000 ms, one day, later.
		return new CreateCert().createCert("RSA", name, kp.getPublic(), name, kp.getPrivate(),
				new java.util.Date(), new java.util.Date(System.currentTimeMillis() + 86400000L), null);
	}
}
