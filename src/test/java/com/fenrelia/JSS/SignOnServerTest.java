package com.fenrelia.JSS;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.blog.BLog;
import com.fenrelia.jtn5250.jtnlocales.JTNLocales;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

public class SignOnServerTest {

	// A host that refuses the attribute exchange with request data error 4 (RC 0x00010004, then the
	// version, level and seed code points): the text names reason 4.
	@Test
	public void attributeErrorTextNamesTheSecondaryCode() {
		SignOnServer so = new SignOnServer(new BLog(false), "127.0.0.1", (short) 3000, "admin", "S1", "127.0.0.1",
				"USER1", "PASS1", new JTNLocales(), false, true);
		byte[] baReply = new byte[56];
		baReply[3] = 56;
		baReply[7] = (byte) 0x09;
		baReply[18] = (byte) 0xF0;
		baReply[19] = 0x03;
		baReply[21] = 0x01;
		baReply[23] = 0x04;
		baReply[27] = 10;
		baReply[28] = 0x11;
		baReply[29] = 0x01;
		so.insSO = new ByteArrayInputStream(baReply);
		so.outsSO = new ByteArrayOutputStream();
		StringBuffer sb = new StringBuffer();
		assertFalse(so.exchangeAttributes(sb));
		assertEquals(JTNLocales.MSG_ERR_REQ_DATA + JTNLocales.MSG_ERR_REQ_DATA4, sb.toString());
	}
}
