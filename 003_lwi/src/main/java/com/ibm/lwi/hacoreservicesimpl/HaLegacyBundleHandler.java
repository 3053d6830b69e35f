package com.ibm.lwi.hacoreservicesimpl;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.Activator;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceRegistration;

public class HaLegacyBundleHandler implements BundleListener {
	final static Class<HaLegacyBundleHandler> CLASS = HaLegacyBundleHandler.class;
	final static String CLASS_NAME = CLASS.getName();
	final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	private Hashtable<Bundle, ServiceRegistration> _applications = new Hashtable<Bundle, ServiceRegistration>();

	/**
	 * constructor which just register itself as BundleListener
	 * @param context
	 */
	public HaLegacyBundleHandler(BundleContext context) {
		// The listener is registered in the constructor; events that arrive before it exists are
		// never seen.
		context.addBundleListener(this);
	}

	@Override
	/**
	 * Processes the bundle started and stopped events and add or remove implementing HaBundleInterface
	 */
	public void bundleChanged(BundleEvent bundleEvent) {
		Bundle bundle = bundleEvent.getBundle();
		int type = bundleEvent.getType();
		switch (type) {
		// Only STARTED and STOPPED are handled; every other bundle event is ignored.
		case BundleEvent.STARTED:
			handleStartEvent(bundle);
			break;
		case BundleEvent.STOPPED:
			handleStopEvent(bundle); 
			break;
		default:
			break;
		}
	}

	/**
	 * check bundle properties in the database to see if it is legacy one, wrap it if it is
	 * @param bundle
	 */
	private void handleStartEvent(Bundle bundle) {
		final String method = "handleStartEvent";
		DBService dbService = Activator.getDBService();
		if (dbService == null) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "DBService not found");
			return;
		}		
		
		String bundleName = bundle.getSymbolicName();		
		String applicationName = bundleName;
		Properties prop = null;
		
		try {
			// A DB entry under the plain symbolic name comes first; the versioned name is looked up
			// only when there is none.
			prop = dbService.dbGetBundleProperties(bundleName);
			if (null == prop) {
				//look up the entry with version number appended to its name
				Dictionary headers = bundle.getHeaders();
				String bundleVersion = (String)(headers.get("Bundle-Version"));		
				// Matches the "symbolicName|version" form that HaBundlesInterfaceHandler builds
				// for non-legacy bundles.
				applicationName = bundleName+"|"+bundleVersion;
				prop = dbService.dbGetBundleProperties(applicationName);
			}
			
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) 
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Failed to communicate with db", e);
			return;
		} 
		
		// Only bundles marked ha_mode=legacy in the DB are wrapped; every other bundle is left
		// alone.
		if ((prop != null) && (prop.get("ha_mode") != null) && (prop.get("ha_mode").equals("legacy"))) {	
			
			HaRegistryCacheService mHaRegistryCacheService = Activator.getHaRegistryCacheService();
			if (mHaRegistryCacheService == null ) {
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "HaRegistryService not found");				
				return;
			}
			
			try {
				//set policy for legacy bundle to "active-active" so the bundle will always be "active"
				String runtimePolicy = prop.getProperty("RuntimePolicy");
				if (null == runtimePolicy) {
					// This changes only the local copy read from the DB; the default is not
					// written back.
					prop.setProperty("RuntimePolicy", "active-active");				
				}
				HaBundleInterfaceImpl wrapper = new HaBundleInterfaceImpl();
				Properties serviceProp = new Properties();
				/**
				 * "_LegacyBundleName_" is used to let the HaBundlesInterfaceHandler know this is legacy bundle and bundle's name is from Service reference property, not Bundle
				 */
				serviceProp.put(HaBundlesInterfaceHandler.BUNDLE_NAME, applicationName);
				// Registering the wrapper makes HaBundlesInterfaceHandler.addingService run for
				// it, and that uses the BUNDLE_NAME property as the application name.
				ServiceRegistration serviceReg = Activator.getContext().registerService(
						HaBundleInterface.class.getName(), wrapper, serviceProp);
				if (serviceReg != null) {
					// The registration is kept per bundle so that the STOPPED event can unregister
					// exactly this wrapper.
					_applications.put(bundle, serviceReg);
				}					
				
			} catch (Exception e) {					
				if (LOGGER.isLoggable(Level.SEVERE)) 
					LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Failed to register application in HaRegistry", e);
			}			
		}
	}	

	/**
	 * unregister the HaBundleInterface wrapper
	 * @param bundle
	 */
	private void handleStopEvent(Bundle bundle){
		ServiceRegistration serviceReg = _applications.get(bundle);
		if (serviceReg != null) {
			serviceReg.unregister();
			_applications.remove(bundle);
		}
	}	
}
