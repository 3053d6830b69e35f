/*
 * Starts one runtime whose LWI_JAVA_OPTS give the HA container a free port, a container directory
 * and a user name. It then waits until /HAService answers and the log shows HA core's own lease.
 * The tests run hacluster.sh, habundle.sh, hacontainer.sh and lwiplugin.sh through
 * LWIRuntimeTest.run and check exit codes, replies, bundle states and lines that appear in LOG
 * after a recorded offset. d_ deletes container lwi and e_ shuts the cluster down and drops the
 * tables, so later tests rely on the state earlier ones leave behind.
 */
package com.ibm.lwi.runtime;

import static com.ibm.lwi.runtime.LWIRuntimeTest.HOME;
import static com.ibm.lwi.runtime.LWIRuntimeTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * hacluster, habundle and hacontainer (/HAService/hacli) against one HA container started by bin/lwistart.sh.
 * Its container directory and user are launch properties, so container commands reach the SSH step; no SSH
 * server runs on 127.0.0.1 here. The methods run in name order: the last one drops the HA tables.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HaAdminToolsTest {

	static final File LOG = new File("target/haadmin.log");
	static final String BUNDLE = "com.ibm.lwi.runtime.habundle";
	static Process server;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ProcessBuilder pb = new ProcessBuilder(new File(HOME, "bin/lwistart.sh").getAbsolutePath());
		// The directory and user reappear in the SSH stop command checked in d_containers.
		pb.environment().put("LWI_JAVA_OPTS", "-Dcom.ibm.lwi.ha.container.port=" + port
				+ " -Dcom.ibm.lwi.ha.container.dir=/nonexistent/lwi/bin -Dcom.ibm.lwi.ha.container.user.name=lwiuser");
		server = pb.directory(HOME).redirectErrorStream(true).redirectOutput(LOG).start();
		LWIRuntimeTest.waitFor(LOG, "ALR1325I", 90);
		// /HAService is deployed once its bundle is active; the HA core joins its cluster and takes the lease
		for (int i = 0; i < 90 && !(tool("hacluster.sh", "-dump").equals("SUCCESS") && log(0).contains("hacore|1.0.0 {RuntimePolicy=active-passive, RuntimeState=active}")); i++) {
			Thread.sleep(1000);
		}
		// The reply is ignored because the bundle is normally absent.
		tool("habundle.sh", "-delete", BUNDLE, "-version", "1.0.0"); // left by a failed run
	}

	@AfterClass
	public static void stop() throws Exception {
		run(null, "lwistop.sh");
		server.destroy();
	}

	/** Runs a tool and returns its output (the servlet's reply), trimmed */
	static String tool(String... command) throws Exception {
		String[] out = new String[1];
		// run fills out[0] with the output. Cloning keeps the caller's array, such as on and off
		// in c_bundles, as it was whatever run does with it.
		run(out, command.clone());
		// Trimming drops the trailing newline so replies compare equal to "SUCCESS".
		return out[0].trim();
	}

	static File props(String name, String text) throws Exception {
		// The same name is rewritten on each call, so the file holds only the latest text. The
		// path is absolute so it holds whatever directory the tool runs in.
		File f = new File("target/" + name).getAbsoluteFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	/** The runtime's log from the given length on */
	static String log(int from) throws Exception {
		// ISO-8859-1 maps each byte to one char, so LOG.length() from logLength() is a valid
		// substring offset.
		return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.ISO_8859_1).substring(from);
	}

	static int logLength() throws Exception {
		return (int) LOG.length();
	}

	static void awaitLog(int from, String text) throws Exception {
		// Waits up to 40 × 250 ms, about 10 s, then fails with the new part of the log in the
		// message.
		for (int i = 0; i < 40 && !log(from).contains(text); i++) {
			Thread.sleep(250);
		}
		assertTrue(text + " not in " + log(from), log(from).contains(text));
	}

	static String bundleState(String id) throws Exception {
		// Takes the text between the first and second colon of the status output, for example
		// ACTIVE.
		return tool("lwiplugin.sh", "-status", id).split(":")[1];
	}

	static void awaitBundleState(String id, String state) throws Exception {
		for (int i = 0; i < 60 && !bundleState(id).equals(state); i++) {
			Thread.sleep(500);
		}
		assertEquals(state, bundleState(id));
	}

	@Test
	public void a_usageAndAccess() throws Exception {
		String[] out = new String[1];
		// A missing action prints the usage but still exits 0, whereas the rejected -add (no
		// -version) and the missing properties file exit 3.
		assertEquals(0, run(out, "hacluster.sh"));
		assertTrue(out[0], out[0].startsWith("ALR1555E: Usage:\nhacluster -setProperties file"));
		assertEquals(0, run(out, "hacontainer.sh", "-help"));
		assertTrue(out[0], out[0].startsWith("ALR1556E"));
		assertEquals(3, run(out, "habundle.sh", "-add", BUNDLE, "-propertiesFile", props("b.properties", "ha_mode=legacy\n").getPath()));
		assertTrue(out[0], out[0].startsWith("ALR1553E: The action -add"));
		assertEquals(3, run(out, "hacontainer.sh", "-setProperties", "lwi", "-propertiesFile", "/nonexistent.properties"));
		assertTrue(out[0], out[0].startsWith("ALR1550E"));

		File auth = new File(HOME, "conf/admin/adminAuth.properties");
		// The original contents are restored in finally, so a failing assertion does not leave the
		// wrong pattern for later tests.
		byte[] saved = Files.readAllBytes(auth.toPath());
		Files.write(auth.toPath(), "com.ibm.lwi.adminAuthPattern=wrong\ncom.ibm.lwi.localhost=127.0.0.1\n".getBytes());
		try {
			// The first 8 characters hold the message code.
			assertEquals("ALR0273E", tool("hacluster.sh", "-wake").substring(0, 8));
		} finally {
			Files.write(auth.toPath(), saved);
		}
	}

	@Test
	public void b_clusterProperties() throws Exception {
		// Only log text written after this offset is searched, so lines from earlier tests cannot
		// match.
		int from = logLength();
		assertEquals("SUCCESS", tool("hacluster.sh", "-setProperties",
				props("c.properties", "com.ibm.lwi.ha.policywatchdog.period=600000\nmax_cluster_size=6\n").getPath()));
		assertEquals("SUCCESS", tool("hacluster.sh", "-dump"));
		awaitLog(from, "HA registry of container lwi");
		assertTrue(log(from), log(from).contains("com.ibm.lwi.ha.policywatchdog.period: 600000"));
		assertTrue(log(from), log(from).contains("max_cluster_size: 6"));
		// 600000 is accepted but 5 is rejected with ALR1506E.
		assertTrue(tool("hacluster.sh", "-setProperties", props("c.properties", "com.ibm.lwi.ha.policywatchdog.period=5\n").getPath())
				.startsWith("ALR1506E"));
		assertEquals("SUCCESS", tool("hacluster.sh", "-wake")); // the watchdog takes the long period
	}

	@Test
	public void c_bundles() throws Exception {
		String file = props("b.properties", "ha_mode=legacy\nRuntimePolicy=active-active\nmin_bundle_instances=1\n").getPath();
		assertEquals("SUCCESS", tool("habundle.sh", "-add", BUNDLE, "-version", "1.0.0", "-propertiesFile", file));
		assertTrue(tool("habundle.sh", "-add", BUNDLE, "-version", "1.0.0", "-propertiesFile", file).startsWith("ALR1512E"));

		// The deploy reply carries the framework bundle id that lwiplugin.sh needs.
		Matcher m = Pattern.compile("Bundle id is (\\d+)").matcher(tool("lwiplugin.sh", "-deploy", DeploymentToolsTest.bundle(BUNDLE).getPath()));
		assertTrue(m.find());
		String id = m.group(1);
		tool("lwiplugin.sh", "-start", id);
		String[] on = { "habundle.sh", "-start", BUNDLE, "-version", "1.0.0", "-containerName", "lwi" };
		String[] off = on.clone();
		// off is the same command with -start replaced by -stop.
		off[1] = "-stop";
		String reply = tool(on);
		// Retries every 500 ms, up to 40 times, until -start replies ALR1515E. The test takes that
		// as the HA core having registered the bundle.
		for (int i = 0; i < 40 && !reply.startsWith("ALR1515E"); i++) {
			Thread.sleep(500); // the HA core registers the started bundle
			reply = tool(on);
		}
		assertTrue(reply, reply.startsWith("ALR1515E"));

		// stop and start on the container, through the HA core's bundle commands
		assertEquals("SUCCESS", tool(off));
		assertEquals("RESOLVED", bundleState(id));
		// Stopping a bundle that is already stopped is refused with ALR1516E.
		assertTrue(tool(off).startsWith("ALR1516E"));
		assertEquals("SUCCESS", tool(on));
		assertEquals("ACTIVE", bundleState(id));

		// stopped again, the policy watchdog (long period) starts it again (min_bundle_instances=1) only when woken
		assertEquals("SUCCESS", tool(off));
		// With the 600000 period from b_, no watchdog round restarts the bundle within these 2 s.
		// Only -wake starts a round.
		Thread.sleep(2000);
		assertEquals("RESOLVED", bundleState(id));
		assertEquals("SUCCESS", tool("hacluster.sh", "-wake"));
		awaitBundleState(id, "ACTIVE");

		// An unknown container gives ALR1511E and an unknown version gives ALR1513E.
		assertTrue(tool("habundle.sh", "-start", BUNDLE, "-version", "1.0.0", "-containerName", "nosuch").startsWith("ALR1511E"));
		assertTrue(tool("habundle.sh", "-stop", BUNDLE, "-version", "2.0", "-containerName", "lwi").startsWith("ALR1513E"));
		assertTrue(tool("habundle.sh", "-setProperties", BUNDLE, "-version", "1.0.0", "-propertiesFile",
				props("b.properties", "RuntimePolicy=other\n").getPath()).startsWith("ALR1506E"));
		int from = logLength();
		assertEquals("SUCCESS", tool("habundle.sh", "-setProperties", BUNDLE, "-version", "1.0.0", "-propertiesFile",
				props("b.properties", "max_bundle_instances=3\n").getPath()));
		// -dump writes the registry to the log, where the new maximum is looked for.
		tool("hacluster.sh", "-dump");
		awaitLog(from, "max_bundle_instances: 3");

		assertEquals("SUCCESS", tool("habundle.sh", "-delete", BUNDLE, "-version", "1.0.0"));
		assertTrue(tool("habundle.sh", "-delete", BUNDLE, "-version", "1.0.0").startsWith("ALR1513E"));
	}

	@Test
	public void d_containers() throws Exception {
		assertTrue(tool("hacontainer.sh", "-start", "nosuch").startsWith("ALR1511E"));
		assertTrue(tool("hacontainer.sh", "-setProperties", "lwi", "-propertiesFile",
				props("ct.properties", "com.ibm.lwi.ha.container.port=1\n").getPath()).startsWith("ALR1506E"));
		assertEquals("SUCCESS", tool("hacontainer.sh", "-setProperties", "lwi", "-propertiesFile",
				props("ct.properties", "com.ibm.lwi.ha.container.stop.script=lwihalt\n").getPath()));

		// ManageContainersService runs the container's stop script over SSH with its DB properties
		int from = logLength();
		// Deleted first, so its presence afterwards shows that the stop command's redirection ran.
		new File(HOME, "logs/lwi.log").delete();
		assertTrue(tool("hacontainer.sh", "-stop", "lwi").startsWith("ALR1510E"));
		// The command is built from the container's user, the directory and stop.script, with
		// lwihalt becoming lwihalt.sh. With no SSH server it fails, hence ALR1510E.
		assertTrue(log(from), log(from).contains("ssh -f  -l 'lwiuser' -- '127.0.0.1' /nonexistent/lwi/bin/lwihalt.sh>'../../logs/lwi.log'"));
		assertTrue(new File(HOME, "logs/lwi.log").exists());

		assertEquals("SUCCESS", tool("hacontainer.sh", "-delete", "lwi"));
		// A second delete finds no container lwi.
		assertTrue(tool("hacontainer.sh", "-delete", "lwi").startsWith("ALR1511E"));
	}

	@Test
	public void e_shutdownAndClean() throws Exception {
		int from = logLength();
		// -shutdown replies SUCCESS before the stop attempt, whose failure over SSH only shows in
		// the log.
		assertEquals("SUCCESS", tool("hacluster.sh", "-shutdown"));
		awaitLog(from, "Faild to send STOP command to local container: lwi"); // over SSH, as above
		from = logLength();
		// The last test, since it drops the HA tables that the others use.
		assertEquals("SUCCESS", tool("hacluster.sh", "-clean"));
		awaitLog(from, "Dropping table: ClusterInfo");
	}
}
