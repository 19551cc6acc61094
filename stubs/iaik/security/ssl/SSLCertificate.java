// Stand-in for the IAIK toolkit (not on any registry): a peer's certificate chain.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public class SSLCertificate
{
	private X509Certificate[] aChain;

	public SSLCertificate(X509Certificate[] aChain)
	{
		this.aChain = aChain;
	}

	public X509Certificate[] getCertificateChain()
	{
		return aChain;
	}
}
