// Stand-in for the IAIK toolkit (not on any registry): a certificate extension.
package iaik.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class V3Extension
{
	boolean bCritical = false;

	public void setCritical(boolean bCritical)
	{
		this.bCritical = bCritical;
	}

	protected abstract ASN1ObjectIdentifier getOid();

	protected abstract ASN1Encodable getValue();
}
