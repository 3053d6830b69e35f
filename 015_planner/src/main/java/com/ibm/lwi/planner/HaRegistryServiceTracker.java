/*
 * Watches for the registry cache service and keeps a reference to it. When that service arrives,
 * the tracker registers a candidate-selection service and an HA bundle object. When it goes away,
 * both are unregistered and the reference is cleared, so getServiceObject returns null until
 * another registry service appears.
 */
package com.ibm.lwi.planner;

import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.planner.routing.GetCandidateImpl;
import com.ibm.lwi.planner.routingService.GetCandidate;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class HaRegistryServiceTracker extends ServiceTracker {

	private HaRegistryCacheService mHaRegistryService = null;
	
	private GetCandidateImpl getCandidateService;
	private ServiceRegistration getCandidateServiceRegistration;
	
	private HaBundleInterface haBundleImpl = null;
	private ServiceRegistration haBundleImplServiceRegistration;
	
	public HaRegistryServiceTracker(BundleContext context) {
		// With a null customizer, the tracker calls the overridden callbacks in this class.
		super(context, HaRegistryCacheService.NAME, null);
	}

	public Object addingService(ServiceReference servRef) {
		mHaRegistryService = (HaRegistryCacheService) context.getService(servRef);
		
		// The selector receives this tracker rather than the service, so each call reads whichever
		// registry service is current.
		getCandidateService = new GetCandidateImpl(context, this);
		getCandidateServiceRegistration = context.registerService(
				GetCandidate.NAME,
				getCandidateService,
				null);
		// One HA bundle object is created and then reused if the service is added again after
		// removal, but it is registered anew each time.
		if (haBundleImpl == null) {
			haBundleImpl = new HaBundleImpl();
		}
		haBundleImplServiceRegistration = context.registerService(
				HaBundleInterface.NAME,
				haBundleImpl,
				null);
		// Returning a non-null object makes the tracker keep tracking this reference; returning
		// null would make it ignore the reference.
		return mHaRegistryService;
	}
	
	public void modifiedService(ServiceReference reference, Object service) {
		mHaRegistryService = (HaRegistryCacheService) context.getService(reference);
		super.modifiedService(reference, service);
	}

	public void removedService(ServiceReference servRef, Object service) {
		getCandidateServiceRegistration.unregister();
		haBundleImplServiceRegistration.unregister();
		mHaRegistryService = null;
	}

	public HaRegistryCacheService getServiceObject() {
		return mHaRegistryService;
	}

}
