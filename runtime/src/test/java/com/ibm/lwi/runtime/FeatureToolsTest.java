/*
 * Drives the update manager and update policy command-line scripts against a running runtime and a
 * local update site that is built on disk before any test. Class setup clears leftover features,
 * plugins, configuration history and rollback jars under the home. It then builds the site,
 * rewrites the build version in version.properties and starts the runtime. Teardown stops the
 * runtime and writes the saved version bytes back. Tests call the manager through mgr, which
 * checks the exit code and returns the output, and read installed bundles through status. All
 * tests share one runtime and one home.
 */
package com.ibm.lwi.runtime;

import static com.ibm.lwi.runtime.LWIRuntimeTest.HOME;
import static com.ibm.lwi.runtime.LWIRuntimeTest.readAll;
import static com.ibm.lwi.runtime.LWIRuntimeTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * lwiupdatemgr (FeatureUtils) against a local update site and lwiupdatepolicy, with the runtime started.
 */
public class FeatureToolsTest {

	/**
	 * Started once for the class in start; destroyed in stop after lwistop.sh has been run.
	 */
	static Process server;
	/**
	 * Made absolute because its path is handed to the scripts and its URI is written into the
	 * policy's URL map.
	 */
	static final File SITE = new File("target/updatesite").getAbsoluteFile();
	static final File VERSION = new File(HOME, "version.properties");
	/**
	 * Bytes of version.properties as read in start; stop writes them back, so the patched build
	 * version does not outlive the class.
	 */
	static byte[] savedVersion;

	@BeforeClass
	public static void start() throws Exception {
		// Removes what earlier runs may have left, so listings and installs start from a home
		// without these features, plugins, configuration history or rollback jars.
		String[] leftOver = { "rcp/eclipse/features", "rcp/eclipse/configuration/org.eclipse.update", "rollback_config/configchanges",
				"conf/exejars/prelaunch_once", "conf/admin/_rollback_lwi_8.1.1.1.jar", "rcp/eclipse/plugins/lwi.test.plugin_1.0.0.jar",
				"rcp/eclipse/plugins/lwi.test.plugin_2.0.0.jar" };
		for (String path : leftOver) {
			delete(new File(HOME, path));
		}
		// Recreated empty because installHandlers checks the files that the application feature's
		// handler places in this directory.
		new File(HOME, "conf/exejars/prelaunch_once").mkdirs();
		buildSite();
		// the utils install handler makes a rollback jar only for a patched build
		savedVersion = Files.readAllBytes(VERSION.toPath());
		// The replace is literal: if the file holds another buildversion line, the file is written
		// back unchanged.
		Files.write(VERSION.toPath(), new String(savedVersion).replace("buildversion=8.1.1.0", "buildversion=8.1.1.1").getBytes());
		server = LWIRuntimeTest.startRuntime(new File("target/featuretools.log"));
		DeploymentToolsTest.awaitDeployContext();
	}

	@AfterClass
	public static void stop() throws Exception {
		run(null, "lwistop.sh");
		server.destroy();
		Files.write(VERSION.toPath(), savedVersion);
	}

	/**
	 * Deletes depth-first so that directories are empty before their own delete. listFiles gives
	 * null for a plain file or a missing path, so the loop is skipped, and a failed delete is
	 * ignored.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/**
	 * Takes alternating entry name and content, e.g. jar("readme.txt", "plain") gives one entry. A
	 * String content is written with its default-charset bytes; anything else must be a byte[]. An
	 * odd count of arguments throws on the missing content, and no manifest is added unless it is
	 * passed as an entry.
	 */
	static byte[] jar(Object... entries) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(bytes);
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new JarEntry((String) entries[i]));
			out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1]);
		}
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Reads the compiled class from the test class path, so the handler jars carry the real
	 * InstallHandler classes.
	 */
	static byte[] classBytes(String name) throws Exception {
		return readAll(FeatureToolsTest.class.getClassLoader().getResourceAsStream(name));
	}

	/**
	 * Writes relative to SITE, creating parent directories and replacing any existing file.
	 */
	static void write(String path, byte[] data) throws Exception {
		File f = new File(SITE, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	/** site.xml with two versions of a feature holding one bundle, two of an empty one, and the two features that name the install handlers */
	static void buildSite() throws Exception {
		// Starting from an empty site also clears keys.p12; keytool -genkeypair fails when the
		// alias already exists in the keystore, and exec would then fail the setup.
		delete(SITE);
		StringBuilder site = new StringBuilder("<site>\n");
		// For each version there is a plugin jar whose manifest gives only the symbolic name and
		// version, and a feature that names that plugin with unpack="false".
		for (String v : new String[] { "1.0.0", "2.0.0" }) {
			write("plugins/lwi.test.plugin_" + v + ".jar", jar("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
					+ "Bundle-SymbolicName: lwi.test.plugin\nBundle-Version: " + v + "\n"));
			feature(site, "lwi.test.feature", v, "<plugin id=\"lwi.test.plugin\" version=\"" + v + "\" unpack=\"false\"/>");
		}
		feature(site, "lwi.policy.feature", "1.0.0", "");
		feature(site, "lwi.policy.feature", "2.0.0", "");
		// A one-entry jar whose content is never checked; it serves as both the rollback jar and
		// the file-update jar payload.
		byte[] plainJar = jar("readme.txt", "plain");
		feature(site, "com.ibm.lwi.utils.feature", "8.1.1.1", "<install-handler library=\"handler.jar\" handler=\"com.ibm.lwi.utils.InstallHandler\"/>",
				"handler.jar", jar("com/ibm/lwi/utils/InstallHandler.class", classBytes("com/ibm/lwi/utils/InstallHandler.class"), "rollback.jar", plainJar));
		feature(site, "com.ibm.lwi.application.feature", "8.1.1.1-LWI", "<install-handler library=\"handler.jar\" handler=\"com.ibm.lwi.update.InstallHandler\"/>",
				"handler.jar", jar("com/ibm/lwi/update/InstallHandler.class", classBytes("com/ibm/lwi/update/InstallHandler.class"),
						"lwiFileUpdate_8.1.1.1-LWI.jar", plainJar, "specials.jar", jar("conf/lwi-special.txt", "special")));
		// signed with a key of its own, which no trust store knows
		feature(site, "lwi.signed.feature", "1.0.0", "");
		// Uses keytool and jarsigner of the JVM running the test.
		String bin = System.getProperty("java.home") + "/bin/", keys = new File(SITE, "keys.p12").getPath();
		exec(bin + "keytool", "-genkeypair", "-keystore", keys, "-storepass", "changeit", "-alias", "k", "-keyalg", "RSA", "-dname", "CN=Unknown");
		// Signs the feature jar only after feature() has written it; site.xml is written last,
		// once every feature has been appended.
		exec(bin + "jarsigner", "-keystore", keys, "-storepass", "changeit", new File(SITE, "features/lwi.signed.feature_1.0.0.jar").getPath(), "k");
		write("site.xml", site.append("</site>\n").toString().getBytes());
	}

	/**
	 * Inherits the test's standard streams so tool output shows in the test log; a nonzero exit
	 * fails the setup.
	 */
	static void exec(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	/**
	 * Writes features/<id>_<version>.jar with feature.xml first and the extra entries after it,
	 * then appends the site entry. For example, id lwi.policy.feature with version 1.0.0 gives
	 * features/lwi.policy.feature_1.0.0.jar.
	 */
	static void feature(StringBuilder site, String id, String version, String content, Object... entries) throws Exception {
		Object[] all = new Object[entries.length + 2];
		all[0] = "feature.xml";
		all[1] = "<feature id=\"" + id + "\" version=\"" + version + "\" label=\"" + id + "\">\n" + content + "\n</feature>\n";
		System.arraycopy(entries, 0, all, 2, entries.length);
		String path = "features/" + id + "_" + version + ".jar";
		write(path, jar(all));
		site.append("<feature url=\"" + path + "\" id=\"" + id + "\" version=\"" + version + "\"/>\n");
	}

	/**
	 * The script output serves as the assertion message, so a wrong exit code shows what the
	 * manager printed.
	 */
	static String mgr(int exit, String... args) throws Exception {
		String[] out = new String[1];
		String[] command = new String[args.length + 1];
		command[0] = "lwiupdatemgr.sh";
		System.arraycopy(args, 0, command, 1, args.length);
		assertEquals(out[0], exit, run(out, command));
		return out[0];
	}

	/**
	 * Tests search this output for ":<version>:<symbolic name>" to see which plugin version is
	 * installed.
	 */
	static String status() throws Exception {
		String[] out = new String[1];
		assertEquals(0, run(out, "lwiplugin.sh", "-status"));
		return out[0];
	}

	@Test
	public void featureLifecycle() throws Exception {
		String site = SITE.getPath();
		String out = mgr(0, "-listFeatures", "-fromSite", site);
		assertTrue(out, out.contains("lwi.test.feature 1.0.0\nlwi.test.feature 2.0.0\n"));

		out = mgr(0, "-installFeatures", "-featureId", "lwi.test.feature", "-version", "1.0.0", "-fromSite", site, "-configId", "c1");
		assertTrue(out, out.startsWith("ALR0300I: The feature lwi.test.feature 1.0.0 was installed."));
		assertTrue(status().contains(":1.0.0:lwi.test.plugin"));

		// Without -version the update takes 2.0.0 from the site and disables 1.0.0.
		out = mgr(0, "-updateFeatures", "-featureId", "lwi.test.feature", "-fromSite", site);
		assertTrue(out, out.contains("lwi.test.feature 2.0.0 was installed") && out.contains("lwi.test.feature 1.0.0 was disabled"));
		out = mgr(0, "-listFeatures");
		assertTrue(out, out.contains("lwi.test.feature 2.0.0 enabled") && out.contains("lwi.test.feature 1.0.0 disabled"));
		assertTrue(status().contains(":2.0.0:lwi.test.plugin"));
		assertFalse(status().contains(":1.0.0:lwi.test.plugin"));
		// A second update finds nothing newer on the site and answers ALR0304I.
		assertTrue(mgr(0, "-updateFeatures", "-featureId", "lwi.test.feature", "-fromSite", site).startsWith("ALR0304I"));

		assertTrue(mgr(0, "-disableFeature", "-featureId", "lwi.test.feature", "-version", "2.0.0").startsWith("ALR0303I"));
		assertFalse(status().contains("lwi.test.plugin"));
		assertTrue(mgr(0, "-enableFeature", "-featureId", "lwi.test.feature", "-version", "2.0.0", "-configId", "c2").startsWith("ALR0302I"));
		assertTrue(status().contains(":2.0.0:lwi.test.plugin"));

		// the configurations: back to the one where version 1 was enabled
		out = mgr(0, "-listConfig");
		// Unindented lines start with a configuration id, and lines indented by two spaces list
		// that configuration's features. The first id followed by "  lwi.test.feature 1.0.0" is
		// kept; for example, "X ..." then that line gives X.
		String configId = null;
		String id = null;
		for (String line : out.split("\n")) {
			if (!line.startsWith(" ")) {
				id = line.split(" ")[0];
			} else if (configId == null && line.equals("  lwi.test.feature 1.0.0")) {
				configId = id;
			}
		}
		assertNotNull(out, configId);
		// Rolling back brings plugin 1.0.0 back and drops 2.0.0, while c1's history still records
		// the install.
		assertTrue(mgr(0, "-rollback", "-configId", configId).startsWith("ALR0305I"));
		assertTrue(status().contains(":1.0.0:lwi.test.plugin"));
		assertFalse(status().contains(":2.0.0:lwi.test.plugin"));
		out = mgr(0, "-listConfig", "-configId", "c1");
		assertTrue(out, out.contains("Install lwi.test.feature 1.0.0"));

		// Both versions must be uninstalled before the feature vanishes from the listing and its
		// plugin from the status.
		assertTrue(mgr(0, "-uninstallFeature", "-featureId", "lwi.test.feature", "-version", "1.0.0").startsWith("ALR0301I"));
		assertTrue(mgr(0, "-uninstallFeature", "-featureId", "lwi.test.feature", "-version", "2.0.0").startsWith("ALR0301I"));
		assertFalse(status().contains("lwi.test.plugin"));
		assertFalse(mgr(0, "-listFeatures").contains("lwi.test.feature"));
	}

	@Test
	public void featureErrors() throws Exception {
		// Unknown features and configuration ids end with exit code 3, and an unknown option with
		// exit code 1.
		assertTrue(mgr(3, "-enableFeature", "-featureId", "no.such.feature", "-version", "1.0.0").startsWith("ALR0310E"));
		assertTrue(mgr(3, "-uninstallFeature", "-featureId", "no.such.feature", "-version", "1.0.0").startsWith("ALR0310E"));
		assertTrue(mgr(3, "-installFeatures", "-featureId", "no.such.feature", "-fromSite", SITE.getPath()).startsWith("ALR0310E"));
		// The signer's key is in no trust store, so only an ALR0 prefix and exit code 3 are
		// required, and the feature must not appear as installed.
		assertTrue(mgr(3, "-installFeatures", "-featureId", "lwi.signed.feature", "-fromSite", SITE.getPath()).startsWith("ALR0"));
		assertFalse(mgr(0, "-listFeatures").contains("lwi.signed.feature"));
		assertTrue(mgr(3, "-rollback", "-configId", "42").startsWith("ALR0311E"));
		assertTrue(mgr(3, "-listConfig", "-configId", "no-such-id").startsWith("ALR0311E"));
		assertTrue(mgr(1, "-bogus").contains("ALR0402E"));
	}

	@Test
	public void installHandlers() throws Exception {
		File prelaunch = new File(HOME, "conf/exejars/prelaunch_once");
		assertTrue(mgr(0, "-installFeatures", "-featureId", "com.ibm.lwi.utils.feature", "-fromSite", SITE.getPath()).startsWith("ALR0300I"));
		// The rollback jar is expected only because start patched the build version to 8.1.1.1.
		assertTrue(new File(HOME, "conf/admin/_rollback_lwi_8.1.1.1.jar").exists());

		// The application feature's handler puts the file-update jar into prelaunch_once, leaves
		// no .xjarx file there, and unpacks specials.jar into the home.
		assertTrue(mgr(0, "-installFeatures", "-featureId", "com.ibm.lwi.application.feature", "-fromSite", SITE.getPath()).startsWith("ALR0300I"));
		assertTrue(new File(prelaunch, "lwiFileUpdate_8.1.1.1-LWI.jar").exists());
		assertFalse(new File(prelaunch, "lwiFileUpdate_8.1.1.1-LWI.xjarx").exists());
		assertEquals("special", new String(Files.readAllBytes(new File(HOME, "conf/lwi-special.txt").toPath())));

		// Uninstalling leaves the rollback jar in prelaunch_once and removes the file-update jar.
		assertTrue(mgr(0, "-uninstallFeature", "-featureId", "com.ibm.lwi.application.feature", "-version", "8.1.1.1-LWI").startsWith("ALR0301I"));
		assertTrue(new File(prelaunch, "_rollback_lwi_8.1.1.1.jar").exists());
		assertFalse(new File(prelaunch, "lwiFileUpdate_8.1.1.1-LWI.jar").exists());
	}

	@Test
	public void updatePolicy() throws Exception {
		// the policy file of the home as built, read by the Update Manager (its preference updatePolicyURL)
		File policy = new File(HOME, "update.images/update_policy.xml");
		// Kept so the shipped policy file can be written back at the end of the test.
		byte[] shipped = Files.readAllBytes(policy.toPath());
		String url = SITE.toURI().toString();
		String[] out = new String[1];
		assertEquals(0, run(out, "lwiupdatepolicy.sh", "-addURLMapPattern", "-urlMapPattern", "lwi.policy", "-url", url));
		assertEquals(0, run(out, "lwiupdatepolicy.sh", "-addURLMapPattern", "-urlMapPattern", "org.other", "-url", "file:/other/"));
		assertEquals(0, run(out, "lwiupdatepolicy.sh", "-removeURLMapPattern", "-urlMapPattern", "org.other"));
		String text = new String(Files.readAllBytes(policy.toPath()));
		// Compares from the first "<update" with whitespace between tags removed; after org.other
		// is removed, only the lwi.policy mapping remains.
		assertEquals("<update-policy><url-map pattern=\"lwi.policy\" url=\"" + url + "\"></url-map></update-policy>",
				text.substring(text.indexOf("<update")).replaceAll(">\\s+<", "><"));
		// an update without -fromSite searches the site that the feature's id is mapped to
		assertTrue(mgr(0, "-installFeatures", "-featureId", "lwi.policy.feature", "-version", "1.0.0", "-fromSite", SITE.getPath()).startsWith("ALR0300I"));
		// No -fromSite is given, so 2.0.0 can come only from the site mapped to the lwi.policy
		// pattern.
		text = mgr(0, "-updateFeatures", "-featureId", "lwi.policy.feature");
		assertTrue(text, text.startsWith("ALR0300I: The feature lwi.policy.feature 2.0.0 was installed."));
		// -removeURLMapPattern without -urlMapPattern ends with exit code 1 and ALR0435E.
		assertEquals(1, run(out, "lwiupdatepolicy.sh", "-removeURLMapPattern"));
		assertTrue(out[0], out[0].startsWith("ALR0435E"));
		Files.write(policy.toPath(), shipped);
	}
}
