// Stand-in for the IAIK toolkit (not on any registry): the JDK's SecureRandom seeds itself, so the
// seed is not needed.
package iaik.security.random;

public class MetaSeedGenerator
{
	public static void setSeed(byte[] abSeed)
	{
	}
}
