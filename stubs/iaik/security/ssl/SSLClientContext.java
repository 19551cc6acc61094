// Stand-in for the IAIK toolkit (not on any registry): the settings of an SSL client socket; the
// trust decider judges the server's certificate and supplies the client's own.
package iaik.security.ssl;

import java.security.Principal;
import java.security.cert.X509Certificate;

public class SSLClientContext extends SSLContext
{
	private ClientTrustDecider trustDecider;

	public SSLClientContext()
	{
	}

	public void setTrustDecider(ClientTrustDecider trustDecider)
	{
		this.trustDecider = trustDecider;
	}

	boolean chooseClientCredentials(Principal[] aIssuers)
	{
		if (trustDecider == null)
			return false;
		SSLCertificate cert = trustDecider.getCertificate(null, aIssuers, null);
		if (cert == null)
			return false;
		aCredChain = cert.getCertificateChain();
		credKey = trustDecider.getPrivateKey();
		return credKey != null;
	}

	boolean isTrustedPeer(X509Certificate[] aChain)
	{
		if (trustDecider == null)
			return super.isTrustedPeer(aChain);
		return trustDecider.isTrustedPeer(new SSLCertificate(aChain));
	}
}
