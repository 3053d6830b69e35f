/*
 * Bundle activator that opens the registry tracker on start and closes it on stop.
 */
package com.ibm.lwi.planner.internal;

import com.ibm.lwi.planner.HaRegistryServiceTracker;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

    public static final String PLUGIN_ID = "Planner";

    private static Activator plugin;

    private HaRegistryServiceTracker haRegistryServiceTracker;
    
	public void start(BundleContext context) throws Exception {
		super.start(context);
		haRegistryServiceTracker = new HaRegistryServiceTracker(context);
		haRegistryServiceTracker.open();
        // getDefault returns null before start finishes and again after stop.
        plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
        plugin = null;
		// Closing the tracker calls removedService for the tracked reference, which unregisters
		// the two services it registered.
		haRegistryServiceTracker.close();
		super.stop(context);
	}
	
	/**
	 * Returns the plugin instance.
	 *
	 * @return plugin
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
