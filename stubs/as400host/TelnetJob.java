/*
 * Part of the stand-in IBM i host (see HostStandIn): a 5250 telnet session. It negotiates the terminal
 * type (TERMINAL-TYPE), the device name (NEW-ENVIRON user variable DEVNAME, else a QPADEVnnnn name),
 * end of record and binary mode, then sends the sign-on screen as one 5250 record (header LL 12A0 0000
 * 04 flags opcode, then the 5250 commands) ended by IAC EOR. An input record with the user and
 * password fields is checked like any sign-on, and the screen comes again with the outcome. A device
 * whose status in the settings is 0 (varied off) gets no screen: the session ends.
 */
package as400host;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

class TelnetJob extends HostJob {
	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240, EOR = 239;
	static final int OPT_BINARY = 0, OPT_TTYPE = 24, OPT_EOR = 25, OPT_NEW_ENVIRON = 39;
	String sTermType = null;
	String sDevName = null;
	boolean bEnvDone = false;

	TelnetJob(HostStandIn host, Socket sock) throws IOException {
		super(host, sock, "[telnet]");
	}

	void serve() throws IOException {
		send(bytes(new int[] { IAC, DO, OPT_TTYPE, IAC, DO, OPT_NEW_ENVIRON }));
		while (sTermType == null || !bEnvDone) readItem();
		if (sDevName == null) sDevName = host.newDeviceName();
		send(bytes(new int[] { IAC, DO, OPT_EOR, IAC, WILL, OPT_EOR, IAC, DO, OPT_BINARY, IAC, WILL, OPT_BINARY }));
		host.log(sTag + " terminal " + sTermType + " device " + sDevName);
		String sStatus = host.getSetting("Device." + sDevName);
		if (sStatus != null && Integer.parseInt(sStatus.trim()) == 0) {
			// a device that is varied off takes no session
			host.log(sTag + " device " + sDevName + " is varied off: session ended");
			return;
		}
		sendRecord(screen(""));
		while (true) {
			byte[] baRecord = readItem();
			if (baRecord != null && baRecord.length >= 13) sendRecord(screen(signOn(baRecord)));
		}
	}

	static byte[] bytes(int[] ia) {
		byte[] ba = new byte[ia.length];
		for (int i = 0; i < ia.length; i++) ba[i] = (byte) ia[i];
		return ba;
	}

	int readByte() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		return b;
	}

	// reads up to the next telnet command; returns the record before IAC EOR, null after others
	byte[] readItem() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (true) {
			int b = readByte();
			if (b != IAC) {
				bos.write(b);
				continue;
			}
			int c = readByte();
			if (c == IAC) bos.write(c);
			else if (c == EOR) return bos.toByteArray();
			else if (c == SB) subnegotiation();
			else if (c >= WILL && c <= DONT) option(c, readByte());
			if (c != IAC && bos.size() == 0) return null;
		}
	}

	void option(int iVerb, int iOption) throws IOException {
		if (iVerb == WILL && iOption == OPT_TTYPE) {
			send(bytes(new int[] { IAC, SB, OPT_TTYPE, 1, IAC, SE }));
		} else if (iVerb == WONT && iOption == OPT_TTYPE) {
			sTermType = "";
		} else if (iVerb == WILL && iOption == OPT_NEW_ENVIRON) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(bytes(new int[] { IAC, SB, OPT_NEW_ENVIRON, 1, 3 }));
			bos.write("DEVNAME".getBytes("ISO-8859-1"));
			bos.write(bytes(new int[] { IAC, SE }));
			send(bos.toByteArray());
		} else if (iVerb == WONT && iOption == OPT_NEW_ENVIRON) {
			bEnvDone = true;
		}
	}

	void subnegotiation() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (true) {
			int b = readByte();
			if (b == IAC) {
				b = readByte();
				if (b == SE) break;
			}
			bos.write(b);
		}
		byte[] ba = bos.toByteArray();
		if (ba.length > 1 && ba[0] == OPT_TTYPE && ba[1] == 0) {
			sTermType = new String(ba, 2, ba.length - 2, "ISO-8859-1");
		} else if (ba.length > 1 && ba[0] == OPT_NEW_ENVIRON && ba[1] != 1) {
			environ(ba);
		}
	}

	// NEW-ENVIRON IS/INFO: (VAR 0 | USERVAR 3) name [VALUE 1 value], ESC 2 quotes the next byte
	void environ(byte[] ba) {
		String sName = null;
		StringBuffer sb = new StringBuffer();
		boolean bValue = false;
		for (int i = 2; i <= ba.length; i++) {
			int b = i < ba.length ? ba[i] & 0xFF : 0;
			if (i == ba.length || b == 0 || b == 1 || b == 3) {
				if (bValue && "DEVNAME".equals(sName) && sb.length() > 0) sDevName = sb.toString().toUpperCase();
				bValue = b == 1 && i < ba.length;
				if (bValue) sName = sb.toString();
				sb.setLength(0);
			} else {
				if (b == 2 && i + 1 < ba.length) b = ba[++i] & 0xFF;
				sb.append((char) b);
			}
		}
		bEnvDone = true;
	}

	// a 5250 record of opcode 3 (put/get) around the data, 0xFF doubled, ended by IAC EOR
	void sendRecord(byte[] baData) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int iLength = 10 + baData.length;
		byte[] ba = bytes(new int[] { iLength >> 8, iLength, 0x12, 0xA0, 0, 0, 4, 0, 0, 3 });
		bos.write(ba);
		for (int i = 0; i < baData.length; i++) {
			bos.write(baData[i]);
			if (baData[i] == (byte) IAC) bos.write(IAC);
		}
		bos.write(IAC);
		bos.write(EOR);
		send(bos.toByteArray());
	}

	// clear unit, write to display with the sign-on panel, insert cursor, read MDT fields
	byte[] screen(String sMessage) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(bytes(new int[] { 0x04, 0x40, 0x04, 0x11, 0x00, 0x18 }));
		text(bos, 1, 36, "Sign On");
		text(bos, 3, 48, "System . . . . . :   " + host.sSystemName);
		text(bos, 4, 48, "Display  . . . . :   " + sDevName);
		text(bos, 6, 17, "User . . . . . . . . . . . . . .");
		field(bos, 6, 53, 0x24);
		text(bos, 7, 17, "Password . . . . . . . . . . . .");
		field(bos, 7, 53, 0x27);
		text(bos, 24, 2, sMessage);
		bos.write(bytes(new int[] { 0x13, 6, 53, 0x04, 0x52, 0x00, 0x00 }));
		return bos.toByteArray();
	}

	void text(ByteArrayOutputStream bos, int iRow, int iCol, String s) throws IOException {
		bos.write(bytes(new int[] { 0x11, iRow, iCol }));
		bos.write(host.ebcdic(s, s.length()));
	}

	// an input field of 10 at iRow/iCol: start field (format word 4000, attribute, length), end attribute
	void field(ByteArrayOutputStream bos, int iRow, int iCol, int iAttribute) throws IOException {
		bos.write(bytes(new int[] { 0x11, iRow, iCol - 1, 0x1D, 0x40, 0x00, iAttribute, 0x00, 10 }));
		bos.write(bytes(new int[] { 0x11, iRow, iCol + 10, 0x20 }));
	}

	// input record: header, cursor row and column, AID, then per changed field SBA row column data
	String signOn(byte[] ba) {
		String sName = "";
		String sPassword = "";
		int i = 13;
		while (i + 3 <= ba.length && ba[i] == 0x11) {
			int iRow = ba[i + 1];
			int iStart = i + 3;
			for (i = iStart; i < ba.length && ba[i] != 0x11; i++);
			String s = host.text(ba, iStart, i - iStart).trim();
			if (iRow == 6) sName = s.toUpperCase();
			else if (iRow == 7) sPassword = s;
		}
		int iRC = host.signOn(sName, 0, host.ebcdic(sPassword, sPassword.length()), null, null);
		host.log(sTag + " sign-on user=" + sName + " device " + sDevName + " rc=" + Integer.toHexString(iRC));
		if (iRC == 0) return "User " + sName + " signed on at display " + sDevName + ".";
		if (iRC == HostStandIn.RC_USER_UNKNOWN) return "User " + sName + " does not exist.";
		if (iRC == HostStandIn.RC_USER_DISABLED) return "User profile " + sName + " is disabled.";
		if (iRC == HostStandIn.RC_PASSWORD_EXPIRED) return "Password has expired.";
		return "Password not correct for user profile.";
	}
}
