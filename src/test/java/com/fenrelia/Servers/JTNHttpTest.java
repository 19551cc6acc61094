/*
 * Starts the whole server once for the class through ServerRunner, after placing page.htm in its
 * home with a fixed GMT modification time. Each test sends raw HTTP/1.0 text through get on a
 * fresh socket. The tests check a static file's headers, refusal of a path that leaves the home,
 * If-Modified-Since handling alone and from parallel threads, and servlet parameters taken from
 * the query and from the form body.
 */
package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrelia.servlets.ConfigHome;

import java.io.File;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The HTTP server of the whole server started by RunServers, from a copy of the server home.
public class JTNHttpTest {
	static ServerRunner server;
	static final String PAGE_DATE = "Wed, 1 Jan 2020 22:13:20 GMT";

	@BeforeAll
	public static void start() throws Exception {
		server = new ServerRunner(true);
		ConfigHome home = new ConfigHome(server.home);
		home.text("page.htm", "<html>page</html>");
		File page = home.file("page.htm");
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// clear drops the current fields, milliseconds included, so the time is exact to the
		// second, and month 0 is January.
		gc.clear();
		gc.set(2020, 0, 1, 22, 13, 20);
		// The time is set before the start so that the server reads it.
		page.setLastModified(gc.getTimeInMillis());
		server.start();
	}

	@AfterAll
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void staticFileHasTypeAndDate() throws Exception {
		String sReply = get("GET /page.htm HTTP/1.0\r\n\r\n");
		assertTrue(sReply.startsWith("HTTP/1.0 200"), sReply);
		assertTrue(sReply.contains("Content-Type: text/html\r\n"), sReply);
		assertTrue(sReply.contains("Last-Modified: " + PAGE_DATE + "\r\n"), sReply);
		assertTrue(sReply.endsWith("\r\n\r\n<html>page</html>"), sReply);
	}

	@Test
	public void parentPathIsRefused() throws Exception {
		assertTrue(get("GET /../Servers.Jtn HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404"));
		assertTrue(get("GET /nofile.htm HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404"));
	}

	@Test
	public void unchangedFileIsNotSentAgain() throws Exception {
		assertTrue(get("GET /page.htm HTTP/1.0\r\nIf-Modified-Since: " + PAGE_DATE + "\r\n\r\n").startsWith("HTTP/1.0 304"));
		// A date twelve hours before the file's time must return the full page.
		assertTrue(get("GET /page.htm HTTP/1.0\r\nIf-Modified-Since: Wed, 1 Jan 2020 10:13:20 GMT\r\n\r\n")
				.startsWith("HTTP/1.0 200"));
	}

	// a date the formatter cannot read is no condition, and conditional requests at once do not disturb each other
	@Test
	public void conditionalRequestsNeverFail() throws Exception {
		assertTrue(get("GET /page.htm HTTP/1.0\r\nIf-Modified-Since: Wednesday, 01-Jan-20 22:13:20 GMT\r\n\r\n")
				.startsWith("HTTP/1.0 200"));
		// The one-element array lets the anonymous threads record a failure, and a later failure
		// overwrites an earlier one.
		final String[] asBad = new String[1];
		Thread[] at = new Thread[8];
		for (int i = 0; i < at.length; i++) {
			at[i] = new Thread() {
				public void run() {
					try {
						// Eight threads each send 40 requests, 320 in all, which must all get 304.
						for (int j = 0; j < 40; j++) {
							String sReply = get("GET /page.htm HTTP/1.0\r\nIf-Modified-Since: " + PAGE_DATE + "\r\n\r\n");
							if (!sReply.startsWith("HTTP/1.0 304"))
								asBad[0] = sReply;
						}
					} catch (Exception e) {
						asBad[0] = e.toString();
					}
				}
			};
			at[i].start();
		}
		for (int i = 0; i < at.length; i++)
			at[i].join();
		// null means that every reply was 304 and that no thread caught an exception.
		assertNull(asBad[0]);
	}

	// the alias of servlets.jtn runs its servlet with the parameters of the query and of the form body
	@Test
	public void servletRunsWithGetAndPostParameters() throws Exception {
		// %7C decodes to |, so the page echoes g|1 back as its ID.
		assertTrue(get("GET /servlet/certmanager?txtAction=10&hdnID=g%7C1 HTTP/1.0\r\n\r\n").contains("var nID = \"g|1\";"));
		String sBody = "txtAction=10&hdnID=p%7C2";
		assertTrue(get("POST /servlet/certmanager HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
				+ "Content-Length: " + sBody.length() + "\r\n\r\n" + sBody).contains("var nID = \"p|2\";"));
		// An unknown servlet name gives 500, not 404.
		assertTrue(get("GET /servlet/nosuch HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 500"));
	}

	static String get(String sRequest) throws Exception {
		// Every call opens its own connection, and try-with-resources closes it after the reply
		// has been read.
		try (Socket s = new Socket("127.0.0.1", server.httpPort)) {
			return ConfigHome.send(s, sRequest);
		}
	}
}
