package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One HA container: the runtime started by bin/lwistart.sh with the HA bundles joins its own cluster
 * over SR on a free container port. Through the framework console the test installs an HA client
 * bundle (HaCoreClient) and a legacy bundle, and asks the client to call the HA services.
 */
public class HaCoreTest {

	static final File LOG = new File("target/hacore.log");
	static final Pattern ANSWER = Pattern.compile("CLIENT (.*) END");
	static final String LEGACY = "com.ibm.lwi.runtime.legacy";
	static Process server;
	static OutputStream console;

	@BeforeClass
	public static void start() throws Exception {
		start("");
	}

	/** Starts the runtime with the console, a free container port, the HA view printed and the JVM options; returns the port */
	static int start(String options) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ProcessBuilder pb = new ProcessBuilder(new File(LWIRuntimeTest.HOME, "bin/lwistart.sh").getAbsolutePath(), "-console");
		pb.environment().put("LWI_JAVA_OPTS", "-Dcom.ibm.lwi.ha.container.port=" + port + " -Dcom.ibm.lwi.ha.console.printout=true " + options);
		server = pb.directory(LWIRuntimeTest.HOME).redirectErrorStream(true).redirectOutput(LOG).start();
		console = server.getOutputStream();
		LWIRuntimeTest.waitFor(LOG, "HA registry of container", 90);
		return port;
	}

	@AfterClass
	public static void stop() throws Exception {
		LWIRuntimeTest.run(null, "lwistop.sh");
		server.destroy();
	}

	static String command(String line) throws Exception {
		int from = Files.readAllBytes(LOG.toPath()).length;
		console.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
		console.flush();
		if (line.startsWith("start")) {
			return ""; // the console takes the lines in order
		}
		Pattern answer = line.startsWith("install") ? Pattern.compile("Bundle id is (\\d+)") : ANSWER;
		for (int i = 0; i < 120; i++) {
			Matcher m = answer.matcher(new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.ISO_8859_1).substring(from));
			if (m.find()) {
				return m.group(1);
			}
			Thread.sleep(250);
		}
		throw new AssertionError(line + ": no answer in " + new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.ISO_8859_1));
	}

	/** Asks the client until the answer contains the text (the HA core works on its own threads) */
	static String await(String line, String text) throws Exception {
		String answer = command(line);
		for (int i = 0; i < 60 && !answer.contains(text); i++) {
			Thread.sleep(500);
			answer = command(line);
		}
		assertTrue(line + ": " + answer, answer.contains(text));
		return answer;
	}

	/** The client as a bundle named as an HA bundle that the internal services serve */
	static File client() throws Exception {
		return client(HaCoreClient.class, "org.eclipse.osgi.framework.console");
	}

	/** A client class as a bundle named as an HA bundle that the internal services serve */
	static File client(Class<?> activator, String imports) throws Exception {
		return bundle("com.ibm.lwi.ha.haservletsample",
				"org.osgi.framework,com.ibm.lwi.dbservice,com.ibm.lwi.hacoreservices,com.ibm.lwi.haregistrycacheservice," + imports, activator);
	}

	/** A bundle of the classes (their inner classes too), the first one its activator */
	static File bundle(String name, String imports, Class<?>... classes) throws Exception {
		File jar = DeploymentToolsTest.bundle(name, "Bundle-Activator", classes[0].getName(), "Import-Package", imports);
		String dir = classes[0].getPackage().getName().replace('.', '/');
		try (FileSystem zip = FileSystems.newFileSystem(jar.toPath(), (ClassLoader) null)) {
			Files.createDirectories(zip.getPath(dir));
			for (Class<?> c : classes) {
				for (File f : new File("target/test-classes/" + dir).listFiles()) {
					if (f.getName().matches(c.getSimpleName() + "[.$].*")) {
						Files.copy(f.toPath(), zip.getPath(dir, f.getName()));
					}
				}
			}
		}
		return jar;
	}

	@Test
	public void oneContainer() throws Exception {
		command("start " + command("install file:" + client(HaCoreClient.class, "org.eclipse.osgi.framework.console")));
		int webPort = Integer.parseInt(LWIRuntimeTest.load("conf/admin/lwivirtualhost.properties").getProperty("/LWIApplication"));

		// the container is local in its own view, with its web port; HACore's watchdog takes the lease and is
		// active (active-passive); the client bundle is registered active (active-active by default)
		String view = await("ha view", "hacore=active");
		assertTrue(view, view.matches("local=(\\S+) containers=\\[\\1\\] host=127.0.0.1 web=\\[" + webPort + "\\] hacore=active client=active legacy=null"));
		String local = view.substring(6, view.indexOf(' '));
		assertTrue(command("ha bootstrap"), command("ha bootstrap").contains(local + ",127.0.0.1,"));

		// a legacy bundle: started, it gets an always-active HA interface
		assertEquals("SUCCESS", command("ha legacy " + LEGACY + "|1.0.0"));
		command("start " + command("install file:" + DeploymentToolsTest.bundle(LEGACY)));
		await("ha view", "legacy=active");

		// bundle commands through StreamTransmitterService on the local container
		assertEquals("SUCCESS", command("ha exec STOP|" + LEGACY + "|1.0.0"));
		await("ha view", "legacy=null");
		assertEquals("MessageServiceImpl: BUNDLE_ALREADY_STOPPED", command("ha exec STOP|" + LEGACY + "|1.0.0"));
		assertEquals("SUCCESS", command("ha exec START|" + LEGACY + "|1.0.0"));
		await("ha view", "legacy=active");
		assertEquals("MessageServiceImpl: BUNDLE_DOES_NOT_EXIST Unknown bundle: no.such.bundle 1.0.0", command("ha exec STOP|no.such.bundle|1.0.0"));
		assertEquals("FAILURE", command("ha exec RESTART|" + LEGACY + "|1.0.0"));
		assertEquals("FAILURE", command("ha exec STOP|" + LEGACY));

		// the policy watchdog: with a long period, only a wake-up makes it start the legacy bundle again
		// (min_bundle_instances=1)
		assertEquals("SUCCESS", command("ha period 600000"));
		command("ha wake");
		Thread.sleep(2000);
		assertEquals("SUCCESS", command("ha exec STOP|" + LEGACY + "|1.0.0"));
		await("ha view", "legacy=null");
		command("ha wake");
		await("ha view", "legacy=active");

		// SR trace into logs/<file>: written while on, not after the stop
		File trace = new File(LWIRuntimeTest.HOME, "logs/srtrace.log");
		command("ha srlog start srtrace.log");
		// the start is queued to the command handler thread, so a wake-up sent meanwhile may come before it
		for (int i = 0; i < 40 && !(trace.exists() && new String(Files.readAllBytes(trace.toPath())).contains("clusterCommands")); i++) {
			command("ha wake");
			Thread.sleep(250);
		}
		assertTrue(trace.exists() && new String(Files.readAllBytes(trace.toPath())).contains("clusterCommands"));
		command("ha srlog stop srtrace.log");
		Thread.sleep(1000);
		long size = trace.length();
		command("ha wake");
		Thread.sleep(1000);
		assertEquals(size, trace.length());
		assertEquals("SUCCESS", command("ha period 10000"));
	}
}
