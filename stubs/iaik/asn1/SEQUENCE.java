// Stand-in for the IAIK toolkit (not on any registry): an ASN.1 SEQUENCE.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Sequence;

public class SEQUENCE extends ASN1Object
{
	SEQUENCE(ASN1Sequence value)
	{
		super(value);
	}

	public ASN1Object getComponentAt(int nIndex)
	{
		return create(((ASN1Sequence)value).getObjectAt(nIndex));
	}
}
