package com.ibm.rcp.database.core.internal;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.xbean.naming.context.WritableContext;
import org.apache.xbean.naming.global.GlobalContextManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.ibm.rcp.database.core.DatabaseProvider;

/**
 * Stand-in start of the data source services: sets up the in-memory initial context (with the "jdbc" subcontext) that
 * java.naming.factory.initial=org.apache.xbean.naming.global.GlobalContextManager hands out, and registers the Derby
 * DatabaseProvider under the name com.ibm.rcp.database.core.DatabaseProvider (the value of "<app>.dbprovider").
 */
public class Activator implements BundleActivator {

	private ServiceRegistration registration;

	public void start(BundleContext context) throws Exception {
		WritableContext root = new WritableContext();
		root.createSubcontext("jdbc");
		GlobalContextManager.setGlobalContext(root);
		registration = context.registerService(DatabaseProvider.class.getName(), new DerbyProvider(), null);
	}

	public void stop(BundleContext context) throws Exception {
		registration.unregister();
		if (DerbyProvider.embedded) {
			try {
				new EmbeddedDriver().connect("jdbc:derby:;shutdown=true", new Properties());
			} catch (SQLException e) {
				// XJ015: the engine has shut down
			}
		}
	}
}
