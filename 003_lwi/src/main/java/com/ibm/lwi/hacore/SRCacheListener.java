/*
 * Turns registry cache events into actions on the SR system, the HA bundle handler or the database
 * service. The first event fills the shared static service references. Each event is then
 * dispatched by type: new state is pushed as the SR attribute set, and active removal tries each
 * listed entry as active. Reset-active and bundle state changes go to the database.
 */
package com.ibm.lwi.hacore;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservicesimpl.HaBundlesInterfaceHandler;
import com.ibm.lwi.hapolicywatchdog.HAPolicyWatchDog;
import com.ibm.lwi.haregistrycacheservice.EventInfo;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheEventListener;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.Activator;
import com.ibm.lwi.sr.SrInitializer;
import com.ibm.sr.SR;
import com.ibm.sr.exceptions.IllegalParameterException;

import java.util.logging.Logger;

public class SRCacheListener implements HaRegistryCacheEventListener {

	static final Class<SRCacheListener> CLASS = SRCacheListener.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
		
	public static SR _sr = null;
	public static HAPolicyWatchDog _policyWatchDog = null;
	public static HaRegistryCacheService _haRegistryCacheService = null;
	public static DBService _dbService = null;

	public void newCacheEvent(EventInfo event) {
		
		// The lookup runs only while _sr is null, so if getSR returns null the lookup is tried
		// again on every event.
		if (_sr == null){
			setServices();
		}
		switch(event.eventType) {
		
		case NEW_STATE:
			propagate(event.newMetaData);
			
			break;
		
		case ACTIVE_REMOVED:
			
			for (int i = 0 ; i < event.newMetaData.length ; i++){
				HaBundlesInterfaceHandler.tryToSetActive(event.newMetaData[i]);
			}
			
			break;
		
		case RESET_ACTIVE:
			
			// Only the exact string "true" in the third entry sets stop; the first two entries are
			// passed through unchanged.
			boolean stop = (event.newMetaData[2].equals("true") );
			_dbService.dbResetActiveBundleInfo(event.newMetaData[0], event.newMetaData[1], stop);
			
			break;
		case BUNDLE_STATE_CHANGE:
			_dbService.dbSetChangedFlag(event.newMetaData);
			break;
		}
	}

	private void propagate(String[] metaData) {

		if (metaData == null) {
			return;
		}
		
		// set meta-data
		try {
			// A rejected attribute set is printed and not rethrown, so event handling goes on.
			_sr.setAttributeSet(metaData);
		} catch (IllegalParameterException e) {
			e.printStackTrace();
		}
	}
	
	private void setServices(){
		
			if (_sr == null){
				_sr = SrInitializer.getSR();
			}
			
			if (_policyWatchDog == null){
				_policyWatchDog = Activator.getPolicyWatchDog();
			}
			
			if (_haRegistryCacheService == null){
				_haRegistryCacheService = Activator.getHaRegistryCacheService();
			}
			
			if (_dbService == null){
				_dbService = Activator.getDBService();
			}
	}
}
