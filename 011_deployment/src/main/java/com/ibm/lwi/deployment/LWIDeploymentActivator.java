package com.ibm.lwi.deployment;

import com.ibm.lwi.deployment.services.IUserServices;
import com.ibm.lwi.deployment.services.UserServicesImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.webapplication.WebApplicationActivator;

/**
 * Activator of the deployment bundle: its web application (WEB-INF/web.xml) serves /LWIDeploy;
 * it keeps the bundle context for the deployment services and servlets and registers
 * IUserServices (LWIUtilsActivator registers the other deployment services).
 */
public class LWIDeploymentActivator extends WebApplicationActivator {

	private static final String CLASS_NAME = LWIDeploymentActivator.class.getName();
	private static Logger JLogger = Logger.getLogger("com.ibm.lwi.deployment");
	/**
	 * Static so the servlets and services reach the context through getBundleContext; null until
	 * start has run.
	 */
	private static BundleContext bc = null;
	private ServiceRegistration userServRegistration;

	public void start(BundleContext context) throws Exception {
		JLogger.entering(CLASS_NAME, "start");
		super.start(context);
		bc = context;
		try {
			// A failure here is only logged, so start goes on without the user services.
			userServRegistration = context.registerService(IUserServices.class.getName(), new UserServicesImpl(), null);
		} catch (RuntimeException e) {
			// without its failed-login handler the user services stay unregistered; the rest of /LWIDeploy works
			JLogger.logp(Level.SEVERE, CLASS_NAME, "start", e.getMessage(), e);
		}
		JLogger.exiting(CLASS_NAME, "start");
	}

	public void stop(BundleContext context) throws Exception {
		JLogger.entering(CLASS_NAME, "stop");
		// Null when the registration in start failed, so there is nothing to unregister.
		if (userServRegistration != null) {
			userServRegistration.unregister();
			userServRegistration = null;
		}
		super.stop(context);
		JLogger.exiting(CLASS_NAME, "stop");
	}

	public static BundleContext getBundleContext() {
		return bc;
	}
}
