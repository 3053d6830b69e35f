package com.ibm.lwi.hacoreservicesimpl;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.Activator;
import com.ibm.lwi.sr.SrInitializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Keeps all registered services, which implements Bundle interface
 * Coordinates activities of  java.util.TimerTask CheckSanityTask which periodically checks the state of production bundles 
 * (with State=ACTIVE) to verify bundle's runtime state consistency with DB information. <p>
 * 
 * When new Bundle registered (created Bundle service): 
 * <li> register it in local South Memory
 * <li> register it in the shared store
 * <li> start CheckSanityTask  
 */
public class HaBundlesInterfaceHandler extends ServiceTracker {
	
	/**
	 * Static and created anew by every constructor call, so a second handler replaces the timer
	 * that earlier tasks were scheduled on; it is a daemon timer, so it never keeps the JVM alive.
	 */
	protected static Timer _mTimer;
	
	final static Class<HaBundlesInterfaceHandler> CLASS = HaBundlesInterfaceHandler.class;
	final static String CLASS_NAME = CLASS.getName();
    final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());	
    
    public static final String BUNDLE_NAME = "_LegacyBundleName_"; //for legacy bundles 	

	/**
	 * Guards _mapOfInterfaces, _mapOfTasks and scheduling on _mTimer; the same object is used by
	 * the static tryToSetActive, so it has to stay static.
	 */
	public static Integer _lock= new Integer(1);

	/**
	 * DB service used to read bundle and cluster properties
	 */
	public static DBService _dbService = null;
	
	/**
	 * keep here pairs <applicationName, Bundle-OSGI-implementation>
	 */
	protected Map<String, HaBundleInterface> _mapOfInterfaces;
	
	/**
	 * A map to help notifying TimerTask objects to quite the loop 
	 */
	protected static HashMap<String, CheckSanityTask> _mapOfTasks;
	
	/**
	 * our container name
	 */
	private static String _localContainerName = null;
	
	/**
	 * bundle cache service
	 */
	private static HaRegistryCacheService _haRegistryCacheService = null;
	
	/**
	 * constructor
	 * @param context the bundle context
	 */
	public HaBundlesInterfaceHandler(BundleContext context) {
		super(context, HaBundleInterface.NAME, null);
		String method = "HaBundlesInterfaceHandler";
		_mapOfInterfaces = new HashMap<String, HaBundleInterface>();
		// Static map reset by the constructor, so tasks tracked by an earlier instance are no
		// longer reachable through tryToSetActive.
		_mapOfTasks = new HashMap<String, CheckSanityTask>();
		_dbService = Activator.getDBService();
		_mTimer = new Timer(true); //create in deamon-mode
		_localContainerName = SrInitializer.getContainerName();
		_haRegistryCacheService = Activator.getHaRegistryCacheService();
	}

	@Override
	public Object addingService(ServiceReference servRef)
	{
		HaBundleInterface haBundleInterface = (HaBundleInterface)super.addingService(servRef);
		
		// Runs before the service is returned, so the service is already in the maps and has a
		// running sanity task by the time the tracker records it.
		registerApplicationInHACache(servRef, haBundleInterface);

		return haBundleInterface;
	}	
	
	@Override
	public void modifiedService(ServiceReference servRef, Object service) 
	{	
		HaBundleInterface haBundleInterface = (HaBundleInterface)service;
		// A property change re-registers the application, which puts a new CheckSanityTask in the
		// map and cancels the earlier one.
		registerApplicationInHACache(servRef, haBundleInterface);
		super.modifiedService(servRef, service); //call to "super-class to process the event as well
	}

	/**
	 * Schedules the sanity check task for the application, sets its expected state
	 * and registers it in the HA registry cache
	 * @param servRef
	 * @param haBundleInterface
	 */
	private void registerApplicationInHACache(ServiceReference servRef,
			HaBundleInterface haBundleInterface) {
		
		String method = "registerApplicationInHACache";
		Properties dbPropeties;
		Properties prop;
		String applicationName;
		try {
			applicationName = getApplicationName(servRef);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not determine application name of "+servRef.getBundle(), e);
			return; //without an application name nothing can be registered
		} 
		try {		
			dbPropeties = getDBProperties(servRef);
			Properties clupro = _dbService.dbgetClusterProperties();
			// A missing or non-numeric value yields 0, so the first check runs right away.
			long sanityDelay = getValueFromPropetries("com.ibm.lwi.ha.sanitycheck.delay", clupro);
			// A missing or non-numeric period falls back to the default of the cluster properties,
			// as Timer.schedule refuses a period of 0.
			long sanityPeriod = getValueFromPropetries("com.ibm.lwi.ha.sanitycheck.period", clupro);
			if (sanityPeriod <= 0) {
				sanityPeriod = getValueFromPropetries("com.ibm.lwi.ha.sanitycheck.period", DBService.clusterDefaultProperties);
			}
			
			synchronized(_lock)
			{
				_mapOfInterfaces.put(applicationName, haBundleInterface);
				CheckSanityTask task = new CheckSanityTask(servRef, haBundleInterface, applicationName, sanityPeriod);
				CheckSanityTask oldTask = _mapOfTasks.put(applicationName, task);
				if (null != oldTask) {
					oldTask.cancel();
				}
				_mTimer.schedule(task, sanityDelay, sanityPeriod);
			}
			// The expected state is computed after the task is scheduled, so a task with a zero
			// delay can run before setState has been called.
			HaBundleInterface.HABundleActivityState newStateN = getExpectedState(servRef, haBundleInterface, dbPropeties);
			if (HaBundleInterface.HABundleActivityState.ACTIVE == newStateN)
				haBundleInterface.setState(HaBundleInterface.HABundleActivityState.ACTIVE, null);
			else 
				haBundleInterface.setState(HaBundleInterface.HABundleActivityState.PASSIVE, null);
			//register shared memory registry 
			prop = haBundleInterface.getPropertiesToRegister();
			// Read back rather than trusting newStateN, because setState may refuse the change;
			// the registry then gets the state the bundle really has.
			HaBundleInterface.HABundleActivityState newState = haBundleInterface.getState();
			if (newState != newStateN) {
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not set application  "+applicationName+" to correct state "+newStateN);
			}
			if (HaBundleInterface.HABundleActivityState.ACTIVE == newState)
				prop.put("RuntimeState", "active");
			else
				prop.put("RuntimeState", "passive");
		} catch (RuntimeException e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Working with interface "+HaBundleInterface.NAME+" of "+applicationName, e);
			// Any runtime failure while preparing the shared registry entry stops the whole bundle
			// rather than leaving it half registered.
			CheckSanityTask.stopBundle(servRef);
			return; //without shared registry everything would be catastrophe
		}
		// getDBProperties returns null when the DB lookup or the add fails, so this line can throw
		// NullPointerException; Properties also rejects a null value when RuntimePolicy is absent.
		prop.put("RuntimePolicy", dbPropeties.get("RuntimePolicy"));

		try {
			_haRegistryCacheService.addApplication(_localContainerName, applicationName, prop);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not register application "+applicationName, e);
		}
	}
	
	/**
	 * Parses through Integer, so values outside the int range are logged as errors and give 0,
	 * even though the result is a long.
	 */
	private static long getValueFromPropetries(String key, Properties props) {
		long value = 0; //default
		final String method = "getValueFromPropetries";
		String valueInString = props.getProperty(key);
		if (null != valueInString) {
			try {
				Integer delayInProperties = new Integer(valueInString);
				value = delayInProperties.intValue();
			} catch (NumberFormatException e) {
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not convert " + key + " string from Properties: " + valueInString, e);
			}
		}
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CLASS_NAME, method, "Property: " + key + " = " + value);
		return value;
	}
	
	/**
	 * return name of application (in shared memory) either package name or legacy bundle name
	 * @param servRef ServiceReference we received during registration
	 * @return name of application
	 */
	private String getApplicationName(ServiceReference servRef) {
		//check if the service was exported for legacy bundle
		String bundleName = (String)(servRef.getProperty(BUNDLE_NAME));
		// Set only by HaLegacyBundleHandler; these services are named by the registered value and
		// not by the bundle that registered them.
		if (null != bundleName) 
			return bundleName; 
		Bundle b = servRef.getBundle();
		Dictionary headers = b.getHeaders();
		// A bundle with no Bundle-Version header gives a name ending in "|null".
		String bundleVersion = (String)(headers.get("Bundle-Version"));		
		//application name is the bundle symbolic name followed by the bundle version
		String applicationName = b.getSymbolicName()+"|"+bundleVersion;
		return applicationName;
	}	

	/**
	 * For active_active defined by property return "active" and corresponding Bundle state
	 * For activeive_passive return "passive"
	 * For for other policies or if the property is not defined use the rule the same for active-active
	 * @param servRef
	 * @param haBundleInterface
	 * @param dbPropeties
	 * @return the expected state of the application
	 */
	private HaBundleInterface.HABundleActivityState getExpectedState(
			ServiceReference servRef, HaBundleInterface haBundleInterface, Properties dbPropeties) {
		final String method = "getExpectedState";
		String applicationName = getApplicationName(servRef);
		String policy = null;
		if (null != dbPropeties) {		
			policy = dbPropeties.getProperty("RuntimePolicy");
		}
		// Falls back to a RuntimePolicy service property when the DB has none or could not be
		// read.
		if (null == policy) {
			policy = (String)servRef.getProperty("RuntimePolicy"); //in case someone left it there
		}
		if (null == policy) {
			if (LOGGER.isLoggable(Level.WARNING)) 
				LOGGER.logp(Level.WARNING, CLASS_NAME, method, "Can not find RUNTIME POLICY in DB properties of application "+applicationName);
			return HaBundleInterface.HABundleActivityState.ACTIVE;
		} else if ("active-active".equalsIgnoreCase(policy)) {
			return HaBundleInterface.HABundleActivityState.ACTIVE;		
		} else if ("active-passive".equalsIgnoreCase(policy)) {
			try {
				return HaBundleInterface.HABundleActivityState.PASSIVE;
			} catch (Exception e) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Exception ", e);
				return HaBundleInterface.HABundleActivityState.PASSIVE;
			}
		} else {
			LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Unimplemented policy: "+policy+" for application "+applicationName);
			//not defined policy, like no-HA at all, we do not touch applications 
			return HaBundleInterface.HABundleActivityState.ACTIVE;
		}
	}

	/**
	 * Reads the application properties from the DB, registering the application with default properties if it is missing
	 * @param servRef
	 * @return the DB properties of the application or null if they can not be obtained
	 */
	private Properties getDBProperties(ServiceReference servRef) {
		final String method = "getDBProperties";
		String applicationName = getApplicationName(servRef);
		Properties dbPropeties = null;
		try {
			dbPropeties = _dbService.dbGetBundleProperties(applicationName);
			if (null == dbPropeties) {
				if (LOGGER.isLoggable(Level.WARNING)) 
					LOGGER.logp(Level.WARNING, CLASS_NAME, method, "HA application: "+applicationName+" is not registered in the DB. Registering it with default properties.");
				Properties newProperties = new Properties();
				// Any application whose name contains "hacore" is created as active-passive; every
				// other one gets empty properties, which getExpectedState treats as active.
				if (applicationName.indexOf("hacore") >= 0) {
					newProperties.put("RuntimePolicy", "active-passive");
				}
				// Adds the application only when the DB returns null for it, then reads it back so
				// that any defaults the DB fills in are seen.
				DBService.DbReturnCode rc = _dbService.dbAddBundle(applicationName, newProperties);
				if (rc.getErrorId().equals(DBService.DbReturnCodeKey.SUCCESS)) {
					dbPropeties = _dbService.dbGetBundleProperties(applicationName);
				} else {
					if (LOGGER.isLoggable(Level.SEVERE)) 
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Failed to register application: "+applicationName+" in the DB.");
					dbPropeties = null;					
				}
			}
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Exception ", e);
		}
		return dbPropeties;
	}

	

	@Override
	public void removedService(ServiceReference servRef, Object service) {
		String applicationName = getApplicationName(servRef);
		final String method = "removedService";
		TimerTask task;
		synchronized(_lock)
		{
			// Removing the task and cancelling it inside the lock keeps tryToSetActive from
			// reaching a task that is being removed.
			_mapOfInterfaces.remove(applicationName);
			task = _mapOfTasks.remove(applicationName);
			if (null != task) {
				task.cancel(); //even if timer is scheduled to run at fixed rate cancel must remove it
			}
		}
		try {
			HaRegistryCacheService haRegistryCacheService = Activator.getHaRegistryCacheService();
			DBService dbService = Activator.getDBService();
			// The DB instance and the registry entry are deleted only while both connections are
			// usable; otherwise they are left in place.
			if (!dbService.lostConnection() && !haRegistryCacheService.registryClosed()) {
				String containerName = haRegistryCacheService.getLocalContainerName();
				dbService.dbDeleteActiveInstance(applicationName, containerName);
				haRegistryCacheService.removeApplication(applicationName);
			}
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Can not unregister application "+applicationName, e);
			// After an unregister failure the tracker's own removedService is skipped.
			return;
		} 

		try {
			// IllegalStateException is ignored here, since it can occur when the bundle context is
			// no longer valid during shutdown.
			super.removedService(servRef, service);
		} catch (java.lang.IllegalStateException e) {
			
		}
	}

	/**
	 * return collection of registered HaBundles
	 * @return collection of registered services implementing the interface
	 */
	public Collection<HaBundleInterface> getInterfaces() {
		synchronized (_lock) {
			Collection<HaBundleInterface> services =  _mapOfInterfaces.values();
			// Copied inside the lock, so callers iterate a snapshot that later adds and removes
			// cannot change.
			ArrayList<HaBundleInterface> list = new ArrayList<HaBundleInterface>(services);
			return list;
		}
	}
	
	/**
	 * this method can be used by another services to get a reference to a bundle implementing HaBundleInterface
	 * @param applicationName
	 * @return  Bundle implementing HaBundleInterface or null if service implementing HaBundleInterface with provided applicatonName not found
	 */
	public HaBundleInterface getHaBundleInterfaceImpl(String applicationName) {
		// Read without _lock while the HashMap can be changed under it by tracker events.
		return _mapOfInterfaces.get(applicationName);
	}

	/**
	 * Start CheckSanitiTask for ASAP operation
	 * @param applicationName
	 */
	public static void tryToSetActive(String applicationName) {
		final String method = "tryToSetActive";
		LOGGER.entering(CLASS_NAME, method);
		synchronized(_lock) {
			CheckSanityTask timerTask = _mapOfTasks.get(applicationName);
			if (null == timerTask) {
				if (LOGGER.isLoggable(Level.INFO)) 
					LOGGER.logp(Level.INFO, CLASS_NAME, method, "Can not find application "+applicationName);
				return;
			}
			// Done under _lock so the task cannot be removed and cancelled in the middle of this
			// call.
			timerTask.runASAP();
		}
	}
	
	/**
	 * stop the timer
	 */
	public static void cancelTimer() {
		_mTimer.cancel();
	}	
}
