package com.ibm.lwi.commandsservice;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.ClusterManagementService;
import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Service Tracker that gets references to the services needed by this bundle,
 * including:
 * 
 * 1.) The HA Registry Cache Service.
 * 
 * 2.) The Stream Transmitter Service.
 * 
 * 3.) The DB Service.
 * 
 * 4.) The Cluster Management Service.
 * 
 * This class maintains strong references to these OSGi services, so that
 * they are not 'ungot'. Once the registry cache, stream transmitter and DB
 * services are present, an HA bundle service is registered.
 */

public class HaServiceTracker extends ServiceTracker {

  final static Class<HaServiceTracker> CLASS = HaServiceTracker.class;
  final static String CLASS_NAME = CLASS.getName();
  final static Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

//Strong reference to the OSGi Service for the HA registry cache.
  private HaRegistryCacheService mHaRegistryCacheService = null;
//Strong reference to the OSGi Service for sending messages between instances.
  private StreamTransmitterService mStreamTransmitterService = null;
  //Strong reference to the OSGi Service for the database.
  private DBService mDBService = null;
  
  //HA bundle registered as a service once the required services are present.
  private HaBundleImpl haBundleImpl = null;
  private ServiceRegistration haBundleImplServiceRegistration = null;
  //Strong reference to the Cluster Management Service.
  private ClusterManagementService haClusterManagmentService = null;


  // Filter constructed using the fully qualified class names of the OSGi
  // Services required in this app.
  private static final String servicesFilter = "(|(" + Constants.OBJECTCLASS
      + "=" + HaRegistryCacheService.NAME + ")" + "(" + Constants.OBJECTCLASS
      + "=" + ClusterManagementService.NAME + ")" + "(" + Constants.OBJECTCLASS
      + "=" + StreamTransmitterService.NAME + ")" + "(" + Constants.OBJECTCLASS
      + "=" + DBService.NAME + ")" + ")";

  // Store the bundle context for future reference.
  private BundleContext _context;

  public HaServiceTracker(BundleContext context) throws InvalidSyntaxException {
    super(context, context.createFilter(servicesFilter), null);
    _context = context;
  }

  @Override
  public Object addingService(ServiceReference ref) {
    Object service = super.addingService(ref);
    if(updateSericeReferences(ref, service) && isAllServicesPresent()) {
      startHaBundleService();
    }
    return service;
  }

  @Override
  public void modifiedService(ServiceReference ref, Object service) {
    updateSericeReferences(ref, service);
    super.modifiedService(ref, service);
  }

  @Override
  public void remove(ServiceReference ref) {
    if(updateSericeReferences(ref, null)) {
      stopHaBundleService();
    }
    super.remove(ref);
  }
  
  private boolean updateSericeReferences(ServiceReference ref, Object service) {
    final String method = "updateSericeReferences";
    // The type comes from the reference, so that a removed service (null) clears its field
    if (registeredAs(ref, HaRegistryCacheService.NAME)) {
      mHaRegistryCacheService = (HaRegistryCacheService) service;
      return true;
    } else if (registeredAs(ref, StreamTransmitterService.NAME)) {
      mStreamTransmitterService = (StreamTransmitterService) service;
      return true;
    } else if (registeredAs(ref, DBService.NAME)) {
      mDBService = (DBService) service;
      return true;
    } else if (registeredAs(ref, ClusterManagementService.NAME)) {
      haClusterManagmentService = (ClusterManagementService) service;
      return true;
    } else {
      if (LOGGER.isLoggable(Level.SEVERE))
        LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "received notification about unexpected service");
      return false;
    }
  }

  private static boolean registeredAs(ServiceReference ref, String name) {
    return Arrays.asList((String[]) ref.getProperty(Constants.OBJECTCLASS)).contains(name);
  }

  public HaRegistryCacheService getHaRegistryService() {
    return mHaRegistryCacheService;
  }

  public StreamTransmitterService getStreamTransmitterService() {
    return mStreamTransmitterService;
  }

  public DBService getDBService() {
    return mDBService;
  }

  public ClusterManagementService getClusterManagmentService() {
      return haClusterManagmentService;
    }

  private synchronized void startHaBundleService() {
    if(haBundleImpl == null)
      haBundleImpl = new HaBundleImpl();
    if(haBundleImplServiceRegistration == null)
      haBundleImplServiceRegistration = context.registerService(HaBundleInterface.NAME, haBundleImpl, null);
  }

  private synchronized void stopHaBundleService() {
    if(haBundleImplServiceRegistration != null) {
      haBundleImplServiceRegistration.unregister();
      haBundleImplServiceRegistration = null;
    }
  }
  
  private boolean isAllServicesPresent() {
    if(mHaRegistryCacheService == null)
      return false;
    if(mStreamTransmitterService == null)
      return false;
    if(mDBService == null)
      return false;
    return true;
  }

  public BundleContext getBundleContext() {
    return _context;
  }

}
