/*
 * Tests HAPolicyWatchDog with the Activator's static service fields replaced by proxies that
 * answer by method name alone. The registry reports three running containers, c1, c2 and c3, with
 * c1 local and no running bundles. The database answers the test's own cluster Properties. The
 * container manager records the first argument of every call as a stopped container. Each test
 * sets its limits in cluster before it builds the watchdog.
 */
package com.ibm.lwi.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The cluster size policy of the watchdog on the local container c1 of three running containers (the tracked services
 * of the Activator, as it hands them on, answer as a registry, a database and the container manager would).
 */
public class HAPolicyWatchDogTest {

	private final List<String> stopped = new ArrayList<String>();
	private final Properties cluster = new Properties();

	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type, java.util.function.Function<String, Object> answer) {
		// Arguments are ignored and any method without an answer returns null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> answer.apply(method.getName()));
	}

	@Before
	public void services() {
		// The cast to Object keeps the conditional typed as Object, so 3 is boxed as an Integer.
		Activator.haRegistryCacheService = service(HaRegistryCacheService.class, m -> m.equals("currentClusterSize") ? (Object) 3
				: m.equals("getContainerIdList") ? new TreeSet<String>(Arrays.asList("c1", "c2", "c3"))
						: m.equals("getLocalContainerName") ? "c1" : m.equals("getAllRunningBundles") ? new ArrayList<String>() : null);
		Activator.remoteDBService = service(DBService.class, m -> m.equals("dbgetClusterProperties") ? cluster
				: m.equals("dbGetContainerProperties") ? new Properties() : m.equals("dbGetBundlesGroupCount") ? (Object) 0
						: m.equals("dbGetBundlesChangedIdList") ? new ArrayList<String>() : null);
		Activator.manageContainersService = (ManageContainersService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ManageContainersService.class }, (proxy, method, args) -> {
					// Every method called on the manager counts as a stop, whatever its name.
					stopped.add((String) args[0]);
					return 0;
				});
	}

	@Test
	public void stopsTheSurplusOnceWhileTheStopIsUnderWay() {
		// A maximum of 2 against 3 running containers leaves a surplus of one.
		cluster.setProperty("max_cluster_size", "2");
		HAPolicyWatchDog watchDog = new HAPolicyWatchDog("c1");
		watchDog.checkAllPolicies();
		// The registry still reports 3 containers, so this second check must recognise the stop
		// already under way instead of stopping another.
		watchDog.checkAllPolicies(); // the stopped container has not left yet
		assertEquals(stopped.toString(), 1, stopped.size());
		// The surplus is taken from the other containers, never the local one.
		assertFalse(stopped.contains("c1"));
	}

	@Test
	public void noMaxClusterSizeIsNoUpperBound() {
		// Only a minimum is set; with 3 running and no maximum, nothing is stopped.
		cluster.setProperty("min_cluster_size", "1");
		new HAPolicyWatchDog("c1").checkAllPolicies();
		assertEquals("[]", stopped.toString());
	}
}
