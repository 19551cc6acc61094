// Stand-in for the IAIK toolkit (not on any registry): the settings of SSL sockets, carried out by
// a JSSE context whose key and trust managers are this context's credentials and verifier.
package iaik.security.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;

public abstract class SSLContext
{
	private static final String OWN_ALIAS = "own";

	// The JDK disables the old ciphers and protocols that the callers' suites need; enable them
	// for this JVM before JSSE first reads the setting.
	static
	{
		// The change applies to the whole JVM: once this class loads, every JSSE connection in the
		// process may use these ciphers and protocols, not only the connections made here.
		String sDisabled = Security.getProperty("jdk.tls.disabledAlgorithms");
		if (sDisabled != null)
		{
			Vector vKeep = new Vector();
			String[] asNames = sDisabled.split(",");
			for (int i = 0; i < asNames.length; i++)
			{
				String sName = asNames[i].trim();
				if (!sName.equals("3DES_EDE_CBC") && !sName.equals("RC4") && !sName.equals("DES")
					&& !sName.equals("TLSv1") && !sName.equals("TLSv1.1"))
					vKeep.addElement(sName);
			}
			Security.setProperty("jdk.tls.disabledAlgorithms", String.join(", ", vKeep));
		}
	}

	CipherSuite[] aSuites = new CipherSuite[0];
	ChainVerifier chainVerifier = new ChainVerifier();
	// own certificate chain and key
	X509Certificate[] aCredChain;
	PrivateKey credKey;
	private javax.net.ssl.SSLContext jsseContext;

	public void setEnabledCipherSuites(CipherSuite[] aSuites)
	{
		this.aSuites = aSuites;
	}

	// the suites are set on each socket
	public void updateCipherSuites()
	{
	}

	public void setChainVerifier(ChainVerifier chainVerifier)
	{
		this.chainVerifier = chainVerifier;
	}

	public void addTrustedCertificate(X509Certificate cert)
	{
		chainVerifier.addTrustedCertificate(cert);
	}

	// the client's choice of its own certificate
	boolean chooseClientCredentials(Principal[] aIssuers)
	{
		return false;
	}

	boolean isTrustedPeer(X509Certificate[] aChain)
	{
		try
		{
			return chainVerifier.verifyChain(toIaik(aChain), null);
		}
		catch (CertificateException e)
		{
			return false;
		}
	}

	/**
	 * The JSSE context is built only once. Its managers read credKey, aCredChain and chainVerifier
	 * each time a handshake runs, so credentials or trusted certificates added after the first
	 * socket still take effect.
	 */
	synchronized javax.net.ssl.SSLContext getJsseContext() throws IOException
	{
		if (jsseContext == null)
		{
			try
			{
				jsseContext = javax.net.ssl.SSLContext.getInstance("TLS");
				jsseContext.init(new KeyManager[] {new OwnKeyManager()}, new TrustManager[] {new PeerTrustManager()},
					null);
			}
			catch (GeneralSecurityException e)
			{
				throw new SSLException(e.getMessage(), e);
			}
		}
		return jsseContext;
	}

	// the enabled suites that JSSE supports
	String[] getSuiteNames(String[] asSupported) throws SSLException
	{
		Vector vNames = new Vector();
		for (int i = 0; i < aSuites.length; i++)
			for (int j = 0; j < asSupported.length; j++)
				if (aSuites[i].getName().equals(asSupported[j]))
					vNames.addElement(asSupported[j]);
		if (vNames.isEmpty())
			throw new SSLException("None of the enabled cipher suites is available");
		return (String[])vNames.toArray(new String[vNames.size()]);
	}

	static iaik.x509.X509Certificate[] toIaik(java.security.cert.Certificate[] aCerts) throws CertificateException
	{
		iaik.x509.X509Certificate[] aResult = new iaik.x509.X509Certificate[aCerts.length];
		for (int i = 0; i < aCerts.length; i++)
			aResult[i] = new iaik.x509.X509Certificate(aCerts[i].getEncoded());
		return aResult;
	}

	class OwnKeyManager extends X509ExtendedKeyManager
	{
		public String[] getClientAliases(String sKeyType, Principal[] aIssuers)
		{
			return null;
		}

		public String chooseClientAlias(String[] asKeyTypes, Principal[] aIssuers, Socket socket)
		{
			return chooseClientCredentials(aIssuers) ? OWN_ALIAS : null;
		}

		public String[] getServerAliases(String sKeyType, Principal[] aIssuers)
		{
			String sAlias = chooseServerAlias(sKeyType, aIssuers, null);
			return sAlias == null ? null : new String[] {sAlias};
		}

		public String chooseServerAlias(String sKeyType, Principal[] aIssuers, Socket socket)
		{
			// The key type JSSE asks for must equal the key's algorithm name, so one server key
			// serves only suites of its own type. A server with no credentials offers no
			// certificate.
			return (credKey != null && credKey.getAlgorithm().equals(sKeyType)) ? OWN_ALIAS : null;
		}

		public X509Certificate[] getCertificateChain(String sAlias)
		{
			return aCredChain;
		}

		public PrivateKey getPrivateKey(String sAlias)
		{
			return credKey;
		}
	}

	// an extended trust manager, so that JSSE adds no algorithm checks of its own
	class PeerTrustManager extends X509ExtendedTrustManager
	{
		private void check(X509Certificate[] aChain) throws CertificateException
		{
			if (!isTrustedPeer(aChain))
				throw new CertificateException("Certificate chain not accepted");
		}

		public void checkClientTrusted(X509Certificate[] aChain, String sAuthType) throws CertificateException
		{
			check(aChain);
		}

		public void checkServerTrusted(X509Certificate[] aChain, String sAuthType) throws CertificateException
		{
			check(aChain);
		}

		public void checkClientTrusted(X509Certificate[] aChain, String sAuthType, Socket socket)
			throws CertificateException
		{
			check(aChain);
		}

		public void checkServerTrusted(X509Certificate[] aChain, String sAuthType, Socket socket)
			throws CertificateException
		{
			check(aChain);
		}

		public void checkClientTrusted(X509Certificate[] aChain, String sAuthType, SSLEngine engine)
			throws CertificateException
		{
			check(aChain);
		}

		public void checkServerTrusted(X509Certificate[] aChain, String sAuthType, SSLEngine engine)
			throws CertificateException
		{
			check(aChain);
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return (X509Certificate[])chainVerifier.vTrusted.toArray(new X509Certificate[0]);
		}
	}
}
