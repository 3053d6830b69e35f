/*
 * Keeps a cluster within its configured minimum and maximum container count, and each bundle
 * within its configured instance count, by sending start and stop commands to containers and
 * bundles. checkAllPolicies is the entry point: it reloads cluster properties and start-try
 * limits, runs the cluster policy, then the bundle policy unless a cluster shutdown was flagged.
 * Containers and bundles acted on recently are kept in timestamp maps, so repeated checks do not
 * re-issue the same command until the target shows up or the entry expires. Start counts per name
 * let repeatedly failing targets be skipped once a limit is passed. Candidates are tried
 * round-robin in sorted order, beginning after the last name tried. Nearly all state is static, so
 * it is shared by every instance and reset whenever the constructor runs.
 */
package com.ibm.lwi.hapolicywatchdog;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.haregistrycacheservice.HaRegistryCacheService;
import com.ibm.lwi.sr.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HAPolicyWatchDog {

	public static HaRegistryCacheService _haRegistryCacheService = null;
	public static DBService _dbService = null;

	/**
	 * Bundle name to the time in milliseconds when its required command count was reached; such
	 * bundles are skipped until they are seen running or the entry expires.
	 */
	private static HashMap<String, Long> handledBundles;
	/**
	 * Container name to the time a start or stop command for it succeeded; these count as commands
	 * still in progress.
	 */
	private static HashMap<String, Long> handledContainers;
	/**
	 * Successful start commands per container; compared with containersMaxStartLimit, where -1
	 * means no limit and clears the map.
	 */
	private static HashMap<String, Integer> containersMaxTries;
	private static int containersMaxStartLimit;
	private static HashMap<String, Integer> bundlesMaxTries;
	private static int bundlesMaxStartLimit;
	public static HAPolicyWatchDog _policyWatchDog = null;
	public static final String NAME = HAPolicyWatchDog.class.getName();
	final static String SUCCESS = "SUCCESS";
	final static String START = "START";
	final static String STOP = "STOP";
	static final Class<HAPolicyWatchDog> CLASS = HAPolicyWatchDog.class;
	static final String CLASS_NAME = CLASS.getName();
	static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
	static boolean stopPrintNoCandidateError = false;
	static boolean stopPrintStopContainerError = false;
	static boolean stopPrintNoClusterSizePolicy = false;
	static boolean stopPrintNoBundleSizePolicy = false;
	private boolean stopPrintPlacementWarning = false;
	private boolean stopPrintLimitExceeded = false;
	private boolean stopPrintBundleDoesNotExist = false;
	/**
	 * count is 1 while checkAllPolicies runs and 0 otherwise; the object's monitor is what
	 * stopTimerWaitForCheckToEnd waits on.
	 */
	public Lock policyCheckRunning;
	/**
	 * Set false when the local directory or user name is missing, and stopLocalContainer then
	 * refuses to send a command.
	 */
	private static boolean hasLocalInfo = true;
	/**
	 * Sort position after which the next container round-robin walk begins; container starts and
	 * stops share it.
	 */
	private static String _lastContainerTriedForCSP = null;
	private static String _lastContainerTriedForBSP = null;
	private static boolean stopPrintClusterNegativePolicy = false;
	private static boolean activePolicyWatchDog = false;
	private static Properties clusterProperties = new Properties();
	private static Properties bundleProperties = new Properties();

	// flag that indicates we need to shutdown the whole cluster.
	// don't need anymore to start or stop containers
	public boolean shutdownCluster = false;
	static String containerDir = null;
	public static String localContainerName = null;
	static String userName = null;
	static String containerIp = null;
	static String loopBackIp = "127.0.0.1";
	static String extension = "";
	static String stopScript = null;

	/**
	 * The services must be fetched before setLocalInfo, which reads through _dbService. Because
	 * the tracking maps are static, building a new instance discards all earlier tracking and try
	 * counts.
	 */
	public HAPolicyWatchDog(String containerName) {
		localContainerName = containerName;
		_haRegistryCacheService = Activator.getHaRegistryCacheService();
		_dbService = Activator.getDBService();
		handledBundles = new HashMap<String, Long>();
		handledContainers = new LinkedHashMap<String, Long>();
		bundlesMaxTries = new HashMap<String, Integer>();
		containersMaxTries = new HashMap<String, Integer>();
		_policyWatchDog = this;
		policyCheckRunning = new Lock();
		setLocalInfo();
	}

	public void setLocalInfo() {
		Properties containerProps = _dbService.dbGetContainerProperties(localContainerName);
		containerDir = containerProps.getProperty("com.ibm.lwi.ha.container.dir");
		containerIp = containerProps.getProperty("com.ibm.lwi.ha.container.ip");
		userName = containerProps.getProperty("com.ibm.lwi.ha.container.user.name");
		stopScript = containerProps.getProperty("com.ibm.lwi.ha.container.stop.script");
		extension = containerProps.getProperty("com.ibm.lwi.ha.container.script.extension", "");
		if (containerDir == null || containerDir.length() == 0 || userName == null || userName.equals("")) {
			hasLocalInfo = false;
		}
	}

	public void setShutdownFlag() {
		shutdownCluster = true;
	}

	/**
	 * A check already marked as running makes this call return without doing anything. A
	 * non-numeric try limit throws NumberFormatException out of the method, but the finally block
	 * still releases the lock.
	 */
	public void checkAllPolicies() {
		if (Activator.isClosing()) {
			return;
		}
		if (policyCheckRunning.count == 0) {
			synchronized (policyCheckRunning) {
				policyCheckRunning.count = 1;
				try {
					clusterProperties = _dbService.dbgetClusterProperties();
					String limit = clusterProperties.getProperty("com.ibm.lwi.ha.container.max.start.try");
					if (limit == null || limit.length() == 0) {
						containersMaxStartLimit = -1;
					} else {
						containersMaxStartLimit = (new Integer(limit)).intValue();
					}
					limit = clusterProperties.getProperty("com.ibm.lwi.ha.bundle.max.start.try");
					if (limit == null || limit.length() == 0) {
						bundlesMaxStartLimit = -1;
					} else {
						bundlesMaxStartLimit = (new Integer(limit)).intValue();
					}
					maintainClusterPolicy();
					if (!shutdownCluster) {
						maintainBundlesPolicy();
					}
				} finally {
					// Cleared and notified in finally so a thread blocked in
					// stopTimerWaitForCheckToEnd wakes even if the check threw.
					policyCheckRunning.count = 0;
					policyCheckRunning.notify();
				}
			}
		}
	}

	private void clusterPolicyError() {
		if (LOGGER.isLoggable(Level.SEVERE)) {
			if (!stopPrintNoClusterSizePolicy) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "maintainClusterPolicy", "Cluser Size Policy was not define for the current cluster.!!!");
				stopPrintNoClusterSizePolicy = true;
			}
		}
	}

	/**
	 * Missing bounds default to 0 and 65536. For example, with min 3 and max 5: size 4 clears the
	 * in-progress records, size 7 asks to stop 2, and size 2 asks to start 1.
	 */
	private void maintainClusterPolicy() {
		String method = "maintainClusterPolicy";
		int currentClusterSize = _haRegistryCacheService.currentClusterSize();
		if (shutdownCluster) {
			return;
		}
		if (clusterProperties == null) {
			clusterPolicyError();
			return;
		}
		boolean policyDefined = clusterProperties.containsKey("min_cluster_size") || clusterProperties.containsKey("max_cluster_size");
		if (!policyDefined) {
			clusterPolicyError();
			return;
		}
		int max = 1 << 16; // no max_cluster_size: no upper bound
		int min = 0;
		try {
			if (clusterProperties.containsKey("min_cluster_size")) {
				if (clusterProperties.getProperty("min_cluster_size").equals("")) {
					min = 0;
				} else {
					min = Integer.parseInt((String) clusterProperties.get("min_cluster_size"));
				}
			}
			if (clusterProperties.containsKey("max_cluster_size")) {
				if (clusterProperties.getProperty("max_cluster_size").equals("")) {
					max = (1 << 16);
				} else {
					max = Integer.parseInt((String) clusterProperties.get("max_cluster_size"));
				}
			}
		} catch (NumberFormatException ex) {
		}
		if (currentClusterSize >= min && currentClusterSize <= max) {
			// no need in any action regardless of recent activity..
			handledContainers.clear();
		} else if (currentClusterSize > max) {
			stopContainers(currentClusterSize - max);
		} else if (currentClusterSize < min) {
			startContainers(min - currentClusterSize);
		}

	}

	/**
	 * Containers now running are dropped from the in-progress records, along with expired ones.
	 * Records still left count as starts under way, so needing 3 with 1 pending starts only 2.
	 * Candidates are the bootstrap-set containers that are not running, not pending and not over
	 * the try limit.
	 */
	private void startContainers(int numberToStart) {
		String method = "startContainers";
		Set<String> runningContainers = _haRegistryCacheService.getContainerIdList();
		if (handledContainers.size() > 0) {
			for (String name : runningContainers) {
				handledContainers.remove(name);
			}
			// A missing or unparseable expiration gives a wait of 0, so every remaining record
			// expires here.
			removeExpiredEntries(handledContainers, clusterProperties.getProperty("com.ibm.lwi.ha.policywatchdog.container.expiration.time"));
		}
		numberToStart = numberToStart - handledContainers.size();
		if (numberToStart <= 0) {
			if (LOGGER.isLoggable(Level.INFO)) {
				if (!stopPrintStopContainerError) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "startContainers", "Starting containers is in progress.!!!");
				}
			}
			return;
		}
		HashMap<String, Properties> containersProperties = _dbService.dbgetBsProperties();
		// select candidate containers for start
		Set<String> candidateContainers = new HashSet<String>(containersProperties.keySet());
		candidateContainers.removeAll(runningContainers);
		candidateContainers.removeAll(handledContainers.keySet());
		removeFaultyContainers(candidateContainers);
		// The returned value is how many starts could not be made; a positive value is logged once
		// until a later call fully succeeds.
		numberToStart = selectAndStart(candidateContainers, _lastContainerTriedForCSP, numberToStart);
		if (numberToStart > 0) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				if (!stopPrintNoCandidateError) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "startContainers",
							"No candidate containers found. Please ensure consistency of bootstrap set size with min size policy!!!");
					stopPrintNoCandidateError = true;
				}
			}
		} else {
			stopPrintNoCandidateError = false;
		}
	}

	/**
	 * A name is dropped once its count exceeds the limit. With limit 3 that happens after the
	 * fourth successful start. A limit of 0 is never reached, because incrementTryCount does not
	 * count when the limit is 0.
	 */
	private void removeFaultyContainers(Set<String> candidateContainers) {
		String method = "removeFaultyContainers";
		Set<String> toRemove = new HashSet<String>();
		int currentStartCount;
		if (containersMaxStartLimit == -1) {
			containersMaxTries.clear();
			return;
		}
		for (String name : candidateContainers) {
			if (containersMaxTries.containsKey(name)) {
				currentStartCount = (new Integer(containersMaxTries.get(name))).intValue();
				if (currentStartCount > containersMaxStartLimit) {
					toRemove.add(name);
					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, new StringBuilder("Stopped trying to start container ").append(name).append(". MAX number of tries to start exceeded.!!!").toString());
					}
				}
			}
		}
		if (toRemove.size() > 0) {
			candidateContainers.removeAll(toRemove);
		}
	}

	/**
	 * retainAll drops records for containers that are no longer running, since their stop
	 * finished. The remaining records are stops still in progress; they are removed from the
	 * candidates and subtracted, so a surplus of 2 with one pending stop issues only one more.
	 */
	private void stopContainers(int numberToStop) {
		String method = "stopContainers";
		// select candidate containers for stop
		Set<String> runningContainers = _haRegistryCacheService.getContainerIdList();
		handledContainers.keySet().retainAll(runningContainers);
		for (String name : handledContainers.keySet()) {
			runningContainers.remove(name);
		}
		numberToStop = numberToStop - handledContainers.size();
		if (numberToStop > 0) // else the stops already sent cover the surplus
			numberToStop = selectAndStop(runningContainers, _lastContainerTriedForCSP, numberToStop);
		if (numberToStop <= 0) {
			if (LOGGER.isLoggable(Level.INFO)) {
				if (!stopPrintStopContainerError) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "stopContainers", "Stoping containers is in progress.!!!");
				}
			}
			return;
		}

		if (numberToStop > 0) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				if (!stopPrintNoCandidateError) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "stopContainers", new StringBuilder("Could not stop ").append(numberToStop).append(" containers.!!!").toString());
					stopPrintNoCandidateError = true;
				}
			}
		} else {
			stopPrintNoCandidateError = false;
		}
	}

	/**
	 * shutDown calls this first, so its stop sequence begins only after any running check has
	 * released the lock.
	 */
	public void stopTimerWaitForCheckToEnd() {
		PolicyCheckTimer.cancel();
		// Waits only if a check is running; the test is made while holding the monitor so the
		// notify cannot be missed.
		synchronized (policyCheckRunning) {
			if (policyCheckRunning.count == 1) {
				try {
					policyCheckRunning.wait();
				} catch (InterruptedException ie) {
					// do nothing.
				}
			}
		}
	}

	/**
	 * Stops every known remote container, including ones recently started that may not be
	 * registered yet. The local container is stopped last, and only when it did not send the
	 * request.
	 */
	public void shutDown(String containerName) {
		stopTimerWaitForCheckToEnd();
		String method = "shutDown";
		Set<String> runningContainers = _haRegistryCacheService.getContainerIdList();
		for (String name : handledContainers.keySet()) {
			runningContainers.add(name);
		}
		runningContainers.remove(localContainerName); // will stop later; after remote containers.

		runningContainers.remove(containerName); // sender is not interested...

		// All remaining containers are to be stopped; selectAndStop returns how many could not be.
		int numberToStop = runningContainers.size();
		if (numberToStop > 0) {
			numberToStop = selectAndStop(runningContainers, _lastContainerTriedForCSP, numberToStop);
			if (numberToStop <= 0) {
				if (LOGGER.isLoggable(Level.INFO)) {
					if (!stopPrintStopContainerError) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, "shutDown", "Stoping containers is in progress.!!!");
					}
				}
			} else {
				if (LOGGER.isLoggable(Level.SEVERE)) {
					if (!stopPrintNoCandidateError) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, "shutDown", new StringBuilder("Could not stop ").append(numberToStop).append(" containers.!!!").toString());
					}
				}
			}
		}

		if (!localContainerName.equals(containerName)) {
			// the local container is stopped here only when it is not the sender
			stopLocalContainer();
		}
	}

	/**
	 * Sends the stop through the loopback address with the values read by setLocalInfo. Returns 0
	 * when that information is missing and 1 whenever a command was attempted, whatever its
	 * outcome.
	 */
	public int stopLocalContainer() {
		String method = "stopLocalContainer";
		if (!hasLocalInfo) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method,
						new StringBuilder("Cannot send STOP command to local container: ").append(localContainerName).append(" missing some properties. ").append("Please check that the following properties are defined: ").append("com.ibm.lwi.ha.container.dir").append(", ")
								.append("com.ibm.lwi.ha.container.user.name").append(". !!!").toString());
			}
			return 0;
		}
		int i = Activator.getManageContainersService().stopContainer(loopBackIp, containerDir, userName, stopScript, extension, localContainerName);
		if (LOGGER.isLoggable(Level.SEVERE)) {
			if (i != 0) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, new StringBuilder("Faild to send STOP command to local container: ").append(localContainerName).append("!!!").toString());
			} else {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, method, new StringBuilder("STOP command was sent to local container: ").append(localContainerName).append("!!!").toString());
			}
		}
		return 1;
	}

	/**
	 * Walks the sorted candidates with wraparound from the computed start index, so with [a,b,c,d]
	 * and last tried b the order is c, d, a, b. Only a start returning 0 is recorded, becomes the
	 * new round-robin point and increases the try count; failures are skipped. Returns how many
	 * starts are still missing, which is unchanged when there are no candidates.
	 */
	private int selectAndStart(Set<String> candidateContainers, String lastHandled, int numberToStart) {
		RoundRobinList cList = computeCandidateList(candidateContainers, lastHandled);
		int startIndex = cList.startIndex;
		int lSize = cList.rrList.size();
		for (int i = 0; i < lSize; i++) {
			String name = cList.rrList.get((startIndex + i) % lSize);
			if (Activator.getManageContainersService().startContainer(name) == 0) {
				handledContainers.put(name, new Long(System.currentTimeMillis()));
				_lastContainerTriedForCSP = name;
				incrementTryCount(containersMaxTries, name, containersMaxStartLimit);
				numberToStart--;
				if (numberToStart == 0) {
					break;
				}
			}
		}
		return numberToStart;
	}

	/**
	 * A limit of 0 leaves the map untouched, while -1 still counts; removeFaulty methods clear the
	 * map in that case.
	 */
	private void incrementTryCount(HashMap<String, Integer> map, String name, int limit) {
		if (limit == 0) {
			return;
		}
		int count;
		if (map.containsKey(name)) {
			count = map.get(name).intValue();
			count++;
		} else {
			count = 1;
		}
		map.put(name, count);
	}

	/**
	 * The local container is removed from the caller's set, so it is never chosen here. Each
	 * attempt is logged before the command is sent, and only successful stops reduce the count and
	 * update the shared round-robin point.
	 */
	private int selectAndStop(Set<String> candidateContainers, String lastHandled, int numberToStop) {
		String localContainerName = null;
		localContainerName = _haRegistryCacheService.getLocalContainerName();
		candidateContainers.remove(localContainerName); // will stop later...
		RoundRobinList cList = computeCandidateList(candidateContainers, lastHandled);
		int startIndex = cList.startIndex;
		int lSize = cList.rrList.size();
		for (int i = 0; i < lSize; i++) {
			String name = cList.rrList.get((startIndex + i) % lSize);
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "selectAndStop", new StringBuilder("Stopping container: ").append(name).toString());
			}
			if (Activator.getManageContainersService().stopContainer(name) == 0) {
				handledContainers.put(name, new Long(System.currentTimeMillis()));
				_lastContainerTriedForCSP = name;
				numberToStop--;
				if (numberToStop == 0) {
					break;
				}
			}
		}
		return numberToStop;
	}

	/**
	 * The expiration value is compared with a difference of currentTimeMillis values, so it is in
	 * milliseconds. With 60000, an entry 30000 ms old stays and one 90000 ms old is removed. Names
	 * are collected first and removed afterwards, because removing while iterating the key set
	 * would throw ConcurrentModificationException. Returns the removed names.
	 */
	private ArrayList<String> removeExpiredEntries(HashMap<String, Long> handled, String expirationTime) {
		String method = "removeExpiredEntries";
		long waitForStartup = 0;
		ArrayList<String> toRemove = new ArrayList<String>();
		if (handled.size() > 0) {
			try {
				waitForStartup = (new Long(expirationTime)).longValue();
			} catch (NumberFormatException nfe) {
			}
			Long timestamp;
			Long now = new Long(System.currentTimeMillis());
			handled.entrySet().iterator();
			Set<String> keys = handled.keySet();
			for (String name : keys) {
				timestamp = handled.get(name);
				if (now - timestamp >= waitForStartup) {
					toRemove.add(name);
				}
			}
			for (String name : toRemove) {
				handled.remove(name);
			}
		}
		return toRemove;
	}

	/**
	 * Bundles now running leave handledBundles. Expired bundles are appended to the first group's
	 * list so they are checked again. Groups run from 0 through the reported count, inclusive.
	 */
	private void maintainBundlesPolicy() {
		String method = "maintainBundlesPolicy";
		ArrayList<String> runningBundles = _haRegistryCacheService.getAllRunningBundles();
		for (String name : runningBundles) {
			handledBundles.remove(name);
		}
		ArrayList<String> bundlesNames;
		int instancesNumber;
		int min = 0;
		int max = 0;
		// remove expired entries from handledBundles
		ArrayList<String> removed = removeExpiredEntries(handledBundles,
				clusterProperties.getProperty("com.ibm.lwi.ha.policywatchdog.bundle.expiration.time"));
		int groupCount = _dbService.dbGetBundlesGroupCount();
		for (int i = 0; i <= groupCount; i++) {
			bundlesNames = _dbService.dbGetBundlesChangedIdList(i);
			if (!removed.isEmpty()) {
				bundlesNames.addAll(removed);
				removed.clear();
			}
			removeFaultyBundles(bundlesNames);
			for (String name : bundlesNames) {
				instancesNumber = _haRegistryCacheService.bundleInstancesCount(name);
				Properties bprops = _dbService.dbGetBundleProperties(name);
				// Properties must hold both min_bundle_instances and max_bundle_instances, because
				// the getProperty results are dereferenced directly.
				if (bprops == null) {
					continue;
				}
				boolean policyDefined = !(bprops.getProperty("min_bundle_instances").equals("")) || !(bprops.getProperty("max_bundle_instances").equals(""));
				// Bundles with a recorded action still pending are not acted on again. With min 2
				// and max 4, one instance starts 1 more and six instances stop 2.
				if (policyDefined && !handledBundles.containsKey(name)) {
					try {
						if (bprops.getProperty("min_bundle_instances").equals("")) {
							min = 0;
						} else {
							min = Integer.parseInt((String) bprops.get("min_bundle_instances"));
						}
						if (bprops.getProperty("max_bundle_instances").equals("")) {
							max = 1 << 16;
						} else {
							max = Integer.parseInt((String) bprops.get("max_bundle_instances"));
						}

					} catch (NumberFormatException ex) {
					}
					if (instancesNumber >= min && instancesNumber <= max) {
						handledBundles.remove(name);
					} else if (instancesNumber > max) {
						findCandidateAndExecute(STOP, name, instancesNumber - max);
					} else if (instancesNumber < min) {
						findCandidateAndExecute(START, name, min - instancesNumber);
					}
				}
			}
		}
	}

	/**
	 * The running containers that do not already host the bundle.
	 */
	private Set<String> getCandidateContainersForBundle(String bundleName) {
		Set<String> candidateContainers = _haRegistryCacheService.getContainerIdList();
		Set<String> runningInstances = _haRegistryCacheService.getBundleContainers(bundleName);
		candidateContainers.removeAll(runningInstances);
		return candidateContainers;
	}

	/**
	 * Same rule as removeFaultyContainers, keyed by bundle name and checked against
	 * bundlesMaxStartLimit.
	 */
	private void removeFaultyBundles(ArrayList<String> bundlesNames) {
		String method = "removeFaultyBundles";
		Set<String> toRemove = new HashSet<String>();
		int currentStartCount;
		if (bundlesMaxStartLimit == -1) {
			bundlesMaxTries.clear();
			return;
		}
		for (String name : bundlesNames) {
			if (bundlesMaxTries.containsKey(name)) {
				currentStartCount = (new Integer(bundlesMaxTries.get(name))).intValue();
				if (currentStartCount > bundlesMaxStartLimit) {
					toRemove.add(name);
					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, new StringBuilder("Stopped trying to start bundle ").append(name).append(". MAX number of tries to start exceeded.!!!").toString());
					}
				}
			}
		}
		if (toRemove.size() > 0) {
			bundlesNames.removeAll(toRemove);
		}
	}

	/**
	 * For START, the candidates are containers lacking the bundle. With too few, a warning is
	 * logged once and the bundle is started on as many as exist, returning only when there are
	 * none. For STOP, the candidates are the containers hosting it. The bundle is recorded as
	 * handled, and its try count raised, only when every required command succeeded. So needing 2
	 * starts with 1 candidate leaves it unrecorded and retried on the next check.
	 */
	private void findCandidateAndExecute(String command, String bundleName, int count) {
		Set<String> candidateContainers = null;
		boolean startBundle = command.equals(START);
		if (startBundle) {
			candidateContainers = getCandidateContainersForBundle(bundleName);
		} else {
			candidateContainers = _haRegistryCacheService.getBundleContainers(bundleName);
		}
		int size = candidateContainers.size();
		String method = "findCandidateAndExecute";
		if (startBundle && size < count) {
			if (!stopPrintPlacementWarning) {
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.logp(Level.WARNING, CLASS_NAME, "findCandidateAndExecute", new StringBuilder("Number of currently running containers cannot support  number of instances policy for bundle ").append(bundleName).toString());
				}
				stopPrintPlacementWarning = true;
			}
			if (size == 0) {
				return;
			}
		}
		if (size >= count) {
			stopPrintPlacementWarning = false;
		}
		// Stops use no round-robin point, so they start at index 0 of the list built from the set.
		RoundRobinList cList = startBundle ? computeCandidateList(candidateContainers, _lastContainerTriedForBSP) : computeWhereToStop(bundleName, candidateContainers, (size == count));
		int startIndex = cList.startIndex;
		int lSize = cList.rrList.size();
		for (int i = 0; i < lSize; i++) {
			String name = cList.rrList.get((startIndex + i) % lSize);
			if (executePolicyOnBundle(command, bundleName, name) == 0) {
				_lastContainerTriedForBSP = name;
				count--;
				if (count == 0) {
					handledBundles.put(bundleName, new Long(System.currentTimeMillis()));
					incrementTryCount(bundlesMaxTries, bundleName, bundlesMaxStartLimit);
					break;
				}
			}
		}
	}

	/**
	 * When all hosting instances must stop, every host is a candidate. Otherwise, if exactly one
	 * active instance is reported, its container is removed, so that instance is not among those
	 * stopped.
	 */
	private RoundRobinList computeWhereToStop(String bundleName, Set<String> candidateContaners, boolean all) {
		RoundRobinList result = null;

		if (all) {
			result = new RoundRobinList(candidateContaners);
		} else {
			ArrayList<String> candidates = _haRegistryCacheService.findActive(bundleName);
			if (candidates.size() == 1) {
				candidateContaners.remove(candidates.get(0));
			}
			result = new RoundRobinList(candidateContaners);
		}
		return result;
	}

	/**
	 * Sends a command such as START|name to the container. Success also covers a bundle already in
	 * the requested state. Any other reply returns -1, and the failure is logged only the first
	 * time.
	 */
	public int executePolicyOnBundle(String command, String bundleName, String containerName) {
		int rc = 0;
		String result = "";
		String method = "executePolicyOnBundle";
		result = Activator.transmitterService.executeCommand(containerName, new StringBuilder(String.valueOf(command)).append("|").append(bundleName).toString());
		if (result.equals(SUCCESS) || (command.equals(STOP) && result.indexOf("BUNDLE_ALREADY_STOPPED") >= 0)
				|| (command.equals(START) && result.indexOf("BUNDLE_ALREADY_RUNNING") >= 0)) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.logp(Level.WARNING, CLASS_NAME, "executePolicyOnBundle",
						new StringBuilder(String.valueOf(command)).append(" on bundle ").append(bundleName).append(" on container ").append(containerName).append(" executed to comply with policy").toString());
			}
		} else {
			if (LOGGER.isLoggable(Level.SEVERE) && !stopPrintBundleDoesNotExist) {
				LOGGER.logp(Level.WARNING, CLASS_NAME, "executePolicyOnBundle",
						new StringBuilder("Failed to ").append(command).append(" bundle ").append(bundleName).append(" on container ").append(containerName).append(". Reason: ").append(result).toString());
				stopPrintBundleDoesNotExist = true;
			}
			rc = -1;
			if (result.indexOf("BUNDLE_DOES_NOT_EXIST") >= 0) {
				// When the limit is -1, this entry becomes 0 and removeFaultyBundles clears the
				// map anyway.
				bundlesMaxTries.put(bundleName, new Integer(bundlesMaxStartLimit + 1)); // exceed the start limit so the bundle is skipped
			}
		}

		return rc;
	}

	/**
	 * The timer is cancelled through the static PolicyCheckTimer.cancel in
	 * stopTimerWaitForCheckToEnd.
	 */
	public void startPoliciesTimer() {
		PolicyCheckTimer timer = new PolicyCheckTimer();
		timer.start();
	}

	/**
	 * Sorts the candidates and starts just after lastHandled. For [a,c,e], last c gives index 2,
	 * so e comes first; last d is absent, and its insertion point 2 also gives e. Last f gives 3,
	 * which callers wrap with modulo to a. An empty list means callers' loops never run, so no
	 * modulo by zero occurs.
	 */
	private RoundRobinList computeCandidateList(Set<String> candidates, String lastHandled) {
		RoundRobinList cList = new RoundRobinList(candidates);
		Collections.sort(cList.rrList);
		if (lastHandled != null) {
			cList.startIndex = Collections.binarySearch(cList.rrList, lastHandled);
			if (cList.startIndex < 0) {
				cList.startIndex = -1 * (cList.startIndex + 1);
			} else {
				++cList.startIndex;
			}
		}
		return cList;
	}

	/**
	 * The flag is static, so it is shared by all instances and never reset here.
	 */
	public void setToActive() {
		activePolicyWatchDog = true;
	}

	public boolean isActive() {
		return activePolicyWatchDog;
	}

	/**
	 * Holds only a busy flag; synchronization and wait/notify use the instance's own monitor.
	 */
	public class Lock {
		public int count = 0;
	}

	/**
	 * A list copied from the candidate set, plus the position where a wraparound walk begins, 0
	 * unless computeCandidateList sets it.
	 */
	private class RoundRobinList {
		public int startIndex = 0;
		ArrayList<String> rrList;

		public RoundRobinList(Set<String> candidates) {
			rrList = new ArrayList<String>(candidates);
		}
	}
	
	/**
	 * Returns the static name set by the most recent constructor call.
	 */
	public String getLocalContainerName() {
		return localContainerName;
	}
}
