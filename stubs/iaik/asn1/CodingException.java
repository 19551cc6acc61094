// Stand-in for the IAIK toolkit (not on any registry): ASN.1 data that cannot be decoded.
package iaik.asn1;

public class CodingException extends Exception
{
	public CodingException(String sMsg)
	{
		super(sMsg);
	}
}
