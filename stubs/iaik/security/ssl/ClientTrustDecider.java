// Stand-in for the IAIK toolkit (not on any registry): decides on the server's certificate and
// supplies the client's own, for an SSL client.
package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;

public interface ClientTrustDecider
{
	boolean isTrustedPeer(SSLCertificate cert);

	SSLCertificate getCertificate(byte[] abCertTypes, Principal[] aIssuers, String sKeyExchange);

	PrivateKey getPrivateKey();
}
