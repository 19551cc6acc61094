/*
 * Drives a sign-on exchange with the host through a proxy client. setSignOnConversation asks host
 * port 449 for the sign-on server's port and reconnects there; exchangeAttributes then sends the
 * first request; checkUserPass or changePassword send credentials; end sends a closing header and
 * closes the connection. Each request writes a function header taken from funcHdr, followed by a
 * template where the request has one, through sendData to the current connection's output stream,
 * and the reply is read from the matching input stream. Most failures come back as false, with a
 * localized message appended to the caller's StringBuffer and a log line. The stream fields are
 * set by setSignOnConversation, so it has to run before the other request methods.
 */
package com.fenrelia.JSS;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.JPSPClient.JPSPClient;
import com.fenrelia.JPSPClient.JPSPGetReply;
import com.fenrelia.blog.BLog;
import com.fenrelia.jtn5250.jtnlocales.JTNLocales;
import com.fenrelia.utils.FromBytes;
import com.fenrelia.utils.ToAscii;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SignOnServer {
	/**
	 * Supplies every user-facing error text that the methods below append to the callers' buffers.
	 */
	public JTNLocales jtnlocale;
	/**
	 * Shared request header. Each request method rewrites its correlation ID, request ID and
	 * lengths before sending. exchangeAttributes also reads its reply header into these same
	 * bytes, so any field that a request does not set carries over from earlier use.
	 */
	public SSFunctionHdr funcHdr;

	/**
	 * These are the streams of the current host connection and stay null until
	 * setSignOnConversation connects. Writing to a null stream throws NullPointerException, which
	 * sendData catches, logs and turns into false.
	 */
	protected InputStream insSO = null;
	protected OutputStream outsSO = null;
	/**
	 * This 10000-byte buffer is used only by exchangeAttributes; checkUserPass and changePassword
	 * allocate their own.
	 */
	protected byte[] baSendBuffer;
	protected short isProxyPort;
	protected String sProxyIP;
	protected String sAS400IP;
	protected String sAS400Name;
	protected String sAS400UserName;
	protected String sProxyUserName;
	protected String sPassword;
	public JPSPClient client = null;
	public BLog bLog = null;
	/**
	 * When true, this suppresses the reply dump in checkUserPass and changePassword and the
	 * secondary-code log line in exchangeAttributes.
	 */
	protected boolean bBeQuiet;
	/**
	 * Copied into the static SSL flag of JPSPClient in setSignOnConversation, before the first
	 * connection is made.
	 */
	protected boolean bEncryption;

	public SignOnServer(BLog bLog, String sProxyIP, short isProxyPort, String sProxyUserName, String sAS400Name,
			String sAS400IP, String sAS400UserName, String sPassword, JTNLocales jtnlocale, boolean bEncryption,
			boolean bBeQuiet) {

		this.jtnlocale = jtnlocale;
		this.bLog = bLog;
		this.sProxyIP = sProxyIP;
		this.isProxyPort = isProxyPort;
		this.sProxyUserName = sProxyUserName;
		this.bEncryption = bEncryption;

		this.sAS400IP = sAS400IP;
		this.sAS400Name = sAS400Name;
		this.sAS400UserName = sAS400UserName;
		this.sPassword = sPassword;
		this.bBeQuiet = bBeQuiet;

		// These are static fields of JPSPClient, so they apply to every client built later in the
		// process, and a second SignOnServer replaces the first one's proxy settings. SSL stays
		// off until setSignOnConversation sets it.
		JPSPClient.sUser = sProxyUserName;
		JPSPClient.isProxyPort = isProxyPort;
		JPSPClient.sProxyIP = sProxyIP;
		JPSPClient.bSSLFlag = false;

		this.funcHdr = new SSFunctionHdr();
		// Places the server ID in the shared header for the requests that follow.
		this.funcHdr.setServerID((short) 0xe009);
		this.baSendBuffer = new byte[10000];
	}

	/**
	 * Makes the connection in two steps. A proxy client first reaches host port 449 to learn the
	 * sign-on server's port, then a fresh client connects to that port, and its streams become
	 * insSO and outsSO. Any failed step, or any exception, appends MSG_ERR_CONV_SERVER and returns
	 * false.
	 */
	public boolean setSignOnConversation(StringBuffer rc) {
		JPSPGetReply jpsprc = null;
		String sSignOn = "as-signon";
		boolean flag = true;
		short sport = 0;
		Object ins = null;

		try {
			// The flag is static, so it is set before the client is built and again before it
			// connects; both steps then see bEncryption.
			JPSPClient.bSSLFlag = bEncryption; // true = ssl
			// get connection to proxy
			client = new JPSPClient((byte) 3, null, bLog);

			JPSPClient.bSSLFlag = bEncryption; // true = ssl

			// try to connect host
			jpsprc = client.getAS400Connection(sAS400Name, sAS400IP, (short) 449, true); // AS400 SignOn port

			// A null reply or a nonzero condition code means the proxy could not reach the host,
			// and nothing is written.
			if ((jpsprc != null) && (jpsprc.getCC() == 0)) {
				outsSO = client.outp;
				insSO = client.inp;

				// send string "as-signon"
				outsSO.write(sSignOn.getBytes());
				// DataInputStream reads the answer as one status byte, then a big-endian 4-byte
				// int holding the port. A stream that ends early throws EOFException, which the
				// catch below turns into false.
				DataInputStream in = new DataInputStream(insSO);

				// read server next port
				if (in.readUnsignedByte() == 0x2b) {
					// The port-lookup connection is closed in both branches; only the port number
					// carries over to the second connection.
					sport = (short) in.readInt();
					client.close();
				} else {
					sport = 0;
					client.close();
					rc.append(jtnlocale.MSG_ERR_CONV_SERVER);
					flag = false;
				}
			} else {
				rc.append(jtnlocale.MSG_ERR_CONV_SERVER);
				flag = false;
			}

			// The second connection reuses the same proxy settings and host, with the port from
			// the first reply in place of 449.
			if (flag) {
				// now we have it, so let's try to connect
				client = new JPSPClient((byte) 3, null, bLog);

				jpsprc = client.getAS400Connection(sAS400Name, sAS400IP, sport, true);
				if ((jpsprc != null) && (jpsprc.getCC() == 0)) {
					outsSO = client.outp;
					insSO = client.inp;
				} else {
					rc.append(jtnlocale.MSG_ERR_CONV_SERVER);
					flag = false;
				}
			}
		} catch (Exception e) {

			// Any exception in either connection step ends up here. The log gets a fixed text
			// rather than the exception's details.
			bLog.messageB("SignOnServer", "setSignOnConversation", "System error detected.");
			rc.append(jtnlocale.MSG_ERR_CONV_SERVER);
			flag = false;
		}
		return flag;
	}

	/**
	 * Sends request 0x7003 with correlation ID 4 and the input attribute template, then reads a
	 * reply header and the output template. Bytes before iStartIndex are left out on both send and
	 * receive. For example, a 30-byte template with iStartIndex 10 puts 20 template bytes after
	 * the header.
	 */
	public boolean exchangeAttributes(StringBuffer rc) {
		boolean flag = true;
		SignOnAttributeTemplate inputTemplate = new SignOnAttributeTemplate(true);
		int iInputLength = inputTemplate.baTemplate.length - inputTemplate.iStartIndex;
		int index = 0;

		funcHdr.setCorrelationID((short) 4);
		funcHdr.setRequestID((short) 0x7003);
		funcHdr.setTemplateLength((short) iInputLength);

		funcHdr.setRequestLength(iInputLength);
		System.arraycopy(funcHdr.baHeader, 0, baSendBuffer, index, funcHdr.baHeader.length);
		index += funcHdr.baHeader.length;

		System.arraycopy(inputTemplate.baTemplate, inputTemplate.iStartIndex, baSendBuffer, index, iInputLength);
		index += iInputLength;

		if (!sendData(baSendBuffer, 0, index)) {
			return false;
		}

		byte rcArray[] = null;
		SignOnAttributeTemplate outputTemplate = new SignOnAttributeTemplate(false);
		int iOutputLength = outputTemplate.baTemplate.length - outputTemplate.iStartIndex;

		// The reply header lands in funcHdr.baHeader itself, replacing the request header just
		// sent. Its length field is not consulted: exactly iOutputLength body bytes are read, and
		// any extra bytes would stay in the stream ahead of the next reply.
		if (!JPSP.read(insSO, funcHdr.baHeader, 0, funcHdr.baHeader.length, bLog)) {
			return false;
		}

		if (!JPSP.read(insSO, outputTemplate.baTemplate, outputTemplate.iStartIndex, iOutputLength, bLog)) {
			return false;
		}

		// let's check if there was any error:
		short sRC = FromBytes.toShort(outputTemplate.baTemplate, 0);

		// The primary code sits at offset 0 of the output template and the secondary at offset 2;
		// returnErrorMessage maps the pair to text.
		if (sRC != 0) {
			// there was an error:
			flag = false;
			returnErrorMessage(sRC, FromBytes.toShort(outputTemplate.baTemplate, 2), rc);
			if (!bBeQuiet) {
				// This reads offset 2 as a 4-byte int, spanning the secondary code and the two
				// bytes after it. For example, bytes 00 05 00 00 log as 327680.
				bLog.messageB("SignOnServer", "exchangeAttributes",
						new StringBuffer("secondary return code =  ")
								.append(FromBytes.toInt(outputTemplate.baTemplate, 2)).toString());
			}
		}

		return flag;
	}

	/**
	 * Writes the whole range in one call. Any exception, including a null stream before
	 * connecting, is logged and returned as false, so callers need not catch anything.
	 */
	public boolean sendData(byte[] buffer, int offset, int length) {
		boolean flag = true;

		try {
			outsSO.write(buffer, offset, length);
		} catch (IOException ioe) {
			bLog.messageB("SignOnServer", "sendData-0", "Error while sending data");
			flag = false;
		} catch (Exception e) {
			bLog.messageB("SignOnServer", "sendData-1", "Error while sending data");
			flag = false;
		}

		return flag;
	}

	// check if the user-id/password is valid. If not - append message to the string
	// buffer
	public boolean checkUserPass(String userid, String password, StringBuffer sbMessage) {
		boolean flag = true;
		byte[] OutputBuffer = null;
		try {
			int outputLength = -1;
			int templateLength;
			byte[] sendBuffer = new byte[10000];
			// The lengths are char counts of the strings. A null userid or password throws
			// NullPointerException, which the catch below turns into false.
			SignOnParam g = new SignOnParam(userid, password, userid.length(), password.length());

			int index = 0;

			// write template
			templateLength = g.baParam.length;

			// Sends request 0x7004 with correlation ID 5. The header goes first, then the
			// SignOnParam bytes, and index ends as their combined length.
			funcHdr.setCorrelationID((short) 5);
			funcHdr.setRequestID((short) 0x7004);
			funcHdr.setTemplateLength((short) templateLength);
			funcHdr.setRequestLength(templateLength);
			System.arraycopy(funcHdr.baHeader, 0, sendBuffer, index, funcHdr.baHeader.length);
			index += funcHdr.baHeader.length;

			System.arraycopy(g.baParam, 0, sendBuffer, index, g.baParam.length);
			index += templateLength;

			// Now SEND this buffer to server:
			flag = sendData(sendBuffer, 0, index);

			SSFunctionHdr hdr = null;

			if (flag) {
				hdr = new SSFunctionHdr();

				// now read the 20-byte function header:

				flag = JPSP.read(insSO, hdr.baHeader, 0, 20, bLog);
				if (flag) {

					// The header's first 4 bytes give the total reply length including the 20-byte
					// header. For example, a total of 60 gives a 40-byte body. A total under 20
					// gives a negative length, which readReply rejects by throwing; the catch then
					// logs it and returns false.
					outputLength = FromBytes.toInt(hdr.baHeader, 0) - 20;
					OutputBuffer = readReply(outputLength);
					flag = (OutputBuffer != null);

					if (flag) {
						short sRC = FromBytes.toShort(OutputBuffer, 0);

						if (sRC != 0) {
							// there was an error:
							flag = false;
							// If the code pair is not one returnErrorMessage knows, sbMessage is
							// left unchanged, but false is still returned.
							returnErrorMessage(sRC, FromBytes.toShort(OutputBuffer, 2), sbMessage);
							bLog.messageB("RCServer", "checkUserPass", sbMessage.toString());
						}
					}

				}
			}

			// Only a successful reply is dumped. printReply's own result is ignored, so a
			// malformed dump does not change the return value.
			if (flag && !bBeQuiet) {
				printReply(OutputBuffer);

			}
		} catch (Exception e) {
			bLog.messageB("SignOnServer", "command", e.toString());
			flag = false;
		}

		return flag;
	}

	
	// change the user's password. If it fails - append message to the string
	// buffer
	public boolean changePassword(String userid, String oldPassword, String newPassword, StringBuffer sbMessage ) {
		boolean flag = true;
		byte[] OutputBuffer = null;
		try {
			int outputLength = -1;
			int templateLength;
			byte[] sendBuffer = new byte[10000];
			SignOnChangePass g = new SignOnChangePass(userid, oldPassword , oldPassword, newPassword);
			
			int index = 0;

			// write template
			templateLength = g.baParam.length;

			funcHdr.setCorrelationID((short) 5);
			funcHdr.setRequestID((short) 0x7005);
			funcHdr.setTemplateLength((short) templateLength);
			funcHdr.setRequestLength(templateLength);
			System.arraycopy(funcHdr.baHeader, 0, sendBuffer, index, funcHdr.baHeader.length);
			index += funcHdr.baHeader.length;

			System.arraycopy(g.baParam, 0, sendBuffer, index, g.baParam.length);
			index += templateLength;
			
			// Now SEND this buffer to server:
			flag = sendData(sendBuffer, 0, index);

			SSFunctionHdr hdr = null;

			if (flag) {
				hdr = new SSFunctionHdr();

				// now read the 20-byte function header:

				flag = JPSP.read(insSO, hdr.baHeader, 0, 20, bLog);
				if (flag) {

					outputLength = FromBytes.toInt(hdr.baHeader, 0) - 20;
					OutputBuffer = readReply(outputLength);
					flag = (OutputBuffer != null);

					if (flag) {
						short sRC = FromBytes.toShort(OutputBuffer, 0);

						if (sRC != 0) {
							// there was an error:
							flag = false;
							returnErrorMessage(sRC, FromBytes.toShort(OutputBuffer, 2), sbMessage);
							bLog.messageB("RCServer", "changePassword", sbMessage.toString());
						}
					}

				}
			}

			if (flag && !bBeQuiet) {
				printReply(OutputBuffer);

			}
		} catch (Exception e) {
			bLog.messageB("SignOnServer", "command", e.toString());
			flag = false;
		}

		return flag;
	}

	
	
	// read a reply of the given length in chunks, so the buffer only grows
	// as data actually arrives; returns null if the read fails
	private byte[] readReply(int length) throws IOException {
		// Both callers catch this IOException and return false.
		if (length < 0) {
			throw new IOException("Invalid reply length: " + length);
		}
		// Reads in pieces of at most 8192 bytes; for example, 20000 is read as 8192, 8192 and
		// 3616. A length of 0 skips the loop and returns an empty array. A failed read returns
		// null and drops the pieces already read.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			if (!JPSP.read(insSO, chunk, 0, n, bLog)) {
				return null;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	// give a error message for a correponding return code
	// primary code + secondary code name
	protected void returnErrorMessage(short primaryCode, short secondaryCode, StringBuffer message) {

		// Builds the text from a prefix chosen by the primary code plus a detail chosen by the
		// secondary code. Primary 1 takes secondaries 1 to 14, 2 takes 1 to 2, 3 takes 1 to 15,
		// and 5 takes 1 to 4; primary 4 ignores the secondary. Any other pair appends nothing.
		switch (primaryCode) {
		case 1:
			switch (secondaryCode) {
			case 1:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA1)
						.toString());
				break;
			case 2:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA2)
						.toString());
				break;
			case 3:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA3)
						.toString());
				break;
			case 4:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA4)
						.toString());
				break;
			case 5:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA5)
						.toString());
				break;
			case 6:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA6)
						.toString());
				break;
			case 7:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA7)
						.toString());
				break;
			case 8:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA8)
						.toString());
				break;
			case 9:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATA9)
						.toString());
				break;
			case 10:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATAA)
						.toString());
				break;
			case 11:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATAB)
						.toString());
				break;
			case 12:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATAC)
						.toString());
				break;
			case 13:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATAD)
						.toString());
				break;
			case 14:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_REQ_DATA).append(jtnlocale.MSG_ERR_REQ_DATAE)
						.toString());
				break;
			}
			break;
		case 2:
			switch (secondaryCode) {
			case 1:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_USER_ID).append(jtnlocale.MSG_ERR_USER_ID1)
						.toString());
				break;
			case 2:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_USER_ID).append(jtnlocale.MSG_ERR_USER_ID2)
						.toString());
				break;
			}
			break;
		case 3:
			switch (secondaryCode) {
			case 1:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD1)
						.toString());
				break;
			case 2:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD2)
						.toString());
				break;
			case 3:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD3)
						.toString());
				break;
			case 4:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD4)
						.toString());
				break;
			case 5:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD5)
						.toString());
				break;
			case 6:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD6)
						.toString());
				break;
			case 7:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD7)
						.toString());
				break;
			case 8:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD8)
						.toString());
				break;
			case 9:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORD9)
						.toString());
				break;
			case 10:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORDA)
						.toString());
				break;
			case 11:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORDB)
						.toString());
				break;
			case 12:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORDC)
						.toString());
				break;
			case 13:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORDD)
						.toString());
				break;
			case 14:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORDE)
						.toString());
				break;
			case 15:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_PASSWORD).append(jtnlocale.MSG_ERR_PASSWORDF)
						.toString());
				break;
			}
			break;
		case 4:
			message.append(jtnlocale.MSG_ERR_SECURITY);
			break;
		case 5:
			switch (secondaryCode) {
			case 1:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_EXIT).append(jtnlocale.MSG_ERR_EXIT1).toString());
				break;
			case 2:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_EXIT).append(jtnlocale.MSG_ERR_EXIT2).toString());
				break;
			case 3:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_EXIT).append(jtnlocale.MSG_ERR_EXIT3).toString());
				break;
			case 4:
				message.append(new StringBuffer().append(jtnlocale.MSG_ERR_EXIT).append(jtnlocale.MSG_ERR_EXIT4).toString());
				break;
			}
			break;
		}

	}

	/**
	 * The reply body holds a 2-byte return code and a 2-byte count, then one entry per count. For
	 * each entry, its 4-byte length and 2-byte type are skipped and printMessage parses the rest,
	 * returning where the next entry starts. Every entry is parsed as a message, whatever its
	 * type. A truncated buffer throws inside the loop, which is logged with the code and count,
	 * and false is returned.
	 */
	protected boolean printReply(byte[] output) {
		boolean flag = true;
		int index;
		short sRC = 0;
		short sNumberOfMessages = 0;
		try {
			index = 0;
			sRC = FromBytes.toShort(output, index);
			index += 2;
			sNumberOfMessages = FromBytes.toShort(output, index);
			index += 2;

			for (int i = 0; i < sNumberOfMessages; i++) {
				index += 4; // skip length
				index += 2; // skip data type
				index = printMessage(output, index);
			}
		} catch (Exception e) {
			bLog.messageB("SignOnServer", "printReply",
					new StringBuffer("Host has send the following reply:\nReturn code=").append(sRC)
							.append(", Number of messages=").append(sNumberOfMessages).toString());
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns the offset just past a message record. It skips 31 bytes of fixed fields, reads a
	 * 2-byte value, then skips 2 more bytes plus that value. For example, offset 10 with 20 at
	 * byte 41 gives 43 + 22 = 65.
	 */
	protected int getMessageLength(byte[] buffer, int offset) {
		int length = 7; // message id

		offset += length;

		length = 2; // message type
		offset += length;
		length = 2; // message severity
		offset += length;
		length = 10; // message file
		offset += length;
		length = 10; // message library
		offset += length;
		// text substitution offset
		length = FromBytes.toShort(buffer, offset);
		offset += 2;
		length += 2; // text substitution length
		offset += length;

		return offset;
	}

	/**
	 * Logs each field of one message record that starts at index, converting text fields with
	 * ToAscii, and returns the offset where the next record begins.
	 */
	protected int printMessage(byte[] output, int index) {
		byte[] b;

		b = new byte[7];
		System.arraycopy(output, index, b, 0, b.length);
		index += b.length;
		bLog.messageB("SignOnServer", "printMessage",
				new StringBuffer("Message ID=").append(new String(ToAscii.fromByteArray(b))).toString());

		b = new byte[2];
		System.arraycopy(output, index, b, 0, b.length);
		index += b.length;
		// The type is the two converted characters; any code not listed is logged as Unknown.
		String sType = new String(ToAscii.fromByteArray(b));
		if (sType.equals("01"))
			sType = "Completion";
		else if (sType.equals("02"))
			sType = "Diagnostic";
		else if (sType.equals("04"))
			sType = "Informational";
		else if (sType.equals("05"))
			sType = "Inquiry";
		else if (sType.equals("06"))
			sType = "Sender\'s copy";
		else if (sType.equals("08"))
			sType = "Request";
		else if (sType.equals("10"))
			sType = "Request with prompting";
		else if (sType.equals("14"))
			sType = "Notify";
		else if (sType.equals("15"))
			sType = "Escape";
		else if (sType.equals("21"))
			sType = "Reply, not validity checked";
		else if (sType.equals("22"))
			sType = "Reply, validity checked";
		else if (sType.equals("23"))
			sType = "Reply, message default used";
		else if (sType.equals("24"))
			sType = "Reply, system default used";
		else if (sType.equals("25"))
			sType = "Reply, from system reply list";
		else
			sType = "Unknown";
		bLog.messageB("SignOnServer", "printMessage", new StringBuffer("Message type=").append(sType).toString());

		bLog.messageB("SignOnServer", "printMessage",
				new StringBuffer("Message severity=").append(FromBytes.toShort(output, index)).toString());
		index += 2;

		b = new byte[10];
		System.arraycopy(output, index, b, 0, b.length); // message file
		index += b.length;
		bLog.messageB("SignOnServer", "printMessage",
				new StringBuffer("Message file=").append(new String(ToAscii.fromByteArray(b))).toString());
		// Reuses the 10-byte buffer; the copy overwrites all of it, so nothing is left from the
		// message file.
		System.arraycopy(output, index, b, 0, b.length); // message library
		index += b.length;
		bLog.messageB("SignOnServer", "printMessage",
				new StringBuffer("Message library=").append(new String(ToAscii.fromByteArray(b))).toString());

		int tmpIndex;
		short sTextSubOffset = FromBytes.toShort(output, index);
		index += 2;
		short sTextSubLength = FromBytes.toShort(output, index);
		index += 2;

		// The substitution offset counts from just after the 4 bytes of offset and length fields.
		// The returned index points past the text, at the next message.
		tmpIndex = index + sTextSubOffset;
		// For example, with index 40 after the two fields, offset 4 and length 30, the text is
		// bytes 44 to 73 and 74 is returned. A negative length makes the array allocation throw,
		// which printReply catches.
		b = new byte[sTextSubLength];
		System.arraycopy(output, tmpIndex, b, 0, b.length);
		bLog.messageB("SignOnServer", "printMessage",
				new StringBuffer("Message=").append(new String(ToAscii.fromByteArray(b))).toString());

		return tmpIndex + sTextSubLength;
	}

	// data length plus the 4-byte length and 2-byte data type fields
	public int getParameterLength(byte[] b, int index) {
		// For example, an int of 12 at index gives 18.
		int i = FromBytes.toInt(b, index);
		return i + 6;
	}

	// To find the output parameter
	// index values can be 0,1,2 ..
	// return -1 if parameter does not exists
	// Important -we assume, that the order of parameters given in the request
	// template
	// is going to be the same in reply template
	public int getParameterOffset(byte[] OutputBuffer, int iParamIndex) {
		// Walks the entries after the 2-byte return code and 2-byte count. The offset it returns
		// points just past the entry's 4-byte length and 2-byte type, and any exception while
		// walking gives -1.
		int length;
		int outputIndex;

		try {
			outputIndex = 0;
			// skip return code
			length = 2;
			outputIndex += length;
			length = 2; // number of output parameters
			short sNumOfParam = FromBytes.toShort(OutputBuffer, outputIndex);
			outputIndex += length;

			// An index at or beyond the count returns -1 without walking; for example, count 2 and
			// index 2.
			if (sNumOfParam <= iParamIndex)
				return -1;

			for (int iCurrParamIndex = 0; iCurrParamIndex < sNumOfParam; iCurrParamIndex++) {

				length = 4; // skip parameter length

				outputIndex += length;
				length = 2; // skip data type

				short sDataType = FromBytes.toShort(OutputBuffer, outputIndex);
				outputIndex += length;
				if (iCurrParamIndex == iParamIndex)
					return outputIndex;

				// Entries of type 0x1102 are skipped with the message-record layout of
				// getMessageLength. Every other type is skipped by the int found at the current
				// offset plus 6.
				if (sDataType == 0x1102) {
					outputIndex = getMessageLength(OutputBuffer, outputIndex);

				} else {
					outputIndex += getParameterLength(OutputBuffer, outputIndex);
				}

			}
			return -1;
		} catch (Exception e) {
			return -1;
		}

	}

	/*
	 *
	 * Return the ouput parameter
	 * 
	 */
	public byte[] getOutputParameter(byte[] OutputBuffer, int iParamIndex) {

		// Reads a 4-byte length and a 2-byte type at the offset getParameterOffset returned, and
		// copies that many bytes only when the type is 2. If the type differs or the entry is not
		// found, it returns null.
		int outputIndex = getParameterOffset(OutputBuffer, iParamIndex);
		if (outputIndex < 0) {
			return null;
		}
		// Now we are ready to read real data. Look at the beginning
		// with lenght first
		int length = FromBytes.toInt(OutputBuffer, outputIndex);
		outputIndex += 4;
		// now read data type(2 bytes)
		short iDataType = FromBytes.toShort(OutputBuffer, outputIndex);
		outputIndex += 2;
		if (iDataType != 2) { // needs to be char string

			return null;
		}
		// now read the data
		byte[] dataBuffer = new byte[length];
		System.arraycopy(OutputBuffer, outputIndex, dataBuffer, 0, length);

		return dataBuffer;
	}

	/**
	 * Sends request 0x7006 as a bare header with zero template length, then closes the client; no
	 * correlation ID is set here. A failed send returns false with no message. An exception, such
	 * as a null client before setSignOnConversation, appends MSG_ERR_END_SERVER instead.
	 */
	public boolean end(StringBuffer rc) {
		boolean flag = true;
		try {

			int iCorrelationID = 1;

			funcHdr.setRequestID((short) 0x7006);
			funcHdr.setTemplateLength((short) 0);
			funcHdr.setRequestLength(0);
			flag = sendData(funcHdr.baHeader, 0, 20);
			client.close();

		} catch (Exception e) {
			rc.append(jtnlocale.MSG_ERR_END_SERVER);
			flag = false;
		}

		return flag;
	}
	
}
