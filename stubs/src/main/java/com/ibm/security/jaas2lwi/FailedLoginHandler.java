package com.ibm.security.jaas2lwi;

import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the sign-in layer's failed-login handler (outside code, not served by any
 * registry), named by the launch property com.ibm.lwi.security.jaas.failedLoginHandler: keeps the
 * locked users of this runtime. No sign-in runs here, so there are no failed logins to count and
 * a reset leaves the lock as it is.
 */
public class FailedLoginHandler implements IFailedLoginHandler {

	private final TreeSet<String> locked = new TreeSet<String>();

	public void init(Map options) {
	}

	public synchronized void lockUser(String username) {
		locked.add(username);
	}

	public synchronized void unlockUser(String username) {
		locked.remove(username);
	}

	public synchronized void resetFailedCount(String username) {
	}

	public synchronized String[] getLockedUsers() {
		return locked.toArray(new String[locked.size()]);
	}
}
