/*
 * Part of the stand-in IBM i host (see HostStandIn): one connection to one of its services. Holds
 * the host-server datastream helpers: the 20-byte header (length, header id, server id, instance,
 * correlation, template length, request id; all big-endian), code points (LL, CP, data) and the
 * seed exchange and start-server requests that as-rmtcmd and as-dtaq share.
 */
package as400host;

import com.ibm.as400.access.BinaryConverter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;

abstract class HostJob extends Thread {
	HostStandIn host;
	Socket sock;
	InputStream in;
	OutputStream out;
	String sTag;
	byte[] baClientSeed = new byte[8];
	byte[] baServerSeed = new byte[8];
	String sUser = null;                        // the user the connection runs under

	HostJob(HostStandIn host, Socket sock, String sTag) throws IOException {
		this.host = host;
		this.sock = sock;
		this.sTag = sTag;
		in = sock.getInputStream();
		out = sock.getOutputStream();
		setDaemon(true);
	}

	public void run() {
		try {
			serve();
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			host.log(sTag + " " + e);
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	abstract void serve() throws Exception;

	void readFully(byte[] ba, int iOffset, int iLength) throws IOException {
		while (iLength > 0) {
			int n = in.read(ba, iOffset, iLength);
			if (n < 0) throw new EOFException();
			iOffset += n;
			iLength -= n;
		}
	}

	// one request: the header and what its length says follows
	byte[] readRequest() throws IOException {
		byte[] baHeader = new byte[20];
		readFully(baHeader, 0, 20);
		int iLength = getInt(baHeader, 0);
		if (iLength < 20) throw new IOException("request length " + iLength);
		byte[] baReq = new byte[iLength];
		System.arraycopy(baHeader, 0, baReq, 0, 20);
		readFully(baReq, 20, iLength - 20);
		return baReq;
	}

	static int getRequestID(byte[] baReq) {
		return getShort(baReq, 18) & 0xFFFF;
	}

	// a reply header of iLength bytes in all; server id, instance and correlation as in the request
	static byte[] reply(byte[] baReq, int iLength, int iReplyID, int iTemplateLength) {
		byte[] ba = new byte[iLength];
		setInt(ba, 0, iLength);
		System.arraycopy(baReq, 6, ba, 6, 10);
		setShort(ba, 16, iTemplateLength);
		setShort(ba, 18, iReplyID);
		return ba;
	}

	void send(byte[] ba) throws IOException {
		out.write(ba);
		out.flush();
	}

	static int getInt(byte[] ba, int iOffset) {
		return BinaryConverter.byteArrayToInt(ba, iOffset);
	}

	static short getShort(byte[] ba, int iOffset) {
		return BinaryConverter.byteArrayToShort(ba, iOffset);
	}

	static void setInt(byte[] ba, int iOffset, int iValue) {
		BinaryConverter.intToByteArray(iValue, ba, iOffset);
	}

	static void setShort(byte[] ba, int iOffset, int iValue) {
		BinaryConverter.shortToByteArray((short) iValue, ba, iOffset);
	}

	// the data of code point iCP in the LL-CP chain that starts at iOffset, or null
	static byte[] getCP(byte[] ba, int iOffset, int iCP) {
		while (iOffset + 6 <= ba.length) {
			int iLength = getInt(ba, iOffset);
			if (iLength < 6 || iOffset + iLength > ba.length) return null;
			if ((getShort(ba, iOffset + 4) & 0xFFFF) == iCP) {
				byte[] baData = new byte[iLength - 6];
				System.arraycopy(ba, iOffset + 6, baData, 0, baData.length);
				return baData;
			}
			iOffset += iLength;
		}
		return null;
	}

	// writes LL, CP and data at iOffset; returns the offset after it
	static int putCP(byte[] ba, int iOffset, int iCP, byte[] baData) {
		setInt(ba, iOffset, baData.length + 6);
		setShort(ba, iOffset + 4, iCP);
		System.arraycopy(baData, 0, ba, iOffset + 6, baData.length);
		return iOffset + 6 + baData.length;
	}

	// 0x7001: keeps the client seed, answers the host seed (32 bytes)
	void exchangeSeeds(byte[] baReq) throws IOException {
		System.arraycopy(baReq, 20, baClientSeed, 0, 8);
		new SecureRandom().nextBytes(baServerSeed);
		byte[] ba = reply(baReq, 32, 0xF001, 12);
		System.arraycopy(baServerSeed, 0, ba, 24, 8);
		send(ba);
	}

	/**
	 * 0x7002: byte 20 is the password type (0 clear, 1 DES substitute), then code points from 22:
	 * 0x1104 user, 0x1105 password. Answers 24 bytes with the sign-on return code; true if it is 0.
	 */
	boolean startServer(byte[] baReq) throws IOException {
		byte[] baUser = getCP(baReq, 22, 0x1104);
		String sName = baUser == null ? "" : host.text(baUser, 0, baUser.length).trim().toUpperCase();
		int iRC = host.signOn(sName, baReq[20], getCP(baReq, 22, 0x1105), baClientSeed, baServerSeed);
		host.log(sTag + " start server user=" + sName + " passwordType=" + baReq[20] + " rc=" + Integer.toHexString(iRC));
		byte[] ba = reply(baReq, 24, 0xF002, 4);
		setInt(ba, 20, iRC);
		send(ba);
		if (iRC == 0) sUser = sName;
		return iRC == 0;
	}
}
