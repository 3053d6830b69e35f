package com.ibm.lwi.haregistrycacheservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * The HA registry cache: this container's view of the cluster. It holds the containers of the view
 * (the local one included) with their properties (ContainerName, WebHost, WebPort "[p1,..,pn]",
 * WebSecurePort) and the HA applications running on each, with their properties (RuntimeState
 * "active" | "passive", RuntimePolicy). The HA core feeds it from the membership events and the
 * registered HA applications; the router, planner and HA services read it. Getters return copies.
 */
public interface HaRegistryCacheService {

	/**
	 * The name the service is registered under.
	 */
	public static final String NAME = HaRegistryCacheService.class.getName();

	/** Prints the view on the console from now on if com.ibm.lwi.ha.console.printout is "true" */
	public void setConsolePrintout();

	/**
	 * Sent as the first entry of the published attribute set.
	 */
	public void setVersion(String version);

	public String getVersion();

	public void addCacheListener(HaRegistryCacheEventListener listener);

	public void open();

	public void close();

	/**
	 * Returns true until open is called.
	 */
	public boolean registryClosed();

	/** Adds a container of the view; the local one with its own address and web ports */
	public void addContainer(String containerName, boolean local, String address, String port);

	/** Removes a container that left the view; its active instances are given up */
	public void removeContainer(String containerName, String[] attributeSet);

	/** Takes in the attribute set another container published (its first entry dropped) */
	public void updateCache(String containerName, String[] attributeSet);

	public void printView();

	public void dumpHaRegistry();

	/**
	 * Returns the configured name until the local container is added.
	 */
	public String getLocalContainerName();

	public Set<String> getContainerIdList();

	/**
	 * Counts the local container too.
	 */
	public int currentClusterSize();

	public ArrayList<String> getAllRunningBundles();

	/**
	 * The number of containers that run the application.
	 */
	public int bundleInstancesCount(String applicationName);

	public Set<String> getBundleContainers(String applicationName);

	/** The containers holding the active instance of the application, or null if no container runs it */
	public ArrayList<String> findActive(String applicationName);

	/**
	 * Marks only that container's instance active; other instances keep their state.
	 */
	public void setActive(String applicationName, String containerName);

	/**
	 * The properties are copied, so later changes by the caller are not seen.
	 */
	public void addApplication(String containerName, String applicationName, Properties properties);

	/** Removes the application from the local container */
	public void removeApplication(String applicationName);

	/** Container name to {WebHost, WebPort, WebSecurePort} of every container, each of which serves /Router */
	public HashMap<String, String[]> getRoutersList();

	public ArrayList<String> getActiveBundlesOnContainer(String containerName);

	public Set<String> getContainerBundlesIdList(String containerName);

	public Properties getBundleProperties(String containerName, String applicationName);

	/**
	 * Returns null for an unknown container.
	 */
	public Properties getContainerProperties(String containerName);
}
