package com.ibm.lwi.hacoreservices;

import com.ibm.sr.exceptions.SRException;

/**
 * Cluster-wide commands; calls that take timeToWait wait at most that many milliseconds for other
 * containers to stop.
 */
public interface ClusterManagementService {
	
	/**
	 * location of the Bundle implementing this interface; this must be this exact string
	 */
	public static final String NAME = ClusterManagementService.class.getName();
	
	/**
	 * used in order to wake up the HaPolicy Watch Dog out of a sleep
	 */
	public void wakeupPWD();

	/**
	 * used in order to shut down all the servers of the cluster.
	 */
	public void shutDownCluster(long timeToWait) throws NotAllContainersStopped;

	/**
	 * used in order to clear the Data Base tables of all the container Id's
	 */
	public void clearDataBase(long timeToWait) throws NotAllContainersStopped;

	/**
	 * This is a method in order to send DebugService messages to all the
	 * containers of the cluster or to the local one only. These messages
	 * will then enable the Debug information, written by the Stream Ring
	 * services (SR Libraries), into a default file.
	 */
	public void startSRLog(boolean local);

	/**
	 * This is a method in order to send DebugService messages to all the
	 * containers of the cluster or to the local one only. These messages
	 * will then disable the Debug information, written by the Stream Ring
	 * services (SR Libraries), into the default file.
	 */
	public void stopSRLog(boolean local);

	/**
	 * This is a method in order to send DebugService messages to all the
	 * containers of the cluster or to the local one only. These messages
	 * will then enable the Debug information, written by the Stream Ring
	 * services (SR Libraries), into a user specified file.
	 * The file name must be within the common area directory.
	 */
	public void startSRLog(boolean local, String fileName)
			throws IllegalSRLogFileName;

	/**
	 * This is a method in order to send DebugService messages to all the
	 * containers of the cluster or to the local one only. These messages
	 * will then disable the Debug information, written by the Stream Ring
	 * services (SR Libraries), into a user specified file.
	 * The file name must be within the common area directory.
	 */
	public void stopSRLog(boolean local, String fileName)
			throws IllegalSRLogFileName;
	
	/**
	 * This method must be called in order to close the commands publisher
	 * before closing the Management Service.
	 */
	public void closeCommandsPublisher() throws SRException;
	
}
