// Stand-in for the IAIK toolkit (not on any registry): the JDK's SecureRandom seeds itself, so no
// seed generator is chosen.
package iaik.security.random;

public class SeedGenerator
{
	public static void setDefault(Class seedGenerator)
	{
	}
}
