package com.ibm.lwi;

import java.io.File;
import java.util.logging.Logger;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * The launcher of the LWI runtime: takes the process lock, writes the admin authentication file,
 * reserves the admin port and writes the virtual host file, then starts Equinox with the LWI
 * application. Run from rcp/eclipse under the runtime home.
 */
public class LaunchLWI {

	public static Logger logger = Logger.getLogger("com.ibm.lwi.LaunchLWI");

	public static void main(String[] args) throws Exception {
		AdminSetup.createProcessLock();
		AdminSetup.setupAdminAuthFile();
		// The admin port must be reserved before it is read into the HTTP port property below.
		AdminSetup.setupAdminPort();
		// One HTTP port per container: the admin port serves every servlet
		System.setProperty("org.osgi.service.http.port", String.valueOf(AdminSetup.getExistingAdminPort()));
		// setDefault leaves any value given with -D on the command line alone.
		setDefault("com.ibm.lwi.eclipsehelpbidi", "false");
		// Two levels up from rcp/eclipse is the runtime home.
		setDefault("com.ibm.lwi.installArea", new File(".." + File.separator + "..").getCanonicalPath());
		setDefault("eclipse.application", "com.ibm.lwi.application.LWIApplication");
		EclipseStarter.run(args, null);
		// Ends the JVM once Equinox returns, even if non-daemon threads remain.
		System.exit(0);
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}
}
