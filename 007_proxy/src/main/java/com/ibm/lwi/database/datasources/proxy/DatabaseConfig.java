package com.ibm.lwi.database.datasources.proxy;

import com.ibm.lwi.database.datasources.proxy.plugin.Activator;
import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.rcp.database.core.DatabaseProvider;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPoolFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Database configuration storage.
 *
 */
public class DatabaseConfig implements IDatabaseConfig {
	public static final String _sccs_id = 
		"@(#)88        1.13  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/DatabaseConfig.java, lwi_datasource, 53lwi811 4/5/12 16:03:42"; //$NON-NLS-1$
	
	/**
	 * Separator between the application ID and the setting name in system property keys.
	 */
	private final static char CHR_DOT = '.'; 
	/**
	 * Sentinel for "whenExhaustedAction not configured", checked before trying the alternative
	 * key.
	 */
	private final static byte INVALID_BYTE = -1;
	/**
	 * Default port when "dbport" is not configured.
	 */
	private final static int INVALID_NUM = -1;
		
    private String appID;
	private String provider;
	private String dbName;
	private String user;
	private String password;
	private String validationQuery;
	private String serverName;
	private String schema;
	private String driverType;
	private String dataSourceClass;
	private int portNum;
	private int maxActive;
    private int maxIdle;
	private boolean enablePooling;
	private boolean testOnBorrow;
	private boolean testOnReturn;
	private boolean testWhileIdle;
	private boolean defaultReadOnly;
	private boolean defaultAutoCommit;
	private boolean poolPreparedStatements;
	private boolean mustCreateDS;
	private boolean rollbackOnClean;
	private long maxWait;
	private long timeBetweenEvictionRunsMillis;
	private long minEvictableIdleTimeMillis;
	private byte whenExhaustedAction;
	private int defaultTransactionIsolation;
	private int maxOpenPreparedStatements;
	private boolean useTomcatPooling;
	private long validationInterval;
	private	String initSQL;
	private boolean fairQueue;
	private int abandonWhenPercentageFull;
	private boolean commitOnReturn;
	private String defaultCatalog;
	private int initialSize;
	private boolean jmxEnabled;
	private boolean logAbandoned;
	private boolean logValidationErrors;
	private long maxAge;
	private int minIdle;
	private boolean propagateInterruptState;
	private int removeAbandonedTimeout;
	private boolean removeAbandoned;
	private boolean rollbackOnReturn;
	private int suspectTimeout;
	private boolean testOnConnect;
	private boolean useDisposableConnectionFacade;
	private boolean useEquals;
	
	private DataSource dataSource;
	private GenericObjectPool poolObject;
	private Properties allProperties = new Properties();
	
	/**
	 * Reads every setting from system properties named "<appID>.<key>". For example,
	 * "-Dmyapp.maxActive=20" gives maxActive 20 for appID "myapp". Numeric values that do not
	 * parse throw NumberFormatException from the constructor.
	 */
	public DatabaseConfig(String appID) {
		this.appID = appID;
		initAllAppProperties(appID);
		
		// provider
		provider = propToString("dbprovider"); //$NON-NLS-1$
		// DB name
		dbName = propToString("dbname"); //$NON-NLS-1$
		// server name
		serverName = propToString("dbservername", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		// port num
		portNum = propToInteger("dbport", INVALID_NUM); //$NON-NLS-1$
		// user
		user = propToString("dbuser"); //$NON-NLS-1$
		
		// password
		String encripted = propToString("dbpassword"); //$NON-NLS-1$
		// A missing or empty value leaves password null. Otherwise the decoded text goes through
		// setPassword. That also sets mustCreateDS, and replaces the encoded "dbpassword" entry in
		// allProperties with the decoded, trimmed value.
		if (encripted != null && encripted.length() > 0) {
			setPassword(PasswordUtil.passwordDecode(encripted));
		}

		// schema
		schema = propToString("dbschema"); //$NON-NLS-1$
		// driver type
		driverType = propToString("dbdrivertype"); //$NON-NLS-1$
		// data source class
		dataSourceClass = propToString("dsclass"); //$NON-NLS-1$
		// enable pooling (default: enabled)
		enablePooling = propToBoolean("enableConnectionPooling", true); //$NON-NLS-1$
		// validation query
		validationQuery = propToString("validationQuery"); //$NON-NLS-1$
		// test on borrow (default: disabled)
		testOnBorrow = propToBoolean("testOnBorrow", false); //$NON-NLS-1$
		// test on return (default: disabled)
		testOnReturn = propToBoolean("testOnReturn", false); //$NON-NLS-1$
		// test while idle (default: disabled)
		testWhileIdle = propToBoolean("testWhileIdle", false); //$NON-NLS-1$
		// default read only (default: disabled)
		defaultReadOnly = propToBoolean("defaultReadOnly", false); //$NON-NLS-1$
		// default auto commit (default: enabled)
		defaultAutoCommit = propToBoolean("defaultAutoCommit", true); //$NON-NLS-1$
		// max active (default: 8)
		maxActive = propToInteger("maxActive", 8); //$NON-NLS-1$
		// max idle (default: 8)
		maxIdle = propToInteger("maxIdle", 8); //$NON-NLS-1$
		// max wait (default: indefinite wait)
		maxWait = propToLong("maxWait", -1); //$NON-NLS-1$
		// time between eviction runs in millis (default: disabled)
		timeBetweenEvictionRunsMillis = 
			propToLong("timeBetweenEvictionRunsMillis", -1); //$NON-NLS-1$
		// min evictable idle time in millis (default: 30 min)
		long defaultVal = 1000 * 60 * 30;
		minEvictableIdleTimeMillis = 
			propToLong("minEvictableIdleTimeMillis", defaultVal); //$NON-NLS-1$
		// when exhausted action (default: GROW)
		whenExhaustedAction = propToByte("whenExhaustedAction", INVALID_BYTE); //$NON-NLS-1$
		// ...try another name
		if (whenExhaustedAction == INVALID_BYTE) {
			// Read only when the first key is absent or set to -1. It falls back to growing the
			// pool when exhausted.
			whenExhaustedAction = propToByte("whenExhaustEdaction", //$NON-NLS-1$
				GenericObjectPool.WHEN_EXHAUSTED_GROW);
		}
		// default transaction isolation (default: READ COMMITED)
		defaultTransactionIsolation = 
			propToInteger("defaultTransactionIsolation", Connection.TRANSACTION_READ_COMMITTED); //$NON-NLS-1$
		
		// rollback on clean (default: enabled)
		rollbackOnClean = propToBoolean("rollbackOnClean", true); //$NON-NLS-1$
		// use tomcat pooling (default: disabled)
		useTomcatPooling = propToBoolean("useTomcatPooling", false); //$NON-NLS-1$
		// validation interval (default: every borrow)
		validationInterval = propToLong("validationInterval", 0);
		// initSQL (default: none)
		initSQL = propToString("initSQL");
		// fairQueue (default: enabled - uses queue to implement fairness)
		fairQueue = propToBoolean("fairQueue", true);
		// abandonWhenPercentageFull (default: disabled - always allow the pool to be emptied by abandoned connections)
		abandonWhenPercentageFull = propToInteger("abandonWhenPercentageFull", 0);
		// commitOnReturn (default: disabled - do nothing on connection close)
		commitOnReturn = propToBoolean("commitOnReturn", false);
		// defaultCatalog (default: none)
		defaultCatalog = propToString("defaultCatalog");
		// initialSize (default: 10 - connections established at pool initialization)
		initialSize = propToInteger("initialSize", 10);
		// jmxEnabled (default: true)
		jmxEnabled = propToBoolean("jmxEnabled", true);
		// logAbandoned (default: false)
		logAbandoned = propToBoolean("logAbandoned", false);
		// logValidationErrors (default: false)
		logValidationErrors = propToBoolean("logValidationErrors", false);
		// maxAge (default: 0)
		maxAge = propToLong("maxAge", 0l);
		// minIdle (default: 10)
		minIdle = propToInteger("minIdle", 10);
		// propagateInterruptState (default: false)
		propagateInterruptState = propToBoolean("propagateInterruptState", false);
		// removeAbandonedTimeout (default: 60 seconds)
		removeAbandonedTimeout = propToInteger("removeAbandonedTimeout", 60);
		// removeAbandoned (default: false)
		removeAbandoned = propToBoolean("removeAbandoned", false);
		// rollbackOnReturn (default: false)
		rollbackOnReturn = propToBoolean("rollbackOnReturn", false);
		// suspectTimeout (default: 0 seconds)
		suspectTimeout = propToInteger("suspectTimeout", 0);
		// testOnConnect (default: false)
		testOnConnect = propToBoolean("testOnConnect", false);
		// useDisposableConnectionFacade (default: true)
		useDisposableConnectionFacade = propToBoolean("disposableConnectionFacade", true);
		// useEquals (default: true)
		useEquals = propToBoolean("useEquals", true);
		
		
		// pooling prepared statements (default: disabled)
		poolPreparedStatements = 
			propToBoolean("poolPreparedStatements", false); //$NON-NLS-1$
		// max open prepared statements (default: 100)
		maxOpenPreparedStatements =
			propToInteger("maxOpenPreparedStatements", 100); //$NON-NLS-1$
	}
	
	/**
	 * Caches all system properties prefixed with the application ID.
	 * @param appID application ID.
	 */
	private void initAllAppProperties(String appID) {
		// cut the appID
		String app = appID + CHR_DOT;
		int app_length = app.length();
		
		// get all properties (it's a copy so is safe to use shared object)
		Properties p = (Properties)System.getProperties().clone();
		// extract application specific properties 
		Enumeration keys = p.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// does key contains the application name?
			if (key.startsWith(app) && key.length() > app_length) {
				// get the key without appID and CHR_DOT
				String cleanKey = key.substring(app_length);
				allProperties.put(cleanKey, p.getProperty(key));
			}
		}
	}
	
	/**
	 * Only "true" in any letter case yields true. Any other present value, including "yes" or "1",
	 * yields false rather than the default.
	 */
	private boolean propToBoolean(String key, boolean defaultVal) {
		boolean res = defaultVal;
		String val = allProperties.getProperty(key);
		if (val != null) {
			res = Boolean.valueOf(val).booleanValue();
		}
		return res;
	}

	/**
	 * A present but non-numeric or out-of-range value throws NumberFormatException. The same holds
	 * for the long and byte readers below.
	 */
	private int propToInteger(String key, int defaultVal) {
		int res = defaultVal;
		String val = allProperties.getProperty(key);
		if (val != null) {
			res = Integer.valueOf(val).intValue();
		}
		return res;
	}
	
	private long propToLong(String key, long defaultVal) {
		long res = defaultVal;
		String val = allProperties.getProperty(key);
		if (val != null) {
			res = Long.valueOf(val).longValue();
		}
		return res;
	}

	/**
	 * Byte range is -128 to 127. "200" throws NumberFormatException.
	 */
	private byte propToByte(String key, byte defaultVal) {
		byte res = defaultVal;
		String val = allProperties.getProperty(key);
		if (val != null) {
			res = Byte.valueOf(val).byteValue();
		}
		return res;
	}
	
	private String propToString(String key) {
		return propToString(key, null);
	}
	
	/**
	 * The default is returned trimmed as well. A value of only spaces becomes an empty string, not
	 * null.
	 */
	private String propToString(String key, String defaultVal) {
		String val = allProperties.getProperty(key, defaultVal);
		if (val != null) {
			val = val.trim();
		}
		return val;
	}
	
	/**
	 * Returns application ID.
	 */
    public String getAppID() {
        return appID;
    }

    /**
     * Returns true if defaultAutoCommit is enabled.
     */
	public boolean isDefaultAutoCommit() {
		return defaultAutoCommit;
	}

	/**
	 * Sets defaultAutoCommit.
	 */
	public void setDefaultAutoCommit(boolean defaultAutoCommit) {
		this.defaultAutoCommit = defaultAutoCommit;
		mustCreateDS = true;
		updateProperty("defaultAutoCommit", booleanToString(defaultAutoCommit)); //$NON-NLS-1$
	}

	/**
	 * Returns true if defaultReadOnly is enabled.
	 */
	public boolean isDefaultReadOnly() {
		return defaultReadOnly;
	}

	/**
	 * Sets defaultReadOnly.
	 */
	public void setDefaultReadOnly(boolean defaultReadOnly) {
		this.defaultReadOnly = defaultReadOnly;
		mustCreateDS = true;
		updateProperty("defaultReadOnly", booleanToString(defaultReadOnly)); //$NON-NLS-1$
	}

	/**
	 * Returns the defaultTransactionIsolation code.
	 */
	public int getDefaultTransactionIsolation() {
		return defaultTransactionIsolation;
	}

	/**
	 * Sets defaultTransactionIsolation.
	 * @param defaultTransactionIsolation
	 */
	public void setDefaultTransactionIsolation(int defaultTransactionIsolation) {
		this.defaultTransactionIsolation = defaultTransactionIsolation;
		mustCreateDS = true;
		updateProperty("defaultTransactionIsolation", //$NON-NLS-1$
			intToString(defaultTransactionIsolation));
	}

	/**
	 * Returns true if pooling is enabled.
	 */
	public boolean isEnablePooling() {
		return enablePooling;
	}

	/**
	 * Sets enablePooling.
	 * @param enable
	 */
	public void setEnablePooling(boolean enable) {
		this.enablePooling = enable;
		mustCreateDS = true;
		updateProperty("enableConnectionPooling", booleanToString(enablePooling)); //$NON-NLS-1$
	}

	/**
	 * Gets max active connections.
	 */
	public int getMaxActive() {
		return maxActive;
	}

	/**
	 * Sets max active connections.
	 * @param max active connections
	 */
	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
		mustCreateDS = true;
		updateProperty("maxActive", intToString(maxActive)); //$NON-NLS-1$
	}

	/**
	 * Gets max idle connections.
	 */
	public int getMaxIdle() {
		return maxIdle;
	}

	/**
	 * Sets max idle connections.
	 * @param max idle connections
	 */
	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
		mustCreateDS = true;
		updateProperty("maxIdle", intToString(maxIdle)); //$NON-NLS-1$
	}

	/**
	 * Gets max wait (in millis).
	 * @return max wait or -1 if it should wait indefinitely
	 */
	public long getMaxWait() {
		return maxWait;
	}

	/**
	 * Sets max wait (in millis).
	 * @param maxWait wait [in millis] or -1 if it should wait indefinitely
	 */
	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
		mustCreateDS = true;
		updateProperty("maxWait", longToString(maxWait)); //$NON-NLS-1$
	}

	/**
	 * Gets minimum evictable idle time (min spent in pool)
	 */
	public long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	/**
	 * Sets the minimum evictable idle time (min spent in pool)
	 * @param minEvictableIdleTimeMillis
	 */
	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
		mustCreateDS = true;
		updateProperty("minEvictableIdleTimeMillis", //$NON-NLS-1$
			longToString(minEvictableIdleTimeMillis));
	}

	/**
	 * Gets the database name.
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * Sets the database name.
	 * @param dbName
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
		mustCreateDS = true;
		updateProperty("dbname", dbName); //$NON-NLS-1$
	}

	/**
	 * Gets the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 * @param password
	 */
	public void setPassword(String password) {
		// Trimmed before storing, so getPassword never returns surrounding blanks.
		if (password != null) {
			password = password.trim();
		}
		this.password = password;
		
		mustCreateDS = true;
		// A null password removes the key from allProperties instead of storing null, which
		// Properties rejects.
		updateProperty("dbpassword", password); //$NON-NLS-1$
	}

	/**
	 * Gets the data source.
	 */
	public DataSource getDataSource() {
		// Rebuilt on first use and after any setter that raises mustCreateDS. Returns null when no
		// provider is registered under getProvider() or the provider yields no data source. In
		// both cases mustCreateDS keeps its value, so the next call tries again.
		if (dataSource == null || mustCreateDS) {
			DatabaseProvider pr = Activator.getProvider(getProvider());
			if (pr == null) {
				return null;
			}
			// The provider receives a view that reads through to allProperties as defaults. Keys
			// are visible via getProperty and propertyNames, but not via get, keys or size on the
			// view itself.
			closePool();
			dataSource = pr.getDataSource(getProperties());
			if (dataSource == null) {
				return null;
			}
			// wrap in a pool?
			if (isEnablePooling()) {
				if (useTomcatPooling) {
					dataSource = createTomcatPoolingDataSource(dataSource);
				} else {
					dataSource = createPoolingDataSource(dataSource);
				}
			}
			// Cleared only after the new data source, and its pool wrapper when pooling is
			// enabled, has been assigned. An early null return leaves the flag set.
			mustCreateDS = false;
		}
		return dataSource;
	}
	
	/**
	 * Closes the pool behind the current data source, if any.
	 */
	private void closePool() {
		if (poolObject != null) {
			try {
				poolObject.close();
			} catch (Exception e) {
				// nothing more can be done for the old pool
			}
			poolObject = null;
		}
		if (dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource) {
			((org.apache.tomcat.jdbc.pool.DataSource)dataSource).close();
		}
	}
	
	/**
	 * Creates a pooling data source out of a real data
	 * source.
	 * @param ds a real data source
	 * @return pooling data source wrapper
	 */
	private PoolingDataSource createPoolingDataSource(DataSource ds) {
		GenericKeyedObjectPoolFactory statementPoolFactory = null;
		// Statement pooling needs both the flag and a non-negative limit. With a negative limit no
		// statement pool factory is passed on.
		if (poolPreparedStatements && maxOpenPreparedStatements >= 0) {
			// Per key (one key per distinct statement), up to one idle statement is kept. Total
			// idle statements across all keys are capped at maxOpenPreparedStatements; with the
			// default that is 100.
			statementPoolFactory = new GenericKeyedObjectPoolFactory(null, -1, // unlimited maxActive (per key) 
					GenericKeyedObjectPool.WHEN_EXHAUSTED_FAIL, 0,  // maxWait 
					1, //maxIdle (per key)                          
					maxOpenPreparedStatements);
		}
		// Arguments after maxIdle: minIdle is 0, then the test flags and eviction period. 3
		// objects are examined per eviction run, then minEvictableIdleTimeMillis and
		// testWhileIdle. The -1L disables the soft idle time limit.
		poolObject = new GenericObjectPool(null, maxActive,
				whenExhaustedAction, maxWait, maxIdle, 0, testOnBorrow, testOnReturn, timeBetweenEvictionRunsMillis,
				3, minEvictableIdleTimeMillis, testWhileIdle, -1L);
		// The proxy factory draws physical connections from the provider's data source. The pool
		// hands out wrapped connections built on top of it.
		ProxyConnectionFactory connectionFactory = new ProxyConnectionFactory(ds);
		// the connection factory registers itself with the pool
		new LWIPoolableConnectionFactory(connectionFactory, poolObject,
				statementPoolFactory,
				validationQuery,
				defaultReadOnly,
				defaultAutoCommit,
				defaultTransactionIsolation,
				rollbackOnClean);
		// The returned data source borrows from poolObject. Settings changed after this point
		// affect only the next rebuild.
		return new PoolingDataSource(poolObject);
	}
	
	/**
	 * Builds a Tomcat JDBC pool around the provider's data source. The timing values are cast to
	 * int, so the -1 defaults stay -1 and reach Tomcat unchanged. This path never assigns
	 * poolObject, so getNumActive and getNumIdle keep reporting -1 for it.
	 */
	private DataSource createTomcatPoolingDataSource(DataSource ds) {		
		PoolProperties p = new PoolProperties();
		p.setDataSource(ds);
		// Credentials are handed to the pool only when both are present. With either one null, the
		// wrapped data source's own settings are used.
		if (user != null && password != null) {
			p.setUsername(user);
			p.setPassword(password);
		}
		p.setTestWhileIdle(testWhileIdle);
		p.setTestOnBorrow(testOnBorrow);
		p.setValidationQuery(validationQuery);
		p.setTestOnReturn(testOnReturn);
		p.setTimeBetweenEvictionRunsMillis((int)timeBetweenEvictionRunsMillis);
		p.setMaxActive(maxActive);
		p.setMaxIdle(maxIdle);
		p.setMaxWait((int)maxWait);
		p.setMinEvictableIdleTimeMillis((int)minEvictableIdleTimeMillis);	
		p.setDefaultReadOnly(defaultReadOnly);
		p.setDefaultAutoCommit(defaultAutoCommit);
		p.setDefaultTransactionIsolation(defaultTransactionIsolation);
		p.setAbandonWhenPercentageFull(abandonWhenPercentageFull);
		p.setCommitOnReturn(commitOnReturn);
		// Nullable string settings are applied only when configured, so Tomcat keeps its own
		// defaults otherwise.
		if (defaultCatalog != null) {
			p.setDefaultCatalog(defaultCatalog);
		}
		p.setInitialSize(initialSize);
		p.setJmxEnabled(jmxEnabled);
		p.setLogAbandoned(logAbandoned);
		p.setLogValidationErrors(logValidationErrors);
		p.setMaxAge(maxAge);
		p.setMinIdle(minIdle);
		p.setPropagateInterruptState(propagateInterruptState);
		p.setRemoveAbandonedTimeout(removeAbandonedTimeout);
		p.setRemoveAbandoned(removeAbandoned);
		p.setRollbackOnReturn(rollbackOnReturn);
		p.setSuspectTimeout(suspectTimeout);
		p.setTestOnConnect(testOnConnect);
		p.setUseDisposableConnectionFacade(useDisposableConnectionFacade);
		p.setUseEquals(useEquals);
		if (initSQL != null) {
			p.setInitSQL(initSQL);
		}
		p.setFairQueue(fairQueue);
		p.setValidationInterval(validationInterval);
		
		org.apache.tomcat.jdbc.pool.DataSource pds = 
			new org.apache.tomcat.jdbc.pool.DataSource();
		pds.setPoolProperties(p);
		return pds;
	}

	/**
	 * Sets the port number.
	 * @param portNum
	 */
	public void setPortNum(int portNum) {
		this.portNum = portNum;
		mustCreateDS = true;
		updateProperty("dbport", intToString(portNum)); //$NON-NLS-1$
	}

	/**
	 * Gets the provider.
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Sets the provider.
	 * @param provider
	 */
	public void setProvider(String provider) {
		this.provider = provider;
		mustCreateDS = true;
		updateProperty("dbprovider", provider); //$NON-NLS-1$
	}

	/**
	 * Gets the server name.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Sets the server name.
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
		mustCreateDS = true;
		updateProperty("dbservername", serverName); //$NON-NLS-1$
	}

	/**
	 * Indicates whether connections should be tested on borrow.
	 */
	public boolean isTestOnBorrow() {
		return testOnBorrow;
	}

	/**
	 * Sets test on borrow.
	 * @param testOnBorrow
	 */
	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
		mustCreateDS = true;
		updateProperty("testOnBorrow", booleanToString(testOnBorrow)); //$NON-NLS-1$
	}

	/**
	 * Indicates whether connections should be tested on return.
	 */
	public boolean isTestOnReturn() {
		return testOnReturn;
	}

	/**
	 * Sets test on return.
	 * @param testOnReturn
	 */
	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
		mustCreateDS = true;
		updateProperty("testOnReturn", booleanToString(testOnReturn)); //$NON-NLS-1$
	}

	/**
	 * Indicates whether idle connections should be tested.
	 */
	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	/**
	 * Sets test while idle.
	 * @param testWhileIdle
	 */
	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
		mustCreateDS = true;
		updateProperty("testWhileIdle", booleanToString(testWhileIdle)); //$NON-NLS-1$
	}

	/**
	 * Gets timeBetweenEvictionRunsMillis (in millis).
	 */
	public long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	/**
	 * Sets timeBetweenEvictionRunsMillis (in millis).
	 * @param timeBetweenEvictionRunsMillis
	 */
	public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
		mustCreateDS = true;
		updateProperty("timeBetweenEvictionRunsMillis", longToString(timeBetweenEvictionRunsMillis)); //$NON-NLS-1$
	}

	/**
	 * Gets the username.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Sets the username.
	 * @param user
	 */
	public void setUser(String user) {
		this.user = user;
		mustCreateDS = true;
		updateProperty("dbuser", user); //$NON-NLS-1$
	}

	/**
	 * Gets the validation query.
	 */
	public String getValidationQuery() {
		return validationQuery;
	}

	/**
	 * Sets the validation query.
	 * @param validationQuery
	 */
	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
		mustCreateDS = true;
		updateProperty("validationQuery", validationQuery); //$NON-NLS-1$
	}

	/**
	 * Gets <i>whenExhaustedAction</i>.
	 */
	public byte getWhenExhaustedAction() {
		return whenExhaustedAction;
	}

	/**
	 * Sets <i>whenExhaustedAction</i>.
	 * @param whenExhaustedAction
	 */
	public void setWhenExhaustedAction(byte whenExhaustedAction) {
		this.whenExhaustedAction = whenExhaustedAction;
		mustCreateDS = true;
		updateProperty("whenExhaustedAction", byteToString(whenExhaustedAction)); //$NON-NLS-1$
	}

	/**
	 * Returns data source class.
	 * @return data source class
	 */
	public String getDataSourceClass() {
		return dataSourceClass;
	}

	/**
	 * Sets data source class.
	 * @param dataSourceClass - data source class
	 */
	public void setDataSourceClass(String dataSourceClass) {
		this.dataSourceClass = dataSourceClass;
		mustCreateDS = true;
		updateProperty("dsclass", dataSourceClass); //$NON-NLS-1$
	}

	/**
	 * Returns drive type.
	 * @return drive type
	 */
	public String getDriverType() {
		return driverType;
	}

	/**
	 * Sets driver type.
	 * @param driverType - driver type
	 */
	public void setDriverType(String driverType) {
		this.driverType = driverType;
		mustCreateDS = true;
		updateProperty("dbdrivertype", driverType); //$NON-NLS-1$
	}
	
	/**
	 * Returns schema.
	 * @return schema
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Sets schema. (not essential property)
	 * @param schema
	 */
	public void setSchema(String schema) {
		this.schema = schema;
		mustCreateDS = true;
		updateProperty("dbschema", schema); //$NON-NLS-1$
	}
	
	/**
	 * Returns true if prepared statements pooling is enabled.
	 */
	public boolean isPoolPreparedStatements() {
		return poolPreparedStatements;
	}

	/**
	 * Sets prepared statements pooling. 
	 * @param poolingStatements - property value
	 */
	public void setPoolPreparedStatements(boolean poolingStatements) {
		this.poolPreparedStatements = poolingStatements;
	}
	
	/**
	 * Returns max open prepared statements.
	 * @return max open statements
	 */	
	public int getMaxOpenPreparedStatements() {
		return maxOpenPreparedStatements;
	}

	/**
	 * Sets max open prepared statements. 
	 * @param maxOpenStatements - property value
	 */
	public void setMaxOpenPreparedStatements(int maxOpenStatements) {
		this.maxOpenPreparedStatements = maxOpenStatements;
	}
	
	/**
	 * Number of active objects in the connection pool.
	 * @return number of active objects or -1 if no pool 
	 * has been created.
	 */
	public int getNumActive() {
		int res = -1;
		if (poolObject != null) {
			res = poolObject.getNumActive();
		}
		return res;
	}
	
	/**
	 * Returns port number.
	 * @return port number
	 */
	public int getPortNum() {
		return portNum;
	}
	
	/**
	 * Number of idle objects in the connection pool.
	 * @return number of idle objects or -1 if no pool 
	 * has been created.
	 */
	public int getNumIdle() {
		int res = -1;
		if (poolObject != null) {
			res = poolObject.getNumIdle();
		}
		return res;
	}
	
	/**
	 * Gets all properties, including these which are not
	 * defined by IDatabaseConfig interface.
	 * @return all properties
	 */
	public Properties getAllProperties() {
		return allProperties;
	}
	
	/**
	 * Wraps allProperties as defaults rather than copying it. Puts on the result stay local, but
	 * later changes to allProperties still show through.
	 */
	private Properties getProperties() {
		return new Properties(getAllProperties());
	}
	
	/**
	 * Null means unset. Removing the key lets the provider fall back to its own default.
	 */
	private void updateProperty(String key, String val) {
		if (val != null) {
			allProperties.put(key, val);
		} else {
			allProperties.remove(key);
		}
	}
	
	private String booleanToString(boolean val) {
		return String.valueOf(val);
	}
	
	private String intToString(int val) {
		return String.valueOf(val);
	}
	
	private String longToString(long val) {
		return String.valueOf(val);
	}
	
	private String byteToString(byte val) {
		return String.valueOf(val);
	}

	/**
	 * Returns true if data source needs to be recreated.
	 */
	public boolean isMustCreateDS() {
		return mustCreateDS;
	}

	/**
	 * Sets the must create DS flag.
	 */
	public void setMustCreateDS(boolean mustCreateDS) {
		this.mustCreateDS = mustCreateDS;
	}

	/**
	 * Returns true if rollbackOnClean is enabled.
	 */
	public boolean isRollbackOnClean() {
		return rollbackOnClean;
	}

	/**
	 * Sets rollbackOnClean.
	 */
	public void setRollbackOnClean(boolean rollbackOnClean) {
		this.rollbackOnClean = rollbackOnClean;
	}

	/**
	 * Returns true useTomcatPooling is enabled.
	 */
	public boolean isUseTomcatPooling() {
		return useTomcatPooling;
	}

	/**
	 * Sets useTomcatPooling.
	 */
	public void setUseTomcatPooling(boolean useTomcatPooling) {
		this.useTomcatPooling = useTomcatPooling;
	}

	public long getValidationInterval() {
		return validationInterval;
	}

	public void setValidationInterval(long validationInterval) {
		this.validationInterval = validationInterval;
	}

	public String getInitSQL() {
		return initSQL;
	}

	public void setInitSQL(String initSQL) {
		this.initSQL = initSQL;
	}

	public boolean isFairQueue() {
		return fairQueue;
	}

	public void setFairQueue(boolean fairQueue) {
		this.fairQueue = fairQueue;
	}

	public int getAbandonWhenPercentageFull() {
		return abandonWhenPercentageFull;
	}

	public void setAbandonWhenPercentageFull(int abandonWhenPercentageFull) {
		this.abandonWhenPercentageFull = abandonWhenPercentageFull;
	}

	public boolean isCommitOnReturn() {
		return commitOnReturn;
	}

	public void setCommitOnReturn(boolean commitOnReturn) {
		this.commitOnReturn = commitOnReturn;
	}

	public String getDefaultCatalog() {
		return defaultCatalog;
	}

	public void setDefaultCatalog(String defaultCatalog) {
		this.defaultCatalog = defaultCatalog;
	}

	public int getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	public boolean isJmxEnabled() {
		return jmxEnabled;
	}

	public void setJmxEnabled(boolean jmxEnabled) {
		this.jmxEnabled = jmxEnabled;
	}

	public boolean isLogAbandoned() {
		return logAbandoned;
	}

	public void setLogAbandoned(boolean logAbandoned) {
		this.logAbandoned = logAbandoned;
	}

	public boolean isLogValidationErrors() {
		return logValidationErrors;
	}

	public void setLogValidationErrors(boolean logValidationErrors) {
		this.logValidationErrors = logValidationErrors;
	}

	public long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public boolean isPropagateInterruptState() {
		return propagateInterruptState;
	}

	public void setPropagateInterruptState(boolean propagateInterruptState) {
		this.propagateInterruptState = propagateInterruptState;
	}

	public int getRemoveAbandonedTimeout() {
		return removeAbandonedTimeout;
	}

	public void setRemoveAbandonedTimeout(int removeAbandonedTimeout) {
		this.removeAbandonedTimeout = removeAbandonedTimeout;
	}

	public boolean isRemoveAbandoned() {
		return removeAbandoned;
	}

	public void setRemoveAbandoned(boolean removeAbandoned) {
		this.removeAbandoned = removeAbandoned;
	}

	public boolean isRollbackOnReturn() {
		return rollbackOnReturn;
	}

	public void setRollbackOnReturn(boolean rollbackOnReturn) {
		this.rollbackOnReturn = rollbackOnReturn;
	}

	public int getSuspectTimeout() {
		return suspectTimeout;
	}

	public void setSuspectTimeout(int suspectTimeout) {
		this.suspectTimeout = suspectTimeout;
	}

	public boolean isTestOnConnect() {
		return testOnConnect;
	}

	public void setTestOnConnect(boolean testOnConnect) {
		this.testOnConnect = testOnConnect;
	}

	public boolean isUseDisposableConnectionFacade() {
		return useDisposableConnectionFacade;
	}

	public void setUseDisposableConnectionFacade(
			boolean useDisposableConnectionFacade) {
		this.useDisposableConnectionFacade = useDisposableConnectionFacade;
	}

	public boolean isUseEquals() {
		return useEquals;
	}

	public void setUseEquals(boolean useEquals) {
		this.useEquals = useEquals;
	}
}
