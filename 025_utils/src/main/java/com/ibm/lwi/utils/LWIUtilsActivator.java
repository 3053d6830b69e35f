/*
 * Starts the web application bundle through its parent activator, keeps the bundle context in a
 * static field that other code can reach, and registers bundle, feature and logging service
 * implementations in the OSGi service registry under their interface names.
 */
package com.ibm.lwi.utils;

import com.ibm.lwi.deployment.services.BundleServicesImpl;
import com.ibm.lwi.deployment.services.FeatureServicesImpl;
import com.ibm.lwi.deployment.services.IBundleServices;
import com.ibm.lwi.deployment.services.IFeatureServices;
import com.ibm.lwi.deployment.services.ILoggingServices;
import com.ibm.lwi.deployment.services.LoggingServicesImpl;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.webapplication.WebApplicationActivator;

public class LWIUtilsActivator extends WebApplicationActivator {

  public static final String _sccs_id = "@(#)97        1.9  src/lwi/runtime/core/rcp/eclipse/plugins/com.ibm.lwi.utils/JavaSource/com/ibm/lwi/utils/LWIUtilsActivator.java, lwi, 53lwi811, 1123A_53lwi811 6/3/11 08:06:32";

  private ServiceRegistration featureServRegistration;
  private ServiceRegistration bundleServRegistration;
  private ServiceRegistration loggingServRegistration;
  /**
   * Static so that getBundleContext works without an activator instance; it stays null until start
   * has run.
   */
  static BundleContext bc = null;

  @Override
  public void start(BundleContext context) throws Exception {

    super.start(context);

    bc = context;

    // register independent services
    bundleServRegistration = context.registerService(IBundleServices.class.getName(), new BundleServicesImpl(), null);

    featureServRegistration = context.registerService(IFeatureServices.class.getName(), new FeatureServicesImpl(), null);

    // Each service is registered with null properties, so consumers find it only by its interface
    // name; the returned registrations are kept in the fields above.
    loggingServRegistration = context.registerService(ILoggingServices.class.getName(), new LoggingServicesImpl(), null);

  }

  /**
   * Returns whatever context the last start call stored, or null before the bundle has started.
   */
  public static BundleContext getBundleContext() {
    return bc;
  }

}
