package com.ibm.lwi.database.datasources.proxy.plugin;

import com.ibm.lwi.database.datasources.proxy.IProxyDataSource;
import com.ibm.lwi.database.datasources.proxy.ProxyDatasource;
import com.ibm.rcp.database.core.DatabaseProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	public static final String _sccs_id = "@(#)88        1.5  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/plugin/Activator.java, lwi_datasource, 53lwi811, 1123A_53lwi811 6/3/11 08:04:46"; //$NON-NLS-1$

	// Logger
	private static String PACKAGE = Activator.class.getPackage().getName();
	private static String CLASS = Activator.class.getName();

	private static String SUFFIX_PROVIDER = "Provider"; //$NON-NLS-1$
	/**
	 * Used to strip the suffix; must stay in step with SUFFIX_PROVIDER.
	 */
	private static int suffix_provider_length = SUFFIX_PROVIDER.length();

	// static Logger
	private static Logger logger = Logger.getLogger(PACKAGE);

	// The context of this bundle, null while the bundle is stopped
	private static BundleContext proxyContext;

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework. BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		proxyContext = context;
		new InitialContext().rebind(IProxyDataSource.JNDI_NAME, new ProxyDatasource());
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework. BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		proxyContext = null;
	}

	/**
	 * Returns the DatabaseProvider associated with a given service name,
	 * <code>null</code> if the name represents no DatabaseProvider
	 * 
	 * @param serviceName the name of the service to look up
	 * @return the DatabaseProvider, or <code>null</code> if none is available
	 */
	public static DatabaseProvider getProvider(String serviceName) {
		logger.entering(CLASS, "getProvider", serviceName); //$NON-NLS-1$

		DatabaseProvider result = null;

		// While the bundle is stopped no lookup is made and null is returned.
		if (proxyContext != null) {
			ServiceReference ref = proxyContext.getServiceReference(serviceName);

			logger.logp(Level.INFO, CLASS, "getProvider", "getServiceReference = " + ref); //$NON-NLS-1$ //$NON-NLS-2$

			// The name lookup doubles as a bundle guess: a name ending in "Provider" maps to a
			// symbolic name by dropping that suffix and lower-casing, e.g. "DerbyProvider" becomes
			// "derby"; any other name is tried as the symbolic name unchanged.
			if (ref == null) {
				// Detect a DatabaseProvider
				// Tries to start its bundle among those already installed if the service reference has not been found
				String bundleName = serviceName;
				if (serviceName.endsWith(SUFFIX_PROVIDER)) {
					// Remove "Provider" and convert in lower case
					bundleName = bundleName.substring(0, serviceName.length() - suffix_provider_length).toLowerCase();

					logger.logp(Level.INFO, CLASS, "getProvider", "starts bundle = " + bundleName); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (startBundle(bundleName)) {
					// A second lookup is needed because the service only appears once the started
					// bundle registers it; it can still be null if starting did not register it.
					ref = proxyContext.getServiceReference(serviceName);

					logger.logp(Level.INFO, CLASS, "getProvider", "getServiceReference2 = " + ref); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			if (ref != null) {
				// The cast fails with ClassCastException if the service under this name is not a
				// DatabaseProvider.
				result = (DatabaseProvider) proxyContext.getService(ref);
			}
		}

		logger.exiting(CLASS, "getProvider", result); //$NON-NLS-1$
		return result;
	}

	/**
	 * Starts a bundle given its symbolic name if it is already installed
	 * 
	 * @param bundleSymbolicName
	 * @return true when succeeded
	 */
	private static boolean startBundle(String bundleSymbolicName) {
		logger.entering(CLASS, "startBundle", bundleSymbolicName); //$NON-NLS-1$
		Bundle bundle = Platform.getBundle(bundleSymbolicName);
		// Only installed bundles are considered; nothing is installed here.
		if (bundle == null) {
			logger.logp(Level.INFO, CLASS, "startBundle", "Bundle not available from Platform"); //$NON-NLS-1$ //$NON-NLS-2$
			logger.exiting(CLASS, "startBundle", Boolean.valueOf(false)); //$NON-NLS-1$
			return false;
		}

		boolean res = true;

		// An already active bundle counts as success without calling start again.
		if (bundle.getState() != Bundle.ACTIVE) {
			try {
				logger.logp(Level.INFO, CLASS, "startBundle", "Starting bundle = " + bundleSymbolicName); //$NON-NLS-1$ //$NON-NLS-2$
				bundle.start();
			}
			catch (BundleException e) {
				logger.logp(Level.INFO, CLASS, "startBundle", //$NON-NLS-1$
						"starts bundle = " + bundleSymbolicName + " exception.", e); //$NON-NLS-1$ //$NON-NLS-2$
				res = false;
			}
		}

		logger.exiting(CLASS, "startBundle", Boolean.valueOf(res)); //$NON-NLS-1$
		return res;
	}
}
