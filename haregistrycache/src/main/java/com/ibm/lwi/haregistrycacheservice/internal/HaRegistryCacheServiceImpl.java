/*
 * Keeps, under this object's monitor, a sorted map from container name to that container's
 * properties and its applications' properties. addContainer, updateCache and the application calls
 * fill it, and getters hand back copies. Each change to the local container builds a NEW_STATE
 * event carrying its attribute set, and updateCache parses such a set from another container back
 * into the map. Mutators collect their events inside the synchronized block and pass them to fire
 * only after leaving it, so listeners run without the lock held.
 */
package com.ibm.lwi.haregistrycacheservice.internal;

import com.ibm.lwi.haregistrycacheservice.EventInfo;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheEventListener;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The HA registry cache of this container. The local container's entry is published as an
 * attribute set (NEW_STATE) each time it changes, and read back by the other containers with
 * updateCache:
 * <ul>
 * <li>[0] the registry version (dropped by the receivers)</li>
 * <li>[1] "container:" + "\n" + the container properties</li>
 * <li>[n] "container:application" + "\n" + the application properties</li>
 * </ul>
 * where the properties are in the text form of java.util.Properties. Events are raised after the
 * change is made, outside the lock.
 */
public class HaRegistryCacheServiceImpl implements HaRegistryCacheService {

	static final Class<HaRegistryCacheServiceImpl> CLASS = HaRegistryCacheServiceImpl.class;
	static final String CLASS_NAME = CLASS.getName();
	/**
	 * Named after the package, so one logger setting covers every class in it.
	 */
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	/**
	 * Key and value that mark an application's instance as the active one; every active check
	 * compares against these exact strings.
	 */
	static final String RUNTIME_STATE = "RuntimeState";
	static final String ACTIVE = "active";

	/**
	 * One container of the view. local, address and port are only shown by view(); properties
	 * holds the container properties, and applications maps each application name to its
	 * properties, sorted by name.
	 */
	private static final class Container {
		boolean local;
		String address;
		String port;
		final Properties properties = new Properties();
		final Map<String, Properties> applications = new TreeMap<String, Properties>();
	}

	/**
	 * Sorted by name, so the id lists and the view come out in a stable order.
	 */
	private final Map<String, Container> containers = new TreeMap<String, Container>();
	/**
	 * Copy-on-write, so fire can iterate while addCacheListener runs on another thread; each
	 * iteration sees the listeners as they were when it began.
	 */
	private final List<HaRegistryCacheEventListener> listeners = new CopyOnWriteArrayList<HaRegistryCacheEventListener>();
	/** The configured name until the local container joins its view (the router reads it at its start) */
	private String localContainerName = System.getProperty("com.ibm.lwi.ha.container.name");
	private String version;
	private boolean consolePrintout;
	/**
	 * Starts true; only open clears it, and only registryClosed reads it.
	 */
	private volatile boolean closed = true;

	/**
	 * Reads the system property at each call, so a property set later changes nothing until this
	 * is called again.
	 */
	public void setConsolePrintout() {
		consolePrintout = "true".equals(System.getProperty("com.ibm.lwi.ha.console.printout"));
	}

	public synchronized void setVersion(String version) {
		this.version = version;
	}

	public synchronized String getVersion() {
		return version;
	}

	public void addCacheListener(HaRegistryCacheEventListener listener) {
		listeners.add(listener);
	}

	public void open() {
		closed = false;
	}

	public void close() {
		closed = true;
	}

	public boolean registryClosed() {
		return closed;
	}

	/**
	 * Creates the entry if it is missing and keeps its applications and properties when it exists.
	 * For the local container it also fills the container properties that newState publishes and
	 * raises NEW_STATE; another container's properties arrive only through updateCache.
	 */
	public void addContainer(String containerName, boolean local, String address, String port) {
		LOGGER.entering(CLASS_NAME, "addContainer", containerName);
		List<EventInfo> events = new ArrayList<EventInfo>();
		synchronized (this) {
			Container c = container(containerName);
			c.local = local;
			c.address = address;
			c.port = port;
			if (local) {
				localContainerName = containerName;
				c.properties.setProperty("ContainerName", containerName);
				set(c.properties, "WebHost", address);
				// set skips null values, so an unset HTTP port leaves WebPort out; a port of 9081
				// is published as [9081].
				String webPort = System.getProperty("org.osgi.service.http.port");
				set(c.properties, "WebPort", webPort == null ? null : "[" + webPort + "]");
				set(c.properties, "WebSecurePort", System.getProperty("org.osgi.service.http.port.secure"));
				events.add(newState());
			}
		}
		fire(events);
		LOGGER.exiting(CLASS_NAME, "addContainer");
	}

	/**
	 * Events go out in this order: one RESET_ACTIVE per application the leaving container held
	 * active (third field "false"), one ACTIVE_REMOVED naming them all, then a BUNDLE_STATE_CHANGE
	 * with "1" listing all its applications. An unknown container raises nothing.
	 */
	public void removeContainer(String containerName, String[] attributeSet) {
		LOGGER.entering(CLASS_NAME, "removeContainer", containerName);
		List<EventInfo> events = new ArrayList<EventInfo>();
		synchronized (this) {
			Container c = containers.remove(containerName);
			if (c != null) {
				List<String> active = activeApplications(c.applications);
				for (String application : active) {
					events.add(new EventInfo(EventInfo.EventType.RESET_ACTIVE, new String[] { application, containerName, "false" }));
				}
				if (!active.isEmpty()) {
					events.add(new EventInfo(EventInfo.EventType.ACTIVE_REMOVED, active.toArray(new String[0])));
				}
				if (!c.applications.isEmpty()) {
					events.add(bundleStateChange(containerName, true, c.applications.keySet()));
				}
			}
		}
		fire(events);
		LOGGER.exiting(CLASS_NAME, "removeContainer");
	}

	/**
	 * Replaces the container's whole state with the set, so an application missing from it is
	 * dropped. Each entry is split at its first ':' and the first newline after it; the text
	 * before the colon is not used, because the container comes from containerName. For
	 * c1:app|1.0, a newline, then RuntimeState=active, colon is 2 and newline is 10, giving
	 * application app|1.0; an entry of c1: followed by a newline gives an empty name and fills the
	 * container properties.
	 */
	public void updateCache(String containerName, String[] attributeSet) {
		LOGGER.entering(CLASS_NAME, "updateCache", containerName);
		List<EventInfo> events = new ArrayList<EventInfo>();
		synchronized (this) {
			Container c = container(containerName);
			// Taken before clearing, so the applications that stop being active, whether turned
			// passive or dropped, can be found afterwards.
			List<String> wasActive = activeApplications(c.applications);
			c.properties.clear();
			c.applications.clear();
			for (String entry : attributeSet) {
				int colon = entry.indexOf(':');
				int newline = entry.indexOf('\n', colon + 1);
				// An entry with no colon, such as a version string like 0.4, or with no newline
				// after the colon, is logged and skipped.
				if (colon < 0 || newline < 0) {
					LOGGER.logp(Level.WARNING, CLASS_NAME, "updateCache", "Ignored attribute of container " + containerName + ": " + entry);
					continue;
				}
				String application = entry.substring(colon + 1, newline);
				Properties p = properties(entry.substring(newline + 1));
				if (application.length() == 0) {
					c.properties.putAll(p);
				} else {
					c.applications.put(application, p);
				}
			}
			// What is left were active before and are not now; app|1.0 going from active to
			// passive yields ACTIVE_REMOVED {app|1.0}. Newly active applications raise nothing.
			wasActive.removeAll(activeApplications(c.applications));
			if (!wasActive.isEmpty()) {
				events.add(new EventInfo(EventInfo.EventType.ACTIVE_REMOVED, wasActive.toArray(new String[0])));
			}
		}
		fire(events);
		LOGGER.exiting(CLASS_NAME, "updateCache");
	}

	public void printView() {
		if (consolePrintout) {
			System.out.println(view());
		}
	}

	/**
	 * Unlike printView, always logs the view at INFO, and also prints it when console printout is
	 * on.
	 */
	public void dumpHaRegistry() {
		String view = view();
		LOGGER.logp(Level.INFO, CLASS_NAME, "dumpHaRegistry", view);
		if (consolePrintout) {
			System.out.println(view);
		}
	}

	public synchronized String getLocalContainerName() {
		return localContainerName;
	}

	public synchronized Set<String> getContainerIdList() {
		return new TreeSet<String>(containers.keySet());
	}

	public synchronized int currentClusterSize() {
		return containers.size();
	}

	public synchronized ArrayList<String> getAllRunningBundles() {
		Set<String> all = new TreeSet<String>();
		for (Container c : containers.values()) {
			all.addAll(c.applications.keySet());
		}
		return new ArrayList<String>(all);
	}

	/**
	 * Counts the containers running the application; the monitor is reentrant, so calling the
	 * synchronized getBundleContainers here does not block.
	 */
	public synchronized int bundleInstancesCount(String applicationName) {
		return getBundleContainers(applicationName).size();
	}

	public synchronized Set<String> getBundleContainers(String applicationName) {
		Set<String> result = new TreeSet<String>();
		for (Map.Entry<String, Container> c : containers.entrySet()) {
			if (c.getValue().applications.containsKey(applicationName)) {
				result.add(c.getKey());
			}
		}
		return result;
	}

	/**
	 * Returns null when no container has the application, and an empty list when some have it but
	 * none marks it active; several containers appear if more than one marks it active.
	 */
	public synchronized ArrayList<String> findActive(String applicationName) {
		ArrayList<String> result = new ArrayList<String>();
		boolean known = false;
		for (Map.Entry<String, Container> c : containers.entrySet()) {
			Properties p = c.getValue().applications.get(applicationName);
			known |= p != null;
			if (p != null && ACTIVE.equals(p.getProperty(RUNTIME_STATE))) {
				result.add(c.getKey());
			}
		}
		return known ? result : null;
	}

	/**
	 * Does nothing, and raises nothing, for an unknown container or application. Only this
	 * container's entry is marked, and any other active entry for the application stays as it is.
	 * NEW_STATE follows only when the container is the local one.
	 */
	public void setActive(String applicationName, String containerName) {
		LOGGER.entering(CLASS_NAME, "setActive", new Object[] { applicationName, containerName });
		List<EventInfo> events = new ArrayList<EventInfo>();
		synchronized (this) {
			Container c = containers.get(containerName);
			Properties p = c == null ? null : c.applications.get(applicationName);
			if (p != null) {
				p.setProperty(RUNTIME_STATE, ACTIVE);
				if (containerName.equals(localContainerName)) {
					events.add(newState());
				}
			}
		}
		fire(events);
		LOGGER.exiting(CLASS_NAME, "setActive");
	}

	/**
	 * Stores a copy, so later changes to the caller's Properties don't reach the cache; an
	 * existing entry of the same name is replaced. NEW_STATE, raised for the local container only,
	 * comes before BUNDLE_STATE_CHANGE with "0".
	 */
	public void addApplication(String containerName, String applicationName, Properties properties) {
		LOGGER.entering(CLASS_NAME, "addApplication", new Object[] { containerName, applicationName });
		List<EventInfo> events = new ArrayList<EventInfo>();
		synchronized (this) {
			container(containerName).applications.put(applicationName, copy(properties));
			if (containerName.equals(localContainerName)) {
				events.add(newState());
			}
			events.add(bundleStateChange(containerName, false, Collections.singleton(applicationName)));
		}
		fire(events);
		LOGGER.exiting(CLASS_NAME, "addApplication");
	}

	/**
	 * Acts only on the local container; an application it does not run raises no event.
	 */
	public void removeApplication(String applicationName) {
		LOGGER.entering(CLASS_NAME, "removeApplication", applicationName);
		List<EventInfo> events = new ArrayList<EventInfo>();
		synchronized (this) {
			Container c = containers.get(localContainerName);
			if (c != null && c.applications.remove(applicationName) != null) {
				events.add(newState());
				events.add(bundleStateChange(localContainerName, false, Collections.singleton(applicationName)));
			}
		}
		fire(events);
		LOGGER.exiting(CLASS_NAME, "removeApplication");
	}

	/**
	 * A value is null where a container has not published that property, as with a remote
	 * container before its first updateCache.
	 */
	public synchronized HashMap<String, String[]> getRoutersList() {
		HashMap<String, String[]> result = new HashMap<String, String[]>();
		for (Map.Entry<String, Container> c : containers.entrySet()) {
			Properties p = c.getValue().properties;
			result.put(c.getKey(), new String[] { p.getProperty("WebHost"), p.getProperty("WebPort"), p.getProperty("WebSecurePort") });
		}
		return result;
	}

	public synchronized ArrayList<String> getActiveBundlesOnContainer(String containerName) {
		Container c = containers.get(containerName);
		return c == null ? new ArrayList<String>() : activeApplications(c.applications);
	}

	public synchronized Set<String> getContainerBundlesIdList(String containerName) {
		Container c = containers.get(containerName);
		return c == null ? new TreeSet<String>() : new TreeSet<String>(c.applications.keySet());
	}

	public synchronized Properties getBundleProperties(String containerName, String applicationName) {
		Container c = containers.get(containerName);
		Properties p = c == null ? null : c.applications.get(applicationName);
		return p == null ? null : copy(p);
	}

	public synchronized Properties getContainerProperties(String containerName) {
		Container c = containers.get(containerName);
		return c == null ? null : copy(c.properties);
	}

	/**
	 * Get-or-create, used on the paths that may see a container first; removeContainer and the
	 * getters use get, so they never add one.
	 */
	private Container container(String containerName) {
		Container c = containers.get(containerName);
		if (c == null) {
			c = new Container();
			containers.put(containerName, c);
		}
		return c;
	}

	/**
	 * Builds the local attribute set: the version (an unset one becomes "null" through
	 * String.valueOf), the container entry with an empty application name, then one entry per
	 * application in name order. It reads the entry named by localContainerName, so that container
	 * must already be in the map.
	 */
	private EventInfo newState() {
		Container c = containers.get(localContainerName);
		List<String> set = new ArrayList<String>();
		set.add(String.valueOf(version));
		set.add(localContainerName + ":\n" + text(c.properties));
		for (Map.Entry<String, Properties> a : c.applications.entrySet()) {
			set.add(localContainerName + ":" + a.getKey() + "\n" + text(a.getValue()));
		}
		return new EventInfo(EventInfo.EventType.NEW_STATE, set.toArray(new String[0]));
	}

	/** {container, "1" if it stopped else "0", applications...} */
	private static EventInfo bundleStateChange(String containerName, boolean stopped, Collection<String> applications) {
		List<String> data = new ArrayList<String>();
		data.add(containerName);
		data.add(stopped ? "1" : "0");
		data.addAll(applications);
		return new EventInfo(EventInfo.EventType.BUNDLE_STATE_CHANGE, data.toArray(new String[0]));
	}

	/**
	 * A RuntimeException from one listener is logged and the rest still get the event; each event
	 * goes to every listener before the next event is sent.
	 */
	private void fire(List<EventInfo> events) {
		for (EventInfo event : events) {
			for (HaRegistryCacheEventListener listener : listeners) {
				try {
					listener.newCacheEvent(event);
				} catch (RuntimeException e) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "fire", "Listener failed on " + event.eventType, e);
				}
			}
		}
	}

	/**
	 * Synchronized on its own, because dumpHaRegistry and printView call it without holding the
	 * monitor.
	 */
	private synchronized String view() {
		StringBuilder b = new StringBuilder("HA registry of container ").append(localContainerName).append(" (version ").append(version)
				.append("): ").append(containers.size()).append(" container(s)");
		for (Map.Entry<String, Container> c : containers.entrySet()) {
			Container v = c.getValue();
			b.append("\n  ").append(c.getKey()).append(v.local ? " (local) " : " ").append(v.address).append(':').append(v.port).append(' ')
					.append(v.properties);
			for (Map.Entry<String, Properties> a : v.applications.entrySet()) {
				b.append("\n    ").append(a.getKey()).append(' ').append(a.getValue());
			}
		}
		return b.toString();
	}

	/**
	 * Collects, in key order, the names whose RuntimeState is exactly "active", in a new list the
	 * caller may change.
	 */
	private static ArrayList<String> activeApplications(Map<String, Properties> applications) {
		ArrayList<String> result = new ArrayList<String>();
		for (Map.Entry<String, Properties> a : applications.entrySet()) {
			if (ACTIVE.equals(a.getValue().getProperty(RUNTIME_STATE))) {
				result.add(a.getKey());
			}
		}
		return result;
	}

	private static void set(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	/** A copy with the defaults of p as its own entries */
	private static Properties copy(Properties p) {
		Properties result = new Properties();
		// stringPropertyNames includes defaults and skips non-String keys, so the copy holds the
		// effective values as plain entries.
		for (String key : p.stringPropertyNames()) {
			result.setProperty(key, p.getProperty(key));
		}
		return result;
	}

	/** The Properties text form, without the date line store() writes first */
	private static String text(Properties p) {
		StringWriter w = new StringWriter();
		try {
			p.store(w, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String s = w.toString();
		// With null comments, store writes only a timestamp line before the entries; dropping it
		// leaves just the escaped entries that properties() reads back.
		return s.substring(s.indexOf('\n') + 1);
	}

	private static Properties properties(String text) {
		Properties p = new Properties();
		try {
			p.load(new StringReader(text));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}
}
