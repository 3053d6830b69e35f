/*
 * A class-wide setup starts the runtime with a shutdown timeout that is not a number, and the
 * tests run the bin scripts (status, stop, version, message lookup) and a restart through the
 * admin HTTP command, checking exit codes and output. run, readAll, load and waitFor are static
 * helpers that the other tests of the package also call, so changing them affects those tests too.
 */
package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the runtime home target/lwi through its scripts, as a user does.
 */
public class LWIRuntimeTest {

	/**
	 * Scripts run with this directory as their working directory, and load resolves its relative
	 * paths against it.
	 */
	static final File HOME = new File("target/lwi");
	static Process server;
	static final File LOG = new File("target/lwistart.log");

	/** Runs a script of bin/ and returns its exit code; its output goes to out[0] */
	static int run(String[] out, String... command) throws Exception {
		// Replaces the script name in the caller's array with its absolute path, so the array is
		// changed in place.
		command[0] = new File(HOME, "bin/" + command[0]).getAbsolutePath();
		Process p = new ProcessBuilder(command).directory(HOME).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe
		// while the test waits for it to exit.
		byte[] bytes = readAll(p.getInputStream());
		if (out != null) {
			out[0] = new String(bytes, StandardCharsets.UTF_8);
		}
		return p.waitFor();
	}

	static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Stops when read returns -1 at end of stream; read returns at least one byte otherwise,
		// so the loop never ends early.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	static Properties load(String path) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(HOME, path))) {
			p.load(in);
		}
		return p;
	}

	/** Starts the runtime with bin/lwistart.sh and waits for its "has started" message */
	public static Process startRuntime(File log, String... javaOpts) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(HOME, "bin/lwistart.sh").getAbsolutePath()).directory(HOME)
				.redirectErrorStream(true).redirectOutput(log);
		pb.environment().put("LWI_JAVA_OPTS", String.join(" ", javaOpts));
		Process p = pb.start();
		waitFor(log, "ALR1325I", 90);
		return p;
	}

	static void waitFor(File log, String text, int seconds) throws Exception {
		// Polls four times a second, giving seconds*4 tries. The whole log is read again each
		// time, so text written before the call also counts.
		for (int i = 0; i < seconds * 4; i++) {
			if (log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(text)) {
				return;
			}
			Thread.sleep(250);
		}
		throw new AssertionError(text + " not in " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void start() throws Exception {
		// a bad fail-safe shutdown timeout is only warned about (ALR1328W) when stopping
		server = startRuntime(LOG, "-Dcom.ibm.lwi.shutdown.timeout=abc");
	}

	@AfterClass
	public static void stop() throws Exception {
		run(null, "lwistop.sh");
		server.destroy();
	}

	@Test
	public void startStatusRestartStop() throws Exception {
		String[] out = new String[1];
		assertEquals(0, run(out, "lwistatus.sh"));
		assertTrue(out[0], out[0].contains("ACTIVE"));

		// a wrong admin pattern is refused: exit code 3
		File auth = new File(HOME, "conf/admin/adminAuth.properties");
		byte[] saved = Files.readAllBytes(auth.toPath());
		// Writes a pattern that does not match and restores the saved bytes in finally, so the
		// restart below and the other tests see the real pattern.
		Files.write(auth.toPath(), "com.ibm.lwi.adminAuthPattern=wrong\ncom.ibm.lwi.localhost=127.0.0.1\n".getBytes());
		try {
			assertEquals(3, run(out, "lwistatus.sh"));
			assertTrue(out[0], out[0].contains("ALR1327E"));
		} finally {
			Files.write(auth.toPath(), saved);
		}

		// restart: bin/lwirestart.sh stops this process and starts a new one
		int port = Integer.parseInt(load("conf/admin/lwivirtualhost.properties").getProperty("/LWIApplication"));
		String pattern = load("conf/admin/adminAuth.properties").getProperty("com.ibm.lwi.adminAuthPattern");
		// The pattern read from the auth file is posted as the body, which is what authorizes the
		// restart request.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/LWIApplication/command?type=restart").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("com.ibm.lwi.adminAuthPattern=" + pattern).getBytes());
		}
		assertEquals(200, c.getResponseCode());
		// The first process ends as part of the restart. Its log is then expected to hold, within
		// a second, the warning caused by the bad timeout given in start().
		server.waitFor();
		waitFor(LOG, "ALR1328W", 1);
		int status = -1;
		// Polls the status script once a second for up to 60 seconds, until the new runtime exits
		// with 0.
		for (int i = 0; i < 60 && status != 0; i++) {
			Thread.sleep(1000);
			status = run(out, "lwistatus.sh");
		}
		assertEquals(out[0], 0, status);

		assertEquals(0, run(out, "lwistop.sh"));
		assertTrue(out[0], out[0].contains("SUCCESS"));
		assertEquals(2, run(out, "lwistatus.sh"));
		assertTrue(out[0], out[0].contains("INACTIVE"));
	}

	@Test
	public void versionAndMessage() throws Exception {
		String[] out = new String[1];
		assertEquals(0, run(out, "lwiversion.sh"));
		assertTrue(out[0], out[0].contains("8.1.1.0"));
		assertEquals(0, run(out, "lwimsg.sh", "ALR0401E_CONNECTION_REFUSED"));
		assertTrue(out[0], out[0].startsWith("ALR0401E"));
		assertEquals(1, run(out, "lwistatus.sh", "-bogus"));
		assertTrue(out[0], out[0].contains("ALR0402E"));
	}
}
