/*
 * A servlet at /cluster lets a test drive the HA services inside a running container. doGet reads
 * do, c and a, and answer dispatches on do to the registry cache, stream transmitter, container
 * manager, database or cluster management service, each looked up at call time. The result, or the
 * exception thrown, is printed as the reply. start must run first, since it keeps the
 * BundleContext the lookups use and registers the servlet with the HTTP service.
 */
package com.ibm.lwi.runtime;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.ClusterManagementService;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;

/**
 * Activator of the bundle ClusterTest puts in each container's home, under an HA bundle name the internal services
 * serve: /cluster?do=<what>&c=<container>&a=<argument> calls the HA services as a bundle of the program does and
 * answers with one line.
 */
public class ClusterClient extends HttpServlet implements BundleActivator {

	/**
	 * Application names in name|version form: view reports which containers hold HACORE's active
	 * instance and which run LEGACY, and legacy registers LEGACY.
	 */
	static final String HACORE = "com.ibm.lwi.ha.hacore|1.0.0", LEGACY = "com.ibm.lwi.runtime.legacy|1.0.0";
	private BundleContext context;

	public void start(BundleContext c) throws Exception {
		context = c;
		((HttpService) c.getService(c.getServiceReference(HttpService.class.getName()))).registerServlet("/cluster", this, null, null);
	}

	public void stop(BundleContext c) {
	}

	/**
	 * Looks the service up on each call, so a service registered after start is found; a missing
	 * reference or service ends in IllegalStateException, which doGet prints as the answer.
	 */
	private <T> T service(Class<T> type) {
		ServiceReference ref = context.getServiceReference(type.getName());
		T s = ref == null ? null : type.cast(context.getService(ref));
		if (s == null) {
			throw new IllegalStateException("no " + type.getSimpleName());
		}
		return s;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String what = req.getParameter("do"), c = req.getParameter("c"), a = req.getParameter("a");
		Object answer;
		try {
			answer = answer(what, c, a);
		} catch (Exception e) {
			answer = e;
		}
		// print takes any object, so lists, maps, error ids and exceptions are written through
		// their toString, and a null answer prints as null.
		resp.getWriter().print(answer);
	}

	private Object answer(String what, String c, final String a) throws Exception {
		if ("view".equals(what)) {
			HaRegistryCacheService registry = service(HaRegistryCacheService.class);
			Map<String, String> web = new TreeMap<String, String>();
			for (String container : registry.getContainerIdList()) {
				web.put(container, registry.getContainerProperties(container).getProperty("WebPort"));
			}
			return "local=" + registry.getLocalContainerName() + " containers=" + web + " hacore=" + registry.findActive(HACORE)
					+ " legacy=" + registry.getBundleContainers(LEGACY);
		} else if ("active".equals(what)) {
			return service(HaRegistryCacheService.class).findActive(LEGACY);
		} else if ("exec".equals(what)) {
			return service(StreamTransmitterService.class).executeCommand(c, a);
		} else if ("start".equals(what)) {
			return service(ManageContainersService.class).startContainer(c);
		} else if ("stop".equals(what)) {
			return service(ManageContainersService.class).stopContainer(c);
		} else if ("cluster".equals(what)) { // a: k=v;k=v
			DBService db = service(DBService.class);
			Properties p = db.dbgetClusterProperties();
			p.load(new StringReader(a.replace(';', '\n')));
			return db.dbSetClusterProperties(p).getErrorId();
		} else if ("legacy".equals(what)) {
			Properties p = new Properties();
			p.setProperty("ha_mode", "legacy");
			if (a != null) {
				p.setProperty("RuntimePolicy", a);
			}
			return service(DBService.class).dbAddBundle(LEGACY, p).getErrorId();
		} else if ("wake".equals(what)) {
			service(ClusterManagementService.class).wakeupPWD();
			return "woken";
		}
		// shutdown / cleardb: the local container stops at the end, so the answer comes first
		final ClusterManagementService cluster = service(ClusterManagementService.class);
		final boolean shutdown = "shutdown".equals(what);
		// Runs on its own thread so the reply "started" is sent before the call stops the
		// container; a failure, such as a non-numeric a, is only printed.
		new Thread(() -> {
			try {
				if (shutdown) {
					cluster.shutDownCluster(Long.parseLong(a));
				} else {
					cluster.clearDataBase(Long.parseLong(a));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return "started";
	}
}
