/*
 * Puts the DBService interface in front of a single low-level database object kept in static
 * fields. Every database method delegates to that object and sends any Throwable to
 * logErrorAndCloseContainer. On the first failure or timeout, that method sets the shared
 * lostConnectionToDBService flag, stops the timers and unregisters the service through Activator.
 * Most methods check the flag first and return a fixed value (null, 0, an empty list or a preset
 * error code) without calling the low-level object. The constructor must run before any other
 * method, because the methods read the static fields it assigns.
 */
package com.ibm.lwi.dbservice.internal;

import com.ibm.lwi.dbservice.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBServiceImpl implements DBService {

	final static Class<DBServiceImpl> CLASS = DBServiceImpl.class; 
	final static String CLASS_NAME = CLASS.getName(); 
	final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	/**
	 * Static, so all instances and the static failure handler use one low-level object; the
	 * constructor replaces it each time it runs.
	 */
	public static DBServiceLowLevelImpl _dbServiceLLImpl = null;
	/**
	 * Assigned only after the low-level object is built, so it stays unset if that construction
	 * throws.
	 */
	public static DBServiceImpl _dbServiceImpl = null;
	/**
	 * Becomes true once, inside logErrorAndCloseContainer; no shown code sets it back to false, so
	 * guarded methods short-circuit from then on.
	 */
	public static boolean lostConnectionToDBService = false;

	public static boolean startedOK = false;

	@Override 
	public boolean lostConnection(){
		return lostConnectionToDBService;
	}


	public DBServiceImpl() {
		final String method = "DBServiceImpl";
		try {
			// Any Throwable here, including an Error, goes through the same shutdown path as a
			// failed database call.
			_dbServiceLLImpl = new DBServiceLowLevelImpl();
			_dbServiceImpl = this;
		}
		catch (Throwable t){ 
			logErrorAndCloseContainer(t, method);
		}
	}	// Constructor

	//---------------------------------------------------------------------------------------------------
	public static void logErrorAndCloseContainer (Throwable t, String method){
		// The check makes shutdown run once: a second failure, even in another method, is neither
		// logged nor printed.
		if (!lostConnectionToDBService){
			if (LOGGER.isLoggable(Level.WARNING)){
				LOGGER.logp(Level.WARNING, CLASS_NAME, "logErrorAndCloseContainer", "\n\n****** Lost connection to the Data Base.");
				LOGGER.logp(Level.WARNING, CLASS_NAME, method, "\n" + "****** String result: " + t.getLocalizedMessage());
			}
			t.printStackTrace();
			
			// Setting the flag before the cancels means guarded methods already return early while
			// the timers and the registration are still being torn down.
			lostConnectionToDBService=true;     
			// Order here: active-instance timer, then the low-level method timeout timer, then
			// unregistering; the timeout overload below unregisters before cancelling the method
			// timer.
			ActiveInstanceTimer.cancel(false);		
			DBServiceLowLevelImpl.methodsTimeoutTimer.cancel();
			Activator.unregister();
		}
	}
	//-----------------------------------------------------------------------------------------------------	
	public static void logErrorAndCloseContainer (String method){
		// Timeout path called from TimeoutTask, so there is no Throwable and no stack trace to
		// print, only the warning naming the method.
		if (!lostConnectionToDBService){
			if (LOGGER.isLoggable(Level.WARNING)){
				LOGGER.logp(Level.WARNING, CLASS_NAME, "logErrorAndCloseContainer", "\n\n****** DBService method " + method + " timed out. Closing container.");
			}
			lostConnectionToDBService=true;     
			ActiveInstanceTimer.cancel(false);		
			Activator.unregister();
			DBServiceLowLevelImpl.methodsTimeoutTimer.cancel();
		}
	}
	//----------------------------------------------------------------------------------------
	@Override 
	public void close(){
		// Returns quietly once the connection is marked lost, so close never reaches the low-level
		// object after a shutdown.
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return;
		}	
		final String method="close";	
				
		try{
			_dbServiceLLImpl.close();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}
	}
	//----------------------------------------------------------------------------------------   
	@Override 
	public ArrayList<String> dbGetBundlesGroupIdList(int groupCounter)	{	    
		// A lost connection and a failure inside the call both produce null, so a null result does
		// not tell the caller which one happened.
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetBundlesGroupIdList";	
		ArrayList<String> result = null;		
		try{
			result = (_dbServiceLLImpl.getBundlesGroupIdList(groupCounter));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	
	//----------------------------------------------------------------------------------------   
	@Override 
	public ArrayList<String> dbGetBundlesIdList()	{	    
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetBundlesIdList";	
		ArrayList<String> result = null;		
		try{
			result = (_dbServiceLLImpl.getBundlesIdList());
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	
	//----------------------------------------------------------------------------------------    

	@Override
	public DBService.DbReturnCode dbAddBundle(String bundleName,  Properties bundleProps) {
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbAddBundle";	
		DbReturnCode result = null;		
		try{
			result = (_dbServiceLLImpl.addBundle(bundleName, bundleProps));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	//----------------------------------------------------------------------------------------  
	@Override 
	public DbReturnCode dbRemoveBundle(String bundleName) {
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbRemoveBundle";	
		DbReturnCode result = null;		
		try{
			result = (_dbServiceLLImpl.removeBundle(bundleName));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	//----------------------------------------------------------------------------------------    
	@Override 
	public Properties dbGetBundleProperties (String bundleName){ 
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetBundleProperties";	
		Properties props = null;		
		try{
			props = (_dbServiceLLImpl.getBundleProperties(bundleName));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return props;
	}
	//------------------------------------------------------------------------------------	
	@Override 
	public DbReturnCode dbSetBundleProperties (String bundleName, Properties propsToBeSet){ 
		// The PropertiesError code is returned only when the call throws; a lost connection
		// returns null instead.
		DbReturnCode result = new PropertiesError().rc;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbSetBundleProperties";	
		try{
			result = (_dbServiceLLImpl.setBundleProperties(bundleName, propsToBeSet));
		}
		catch (Throwable t){
			if(LOGGER.isLoggable(Level.WARNING)){
				// The failure handler runs only inside this WARNING-level check, unlike the other
				// methods, which call it unconditionally.
				logErrorAndCloseContainer(t, method);
			}
		}			    
		return result;
	}
	//------------------------------------------------------------------------------------	
	@Override
	public DbReturnCode dbAddContainer (String Name, Properties containerProps) { 
		DbReturnCode rc = null;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbAddContainer";	
		try{
			// The only difference from dbInternalAddContainer is this last argument: true here,
			// false there.
			rc = (_dbServiceLLImpl.addContainer(Name, containerProps,true));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}
		return rc;		
	} 
	//------------------------------------------------------------------------------------	
	public DbReturnCode dbInternalAddContainer (String Name, Properties containerProps) { 
		DbReturnCode rc = null;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		// Uses the public method's name, so log lines from this internal variant read as
		// dbAddContainer.
		final String method="dbAddContainer";	
		try{
			rc = (_dbServiceLLImpl.addContainer(Name, containerProps,false));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}
		return rc;		
	} 
	 //-----------------------------------------------------------------------------------------------------------   
	@Override 
	public DbReturnCode dbUpdateContainer (String containerName, Properties propsToBeSet){ 
		// Starts with CONTAINER_IS_NOT_DEFINED_IN_DB, which is returned both on a lost connection
		// and when the call throws; e.g. after a shutdown, callers get this code rather than null.
		DbReturnCode rc = new PropertiesError().rc;
		rc.setErrorId(DbReturnCodeKey.CONTAINER_IS_NOT_DEFINED_IN_DB);

		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return rc;
		}	
		final String method="dbUpdateContainer";	
		try{
			rc = _dbServiceLLImpl.updateContainer(containerName, propsToBeSet, true);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return rc;
	}		 
	 //-----------------------------------------------------------------------------------------------------------   
	public DbReturnCode dbInternalUpdateContainer (String containerName, Properties propsToBeSet){ 
		DbReturnCode rc = new PropertiesError().rc;		
		rc.setErrorId(DbReturnCodeKey.CONTAINER_IS_NOT_DEFINED_IN_DB);

		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return rc;
		}	
		final String method="dbUpdateContainer";	
		try{
			// Passes false where dbUpdateContainer passes true; everything else matches the public
			// method.
			rc = _dbServiceLLImpl.updateContainer(containerName, propsToBeSet, false);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return rc;
	}

	 
	//----------------------------------------------------------------------------------------    
	@Override 
	public DbReturnCode dbRemoveContainer (String Name){ 
		DbReturnCode rc = new PropertiesError().rc;
		// As in dbUpdateContainer, the preset "not defined" code covers both the lost-connection
		// and the exception cases.
		rc.setErrorId(DbReturnCodeKey.CONTAINER_IS_NOT_DEFINED_IN_DB);

		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return rc;
		}	
		final String method="dbRemoveContainer";	
		
		try{
			rc = _dbServiceLLImpl.removeContainer(Name);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}

		return rc;
	}
	//----------------------------------------------------------------------------------------
	@Override 
	public ArrayList<String[]> dbGetBootstrapSet(){
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetBootstrapSet";	
		ArrayList<String[]> result = null;		
		try{
			result = (_dbServiceLLImpl.getBootstrapSet());
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	//----------------------------------------------------------------------------------------    
	@Override 	
	public DbReturnCode dbClearDbTables(){
		DbReturnCode rc = new PropertiesError().rc;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		// Logs under the name dbClearDB, not the method's own name.
		final String method="dbClearDB";		
		try{
			rc = _dbServiceLLImpl.clearDbTables();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return rc;
	}
	//---------------------------------------------------------------------------------------------------	
	@Override 
	public DbReturnCode dbClearAllApplications(){
		// The fresh PropertiesError code reaches the caller only if clearAllApplications throws; a
		// lost connection gives null.
		DbReturnCode rc = new PropertiesError().rc;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbClearAllApplications";		
		try{
			rc = _dbServiceLLImpl.clearAllApplications();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return rc;
	}
	//----------------------------------------------------------------------------------------
	@Override 
	public DbReturnCode dbDeleteActiveInstance(String bundleName, String containerName){
		DbReturnCode rc = new PropertiesError().rc;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbDeleteActiveInstance";		
		try{
			rc = _dbServiceLLImpl.deleteActiveInstance(bundleName, containerName);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return rc;
	}
	//----------------------------------------------------------------------------------------
	@Override 	
	public long dbReplaceActiveInstance(String bundleName, String newContainerName){
		// 0 is the result both on a lost connection and when replaceActiveInstance throws.
		long result = 0;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return 0;
		}	
		final String method="dbReplaceActiveInstance";		
		
		try{
			result = _dbServiceLLImpl.replaceActiveInstance(bundleName, newContainerName);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	//----------------------------------------------------------------------------------------
	@Override 
	public  boolean dbConsistentBsSet(){
		// Has no lost-connection check, so it always calls the low-level object and yields false
		// only if that call throws.
		boolean result = false;
		final String method="dbConsistentBsSet";		
		try{
			result = _dbServiceLLImpl.consistentBsSet();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;		
	}
	//----------------------------------------------------------------------------------------	
	@Override 
	public Properties dbGetContainerProperties(String containerName){
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetContainerProperties";	
		Properties props = null;		
		try{
			props = (_dbServiceLLImpl.getContainerProperties(containerName));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return props;
	}
	//----------------------------------------------------------------------------------------	
	@Override 
	public String dbGetContainerIpAddress(String containerName){
		String ipAddress = null;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetContainerIpAddress";	
		try{	
			ipAddress = _dbServiceLLImpl.getContainerIpAddress(containerName);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return ipAddress;
	}
	//----------------------------------------------------------------------------------------	
	@Override 
	public HashMap<String,Properties> dbgetBsProperties (){
		// Returns the low-level map as is, or null on a lost connection or failure.
		HashMap<String, Properties> map = null;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbgetBsProperties";	
		try{	
			map = _dbServiceLLImpl.getBsProperties();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return map;		
	}
	//----------------------------------------------------------------------------------------	
	@Override 
	public Properties dbgetClusterProperties(){
		Properties props = null;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbgetClusterProperties";	
		try{	
			props = _dbServiceLLImpl.getClusterProperties();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}	
		return props;
	}    
	//----------------------------------------------------------------------------------------   
	@Override 
	public DbReturnCode dbSetClusterProperties (Properties propsToBeSet){ 

		// A lost connection returns null, while a thrown exception returns this preset code.
		DbReturnCode rc = new PropertiesError().rc;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbSetClusterProperties";	
		try{
			rc = _dbServiceLLImpl.setClusterProperties(propsToBeSet);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return rc;
	}	     
	//----------------------------------------------------------------------------------------	
	@Override 
	public ArrayList<String> dbGetClusterNames (){
		ArrayList<String> clusterNames = null;
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return null;
		}	
		final String method="dbGetClusterNames";	
		try{
			clusterNames = _dbServiceLLImpl.getClusterNames();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}	
		return clusterNames;
	}
	//----------------------------------------------------------------------------------------   
	@Override 
	public boolean dbIsOpen()	{

		// Also has no lost-connection check, so it keeps querying the low-level object after a
		// shutdown; false means closed or failed.
		boolean result = false;
		final String method="dbIsOpen";		
		try{
			result = (_dbServiceLLImpl.isOpen());
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}			    
		return result;
	}
	//----------------------------------------------------------------------------------------	
	@Override 
	public void dbDumpDataBase(){
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return;
		}	
		final String method="dbDumpDataBase";			
		try{	
			_dbServiceLLImpl.dumpDataBase();
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}	
	}
	//----------------------------------------------------------------------------------------   
	@Override 
	public void dbResetActiveContainerTimer(String containerName) {
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return;
		}	
		final String method="dbResetActiveContainerTimer";		
		try{	
			_dbServiceLLImpl.resetActiveContainerTimer(containerName);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}					
	}
	//----------------------------------------------------------------------------------------     
	@Override 
	public void dbResetActiveBundleInfo(String bundleName, String containerName, boolean stopTimer){   	    
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return;
		}	
		final String method="dbResetActiveBundleInfo";		
		try{	
			_dbServiceLLImpl.resetActiveBundleInfo(bundleName, containerName, stopTimer);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}	
	}
	//----------------------------------------------------------------------------------------   
	@Override 
	public ArrayList<String> dbGetBundlesChangedIdList(int bundleCounter)	{	 
		// Returns an empty list on a lost connection but null when the call throws, so callers
		// must handle both.
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return new ArrayList<String>();
		}	
		final String method="dbGetBundlesChangedIdList";		
		try{
			return (_dbServiceLLImpl.getBundlesChangedIdList(bundleCounter));
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
			return null;
		}	
		
	}
	//----------------------------------------------------------------------------------------
	public int dbGetBundlesGroupCount() {
		// Has neither a flag check nor a catch, so any exception from the low-level call reaches
		// the caller and does not trigger shutdown.
		return _dbServiceLLImpl.getBundlesGroupCount();
	}
	//----------------------------------------------------------------------------------------   
	@Override 
	public void dbSetChangedFlag(String[] bundleNames)	{
		if (DBServiceImpl._dbServiceImpl.lostConnection()){
			return;
		}
		final String method="dbSetChangedFlag";			
		try{
			_dbServiceLLImpl.setChangedFlag(bundleNames);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}					
	}	
	//----------------------------------------------------------------------------------------   
	@Override	  
	public void dbResetContainerBundlesChangeFlag(String containerName){	    
		// Has no lost-connection check; a failure still goes to the shutdown handler, which does
		// nothing if shutdown has already run.
		final String method="dbResetContainerBundlesChangeFlag";
		
		try{
			_dbServiceLLImpl.resetContainerBundlesChangeFlag(containerName);
		}
		catch (Throwable t){
			logErrorAndCloseContainer(t, method);
		}	  
	}	


}	// class DBServiceImpl
