package com.fenrelia.JPSPClient;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.JPSP.JPSPParam;

import java.util.Vector;

public class JPSPSendRequest {
	protected Vector paramList;
	protected byte bOpCode;
	protected byte bAppID;
	protected short isLL;
	protected short isCurrentLength;

	public JPSPSendRequest(byte bOpCode, byte bAppID) {
		paramList = new Vector();
		this.bOpCode = bOpCode;
		// Starts at 4 for the header: two length bytes, app ID and op code. Each param adds its
		// own length, so one 12-byte param gives 16.
		this.isLL = 4;
		this.bAppID = bAppID;
	}

	/**
	 * Lengths are summed here, so a param must not change size after it is added. The total must
	 * fit in 16 bits, read unsigned (the proxy takes up to 0xFFFE).
	 */
	public void addParam(JPSPParam jpspp) {
		isLL += jpspp.getLength();
		paramList.addElement(jpspp);
	}

	public byte[] toBytes() {
		byte[] b = null;

		b = new byte[isLL & 0xFFFF];
		JPSP.toIntelBytes(b, 0, isLL);
		b[2] = bAppID;
		b[3] = bOpCode;

		int iCurPos = 4;
		JPSPParam curParam = null;
		// Params are written in the order they were added.
		for (int i = 0; i < paramList.size(); i++) {
			curParam = (JPSPParam) paramList.elementAt(i);
			System.arraycopy(curParam.toBytes(), 0, b, iCurPos, curParam.toBytes().length);
			iCurPos += curParam.toBytes().length;
		}

		return b;
	}
}
