// Stand-in for the IAIK toolkit (not on any registry): an ASN.1 IA5String.
package iaik.asn1;

import org.bouncycastle.asn1.DERIA5String;

public class IA5String extends ASN1Object
{
	public IA5String(String sValue)
	{
		super(new DERIA5String(sValue));
	}
}
