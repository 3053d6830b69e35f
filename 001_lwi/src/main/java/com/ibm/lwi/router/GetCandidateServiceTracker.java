/*
 * Tracks the GetCandidate service and keeps the most recent one for callers of getServiceObject.
 * When such a service arrives, it also publishes an always-active HaBundleImpl under
 * HaBundleInterface.NAME. When one is removed, it withdraws that registration and clears the held
 * service.
 */
package com.ibm.lwi.router;

import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.planner.routingService.GetCandidate;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class GetCandidateServiceTracker extends ServiceTracker {
	private GetCandidate mGetCandidateService = null;
	private HaBundleImpl haBundleImpl = null;
	private ServiceRegistration haBundleImplServiceRegistration;

	
	public GetCandidateServiceTracker(BundleContext context) {
		// Tracks by the GetCandidate.NAME class name, with no extra filter and no separate
		// customizer.
		super(context,   GetCandidate.NAME, null);
	}
	
	public Object addingService(ServiceReference servRef){
		// Each newly added service replaces the one held before.
		mGetCandidateService = (GetCandidate)context.getService(servRef);
		if (haBundleImpl == null) {
			// Created lazily on first add and reused for any later registration.
			haBundleImpl = new HaBundleImpl();
		}
		// Registers only when no registration is currently held, so the held one is the one unregistered.
		if (haBundleImplServiceRegistration == null) {
			haBundleImplServiceRegistration = context.registerService(HaBundleInterface.NAME, haBundleImpl, null);
		}
		return mGetCandidateService;
	}
	
	public void modifiedService(ServiceReference reference, Object service) {
		// Picks up the service again after a property change.
		mGetCandidateService = (GetCandidate)context.getService(reference);
		super.modifiedService(reference, service);
	}
	
	public void removedService(ServiceReference servRef, Object service){
		// Unregisters the held registration, if any, and forgets it.
		if (haBundleImplServiceRegistration != null) {
			haBundleImplServiceRegistration.unregister();
			haBundleImplServiceRegistration = null;
		}
		// From here on, getServiceObject returns null until another service is added.
		mGetCandidateService = null;
		
	}
	
	public GetCandidate getServiceObject() {
		return mGetCandidateService;
	}
}
