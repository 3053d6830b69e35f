/*
 * Installs, starts, stops, uninstalls and reports on OSGi bundles through the BundleContext that
 * LWIDeploymentActivator supplies. Operations that take a bundle identifier first parse it as a
 * numeric id; if parsing fails, getIdFromName matches it against each bundle's symbolic name or
 * Bundle-Name header. Each public operation except getBundles first creates the shared static
 * logger if it is missing. It then builds localized messages from the resource bundle using the
 * form and args fields. Results come back as a bundle id, a status line "id:state:name:version" or
 * a localized message, and getErrorMsg exposes the last failure text from deploy or undeploy.
 */
package com.ibm.lwi.deployment.services;

import com.ibm.lwi.deployment.LWIDeploymentActivator;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

public class BundleServicesImpl implements IBundleServices {

	/**
	 * Looked up on first use by showstatus and getBundles; the matching service reference is kept
	 * in the static packageAdminRef, shared by all instances.
	 */
	PackageAdmin packageAdminService;
	static ServiceReference packageAdminRef;
	/**
	 * Shared by all instances and null until initLogger runs.
	 */
	public static Logger JLogger = null;
	public static final String PACKAGE_ADMIN_CLASS = "org.osgi.service.packageadmin.PackageAdmin";

	/**
	 * Last failure text recorded by deploy or undeploy through setErrorMsg.
	 */
	String errMsg = null;

	// In an NL environment load the appropriate bundle, based on what the default locale is.
    // Alternatively, the locale could be read from a property file
	static public Locale currentLocale = Locale.getDefault();
	
	// Get the messages from the resource bundle 
	static public ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment", currentLocale);
	private MessageFormat form;
	/**
	 * Two message arguments: {0} is the file or bundle identifier, and {1} is the new bundle id,
	 * the error text or null.
	 */
	private Object[] args = new Object[2];


	/**
	 * Returns the id of the newly installed and started bundle, or -1 on any failure.
	 */
	public long deploy(String file) {
		long rc = -1;

		if (JLogger == null) {
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "deploy");

		form = new MessageFormat(msgs.getString("ALR0250I_DEPLOY_PLUGIN"));
		args[0] = file;
		args[1] = null;
		JLogger.log(Level.INFO, form.format(args));

		Bundle bun = null;

		try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();

			if (!file.startsWith("http") && !file.startsWith("file")) {
				// Support files that don't start with file: but should
				if (file.charAt(1) == ':')
					file = "file:" + file;
				else
					file = "file://" + file;
			}
			
			bun = bundlecontext.installBundle(file);
			// If start throws after installBundle succeeded, the result is still -1.
			bun.start();
			rc = bun.getBundleId();
			form = new MessageFormat(msgs.getString("ALR0251I_DEPLOY_PLUGIN_SUCCESS"));
			args[0] = file;
			args[1] = new Long(rc);
			JLogger.log(Level.INFO, form.format(args));
		} 
		catch (Exception e) {
			e.printStackTrace();
			form = new MessageFormat(msgs.getString("ALR0252E_DEPLOY_PLUGIN_ERROR"));
			args[0] = file;
			// The newline puts the exception text on its own line within the formatted message.
			args[1] = "\n" + e.getMessage();
			setErrorMsg( form.format(args) );
			JLogger.log(Level.SEVERE, form.format(args));
			rc = -1;
		}
		JLogger.exiting("BundleServicesImpl", "deploy");
		return rc;
	}

	/**
	 * Returns a localized success or not-found message, or the raw exception message on failure.
	 */
	public String undeploy(String bundle_id) {
		String rc = null;

		if (JLogger == null) {
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "undeploy");

		form = new MessageFormat(msgs.getString("ALR0253I_UNDEPLOY_PLUGIN"));
		args[0] = bundle_id;
		args[1] = null;
		JLogger.log(Level.INFO, form.format(args));

		try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
			long id;
			try {
				// "42" parses to id 42, while "my.plugin" falls through to the name lookup. That
				// lookup yields -1 when nothing matches, so getBundle returns null and the
				// not-found message is returned.
				id = (new Long(bundle_id)).longValue();
			} 
			catch (NumberFormatException ne) {
				id = getIdFromName(bundle_id);
			}
			Bundle bundle = bundlecontext.getBundle(id);
			if (bundle == null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				JLogger.log(Level.SEVERE, rc);
			}
			else {
				bundle.uninstall();
				form = new MessageFormat(msgs.getString("ALR0254I_UNDEPLOY_PLUGIN_SUCCESS"));
				args[0] = bundle_id;
				args[1] = null;
				rc = form.format(args);
				JLogger.log(Level.INFO, rc );
			}
		} 
		catch (NumberFormatException ne) {
			rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
			JLogger.log(Level.SEVERE, rc);		
		}
		catch (Exception e) {
			e.printStackTrace();
			setErrorMsg(e.getMessage());
			form = new MessageFormat(msgs.getString("ALR0255E_UNDEPLOY_PLUGIN_ERROR"));
			args[0] = bundle_id;
			args[1] = e.getMessage();
			JLogger.log(Level.SEVERE, form.format(args));
			// Unlike start, the caller receives the bare exception message rather than the
			// formatted error text.
			rc = (e.getMessage());
		}
		JLogger.exiting("BundleServicesImpl", "undeploy");
		return rc;
	}

	/**
	 * On success returns a status line such as "7:<running text>:My Plugin:1.0". A missing header
	 * prints as "null".
	 */
	public String start(String bundle_id) {
		String rc = null;
		if (JLogger == null) {
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "start");

		form = new MessageFormat(msgs.getString("ALR0256I_START_PLUGIN"));
		args[0] = bundle_id;
		args[1] = null;
		JLogger.log(Level.INFO, form.format(args));

		try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
			long id;
			try {
				id = (new Long(bundle_id)).longValue();
			} catch (NumberFormatException ne) {
				id = getIdFromName(bundle_id);
			}
			Bundle bundle = bundlecontext.getBundle(id);
			if (bundle == null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				JLogger.log(Level.SEVERE, rc);					
			}
			else {
				bundle.start();
				Dictionary headers = bundle.getHeaders();
				rc = bundle.getBundleId() + ":" + getStateName( bundle.getState()) + ":" + headers.get("Bundle-Name") + ":" + headers.get("Bundle-Version");
				form = new MessageFormat(msgs.getString("ALR0257I_START_PLUGIN_SUCCESS"));
				args[0] = bundle_id;
				args[1] = null;
				JLogger.log(Level.INFO, form.format(args) );
			}
		}
		catch (NumberFormatException ne) {
			rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
			JLogger.log(Level.SEVERE, rc);		
		}
		catch (Exception e) {
			e.printStackTrace();
			form = new MessageFormat(msgs.getString("ALR0258E_START_PLUGIN_ERROR"));
			args[0] = bundle_id;
			args[1] = e.getMessage();
			rc = form.format(args);
			JLogger.log(Level.SEVERE, rc);
		}
		JLogger.exiting("BundleServicesImpl", "start");
		return rc;
	}

	/**
	 * Same identifier handling and status-line result as start, but stops the bundle.
	 */
	public String stop(String bundle_id) {
		if (JLogger == null) {
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "stop");
		form = new MessageFormat(msgs.getString("ALR0259I_STOP_PLUGIN"));
		args[0] = bundle_id;
		args[1] = null;
		JLogger.log(Level.INFO, form.format(args));

		String rc;
		try {
			BundleContext bundlecontext = LWIDeploymentActivator.getBundleContext();
			long id;
			try {
				id = (new Long(bundle_id)).longValue();
			} catch (NumberFormatException ne) {
				id = getIdFromName(bundle_id);
			}
			Bundle bundle = bundlecontext.getBundle(id);
			if (bundle == null) {
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				JLogger.log(Level.SEVERE, rc);					
			}
			else {
				bundle.stop();
				Dictionary headers = bundle.getHeaders();
				rc = bundle.getBundleId() + ":" + getStateName( bundle.getState()) + ":" + headers.get("Bundle-Name") + ":" + headers.get("Bundle-Version");
				form = new MessageFormat(msgs.getString("ALR0260I_STOP_PLUGIN_SUCCESS"));
				args[0] = bundle_id;
				args[1] = null;
				JLogger.log(Level.INFO, form.format(args));
			}
		}
		catch (NumberFormatException ne) {
			rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
			JLogger.log(Level.SEVERE, rc);		
		}
		catch (Exception e) {
			e.printStackTrace();
			rc = e.getMessage();
			form = new MessageFormat(msgs.getString("ALR0261E_START_PLUGIN_ERROR"));
			args[0] = bundle_id;
			args[1] = rc;
			JLogger.log(Level.SEVERE, form.format(args));
		}
		JLogger.exiting("BundleServicesImpl", "stop");
		return rc;
	}

	/**
	 * A null id lists every bundle. A numeric id lists only the bundle with that id, which gives
	 * an empty string if none matches. A name is resolved first, and an unknown name returns the
	 * not-found message.
	 */
	public String showstatus(String id) {
		if (JLogger == null) {
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "showstatus");

		BundleContext bc = LWIDeploymentActivator.getBundleContext();
		Bundle[] bundles = bc.getBundles();
		String status = new String();

		if (packageAdminService == null) {
			packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
			if (packageAdminRef != null) {
				packageAdminService = (PackageAdmin) bc.getService(packageAdminRef);
			}
		}
		long lid;
		if (id != null) {
			try {
				lid = new Long(id).longValue();
			} catch (NumberFormatException ne) {
				lid = getIdFromName(id);
				if (lid == -1) {
					String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
					JLogger.log(Level.SEVERE, msg);
					return msg;
				}
			}
		}
		else {
			lid = -1;
		}
		for (int i = 0; i < bundles.length; i++) {
			int index = 0;
			Dictionary headers = bundles[i].getHeaders();
			// Any negative id also selects all bundles, so "-5" lists everything just like null.
			if ( (lid==bundles[i].getBundleId()) || (lid < 0) )
				status = status + bundles[i].getBundleId() + ":" + getStateName( bundles[i].getState()) + ":" + headers.get("Bundle-Name") + ":" + headers.get("Bundle-Version") + ":" + bundles[i].getSymbolicName() + "\n";
		}
		JLogger.exiting("BundleServicesImpl", "showstatus");
		return status;
	}

	/**
	 * Returns the id of the first bundle, in getBundles order, whose symbolic name or Bundle-Name
	 * equals name. Returns -1 when nothing matches or name is null.
	 */
	private long getIdFromName(String name) {
		long lid = -1;

		if (JLogger == null) {
			initLogger();
		}
		JLogger.entering("BundleServicesImpl", "getIdFromName");

		BundleContext bc = LWIDeploymentActivator.getBundleContext();
		Bundle[] bundles = bc.getBundles();

		for (int i = 0; i < bundles.length; i++) {
			int index = 0;
			Dictionary headers = bundles[i].getHeaders();
			// Bundles may lack a symbolic name or a Bundle-Name header
			if ((name != null) && (name.equals(bundles[i].getSymbolicName()) || name.equals(headers.get("Bundle-Name")))) {
				lid = bundles[i].getBundleId();
				break;
			} 
		}

		JLogger.exiting("BundleServicesImpl", "getIdFromName");
		return lid;
	}

	/**
	 * The five known states map to localized texts. Any other value is shown in hex, so
	 * Bundle.UNINSTALLED (1) yields "1" and 32 yields "20".
	 */
	private String getStateName(int state ) {
		switch (state) {
		case Bundle.INSTALLED : return msgs.getString("INSTALLED");
		case Bundle.RESOLVED : return msgs.getString("RESOLVED");
		case Bundle.STARTING : return msgs.getString("STARTING");
		case Bundle.STOPPING : return msgs.getString("STOPPING");
		case Bundle.ACTIVE : return msgs.getString("RUNNING");
		default: return Integer.toHexString(state);
		}	
	}

	/**
	 * Builds one BundleObject per installed bundle with id, Bundle-Name, Bundle-Version and state
	 * text. Unlike the other operations it writes to standard output rather than the logger.
	 */
	public Vector getBundles() {
		System.out.println("BundleServicesImpl: ---------------- GET BUNDLES ---------------------");
		Hashtable bundles = new Hashtable();
		Vector bundleVector = new Vector();

		BundleContext bc = LWIDeploymentActivator.getBundleContext();
		Bundle[] bundleList = bc.getBundles();
		String status = new String();

		if (packageAdminService == null) {
			packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
			if (packageAdminRef != null) {
				packageAdminService = (PackageAdmin) bc.getService(packageAdminRef);
			}
		}
		for (int i = 0; i < bundleList.length; i++) {
			int index = 0;
			Dictionary headers = bundleList[i].getHeaders();
			BundleObject bundle = new BundleObject();
			bundle.setId(bundleList[i].getBundleId());
			bundle.setName( (String) headers.get("Bundle-Name"));
			bundle.setVersion( (String) headers.get("Bundle-Version"));
			bundle.setState(getStateName(bundleList[i].getState()));
			bundleVector.addElement(bundle);
		}
		return bundleVector;
	}
	
	public void setErrorMsg(String err) {
		errMsg = err;
	}

	public String getErrorMsg() {
		return errMsg;
	}

	/**
	 * If getLogger throws, JLogger stays null and only a line on standard error reports it.
	 */
	public void initLogger() {
		try {
		BundleServicesImpl.JLogger = Logger.getLogger("com.ibm.lwi");
	} catch (Exception e) {
		System.err.println(
				"Logger com.ibm.lwi could not be created because of exception");
		e.toString();
	}
	}

}
