// Stand-in for the IAIK toolkit (not on any registry): a PKCS structure that cannot be decoded.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException
{
	public PKCSParsingException(String sMsg)
	{
		super(sMsg);
	}
}
