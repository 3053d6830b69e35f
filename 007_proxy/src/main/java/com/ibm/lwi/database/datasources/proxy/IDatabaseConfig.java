/*
 * Defines the settings for one application's database connection and its connection pool, each
 * exposed as a getter and setter pair. The pool-exhaustion constants equal the matching
 * GenericObjectPool values, so a value read from getWhenExhaustedAction can be handed to that pool
 * unchanged. The isolation constants likewise equal the java.sql.Connection levels.
 * getAllProperties returns the settings as one Properties object. getNumActive and getNumIdle
 * report live pool counts rather than configuration.
 */
package com.ibm.lwi.database.datasources.proxy;

import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.pool.impl.GenericObjectPool;

public interface IDatabaseConfig {
    
    static final String _sccs_id = "@(#)89        1.8  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/IDatabaseConfig.java, lwi_datasource, 53lwi811, 1127A_53lwi811 6/16/11 16:13:50";
    
    /**
     * Legal values for setWhenExhaustedAction. They tell the pool whether to throw, wait up to
     * getMaxWait, or create an extra connection when all maxActive connections are in use.
     */
    static final byte WHEN_EXHAUSTED_FAIL = GenericObjectPool.WHEN_EXHAUSTED_FAIL;
    static final byte WHEN_EXHAUSTED_BLOCK = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
    static final byte WHEN_EXHAUSTED_GROW = GenericObjectPool.WHEN_EXHAUSTED_GROW;
    
    /**
     * JDBC isolation levels are the values 0, 1, 2, 4 and 8, so -1 never collides with a real
     * level. It can mark an isolation that is not set or not known.
     */
    static final int UNKNOWN_TRANSACTION_ISOLATION = -1;
    static final int TRANSACTION_READ_UNCOMMITTED = Connection.TRANSACTION_READ_UNCOMMITTED;
    static final int TRANSACTION_READ_COMMITTED = Connection.TRANSACTION_READ_COMMITTED;
    static final int TRANSACTION_REPEATABLE_READ = Connection.TRANSACTION_REPEATABLE_READ;
    static final int TRANSACTION_SERIALIZABLE = Connection.TRANSACTION_SERIALIZABLE;
    
    boolean isDefaultAutoCommit();
    void setDefaultAutoCommit(boolean defaultAutoCommit);
    
    boolean isDefaultReadOnly();
    void setDefaultReadOnly(boolean defaultReadOnly);
    
    /**
     * Expects UNKNOWN_TRANSACTION_ISOLATION or one of the TRANSACTION_* constants below.
     */
    int getDefaultTransactionIsolation();
    void setDefaultTransactionIsolation(int isolation);
    
    boolean isEnablePooling();
    void setEnablePooling(boolean enablePooling);
    
    int getMaxActive();
    void setMaxActive(int max);
    
    int getMaxIdle();
    void setMaxIdle(int max);
    
    long getMaxWait();
    void setMaxWait(long max);
    
    long getMinEvictableIdleTimeMillis();
    void setMinEvictableIdleTimeMillis(long timeMillis);
    
    boolean isPoolPreparedStatements();
    void setPoolPreparedStatements(boolean poolPreparedStatements);
    
    int getMaxOpenPreparedStatements();
    void setMaxOpenPreparedStatements(int max);
    
    String getDbName();
    void setDbName(String dbName);
    
    /**
     * The password can be written but not read back through this interface.
     */
    void setPassword(String password);
    
    int getPortNum();
    void setPortNum(int portNum);
    
    String getProvider();
    void setProvider(String provider);
    
    String getServerName();
    void setServerName(String serverName);
    
    boolean isTestOnBorrow();
    void setTestOnBorrow(boolean testOnBorrow);
    
    boolean isTestOnReturn();
    void setTestOnReturn(boolean testOnReturn);
    
    boolean isTestWhileIdle();
    void setTestWhileIdle(boolean testWhileIdle);
    
    long getTimeBetweenEvictionRunsMillis();
    void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis);
    
    String getUser();
    void setUser(String user);
    
    String getValidationQuery();
    void setValidationQuery(String validationQuery);
    
    byte getWhenExhaustedAction();
    void setWhenExhaustedAction(byte whenExhaustedAction);
    
    String getDataSourceClass();
    void setDataSourceClass(String dataSourceClass);
    
    String getDriverType();
    void setDriverType(String driverType);
    
    String getSchema();
    void setSchema(String schema);
    
    /**
     * Returns the whole configuration as a single Properties object, in contrast to the typed
     * getters above.
     */
    Properties getAllProperties();
    
    // Server data source only properties
    int getNumActive();
    /**
     * Like getNumActive, this is a runtime count, so a setter would have no meaning here.
     */
    int getNumIdle();
}
