package com.fenrelia.Servers;

import com.fenrelia.ChildJvm;
import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LRegFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The whole server (RunServers SN=TEST123) in a child JVM, run from a copy of the server home home/ in a
 * temporary folder, with free ports in its Servers.Jtn. Make it, add files to home, start(), use
 * proxyPort / httpPort, stop().
 */
public class ServerRunner {
	public static final String SN = "TEST123";
	public final File home;
	public final int proxyPort;
	public final int httpPort;
	private Process process;

	/**
	 * @param bRegFiles make the registration files (fresh install: the proxy starts its evaluation)
	 * @param asSettings Servers.Jtn lines key=value that replace those of home/
	 */
	public ServerRunner(boolean bRegFiles, String... asSettings) throws Exception {
		File repoHome = new File(System.getProperty("basedir", "../.."), "home");
		home = Files.createTempDirectory("jtnhome").toFile();
		try (Stream<Path> files = Files.walk(repoHome.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = home.toPath().resolve(repoHome.toPath().relativize(p).toString());
				if (!Files.exists(target)) {
					Files.copy(p, target);
				}
			}
		}
		proxyPort = freePort();
		httpPort = freePort();
		Properties p = new Properties();
		File cfg = new File(home, JTNHttp.SERVERS_CFG_FILE);
		try (FileInputStream fis = new FileInputStream(cfg)) {
			p.load(fis);
		}
		p.setProperty("Proxy.Port", String.valueOf(proxyPort));
		p.setProperty("HTTP.Port", String.valueOf(httpPort));
		for (String s : asSettings) {
			p.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
		try (FileOutputStream fos = new FileOutputStream(cfg)) {
			p.store(fos, null);
		}
		if (bRegFiles) {
			makeRegFiles(home);
		}
	}

	/**
	 * The registration files of a fresh install, made as the README says: LInitRegFile writes the old
	 * single file, the conversion of LChecker (run by the registrar, here in the test's working
	 * directory) makes the module files from it.
	 */
	public static void makeRegFiles(File dir) throws Exception {
		ChildJvm.Result r = ChildJvm.run(dir, "", 30000, "com.fenrelia.License.LInitRegFile.LInitRegFile");
		if (r.exitCode != 0) {
			throw new IllegalStateException(r.out);
		}
		File cwd = new File(".").getCanonicalFile();
		if (!dir.getCanonicalFile().equals(cwd)) {
			Files.copy(new File(dir, LRegFile.OLD_REGFILE_NAME).toPath(), new File(LRegFile.OLD_REGFILE_NAME).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		LChecker lc = new LChecker();
		lc.sMachineID = SN;
		lc.convertLicense(6);
		if (!dir.getCanonicalFile().equals(cwd)) {
			for (String sName : LRegFile.REGFILE_NAME) {
				Files.move(new File(sName).toPath(), new File(dir, sName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			new File(LRegFile.OLD_REGFILE_NAME).delete();
		}
	}

	public void start() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
				"-Djava.library.path=" + new File(System.getProperty("basedir", "../.."), "target/native"),
				"-cp", System.getProperty("java.class.path"), "com.fenrelia.Servers.RunServers", "SN=" + SN);
		process = pb.directory(home).redirectErrorStream(true).redirectOutput(new File(home, "console.txt")).start();
		waitForPort(proxyPort);
		waitForPort(httpPort);
	}

	public void waitForPort(int iPort) throws Exception {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", iPort)) {
				return;
			} catch (Exception e) {
				if (!process.isAlive()) {
					break;
				}
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("port " + iPort + " does not listen:\n" + read("console.txt"));
	}

	// a file of the server home as text
	public String read(String sName) throws Exception {
		return new String(Files.readAllBytes(new File(home, sName).toPath()), "ISO-8859-1");
	}

	// the body of an HTTP GET of sPath (path and query) on the HTTP port
	public String get(String sPath) throws Exception {
		java.net.URLConnection con = new java.net.URL("http://127.0.0.1:" + httpPort + sPath).openConnection();
		con.setReadTimeout(20000);
		try (java.io.InputStream is = con.getInputStream()) {
			return new String(is.readAllBytes(), "ISO-8859-1");
		}
	}

	// the exit code once the server has ended by itself, -1 while it still runs after lTimeoutMs
	public int waitForExit(long lTimeoutMs) throws Exception {
		return process.waitFor(lTimeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS) ? process.exitValue() : -1;
	}

	// stops the server and starts it again on the same home, e.g. to use certificates made meanwhile
	public void restart() throws Exception {
		end();
		start();
	}

	private void end() throws Exception {
		if (process != null) {
			process.destroy();
			if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
		}
	}

	public void stop() throws Exception {
		end();
		try (Stream<Path> files = Files.walk(home.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	public static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}
}
