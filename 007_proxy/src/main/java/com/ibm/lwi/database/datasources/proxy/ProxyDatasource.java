/*
 * Serves JDBC connections for several applications from one DataSource. Each application ID is
 * mapped to its own DatabaseConfig. The map is filled once, at construction, from system
 * properties whose names end in "dbprovider". The ID-taking getConnection methods look up that
 * config and ask its DataSource for a connection. The standard no-argument DataSource method uses
 * the default entry, whose ID is the empty string.
 */
package com.ibm.lwi.database.datasources.proxy;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class ProxyDatasource implements DataSource, IProxyDataSource {
    
    public static final String _sccs_id = "@(#)93        1.11  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/ProxyDatasource.java, lwi_datasource, 53lwi811, 1224A_53lwi811 4/5/12 16:03:42";
    
    private static final char CHR_DOT = '.';
    private static final String STR_EMPTY = "";
    
    private String PACKAGE = this.getClass().getPackage().getName();
    private String CLASS = this.getClass().getName();
    
    private Logger logger = Logger.getLogger(PACKAGE);
    private PrintWriter logWriter;
    private int loginTimeout;
    /**
     * Maps each application ID (a String) to its DatabaseConfig. Later system property changes are
     * not picked up, because only the constructor writes to it.
     */
    private Map appConfig = new Hashtable();
    
    public ProxyDatasource() {
        super();
        fillConfig();
    }
    
    private void fillConfig() {
        String dbRequiredParam = "dbprovider";
        int dbRequiredParamLen = dbRequiredParam.length();
        
        // Iterates a copy, so changes made to the system properties by other threads cannot
        // disturb the enumeration.
        Properties p = (Properties) System.getProperties().clone();
        
        Enumeration keys = p.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // The key "dbprovider" on its own yields the default ID "". The key "app1.dbprovider"
            // yields "app1", taken from the text before the last dot. A longer key with no dot,
            // such as "mydbprovider", is skipped.
            if (key.endsWith(dbRequiredParam)) {
                String appID = STR_EMPTY;
                if (key.length() > dbRequiredParamLen) {
                    int dotIndex = key.lastIndexOf(CHR_DOT);
                    if (dotIndex < 0)
                        continue;
                    appID = key.substring(0, dotIndex);
                }
                DatabaseConfig dbConfig = new DatabaseConfig(appID);
                appConfig.put(appID, dbConfig);
            }
        }
    }
    
    public Connection getConnection(String appID) {
        Connection conn = null;
        try {
            conn = getConnection(appID, false);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Failed to get connection for ID: " + appID, e);
        }
        return conn;
    }
    
    public Connection getConnection(String appID, boolean throwException)
            throws SQLException, IllegalArgumentException {
        logger.entering(CLASS, "getConnection", appID);
        Connection conn = null;
        // A null ID falls back to the default configuration.
        if (appID == null)
            appID = STR_EMPTY;
        try {
            DatabaseConfig c = (DatabaseConfig) appConfig.get(appID);
            // A missing config or DataSource raises IllegalArgumentException whatever
            // throwException says. Only a SQLException from the DataSource is governed by that
            // flag.
            if (c == null) {
                IllegalArgumentException rte = new IllegalArgumentException(
                        "Can't find database configuration for app: " + appID);
                logger.throwing(CLASS, "getConnection", rte);
                throw rte;
            }
            DataSource ds = c.getDataSource();
            if (ds == null) {
                IllegalArgumentException rte = new IllegalArgumentException(
                        "Can't find datasource for app: " + appID);
                logger.throwing(CLASS, "getConnection", rte);
                throw rte;
            }
            conn = ds.getConnection();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Failed to get connection for ID: " + appID, e);
            // When throwException is false the failure is logged only, and the caller gets null.
            if (throwException)
                throw e;
        }
        logger.exiting(CLASS, "getConnection", conn);
        return conn;
    }
    
    public Connection getConnection() throws SQLException {
        logger.entering(CLASS, "getConnection");
        Connection conn = getConnection(STR_EMPTY, true);
        logger.exiting(CLASS, "getConnection", conn);
        return conn;
    }
    
    /**
     * The user argument is used as the application ID and the password is ignored; only asterisks
     * reach the trace log.
     */
    public Connection getConnection(String user, String password) throws SQLException {
        logger.entering(CLASS, "getConnection", new Object[] { user, "*******" });
        // for this proxy implementation, we don't require a password
        Connection conn = getConnection(user, true);
        logger.exiting(CLASS, "getConnection", conn);
        return conn;
    }
    
    public PrintWriter getLogWriter() {
        return logWriter;
    }
    
    public int getLoginTimeout() {
        return loginTimeout;
    }
    
    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }
    
    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }
    
    /**
     * Returns the default entry (ID ""), or null if no plain "dbprovider" property was present.
     */
    public IDatabaseConfig getDatabaseConfig() {
        return getDatabaseConfig("");
    }
    
    public IDatabaseConfig getDatabaseConfig(String appID) {
        return (IDatabaseConfig) appConfig.get(appID);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public Logger getParentLogger() {
        return logger;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
}
