// Stand-in for the IAIK toolkit (not on any registry): text that is not Base64.
package iaik.utils;

public class Base64Exception extends Exception
{
	public Base64Exception(String sMsg)
	{
		super(sMsg);
	}
}
