/*
 * Stand-in for sun.servlet.http.HttpRequest of the old servlet runner, which no registry serves.
 * Reads one HTTP/1.0 or 1.1 request after another from a ServletConnection (next()) and hands it to
 * the servlets as an HttpServletRequest: parameters of the query string and of an url-encoded form body
 * decoded as ISO-8859-1, any other body left for the servlet and bounded by Content-Length.
 */
package sun.servlet.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import sun.servlet.ServletConnection;

public class HttpRequest implements HttpServletRequest {

	private static final String FORM_TYPE = "application/x-www-form-urlencoded";
	private static final String[] DATE_PATTERNS = { "EEE, dd MMM yyyy HH:mm:ss zzz",
		"EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" };

	private ServletConnection con;
	private InputStream in;
	private String sMethod;
	private String sURI;
	private String sQuery;
	private String sProtocol;
	private Vector vHeaderNames = new Vector();
	private Vector vHeaderValues = new Vector();
	private Map hmParams = new LinkedHashMap();
	private Hashtable htAttributes = new Hashtable();
	private String sCharEnc;
	private BodyStream body;

	public void init(ServletConnection con) throws IOException {
		this.con = con;
		in = new BufferedInputStream(con.getInputStream());
	}

	/**
	 * Reads the next request; false at the end of the connection or on a bad request line.
	 */
	public boolean next() throws IOException {
		try {
			if (body != null) {
				body.skipRest();
			}
			vHeaderNames.removeAllElements();
			vHeaderValues.removeAllElements();
			hmParams.clear();
			htAttributes.clear();
			sCharEnc = null;
			body = null;

			String sLine = readLine();
			while (sLine != null && sLine.length() == 0) {
				sLine = readLine();
			}
			if (sLine == null) {
				return false;
			}
			String[] asTokens = sLine.split(" +");
			if (asTokens.length != 3 || !asTokens[2].startsWith("HTTP/")) {
				return false;
			}
			sMethod = asTokens[0];
			sProtocol = asTokens[2];
			int iPos = asTokens[1].indexOf('?');
			sURI = iPos < 0 ? asTokens[1] : asTokens[1].substring(0, iPos);
			sQuery = iPos < 0 ? null : asTokens[1].substring(iPos + 1);

			while ((sLine = readLine()) != null && sLine.length() > 0) {
				iPos = sLine.indexOf(':');
				if (iPos > 0) {
					vHeaderNames.addElement(sLine.substring(0, iPos).trim());
					vHeaderValues.addElement(sLine.substring(iPos + 1).trim());
				}
			}
			if (sLine == null) {
				return false;
			}
			int iLen = getContentLength();
			body = new BodyStream(iLen < 0 ? 0 : iLen);

			addParameters(sQuery);
			String sType = getContentType();
			if ("POST".equals(sMethod) && sType != null && sType.toLowerCase().startsWith(FORM_TYPE)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int n;
				while ((n = body.read(buf, 0, buf.length)) > 0) {
					baos.write(buf, 0, n);
				}
				addParameters(baos.toString("ISO-8859-1"));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			baos.write(c);
		}
		if (c == -1 && baos.size() == 0) {
			return null;
		}
		String sLine = baos.toString("ISO-8859-1");
		return sLine.endsWith("\r") ? sLine.substring(0, sLine.length() - 1) : sLine;
	}

	private void addParameters(String sData) {
		if (sData == null) {
			return;
		}
		String[] asPairs = sData.split("&");
		for (int i = 0; i < asPairs.length; i++) {
			if (asPairs[i].length() == 0) {
				continue;
			}
			int iPos = asPairs[i].indexOf('=');
			String sName = decode(iPos < 0 ? asPairs[i] : asPairs[i].substring(0, iPos));
			String sValue = iPos < 0 ? "" : decode(asPairs[i].substring(iPos + 1));
			Vector v = (Vector) hmParams.get(sName);
			if (v == null) {
				v = new Vector();
				hmParams.put(sName, v);
			}
			v.addElement(sValue);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "ISO-8859-1");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public boolean getKeepAlive() {
		String sConn = getHeader("Connection");
		if ("HTTP/1.1".equals(sProtocol)) {
			return !"close".equalsIgnoreCase(sConn);
		}
		return "keep-alive".equalsIgnoreCase(sConn);
	}

	public void finish() throws IOException {
	}

	public void addAttributeDictionary(Dictionary dict) {
		for (Enumeration e = dict.keys(); e.hasMoreElements();) {
			Object oKey = e.nextElement();
			htAttributes.put(oKey, dict.get(oKey));
		}
	}

	// Body of the current request, ends at Content-Length
	private class BodyStream extends ServletInputStream {
		private int iLeft;

		BodyStream(int iLen) {
			iLeft = iLen;
		}

		public int read() throws IOException {
			if (iLeft <= 0) {
				return -1;
			}
			int c = in.read();
			iLeft = c < 0 ? 0 : iLeft - 1;
			return c;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (iLeft <= 0) {
				return -1;
			}
			int n = in.read(b, off, Math.min(len, iLeft));
			iLeft = n < 0 ? 0 : iLeft - n;
			return n;
		}

		void skipRest() throws IOException {
			byte[] buf = new byte[512];
			while (read(buf, 0, buf.length) > 0) {
			}
		}
	}

	// Headers

	public String getHeader(String sName) {
		for (int i = 0; i < vHeaderNames.size(); i++) {
			if (sName.equalsIgnoreCase((String) vHeaderNames.elementAt(i))) {
				return (String) vHeaderValues.elementAt(i);
			}
		}
		return null;
	}

	public Enumeration getHeaders(String sName) {
		Vector v = new Vector();
		for (int i = 0; i < vHeaderNames.size(); i++) {
			if (sName.equalsIgnoreCase((String) vHeaderNames.elementAt(i))) {
				v.addElement(vHeaderValues.elementAt(i));
			}
		}
		return v.elements();
	}

	public Enumeration getHeaderNames() {
		return vHeaderNames.elements();
	}

	public int getIntHeader(String sName) {
		String sValue = getHeader(sName);
		return sValue == null ? -1 : Integer.parseInt(sValue);
	}

	public long getDateHeader(String sName) {
		String sValue = getHeader(sName);
		if (sValue == null) {
			return -1;
		}
		for (int i = 0; i < DATE_PATTERNS.length; i++) {
			SimpleDateFormat fmt = new SimpleDateFormat(DATE_PATTERNS[i], Locale.US);
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = fmt.parse(sValue, new ParsePosition(0));
			if (d != null) {
				return d.getTime();
			}
		}
		throw new IllegalArgumentException(sValue);
	}

	public String getContentType() {
		return getHeader("Content-Type");
	}

	public int getContentLength() {
		String sValue = getHeader("Content-Length");
		try {
			return sValue == null ? -1 : Integer.parseInt(sValue.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// Request line and connection

	public String getMethod() {
		return sMethod;
	}

	public String getRequestURI() {
		return sURI;
	}

	public StringBuffer getRequestURL() {
		return new StringBuffer("http://").append(getHeader("Host") == null ? getServerName() : getHeader("Host")).append(sURI);
	}

	public String getQueryString() {
		return sQuery;
	}

	public String getProtocol() {
		return sProtocol;
	}

	public String getScheme() {
		return "http";
	}

	public boolean isSecure() {
		return false;
	}

	// Host header: name, or [v6 address], and an optional port
	private String[] getHostAndPort() {
		String sHost = getHeader("Host");
		if (sHost == null || sHost.length() == 0) {
			return null;
		}
		int iEnd = sHost.startsWith("[") ? sHost.indexOf(']') + 1 : 0;
		int iPos = sHost.indexOf(':', iEnd);
		return iPos < 0 ? new String[] { sHost, null } : new String[] { sHost.substring(0, iPos), sHost.substring(iPos + 1) };
	}

	public String getServerName() {
		String[] asHost = getHostAndPort();
		return asHost == null ? con.getServerName() : asHost[0];
	}

	public int getServerPort() {
		String[] asHost = getHostAndPort();
		try {
			return Integer.parseInt(asHost[1]);
		} catch (Exception e) {
			return con.getServerPort();
		}
	}

	public String getRemoteAddr() {
		return con.getRemoteAddr();
	}

	public String getRemoteHost() {
		return con.getRemoteHost();
	}

	public String getRealPath(String sPath) {
		return con.getRealPath(sPath);
	}

	// Parameters

	public String getParameter(String sName) {
		Vector v = (Vector) hmParams.get(sName);
		return v == null ? null : (String) v.elementAt(0);
	}

	public String[] getParameterValues(String sName) {
		Vector v = (Vector) hmParams.get(sName);
		if (v == null) {
			return null;
		}
		String[] asValues = new String[v.size()];
		v.copyInto(asValues);
		return asValues;
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(hmParams.keySet());
	}

	public Map getParameterMap() {
		Map map = new LinkedHashMap();
		for (Enumeration e = getParameterNames(); e.hasMoreElements();) {
			String sName = (String) e.nextElement();
			map.put(sName, getParameterValues(sName));
		}
		return map;
	}

	// Body

	public ServletInputStream getInputStream() throws IOException {
		return body;
	}

	public BufferedReader getReader() throws IOException {
		// Nothing checks whether getInputStream was used first. The HttpServletRequest contract
		// throws IllegalStateException when both getReader and getInputStream are called for one
		// request.
		return new BufferedReader(new InputStreamReader(body, sCharEnc == null ? "ISO-8859-1" : sCharEnc));
	}

	public String getCharacterEncoding() {
		return sCharEnc;
	}

	public void setCharacterEncoding(String sEnc) {
		sCharEnc = sEnc;
	}

	// Attributes

	public Object getAttribute(String sName) {
		return htAttributes.get(sName);
	}

	public Enumeration getAttributeNames() {
		return htAttributes.keys();
	}

	public void setAttribute(String sName, Object o) {
		htAttributes.put(sName, o);
	}

	public void removeAttribute(String sName) {
		htAttributes.remove(sName);
	}

	// Not used by the servlets of this server

	public Locale getLocale() {
		// The Accept-Language header is ignored here and in getLocales, which both give the JVM
		// default. The HttpServletRequest contract takes the preferred locale from that header and
		// falls back to the server default only when the header is absent.
		return Locale.getDefault();
	}

	public Enumeration getLocales() {
		return Collections.enumeration(Collections.singletonList(Locale.getDefault()));
	}

	public RequestDispatcher getRequestDispatcher(String sPath) {
		return null;
	}

	/**
	 * The client's port is not known here: this stub gives 0, where the HttpServletRequest
	 * contract gives the source port of the request.
	 */
	public int getRemotePort() {
		return 0;
	}

	public String getLocalName() {
		return con.getServerName();
	}

	/**
	 * Gives null, where the HttpServletRequest contract gives the IP address of the interface that
	 * received the request.
	 */
	public String getLocalAddr() {
		return null;
	}

	public int getLocalPort() {
		return con.getServerPort();
	}

	public String getAuthType() {
		return null;
	}

	public Cookie[] getCookies() {
		// Gives null even when the request carries a Cookie header. The HttpServletRequest
		// contract returns null only when no cookies were sent.
		return null;
	}

	public String getPathInfo() {
		return null;
	}

	public String getPathTranslated() {
		return null;
	}

	public String getContextPath() {
		return "";
	}

	public String getServletPath() {
		return sURI;
	}

	public String getRemoteUser() {
		return null;
	}

	public boolean isUserInRole(String sRole) {
		return false;
	}

	public Principal getUserPrincipal() {
		return null;
	}

	public String getRequestedSessionId() {
		return null;
	}

	public HttpSession getSession(boolean bCreate) {
		// Gives null even when bCreate is true. The HttpServletRequest contract creates a new
		// session in that case.
		return null;
	}

	public HttpSession getSession() {
		// The HttpServletRequest contract makes this the same as getSession(true), so it creates a
		// session when none exists. This stub gives null.
		return null;
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}
}
