/*
 * Stand-in for sun.servlet.ServletConnection of the old servlet runner, which no registry serves.
 * The connection that HttpRequest and HttpResponse read from and write to; JTNHandleConnection implements it.
 */
package sun.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServletConnection {

	public String getServerName();

	public int getServerPort();

	public String getRemoteHost();

	public String getRemoteAddr();

	public String getRealPath(String path);

	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;
}
