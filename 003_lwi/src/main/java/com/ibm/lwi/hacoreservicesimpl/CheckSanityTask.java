package com.ibm.lwi.hacoreservicesimpl;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.Activator;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

/**
 * Periodic check of one HA bundle: stops and cancels the bundle on failed sanity, and for an
 * active-passive application with no active instance tries to take over the active role locally.
 */
public class CheckSanityTask extends TimerTask {

    /**
     * Local class name for logging.
     */
	static final Class<CheckSanityTask> INTERNAL_CLASS = CheckSanityTask.class;
	static final String INTERNAL_CLASS_NAME = INTERNAL_CLASS.getName();

	/**
	 * Used for all logging
	 * like this: LOGGER.logp(Level.FINE, CLASS_NAME, "<methodname>", "<msg>... _mHaBundleInterface: " + _mHaBundleInterface + " ...<msg>"); 
	 * and this: LOGGER.logp(Level.SEVERE, CLASS_NAME, "<methodname>", "<msg>... <msg>", e);
	 */
	final static Logger INTERNAL_LOGGER = Logger.getLogger(INTERNAL_CLASS.getPackage().getName());
	
	
	private ServiceReference _mServiceReference;
	/**
	 * Interface of user application to check for its sanity. This object is created
	 * by the caller and passed to this constructor of TimerTask.
	 */
	 private HaBundleInterface _mHaBundleInterface;
	/**
	 * Name of the bundle or application name.
	 */
	 private String _mApplicationName;
	

	/**
	 * Period time to run this task.
	 */
	 private long  _mPeriodTime;

	 /**
	  * Set only after the early-exit checks pass; runASAP does nothing until a real run has
	  * happened.
	  */
	 private boolean _mExecutedAtLeastOnce = false;
	 
	/**
	 * SR Scheduler will monitor this bundle sanity check until it will be stopped
	 * manually!!!!
	 * @param servRef - service reference of the user application bundle
	 * @param haBundleInterface - HA interface of user application
	 * @param applicationName - user application name
	 * @param periodTime - period in milliseconds for sanity check
	 */
	public CheckSanityTask(ServiceReference servRef, HaBundleInterface haBundleInterface, String applicationName, long periodTime) {
			_mServiceReference		= servRef;
			_mHaBundleInterface	= haBundleInterface;
			_mApplicationName		= applicationName;
			_mPeriodTime	= periodTime;
	}
	
	/**
	 * Does nothing if the reference no longer has a bundle; a stop failure is logged, not thrown.
	 */
	public static void stopBundle(ServiceReference servRef) {
		final String methodName = "stopBundle";
		Bundle b = servRef.getBundle();
    	if (b == null) return;
		if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.WARNING)) {
			HaBundlesInterfaceHandler.LOGGER.logp(Level.WARNING, HaBundlesInterfaceHandler.CLASS_NAME, methodName, "" +
				"Received request to stop bundle" + b.getSymbolicName());
		}
		try {
			b.stop();
		}
		catch (BundleException e) {
			if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.SEVERE)) {
				HaBundlesInterfaceHandler.LOGGER.logp(Level.SEVERE, HaBundlesInterfaceHandler.CLASS_NAME, methodName, 
						"Can not stop bundle" + b.getSymbolicName(), e);
			}
		}
	}


	/**
	 * Checks the sanity of the bundle and, for an active-passive application
	 * with no active instance, tries to make the local instance active.
	 */
	public void run() {
		
		HaRegistryCacheService haRegistry = Activator.getHaRegistryCacheService();
		DBService dbService = Activator.getDBService();
	
		// While closing, without database connection or with the registry closed, the run is
		// skipped but the task stays scheduled.
		if (Activator.isClosing() || dbService.lostConnection() || haRegistry.registryClosed()) {
			// no point in doing anything until one of these conditions recedes completely
			return;
		}
		
		final String methodName = "run";
		_mExecutedAtLeastOnce = true;
	    ArrayList<String> list;
	    Properties prop;
	    
		
		boolean ok = isBundleAlive(methodName);
		if (!ok) {
			//if user application is down (has been stopped) - do not schedule this task again 
			return ;
		}
		
		// we only care to go further if our application is not active locally
		if (HaBundleInterface.HABundleActivityState.ACTIVE == _mHaBundleInterface.getState()) {
			return;
		}
		
		try {
			
			list = haRegistry.findActive(_mApplicationName);
			// A null list means the active set is unknown, so nothing is attempted this run.
			if (list == null) return;
			
			//This check make sense for active-passive only
			prop = dbService.dbGetBundleProperties(_mApplicationName);
			if (prop==null) return;
			// Throws NullPointerException if the property is missing; the outer catch logs it and
			// the task keeps running.
			boolean activePassive = (prop.get("RuntimePolicy").equals("active-passive"));
			if (!activePassive) return;
			// Takeover only when no active instance is registered anywhere.
			if (!list.isEmpty()) return;
			String localContainerName = haRegistry.getLocalContainerName();
			long timeToLeaseExpiration = dbService.dbReplaceActiveInstance(_mApplicationName, localContainerName);
			// Zero means this container now holds the active instance; otherwise the value is the
			// time left on the current lease.
			if (0L == timeToLeaseExpiration) {
				try {
					_mHaBundleInterface.setState(HaBundleInterface.HABundleActivityState.ACTIVE, null);
				}
				catch (Exception e) {
					if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.SEVERE)) {
						HaBundlesInterfaceHandler.LOGGER.logp(Level.SEVERE, HaBundlesInterfaceHandler.CLASS_NAME, methodName, 
								"Can not set application  " + _mApplicationName + " to active state ", e);
					}
					// A failed activation stops the bundle and this task for good.
					stopBundle(_mServiceReference);
					cancel();
					return;
				}
				// Registry is updated only after the bundle accepted the active state.
				haRegistry.setActive(_mApplicationName, localContainerName);
			}
			else {
				if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.INFO)){
					HaBundlesInterfaceHandler.LOGGER.logp(Level.INFO, HaBundlesInterfaceHandler.CLASS_NAME, methodName, 
							"Try to set to active failed and lease experation time: " + timeToLeaseExpiration);
				}
				// try again when the lease of the current active instance expires
				reschedule(timeToLeaseExpiration);
			}
		}
		catch (Exception ex) {

			if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.SEVERE)){
				HaBundlesInterfaceHandler.LOGGER.logp(Level.SEVERE, HaBundlesInterfaceHandler.CLASS_NAME, methodName, 
					" An exception occurred", ex);
			}
		}
		

	}
	
	private boolean isBundleAlive(final String methodName) {
		if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.FINE)){
			HaBundlesInterfaceHandler.LOGGER.logp(Level.FINE, HaBundlesInterfaceHandler.CLASS_NAME, methodName, 
					"before calling Sanity Check Interface of " + _mApplicationName);
		}
		
		try {
			// Both a false result and an exception count as not sane.
			if (_mHaBundleInterface.checkSanity()) {
				return true;
			}
			if (HaBundlesInterfaceHandler.LOGGER.isLoggable(Level.WARNING)){
				HaBundlesInterfaceHandler.LOGGER.logp(Level.WARNING, HaBundlesInterfaceHandler.CLASS_NAME, methodName, 
						"Sanity Check Interface returned false!" +_mHaBundleInterface);
			}
		}
		catch (Exception e) {
			if (INTERNAL_LOGGER.isLoggable(Level.SEVERE)){
				INTERNAL_LOGGER.logp(Level.SEVERE, INTERNAL_CLASS_NAME, methodName, 
						"checkSanity of " + _mApplicationName + " throwed excetion", e);
			}
		}
		// the bundle is not sane: stop it and do not run this task again
		stopBundle(_mServiceReference);
		cancel();
		return false;
	}
	
	/**
	 * plan next execution for the current bundle after the period of timeToRun
	 * @param timeToRun time offset in ms from the current one
	 */
	private synchronized void reschedule(long timeToRun) {
		this.cancel();
		// Map update and scheduling happen under the shared lock so other users see the new task
		// together with its schedule.
		synchronized(HaBundlesInterfaceHandler._lock) {
			// clone the current task and schedule the cloned one
			CheckSanityTask cloneTask = new CheckSanityTask(_mServiceReference, _mHaBundleInterface, _mApplicationName, _mPeriodTime);
			HaBundlesInterfaceHandler._mapOfTasks.put(_mApplicationName, cloneTask);
			// First run after timeToRun ms, then every _mPeriodTime ms; for example 5000 and 30000
			// run at 5 s, 35 s, 65 s.
			HaBundlesInterfaceHandler._mTimer.schedule(cloneTask, timeToRun, _mPeriodTime);
		}
	}
	public void runASAP() {
		if (_mExecutedAtLeastOnce) reschedule(0L);
	}
}
