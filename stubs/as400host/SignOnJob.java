/*
 * Part of the stand-in IBM i host (see HostStandIn): the sign-on server (as-signon, server id 0xE009).
 * 0x7003 exchange attributes (56-byte answer: version, level, host seed), 0x7004 sign-on check,
 * 0x7005 change password (clear text only), 0x7006 end. Return codes as the host's: 0 OK,
 * 0x00020001 unknown user, 0x00020002 disabled, 0x0003000B wrong password, 0x0003000C wrong and
 * disabled on the next failure, 0x0003000D expired.
 */
package as400host;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

class SignOnJob extends HostJob {
	static final int VRM = 0x00070500;

	SignOnJob(HostStandIn host, Socket sock) throws IOException {
		super(host, sock, "[signon]");
	}

	void serve() throws IOException {
		while (true) {
			byte[] baReq = readRequest();
			int iID = getRequestID(baReq);
			if (iID == 0x7003) {
				// code points from 20: 0x1101 version, 0x1102 datastream level, 0x1103 client seed
				byte[] baSeed = getCP(baReq, 20, 0x1103);
				if (baSeed != null && baSeed.length == 8) baClientSeed = baSeed;
				byte[] baLevel = getCP(baReq, 20, 0x1102);
				new SecureRandom().nextBytes(baServerSeed);
				byte[] ba = reply(baReq, 56, 0xF003, 0);
				int i = putCP(ba, 24, 0x1101, new byte[4]);
				setInt(ba, 30, VRM);
				i = putCP(ba, i, 0x1102, baLevel != null && baLevel.length == 2 ? baLevel : new byte[2]);
				putCP(ba, i, 0x1103, baServerSeed);
				host.log(sTag + " exchange attributes");
				send(ba);
			} else if (iID == 0x7004) {
				// byte 20 password type, code points from 21: 0x1104 user, 0x1105 password
				byte[] baUser = getCP(baReq, 21, 0x1104);
				String sName = baUser == null ? "" : host.text(baUser, 0, baUser.length).trim().toUpperCase();
				int iRC = host.signOn(sName, baReq[20], getCP(baReq, 21, 0x1105), baClientSeed, baServerSeed);
				host.log(sTag + " user=" + sName + " passwordType=" + baReq[20] + " rc=" + Integer.toHexString(iRC));
				byte[] ba = reply(baReq, iRC == 0 ? 34 : 24, 0xF004, 4);
				setInt(ba, 20, iRC);
				if (iRC == 0) {
					// the host CCSID
					putCP(ba, 24, 0x1114, new byte[4]);
					setInt(ba, 30, host.iCCSID);
				}
				send(ba);
			} else if (iID == 0x7005) {
				// 0x1104 user, 0x1105 current password, 0x110C old password, 0x110D new password
				byte[] baUser = getCP(baReq, 21, 0x1104);
				byte[] baOld = getCP(baReq, 21, 0x110C);
				byte[] baNew = getCP(baReq, 21, 0x110D);
				int iRC = 0x00010004;
				if (baReq[20] == 0 && baUser != null && baOld != null && baNew != null) {
					iRC = host.changePassword(host.text(baUser, 0, baUser.length), getCP(baReq, 21, 0x1105),
							host.text(baOld, 0, baOld.length).trim(), host.text(baNew, 0, baNew.length).trim());
				}
				host.log(sTag + " change password rc=" + Integer.toHexString(iRC));
				byte[] ba = reply(baReq, 24, 0xF005, 4);
				setInt(ba, 20, iRC);
				send(ba);
			} else {
				host.log(sTag + " end, request " + Integer.toHexString(iID));
				return;
			}
		}
	}
}
