package com.fenrelia.JPSPClient;

/**
 * Marks a JPSP application client.
 */
public interface JPSPAppInterface {
}
