/*
 * Starts and stops the HA core bundle in an OSGi framework. On start, a separate thread registers
 * the stream transmitter and cluster management service factories and opens a ServiceTracker for
 * the four services named in servicesFilter. addingService stores each arriving service in a
 * static field. Once all four are present, it starts membership updates, direct message handling,
 * SR initialization, the policy watchdog and the HA bundles handler, one time only. stop and
 * removedService shut these pieces down, and stop first waits for any running policy sanity check.
 * Static getters expose the stored services and state to the rest of the bundle.
 */
package com.ibm.lwi.sr;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.directstreams.HandleDirectMessages;
import com.ibm.lwi.hacore.UpdateMembership;
import com.ibm.lwi.hacoreservices.ClusterManagementService;
import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.hacoreservicesimpl.ClusterManagementServiceImpl;
import com.ibm.lwi.hacoreservicesimpl.HaBundlesInterfaceHandler;
import com.ibm.lwi.hacoreservicesimpl.HaLegacyBundleHandler;
import com.ibm.lwi.hacoreservicesimpl.StreamTransmitterServiceImpl;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.hapolicywatchdog.HASanityCheckInterfaceImpl;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;
import com.ibm.lwi.remotemessageservice.MessageService;
import com.ibm.sr.exceptions.IllegalConfigException;
import com.ibm.sr.exceptions.SRException;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.Properties;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator extends Plugin implements ServiceTrackerCustomizer {

	public static final String PLUGIN_ID = "HACore"; 

	private static Activator plugin;

	private static String Version = "0.4";

	/**
	 * Set to true by stop and by every removedService call, never reset in this class, and read
	 * through isClosing.
	 */
	private static boolean Closing = false;

	public static BundleContext _context;

	private SrInitializer initializer; 

	ServiceTracker serviceTracker;

	static HaRegistryCacheService haRegistryCacheService;

	static MessageService remoteMessageService; 

	static DBService remoteDBService; 

	static ManageContainersService manageContainersService = null;

	static HAPolicyWatchDog _haPolicyWatchDog;

	/**
	 * OR filter that matches any service whose objectClass is one of the four service names. The
	 * tracker built from it calls addingService and removedService for each match.
	 */
	String servicesFilter = "(|" +
			"(" + Constants.OBJECTCLASS + "=" + HaRegistryCacheService.NAME + ")" +
			"(" + Constants.OBJECTCLASS + "=" + ManageContainersService.NAME + ")" +
			"(" + Constants.OBJECTCLASS + "=" + MessageService.NAME + ")" +
			"(" + Constants.OBJECTCLASS + "=" + DBService.NAME + "))";

	/**
	 * Guards the one-time startup in addingService, so a further service arriving after all four
	 * are present does not start the components again.
	 */
	private boolean srInitialized = false;

	private static ServiceRegistration _haPolicyWatchdogSanityCheck = null;

	public static StreamTransmitterServiceImpl transmitterService;

	private static ServiceRegistration StreamTransmitterService;

	public static ClusterManagementServiceImpl clusterService;

	private static ServiceRegistration ClusterManagementService;

	private static ServiceRegistration PolicyWatchDogService;

	public static HaBundlesInterfaceHandler haBundlesInterfaceHandler;

	public Activator() throws UnknownHostException, FileNotFoundException, IllegalConfigException, SRException
	{
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// plugin must be set before the thread runs, because the ServiceTracker is given
		// Activator.plugin as its customizer.
		plugin = this;
		Activator.setContext(context);
		// Registrations and tracker setup run on a new thread, so start returns without waiting
		// for them. The context is stored just above for that thread to use.
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				transmitterService = new StreamTransmitterServiceImpl();
				StreamTransmitterServiceImplFactory streamTransmitterFactory = new StreamTransmitterServiceImplFactory(transmitterService); 
				// Registered under the interface name with no properties. The registration is kept
				// in a static field.
				StreamTransmitterService = _context.registerService(StreamTransmitterService.class.getName(), streamTransmitterFactory, null);
				clusterService = new ClusterManagementServiceImpl();
				ClusterManagmentServiceFactory clusterManagementServiceFactory = new ClusterManagmentServiceFactory(clusterService);
				ClusterManagementService = _context.registerService(ClusterManagementService.class.getName(), clusterManagementServiceFactory, null);
				try {
					serviceTracker = new ServiceTracker(_context, _context.createFilter(servicesFilter), Activator.plugin);
				} catch (InvalidSyntaxException e1) {
					e1.printStackTrace();
				}
				// Opening the tracker also delivers matching services that are already registered
				// to addingService, so the startup in that method can run from here.
				serviceTracker.open();

				new HaLegacyBundleHandler(_context);
			}
		};
		thread.start();

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// If a policy sanity check is in progress, shutdown waits until that check notifies
		// policyCheckRunning. _haPolicyWatchDog is set only in addingService, so it is null if the
		// services never all arrived.
		if (_haPolicyWatchDog != null){
			//Check if sanity is running and wait for it....
			synchronized(_haPolicyWatchDog.policyCheckRunning) {
				// A count of 1 means a sanity check is in progress. The check notifies this
				// monitor when it finishes, which ends the wait. An interrupt also ends the wait,
				// and shutdown goes on.
				if (_haPolicyWatchDog.policyCheckRunning.count == 1){
					try {
						_haPolicyWatchDog.policyCheckRunning.wait();
					} catch (InterruptedException e) {}
				}
			}
		}
		// Shutdown order: flag closing, cancel the handler timer, close the database service if
		// present, then stop membership updates, direct messages and SR.
		Closing = true;
		plugin = null;
		com.ibm.lwi.hacoreservicesimpl.HaBundlesInterfaceHandler.cancelTimer();
		if (remoteDBService != null)
			remoteDBService.close();
		UpdateMembership.Stop();
		HandleDirectMessages.Stop();
		SrInitializer.closeSR();
		super.stop(context);
	}

	public static Activator getDefault () {
		return Activator.plugin;
	}

	public static void setContext (BundleContext context) {
		_context = context;
	}

	public static BundleContext getContext () {
		return _context;
	}

	/**
	 * Called by the tracker for each matching service. The instanceof chain files it into one of
	 * four static fields, and a service of none of these types is returned but not stored.
	 */
	public Object addingService(ServiceReference srvRef) {
		try{
			Object service = _context.getService(srvRef);
			if (service instanceof HaRegistryCacheService)
				haRegistryCacheService = (HaRegistryCacheService) service;
			else if (service instanceof MessageService)
				remoteMessageService = (MessageService) service;
			else if (service instanceof ManageContainersService)
				manageContainersService = (ManageContainersService) service;
			else if (service instanceof DBService)
				remoteDBService = (DBService) service;
			// Startup waits until all four services have arrived, in any order. For example, if
			// DBService arrives last, the first three calls only store their service and the
			// fourth call runs the block below.
			if (remoteDBService != null && haRegistryCacheService != null && 
					remoteMessageService != null && manageContainersService != null && !srInitialized) {
				srInitialized = true;

				haRegistryCacheService.setConsolePrintout();
				haRegistryCacheService.setVersion(Version);

				new UpdateMembership().start();
				
				new HandleDirectMessages().start();
				initializer = new SrInitializer();
				initializer.start();
				// The watchdog is built from the container name reported by SrInitializer, after
				// that initializer has been started.
				_haPolicyWatchDog = new HAPolicyWatchDog(SrInitializer.getContainerName());

				ClusterManagementServiceImpl.initClusterServices();
				haBundlesInterfaceHandler = new HaBundlesInterfaceHandler(_context);
				haBundlesInterfaceHandler.open();
	
			}
			return service;
		}
		catch(Exception e){
			// Any exception is reported and drops the service: returning null tells the
			// ServiceTracker not to track it.
			e.printStackTrace();
			return null;
		}
	}

	public static void setPolicyWatchDogSanityCheckService(){
		// Registers the sanity check interface only once. Later calls do nothing while the
		// registration is held.
		if (_haPolicyWatchdogSanityCheck == null) {
			Properties watchDogProperties = new Properties();
			watchDogProperties.setProperty("RuntimePolicy", "active-passive");
			watchDogProperties.setProperty("suppressWarnings", "true");
			_haPolicyWatchdogSanityCheck = _context.registerService(HaBundleInterface.NAME, new HASanityCheckInterfaceImpl(), watchDogProperties);
		}
	}

	public void modifiedService(ServiceReference reference, Object service) {
	}

	/**
	 * Any removal marks the bundle as closing. Losing DBService stops the local container only
	 * when the database service reports a lost connection. Losing any other tracked service stops
	 * the same components as stop does, except for closing the database.
	 */
	public void removedService(ServiceReference srvRef, Object serviceObject) {
		Object service = _context.getService(srvRef);
		Closing = true;
		if (service instanceof DBService){
			if (remoteDBService.lostConnection())
				_haPolicyWatchDog.stopLocalContainer();
		}	
		else {
			com.ibm.lwi.hacoreservicesimpl.HaBundlesInterfaceHandler.cancelTimer();
			UpdateMembership.Stop();
			HandleDirectMessages.Stop();
			SrInitializer.closeSR();
		}
	}

	public static HaRegistryCacheService getHaRegistryCacheService () {
		return haRegistryCacheService;
	}

	public static MessageService getMessageService(){
		return remoteMessageService;
	}

	public static DBService getDBService(){
		return remoteDBService;
	}

	public static HaBundlesInterfaceHandler getHaBundlesHandler(){
		return haBundlesInterfaceHandler;
	}

	public static String getBundleName () {
		return PLUGIN_ID;
	}
	public static HAPolicyWatchDog getPolicyWatchDog(){
		return _haPolicyWatchDog;
	}

	public static ManageContainersService getManageContainersService () {
		return manageContainersService;
	}

	/**
	 * Lets other code replace the stored ManageContainersService reference that the tracker set.
	 */
	public static void setManageContainersService (ManageContainersService manageContainersService) {
		Activator.manageContainersService = manageContainersService;
	}
	
	public static boolean isClosing() {
		return Closing;
	}
}
