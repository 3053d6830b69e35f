package com.ibm.rcp.database.core.internal;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.derby.jdbc.ClientDataSource;
import org.apache.derby.jdbc.EmbeddedDataSource;

import com.ibm.rcp.database.core.DatabaseProvider;

/**
 * Stand-in DatabaseProvider handing on to Apache Derby: the Derby network client when "dbservername" or "dbport" is
 * set, else the embedded engine (database names are relative to derby.system.home). The database is created on first
 * use.
 */
public class DerbyProvider implements DatabaseProvider {

	/** true once an embedded data source was handed out: the bundle then shuts the engine down when it stops */
	static boolean embedded;

	public DataSource getDataSource(Properties p) {
		String server = p.getProperty("dbservername");
		String port = p.getProperty("dbport");
		if (server != null || port != null) {
			ClientDataSource ds = new ClientDataSource();
			if (server != null) {
				ds.setServerName(server);
			}
			if (port != null) {
				ds.setPortNumber(Integer.parseInt(port));
			}
			ds.setDatabaseName(p.getProperty("dbname"));
			if (p.getProperty("dbuser") != null) { // else the client's default user
				ds.setUser(p.getProperty("dbuser"));
			}
			ds.setPassword(p.getProperty("dbpassword"));
			ds.setCreateDatabase("create");
			return ds;
		}
		EmbeddedDataSource ds = new EmbeddedDataSource();
		ds.setDatabaseName(p.getProperty("dbname"));
		ds.setUser(p.getProperty("dbuser"));
		ds.setPassword(p.getProperty("dbpassword"));
		ds.setCreateDatabase("create");
		embedded = true;
		return ds;
	}
}
