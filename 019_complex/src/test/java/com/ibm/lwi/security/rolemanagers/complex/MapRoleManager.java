/*
 * Answers IRoleManager queries from a fixed in-memory table chosen by the alias, where each row is
 * a user name followed by that user's groups. Lists are built by scanning the rows and come back
 * null instead of empty. Info and registered-name lookups reuse the membership queries to decide
 * whether a name exists. The nesting flags are ignored, group-in-group queries return null and the
 * administrator check throws.
 */
package com.ibm.lwi.security.rolemanagers.complex;

import com.ibm.lwi.security.impl.GroupInfoImpl;
import com.ibm.lwi.security.impl.UserInfoImpl;
import com.ibm.lwi.security.interfaces.IGroupInfo;
import com.ibm.lwi.security.interfaces.IRoleManager;
import com.ibm.lwi.security.interfaces.IUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A delegate role manager for the tests: its alias names a small directory (user followed by its groups);
 * an alias without one makes every method fail. User info has the full name user@alias, group info the
 * description alias.
 */
public class MapRoleManager implements IRoleManager {

	static final Map<String, String[][]> DIRECTORIES = new HashMap<String, String[][]>();
	static {
		DIRECTORIES.put("east", new String[][] { { "alice", "dev", "ops" }, { "bob", "dev" } });
		DIRECTORIES.put("west", new String[][] { { "bob", "qa" }, { "carol", "qa" } });
	}

	private final String alias;

	public MapRoleManager(String alias) {
		this.alias = alias;
	}

	/**
	 * Throws IllegalStateException for an alias with no table, which makes every row-scanning
	 * lookup fail; the RoleManagerComplex test relies on this with the alias broken.
	 */
	private String[][] users() {
		if (!DIRECTORIES.containsKey(alias)) {
			throw new IllegalStateException(alias + " has no directory");
		}
		return DIRECTORIES.get(alias);
	}

	private static String[] orNull(List<String> names) {
		// Turns an empty result into null, so callers cannot tell an empty list from a missing
		// one.
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	public String[] getUsers() {
		List<String> res = new ArrayList<String>();
		for (String[] u : users()) {
			res.add(u[0]);
		}
		return orNull(res);
	}

	public String[] getGroups() {
		List<String> res = new ArrayList<String>();
		for (String[] u : users()) {
			// Skips the user name at index 0 and keeps groups in first-seen order without
			// duplicates: for east this yields dev, ops.
			for (String g : Arrays.asList(u).subList(1, u.length)) {
				if (!res.contains(g)) {
					res.add(g);
				}
			}
		}
		return orNull(res);
	}

	public String[] getGroupsByUser(String username, boolean includeNested) {
		for (String[] u : users()) {
			// The first row with that user wins; a user listed with no groups gives an empty
			// array, not null.
			if (u[0].equals(username)) {
				return Arrays.copyOfRange(u, 1, u.length);
			}
		}
		return null;
	}

	public String[] getUsersByGroup(String groupname, boolean includeNested) {
		List<String> res = new ArrayList<String>();
		for (String[] u : users()) {
			if (Arrays.asList(u).subList(1, u.length).contains(groupname)) {
				res.add(u[0]);
			}
		}
		return orNull(res);
	}

	public String[] getGroupsByGroup(String groupname) {
		return null;
	}

	public IUserInfo getUserInfo(String username) {
		// A user exists only when found in a row; the full name joins the user and the alias, so
		// bob under east becomes bob@east.
		if (getGroupsByUser(username, false) == null) {
			return null;
		}
		UserInfoImpl res = new UserInfoImpl();
		res.setRegisteredName(username);
		res.setFullName(username + "@" + alias);
		return res;
	}

	public IGroupInfo getGroupInfo(String groupname) {
		// A group exists only when some user is in it, because getUsersByGroup returns null
		// otherwise.
		if (getUsersByGroup(groupname, false) == null) {
			return null;
		}
		GroupInfoImpl res = new GroupInfoImpl();
		res.setRegisteredName(groupname);
		res.setDescription(alias);
		return res;
	}

	public boolean isUserAdministrator(String username) {
		throw new UnsupportedOperationException();
	}

	public String getUserRegisteredName(String username) {
		IUserInfo info = getUserInfo(username);
		return info == null ? null : info.getRegisteredName();
	}

	public String getGroupRegisteredName(String groupname) {
		IGroupInfo info = getGroupInfo(groupname);
		return info == null ? null : info.getRegisteredName();
	}
}
