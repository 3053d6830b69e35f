/*
 * Setup makes a self-signed key pair with keytool in a single PKCS12 store, which serves as key
 * store and trust store for every party. It encodes the router's store passwords with the encoder
 * script, has the HA client store them as properties of the local container, and then starts the
 * runtime again with HTTPS. It installs app1, starts the HTTP and the client-certificate HTTPS
 * servers that answer for c2, and joins the SR node c2 to the runtime's bus. Setup ends when the
 * router serves app1 on both containers. The tests go through request(), which either pins a
 * container with the lwiCookie or leaves the choice to the router.
 */
package com.ibm.lwi.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.sr.SR;
import com.ibm.sr.SRAddress;
import com.ibm.sr.SRFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Routing on two containers: the runtime "lwi" (started as HaCoreTest does, https on too) running the HA
 * application app1 (RouterApp), and a second container "c2" that the test runs: an HTTP and an HTTPS server (client
 * certificate required) answering /app1 as RouterApp does, entered in the cluster the way a container enters it, by an
 * SR node (the SR stand-in) that joins the runtime's bus and publishes the registry attribute set of a container with
 * app1 active. The router's key and trust stores are container properties whose passwords PropFilePasswordEncoder
 * encoded, set through the DBService by the HA client; the runtime is started again so that the router reads them.
 */
public class RouterTest {

	/**
	 * The router path of app1|1.0.0, with the bar percent-encoded as %7C; requests append
	 * /app1/... to reach the application.
	 */
	static final String APP = "/Router/app1%7C1.0.0";
	/**
	 * Used for the store, for the key inside it and in the container properties, before they are
	 * encoded.
	 */
	static final String STORE_PASSWORD = "secret";
	static File store;
	static HttpServer http;
	static HttpsServer https;
	static SR c2;
	/**
	 * The runtime's /LWIApplication HTTP port, through which request() reaches the router over
	 * http.
	 */
	static int admin;
	/**
	 * Free port given to the runtime's HTTPS listener; request() uses it for https.
	 */
	static int secure;
	static SSLContext ssl;

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket and returns that port
	 * for the caller to use.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		new File("target/router").mkdirs();
		store = new File("target/router/store.p12").getAbsoluteFile();
		// Deleted first because keytool refuses to create a key pair under an alias the store
		// already holds.
		store.delete();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// Built from the same store, so its key serves as the client certificate and its
		// certificate as the trusted one.
		ssl = sslContext();

		File settings = new File("target/router/container.properties").getAbsoluteFile();
		Properties p = new Properties();
		p.setProperty("com.ibm.lwi.ha.router.truststore.path", store.getPath());
		p.setProperty("com.ibm.lwi.ha.router.truststore.password", STORE_PASSWORD);
		p.setProperty("com.ibm.lwi.ha.router.keystore.path", store.getPath());
		p.setProperty("com.ibm.lwi.ha.router.keytstore.password", STORE_PASSWORD);
		try (OutputStream out = new FileOutputStream(settings)) {
			p.store(out, null);
		}
		String[] out = new String[1];
		// The encoder rewrites the listed keys of the file. Loading into the same Properties
		// replaces the plain passwords with the encoded values, whose {AES} prefix is checked
		// next.
		assertEquals(out[0], 0, LWIRuntimeTest.run(out, "PropFilePasswordEncoder.sh", "-filename", settings.getPath(), "-keylist",
				"com.ibm.lwi.ha.router.truststore.password,com.ibm.lwi.ha.router.keytstore.password"));
		try (InputStream in = new FileInputStream(settings)) {
			p.load(in);
		}
		assertTrue(p.toString(), p.getProperty("com.ibm.lwi.ha.router.keytstore.password").startsWith("{AES}"));
		// This first run only writes the properties. Each key=value becomes one argument of the
		// client's container command, which updates the local container in the database, and the
		// runtime is then stopped.
		HaCoreTest.start("");
		HaCoreTest.command("start " + HaCoreTest.command("install file:" + HaCoreTest.client()));
		StringBuilder set = new StringBuilder("ha container");
		for (String key : p.stringPropertyNames()) {
			set.append(' ').append(key).append('=').append(p.getProperty(key));
		}
		assertEquals("SUCCESS", HaCoreTest.command(set.toString()));
		HaCoreTest.stop();

		secure = freePort();
		// Started again with HTTPS on the secure port using the same store; the returned container
		// port is where the c2 node reaches the runtime.
		int containerPort = HaCoreTest.start("-Dorg.apache.felix.https.enable=true -Dorg.osgi.service.http.port.secure=" + secure
				+ " -Dorg.apache.felix.https.keystore=" + store + " -Dorg.apache.felix.https.keystore.type=PKCS12"
				+ " -Dorg.apache.felix.https.keystore.password=" + STORE_PASSWORD + " -Dorg.apache.felix.https.keystore.key.password=" + STORE_PASSWORD);
		admin = Integer.parseInt(LWIRuntimeTest.load("conf/admin/lwivirtualhost.properties").getProperty("/LWIApplication"));
		// The app1 bundle carries both RouterApp and HaCoreClient, because RouterApp registers a
		// HaCoreClient; the imports cover both classes.
		HaCoreTest.command("start " + HaCoreTest.command("install file:" + HaCoreTest.bundle("app1", "org.osgi.framework,org.osgi.service.http,"
				+ "javax.servlet,javax.servlet.http,org.eclipse.osgi.framework.console,com.ibm.lwi.dbservice,com.ibm.lwi.hacoreservices,"
				+ "com.ibm.lwi.haregistrycacheservice", RouterApp.class, HaCoreClient.class)));

		// Port 0 takes any free port, which the attribute set below reads back from getAddress().
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/app1", RouterTest::c2);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				// Keeps the context's default parameters and only requires client authentication,
				// so a caller without a trusted certificate fails the TLS handshake.
				SSLParameters clientAuth = getSSLContext().getDefaultSSLParameters();
				clientAuth.setNeedClientAuth(true);
				params.setSSLParameters(clientAuth);
			}
		});
		https.createContext("/app1", RouterTest::c2);
		https.start();
		Properties node = new Properties();
		node.setProperty("sr.NodeName", "c2");
		node.setProperty("sr.BusName", "sr.bus");
		node.setProperty("sr.comm.NetworkInterface", "127.0.0.1");
		node.setProperty("sr.comm.TCPReceiverPort", String.valueOf(freePort()));
		// The resolver ignores the name it is given and always returns the runtime's container
		// address.
		SRAddress runtime = new SRAddress(InetAddress.getByName("127.0.0.1"), containerPort);
		c2 = SRFactory.getInstance().createSR(SRFactory.getInstance().createSRConfig(node), null, name -> runtime,
				new LinkedHashSet<String>(Collections.singleton("lwi")));
		// the version, then the container's properties, then its applications' (HaRegistryCacheServiceImpl's form)
		c2.setAttributeSet(new String[] { "0.4", "c2:\nContainerName=c2\nWebHost=127.0.0.1\nWebPort=[1," + http.getAddress().getPort()
				+ "]\nWebSecurePort=" + https.getAddress().getPort() + "\n", "c2:app1|1.0.0\nRuntimeState=active\n" });
		// Polls each container, pinned by cookie, up to 120 times at 500 ms until app1 answers
		// 200. There is no assertion here, so a container that never answers shows up later as a
		// failed test.
		for (String container : new String[] { "lwi", "c2" }) {
			for (int i = 0; i < 120 && !request("GET", "http", APP + "/app1/", container, null)[0].equals("200"); i++) {
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		c2.close();
		http.stop(0);
		https.stop(0);
		HaCoreTest.stop();
	}

	static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	/** /app1 on container c2 */
	static void c2(HttpExchange ex) throws java.io.IOException {
		// getRawQuery keeps the query encoded and returns null when there is none, which the
		// answer prints as "null", the same as RouterApp.
		byte[] answer = RouterApp.answer("c2", ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
				ex.getRequestHeaders().getFirst("X-Test"), ex.getRequestBody());
		ex.getResponseHeaders().add("X-Container", "c2");
		// POST gets 201 and any other method 200, with the exact body length, matching RouterApp.
		ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 201 : 200, answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	/** A request to the router: {status, X-Container, body, Location}; cookie: the lwiCookie's container or null */
	static String[] request(String method, String scheme, String path, String cookie, String body) throws Exception {
		// "http" goes to the admin port and any other scheme to the secure port.
		HttpURLConnection c = (HttpURLConnection) new URL(scheme + "://127.0.0.1:" + (scheme.equals("http") ? admin : secure) + path)
				.openConnection();
		// Only https connections get the test store's socket factory, which lets them trust the
		// self-signed certificate and send it as the client certificate.
		if (c instanceof HttpsURLConnection) {
			((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
		}
		// Redirects are not followed, so a 303 and its Location header reach the caller.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		c.setRequestProperty("X-Test", "t");
		if (cookie != null) {
			c.setRequestProperty("Cookie", "lwiCookie=" + cookie);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		// Statuses of 400 and above are read from the error stream, which may be null; the text is
		// then empty.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		String text = in == null ? "" : new String(LWIRuntimeTest.readAll(in), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(status), c.getHeaderField("X-Container"), text, c.getHeaderField("Location") };
	}

	@Test
	public void routesToTheContainersOfTheApplication() throws Exception {
		String[] r = request("GET", "http", APP + "/app1/x?q=1", "c2", null);
		// The GET has no body, so the expected text ends with a space after the header value "t".
		assertEquals("200 c2 c2 GET /app1/x?q=1 t ", r[0] + " " + r[1] + " " + r[2]);
		r = request("POST", "http", APP + "/app1/x?q=1", "lwi", "hello");
		assertEquals("201 lwi lwi POST /app1/x?q=1 t hello", r[0] + " " + r[1] + " " + r[2]);

		// The assertions expect the router to alternate: the second request goes to the other
		// container and the third back to the first.
		String first = request("GET", "http", APP + "/app1/x", null, null)[1];
		String second = request("GET", "http", APP + "/app1/x", null, null)[1];
		assertNotEquals(first, second);
		assertEquals(first, request("GET", "http", APP + "/app1/x", null, null)[1]);
	}

	@Test
	public void errorPageAndRedirect() throws Exception {
		String[] r = request("GET", "http", "/Router/app2%7C1.0.0/x", null, null);
		// An application the registry does not know is answered with 500 and an HTML message
		// naming it.
		assertEquals("500 <html><body>Can not find application instance for app2|1.0.0</body></html>", r[0] + " " + r[2]);
		r = request("GET", "http", APP, null, null);
		// The application path without a trailing slash is redirected with 303 to the same path
		// with "/" added.
		assertEquals("303 http://127.0.0.1:" + admin + APP + "/", r[0] + " " + r[3]);
	}

	/** The router's own https port; the router's stores reach both backends (c2 wants the router's certificate) */
	@Test
	public void httpsToTheBackends() throws Exception {
		for (String container : new String[] { "c2", "lwi" }) {
			// c2's HTTPS server requires a client certificate, so a 200 from it shows the router
			// presented the store's certificate.
			String[] r = request("GET", "https", APP + "/app1/s", container, null);
			// The request has no query, so the echoed path ends in "?null".
			assertEquals("200 " + container + " " + container + " GET /app1/s?null t ", r[0] + " " + r[1] + " " + r[2]);
		}
	}
}
