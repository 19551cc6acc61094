// Stand-in for the IAIK toolkit (not on any registry): the JDK's java.security.Security.
package iaik.java.security;

import java.security.Provider;

public class Security
{
	public static Provider[] getProviders()
	{
		return java.security.Security.getProviders();
	}

	public static int insertProviderAt(Provider provider, int nPosition)
	{
		return java.security.Security.insertProviderAt(provider, nPosition);
	}
}
