/*
 * Bundle activator for the HA service. On start it opens the tracker, wraps it in an HaServiceImpl
 * and registers that object under HaService.NAME. On stop it unregisters that registration.
 */
package com.ibm.lwi.ha.haservice.impl.internal;

import com.ibm.lwi.ha.haservice.HaService;
import com.ibm.lwi.ha.haservice.impl.HaServiceImpl;
import com.ibm.lwi.ha.haservice.impl.TrackerForInternalHaServices;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends Plugin {
	HaServiceImpl _haService = null;
	private ServiceRegistration _service;
	TrackerForInternalHaServices _mServiceTrackerForHAService;

	public Activator() {
		super();
	}

	// This Method is called upon plugin activation
	public void start(BundleContext context) throws Exception {
		_mServiceTrackerForHAService = new TrackerForInternalHaServices(context);
		// Opening the tracker makes it call addingService for matching services that are already
		// registered, so the fields can be filled before the HA service is published.
		_mServiceTrackerForHAService.open();
		
		_haService = new HaServiceImpl(_mServiceTrackerForHAService);
		
		// Registered with no service properties. The registration is kept so that stop can
		// withdraw it.
		_service = context.registerService(HaService.NAME, _haService, null);
		System.out.println("Starting com.ibm.lwi.ha.HaService bundle; public HA API, V" + _haService.getVersion());
	}
	
	// This method is called when the plug-in is stopped
	public void stop(BundleContext context) throws Exception {
		_service.unregister();
		System.out.println("Stopping HaServiceImpl bundle; public HA API, V" + _haService.getVersion());
	}
}
