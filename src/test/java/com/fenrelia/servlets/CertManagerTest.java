/*
 * Drives the CertManager servlet through ServletDriver in the working directory, where each action
 * writes below certs/, then checks the files it writes with JDK and Bouncy Castle classes. One
 * test builds a repository with its own CA, requests a certificate for a second repository, signs
 * that request with the first repository's CA key and pastes it back, then activates the first.
 * makeActiveRepository repeats the create and activate steps for other tests. readCert and readKey
 * open the DER certificates and the password-protected PKCS#8 keys the servlet writes.
 */
package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.Servers.Pcfg;
import com.fenrelia.fileutils.FileUtils;

import iaik.pkcs.pkcs10.CertificateRequest;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.jupiter.api.Test;

public class CertManagerTest {

	/**
	 * The hdnID sent with every request.
	 */
	static final String ID = "admin|1";
	static final ConfigHome home = new ConfigHome(new File("."));

	// a repository with its own CA, a CSR repository signed by it, then activation
	@Test
	public void repositoriesAreCreatedSignedAndActivated() throws Exception {
		// Removing certs first makes the run start with no repositories; action 0 then creates the
		// folder.
		FileUtils.RemoveDirectory("certs", new StringBuffer());
		CertManager cm = new CertManager();
		cm.init(null);
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "0");
		assertTrue(new File("certs").isDirectory());

		// Action 6 creates a repository with its own CA, which signs a server certificate with the
		// given subject, key size and validity.
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "6", "textName", "rep1", "cbKeySize", "1024",
				"pswPassword", "secret", "textCACommonName", "MyCA", "textServerName", "localhost",
				"textOrganizationName", "Org", "textOrganizationUnit", "Unit", "textLocality", "City",
				"textState", "ST", "cbCountry", "US", "cbDayBefore", "2", "cbMonthBefore", "3", "cbYearBefore", "2024",
				"cbDayAfter", "1", "cbMonthAfter", "1", "cbYearAfter", "2040");
		X509Certificate ca = readCert("certs/rep1/rep1-ca.der");
		X509Certificate srv = readCert("certs/rep1/rep1-srv.der");
		// The CA is self-issued with a path length of 0, and the server certificate is issued and
		// signed by it.
		assertEquals(ca.getSubjectX500Principal(), ca.getIssuerX500Principal());
		assertEquals(0, ca.getBasicConstraints());
		assertEquals(ca.getSubjectX500Principal(), srv.getIssuerX500Principal());
		srv.verify(ca.getPublicKey());
		assertEquals("CN=localhost,OU=Unit,O=Org,L=City,ST=ST,C=US", srv.getSubjectX500Principal().getName());
		// cbMonthBefore 3 becomes month index 2, and cbMonthAfter 1 becomes index 0, because
		// GregorianCalendar counts months from 0.
		assertEquals(new GregorianCalendar(2024, 2, 2).getTime(), srv.getNotBefore());
		assertEquals(new GregorianCalendar(2040, 0, 1).getTime(), srv.getNotAfter());
		assertEquals(1024, ((RSAPublicKey) srv.getPublicKey()).getModulus().bitLength());
		assertEquals("SHA256withRSA", srv.getSigAlgName());
		// readKey decrypts with the passphrase and checks the cipher; the server key must share
		// the certificate's modulus.
		readKey("certs/rep1/rep1-ca.key", "secret");
		PrivateKey key = readKey("certs/rep1/rep1-srv.key", "secret");
		assertEquals(((RSAPublicKey) srv.getPublicKey()).getModulus(), ((RSAPrivateKey) key).getModulus());
		Properties rep1 = home.read("certs/rep1/certs.jtn");
		// Status is 3 after action 6, and 2 after the request-only action 7 until action 9
		// installs the signed certificate.
		assertEquals("3", rep1.getProperty("Status"));
		// The passphrase is stored coded and decodes back to the password given.
		assertEquals("secret", Pcfg.DecryptPassword(rep1.getProperty("Srv.Passphrase"), new StringBuffer()));

		// Action 2 shows a repository's issuer and subject common names as script variables.
		String sPage = ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "2", "txtCurRepository", "rep1");
		assertTrue(sPage.contains("var sIs_CommonName =\"MyCA\";"), sPage);
		assertTrue(sPage.contains("var sSub_CommonName =\"localhost\";"), sPage);

		// a request for another repository, signed by rep1's CA and pasted back
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "7", "textName", "rep2", "cbKeySize", "1024",
				"pswPassword", "pw2", "textServerName", "srv2", "textOrganizationName", "O",
				"textOrganizationUnit", "U", "textLocality", "L", "textState", "S", "cbCountry", "DE",
				"textEmail", "a@b.c", "pswChallengePassword", "c");
		assertEquals("2", home.read("certs/rep2/certs.jtn").getProperty("Status"));
		String sCSR = new String(Files.readAllBytes(new File("certs/rep2/rep2-srv.csr").toPath()), "ISO-8859-1");
		assertTrue(sCSR.startsWith("-----BEGIN CERTIFICATE REQUEST-----\r\n"));
		// Strips the PEM markers; the MIME decoder skips the line breaks in the base64 body.
		byte[] abCSR = Base64.getMimeDecoder().decode(sCSR.replaceAll("-----[A-Z ]*-----", ""));
		JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(new PKCS10CertificationRequest(abCSR));
		// The request is signed by its own key and lists the subject from country to common name.
		assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getPublicKey())));
		assertEquals("C=DE,ST=S,L=L,O=O,OU=U,CN=srv2", csr.getSubject().toString());
		assertEquals(2, csr.getAttributes().length);
		readKey("certs/rep2/rep2-srv.key", "pw2");

		// Acts as the CA outside the servlet: CreateCert signs the request's subject and key with
		// rep1's CA key, valid from now for 86400000 ms, which is one day.
		CertificateRequest req = new CertificateRequest(abCSR);
		PrivateKey caKey = CreateCert.loadKey("certs/rep1/rep1-ca.key", "secret", new StringBuffer());
		iaik.x509.X509Certificate signed = new CreateCert().createCert("RSA", req.getSubject(), req.getPublicKey(),
				(iaik.asn1.structures.Name) new iaik.x509.X509Certificate(ca.getEncoded()).getSubjectDN(), caKey,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), null);
		String sPEM = "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(signed.getEncoded())
				+ "\r\n-----END CERTIFICATE-----\r\n";
		// Action 9 installs the pasted PEM certificate into rep2, where it is stored byte for byte
		// as DER.
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "9", "textName", "rep2", "textareaCertificate", sPEM);
		assertArrayEquals(signed.getEncoded(), readCert("certs/rep2/rep2-srv.der").getEncoded());
		Properties rep2 = home.read("certs/rep2/certs.jtn");
		assertEquals("3", rep2.getProperty("Status"));
		assertEquals("rep2-srv.der", rep2.getProperty("Srv.Cert"));

		// Action 8 activates rep1, after which certs/certs.jtn names rep1's key and certs/ holds
		// its server certificate.
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "8", "textName", "rep1");
		assertEquals("rep1-srv.key", home.read("certs/certs.jtn").getProperty("Srv.PrKey"));
		assertArrayEquals(srv.getEncoded(), readCert("certs/rep1-srv.der").getEncoded());
		// The listing then holds one entry with status 3 and one with status 1.
		sPage = ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "0");
		assertTrue(sPage.contains("status']=3;"), sPage);
		assertTrue(sPage.contains("status']=1;"), sPage);
	}

	// certs/ holding the active repository sRep (self-signed, passphrase "secret")
	public static void makeActiveRepository(String sRep) throws Exception {
		// Same create step as the test above, then action 8, so certs/ holds sRep as the active
		// repository.
		FileUtils.RemoveDirectory("certs", new StringBuffer());
		CertManager cm = new CertManager();
		cm.init(null);
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "0");
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "6", "textName", sRep, "cbKeySize", "1024",
				"pswPassword", "secret", "textCACommonName", "MyCA", "textServerName", "localhost",
				"textOrganizationName", "Org", "textOrganizationUnit", "Unit", "textLocality", "City",
				"textState", "ST", "cbCountry", "US", "cbDayBefore", "1", "cbMonthBefore", "1", "cbYearBefore", "2024",
				"cbDayAfter", "1", "cbMonthAfter", "1", "cbYearAfter", "2040");
		ServletDriver.run(cm, "POST", "/servlet", null, "hdnID", ID, "txtAction", "8", "textName", sRep);
	}

	static X509Certificate readCert(String sFile) throws Exception {
		try (FileInputStream fis = new FileInputStream(sFile)) {
			// CertificateFactory parses the DER certificate file.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(fis);
		}
	}

	/**
	 * Fails unless the key file uses PBEWithSHA1AndDESede; the password builds the PBE key, and
	 * the parameters stored in the file supply the rest of the decryption setup.
	 */
	static PrivateKey readKey(String sFile, String sPassword) throws Exception {
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(Files.readAllBytes(new File(sFile).toPath()));
		assertEquals("PBEWithSHA1AndDESede", epki.getAlgName());
		Cipher c = Cipher.getInstance(epki.getAlgName());
		c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(epki.getAlgName())
				.generateSecret(new PBEKeySpec(sPassword.toCharArray())), epki.getAlgParameters());
		return java.security.KeyFactory.getInstance("RSA").generatePrivate(epki.getKeySpec(c));
	}
}
