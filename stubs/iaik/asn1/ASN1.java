// Stand-in for the IAIK toolkit (not on any registry): DER bytes decoded into ASN.1 objects, by BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class ASN1
{
	private ASN1Primitive value;

	public ASN1(byte[] abDER) throws CodingException
	{
		try
		{
			value = ASN1Primitive.fromByteArray(abDER);
		}
		catch (Exception e)
		{
			throw new CodingException(e.getMessage());
		}
	}

	// the component of the outermost SEQUENCE
	public ASN1Object getComponentAt(int nIndex) throws CodingException
	{
		if (!(value instanceof ASN1Sequence))
			throw new CodingException("not a SEQUENCE");
		return ASN1Object.create(((ASN1Sequence)value).getObjectAt(nIndex));
	}
}
