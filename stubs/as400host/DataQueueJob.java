/*
 * Part of the stand-in IBM i host (see HostStandIn): the data queue server (as-dtaq, server id 0xE007)
 * as jt400 talks to it. 0x7001 seeds, 0x7002 start server, 0x0000 exchange attributes, 0x0001 queue
 * attributes, 0x0002 read (also keyed, peek and wait), 0x0005 write. The queues are those the
 * settings define (DataQueue.<lib>.<queue>), held in memory; others are answered as not found.
 */
package as400host;

import java.io.IOException;
import java.net.Socket;

class DataQueueJob extends HostJob {

	DataQueueJob(HostStandIn host, Socket sock) throws IOException {
		super(host, sock, "[dtaq]");
	}

	void serve() throws Exception {
		while (true) {
			byte[] baReq = readRequest();
			int iID = getRequestID(baReq);
			if (iID == 0x7001) {
				exchangeSeeds(baReq);
				continue;
			} else if (iID == 0x7002) {
				if (!startServer(baReq)) return;
				continue;
			} else if (sUser == null) {
				return;
			} else if (iID == 0x0000) {
				byte[] ba = reply(baReq, 22, 0x8000, 2);
				setShort(ba, 20, 0xF000);
				send(ba);
				continue;
			}
			// the other requests name the queue: name 10 @20, library 10 @30
			String sName = host.text(baReq, 20, 10).trim();
			String sLib = host.text(baReq, 30, 10).trim();
			HostStandIn.Queue q = host.getQueue(sLib, sName);
			if (q == null) {
				host.log(sTag + " request " + Integer.toHexString(iID) + " " + sLib + "/" + sName + ": not found");
				String sMsg = "CPF9801  Object " + sName + " in library " + sLib + " not found.";
				byte[] baMsg = host.ebcdic(sMsg, sMsg.length());
				byte[] ba = reply(baReq, 28 + baMsg.length, 0x8002, 2);
				setShort(ba, 20, 0xF001);
				putCP(ba, 22, 0x5003, baMsg);
				send(ba);
			} else if (iID == 0x0001) {
				// max entry length int @22, sender info @26, type @27 (F0 FIFO, F2 keyed), key length @28,
				// force @30, description 50 @31
				byte[] ba = reply(baReq, 81, 0x8001, 61);
				setInt(ba, 22, q.iMaxLength);
				ba[26] = (byte) 0xF0;
				ba[27] = (byte) (q.iKeyLength > 0 ? 0xF2 : 0xF0);
				setShort(ba, 28, q.iKeyLength);
				ba[30] = (byte) 0xF0;
				System.arraycopy(host.ebcdic(" ", 50), 0, ba, 31, 50);
				send(ba);
			} else if (iID == 0x0002) {
				// keyed @40 (F1), search @41, wait @43, peek @47 (F1), code point 0x5002 key @48
				byte[] baKey = baReq[40] == (byte) 0xF1 ? getCP(baReq, 48, 0x5002) : null;
				String sSearch = host.text(baReq, 41, 2);
				byte[][] baaEntry = host.readQueue(q, sSearch, baKey, getInt(baReq, 43), baReq[47] == (byte) 0xF1);
				host.log(sTag + " read " + sLib + "/" + sName + (baKey == null ? "" : " key " + sSearch + " "
						+ host.text(baKey, 0, baKey.length).trim()) + (baaEntry == null ? ": empty" : ": entry"));
				if (baaEntry == null) {
					byte[] ba = reply(baReq, 22, 0x8002, 2);
					setShort(ba, 20, 0xF006);
					send(ba);
					continue;
				}
				// RC @20, sender information 36 @22 (blank: none), 0x5001 entry, 0x5002 key
				byte[] ba = reply(baReq, 58 + 6 + baaEntry[0].length + (baKey == null ? 0 : 6 + baaEntry[1].length), 0x8003, 38);
				setShort(ba, 20, 0xF000);
				System.arraycopy(host.ebcdic(" ", 36), 0, ba, 22, 36);
				int i = putCP(ba, 58, 0x5001, baaEntry[0]);
				if (baKey != null) putCP(ba, i, 0x5002, baaEntry[1]);
				send(ba);
			} else if (iID == 0x0005) {
				// keyed @40, reply wanted @41, code points from 42: 0x5001 entry, 0x5002 key
				byte[] baEntry = getCP(baReq, 42, 0x5001);
				byte[] baKey = getCP(baReq, 42, 0x5002);
				host.log(sTag + " write " + sLib + "/" + sName + " " + baEntry.length + " bytes");
				host.writeQueue(sLib, sName, q, baEntry, baKey);
				if (baReq[41] == (byte) 0xF1) {
					byte[] ba = reply(baReq, 22, 0x8002, 2);
					setShort(ba, 20, 0xF000);
					send(ba);
				}
			} else {
				host.log(sTag + " request " + Integer.toHexString(iID) + " not served");
				byte[] ba = reply(baReq, 22, 0x8002, 2);
				setShort(ba, 20, 0xF002);
				send(ba);
			}
		}
	}
}
