/*
 * Carries out the application service operations by passing them to LWIApplication and
 * LWIApplicationActivator, and logs entry and exit through one static logger shared by all
 * instances. Each public operation first creates that logger if it is still null. stop records
 * "SUCCESS" as the error message before it stops the application, so getErrorMsg reads that value
 * afterwards. restart runs a restart script whose name depends on the operating system, found
 * through a path relative to the process working directory.
 */
package com.ibm.lwi.application.services;

import com.ibm.lwi.application.LWIApplication;
import com.ibm.lwi.application.LWIApplicationActivator;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

// ***************************************************************************
// LWIApplicationServicesImpl
//  @(#)11        1.10  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/services/LWIApplicationServicesImpl.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:11
// ***************************************************************************
public class LWIApplicationServicesImpl implements ILWIApplicationServices {

	/**
	 * SCCS Identifier for version and date
	 */
	public static final String _sccs_id = "@(#)11        1.10  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/services/LWIApplicationServicesImpl.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:11";

	/**
	 * The global logger instance for LWI
	 */	
	public static Logger JLogger = null;

	private MessageFormat form;
	
	public static Locale currentLocale = Locale.getDefault();
	/**
	 * The bundle is loaded when the class is initialized, so a missing bundle makes class
	 * initialization itself fail.
	 */
	public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication",currentLocale);
	public static String sep = String.valueOf(File.separatorChar);
	/**
	 * Resolved against the process working directory; on Windows this gives "..\..\bin\" and
	 * elsewhere "../../bin/".
	 */
	public static String DEFAULT_INSTALL_DIR = ".."+ sep+".."+sep+"bin" + sep;
	
	final static String platform_AIX = "AIX";
	final static String platform_Linux = "Linux";
	final static String platform_Windows2000 = "Windows 2000";
	final static String platform_WindowsNT = "Windows NT";
	final static String platform_Windows98 = "Windows 98";
	final static String platform_Windows95 = "Windows 95";

	/**
	 * Each instance has its own value, and it stays null until stop or setErrorMsg sets it.
	 */
	String errMsg = null;

	////////// implementation of ILWIApplicationServices ////////////////////////

	/**
	 * Stop the LWIApplication
	 */
	public void stop() {

		// JLogger is static, so only the first call from any instance creates it; later calls
		// reuse it.
		if( JLogger == null) {
			initLogger();
		}
		
		JLogger.entering("LWIApplicationServicesImpl","stop");
		JLogger.log(Level.FINE,"LWIApplicationServicesImpl.stop");
		
		// Set before stopping so that a caller which reads getErrorMsg right after stop gets
		// "SUCCESS".
		setErrorMsg("SUCCESS");
		LWIApplication.stop();
		
		JLogger.exiting("LWIApplicationServicesImpl","stop");
	}

	/**
	 * Get the status of LWIApplication
	 * 
	 * @return the status of the application
	 */
	public String status() {

		if( JLogger == null) {
			initLogger();
		}
		
		JLogger.entering("LWIApplicationServicesImpl","status");
		JLogger.log(Level.FINE,"LWIApplicationServicesImpl.status");
		JLogger.exiting("LWIApplicationServicesImpl","status");
		
		// status 1 means the application is active
		if (LWIApplicationActivator.status() == 1)
			return "ACTIVE";
		else
			return "STARTING";
	}
	
	/**
	 * Get the time LWIApplication has started
	 * 
	 * @return the time the application has started
	 */
	public long timeStarted() {

		if( JLogger == null) {
			initLogger();
		}
		
		JLogger.entering("LWIApplicationServicesImpl","timeStarted");
		JLogger.log(Level.FINE,"LWIApplicationServicesImpl.timeStarted");
		JLogger.exiting("LWIApplicationServicesImpl","timeStarted");
		
		// Returns the activator's value unchanged, without any conversion.
		return LWIApplicationActivator.timeStarted();
	}

	/**
	 * Restart the LWIApplication
	 */
	public void restart() {
		String cmd = null;

		if( JLogger == null) {
			initLogger();
		}
		
		JLogger.entering("LWIApplicationServicesImpl","restart");
		JLogger.log(Level.FINE,"LWIApplicationServicesImpl.restart");
		
		// The choice rests only on os.name: a Windows name selects the batch file, and any other
		// name, or none, selects the shell script.
		if (isPlatformWindows()) {
			cmd = DEFAULT_INSTALL_DIR + "lwirestart.bat";
		}
		else { // we should probably qualify for Unix platforms here
			cmd = DEFAULT_INSTALL_DIR + "lwirestart.sh";
		}
		
		Runtime runtime = Runtime.getRuntime();
		try{
			// exec starts the script and returns without waiting for it; any exception is printed
			// to stderr, and the method still logs its exit and returns normally.
			runtime.exec(cmd);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		JLogger.exiting("LWIApplicationServicesImpl","restart");
	}

	////////// local methods ///////////////////////////////////////////////////

	public static boolean isPlatformWindows(){
		// os.name can be unset, and then the method returns false.
		String osName = System.getProperty("os.name");
		
		if (osName != null) {
			if (osName.equals(platform_WindowsNT)) return true;
			if (osName.equals(platform_Windows2000)) return true;
			if (osName.equals(platform_Windows98)) return true;
			if (osName.equals(platform_Windows95)) return true;
			// The prefix test also covers the exact names above and any later Windows name, so
			// "Windows 10" returns true here.
			if (osName.startsWith("Windows")) return true;
		}
		return false;
	}

	public void setErrorMsg( String err ) {
		this.errMsg = err;
	}

	/**
	 * Returns the error message for this object
	 * @return the error message for this object
	 */
	public String getErrorMsg() {
		return this.errMsg;
	}

	public void initLogger() {
		
		try {
			// Logger.getLogger returns the same named logger on every call, so calling this again
			// does not create a second logger.
			JLogger = Logger.getLogger("com.ibm.lwi.application.LWIApplication");
		} catch(Exception e) {
			System.err.println("Logger com.ibm.lwi.application.LWIApplication could not be created because of exception");
			e.toString();
		}
		
	}

}
