/*
 * Picks a container to serve an application and returns that container's properties. It reads the
 * current registry cache from the tracker and lists the containers that hold the application. It
 * keeps only those whose application properties report RuntimeState "active". The routing policy
 * then chooses among them, honouring preferredDestination when it is one of the active containers.
 * Every failure along the way is logged, and the method returns null.
 */
package com.ibm.lwi.planner.routing;

import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.planner.HaRegistryServiceTracker;
import com.ibm.lwi.planner.routingService.GetCandidate;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;

public class GetCandidateImpl implements GetCandidate {

    final static Class<GetCandidateImpl> CLASS = GetCandidateImpl.class;
    final static String CLASS_NAME      = CLASS.getName();
    final static Logger LOGGER    = Logger.getLogger(CLASS.getPackage().getName());
    
    private HaRegistryServiceTracker mHaRegistryServiceTracker;
    /**
     * The round-robin position is kept per application for the life of this instance, and each new
     * registration by the tracker starts fresh counters.
     */
    private RoutingPolicy mRoutingPolicy = new RoundRobinRoutingPolicy();

	public GetCandidateImpl(BundleContext context, HaRegistryServiceTracker haRegistryServiceTracker) {
		mHaRegistryServiceTracker = haRegistryServiceTracker;
	}

	/*
	 * Chooses an active container with the target application deployed
	 * and returns its properties
	 */
	public Properties getCandidate(String applicationName, String preferredDestination) {
		// nodes stays null when no registry is available or the lookup throws, so the code skips
		// straight to the final null return.
		Set<String> nodes = null;
		final String METHOD_NAME = "getCandidate";
        
        // get hold of registry cache
		HaRegistryCacheService haRegistryService = mHaRegistryServiceTracker.getServiceObject();
		
		try {
	        if(haRegistryService == null) {
	      	  	LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
	      		  "Container list currently is not available");
	        } else {
	        	// get all containers with the target application deployed
		        nodes = haRegistryService.getBundleContainers(applicationName);
	        }
		} catch (Exception e) {
		      LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
		    		  "Container list is not available");
		}
		
		String destination = null;
		
		// begin processing containers:
		if (nodes != null && nodes.size()>0){
			/* Get Active nodes */
			ArrayList<String> activeNodes = new ArrayList<String>();
			for (String node : nodes) {
				try {
					Properties prop = haRegistryService.getBundleProperties(node, applicationName);
					// The constant-first equals copes with a missing value; the check is
					// case-sensitive, so only the exact string "active" qualifies.
					if(prop != null && "active".equals(prop.get("RuntimeState"))) {
						activeNodes.add(node);
					}
				} catch(Exception e) {
					// A failure for one container only drops that container; the rest are still
					// checked.
					LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
							"Can not obtain properties of application " +
								applicationName + " in container " + node,
							e);
				}
		    }

			/* Get destination from active routing policy */
			if(activeNodes.size()>0) {
				// Example: with active nodes [a, b, c], a preferred "b" gives "b". A null or
				// absent preference falls back to round robin: a on the first call, then b, c, and
				// a again.
				destination= mRoutingPolicy.getDestination(applicationName, activeNodes, preferredDestination);
			}
			else
			{
	            // log can't find candidate
	            LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
	            		"Can not find active node for application: "+ applicationName);
			}
		}
		
		// get hold of candidate and return its properties:
		if (null != destination){
			
            // The check skips building the message string when FINE logging is off.
            if (LOGGER.isLoggable(Level.FINE))
            {
                // log that routing decision (candidate) has been set
                LOGGER.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                		"chosen destination is " + destination);
            }
            
			// These are the container's own properties, distinct from the per-application
			// properties read earlier.
			Properties destinationProperties = getDestinationProperties(haRegistryService, destination, applicationName);
			if (null != destinationProperties) {
				return destinationProperties;
			}	
		}
		// log can't find candidate
		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
        		"No destination is available for application " + applicationName);
		
		// Null is the only failure signal returned to callers.
		return null;
	}
	
	private Properties getDestinationProperties(HaRegistryCacheService haRegistryService, String containerName, String applicationName) {
		final String METHOD_NAME = "getDestinationProperties";
		try {
			return  haRegistryService.getContainerProperties(containerName);
		} catch(Exception e) {
			LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					"No destination properties is available");
			// Returning null here makes the caller log the SEVERE "No destination" message and
			// return null.
			return null;
		}
	}
	
}
