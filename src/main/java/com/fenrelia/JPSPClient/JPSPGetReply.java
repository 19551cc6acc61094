/*
 * Reads the param section of one reply, after its header has been read, turning each
 * length-prefixed record into a typed JPSPParam queued in paramList. The header's remaining length
 * bounds how many bytes are read. Callers then take params in arrival order with getNext and read
 * the completion code with getCC.
 */
package com.fenrelia.JPSPClient;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.JPSP.JPSPParam;
import com.fenrelia.JPSP.JPSPParamDirName;
import com.fenrelia.JPSP.JPSPParamFileExists;
import com.fenrelia.JPSP.JPSPParamFileName;
import com.fenrelia.JPSP.JPSPParamGroupPath;
import com.fenrelia.JPSP.JPSPParamProfileName;
import com.fenrelia.JPSP.JPSPParamProfileText;
import com.fenrelia.JPSP.JPSPParamSessionName;
import com.fenrelia.JPSP.JPSPParamThreadName;
import com.fenrelia.JPSP.JPSPParamUsersPath;
import com.fenrelia.blog.BLog;

import java.io.InputStream;
import java.util.Vector;

public class JPSPGetReply {
	protected JPSPHeaderResponse repHdr;
	protected Vector paramList;

	public JPSPGetReply(JPSPHeaderResponse repHdr) {
		this.repHdr = repHdr;
		paramList = new Vector();
	}

	public boolean retrieveData(InputStream baiRes, BLog blog) {
		byte[] baData = null;
		boolean bContinue = true; 
		byte[] baLL = new byte[3]; 

		short isLength = 0;

		// isL starts at the param byte count from the header and drops by each record's full
		// length, prefix included. Example: with LL 20 and records of 9 and 11 bytes, isL goes 20,
		// then 11, then 0, and the loop stops.
		for (short isL = repHdr.getLL(); (bContinue && (isL != 0)); isL -= isLength) {
			//read ll: two bytes length, one byte param type
			bContinue = JPSP.read(baiRes, baLL, 0, 3, blog);
			if (bContinue) {
				// The two-byte length counts the three prefix bytes, so the record's data is
				// isLength - 3 bytes.
				isLength = JPSP.fromIntelBytes(baLL, 0);
				int iOpCode = baLL[2]; 

				// A record of exactly 3 bytes has no data and adds no param, but still counts
				// against isL.
				if (isLength > 3) {
					baData = new byte[isLength - 3];

					bContinue = JPSP.read(baiRes, baData, 0, (isLength - 3), blog);
					if (bContinue) {
					switch (iOpCode) {
					case 2:
						paramList.addElement(new JPSPParamProfileName(baData));
						break;
					case 3:
						paramList.addElement(new JPSPParamProfileText(baData));
						break;
					case 6:
						paramList.addElement(new JPSPParamSessionName(baData));
						break;
					case 7:
						paramList.addElement(new JPSPParamGroupPath(baData));
						break;
					case 8:
						paramList.addElement(new JPSPParamUsersPath(baData));
						break;
					case 11:
						paramList.addElement(new JPSPParamFileExists(baData));
						break;
					case 14:
						paramList.addElement(new JPSPParamDirName(baData));
						break;
					case 15:
						paramList.addElement(new JPSPParamFileName(baData));
						break;
					case 17:
						paramList.addElement(new JPSPParamThreadName(baData));
						break;
					// An unknown param type stops the loop, so the rest of the reply stays unread
					// in the stream.
					default:
						blog.messageB("JPSPGetReply", "retrieveData: Unknown param",
									  JPSP.resMsg.getString("IDS_JPSP_GET_REPLY_FAILED"));
						bContinue = false;
						break;
					}
					}
				}
			} else {
				blog.messageB("JPSPGetReply", "retrieveData", JPSP.resMsg.getString("IDS_JPSP_GET_REPLY_FAILED"));
			}
		}

		// false means a read failed or a type was unknown. Params parsed before that stay in the
		// list.
		return bContinue;
	}

	public int getParamCount() {
		int iCount = 0;
		if (paramList != null)
			iCount = paramList.size();

		return iCount;
	}

	/**
	 * Removes the head of the queue, so each param is returned once; null once the queue is empty.
	 */
	public JPSPParam getNext() {
		JPSPParam jpspp = null;
		if ((paramList != null) && (paramList.size() > 0)) {
			jpspp = (JPSPParam)(paramList.firstElement());
			paramList.removeElementAt(0);
		}

		return jpspp;
	}

	public byte getCC() {
		// -1 when the reply has no header.
		return (repHdr != null ? repHdr.getComplCode() : -1);
	}
}
