// Stand-in for the IAIK toolkit (not on any registry): an extension that cannot be added.
package iaik.x509;

public class X509ExtensionException extends Exception
{
	public X509ExtensionException(String sMsg)
	{
		super(sMsg);
	}
}
