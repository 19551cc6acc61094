// Stand-in for the IAIK toolkit (not on any registry): checks a peer's certificate chain: each
// certificate valid now and signed by the next, the last one trusted or signed by a trusted one.
package iaik.security.ssl;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class ChainVerifier
{
	Vector vTrusted = new Vector();

	public ChainVerifier()
	{
	}

	void addTrustedCertificate(X509Certificate cert)
	{
		vTrusted.addElement(cert);
	}

	// with no trusted certificate any valid chain is accepted
	public boolean verifyChain(X509Certificate[] aChain, SSLTransport transport)
	{
		if (aChain == null || aChain.length == 0)
			return false;
		try
		{
			for (int i = 0; i < aChain.length; i++)
			{
				aChain[i].checkValidity();
				if (i + 1 < aChain.length)
					aChain[i].verify(aChain[i + 1].getPublicKey());
			}
		}
		catch (Exception e)
		{
			return false;
		}
		if (vTrusted.isEmpty())
			return true;
		X509Certificate last = aChain[aChain.length - 1];
		for (int i = 0; i < vTrusted.size(); i++)
		{
			X509Certificate trusted = (X509Certificate)vTrusted.elementAt(i);
			if (trusted.equals(last))
				return true;
			try
			{
				last.verify(trusted.getPublicKey());
				return true;
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	public Principal[] getTrustedPrincipalsArray()
	{
		Principal[] aPrincipals = new Principal[vTrusted.size()];
		for (int i = 0; i < aPrincipals.length; i++)
			aPrincipals[i] = ((X509Certificate)vTrusted.elementAt(i)).getSubjectX500Principal();
		return aPrincipals;
	}
}
