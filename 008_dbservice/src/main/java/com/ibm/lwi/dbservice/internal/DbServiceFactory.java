/*
 * Serves the single DBServiceImpl as an OSGi ServiceFactory, but only to bundles whose symbolic
 * name is a key in the map from HaInternalBundles. Any other bundle asking for the service gets a
 * RuntimeException instead. The map is read once, in the constructor.
 */
package com.ibm.lwi.dbservice.internal;

import com.ibm.lwi.dbservice.HaInternalBundles;

import java.util.HashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

public class DbServiceFactory implements ServiceFactory {
	private final DBServiceImpl _dbService;
	private HashMap<String,String> internalBundles = null;
	
	/**
	 * Empty subclass used only in the constructor to get the internal bundle map.
	 */
	class InternalBundles extends HaInternalBundles{		
		public InternalBundles (){
		}		
	}	

	public DbServiceFactory(DBServiceImpl dbService) {
		_dbService = dbService;
		internalBundles = (new InternalBundles()).getInternalBundles();
	}	
	// *******************************************************************************	
	public Object getService (Bundle bundle, ServiceRegistration registration) {

		// Exact key match on the symbolic name; the map's values are not read.
		if (internalBundles.containsKey(bundle.getSymbolicName())){			
			return _dbService;
		}
		else{
			throw new RuntimeException("UnAuthorized access; this service is for internal use only!");
		}
	}
	// *******************************************************************************	
	public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {
		// Nothing to release; all internal bundles share the same service instance
	}

}
