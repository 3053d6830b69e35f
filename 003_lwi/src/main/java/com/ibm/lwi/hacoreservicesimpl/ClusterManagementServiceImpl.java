/*
 * Turns cluster management requests into ClusterCommand objects and publishes them on a shared
 * commands topic through one reusable outgoing message. Every collaborator is held in a static
 * field that initClusterServices fills from the Activator and SrInitializer, so that method must
 * run before any instance method publishes. Shutdown and database clearing publish their command
 * first. They then wait on waitLock for up to the given time and count the containers still
 * registered. Only after that do they act on the local container.
 */
package com.ibm.lwi.hacoreservicesimpl;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.ClusterManagementService;
import com.ibm.lwi.hacoreservices.IllegalSRLogFileName;
import com.ibm.lwi.hacoreservices.NotAllContainersStopped;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.pubsub.ClusterCommand;
import com.ibm.lwi.pubsub.PubSub;
import com.ibm.lwi.sr.Activator;
import com.ibm.lwi.sr.SrInitializer;
import com.ibm.sr.OutgoingObjectMessage;
import com.ibm.sr.SR;
import com.ibm.sr.SRFactory;
import com.ibm.sr.exceptions.IllegalConfigException;
import com.ibm.sr.exceptions.SRException;
import com.ibm.sr.pubsub.TopicPublisher;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClusterManagementServiceImpl implements ClusterManagementService {

	static final Class<ClusterManagementServiceImpl> CLASS = ClusterManagementServiceImpl.class;
	public static final String CLASS_NAME = CLASS.getName();
	
	/**
	 * Used for logging
	 * <code>
	 * if (LOGGER.isLoggable(Level.FINE))
	 * 	LOGGER.logp(Level.FINE, CLASS_NAME, "<METHODNAME>", " _xxx=" + _xxx + " ; _yyy=" + _yyy + " ; <MSG2>", anExceptionObject);
	 * else
	 * 	...</code>
	 */
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	/**
	 * Shared by all instances; null until initClusterServices runs.
	 */
	private static HaRegistryCacheService _haRegistryCacheService = null;
	private static HAPolicyWatchDog _haPolicyWatchDog = null;
	private static DBService _dbService = null;
	private static String localContainerName = null;
	/**
	 * Per-instance monitor for the timed waits in shutDownCluster and clearDataBase; wait releases
	 * it while waiting.
	 */
	private Object waitLock = new Object();
    private static final String errorMsg = "Not all containers were stopped!!!";
    private static SR _sr = null;
    private static SRFactory _factory = null;
	private static TopicPublisher commandsPublisher = null;
    private static PubSub pubSub = null;
    /**
     * Single message object reused for every publish; its payload is overwritten before each send.
     */
    private static OutgoingObjectMessage outgoingCommand = null;

    public void wakeupPWD(){
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.WAKEUP_PWD);
		publishClusterCommand(command);
	}

	public void shutDownCluster(long timeToWait) throws NotAllContainersStopped{
		// The sender's container name is the only parameter of the command.
		String[] params = {localContainerName};
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.SHUTDOWN_CLUSTER, params);
		publishClusterCommand(command);
		synchronized(waitLock){
			try{
				// Returns after timeToWait ms, on notify, or on interrupt. An interrupt is
				// swallowed, so the count below may run early. A value of 0 waits until notified,
				// and a negative value makes wait throw IllegalArgumentException.
				waitLock.wait(timeToWait);
			} catch (InterruptedException e) {}
			// only the local container is expected to remain
			int remainingContainers = _haRegistryCacheService.getContainerIdList().size();
			// Example: if three containers are still listed, the exception is thrown and the local
			// container keeps running; with one left, it is stopped.
			if(remainingContainers > 1){
				throw new NotAllContainersStopped(errorMsg);
			}
			_haPolicyWatchDog.stopLocalContainer();
		}
	}
	
	public void clearDataBase(long timeToWait) throws NotAllContainersStopped{
		String[] params = {localContainerName};
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.CLEAR_DB, params);
		publishClusterCommand(command);
		synchronized(waitLock){
			try{
				waitLock.wait(timeToWait);
			} catch (InterruptedException e) {}
			// we will check that there is only one container
			int remainingContainers = _haRegistryCacheService.getContainerIdList().size();
			// With more than one container left, the tables are not cleared and the local
			// container is not stopped.
			if(remainingContainers > 1){
				throw new NotAllContainersStopped(errorMsg);
			}
			// Clean the DB
			_dbService.dbClearDbTables();
			_haPolicyWatchDog.stopLocalContainer();
		}
	}

	public void startSRLog(boolean local){
		// With local false the first parameter stays empty; with true it holds this container's
		// name. The second parameter, the file name, is empty in this variant.
		String name = "";
		if (local)
			name = localContainerName;
		String[] params = {name, ""};
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.START_SR_LOG, params);
		publishClusterCommand(command);
	}
	
	public void stopSRLog(boolean local){
		String name = "";
		if (local)
			name = localContainerName;
		String[] params = {name, ""};
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.STOP_SR_LOG, params);
		publishClusterCommand(command);
	}
	
	public void startSRLog(boolean local, String logFileName) throws IllegalSRLogFileName{
		// A legal name is appended to this relative prefix, so "sr.log" becomes
		// "../../logs/sr.log".
		String fileName = "../../logs/";
		// Validation runs before anything is published, so a rejected name sends no command.
		if (illegalFileName(logFileName)) 
			throw new IllegalSRLogFileName();
		fileName += logFileName;
		
		String name = "";
		if (local)
			name = localContainerName;
		String[] params = {name, fileName};
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.START_SR_LOG, params);
		publishClusterCommand(command);
	}
	
	public void stopSRLog(boolean local, String logFileName) throws IllegalSRLogFileName{
		String fileName = "../../logs/";
		if (illegalFileName(logFileName)) 
			throw new IllegalSRLogFileName();
		fileName += logFileName;
		
		String name = "";
		if (local)
			name = localContainerName;
		String[] params = {name, fileName};
		ClusterCommand command = new ClusterCommand(ClusterCommand.CommandName.STOP_SR_LOG, params);
		publishClusterCommand(command);
	}
	
	/**
	 * Returns true for null or for any name containing "..", '/' or '\\', so only a bare name
	 * placed directly under the logs prefix is accepted. Example: "a/b.log" is rejected and
	 * "b.log" is accepted.
	 */
	private boolean illegalFileName(String fileName){
		if ( fileName == null) return true;
		if (( fileName.indexOf("..")<0) && (fileName.indexOf('/')<0) && (fileName.indexOf('\\')<0)) 
			return false;
		return true;
	}
	/**
	 * Fills the static collaborators and builds the PubSub that supplies the reusable command
	 * message and publisher. A construction failure is only logged here.
	 */
	public static void initClusterServices(){
		final String methodName = "initClusterServices";
		// start commands publishers and subscribers
		final String pubSubInitError = "INTERNAL ERROR: Failed to Initialize Pub/Sub!!!";
		_haPolicyWatchDog = Activator.getPolicyWatchDog();
		// The watchdog is fetched first because the local container name comes from it.
		localContainerName = _haPolicyWatchDog.getLocalContainerName();
		_haRegistryCacheService = Activator.getHaRegistryCacheService();
		_dbService = Activator.getDBService();
		_sr = SrInitializer.getSR();
		_factory = SrInitializer.getSRFactory();
        try {
	        pubSub = new PubSub(_sr, _factory, _haRegistryCacheService, _haPolicyWatchDog, _dbService);
		} catch (IllegalConfigException e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, pubSubInitError, e);
		} catch (SRException e) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, pubSubInitError, e);
		}
        outgoingCommand = pubSub.getCommandObject();
        commandsPublisher = pubSub.getCommandsPublisher();
	}
	
	public class Lock {
		public int count = 0 ;
	}
	
	/**
	 * Sets the command as the shared message's payload and publishes it. An SRException is logged
	 * and not rethrown, so callers such as shutDownCluster still go on to wait.
	 */
	private void publishClusterCommand(ClusterCommand command){
		final String methodName = "publishClusterCommand";
		try {
			outgoingCommand.setObject(command);
			commandsPublisher.publishMessage(outgoingCommand);
		} catch (SRException ex) {
			if (LOGGER.isLoggable(Level.SEVERE))
				LOGGER.logp(Level.SEVERE, CLASS_NAME, methodName, "Failed to create and/or publish " + command.getCommand() + " cluster command!!!", ex);
		}
	}
	
	
	/**
	 * Closes the static publisher, which is shared by all instances.
	 */
	public void closeCommandsPublisher() throws SRException {
		commandsPublisher.close();
	}
	
}
