/*
 * Drives HaServiceTracker by hand with proxy services. It checks that the HA bundle service is
 * registered once all three needed services are added, unregistered when one is removed, and
 * registered again when it comes back. The context proxy builds real filters, hands out one proxy
 * implementing all three service interfaces for any getService, and records registerService. Each
 * registration it returns records its own method calls into the same calls list, so the list shows
 * the order of registrations and unregistrations.
 */
package com.ibm.lwi.commandsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

/** The MiniConsole's HA bundle service is there while the registry, transmitter and DB services it needs are */
public class HaServiceTrackerTest {

	final List<String> calls = new ArrayList<String>();

	static Object proxy(InvocationHandler handler, Class<?>... types) {
		return Proxy.newProxyInstance(HaServiceTrackerTest.class.getClassLoader(), types, handler);
	}

	/**
	 * Each reference answers hashCode and equals by identity so it can serve as a map key. Every
	 * other method gets a one-element array holding the given name, the form of an objectClass
	 * property.
	 */
	static ServiceReference reference(String name) {
		return (ServiceReference) proxy((p, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(p)
				: m.getName().equals("equals") ? p == a[0] : new String[] { name }, ServiceReference.class);
	}

	@Test
	public void removingANeededServiceUnregistersTheHaBundleUntilItIsBack() throws Exception {
		final Object service = proxy((p, m, a) -> null, DBService.class, StreamTransmitterService.class, HaRegistryCacheService.class);
		BundleContext context = (BundleContext) proxy((p, m, a) -> {
			if (m.getName().equals("createFilter")) {
				return FrameworkUtil.createFilter((String) a[0]);
			}
			if (!m.getName().equals("registerService")) {
				return m.getName().equals("getService") ? service : null;
			}
			calls.add(m.getName());
			// Every method called on the returned registration, unregister included, is appended
			// to calls. The boolean returned by add is ignored for void methods.
			return proxy((p2, m2, a2) -> calls.add(m2.getName()), ServiceRegistration.class);
		}, BundleContext.class);
		HaServiceTracker tracker = new HaServiceTracker(context);
		ServiceReference db = reference(DBService.NAME);
		tracker.addingService(reference(HaRegistryCacheService.NAME));
		tracker.addingService(reference(StreamTransmitterService.NAME));
		tracker.addingService(db);
		// Only one registration after three additions shows that the first two additions register
		// nothing.
		assertEquals("[registerService]", calls.toString());

		// After removal the DB service is no longer handed out and the single registration is
		// unregistered. Adding the same reference object again registers anew.
		tracker.remove(db);
		assertNull(tracker.getDBService());
		assertEquals("[registerService, unregister]", calls.toString());
		tracker.addingService(db);
		assertEquals("[registerService, unregister, registerService]", calls.toString());
	}
}
