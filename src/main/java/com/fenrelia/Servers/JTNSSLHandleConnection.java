/*
 * Serves one HTTP connection over an SSL socket: run opens the input stream, takes the first
 * certificate of the peer chain if there is one, and passes it to the inherited handleConnection
 * with the SSL flag set. The socket accessors feed servlet code and must be called before Cleanup
 * sets the socket to null.
 */
package com.fenrelia.Servers;

import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import sun.servlet.ServletConnection;

/**
*  The JTNSSLHandleConnection  class.
*  This class process an HTTP connection with an SSL encryption of the communication.
*/
/* package */class JTNSSLHandleConnection extends JTNHandleConnection implements Runnable, ServletConnection {
	SSLSocket csocket;
	InputStream in;

	public JTNSSLHandleConnection(SSLSocket csocket, JTNHttp server) {
		super(server);
		this.csocket = csocket;

		// Kept in the constructor so the disconnect message can still name the client after
		// Cleanup nulls the socket.
		sClientIP = csocket.getInetAddress().getHostAddress();
	}
	
	public void run() {
		X509Certificate[] aCerts = null;
		iaik.x509.X509Certificate ClnCert = null;
		try {
			in = csocket.getInputStream();
			aCerts = csocket.getPeerCertificateChain();
			// if client certificate exist, take the first one of the chain
			if (aCerts != null && aCerts.length >= 1) {
				// With no client certificate this stays null and handleConnection receives null.
				ClnCert = (iaik.x509.X509Certificate) aCerts[0];
			}
			
			handleConnection(true,ClnCert);
		} catch (IOException ioe) {
		} finally {
			// Runs even when an IOException is swallowed, so the stream and socket are closed on
			// every path.
			Cleanup();
		}

		if (server.bDebug) {
			JTNHttp.httpLog.log("The station " + sClientIP + "(SSL) was disconnected.");
		}
	}

	private void Cleanup() {

		if (in != null)
			try {
				in.close();
			} catch (Exception ex) {}
		in = null;

		if (csocket != null)
			try {
				csocket.close();
			} catch (Exception ex) {}
		csocket = null;
	}

	public int getServerPort() {
		return (server.port);
	}

	public String getRemoteHost() {
		return csocket.getInetAddress().getHostName();
	}

	public String getRemoteAddr() {
		return csocket.getInetAddress().getHostAddress();
	}

	public InputStream getInputStream() throws IOException {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return csocket.getOutputStream();
	}
}
