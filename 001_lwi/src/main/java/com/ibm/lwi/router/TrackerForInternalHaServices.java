/*
 * Waits until both the HA registry cache service and the DB service are tracked. Once both are
 * present, it registers the router servlet with the HttpService at the given path. A single OR
 * filter tracks both kinds. Each add or modify stores the service object by its type. Removing
 * either one clears its field and calls the stop hook. The servlet receives this tracker and can
 * read both services through the getters.
 */
package com.ibm.lwi.router;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.router.servlet.RouterServlet;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

public class TrackerForInternalHaServices extends ServiceTracker {
	
	/**
	 * Used for the logger's package name and as the source class in log records.
	 */
	static final Class<TrackerForInternalHaServices> CLASS = TrackerForInternalHaServices.class;
    static final String CLASS_NAME = CLASS.getName(); 

    static final Logger LOGGER =
        Logger.getLogger(CLASS.getPackage().getName());

	private HaRegistryCacheService mHaRegistryCacheService = null;
	private DBService mDBService = null;
	/**
	 * Built once in the static block below and parsed for each new tracker.
	 */
	private static final String servicesFilter;
	private BundleContext _context;
	private HttpService _httpService;
	private GetCandidateServiceTracker _getCandidateServiceTracker;
	private String _defaultPath;
	
	static {
		// Produces (|(objectClass=A)(objectClass=B)), where A is HaRegistryCacheService.NAME and B
		// is DBService.NAME, so one tracker matches both.
		StringBuilder filter = new StringBuilder();
		filter.append("(|");
			filter.append("(").append(Constants.OBJECTCLASS).append("=");
			filter.append(HaRegistryCacheService.NAME).append(")");

			filter.append("(").append(Constants.OBJECTCLASS).append("=");
			filter.append(DBService.NAME).append(")");			

		filter.append(")");
		servicesFilter = filter.toString();
	}
	
	public TrackerForInternalHaServices(BundleContext context, HttpService httpService, GetCandidateServiceTracker getCandidateServiceTracker, String defaultPpath) throws InvalidSyntaxException {
		// createFilter is where an InvalidSyntaxException can come from.
		super(context, context.createFilter(servicesFilter),null);
		_httpService = httpService;
		_getCandidateServiceTracker = getCandidateServiceTracker;
		_defaultPath = defaultPpath;
		_context = context; 
	}
	
	 public Object addingService(ServiceReference reference) {
		 // The default adding step fetches the service object from the context.
		 Object service = super.addingService(reference);
	        // Registration happens when the store succeeds and both fields are non-null. For
	        // example, DB first gives no registration, and registry second makes both present and
	        // registers.
	        if (updateSericeReferences(reference, service)) {
	            // both services are available, start configuration
	            if (isAllServicesPresent()) {
	                registerRouterServlet();
	            }
	        }
	        return service;
	 }
	 
	 public void modifiedService(ServiceReference reference, Object service) {
		 	// Replaces the stored object for the matching type; an unknown type is only logged.
		 	updateSericeReferences(reference, service);
	        super.modifiedService(reference, service);
    }
	 
    public void remove(ServiceReference reference) {
    	// A null object matches neither type, so this check is false. The fields are cleared in
    	// removedService, which super.remove leads to.
    	if (updateSericeReferences(reference, null)) {
            stopHaBundleService();
        }
        super.remove(reference);
    }

    public void removedService(ServiceReference reference, Object service) {
        // Compares identity with the held objects, so only the exact stored instances are cleared.
        if (service != null && (service == mHaRegistryCacheService || service == mDBService)) {
            if (service == mHaRegistryCacheService) {
                mHaRegistryCacheService = null;
            } else {
                mDBService = null;
            }
            stopHaBundleService();
        }
        super.removedService(reference, service);
    }

    /**
     * updates the internal references to the services. 
     * @param reference the service reference
     * @param object the new Object the references has changed from or to
     * @return false if the given reference does not match the HaRegistryService or DBService reference. 
     */
	private boolean updateSericeReferences(ServiceReference reference,
			Object object) {
		String method = "updateSericeReferences";
            // Boxed true, then unboxed by the cast in the return.
            Object result = true;
            // Matching is by the object's runtime type, not by the reference, so the reference
            // parameter is not read.
            if (object instanceof HaRegistryCacheService) {
                mHaRegistryCacheService = (HaRegistryCacheService) object;
            } else if (object instanceof DBService) {
                mDBService = (DBService) object;
            } else {
                // unknown Service
            	result = false;
            	if(LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.logp(Level.SEVERE, CLASS_NAME, method,
                        "received notification about unexpected service");
                } 
            }
            return (Boolean)result;
	}

	 public HaRegistryCacheService getHaRegistryService() {
	        return mHaRegistryCacheService;
	 }
	 public DBService getDBService() {
	        return mDBService; 
	 }
	  
	 private void registerRouterServlet() {
		 // The servlet takes the GetCandidate tracker and this tracker, then reads services
		 // through their getters.
		 RouterServlet servlet = new RouterServlet(_getCandidateServiceTracker, this);
			try {
				// Null init parameters and a null HttpContext, which makes the HttpService use its
				// default context. A failure, such as an alias already in use, is only printed.
				_httpService.registerServlet(_defaultPath, servlet, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	 
	/**
	 * Called after either service is removed; it currently does nothing.
	 */
	private void stopHaBundleService() {
	}

	/**
	 * True only when both fields are non-null.
	 */
	private boolean isAllServicesPresent(){
		 if (mHaRegistryCacheService != null && mDBService != null){
			 return true;
		 } else {
			 return false;
		 }
	 }
	
	/**
	 * Returns the context given to the constructor.
	 */
	public BundleContext getBundleContext() {
		return _context;
	}
}
