package com.ibm.lwi.router.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.lwi.planner.routingService.GetCandidate;
import com.ibm.lwi.router.GetCandidateServiceTracker;
import com.ibm.lwi.router.Servlets;
import com.ibm.lwi.router.transport.ExecutionFactoryImpl;
import com.sun.net.httpserver.HttpServer;

/**
 * The router's chain as RouterServlet builds it (facade, empty path redirector, destination discovery, output over
 * commons-httpclient) with a planner answering the given container properties, and a backend on 127.0.0.1.
 */
public class RouterChainTest {

	/**
	 * Static and started once for all tests; its port is only known after start and feeds WebPort
	 * and the echoed Location.
	 */
	static HttpServer backend;
	Properties container = new Properties();
	/**
	 * The application and cookie the planner was last asked for; both stay null when the chain
	 * never reaches the planner.
	 */
	String[] asked = new String[2];
	ProxyFacade router;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			// Reads the request body to the end so it can be echoed after the other fields.
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
					+ ex.getRequestHeaders().getFirst("Host") + " " + body).getBytes("ISO-8859-1");
			ex.getResponseHeaders().put("X-Two", Arrays.asList("a", "b"));
			ex.getResponseHeaders().add("Set-Cookie", "s=1");
			// A Location pointing at the backend itself, so the test can check that the router
			// rewrites it onto its own address.
			ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + backend.getAddress().getPort() + "/app1/next?n=1");
			// Length 0 makes the JDK server answer chunked. POST gets 201 and every other method
			// 200, so the status shows it was passed through.
			ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 201 : 200, 0); // chunked
			ex.getResponseBody().write(answer);
			ex.close();
		});
		backend.start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop(0);
	}

	public RouterChainTest() throws Exception {
		container.setProperty("ContainerName", "c1");
		container.setProperty("WebHost", "127.0.0.1");
		// Port 1 comes first and the backend's port last; the chain has to end up on the backend.
		container.setProperty("WebPort", "[1," + backend.getAddress().getPort() + "]");
		// Overriding getServiceObject means no OSGi service is looked up, so the fake context only
		// has to build filters.
		GetCandidateServiceTracker planner = new GetCandidateServiceTracker(Servlets.context()) {
			public GetCandidate getServiceObject() {
				// Reads container on every call, so a test can change or null it between requests.
				return (application, cookie) -> {
					asked[0] = application;
					asked[1] = cookie;
					return container;
				};
			}
		};
		// No key or trust store is given; the backend is plain http.
		router = new ProxyFacade(new EmptyPathRedirector(new DestinationDiscoveryNode(
				new OutputNode(null, new ExecutionFactoryImpl(null, null, null, null)), planner)));
	}

	Servlets.Response process(HttpServletRequest request) {
		Servlets.Response response = new Servlets.Response();
		router.process(request, response.proxy());
		return response;
	}

	/** The request reaches the last port of WebPort; status, body and headers come back, Location onto the router */
	@Test
	public void proxiesToTheContainer() throws Exception {
		Servlets.Response r = process(Servlets.request("POST", "/Router", "/app1|1.0.0/app1/x", "q=1", "hello".getBytes(), "X-Test", "t",
				"Host", "router:8080", "Cookie", "lwiCookie=c2"));
		// The application id is the first path segment after /Router, and the cookie is the value
		// of lwiCookie.
		assertEquals(Arrays.asList("app1|1.0.0", "c2"), Arrays.asList(asked));
		assertEquals(201, r.status);
		// The backend saw only the path after the id, plus the query. The Host header names the
		// backend's port instead of router:8080.
		assertTrue(r.text(), r.text().matches("POST /app1/x\\?q=1 t \\S+:" + backend.getAddress().getPort() + " hello"));
		// Header names come back the way the JDK server spells them, first letter upper and the
		// rest lower, hence X-two and Set-cookie; both values are kept.
		assertEquals(Arrays.asList("a", "b"), r.headers.get("X-two"));
		assertEquals(Collections.singletonList("s=1"), r.headers.get("Set-cookie"));
		assertEquals(Collections.singletonList("http://router:8080/app1/next?n=1"), r.headers.get("Location"));
		// The backend's chunked Transfer-Encoding is not copied onto the servlet response.
		assertFalse(r.headers.keySet().toString(), r.headers.containsKey("Transfer-encoding"));

		// a plus in the path stays a plus
		r = process(Servlets.request("GET", "/Router", "/app1|1.0.0/app1/a+b", null, null));
		assertTrue(r.text(), r.text().startsWith("GET /app1/a+b "));
	}

	@Test
	public void errorPages() throws Exception {
		Servlets.Response r = process(Servlets.request("PATCH", "/Router", "/app1|1.0.0/x", null, null));
		// An unsupported method such as PATCH ends with 415.
		assertEquals(415, r.status);

		// With no usable port among 1 and 2, the answer is 500 and an HTML page naming the
		// container.
		container.setProperty("WebPort", "[1, 2]");
		r = process(Servlets.request("GET", "/Router", "/app1|1.0.0/x", null, null));
		assertEquals(500, r.status);
		assertEquals("<html><body>Can not find port for c1</body></html>", r.text());

		// A missing WebHost fails in another way, yet still ends with 500.
		container.remove("WebHost"); // not a ProcessingException
		assertEquals(500, process(Servlets.request("GET", "/Router", "/app1|1.0.0/x", null, null)).status);

		// The planner then answers null, so no instance is found and the page names the
		// application id.
		container = null;
		r = process(Servlets.request("GET", "/Router", "/app1|1.0.0/x", null, null));
		assertEquals(500, r.status);
		assertTrue(r.text(), r.text().contains("Can not find application instance for app1|1.0.0"));
	}

	@Test
	public void redirects() throws Exception {
		// An id with no path behind it is redirected with 303 to the same URL plus a slash,
		// keeping the query; the planner is never asked.
		Servlets.Response r = process(Servlets.request("GET", "/Router", "/app1|1.0.0", "q=1", null));
		assertEquals(303, r.status);
		assertEquals(Collections.singletonList("http://router:8080/Router/app1%7C1.0.0/?q=1"), r.headers.get("Location"));
		assertNull(asked[0]);

		// A request with no path info at all gets 404 and no redirect.
		r = process(Servlets.request("GET", "/Router", null, null, null));
		assertEquals(404, r.status);
		assertNull(r.headers.get("Location"));
	}
}
