package com.ibm.lwi.commandsservice.internal;

import com.ibm.lwi.commandsservice.HaServiceTracker;
import com.ibm.lwi.commandsservice.UIExecuterServlet;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks the HttpService.
 * 
 */
public class LWIHttpServiceTracker extends ServiceTracker
{
	static final Class<LWIHttpServiceTracker> CLASS = LWIHttpServiceTracker.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	// HaServiceTracker to be used in Mini Console
	private HaServiceTracker mServiceTrackerForMiniConsole;

	/**
	 * @param context
	 */
	@SuppressWarnings({ "unchecked" })
	public LWIHttpServiceTracker(BundleContext context, HaServiceTracker serviceTrackerForMiniConsole)
	{
		// A null customizer makes the tracker call its own addingService and removedService
		// overrides.
		super(context, HttpService.class.getName(), null);
		mServiceTrackerForMiniConsole = serviceTrackerForMiniConsole;
	}

	/**
	 * Adds the service to the set
	 * 
	 * @param servRef
	 * @return Object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object addingService(ServiceReference servRef)
	{
		HttpService httpService = (HttpService) context.getService(servRef);

		if (httpService != null)
		{
			try
			{
				// Create new UIExecuterServlet instance and register it to
				// provide the console service
				UIExecuterServlet uiExecuterServlet = new UIExecuterServlet(context, mServiceTrackerForMiniConsole);
				// Registration throws if the alias is already taken, for instance by another
				// bundle; the catch only logs this and keeps the service tracked.
				httpService.registerServlet("/MiniConsole/UIExecuter", uiExecuterServlet, null, null);
			}
			catch (Exception e)
			{
				if (LOGGER.isLoggable(Level.SEVERE))
					LOGGER.severe("Servlet registration failed: " + e.getMessage());
			}
		}
		// Returning a null service tells the tracker not to track this reference; a non-null
		// service is tracked even if registration failed.
		return httpService;
	}

	/**
	 * Removes the service from set.
	 * 
	 * @param reference
	 * @param service
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void removedService(ServiceReference reference, Object service)
	{
		HttpService httpService = (HttpService) service;
		if (httpService != null)
		{
			try
			{
				// Unregister the UI executer servlet.
				httpService.unregister("/MiniConsole/UIExecuter");
			}
			catch (Exception e)
			{
				if (LOGGER.isLoggable(Level.SEVERE))
					LOGGER.severe("Servlet unregistration failed: " + e.getMessage());
			}
		}

		// Releases the service obtained in addingService; it runs after unregister so the alias is
		// removed while the service is still held.
		super.removedService(reference, service);
	}

}
