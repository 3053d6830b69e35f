/*
 * Tests router classes that the program only offers as a library. MeteringServiceImpl must write
 * one record through the csdp.metering.nfr logger. LocalFileErrorService must treat a
 * rule-resolving failure as an unmatched rule. SSLConfig and ExecutionFactoryImpl must reach a
 * local HTTPS server that demands a client certificate. connection builds each IRouterConnection
 * from a fake request made by Servlets plus an explicit destination. The SSL test makes its own
 * PKCS12 store with the JDK's keytool, and in finally it clears the four SSLConfig system
 * properties so later tests do not inherit them.
 */
package com.ibm.lwi.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

import com.ibm.lwi.router.metering.MeteringServiceImpl;
import com.ibm.lwi.router.resolve.errors.LocalFileErrorService;
import com.ibm.lwi.router.resolve.errors.RouteRuleResolvingProcessingException;
import com.ibm.lwi.router.transport.AuthSSLInitializationError;
import com.ibm.lwi.router.transport.ExecutionFactoryImpl;
import com.ibm.lwi.router.transport.RouterConnectionImpl;
import com.ibm.lwi.router.transport.SSLConfig;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/** The router's library classes nothing in the program calls: metering, error service, SSL configuration */
public class LibraryClassesTest {

	static IRouterConnection connection(String destination) throws Exception {
		// The path info holds an application id with a pipe and a path with a comma, so the test
		// can check how both are encoded in the record.
		IRouterConnection c = new RouterConnectionImpl(Servlets.request("GET", "/Router", "/app1|1.0.0/x,y", null, null));
		c.setDestination(new URI(destination));
		return c;
	}

	/** One record per call on the logger csdp.metering.nfr, in the layout MeteringServiceImpl documents */
	@Test
	public void meteringRecord() throws Exception {
		Logger meter = Logger.getLogger("csdp.metering.nfr");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(out, new SimpleFormatter());
		// The record is caught by a handler added to the named logger. It is removed in finally so
		// later tests do not write into this buffer.
		meter.addHandler(handler);
		try {
			IRouterConnection c = connection("http://127.0.0.1:1/x,y");
			c.setResponseCode(200);
			new MeteringServiceImpl().metering(c);
			// StreamHandler buffers its output, so it must be flushed before out is read.
			handler.flush();
		} finally {
			meter.removeHandler(handler);
		}
		String record = out.toString("ISO-8859-1");
		// Expects a single line: ROUTER, two eight-digit fields, two hh:mm:ss times, the count 10,
		// then ten name,value pairs, then 1,ROUTUSE and a number.
		assertTrue(record, record.matches("ROUTER,\\d{8},\\d{8},\\d\\d:\\d\\d:\\d\\d,\\d\\d:\\d\\d:\\d\\d,10,([^,]+,[^,]*,){10},1,ROUTUSE,\\d+\n"));
		// Both URLs come out percent-encoded, with | as %7C and the comma as %2C. RemoteUser is
		// the text null because the fake request answers no user.
		assertTrue(record, record.contains(",Method,GET,") && record.contains(",Status,200,") && record.contains(",RemoteUser,null,")
				&& record.contains(",URL,http://router:8080/Router/app1%7C1.0.0/x%2Cy,")
				&& record.contains(",RequestDestination,http://127.0.0.1:1/x%2Cy,"));
	}

	@Test
	public void errorService() {
		assertTrue(new LocalFileErrorService().isNonmachedRuleCausedError(new RouteRuleResolvingProcessingException("no rule")));
	}

	/** A key pair in a PKCS12 store (password "secret"), both key and trust store */
	static File store() throws Exception {
		File f = new File("target/router-store.p12").getAbsoluteFile();
		// Deleting first means keytool starts a fresh store instead of meeting the alias a
		// previous run left behind.
		f.delete();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-keystore", f.getPath(), "-storetype", "PKCS12",
				"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// A non-zero exit code means the store was not made, and every later step would fail less
		// clearly.
		assertEquals(0, p.waitFor());
		return f;
	}

	/** SSLConfig's stores are the ones the router's https connections use when none is given (client auth) */
	@Test
	public void sslConfig() throws Exception {
		File f = store();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as the server's trust store, so the self-signed certificate the
		// router presents is accepted.
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 lets the OS choose a free port, read back through getAddress.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				SSLParameters p = getSSLContext().getDefaultSSLParameters();
				// Requiring client authentication makes the handshake fail when the router sends
				// no certificate.
				p.setNeedClientAuth(true);
				params.setSSLParameters(p);
			}
		});
		server.createContext("/", ex -> {
			// A response length of -1 sends 204 with no body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/x";
		try {
			// The object itself is dropped. The test relies on the constructor setting the system
			// properties named by SSLConfig's constants, which the no-argument
			// ExecutionFactoryImpl reads.
			new SSLConfig(f.getPath(), "secret", f.getPath(), "secret");
			IRouterConnection c = connection(url);
			new ExecutionFactoryImpl().getExecutor(c).execute(c);
			assertEquals(204, c.getResponseCode());

			// With the key store property gone, the next fresh factory presents no client
			// certificate, so the server ends the handshake and execute throws an IOException.
			System.clearProperty(SSLConfig.KEY_STORE_PROPERTY);
			try {
				c = connection(url);
				new ExecutionFactoryImpl().getExecutor(c).execute(c);
				fail("no client certificate");
			} catch (IOException expected) {
			}
			try {
				c = connection(url);
				// A wrong password fails in KeyStore.load during the lazy context build, so it
				// surfaces as the unchecked AuthSSLInitializationError, not as an IOException.
				new ExecutionFactoryImpl(f.getPath(), "wrong", f.getPath(), "wrong").getExecutor(c).execute(c);
				fail("wrong password");
			} catch (AuthSSLInitializationError expected) {
			}
		} finally {
			server.stop(0);
			// All four properties are cleared, including the two this test never clears itself,
			// because the SSLConfig constructor may have set them.
			for (String p : new String[] { SSLConfig.KEY_STORE_PROPERTY, SSLConfig.KEY_STORE_PASSWORD_PROPERTY, SSLConfig.TRUST_STORE_PROPERTY,
					SSLConfig.TRUST_STORE_PASSOWRD_PROPERTY }) {
				System.clearProperty(p);
			}
		}
	}
}
