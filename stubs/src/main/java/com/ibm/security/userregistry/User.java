package com.ibm.security.userregistry;

import java.util.Enumeration;

/**
 * Stand-in for the user registry API's User: a user and the groups it is connected to.
 */
public interface User {

	String getName();

	/** @return the UserGroup objects of the user's groups */
	Enumeration getGroups() throws SecAdminException;
}
