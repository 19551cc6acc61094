// Stand-in for the IAIK toolkit (not on any registry): the settings of an SSL server socket.
package iaik.security.ssl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SSLServerContext extends SSLContext
{
	boolean bRequestClientCert = false;

	public SSLServerContext()
	{
	}

	// nulls (credentials that failed to load) are ignored
	public void addServerCredentials(X509Certificate[] aChain, PrivateKey key)
	{
		if (aChain == null || aChain.length == 0 || aChain[0] == null || key == null)
			return;
		aCredChain = aChain;
		credKey = key;
	}

	// JSSE makes its own temporary keys
	public void addTemporaryParameter(KeyPair keyPair)
	{
	}

	public void setRSATempKeyPair(KeyPair keyPair)
	{
	}

	// asked for, not required: a client without a certificate still gets in
	public void setRequestClientCertificate(boolean bRequest)
	{
		bRequestClientCert = bRequest;
	}
}
