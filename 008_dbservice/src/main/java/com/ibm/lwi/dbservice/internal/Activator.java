/*
 * Bundle activator that builds the single DBServiceImpl on start and wraps it in a
 * DbServiceFactory. It registers that factory under DBService.NAME only when DBServiceImpl reports
 * a successful start. On stop it unregisters the service and closes the database. Static fields
 * expose the instance, the plugin and the registration to other classes in the bundle.
 */
package com.ibm.lwi.dbservice.internal;

import com.ibm.lwi.dbservice.DBService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends Plugin {
    /**
     * Plug-in id.
     */
    public static final String PLUGIN_ID = "DBServiceLowLevelImpl";

    /**
     * Singleton reference.
     */
    private static DBServiceImpl dbService;

    /**
     * Singleton reference.
     */
    private static Activator plugin;

    /**
     * Remote service.
     */
    private static ServiceRegistration remoteDbService;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        dbService = new DBServiceImpl();
        DbServiceFactory dbServiceFactory = new DbServiceFactory(dbService);

        // When startedOK is false no registration is made, which is why stop tolerates a failing
        // unregister.
        if (DBServiceImpl.startedOK == true) {
            // register the remote service
            remoteDbService =
                    context.registerService(DBService.NAME, dbServiceFactory, null);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(
            BundleContext context)
            throws Exception {
        plugin = null;

        try {
            // unregister the remote service
            remoteDbService.unregister();
        } catch (Exception e) {
            // the service may already be unregistered; ignore
        }

        // Close runs even when unregistering failed, so the database is shut whether or not the
        // service was ever published.
        dbService.close();

        super.stop(context);
    }

    /**
     * Unregisters without the guard used in stop; a later stop then unregisters a second time and
     * lands in its catch.
     */
    public static void unregister() {
        remoteDbService.unregister();
    }

    public static Activator getDefault() {
        return plugin;
    }

    public static DBServiceImpl getDbService() {
        return dbService;
    }
}
