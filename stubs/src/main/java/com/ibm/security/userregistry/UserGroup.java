package com.ibm.security.userregistry;

import java.util.Enumeration;

/**
 * Stand-in for the user registry API's UserGroup: a group and its members.
 */
public interface UserGroup {

	String getName();

	/** @return the User objects of the group's members */
	Enumeration members() throws SecAdminException;
}
