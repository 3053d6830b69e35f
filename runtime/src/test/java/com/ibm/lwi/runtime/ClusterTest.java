package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A cluster of two (at the end three) containers on 127.0.0.1: each a copy of the runtime home with its own lines in
 * config.ini, sharing a Derby network server. ManageContainersService reaches them through an SSH server (Apache
 * sshd) with key login: the containers' user runs the system's ssh client with a config naming that server. A test
 * bundle in each home (ClusterClient) calls the HA services and answers over the container's HTTP port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterTest {

	/**
	 * Absolute, because these paths are written into config.ini and the ssh wrapper and used from
	 * other working directories.
	 */
	static final File DIR = new File("target/cluster").getAbsoluteFile(), C1 = new File(DIR, "c1"), C2 = new File(DIR, "c2"), C3 = new File(DIR, "c3");
	/**
	 * The leading '|' lets it be appended to a command, e.g.
	 * "STOP|com.ibm.lwi.runtime.legacy|1.0.0". split("\\|")[1] yields the bare bundle name.
	 */
	static final String LEGACY = "|com.ibm.lwi.runtime.legacy|1.0.0";
	/**
	 * Every launched container process, destroyed in stop() whatever the tests left running.
	 */
	static final List<Process> processes = new ArrayList<Process>();
	static NetworkServerControl derby;
	static SshServer sshd;
	static int dbPort;

	@BeforeClass
	public static void start() throws Exception {
		DBServiceRuntimeTest.deleteTree(DIR);
		new File(DIR, "bin").mkdirs();
		dbPort = freePort();
		derby = DBServiceRuntimeTest.startDerby(dbPort);
		// key login to an SSH server on 127.0.0.1; its commands run in a shell whose PATH finds the ssh of bin/
		File key = new File(DIR, "id_ecdsa");
		assertEquals(0, new ProcessBuilder("ssh-keygen", "-q", "-t", "ecdsa", "-N", "", "-f", key.getPath()).inheritIO().start().waitFor());
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(DIR, "hostkey").toPath()));
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(new File(key + ".pub").toPath()));
		sshd.setCommandFactory((channel, command) -> {
			String line = "PATH=" + DIR + "/bin:$PATH; exec " + command; // the started container ends with the session
			return new ProcessShellFactory(line, "/bin/sh", "-c", line).createShell(channel);
		});
		sshd.start();
		String ssh = null;
		// Keeps the first executable ssh on the inherited PATH, the real client, before bin/ with
		// its wrapper is put in front.
		for (String dir : System.getenv("PATH").split(":")) {
			ssh = ssh == null && new File(dir, "ssh").canExecute() ? new File(dir, "ssh").getPath() : ssh;
		}
		write(new File(DIR, "ssh_config"), "Host *\nHostName 127.0.0.1\nPort " + sshd.getPort() + "\nIdentityFile " + key
				+ "\nIdentitiesOnly yes\nStrictHostKeyChecking no\nUserKnownHostsFile /dev/null\nBatchMode yes\nLogLevel ERROR\n");
		// Every ssh call the containers make goes through this wrapper, so it always uses
		// ssh_config and reaches the local sshd.
		write(new File(DIR, "bin/ssh"), "#!/bin/sh\nexec " + ssh + " -F " + DIR + "/ssh_config \"$@\"\n");
		new File(DIR, "bin/ssh").setExecutable(true);

		File client = HaCoreTest.client(ClusterClient.class, "com.ibm.lwi.remotemessageservice,javax.servlet,javax.servlet.http,org.osgi.service.http");
		File legacy = DeploymentToolsTest.bundle(LEGACY.split("\\|")[1]);
		for (File home : new File[] { C1, C2, C3 }) {
			// walk lists a directory before its contents, so copying the directory first creates
			// the empty target that its files are then copied into.
			try (Stream<Path> files = Files.walk(LWIRuntimeTest.HOME.toPath())) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Path to = home.toPath().resolve(LWIRuntimeTest.HOME.toPath().relativize(f));
					if (!Files.exists(to)) {
						Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
					}
				}
			}
			Files.copy(client.toPath(), home.toPath().resolve("rcp/eclipse/plugins/clusterclient.jar"));
			Files.copy(legacy.toPath(), home.toPath().resolve("rcp/eclipse/plugins/legacy.jar"));
			File ini = new File(home, "rcp/eclipse/configuration/config.ini");
			String bundles = load(ini).getProperty("osgi.bundles");
			// Appended after the home's own lines. osgi.bundles repeats the original list, adds
			// the client started at level 5, and installs legacy.jar without starting it.
			Files.write(ini.toPath(), ("com.ibm.lwi.ha.container.name=" + home.getName() + "\ncom.ibm.lwi.ha.container.port=" + freePort()
					+ "\ncom.ibm.lwi.ha.container.dir=" + home + "/bin\ncom.ibm.lwi.ha.container.user.name=" + System.getProperty("user.name")
					+ "\nHalwiDerby.dbservername=127.0.0.1\nHalwiDerby.dbport=" + dbPort + "\nHalwiDerby.dbname=" + DIR + "/halwi\nosgi.bundles="
					+ bundles + ",clusterclient.jar@5:start,legacy.jar\n").getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			for (File home : new File[] { C1, C2, C3 }) {
				// Only containers not already INACTIVE (2) get lwistop.sh.
				if (home.exists() && status(home) != 2) {
					script(home, "lwistop.sh");
				}
			}
		} finally {
			for (Process p : processes) {
				p.destroy();
			}
			if (sshd != null) {
				sshd.stop(true); // and the containers started over SSH
			}
			derby.shutdown();
		}
	}

	/**
	 * The port is free only when checked; something else could take it before the container binds
	 * it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static Properties load(File f) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	/** Starts a container as its user does (bin/lwistart.sh, the user's PATH with bin/ssh) */
	static Process launch(File home) throws Exception {
		new File(home, "conf/admin/lwivirtualhost.properties").delete(); // written anew at the start
		ProcessBuilder pb = new ProcessBuilder(new File(home, "bin/lwistart.sh").getPath()).directory(home).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(home, "logs/console.log")));
		pb.environment().put("PATH", DIR + "/bin:" + System.getenv("PATH"));
		Process p = pb.start();
		processes.add(p);
		awaitStatus(home, 0);
		return p;
	}

	static int script(File home, String name) throws Exception {
		Process p = new ProcessBuilder(new File(home, "bin/" + name).getPath()).redirectErrorStream(true).start();
		LWIRuntimeTest.readAll(p.getInputStream());
		return p.waitFor();
	}

	/** bin/lwistatus.sh: 0 ACTIVE, 4 STARTING, 2 INACTIVE */
	static int status(File home) throws Exception {
		return script(home, "lwistatus.sh");
	}

	static int webPort(File home) throws Exception {
		return Integer.parseInt(load(new File(home, "conf/admin/lwivirtualhost.properties")).getProperty("/LWIApplication"));
	}

	/** The answer of the container's ClusterClient, or the error of the request */
	static String ask(File home, String query) {
		try {
			// The port comes from the lwivirtualhost.properties the container writes at start, so
			// it is read anew on every request.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + webPort(home) + "/cluster?do=" + query).openConnection();
			// Only the connect is bounded; a read can wait as long as the container takes.
			c.setConnectTimeout(2000);
			return new String(LWIRuntimeTest.readAll(c.getInputStream()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** Asks until the answer contains the text (the containers work on their own threads) */
	static String await(File home, String query, String text) throws Exception {
		String answer = ask(home, query);
		// Polls every 500 ms for up to 90 s, then asserts with the last answer so a failure shows
		// what was seen.
		for (long end = System.currentTimeMillis() + 90000; !answer.contains(text) && System.currentTimeMillis() < end; answer = ask(home, query)) {
			Thread.sleep(500);
		}
		assertTrue(query + ": " + answer, answer.contains(text));
		return answer;
	}

	static void awaitStatus(File home, int status) throws Exception {
		int now = status(home);
		for (long end = System.currentTimeMillis() + 90000; now != status && System.currentTimeMillis() < end; now = status(home)) {
			Thread.sleep(500);
		}
		assertEquals(home.getName(), status, now);
	}

	static String exec(String container, String command) throws Exception {
		// URL-encoded so the '|' characters reach ClusterClient intact as the a parameter.
		return ask(C1, "exec&c=" + container + "&a=" + URLEncoder.encode(command + LEGACY, "UTF-8"));
	}

	/** the registry view of a container when c1 and c2 have joined */
	static String both() throws Exception {
		// The containers are listed in name order, as ClusterClient builds the view with a
		// TreeMap, so c1 always comes before c2.
		return "containers={c1=[" + webPort(C1) + "], c2=[" + webPort(C2) + "]}";
	}

	@Test
	public void a_bundleCommandsAcrossContainers() throws Exception {
		launch(C1);
		await(C1, "view", "local=c1 containers={c1=[" + webPort(C1) + "]} hacore=[c1]");
		launch(C2);
		await(C2, "view", both() + " hacore=[c1]"); // the newcomer sees c1 active at once

		// a bundle of both homes becomes a legacy HA bundle when it starts again: on c1 and, over a direct stream, on c2
		assertEquals("SUCCESS", ask(C1, "legacy"));
		for (String c : new String[] { "c1", "c2" }) {
			assertEquals("SUCCESS", exec(c, "STOP"));
			assertEquals("SUCCESS", exec(c, "START"));
		}
		await(C1, "view", "legacy=[c1, c2]");
		assertEquals("SUCCESS", exec("c2", "STOP"));
		await(C1, "view", "legacy=[c1]");
		assertEquals("SUCCESS", exec("c2", "START"));
		await(C1, "view", "legacy=[c1, c2]");
		// An unknown container makes the transmitter fail, and the failure text comes back as the
		// answer.
		assertTrue(exec("c9", "STOP").startsWith("Failed to transmit message"));
	}

	@Test
	public void b_membershipAndFailover() throws Exception {
		// each container sees the other with its metadata; HACore is active on c1 only
		assertEquals("local=c1 " + both() + " hacore=[c1] legacy=[c1, c2]", ask(C1, "view"));
		await(C2, "view", "local=c2 " + both() + " hacore=[c1] legacy=[c1, c2]");
		// c1 stops: c2 drops it and its applications and takes HACore's lease
		assertEquals(0, script(C1, "lwistop.sh"));
		// With c1 gone, c2 alone holds HACore and is the only legacy instance.
		await(C2, "view", "local=c2 containers={c2=[" + webPort(C2) + "]} hacore=[c2] legacy=[c2]");
	}

	@Test
	public void c_containersStartAndStopOverSsh() throws Exception {
		assertEquals("0", ask(C2, "start&c=c1"));
		awaitStatus(C1, 0);
		await(C2, "view", both());
		await(C1, "view", "local=c1 " + both() + " hacore=[c2]");
		assertEquals("0", ask(C2, "stop&c=c1"));
		await(C2, "view", "containers={c2=[" + webPort(C2) + "]}");
		awaitStatus(C1, 2);
	}

	@Test
	public void d_policyWatchdog() throws Exception {
		// at least two containers: the watchdog on c2 (HACore active) starts c1 over SSH
		assertEquals("SUCCESS", ask(C2, "cluster&a=min_cluster_size=2;max_cluster_size="));
		ask(C2, "wake");
		awaitStatus(C1, 0);
		await(C2, "view", both());
		// it forgets the containers it started at a round that finds the cluster within the bounds (at least every
		// com.ibm.lwi.ha.policywatchdog.period, 10 s); until then it counts them as stops under way
		Thread.sleep(11000);
		// at most one: it stops c1, never itself
		assertEquals("SUCCESS", ask(C2, "cluster&a=min_cluster_size=;max_cluster_size=1"));
		ask(C2, "wake");
		await(C2, "view", "containers={c2=[" + webPort(C2) + "]}");
		awaitStatus(C1, 2);
		assertEquals("SUCCESS", ask(C2, "cluster&a=max_cluster_size=8"));
	}

	@Test
	public void e_clusterCommands() throws Exception {
		// shutdown from c1 (HACore passive): c2 stops itself, then c1
		launch(C1);
		await(C2, "view", both());
		await(C1, "view", both());
		assertEquals("started", ask(C1, "shutdown&a=15000"));
		awaitStatus(C2, 2);
		awaitStatus(C1, 2);

		// clear the database: the containers stop, then the tables are dropped
		launch(C1);
		await(C1, "view", "hacore=[c1]");
		launch(C2);
		await(C2, "view", both() + " hacore=[c1]");
		assertEquals("started", ask(C2, "cleardb&a=15000"));
		awaitStatus(C1, 2);
		awaitStatus(C2, 2);
		// Opens the database by its path to check that no table remains in schema SEMA.
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + DIR + "/halwi");
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT COUNT(*) FROM SYS.SYSTABLES t JOIN SYS.SYSSCHEMAS s ON t.SCHEMAID = s.SCHEMAID WHERE s.SCHEMANAME = 'SEMA'")) {
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
	}

	/** the lease versions of SEMA.ACTIVEINSTANCE by container */
	static Map<String, Long> leases() throws Exception {
		Map<String, Long> leases = new TreeMap<String, Long>();
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + DIR + "/halwi");
				ResultSet rs = c.createStatement().executeQuery("SELECT CONTAINERNAME, VERSION FROM SEMA.ACTIVEINSTANCE")) {
			while (rs.next()) {
				leases.put(rs.getString(1), rs.getLong(2));
			}
		}
		return leases;
	}

	/** Fails unless the leases of the containers are renewed within a renewal period (10 s) and a little */
	static void assertRenewed(String... containers) throws Exception {
		Map<String, Long> before = leases();
		// One 10 s renewal period plus 3 s of slack.
		Thread.sleep(13000);
		Map<String, Long> after = leases();
		for (String c : containers) {
			assertTrue(c + ": " + before + " -> " + after, before.containsKey(c) && after.get(c) > before.get(c));
		}
	}

	@Test
	public void f_failoverWhenTheActiveContainerIsKilled() throws Exception {
		// an active-passive HA bundle active on c2, passive on c1 and c3; HACore active on c1
		launch(C1);
		await(C1, "view", "hacore=[c1]");
		Process c2 = launch(C2);
		await(C1, "view", both());
		assertEquals("SUCCESS", ask(C1, "legacy&a=active-passive"));
		assertEquals("SUCCESS", exec("c2", "STOP"));
		assertEquals("SUCCESS", exec("c2", "START"));
		await(C1, "active", "[c2]");
		launch(C3);
		for (String c : new String[] { "c1", "c3" }) {
			assertEquals("SUCCESS", exec(c, "STOP"));
			assertEquals("SUCCESS", exec(c, "START"));
		}
		await(C3, "view", "legacy=[c1, c2, c3]");
		assertRenewed("c1", "c2"); // c3 has joined: the others keep their leases
		// c2 killed: c1 and c3 stay up and one of them takes the bundle over
		c2.destroyForcibly();
		await(C1, "view", "containers={c1=[" + webPort(C1) + "], c3=[" + webPort(C3) + "]}");
		// Waits for any container to be reported active; which one wins is not fixed.
		String active = await(C1, "active", "[c");
		assertTrue(active, active.equals("[c1]") || active.equals("[c3]"));
		await(C3, "active", active);
		// "[c1]" or "[c3]": characters 1 to 3 are the container name.
		assertRenewed(active.substring(1, 3));
		assertEquals(0, status(C1));
		assertEquals(0, status(C3));
	}
}
