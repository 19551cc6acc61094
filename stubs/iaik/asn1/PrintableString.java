// Stand-in for the IAIK toolkit (not on any registry): an ASN.1 PrintableString.
package iaik.asn1;

import org.bouncycastle.asn1.DERPrintableString;

public class PrintableString extends ASN1Object
{
	public PrintableString(String sValue)
	{
		super(new DERPrintableString(sValue));
	}
}
