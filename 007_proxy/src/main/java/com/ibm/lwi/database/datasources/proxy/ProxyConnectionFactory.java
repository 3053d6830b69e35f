/*
 * Adapts a DataSource to DBCP's ConnectionFactory interface, so a DBCP pool can draw its physical
 * connections from an existing DataSource. Each createConnection call asks the wrapped DataSource
 * for a new connection.
 */
package com.ibm.lwi.database.datasources.proxy;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;

public class ProxyConnectionFactory implements ConnectionFactory {

    public static final String _sccs_id = "@(#)91        1.4  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/ProxyConnectionFactory.java, lwi_datasource, 53lwi811, 1123A_53lwi811 6/3/11 08:04:44";

    private DataSource ds;

    public ProxyConnectionFactory(DataSource ds) {
        this.ds = ds;
    }

    public Connection createConnection() throws SQLException {
        return ds.getConnection();
    }

}
