package com.ibm.lwi.haregistrycacheservice.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.lwi.haregistrycacheservice.EventInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The registry cache's rules: the attribute set one container publishes is read back by another,
 * and containers or active instances going away raise the events the HA core acts on.
 */
public class HaRegistryCacheServiceImplTest {

	/**
	 * Shared by every registry a test builds, so events from both registries of one test land in
	 * this one list, in order.
	 */
	private final List<EventInfo> events = new ArrayList<EventInfo>();

	/**
	 * The listener is added before the local container so the events of adding it are recorded
	 * too.
	 */
	private HaRegistryCacheServiceImpl registry(String local) {
		HaRegistryCacheServiceImpl r = new HaRegistryCacheServiceImpl();
		r.setVersion("0.4");
		r.addCacheListener(events::add);
		r.addContainer(local, true, "127.0.0.1", "10001");
		return r;
	}

	private static Properties app(String state) {
		Properties p = new Properties();
		p.setProperty("RuntimeState", state);
		p.setProperty("RuntimePolicy", "active-passive");
		return p;
	}

	/**
	 * Walks back from the newest event to the last NEW_STATE. If there is none, the index reaches
	 * -1 and get throws.
	 */
	private String[] lastPublished() {
		EventInfo e = events.get(events.size() - 1);
		for (int i = events.size() - 1; e.eventType != EventInfo.EventType.NEW_STATE; i--) {
			e = events.get(i);
		}
		// receivers drop the first entry
		return Arrays.copyOfRange(e.newMetaData, 1, e.newMetaData.length);
	}

	@Test
	public void attributeSetRoundTrip() {
		// Set before c1's registry is built. The WebPort that c1 publishes comes back as "[9081]".
		System.setProperty("org.osgi.service.http.port", "9081");
		HaRegistryCacheServiceImpl one = registry("c1");
		one.addApplication("c1", "app|1.0", app("passive"));
		one.setActive("app|1.0", "c1");
		String[] published = lastPublished();
		assertTrue(published[0], published[0].startsWith("c1:"));

		HaRegistryCacheServiceImpl two = registry("c2");
		// c1 is added as a remote container (false) before its published state is applied to c2's
		// registry.
		two.addContainer("c1", false, "127.0.0.1", "10001");
		two.updateCache("c1", published);
		assertEquals("[9081]", two.getContainerProperties("c1").getProperty("WebPort"));
		assertEquals("127.0.0.1", two.getContainerProperties("c1").getProperty("WebHost"));
		assertEquals("c1", two.getContainerProperties("c1").getProperty("ContainerName"));
		// The state was published after setActive, so it carries "active" although the application
		// was added as passive.
		assertEquals(app("active"), two.getBundleProperties("c1", "app|1.0"));
		assertEquals(Arrays.asList("c1"), two.findActive("app|1.0"));
		// Counts the local c2 and the remote c1.
		assertEquals(2, two.currentClusterSize());
		assertEquals("c2", two.getLocalContainerName());

		// copies: changing what a getter returned changes nothing
		two.getContainerIdList().clear();
		two.getBundleContainers("app|1.0").clear();
		assertEquals(2, two.getContainerIdList().size());
		assertEquals(1, two.bundleInstancesCount("app|1.0"));
	}

	@Test
	public void activeInstancesGoingAway() {
		HaRegistryCacheServiceImpl r = registry("c2");
		assertNull(r.findActive("app|1.0"));
		r.addContainer("c1", false, "127.0.0.1", "10001");
		r.updateCache("c1", new String[] { "c1:\nWebPort=[1]\n", "c1:app|1.0\nRuntimeState=active\n" });
		r.addApplication("c2", "app|1.0", app("passive"));
		assertEquals(Arrays.asList("app|1.0"), r.getAllRunningBundles());

		// c1 turns passive: its active instance is gone
		events.clear();
		r.updateCache("c1", new String[] { "c1:\nWebPort=[1]\n", "c1:app|1.0\nRuntimeState=passive\n" });
		assertEquals(EventInfo.EventType.ACTIVE_REMOVED, events.get(0).eventType);
		assertArrayEquals(new String[] { "app|1.0" }, events.get(0).newMetaData);
		assertEquals(new ArrayList<String>(), r.findActive("app|1.0"));

		// c1, active again, leaves: its lease is reset, the others try to take over, instance counts change
		r.updateCache("c1", new String[] { "c1:\nWebPort=[1]\n", "c1:app|1.0\nRuntimeState=active\n" });
		events.clear();
		r.removeContainer("c1", null);
		// The order is fixed: RESET_ACTIVE carries bundle, container and "false", then
		// ACTIVE_REMOVED, then the instance-count event carrying container, count and bundle.
		assertEquals(EventInfo.EventType.RESET_ACTIVE, events.get(0).eventType);
		assertArrayEquals(new String[] { "app|1.0", "c1", "false" }, events.get(0).newMetaData);
		assertEquals(EventInfo.EventType.ACTIVE_REMOVED, events.get(1).eventType);
		assertArrayEquals(new String[] { "c1", "1", "app|1.0" }, events.get(2).newMetaData);
		assertEquals(1, r.currentClusterSize());

		// the local application goes: the new state no longer carries it
		r.removeApplication("app|1.0");
		assertEquals(1, lastPublished().length);
		assertNull(r.findActive("app|1.0"));
	}
}
