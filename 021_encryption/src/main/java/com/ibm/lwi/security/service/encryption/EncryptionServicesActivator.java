/*
 * OSGi bundle activator that publishes the encryption service: start registers a new
 * EncryptionServicesImpl under the IEncryptionServices interface name with vendor, description and
 * pid properties, and stop withdraws it. The registration handle is the only state carried from
 * start to stop. If the container hands back no registration, start builds a localized message
 * through Msg.formatter and throws a RuntimeException, so the bundle does not start without its
 * service. Entry and exit tracing happens only at FINER level.
 */
package com.ibm.lwi.security.service.encryption;

import com.ibm.lwi.security.interfaces.IEncryptionServices;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class EncryptionServicesActivator extends Plugin{
	
	public static final String _sccs_id = "@(#)83        1.2  src/lwi/security/com.ibm.lwi.security.service.encryption/src/com/ibm/lwi/security/service/encryption/EncryptionServicesActivator.java, lwi_security, 53lwi811, 1123A_53lwi811 6/3/11 08:09:03"; //$NON-NLS-1$
	private static final String CLASS_NAME = EncryptionServicesActivator.class.getName();
	private static Logger logger = Logger.getLogger(EncryptionServicesActivator.class.getPackage().getName());

    /**
     * Message key looked up in the bundle loaded by Msg and filled in with the service name when
     * registration fails.
     */
    private static String REGISTER_SERVICE_ERROR = "ALR1429E_EncryptionServicesActivator_Service_Register_Error";
	
    /**
     * Set by start and cleared by stop; null means nothing is registered, so a repeated stop does
     * nothing.
     */
    private ServiceRegistration serviceRegistration;
    
	public EncryptionServicesActivator() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "EncryptionServicesActivator"); //$NON-NLS-1$
			logger.exiting(CLASS_NAME, "EncryptionServicesActivator"); //$NON-NLS-1$
		}
	}

	public void start(BundleContext context) throws Exception {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "start"); //$NON-NLS-1$
		}
        // The Plugin superclass is started before the service is registered.
        super.start(context);
        
        String description = "Encryption Services"; //$NON-NLS-1$
        String serviceInterface = IEncryptionServices.class.getName();
        // The interface name doubles as the service pid and as the name reported in the failure
        // message.
        String serviceName = serviceInterface;
        
        // setup the service context
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put("service.vendor", "IBM"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("service.description", description);
            properties.put("service.pid", serviceName); //$NON-NLS-1$

        // registers the service implementation with the OSGi container
        serviceRegistration = context.registerService(serviceInterface, new EncryptionServicesImpl(), properties);
        // The severe log and throwing record below are written only when FINER is loggable; the
        // exception is thrown regardless.
        if (serviceRegistration == null){
			String msg = Msg.formatter.getString(REGISTER_SERVICE_ERROR, serviceName);
			RuntimeException e = new RuntimeException(msg);
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.SEVERE, CLASS_NAME, "start", msg); //$NON-NLS-1$
				logger.throwing(CLASS_NAME, "start", e); //$NON-NLS-1$
			}
			throw e;
        }
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "start"); //$NON-NLS-1$
		}
	}

	public void stop(BundleContext context) throws Exception {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "stop"); //$NON-NLS-1$
		}
        // The superclass is stopped first, then the registration is withdrawn and dropped.
        super.stop(context);
        if (serviceRegistration != null){
        	serviceRegistration.unregister();
        	serviceRegistration = null;
        }
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "stop"); //$NON-NLS-1$
		}
	}
}
