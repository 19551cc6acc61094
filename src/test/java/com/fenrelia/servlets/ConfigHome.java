package com.fenrelia.servlets;

import com.fenrelia.fileutils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Properties;

/**
 * Test helper: the configuration files of a server home folder (the tests' working directory or the
 * home of a whole server), and form requests to the servlets of a running server.
 */
public class ConfigHome {
	public final File dir;

	public ConfigHome(File dir) {
		this.dir = dir;
	}

	public File file(String sPath) {
		return new File(dir, sPath);
	}

	/** Writes a Properties file from key, value, key, value, ... */
	public void write(String sPath, String... asKeyValues) throws Exception {
		File f = file(sPath);
		f.getParentFile().mkdirs();
		Properties p = new Properties();
		for (int i = 0; i + 1 < asKeyValues.length; i += 2)
			p.put(asKeyValues[i], asKeyValues[i + 1]);
		try (FileOutputStream os = new FileOutputStream(f)) {
			p.store(os, null);
		}
	}

	/** Writes a text file */
	public void text(String sPath, String sText) throws Exception {
		File f = file(sPath);
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(sText.getBytes("ISO-8859-1"));
		}
	}

	public Properties read(String sPath) throws Exception {
		Properties p = new Properties();
		try (FileInputStream is = new FileInputStream(file(sPath))) {
			p.load(is);
		}
		return p;
	}

	/** Minimal page templates: the generated script is closed, then the page name */
	public void pages(String... asNames) throws Exception {
		for (String s : asNames)
			text("htmc/" + s + ".htmc", "</script></head><body>" + s + "</body></html>\n");
	}

	/** Removes the files and folders, then creates the given folders empty */
	public void reset(String[] asRemove, String... asFolders) {
		for (String s : asRemove) {
			File f = file(s);
			if (f.isDirectory())
				FileUtils.RemoveDirectory(f.getPath(), new StringBuffer());
			else
				f.delete();
		}
		for (String s : asFolders)
			file(s).mkdirs();
	}

	/** Posts the form fields (name, value, ...) to /servlet/<alias> of the server on 127.0.0.1:iPort */
	public static String post(int iPort, String sAlias, String... asFields) throws Exception {
		try (Socket s = new Socket("127.0.0.1", iPort)) {
			return exchange(s, "/servlet/" + sAlias, asFields);
		}
	}

	/** Posts the form fields (name, value, ...) to sPath on a connection (plain or TLS), the answer that comes back */
	public static String exchange(Socket s, String sPath, String... asFields) throws Exception {
		return send(s, ServletDriver.request("POST", sPath, asFields));
	}

	/** Sends a whole request (request line, headers, empty line, body) on a connection, the answer that comes back */
	public static String send(Socket s, String sRequest) throws Exception {
		s.setSoTimeout(30000);
		s.getOutputStream().write(sRequest.getBytes("ISO-8859-1"));
		return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
	}
}
