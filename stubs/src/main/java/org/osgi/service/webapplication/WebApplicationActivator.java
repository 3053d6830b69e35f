package org.osgi.service.webapplication;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the web container's WebApplicationActivator (outside API, not served by any registry).
 * The web application of the bundle (its WEB-INF/web.xml at the manifest's Web-ContextPath) is
 * deployed by the HTTP service bundle's web application support while the bundle is active, so
 * this base class has nothing left to do.
 */
public class WebApplicationActivator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}
}
