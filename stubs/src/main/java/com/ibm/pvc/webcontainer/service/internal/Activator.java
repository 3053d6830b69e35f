package com.ibm.pvc.webcontainer.service.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.pvc.webcontainer.service.SocketConfigService;

/**
 * Stand-in web container: registers SocketConfigService while an HttpService is up.
 */
public class Activator implements BundleActivator, SocketConfigService {

	private ServiceTracker tracker;
	private ServiceRegistration registration;

	public void start(final BundleContext context) throws Exception {
		tracker = new ServiceTracker(context, "org.osgi.service.http.HttpService", null) {
			public Object addingService(ServiceReference reference) {
				if (registration == null) {
					registration = context.registerService(SocketConfigService.class.getName(), Activator.this, null);
				}
				return super.addingService(reference);
			}

			public void removedService(ServiceReference reference, Object service) {
				if (size() == 0 && registration != null) {
					registration.unregister();
					registration = null;
				}
				super.removedService(reference, service);
			}
		};
		tracker.open();
	}

	public void stop(BundleContext context) throws Exception {
		tracker.close();
	}
}
