/*
 * Runs DBServiceImpl against an embedded Derby database that it finds through JNDI as
 * jdbc/ProxyDS, with the data source and every connection wrapped in proxies. When the static
 * conflicts counter is positive, the connection proxy first bumps the version of SEMA.ClusterInfo
 * from a second connection and only then prepares the service's UPDATE of that table. That makes
 * the optimistic-lock retry in dbSetClusterProperties observable. A second test checks that
 * clearing drops all four tables.
 */
package com.ibm.lwi.dbservice.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.xbean.naming.context.WritableContext;
import org.apache.xbean.naming.global.GlobalContextManager;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.lwi.dbservice.DBService.DbReturnCodeKey;

/**
 * DBServiceImpl on an embedded Derby database bound as jdbc/ProxyDS: optimistic-lock retries and dropping the tables.
 */
public class DBServiceImplTest {

	static final String PERIOD = "com.ibm.lwi.ha.sanitycheck.period";
	static EmbeddedDataSource derby = new EmbeddedDataSource();
	/** number of UPDATEs of the cluster row still to be preceded by a concurrent change of the same row */
	static int conflicts;
	DBServiceImpl db;

	@BeforeClass
	public static void bind() throws Exception {
		// Keeps Derby's log file inside target.
		System.setProperty("derby.stream.error.file", "target/derby.log");
		// Makes GlobalContextManager the initial context factory, so a new InitialContext in the
		// service finds the root bound below.
		System.setProperty("java.naming.factory.initial", GlobalContextManager.class.getName());
		WritableContext root = new WritableContext();
		root.createSubcontext("jdbc");
		GlobalContextManager.setGlobalContext(root);
		// A name with the current time gives each run a new, empty database, which create makes on
		// first connect.
		derby.setDatabaseName("target/db" + System.currentTimeMillis());
		derby.setCreateDatabase("create");
		// Only getConnection is wrapped; every other DataSource method goes straight to Derby.
		root.bind("jdbc/ProxyDS", Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class<?>[] { DataSource.class },
				(p, m, a) -> m.getName().equals("getConnection") ? conflicting((Connection) call(derby, m, a)) : call(derby, m, a)));
	}

	static Object call(Object target, java.lang.reflect.Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the original SQLException and not
			// InvocationTargetException.
			throw e.getCause();
		}
	}

	/** a connection on which another writer changes the cluster row just before this one updates it */
	static Connection conflicting(Connection c) {
		InvocationHandler h = (p, m, a) -> {
			// Matches on the upper-cased SQL, so the service's spelling of the table name does not
			// matter; only prepareStatement triggers a conflict.
			if (m.getName().equals("prepareStatement") && conflicts > 0
					&& ((String) a[0]).toUpperCase().startsWith("UPDATE SEMA.CLUSTERINFO")) {
				conflicts--;
				try (Connection other = derby.getConnection()) {
					// Updates every row with no WHERE. With JDBC's default auto-commit it is
					// committed before the service's statement is even prepared.
					other.createStatement().executeUpdate("UPDATE SEMA.ClusterInfo SET version = version + 1");
				}
			}
			return call(c, m, a);
		};
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, h);
	}

	@Before
	public void open() {
		db = new DBServiceImpl();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void optimisticLockConflictIsRetriedAtMostThreeTimes() {
		Properties p = new Properties();
		p.setProperty(PERIOD, "20000");
		// One conflict: the first UPDATE misses its version and the retry succeeds, so the counter
		// ends at 0 and 20000 is stored.
		conflicts = 1;
		assertEquals(DbReturnCodeKey.SUCCESS, db.dbSetClusterProperties(p).getErrorId());
		assertEquals(0, conflicts);
		assertEquals("20000", db.dbgetClusterProperties().getProperty(PERIOD));

		p.setProperty(PERIOD, "30000");
		// Three conflicts: each of three attempts is preceded by a bump, so all three fail and the
		// counter reaches 0. A fourth attempt would find no conflict and store 30000, so reading
		// 20000 back proves there were at most three.
		conflicts = 3;
		db.dbSetClusterProperties(p);
		assertEquals(0, conflicts);
		assertEquals("20000", db.dbgetClusterProperties().getProperty(PERIOD));
		// Losing the optimistic lock must not be reported as a lost connection.
		assertFalse(db.lostConnection());
	}

	@Test
	public void clearDropsTheTablesWithoutALease() throws Exception {
		assertEquals(DbReturnCodeKey.SUCCESS, db.dbClearDbTables().getErrorId());
		for (String table : new String[] { "ActiveInstance", "Bundle", "ClusterNode", "ClusterInfo" }) {
			try (Connection c = derby.getConnection()) {
				// Each table is queried directly through Derby, bypassing the proxies; success
				// means the table still exists.
				c.createStatement().executeQuery("SELECT * FROM SEMA." + table);
				fail(table + " not dropped");
			} catch (SQLException e) {
				// The only failure accepted is SQLState 42X05; any other SQL error fails the test.
				assertEquals("42X05", e.getSQLState());
			}
		}
	}
}
