/*
 * Starts the web application through its parent activator and keeps the bundle context in a static
 * field, so servlet code can reach OSGi services.
 */
package com.ibm.lwi.ha.cli.servlet;

import org.osgi.framework.BundleContext;
import org.osgi.service.webapplication.WebApplicationActivator;

public class Activator extends WebApplicationActivator {

    static BundleContext bc = null;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        bc = context;
    }

    public static BundleContext getBundleContext() {
        return bc;
    }
}
