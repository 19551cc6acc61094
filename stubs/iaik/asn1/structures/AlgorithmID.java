// Stand-in for the IAIK toolkit (not on any registry): an algorithm, named as the JCA names it.
package iaik.asn1.structures;

public class AlgorithmID
{
	public static final AlgorithmID md5WithRSAEncryption = new AlgorithmID("MD5withRSA");
	public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("SHA256withRSA");
	public static final AlgorithmID dsaWithSHA = new AlgorithmID("SHA1withDSA");
	public static final AlgorithmID dsaWithSHA1 = new AlgorithmID("SHA1withDSA");
	public static final AlgorithmID pbeWithMD5AndDES_CBC = new AlgorithmID("PBEWithMD5AndDES");

	private String sName;

	public AlgorithmID(String sName)
	{
		this.sName = sName;
	}

	public String getName()
	{
		return sName;
	}
}
