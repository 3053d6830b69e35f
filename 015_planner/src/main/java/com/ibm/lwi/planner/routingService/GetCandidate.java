/*
 * Service contract for choosing a container for an application. NAME is the registration name, and
 * three property-key constants accompany it.
 */
package com.ibm.lwi.planner.routingService;

import java.util.Properties;

public interface GetCandidate {
	
	final static String NAME = GetCandidate.class.getName();
	
	final static String KEY_CONATINER_NAME = "Conatiner.Name";
	final static String KEY_WEB_HOST = "host";
	final static String KEY_WEB_PORT = "port";

	public Properties getCandidate(String applicationName, String preferredDestination);
	
}
