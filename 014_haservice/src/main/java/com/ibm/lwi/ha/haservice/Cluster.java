/*
 * Declares the operations for managing one cluster: its containers, the bundles installed in them,
 * the cluster, container and bundle property sets, SR logging and a policy watchdog. Containers
 * are addressed by name, and per-bundle calls take both a container name and a bundle name.
 * Failures surface as the checked exceptions of the exceptions package, one class per condition,
 * which callers must catch or declare. The interface keeps no state itself, so what each call
 * changes and any call order it needs are set by the implementing class.
 */
package com.ibm.lwi.ha.haservice;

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

import java.util.HashMap;
import java.util.Set;

public interface Cluster {
    /**
     * The no-argument SR log overloads declare no checked exceptions, while the overloads that
     * also take an ip string can fail with a null-parameter or illegal-file-name error.
     */
    public void startSRLog(boolean negativebit);
    public void stopSRLog(boolean negativebit);
    public void startSRLog(boolean negativebit,String ip) throws HaServiceNullParameterException, HaServiceIllegalFileName;
    public void stopSRLog(boolean negativebit,String ip) throws HaServiceNullParameterException, HaServiceIllegalFileName;
    public HashMap<String,String[]> getRoutersList();
    public void wakeUpPolicyWatchDog();
    public void dumpClusterData(); 
    /**
     * Takes a timeout and, like stopCluster, declares HaServiceContainersRunningException, so
     * callers must handle the case where containers are still running.
     */
    public void clearAndStopCluster(long timeout) throws HaServiceContainersRunningException;
    public ClusterProperties getClusterProperties();
    /**
     * A rejected property set is signaled by HaServiceIlligalPropertyException, whose only
     * constructor takes a message text.
     */
    public void setClusterProperties(ClusterProperties props) throws HaServiceNullParameterException, HaServiceIlligalPropertyException;
    public void stopCluster(long timeout) throws HaServiceContainersRunningException;
    /**
     * Starting and stopping a container can also fail with HaServiceSystemException, unlike the
     * other container calls here.
     */
    public void startContainer(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException, HaServiceSystemException;
    public void stopContainer(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException, HaServiceSystemException;
    /**
     * This is the only call declaring the IP-specification and address-and-port-in-use exceptions,
     * alongside the name-exists, null and illegal-property cases.
     */
    public void addContainer(String containerName,ContainerProperties props) throws HaServiceContainerExistException, HaServiceIPSpecificationException, HaServiceNullParameterException, HaServiceAddressAndPortInUse, HaServiceIlligalPropertyException;
    public void removeContainer(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException;
    public void setContainerProperties(String containerName,ContainerProperties props) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException, HaServiceIlligalPropertyException;
    public ContainerProperties getContainerProperties(String containerName) throws HaServiceContainerDoesNotExistException, HaServiceNullParameterException;
    public Set<String> getContainerNames();
    public Set<String> getRunningContainerNames();
    /**
     * Takes a bundle path, while removeBundle and the later bundle calls identify the bundle by
     * name instead.
     */
    public void addBundle(String containerName,String bundlePath,BundleProperties pros) throws HaServiceBundleExistException, HaServiceNullParameterException, HaServiceIlligalPropertyException;
    public void removeBundle(String containerName,String bundleName) throws HaServiceBundleDoesNotExistException,HaServiceNullParameterException;
    // String[0] : container name.
    // String[1] : bundle name.
    public Set<String[]> getBundleNames();
    // String[0] : container name.
    // String[1] : bundle name.
    public Set<String[]> getRunningBundleNames(String containerName) throws HaServiceContainerDoesNotExistException,HaServiceNullParameterException;
    // String[0] : container name.
    // String[1] : bundle name.
    public Set<String[]> getRunningActiveBundleNames(String containerName) throws HaServiceContainerDoesNotExistException,HaServiceNullParameterException;
    public void setBundleProperties(String containerName, String bundleName, BundleProperties pros) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException, HaServiceIlligalPropertyException;
    public BundleProperties getBundleProperties(String containerName, String bundleName) throws HaServiceBundleDoesNotExistException, HaServiceNullParameterException ;
    /**
     * Takes separate source and target container names; beyond missing names it can fail when the
     * bundle is not installed on the target or is already running.
     */
    public void startBundle(String sourceContainerName,String targetContainerName, String bundleName) throws HaServiceBundleDoesNotExistException, HaServiceContainerDoesNotExistException, HaServiceBundleIsNotInstalledOnTargetContainerException, HaServiceBundleAlreadyRunning, HaServiceNullParameterException, HaServiceSystemException ;
    /**
     * Mirrors startBundle, with HaServiceBundleAlreadyStoppedException in place of the
     * already-running case.
     */
    public void stopBundle(String sourceContainerName,String targetContainerName, String bundleName) throws HaServiceBundleDoesNotExistException, HaServiceContainerDoesNotExistException, HaServiceBundleIsNotInstalledOnTargetContainerException, HaServiceBundleAlreadyStoppedException, HaServiceNullParameterException, HaServiceSystemException ;
}
