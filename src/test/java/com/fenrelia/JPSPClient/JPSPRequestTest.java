/*
 * Checks the JPSP request path end to end: a JPSPSendRequest with a profile name and a profile
 * text is serialized, written to a loopback socket and parsed back by JPSPHeaderResponse and
 * JPSPGetReply. It also checks that lengths of 32 KB or more read back as unsigned 16-bit values.
 * A last test checks that a JPSP.read blocked on one stream does not hold up a read on another.
 */
package com.fenrelia.JPSPClient;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.JPSP.JPSP;
import com.fenrelia.JPSP.JPSPParam;
import com.fenrelia.JPSP.JPSPParamProfileName;
import com.fenrelia.JPSP.JPSPParamProfileText;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

public class JPSPRequestTest {

	@Test
	public void requestReadsBackOverLoopback() throws Exception {
		JPSPSendRequest req = new JPSPSendRequest(JPSP.OPCODE_SAVE_PROFILE, JPSP.JDTF_APPID);
		req.addParam(new JPSPParamProfileName("Users/alice/p1"));
		req.addParam(new JPSPParamProfileText("a=1".getBytes()));
		byte[] ba = req.toBytes();
		// Each parameter adds 3 bytes to its data: 14 + 3 = 17 for the name and 3 + 3 = 6 for the
		// text, plus the 4-byte header.
		assertEquals(4 + 17 + 6, ba.length);
		// The first length field counts the whole request, header included.
		assertEquals(ba.length, JPSP.fromIntelBytes(ba, 0));

		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			 Socket out = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
			 Socket in = ss.accept()) {
			OutputStream os = out.getOutputStream();
			os.write(ba);
			os.flush();
			InputStream is = in.getInputStream();

			// the reply header has the same layout: length, then two bytes
			JPSPHeaderResponse hdr = new JPSPHeaderResponse(is, null);
			// getLL gives the length without the 4 header bytes, so 23 for the 27 sent.
			assertEquals(ba.length - 4, hdr.getLL());
			// Read as a reply, the request's app id falls in the op-code slot and its op code
			// falls in the completion-code slot.
			assertEquals(JPSP.JDTF_APPID, hdr.getOpCode());
			assertEquals(JPSP.OPCODE_SAVE_PROFILE, hdr.getComplCode());

			JPSPGetReply rep = new JPSPGetReply(hdr);
			assertTrue(rep.retrieveData(is, null));
			assertEquals(2, rep.getParamCount());
			JPSPParam p = rep.getNext();
			assertEquals(JPSP.PARCODE_PROFILE_NAME, p.getParCode());
			assertEquals("Users/alice/p1", JPSP.toString(p.toBytes()));
			p = rep.getNext();
			assertEquals(JPSP.PARCODE_PROFILE_TEXT, p.getParCode());
			assertEquals("a=1", JPSP.toString(p.toBytes()));
		}
	}

	// a profile text of 32 KB or more: the 16-bit lengths are sent unsigned
	@Test
	public void largeProfileMakesOneRequest() throws Exception {
		JPSPSendRequest req = new JPSPSendRequest(JPSP.OPCODE_SAVE_PROFILE, JPSP.JDTF_APPID);
		req.addParam(new JPSPParamProfileName("Users/alice/p1"));
		req.addParam(new JPSPParamProfileText(new byte[40000]));
		byte[] ba = req.toBytes();
		// Both 40003 and the total of 40024 exceed 32767, so they are masked with 0xFFFF to read
		// them unsigned.
		assertEquals(4 + 17 + 40003, ba.length);
		assertEquals(ba.length, JPSP.fromIntelBytes(ba, 0) & 0xFFFF);
		// Offset 21 is the text parameter's length field, after the 4-byte header and the 17-byte
		// name parameter.
		assertEquals(40003, JPSP.fromIntelBytes(ba, 21) & 0xFFFF);
	}

	// a read waiting on one stream does not hold up a read on another
	@Test
	public void readsOnTwoStreamsDoNotWaitForEachOther() throws Exception {
		PipedOutputStream pos = new PipedOutputStream();
		PipedInputStream idle = new PipedInputStream(pos);
		// This thread blocks in JPSP.read, because the pipe gets no byte until the finally block
		// writes one.
		Thread t = new Thread(() -> JPSP.read(idle, new byte[1], 0, 1, null));
		t.start();
		Thread.sleep(200);
		try {
			// The second stream already holds its 2 bytes, so this read fails the timeout only if
			// it waits behind the blocked one.
			assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> assertTrue(JPSP.read(new ByteArrayInputStream(new byte[2]), new byte[2], 0, 2, null)));
		} finally {
			// The one byte lets the blocked read return, so join can finish.
			pos.write(0);
			t.join();
		}
	}
}
