/*
 * Reads a reply's four-byte header: a length in bytes 0–1, the opcode in byte 2 and the completion
 * code in byte 3.
 */
package com.fenrelia.JPSPClient;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.blog.BLog;

import java.io.IOException;
import java.io.InputStream;

public class JPSPHeaderResponse extends Throwable {
	protected byte[] baHeader;
	protected short isCurrentLength = 0;

	public JPSPHeaderResponse(InputStream is, BLog blog) 
		throws IOException {

		baHeader = new byte[4];
		if (JPSP.read(is, baHeader, blog)) {
			// The stored length excludes the header, so a total of 24 leaves 20 param bytes. If
			// the read fails it stays 0 and no params are read.
			isCurrentLength = (short) (JPSP.fromIntelBytes(baHeader, 0) - 4);
		}
	}
	public byte getOpCode() {
		byte bOpCode = -1;

		if (baHeader.length == 4) {
			bOpCode = baHeader[2];
		}

		return bOpCode;
	}
	public short getLL() {
		return isCurrentLength;
	}
	public byte getComplCode() {
		byte bCC = -1;

		if (baHeader.length == 4) {
			bCC = baHeader[3];
		}

		return bCC;
	}
}
