/*
 * Implements the LWI service calls by handing them to LWIApplication and LWIApplicationActivator.
 * stop and addStopListener record "SUCCESS" as the error message, then call the matching static
 * method on LWIApplication. status and timeStarted read their values from the activator. restart
 * runs a platform script. Each public method first creates the shared static logger if it does not
 * exist yet.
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

public class LWIApplicationServicesImpl implements ILWIApplicationServices {
    public final static String _sccs_id = "@(#)11        1.11  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/services/LWIApplicationServicesImpl.java, lwi, 53lwi811, 1236A_53lwi811 8/31/12 15:27:08"; //$NON-NLS-1$
    /**
     * Shared by all instances and set lazily by initLogger; it stays null until a method first
     * needs it.
     */
    static public Logger JLogger = null;
    
    private MessageFormat form;    

    /** NLS Support **/
    static public Locale currentLocale = Locale.getDefault();
	static public ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication", currentLocale); //$NON-NLS-1$

	static public String sep = String.valueOf(File.separatorChar);
	/**
	 * The path is relative to the working directory, so on Windows restart runs
	 * "..\..\bin\lwirestart.bat".
	 */
	static public String DEFAULT_INSTALL_DIR = ".."+sep+ ".." + sep + "bin" + sep ;
	// Platforms
	final static String platform_AIX = "AIX";
	final static String platform_Linux = "Linux";
	final static String platform_Windows2000 = "Windows 2000";
	final static String platform_WindowsNT = "Windows NT";
	final static String platform_Windows98 = "Windows 98";
	final static String platform_Windows95 = "Windows 95";
	/**
	 * Stays null until stop or addStopListener sets it; no other method here changes it.
	 */
	String errMsg = null; 
    
    public LWIApplicationServicesImpl() {
        super();
        
        
    }

	public void stop() {
		if (JLogger == null){
           	 initLogger();
		}
		JLogger.entering("LWIApplicationServicesImpl","stop");

		JLogger.log(Level.FINE, "LWIApplicationServicesImpl.stop");

		setErrorMsg("SUCCESS");
		
		// LWIApplication.stop starts each registered listener thread and waits for it to end, then
		// wakes the waiting run method. This call therefore returns only after the listeners have
		// finished.
		LWIApplication.stop();
		
		JLogger.exiting("LWIApplicationServicesImpl", "stop");
	}
	
	public void addStopListener(Thread listenThread) {
		if (JLogger == null){
           	 initLogger();
		}
		JLogger.entering("LWIApplicationServicesImpl","addStopListener");

		JLogger.log(Level.FINE, "LWIApplicationServicesImpl.addStopListener");

		setErrorMsg("SUCCESS");
		
		// The thread is started later, during LWIApplication.stop, so it must not already be
		// started or Thread.start will throw.
		LWIApplication.addStopListener(listenThread);
		
		JLogger.exiting("LWIApplicationServicesImpl", "addStopListener");
	}
   

	public String status() {
		if (JLogger == null){
           	 initLogger();
		}
		JLogger.entering("LWIApplicationServicesImpl","status");

		JLogger.log(Level.FINE, "LWIApplicationServicesImpl.status");

		// The exit is logged before the activator is queried, and any status other than 1 is
		// reported as "STARTING".
		JLogger.exiting("LWIApplicationServicesImpl", "status");	
		
		// 1 means the runtime is active
		if (LWIApplicationActivator.status() == 1 )
			return "ACTIVE";
		else return "STARTING";
	}

	public long timeStarted() {
		if (JLogger == null){
           	 initLogger();
		}
		JLogger.entering("LWIApplicationServicesImpl","timeStarted");

		JLogger.log(Level.FINE, "LWIApplicationServicesImpl.timeStarted");

		JLogger.exiting("LWIApplicationServicesImpl", "timeStarted");	
		
		return LWIApplicationActivator.timeStarted();
	}
	
	public void restart() {

		String cmd = null;
		
		if (JLogger == null){
          	 initLogger();
		}
		
		JLogger.entering("LWIApplicationServicesImpl","restart");

		JLogger.log(Level.FINE, "LWIApplicationServicesImpl.restart");			
		
		if (isPlatformWindows()) {
			cmd = DEFAULT_INSTALL_DIR+"lwirestart.bat";
		} else {
			cmd = DEFAULT_INSTALL_DIR+"lwirestart.sh";
		}
		
		Runtime runtime = Runtime.getRuntime();
		try {
			// A failure to launch is only printed; the running runtime is not stopped here.
			runtime.exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JLogger.exiting("LWIApplicationServicesImpl","restart");
		
	}
	
	/*
	 * Return True if this is a Windows platform
	 * 		False otherwise
	 */
	public static boolean isPlatformWindows() {
		String osName = System.getProperty("os.name");
		if (osName != null) {
			if (osName.equals(platform_WindowsNT))
				return true;
			if (osName.equals(platform_Windows2000))
				return true;
			if (osName.equals(platform_Windows98))
				return true;
			if (osName.equals(platform_Windows95))
				return true;
			// Any os.name starting with "Windows", such as "Windows 10", returns true through this
			// check.
			if (osName.startsWith("Windows"))
				return true;
		}
		return false;
	}
	
	public void setErrorMsg(String err) {
		errMsg = err;
	}
	
	public String getErrorMsg() {
		return errMsg;
	}
	
	public void initLogger() {
		try {
            // Uses the same name as LWIApplication's logger, so both classes log through one
            // Logger.
            JLogger = Logger.getLogger("com.ibm.lwi.application.LWIApplication");
		} catch (Exception e) {
			System.err.println("Logger com.ibm.lwi.application.LWIApplication could not be created because of exception");
			e.toString();
		}
	}
	
}
