package com.fenrelia.servlets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;

import sun.servlet.ServletConnection;
import sun.servlet.http.HttpRequest;
import sun.servlet.http.HttpResponse;

/**
 * Test helper: runs one raw HTTP request through a servlet the way JTNHandleConnection does
 * (init, next, service, finish) over an in-memory connection and gives back the raw response.
 */
public class ServletDriver implements ServletConnection {

	private final InputStream in;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final String sRemoteAddr;

	private ServletDriver(String sRequest, String sRemoteAddr) throws IOException {
		in = new ByteArrayInputStream(sRequest.getBytes("ISO-8859-1"));
		this.sRemoteAddr = sRemoteAddr == null ? "127.0.0.1" : sRemoteAddr;
	}

	/**
	 * Sends sRequest (request line, headers, empty line, body) to the servlet, with the request
	 * attributes of htAttributes (null: none), from sRemoteAddr (null: 127.0.0.1).
	 */
	public static String run(HttpServlet servlet, String sRequest, Hashtable htAttributes, String sRemoteAddr)
			throws Exception {
		ServletDriver con = new ServletDriver(sRequest, sRemoteAddr);
		HttpRequest req = new HttpRequest();
		HttpResponse res = new HttpResponse();
		req.init(con);
		res.init(con);
		if (!req.next()) {
			throw new IOException("bad request: " + sRequest);
		}
		res.next();
		res.setProtocol("HTTP/1.0");
		if (htAttributes != null) {
			req.addAttributeDictionary(htAttributes);
		}
		servlet.service(req, res);
		res.finish();
		return con.out.toString("ISO-8859-1");
	}

	/**
	 * GET with the fields (name, value, name, value, ...) as query string, POST with them as form body.
	 */
	public static String run(HttpServlet servlet, String sMethod, String sPath, Hashtable htAttributes,
			String... asFields) throws Exception {
		return run(servlet, request(sMethod, sPath, asFields), htAttributes, null);
	}

	/** The request: GET with the fields (name, value, ...) as query string, POST with them as form body */
	public static String request(String sMethod, String sPath, String... asFields) throws Exception {
		StringBuffer sbParams = new StringBuffer();
		for (int i = 0; i + 1 < asFields.length; i += 2) {
			sbParams.append(i == 0 ? "" : "&").append(URLEncoder.encode(asFields[i], "ISO-8859-1"))
					.append('=').append(URLEncoder.encode(asFields[i + 1], "ISO-8859-1"));
		}
		if ("POST".equals(sMethod)) {
			return "POST " + sPath + " HTTP/1.0\r\nHost: 127.0.0.1\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\n"
					+ "Content-Length: " + sbParams.length() + "\r\n\r\n" + sbParams;
		}
		return sMethod + " " + sPath + (sbParams.length() == 0 ? "" : "?" + sbParams)
				+ " HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n";
	}

	public String getServerName() {
		return "localhost";
	}

	public int getServerPort() {
		return 80;
	}

	public String getRemoteHost() {
		return sRemoteAddr;
	}

	public String getRemoteAddr() {
		return sRemoteAddr;
	}

	public String getRealPath(String sPath) {
		return sPath;
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}
}
