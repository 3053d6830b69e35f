/*
 * Follows HttpService instances. For each one, it starts a GetCandidate tracker and a tracker for
 * the internal HA services, which registers the router servlet at DEFAULT_PATH once its
 * dependencies appear. Both trackers are stored per HttpService reference. When that HttpService
 * goes away, the servlet alias is unregistered and the two matching trackers are closed.
 */
package com.ibm.lwi.router;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

public class LWIHttpServiceTracker extends ServiceTracker {
	
	/**
	 * Refers to the tracker opened for the most recent HttpService; the maps hold one per service.
	 */
	private GetCandidateServiceTracker getCandidateServiceTracker;
	
	/**
	 * Synchronized, because add and remove callbacks can arrive on different threads.
	 */
	private final Map<ServiceReference, GetCandidateServiceTracker> candidateTrackers = Collections.synchronizedMap(new HashMap<ServiceReference, GetCandidateServiceTracker>());
	
	private final Map<ServiceReference, TrackerForInternalHaServices> haTrackers = Collections.synchronizedMap(new HashMap<ServiceReference, TrackerForInternalHaServices>());
	
	/**
	 * Servlet alias handed to TrackerForInternalHaServices for registration and removed again
	 * here.
	 */
	public static final String DEFAULT_PATH = "/Router";
	
	public LWIHttpServiceTracker(BundleContext context) {
		super(context, HttpService.class.getName(), null);
	}
	
	public Object addingService(ServiceReference servRef){
		HttpService httpService = (HttpService) context.getService(servRef);		
		httpService.createDefaultHttpContext();
		if (servRef != null) {
			// Must be open before the HA tracker can pass it on to the servlet.
			getCandidateServiceTracker = new GetCandidateServiceTracker(context);
			getCandidateServiceTracker.open();
			candidateTrackers.put(servRef, getCandidateServiceTracker);
			
			// wait for HaRegistryCacheService and DBService to be available
			TrackerForInternalHaServices haInternalServicesTracker = null;
			try {
				// Its constructor builds an LDAP filter and can throw; in that case no HA tracker
				// is stored, and the servlet is never registered for this HttpService.
				haInternalServicesTracker = new TrackerForInternalHaServices(context, httpService, getCandidateServiceTracker, DEFAULT_PATH);
				haInternalServicesTracker.open();
				haTrackers.put(servRef, haInternalServicesTracker);
			} catch (InvalidSyntaxException e1) {
				e1.printStackTrace();
			}
		}
		return httpService;
	}
	
	public void modifiedService(ServiceReference reference, Object service) {
		super.modifiedService(reference, service);
	}
	
	public void removedService(ServiceReference servRef, Object service){
		HttpService httpService = (HttpService) context.getService(servRef);
		// Unregisters the servlet first, then closes the trackers it depends on.
		httpService.unregister(DEFAULT_PATH);
		// Removing from the map means a later close for the same reference finds nothing and skips
		// the close call.
		GetCandidateServiceTracker candidateTracker = candidateTrackers.remove(servRef);
		if (candidateTracker != null) {
			candidateTracker.close();
		}
		TrackerForInternalHaServices haTracker = haTrackers.remove(servRef);
		if (haTracker != null) {
			haTracker.close();
		}
		super.removedService(servRef, service);
	}

}
