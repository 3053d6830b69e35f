/*
 * An OSGi ServiceTracker that follows five HA-related services through one objectClass filter and
 * keeps the current object for each in its own field, which other code reads through the getters.
 * addingService, modifiedService and remove all pass the reference to updateSericeReferences. That
 * method picks the field from the interface names the service was registered under. The start hook
 * runs when an add leaves all five fields set. The stop hook runs when remove clears any of them.
 */
package com.ibm.lwi.ha.haservice.impl;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.ClusterManagementService;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

//it also tracks the DBService and ManageContainers Service

public class TrackerForInternalHaServices extends ServiceTracker {
	

	static final Class<TrackerForInternalHaServices> CLASS = TrackerForInternalHaServices.class;
	static final String CLASS_NAME = CLASS.getName();
	/**
	 * The logger is named after the package, so it shares settings with the other classes in that
	 * package.
	 */
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private HaRegistryCacheService mHaRegistryCacheService = null;
	private StreamTransmitterService mStreamTransmitterService = null;
	private DBService mDBService = null;
	private ManageContainersService _manageContainersService = null;
	private ClusterManagementService clusterManagmentService = null;
	
	/**
	 * An LDAP OR of objectClass equality tests, so a service registered under any one of the five
	 * names is delivered to this tracker.
	 */
	private static final String servicesFilter = "(|" +
		"(objectClass=" + HaRegistryCacheService.NAME + ")" +
		"(objectClass=" + StreamTransmitterService.NAME + ")" +
		"(objectClass=" + ManageContainersService.NAME + ")" +
		"(objectClass=" + ClusterManagementService.NAME + ")" +
		"(objectClass=" + DBService.NAME + ")" +
		")";
	
	private BundleContext _context;
	

	public TrackerForInternalHaServices(BundleContext context) throws InvalidSyntaxException {
		// Passing a null customizer makes ServiceTracker call this subclass's own overrides.
		// createFilter throws InvalidSyntaxException for a malformed filter string, and the
		// constructor passes that exception on.
		super(context, context.createFilter(servicesFilter), null);
		_context = context;
			}

	@Override
	public Object addingService(ServiceReference reference) {
	
		// The default ServiceTracker implementation gets the service object from the bundle
		// context. That object is both stored and returned, and returning null would keep the
		// reference untracked.
		Object service = super.addingService(reference);
		if (updateSericeReferences(reference, service)) {
			// Start runs only on the add that fills the last empty field. For example, if
			// DBService arrives after the other four, its add triggers start and the earlier four
			// adds do not.
			if (isAllServicesPresent())	{
				startHaBundleService();
			}
		}
		return service;
	}

	@Override
	public void modifiedService(ServiceReference reference, Object service) {
		updateSericeReferences(reference, service);
		super.modifiedService(reference, service);
	}

	@Override
	public void remove(ServiceReference reference) {
		// Clearing the field first means a later add of the same kind can complete the set and
		// trigger start again.
		if (updateSericeReferences(reference, null)) {
			stopHaBundleService();
		}
		super.remove(reference);
	}
	
	/**
	 * Stores the object (null for a removed service) in the field that matches the interface the
	 * reference was registered under and returns true; returns false for any other service.
	 */
	private boolean updateSericeReferences(ServiceReference reference, Object object) {
		// Used only as the source-method name in the log record.
		final String method = "updateSericeReferences";
		
		// The checks run in order, so a service registered under several of these interfaces fills
		// only the first matching field.
		if (registeredAs(reference, HaRegistryCacheService.NAME)) {
			mHaRegistryCacheService = (HaRegistryCacheService)object;
			return true;
		}
		else if (registeredAs(reference, StreamTransmitterService.NAME)) {
			mStreamTransmitterService = (StreamTransmitterService)object;
			return true;
		}
		else if (registeredAs(reference, DBService.NAME)) {
			mDBService = (DBService)object;
			return true;
		}

		else if (registeredAs(reference, ManageContainersService.NAME)) {
			setManageContainersService((ManageContainersService) object);
			return true;
		}
		else if (registeredAs(reference, ClusterManagementService.NAME)) {
			setClusterManagmentService((ClusterManagementService) object);
			return true;
		}
		
		// The check skips building the log record when SEVERE is disabled.
		if (LOGGER.isLoggable(Level.SEVERE))
		{
			LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "received notification about unexpected service");
		}

		return false;
	}
	
	private static boolean registeredAs(ServiceReference reference, String name) {
		// The objectClass property holds the String array of interface names the service was
		// registered under. For example, a service registered under {DBService.NAME} matches only
		// the DBService test.
		return Arrays.asList((String[]) reference.getProperty(Constants.OBJECTCLASS)).contains(name);
	}

	public HaRegistryCacheService getHaRegistryService() {
		return mHaRegistryCacheService;
	}

	public StreamTransmitterService getStreamTransmitterService() {
		return mStreamTransmitterService;
	}

	public DBService getDBService() {
		return mDBService;
	}


	private void startHaBundleService() {
		// start internal HA services.
		// should be empty, for now
	}

	private void stopHaBundleService() {
		// stop internal HA services.
		// should be empty, for now
	}
	
	/**
	 * True only when all five fields are non-null, which is the condition addingService uses to
	 * call the start hook.
	 */
	private boolean isAllServicesPresent() {
		if ((mHaRegistryCacheService != null) && (mStreamTransmitterService != null) && (mDBService != null) && 
				(_manageContainersService != null) && (clusterManagmentService != null)) {
			return true;
		}
		else { 
			return false;
		}
	}
	public BundleContext getBundleContext(){
		return _context;
	}

	/**
	 * Returns null until a matching service has been added, and null again after remove clears the
	 * field.
	 */
	public ManageContainersService getManageContainersService() {
		return _manageContainersService;
	}

	/**
	 * This setter is public, so callers outside the tracker can also change the field that
	 * isAllServicesPresent checks.
	 */
	public void setManageContainersService(ManageContainersService _manageContainersService) {
		this._manageContainersService = _manageContainersService;
	}

	public ClusterManagementService getClusterManagmentService() {
		return clusterManagmentService;
}

	public void setClusterManagmentService(ClusterManagementService clusterManagmentService) {
		this.clusterManagmentService = clusterManagmentService;
	}
}
