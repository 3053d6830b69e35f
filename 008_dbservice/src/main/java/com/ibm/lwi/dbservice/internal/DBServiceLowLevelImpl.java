/*
 * Performs the database service's persistence work through JPA: bundle rows with their group ids
 * and changed flags, container (ClusterNode) rows, ActiveInstance lease rows and the single
 * cluster properties row. The constructor creates the shared EntityManagerFactory and, when
 * DBServiceUtils reports database access, sets up the timeout map and Timer, then reads or creates
 * the cluster row to derive LeaseTime and the per-call timeout. Most operations follow one
 * pattern: check that the factory is open, take the static Lock, tag the call with a numbered key
 * and a TimeoutTask, run one transaction on a new EntityManager, and on RollbackException or
 * OptimisticLockException roll back and retry up to transactionMaxTries passes. close and
 * clearDbTables close the factory, after which most calls return an empty, null or
 * DB_SERVICES_UNAVAILABLE result. The factory, Lock, lease times, timeout map, Timer and bundle
 * group counters are static, so all instances share them.
 */
package com.ibm.lwi.dbservice.internal;

import com.ibm.lwi.dbservice.DBService;
import com.ibm.lwi.dbservice.DBService.DbReturnCode;
import com.ibm.lwi.dbservice.DBService.DbReturnCodeKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.apache.openjpa.persistence.InvalidStateException;
import org.apache.openjpa.persistence.OptimisticLockException;
import org.apache.openjpa.persistence.RollbackException;

/**
 * Instances hold only the utils helper, the database timeout and the key counter; everything else
 * is static, so constructing a second instance reassigns the shared factory, timers and timeout
 * map.
 */
public class DBServiceLowLevelImpl {

	/**
	 * Bulk JPQL deletes that empty whole entity tables; executeUpdate runs them directly in the
	 * database and does not touch entities already loaded in an EntityManager.
	 */
	private static final String DELETE_NODES_SET = "delete from ClusterNode c";
	private static final String DELETE_BUNDLES_SET = "delete from Bundle b";
	private static final String DELETE_ACTIVE_INSTANCE_SET = "delete from ActiveInstance b";

	/**
	 * Lookup by bundle name; every caller in this class reads only the first element of the
	 * result.
	 */
	static final String SELECT_BUNDLE = "select b from Bundle b where b.bundleName = :name";
	/**
	 * The :changed parameter is bound to the char '1', the same value as CHANGED, so only flagged
	 * bundles of one group match.
	 */
	private static final String SELECT_CHANGED_BUNDLES = "select b from Bundle b "
			+ "where (b.bundleGroupId = :gid) AND (b.bundleChanged = :changed)";
	private static final String SELECT_BUNDLES_GROUP = "select b from Bundle b "
			+ "where b.bundleGroupId = :gid";
	/**
	 * Bulk delete by name; removeBundle treats an update count of exactly 1 as success.
	 */
	private static final String DELETE_BUNDLE = "delete from Bundle b where b.bundleName = :name";
	private static final String SELECT_CONTAINER = "select n from ClusterNode n where n.nodeName = :name";
	/**
	 * removeContainer likewise maps an update count of exactly 1 to SUCCESS and any other count to
	 * not defined.
	 */
	private static final String DELETE_CONTAINER = "delete from ClusterNode n where n.nodeName = :name";
	static final String SELECT_ALL_BUNDLES = "select b from Bundle b";
	static final String SELECT_ALL_CONTAINERS = "select c from ClusterNode c";
	/**
	 * ActiveInstance rows are keyed by container name, not by bundle; updateLease refreshes the
	 * timestamp of the row found here.
	 */
	static final String SELECT_ACTIVE_INSTANCE = "select i from ActiveInstance i where i.containerName = :cname";
	private static final String DELETE_ACTIVE_INSTANCE =
		"delete from ActiveInstance i where i.containerName = :cname";
	static final String SELECT_ALL_ACTIVE_INSTANCES = "select i from ActiveInstance i";

	static final String GET_DB_TIME = "select CURRENT_TIMESTAMP from SEMA.ClusterInfo";

	/**
	 * The constructor and setClusterProperties use only the first row returned and create one
	 * named "halwi" when the table is empty.
	 */
	static final String SELECT_CLUSTER = "select c from ClusterInfo c";

	/**
	 * Monitor shared by all instances: the database operations below run their transactions inside
	 * synchronized(Lock), so those calls are serialized against each other.
	 */
	public static Object Lock = new Object();


	/**
	 * Assigned by the constructor; most operations test factory.isOpen() before each pass, and
	 * close and clearDbTables are the calls here that close it.
	 */
	public static EntityManagerFactory factory = null;

	public static ActiveInstanceTimer instanceTimer;

	static final Class<DBServiceLowLevelImpl> CLASS = DBServiceLowLevelImpl.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

    /**
     * Lease length in milliseconds: LeaseTime starts at 20000 and UpdateLeaseTime at half of it,
     * 10000; the constructor overwrites both when the cluster row holds the lease property.
     */
    public static long DefaultLeaseTime = 20 * 1000; // 20 seconds
    public static long LeaseTime = DefaultLeaseTime;
    public static long UpdateLeaseTime = LeaseTime / 2;

    /**
     * Maximum attempts per call; retryTransaction tests with ==, so the value must be at least 1
     * for a failing call to end, and 3 means three attempts in total.
     */
    static int transactionMaxTries = 3;

	/**
	 * bundlesGroupId is the group given to new bundles and bundlesGroupCount counts adds within
	 * it; both live only in memory and start again at 0 whenever the class is loaded.
	 */
	private static int bundlesGroupSize = 50;
	private static int bundlesGroupId = 0;
	private static int bundlesGroupCount = 0;
	/**
	 * Value stored in Bundle rows to mark them changed; getBundlesChangedIdList queries for the
	 * matching literal '1'.
	 */
	private static char CHANGED = '1';

	/**
	 * Maps each call's key to a flag byte while the call is running; stays null until the
	 * constructor confirms database access, so the timeout helpers and retryTransaction need a
	 * constructor that got that far.
	 */
	public static Map<String, Byte> methodsTimeoutFlag = null;
	/**
	 * java.util.Timer whose single background thread runs the TimeoutTask scheduled for each call.
	 */
	public static Timer methodsTimeoutTimer = null;
	/**
	 * Read from the cluster properties by the constructor and passed to Timer.schedule, so it is a
	 * delay in milliseconds.
	 */
	private int databaseTimeout;

	/**
	 * Counter appended to method names by methodKey; it is per instance, so keys are unique only
	 * within one instance.
	 */
	private long methodId = 0;

	/*
	 * Backend for the DBService class that wraps the JPA persistence calls.
	 */

	private DBServiceUtils _utils = null;

	/**
	 * Builds the persistence unit first; only when DBServiceUtils reports database access does it
	 * create the timers and the timeout map and read or create the cluster row, otherwise it sets
	 * DBServiceImpl.startedOK to false and leaves those static fields as they were. The cluster
	 * transaction retries like the other calls but without a method key or timeout task.
	 */
	public DBServiceLowLevelImpl() throws SQLException {

		// Assigned before the access check, so factory is non-null for isOpen and close even when
		// the database cannot be reached.
		factory = Persistence.createEntityManagerFactory("com.ibm.lwi.dbservice");

		_utils = new DBServiceUtils();
		_utils.setDefaultValues();

		if (_utils.dbAccess()) {
			instanceTimer = new ActiveInstanceTimer();
			DBServiceImpl.startedOK = true;

			// Created before the retry loop because retryTransaction removes keys from this map
			// and would fail on null.
			methodsTimeoutFlag = Collections.synchronizedMap(new HashMap<String, Byte>());
			methodsTimeoutTimer = new Timer();

			Retry retry = new Retry();
			final String method = "DBServiceLowLevelImpl";
			ClusterInfo target = null;
			EntityTransaction tr = null;

			// The loop ends by break after a commit, by the break after a catch whose retries are
			// used up, or by any other exception, which propagates after finally releases the
			// EntityManager.
			while (true) {
				EntityManager em = factory.createEntityManager();
				try {

					tr = em.getTransaction();
					tr.begin();

					Query getNode = em.createQuery(SELECT_CLUSTER);
					List<ClusterInfo> cList = getNode.getResultList();
					// An empty table means no cluster row yet: one named "halwi" with the default
					// cluster properties is persisted and committed below.
					if (cList.isEmpty()) {
						target = new ClusterInfo("halwi", DBService.clusterDefaultProperties);
						em.persist(target);
					}
					else {
						target = cList.get(0);
					}

					Properties props = target.getProperties();

					// Example: a stored value of "30000" sets LeaseTime to 30000 and
					// UpdateLeaseTime to 15000; a non-numeric value throws NumberFormatException
					// out of the constructor.
					if (props.containsKey("priv.com.ibm.lwi.ha.bundles.lease.time")) {
						int param = new Integer(props.getProperty("priv.com.ibm.lwi.ha.bundles.lease.time")).intValue();
						LeaseTime = param;
						UpdateLeaseTime = LeaseTime / 2;
					}

					// Falls back to the default cluster properties when the stored row lacks the
					// timeout key; the value is then parsed as an integer number of milliseconds.
					String timeout = props.getProperty("com.ibm.lwi.ha.database.timeout");
					if (timeout == null) {
						timeout = DBService.clusterDefaultProperties.getProperty("com.ibm.lwi.ha.database.timeout");
					}
					databaseTimeout = new Integer(timeout).intValue();

					tr.commit();
					// Closing here leaves nothing for finally to do: release sees a closed
					// EntityManager and skips it; the same holds in every method below.
					em.close();
					break;
				}
				catch (RollbackException e) {
					// On a retry the rolled-back EntityManager is closed and continue starts a
					// fresh one; after the last allowed try the catch falls through to the break
					// below, so construction ends without an exception.
					if (retryTransaction(retry, method)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, method)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
				}
				finally {
					release(em);
				}
				break;
			}
		}
		else {
			DBServiceImpl.startedOK = false;
		}
	}

	// Cancels the active instance timer and closes the entity manager factory
	public void close() throws SQLException {
		// Holding Lock makes the shutdown wait until any call here has finished its transaction.
		synchronized (Lock) {
			if (factory.isOpen()) {
				ActiveInstanceTimer.cancel(false);
				try {
					// InvalidStateException from closing is swallowed; the isOpen check above
					// makes a second close do nothing.
					factory.close();
				}
				catch (InvalidStateException e) {
				}
			}
		}
	}


	// Methods handling bundles ================================================


	/*
	 * Returns the names of the bundles in the group indicated by the groupId.
	 */
	// does not affect changed flag
	public ArrayList<String> getBundlesGroupIdList(int groupId)
			throws SQLException {

		// Returns an empty list when the factory is closed; the group ids searched are the ones
		// addBundle stored from updateBundlesGroupIndicator.
		ArrayList<String> result = new ArrayList<String>();
		Retry retry = new Retry();
		final String method = "getBundlesGroupIdList";
		EntityTransaction tr = null;
		String key = null;

		// Shared retry pattern: each pass checks the factory, takes Lock, gets a new key and
		// timeout task and runs one transaction; RollbackException or OptimisticLockException
		// rolls back, closes the EntityManager and loops, up to transactionMaxTries passes, while
		// other exceptions leave through finally.
		while (true) {
			if (!factory.isOpen()) {
				return result;
			}
			synchronized (Lock) {
				// A new key is made on every pass, so a retried call registers a fresh timeout
				// flag; retryTransaction has already removed the previous key's flag.
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getBundles = em.createQuery(SELECT_BUNDLES_GROUP);
					getBundles.setParameter("gid", groupId);
					List<Bundle> bList = getBundles.getResultList();
					for (Bundle b : bList) {
						result.add(b.getName());
					}

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					// Once retries are used up this catch does nothing and control reaches the
					// break after finally; here that break sits after the try statement rather
					// than inside each catch.
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
				}
				finally {
					release(em);
				}
				break;

			}

		}
		// Removes only the flag of the last pass's key; earlier keys were removed by
		// retryTransaction.
		resetTimeoutTimer(key);
		return result;
	}

	// Get bundles with changed flag set to true
	// resets the change flag
	public ArrayList<String> getBundlesChangedIdList(int groupId)
			throws SQLException {
		// Reads and clears in one transaction: each matched bundle's flag is reset on the managed
		// entity and the commit writes the resets, so a later call for the same group returns only
		// bundles flagged in between.
		ArrayList<String> result = new ArrayList<String>();
		Retry retry = new Retry();
		// Shares its label with getBundlesIdList; the keys stay distinct because methodKey appends
		// the counter.
		final String method = "dbGetBundlesIdList";
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				return result;
			}

			synchronized (Lock) {

				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getBundles = em.createQuery(SELECT_CHANGED_BUNDLES);
					getBundles.setParameter("gid", groupId);
					// Bound as the char '1' to match CHANGED as stored by addBundle and
					// setBundleProperties.
					getBundles.setParameter("changed", '1');
					List<Bundle> bList = getBundles.getResultList();
					for (Bundle b : bList) {
						result.add(b.getName());
						b.resetChangeFlag();
					}

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
		return result;
	}

	// variant not limited by group id
	public ArrayList<String> getBundlesIdList()
			throws SQLException {
		// Starts as null and stays null when the factory is closed, unlike the group variants,
		// which return an empty list.
		ArrayList<String> result = null;
		Retry retry = new Retry();
		final String method = "dbGetBundlesIdList";
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				return result;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();
					// Delegates the query to DBServiceUtils inside this call's transaction.
					result = _utils.getBundlesIdList(em);
					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
		return result;
	}

	public DbReturnCode addBundle(String name, Properties props) throws SQLException {
		Bundle b = null;
		DbReturnCode rc = null;
		// Properties built with the bundle defaults as its defaults table, so getProperty on keys
		// the caller omits falls back to those defaults.
		Properties oldProps = new Properties(DBService.bundleDefaultProperties);
		PropertiesError errorIndicator = new PropertiesError();
		Properties newProps = _utils.checkBundleProperties(props, oldProps, errorIndicator);
		rc = errorIndicator.rc;

		// A validation failure returns before any database work, so no key or timeout task is
		// created.
		if (rc.getErrorId() != DbReturnCodeKey.SUCCESS) {
			return rc;
		}

		Retry retry = new Retry();
		final String method = "dbAddBundle";
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query q = em.createQuery(SELECT_BUNDLE);
					q.setParameter("name", name);
					List<Bundle> bList = q.getResultList();

					// A duplicate name leaves the table unchanged and still commits; the result
					// carries BUNDLE_ALREADY_DEINED_IN_DB.
					if (!bList.isEmpty()) {
						rc.setErrorId(DbReturnCodeKey.BUNDLE_ALREADY_DEINED_IN_DB);
					}
					else {
						// Called under Lock and only for a new name; a pass that fails at commit
						// and is retried calls it again, so each attempt advances the count.
						updateBundlesGroupIndicator();
						// New bundles start flagged with CHANGED, so the next
						// getBundlesChangedIdList for their group reports them.
						b = new Bundle(name, newProps, bundlesGroupId, CHANGED);
						em.persist(b);
					}

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
		return rc;
	}

	public DbReturnCode removeBundle(String bundleName) throws SQLException {
		Bundle bundle = null;
		Retry retry = new Retry();
		final String method = "removeBundle";
		PropertiesError errors = new PropertiesError();
		// A fresh PropertiesError code, overwritten below with SUCCESS or
		// BUNDLE_IS_NOT_DEFINED_IN_DB once the delete runs.
		DbReturnCode rc = errors.rc;
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getBundle = em.createQuery(DELETE_BUNDLE);
					getBundle.setParameter("name", bundleName);
					// The bulk delete returns the row count: 1 means the bundle was removed, 0
					// means no such name; this EntityManager has loaded no entities, so none is
					// left stale.
					int i = getBundle.executeUpdate();

					if (i == 1) {
						rc.setErrorId(DbReturnCodeKey.SUCCESS);
					}
					else {
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Bundle "
									+ bundleName + "does not exist in Data Base!!!");
						}
						rc.setErrorId(DbReturnCodeKey.BUNDLE_IS_NOT_DEFINED_IN_DB);
					}
					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}

		resetTimeoutTimer(key);
		return rc;

	}

	/**
	 * Returns null when the factory is closed; otherwise whatever
	 * DBServiceUtils.getBundlePeoperties yields for the name, or null if every try failed before
	 * assigning it.
	 */
	public Properties getBundleProperties(String bundleName) throws SQLException {
		Properties props = null;
		Retry retry = new Retry();
		final String method = "getBundleProperties";
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				return null;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					props = _utils.getBundlePeoperties(bundleName, em);

					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
		return props;
	}


	public DbReturnCode setBundleProperties(String bundleName, Properties props)
			throws SQLException {
		// Starts from a fresh PropertiesError code and is replaced by the validation result once
		// the bundle is found.
		DbReturnCode result = new PropertiesError().rc;
		Bundle bundle = null;
		Retry retry = new Retry();
		final String method = "dbSetBundleProperties";
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				result.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return result;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getBundle = em.createQuery(SELECT_BUNDLE);
					getBundle.setParameter("name", bundleName);
					List<Bundle> bList = getBundle.getResultList();
					if (bList.isEmpty()) {
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.logp(Level.SEVERE, CLASS_NAME, "dbSetBundleProperties", "Bundle "
									+ bundleName + "does not exist in Data Base!!!");
						}
						result.setErrorId(DbReturnCodeKey.BUNDLE_IS_NOT_DEFINED_IN_DB);
					}
					else {
						bundle = bList.get(0);
						// Validation takes the stored properties as its base; the bundle is locked
						// whatever the outcome, and only a SUCCESS result writes the new set and
						// flags the bundle CHANGED.
						Properties oldProps = bundle.getProperties();
						PropertiesError errorIndicator = new PropertiesError();
						 Properties newProps = _utils.checkBundleProperties(props,
								 oldProps, errorIndicator);
						// Lock bundle upon write (set properties)
						em.lock(bundle, LockModeType.WRITE);
						result = errorIndicator.rc;
						if (result.getErrorId().equals(DbReturnCodeKey.SUCCESS)) {
								bundle.setProperties(newProps, CHANGED);
						}
					}

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
		return result;
    }

	// Methods handling containers ================================================

	public DbReturnCode addContainer(String Name, Properties props, boolean check) throws SQLException {
		// Rejects the request when ip or port is missing or empty, before any database work; check
		// is passed through unchanged to checkContainerProperties.
		DbReturnCode rc = new PropertiesError().rc;
		boolean error = false;
		ClusterNode container = null;
        Retry retry = new Retry();
        final String method = "dbAddContainer";
        EntityTransaction tr = null;
        String key = null;

        String ip = null;
        String port = null;

		ip = props.getProperty("com.ibm.lwi.ha.container.ip");
		port = props.getProperty("com.ibm.lwi.ha.container.port");
		if ((ip == null) || (ip.length() == 0) ||
				(port == null) || (port.length() == 0)) {
			rc.setErrorId(DbReturnCodeKey.ILLEGAL_SPECIFICATION_OF_IP_OR_PORT_OR_BOTH);
			return rc;
		}

        while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {

				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					// All containers are scanned rather than queried by name, because a clash on
					// the ip and port pair must be found as well as a clash on the name.
					Query getNode = em.createQuery(SELECT_ALL_CONTAINERS);
					List<ClusterNode> cList = getNode.getResultList();
					// Checks in order: same name, ip and port; same name only; same ip and port
					// under another name. Example: with node A stored at some ip and port, adding
					// A there returns CONTAINER_ALREADY_DEFINED_IN_DB, while adding B there
					// returns ADDRESS_AND_PORT_ALREADY_IN_USE.
					for (ClusterNode n : cList) {
						// check if already defined in data base
						if (Name.equals(n.getNodeName()) && ip.equals(n.getIp())
								&& port.equals(n.getPort())) {
							if (LOGGER.isLoggable(Level.SEVERE)) {
								LOGGER.logp(Level.WARNING,
										CLASS_NAME, method, "Node " + Name
										+ "already exist in Data Base!!!");
							}
							rc.setErrorId(DbReturnCodeKey.CONTAINER_ALREADY_DEFINED_IN_DB);
							container = n;
							error = true;
							break;
						}
						if (Name.equals(n.getNodeName())) {
							if (LOGGER.isLoggable(Level.SEVERE)) {
								LOGGER.logp(Level.WARNING, CLASS_NAME, method,
										"Node " + Name
										+ " already exist in Data Base!!!");
							}
							rc.setErrorId(DbReturnCodeKey.CONTAINER_ALREADY_DEFINED_IN_DB);
							error = true;
							break;
						}
						if (ip.equals(n.getIp()) && port.equals(n.getPort())) {
							if (LOGGER.isLoggable(Level.SEVERE)) {
								LOGGER.logp(Level.SEVERE,
										CLASS_NAME, method, "Pair < " + ip + "," + port
										+ "> already in use!!!");
							}
							rc.setErrorId(DbReturnCodeKey.ADDRESS_AND_PORT_ALREADY_IN_USE);
							error = true;
							break;
						}
					}
					if (!error) {
						PropertiesError errorCounter = new PropertiesError();
						// Validation uses the container defaults as its base; a new ClusterNode is
						// persisted only on SUCCESS, and an error still commits the unchanged
						// transaction.
						Properties newProps = _utils.checkContainerProperties(props,
								DBServiceImpl.containerDefaultProperties, errorCounter, check);
						rc = errorCounter.rc;
						if (rc.getErrorId().equals(DbReturnCodeKey.SUCCESS)) {
							ClusterNode c = new ClusterNode(Name, ip, port, newProps);
							em.persist(c);
						}
					}
					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
        return rc;
	}

	public DbReturnCode updateContainer(String containerName, Properties props, boolean check)
			throws SQLException {
		// Preset to CONTAINER_IS_NOT_DEFINED_IN_DB, which stays the result when no container has
		// the name.
		DbReturnCode rc = new PropertiesError().rc;
		rc.setErrorId(DbReturnCodeKey.CONTAINER_IS_NOT_DEFINED_IN_DB);
		ClusterNode target = null;
        Retry retry = new Retry();
        final String method = "dbUpdateContainer";
        EntityTransaction tr = null;
        String key = null;

        String ip = null;
        String port = null;
        ip = props.getProperty("com.ibm.lwi.ha.container.ip");
		port = props.getProperty("com.ibm.lwi.ha.container.port");

		// An ip or port key that is present must be non-empty; an absent key leaves ip or port
		// null and the stored value is kept. Example: props holding only a port change the port
		// and keep the ip.
		if (props.containsKey("com.ibm.lwi.ha.container.ip")) {
			ip = props.getProperty("com.ibm.lwi.ha.container.ip");
			if ((ip == null) || (ip.length() == 0)) {
				rc.setErrorId(DbReturnCodeKey.ILLEGAL_SPECIFICATION_OF_IP_OR_PORT_OR_BOTH);
				return rc;
			}
		}
		if (props.containsKey("com.ibm.lwi.ha.container.port")) {
			port = props.getProperty("com.ibm.lwi.ha.container.port");
			if ((port == null) || (port.length() == 0)) {
				rc.setErrorId(DbReturnCodeKey.ILLEGAL_SPECIFICATION_OF_IP_OR_PORT_OR_BOTH);
				return rc;
			}
		}

        while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {

				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getNode = em.createQuery(SELECT_CONTAINER);
					getNode.setParameter("name", containerName);
					List<ClusterNode> cList = getNode.getResultList();

					if (!cList.isEmpty()) {
						target = cList.get(0);

						// Lock node upon write
						em.lock(target, LockModeType.WRITE);

						// ip, port and properties are written together and only when validation
						// against the stored properties returns SUCCESS.
						PropertiesError errorCounter = new PropertiesError();
						if (props != null) {
							Properties oldProps = target.getProperties();
							Properties newProps = _utils.checkContainerProperties(props, oldProps, errorCounter, check);
							rc = errorCounter.rc;
							if (rc.getErrorId().equals(DbReturnCodeKey.SUCCESS)) {
								if (ip != null) {
									target.setIP(ip);
								}
								if (port != null) {
									target.setPort(port);
								}
								target.setProperties(newProps);
							}
						}
					}
					tr.commit();
					em.close();
					break;
                }
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
        }

		resetTimeoutTimer(key);
		return rc;
	}

	public DbReturnCode removeContainer(String Name) throws SQLException {
		// Preset to CONTAINER_IS_NOT_DEFINED_IN_DB and turned into SUCCESS only when the bulk
		// delete removes exactly one row; ActiveInstance rows of the container are not touched
		// here.
		DbReturnCode rc = new PropertiesError().rc;
		rc.setErrorId(DbReturnCodeKey.CONTAINER_IS_NOT_DEFINED_IN_DB);
        Retry retry = new Retry();
        final String method = "dbRemoveContainer";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query findInstance = em.createQuery(DELETE_CONTAINER);
					findInstance.setParameter("name", Name);
					int i = findInstance.executeUpdate();

					if (i == 1) {
						rc.setErrorId(DbReturnCodeKey.SUCCESS);
					}
					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
        return rc;
	}

	public ArrayList<String[]> getBootstrapSet() throws SQLException {
		ArrayList<String[]> result = new ArrayList<String[]>();
		Retry retry = new Retry();
		final String method = "dbGetBootstrapSet";
		EntityTransaction tr = null;
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				return result;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getNodes = em.createQuery(SELECT_ALL_CONTAINERS);
					List<ClusterNode> cList = getNodes.getResultList();

					for (ClusterNode c : cList) {
						// Each entry holds name, ip and port at indexes 0, 1 and 2; an empty table
						// gives an empty list.
						String[] nodeInfo = new String[3];
						nodeInfo[0] = c.getNodeName();
						nodeInfo[1] = c.getIp();
						nodeInfo[2] = c.getPort();
						result.add(nodeInfo);
					}
					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

		}
		resetTimeoutTimer(key);
		return result;
	}


	// ### Generic management ###

	public DbReturnCode clearDbTables() throws SQLException {
		DbReturnCode rc = new PropertiesError().rc;
		final String method = "dbClearDbTables";
		// The whole teardown runs under Lock, so no other call here can start a transaction until
		// the tables are dropped; afterwards the factory stays closed and later calls report the
		// service unavailable.
		synchronized (Lock) {
			String key = methodKey(method);
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}

			// Stop any activity with a data base
			ActiveInstanceTimer.stopTimerWaitForRenewalToEnd();

			// closes all persistence instances
			factory.close();

			// The timeout task covers only the table drop; this method has no retry loop, so an
			// exception from DropTables propagates directly.
			setTimeoutTimer(key);
			DropTables dropAllTables = new DropTables();
			dropAllTables.dropTables();

			resetTimeoutTimer(key);
			return rc;
		}
	}

	public DbReturnCode clearAllApplications() throws SQLException {
		DbReturnCode rc = new PropertiesError().rc;
        Retry retry = new Retry();
        final String method = "dbClearAllApplications";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {

				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					// Bundles and active instances go in the same transaction, so a rollback keeps
					// both; containers and the cluster row remain.
					Query delete = em.createQuery(DELETE_BUNDLES_SET);
					delete.executeUpdate();

					delete = em.createQuery(DELETE_ACTIVE_INSTANCE_SET);
					delete.executeUpdate();

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
		}
		resetTimeoutTimer(key);
        return rc;
	}

	// Deletes all containers of the bootstrap set
	public DbReturnCode clearBootstrapSet() throws SQLException {
		DbReturnCode rc = new PropertiesError().rc;
        Retry retry = new Retry();
        final String method = "dbClearBootstrapSet";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					// Removes every ClusterNode row in one bulk delete; bundles, active instances
					// and cluster properties remain.
					Query delete = em.createQuery(DELETE_NODES_SET);
					delete.executeUpdate();

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
		}
		resetTimeoutTimer(key);
        return rc;
	}


	/*
	 * Updates the timestamp of the container's active instance record.
	 * Returns false if the container has no active instance record.
	 */
	public boolean updateLease(String containerName) throws SQLException {
		final String method = "updateLease";

		// Stays true unless the container has no ActiveInstance row; a closed factory returns
		// false at once without touching the database.
		boolean result = true;
		EntityTransaction tr = null;
		Retry retry = new Retry();
		String key = null;

		while (true) {
			if (!factory.isOpen()) {
				return false;
			}

			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				setTimeoutTimer(key);
				try {
					// start new transaction
					tr = em.getTransaction();
					tr.begin();

					Query findInstance = em.createQuery(SELECT_ACTIVE_INSTANCE);
					findInstance.setParameter("cname", containerName);
					List<ActiveInstance> aiList = findInstance.getResultList();
					if (aiList.isEmpty()) {
						result = false;
					}
					else {
						ActiveInstance ai = aiList.get(0);
						// DBServiceUtils sets the timestamp through this EntityManager; the flush
						// below writes it before commit, so a conflict raised there reaches the
						// retry catches.
						DBServiceUtils.setTimeStamp(em, ai);
					}

					em.flush();

					// end current transaction, and commit it
					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
		}
		resetTimeoutTimer(key);
		return result;
	}

	// Clears the container on which the bundle is active
	public DbReturnCode deleteActiveInstance(String bundleName, String containerName) throws SQLException {
		// Works on the Bundle row, not the ActiveInstance table: it clears the bundle's active
		// container, or reports BUNDLE_IS_NOT_DEFINED_IN_DB, or
		// DELETE_ACTIVE_BUNDLE_ERROR_BUNDLE_IS_PASSIVE when the bundle is active nowhere.
		DbReturnCode rc = new PropertiesError().rc;
        Retry retry = new Retry();
        final String method = "dbDeleteActiveInstance";
        EntityTransaction tr = null;
        String key = null;

        while (true) {

			if (!factory.isOpen()) {
				rc.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return rc;
			}

			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query findInstance = em.createQuery(SELECT_BUNDLE);
					findInstance.setParameter("name", bundleName);
					List<Bundle> bundles = findInstance.getResultList();

					if (bundles.isEmpty()) {
						if (LOGGER.isLoggable(Level.WARNING)) {
							LOGGER.logp(Level.WARNING, CLASS_NAME, method, "\n****** Bundle: "
									+ bundleName + " not registered in DB!!!");
						}
						rc.setErrorId(DbReturnCodeKey.BUNDLE_IS_NOT_DEFINED_IN_DB);
					}
					else {
						Bundle b = bundles.get(0);
						if (b.getActiveOnContainer() == null) {
							rc.setErrorId(DbReturnCodeKey.DELETE_ACTIVE_BUNDLE_ERROR_BUNDLE_IS_PASSIVE);
						}
						else {
							b.deleteActiveOnContainer();
						}
					}
					em.flush();

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
        }

		resetTimeoutTimer(key);
		return rc;
	}


	// first finds the active instance
	// if found checks if it times out and if yes it replaces the active instance
	// if not found simply creates it
	public long replaceActiveInstance(String bundleName, String newContainerName) throws SQLException {
		// Returns a delay in milliseconds: 0 when the bundle was made active on newContainerName
		// or the request was dropped, a positive wait while another container's lease still runs,
		// and 60000 when the factory is closed.
		Retry retry = new Retry();
        final String method = "dbReplaceActiveInstance";
        EntityTransaction tr = null;
        long result = 0;
        String key = null;

        // Checked once before the loop, not on each retry pass.
        if (!factory.isOpen()) {
        	// 60 seconds
        	return (60 * 1000);
        }

		while (true) {

			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query findBundle = em.createQuery(SELECT_BUNDLE);
					findBundle.setParameter("name", bundleName);
					List<Bundle> bundles = findBundle.getResultList();

					if (bundles.isEmpty()) {
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "\n\nINTERNAL ERROR: Trying to set active bundle "
										+ bundleName + " BUT bundle is not defined in the Data Base.!!!");
						}
						result = 0;
						// Leaving through break skips the commit; release in finally rolls back
						// the unchanged transaction and closes the EntityManager.
						break;
					}
					else {
						Bundle b = bundles.get(0);

						Properties props = b.getProperties();
						// The bundle's properties must hold RuntimePolicy, or equals on null
						// throws NullPointerException; bundles in active-active mode are never
						// reassigned here.
						if (props.getProperty("RuntimePolicy").equals("active-active")) {
							if (LOGGER.isLoggable(Level.SEVERE)) {
								LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "\n\nINTERNAL ERROR: Bundle " + bundleName
										+ " RuntimePolicy is active-active. Should not"
										+ " try to set it to active on container: "
										+ newContainerName + ". Request ignored!!!");
							}
							result = 0;
							break;
						}

						String oldContainer = b.getActiveOnContainer();

						// A recorded holder is replaced at once when it has no ActiveInstance row,
						// otherwise only after DBServiceUtils.leaseExpired returns 0 or more.
						if (oldContainer != null) {
							Query findInstance = em.createQuery(SELECT_ACTIVE_INSTANCE);
							findInstance.setParameter("cname", oldContainer);
							List<ActiveInstance> iList = findInstance.getResultList();
							if (iList.isEmpty()) {
								_utils.setNewActive(em, newContainerName, b);
								result = 0;
							}
							else {
								ActiveInstance old = iList.get(0);
								result = _utils.leaseExpired(em, old);
								if (result >= 0) {
									_utils.setNewActive(em, newContainerName, b);
									result = 0;
								}
								else {
									// Example: leaseExpired returning -4000 gives a result of
									// 5000, the negated value plus 1000.
									result = -result;
									result = result + 1000;
								}
							}
						}
						else {
							// No holder recorded: the new container takes the bundle and the
							// result stays 0.
							_utils.setNewActive(em, newContainerName, b);
						}
					}

					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}

				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}

			}

		}
		resetTimeoutTimer(key);
		return result;
	}


	public void resetActiveContainerTimer(String containerName) throws SQLException {
		Retry retry = new Retry();
		final String method = "resetActiveBundlesInfo";
		EntityTransaction tr = null;
		String key = null;

		if (!factory.isOpen()) {
			return;
		}
		while (true) {
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					// Deletes every ActiveInstance row of the container in bulk; bundles that
					// still name it as their active container are not changed here.
					Query findInstance = em.createQuery(DELETE_ACTIVE_INSTANCE);
					findInstance.setParameter("cname", containerName);
					findInstance.executeUpdate();

					tr.commit();
					em.close();
					// Cleared only after a successful commit, so a delete whose tries all fail
					// leaves localContainerName as it was.
					ActiveInstanceTimer.localContainerName = null;
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}

				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}

			}

		}
		resetTimeoutTimer(key);
	}

	public void resetActiveBundleInfo(String bundleName, String containerName, boolean stopTimer) throws SQLException {
		Retry retry = new Retry();
		final String method = "resetActiveBundlesInfo";
		EntityTransaction tr = null;
		String key = null;

		if (!factory.isOpen()) {
			return;
		}
		while (true) {
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query findInstance = em.createQuery(SELECT_BUNDLE);
					findInstance.setParameter("name", bundleName);
					List<Bundle> bList = findInstance.getResultList();
					// An unknown bundle commits the empty transaction and ends; the timer is not
					// cancelled in that case even when stopTimer is true.
					if (bList.isEmpty()) {
						tr.commit();
						em.close();
						break;
					}
					Bundle bundle = bList.get(0);
					String activeOn = bundle.getActiveOnContainer();
					// The assignment is cleared only when it names containerName; a bundle active
					// on another container is left alone.
					if ((activeOn != null) && (activeOn.equals(containerName))) {
						bundle.deleteActiveOnContainer();
					}
					tr.commit();
					em.close();
					// Cancelled after the commit, so the timer stops only once the change is
					// stored.
					if (stopTimer) {
						ActiveInstanceTimer.cancel(true);
					}
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}

				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}

			}

		}
		resetTimeoutTimer(key);
	}

	// Checks the consistency of the bootstrap set
	public boolean consistentBsSet() throws SQLException {
		// Runs the utils check under Lock but without a transaction, retry loop or timeout task of
		// its own here.
		synchronized (Lock) {
			return _utils.checkBootStrapSetConsistency();
		}
	}

	public Properties getContainerProperties(String containerName)
			throws SQLException {

		ClusterNode target = null;
		Properties props = null;
        Retry retry = new Retry();
        final String method = "dbGetContainerProperties";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				return props;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getNode = em.createQuery(SELECT_CONTAINER);
					getNode.setParameter("name", containerName);
					List<ClusterNode> cList = getNode.getResultList();

					// Returns target.getProperties() directly; null when the name is unknown or
					// the factory is closed.
					if (!cList.isEmpty()) {
						target = cList.get(0);
						props = target.getProperties();
					}
					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
		}
		resetTimeoutTimer(key);
		return props;
	}

	// returns the IP address of the container
	public String getContainerIpAddress(String containerName)
			throws SQLException {

		ClusterNode target = null;
		String ipAddress = null;
        Retry retry = new Retry();
        final String method = "dbGetContainerIpAddress";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				return ipAddress;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getNode = em.createQuery(SELECT_CONTAINER);
					getNode.setParameter("name", containerName);
					List<ClusterNode> cList = getNode.getResultList();

					if (!cList.isEmpty()) {
						target = cList.get(0);
						// Null when no container has the name or the factory is closed.
						ipAddress = target.getIpAddress();

					}
					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
		}
		resetTimeoutTimer(key);
		return ipAddress;
	}

	// Returns the properties for all containers in the data base
	public HashMap<String, Properties> getBsProperties()
			throws SQLException {

		HashMap<String, Properties> map = null;
        Retry retry = new Retry();
        final String method = "dbgetBsProperties";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				return map;
			}
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					// Map from container name to properties built by DBServiceUtils; dumpDataBase
					// reads the same map to list the bootstrap set.
					map = _utils.getBsProperties(em);
					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
        }
		resetTimeoutTimer(key);
		return map;
	}

	public Properties getClusterProperties() throws SQLException {
		Properties props = null;
        Retry retry = new Retry();
        final String method = "dbgetClusterProperties";
        EntityTransaction tr = null;
        String key = null;

        // Checked once before the loop; a factory closed between retry passes is not tested again
        // here.
        if (!factory.isOpen()) {
        	return props;
        }
        while (true) {
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					props = _utils.getClusterProperties(em);
					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
        }
		resetTimeoutTimer(key);
		return props;
    }

	public DbReturnCode setClusterProperties(Properties props)
			throws SQLException {

		ClusterInfo target = null;
		DbReturnCode result = new PropertiesError().rc;
        Retry retry = new Retry();
        final String method = "dbSetClusterProperties";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			if (!factory.isOpen()) {
				result.setErrorId(DbReturnCodeKey.DB_SERVICES_UNAVAILABLE);
				return result;
			}
			synchronized (Lock) {

				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getNode = em.createQuery(SELECT_CLUSTER);
					List<ClusterInfo> cList = getNode.getResultList();

					Properties oldProps;

					// Missing cluster row: a "halwi" row with default properties is persisted in
					// this transaction and the defaults serve as the validation base.
					if (!cList.isEmpty()) {
						target = cList.get(0);
						oldProps = target.getProperties();
					}
					else {
						target = new ClusterInfo("halwi", DBService.clusterDefaultProperties);
						em.persist(target);
						oldProps = DBService.clusterDefaultProperties;
					}
					PropertiesError error = new PropertiesError();
					Properties newProps = _utils.checkClusterProperties(props,
							oldProps, error);
					// Lock cluster upon write
					em.lock(target, LockModeType.WRITE);
					// Only SUCCESS replaces the properties; the row is persisted and committed
					// either way, so a first call that fails validation still creates the default
					// row.
					result = error.rc;
					if (result.getErrorId().equals(DbReturnCodeKey.SUCCESS)) {
						target.setProperties(newProps);
					}
					em.persist(target);
					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
		}
		resetTimeoutTimer(key);
		return result;
	}



	public ArrayList<String> getClusterNames() throws SQLException {
		ArrayList<String> clusterNames = null;
        Retry retry = new Retry();
        final String method = "dbGetClusterNames";
        EntityTransaction tr = null;
        String key = null;

        while (true) {
			// Delegates to DBServiceUtils.getCLusterNames inside the usual retry loop; null is
			// returned if every try fails before assigning the list.
			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					clusterNames = _utils.getCLusterNames(em);
					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
        }
		resetTimeoutTimer(key);
		return clusterNames;
    }


	public boolean isOpen() throws SQLException {
		// Reports the shared factory's state: true from construction until close or clearDbTables
		// closes it.
		if (factory.isOpen()) {
			return true;
		}
		return false;
    }

    // Methods used in handling the bundle changed flags of container's bundles ======================================

	public void resetContainerBundlesChangeFlag(String containerName) throws SQLException {
		Retry retry = new Retry();
        final String method = "dbMarkContainerBundles";
        ClusterNode target = null;
        EntityTransaction tr = null;
        String key = null;

        if (!factory.isOpen()) {
        	return;
        }
        while (true) {

			EntityManager em = factory.createEntityManager();

			synchronized (Lock) {
				key = methodKey(method);
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					Query getNode = em.createQuery(SELECT_CONTAINER);
					getNode.setParameter("name", containerName);
					List<ClusterNode> cList = getNode.getResultList();

					if (!cList.isEmpty()) {
						target = cList.get(0);
						// Clearing bundlesMarkedForPWD re-arms setChangedFlag: the next stopped
						// report for this container marks its bundles again.
						target.setBundlesMarkedForPWD(false);
					}
					else {
						if (LOGGER.isLoggable(Level.WARNING)) {
							LOGGER.logp(Level.WARNING, CLASS_NAME, method, "Trying to"
								+ " mark bundles on container : " + containerName
								+ " as changed, BUT container is not in DB!!!");
						}
					}

					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}
        }
		resetTimeoutTimer(key);
    }

	// bundles[0] is the container name, bundles[1] is "1" if the container stopped,
	// the remaining entries are bundle names
	public void setChangedFlag(String[] bundles) throws SQLException {
		Retry retry = new Retry();
        final String method = "dbSetChangedFlag";
        EntityTransaction tr = null;
        String key = null;

        if (!factory.isOpen()) {
        	return;
        }
		while (true) {
			synchronized (Lock) {
				key = methodKey(method);
				// Needs at least two entries; bundles[1] equal to "1" means the container stopped,
				// any other value skips the container check. Example: {"c1", "1", "b1", "b2"}
				// marks stored container c1 and flags b1 and b2, and the same array again is
				// ignored until resetContainerBundlesChangeFlag clears the mark.
				String containerName = bundles[0];
				boolean containerStopped = bundles[1].equals("1");
				boolean doNothing = false;
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();
					if (containerStopped) {
						Query findContainer = em.createQuery(SELECT_CONTAINER);
						findContainer.setParameter("name", containerName);
						List<ClusterNode> cList = findContainer.getResultList();
						if (cList.isEmpty()) {
							if (LOGGER.isLoggable(Level.SEVERE)) {
								LOGGER.logp(Level.SEVERE, CLASS_NAME, method, "Container: "
										+ containerName + " is not defined in the data base.!!!");
								doNothing = true;
							}
						}
						else {
							ClusterNode c = cList.get(0);
							if (c.isBundlesMarkedForPWD()) {
								// bundles of this container are already marked
								doNothing = true;
							}
							else {
								c.setBundlesMarkedForPWD(true);
							}
						}
					}

					if (!doNothing) {
						// One query object is reused, rebinding :name for each bundle; names from
						// index 2 on that are not in the table are logged and skipped.
						Query getBundle = em.createQuery(SELECT_BUNDLE);

						for (int i = 2; i < bundles.length; i++) {
							String name = bundles[i];
							getBundle.setParameter("name", name);
							List<Bundle> bList = getBundle.getResultList();
							if (!bList.isEmpty()) {
								Bundle b = bList.get(0);
								b.setChangeFlag();
							}
							else {
								if (LOGGER.isLoggable(Level.WARNING)) {
									LOGGER.logp(Level.WARNING, CLASS_NAME, method, "Trying to"
											+ " mark bundle : " + name
											+ " as changed BUT bundle is not in DB!!!");
								}
							}
						}
					}

					tr.commit();
					em.close();
					break;
				}

				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}

			}

        }
		resetTimeoutTimer(key);
	}

	// Logs a dump of the data base
	public void dumpDataBase() throws SQLException {
		final String method = "dumpDataBase";
		Retry retry = new Retry();
        StringBuilder result = new StringBuilder();
		Properties props = null;
		ArrayList<String> names = null;
		String temp1 = null;
		String temp2 = null;
		EntityTransaction tr = null;
		String key = null;

        if (!factory.isOpen()) {
        	return;
        }
		while (true) {

			synchronized (Lock) {
				key = methodKey(method);
				EntityManager em = factory.createEntityManager();
				try {
					setTimeoutTimer(key);
					tr = em.getTransaction();
					tr.begin();

					// Bootstrap set
					result = new StringBuilder("\n\nData Base Dump\n==============\n\n");
					result = result.append("\nBootStrap Set\n=============\n");

					HashMap<String, Properties> bs = _utils.getBsProperties(em);
					Enumeration propNames;

					for (String name : bs.keySet()) {
						result.append("\nContainer Name: " + name);
						props = bs.get(name);
						propNames = props.propertyNames();
						while (propNames.hasMoreElements()) {
							String propName = (String) propNames.nextElement();
							result.append("\n    " + propName + ": " + props.getProperty(propName));
						}
						result.append("\n\n");
					}

					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result.toString());
					}

					// Cluster Properties
					result = new StringBuilder("\n\n");

					// getClusterProperties takes no name, so every listed cluster prints the same
					// property set.
					names = _utils.getCLusterNames(em);
					for (String name : names) {
						temp1 = "Properties of Cluster: " + name;
						// Underline as long as the title; for the cluster "halwi" the 28-character
						// title gets 28 '=' signs.
						temp2 = repeat("=", temp1.length());
						result.append("\n" + temp1 + "\n" + temp2 + '\n');
						props = _utils.getClusterProperties(em);
						propNames = props.propertyNames();
						while (propNames.hasMoreElements()) {
							String propName = (String) propNames.nextElement();
							result.append("\n    " + propName + ": " + props.getProperty(propName));
						}
						result.append("\n\n");
					}
					if (LOGGER.isLoggable(Level.SEVERE)) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result.toString());
					}

					// Bundles Properties
					result = new StringBuilder("\n\n");

					HashMap<String, String> list = _utils.getBundlesInfo(em);
					for (String name : list.keySet()) {

						result.append("\nBundle: " + name);
						props = _utils.getBundlePeoperties(name, em);
						propNames = props.propertyNames();
						while (propNames.hasMoreElements()) {
							String propName = (String) propNames.nextElement();
							result.append("\n    " + propName + ": " + props.getProperty(propName));
						}
						result.append("\n");
					}

					// The bundle section is logged only when at least one cluster name was found.
					if ((names.size() > 0) && (LOGGER.isLoggable(Level.SEVERE))) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result.toString());
					}
					// Active Instances

					List<ActiveInstance> aiList = _utils.getAllActiveInstances(em);

					result = new StringBuilder("\n\nActive Instances\n================\n");

					for (ActiveInstance ai : aiList) {
						String name = ai.getContainername();
						result.append("    Container: " + name + "; Last time updated: "
								+ ai.getStringTimeStamp() );
					}
					// The active-instance section is logged only when at least one row exists.
					if (aiList.size() > 0) {
						result.append("\n");
						if (LOGGER.isLoggable(Level.SEVERE)) {
							LOGGER.logp(Level.SEVERE, CLASS_NAME, method, result.toString());
						}
					}

					tr.commit();
					em.close();
					break;
				}
				catch (RollbackException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}


				catch (OptimisticLockException e) {
					if (retryTransaction(retry, key)) {
						if (tr.isActive()) {
							tr.rollback();
						}
						em.close();
						continue;
					}
					break;
				}
				finally {
					release(em);
				}
			}

        }

		resetTimeoutTimer(key);

	}

	/**
	 * Returns x repeated y times for y of 1 or more; the pre-decrement loop appends y-1 copies
	 * after the first, so y of 0 or less still yields one copy. Example: repeat("=", 3) gives
	 * "===".
	 */
	private String repeat(String x, int y) {
		StringBuilder result = new StringBuilder(x);

		while (--y > 0) {
			result.append(x);
		}
		return result.toString();
	}

	// called while holding Lock
	private void updateBundlesGroupIndicator() {
		// Example: from count 0 in group 0, adds 1 to 50 raise the count to 50; add 51 resets it
		// to 0 and moves to group 1, so group 0 gets 50 bundles and each later group 51.
		if (bundlesGroupCount < bundlesGroupSize) {
			bundlesGroupCount++;
		}
		else {
			bundlesGroupCount = 0;
			bundlesGroupId++;
		}
	}

	/**
	 * Returns bundlesGroupId, the group given to the most recently added bundle, or 0 before any
	 * add.
	 */
	public int getBundlesGroupCount() {
		return (bundlesGroupId);
	}

	/**
	 * Attempt counter created fresh by each call, so retries of one call do not count against
	 * another.
	 */
	public class Retry {
		int counter = 0;

		Retry() {
		}
	}

	/**
	 * Trace with transactionMaxTries 3: the first failure makes the counter 1 and returns true,
	 * the second 2 and true, the third 3, logs the error and returns false, so a call makes at
	 * most three attempts. On true the current key's flag is dropped because the caller's next
	 * pass creates a new key.
	 */
	private static boolean retryTransaction(Retry retry, String key) {
		retry.counter++;
		// max retries reached
		if (retry.counter == transactionMaxTries) {
			DBServiceUtils.logRollBackError(key, retry.counter);
			return false;
		}
		// another try
		methodsTimeoutFlag.remove(key);
		DBServiceUtils.logRollBackWarning(key, retry.counter);
		return true;
	}

	/**
	 * Example: with methodId at 7, methodKey("removeBundle") returns "removeBundle(7)" and leaves
	 * methodId at 8; every caller in this class calls it while holding Lock, which serializes the
	 * increment.
	 */
	private String methodKey(String methodName) {
		String key = methodName + "(" + methodId++ + ")";
		return key;
	}

	// Flags the call as running and schedules its timeout task
	private void setTimeoutTimer(String key) {
		// The flag is put before the task is scheduled; Timer.schedule throws
		// IllegalArgumentException for a negative databaseTimeout.
		methodsTimeoutFlag.put(key, new Byte("1"));
		TimeoutTask task = new TimeoutTask(key);
		methodsTimeoutTimer.schedule(task, databaseTimeout);
	}

	/**
	 * Removes only the flag; the TimeoutTask scheduled for the key stays queued in the Timer and
	 * still runs when its delay ends.
	 */
	private void resetTimeoutTimer(String key) {
		methodsTimeoutFlag.remove(key);
	}

	// Rolls back the transaction that a call leaves open and closes its entity manager, when the
	// call ends without closing it: its tries used up, or another exception
	private static void release(EntityManager em) {
		// The isOpen test skips an EntityManager the call has already closed, so a normal or
		// retried pass is not closed twice.
		if (em.isOpen()) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}
}
