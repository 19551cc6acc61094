// Stand-in for the IAIK toolkit (not on any registry): a PKCS#10 certificate request, built and
// parsed by BouncyCastle.
package iaik.pkcs.pkcs10;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCSParsingException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Before sign, toByteArray gives null, getSubject throws NullPointerException and getPublicKey
 * gives null, since all three read only a signed or parsed request.
 */
public class CertificateRequest
{
	private PublicKey publicKey;
	private Name subject;
	private Attribute[] aAttributes = new Attribute[0];
	private PKCS10CertificationRequest request;
	private byte[] abEncoded;

	public CertificateRequest(PublicKey publicKey, Name subject)
	{
		this.publicKey = publicKey;
		this.subject = subject;
	}

	public CertificateRequest(byte[] abRequest) throws PKCSParsingException
	{
		try
		{
			request = new PKCS10CertificationRequest(abRequest);
			abEncoded = abRequest;
		}
		catch (Exception e)
		{
			throw new PKCSParsingException(e.getMessage());
		}
	}

	public void setAttributes(Attribute[] aAttributes)
	{
		this.aAttributes = aAttributes;
	}

	public void sign(AlgorithmID algorithm, PrivateKey key)
		throws SignatureException, InvalidKeyException, NoSuchAlgorithmException
	{
		PKCS10CertificationRequestBuilder builder =
			new JcaPKCS10CertificationRequestBuilder(subject.toX500Name(), publicKey);
		for (int i = 0; i < aAttributes.length; i++)
			builder.addAttribute(aAttributes[i].getType(), aAttributes[i].getValues());
		try
		{
			request = builder.build(new JcaContentSignerBuilder(algorithm.getName()).build(key));
			abEncoded = request.getEncoded();
		}
		catch (Exception e)
		{
			throw new SignatureException(e.getMessage(), e);
		}
	}

	// DER
	public byte[] toByteArray()
	{
		return abEncoded;
	}

	// null when the key cannot be decoded
	public PublicKey getPublicKey()
	{
		try
		{
			return new JcaPKCS10CertificationRequest(request).getPublicKey();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Name getSubject()
	{
		return new Name(request.getSubject());
	}
}
