/*
 * Takes the sourcePath and destPath request parameters, places them under the folder that holds
 * customerconfig.jtn, and asks the native WindowsNativeToPCL helper to convert the source PCL file
 * into an image at the target. The conversion runs only when both paths resolve inside that
 * folder. The response body is just "true" or "false", written in the encoding taken from the
 * HttpServletConfig passed to init.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.HttpServletConfig;
import com.fenrelia.Servers.JTNServerMonitor;
import com.fenrelia.Servers.WindowsNativeToPCL;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <H2>PCLConfServlet.java</H2>
 * <FONT color=green face="Comic sans MS, helvetica,geneva, courier" size = 4>
 * <P>Converts a PCL file to an image through the native library.
 */
public class PCLConfServlet extends HttpServlet {
	/**
	 * Default charset, replaced in init by the configuration's sEncoding; it is used for both the
	 * content type and the writer.
	 */
	String sEncoding = "Cp1255";
	JTNServerMonitor monitor;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// init requires the container to pass an HttpServletConfig; any other ServletConfig makes
		// this cast throw ClassCastException.
		sEncoding = ((HttpServletConfig) config).sEncoding;
		monitor = ((HttpServletConfig) config).getMonitor();
	}

	private void CleanUp(ServletWriter out) {
		try {
			if (out != null) {
				out.flush();

				out.close();
				out = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths with a trailing separator added to the base. Example: with base
	 * C:\data, C:\data\x passes but C:\database\x does not.
	 */
	private static boolean isInsideFolder(String sBase, String sPath) throws IOException {
		String base = new File(sBase).getCanonicalPath();
		String path = new File(sPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(new StringBuffer("text/html; charset=").append(sEncoding).toString());
		ServletWriter out = new ServletWriter(response.getOutputStream(), sEncoding);
		try {
			// only the directory part of this path is used
			File file = new File("customerconfig.jtn");
			String config = file.getAbsolutePath();
			// Keeps everything up to and including the last backslash. Example:
			// C:\srv\customerconfig.jtn gives C:\srv\. With no backslash, lastIndexOf returns -1
			// and the prefix is empty.
			config = config.substring(0, config.lastIndexOf("\\") + 1);
			// A missing parameter appends the text "null", since getParameter returns null.
			String source = new StringBuffer(config).append(request.getParameter("sourcePath")).toString();
			String target = new StringBuffer(config).append(request.getParameter("destPath")).toString();
			WindowsNativeToPCL dll = WindowsNativeToPCL.getWindowsNative();
			boolean converted = false;
			try {
				System.out.println("1 Called dll conversion method");
				System.out.println(new StringBuffer("Before Replace target = ").append(target).toString());
				System.out.println(new StringBuffer("Before Replace source = ").append(source).toString());
				new File(source);
				// Forward slashes become backslashes before the folder check, so the checked paths
				// are the same strings that are passed to the conversion.
				target = target.replace('/', '\\');
				source = source.replace('/', '\\');
				System.out.println(new StringBuffer("After Replace target = ").append(target).toString());
				System.out.println(new StringBuffer("After Replace source = ").append(source).toString());
				if (isInsideFolder(config, source) && isInsideFolder(config, target)) {
					converted = dll.pclToImage(source, target);
				}
				System.out.println(new StringBuffer("dll conversion method finished return=").append(converted).append(" tiff file in ").append(target).toString());
			} catch (Exception ex) {
				converted = false;
			}
			// Prints "true" only when both paths passed the check and pclToImage returned true. A
			// thrown exception also yields "false".
			out.println(String.valueOf(converted));
		} catch (Exception e) {
			e.printStackTrace();
		}
		CleanUp(out);
	}
}
