/*
 * Implements the public HA service API around one default cluster, built the first time
 * getCluster() with no arguments is called. The tracker passed to the constructor is kept only so
 * that it can be handed to that cluster when the cluster is created.
 */
package com.ibm.lwi.ha.haservice.impl;

import com.ibm.lwi.ha.haservice.Cluster;
import com.ibm.lwi.ha.haservice.HaService;
import com.ibm.lwi.ha.haservice.config.ClusterProperties;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceClusterDoesNotExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceClusterExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceUnImplementedException;

public class HaServiceImpl implements HaService { 
    
	/**
	 * Returned by getVersion, which the activator prints in its start and stop messages.
	 */
	private final String _version = "0.5"; 
 
    private TrackerForInternalHaServices _serviceTracker = null;
    /**
     * Stays null until the no-argument getCluster creates it. After that it is never replaced.
     */
    ClusterImpl _defaultCluster = null;
        
    public HaServiceImpl(TrackerForInternalHaServices serviceTrackerForHAService) {
        _serviceTracker = serviceTrackerForHAService; 
    }

    public String getVersion() {
    	return _version;
    }


	public Cluster createCluster(String clusterName, ClusterProperties clusterProperties)
			throws HaServiceClusterExistException,
			HaServiceUnImplementedException {
		throw new HaServiceUnImplementedException();
	}


	public void deleteCluster(String clusterName)
			throws HaServiceClusterDoesNotExistException,
			HaServiceUnImplementedException {
		throw new HaServiceUnImplementedException();
	}


	public Cluster getCluster(String clusterName) throws HaServiceClusterDoesNotExistException, HaServiceUnImplementedException {
		throw new HaServiceUnImplementedException();
	}


	/**
	 * Synchronized so that two threads making the first call together build only one ClusterImpl.
	 * Every call after that returns the same instance.
	 */
	public synchronized ClusterImpl getCluster() {
		if (_defaultCluster == null) {
			_defaultCluster = new ClusterImpl(_serviceTracker);
		}
		
		return _defaultCluster;
	}
}
