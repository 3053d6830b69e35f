/*
 * Checks that TrackerForInternalHaServices returns the DB service after its reference is added,
 * and null after that reference is removed. The reference proxy reports DBService.NAME for every
 * property lookup and uses a fixed hash code with identity equality. The context proxy builds real
 * filters, answers getProperty with null, and returns a DB service proxy for any other call.
 */
package com.ibm.lwi.ha.haservice.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import com.ibm.lwi.dbservice.DBService;

/** The HA service's tracker hands on the DB service while it is tracked, and no longer once it is removed */
public class TrackerForInternalHaServicesTest {

	@Test
	public void aRemovedServiceIsNoLongerHandedOn() throws Exception {
		final ServiceReference db = (ServiceReference) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceReference.class },
				(p, m, a) -> m.getName().equals("hashCode") ? 1 : m.getName().equals("equals") ? p == a[0] : new String[] { DBService.NAME });
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("createFilter") ? FrameworkUtil.createFilter((String) a[0])
						: m.getName().equals("getProperty") ? null : Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DBService.class }, (p2, m2, a2) -> null));
		TrackerForInternalHaServices tracker = new TrackerForInternalHaServices(context);
		tracker.addingService(db);
		assertNotNull(tracker.getDBService());
		// remove is called on the tracker directly, so its removal path runs without a framework.
		tracker.remove(db);
		assertNull(tracker.getDBService());
	}
}
