/*
 * Stand-in for sun.servlet.http.HttpResponse of the old servlet runner, which no registry serves.
 * Writes the answer to one request after another on a ServletConnection as an HttpServletResponse:
 * the body is buffered, and status line, headers, content length and body go out on finish(), or on
 * overflow of the buffer without a content length (then keep-alive is off). Closing the body's stream
 * or writer ends the body and leaves the connection open.
 */
package sun.servlet.http;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import sun.servlet.ServletConnection;

public class HttpResponse implements HttpServletResponse {

	private static final int BUFFER_SIZE = 8192;

	private ServletConnection con;
	private OutputStream out;
	private String sProtocol = "HTTP/1.0";
	private int iStatus;
	private String sReason;
	private Vector vHeaderNames = new Vector();
	private Vector vHeaderValues = new Vector();
	private String sContentType;
	private int iContentLength;
	private boolean bKeepAlive;
	private boolean bPrintKeepAlive;
	private boolean bCommitted;
	private boolean bBodyEnded;
	private int iTotalBytes;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private BodyStream body = new BodyStream();
	private PrintWriter writer;

	public void init(ServletConnection con) throws IOException {
		this.con = con;
		out = new BufferedOutputStream(con.getOutputStream());
	}

	public void next() {
		iStatus = SC_OK;
		sReason = "OK";
		vHeaderNames.removeAllElements();
		vHeaderValues.removeAllElements();
		sContentType = null;
		iContentLength = -1;
		bKeepAlive = false;
		bPrintKeepAlive = false;
		bCommitted = false;
		bBodyEnded = false;
		iTotalBytes = 0;
		buffer.reset();
		writer = null;
	}

	public void setProtocol(String sProtocol) {
		this.sProtocol = sProtocol;
	}

	public void setKeepAlive(boolean bKeepAlive) {
		this.bKeepAlive = bKeepAlive;
	}

	public boolean getKeepAlive() {
		return bKeepAlive;
	}

	// the headers will announce the kept connection
	public void printKeepAlive() {
		bPrintKeepAlive = true;
	}

	/**
	 * Bytes of the body sent to the connection so far.
	 */
	public int getTotalBytes() {
		return iTotalBytes;
	}

	public void finish() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		if (!bCommitted) {
			if (iContentLength < 0) {
				iContentLength = buffer.size();
			}
			commit();
		}
		out.flush();
	}

	private void commit() throws IOException {
		if (iContentLength < 0) {
			bKeepAlive = false;
		}
		StringBuffer sb = new StringBuffer(sProtocol).append(' ').append(iStatus).append(' ').append(sReason).append("\r\n");
		for (int i = 0; i < vHeaderNames.size(); i++) {
			sb.append(vHeaderNames.elementAt(i)).append(": ").append(vHeaderValues.elementAt(i)).append("\r\n");
		}
		if (sContentType != null) {
			sb.append("Content-Type: ").append(sContentType).append("\r\n");
		}
		if (iContentLength >= 0) {
			sb.append("Content-Length: ").append(iContentLength).append("\r\n");
		}
		if (bPrintKeepAlive && bKeepAlive) {
			sb.append("Connection: Keep-Alive\r\n");
		}
		sb.append("\r\n");
		out.write(sb.toString().getBytes("ISO-8859-1"));
		bCommitted = true;
		iTotalBytes += buffer.size();
		buffer.writeTo(out);
		buffer.reset();
	}

	// Body of the current response: buffered until commit, then written through
	private class BodyStream extends ServletOutputStream {

		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (bBodyEnded) {
				return;
			}
			if (!bCommitted && buffer.size() + len <= BUFFER_SIZE) {
				buffer.write(b, off, len);
				return;
			}
			if (!bCommitted) {
				commit();
			}
			out.write(b, off, len);
			iTotalBytes += len;
		}

		public void flush() throws IOException {
			if (bCommitted) {
				out.flush();
			}
		}

		public void close() throws IOException {
			flush();
			bBodyEnded = true;
		}
	}

	public ServletOutputStream getOutputStream() {
		return body;
	}

	public PrintWriter getWriter() throws IOException {
		// Nothing checks whether getOutputStream was used first. The HttpServletResponse contract
		// throws IllegalStateException when both are used for one response.
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(body, getCharacterEncoding()));
		}
		return writer;
	}

	public String getCharacterEncoding() {
		int iPos = sContentType == null ? -1 : sContentType.toLowerCase().indexOf("charset=");
		return iPos < 0 ? "ISO-8859-1" : sContentType.substring(iPos + 8).trim();
	}

	/**
	 * The argument is ignored, so getWriter keeps the charset named in the content type, or
	 * ISO-8859-1. The HttpServletResponse contract makes the given encoding the writer's encoding.
	 */
	public void setCharacterEncoding(String sEnc) {
	}

	public String getContentType() {
		return sContentType;
	}

	public void setContentType(String sType) {
		sContentType = sType;
	}

	public void setContentLength(int iLen) {
		iContentLength = iLen;
	}

	public boolean isCommitted() {
		return bCommitted;
	}

	// Status

	public void setStatus(int iCode, String sMessage) {
		iStatus = iCode;
		sReason = sMessage;
	}

	public void setStatus(int iCode) {
		setStatus(iCode, getReason(iCode));
	}

	public void sendError(int iCode, String sMessage) throws IOException {
		// Once the response is committed, this returns quietly and so does sendRedirect. The
		// HttpServletResponse contract throws IllegalStateException here.
		if (bCommitted) {
			return;
		}
		if (sMessage == null) {
			sMessage = getReason(iCode);
		}
		setStatus(iCode, sMessage);
		buffer.reset();
		writer = null;
		String sText = iCode + " " + sMessage;
		byte[] abBody = ("<html><head><title>" + sText + "</title></head><body><h1>" + sText + "</h1></body></html>")
				.getBytes("ISO-8859-1");
		sContentType = "text/html";
		iContentLength = abBody.length;
		bKeepAlive = false;
		commit();
		out.write(abBody);
		out.flush();
		iTotalBytes += abBody.length;
		bBodyEnded = true;
	}

	public void sendError(int iCode) throws IOException {
		sendError(iCode, getReason(iCode));
	}

	public void sendRedirect(String sLocation) throws IOException {
		// The location is sent exactly as given. The HttpServletResponse contract first turns a
		// relative location into an absolute URL.
		setHeader("Location", sLocation);
		sendError(SC_MOVED_TEMPORARILY, "Moved Temporarily");
	}

	private static String getReason(int iCode) {
		switch (iCode) {
		case SC_OK: return "OK";
		case SC_MOVED_PERMANENTLY: return "Moved Permanently";
		case SC_MOVED_TEMPORARILY: return "Moved Temporarily";
		case SC_NOT_MODIFIED: return "Not Modified";
		case SC_BAD_REQUEST: return "Bad Request";
		case SC_NOT_FOUND: return "Not Found";
		case SC_METHOD_NOT_ALLOWED: return "Method Not Allowed";
		case SC_INTERNAL_SERVER_ERROR: return "Internal Server Error";
		default: return "Status " + iCode;
		}
	}

	// Headers

	public void setHeader(String sName, String sValue) {
		for (int i = vHeaderNames.size() - 1; i >= 0; i--) {
			if (sName.equalsIgnoreCase((String) vHeaderNames.elementAt(i))) {
				vHeaderNames.removeElementAt(i);
				vHeaderValues.removeElementAt(i);
			}
		}
		addHeader(sName, sValue);
	}

	public void addHeader(String sName, String sValue) {
		vHeaderNames.addElement(sName);
		vHeaderValues.addElement(sValue);
	}

	public void appendHeader(String sName, String sValue) {
		addHeader(sName, sValue);
	}

	public boolean containsHeader(String sName) {
		for (int i = 0; i < vHeaderNames.size(); i++) {
			if (sName.equalsIgnoreCase((String) vHeaderNames.elementAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static String formatDate(long lDate) {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return fmt.format(new Date(lDate));
	}

	public void setDateHeader(String sName, long lDate) {
		setHeader(sName, formatDate(lDate));
	}

	public void addDateHeader(String sName, long lDate) {
		addHeader(sName, formatDate(lDate));
	}

	public void setIntHeader(String sName, int iValue) {
		setHeader(sName, String.valueOf(iValue));
	}

	public void addIntHeader(String sName, int iValue) {
		addHeader(sName, String.valueOf(iValue));
	}

	// Not used by the servlets of this server

	public void addCookie(Cookie cookie) {
	}

	public String encodeURL(String sUrl) {
		return sUrl;
	}

	public String encodeRedirectURL(String sUrl) {
		return sUrl;
	}

	public String encodeUrl(String sUrl) {
		return sUrl;
	}

	public String encodeRedirectUrl(String sUrl) {
		return sUrl;
	}

	/**
	 * The requested size is ignored and the buffer stays at BUFFER_SIZE bytes. The
	 * HttpServletResponse contract gives a buffer at least as large as the size asked for.
	 */
	public void setBufferSize(int iSize) {
	}

	public int getBufferSize() {
		return BUFFER_SIZE;
	}

	public void flushBuffer() throws IOException {
		if (!bCommitted) {
			commit();
		}
		out.flush();
	}

	public void resetBuffer() {
		// After commit this does nothing, and reset below behaves the same way. The
		// HttpServletResponse contract throws IllegalStateException in that case.
		if (!bCommitted) {
			buffer.reset();
		}
	}

	public void reset() {
		if (!bCommitted) {
			buffer.reset();
			vHeaderNames.removeAllElements();
			vHeaderValues.removeAllElements();
			sContentType = null;
			iContentLength = -1;
			iStatus = SC_OK;
			sReason = "OK";
		}
	}

	/**
	 * The locale is dropped, so getLocale keeps giving the JVM default. The HttpServletResponse
	 * contract has getLocale return the locale set here.
	 */
	public void setLocale(Locale locale) {
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}
}
