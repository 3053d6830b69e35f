package com.ibm.lwi.router.internal;

import com.ibm.lwi.router.LWIHttpServiceTracker;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public final static String PLUGIN_ID ="Router"; //$NON-NLS-1$
	
	private static Activator plugin;

	private LWIHttpServiceTracker httpServiceTracker;
	
	/**
	 * Creates an instance of LWI Router plug-in 
	 */
	public Activator() {
	}
	
	/**
	 * Start LWI Router plug-in.
	 * This creates an instance of the service tracker to track 
	 * LWI embedded http server and starts tracking.
	 */
	public void start(BundleContext context) throws Exception {
		// The base plug-in must start before the tracker is opened, so the bundle context is ready
		// when tracking begins.
		super.start(context);
		httpServiceTracker = new LWIHttpServiceTracker(context);
		httpServiceTracker.open();
		// The instance becomes visible through getDefault() only after the tracker is open.
		plugin = this;
	}

	/**
	 * Stop LWI Router plug-in. This causes the service tracker 
	 * to cleanup and stop tracking.
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first so getDefault() returns null while shutdown runs. The tracker is closed
		// before the base plug-in stops, which is the reverse of start order.
		plugin = null;
		httpServiceTracker.close();
		super.stop(context);
	}
	
	/**
	 * Return the default Activator instance
	 * @return the default Activator instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop.
		return plugin;
	}
}
