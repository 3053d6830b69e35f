/*
 * Exercises the lwiplugin.sh, lwilogging.sh and lwiadminuser.sh tools against one runtime started
 * for the whole class, checking their exit codes and printed text. logging.properties is saved
 * before the start and written back after lwistop, because the logging test changes it. run, from
 * LWIRuntimeTest, puts the tool's output into out[0]. bundle builds test jars that hold only a
 * manifest. The tests share the runtime, and each undeploys the bundles it deploys.
 */
package com.ibm.lwi.runtime;

import static com.ibm.lwi.runtime.LWIRuntimeTest.HOME;
import static com.ibm.lwi.runtime.LWIRuntimeTest.load;
import static com.ibm.lwi.runtime.LWIRuntimeTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * lwiplugin, lwilogging and lwiadminuser against the started runtime (/LWIDeploy).
 */
public class DeploymentToolsTest {

	static Process server;
	static File loggingProps = new File(HOME, "conf/logging.properties");
	/**
	 * The original bytes of logging.properties, written back in stop.
	 */
	static byte[] savedLoggingProps;

	@BeforeClass
	public static void start() throws Exception {
		savedLoggingProps = Files.readAllBytes(loggingProps.toPath());
		server = LWIRuntimeTest.startRuntime(new File("target/deploymenttools.log"));
		awaitDeployContext();
	}

	/** The /LWIDeploy web application is deployed once its bundle is active, maybe after the started message */
	static void awaitDeployContext() throws Exception {
		// Polls lwiplugin -status 0 every half second, at most 60 times (about 30 seconds), until
		// it exits 0. If it never does, the loop simply ends without an error.
		for (int i = 0; i < 60 && run(null, "lwiplugin.sh", "-status", "0") != 0; i++) {
			Thread.sleep(500);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		run(null, "lwistop.sh");
		// destroy follows lwistop.sh, so the started process is ended in either case.
		server.destroy();
		Files.write(loggingProps.toPath(), savedLoggingProps);
	}

	static File bundle(String name, String... headers) throws Exception {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", name);
		a.putValue("Bundle-Version", "1.0.0");
		// headers come as name and value pairs; for example "Export-Package", "lwi.test.pkg" sets
		// one attribute.
		for (int i = 0; i < headers.length; i += 2) {
			a.putValue(headers[i], headers[i + 1]);
		}
		// Absolute because lwiplugin -deploy rejects a relative path, as pluginErrors shows.
		File jar = new File("target/" + name + ".jar").getAbsoluteFile();
		// Closing the stream at once finishes a jar that holds the manifest and nothing else.
		new JarOutputStream(new FileOutputStream(jar), mf).close();
		return jar;
	}

	@Test
	public void pluginLifecycleAndPackages() throws Exception {
		String[] out = new String[1];
		assertEquals(0, run(out, "lwiplugin.sh", "-status"));
		// Status lines start with id:STATE:, and the deployment bundle itself must be ACTIVE.
		assertTrue(out[0], out[0].contains(":ACTIVE:com.ibm.lwi.deployment:1.0.0:com.ibm.lwi.deployment"));

		File jar = bundle("lwi.test.plugin", "Export-Package", "lwi.test.pkg", "Import-Package", "javax.servlet");
		assertEquals(0, run(out, "lwiplugin.sh", "-deploy", jar.getPath()));
		// The new bundle's id is taken from the deploy output and used by every later call.
		Matcher m = Pattern.compile("Bundle id is (\\d+)").matcher(out[0]);
		assertTrue(out[0], m.find());
		String id = m.group(1);
		assertEquals(0, run(out, "lwiplugin.sh", "-status", id));
		assertTrue(out[0], out[0].startsWith(id + ":ACTIVE:"));
		assertEquals(0, run(out, "lwiplugin.sh", "-passive", "-status", id));
		assertTrue(out[0], out[0].startsWith(id + ":ACTIVE:"));
		assertEquals(0, run(out, "lwiplugin.sh", "-stop", id));
		assertTrue(out[0], out[0].startsWith(id + ":RESOLVED:"));
		// -start also takes the symbolic name, and its output still begins with the numeric id.
		assertEquals(0, run(out, "lwiplugin.sh", "-start", "lwi.test.plugin"));
		assertTrue(out[0], out[0].startsWith(id + ":ACTIVE:"));

		assertEquals(0, run(out, "lwiplugin.sh", "-exportedPackages", id));
		// The package is exported without a version, so it is reported as version 0.0.0.
		assertTrue(out[0], out[0].startsWith("lwi.test.pkg; version=\"0.0.0\""));
		assertEquals(0, run(out, "lwiplugin.sh", "-importedPackages", id));
		assertTrue(out[0], out[0].contains("javax.servlet; version=\"2.5.0\""));
		// A comma-separated list of package names limits the imports shown, and a listed package
		// that is not found is reported as Not Found.
		assertEquals(0, run(out, "lwiplugin.sh", "-importedPackages", "javax.servlet,org.nowhere", id));
		assertTrue(out[0], out[0].contains("org.nowhere ====> Not Found"));
		assertEquals(0, run(out, "lwiplugin.sh", "-showRegisterServices", "com.ibm.lwi.utils"));
		assertTrue(out[0], out[0].contains("{com.ibm.lwi.deployment.services.IBundleServices}"));

		assertEquals(0, run(out, "lwiplugin.sh", "-undeploy", id));
		assertTrue(out[0], out[0].startsWith("ALR0254I"));
		// After undeploy the id is unknown, giving exit 2 and ALR0408E.
		assertEquals(2, run(out, "lwiplugin.sh", "-status", id));
		assertTrue(out[0], out[0].contains("ALR0408E"));
	}

	@Test
	public void pluginLists() throws Exception {
		String[] out = new String[1];
		// The & in the directory name checks that such a path still deploys.
		File rd = new File("target/R&D/lwi.list.b.jar").getAbsoluteFile();
		rd.getParentFile().mkdirs();
		Files.copy(bundle("lwi.list.b").toPath(), rd.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(0, run(out, "lwiplugin.sh", "-deploy", bundle("lwi.list.a").getPath(), rd.getPath()));
		// Both ids are printed in the order the jars were given.
		Matcher m = Pattern.compile("Bundle id is (\\d+)\nBundle id is (\\d+)").matcher(out[0]);
		assertTrue(out[0], m.find());
		String a = m.group(1), b = m.group(2);
		// Each action, given both symbolic names, must list a on the first line and b on the
		// second, both in the expected state.
		for (String[] action : new String[][] { { "-stop", "RESOLVED" }, { "-start", "ACTIVE" }, { "-status", "ACTIVE" } }) {
			assertEquals(0, run(out, "lwiplugin.sh", action[0], "lwi.list.a", "lwi.list.b"));
			assertTrue(out[0], out[0].matches("(?s)" + a + ":" + action[1] + ":[^\n]*\n" + b + ":" + action[1] + ":.*"));
		}
		assertEquals(0, run(out, "lwiplugin.sh", "-undeploy", a, b));
		// Undeploy reports each id in order; only the start of b's message is checked.
		assertTrue(out[0], out[0].startsWith("ALR0254I: The plugin " + a + " was undeployed.\nALR0254I: The plugin " + b + " "));
	}

	@Test
	public void pluginErrors() throws Exception {
		String[] out = new String[1];
		// Exit code 3 comes for an unknown id or a missing jar, and 1 for a relative path.
		assertEquals(3, run(out, "lwiplugin.sh", "-start", "9999"));
		assertTrue(out[0], out[0].startsWith("ALR0262E"));
		assertEquals(3, run(out, "lwiplugin.sh", "-exportedPackages", "9999"));
		assertTrue(out[0], out[0].startsWith("ALR0262E"));
		assertEquals(3, run(out, "lwiplugin.sh", "-deploy", new File("target/missing.jar").getAbsolutePath()));
		assertTrue(out[0], out[0].startsWith("ALR0252E"));
		assertEquals(1, run(out, "lwiplugin.sh", "-deploy", "relative.jar"));
		assertTrue(out[0], out[0].contains("ALR0438E"));

		File auth = new File(HOME, "conf/admin/adminAuth.properties");
		byte[] saved = Files.readAllBytes(auth.toPath());
		// A wrong admin pattern makes the tool fail with exit 3 and ALR0273E. The file is restored
		// in finally so the other tests can still authenticate.
		Files.write(auth.toPath(), "com.ibm.lwi.adminAuthPattern=wrong\ncom.ibm.lwi.localhost=127.0.0.1\n".getBytes());
		try {
			assertEquals(3, run(out, "lwiplugin.sh", "-status"));
			assertTrue(out[0], out[0].startsWith("ALR0273E"));
		} finally {
			Files.write(auth.toPath(), saved);
		}
	}

	static String listConfig() throws Exception {
		String[] out = new String[1];
		// The live logging configuration as lwilogging prints it; exit 0 is asserted on every use.
		assertEquals(0, run(out, "lwilogging.sh", "-listConfig"));
		return out[0];
	}

	static String loggingFile() throws Exception {
		// Read as ISO-8859-1, the encoding of properties files.
		return new String(Files.readAllBytes(loggingProps.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void loggingConfiguration() throws Exception {
		String[] out = new String[1];
		// -temp changes the live state only
		assertEquals(0, run(out, "lwilogging.sh", "-addLogger", "-name", "com.ibm.lwi.deployment", "-level", "FINE", "-temp"));
		assertTrue(out[0], out[0].startsWith("ALR0299I"));
		assertTrue(listConfig().contains("com.ibm.lwi.deployment.level=FINE"));
		assertFalse(loggingFile().contains("com.ibm.lwi.deployment"));
		assertEquals(0, run(out, "lwilogging.sh", "-addHandler", "-name", "java.util.logging.ConsoleHandler", "-level", "WARNING", "-temp"));
		assertTrue(listConfig().contains("java.util.logging.ConsoleHandler.level=WARNING"));
		assertEquals(0, run(out, "lwilogging.sh", "-removeHandler", "-name", "java.util.logging.ConsoleHandler", "-temp"));
		assertTrue(out[0], out[0].startsWith("ALR1458I"));
		// A handler removed with -temp does leave the listing, unlike the logger removal below.
		assertFalse(listConfig().contains("ConsoleHandler"));
		// a logger is not removed from the live state
		assertEquals(0, run(out, "lwilogging.sh", "-removeLogger", "-name", "com.ibm.lwi.deployment", "-temp"));
		assertTrue(out[0], out[0].startsWith("ALR1452I"));

		// the file: -noRefresh changes it only, -refresh rereads it (and drops the -temp changes)
		assertEquals(0, run(out, "lwilogging.sh", "-addLogger", "-name", "com.ibm.lwi", "-level", "FINER", "-noRefresh"));
		assertTrue(loggingFile().contains("com.ibm.lwi.level=FINER"));
		// Until -refresh the live state does not show the change made to the file.
		assertFalse(listConfig().contains("com.ibm.lwi.level"));
		assertEquals(0, run(out, "lwilogging.sh", "-refresh"));
		String config = listConfig();
		assertTrue(config, config.contains("com.ibm.lwi.level=FINER"));
		// The reread file sets the ConsoleHandler level back to INFO and drops the FINE logger
		// that was added with -temp.
		assertTrue(config, config.contains("java.util.logging.ConsoleHandler.level=INFO"));
		assertFalse(config, config.contains("com.ibm.lwi.deployment.level"));
		// Without -temp or -noRefresh, removal changes both the file and the live state, and
		// prints ALR1453I instead of the ALR1452I that -temp gives.
		assertEquals(0, run(out, "lwilogging.sh", "-removeLogger", "-name", "com.ibm.lwi"));
		assertTrue(out[0], out[0].startsWith("ALR1453I"));
		assertFalse(loggingFile().contains("com.ibm.lwi.level"));
		assertFalse(listConfig().contains("com.ibm.lwi.level"));

		// a handler in another properties file, given by its absolute path
		File props = new File("target/test-logging.properties").getAbsoluteFile();
		Files.write(props.toPath(), "handlers=java.util.logging.ConsoleHandler\n".getBytes());
		// The handler name is appended with a space to the existing handlers line, and -count
		// becomes the handler's count property.
		assertEquals(0, run(out, "lwilogging.sh", "-addHandler", "-name", "java.util.logging.FileHandler", "-count", "2",
				"-propsFile", props.getPath(), "-noRefresh"));
		assertTrue(out[0], out[0].startsWith("ALR1456I"));
		String text = new String(Files.readAllBytes(props.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("handlers=java.util.logging.ConsoleHandler java.util.logging.FileHandler"));
		assertTrue(text, text.contains("java.util.logging.FileHandler.count=2"));
		assertEquals(0, run(out, "lwilogging.sh", "-removeHandler", "-name", "java.util.logging.FileHandler",
				"-propsFile", props.getPath(), "-noRefresh"));
		text = new String(Files.readAllBytes(props.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(text, text.contains("FileHandler"));
		// A properties file that does not exist gives exit 3 and ALR0441E.
		assertEquals(3, run(out, "lwilogging.sh", "-addLogger", "-name", "a", "-level", "FINE", "-propsFile", "/no/such.properties"));
		assertTrue(out[0], out[0].startsWith("ALR0441E"));

		// -listConfig -configFile: relative to the current directory; an existing file needs -replace
		File listing = new File(HOME, "logging-list.properties");
		// Deleted first so the first listing creates the file; the relative name lands in HOME.
		listing.delete();
		assertEquals(0, run(out, "lwilogging.sh", "-listConfig", "-configFile", "logging-list.properties"));
		assertTrue(out[0], out[0].contains("ALR1469I"));
		assertTrue(new String(Files.readAllBytes(listing.toPath())).contains(".level=INFO"));
		// A second listing to the same file without -replace gives exit 1 and ALR0448E.
		assertEquals(1, run(out, "lwilogging.sh", "-listConfig", "-configFile", "logging-list.properties"));
		assertTrue(out[0], out[0].contains("ALR0448E"));
		assertEquals(0, run(out, "lwilogging.sh", "-listConfig", "-configFile", "logging-list.properties", "-replace"));
	}

	@Test
	public void adminUsers() throws Exception {
		String[] out = new String[1];
		assertEquals(0, run(out, "lwiadminuser.sh", "-lock", "u1"));
		assertTrue(out[0], out[0].startsWith("SUCCESS"));
		assertEquals(0, run(out, "lwiadminuser.sh", "-lock", "u2"));
		assertEquals(0, run(out, "lwiadminuser.sh", "-listLocked"));
		// Locked users are printed one per line, u1 then u2, followed by SUCCESS.
		assertTrue(out[0], out[0].contains("u1\nu2\nSUCCESS"));
		assertEquals(0, run(out, "lwiadminuser.sh", "-unlock", "u1"));
		assertEquals(0, run(out, "lwiadminuser.sh", "-reset", "u2"));
		assertEquals(0, run(out, "lwiadminuser.sh", "-listLocked"));
		// -reset leaves u2 locked; only -unlock took u1 off the list.
		assertTrue(out[0], out[0].startsWith("u2\nSUCCESS"));

		// An empty user name still exits 0 but prints ALR0291E instead of SUCCESS, while a missing
		// name exits 1 with ALR0442E.
		assertEquals(0, run(out, "lwiadminuser.sh", "-lock", ""));
		assertTrue(out[0], out[0].startsWith("ALR0291E"));
		assertEquals(1, run(out, "lwiadminuser.sh", "-lock"));
		assertTrue(out[0], out[0].startsWith("ALR0442E"));
		// Both direct posts are rejected with HTTP 400: one has type -lock and no user, the other
		// has type lock without the dash and a user.
		assertEquals(400, post("/LWIDeploy/userservices?type=-lock"));
		assertEquals(400, post("/LWIDeploy/userservices?type=lock&user=u3"));
	}

	static int post(String path) throws Exception {
		// The port is the value stored under /LWIApplication in the virtual-host properties. The
		// admin pattern is sent as the request body in the key=value form of the properties file.
		int port = Integer.parseInt(load("conf/admin/lwivirtualhost.properties").getProperty("/LWIApplication"));
		String pattern = load("conf/admin/adminAuth.properties").getProperty("com.ibm.lwi.adminAuthPattern");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("com.ibm.lwi.adminAuthPattern=" + pattern).getBytes());
		}
		// getResponseCode returns a 400 status as a number rather than throwing.
		return c.getResponseCode();
	}
}
