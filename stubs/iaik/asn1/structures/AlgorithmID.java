// Stand-in for the IAIK toolkit (not on any registry): an algorithm, named as the JCA names it.
package iaik.asn1.structures;

public class AlgorithmID
{
	public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("SHA256withRSA");
	public static final AlgorithmID dsaWithSHA = new AlgorithmID("SHA1withDSA");
	public static final AlgorithmID dsaWithSHA1 = new AlgorithmID("SHA1withDSA");
	public static final AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("PBEWithSHA1AndDESede");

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
