// Stand-in for the IAIK toolkit (not on any registry): a PKCS attribute (type and set of values).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class Attribute
{
	private ObjectID type;
	private ASN1Encodable[] aValues;

	public Attribute(ObjectID type, ASN1Object[] aValues)
	{
		this.type = type;
		this.aValues = new ASN1Encodable[aValues.length];
		for (int i = 0; i < aValues.length; i++)
			this.aValues[i] = aValues[i].toASN1();
	}

	public ASN1ObjectIdentifier getType()
	{
		return type.toASN1();
	}

	public ASN1Encodable[] getValues()
	{
		return aValues;
	}
}
