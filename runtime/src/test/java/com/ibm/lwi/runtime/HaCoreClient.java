/*
 * Each "ha" call looks up the registry cache, database and cluster management services afresh
 * through the context saved by start, so the command works only after the bundle has started and
 * those services are registered. The first console argument picks one branch, which reads further
 * arguments as it needs them, makes one query or update and leaves its result in answer. The HA
 * lifecycle hooks do nothing, the sanity check always passes and the bundle offers no properties
 * of its own.
 */
package com.ibm.lwi.runtime;

import java.util.Properties;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.hacoreservices.AbstractHaBundle;
import com.ibm.lwi.hacoreservices.ClusterManagementService;
import com.ibm.lwi.hacoreservices.HaBundleInterface;
import com.ibm.lwi.hacoreservices.StreamTransmitterService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

/**
 * Activator of the HA bundle HaCoreTest installs in the running runtime, under an HA bundle name the
 * internal services serve: it registers its HaBundleInterface, and a console command "ha" that calls
 * the HA services as a bundle of the program does and prints their answer in one line "CLIENT ... END".
 */
public class HaCoreClient extends AbstractHaBundle implements BundleActivator, CommandProvider {

	/**
	 * Set by start and read by service(); before start it is null and any lookup fails.
	 */
	private BundleContext context;

	public void start(BundleContext c) {
		context = c;
		// Registered under the HA bundle interface name with no service properties; the second
		// registration offers _ha to the framework console.
		c.registerService(HaBundleInterface.NAME, this, null);
		c.registerService(CommandProvider.class.getName(), this, null);
	}

	public void stop(BundleContext c) {
	}

	protected void setToActive(Properties properties) {
	}

	protected void setToPassive(Properties properties) {
	}

	public boolean checkSanity() {
		return true;
	}

	public Properties getPropertiesToRegister() {
		return new Properties();
	}

	public String getHelp() {
		return "\tha view | bootstrap | exec <command> | wake | srlog start|stop <file> | legacy <name|version> | period <ms> | container <key=value>...\n";
	}

	/**
	 * Looks the service up by its class name and casts it, so the HA bundles must already have
	 * registered each of these services.
	 */
	private <T> T service(Class<T> type) {
		return type.cast(context.getService(context.getServiceReference(type.getName())));
	}

	/**
	 * The leading underscore is how the framework console maps the method to the "ha" command. A
	 * missing or unknown subcommand matches no branch and prints "CLIENT  END", with an empty
	 * answer.
	 */
	public void _ha(CommandInterpreter ci) throws Exception {
		HaRegistryCacheService registry = service(HaRegistryCacheService.class);
		DBService db = service(DBService.class);
		ClusterManagementService cluster = service(ClusterManagementService.class);
		String local = registry.getLocalContainerName();
		String what = ci.nextArgument();
		String answer = "";
		if ("view".equals(what)) {
			Properties p = registry.getContainerProperties(local);
			answer = "local=" + local + " containers=" + registry.getContainerIdList() + " host=" + p.getProperty("WebHost") + " web="
					+ p.getProperty("WebPort") + " hacore=" + state(registry, "com.ibm.lwi.ha.hacore|1.0.0") + " client="
					+ state(registry, "com.ibm.lwi.ha.haservletsample|1.0.0") + " legacy=" + state(registry, "com.ibm.lwi.runtime.legacy|1.0.0");
		} else if ("bootstrap".equals(what)) {
			for (String[] node : db.dbGetBootstrapSet()) {
				answer += String.join(",", node) + ";";
			}
		} else if ("exec".equals(what)) {
			answer = service(StreamTransmitterService.class).executeCommand(local, ci.nextArgument());
		} else if ("wake".equals(what)) {
			cluster.wakeupPWD();
		} else if ("srlog".equals(what)) {
			// "start" starts the SR log and any other word stops it; the next argument is the file
			// name.
			if ("start".equals(ci.nextArgument())) {
				cluster.startSRLog(false, ci.nextArgument());
			} else {
				cluster.stopSRLog(false, ci.nextArgument());
			}
		} else if ("legacy".equals(what)) {
			Properties p = new Properties();
			p.setProperty("ha_mode", "legacy");
			p.setProperty("RuntimePolicy", "active-active");
			p.setProperty("min_bundle_instances", "1");
			p.setProperty("max_bundle_instances", "");
			String name = ci.nextArgument();
			// Adding a bundle that is already in the database returns the already-defined code,
			// and the same properties are then written over the existing entry. The answer is
			// whichever return code came last, for example SUCCESS.
			DBService.DbReturnCode rc = db.dbAddBundle(name, p);
			if (rc.getErrorId() == DBService.DbReturnCodeKey.BUNDLE_ALREADY_DEINED_IN_DB) {
				rc = db.dbSetBundleProperties(name, p);
			}
			answer = rc.getErrorId().toString();
		} else if ("container".equals(what)) {
			Properties p = new Properties();
			// Reads key=value arguments until the console has none left. The key is the text
			// before the first '=' and the value is the rest, so a value may itself contain '='.
			// Every argument must contain '='.
			for (String kv = ci.nextArgument(); kv != null; kv = ci.nextArgument()) {
				p.setProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			answer = db.dbUpdateContainer(local, p).getErrorId().toString();
		} else if ("period".equals(what)) {
			// The whole cluster property set is read and only the watchdog period is changed, so
			// writing it back keeps every other cluster property.
			Properties p = db.dbgetClusterProperties();
			p.setProperty("com.ibm.lwi.ha.policywatchdog.period", ci.nextArgument());
			answer = db.dbSetClusterProperties(p).getErrorId().toString();
		}
		ci.println("CLIENT " + answer + " END");
	}

	/**
	 * The application is given as name|version and looked up in the local container's view of the
	 * registry.
	 */
	private static String state(HaRegistryCacheService registry, String application) {
		Properties p = registry.getBundleProperties(registry.getLocalContainerName(), application);
		return p == null ? null : p.getProperty("RuntimeState");
	}
}
