/*
 * Fakes the servlet API with java.lang.reflect.Proxy for the router's tests. request answers each
 * getter from a map keyed by method name, with headers kept in the order given. Response records
 * the status, the added headers and the body bytes that the router writes through the proxy it
 * hands out. context gives a BundleContext whose only working method is createFilter. On all three
 * proxies, any other method returns null.
 */
package com.ibm.lwi.router;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** Servlet requests and responses, and a bundle context that only makes filters, for the router's unit tests */
public class Servlets {

	/** A request to http://router:8080 + servletPath + pathInfo; headers name, value, ... */
	public static HttpServletRequest request(String method, String servletPath, String pathInfo, String query, byte[] body,
			String... headers) {
		final Map<String, Object> v = new HashMap<String, Object>();
		v.put("getMethod", method);
		v.put("getServletPath", servletPath);
		v.put("getPathInfo", pathInfo);
		// Only the URI percent-encodes | as %7C, while getPathInfo keeps the raw form. For
		// "/Router" and "/app1|1.0.0/x" this gives /Router/app1%7C1.0.0/x.
		v.put("getRequestURI", servletPath + (pathInfo == null ? "" : pathInfo.replace("|", "%7C")));
		// A StringBuffer, since that is the declared return type of getRequestURL.
		v.put("getRequestURL", new StringBuffer("http://router:8080" + v.get("getRequestURI")));
		v.put("getQueryString", query);
		v.put("getScheme", "http");
		v.put("getServerName", "router");
		v.put("getServerPort", 8080);
		v.put("getRemoteHost", "client");
		v.put("getLocalName", "router");
		// -1 is the servlet API's value for an unknown length, used when there is no body.
		v.put("getContentLength", body == null ? -1 : body.length);
		final ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
		v.put("getInputStream", new ServletInputStream() {
			public int read() {
				return in.read();
			}
		});
		final Map<String, List<String>> h = new LinkedHashMap<String, List<String>>();
		// headers must come in name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			add(h, headers[i], headers[i + 1]);
			// Only a Cookie header fills getCookies, split at = into a single cookie. The value
			// therefore needs the form name=value, and a later Cookie header replaces the earlier
			// cookie.
			if (headers[i].equals("Cookie")) {
				String[] c = headers[i + 1].split("=");
				v.put("getCookies", new Cookie[] { new Cookie(c[0], c[1]) });
			}
		}
		return (HttpServletRequest) Proxy.newProxyInstance(Servlets.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, m, a) -> {
					// Header names are matched exactly as given. getHeader answers the first
					// value, and getHeaders answers an empty enumeration for an unknown name.
					if (m.getName().equals("getHeaderNames")) {
						return Collections.enumeration(h.keySet());
					} else if (m.getName().equals("getHeaders")) {
						return Collections.enumeration(h.containsKey(a[0]) ? h.get(a[0]) : Collections.<String> emptyList());
					} else if (m.getName().equals("getHeader")) {
						return h.containsKey(a[0]) ? h.get(a[0]).get(0) : null;
					}
					// Every other method answers its map entry, or null if none was put.
					return v.get(m.getName());
				});
	}

	static void add(Map<String, List<String>> map, String name, String value) {
		// Repeated names keep all values in arrival order.
		if (!map.containsKey(name)) {
			map.put(name, new ArrayList<String>());
		}
		map.get(name).add(value);
	}

	/** What the router wrote into a response */
	public static class Response {
		/**
		 * Starts at 200, the status a servlet response has until one is set.
		 */
		public int status = 200;
		public final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
		public final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}
		};
		/**
		 * The writer writes into the same body stream. text flushes it first so characters written
		 * through it are not lost.
		 */
		private final PrintWriter writer = new PrintWriter(out);

		public HttpServletResponse proxy() {
			return (HttpServletResponse) Proxy.newProxyInstance(Servlets.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
					(proxy, m, a) -> {
						// sendError records only its code, and its message is dropped. setHeader
						// is not recorded at all; only addHeader lands in headers.
						if (m.getName().equals("setStatus") || m.getName().equals("sendError")) {
							status = (Integer) a[0];
						} else if (m.getName().equals("addHeader")) {
							add(headers, (String) a[0], (String) a[1]);
						} else if (m.getName().equals("getOutputStream")) {
							return out;
						} else if (m.getName().equals("getWriter")) {
							return writer;
						}
						return null;
					});
		}

		public String text() throws IOException {
			writer.flush();
			// ISO-8859-1 maps each byte to exactly one character, so any body converts.
			return body.toString("ISO-8859-1");
		}
	}

	/** A bundle context for service trackers that are never opened */
	public static BundleContext context() {
		return (BundleContext) Proxy.newProxyInstance(Servlets.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, m, a) -> m.getName().equals("createFilter") ? FrameworkUtil.createFilter((String) a[0]) : null);
	}
}
