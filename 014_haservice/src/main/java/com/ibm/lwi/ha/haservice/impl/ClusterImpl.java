/*
 * ClusterImpl implements the Cluster interface by delegating each call to a service it fetches
 * from the tracker at call time: the DB service for stored container, bundle and cluster
 * properties, the HA registry for what is currently running, the cluster management service for
 * shutdown and SR logging, and the manage-containers and stream-transmitter services for remote
 * commands. Most public methods first reject null arguments, then confirm the named container or
 * bundle exists by asking the DB for its properties, and only then perform the operation. They
 * translate the DB's DbReturnCodeKey or the remote reply string into the checked HaService
 * exceptions, and any outcome they do not recognise becomes a RuntimeException. Bundles are keyed
 * internally as "name|version", built by getInternalName and split back into [name, version]
 * arrays by parseInternalBundleNames. The only state held is the tracker reference.
 */
package com.ibm.lwi.ha.haservice.impl;

import com.ibm.lwi.commandsservice.UIExecuterServlet;
import com.ibm.lwi.dbservice.DBService.DbReturnCode;
import com.ibm.lwi.dbservice.DBService.DbReturnCodeKey;
import com.ibm.lwi.ha.haservice.Cluster;
import com.ibm.lwi.ha.haservice.config.BundleProperties;
import com.ibm.lwi.ha.haservice.config.ClusterProperties;
import com.ibm.lwi.ha.haservice.config.ContainerProperties;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceAddressAndPortInUse;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleAlreadyRunning;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleAlreadyStoppedException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleDoesNotExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceBundleIsNotInstalledOnTargetContainerException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceContainerDoesNotExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceContainerExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceContainersRunningException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceIPSpecificationException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceIllegalFileName;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceIlligalPropertyException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceNullParameterException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceSystemException;
import com.ibm.lwi.hacoreservices.IllegalSRLogFileName;
import com.ibm.lwi.hacoreservices.NotAllContainersStopped;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;
import com.ibm.lwi.remotemessageservice.MessageResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClusterImpl implements Cluster{

	/**
	 * Logging is tied to UIExecuterServlet: the logger is that class's package logger and log
	 * records carry its class name.
	 */
	final static Class<UIExecuterServlet> CLASS = UIExecuterServlet.class;
    final static String CLASS_NAME = CLASS.getName();
    final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    /**
     * Source of every service used here; methods dereference it without a null check, so it must
     * be non-null from construction on.
     */
    private TrackerForInternalHaServices _haServiceTracker;

	public ClusterImpl(TrackerForInternalHaServices tracker) {
		_haServiceTracker=tracker;
	}
	
	/**
	 * Rejects null arguments before touching the DB, and then relies on the DB to detect
	 * duplicates and bad addresses, reported through the return code.
	 */
	@Override
	public void addContainer(String containerName, ContainerProperties containerProperties) throws HaServiceContainerExistException, HaServiceIPSpecificationException, HaServiceNullParameterException, HaServiceAddressAndPortInUse, HaServiceIlligalPropertyException {
		
		// check for null parameters
		checkParametersForNull(containerName,containerProperties);
		
		// add container
		DbReturnCode retCode= _haServiceTracker.getDBService().dbAddContainer(containerName,containerProperties);
		
		// prepare relevant error according to return code
		switch (retCode.getErrorId()){
		// Only SUCCESS lets the method return normally.
		case SUCCESS:
			break;
		// The DB's list of rejected properties becomes the exception message through its toString
		// form.
		case PROPERIES_ERROR:
			String msg = retCode.getErrorsList().toString();
			throw new HaServiceIlligalPropertyException(msg);

		case CONTAINER_ALREADY_DEFINED_IN_DB:
			throw new HaServiceContainerExistException ();
		case ADDRESS_AND_PORT_ALREADY_IN_USE:
			throw new HaServiceAddressAndPortInUse();
		case ILLEGAL_SPECIFICATION_OF_IP_OR_PORT_OR_BOTH:
			throw new HaServiceIPSpecificationException();
		// Any other key, including ones not listed here, surfaces as an unchecked RuntimeException
		// carrying the whole return code.
		default:
			throw new RuntimeException ("Unexcpected error: " +retCode);
			
		}
		
	}
	
	@Override
	public HashMap<String, String[]> getRoutersList(){
		return _haServiceTracker.getHaRegistryService().getRoutersList();
	}

	/**
	 * Checks for null with two calls because the helper takes at most two arguments; it does not
	 * call validateBundleNameParameters, so empty name or version strings reach the DB unchanged.
	 */
	@Override
	public void addBundle(String bundleName, String bundleVersion,	BundleProperties bundleProperties) throws HaServiceBundleExistException, HaServiceNullParameterException, HaServiceIlligalPropertyException {
		
		// check for null parameters
		checkParametersForNull(bundleName,bundleProperties);
		checkParametersForNull(bundleVersion);
			
		// get internal bundle name
		bundleName = getInternalName(bundleName,bundleVersion);
		
		// add bundle
		DbReturnCode retCode= _haServiceTracker.getDBService().dbAddBundle(bundleName,bundleProperties);
		
		// prepare relevant error according to return code
		switch (retCode.getErrorId()){
		case SUCCESS:
			break;
		case PROPERIES_ERROR: 
			String msg = retCode.getErrorsList().toString();
		throw new HaServiceIlligalPropertyException(msg);
		// A bundle with the same name and version already present is reported here rather than by
		// an existence check beforehand.
		case BUNDLE_ALREADY_DEINED_IN_DB:
			throw new HaServiceBundleExistException ();
		default:
			throw new RuntimeException ("Unexcpected error: " +retCode);
		}
		
	}

	/**
	 * The wait time is passed through unchanged, and NotAllContainersStopped is turned into the
	 * checked HaServiceContainersRunningException with the same message.
	 */
	@Override
	public void clearAndStopCluster(long timeToWait) throws HaServiceContainersRunningException {
		try {
			_haServiceTracker.getClusterManagmentService().clearDataBase(timeToWait);
		} catch (NotAllContainersStopped e) {
			throw new HaServiceContainersRunningException (e.getMessage());
		}	
		
	}

	@Override
	public void dumpClusterData() {
		// DB contents are dumped before the registry; nothing is returned.
		_haServiceTracker.getDBService().dbDumpDataBase();
		_haServiceTracker.getHaRegistryService().dumpHaRegistry();		
	}

	@Override
	public BundleProperties getBundleProperties(String bundleName, String bundleVersion) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException {
	// checkBundleName both validates and returns the stored Properties, so one DB lookup serves as
	// the existence check and as the result.
	Properties prop = checkBundleName(bundleName,bundleVersion);
	BundleProperties bundleProp = new BundleProperties(prop);
	 
	return bundleProp;
	}


	@Override
	public Set<String[]> getBundleNames() {
		
		// DB ids are internal "name|version" strings, turned here into [name, version] pairs.
		ArrayList<String> bundles = _haServiceTracker.getDBService().dbGetBundlesIdList();
		return parseInternalBundleNames(bundles);
	}

	@Override
	public ContainerProperties getContainerProperties(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException {
		checkParametersForNull(containerName);
		Properties prop = checkContainerName(containerName);
		return new ContainerProperties(prop);
	}

	@Override
	public Set<String> getContainerNames() {
		// Each bootstrap row holds the container name in its first element; the HashSet drops
		// repeated names.
		ArrayList<String[]> containers = _haServiceTracker.getDBService().dbGetBootstrapSet();
		HashSet<String> containersNames = new HashSet<String>();
		for (String[] strings : containers) {
			containersNames.add(strings[0]);
		}
		return containersNames;
	}

	@Override
	public ClusterProperties getClusterProperties() {
		ClusterProperties cProp =new ClusterProperties (_haServiceTracker.getDBService().dbgetClusterProperties());
		// The private lease-time entry is removed from the returned object so callers do not see
		// it.
		cProp.remove("priv.com.ibm.lwi.ha.bundles.lease.time"); // removing internal properties
		return cProp;
	}

	/**
	 * Checks existence before asking the registry, so an unknown container raises
	 * HaServiceContainerDoesNotExistException instead of yielding an empty set.
	 */
	@Override
	public Set<String[]> getRunningActiveBundleNames(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException {
		// check container name for null
		checkParametersForNull(containerName);
		
		// check if known
		checkContainerName(containerName);
		
		ArrayList<String> activeBundles = _haServiceTracker.getHaRegistryService().getActiveBundlesOnContainer(containerName);
		return parseInternalBundleNames(activeBundles);
	}

	@Override
	public Set<String[]> getRunningBundleNames(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException {
		checkParametersForNull(containerName);
		checkContainerName(containerName);
		// The registry returns a Set, which is copied into an ArrayList because the parser takes a
		// list.
		Set<String> runningBundles =_haServiceTracker.getHaRegistryService().getContainerBundlesIdList(containerName);
		return parseInternalBundleNames(new ArrayList<String>(runningBundles));
	}

	@Override
	public Set<String> getRunningContainerNames() {
		// Comes from the registry, i.e. containers currently registered, whereas getContainerNames
		// reads the configured containers from the DB.
		return _haServiceTracker.getHaRegistryService().getContainerIdList();
	}

	@Override
	public void removeBundle(String bundleName, String bundleVersion) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException {
		// checkBundleName covers null, empty and unknown bundles; after that, any non-SUCCESS
		// result of the removal is unchecked.
		checkBundleName(bundleName, bundleVersion);

		bundleName = getInternalName(bundleName, bundleVersion);
		DbReturnCode retCode = _haServiceTracker.getDBService().dbRemoveBundle(bundleName);
		if (retCode.getErrorId() != DbReturnCodeKey.SUCCESS){
			throw new RuntimeException ("Unexcpected error: " +retCode);
		}
		
	}


	/**
	 * Only the DB record is removed; no remote command is sent to the container.
	 */
	@Override
	public void removeContainer(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException {
		checkParametersForNull(containerName);
		checkContainerName(containerName);
		DbReturnCode retCode = _haServiceTracker.getDBService().dbRemoveContainer(containerName);
		if (retCode.getErrorId() != DbReturnCodeKey.SUCCESS){
			throw new RuntimeException ("Unexcpected error: " +retCode);
		}
		
	}

	@Override
	public void setBundleProperties(String bundleName, String bundleVersion, BundleProperties bundleProperties) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException, HaServiceIlligalPropertyException {
		// The bundle is checked before the properties, so for an unknown bundle with null
		// properties the caller gets HaServiceBundleDoesNotExistException, not the null-parameter
		// exception.
		checkBundleName(bundleName,bundleVersion);
		checkParametersForNull(bundleProperties);
				
		// get internal bundle name
		bundleName = getInternalName(bundleName,bundleVersion);
		
		DbReturnCode retCode = _haServiceTracker.getDBService().dbSetBundleProperties(bundleName, bundleProperties);
		switch (retCode.getErrorId()){
		case SUCCESS:
			break;
		case PROPERIES_ERROR:
			String msg = retCode.getErrorsList().toString();
			throw new HaServiceIlligalPropertyException(msg);
		default:
			throw new RuntimeException ("Unexcpected error: " +retCode);
		}
		
	}

	@Override
	public void setClusterProperties(ClusterProperties clusterProperties) throws HaServiceNullParameterException, HaServiceIlligalPropertyException {

		checkParametersForNull(clusterProperties);		
		DbReturnCode retCode = _haServiceTracker.getDBService().dbSetClusterProperties(clusterProperties);
		switch (retCode.getErrorId()){
		case SUCCESS:
			break;
		case PROPERIES_ERROR:
			String msg = retCode.getErrorsList().toString();
			throw new HaServiceIlligalPropertyException(msg);
		default:
			// Unlike the other setters, this message spells out the error id and the error list
			// separately.
			throw new RuntimeException ("Unexcpected error: " +retCode.getErrorId()+" : "+retCode.getErrorsList());
		}
		
	}

	@Override
	public void setContainerProperties(String containerName, ContainerProperties containerProperties) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException, HaServiceIlligalPropertyException {
		// Both arguments are checked for null and the container must exist before its immutable
		// keys are inspected.
		checkParametersForNull(containerName,containerProperties);    
		checkContainerName(containerName);
		
		/*
		 * verify that container properties doesn't contain one of the followings keys :
		 *  - com.ibm.lwi.ha.container.name;
		 *  - com.ibm.lwi.ha.container.ip;
		 *  - com.ibm.lwi.ha.container.port
		 */
		verifyContainerNonMutableParameters(containerProperties);

		// Reached only when the properties carry none of the name, ip or port keys, so the update
		// cannot change them.
		DbReturnCode retCode = _haServiceTracker.getDBService().dbUpdateContainer(containerName, containerProperties);
		switch (retCode.getErrorId()){
		case SUCCESS:
			break;
		case PROPERIES_ERROR:
			String msg = retCode.getErrorsList().toString();
			throw new HaServiceIlligalPropertyException(msg);
		default:
			throw new RuntimeException ("Unexcpected error: " +retCode);
		}
	}

	/**
	 * Validates the container for null, then the bundle, then container existence, and sends
	 * "START|name|version" to the container through the stream transmitter.
	 */
	@Override
	public void startBundle(String containerName, String bundleName, String bundleVersion) throws HaServiceBundleDoesNotExistException, HaServiceContainerDoesNotExistException, HaServiceBundleIsNotInstalledOnTargetContainerException, HaServiceBundleAlreadyRunning, HaServiceNullParameterException, HaServiceSystemException {

		checkParametersForNull(containerName);
		checkBundleName(bundleName, bundleVersion);
		checkContainerName(containerName);
		String result="";
		
		// get bundle internal name
		bundleName = getInternalName(bundleName,bundleVersion);		
		
		String commandType= "START";
		
			// bundleCommand throws HaServiceSystemException itself when the transmitter is missing
			// or fails, so result here is always a reply string.
			result = bundleCommand(containerName, bundleName, commandType);

		// process result - there are 3 options:
		// return message indicates that the bundle is not exist on the target container  
		if (result.contains(""+MessageResponseCode.BUNDLE_DOES_NOT_EXIST)){
			throw new HaServiceBundleIsNotInstalledOnTargetContainerException();
		}
		// return message indicates that the bundle is already running
		else if (result.contains(""+MessageResponseCode.BUNDLE_ALREADY_RUNNING)){
			throw new HaServiceBundleAlreadyRunning();
		}
		else if (result.equals("SUCCESS")){
			// nothing has to be done
		 }
		// all other cases - return an unclassified exception
		else {
			// The raw reply text becomes the exception message.
			throw new HaServiceSystemException(result); 
		}
	}
 
	/**
	 * Unlike startBundle, the bundle is validated before the container null check, so a bad bundle
	 * is reported even when containerName is null.
	 */
	@Override
	public void stopBundle(String containerName, String bundleName, String bundleVersion) throws HaServiceBundleDoesNotExistException, HaServiceContainerDoesNotExistException, HaServiceBundleIsNotInstalledOnTargetContainerException, HaServiceBundleAlreadyStoppedException, HaServiceNullParameterException, HaServiceSystemException {

		checkBundleName(bundleName, bundleVersion);
		checkParametersForNull(containerName);
		checkContainerName(containerName);
		String result="";
		// get bundle internal name
		bundleName = getInternalName(bundleName,bundleVersion);
		String commandType = "STOP";
			 result = bundleCommand(containerName, bundleName, commandType);

		 // process result - there are 3 options:
		// return message indicates that the bundle is not exist on the target container  
		if (result.contains(""+MessageResponseCode.BUNDLE_DOES_NOT_EXIST)){
			throw new HaServiceBundleIsNotInstalledOnTargetContainerException();
		}
		// return message indicates that the bundle is already stopped
		else if (result.contains(MessageResponseCode.BUNDLE_ALREADY_STOPPED+"")){
			throw new HaServiceBundleAlreadyStoppedException();
		}
		else if (result.equals("SUCCESS")){
			// nothing has to be done
		 }
		// all other cases - return an unclassified exception
		else {
			throw new HaServiceSystemException(result); 
		}
	}

	@Override
	public void wakeUpPolicyWatchDog() {
		// Delegates directly to the cluster management service without arguments or checks.
		_haServiceTracker.getClusterManagmentService().wakeupPWD();
	}

	@Override
	public void stopCluster(long timeToWait) throws HaServiceContainersRunningException {
		try {
			_haServiceTracker.getClusterManagmentService().shutDownCluster(timeToWait);
		} catch (NotAllContainersStopped e) {

			throw new HaServiceContainersRunningException (e.getMessage());
		}
		
	}

	@Override
	public void startContainer(String containerName)
			throws HaServiceContainerDoesNotExistException,
			HaServiceNullParameterException, HaServiceSystemException {

		// Start and stop share executeConatinerCommand and differ only in this enum value.
		ContainerCommand command = ContainerCommand.START;
				
		executeConatinerCommand(containerName, command);

	}
	

	@Override
	public void stopContainer(String containerName)
			throws HaServiceContainerDoesNotExistException,
			HaServiceNullParameterException, HaServiceSystemException {
		
		ContainerCommand command = ContainerCommand.STOP;
		
		executeConatinerCommand(containerName, command);
		
	}

	/**
	 * Runs the null and existence checks, then the remote command; any non-zero return becomes a
	 * HaServiceSystemException with a generic message that does not carry the code.
	 */
	private void executeConatinerCommand(String containerName,
			ContainerCommand command) throws HaServiceNullParameterException,
			HaServiceContainerDoesNotExistException, HaServiceSystemException {
		checkParametersForNull(containerName);
		checkContainerName(containerName);
		int ret=0;
		
		ret = containerCommand(containerName, command);
		if (ret != 0){
			throw new HaServiceSystemException("Failed to execute remote container command, check log file for more detailes"); 
		}
		
	}
	
	/*
	 * private helper methods
	 */

	private Properties checkContainerName(String containerName) throws HaServiceContainerDoesNotExistException {
		// A null result from the DB means the container is unknown; the properties are returned so
		// callers can reuse them. The name itself is not null-checked here, so callers check it
		// first.
		Properties prop = _haServiceTracker.getDBService().dbGetContainerProperties(containerName);
		if (prop==null){
			throw new HaServiceContainerDoesNotExistException();
		}
		else{
			return prop;
		}
	}

	private Properties checkBundleName(String bundleName,String bundleVersion) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException {

		// validate that bundle name parameters are not null or empty String
		validateBundleNameParameters(bundleName,bundleVersion);
		
		// Same "name|version" form that getInternalName builds.
		bundleName=bundleName+"|"+bundleVersion;
		Properties prop = _haServiceTracker.getDBService().dbGetBundleProperties(bundleName);
		if (prop == null){
			throw new HaServiceBundleDoesNotExistException();
		}
		else {
			return prop;
		}
	}

	private void validateBundleNameParameters(String bundleName,String bundleVersion) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException {
		// Null takes priority: a null name with an empty version reports a null parameter.
		if (bundleName==null || bundleVersion == null ){
			throw new HaServiceNullParameterException();
		}
		  // An empty name or version is reported as a missing bundle, not as a bad parameter.
		  if( bundleName.equals("") || bundleVersion.equals("")){
			throw new HaServiceBundleDoesNotExistException();
		}
	}
	
	/**
	 * Throws if either argument is null.
	 */
	private void checkParametersForNull(Object param1, Object param2)throws HaServiceNullParameterException {
		if (param1 == null || param2 == null) {
			throw new HaServiceNullParameterException();
		}
	}
	
	private void checkParametersForNull(Object param)throws HaServiceNullParameterException {
		if (param == null) {
			throw new HaServiceNullParameterException();
		}
	}
	/**
	 * Returns the manage-containers service's result code; 0 is what executeConatinerCommand
	 * treats as success.
	 */
	private int containerCommand(String containerName, ContainerCommand commandType){
		int result=0;
		ManageContainersService manageContainersService = _haServiceTracker.getManageContainersService();
		// A missing service is reported as an unchecked RuntimeException, not a
		// HaServiceSystemException as in bundleCommand; the log record names "startBundle" as its
		// source method.
		if (manageContainersService == null) {
    		String errorMsg = "Service " +ManageContainersService.NAME + " Not Found";
    		if (LOGGER.isLoggable(Level.SEVERE)) {
    			LOGGER.logp(Level.SEVERE, CLASS_NAME, "startBundle", errorMsg);
    		}
    		throw new RuntimeException(errorMsg);
    	}
		// The switch has no default; with the two enum values covered, result always comes from
		// the service.
		switch (commandType){
		case START:
			// start container
			result=manageContainersService.startContainer(containerName);
			break;
		case STOP:
			// stop container
			result=manageContainersService.stopContainer(containerName);
			break;
		}
	    return result;	
	}
	
	private String getInternalName(String bundleName,String bundleVersion) {
		return bundleName+"|"+bundleVersion;
	}
	
	/**
	 * Returns the container's reply text; a missing transmitter service and any exception from
	 * executeCommand both become HaServiceSystemException, with the cause logged at SEVERE.
	 */
	private String bundleCommand(String containerName, String bundleName, String commandType) throws HaServiceSystemException {
		StreamTransmitterService transmitterService = _haServiceTracker.getStreamTransmitterService();
		String result;
		
		if(transmitterService == null){
		    	result = "Service " + StreamTransmitterService.NAME + " Not Found";
		    	if (LOGGER.isLoggable(Level.SEVERE)) {
		    		LOGGER.logp(Level.SEVERE, CLASS_NAME, "startBundle", result);
		    	}
		    	throw new HaServiceSystemException(result); 
		     }
		    // send the bundle command to the target container
			try{
			    // The internal bundle name already holds a '|', so the command has three fields,
			    // e.g. "STOP|myBundle|1.0".
			    String command = commandType+"|"+bundleName;
			     result = transmitterService.executeCommand(containerName, command);
			}
			catch (Exception e){
				result="StreamTransmitterService failed " + e.getMessage();
				if (LOGGER.isLoggable(Level.SEVERE)) {
		    		LOGGER.logp(Level.SEVERE, CLASS_NAME, "startBundle", result,e);
		    	} 
				throw new HaServiceSystemException(result); 
			}
		return result;
	}
	
	private Set<String[]> parseInternalBundleNames(ArrayList<String> bundles) {
		ArrayList<String[]> result = new ArrayList<String[]>();
		for (String bundle : bundles) {
			// The '|' goes inside a character class because a bare '|' in a regex means
			// alternation; "myBundle|1.0" splits into ["myBundle", "1.0"].
			String[] stringArray = bundle.split("[|]");
			result.add(stringArray);
		}
		// Arrays use identity equality, so this HashSet never merges equal pairs; it keeps one
		// entry per input string.
		return new HashSet<String[]>(result);
	}

	private void verifyContainerNonMutableParameters(
			ContainerProperties containerProperties)
			throws HaServiceIlligalPropertyException {
		// Any of these three keys in the request rejects the whole update, even when its value
		// matches the stored one.
		if (containerProperties.containsKey("com.ibm.lwi.ha.container.name") ||
				containerProperties.containsKey("com.ibm.lwi.ha.container.ip") ||
				containerProperties.containsKey("com.ibm.lwi.ha.container.port")){
			throw new HaServiceIlligalPropertyException("Container name/ip/port can not be modified via API, use configuration file to change any of these properties");
		}
	}

	@Override
	public void startSRLog(boolean local, String logFileName) throws HaServiceNullParameterException, HaServiceIllegalFileName { 
		checkParametersForNull(logFileName);
		try{
			_haServiceTracker.getClusterManagmentService().startSRLog(local, logFileName);
		}
		catch (IllegalSRLogFileName e){
			throw new HaServiceIllegalFileName(e.getMessage());
		}
		
	}
	@Override
	public void startSRLog(boolean local) {
		
			_haServiceTracker.getClusterManagmentService().startSRLog(local);
		
		
	}

	@Override
	public void stopSRLog(boolean local, String logFileName) throws HaServiceNullParameterException, HaServiceIllegalFileName { 
		checkParametersForNull(logFileName);
		try{
			_haServiceTracker.getClusterManagmentService().stopSRLog(local, logFileName);
		}
		catch (IllegalSRLogFileName e){
			throw new HaServiceIllegalFileName(e.getMessage());
		}
		
	}
	@Override
	public void stopSRLog(boolean local) { 

	}


}
