// Stand-in for the IAIK toolkit (not on any registry): an ASN.1 object identifier, over BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Unlike IAIK's ObjectID, which extends ASN1Object, this stub holds only a BouncyCastle
 * identifier.
 */
public class ObjectID
{
	public static final ObjectID commonName = new ObjectID("2.5.4.3");
	public static final ObjectID country = new ObjectID("2.5.4.6");
	public static final ObjectID locality = new ObjectID("2.5.4.7");
	public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8");
	public static final ObjectID organization = new ObjectID("2.5.4.10");
	public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
	public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");
	public static final ObjectID challengePassword = new ObjectID("1.2.840.113549.1.9.7");

	private ASN1ObjectIdentifier oid;

	public ObjectID(String sID)
	{
		oid = new ASN1ObjectIdentifier(sID);
	}

	public ASN1ObjectIdentifier toASN1()
	{
		return oid;
	}
}
