package com.ibm.lwi.haregistrycacheservice.internal;

import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the HA registry cache, which the HA core, router, planner, HA services and mini
 * console wait for.
 */
public class Activator implements BundleActivator {

	private ServiceRegistration registration;

	public void start(BundleContext context) throws Exception {
		// Registered under the interface name, so users look it up by HaRegistryCacheService.NAME.
		registration = context.registerService(HaRegistryCacheService.NAME, new HaRegistryCacheServiceImpl(), null);
	}

	public void stop(BundleContext context) throws Exception {
		// Only unregisters; the cache itself is not closed.
		registration.unregister();
	}
}
