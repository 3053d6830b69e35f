package com.ibm.lwi.commandsservice.internal;

import com.ibm.lwi.commandsservice.HaServiceTracker;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator for the commands service plugin.
 * 
 */
public class Activator extends Plugin
{
	/**
	 * Plugin ID.
	 */
	public static final String PLUGIN_ID = "commandsservice";

	private LWIHttpServiceTracker httpServiceTracker;

	private HaServiceTracker mServiceTrackerForMiniConsole;

	/**
	 * Shared instance
	 */
	private static Activator plugin;

	public Activator()
	{
		super();
	}

	/**
	 * @param context
	 * @throws Exception
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 * 
	 * Start UI Executer servlet.
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		
		plugin = this;
				
		// Mini console service tracking
		mServiceTrackerForMiniConsole = new HaServiceTracker(context);
		mServiceTrackerForMiniConsole.open();	
		
		// Tracking to register/unregister servlets
		httpServiceTracker = new LWIHttpServiceTracker(context, mServiceTrackerForMiniConsole);
		// Opening can call addingService at once for an HttpService already present, so the
		// console tracker must exist first.
		httpServiceTracker.open();
	}

	/**
	 * Stop the servlet.
	 * 
	 * @param context
	 * @throws Exception
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Only the HTTP tracker is closed here; closing it unregisters the servlet through
		// removedService for each tracked HttpService.
		httpServiceTracker.close();
		super.stop(context);
	}
}
