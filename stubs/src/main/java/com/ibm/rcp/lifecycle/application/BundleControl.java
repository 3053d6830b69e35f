package com.ibm.rcp.lifecycle.application;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for the RCP lifecycle BundleControl (outside API, not served by any registry).
 * start() starts the resolved bundles that are not yet active; stop() stops those again.
 */
public class BundleControl {

	private static Logger JLogger = Logger.getLogger(BundleControl.class.getName());

	private String appId;
	private List<Bundle> started = new ArrayList<Bundle>();

	public BundleControl(String appId) {
		this.appId = appId;
	}

	public void start() throws BundleException {
		BundleContext context = FrameworkUtil.getBundle(BundleControl.class).getBundleContext();
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getState() == Bundle.RESOLVED
					&& bundle.getHeaders().get("Fragment-Host") == null) {
				JLogger.log(Level.FINE, appId + ": starting " + bundle.getSymbolicName());
				bundle.start();
				started.add(bundle);
			}
		}
	}

	public void stop() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).stop();
			} catch (Exception e) {
				JLogger.log(Level.WARNING, appId + ": " + e, e);
			}
		}
		started.clear();
	}
}
