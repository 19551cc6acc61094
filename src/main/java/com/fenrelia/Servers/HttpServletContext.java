/*
 * Answers the servlet API's context queries for the HTTP server. Ports, log limits, MIME types and
 * real paths are forwarded to the JTNHandleConnection given at construction. Log text goes to the
 * shared JTNHttp log. Attributes live in a Hashtable that belongs to this context. Resources are
 * files found through the connection's real path, while dispatchers, other contexts, servlets and
 * init parameters answer null or an empty enumeration.
 */
package com.fenrelia.Servers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;

/**
*  The context of the servlets of the HTTP server: the server's ports and log limits
*  as the connection gives them, and the server log.
*/
public class HttpServletContext implements ServletContext {

    JTNHandleConnection ContextConnection;
    private Hashtable Attributes = new Hashtable();

    public HttpServletContext(JTNHandleConnection Connection) {
        ContextConnection = Connection;
    }

    public int getHTTPPort() {
        return ContextConnection.getServerPort();
    }

    public int getHTTPSSLPort() {
        return ContextConnection.getServerSSLPort();
    }

    public int getHTTPSSLCPort() {
        return ContextConnection.getServerSSLCPort();
    }

    public int getLogSize() {
        return ContextConnection.getLogSize();
    }

    public int getDiskSpaceLimit() {
        return ContextConnection.getDiskSpaceLimit();
    }

    public String getMimeType(String file) {
        return ContextConnection.setMIMEType(file);
    }

    public String getRealPath(String path) {
        return ContextConnection.getRealPath(path);
    }

    public String getServerInfo() {
        return "JTNHttp";
    }

    public void log(String msg) {
        JTNHttp.httpLog.log(msg);
    }

    public void log(Exception exception, String msg) {
        // The exception is added by its toString after ': ', so no stack trace reaches the log.
        log(msg + ": " + exception);
    }

    public void log(String msg, Throwable throwable) {
        log(msg + ": " + throwable);
    }

    /**
     * Together with getMinorVersion this reports servlet API 2.5.
     */
    public int getMajorVersion() {
        return 2;
    }

    public int getMinorVersion() {
        return 5;
    }

    // files are looked up in the working directory
    public URL getResource(String path) throws MalformedURLException {
        // A leading slash is dropped first, so '/img/a.gif' and 'img/a.gif' name the same file; a
        // file that does not exist gives null.
        File file = new File(getRealPath(path.substring(path.startsWith("/") ? 1 : 0)));
        return file.exists() ? file.toURI().toURL() : null;
    }

    public InputStream getResourceAsStream(String path) {
        try {
            URL url = getResource(path);
            // Turns the file URL back into a File; a missing file, an I/O error or a bad URI all
            // answer null rather than throw.
            return url == null ? null : new FileInputStream(new File(url.toURI()));
        } catch (IOException e) {
            return null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public Object getAttribute(String name) {
        return Attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Attributes.keys();
    }

    public void setAttribute(String name, Object object) {
        // A null value removes the name instead, since a Hashtable refuses null values.
        if (object == null) {
            Attributes.remove(name);
            return;
        }
        Attributes.put(name, object);
    }

    public void removeAttribute(String name) {
        Attributes.remove(name);
    }

    public String getServletContextName() {
        return "JTNHttp";
    }

    public String getContextPath() {
        // The empty string is the servlet API's path for the root context.
        return "";
    }

    public String getInitParameter(String name) {
        return null;
    }

    public Enumeration getInitParameterNames() {
        // A new empty Vector gives an empty enumeration, never null.
        return new Vector().elements();
    }

    public ServletContext getContext(String uripath) {
        return null;
    }

    public Set getResourcePaths(String path) {
        return null;
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        return null;
    }

    public RequestDispatcher getNamedDispatcher(String name) {
        return null;
    }

    public Servlet getServlet(String name) {
        return null;
    }

    public Enumeration getServlets() {
        return new Vector().elements();
    }

    public Enumeration getServletNames() {
        return new Vector().elements();
    }
}
