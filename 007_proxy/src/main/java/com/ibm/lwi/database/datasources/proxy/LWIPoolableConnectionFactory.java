/*
 * Extends DBCP's PoolableConnectionFactory to change how pooled connections are cleaned and
 * checked. A DelegatingConnection is passivated by the superclass; any other Connection is rolled
 * back when needed and its warnings cleared. Validation can be throttled: within
 * validationInterval milliseconds of the last real check, any connection is reported valid without
 * running the validation query.
 */
package com.ibm.lwi.database.datasources.proxy;

import java.sql.Connection;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.ObjectPool;

/*
 * Overrides the passivate and validate methods in order to support
 * rolling back an uncommitted transaction (if enabled) and clearing warnings
 * for pooled connections.
 */
public class LWIPoolableConnectionFactory extends PoolableConnectionFactory {

    public static final String _sccs_id = "@(#)46        1.4  src/lwi/datasource/com.ibm.lwi.database.datasources.proxy/src/com/ibm/lwi/database/datasources/proxy/LWIPoolableConnectionFactory.java, lwi_datasource, 53lwi811 6/3/11 08:04:44";

    /**
     * Overwritten by the constructor, because both constructors pass through the nine-argument
     * one.
     */
    private boolean rollbackOnClean = true;

    /**
     * A single timestamp for the whole factory, not one per connection. A check on one connection
     * therefore postpones checks on every other connection. It starts at 0, so the first call
     * always runs a real validation.
     */
    private long lastValidated;

    private long validationInterval;

    /**
     * Passes an interval of 0, which turns throttling off: every validateObject call reaches the
     * superclass.
     */
    public LWIPoolableConnectionFactory(ConnectionFactory connFactory, ObjectPool pool,
            KeyedObjectPoolFactory stmtPoolFactory, String validationQuery, boolean defaultReadOnly,
            boolean defaultAutoCommit, int defaultTransactionIsolation, boolean rollbackOnClean) {
        /* Apply defaults */
        this(connFactory, pool, stmtPoolFactory, validationQuery, defaultReadOnly,
                defaultAutoCommit, defaultTransactionIsolation, rollbackOnClean, 0);
    }

    public LWIPoolableConnectionFactory(ConnectionFactory connFactory, ObjectPool pool,
            KeyedObjectPoolFactory stmtPoolFactory, String validationQuery, boolean defaultReadOnly,
            boolean defaultAutoCommit, int defaultTransactionIsolation, boolean rollbackOnClean,
            long validationInterval) {

        super(connFactory, pool, stmtPoolFactory, validationQuery, defaultReadOnly,
                defaultAutoCommit, defaultTransactionIsolation);

        this.rollbackOnClean = rollbackOnClean;
        this.validationInterval = validationInterval;
    }

    public void passivateObject(Object obj) throws Exception {
        if (obj instanceof DelegatingConnection) {
            super.passivateObject(obj);
        } else if (obj instanceof Connection) {
            Connection conn = (Connection)obj;
            // Rolls back only where an open transaction can exist: auto-commit is off and the
            // connection is not read-only. Uncommitted work is then not carried into the next
            // borrower's use.
            if (rollbackOnClean && !conn.getAutoCommit() && !conn.isReadOnly()) {
                conn.rollback();
            }
            conn.clearWarnings();
        }
    }

    public boolean validateObject(Object obj) {
        // Example: with an interval of 30000 and a last check at 100000 ms, a call at 120000 has a
        // difference of 20000. That is under 30000, so the method returns true. A call at 131000
        // runs the real check and records 131000.
        if (validationInterval > 0 && obj instanceof Connection) {
            long now = System.currentTimeMillis();
            if((now - lastValidated) < validationInterval) {
                return true;
            }
            lastValidated = now;
        }

        return super.validateObject(obj);
    }
}
