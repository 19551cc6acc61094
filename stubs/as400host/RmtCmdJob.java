/*
 * Part of the stand-in IBM i host (see HostStandIn): the remote command server (as-rmtcmd, server id
 * 0xE008). 0x7001 seeds, 0x7002 start server, 0x1001 exchange attributes (36-byte answer), 0x1002
 * command, 0x1003 program call, 0x1004 end. The programs it answers: QSYS/QWCRSSTS (SSTS0200, per cent
 * of the system ASP used), QSYS/QDCRCFGS (CFGS0100 device status), QGY/QGYOLAUS and QGY/QGYGTLE (the
 * user list, AUTU0150), BNWLIB/BNWPG (product licence: always not licensed) and BNWLIB/BNWPTF (the
 * update: the unpacked files of the server folder's updates/ copied over that folder, the update's flags
 * logged). It runs no commands: a command is answered as not found.
 */
package as400host;

import com.fenrelia.fileutils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

class RmtCmdJob extends HostJob {
	static final int VRM = 0x00070500;
	static final int RECORD_AUTU0150 = 62;
	Hashtable htLists = new Hashtable();        // open list handle -> Vector of user names
	int iLastHandle = 0;

	// one program call: parameters as sent, outputs filled by the program
	byte[][] baaParam;
	int[] iaMax;
	int[] iaUsage;
	Vector vMessages = new Vector();

	RmtCmdJob(HostStandIn host, Socket sock) throws IOException {
		super(host, sock, "[rmtcmd]");
	}

	void serve() throws IOException {
		while (true) {
			byte[] baReq = readRequest();
			int iID = getRequestID(baReq);
			if (iID == 0x7001) {
				exchangeSeeds(baReq);
			} else if (iID == 0x7002) {
				if (!startServer(baReq)) return;
			} else if (sUser == null || iID == 0x1004) {
				host.log(sTag + " end, request " + Integer.toHexString(iID));
				return;
			} else if (iID == 0x1001) {
				// CCSID int @20, NLV 4 @24, version int @28, datastream level short @32
				String sNLV = host.text(baReq, 24, 4);
				byte[] ba = reply(baReq, 36, 0x8001, 16);
				setShort(ba, 20, sNLV.equals("2924") ? 0 : 0x0106);
				setInt(ba, 22, host.iCCSID);
				System.arraycopy(host.ebcdic("2924", 4), 0, ba, 26, 4);
				setInt(ba, 30, VRM);
				System.arraycopy(baReq, 32, ba, 34, 2);
				host.log(sTag + " exchange attributes client CCSID=" + getInt(baReq, 20) + " NLV=" + sNLV);
				send(ba);
			} else if (iID == 0x1002) {
				// code point 0x1101 at 21: the command text
				byte[] baCmd = getCP(baReq, 21, 0x1101);
				String sCmd = baCmd == null ? "" : host.text(baCmd, 0, baCmd.length).trim();
				String sName = sCmd.indexOf(' ') < 0 ? sCmd : sCmd.substring(0, sCmd.indexOf(' '));
				host.log(sTag + " command " + sCmd);
				vMessages.removeAllElements();
				message("CPD0030", "02", 30, "Command " + sName + " in library *LIBL not found.");
				message("CPF0006", "15", 30, "Errors occurred in command.");
				send(answer(baReq, 0x8002, 0x0400, vMessages));
			} else if (iID == 0x1003) {
				send(programCall(baReq));
			} else {
				host.log(sTag + " unknown request " + Integer.toHexString(iID));
				return;
			}
		}
	}

	// a reply with a return code and entries (messages or output parameters)
	static byte[] answer(byte[] baReq, int iReplyID, int iRC, Vector vEntries) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < vEntries.size(); i++) bos.write((byte[]) vEntries.elementAt(i), 0, ((byte[]) vEntries.elementAt(i)).length);
		byte[] ba = reply(baReq, 24 + bos.size(), iReplyID, 4);
		setShort(ba, 20, iRC);
		setShort(ba, 22, vEntries.size());
		System.arraycopy(bos.toByteArray(), 0, ba, 24, bos.size());
		return ba;
	}

	// a 0x1102 message: id 7, type 2, severity 2, file 10, library 10, lengths of data and text, text
	void message(String sID, String sType, int iSeverity, String sText) {
		byte[] baText = host.ebcdic(sText, sText.length());
		byte[] ba = new byte[41 + baText.length];
		setInt(ba, 0, ba.length);
		setShort(ba, 4, 0x1102);
		System.arraycopy(host.ebcdic(sID, 7), 0, ba, 6, 7);
		System.arraycopy(host.ebcdic(sType, 2), 0, ba, 13, 2);
		setShort(ba, 15, iSeverity);
		System.arraycopy(host.ebcdic("QCPFMSG", 10), 0, ba, 17, 10);
		System.arraycopy(host.ebcdic("QSYS", 10), 0, ba, 27, 10);
		setShort(ba, 39, baText.length);
		System.arraycopy(baText, 0, ba, 41, baText.length);
		vMessages.addElement(ba);
	}

	/**
	 * Template at 20: program 10, library 10, message option 1, parameter count 2; then per parameter
	 * LL(4) CP 0x1103 max length(4) usage(2) data (1 input, 2 output, 3 both). The answer holds the
	 * output and in/out parameters in order, each of its max length, or the messages of a failure.
	 */
	byte[] programCall(byte[] baReq) {
		String sPgm = host.text(baReq, 20, 10).trim();
		String sLib = host.text(baReq, 30, 10).trim();
		int iCount = getShort(baReq, 41);
		baaParam = new byte[iCount][];
		iaMax = new int[iCount];
		iaUsage = new int[iCount];
		int iOffset = 43;
		for (int i = 0; i < iCount; i++) {
			int iLength = getInt(baReq, iOffset);
			iaMax[i] = getInt(baReq, iOffset + 6);
			iaUsage[i] = getShort(baReq, iOffset + 10);
			// the program sees each parameter at its max length
			baaParam[i] = new byte[Math.max(iaMax[i], iLength - 12)];
			System.arraycopy(baReq, iOffset + 12, baaParam[i], 0, iLength - 12);
			iOffset += iLength;
		}
		vMessages.removeAllElements();
		int iRC = call(sLib, sPgm);
		host.log(sTag + " call " + sLib + "/" + sPgm + " params=" + iCount + " rc=" + Integer.toHexString(iRC));
		if (iRC != 0) return answer(baReq, 0x8003, iRC, vMessages);
		Vector vOutputs = new Vector();
		for (int i = 0; i < iCount; i++) {
			if (iaUsage[i] == 1) continue;
			byte[] ba = new byte[12 + iaMax[i]];
			setInt(ba, 0, ba.length);
			setShort(ba, 4, 0x1103);
			setInt(ba, 6, iaMax[i]);
			setShort(ba, 10, iaUsage[i]);
			System.arraycopy(baaParam[i], 0, ba, 12, iaMax[i]);
			vOutputs.addElement(ba);
		}
		return answer(baReq, 0x8003, 0, vOutputs);
	}

	String param(int i) {
		return host.text(baaParam[i], 0, baaParam[i].length).trim();
	}

	// runs one program on the parameters; returns 0 or the failure return code with messages
	int call(String sLib, String sPgm) {
		String sName = sLib + "/" + sPgm;
		if (sName.equals("QSYS/QWCRSSTS") && baaParam.length == 5 && param(2).equals("SSTS0200")) {
			byte[] baRcv = baaParam[0];
			setInt(baRcv, 0, 68);
			setInt(baRcv, 4, Math.min(68, baRcv.length));
			System.arraycopy(host.ebcdic(host.sSystemName, 8), 0, baRcv, 16, 8);
			setInt(baRcv, 52, (int) Math.round(Double.parseDouble(host.pSettings.getProperty("SystemASPUsed", "0")) * 10000));
			return 0;
		}
		if (sName.equals("QSYS/QDCRCFGS") && baaParam.length == 6 && param(2).equals("CFGS0100")) {
			String sStatus = host.getSetting("Device." + param(4));
			if (sStatus == null) {
				message("CPF9801", "15", 40, "Object " + param(4) + " in library QSYS not found.");
				return 0x0501;
			}
			setInt(baaParam[0], 0, 12);
			setInt(baaParam[0], 4, 12);
			setInt(baaParam[0], 8, Integer.parseInt(sStatus.trim()));
			return 0;
		}
		if (sName.equals("QGY/QGYOLAUS") && baaParam.length == 8 && param(4).equals("AUTU0150")) {
			htLists.put(Integer.valueOf(++iLastHandle), host.getUsers());
			listEntries(iLastHandle, 0, 2, getInt(baaParam[3], 0), 1);
			return 0;
		}
		if (sName.equals("QGY/QGYGTLE") && baaParam.length == 7) {
			if (htLists.get(Integer.valueOf(getInt(baaParam[2], 0))) == null) {
				message("GUI0006", "15", 40, "Request handle not valid.");
				return 0x0501;
			}
			listEntries(getInt(baaParam[2], 0), 0, 3, getInt(baaParam[4], 0), getInt(baaParam[5], 0));
			return 0;
		}
		if (sName.equals("BNWLIB/BNWPG") && baaParam.length == 3) {
			// the product licence program: a licence server stand-in always refuses
			System.arraycopy(host.ebcdic("00", 2), 0, baaParam[0], 0, Math.min(2, baaParam[0].length));
			byte[] baGroup = host.ebcdic(host.pSettings.getProperty("ProcessorGroup", ""), 3);
			System.arraycopy(baGroup, 0, baaParam[1], 0, Math.min(3, baaParam[1].length));
			byte[] baSerial = host.ebcdic(host.pSettings.getProperty("SerialNumber", ""), 8);
			System.arraycopy(baSerial, 0, baaParam[2], 0, Math.min(8, baaParam[2].length));
			return 0;
		}
		if (sName.equals("BNWLIB/BNWPTF")) {
			// the first parameter is the server's folder after its length in 3 digits, the flags follow
			for (int i = 0; i < baaParam.length; i++) host.log(sTag + " BNWPTF " + param(i));
			String sFolder = param(0).substring(3, 3 + Integer.parseInt(param(0).substring(0, 3)));
			if (new File(sFolder, "updates").isDirectory()) {
				FileUtils.CopyFiles(sFolder + File.separator + "updates", sFolder);
				host.log(sTag + " BNWPTF copied " + sFolder + File.separator + "updates to " + sFolder);
			}
			return 0;
		}
		message("CPF9811", "15", 40, "Program " + sPgm + " in library " + sLib + " not found.");
		return 0x0500;
	}

	/**
	 * Fills the AUTU0150 receiver (parameter iReceiver) from record iStart (1-based) of an open list,
	 * at most iMax records of 62 bytes (user name 10, then blanks), and the
	 * list information (parameter iInfo): total, returned, handle, record length, complete, status.
	 */
	void listEntries(int iHandle, int iReceiver, int iInfo, int iMax, int iStart) {
		Vector vUsers = (Vector) htLists.get(Integer.valueOf(iHandle));
		byte[] baRcv = baaParam[iReceiver];
		int iFirst = Math.max(iStart, 1) - 1;
		int iCount = Math.max(0, Math.min(Math.min(iMax, baRcv.length / RECORD_AUTU0150), vUsers.size() - iFirst));
		for (int i = 0; i < iCount; i++) {
			byte[] baRecord = host.ebcdic((String) vUsers.elementAt(iFirst + i), RECORD_AUTU0150);
			System.arraycopy(baRecord, 0, baRcv, i * RECORD_AUTU0150, RECORD_AUTU0150);
		}
		byte[] baInfo = baaParam[iInfo];
		setInt(baInfo, 0, vUsers.size());
		setInt(baInfo, 4, iCount);
		setInt(baInfo, 8, iHandle);
		setInt(baInfo, 12, RECORD_AUTU0150);
		System.arraycopy(host.ebcdic("C", 1), 0, baInfo, 16, 1);
		System.arraycopy(host.ebcdic("2", 1), 0, baInfo, 30, 1);
		setInt(baInfo, 32, iCount * RECORD_AUTU0150);
		setInt(baInfo, 36, iFirst + 1);
		host.log(sTag + " list start=" + iFirst + " returned=" + iCount + " of " + vUsers.size());
	}
}
