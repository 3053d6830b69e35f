/*
 * Runs the platform application. run captures and clears an admin authentication pattern,
 * publishes a fresh lock string under the system property cmdObj, starts the bundles for the
 * configured application id through BundleControl, and then blocks on that lock. The static stop
 * method can first launch LWIFailSafeTerminationThread, which ends the VM after a timeout, and
 * then notifies the lock so run can stop the bundles and return. stop depends on run having
 * created the lock, and verifyAdminAuthPattern can only return true after run has captured a
 * pattern.
 */
package com.ibm.lwi.application;

import com.ibm.rcp.lifecycle.application.BundleControl;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.help.internal.base.BaseHelpSystem;

/**
 * LWI Application.
 * Creates BundleControl to start the LWI application
 */

public class LWIApplication implements IPlatformRunnable {
    public static final String _sccs_id = "@(#)76        1.3.1.19  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/LWIApplication.java, lwi, 53lwi811, 1137A_53lwi811 9/9/11 16:42:07";
    private static String cmdObj; 
    private static Locale currentLocale = Locale.getDefault();
    private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication",currentLocale);
    private static Logger JLogger = null;
    private static BundleControl bc = null;    
    /**
     * Shutdown timeout in seconds, read once when the class loads; stop sets it to null when the
     * value is not a positive integer.
     */
    private static String timeout= System.getProperty("com.ibm.lwi.shutdown.timeout");
    private static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
    private static String _authPattern = null;
    
    /**
     * Method to start new application
     */
    public Object run(Object obj){
        // first read and clear authentication pattern.. then continue
        _authPattern = System.getProperty(ADMIN_AUTH_PROPERTY);
        // Removing the property right after reading it leaves the pattern only in _authPattern,
        // which is what verifyAdminAuthPattern compares against.
        System.clearProperty(ADMIN_AUTH_PROPERTY);

        // A new String instance gives run and stop a monitor of their own; it is also stored in
        // system properties so stop can find it if the static field is null.
        cmdObj = new String();
        Properties properties = System.getProperties();
        properties.setProperty("cmdObj", cmdObj);
        
        if(JLogger==null){
        	initLogger();
        }
        
        JLogger.entering("com.ibm.lwi.LWIApplication", "run");
        
        /* If com.ibm.lwi.eclipsehelpbidi is set call BaseHelpSystem.setMode(BaseHelpSystem.MODE_INFOCENTER) */
        if ("true".equalsIgnoreCase(System.getProperty("com.ibm.lwi.eclipsehelpbidi"))) {
        	JLogger.log(Level.FINEST,"Attempting BaseHelpSystem.setMode( BaseHelpSystem.MODE_INFOCENTER )");
        	BaseHelpSystem.setMode(BaseHelpSystem.MODE_INFOCENTER);
        	JLogger.log(Level.FINEST,"BaseHelpSystem mode set to MODE_INFOCENTER");
        }

        // run holds this monitor while starting bundles; the wait below releases it, and that is
        // what lets stop enter its own synchronized block and notify.
        synchronized (cmdObj) {
        	try {
        	    /*  BundleControl will startup what ever bundles needed for this app. */
        		String appID = System.getProperty("com.ibm.lwi.applicationid");
        		// An application id of null, or one that is empty or blank, is
        		// replaced by this class's own name.
        		if (appID == null || appID.trim().length() == 0) {
        			appID = "com.ibm.lwi.application.LWIApplication";
        		}
                JLogger.log(Level.FINEST,"Attempting BundleControl(" + appID + ")");
        		bc = new BundleControl(appID);
		        JLogger.log(Level.FINEST,"Attempting BundleControl.start()");
		        bc.start();
		        JLogger.log(Level.FINEST,"Completed BundleControl.start()");
		        // Reached only when start returned without throwing; an exception skips this
		        // cleanup and the wait, and goes straight to stopping the bundles.
		        removeForceClean();
		 	
			    // Blocks until stop calls notify on the same object; an InterruptedException goes
			    // to the catch below, which still leads to stopping the bundles.
			    cmdObj.wait();
			} catch (Exception ex) {
			    JLogger.log(Level.WARNING,"Exception caught in LWIApplication.run(Object obj)");
			    JLogger.log(Level.WARNING,ex.toString());
			}
			finally{
                //shutdown application if not already stopped.
                if(bc!=null){
                    JLogger.log(Level.FINEST,"LWIApplication: Calling BundleControl.stop()");
                    bc.stop();
                    JLogger.log(Level.FINEST,"LWIApplication: Completed BundleControl.stop()");
                    bc = null;
                }
			    JLogger.exiting("com.ibm.lwi.LWIApplication","run");
				// Runs only while timeout is non-empty; stop clears a rejected value, so a
				// rejected value never reaches notifyLock.
				if (timeout!=null && !timeout.equals("")) LWIFailSafeTerminationThread.notifyLock();
			} 
        }      
        return obj;
    }

    public static void stop() {
    	if(JLogger==null)
			initLogger();
		JLogger.entering("com.ibm.lwi.LWIApplication", "stop");
		System.out.println(msgs.getString("ALR1329I_STOP_REQUESTED")); 
		
        String rc;
		/* Start a timeout thread, if it is enabled. */
        try {
            if (timeout!=null && !timeout.equals("")) {
                JLogger.log(Level.FINEST,"com.ibm.lwi.shutdown.timeout found with value of: "+timeout);
                try {
                	// Example: "30" gives 30 and a 30000 ms thread below; "0", "-5" and "abc" all
                	// end in NumberFormatException and the warning.
                	Integer val = new Integer(timeout);
                	if (val.intValue() < 1) {
                		throw new NumberFormatException();
                	}
                	JLogger.log(Level.FINEST,"Integer val has  value of: "+val);
                	int toVal = val.intValue()*1000;
                	JLogger.log(Level.FINEST,"Spawn stop timeout thread with timeout value of: "+toVal);
            	    LWIFailSafeTerminationThread kt = new LWIFailSafeTerminationThread(toVal);
                	kt.start();	
                	JLogger.log(Level.FINEST,"Stop timeout thread spawn complete.");
				} catch (NumberFormatException E) {
					rc = msgs.getString("ALR1328W_FAILSAFE_SHUTDOWN");
					JLogger.log(Level.WARNING,rc);

					// Clearing it makes later stop calls skip the timer and makes run's finally
					// skip notifyLock.
					timeout = null;
				}
            }
        }
		catch (Exception e) {
            JLogger.log(Level.FINEST,"Exception caught starting LWIFailSafeTerminationThread");
            JLogger.log(Level.FINEST, e.toString());
        	JLogger.log(Level.FINEST, e.getStackTrace().toString());
		}
		// Falls back to the string that run stored in system properties; both are null if run has
		// not reached that point.
		if (cmdObj == null) {
			Properties properties = System.getProperties();
			cmdObj = properties.getProperty("cmdObj");
		}
		
		synchronized (cmdObj){
			cmdObj.notify();
		}
        JLogger.exiting("com.ibm.lwi.LWIApplication", "stop");
    }

    public static void initLogger(){
    	try {
    		JLogger = Logger.getLogger("com.ibm.lwi");
    	}catch (Exception e) {
    		System.err.println("Logger com.ibm.lwi cannot be created.");
    		e.toString();
    	}
    }
    
    /**
     * Compares the supplied admin authentication string with property key value
     * @param requestAdminPattern String representation of authentication pattern
     * @return true if authentication is authorized
     */
    public static boolean verifyAdminAuthPattern(String requestAdminPattern) {
        // match the pattern with the one read at startup
        if (requestAdminPattern == null || requestAdminPattern.length() == 0 || _authPattern == null || _authPattern.length() == 0) {
            return false; // either pattern is unknown
        }
        // Exact, case-sensitive match, so "abc" and "ABC" do not match.
        if (_authPattern.equals(requestAdminPattern)) {
            return true;
        }
        return false;
    }

    /**
     * Deletes conf/overrides/zzzLWIClean.properties under the install area, which defaults to
     * ../.. relative to the working directory. A missing file is left alone, and any Throwable is
     * logged rather than thrown, so run still reaches its wait.
     */
    private static void removeForceClean() {
    	try {
           String installArea = System.getProperty("com.ibm.lwi.installArea");
           if(installArea == null || installArea.length() == 0)
        	   installArea = "../..";
    	   File installAreaDir = new File(installArea);
    	   
    	   File forceCleanProp = new File(installAreaDir, "conf/overrides/zzzLWIClean.properties");
    	   if(forceCleanProp.exists())
    		   forceCleanProp.delete();
    	}
    	catch (Throwable t) {
    		JLogger.logp(Level.SEVERE, "LaunchLWI", "removeForceClean", t.getMessage(), t);
    	}
    }
}
