package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.lwi.security.rolemanagers.zos.RacfDirectory;
import com.ibm.lwi.security.rolemanagers.zos.ZosRoleManagerImpl;
import com.ibm.lwi.security.tokenhandlers.kerberos.Kdc;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The encryption and CRL services, the role managers and the Kerberos token handler in the running runtime. The runtime is started by bin/lwistart.sh with
 * the framework's own console on its standard input (-console); through it the test installs and starts a
 * client bundle (SecurityServicesClient) that looks the services up by their interface names, as a bundle
 * of the program does, and prints what they answer to the runtime's output.
 */
public class SecurityServicesTest {

	static final File LOG = new File("target/security-services.log");
	static Process server;
	static OutputStream console;

	@BeforeClass
	public static void start() throws Exception {
		server = new ProcessBuilder(new File(LWIRuntimeTest.HOME, "bin/lwistart.sh").getAbsolutePath(), "-console")
				.directory(LWIRuntimeTest.HOME).redirectErrorStream(true).redirectOutput(LOG).start();
		console = server.getOutputStream();
		// The console is used only after ALR1325I appears in the log; the wait is at most 90 s.
		LWIRuntimeTest.waitFor(LOG, "ALR1325I", 90);
	}

	@AfterClass
	public static void stop() throws Exception {
		// lwistop.sh stops the runtime; destroy then ends the process if it is still running.
		LWIRuntimeTest.run(null, "lwistop.sh");
		server.destroy();
	}

	/** Encodes key=plain in a file with the password tool and returns the encoded value */
	static String encodeWithTool(String plain, String... options) throws Exception {
		File f = File.createTempFile("pwd", ".properties", new File("target"));
		Files.write(f.toPath(), ("pw=" + plain + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// Layout: script, "-filename", the file, then the options as given.
		String[] command = new String[options.length + 3];
		command[0] = "PropFilePasswordEncoder.sh";
		command[1] = "-filename";
		command[2] = f.getAbsolutePath();
		System.arraycopy(options, 0, command, 3, options.length);
		assertEquals(0, LWIRuntimeTest.run(null, command));
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p.getProperty("pw");
	}

	static String command(String line, Pattern answer) throws Exception {
		// Only log text after this byte offset is matched; ISO-8859-1 keeps byte and char offsets
		// equal.
		int from = Files.readAllBytes(LOG.toPath()).length;
		console.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
		console.flush();
		// Tries 120 times, 250 ms apart (about 30 s), before failing with the whole log.
		for (int i = 0; i < 120; i++) {
			Matcher m = answer.matcher(new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.ISO_8859_1).substring(from));
			if (m.find()) {
				return m.group(1);
			}
			Thread.sleep(250);
		}
		throw new AssertionError(line + ": no " + answer + " in " + new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.ISO_8859_1));
	}

	/** Makes and installs a bundle of the activator class with the imports and the headers (name, value, ...); returns its id */
	static String installClient(Class<?> activator, String imports, String... headers) throws Exception {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", activator.getName());
		a.putValue("Bundle-Activator", activator.getName());
		// org.osgi.framework is always imported because the activator implements BundleActivator.
		a.putValue("Import-Package", "org.osgi.framework," + imports);
		// Headers come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			a.putValue(headers[i], headers[i + 1]);
		}
		File jar = new File("target/" + activator.getSimpleName() + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
			String name = activator.getName().replace('.', '/') + ".class";
			out.putNextEntry(new JarEntry(name));
			// Only the activator's class file from target/test-classes goes into the jar; every
			// other class must come through the imports.
			out.write(Files.readAllBytes(new File("target/test-classes/" + name).toPath()));
		}
		return command("install file:" + jar.getAbsolutePath(), Pattern.compile("Bundle id is (\\d+)"));
	}

	@Test
	public void encryptionServiceAndCrlServiceInTheRuntime() throws Exception {
		String id = installClient(SecurityServicesClient.class, "com.ibm.lwi.security.interfaces,com.ibm.lwi.security.crypto",
				"X-Default", encodeWithTool("s3cret"), "X-DESede-kw", encodeWithTool("p4ss", "-crypt", "DESede", "-cryptkey", "kw"));
		assertEquals("encoded=true plain=false decoded=secret defaultKey=null tool=s3cret toolDESede=p4ss crl=true",
				command("start " + id, Pattern.compile("CLIENT (.*) END")));
	}

	/**
	 * The role managers and the token handler in the runtime, as the sign-in layer uses them (SignInClient): RoleManagerComplex creates
	 * ZosRoleManagerImpl (another bundle) by class name and reads the RACF directory over LDAP; KerberosTokenHandler
	 * signs alice in at the KDC and validates her token. The servers run here, on 127.0.0.1.
	 */
	@Test
	public void roleManagersAndKerberosTokenHandlerInTheRuntime() throws Exception {
		InMemoryDirectoryServer ldap = RacfDirectory.start("s3cret");
		SimpleKdcServer kdc = Kdc.start(new File("target/kdc"));
		try {
			StringBuilder settings = new StringBuilder("com.ibm.lwi.rolemanager.class1=" + ZosRoleManagerImpl.class.getName());
			for (String key : System.getProperties().stringPropertyNames()) {
				// Copies the zos, jaasindex, krb5.conf and login config properties. SignInClient
				// splits on ',', so no value may contain a comma.
				if (key.matches("com\\.ibm\\.lwi\\.(zos\\..*|security\\.jaas\\.jaasindex)|java\\.security\\.(krb5\\.conf|auth\\.login\\.config)")) {
					settings.append(',').append(key).append('=').append(System.getProperty(key));
				}
			}
			String id = installClient(SignInClient.class, "com.ibm.lwi.security.interfaces,com.ibm.lwi.security.rolemanagers.complex,"
					+ "com.ibm.lwi.security.tokenhandlers.kerberos", "X-Settings", settings.toString());
			assertEquals("users=[ALICE, BOB] groups=[DEV] name=Bob Builder token=alice", command("start " + id, Pattern.compile("SIGNIN (.*) END")));
		} finally {
			kdc.stop();
			ldap.shutDown(true);
		}
	}
}
