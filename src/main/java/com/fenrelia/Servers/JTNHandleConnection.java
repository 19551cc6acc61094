/*
 * Serves one client socket. run loops over the HTTP requests on the connection and closes the
 * socket when done. Each request goes either to a servlet named in the server's servlet properties
 * or to a file read relative to the working directory. Paths starting with /SERVLET/, in any
 * letter case, are mapped by alias to a class, which is fetched or loaded and initialised under a
 * shared lock; the servlet gets the connection properties before service is called. Other paths
 * are checked, then answered with 304 when If-Modified-Since allows, or streamed with
 * Last-Modified, a length and a MIME type chosen by extension.
 */
package com.fenrelia.Servers;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import sun.servlet.ServletConnection;
import sun.servlet.http.HttpRequest;
import sun.servlet.http.HttpResponse;

class JTNHandleConnection implements Runnable, ServletConnection {

    private static final int MAX_BYTE_TO_READ = 2048;

    /**
     * Shared by all connections, so the servlet lookup, load and init in sendResponse run for one
     * request at a time.
     */
    private static final Integer LdrSyncObject = new Integer(0);

    public static final String SC_LAST_MODIFIED 	 = "Last-Modified";
    public static final String SC_IF_MODIFIED_SINCE  = "If-Modified-Since";
    public static final String SC_NOT_MODIFIED       = "Not Modified";

    final String servletPrefix = "/SERVLET/";
    /**
     * One request and one response object per connection; init binds them to this connection and
     * next advances them for each request on a kept-alive socket.
     */
    final HttpRequest  req = new HttpRequest();
    final HttpResponse res = new HttpResponse();
    byte[]             buf = new byte[512];
    private Socket     csocket;

    String sClientIP  = null;

    JTNHttp    server;

    /**
     * Holds the last config built by this connection and is overwritten each time this connection
     * initialises a servlet.
     */
    HttpServletConfig Config;

    public JTNHandleConnection(Socket csocket, JTNHttp server) {
        this.csocket = csocket;
        this.server = server;
        sClientIP = csocket.getInetAddress().getHostAddress();
    }

    public JTNHandleConnection(JTNHttp server) 
    {
        // Leaves csocket null, so Cleanup has nothing to close for such an instance.
        this.server = server;
    }

    public void run() {

        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

        try {
            // Plain connections pass no SSL flag and no client certificate; I/O errors end the
            // connection without logging.
            handleConnection(false, null);
        } catch (IOException e) 
		{
        } finally {
            Cleanup();
        }
        if (server.bDebug == true)
        {
            server.httpLog.log("The station " + sClientIP + " was disconnected.");
        }
    }

    private void Cleanup()
    {
        // Close failures are ignored and the field is cleared, so a second call does nothing.
        if (csocket != null)
        {
			try
			{
		        csocket.close();
			}
			catch (Exception e)
			{
			}
            csocket = null;
        }
    }

    void handleConnection(boolean bSSL, X509Certificate ClnCert) throws IOException {

        // Set when a response fails, in which case req.finish is skipped after the loop.
        boolean fException = false;

        req.init(this);
        res.init(this);

        /*  It is possible to be in a loop here.
            For that we send responses until the end of the session
            is reached or we catch an exception.
        */

        while (req.next()) {
            res.next();
            // Every response is labelled HTTP/1.0 whatever the request used, while keep-alive
            // follows the request's own flag.
            res.setProtocol("HTTP/1.0");
            res.setHeader("Server", "Javantage HTTP Server 1.40");
            if (req.getKeepAlive()) {
                res.setKeepAlive(true);
                res.printKeepAlive();
            } else {
                res.setKeepAlive(false);
            }

            try {
                sendResponse(req, res, bSSL, ClnCert);
            } catch (Exception e) {
                fException = true;
                try {
                    // An error page is sent only if nothing has been written yet, since output
                    // already sent cannot be replaced. Either way the loop ends after a failed
                    // response.
                    if (res.getTotalBytes() == 0) {
                        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                    break;
                } catch (Exception e1) {
                    break;
                }
            }
            res.finish();
            // Without keep-alive, the loop serves one request per connection.
            if (!res.getKeepAlive()) {
                break;
            }
        }
        if (!fException) {
            req.finish();
        }
    }

    protected void sendResponse(HttpRequest req,
                                HttpResponse res, boolean bSSL, X509Certificate ClnCert)
        throws ServletException, IOException {
        

		String fileRequested=null;
		String methodRequested=null;
		String sServletAlias=null;
		String sServletName=null;
		HttpServlet BOSservlet=null;
		boolean bInitRequired=false;


          fileRequested = req.getRequestURI();
          methodRequested = req.getMethod();
          if (server.bDebug == true)
          {
              server.httpLog.log(methodRequested + fileRequested);
          }

        if (fileRequested.toUpperCase().startsWith(servletPrefix)) {

			// The alias is everything after the prefix in its original case; for example,
			// /servlet/report gives alias report, which is looked up as report.code.
			sServletAlias = fileRequested.substring(servletPrefix.length());
			sServletAlias.trim();
			sServletName = server.ServletsProfile.getProperty(sServletAlias+".code");

            if (sServletName!=null) {


                synchronized (LdrSyncObject)
                {
                    // Only a servlet that GetServletInstance does not return is loaded here, and
                    // only that one gets a new HttpServletConfig and an init call.
                    BOSservlet = (HttpServlet)server.srvLoader.GetServletInstance(sServletName);
                    if (BOSservlet == null)
                    {
                        BOSservlet = (HttpServlet)server.srvLoader.LoadServlet(sServletName);
                        bInitRequired=true;
                    }
                    if (bInitRequired)
                    {
                        Config = new HttpServletConfig(this,server,sServletAlias);
                        BOSservlet.init(Config);
                    }
                }
            }

			// Also reached when the alias has no .code property, which gives 500 rather than 404.
			if (BOSservlet == null) {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                server.httpLog.logToScreen("Error: InstantiationException occurred "+
                                "during " + fileRequested + " loading.");
            } else {

				// Attached under the key ConProp so the servlet can read this connection's SSL
				// flag and client certificate.
				Hashtable hs = new Hashtable();
				ConnectionProperties connProp = new ConnectionProperties(bSSL,ClnCert);
				hs.put("ConProp",connProp);
				req.addAttributeDictionary(hs);

				BOSservlet.service(req, res);
            }

            // Servlet requests never fall through to file serving.
            return;
        }

        // check for forbidden paths
        if (fileRequested.equals("/")) {
            // check the SSL status of requesting port first
            if (!bSSL) {
                // The root path maps to a different start page on SSL connections.
                fileRequested ="index.htm";
            } else {
                fileRequested ="indexssl.htm";
            }
        } else {
            // Drops the leading slash so the path is relative. A path that then starts with a
            // separator, contains "..", or has ':' as its second character (such as C:) is
            // answered with 404.
            fileRequested = fileRequested.substring(1);

            if (fileRequested.startsWith("/") ||
                fileRequested.startsWith("\\") ||
                fileRequested.indexOf("..") != -1 ||
                (fileRequested.length() > 1 &&
                 fileRequested.substring(1, 2).equals(":"))) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        }

        // try to open the file
        File file;
        FileInputStream fis;
        
        try {
            file = new File(fileRequested);
            fis = new FileInputStream(file);

            SimpleDateFormat formaterRes = new SimpleDateFormat("d MMM yyyy hh:mm:ss 'GMT'");

            String sIfModifiedSince = req.getHeader(SC_IF_MODIFIED_SINCE);

            Date dFileLastModified = new Date(file.lastModified());

            // check the headers of the request; the formatter and its position are shared by all connections
            synchronized (JTNHttp.HTTPDateFormatter) {
            if (sIfModifiedSince != null) {
                server.formaterPos.setIndex(0);
                // The parse position is a shared server field and is reset before each parse. When
                // the header text cannot be parsed, parse returns null and the not-modified check
                // is skipped.
                Date dIfModifiedSince = JTNHttp.HTTPDateFormatter.parse(sIfModifiedSince, server.formaterPos);

                // when Date is after If-Modified-Since, send file;
                // dates that format to the same string also count as not modified

                if (dIfModifiedSince != null && (!dFileLastModified.after(dIfModifiedSince) ||
                    JTNHttp.HTTPDateFormatter.format(dIfModifiedSince).equals(JTNHttp.HTTPDateFormatter.format(dFileLastModified)))) {
                    // Reached when the file is not newer than the header date, or when both dates
                    // format to the same text. The text comparison absorbs differences finer than
                    // the formatter shows.
                    res.setStatus(HttpServletResponse.SC_NOT_MODIFIED, SC_NOT_MODIFIED);
                    res.setContentLength(0);
                    if (server.bDebug == true)
                    {
                        server.httpLog.log("Not Modified: " + fileRequested);
                    }
                    // The stream opened above must be closed on this early return.
                    fis.close();
                    return;
                }
            }

            // send Last-Modified-header
            res.appendHeader(SC_LAST_MODIFIED, JTNHttp.HTTPDateFormatter.format(dFileLastModified));
            }
            // end send Last-Modified Header

        } catch (FileNotFoundException fnfe) {
            // A missing file is answered with 404.
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // set the content length
        int nContLen = (int)file.length();
        // The length is taken from the file size before reading; the cast to int holds only for
        // sizes up to Integer.MAX_VALUE.
        res.setContentLength(nContLen);

        // set the content type
        res.setContentType(setMIMEType(fileRequested));

        // send the content, never more than the announced length
        ServletOutputStream os=res.getOutputStream();
        byte[] buff=new byte[MAX_BYTE_TO_READ];
        int nLen;
        int nSentBytes=0;
        try {
        while( (nLen=fis.read(buff)) != -1) {
            // If the file grew after its length was taken, only the bytes still owed are written.
            // For example, with length 3000, 2048 already sent and another 2048 read, 952 are
            // written and the loop stops.
            if(nContLen<nSentBytes+nLen) {
                os.write(buff,0,nContLen-nSentBytes);
                break;
            }
            else os.write(buff,0,nLen);
            nSentBytes+=nLen;
        }
        os.flush();
        } finally {
        fis.close();
        }
        fis=null;

        //if file is bos file delete it after opening
        String ext = fileRequested.substring((fileRequested).lastIndexOf('.')+1);
        // Files with the .bos extension are deleted right after being sent, and any failure to
        // delete is ignored.
        if (ext.equalsIgnoreCase("bos"))
        {
            try
            {
                file = new File(fileRequested);
                file.delete();
                if (server.bDebug == true)
                {
                    server.httpLog.log("File : "+fileRequested+" is deleted.");
                }
            }
            catch (Exception ex)
            {
            }
        }
    }

    // Determine the mime type on name

    String setMIMEType(String file) {
        String sMIMEType = "text/plain";
        // The extension is the text after the last dot; a name with no dot uses the whole name.
        // Matching ignores case, and unknown extensions fall back to text/plain.
        String ext = file.substring(file.lastIndexOf('.')+1);
        if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm")) {
            sMIMEType ="text/html";
        } else {
            if (ext.equalsIgnoreCase("gif")) {
                sMIMEType ="image/gif";
            } else  {
                if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") ||
                    ext.equalsIgnoreCase("jpe")) {
                    sMIMEType ="image/jpeg";
                } else {
                    if (ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff")) {
                        sMIMEType ="image/tiff";
                    } else {
                        if (ext.equalsIgnoreCase("bos")) {
                        sMIMEType ="text/bos";
                        } else {
                            if (ext.equalsIgnoreCase("exe")) {
                                sMIMEType ="application/x-msdownload";
                            } else {
                                if (ext.equalsIgnoreCase("cer") || ext.equalsIgnoreCase("crt") ||
                                    ext.equalsIgnoreCase("der")) {
                                    sMIMEType ="application/x-x509-ca-cert";
                                } else {
                                    if (ext.equalsIgnoreCase("p7c")) {
                                        sMIMEType ="application/x-x509-user-cert";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return sMIMEType;
    }

    public String getServerName() {
        return "Javantage";
    }

    public int getServerPort() {
        return server.port;
    }

    public int getServerSSLPort() {
        return server.SSLport;
    }

    public int getServerSSLCPort() {
        return server.SSLCport;
    }

    public int getLogSize() {
        return server.httpLog.nMaxFileLen;
    }

    public int getDiskSpaceLimit() {
        return server.httpLog.iDiskSpaceLimit;
    }

    public String getRemoteHost() {
        // Resolves the client's host name, where getRemoteAddr returns the numeric address.
        return csocket.getInetAddress().getHostName();
    }

    public String getRemoteAddr() {
        return csocket.getInetAddress().getHostAddress();
    }

    public String getRealPath(String path) {
        // Returns the path unchanged, with no mapping to a document root.
        return path;
    }

    public InputStream getInputStream() throws IOException {
        return csocket.getInputStream();
    }


    public OutputStream getOutputStream() throws IOException {
        return csocket.getOutputStream();
    }
    

}
