// Stand-in for the IAIK toolkit (not on any registry): a certificates-only PKCS#7 SignedData,
// encoded by the JDK's CertPath.
package iaik.pkcs;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public class PKCS7CertList
{
	private X509Certificate[] aCerts;

	public PKCS7CertList()
	{
	}

	public void setCertificateList(X509Certificate[] aCerts)
	{
		this.aCerts = aCerts;
	}

	public byte[] toByteArray() throws PKCSException
	{
		try
		{
			return CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(aCerts)).getEncoded("PKCS7");
		}
		catch (Exception e)
		{
			throw new PKCSException(e.getMessage());
		}
	}

	public void writeTo(OutputStream os) throws IOException
	{
		try
		{
			os.write(toByteArray());
		}
		catch (PKCSException e)
		{
			throw new IOException(e.getMessage());
		}
	}
}
