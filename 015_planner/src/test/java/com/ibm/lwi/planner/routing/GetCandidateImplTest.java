/*
 * Builds a registry of three containers running app1 and lets GetCandidateImpl choose among them.
 * c1 is added directly as the local container, while c2 and c3 come from updateCache text records.
 * A BundleContext proxy and a tracker that always returns this registry take the place of the
 * framework. Each call to candidate asks for app1 with a given cookie and reads ContainerName from
 * the chosen container's properties.
 */
package com.ibm.lwi.planner.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.haregistrycacheservice.internal.HaRegistryCacheServiceImpl;
import com.ibm.lwi.planner.HaRegistryServiceTracker;

/**
 * The planner over a registry of three containers running app1: c1 (local) and c2 with it active, c3 passive.
 */
public class GetCandidateImplTest {

	final HaRegistryCacheServiceImpl registry = new HaRegistryCacheServiceImpl();
	final GetCandidateImpl planner;

	public GetCandidateImplTest() {
		registry.addContainer("c1", true, "127.0.0.1", "10000");
		Properties active = new Properties();
		active.setProperty("RuntimeState", "active");
		registry.addApplication("c1", "app1|1.0.0", active);
		// Each record is a header line naming the container, optionally followed by an
		// application, and then its properties as key=value lines.
		registry.updateCache("c2", new String[] { "c2:\nContainerName=c2\nWebPort=[9082]\n", "c2:app1|1.0.0\nRuntimeState=active\n" });
		registry.updateCache("c3", new String[] { "c3:\nContainerName=c3\n", "c3:app1|1.0.0\nRuntimeState=passive\n" });
		// The proxy builds real filters for createFilter and returns null for every other method.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, m, a) -> m.getName().equals("createFilter") ? FrameworkUtil.createFilter((String) a[0]) : null);
		planner = new GetCandidateImpl(context, new HaRegistryServiceTracker(context) {
			public HaRegistryCacheService getServiceObject() {
				return registry;
			}
		});
	}

	String candidate(String cookie) {
		Properties p = planner.getCandidate("app1|1.0.0", cookie);
		return p == null ? null : p.getProperty("ContainerName");
	}

	@Test
	public void roundRobinOverActiveContainersOrTheCookiesOne() {
		// Only c1 and c2 are active, so the turn alternates between them: c1, c2, c1.
		assertEquals("c1", candidate(null));
		assertEquals("c2", candidate(null));
		assertEquals("c1", candidate(null));
		assertEquals("[9082]", planner.getCandidate("app1|1.0.0", "c2").getProperty("WebPort"));
		assertEquals("c2", candidate("c2"));
		// The previous turn gave c1, so this one gives c2.
		assertEquals("c2", candidate(null)); // the cookie's requests leave the turn as it was
		// A cookie naming a passive container (c3) or an unknown one falls back to the turn.
		assertEquals("c1", candidate("c3")); // passive there
		assertEquals("c2", candidate("nosuch"));
		// An application that no container runs gives null.
		assertNull(planner.getCandidate("app2|1.0.0", null));
	}
}
