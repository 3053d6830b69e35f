/*
 * Publishes an LDAP-based CRL verification service in the OSGi registry while the bundle runs.
 * start registers it under the ICrlVerificationService name and keeps the BundleContext in a
 * static field that getBundleContext hands to other code. stop withdraws the registration.
 */
package com.ibm.lwi.security;

import com.ibm.lwi.security.interfaces.ICrlVerificationService;
import com.ibm.lwi.security.service.crl.LdapCrlVerificationService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * CRL verification Plug-in activator class for product
 * implementation.
 */

public class CrlActivator extends Plugin {
	public static final String _sccs_id = "@(#)88        1.6  src/lwi/security/com.ibm.lwi.security.crl/src/com/ibm/lwi/security/CrlActivator.java, lwi_security, 53lwi811 10/10/13 08:07:04";

	private static String CLASS_NAME = CrlActivator.class.getName();

	private ServiceRegistration serviceRegistration;
	private static BundleContext bundleContext;

	public CrlActivator() {
		Log.logger.entering(CLASS_NAME, "CrlActivator");
		Log.logger.exiting(CLASS_NAME, "CrlActivator");
	}

	public void start(BundleContext context) throws Exception {
		Log.logger.entering(CLASS_NAME, "start", "context: " + context);
		super.start(context);
		// The null guard keeps a second start without a stop from registering a duplicate service.
		if (serviceRegistration == null) {
			serviceRegistration = context.registerService(ICrlVerificationService.class.getName(),
					new LdapCrlVerificationService(), null);
		}
		// Until start has run, getBundleContext returns null.
		bundleContext = context;
		Log.logger.exiting(CLASS_NAME, "start");
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public void stop(BundleContext context) throws Exception {
		Log.logger.entering(CLASS_NAME, "stop", "context: " + context);
		super.stop(context);
		if (serviceRegistration != null) {
			serviceRegistration.unregister();
			// Clearing the field lets a later start register the service again.
			serviceRegistration = null;
		}
		Log.logger.exiting(CLASS_NAME, "stop");
	}
}
