package com.ibm.rcp.database.core;

import java.util.Properties;

import javax.sql.DataSource;

/**
 * Stand-in for the RCP database provider service (outside API, not served by any registry): the proxy data source
 * asks the provider registered under the name of its "dbprovider" setting for the DataSource of an application.
 */
public interface DatabaseProvider {

	/**
	 * @param properties the application's settings without the application ID ("dbname", "dbuser", ...)
	 */
	DataSource getDataSource(Properties properties);
}
