/*
 * Starts the whole server in a child JVM. Each test then restarts it, once through the monitor
 * page and once through the service command port. Both wait until each log shows its start banner
 * twice and both ports listen again, confirm the process is still alive, then stop it and expect
 * exit code 0. The service test writes the service settings into the home before start(),
 * including the reply port this test listens on.
 */
package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.servlets.ConfigHome;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

// Restart and stop of the whole server, from the monitor page and from the service channel (bnwservice stand-in).
public class ServerControlTest {
	/**
	 * The requested action number is appended to this query.
	 */
	static final String MONITOR = "/servlet/servermonitor?hdnID=1&Sort=10&filterBy0=All&filterBy1=All&filterBy2=All"
			+ "&filterBy4=All&filterBy5=*&filterBy6=All&txtAction=";

	@Test
	public void monitorRestartRebuildsServersAndStopExits() throws Exception {
		ServerRunner server = new ServerRunner(false);
		try {
			server.start();
			assertTrue(server.get(MONITOR + "4").contains("The server is restarting."));
			waitForRestart(server);
			// With a zero timeout, -1 means the restart kept the same process running.
			assertEquals(-1, server.waitForExit(0));
			assertTrue(server.get(MONITOR + "5").contains("The server has stopped."));
			// The console log is the failure message if the exit code is wrong or the process has
			// not ended after 20 s.
			assertEquals(0, server.waitForExit(20000), server.read("console.txt"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void serviceChannelAnswersRestartsAndStops() throws Exception {
		ServerRunner server = new ServerRunner(false);
		// The reply socket binds a free loopback port, and that port is written into the service
		// settings as PortRpl so the server connects back to it.
		try (ServerSocket replies = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			int iPortCmd = ServerRunner.freePort();
			new ConfigHome(server.home).text(RunServers.SERVICE_JTN_FILE, "ServiceMan.AsService=1\n"
					+ "ServiceMan.LogLevel=0\nServiceMan.PortRpl=" + replies.getLocalPort() + "\nServiceMan.PortCmd=" + iPortCmd + "\n");
			// accept() in command() gives up after 20 s instead of waiting forever for a reply.
			replies.setSoTimeout(20000);
			server.start();
			assertEquals("WEB Service Control HELLO", command(iPortCmd, "HELLO", replies));
			assertEquals("WEB Service Control BYE", command(iPortCmd, "RESTART", replies));
			waitForRestart(server);
			assertEquals(-1, server.waitForExit(0));
			assertEquals("WEB Service Control BYE", command(iPortCmd, "STOP", replies));
			assertEquals(0, server.waitForExit(20000), server.read("console.txt"));
		} finally {
			server.stop();
		}
	}

	// one command line to the command port (the service thread opens it after the servers start), the reply
	// line that comes back on the reply port
	static String command(int iPortCmd, String sCommand, ServerSocket replies) throws Exception {
		Socket s = null;
		// Up to 101 attempts 100 ms apart (about 10 s), because the command port only opens once
		// the servers are up.
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket(InetAddress.getLoopbackAddress(), iPortCmd);
			} catch (java.net.ConnectException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// Closing the stream closes the socket, which ends the command connection after one line.
		try (OutputStream os = s.getOutputStream()) {
			os.write((sCommand + "\n").getBytes("ISO-8859-1"));
		}
		// The reply comes on a separate connection that the server opens to the reply port.
		try (Socket r = replies.accept()) {
			return new BufferedReader(new InputStreamReader(r.getInputStream(), "ISO-8859-1")).readLine();
		}
	}

	// the proxy and then the HTTP server log their start banner a second time, and both ports listen
	static void waitForRestart(ServerRunner server) throws Exception {
		// With limit -1, two banners split the text into 3 pieces; this waits up to 200 × 100 ms =
		// 20 s for the HTTP log.
		for (int i = 0; i < 200 && server.read("httplog.html").split("Non-secure port:", -1).length < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, server.read("proxylog.html").split("Non-secure port:", -1).length, server.read("console.txt"));
		assertEquals(3, server.read("httplog.html").split("Non-secure port:", -1).length, server.read("console.txt"));
		// Each connect succeeds only if that port is listening again after the restart.
		new Socket("127.0.0.1", server.proxyPort).close();
		new Socket("127.0.0.1", server.httpPort).close();
	}
}
