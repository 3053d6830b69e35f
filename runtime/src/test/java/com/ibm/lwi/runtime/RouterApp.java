package com.ibm.lwi.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;

import com.ibm.lwi.hacoreservices.HaBundleInterface;

/**
 * Activator of the HA application app1 that RouterTest installs in the running runtime: it serves /app1 on the
 * container's HttpService (the answer every backend of the test gives) and registers an HaBundleInterface (a
 * HaCoreClient), so the HA core enters app1 in the registry (active-active by default: RuntimeState active).
 */
public class RouterApp extends HttpServlet implements BundleActivator {

	private String container;

	public void start(BundleContext c) throws Exception {
		// The container name goes into each answer and X-Container so a test can tell which
		// backend served a request.
		container = System.getProperty("com.ibm.lwi.ha.container.name");
		((HttpService) c.getService(c.getServiceReference(HttpService.class.getName()))).registerServlet("/app1", this, null, null);
		c.registerService(HaBundleInterface.NAME, new HaCoreClient(), null);
	}

	public void stop(BundleContext c) {
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		byte[] answer = answer(container, req.getMethod(), req.getRequestURI(), req.getQueryString(), req.getHeader("X-Test"), req.getInputStream());
		// POST answers 201, so a test sees that the method reached the backend unchanged.
		resp.setStatus(req.getMethod().equals("POST") ? 201 : 200);
		resp.setHeader("X-Container", container);
		resp.getOutputStream().write(answer);
	}

	/** "container method path?query X-Test-header body" */
	static byte[] answer(String container, String method, String path, String query, String header, InputStream body) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads the body to its end; an empty body leaves the answer ending in a space, and a
		// missing query shows as "?null".
		for (int n; (n = body.read()) >= 0;) {
			b.write(n);
		}
		return (container + " " + method + " " + path + "?" + query + " " + header + " " + b.toString("UTF-8")).getBytes("UTF-8");
	}
}
