/*
 * Builds a Derby network server with a database that needs a login, then starts the runtime
 * through bin/lwistart.sh with LWI_JAVA_OPTS that define the probe database applications and add
 * two probe bundles, while the HA core, planner, router and miniconsole jars are renamed away. The
 * tests then reach the probe bundles over HTTP and check pooled connections per application, lease
 * renewal and expiry, and the registry operations, including a runtime restart. They share one
 * runtime, one Derby server and the rows they write, and the last one drops the tables. stop()
 * undoes all of this in reverse.
 */
package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ibm.lwi.security.crypto.PasswordUtil;

/**
 * The DBService in the running runtime: test bundles (com.ibm.lwi.runtime.probe, one named as an HA bundle of
 * HaInternalBundles, one not) take the DBService and the proxy DataSource jdbc/ProxyDS and report over HTTP.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DBServiceRuntimeTest {

	static final String HA = "com.ibm.lwi.ha.haservletsample", OTHER = "com.ibm.lwi.dbprobe";
	static final String PROVIDER = "com.ibm.rcp.database.core.DatabaseProvider";
	static final File LOG = new File("target/dbservice.log");
	static NetworkServerControl derby;
	static String opts;
	static Process server;

	@BeforeClass
	public static void start() throws Exception {
		// Removes the database directory an earlier run left in the runtime home, so the registry
		// checks start from empty tables.
		deleteTree(new File(LWIRuntimeTest.HOME, "derby"));
		System.setProperty("derby.stream.error.file", "target/derby.log");
		// a Derby network server on 127.0.0.1 with a database that requires authentication
		int port;
		// Binding port 0 lets the OS choose a free port, and closing the socket at once leaves
		// that port for Derby.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File authdb = new File("target/authdb").getAbsoluteFile();
		deleteTree(authdb);
		deleteTree(new File(authdb + "-open"));
		// Creates the database in this JVM and stores the user and its password as database
		// properties. requireAuthentication only takes effect when the database boots again.
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + authdb + ";create=true;user=probe")) {
			c.createStatement().execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.user.probe', 'secret')");
			c.createStatement().execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', 'true')");
		}
		try {
			// Shutting the database down here forces the network server to boot it again, this
			// time with authentication on.
			DriverManager.getConnection("jdbc:derby:" + authdb + ";shutdown=true;user=probe");
		} catch (SQLException e) {
			// 08006: shut down, authentication is required from the next boot on
		}
		derby = startDerby(port);
		String client = "dbprovider=" + PROVIDER + " -DProbeAuth.dbservername=127.0.0.1 -DProbeAuth.dbport=" + port
				+ " -DProbeAuth.dbname=" + authdb + " -DProbeAuth.dbuser=probe -DProbeAuth.dbpassword=";
		// ProbeBad is a second copy of the ProbeAuth block with a wrong password, renamed by
		// replace(). ProbeNet points at authdb-open with no user, and ProbeNone names a provider
		// that does not exist. osgi.bundles is read from config.ini, its four HA entries at start
		// level 4 are removed, and both probe jars are appended by reference at level 5.
		opts = "-DProbeTomcat.dbprovider=" + PROVIDER + " -DProbeTomcat.dbname=probe -DProbeTomcat.useTomcatPooling=true"
				+ " -DProbeAuth." + client + PasswordUtil.passwordEncode("secret")
				+ (" -DProbeAuth." + client + PasswordUtil.passwordEncode("wrong")).replace("ProbeAuth", "ProbeBad")
				+ " -DProbeNet.dbprovider=" + PROVIDER + " -DProbeNet.dbport=" + port + " -DProbeNet.dbname=" + authdb + "-open"
				+ " -DProbeNone.dbprovider=NoSuchProvider -Dosgi.bundles="
				+ LWIRuntimeTest.load("rcp/eclipse/configuration/config.ini").getProperty("osgi.bundles").replaceAll(",com.ibm.lwi.ha.(hacore|miniconsole|planner|router).jar@4:start", "")
				+ ",reference:file:" + bundle(HA) + "@5:start,reference:file:" + bundle(OTHER) + "@5:start";
		// without the HA core, which would take leases for its own container and read the changed flags (nor the MiniConsole,
		// the planner and the router, which need it)
		for (File f : HACORE) {
			f.renameTo(new File(f + ".off"));
		}
		server = startRuntime();
	}

	/**
	 * Shared by start() and stop(), so both rename exactly the same four files.
	 */
	static final File[] HACORE = { new File(LWIRuntimeTest.HOME, "rcp/eclipse/plugins/com.ibm.lwi.ha.hacore.jar"),
			new File(LWIRuntimeTest.HOME, "rcp/eclipse/plugins/com.ibm.lwi.ha.planner.jar"),
			new File(LWIRuntimeTest.HOME, "rcp/eclipse/plugins/com.ibm.lwi.ha.router.jar"),
			new File(LWIRuntimeTest.HOME, "rcp/eclipse/plugins/com.ibm.lwi.ha.miniconsole.jar") };

	@AfterClass
	public static void stop() throws Exception {
		// The runtime is stopped before Derby goes down, and the jars are renamed back last so
		// later test classes find the home complete.
		LWIRuntimeTest.run(null, "lwistop.sh");
		server.destroy();
		derby.shutdown();
		for (File f : HACORE) {
			new File(f + ".off").renameTo(f);
		}
	}

	static Process startRuntime() throws Exception {
		// redirectOutput(File) truncates LOG on each start. After the restart in c_, waitFor
		// therefore sees only the new run's messages.
		ProcessBuilder pb = new ProcessBuilder(new File(LWIRuntimeTest.HOME, "bin/lwistart.sh").getAbsolutePath())
				.directory(LWIRuntimeTest.HOME).redirectErrorStream(true).redirectOutput(LOG);
		pb.environment().put("LWI_JAVA_OPTS", opts);
		Process p = pb.start();
		// Returns only once ALR1325I shows up in LOG, waiting at most 90 in waitFor's unit.
		LWIRuntimeTest.waitFor(LOG, "ALR1325I", 90);
		return p;
	}

	/** the probe classes as a bundle with the given symbolic name */
	static File bundle(String name) throws Exception {
		// JarOutputStream writes this manifest as the jar's first entry. Both probe jars get the
		// same classes and differ only in Bundle-SymbolicName.
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", name);
		a.putValue("Bundle-Activator", "com.ibm.lwi.runtime.probe.DBServiceProbe");
		a.putValue("Import-Package", "com.ibm.lwi.dbservice,com.ibm.lwi.database.datasources.proxy,javax.servlet,javax.servlet.http,"
				+ "org.osgi.framework,org.osgi.service.http");
		File jar = new File("target/" + name + ".jar").getAbsoluteFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			// Copies only the top-level files of the probe class directory, flat, under their
			// package path.
			for (File f : new File("target/test-classes/com/ibm/lwi/runtime/probe").listFiles()) {
				out.putNextEntry(new JarEntry("com/ibm/lwi/runtime/probe/" + f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
			}
		}
		return jar;
	}

	/** A Derby network server on 127.0.0.1, answering */
	static NetworkServerControl startDerby(int port) throws Exception {
		System.setProperty("derby.stream.error.file", "target/derby.log");
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port);
		// start() returns before the server listens, so up to 40 pings 250 ms apart wait for it,
		// about 10 s. If every ping fails, the server is still returned and no error is raised.
		server.start(null);
		for (int i = 0; i < 40; i++) {
			try {
				server.ping();
				break;
			} catch (Exception e) {
				Thread.sleep(250);
			}
		}
		return server;
	}

	static void deleteTree(File f) {
		// listFiles gives null for plain files and missing paths, which stops the recursion.
		// Delete results are ignored, so a tree that does not exist is no error.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		f.delete();
	}

	static String probe(String bundle, String m, String a, String p) throws Exception {
		// The port is read again on every call because the runtime writes
		// lwivirtualhost.properties when it starts, and it changes after the restart in c_.
		int port = Integer.parseInt(LWIRuntimeTest.load("conf/admin/lwivirtualhost.properties").getProperty("/LWIApplication"));
		// m is not encoded, so callers can append parameters to it. sql("ProbeTomcat", "VALUES 7")
		// becomes "/com.ibm.lwi.ha.haservletsample?m=sql&app=ProbeTomcat&a=VALUES+7".
		String q = "/" + bundle + "?m=" + m + (a == null ? "" : "&a=" + URLEncoder.encode(a, "UTF-8"))
				+ (p == null ? "" : "&p=" + URLEncoder.encode(p, "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + q).openConnection();
		return new String(LWIRuntimeTest.readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	static String db(String m, String a, String p) throws Exception {
		return probe(HA, m, a, p);
	}

	static String sql(String app, String query) throws Exception {
		return probe(HA, "sql&app=" + app, query, null);
	}

	static void assertContains(String text, String part) {
		assertTrue(text, text.contains(part));
	}

	@Test
	public void a_pooledConnectionsPerApplication() throws Exception {
		// Each application gets its own pool: HalwiDerby through DBCP, and ProbeTomcat with
		// useTomcatPooling.
		assertContains(sql("HalwiDerby", "SELECT COUNT(*) FROM SEMA.ClusterInfo"), "org.apache.commons.dbcp.PoolingDataSource$PoolGuardConnectionWrapper 1");
		assertContains(sql("ProbeTomcat", "VALUES 7"), " pooled 7");
		// network client to a database with authentication on, the password decoded from its PasswordUtil form
		assertContains(sql("ProbeAuth", "VALUES CURRENT_USER"), " PROBE");
		assertContains(sql("ProbeBad", "VALUES CURRENT_USER"), "authentication");
		assertContains(sql("ProbeNet", "VALUES CURRENT_USER"), " APP"); // the client's default user
		// An unknown provider and an application with no properties at all fail with different
		// messages.
		assertContains(sql("ProbeNone", "VALUES 1"), "Can't find datasource for app: ProbeNone");
		assertContains(sql("Nobody", "VALUES 1"), "Can't find database configuration for app: Nobody");
	}

	@Test
	public void b_leaseIsRenewedAndExpires() throws Exception {
		db("dbAddBundle", "a|1", "RuntimePolicy=active-passive");
		db("dbAddBundle", "b|1", "RuntimePolicy=active-passive");
		// "0" means the lease was taken; a positive number means another container holds it.
		assertEquals("0", db("dbReplaceActiveInstance", "a|1", "c1")); // the lease timer renews c1, the local container
		assertEquals("0", db("dbReplaceActiveInstance", "b|1", "c2"));
		// Nothing runs as c2, so nothing renews its lease on b|1. c1 retries every second for up
		// to 30 s until the lease lapses.
		assertTrue(Long.parseLong(db("dbReplaceActiveInstance", "b|1", "c1")) > 0);
		long start = System.currentTimeMillis();
		String r;
		do {
			Thread.sleep(1000);
			r = db("dbReplaceActiveInstance", "b|1", "c1");
		} while (!r.equals("0") && System.currentTimeMillis() - start < 30000);
		assertEquals("c2's lease expires", "0", r);
		// a|1 is still held by c1 because its timer kept renewing it, so c2 is refused.
		assertTrue(Long.parseLong(db("dbReplaceActiveInstance", "a|1", "c2")) > 0);
	}

	@Test
	public void c_registryInTheRunningRuntime() throws Exception {
		// OTHER is not named as an HA bundle and gets no DBService.
		assertEquals("no DBService", probe(OTHER, "dbgetClusterProperties", null, null));

		assertEquals("SUCCESS []", db("dbSetClusterProperties", null, "com.ibm.lwi.ha.sanitycheck.period=20000"));
		// The sanity check period is range-checked: 20000 passes and 1 is rejected.
		assertContains(db("dbSetClusterProperties", null, "com.ibm.lwi.ha.sanitycheck.period=1"), "PROPERIES_ERROR");
		String ip = "com.ibm.lwi.ha.container.ip=127.0.0.1;com.ibm.lwi.ha.container.port=";
		assertEquals("SUCCESS []", db("dbInternalAddContainer", "c1", ip + "10001;com.ibm.lwi.ha.container.dir=/opt/c1"));
		assertEquals("SUCCESS []", db("dbInternalAddContainer", "c2", ip + "10002"));
		// c3 reuses c2's address and port, which the registry refuses.
		assertContains(db("dbInternalAddContainer", "c3", ip + "10002"), "ADDRESS_AND_PORT_ALREADY_IN_USE");
		assertContains(db("dbGetContainerProperties", "c1", null), "com.ibm.lwi.ha.container.dir=/opt/c1");
		assertEquals("[c1, 127.0.0.1, 10001] [c2, 127.0.0.1, 10002]", db("dbGetBootstrapSet", null, null));
		// Removing c2 is why the bootstrap set after the restart holds only c1.
		assertEquals("SUCCESS []", db("dbRemoveContainer", "c2", null));

		assertEquals("SUCCESS []", db("dbAddBundle", "app|1.0", "RuntimePolicy=active-passive"));
		assertEquals("SUCCESS []", db("dbAddBundle", "lib|2.0", null));
		assertContains(db("dbAddBundle", "lib|2.0", null), "BUNDLE_ALREADY_DEINED_IN_DB");
		assertEquals("SUCCESS []", db("dbSetBundleProperties", "app|1.0", "min_bundle_instances=1"));
		assertContains(db("dbGetBundleProperties", "app|1.0", null), "RuntimePolicy=active-passive, ha_mode=ha, max_bundle_instances=, min_bundle_instances=1");
		assertContains(db("dbGetBundlesGroupIdList", "0", null), "app|1.0");
		assertContains(db("dbGetBundlesChangedIdList", "0", null), "lib|2.0"); // reading resets the flags
		assertEquals("", db("dbGetBundlesChangedIdList", "0", null));
		// Sets the flag again for lib|2.0, so the next read returns it once more.
		db("dbSetChangedFlag", "c1,0,lib|2.0", null);
		assertEquals("lib|2.0", db("dbGetBundlesChangedIdList", "0", null));

		assertEquals("0", db("dbReplaceActiveInstance", "app|1.0", "c1"));
		assertTrue(Long.parseLong(db("dbReplaceActiveInstance", "app|1.0", "c2")) > 0);
		db("dbDumpDataBase", null, null);
		// dbDumpDataBase writes to the runtime log, which is waited on for up to 10.
		LWIRuntimeTest.waitFor(LOG, "Container Name: c1", 10);

		// the same runtime restarted finds its data again
		assertEquals(0, LWIRuntimeTest.run(null, "lwistop.sh"));
		// The old process must end before the new one starts on the same home and LOG.
		server.waitFor();
		server = startRuntime();
		assertContains(db("dbgetClusterProperties", null, null), "com.ibm.lwi.ha.sanitycheck.period=20000");
		assertEquals("[c1, 127.0.0.1, 10001]", db("dbGetBootstrapSet", null, null));
		assertContains(db("dbGetBundleProperties", "app|1.0", null), "min_bundle_instances=1");

		// Must come last: later queries on SEMA tables then fail with "does not exist".
		assertEquals("SUCCESS []", db("dbClearDbTables", null, null));
		assertContains(sql("HalwiDerby", "SELECT COUNT(*) FROM SEMA.ClusterInfo"), "does not exist");
	}
}
