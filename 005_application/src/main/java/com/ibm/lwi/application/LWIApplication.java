package com.ibm.lwi.application;

import com.ibm.rcp.lifecycle.application.BundleControl;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.help.internal.base.BaseHelpSystem;

/**
 * <p>
 * The main entry point for the LWIRuntime application.
 *
 */

public class LWIApplication implements IPlatformRunnable {
	
	public static final String _sccs_id = "@(#)76        1.3.1.21  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/LWIApplication.java, lwi, 53lwi811, 1236A_53lwi811 8/31/12 15:27:05"; //$NON-NLS-1$	

	// The cmdObj/wait/cmdObj.notify mechanism below keeps LWI running 
	// until an external request makes it possible to stop
	private static String cmdObj ;

    private static Locale currentLocale = Locale.getDefault(); //NLS support
    private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication", currentLocale); //$NON-NLS-1$
    private static Logger JLogger = null;
	private static BundleControl bc = null;

	private static String timeout = System.getProperty("com.ibm.lwi.shutdown.timeout");
	
	// Administrative command authentication pattern
	private static String ADMIN_AUTH_PROPERTY = "com.ibm.lwi.adminAuthPattern";
	private static String _authPattern = null;

	private static Vector<Thread> _stopListeners = new Vector<Thread>();

	// Start LWI
	public Object run(Object obj) {
		// Save the admin authentication pattern and clear it from the system properties
		_authPattern = System.getProperty(ADMIN_AUTH_PROPERTY);
		// The pattern is kept only in this class, so it cannot be read back from the system
		// properties after startup.
		System.clearProperty(ADMIN_AUTH_PROPERTY);
		// A distinct String instance serves as the monitor that run waits on and stop notifies; it
		// is published in the system properties so stop can find the same object.
		cmdObj = new String();
		Properties p = System.getProperties();
		p.setProperty("cmdObj", cmdObj);

		if (JLogger == null)
			initLogger();

		JLogger.entering("com.ibm.lwi.LWIApplication", "run");

		/**
		 * set the eclipse help system to infocenter mode.
		 */
 		if ("true".equalsIgnoreCase(System.getProperty("com.ibm.lwi.eclipsehelpbidi"))) {
	   		JLogger.log(Level.FINEST,"Attempting BaseHelpSystem.setMode( BaseHelpSystem.MODE_INFOCENTER )");
			BaseHelpSystem.setMode(BaseHelpSystem.MODE_INFOCENTER);
	   		JLogger.log(Level.FINEST,"BaseHelpSystem mode set to MODE_INFOCENTER");
		}
		
		// The lock is held from startup until wait, so a notify from stop cannot be delivered
		// before run is waiting on the monitor.
		synchronized (cmdObj) {
			try {
				// The application ID handed to BundleControl; falls back to
				// this application when not set
				String appID = System.getProperty("com.ibm.lwi.applicationid");
				 
				if ( (appID == null )||
				(appID.trim().length()==0) ) appID = "com.ibm.lwi.application.LWIApplication";
				
				JLogger.log(Level.FINEST,"Attempting BundleControl("+appID+")" );
				bc = new BundleControl(appID);
			
				JLogger.log(Level.FINEST,"Attempting BundleControl.start()" );
				bc.start();
				JLogger.log(Level.FINEST,"Completed BundleControl.start()");
				
				// We surrender the lock and wait to be told to resume.
				removeForceClean();
				// Blocks until stop calls notify; any exception here still reaches the finally
				// block, which stops the bundles.
				cmdObj.wait();
				
			} catch (Exception e) {
				JLogger.log(Level.WARNING,
						"Exception caught in LWIApplication.run(Object obj)");
				JLogger.log(Level.WARNING, e.toString());
			} finally {
				// BundleControl is stopped and cleared exactly once per run, whether startup
				// succeeded, failed or was interrupted.
				if (bc != null) {
					JLogger.log(Level.FINEST,"LWIApplication: Calling BundleControl.stop()" );
					bc.stop();
					JLogger.log(Level.FINEST,"LWIApplication: Completed BundleControl.stop()");
					bc = null;
				}

				JLogger.exiting("com.ibm.lwi.LWIApplication", "run");
				
				// in case initiated the fail safe timeout, end it.
				if (timeout != null && timeout != "")
				{
					LWIFailSafeTerminationThread.notifyLock();
				}
			} //end finally
		} //end synchronized (cmdObj)

		return obj;
	} //end run

	// Stop LWI
	static public void stop() {

		if (JLogger == null) {
			initLogger();
		}
		
		JLogger.entering("com.ibm.lwi.LWIApplication", "stop");
		Level savedLevel = JLogger.getLevel();
		// The level is raised briefly so the stop request is always logged, then restored.
		JLogger.setLevel(Level.INFO);
		JLogger.logp(Level.INFO, "com.ibm.lwi.LWIApplication", "stop", msgs
				.getString("ALR1329I_STOP_REQUESTED"));
		JLogger.setLevel(savedLevel);
		
		try {
			
			// start a new time out thread if this property has been specified
			if (timeout != null && timeout != ""){
				JLogger.log(Level.FINEST,"com.ibm.lwi.shutdown.timeout found with value of: " + timeout);
				Integer val;
				try {
					
					val = new Integer(timeout);
				
					// if a non positive , non integer value, we'll get invalid format
					// exception
					if (val.intValue() < 1){
						throw new NumberFormatException();
					}
				
					JLogger.log(Level.FINEST,"Integer val has  value of: " + val);
					// The property is in seconds, so a value of 30 gives a 30000 millisecond
					// timer.
					int toVal = val.intValue() * 1000; // timeout given in seconds
						
					JLogger.log(Level.FINEST,"Spawn stop timeout thread with timeout value of: " + toVal);
					new LWIFailSafeTerminationThread(toVal).start();
					JLogger.log(Level.FINEST,"Stop timeout thread spawn complete.");
				}
				catch (NumberFormatException e) {
					// just log that the value is invalid and continue
					String rc = msgs
					.getString("ALR1328W_FAILSAFE_SHUTDOWN");
					
					JLogger.log(Level.WARNING,rc);
					// don't really need to have this specified anymore.  
					timeout = null;
				}
			}
		} catch (Exception e) {
			JLogger.log(Level.FINEST,"Exception caught starting LWIFailSafeTerminationThread");
			JLogger.log(Level.FINEST,e.toString());
			JLogger.log(Level.FINEST,e.getStackTrace().toString());
		} 

		// Notify downstream listeners that we are stopping
		notifyStopListeners();
		
		// Falls back to the monitor run published when this class has no lock of its own yet.
		if (cmdObj == null){
			Properties p = System.getProperties();
			cmdObj = p.getProperty("cmdObj");
		}
		
		// Allow run method to finish execution
		synchronized (cmdObj) {
			cmdObj.notify();
		}

		JLogger.exiting("com.ibm.lwi.LWIApplication", "stop");
		
	}
	
	public static void addStopListener(Thread stopListener) {
		_stopListeners.addElement(stopListener);
	}
	
	/**
	 * Listeners run one after another, each finishing before the next starts, and before run is
	 * released.
	 */
	private static void notifyStopListeners() {

		if (JLogger == null)
			initLogger();

		JLogger.entering("com.ibm.lwi.LWIApplication", "notifyStopListeners");
		
		// Each listener thread is started and waited for in turn.
		for (Thread next : _stopListeners) {
			if (JLogger.isLoggable(Level.FINEST)) {
				JLogger.finest("Calling stop listener: " + next + " -- " + next.getClass());
			}
			// Each Thread can be started only once, so a second call to stop would throw here.
			next.start();
			while (next.isAlive()) {
				try {
					// Waits in 5 second slices so a slow listener is reported at FINEST while
					// waiting.
					next.join(5000); // Report after 5 seconds
				} catch (InterruptedException e) { 
					JLogger.finest("Thread interrupted while waiting for listener."+ next);
					// An interrupt abandons waiting for this listener and moves on to the next.
					break;
				}
				
				if (next.isAlive() && JLogger.isLoggable(Level.FINEST)) {
					JLogger.finest("Waiting for stop listener to finish. " + next);
				}
			}
		}
		
		JLogger.exiting("com.ibm.lwi.LWIApplication", "notifyStopListeners");
	}

	/**
	 * Create the JLogger instance.
	 */
	static public void initLogger() {
		try {
			JLogger = Logger.getLogger(LWIApplication.class.getName());
		} catch (Exception cre) {
			System.err
					.println("Logger com.ibm.lwi cannot be created."); //$NON-NLS-1$
			cre.toString();
		}
	}

	/**
	 * Verify that the current administrative call is authorized
	 * 
	 * @param requestAdminPattern Request pattern
	 * @return true if authorized, false if not
	 */
	public static boolean verifyAdminAuthPattern(String requestAdminPattern) {
		boolean rc = false;
		
		// Already cleared from launching properties, and saved locally
		if (requestAdminPattern != null && requestAdminPattern.length() != 0
				&& _authPattern != null && _authPattern.length() != 0
				&& _authPattern.equals(requestAdminPattern)) {
			rc = true;
		}
		
		return rc;
	}
	
	/**
	 * Deletes the clean override file once bundles have started; failures are only logged and
	 * never stop startup.
	 */
	private static void removeForceClean() {
		try {
			String installArea = System.getProperty("com.ibm.lwi.installArea");
			if (installArea == null || installArea.length() == 0) {
				// With no install area set, the path is resolved relative to the working
				// directory.
				installArea = "../..";
			}
			
			File installAreaDir = new File(installArea);
			final File forceCleanProp = 
				new File(installAreaDir, "conf/overrides/zzzLWIClean.properties");

			if (forceCleanProp.exists()) forceCleanProp.delete();
		} catch (Throwable t) {
			JLogger.logp(Level.SEVERE, "LaunchLWI", "removeForceClean", t
					.getMessage(), t);
		}
	}
}
