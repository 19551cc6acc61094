/*
 * Trust decider that accepts every server certificate and offers no client certificate or private
 * key, since getCertificate and getPrivateKey both return null.
 */
package com.fenrelia.jtnsslclient;

import iaik.security.ssl.ClientTrustDecider;
import iaik.security.ssl.SSLCertificate;

import java.security.Principal;
import java.security.PrivateKey;

public class PositiveCertHandler implements ClientTrustDecider
{
	public boolean isTrustedPeer(SSLCertificate cert)
	{
		return true;
	}
	   
	public SSLCertificate getCertificate(byte[] CANameDER, Principal[] ANames, String CAName)
	{
		return null;
	}
	           
	public PrivateKey getPrivateKey()
	{
		return null;
	}
}
