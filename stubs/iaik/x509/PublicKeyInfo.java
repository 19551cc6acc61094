// Stand-in for the IAIK toolkit (not on any registry): a public key from its SubjectPublicKeyInfo, over BouncyCastle.
package iaik.x509;

import iaik.asn1.ASN1Object;

import java.security.InvalidKeyException;
import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class PublicKeyInfo
{
	public static PublicKey getPublicKey(ASN1Object spki) throws InvalidKeyException
	{
		try
		{
			return new JcaPEMKeyConverter().getPublicKey(SubjectPublicKeyInfo.getInstance(spki.toASN1()));
		}
		catch (Exception e)
		{
			throw new InvalidKeyException(e.getMessage());
		}
	}
}
