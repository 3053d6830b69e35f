package com.ibm.lwi.dbservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * <p>
 * <b>
 * General definition of DBService methods, fields, and enums. 
 * </b><br/>
 * 
 * 
 * Methods allow to read from the DB without applying the lock to DB,
 *
 * Methods allow allow to update DB tables.
 *
 * Methods to update the DB are performed under a lock to make DB table updates
 * atomic.
 * <p>
 * 
 * EVERY method that updates the DB must:
 * 1. Perform locks on the H2 DB
 * 1.1.	write lock the 'bundle in question' record in the Bundles table
 * 1.2.	write lock the record in the ClusterNode table for own container
 * 1.3.	write lock the record in the Activeinst table for own container
 * 2. Catch Execeptions and Errors to do the unlock in 'finally' section 
 * 3. Do all DB updates
 * 4. Unlock (DBManager.closeDb()) in 'finally' section
 *    Lock is on whole Active-Active and Active-Passive H2 DB
 * 
 * <p>
 * EVERY method that updates the DB must NOT:
 * 1. Perform DB updates without locking first
 * 1.1. local method that is calling methods locking may lock again
 * 2. Perform remote calls on the H2 DBs - these can also be deadlocked when both containers are trying to make calls
 * to each other and locks are already acquired - remote calls method acquired locks to complete the method scope 
 * and released locks at the method scope end - in so called START-STOP container remote messages scenario 
 */
public interface DBService {

    /**
     * to get this Service from OSGi.
     */
    public static final String NAME = DBService.class.getName();

    /** H2 DB service configuration properties keys */
    /** Runtime policy property - first element in the bundle properties array */
    public static final String RUNTIME_POLICY_KEY = "RuntimePolicy";

    /** Active-Passive and Active-Active policies names */
    public static final String ACTIVE_ACTIVE_POLICY_VALUE = "active-active";

    /**
     * Together with ACTIVE_ACTIVE_POLICY_VALUE these are the only two runtime policy names; the
     * value stored under RUNTIME_POLICY_KEY is compared against them, so a spelling change here
     * changes which bundles count as Active-Passive.
     */
    public static final String ACTIVE_PASSIVE_POLICY_VALUE = "active-passive";

    /** High Availability Mode KEY */
    public static final String HA_MODE_KEY = "ha_mode";

    /** session replication trace debug flag */
    public static final String SR_DEBUG_KEY = "com.ibm.lwi.ha.sr.debug";

    /** session replication use chfw flag */
    public static final String USE_CHFW_KEY = "com.ibm.lwi.ha.use.chfw";

    /** policy watchdog Active container expiration time */
    public static final String CONTAINER_EXPIRATION_TIME_KEY = "com.ibm.lwi.ha.policywatchdog.container.expiration.time";

    /** policy watchdog Active bundles expiration time */
    public static final String BUNDLE_EXPIRATION_TIME_KEY = "com.ibm.lwi.ha.policywatchdog.bundle.expiration.time";

    /** policy watchdog period key */
    public static final String POLICY_CHECK_PERIOD_KEY = "com.ibm.lwi.ha.policywatchdog.period";

    /** sanity checker delay time key */
    public static final String SANITY_CHECK_DELAY_KEY = "com.ibm.lwi.ha.sanitycheck.delay";

    /** sanity checker period time key */
    public static final String SANITY_CHECK_PERIOD_KEY = "com.ibm.lwi.ha.sanitycheck.period";

    /** High Availability cluster minimal size */
    public static final String MIN_CLUSTER_SIZE_KEY = "min_cluster_size";

    /** High Availability cluster maximum size */
    public static final String MAX_CLUSTER_SIZE_KEY = "max_cluster_size";

    /** High Availability Active-Passive bundle minimal number of instances */
    public static final String MIN_BUNDLE_INSTANCES_KEY = "min_bundle_instances";

    /** High Availability Active-Passive bundle maximum number of instances */
    public static final String MAX_BUNDLE_INSTANCES_KEY = "max_bundle_instances";

    /** high Availability container working directory */
    public static final String CONTAINER_DIR_KEY = "com.ibm.lwi.ha.container.dir";

    /** container name(s) */
    public static final String CONTAINER_NAME_KEY = "com.ibm.lwi.ha.container.name";

    /** container listener IP */
    public static final String CONTAINER_IP_KEY = "com.ibm.lwi.ha.container.ip";

    /** container listener port */
    public static final String CONTAINER_PORT_KEY = "com.ibm.lwi.ha.container.port";

    /** UserName associated with container */
    public static final String USER_NAME_KEY = "com.ibm.lwi.ha.container.user.name";

    /** container IP Address */
    public static final String IP_ADDRESS_KEY = "com.ibm.lwi.ha.container.ip.address";

    /** bundle lease time from H2 DB */
    public static final String BUNDLES_LEASE_TIME_KEY = "priv.com.ibm.lwi.ha.bundles.lease.time";

    /** Max number or proc container start attempts */
    public static final String CONTAINERS_MAX_START_TRY_KEY = "com.ibm.lwi.ha.container.max.start.try";

    /** Max number or process bundle start attempts */
    public static final String BUNDLES_MAX_START_TRY_KEY = "com.ibm.lwi.ha.bundle.max.start.try";

    /**
     * mode timeout : timeout for query for H2 clusters table, if out of timeout than process disconnection from cluster
     * - shall be smaller then container lease time
     */
    public static final String DATABASE_TIMEOUT_KEY = "com.ibm.lwi.ha.database.timeout";

    /** container start script name */
    public static final String CONTAINER_START_SCRIPT_NAME_KEY = "com.ibm.lwi.ha.container.start.script";

    /** container stop script name */
    public static final String CONTAINER_STOP_SCRIPT_NAME_KEY = "com.ibm.lwi.ha.container.stop.script";

    /** container start script extension */
    public static final String CONTAINER_SCRIPT_EXTENSION_KEY = "com.ibm.lwi.ha.container.script.extension";

    /** container Router trust store path */
    public static final String CONTAINER_TRUST_STORE_PATH_KEY = "com.ibm.lwi.ha.router.truststore.path";

    /** container Router trust store password */
    public static final String CONTAINER_TRUST_STORE_PASSWORD_KEY = "com.ibm.lwi.ha.router.truststore.password";

    /** container Router key store password */
    public static final String CONTAINER_KEY_STORE_PASSWORD_KEY = "com.ibm.lwi.ha.router.keytstore.password";

    /** container Router key store path */
    public static final String CONTAINER_KEY_STORE_PATH_KEY = "com.ibm.lwi.ha.router.keystore.path";

    /** default cluster properties */
    public static final Properties clusterDefaultProperties = new Properties();

    /** default bundle properties */
    public static final Properties bundleDefaultProperties = new Properties();

    /** default container properties */
    public static final Properties containerDefaultProperties = new Properties();

    /**
     * Upper bound kept beside the cluster size limits; 65536 is 2^16, one more than the largest
     * value a 16-bit unsigned number holds.
     */
    public static final int MAX_LIMIT = 65536;

    /** maximum number of containers in the cluster */
    public static final int CLUSTER_SIZE_LIMIT = 8;

    /**
     * String form of CLUSTER_SIZE_LIMIT for use as a property value; keep both at 8 together, or
     * the text and numeric limits disagree.
     */
    public static final String CLUSTER_SIZE_LIMIT_STR = "8";

    /** undefined value */
    public static final String UNDEF = "";

    /**
     * return codes of database services type returned by database services to indicate if db services invocation was
     * successful, and if not then a reason of failure is returned in the errorsList
     */
    public static enum DbReturnCodeKey {
        /* operation of bundle add/remove or cluster attributes etc. successful */
        SUCCESS,
        /* wrong or missing bundle or cluster parameters, i.e. min or max etc. */
        PROPERIES_ERROR,
        /* attempt to add to db bundle that is already in the db */
        BUNDLE_ALREADY_DEINED_IN_DB,
        /* attempt to delete ACTIVE bundle */
        DELETE_ACTIVE_BUNDLE_ERROR_BUNDLE_IS_PASSIVE,
        /* attempt to add container that is already in the Container_Info table */
        CONTAINER_ALREADY_DEFINED_IN_DB,
        /* in the Container_Info table can't be containers with identical ip addressa and ports */
        ADDRESS_AND_PORT_ALREADY_IN_USE,
        /* in the Bundles table does not exist */
        BUNDLE_IS_NOT_DEFINED_IN_DB,
        /* in the Container_Info table does not exist */
        CONTAINER_IS_NOT_DEFINED_IN_DB,
        /* database services are not available */
        DB_SERVICES_UNAVAILABLE,
        /* database cannot be cleared while containers are still running */
        CANNOT_CLEAR_DB_CONTAINERS_STILL_RUNNING,
        /*
         * to add the container to the container info table the ip address and port shall be set explicitly
         */
        ILLEGAL_SPECIFICATION_OF_IP_OR_PORT_OR_BOTH

    }; // END OF ENUM DbReturnCodeKey

    /**
     * class used to return DB Operation Return Code plus errorsList if there was a return code different than SUCCESS
     */
    public class DbReturnCode {
        /**
         * default value of databaseServices call if the call was successful return value DbReturnCodeKey.SUCCESS - used
         * to indicate if DB Services invocation was successful and if not the reason of failure is returned in
         * errorsList
         */
        private DbReturnCodeKey errorId = DbReturnCodeKey.SUCCESS;

        /** list of errors that ocurred during DB update operation */
        private ArrayList<String> errorsList = new ArrayList<String>();

        /**
         * @return the errorId
         */
        public DbReturnCodeKey getErrorId() {
            // Stays SUCCESS unless setErrorId is called, so a new DbReturnCode reports success
            // with an empty errorsList.
            return errorId;
        }

        /**
         * @param errorId the errorId to set
         */
        public void setErrorId(DbReturnCodeKey errorId) {
            this.errorId = errorId;
        }

        /**
         * @return the errorsList
         */
        public ArrayList<String> getErrorsList() {
            // Returns the live list, not a copy; a caller adding to it changes this return code's
            // errors.
            return errorsList;
        }

        /**
         * @param errorsList the errorsList to set
         */
        public void setErrorsList(ArrayList<String> errorsList) {
            // A null list here makes a later addErrorMessage throw NullPointerException.
            this.errorsList = errorsList;
        }

        /**
         * @param errMsg error message to add to the errorsList
         */
        public void addErrorMessage(String errMsg) {
            // Messages accumulate in call order and duplicates are kept; errorId is not changed by
            // adding a message.
            errorsList.add(errMsg);
        }

    }; // End of type DbReturnCode

    /**
     * <p>
     * Bundle MUST NOT be already in the Bundles table for adding, i.e. bundle id MUST NOT exists in the DB.
     * <p>
     * DBService checks parameters and add bundle to DB if exists
     * 
     * @param bundleId bundle id id
     * @param properties list + first property MUST be runtime policy but it is not verified in this method in low-level
     *        implementation is verified in ManagmentService
     * @return DbReturnCode - SUCCESS, BUNDLE_ALREADY_DEINED_IN_DB or DELETE_ACTIVE_BUNDLE_ERROR_BUNDLE_IS_PASSIVE
     */
    public DbReturnCode dbAddBundle(
            String bundleId,
            Properties properties);

    /**
     * Bundle MUST be in the Bundles table for removal, i.e. bundle id MUST exists in the DB.
     * <p>
     * If Bundle within transaction is detected to be Active on some container by looking into ActiveInstance table, the
     * transaction is rolled back and illegal status for delete returned.
     * 
     * @param bundleId bundle id
     * @return
     *         <p>
     *         DbReturnCode - SUCCESS or <br/>
     *         BUNDLE_IS_NOT_DEFINED_IN_DB if bundle to remove is not defined in DB <br/>
     *         DELETE_ACTIVE_BUNDLE_ERROR_BUNDLE_IS_PASSIVE if bundle is Active
     *         <p>
     */
    public DbReturnCode dbRemoveBundle(
            String bundleId);

    /**
     * For given bundle id return all bundle properties
     * 
     * @param bundleId bundle id
     * @return bundle properties if properties exists for the bundleId else null
     */
    public Properties dbGetBundleProperties(
            String bundleId);

    /**
     * For given bundle id set bundle properties
     * 
     * @param bundleId bundle id
     * @param bundleProperties bundle properties
     * @return DbReturnCode - SUCCESS, PROPERIES_ERROR if wrong or missing bundle properties
     */
    public DbReturnCode dbSetBundleProperties(
            String bundleId,
            Properties bundleProperties);

    /**
     * Add Container to DB Container info table
     * <p>
     * Container ip address and port MUST NOT exists in the DB Container Table, i.e. no other container already defined
     * with to be added container port or ip
     * <p>
     * DBService checks parameters and add the Container and already running bundles to DB if specified port and ip
     * address is unique, and clears ActiveInstance table if it is the first container going to be added to the cluster.
     * 
     * @param containerId container id equivalent container Id
     * @param properties collection of containerId properties, including containerIpAddress and containerPort, user name
     *            and password
     * @return DbReturnCode - SUCCESS, CONTAINER_ALREADY_DEFINED_IN_DB if container port and ip was
     *         already specified or ADDRESS_AND_PORT_ALREADY_IN_USE
     */
    public DbReturnCode dbAddContainer(
            String containerId,
            Properties properties);

    /**
     * Add Container to DB Container info table, does not check DB connections, not to be used in runtime!
     * <p>
     * Container ip address and port MUST NOT exists in the DB Container Table, i.e. no other container already defined
     * with to be added container port or ip
     * <p>
     * DBService checks parameters and add the Container and already running bundles to DB if specified port and ip
     * address is unique, and clears ActiveInstance table if it is the first container going to be added to the cluster.
     * 
     * @param containerId container id equivalent container Id
     * @param properties collection of containerId properties, including containerIpAddress and containerPort, user name
     *            and password
     * @return DbReturnCode - SUCCESS, CONTAINER_ALREADY_DEFINED_IN_DB if container port and ip was
     *         already specified or ADDRESS_AND_PORT_ALREADY_IN_USE
     */
    public DbReturnCode dbInternalAddContainer(
            String containerId,
            Properties properties);

    /**
     * Update Container in DB Container info table
     * <p>
     * Container ip address and port MUST already exists in the DB, i.e. the container MUST be defined
     * <p>
     * DBService checks parameters and if old container port and ip is reused or new specified for container then simply
     * not apply the change
     * 
     * @param containerId container id equivalent container Id
     * @param props collection of containerId properties, including containerIpAddress and containerPort, user name
     *            and password
     * @return DbReturnCode - SUCCESS, CONTAINER_IS_NOT_DEFINED_IN_DB or ADDRESS_AND_PORT_ALREADY_IN_USE
     */
    public DbReturnCode dbUpdateContainer(
            String containerId,
            Properties props);

    /**
     * Update Container in DB Container info table, does not check DB connections, not to be used in runtime!
     * <p>
     * Container ip address and port MUST already exists in the DB, i.e. the container MUST be defined
     * <p>
     * DBService checks parameters and if old container port and ip is reused or new specified for container then simply
     * not apply the change
     * 
     * @param containerId container id equivalent container Id
     * @param props collection of containerId properties, including containerIpAddress and containerPort, user name
     *            and password
     * @return DbReturnCode - SUCCESS, CONTAINER_IS_NOT_DEFINED_IN_DB or ADDRESS_AND_PORT_ALREADY_IN_USE
     */
    public DbReturnCode dbInternalUpdateContainer(
            String containerId,
            Properties props);

    /**
     * Delete Container from DB Container info table
     * <p>
     * Container ip address and port MUST already exists in the DB, i.e. the container MUST be defined
     * 
     * @param containerId container Id from to be delete
     * @return DbReturnCode - SUCCESS, CONTAINER_IS_NOT_DEFINED_IN_DB
     */
    public DbReturnCode dbRemoveContainer(
            String containerId);

    /**
     * <p>
     * Set or replace the existing bundle Active instance bundle property
     * <p>
     * First check bundle Active instance bundle property and if not there return the bundle timestamp and setup new
     * Active instance if policy is Active-Passive, else (policy is Active-Active) only return bundle timestamp
     * <p>
     * returned Timestamp is Long value to compare time with match other timestamps taken from bundle or container table
     * 
     * @param bundleId bundle id
     * @param containerId ip address and port of to be the Active instance container
     * @return timestamp - long value indicating at what DB-time the active instance was registered
     */
    public long dbReplaceActiveInstance(
            String bundleId,
            String containerId);

    /**
     * Return list of containers i.e. bootstrap elements containers ids from DB if db still connected or null if db is
     * disconnected
     * 
     * @return list of containers ids or null
     * 
     */
    public ArrayList<String[]> dbGetBootstrapSet();

    /**
     * @return the list of all the ids of the bundles stored in the database, if there are no bundles return an empty
     *         ArrayList
     */
    public ArrayList<String> dbGetBundlesIdList();

    /**
     * Search if specified bundle Active instance matches the specified container id and if yes delete active instance
     * for this bundle
     * <p>
     * If specified container id is not in the containers table return CONTAINER_IS_NOT_DEFINED_IN_DB
     * <p>
     * If specified bundle id is not in the bundles table return BUNDLE_IS_NOT_DEFINED_IN_DB
     * 
     * @param bundleId bundle id
     * @param containerId ip address and port of to be the Active instance container
     * @return DbReturnCode with text error or SUCCESS
     */
    public DbReturnCode dbDeleteActiveInstance(
            String bundleId,
            String containerId);

    /**
     * Delete bundles and delete active instances for all containers in the cluster.
     * 
     * @return operation return code
     */
    public DbReturnCode dbClearAllApplications();

    /**
     * @return true if the bootstrap set in the DB is consistent, else false
     */
    public boolean dbConsistentBsSet();

    /**
     * @return the list of all the ids of the bundles stored in the database which bundle group id is given by the
     *         argument, if there are no bundles return an empty ArrayList
     */
    public ArrayList<String> dbGetBundlesGroupIdList(
            int groupId);

    /**
     * @return the list of all the ids of the bundles stored in the database which bundle changed flag is "1" which
     *         means that the status of the bundle has been changed only be the given container if the argument is
     *         positive, or it has been changed by other container if the argument is negative
     */
    public ArrayList<String> dbGetBundlesChangedIdList(
            int isChangedByContainer);

    /**
     * @return the total number of groups to which all bundles belong
     */
    public int dbGetBundlesGroupCount();

    /**
     * Dumps the content of the database.
     */
    public void dbDumpDataBase();

    /**
     * For given container id reset the change flag of its bundles
     * 
     * @param containerId container id
     */
    public void dbResetContainerBundlesChangeFlag(
            String containerId);

    /**
     * Set the changed flag of each specified bundle
     * 
     * @param bundles names of the bundles to set the changed flag on
     */
    public void dbSetChangedFlag(
            String[] bundles);

    /**
     * Reset the Active information of the given bundle
     * 
     * @param activeContainerId active container id
     * @param bundleName bundle name
     * @param isBundleChangedBySender true if the bundle was changed by the sender
     */
    public void dbResetActiveBundleInfo(
            String activeContainerId,
            String bundleName,
            boolean isBundleChangedBySender);

    /**
     * Method initialize Active Container record lease time field in Containers_Info DB Table, by setting time to 0 and
     * sets updateable supporting db field to beginning of time
     * <p>
     * Method is used to set Active Container lease time and allows monitor container lease time from passive containers
     * 
     * @param containerId container on which Active container timer is to be reset
     */
    public void dbResetActiveContainerTimer(
            String containerId);

    /**
     * Clean all Database's content in all tables, not ActiveInstances
     * 
     * @return operation return code
     */
    public DbReturnCode dbClearDbTables();

    /**
     * @return the hash table of bootstrap elements container name/ip duplicated in all containers entities included in
     *         multi node high availability cluster, hashtb elements are set to be of type Properties which here contain
     *         bootstrap ipaddress and port extracted from containers properties
     * 
     */
    public HashMap<String, Properties> dbgetBsProperties();

    /**
     * @return the high availability multi node cluster properties
     */
    public Properties dbgetClusterProperties();

    /**
     * Set the HA multi node cluster properties in the database
     * <p>
     * multi node cluster properties setup in the DB must be equal to cluster properties setup on the local machine
     * 
     * @param clusterProperties HA multi node cluster properties
     * @return operation return code
     */
    public DbReturnCode dbSetClusterProperties(
            Properties clusterProperties);

    /**
     * @return array list with names of all cluster instances
     */
    public ArrayList<String> dbGetClusterNames();

    /**
     * @return DB internal driver state.
     */
    public boolean dbIsOpen();

    /**
     * For given container name return container properties
     * 
     * @param containerName container name
     * @return container properties if properties exists for the container else null
     */
    public Properties dbGetContainerProperties(
            String containerName);

    /**
     * For given container return its ip address
     * 
     * @param containerName container name
     * @return container ip address
     */
    public String dbGetContainerIpAddress(
            String containerName);

    /**
     * this method should be used to close the DB services
     */
    public void close();

    /**
     * @return true if the connection to the DB was lost
     */
    public boolean lostConnection();

}
