// Stand-in for the IAIK toolkit (not on any registry): an X.509 certificate. A parsed or signed
// certificate is held as the JDK's own and every java.security.cert.X509Certificate method goes to
// it; a new certificate is built and signed by BouncyCastle.
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Until a certificate is parsed or signed, cert is null. So every getter and verify throws
 * NullPointerException, and getFingerprint gives null. The setters' values are read only by sign,
 * never by the getters.
 */
public class X509Certificate extends java.security.cert.X509Certificate
{
	private java.security.cert.X509Certificate cert;

	// fields of a certificate being built
	private BigInteger serialNumber;
	private Name subject;
	private Name issuer;
	private PublicKey publicKey;
	private Date dNotBefore;
	private Date dNotAfter;
	private Vector vExtensions = new Vector();

	public X509Certificate()
	{
	}

	// DER or PEM
	public X509Certificate(InputStream is) throws IOException, CertificateException
	{
		cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(is);
	}

	public X509Certificate(byte[] abCert) throws CertificateException
	{
		cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(
			new ByteArrayInputStream(abCert));
	}

	public void setSerialNumber(BigInteger serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public void setSubjectDN(Name subject)
	{
		this.subject = subject;
	}

	public void setIssuerDN(Name issuer)
	{
		this.issuer = issuer;
	}

	public void setPublicKey(PublicKey publicKey)
	{
		this.publicKey = publicKey;
	}

	public void setValidNotBefore(Date dNotBefore)
	{
		this.dNotBefore = dNotBefore;
	}

	public void setValidNotAfter(Date dNotAfter)
	{
		this.dNotAfter = dNotAfter;
	}

	public void addExtension(V3Extension extension) throws X509ExtensionException
	{
		vExtensions.addElement(extension);
	}

	public void sign(AlgorithmID algorithm, PrivateKey key)
		throws CertificateException, InvalidKeyException, NoSuchAlgorithmException
	{
		try
		{
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer.toX500Name(), serialNumber,
				dNotBefore, dNotAfter, subject.toX500Name(), publicKey);
			for (int i = 0; i < vExtensions.size(); i++)
			{
				V3Extension ext = (V3Extension)vExtensions.elementAt(i);
				builder.addExtension(ext.getOid(), ext.bCritical, ext.getValue());
			}
			byte[] abCert = builder.build(new JcaContentSignerBuilder(algorithm.getName()).build(key)).getEncoded();
			// Parsing the encoding again makes cert the JDK's own certificate, so a built
			// certificate then behaves exactly like a parsed one.
			cert = new X509Certificate(abCert).cert;
		}
		catch (CertificateException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CertificateException(e.getMessage(), e);
		}
	}

	// MD5 of the DER encoding
	public byte[] getFingerprint()
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(cert.getEncoded());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Principal getSubjectDN()
	{
		// Each call builds a new Name, and Name does not override equals. So two results never
		// compare equal, even for the same certificate.
		return new Name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
	}

	public Principal getIssuerDN()
	{
		return new Name(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
	}

	public byte[] getEncoded() throws CertificateEncodingException
	{
		return cert.getEncoded();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
	{
		cert.checkValidity(date);
	}

	public int getVersion()
	{
		return cert.getVersion();
	}

	public BigInteger getSerialNumber()
	{
		return cert.getSerialNumber();
	}

	public Date getNotBefore()
	{
		return cert.getNotBefore();
	}

	public Date getNotAfter()
	{
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException
	{
		return cert.getTBSCertificate();
	}

	public byte[] getSignature()
	{
		return cert.getSignature();
	}

	public String getSigAlgName()
	{
		return cert.getSigAlgName();
	}

	public String getSigAlgOID()
	{
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams()
	{
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID()
	{
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID()
	{
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage()
	{
		return cert.getKeyUsage();
	}

	public int getBasicConstraints()
	{
		return cert.getBasicConstraints();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
		NoSuchProviderException, SignatureException
	{
		cert.verify(key);
	}

	public void verify(PublicKey key, String sProvider) throws CertificateException, NoSuchAlgorithmException,
		InvalidKeyException, NoSuchProviderException, SignatureException
	{
		cert.verify(key, sProvider);
	}

	public String toString()
	{
		return cert.toString();
	}

	public PublicKey getPublicKey()
	{
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension()
	{
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set getCriticalExtensionOIDs()
	{
		return cert.getCriticalExtensionOIDs();
	}

	public Set getNonCriticalExtensionOIDs()
	{
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String sOid)
	{
		return cert.getExtensionValue(sOid);
	}
}
