// Stand-in for the IAIK toolkit (not on any registry): a cipher suite, by its JSSE name.
package iaik.security.ssl;

/**
 * Each name must match a JSSE suite name, because getSuiteNames compares them as strings. For that
 * reason the two AES constants carry TLS_ names that differ from their field names.
 */
public class CipherSuite
{
	public static final CipherSuite SSL_RSA_WITH_RC4_128_MD5 = new CipherSuite("SSL_RSA_WITH_RC4_128_MD5");
	public static final CipherSuite SSL_RSA_WITH_RC4_128_SHA = new CipherSuite("SSL_RSA_WITH_RC4_128_SHA");
	public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA = new CipherSuite("SSL_RSA_WITH_DES_CBC_SHA");
	public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
	public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA =
		new CipherSuite("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
	public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5 = new CipherSuite("SSL_RSA_EXPORT_WITH_RC4_40_MD5");
	public static final CipherSuite SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 =
		new CipherSuite("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
	public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA =
		new CipherSuite("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA");
	public static final CipherSuite SSL_DH_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DH_RSA_WITH_AES_256_CBC_SHA");
	public static final CipherSuite SSL_RSA_WITH_AES_128_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_128_CBC_SHA");

	private String sName;

	CipherSuite(String sName)
	{
		this.sName = sName;
	}

	public String getName()
	{
		return sName;
	}
}
