// Stand-in for the IAIK toolkit (not on any registry): a listening socket whose accepted
// connections are JSSE server sockets of the context.
package iaik.security.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class SSLServerSocket extends ServerSocket
{
	private SSLServerContext context;
	private SSLSocketFactory factory;
	private String[] asSuites;

	public SSLServerSocket(int nPort, SSLServerContext context) throws IOException
	{
		super();
		this.context = context;
		factory = context.getJsseContext().getSocketFactory();
		asSuites = context.getSuiteNames(factory.getSupportedCipherSuites());
		bind(new InetSocketAddress(nPort));
	}

	// the handshake waits for the first read or write, so a slow client cannot block the listener
	public SSLSocket accept() throws IOException
	{
		Socket raw = super.accept();
		javax.net.ssl.SSLSocket socket = (javax.net.ssl.SSLSocket)factory.createSocket(raw,
			raw.getInetAddress().getHostAddress(), raw.getPort(), true);
		socket.setUseClientMode(false);
		socket.setEnabledCipherSuites(asSuites);
		if (context.bRequestClientCert)
			socket.setWantClientAuth(true);
		return new SSLSocket(socket);
	}
}
