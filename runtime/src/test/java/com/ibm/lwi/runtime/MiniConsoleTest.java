/*
 * Starts the HA runtime with HaCoreTest's helpers, installs the HA client, registers the legacy
 * bundle, sets a long watchdog period and deploys two bundles with lwiplugin, and only then drives
 * the servlet over HTTP. The tests check the form page, how many HA interfaces the console bundle
 * registers (read from the framework console output), the watchdog restarting a stopped bundle, a
 * dump to the log, and stopping and starting applications by method or by raw command. Bundle
 * states are read back through lwiplugin -status. The process, its console stream and its log are
 * HaCoreTest's static fields, which this class shares.
 */
package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MiniConsole /MiniConsole/UIExecuter of the HA runtime started as in HaCoreTest. The applications it
 * starts and stops are a plain bundle deployed with lwiplugin and the legacy bundle that the HA client
 * registers in the database with one required instance.
 */
public class MiniConsoleTest {

	/**
	 * Symbolic name of the plain bundle deployed with lwiplugin; unlike the legacy bundle, it is
	 * not registered in the database.
	 */
	static final String APP = "lwi.test.miniconsole.app";
	/**
	 * Built in start from the runtime's /LWIApplication port with the servlet path appended; get()
	 * adds the query to it.
	 */
	static String url;
	/**
	 * Name of the local container taken from the client's "ha view" answer, needed by the form and
	 * the container parameters.
	 */
	static String local;

	@BeforeClass
	public static void start() throws Exception {
		HaCoreTest.start();
		HaCoreTest.command("start " + HaCoreTest.command("install file:" + HaCoreTest.client()));
		// replaceAll keeps only the name captured after "local=", so "local=abc containers=[abc]
		// ..." gives "abc".
		local = HaCoreTest.await("ha view", "hacore=active").replaceAll("local=(\\S+) .*", "$1");
		// the policy watchdog waits 10 minutes unless woken up
		assertEquals("SUCCESS", HaCoreTest.command("ha legacy " + HaCoreTest.LEGACY + "|1.0.0"));
		assertEquals("SUCCESS", HaCoreTest.command("ha period 600000"));
		// The pause gives the woken watchdog, which runs on its own threads, time to act before
		// the bundles are deployed.
		HaCoreTest.command("ha wake");
		Thread.sleep(2000);
		assertEquals(0, LWIRuntimeTest.run(null, "lwiplugin.sh", "-deploy", DeploymentToolsTest.bundle(HaCoreTest.LEGACY).getPath()));
		assertEquals(0, LWIRuntimeTest.run(null, "lwiplugin.sh", "-deploy", DeploymentToolsTest.bundle(APP).getPath()));
		url = "http://127.0.0.1:" + LWIRuntimeTest.load("conf/admin/lwivirtualhost.properties").getProperty("/LWIApplication")
				+ "/MiniConsole/UIExecuter";
	}

	@AfterClass
	public static void stop() throws Exception {
		// Sets the watchdog period back to 10000 ms before the runtime stops.
		HaCoreTest.command("ha period 10000");
		HaCoreTest.stop();
	}

	static String get(String query) throws Exception {
		return read((HttpURLConnection) new URL(url + query).openConnection());
	}

	static String read(HttpURLConnection c) throws Exception {
		// The status is checked first because getInputStream throws on error statuses, so a
		// failure reports the wrong code.
		assertEquals(200, c.getResponseCode());
		return new String(LWIRuntimeTest.readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	/** The bundle's state as lwiplugin -status prints it */
	static String state(String bundle) throws Exception {
		String[] out = new String[1];
		assertEquals(0, LWIRuntimeTest.run(out, "lwiplugin.sh", "-status", bundle));
		// Takes the field after the first colon of the printed status, so "name:ACTIVE" gives
		// "ACTIVE".
		return out[0].split(":")[1];
	}

	static void awaitState(String bundle, String state) throws Exception {
		// Polls every half second, up to 60 times (30 s), then asserts once more so a timeout
		// reports the last state seen.
		for (int i = 0; i < 60 && !state.equals(state(bundle)); i++) {
			Thread.sleep(500);
		}
		assertEquals(state, state(bundle));
	}

	@Test
	public void formAndHaBundle() throws Exception {
		String page = get("");
		assertTrue(page, page.contains("<input name=\"container\" value=\"" + local + "\"/>"));
		assertTrue(page, page.contains("<input name=\"command\" value=\"START|Router|1.0.0\" />"));

		// the console's HA bundle interface is registered once
		int from = Files.readAllBytes(HaCoreTest.LOG.toPath()).length;
		HaCoreTest.console.write("bundle com.ibm.lwi.ha.miniconsole\n".getBytes());
		HaCoreTest.console.flush();
		LWIRuntimeTest.waitFor(HaCoreTest.LOG, "Services in use", 10);
		String bundle = new String(Files.readAllBytes(HaCoreTest.LOG.toPath())).substring(from);
		// With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
		// exactly the number of occurrences, even when the text ends with one.
		assertEquals(bundle, 1, bundle.split("\\{com.ibm.lwi.hacoreservices.HaBundleInterface\\}", -1).length - 1);
	}

	@Test
	public void wakeUpWatchdog() throws Exception {
		assertEquals(0, LWIRuntimeTest.run(null, "lwiplugin.sh", "-stop", HaCoreTest.LEGACY));
		// With the period at ten minutes, the stopped bundle is still RESOLVED after the pause;
		// the servlet's get method is the only step before it turns ACTIVE again within 30
		// seconds.
		Thread.sleep(3000);
		assertEquals("RESOLVED", state(HaCoreTest.LEGACY));
		assertEquals("Result: SUCCESS", get("?method=get").trim());
		awaitState(HaCoreTest.LEGACY, "ACTIVE");
	}

	@Test
	public void dumpDatabaseAndRegistry() throws Exception {
		int from = Files.readAllBytes(HaCoreTest.LOG.toPath()).length;
		assertTrue(get("?method=put").contains("Result: Cluster data written to log file"));
		// Decoding as ISO-8859-1 gives one char per byte, so the byte count taken before the
		// request is also the right substring offset.
		String log = new String(Files.readAllBytes(HaCoreTest.LOG.toPath()), StandardCharsets.ISO_8859_1).substring(from);
		assertTrue(log, log.contains("Data Base Dump") && log.contains("Bundle: " + HaCoreTest.LEGACY + "|1.0.0"));
		assertTrue(log, log.contains("dumpHaRegistry") && log.contains("HA registry of container " + local));
	}

	@Test
	public void stopAndStartApplication() throws Exception {
		// Starts with '&' so it can follow another parameter; the POST body below drops that
		// character with substring(1).
		String container = "&ContainerName=" + URLEncoder.encode(local, "UTF-8");
		assertTrue(get("?method=delete" + container + "&ApplicationName=" + APP + "|1.0.0").contains("Result: SUCCESS"));
		assertEquals("RESOLVED", state(APP));
		// A missing application name is answered with 200 and an error text, not an HTTP error
		// status.
		assertTrue(get("?method=delete" + container).contains("Result: Application Name parameters is missing"));

		// an HTTP POST of the form; with no version any version of the application is started
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// The form body leaves out the version, which the existing comment says starts any
			// version of the application.
			o.write((container.substring(1) + "&ApplicationName=" + APP).getBytes());
		}
		assertTrue(read(c).contains("Result: SUCCESS"));
		assertEquals("ACTIVE", state(APP));
	}

	@Test
	public void sendCommand() throws Exception {
		// The raw command field takes "ACTION|name|version"; each call reloads the page with the
		// result above the form.
		String container = "?container=" + URLEncoder.encode(local, "UTF-8") + "&command=";
		String page = get(container + "STOP|" + APP + "|1.0.0");
		assertTrue(page, page.contains("Result: SUCCESS<HR>") && page.contains("<form"));
		assertEquals("RESOLVED", state(APP));
		assertTrue(get(container + "STOP|" + APP + "|1.0.0").contains("Result: MessageServiceImpl: BUNDLE_ALREADY_STOPPED<HR>"));
		assertTrue(get(container + "START|" + APP + "|1.0.0").contains("Result: SUCCESS<HR>"));
		assertEquals("ACTIVE", state(APP));

		// a malformed command: the exception page, nothing sent
		page = get(container + "HALT|" + APP + "|1.0.0");
		// An unknown action is answered with an exception page that has no form, and the bundle
		// keeps its state.
		assertTrue(page, page.contains("Exception: java.lang.RuntimeException: unknown command HALT<pre>") && !page.contains("<form"));
	}
}
