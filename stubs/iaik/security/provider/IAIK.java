// Stand-in for the IAIK toolkit (not on any registry): the JCA provider "IAIK", whose Blowfish
// cipher and RSA/DSA key pair generators are BouncyCastle's.
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

public class IAIK extends Provider
{
	public IAIK()
	{
		super("IAIK", "1.0", "Blowfish, RSA and DSA key pairs (BouncyCastle)");
		put("Cipher.Blowfish", "org.bouncycastle.jcajce.provider.symmetric.Blowfish$ECB");
		put("KeyPairGenerator.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi");
		put("KeyPairGenerator.DSA", "org.bouncycastle.jcajce.provider.asymmetric.dsa.KeyPairGeneratorSpi");
	}

	public static void addAsJDK14Provider()
	{
		Security.addProvider(new IAIK());
	}
}
