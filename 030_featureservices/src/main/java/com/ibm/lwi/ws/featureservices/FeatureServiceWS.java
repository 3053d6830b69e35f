/*
 * Declares the remote web-service contract for managing features: installing, updating, enabling,
 * disabling and uninstalling them, rolling back configurations, listing features and
 * configurations, and setting which cache sites to use. Most operations return a long, and the
 * later group repeats the earlier ones with an extra configMnemonic argument.
 */
package com.ibm.lwi.ws.featureservices;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.rpc.JAXRPCException;

/**
 * Extending Remote and declaring RemoteException on every method is what JAX-RPC requires of a
 * service endpoint interface; JAXRPCException is unchecked, so declaring it documents the failure
 * rather than forcing callers to catch it.
 */
public interface FeatureServiceWS extends Remote {
    long installAll(String site, String version) throws RemoteException, JAXRPCException;

    long install(String site, String version, String feature, String outputDirectory) throws RemoteException, JAXRPCException;

    long uninstall(String feature, String outputDirectory) throws RemoteException, JAXRPCException;

    long updateAll(String version) throws RemoteException, JAXRPCException;

    long update(String feature, String version, String outputDirectory) throws RemoteException, JAXRPCException;

    long disable(String feature, String outputDirectory) throws RemoteException, JAXRPCException;
    
    long enable(String feature, String outputDirectory) throws RemoteException, JAXRPCException;

    /**
     * Takes no site argument, unlike getFeaturesListFromSite below.
     */
    String[] getFeaturesList() throws RemoteException, JAXRPCException;

    String[] getFeaturesListFromSite(String site) throws RemoteException, JAXRPCException;

    /**
     * Each WithConfigId method keeps the parameter order of its plain counterpart and appends
     * configMnemonic last.
     */
    long installAllWithConfigId(String site, String version, String configMnemonic) throws RemoteException, JAXRPCException;

    long installWithConfigId(String site, String version, String feature, String outputDirectory,
            String configMnemonic) throws RemoteException, JAXRPCException;

    long updateAllWithConfigId(String version, String configMnemonic) throws RemoteException, JAXRPCException;

    long updateWithConfigId(String feature, String version, String outputDirectory, String configMnemonic)
            throws RemoteException, JAXRPCException;

    long disableWithConfigId(String feature, String outputDirectory, String configMnemonic)
            throws RemoteException, JAXRPCException;
    
    long enableWithConfigId(String feature, String outputDirectory, String configMnemonic) 
    		throws RemoteException, JAXRPCException;

    /**
     * Rollback methods take only a configMnemonic, with no feature or directory.
     */
    long rollback(String configMnemonic) throws RemoteException, JAXRPCException;

    long rollbackAndShutdown(String configMnemonic) throws RemoteException, JAXRPCException;

    String[] listConfig(String discussionMnemonic) throws RemoteException, JAXRPCException;

    String[] listConfigAll() throws RemoteException, JAXRPCException;

    /**
     * Both cache-site methods take an array of sites and return nothing.
     */
    void removeCacheSites(String[] sites) throws RemoteException, JAXRPCException;

    void useCacheSites(String[] sites) throws RemoteException, JAXRPCException;

    String getOutputMsg() throws RemoteException, JAXRPCException;

    String getErrorMsg() throws RemoteException, JAXRPCException;

}
