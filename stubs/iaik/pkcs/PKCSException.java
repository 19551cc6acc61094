// Stand-in for the IAIK toolkit (not on any registry): a PKCS structure that cannot be built or encoded.
package iaik.pkcs;

public class PKCSException extends Exception
{
	public PKCSException(String sMsg)
	{
		super(sMsg);
	}
}
