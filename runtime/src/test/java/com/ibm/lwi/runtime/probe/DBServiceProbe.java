/*
 * A bundle activator that is also a servlet. start keeps the bundle context and registers this
 * servlet with the HTTP service under the bundle's symbolic name. Each GET either calls a
 * DBService method by reflection (call) or runs a query through the proxy data source (sql), and
 * text turns the result, or the exception thrown, into the response body. call reads the context
 * field, so start must have run before any request.
 */
package com.ibm.lwi.runtime.probe;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;

import com.ibm.lwi.database.datasources.proxy.IProxyDataSource;
import com.ibm.lwi.dbservice.DBService;

/**
 * Test bundle (built by DBServiceRuntimeTest, not shipped): takes the DBService as the HA bundles do and serves
 * /<symbolic name>?m=<DBService method>&a=<first argument>&p=<properties, "k=v;k=v"> with the result as text, and
 * ?m=sql&app=<application ID>&a=<SQL> through the proxy DataSource jdbc/ProxyDS.
 */
public class DBServiceProbe extends HttpServlet implements BundleActivator {

	private BundleContext context;

	public void start(BundleContext context) throws Exception {
		this.context = context;
		ServiceReference http = context.getServiceReference(HttpService.class.getName());
		((HttpService) context.getService(http)).registerServlet("/" + context.getBundle().getSymbolicName(), this, null, null);
	}

	public void stop(BundleContext context) {
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String m = req.getParameter("m");
		String a = req.getParameter("a");
		Object result;
		try {
			// Any failure, including a missing m parameter, ends as the printed exception instead
			// of an error response.
			result = m.equals("sql") ? sql(req.getParameter("app"), a) : call(m, a, req.getParameter("p"));
		} catch (InvocationTargetException e) {
			// Reports the DBService method's own exception, not the reflection wrapper around it.
			result = e.getCause();
		} catch (Exception e) {
			result = e;
		}
		resp.getWriter().print(text(result));
	}

	private Object call(String name, String a, String p) throws Exception {
		// The service is looked up on each request, so one registered after start is still found.
		ServiceReference ref = context.getServiceReference(DBService.NAME);
		Object db = ref == null ? null : context.getService(ref);
		if (db == null) {
			return "no DBService";
		}
		Properties props = new Properties();
		// Turns "k=v;k=v" into Properties lines; for example "a=1;b=2" gives {a=1, b=2}, and no p
		// gives empty properties.
		props.load(new StringReader(p == null ? "" : p.replace(';', '\n')));
		// The first public method with that name is invoked, whatever its parameter count.
		for (Method method : DBService.class.getMethods()) {
			if (method.getName().equals(name)) {
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// Each argument is chosen by parameter type: Properties gets props, int parses
					// a, String[] splits a on commas, any other second parameter gets the raw p,
					// and all else gets a.
					args[i] = types[i] == Properties.class ? props : types[i] == int.class ? Integer.valueOf(a)
							: types[i] == String[].class ? a.split(",") : i == 1 ? p : a;
				}
				return method.invoke(db, args);
			}
		}
		return "no method " + name;
	}

	private Object sql(String app, String query) throws Exception {
		IProxyDataSource ds = (IProxyDataSource) new InitialContext().lookup(IProxyDataSource.JNDI_NAME);
		StringBuilder b = new StringBuilder();
		try (Connection c = ds.getConnection(app, true)) {
			// The class name shows which connection the proxy handed out.
			b.append(c.getClass().getName()).append(c instanceof javax.sql.PooledConnection ? " pooled" : "");
			try (ResultSet rs = c.createStatement().executeQuery(query)) {
				while (rs.next()) {
					// Only the first column of each row is printed, space-separated.
					b.append(' ').append(rs.getString(1));
				}
			}
		}
		return b;
	}

	private static String text(Object o) {
		if (o instanceof DBService.DbReturnCode) {
			return ((DBService.DbReturnCode) o).getErrorId() + " " + ((DBService.DbReturnCode) o).getErrorsList();
		}
		if (o instanceof Properties) {
			// A TreeMap sorts the keys, so the output is the same from run to run.
			return new TreeMap<Object, Object>((Properties) o).toString();
		}
		if (o instanceof Iterable) {
			StringBuilder b = new StringBuilder();
			for (Object e : (Iterable<?>) o) {
				// Array elements are printed one by one, for example [1, x], not as an array
				// reference.
				b.append(e instanceof Object[] ? Arrays.toString((Object[]) e) : e).append(' ');
			}
			return b.toString().trim();
		}
		return String.valueOf(o);
	}
}
