// Stand-in for the IAIK toolkit (not on any registry): the basic constraints extension, over BouncyCastle.
package iaik.x509.extensions;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;

public class BasicConstraints extends V3Extension
{
	private org.bouncycastle.asn1.x509.BasicConstraints value;

	// not a CA
	public BasicConstraints()
	{
		value = new org.bouncycastle.asn1.x509.BasicConstraints(false);
	}

	public BasicConstraints(boolean bCA, int nPathLen)
	{
		if (bCA)
			value = new org.bouncycastle.asn1.x509.BasicConstraints(nPathLen);
		else
			value = new org.bouncycastle.asn1.x509.BasicConstraints(false);
	}

	protected ASN1ObjectIdentifier getOid()
	{
		return Extension.basicConstraints;
	}

	protected ASN1Encodable getValue()
	{
		return value;
	}
}
