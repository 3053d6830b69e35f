/*
 * Declares the queries a user registry answers: listing users and groups, memberships in either
 * direction (optionally nested), info and registered names by name, and an administrator check.
 */
package com.ibm.lwi.security.interfaces;

/**
 * Answers user and group queries of a user registry.
 */
public interface IRoleManager {

	public String[] getGroups();

	public String[] getUsers();

	public String[] getGroupsByGroup(String groupname);

	public String[] getGroupsByUser(String username, boolean includeNested);

	public String[] getUsersByGroup(String groupname, boolean includeNested);

	public IUserInfo getUserInfo(String username);

	public IGroupInfo getGroupInfo(String groupname);

	public boolean isUserAdministrator(String username);

	public String getUserRegisteredName(String username);

	public String getGroupRegisteredName(String groupname);
}
