/*
 * Drives SRCacheListener through its static _dbService and _sr fields. The DB service is a proxy
 * that records each call as its method name plus its arguments, and the SR is a real one on
 * 127.0.0.1. Three event kinds are fed in and the recorded calls compared. A membership service is
 * then created, and the first view change must carry the NEW_STATE strings as this node's
 * attribute set.
 */
package com.ibm.lwi.hacore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.haregistrycacheservice.EventInfo;
import com.ibm.sr.SR;
import com.ibm.sr.SRFactory;
import com.ibm.sr.events.ViewChange;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The registry cache's events as SRCacheListener routes them: a new state becomes this node's SR
 * attribute set, a reset or changed bundle goes to the DB service.
 */
public class SRCacheListenerTest {

	@Test
	public void routesEvents() throws Exception {
		final List<String> calls = new ArrayList<String>();
		SRCacheListener._dbService = (DBService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DBService.class },
				(proxy, method, args) -> {
					// deepToString prints array arguments element by element, which gives the
					// nested brackets in the expected list.
					calls.add(method.getName() + Arrays.deepToString(args));
					return null;
				});
		Properties p = new Properties();
		p.setProperty("sr.NodeName", "n1");
		p.setProperty("sr.BusName", "test.bus");
		p.setProperty("sr.comm.NetworkInterface", "127.0.0.1");
		// Asks the OS for a free port and releases it again at once, so the SR can bind the same
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			p.setProperty("sr.comm.TCPReceiverPort", String.valueOf(s.getLocalPort()));
		}
		SRFactory factory = SRFactory.getInstance();
		SR sr = factory.createSR(factory.createSRConfig(p), null, name -> null, new LinkedHashSet<String>());
		SRCacheListener._sr = sr;
		try {
			SRCacheListener listener = new SRCacheListener();
			listener.newCacheEvent(new EventInfo(EventInfo.EventType.NEW_STATE, new String[] { "0.4", "n1:\nWebPort=[1]\n" }));
			listener.newCacheEvent(new EventInfo(EventInfo.EventType.RESET_ACTIVE, new String[] { "app|1.0", "n2", "true" }));
			// Only "true" becomes true; any other text, such as "yes", is passed on as false.
			listener.newCacheEvent(new EventInfo(EventInfo.EventType.RESET_ACTIVE, new String[] { "app|1.0", "n2", "yes" }));
			// The whole string array reaches dbSetChangedFlag as one argument, hence the inner
			// brackets in the expected call.
			listener.newCacheEvent(new EventInfo(EventInfo.EventType.BUNDLE_STATE_CHANGE, new String[] { "n2", "0", "app|1.0" }));
			assertEquals(Arrays.asList("dbResetActiveBundleInfo[app|1.0, n2, true]", "dbResetActiveBundleInfo[app|1.0, n2, false]",
					"dbSetChangedFlag[[n2, 0, app|1.0]]"), calls);

			final BlockingQueue<ViewChange> views = new ArrayBlockingQueue<ViewChange>(1);
			// The queue holds one event; the test needs only the first view.
			sr.createMembershipService(null, event -> views.add((ViewChange) event));
			// Waits up to ten seconds; if no view arrives, view is null and the next line throws.
			ViewChange view = views.poll(10, TimeUnit.SECONDS);
			assertArrayEquals(new String[] { "0.4", "n1:\nWebPort=[1]\n" }, view.getView().values().iterator().next().getAttributeSet());
		} finally {
			// Closed in finally so the SR's port and threads are released even when an assertion
			// fails.
			sr.close();
		}
	}
}
