package com.fenrelia.servlets;

import com.fenrelia.fileutils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Test helper: configuration files of the scratch server home (the tests' working directory).
 */
public class ConfigHome {

	/** Writes a Properties file from key, value, key, value, ... */
	public static void write(String sPath, String... asKeyValues) throws Exception {
		File f = new File(sPath);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		Properties p = new Properties();
		for (int i = 0; i + 1 < asKeyValues.length; i += 2)
			p.put(asKeyValues[i], asKeyValues[i + 1]);
		try (FileOutputStream os = new FileOutputStream(f)) {
			p.store(os, null);
		}
	}

	public static Properties read(String sPath) throws Exception {
		Properties p = new Properties();
		try (FileInputStream is = new FileInputStream(sPath)) {
			p.load(is);
		}
		return p;
	}

	/** Minimal page templates: the generated script is closed, then the page name */
	public static void pages(String... asNames) throws Exception {
		new File("htmc").mkdirs();
		for (String s : asNames) {
			try (FileOutputStream os = new FileOutputStream("htmc/" + s + ".htmc")) {
				os.write(("</script></head><body>" + s + "</body></html>\n").getBytes("ISO-8859-1"));
			}
		}
	}

	/** Removes the files and folders, then creates the given folders empty */
	public static void reset(String[] asRemove, String... asFolders) {
		for (String s : asRemove) {
			File f = new File(s);
			if (f.isDirectory())
				FileUtils.RemoveDirectory(s, new StringBuffer());
			else
				f.delete();
		}
		for (String s : asFolders)
			new File(s).mkdirs();
	}
}
