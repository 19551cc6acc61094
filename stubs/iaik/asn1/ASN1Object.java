// Stand-in for the IAIK toolkit (not on any registry): an ASN.1 value, held as a BouncyCastle object.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class ASN1Object
{
	ASN1Encodable value;

	ASN1Object(ASN1Encodable value)
	{
		this.value = value;
	}

	public ASN1Encodable toASN1()
	{
		return value;
	}

	static ASN1Object create(ASN1Encodable value)
	{
		if (value instanceof ASN1Sequence)
			return new SEQUENCE((ASN1Sequence)value);
		return new ASN1Object(value);
	}
}
