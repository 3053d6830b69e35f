/*
 * Checks how MessageServiceImpl parses command strings and turns them into replies over three
 * proxy bundles. a 1.0 has id 7, b 1.0 has id 8, and b 2.0 has id 9. Only b 1.0 is ACTIVE. The
 * proxies never change state, so each command sees the same states as the ones before it.
 */
package com.ibm.lwi.remotemessage.internal;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * How MessageService reads "command|bundle|version" and finds the bundle: by id when the name is a
 * number, by name and version, by name alone only when one version is installed.
 */
public class MessageServiceImplTest {

	/**
	 * Only the id, symbolic name, headers (which carry Bundle-Version) and state are answered.
	 * Every other method returns null.
	 */
	private static Bundle bundle(long id, String name, String version, int state) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("Bundle-Version", version);
		return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getBundleId":
				return id;
			case "getSymbolicName":
				return name;
			case "getHeaders":
				return headers;
			case "getState":
				return state;
			default:
				return null;
			}
		});
	}

	@Test
	public void parsesCommandsAndFindsBundles() {
		final Bundle[] bundles = { bundle(7, "a", "1.0", Bundle.RESOLVED), bundle(8, "b", "1.0", Bundle.ACTIVE), bundle(9, "b", "2.0", Bundle.RESOLVED) };
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> "getBundles".equals(m.getName()) ? bundles : "getBundle".equals(m.getName()) ? bundles[(int) (long) (Long) a[0] - 7] : null);
		MessageServiceImpl service = new MessageServiceImpl(context);

		// b 1.0 is active, so stopping it succeeds. b 2.0 is only resolved, whether it is named by
		// name and version or by its id 9.
		assertEquals("SUCCESS", service.processMessage("STOP|b|1.0"));
		assertEquals("MessageServiceImpl: BUNDLE_ALREADY_STOPPED", service.processMessage("STOP|b|2.0"));
		assertEquals("MessageServiceImpl: BUNDLE_ALREADY_STOPPED", service.processMessage("STOP|9|null"));
		assertEquals("MessageServiceImpl: BUNDLE_ALREADY_RUNNING", service.processMessage("START|8|null"));
		// no version: only a name installed once is found
		assertEquals("SUCCESS", service.processMessage("START|a|null"));
		// b has two installed versions, so a missing version matches neither of them.
		assertEquals("MessageServiceImpl: BUNDLE_DOES_NOT_EXIST Unknown bundle: b null", service.processMessage("START|b|null"));
		assertEquals("MessageServiceImpl: FAILURE command not supported RuntimeException:unknown command RESTART",
				service.processMessage("RESTART|a|1.0"));
		// An empty version finds a, just like null does. START succeeds again because the proxy's
		// state stays RESOLVED.
		assertEquals("SUCCESS", service.processMessage("START|a|"));
		// Only two fields are given, so the string is rejected as illegal.
		assertEquals("MessageServiceImpl: FAILURE command not supported RuntimeException:Illegal command string", service.processMessage("START|a"));
		// With the three-argument form, the unknown command PAUSE fails with nothing after the
		// text.
		assertEquals("MessageServiceImpl: FAILURE command not supported ", service.processMessage("PAUSE", "a", "1.0"));
	}
}
