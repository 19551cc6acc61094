// Stand-in for the IAIK toolkit (not on any registry): an X.500 name as an ordered list of
// (attribute, value) pairs, converted to and from BouncyCastle's X500Name.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Each stored pair becomes its own RDN in toX500Name, so a multi-valued RDN read from an X500Name
 * comes back split into several RDNs. Name overrides neither equals nor hashCode, so two names
 * with the same pairs compare unequal.
 */
public class Name implements Principal
{
	private Vector vTypes = new Vector();
	private Vector vValues = new Vector();

	public Name()
	{
	}

	public Name(X500Name x500Name)
	{
		RDN[] aRDNs = x500Name.getRDNs();
		for (int i = 0; i < aRDNs.length; i++)
		{
			AttributeTypeAndValue[] aTVs = aRDNs[i].getTypesAndValues();
			for (int j = 0; j < aTVs.length; j++)
			{
				vTypes.addElement(aTVs[j].getType());
				if (aTVs[j].getValue() instanceof ASN1String)
					vValues.addElement(((ASN1String)aTVs[j].getValue()).getString());
				else
					vValues.addElement(IETFUtils.valueToString(aTVs[j].getValue()));
			}
		}
	}

	// a null value adds nothing
	public void addRDN(ObjectID type, String sValue)
	{
		if (sValue == null)
			return;
		vTypes.addElement(type.toASN1());
		vValues.addElement(sValue);
	}

	public String getRDN(ObjectID type)
	{
		int i = vTypes.indexOf(type.toASN1());
		return i < 0 ? null : (String)vValues.elementAt(i);
	}

	public void removeRDN(ObjectID type)
	{
		int i;
		while ((i = vTypes.indexOf(type.toASN1())) >= 0)
		{
			vTypes.removeElementAt(i);
			vValues.removeElementAt(i);
		}
	}

	public X500Name toX500Name()
	{
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		for (int i = 0; i < vTypes.size(); i++)
			builder.addRDN((ASN1ObjectIdentifier)vTypes.elementAt(i), (String)vValues.elementAt(i));
		return builder.build();
	}

	public String getName()
	{
		return toX500Name().toString();
	}

	public String toString()
	{
		return getName();
	}
}
