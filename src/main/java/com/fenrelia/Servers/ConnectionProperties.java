/*
 * Pairs a flag that says whether a connection uses SSL with its client certificate.
 */
package com.fenrelia.Servers;

import iaik.x509.X509Certificate;

public class ConnectionProperties {
    public boolean bSSL;
    public X509Certificate certClient;

    public ConnectionProperties(boolean bSSL, X509Certificate certClient) {
        this.bSSL = bSSL;
        this.certClient = certClient;
    }
}
