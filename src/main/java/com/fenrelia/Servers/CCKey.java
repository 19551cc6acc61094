/*
 * Derives a string key from a client certificate: its fingerprint, rendered by ToHexStr over all
 * of its bytes.
 */
package com.fenrelia.Servers;

class CCKey {
    byte baFingerprint[];
    String sKey;
    public CCKey(iaik.x509.X509Certificate CliCert) {
        baFingerprint = CliCert.getFingerprint();
        sKey = com.fenrelia.utils.ToHexStr.fromByteArray(baFingerprint,0,baFingerprint.length);
    }
    public String getValue() {
        return sKey;
    }
}
