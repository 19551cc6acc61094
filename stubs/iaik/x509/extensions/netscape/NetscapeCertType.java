// Stand-in for the IAIK toolkit (not on any registry): the Netscape certificate type extension (a bit string).
package iaik.x509.extensions.netscape;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;

public class NetscapeCertType extends V3Extension
{
	public static final int SSL_CLIENT = 0x80;
	public static final int S_MIME = 0x20;
	public static final int SSL_CA = 0x04;
	public static final int S_MIME_CA = 0x02;

	private int nType;

	public NetscapeCertType(int nType)
	{
		this.nType = nType;
	}

	protected ASN1ObjectIdentifier getOid()
	{
		return new ASN1ObjectIdentifier("2.16.840.1.113730.1.1");
	}

	protected ASN1Encodable getValue()
	{
		return new DERBitString(nType);
	}
}
