/*
 * Declares the entry point that creates, deletes and looks up Cluster objects by name and reports
 * a version string. Named lookup, creation and deletion can fail with existence errors or
 * HaServiceUnImplementedException, while the no-argument getCluster declares no checked
 * exceptions.
 */
package com.ibm.lwi.ha.haservice;

import com.ibm.lwi.ha.haservice.config.ClusterProperties;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceClusterDoesNotExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceClusterExistException;
import com.ibm.lwi.ha.haservice.exceptions.HaServiceUnImplementedException;

public interface HaService {
     
    public static final String NAME = HaService.class.getName();
    public String getVersion();
    public  Cluster createCluster(String clusterName,ClusterProperties props) throws HaServiceClusterExistException,HaServiceUnImplementedException;
    public void  deleteCluster(String clusterName) throws HaServiceClusterDoesNotExistException,HaServiceUnImplementedException;
    public  Cluster getCluster(String clusterName) throws HaServiceClusterDoesNotExistException,HaServiceUnImplementedException;
    public  Cluster getCluster();

}
