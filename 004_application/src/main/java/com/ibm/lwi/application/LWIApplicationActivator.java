/*
 * Bundle activator that registers the LWIApplicationServicesImpl service, caches the StartLevel
 * service, and watches bundle events to announce once that startup is complete. A LogHandler
 * attached to the com.ibm.ejs.ras logger flags any SEVERE record through setWebContainerError, and
 * bundleChanged uses that flag to choose between the started message and the has-errors message.
 * After the message, the handler and the bundle listener are removed and the time is kept in
 * dateActive, which status and timeStarted report.
 */
package com.ibm.lwi.application;

import com.ibm.lwi.application.services.ILWIApplicationServices;
import com.ibm.lwi.application.services.LWIApplicationServicesImpl;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.framework.internal.core.Framework;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.startlevel.StartLevel;
import org.osgi.service.webapplication.WebApplicationActivator;

/**
 * Activator of the LWI application bundle.
 */
public class LWIApplicationActivator extends WebApplicationActivator implements FrameworkListener, BundleListener 
{
    public static final String _sccs_id = "@(#)03        1.16  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.application/JavaSource/com/ibm/lwi/application/LWIApplicationActivator.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:08";
	
	private Framework framework = null;	
	private static Locale currentLocale = Locale.getDefault();
	
	private ServiceRegistration appServRegistration;
	private ServiceRegistration bundleServRegistration;
	
	/**
	 * Set by start and shared through getBundleContext and the static start-level methods.
	 */
	static BundleContext bc = null;
	static StartLevel startLevel;
	static ServiceReference startLevelRef = null;
    public final static String START_LEVEL_CLASS = "org.osgi.service.startlevel.StartLevel";
    private static Logger JLogger = null;
    private static Logger webContainerJLogger = null;
    private static Handler logHandler = null;
	private static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.application.bundles.LWIApplication",currentLocale);
    private static boolean webContainerError = false;	
    private static boolean webContainerStarted = false;
	private static boolean wssauthStarted = false;
	/**
	 * Keeps the startup message to a single printing even if another event arrives before the
	 * listener is removed.
	 */
	private static boolean msgShown = false;
	Bundle webcontainerBundle = null;
	Bundle utilsBundle = null;
	ServiceReference webcontainerServref = null;
	ServiceReference utilsServref = null;
	private static Date dateActive = null;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);

		if(JLogger==null)
			initLogger();
    	JLogger.entering("LWIApplicationActivator","start");
		
		bc = context;
		appServRegistration = context.registerService(ILWIApplicationServices.class.getName(), new LWIApplicationServicesImpl(), null);
		bc.addFrameworkListener(this);
		// If the service is absent, startLevel stays null and getCurrentStartLevel cannot be used.
		getStartLevelService();
		bc.addBundleListener(this);
	}
	
	public void bundleChanged(BundleEvent event) {
		// Checked again on every bundle event. 32 is Bundle.ACTIVE, so the flag is set once the
		// bundle providing SocketConfigService is active, and it stays set.
		webcontainerServref = bc.getServiceReference("com.ibm.pvc.webcontainer.service.SocketConfigService");
		if (webcontainerServref != null){
			webcontainerBundle = webcontainerServref.getBundle();
			int state = webcontainerBundle.getState();
			if (state == 32 ) {
				webContainerStarted = true;
			}
		}
		
		// 0x02 is BundleEvent.STARTED, so this records that the com.ibm.lwi.security.wssauth
		// bundle has started.
		if (event.getBundle().getSymbolicName().equals("com.ibm.lwi.security.wssauth") && (event.getType() == 0x02)) {
			wssauthStarted = true;
		}
		
		if (wssauthStarted && webContainerStarted && msgShown == false) {
			if (webContainerError) {
				System.out.println(msgs.getString("ALR1326I_LWI_HAS_ERRORS"));
				JLogger.log(Level.INFO, msgs.getString("ALR1326I_LWI_HAS_ERRORS"));
			} else {
				System.out.println(msgs.getString("ALR1325I_LWI_HAS_STARTED"));
				JLogger.log(Level.INFO, msgs.getString("ALR1325I_LWI_HAS_STARTED"));
			}
			// Detaching the handler and the listener stops further error flagging and event
			// handling after the single announcement.
			webContainerJLogger.removeHandler(logHandler);
			bc.removeBundleListener(this);
			dateActive = new Date();
			msgShown = true;
		}
	}

   	public void stop(BundleContext context) throws Exception {
        // Clearing startLevel here makes a later start look the service up again.
        unGetStartLevelService();
    }

    void getStartLevelService() 
    {
		if (startLevel == null) { 
			startLevelRef = bc.getServiceReference(START_LEVEL_CLASS);
			if (startLevelRef != null) {
				startLevel = (StartLevel) bc.getService(startLevelRef);
			}
		}
	}
	
	void unGetStartLevelService() 
    {
		if (startLevel != null) {
			if (startLevelRef != null) {
				
				bc.ungetService(startLevelRef);
				startLevelRef = null;
			}
			startLevel = null;
		}		
	}	
	
	public static int getCurrentStartLevel()
	{
		// Precondition: getStartLevelService found the service; otherwise startLevel is null.
		int slevel = startLevel.getStartLevel();
		return slevel;
	}
	
	public static BundleContext getBundleContext()
	{
		return bc;
	}
	
	public void frameworkEvent(FrameworkEvent event) {
	}
	
	public static void setWebContainerError(boolean error) {
		webContainerError = true;
	}
	
	/*
	 * Returns 1 once LWI has started, otherwise 0.
	 */
	public static int status() {
		if (dateActive == null)
			return 0;
		else
			return 1;
	}
	
	public static long timeStarted(){
		if (dateActive == null)
			return 0;
		else
			return dateActive.getTime();
	}
	public void initLogger(){
    	try {
    		JLogger = Logger.getLogger("com.ibm.lwi.application.LWIApplication");
    		webContainerJLogger = Logger.getLogger("com.ibm.ejs.ras");
    		// Each severe record logged to com.ibm.ejs.ras reaches LogHandler.publish, which sets
    		// webContainerError.
    		logHandler = new LogHandler();
    		webContainerJLogger.addHandler(logHandler);
    	}catch(Exception e) {
    		System.err.println("Logger com.ibm.lwi.application.LWIApplication could not be created because of exception");
    		e.toString();
    	}
    }
}
