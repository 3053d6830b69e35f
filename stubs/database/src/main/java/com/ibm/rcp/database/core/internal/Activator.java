package com.ibm.rcp.database.core.internal;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.apache.xbean.naming.context.WritableContext;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.ibm.rcp.database.core.DatabaseProvider;

/**
 * Stand-in start of the data source services. Initial context: an initial context asked for without a factory is one
 * in-memory context (xbean-naming, with the "jdbc" subcontext) shared by the whole runtime, whatever the thread's
 * context class loader; a factory named in the environment is loaded as without this builder. Registers the Derby
 * DatabaseProvider under the name com.ibm.rcp.database.core.DatabaseProvider (the value of "<app>.dbprovider").
 */
public class Activator implements BundleActivator, InitialContextFactoryBuilder {

	private static Context root;
	private ServiceRegistration registration;

	public void start(BundleContext context) throws Exception {
		if (!NamingManager.hasInitialContextFactoryBuilder()) {
			root = new WritableContext();
			root.createSubcontext("jdbc");
			NamingManager.setInitialContextFactoryBuilder(this);
		}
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

	public InitialContextFactory createInitialContextFactory(Hashtable<?, ?> env) throws NamingException {
		Object name = env == null ? null : env.get(Context.INITIAL_CONTEXT_FACTORY);
		if (name == null) {
			return e -> root;
		}
		try {
			return (InitialContextFactory) Class.forName((String) name, true, Thread.currentThread().getContextClassLoader()).newInstance();
		} catch (Exception e) {
			NoInitialContextException ne = new NoInitialContextException("Cannot instantiate class: " + name);
			ne.setRootCause(e);
			throw ne;
		}
	}
}
