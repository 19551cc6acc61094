package com.fenrelia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of the project in a child JVM (-Dfile.encoding=ISO-8859-1, the test class
 * path and library path) in a given working directory, and collects its output (stdout and stderr together).
 * Each line of stdin is written when the child has printed something since the last line and
 * then been quiet for a moment, i.e. when it waits at a prompt: the console tools drain pending
 * input before each read.
 */
public class ChildJvm {
	public static final long QUIET_MS = 500;

	public static class Result {
		public int exitCode;
		public String out;
	}

	/**
	 * @param stdin lines to type, separated by '\n' with no final one ("" is one Enter); null for none
	 * @return exitCode -1 when the child was killed at timeoutMs
	 */
	public static Result run(File workDir, String stdin, long timeoutMs, String mainClass, String... args)
		throws Exception {
		return runOnDisplay(null, workDir, stdin, timeoutMs, mainClass, args);
	}

	/** The same for a program that shows windows, on the X display sDisplay (see XDisplay). */
	public static Result runOnDisplay(String sDisplay, File workDir, String stdin, long timeoutMs, String mainClass,
		String... args) throws Exception {
		Vector<String> vCmd = new Vector<String>();
		vCmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		vCmd.add("-Dfile.encoding=ISO-8859-1");
		vCmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		vCmd.add("-cp");
		vCmd.add(System.getProperty("java.class.path"));
		vCmd.add(mainClass);
		for (String sArg : args) {
			vCmd.add(sArg);
		}
		ProcessBuilder pb = new ProcessBuilder(vCmd).directory(workDir).redirectErrorStream(true);
		if (sDisplay != null) {
			pb.environment().put("DISPLAY", sDisplay);
		}
		final Process p = pb.start();
		final StringBuffer sbOut = new StringBuffer();
		final long[] lLastOut = {System.currentTimeMillis()};
		Thread reader = new Thread() {
			public void run() {
				try {
					InputStream is = p.getInputStream();
					byte[] ba = new byte[4096];
					int n;
					while ((n = is.read(ba)) > 0) {
						synchronized (sbOut) {
							sbOut.append(new String(ba, 0, n, "ISO-8859-1"));
							lLastOut[0] = System.currentTimeMillis();
						}
					}
				} catch (Exception e) {
				}
			}
		};
		reader.start();

		long lDeadline = System.currentTimeMillis() + timeoutMs;
		OutputStream os = p.getOutputStream();
		if (stdin != null) {
			int iSeen = 0;
			for (String sLine : stdin.split("\n", -1)) {
				while (System.currentTimeMillis() < lDeadline && p.isAlive()) {
					synchronized (sbOut) {
						if (sbOut.length() > iSeen && System.currentTimeMillis() - lLastOut[0] >= QUIET_MS) {
							iSeen = sbOut.length();
							break;
						}
					}
					Thread.sleep(50);
				}
				if (!p.isAlive()) {
					break;
				}
				os.write((sLine + "\n").getBytes("ISO-8859-1"));
				os.flush();
			}
		}
		try {
			os.close();
		} catch (Exception e) {
		}

		Result r = new Result();
		if (p.waitFor(Math.max(0, lDeadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
			r.exitCode = p.exitValue();
		} else {
			p.destroyForcibly().waitFor();
			r.exitCode = -1;
		}
		reader.join(5000);
		r.out = sbOut.toString();
		return r;
	}
}
