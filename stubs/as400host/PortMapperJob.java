/*
 * Part of the stand-in IBM i host (see HostStandIn): the port mapper on port 449. The client sends a
 * bare service name (as-rmtcmd, as-signon, as-dtaq; no terminator); the answer is 0x2B and the
 * service port as a 4-byte big-endian int, or 0x2D for a service the stand-in does not run.
 */
package as400host;

import java.io.IOException;
import java.net.Socket;

class PortMapperJob extends HostJob {

	PortMapperJob(HostStandIn host, Socket sock) throws IOException {
		super(host, sock, "[portmapper]");
	}

	void serve() throws IOException {
		byte[] ba = new byte[64];
		int iLength = 0;
		String sName = "";
		// the name may come in pieces: read while it is the start of a known name
		do {
			int n = in.read(ba, iLength, ba.length - iLength);
			if (n < 0) break;
			iLength += n;
			sName = new String(ba, 0, iLength, "ISO-8859-1");
		} while (iLength < ba.length && host.getPort(sName) == 0
				&& ("as-rmtcmd".startsWith(sName) || "as-signon".startsWith(sName) || "as-dtaq".startsWith(sName)));
		int iPort = sName.startsWith("as-") ? host.getPort(sName) : 0;
		host.log(sTag + " " + sName + " -> " + iPort);
		if (iPort == 0) {
			send(new byte[] { 0x2D });
			return;
		}
		byte[] baReply = new byte[5];
		baReply[0] = 0x2B;
		setInt(baReply, 1, iPort);
		send(baReply);
	}
}
