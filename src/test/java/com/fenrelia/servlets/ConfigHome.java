package com.fenrelia.servlets;

import com.fenrelia.fileutils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URLEncoder;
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
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 1 < asFields.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(asFields[i], "ISO-8859-1")).append('=')
					.append(URLEncoder.encode(asFields[i + 1], "ISO-8859-1"));
		String sRequest = "POST /servlet/" + sAlias + " HTTP/1.0\r\nHost: 127.0.0.1\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + sb.length() + "\r\n\r\n" + sb;
		try (Socket s = new Socket("127.0.0.1", iPort)) {
			s.setSoTimeout(20000);
			s.getOutputStream().write(sRequest.getBytes("ISO-8859-1"));
			return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
		}
	}
}
