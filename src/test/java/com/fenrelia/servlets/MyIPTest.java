package com.fenrelia.servlets;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

public class MyIPTest {

	// a client asks the server for the address it is seen from: plain text "<ip>:"
	@Test
	public void myIPAnswersTheClientAddress() throws Exception {
		new ConfigHome(new File(".")).text("Servers.Jtn", "HTTP.Port=8086\n");
		MyIP servlet = new MyIP();
		servlet.init(null);
		String sRequest = "GET /servlet/MyIP HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n";
		String sResponse = ServletDriver.run(servlet, sRequest, null, "10.1.2.3");
		assertTrue(sResponse.startsWith("HTTP/1.0 200 OK\r\n"), sResponse);
		assertTrue(sResponse.endsWith("\r\n\r\n10.1.2.3:" + System.lineSeparator()), sResponse);
		new File("Servers.Jtn").delete();
	}
}
