package com.ibm.security.jaas2lwi;

import java.util.Map;

/**
 * Stand-in for the sign-in layer's IFailedLoginHandler (outside API, not served by any registry):
 * the members the user services call.
 */
public interface IFailedLoginHandler {

	void init(Map options);

	void lockUser(String username);

	void unlockUser(String username);

	void resetFailedCount(String username);

	String[] getLockedUsers();
}
