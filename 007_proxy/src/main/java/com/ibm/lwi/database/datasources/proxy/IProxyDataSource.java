package com.ibm.lwi.database.datasources.proxy;

import java.sql.Connection;
import java.sql.SQLException;

public interface IProxyDataSource {
    
    static final String _sccs_id = "@(#)90        1.5  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/IProxyDataSource.java, lwi_datasource, 53lwi811, 1123A_53lwi811 6/3/11 08:04:43";
    
    /**
     * Name under which this proxy is expected to be looked up.
     */
    static final String JNDI_NAME = "jdbc/ProxyDS";
    
    /**
     * @param appID - the application identifier (optional)
     * @return a valid <code>Connection</code> object or <code>null</code> if one could not be established
     */
    Connection getConnection(String appID);
    
    /**
     * Same lookup as the one-argument form, but a SQLException is rethrown when throwException is
     * true; an unknown appID always raises IllegalArgumentException.
     */
    Connection getConnection(String appID, boolean throwException) throws SQLException, IllegalArgumentException;
    
    /**
     * Returns null when no configuration exists for appID.
     */
    IDatabaseConfig getDatabaseConfig(String appID);
}
