// Stand-in for the IAIK toolkit (not on any registry): an SSL connection, carried by a JSSE socket.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Only the methods overridden below go to the JSSE socket. Any other Socket method, such as
 * isConnected or getLocalPort, acts on the unconnected base socket instead.
 */
public class SSLSocket extends Socket
{
	private javax.net.ssl.SSLSocket socket;

	SSLSocket(javax.net.ssl.SSLSocket socket)
	{
		this.socket = socket;
	}

	// connects and completes the handshake
	public SSLSocket(String sHost, int nPort, SSLClientContext context) throws IOException
	{
		SSLSocketFactory factory = context.getJsseContext().getSocketFactory();
		socket = (javax.net.ssl.SSLSocket)factory.createSocket(sHost, nPort);
		try
		{
			socket.setEnabledCipherSuites(context.getSuiteNames(factory.getSupportedCipherSuites()));
			socket.startHandshake();
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	// null when the peer sent no certificate
	public X509Certificate[] getPeerCertificateChain() throws IOException
	{
		SSLSession session = socket.getSession();
		if (session == null || "SSL_NULL_WITH_NULL_NULL".equals(session.getCipherSuite()))
			throw new SSLException("SSL handshake failed");
		try
		{
			return SSLContext.toIaik(session.getPeerCertificates());
		}
		catch (SSLPeerUnverifiedException e)
		{
			return null;
		}
		catch (CertificateException e)
		{
			throw new SSLException(e.getMessage(), e);
		}
	}

	// one line a handshake
	public void setDebugStream(final PrintStream ps)
	{
		if (ps == null)
			return;
		// Each call adds another listener, so calling this twice prints every handshake twice.
		socket.addHandshakeCompletedListener(new HandshakeCompletedListener()
		{
			public void handshakeCompleted(HandshakeCompletedEvent event)
			{
				ps.println("SSL handshake with " + getInetAddress().getHostAddress() + ": "
					+ event.getSession().getProtocol() + ", " + event.getCipherSuite());
			}
		});
	}

	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public int getPort()
	{
		return socket.getPort();
	}

	public void setSoTimeout(int nTimeout) throws SocketException
	{
		socket.setSoTimeout(nTimeout);
	}

	public int getSoTimeout() throws SocketException
	{
		return socket.getSoTimeout();
	}

	public void setTcpNoDelay(boolean bOn) throws SocketException
	{
		socket.setTcpNoDelay(bOn);
	}

	public void close() throws IOException
	{
		socket.close();
	}
}
