/*
 * Starts and stops remote containers by running each container's configured start or stop script
 * over SSH. The public entry points all go through manageContainer, which reads the container's
 * properties and IP address from the DBService held by Activator, checks the directory, and picks
 * the script key from the command. It then hands the built script path to one of the two script
 * runners. Every failure before the SSH call returns -1; otherwise the SSH executor's result is
 * returned as it stands, and a non-zero value is logged.
 */
package com.ibm.lwi.remotemessage.internal;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.remotemessageservice.ManageContainersService;
import com.ibm.lwi.remotemessageservice.SSHExecuter;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManageContainersImpl implements ManageContainersService
{

	final static Class<ManageContainersImpl>	CLASS		= ManageContainersImpl.class;
	final static String							CLASS_NAME	= CLASS.getName();
	final static Logger							LOGGER		= Logger.getLogger(CLASS
																.getPackage()
																.getName());
	/**
	 * Shared by all instances: once the missing-directory error has been logged it is not logged
	 * again for any container, though -1 is still returned each time.
	 */
	private static boolean stopPrintMissingContainerDir = false;

	public ManageContainersImpl()
	{
	}

	public int startContainer(String containerName)
	{
		
		return manageContainer(containerName, "start");
	}

	public int stopContainer(String containerName)
	{
		
		return manageContainer(containerName, "stop");
	}

	/**
	 * Returns -1 when no DBService is available, when the database lookup throws, when the
	 * properties are null, or when the container directory is absent or empty. Any command other
	 * than "stop" takes the start path.
	 */
	public int manageContainer(String containerName, String command)
	{
		
		final String method = "manageContainer";
		
		String ipaddress = null;
		
		// get ssh details
		DBService dbService = Activator.getDBService();
		
		// Activator.getDBService returns null until its tracker has added a DBService, and again
		// after that service is removed.
		if (dbService == null) 
		{
			if (LOGGER
					.isLoggable(Level.SEVERE)) 
			{
				LOGGER
						.logp(Level.SEVERE,
								CLASS_NAME,
								method,
								"DBService not found");
			}
			return -1;
			}
		
		Properties containerProperties = null;
		try
		{
			containerProperties = dbService.dbGetContainerProperties(containerName);
			
			ipaddress = dbService.dbGetContainerIpAddress(containerName);
		} catch (Exception e)
		{
			if (LOGGER
					.isLoggable(Level.SEVERE)) 
			{
				LOGGER
						.logp(Level.SEVERE,
								CLASS_NAME,
								method,
								"DBService throws exception ", e);
			}
			return -1;
		}
		
		if (containerProperties == null) {
			if (LOGGER
					.isLoggable(Level.SEVERE)) {
				LOGGER
						.logp(Level.SEVERE,
								CLASS_NAME,
								method,
								"DBService closed");
			}
				return -1;
			}
		
		// A missing user name is only logged at INFO; the call still goes ahead and passes the
		// null or empty value to the SSH executor.
		String username = (String) containerProperties
				.getProperty("com.ibm.lwi.ha.container.user.name");
		
		if (username == null || username.length() == 0) {
			if (LOGGER
					.isLoggable(Level.INFO)) {
				LOGGER
						.logp(Level.INFO,
								CLASS_NAME,
								method,
								"Username is missing from properties");
			}
		}
		
		String containerDir = containerProperties
				.getProperty("com.ibm.lwi.ha.container.dir");
		
		// Returning here also guarantees a non-empty directory, which the charAt calls in both
		// script runners rely on.
		if (containerDir == null || containerDir.length() == 0) {
			if (LOGGER
					.isLoggable(Level.SEVERE) && stopPrintMissingContainerDir == false) {
				LOGGER
						.logp(Level.SEVERE,
								CLASS_NAME,
								method,
								"Container Dir is missing from properties of container: "
										+ containerName);
				stopPrintMissingContainerDir = true;
			}
			return -1;
		}
		
		// Defaults to empty, so the script name is then used with no extension appended.
		String extension = containerProperties
				.getProperty("com.ibm.lwi.ha.container.script.extension", "");
		
		String scriptName = null;
		
		int result;
		if (command.equals("stop"))
			{
			scriptName = containerProperties
					.getProperty("com.ibm.lwi.ha.container.stop.script");
			result = stopContainer(ipaddress, containerDir, username, scriptName, extension,
					containerName);
			} else
			{
			scriptName = containerProperties
					.getProperty("com.ibm.lwi.ha.container.start.script");
			result = startContainer(ipaddress, containerDir, username, scriptName, extension,
					containerName);
			}
		
		if (result != 0 && LOGGER.isLoggable(Level.SEVERE))
			{
			LOGGER.logp(Level.SEVERE,
					CLASS_NAME,
					method,
						"command execution failed, exit code:  "
								+ result);
			}
		
		return result;
	}

	/**
	 * Builds the script path from the directory, the script name and the optional extension, for
	 * example dir "/opt/c", script "start" and extension "sh" give "/opt/c/start.sh". It runs that
	 * path with the flag set to true and returns the executor's result unchanged.
	 */
	public int startContainer(String ipaddress, String containerDir, String username,
			String scriptName, String extension, String containerName)
	{
		int result = 0;

		String fullCommand = scriptName;
		if (extension.length() > 0)
		{
			fullCommand += "." + extension;
		}
		
		// Variable for starting the container
		boolean top = true;

		// The separator is added only when it is absent, so "/opt/c" and "/opt/c/" both become
		// "/opt/c/".
		if (containerDir.charAt(containerDir.length() - 1) != '/')
		{
			containerDir += "/";
		}

		// Execute SSH command
		result = SSHExecuter.executeSSHCommand(ipaddress, containerDir + fullCommand, username,
				containerName, top);

		return result;
	}

	/**
	 * Builds the path the same way as the start variant, but passes the flag to the SSH executor
	 * as false.
	 */
	public int stopContainer(String ipaddress, String containerDir, String username,
			String scriptName, String extension, String containerName)
	{
		int result = 0;

		String fullCommand = scriptName;
		if (extension.length() > 0)
		{
			fullCommand += "." + extension;
		}
		// Variable for stopping the container
		boolean top = false;

		if (containerDir.charAt(containerDir.length() - 1) != '/')
		{
			containerDir += "/";
		}

		// Execute SSH command
		result = SSHExecuter.executeSSHCommand(ipaddress, containerDir + fullCommand, username,
				containerName, top);

		return result;
	}

}
