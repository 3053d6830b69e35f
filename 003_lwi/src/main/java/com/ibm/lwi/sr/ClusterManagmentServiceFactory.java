/*
 * OSGi service factory that hands one shared cluster management implementation to requesting
 * bundles, but only to bundles whose symbolic name is a key in the internal-bundles map; any other
 * bundle gets a RuntimeException.
 */
package com.ibm.lwi.sr;

import com.ibm.lwi.dbservice.HaInternalBundles;
import com.ibm.lwi.hacoreservicesimpl.ClusterManagementServiceImpl;

import java.util.HashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

public class ClusterManagmentServiceFactory implements ServiceFactory {
	private final ClusterManagementServiceImpl _clusterManagementServiceImpl;
	private HashMap<String, String> internalBundles = null;

	class InternalBundles extends HaInternalBundles {
	}

	public ClusterManagmentServiceFactory(
			ClusterManagementServiceImpl clusterManagementServiceImpl) {
		this._clusterManagementServiceImpl = clusterManagementServiceImpl;
		// The map is fetched once, at construction, and is the only source getService consults.
		internalBundles = new InternalBundles().getInternalBundles();
	}

    public Object getService(Bundle bundle, ServiceRegistration registration) {
    	// Only the map's keys are checked; its values are never read.
    	if(this.internalBundles.containsKey(bundle.getSymbolicName())){
    		return _clusterManagementServiceImpl;
    	}else{
    			throw new RuntimeException("UnAuthorized access; this service is for internal use only!"); 
    		}
    	}

	/**
	 * Nothing is released, because every caller receives the same shared instance rather than a
	 * per-bundle one.
	 */
	public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {
	}
}
