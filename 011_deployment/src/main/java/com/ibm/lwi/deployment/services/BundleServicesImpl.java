/*
 * Administers bundles in the running OSGi framework and builds text reports about them. Deploy
 * installs and starts a bundle from a location. Undeploy, start and stop act on a bundle given by
 * numeric id, or by a name that getIdFromName turns into an id. The show methods return
 * newline-separated lines about bundle states, registered services, and exported or imported
 * packages. Every method gets the BundleContext from LWIDeploymentActivator and writes localized
 * messages from the resource bundle `msgs` through the static JLogger, which is created on first
 * use. The PackageAdmin service is looked up lazily and kept in a field, and the `form` and `args`
 * fields are overwritten by each call that logs a message.
 */
package com.ibm.lwi.deployment.services;

import com.ibm.lwi.deployment.LWIDeploymentActivator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.internal.adaptor.ContextFinder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.service.packageadmin.ExportedPackage;
import org.osgi.service.packageadmin.PackageAdmin;

public class BundleServicesImpl implements IBundleServices{

	 /**
	  * Cached PackageAdmin service, null until one of the package or status methods finds a
	  * reference to it. Once set, nothing in this class clears it, so later calls skip the lookup.
	  */
	 PackageAdmin packageAdminService;
	 /**
	  * Static, so the last reference found by any instance's lookup is the one held here.
	  */
	 static ServiceReference packageAdminRef;

    /**
     * The Logger for this class
     */
    public static Logger JLogger = null;
    /**
     * Interface name passed to getServiceReference to locate the package administration service.
     */
    public static final String PACKAGE_ADMIN_CLASS = "org.osgi.service.packageadmin.PackageAdmin";
    /**
     * Last error text stored through setErrorMsg by deploy and undeploy. A later successful call
     * does not reset it, so getErrorMsg returns the most recent failure.
     */
    String errMsg = null;
        
    // Read the environment default Locale, use it to open the correct resource to fecth messages
    public static Locale currentLocale = java.util.Locale.getDefault();
    /**
     * Resolved once, when the class is initialized, for the default locale read just above. If no
     * matching properties bundle exists, getBundle throws MissingResourceException and the class
     * cannot be loaded.
     */
    public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.deployment.services.deployment",currentLocale);
   
    /**
     * Rebuilt from a message pattern before each log or result message, so it holds only the last
     * pattern used.
     */
    private java.text.MessageFormat form;
    /**
     * Argument slots for MessageFormat: {0} is usually the bundle or package named by the caller,
     * and {1} is a detail such as an id or exception text. Most messages set both slots before
     * formatting.
     */
    private Object args[] = new Object[2];
    
    // following constants identify the Bundle lazy start type.
    private static final int BUNDLE_ACTIVATION_POLICY = 0x0001;   
    /**
     * Values returned by getBundleLazyStartType to say which lazy-start header a bundle declares;
     * 0 means none of them.
     */
    private static final int BUNDLE_LAZY_START = 0x0002;   
    private static final int BUNDLE_AUTO_START = 0x0003;
    
    /**
     * Manifest header names checked alongside the standard Bundle-ActivationPolicy header when
     * showstatus decides whether a STARTING bundle is only waiting for lazy activation.
     */
    private static final String ECLIPSE_LAZY_START = "Eclipse-LazyStart";
    private static final String ECLIPSE_AUTO_START = "Eclipse-AutoStart";
    
    

        
    /**
	 * deploy The string passed is a file location to the bundle
	 * to be deployed.
	 * 
	 * @param file
	 *            The location of the bundle file.
	 */
    public long deploy(String file) {
		
    	// Stays -1 unless both install and start succeed. On success it becomes the
    	// framework-assigned bundle id.
    	long rc = -1;

    	// The logger is created on first use by any public method, so no separate init call is
    	// needed.
    	if (JLogger == null) initLogger();
    	JLogger.entering("BundleServicesImpl", "deploy");
    	
    	// Only {0} (the location) is used for this message, so slot 1 is cleared.
    	form = new MessageFormat(msgs.getString("ALR0250I_DEPLOY_PLUGIN"));
    	args[0] = file;
    	args[1] = null;
    	JLogger.log(java.util.logging.Level.INFO, form.format(args));
    	
    	try {

    		BundleContext bundlecontext = (BundleContext) LWIDeploymentActivator.getBundleContext();
    		Bundle bun  = null;
    		if (!(file.startsWith("http") || file.startsWith("file"))) {
    	    	if (file.charAt(1) == ':') {
        	    	file = "file:"+file;
    	    	} else {  // UNIX  -- need to adda "/" to the location
        	    	file = "file://"+file;
    	    	}
    		}
    		// The framework reads the bundle from the location string. If a bundle with the same
    		// location is already installed, the framework returns that bundle instead of a new
    		// one.
    		bun = bundlecontext.installBundle(file);

    		// Started right after install. If start throws, the bundle stays installed while this
    		// method still returns -1.
    		bun.start();
    		// The id is read only after a successful start, so an installed but unstarted bundle
    		// never yields an id here.
    		rc = bun.getBundleId();  
    		form = new MessageFormat(msgs.getString("ALR0251I_DEPLOY_PLUGIN_SUCCESS"));
    	      args[0] = file;
      	      args[1] = new Long(rc);
    		  JLogger.log(java.util.logging.Level.INFO, form.format(args));
    	} catch (Exception e) {
    		e.printStackTrace(  );
    		// The failure text has a newline before the exception message, so {1} prints on its
    		// own line. It is both stored through setErrorMsg and logged.
    		form = new MessageFormat(msgs.getString("ALR0252E_DEPLOY_PLUGIN_ERROR"));
      	      args[0] = file;
      	      args[1] = "\n"+e.getMessage();
      	      setErrorMsg (form.format(args));
      	      JLogger.log(java.util.logging.Level.SEVERE, form.format(args)); 
      	      rc = -1;
    	}
    	// Reached on both the success and failure paths, so entering and exiting are always logged
    	// as a pair.
    	JLogger.exiting("BundleServicesImpl", "deploy");
    	return rc;
    }

    /**
	 * undeploy Uninstalls the bundle with the given id or name.
	 * 
	 * @param bundle_id
	 *            The id or name of the bundle.
	 */
    public String undeploy (String bundle_id){

    	// Holds the result returned to the caller: the localized success text, the not-found text,
    	// or the raw exception message on failure.
    	String rc = null;
    	if (JLogger == null) initLogger();
    	JLogger.entering("BundleServicesImpl", "undeploy");
    	
    	form = new MessageFormat(msgs.getString("ALR0253I_UNDEPLOY_PLUGIN"));
		args[0] = bundle_id;
		args[1] = null;
    	JLogger.log(java.util.logging.Level.INFO, form.format(args));

    	
    	try {
    		
    		// get a reference to the bundlecontext from the activator.
    		BundleContext bundlecontext = (BundleContext) LWIDeploymentActivator.getBundleContext();

			long id;
			try {
			       // A decimal string such as "42" is used directly as the id. Anything else is
			       // matched against symbolic names and Bundle-Name headers, and getIdFromName
			       // returns -1 when nothing matches.
			       id = new Long(bundle_id).longValue();
			   } catch(NumberFormatException ne)  {
				   id =  getIdFromName(bundle_id);
			   }	
														
			// An id with no installed bundle, including the -1 from a failed name lookup, gives
			// null here and so takes the not-found branch below.
			Bundle bundle =  bundlecontext.getBundle(id);  // find the correct bundle to undeploy

			if(bundle == null){
				rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				JLogger.log(java.util.logging.Level.SEVERE, rc);
			}
			else{
				// uninstall throws BundleException or IllegalStateException on failure. Both reach
				// the generic catch, which returns the exception message.
				bundle.uninstall ();
				form = new MessageFormat(msgs.getString("ALR0254I_UNDEPLOY_PLUGIN_SUCCESS"));
		    	      args[0] = bundle_id;
		    	      args[1] = null;
		    	    rc = form.format(args); 
		      	    JLogger.log(java.util.logging.Level.INFO, rc);
			}
						
		    	} catch (NumberFormatException ne){
						// Any NumberFormatException that escapes the inner parse handler is
						// reported as not found, not as an uninstall error.
						rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
		    	      JLogger.log(java.util.logging.Level.SEVERE, rc); 
			  } catch (Exception e) {
		    		e.printStackTrace();
		    		 // Unlike start and stop, this failure path records the error text for
		    		 // getErrorMsg and returns the exception message itself.
		    		 setErrorMsg(e.getMessage());
				form = new MessageFormat(msgs.getString("ALR0255E_UNDEPLOY_PLUGIN_ERROR"));
			      args[0] = bundle_id;
			      args[1] = e.getMessage();
		    	   JLogger.log(java.util.logging.Level.SEVERE, form.format(args)); 
		    	   rc = e.getMessage();
		    	}
    	
    	
    	JLogger.exiting("BundleServicesImpl", "undeploy");
		return rc;
    	
    }


    public String start (String bundle_id){

    	// On success holds "id:STATE:Bundle-Name:Bundle-Version", for example "12:ACTIVE:My
    	// Plugin:1.0.0". Otherwise it holds a localized not-found or error message.
    	String rc = null;
    	if (JLogger == null) initLogger();
    	JLogger.entering("BundleServicesImpl", "start");

    	form = new MessageFormat(msgs.getString("ALR0256I_START_PLUGIN"));
		args[0] = bundle_id;
		args[1] = null;
    	JLogger.log(java.util.logging.Level.INFO, form.format(args));
    	
    	try {
    		BundleContext bundlecontext = (BundleContext) LWIDeploymentActivator.getBundleContext();

    		long id;
						   
			   try {
			       // Same id-or-name resolution as undeploy: a numeric string is the id, and
			       // anything else goes through getIdFromName.
			       id = new Long(bundle_id).longValue();
			   } catch(NumberFormatException ne)  {
				   id =  getIdFromName(bundle_id);
			   }
			   
			   Bundle bundle =  bundlecontext.getBundle (id);  // find the correct bundle to start
			   
				if(bundle == null){
					rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
					JLogger.log(java.util.logging.Level.SEVERE, rc);
				}
				else{

				    try
				      {
				        // Before the bundle starts, a ContextFinder wrapping the system class
				        // loader becomes this thread's context class loader. Any Throwable from
				        // this is swallowed so the start still goes ahead. The loader is not
				        // restored afterwards, so it stays set on the calling thread.
				        Thread.currentThread().setContextClassLoader(new ContextFinder(ClassLoader.getSystemClassLoader()));
				      }
				    catch (Throwable x)
				      {/* ignore */
				      }
				    bundle.start();		
				    Dictionary headers = bundle.getHeaders();
				    // Built after start returns, so the state shown is the bundle's state at that
				    // moment, for example 32 mapped to "ACTIVE". A missing Bundle-Name or
				    // Bundle-Version header prints as "null".
				    rc = bundle.getBundleId() + ":" + getStateName(bundle.getState()) +":" +headers.get(Constants.BUNDLE_NAME)+":"+headers.get(Constants.BUNDLE_VERSION);
				    form = new MessageFormat(msgs.getString("ALR0257I_START_PLUGIN_SUCCESS"));
			    	      args[0] = bundle_id;
			    	      args[1] = null;
			    	JLogger.log(java.util.logging.Level.INFO, form.format(args));

				}
		    } catch (NumberFormatException ne){
					// A NumberFormatException not handled by the inner parse is reported as not
					// found.
					rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
	    	      JLogger.log(java.util.logging.Level.SEVERE, rc); 
		  } catch (Exception e) {
	    		e.printStackTrace();
	    		form = new MessageFormat(msgs.getString("ALR0258E_START_PLUGIN_ERROR"));
		      args[0] = bundle_id;
		      args[1] = e.getMessage();
		      // On failure the caller gets the formatted error message, with the exception text as
		      // {1}.
		      rc = form.format(args);
		      JLogger.log(java.util.logging.Level.SEVERE, rc); 
		    	  }
    	
    	
    	JLogger.exiting("BundleServicesImpl", "start");
 		return rc;

    }

    public String stop (String bundle_id){

    	// Every branch below assigns rc before it is returned.
    	String rc;
		
		if (JLogger == null) initLogger();
    	JLogger.entering("BundleServicesImpl", "stop");
    	
    	form = new MessageFormat(msgs.getString("ALR0259I_STOP_PLUGIN"));
    	args[0] = bundle_id;
    	args[1] = null;
    	JLogger.log(java.util.logging.Level.INFO, form.format(args));


    	try {
    		BundleContext bundlecontext = (BundleContext) LWIDeploymentActivator.getBundleContext();

    		long id;
			
			
			   try {
			       // A numeric string is used as the bundle id. Anything else is resolved by name,
			       // giving -1 when there is no match.
			       id = new Long(bundle_id).longValue();
			   } catch(NumberFormatException ne)  {
				   id =  getIdFromName(bundle_id);
			   }
				   

			   Bundle  bundle =  bundlecontext.getBundle(id);  // find the correct bundle to stop
				
				if(bundle == null){
					rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
					JLogger.log(java.util.logging.Level.SEVERE, rc);
				}
				else{

				    try
				      {
				        // Same context class loader setup as start, done before stop and likewise
				        // left in place afterwards.
				        Thread.currentThread().setContextClassLoader(new ContextFinder(ClassLoader.getSystemClassLoader()));
				      }
				    catch (Throwable x)
				      {/* ignore */
				      }
				    	
				    bundle.stop();
				    Dictionary headers = bundle.getHeaders();

				    // Same "id:STATE:name:version" format as start. After a normal stop the
				    // framework reports RESOLVED, giving for example "12:RESOLVED:My
				    // Plugin:1.0.0".
				    rc = bundle.getBundleId() + ":" + getStateName(bundle.getState()) +":" +headers.get(Constants.BUNDLE_NAME)+":"+headers.get(Constants.BUNDLE_VERSION);
				    form = new MessageFormat(msgs.getString("ALR0260I_STOP_PLUGIN_SUCCESS"));
			    	args[0] = bundle_id;
			    	args[1] = null;
			    	JLogger.log(java.util.logging.Level.INFO, form.format(args));


				}
		} catch (NumberFormatException ne){
			rc = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
	    	  JLogger.log(java.util.logging.Level.SEVERE, rc); 
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the raw exception message is returned, and it is also passed as {1} to
			// the logged error.
			rc = e.getMessage();
			
			form = new MessageFormat(msgs.getString("ALR0261E_START_PLUGIN_ERROR"));
			args[0] = bundle_id;
			args[1] = rc;
			JLogger.log(java.util.logging.Level.SEVERE, form.format(args));

		}
		
		
    	JLogger.exiting("BundleServicesImpl", "stop");
    	return rc;
    }
    
	/**
	 * Lists bundle status lines in the form "id:state:Bundle-Name:Bundle-Version:symbolicName". A
	 * null id lists every bundle. A numeric id lists only that bundle, or yields an empty string
	 * if none matches. A name lists its bundle, or returns the not-found message if no bundle has
	 * that name.
	 */
	public String showstatus(String id){
		if (JLogger == null) initLogger();
    	JLogger.entering("BundleServicesImpl", "showstatus");
    	
    	BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();	    	
    	Bundle bundles[] = bc.getBundles();
    	
    	String status = new String();
    	
    	// look up the PackageAdmin service once.
    	if ( packageAdminService == null) {
    	     // Caches the PackageAdmin service for the other report methods. If it is missing, the
    	     // field stays null and this listing still runs.
    	     packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
    		    if(packageAdminRef != null)
    		    	packageAdminService  	= (PackageAdmin) bc.getService(packageAdminRef);
    	
    	}
    	// if the given id is not numeric it is considered as the bundle name,
    	// and the id of the bundle with that name is looked up
    	long lid;
    	if ( id != null){
        	   try {
      	       lid = new Long(id).longValue();
      	   } catch(NumberFormatException ne)  {
				   lid = getIdFromName(id);
				   if (lid == -1)
					{
					   String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
					   JLogger.log(java.util.logging.Level.SEVERE, msg); 
					   return msg;
					}
    	   }
       }else{
      	   // The -1 sentinel meets the lid < 0 test below, so every bundle is listed. A negative
      	   // number such as "-5" passed by the caller has the same effect.
      	   lid = -1;      	   
       }
    	
	    for(int i= 0; i < bundles.length; i++)
		{
			Dictionary headers = bundles[i].getHeaders();
			// A bundle is included when its id equals the requested one, or when no bundle was
			// requested.
			if ((lid == bundles[i].getBundleId()) ||
				 (lid < 0 ))
			{
				String bundleStateName = getStateName (bundles[i].getState());
				// A STARTING bundle is shown with the localized LAZY label when its lazy-start
				// header has the expected value. For example, Bundle-ActivationPolicy must be
				// exactly "lazy", so "lazy;include:=..." keeps the STARTING label.
				// Eclipse-LazyStart or Eclipse-AutoStart must be "true".
				if (bundleStateName.equals("STARTING")) { // check for Lazy StartUp Bundle
					// Only the header type returned here is compared with its value. When a bundle
					// carries more than one of the three headers, only one of them is checked.
					int startType = getBundleLazyStartType(headers);
					
                    if( ((startType == BUNDLE_ACTIVATION_POLICY) && 
                    		("lazy".equals(headers.get(Constants.BUNDLE_ACTIVATIONPOLICY)))) 
                    			|| 
                    	((startType == BUNDLE_LAZY_START) && 
                    		("true".equals(headers.get(ECLIPSE_LAZY_START)))) 
                    			||
                    	((startType == BUNDLE_AUTO_START) &&
                    		("true".equals(headers.get(ECLIPSE_AUTO_START))))
                    	
                    	)
                        bundleStateName = msgs.getString("LAZY");
				}
				
				// Each bundle adds one newline-terminated line, so the result for n matches is n
				// lines.
				status = status + bundles[i].getBundleId() + ":" + bundleStateName  + ":" +headers.get(Constants.BUNDLE_NAME)+":"+headers.get(Constants.BUNDLE_VERSION) +":" + bundles[i].getSymbolicName() + "\n";
			
			}
		}
	   
	   	JLogger.exiting("BundleServicesImpl", "showstatus");
		return status;
		
	}
	
	
	
    /**
     * Reports the services one bundle registers and the services it uses, as two sections. The
     * argument is a bundle id or name. A null argument returns an empty string, and an unknown id
     * or name returns the not-found message.
     */
    public String showRegisterServices(String cmdLine){
		if (JLogger == null) initLogger();

    	JLogger.entering("BundleServicesImpl", "showRegisterServices");
        
    	String finalOutput = new String();
    	String id = null;
    	long lid;
    	Bundle bObject = null;
    	
    	
    	BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();	    	
    	Bundle bundles[] = bc.getBundles();
    	ServiceReference []registeredServices = null;
    	    	
    	id = cmdLine;
    	    	
		// if an id was entered, as desired
  	   if(id != null){	
  		   
     	   try {
     	       // A numeric argument is the bundle id. A non-numeric one is resolved by name, and a
     	       // failed lookup ends the call with the not-found message.
     	       lid = new Long(id).longValue();
     	   } catch(NumberFormatException ne)  {
			   lid = getIdFromName(id);
			   if (lid == -1)
				{
				   String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
				   JLogger.log(java.util.logging.Level.SEVERE, msg); 
				   return msg;
				}
			   
  		   }   
     	   
//  		 will check the validity of the bundle-id.now a given bundle id may be invalid 
//  		 or a valid bundle id
	   	 for(int i= 0; i < bundles.length; i++)
		 {
					// Linear search of the current bundle list. Uninstalled bundles are not in it,
					// so an id of one is reported as not found.
					if (lid == bundles[i].getBundleId() ){
						bObject = bundles[i];
						break;
					}
		   }
	   	 if(bObject == null){
	   		String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
			   JLogger.log(java.util.logging.Level.SEVERE, msg); 
			   return msg;
	   	 }
    	   
    	   
    	   // Note :one problem here is that ,when the bundle id is specified for an uninstalled bundle, it 
    	   //       does not get listed up here as the bundle instance's lifecycle is over and  we have 
    	   //       no way to get the details of this uninstalled bundle's details.
    	   
    	   	   finalOutput = "Registered Services:\n";
    	   	   
    	    
    	       try {
    	    	   // getRegisteredServices throws IllegalStateException if the bundle was
    	    	   // uninstalled after the search above, and returns null when the bundle
    	    	   // registers no services.
    	    	   registeredServices = bObject.getRegisteredServices();
    	       } catch (IllegalStateException e) {
    	    	   finalOutput += "  " + "Bundle has been uninstalled";
    	    	   return finalOutput;
    	       }
    	       
    	       	  
    	       if( registeredServices == null){
    	    	   finalOutput += "  " + "NONE";

    	       }else{
    	    	   
    	    	   
    	    	   int regisServicesCount = registeredServices.length;  // number of registered services
    	    	   Bundle serviceUsers[] 	= null;
    	    	   		
    	    	   	for(int i= 0; i < regisServicesCount; i++)
    	    	   	{
    	    	   		// Each service is written using the ServiceReference's own toString text,
    	    	   		// followed by the ids of the bundles using it.
    	    	   		finalOutput +="  " + registeredServices[i]; 
    	    	   		
    	    	   		// get listof  bundles that are using a shared service.
    	    	   		serviceUsers = registeredServices[i].getUsingBundles();
    	    	   		
    	    	   		
    	    	   		if(serviceUsers == null){
    	    	   			finalOutput +=", "+ "{service.Users=NONE}"+"\n"; 
    	    	   		}
    	    	   		else{
    	    	   			int serviceUsersCount = serviceUsers.length;
    	    	   			long serviceUsersBundleId =0;
    	    	   			// Using-bundle ids are joined with commas and no trailing comma. For
    	    	   			// example, users 3 and 7 give ", {service.Users=3,7}".
    	    	   			finalOutput += ", "+ "{service.Users=";
    	    	   		
    	    	   			for(int j= 0; j < serviceUsersCount; j++)
    	    	   			{
    	    	   				serviceUsersBundleId = serviceUsers[j].getBundleId();
    	    	   				finalOutput += serviceUsersBundleId;
        	    	 				if(j < serviceUsersCount-1)
        	    	 					finalOutput +=",";
        	    	 		}
    	    	   		finalOutput +="}" + "\n";
    	    	   		}
        	    }
    	    	
    	}
    	       	 // The services-in-use section is always appended after the registered-services
    	       	 // section, even when that section was NONE.
    	       	 finalOutput += "\n"+"Services in use:"+"\n";
    	       	 
    	       	 ServiceReference [] servicesInUse = null;
    	       	 
    	       	 try {
    	       		// getServicesInUse has the same contract as above: it throws for an
    	       		// uninstalled bundle and returns null when the bundle uses no service.
    	       		servicesInUse = bObject.getServicesInUse();
    	    	   } catch (IllegalStateException e) {
    	    		   finalOutput += "  "+ "Bundle has been uninstalled";
    	    		   return finalOutput;
    	    	   }
    	       	 
    	    	  
    	    	if( servicesInUse == null){
          	    	finalOutput += "  " + "NONE";

          	     }else{
          	    	int servicesInUseCount = servicesInUse.length; 
          	     
		    	   
		    	   for(int i= 0; i < servicesInUseCount; i++)
		    	   { 
		    		   // getBundle on a ServiceReference returns null once its service has been
		    		   // unregistered, and that case is labelled as such.
		    		   if(servicesInUse[i].getBundle() == null){
		    			   finalOutput +="  " + servicesInUse[i]+", {service.registeredTo=bundle unregistered}"+"\n"; 

		    		   }else{
		    			   finalOutput +="  " + servicesInUse[i]+ ", {service.registeredTo="+ servicesInUse[i].getBundle().getBundleId()+"}"+"\n"; 
		    		   }
		    	    }
    	    	}
    	         	
  	   	return finalOutput;   	
  	   }
  	   return finalOutput;
	}
	
	
	/**
	 * With a single token, reports either the packages a bundle exports (argument is a bundle id
	 * or name) or every export of a package (argument is a package name). An argument with more
	 * than one space-separated token returns an empty string.
	 */
	public String showExportedPackages(String cmdLine){
		String finalOutput = new String();
		if (JLogger == null) initLogger();

    	JLogger.entering("BundleServicesImpl", "showExportedPackages");
        
    	String id = null;
    	String expPackName = null;
    	long lid;
    	StringTokenizer st1 	= null; 
    	Bundle bObject = null;
    	
    	st1	= new StringTokenizer(cmdLine," ");
    	
    	if(st1.countTokens() == 1){
    		
    	
    	id = cmdLine;
    	   	
    	BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();	    	
    	Bundle bundles[] = bc.getBundles();
    
    	
    	// look up the PackageAdmin service once.
    	if ( packageAdminService == null) {
    	     // Here a missing PackageAdmin service ends the call with a localized message, because
    	     // both branches below need it.
    	     packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
    		    if(packageAdminRef != null)
    		    	packageAdminService  	= (PackageAdmin) bc.getService(packageAdminRef);
    		    else{
    					String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return msg;
    		    }
    		    
    	}
    	    	
    	//  check if the paramter is a bundle id or exported package id
     	
    	if( id == null){
    		return finalOutput;
    	}else{ 
    		
    	   try {
     	       // Resolution order: a number is a bundle id, then a bundle symbolic name or
     	       // Bundle-Name. Only when neither matches is the text taken as a package name. For
     	       // example, "org.foo.api" that names no bundle sets expPackName.
     	       lid = new Long(id).longValue();
     	   } catch(NumberFormatException ne)  {
 				  lid = getIdFromName(id); 
 				if (lid == -1){
 				   expPackName = id;
 				}
     	   }
 				
    }
    	// Bundle branch: the bundle is looked up in the current list, then its own exports are
    	// listed.
    	if (expPackName == null ){
	   // will check the validity of the bundle-id.now a given bundle id may be invalid 
       // or a valid bundle id
    	for(int i= 0; i < bundles.length; i++)
    	{
				if (lid == bundles[i].getBundleId() ){
					bObject = bundles[i];
					break;
				}
	   }
    	if(bObject == null){
    		String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
 		   JLogger.log(java.util.logging.Level.SEVERE, msg); 
 		   return msg;
    	 }
        	// Passing a bundle returns only the packages it exports, or null when it exports none.
        	ExportedPackage bundleExpPacks[] = packageAdminService.getExportedPackages(bObject);

    	  	if( bundleExpPacks == null){
    	  		
    	  		form = new MessageFormat(msgs.getString("BUNDLE_WITH_NO_EXP_PACKS"));
  		      	args[0] = id;
  		      	JLogger.log(java.util.logging.Level.INFO, form.format(args));
    	  		finalOutput +=  form.format(args);    
    	    	   return finalOutput;

    	       }else{
    	    	   
    	    	   int bExpPackLen = bundleExpPacks.length;  // number of exported packages
	    	   		
	    	   	for(int i= 0; i < bExpPackLen; i++)
	    	   	{
	    	   		String expPName       = bundleExpPacks[i].getName();

	    	   		
	    	   		String expPackBundLocation = null;	    	
	    	   		
	    	   			    	          	    	   			
	    	   		// An export whose exporting bundle is null is stale, meaning its exporter is
	    	   		// gone. Such a line shows "stale" in place of a location.
	    	   		if (bundleExpPacks[i].getExportingBundle() != null)
    	    		{
	    	   			
	    	   			// getLocation() throws SecurityException when the caller
	    	   			// lacks AdminPermission.
	    	    			try{
		    	   				// getLocation needs AdminPermission. Without it, the placeholder
		    	   				// text is printed in place of the location.
		    	   				expPackBundLocation = bundleExpPacks[i].getExportingBundle().getLocation();
		    	    			}catch(SecurityException sEx){
		    	    				expPackBundLocation ="noAdminPermission";
		    	    			}	
    	    			}else
    	    			{
    	    				expPackBundLocation = "stale";
    	    			}
	    	   			    	    		    	    	
	    	   		 Version expPackVersion    = bundleExpPacks[i].getVersion();
	    	   	   
	    	   		 
	    	   		finalOutput += expPName   + "; "+"version="+"\""+expPackVersion+"\"" +"<" +expPackBundLocation+" "+"[" +lid+"]"+">"+"\n";
	    	   		
	    	   		// check if package is stale. can get importing bundle only if it is not stale
    	    			if(!expPackBundLocation.equals("stale")){
    	    			
		    	    		// Importing bundles are listed only for non-stale exports. Each one
		    	    		// adds a line such as "  file:/b.jar [9] imports".
		    	    		Bundle iBundle[] = bundleExpPacks[i].getImportingBundles();
		    	    		
		    	    		if( iBundle != null) {
		    	            	
		    	                   
		    	            	int iBCount = iBundle.length; 
		    	            	long bID 		=0;
		    	            	String location = "";
		    	            	
		    	            	for (int count = 0; count < iBCount; count++) {

		    	            		  bID = iBundle[count].getBundleId();	    	            		

			    	            	try{
			    	            		location = iBundle[count].getLocation();
			    	            	}catch (SecurityException sEx){
			    	            		location = "noAdminPermission";
			    	            	}
			    	            	
			    	            	finalOutput +="  "+ location  + " [" +bID + "]" +" imports"   +"\n";
			    	                	
		    	                 }
		    	    		} 
		    	    		
    	    				}  
	        	    	}
    	  	}
	
		// The bundle branch returns here, so the package-name branch below runs only when
		// expPackName was set.
		return finalOutput;
    	}
	   // -------------now the argument is a package id----------	
    	else if(expPackName != null){
    		//get all exported Packages
    		ExportedPackage allExpPacks [] = packageAdminService.getExportedPackages((Bundle)null);

       		// Passing a null bundle to getExportedPackages asks for every exported package in the
       		// framework. A null result means there are none.
       		if(allExpPacks == null){
       			String msg = msgs.getString("ALR0298E_EXP_PACKS_NOT_FOUND_IN_FRAMEWORK");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
    		    }
       		
       		
 			int allExpPacksCount = allExpPacks.length;
 			boolean found =false;
 			String removalPending = "";
 			
 			// Every export whose name matches is reported, so a package exported in two versions
 			// produces two blocks.
 			for (int i =0; i <allExpPacksCount; i++){
 				if(expPackName.equals(allExpPacks[i].getName())){
 					found = true;
 					String expPName       = allExpPacks[i].getName(); 					
 					long expPackBundID  = 0;
 					
 					
 				 	Version expPackVersion    = allExpPacks[i].getVersion();
 				 	
 				 	if (allExpPacks[i].isRemovalPending()){
 				 		// The removal-pending note ends in a newline and is placed between the
 				 		// version and the location part, which therefore starts on the next line.
 				 		removalPending = "(removal pending)"+"\n";
 				 	}
 				 	
 				 	if (allExpPacks[i].getExportingBundle() != null) {// non stale package
    	    			
 				 		String expPackBundLocation = null;	
    	    			
    	    			// getLocation() throws SecurityException when the caller
    	    			// lacks AdminPermission.
    	    			try{
		    	   				expPackBundLocation = allExpPacks[i].getExportingBundle().getLocation();
    	    			}catch(SecurityException sEx){
    	    				expPackBundLocation ="noAdminPermission";
    	    			}
    	    			
 				 		// The exporter's id is read from the exporting bundle itself, because here
 				 		// the package did not come from a chosen bundle.
 				 		expPackBundID  = allExpPacks[i].getExportingBundle().getBundleId();
 				 		
 				 		finalOutput += expPName   + "; "+"version="+"\""+expPackVersion+"\""+removalPending+"<" +expPackBundLocation+" "+"[" +expPackBundID+"]"+">"+"\n";
 				 	
 				 		Bundle iBundle[] = allExpPacks[i].getImportingBundles();
 				 		
 				 		if( iBundle != null) {
 		            	
 		                   
 		            	int iBCount = iBundle.length; 
 		            	long bID 		=0;
 		            	String location = "";
 		            	
 		            	for (int count = 0; count < iBCount; count++) {

 		            		  bID = iBundle[count].getBundleId();
	    	            		

	    	            	try{
	    	            		location = iBundle[count].getLocation();
	    	            	}catch (SecurityException sEx){
	    	            		location = "noAdminPermission";
	    	            	}
	    	            	
	    	            	finalOutput += "  "+ location  + " [" +bID + "]" +" imports"   +"\n";
 		                	
 		                 }
 				 		}
 				 	}else{
 				 		// A stale export has no exporter, so it is printed with "<stale>" and no
 				 		// importer list.
 				 		finalOutput += expPName   + "; "+"version="+"\""+expPackVersion+"\""+removalPending+"<stale>"+"\n";
 				 	}
 				// Reset after each match so a removal-pending note does not carry over to the next
 				// export with this name.
 				removalPending = "";
 				}
 			}
 			if(!found){
 				// Only {0} is set before formatting, so this message must use the package name and
 				// nothing else.
 				form = new MessageFormat(msgs.getString("NO_EXP_PACKS"));
		      	args[0] = expPackName;
		      	JLogger.log(java.util.logging.Level.INFO, form.format(args));
 				finalOutput += form.format(args);
 			}
    	
    	
    	}
    	}
	 	return finalOutput;    
       	
	}

	
	/**
	 * Reports a bundle's imported packages. The argument is either "bundle" alone, or "pkgA,pkgB
	 * bundle", where the first space separates the comma-separated package filter from the bundle
	 * id or name. For example, "org.a,org.b 12" gives the list [org.a, org.b] and the id "12".
	 */
	public String showImportedPackages(String cmdLine){
		if (JLogger == null) initLogger();

    	JLogger.entering("BundleServicesImpl", "showImportedPackages");
        
    	String id = null;
    	StringTokenizer st1 	= null; 
    	StringTokenizer st2 	= null; 
    	ArrayList impPList = new ArrayList(); 
    	// True when no package filter was given, so every import of the bundle is reported.
    	Boolean showAllImportPackages = false;
    	
    	
    	Bundle bObject = null;
    	int index;
    	String impPackList;

    	st1	= new StringTokenizer(cmdLine," ");
    	if(st1.countTokens()==1){
        	id = cmdLine;
        	showAllImportPackages = true;
    	}else{
    		// Everything after the first space is the bundle id or name. A space inside the
    		// package list would therefore shift part of it into the id.
    		index = cmdLine.indexOf(" ");
    		impPackList = cmdLine.substring(0,index);
    		id = cmdLine.substring(index+1);
    		
    		st2	= new StringTokenizer(impPackList,",");
    		while(st2.hasMoreTokens()){
    			impPList.add(st2.nextToken().trim());
    		}
    		
    	}
    	
    	
    	BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();	    	
    	Bundle bundles[] = bc.getBundles();
    	String finalOutput = new String(); 
    	
    	// A missing PackageAdmin service ends the call here, because every report below needs
    	// bundle types, hosts or exports from it.
    	if ( packageAdminService == null) {
      	     packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
      		    if(packageAdminRef != null)
      		    	packageAdminService  	= (PackageAdmin) bc.getService(packageAdminRef);
      		    else{
      		    		String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
      		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
      		    		
      		    		return msg;
      		    }
        	}
      	
      //  check if the paramter is a bundle id or a bundle name
       	long lid;
     	if(id != null){
     	   try {
       	       // A numeric string is the bundle id. A name is resolved through getIdFromName, and
       	       // -1 there returns the not-found message.
       	       lid = new Long(id).longValue();
       	   } catch(NumberFormatException ne)  {
     			  lid = getIdFromName(id);  
  				
     			if (lid == -1)
  				{
  					String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
 				   JLogger.log(java.util.logging.Level.SEVERE, msg); 
 				   return msg;
  				}
       	   }
     	}else{
     	   lid = -1;      	   
     	}
     	
     	// The bundle must be among the currently installed ones, or the not-found message is
     	// returned.
     	for (int i =0; i < bundles.length; i++){
       		if (lid == bundles[i].getBundleId() ){
    				bObject = bundles[i];
    				break;
    			}
       	}
     	if (bObject == null){
     		String msg = msgs.getString("ALR0262E_BUNDLE_NOT_FOUND");
 		   JLogger.log(java.util.logging.Level.SEVERE, msg); 
 		   return msg;
     	}
    
    	//check if bundle is fragment or non-fragment type.
    	
    	if(showAllImportPackages) {
    		
    		// A fragment's imports are reported through its host bundle, because the fragment is
    		// attached to that host.
    		if(PackageAdmin.BUNDLE_TYPE_FRAGMENT == packageAdminService.getBundleType(bObject)){ //Fragment
	    	
	    		finalOutput = "IMPORT PACKAGES For fragment ["+lid +"] "+"host bundle"+"\n";
		    	
				Bundle [] fHosts = packageAdminService.getHosts(bObject);
				
				if ( fHosts == null) {
					form = new MessageFormat(msgs.getString("ALR0295E_FRAGMENT_WITH_NO_HOST_BUNDLE"));
				      	args[0] = id;
				      	JLogger.log(java.util.logging.Level.SEVERE, form.format(args));
				      	finalOutput += form.format(args);
				      	return finalOutput;
				}
				
				// Only the first host's imports are reported, although getFragmentHost below lists
				// every host.
				Bundle b = fHosts[0];
				long hostBundleID = fHosts[0].getBundleId();
				
				// Get the host bundle details first(Both name and id);
	
				String tempStr = getFragmentHost(bObject);
				if(tempStr == null){
					form = new MessageFormat(msgs.getString("ALR0296E_BUNDLE_NOT_A_FRAGMENT"));
				      	args[0] = id;
				      	JLogger.log(java.util.logging.Level.SEVERE, form.format(args));
				      	finalOutput += form.format(args);
				      	return finalOutput;

				}else if (tempStr.indexOf("Package Service") != -1 )
	            {
	            	String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
	            }
				finalOutput += "  "+ "Host bundles" +"\n"+ "    "+tempStr+ "\n";
	
	    		// getBundleImportPack is passed the host's id, so the imports found are the
	    		// host's.
	    		String tmpStr = getBundleImportPack(b,hostBundleID,bundles);
	    		
	    		// getBundleImportPack reports problems as fixed English text, which is detected
	    		// here by substring and replaced with the localized message.
	    		if (tmpStr.indexOf("Package Service") != -1 )
	            {
	            			String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
	            }
	    		if (tmpStr.indexOf("No exported Packages") != -1 )
	            {
	            			String msg = msgs.getString("ALR0298E_EXP_PACKS_NOT_FOUND_IN_FRAMEWORK");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
	            }
	            // An empty result comes back as "  None" without a header, so the header is added.
	            // The output becomes "  Imported Packages" followed by a line "    None".
	            if("None".equals(tmpStr.trim())){
	              	String msg ="  Imported Packages"+"\n"+"  ";
	              	finalOutput += msg + tmpStr;
	            }else{
	            	finalOutput += tmpStr;
	            }
			
    		}else{ // non fragment type
    			
    			// Non-fragment bundle: its own imports are reported under a title showing its
    			// symbolic name and id.
    			finalOutput = "IMPORT PACKAGES For "+bObject.getSymbolicName()+" "+"["+bObject.getBundleId()+"]"+"\n"; 
    			
    			String tempStr = getBundleImportPack(bObject,lid,bundles);
    			
    			// Same sentinel checks as the fragment branch, in the same order.
    			if (tempStr.indexOf("Package Service") != -1 )
	            {
	            			String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+msg;
	            }
	    		if (tempStr.indexOf("No exported Packages") != -1)
	            {
	            			String msg = msgs.getString("ALR0298E_EXP_PACKS_NOT_FOUND_IN_FRAMEWORK");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
	            }
	            if("None".equals(tempStr.trim())){
	            	String msg = "  Imported Packages"+"\n"+"  " ;
	            	finalOutput += msg + tempStr;	            	
	            }else{
	            	finalOutput += tempStr;
	            }
				
    		}

    	}else{
			
    		// Filtered mode: only the packages named in impPList are reported, and each is either
    		// printed or marked "====> Not Found".
    		finalOutput = "IMPORT PACKAGES For "+bObject.getSymbolicName()+" "+"["+bObject.getBundleId()+"]"+"\n"; 
    		
    		if(PackageAdmin.BUNDLE_TYPE_FRAGMENT == packageAdminService.getBundleType(bObject)){//Fragment
    			
    			Bundle [] fHosts = packageAdminService.getHosts(bObject);
 				
 				if ( fHosts == null) {

 					form = new MessageFormat(msgs.getString("ALR0295E_FRAGMENT_WITH_NO_HOST_BUNDLE"));
 				      	args[0] = id;
 				      	JLogger.log(java.util.logging.Level.SEVERE, form.format(args));
 				      	finalOutput += form.format(args);
 				      	return finalOutput;

 				}
 				
 				// As in the unfiltered fragment branch, only the first host is searched for
 				// imports.
 				Bundle b = fHosts[0];
 				long hostBundleID = fHosts[0].getBundleId();
 				
 				// Get the host bundle details first(Both name and id);
 				
 				String tempStr = getFragmentHost(bObject);
				if(tempStr == null){
					form = new MessageFormat(msgs.getString("ALR0296E_BUNDLE_NOT_A_FRAGMENT"));
				      	args[0] = id;
				      	JLogger.log(java.util.logging.Level.SEVERE, form.format(args));
				      	finalOutput += form.format(args);
				      	return finalOutput;

				}else if (tempStr.indexOf("Package Service") != -1 )
	            {
						String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
						JLogger.log(java.util.logging.Level.SEVERE, msg); 
	    		    		
	    		    return finalOutput+msg;
	            }
				finalOutput += "  "+ "Host bundles" +"\n"+ "    "+tempStr+ "\n";
 				finalOutput += "  "+ "Imported Packages"+"\n";
 				
    	    	String tmpStr = getBundleImportPack(b,hostBundleID,bundles);


	            // When the host imports nothing, every requested package is marked not found and
	            // the call ends.
	            if (tmpStr.length() == 0 || "None".equals(tmpStr.trim()) ){
	            	
	            	for (int x =0; x < impPList.size(); x++){// print the specified pkgNames with not found mark
	            		finalOutput +="    " + impPList.get(x) + " ====> Not Found" +"\n";
	            	}
	              	return finalOutput;
	            } 
				if (tmpStr.indexOf("Package Service") != -1 )
	            {
	            			String msg = msgs.getString("ALR0294E_PACKAGE_SERVICE_NOT_AVAILABLE");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
	            }
	    		if (tmpStr.indexOf("No exported Packages") != -1)
	            {
	            			String msg = msgs.getString("ALR0298E_EXP_PACKS_NOT_FOUND_IN_FRAMEWORK");
    		    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
    		    		
    		    		return finalOutput+ msg;
	            }
	            
	            String [] tokens = null;
	            
	            try{
        			// The host's import report is split into lines so each can be matched against
        			// the requested names.
        			tokens = tmpStr.split("\n");
        		}catch (PatternSyntaxException ex){
        			String msg = msgs.getString("ALR0297E_BAD_PATTERN_SYNTAX");
			    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
			    		return finalOutput+ msg;
        		}
	            
	            int tokenLength = tokens.length;
	            
	            for(int x=0; x < impPList.size(); x++){ // go through each of the specified pkgs and print them 
	            	String pName = (String) impPList.get(x);

	            	Boolean found = false;
	            	for (int y = 0; y < tokenLength; y++){
	            		String[] s;
	            		try{
		        			// The package name is the text before the first ";", trimmed. For
		        			// example, '    org.foo; version="1.0"<...>' gives "org.foo". The
		        			// header line has no ";", so its whole text becomes s[0] and matches
		        			// no normal package name.
		        			s = tokens[y].split(";");
		        		}catch (PatternSyntaxException ex){
		        			String msg = msgs.getString("ALR0297E_BAD_PATTERN_SYNTAX");
				    		JLogger.log(java.util.logging.Level.SEVERE, msg); 
		        			return msg;
		        		}
	            		// Every line with a matching name is copied, so several imported versions
	            		// of one package all appear.
	            		if(pName.equals(s[0].trim())){
	            			found = true;
	            			finalOutput += tokens[y]+"\n";
	            		}
	            	}
	            	if(!found){
	            		finalOutput +="    " + pName + " ====> Not Found" +"\n";
	            	}
	            }
	        }else{
	        	// Non-fragment filtered mode: each requested package is looked up by name among
	        	// the framework's exports, and the bundle's own import is found among each
	        	// export's importers.
	        	finalOutput += "  "+ "Imported Packages"+"\n";
	        	// for each requested package, look for an exported package that this bundle imports
            	        	
	        	for(int i =0; i <impPList.size(); i++){
	        		String impPName 	  = (String) impPList.get(i);

	        		
	        		// Returns every export with that exact name, or null when nothing exports it.
	        		ExportedPackage [] expPacks = packageAdminService.getExportedPackages(impPName);

	        		if(expPacks == null) {
	
	        			finalOutput += "    "+impPName  +" ====> Not Found"  +"\n";
	        			
					}else{
	        			int expPacksLength 	  = expPacks.length;
               		 
	        			boolean found =false;
	        			for (int z=0; z < expPacksLength; z++){
	        				Bundle [] impBundles = expPacks[z].getImportingBundles();
	        				if(impBundles != null){
	        					int impBLength = impBundles.length;
	        						for (int impB =0; impB <impBLength; impB++){
	        							long impBid	=impBundles[impB].getBundleId();
	        							// The package counts only if this bundle appears among the
	        							// importers of that particular export.
	        							if (lid == impBid){
	        																	        								
	        								boolean bFound = false;
	        								found = true;
	        								String location = "";
	        								long bId = 0;
	        								// Version of the export this bundle is wired to. It is
	        								// printed whether or not the exporter is still
	        								// installed.
	        								String impPVersion  = expPacks[z].getVersion().toString();
	    	    			
	    	    			
		    	    			if (expPacks[z].getExportingBundle() != null) {

		    	    				try{
		    	    					location  = expPacks[z].getExportingBundle().getLocation();
	    	    					}catch (SecurityException sEx ){
	    	    						location = "noAdminPermission";
	    	    					}

	    	    					bId = expPacks[z].getExportingBundle().getBundleId();
	    	    					
	    	    					// The exporter counts as live only if it is in the bundle list
	    	    					// taken at the start of the call. Otherwise, or when there is
	    	    					// no exporting bundle, the line is marked stale.
	    	    					for(int x = 0; x <bundles.length; x++){
	                 		 			if( bId == bundles[x].getBundleId()){
	                 		 				bFound = true; // it is an active bundle
	                 		 				break;
	                 		 			}
		        					}
	    	    					
		    	    				
		    	    			}
	        								                 		 		 
	        								if(bFound){
				        							finalOutput +="    "+impPName  +"; "+ "version="+ "\"" +impPVersion + "\"" + "<" +location+" "+"[" +bId+"]"+">"+"\n";	                 		 			
		    			        							
		    	    					}else{
		    	    						finalOutput += "    "+impPName+"; "+"version="+"\"" +impPVersion + "\"" + "<stale>"+"\n";
		    	    					}
	        								
	        								// Stops scanning this export's importers after the
	        								// first match. The loop over the remaining exports of
	        								// the same name still continues.
	        								break;
	        								
	        							}
	        						}
	        					}
	        					}
	        			if(!found){
	        				// Shown when no export of the package is imported by this bundle, with
	        				// the package as {0} and the bundle argument as {1}.
	        				form = new MessageFormat(msgs.getString("NO_IMPORT_BUNDLE_OR_STALE_EXP_PACK"));
	     		      		args[0] = impPName;
	     		      		args[1] = id;
	     		      		finalOutput += "    "+form.format(args);
	     				}
	        			
	        		}
	        		
	        		}
    		}
    	}
  	return finalOutput; 
	}
	

	/**
	 * Scans every export in the framework and collects those whose importers include bundle id
	 * lid. Live exporters are shown with their location and id, and others as stale. It returns "
	 * None" when nothing matches, and a fixed English sentinel when the service is missing or the
	 * framework exports nothing; callers detect these by substring.
	 */
	@SuppressWarnings("deprecation")
	private String getBundleImportPack(Bundle b, long lid, Bundle [] bundles){
		String finalOutput = "";
		BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();    	
		
		if ( packageAdminService == null) {
     	     packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
     		    if(packageAdminRef != null)
     		    	packageAdminService  	= (PackageAdmin) bc.getService(packageAdminRef);
     		    else{
     		    		// Sentinel text: callers look for "Package Service" in it to spot this
     		    		// case.
     		    		finalOutput = "Package Service not available. Command cannot completed."+"\n";
     		    		return finalOutput;
     		    }
       	}
	    Boolean found = false;
	     ExportedPackage allExpPacks [] = packageAdminService.getExportedPackages((Bundle)null);

	if(allExpPacks == null){
		// Sentinel text: callers look for "No exported Packages" in it.
		finalOutput = "No exported Packages found in the Framework.";
       	return finalOutput;
    }
	
    	int allExpPacksCount = allExpPacks.length;
    	for (int count = 0; count < allExpPacksCount; count++){

    		Bundle iBundle[] = allExpPacks[count].getImportingBundles();
    		
    		if( iBundle != null) {
                	
                   
                	int iBCount = iBundle.length; 
                	
                	for (int j = 0; j < iBCount; j++)
                	{
                	if(lid == iBundle[j].getBundleId()){
               		 	found = true;
               		 	// The header is added only on the first match, so it appears once at the
               		 	// top.
               		 	if(finalOutput.length() == 0)
               		 		finalOutput = "  Imported Packages"+"\n";

               		 	if(allExpPacks[count].getExportingBundle() != null){
               		 		
               		 		long bID 		= allExpPacks[count].getExportingBundle().getBundleId();
            	            String location = "";
            	            boolean bFound = false; // if the exporting bundle active or not.
            	            // The exporter is live if its id is in the caller's bundle snapshot.
            	            for(int x = 0; x <bundles.length; x++){
            	            	if( bID == bundles[x].getBundleId()){
            	            		bFound = true; // it is an active bundle
            	            		break;
            	            	}
	        					}
	    	    					
            	           try{
            	            		location = allExpPacks[count].getExportingBundle().getLocation();
            	            	}catch (SecurityException sEx){
            	            		location = "noAdminPermission";
            	            	}
            	            
            	            // Live lines are indented four spaces and show location and id. Stale
            	            // lines use two spaces and "<stale>", for example '  org.old;
            	            // version="1.0.0"<stale>'.
            	            if(bFound){
            	            	finalOutput += "    "+allExpPacks[count].getName()  +"; "+"version="+"\""+allExpPacks[count].getVersion()+"\""+"<" +location+" "+"[" +bID+"]"+">"+"\n";	                 		 			

            	            }else{
            	            	finalOutput += "  "+ allExpPacks[count].getName()  + "; "+"version="+"\""+allExpPacks[count].getVersion()+"\"" +"<stale>"+"\n";
            	            }
    	            
               		 	}else{
               		 		finalOutput += "  "+ allExpPacks[count].getName() + "; "+"version="+"\""+allExpPacks[count].getVersion()+"\"" +"<stale>"+"\n";
               		 	}
               		 }
                 }

    		}
    	}
    	if(!found){
    		// When no export lists this bundle as an importer, the whole result is replaced by the
    		// "None" marker that callers test for with trim().
    		finalOutput = "  " + "None";

    	}

 		return finalOutput;
	}
	
	/**
	 * Lists every host of a fragment as "location [id]" lines, for example "file:/h.jar [4]"
	 * followed by a newline. It returns null when the bundle is not a fragment or has no host, and
	 * returns sentinel text containing "Package Service" when the service cannot be found.
	 */
	@SuppressWarnings("deprecation")
	private String getFragmentHost(Bundle bObject){
		String finalOutput = null;
		BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();    	
		
		if ( packageAdminService == null) {
     	     packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
     		    if(packageAdminRef != null)
     		    	packageAdminService  	= (PackageAdmin) bc.getService(packageAdminRef);
     		    else{
     		    		// Callers detect this text by searching for "Package Service".
     		    		String msg = "Package Service not available. Command cannot completed."+"\n";
     		    		return msg;
     		    }
       	}

		
		if(PackageAdmin.BUNDLE_TYPE_FRAGMENT == packageAdminService.getBundleType(bObject)){
			
			Bundle [] fHosts = packageAdminService.getHosts(bObject);
			if(fHosts != null){
				String fHostLocation = null;
				int fHostsLength = fHosts.length;
				
				for(int i=0; i < fHostsLength; i++){
				try{
					fHostLocation = fHosts[i].getLocation();
				}catch(SecurityException sEx){
					// Without AdminPermission, getLocation throws SecurityException and the
					// placeholder text replaces the host location.
					fHostLocation = "noAdminPermission";
				}
				long fHostID = fHosts[i].getBundleId();
				
					// The result starts as null, so the first host line starts the string and
					// later ones are appended. That way null still means "no host found".
					if(finalOutput != null){
						finalOutput +=  fHostLocation + " "+"["+fHostID+"]"+"\n";
					}else{
						finalOutput =   fHostLocation +" "+"["+fHostID+"]"+"\n";
					}	
		}
		}
		}
		
		return finalOutput;
	}
	
	// get the bundle lazyStartup type and return a flag according to the type of lazyStartup found
	private int  getBundleLazyStartType(Dictionary headers){

	    // Stays 0 when the bundle has none of the three headers. When it has several, the one
	    // enumerated last decides the result.
	    int startType = 0x0;
	    
	    // check for lazy activation of  bundles (symbol : lazy/lazy include)
	    for (Enumeration e=headers.keys(); e.hasMoreElements(); ) 
	    {
	      //Use a temporary string  variable
	      Object obj=e.nextElement();  // returns header1, header2 ....
	      //Cast the result of nextElement
	      String hName=(String)obj;

	      if(hName.equals(Constants.BUNDLE_ACTIVATIONPOLICY))  // bundle has lazy  start policy
	      {             	    	  	
	    	  startType =  BUNDLE_ACTIVATION_POLICY;
	      }
	      else if (hName.equals(ECLIPSE_LAZY_START)) {
	    	  startType =  BUNDLE_LAZY_START;
	      }
	      else if (hName.equals(ECLIPSE_AUTO_START)) {
	    	  startType =  BUNDLE_AUTO_START;
	      }
	    }    
		return startType; 
	}

	/**
	 * Returns the id of the first bundle, in getBundles order, whose symbolic name or Bundle-Name
	 * header equals name exactly and case-sensitively. It returns -1 for a null name or no match.
	 * Callers treat -1 as "not found", because the framework gives that id to no bundle.
	 */
	private long getIdFromName(String name){
		long lid = -1;
		 
		if (JLogger == null) initLogger();
	    	JLogger.entering("BundleServicesImpl", "getIdFromName");
	        
	    	if (name == null)
	    		return lid;
	    	
		BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();	
	    	Bundle bundles[] = bc.getBundles();
	    	for(int i= 0; i < bundles.length; i++)
	    	{
				Dictionary headers = bundles[i].getHeaders();
				if ( (name.equals(bundles[i].getSymbolicName())) || (name.equals(headers.get(Constants.BUNDLE_NAME))) ){
					lid = bundles[i].getBundleId();
					break;
				}
	    	}
    	         	
		JLogger.exiting("BundleServicesImpl", "getIdFromName");
		
			return lid;
	}
    
	/**
	 * Maps OSGi bundle state bits to names: 2 INSTALLED, 4 RESOLVED, 8 STARTING, 16 STOPPING, 32
	 * ACTIVE. Any other value is shown in hex, so UNINSTALLED (1) prints as "1" and 64 prints as
	 * "40".
	 */
	private String getStateName (int state) {
		
		String stateName = null;
    	
		
		switch (state) {
		case 2:
			 stateName = "INSTALLED";
			 break;
		case 4:
			 stateName = "RESOLVED";
			 break;
		case 8: 
			stateName = "STARTING";
			break;

		case 16:
			stateName = "STOPPING";
			break;
			
		case 32:
			stateName = "ACTIVE";
			break;
		default: 
			// Hex fallback keeps unknown states visible without throwing.
			stateName =  Integer.toHexString(state);

		
		}
		
		return stateName;
	}
	
	
	/**
	 * Returns one BundleObject per installed bundle, holding its id, Bundle-Name, Bundle-Version
	 * and state name, in getBundles order. A missing header is stored as null.
	 */
	public Vector getBundles(){
		System.out.println("BundleServicesImpl: ---------------- GET BUNDLES ---------------------");

		
		Vector bundleVector = new Vector();
	
		BundleContext bc = (BundleContext) LWIDeploymentActivator.getBundleContext();	    	
		Bundle bundles[] = bc.getBundles();
		
    	// look up the PackageAdmin service once.
    	if ( packageAdminService == null) {
    	     // Caches the PackageAdmin service for later calls. If it is absent, the field stays
    	     // null and this listing is still built.
    	     packageAdminRef = bc.getServiceReference(PACKAGE_ADMIN_CLASS);
    		    if(packageAdminRef != null)
    		    	packageAdminService  	= (PackageAdmin) bc.getService(packageAdminRef);
    	}
     			
		for(int i= 0; i < bundles.length; i++)
		{
			Dictionary headers = bundles[i].getHeaders();
			BundleObject bundle = new BundleObject();
		
			
			bundle.setId(bundles[i].getBundleId());
			// Header values are cast to String, which suits manifest headers read through
			// getHeaders.
			bundle.setName((String)headers.get(Constants.BUNDLE_NAME));
			bundle.setVersion((String)headers.get(Constants.BUNDLE_VERSION));
			bundle.setState (getStateName (bundles[i].getState()));

				bundleVector.addElement(bundle);
	
		}

 		return bundleVector;
		
	}
	  
	public void setErrorMsg (String err) {
 		// Overwrites any earlier message, so only the latest error is kept.
 		errMsg = err;
 	}
 	public String getErrorMsg () {
 		return errMsg;
 	}

    /**
     * Initializes the Logger for this class
     */
    public void initLogger() {
    	try {
	        // One static logger shared by all instances. It is set on first use by each method's
	        // null check, so later calls reuse it.
	        JLogger = Logger.getLogger("com.ibm.lwi");
    	}
    	catch (Exception e) {
    		System.err.println ("Logger com.ibm.lwi could not be created because of exception");
    		e.toString();
    	}
     }

    

}
