/*
 * Checks that a started bundle named legacy.app, whose DB properties carry ha_mode=legacy, leads
 * to exactly one service registration, and that this registration carries that plain name as its
 * HA bundle name. The services the handler reads through Activator's static fields are replaced by
 * dynamic proxies. The DB proxy answers only for that exact name, the registry cache proxy answers
 * null to everything, and the context proxy records the BUNDLE_NAME property of each
 * registerService call.
 */
package com.ibm.lwi.sr;

import static org.junit.Assert.assertEquals;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservicesimpl.HaBundlesInterfaceHandler;
import com.ibm.lwi.hacoreservicesimpl.HaLegacyBundleHandler;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;

/** A started bundle whose DB entry, under its plain symbolic name, marks it legacy is wrapped as an HA bundle of that name */
public class HaLegacyBundleHandlerTest {

	/**
	 * The cast is unchecked but holds, since the proxy implements exactly the one interface it is
	 * asked for.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(HaLegacyBundleHandlerTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	public void aLegacyEntryUnderThePlainName() {
		final Properties legacy = new Properties();
		legacy.setProperty("ha_mode", "legacy");
		// The DB proxy ignores which method is called and looks only at the first argument, so a
		// lookup keyed by any name other than exactly legacy.app gets null.
		Activator.remoteDBService = proxy(DBService.class, (p, m, a) -> "legacy.app".equals(a[0]) ? legacy : null);
		Activator.haRegistryCacheService = proxy(HaRegistryCacheService.class, (p, m, a) -> null);
		final List<Object> wrapped = new ArrayList<Object>();
		Activator.setContext(proxy(BundleContext.class, (p, m, a) -> {
			if (m.getName().equals("registerService")) {
				// The third argument of registerService is the properties dictionary; only its
				// BUNDLE_NAME entry is kept, so the assertion sees one name per registration.
				wrapped.add(((Dictionary<?, ?>) a[2]).get(HaBundlesInterfaceHandler.BUNDLE_NAME));
			}
			return null;
		}));
		final Dictionary<String, String> headers = new Hashtable<String, String>();
		headers.put("Bundle-Version", "1.0.0");
		// The bundle proxy returns the symbolic name for getSymbolicName and the headers
		// dictionary for every other method, so getHeaders yields Bundle-Version 1.0.0.
		Bundle bundle = proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? "legacy.app" : headers);

		// The STARTED event is delivered straight to the listener with no framework in between, so
		// wrapped is filled before the assertion runs.
		new HaLegacyBundleHandler(Activator.getContext()).bundleChanged(new BundleEvent(BundleEvent.STARTED, bundle));
		assertEquals("[legacy.app]", wrapped.toString());
	}
}
