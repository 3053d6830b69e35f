/*
 * Starts the directory with a password that does not match and collects SEVERE records from the
 * role manager's Log.logger. It checks that lookups return null and that exactly one SEVERE record
 * carries an AuthenticationException.
 */
package com.ibm.lwi.security.rolemanagers.zos;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/** A wrong LDAP admin password: the bind fails, it is logged, and the lookups give nothing (own JVM) */
public class ZosWrongPasswordTest {

	@Test
	public void lookupsFailAndTheBindFailureIsLogged() throws Exception {
		final List<LogRecord> severe = new ArrayList<LogRecord>();
		// The handler is attached before the role manager exists, so failures from construction
		// onward are captured.
		Log.logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.SEVERE) {
					severe.add(record);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		InMemoryDirectoryServer ldap = RacfDirectory.start("wrong");
		try {
			ZosRoleManagerImpl rm = new ZosRoleManagerImpl();
			assertNull(rm.getUsers());
			assertNull(rm.getGroups());
			assertNull(rm.getUserInfo("BOB"));
			assertNull(rm.getGroupInfo("DEV"));
		} finally {
			// Shut down in finally so a failed assertion does not leave the server listening.
			ldap.shutDown(true);
		}
		assertTrue(String.valueOf(severe.get(0).getThrown()), severe.size() == 1 && String.valueOf(severe.get(0).getThrown()).contains("AuthenticationException"));
	}
}
