package com.ibm.lwi.commandsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

/** The MiniConsole's HA bundle service is there while the registry, transmitter and DB services it needs are */
public class HaServiceTrackerTest {

	final List<String> calls = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(HaServiceTrackerTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("equals") ? p == a[0]
						: answer.apply(m.getName(), a));
	}

	static ServiceReference reference(String name) {
		return proxy(ServiceReference.class, (m, a) -> Constants.OBJECTCLASS.equals(a[0]) ? new String[] { name } : null);
	}

	@Test
	public void removingANeededServiceUnregistersTheHaBundleUntilItIsBack() throws Exception {
		BundleContext context = proxy(BundleContext.class, (m, a) -> {
			if (m.equals("createFilter")) {
				try {
					return FrameworkUtil.createFilter((String) a[0]);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			if (m.equals("getService")) {
				String name = ((String[]) ((ServiceReference) a[0]).getProperty(Constants.OBJECTCLASS))[0];
				Class<?> type = name.equals(DBService.NAME) ? DBService.class
						: name.equals(StreamTransmitterService.NAME) ? StreamTransmitterService.class : HaRegistryCacheService.class;
				return proxy(type, (m2, a2) -> null);
			}
			if (!m.equals("registerService")) {
				return null;
			}
			calls.add(m);
			return proxy(org.osgi.framework.ServiceRegistration.class, (m2, a2) -> calls.add(m2));
		});
		HaServiceTracker tracker = new HaServiceTracker(context);
		ServiceReference db = reference(DBService.NAME);
		tracker.addingService(reference(HaRegistryCacheService.NAME));
		tracker.addingService(reference(StreamTransmitterService.NAME));
		tracker.addingService(db);
		assertEquals("[registerService]", calls.toString());

		tracker.remove(db);
		assertNull(tracker.getDBService());
		assertEquals("[registerService, unregister]", calls.toString());
		tracker.addingService(db);
		assertEquals("[registerService, unregister, registerService]", calls.toString());
	}
}
