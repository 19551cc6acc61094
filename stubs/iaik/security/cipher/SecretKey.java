// Stand-in for the IAIK toolkit (not on any registry): raw secret key bytes.
package iaik.security.cipher;

public class SecretKey implements javax.crypto.SecretKey
{
	private byte[] abKey;
	private String sAlgorithm;

	public SecretKey(byte[] abKey, String sAlgorithm)
	{
		this.abKey = abKey.clone();
		this.sAlgorithm = sAlgorithm;
	}

	public String getAlgorithm()
	{
		return sAlgorithm;
	}

	public String getFormat()
	{
		return "RAW";
	}

	public byte[] getEncoded()
	{
		return abKey.clone();
	}
}
