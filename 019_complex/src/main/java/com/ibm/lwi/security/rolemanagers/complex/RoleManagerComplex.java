/*
 * Combines several role managers, each built by reflection from indexed system properties, into
 * one IRoleManager. The constructor reads class names, aliases, relation and index-mode properties
 * under an optional alias prefix, and fills three parallel arrays with one entry per configured
 * manager. User lookups first try to route to a single manager through per-user system properties
 * (getRmByUser), descending into nested instances of this class. Otherwise, and for group queries,
 * the generic dispatchers callArrayMethod and callMethod walk the managers in configured order.
 * Array queries either stop at the first non-null answer or merge all answers, depending on the
 * relation property; single-object queries always stop at the first non-null answer.
 */
package com.ibm.lwi.security.rolemanagers.complex;

import com.ibm.lwi.security.interfaces.IGroupInfo;
import com.ibm.lwi.security.interfaces.IRoleManager;
import com.ibm.lwi.security.interfaces.IUserInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleManagerComplex implements IRoleManager {
	public final static String _sccs_id = "@(#)11 1.9 src/lwi/security/com.ibm.lwi.security.rolemanagers.complex/src/com/ibm/lwi/security/rolemanagers/complex/RoleManagerComplex.java, lwi_security, 53lwi811 5/24/12 07:13:19";
	/**
	 * Logger named after the package, so level settings for the package control the FINER tracing
	 * used throughout.
	 */
	private static Logger logger = Logger.getLogger(RoleManagerComplex.class.getPackage().getName());
	private static String CLASS_NAME = RoleManagerComplex.class.getName();
	private static final Level FINER_LEVEL = Level.FINER;
	/**
	 * Used by logArray and logObject to lay out multi-line trace output.
	 */
	private static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

	private static final String STR_EMPTY = ""; //$NON-NLS-1$
	private static final String STR_AND = "AND"; //$NON-NLS-1$
	private static final String STR_TRUE = "true"; //$NON-NLS-1$

	/**
	 * The constructor prepends its alias to these names directly, with no separator, and appends
	 * an index where one is used: alias "x" reads "xcom.ibm.lwi.rolemanager.class1",
	 * "xcom.ibm.lwi.rolemanager.class2", and so on.
	 */
	private static final String PROP_CLASS = "com.ibm.lwi.rolemanager.class"; //$NON-NLS-1$
	private static final String PROP_ALIAS = "com.ibm.lwi.rolemanager.alias"; //$NON-NLS-1$
	private static final String PROP_RELATION = "com.ibm.lwi.rolemanager.relation"; //$NON-NLS-1$
	/**
	 * Per-user properties read by getRmByUser with the user name appended and no alias prefix, so
	 * every instance in a nested tree reads the same value for a given user.
	 */
	private static final String PROP_USER_PREFIX = "com.ibm.lwi.security.auth.complexalias."; //$NON-NLS-1$
	private static final String PROP_USER_PREFIX_INDEX = "com.ibm.lwi.security.auth.complexindex."; //$NON-NLS-1$
	private static final String PROP_USE_INDEX = "com.ibm.lwi.rolemanager.useIndex"; //$NON-NLS-1$

	/**
	 * Parallel arrays with one slot per configured manager in property order: index 0 holds the
	 * manager from property suffix 1. isComplex marks slots that hold another RoleManagerComplex,
	 * so getRmByUser can recurse into them.
	 */
	private IRoleManager roleManagers[];
	private boolean[] isComplex;
	private String[] aliases;
	/**
	 * Set from the relation property; true makes callArrayMethod merge all answers instead of
	 * taking the first non-null one.
	 */
	private boolean useRelationAND;
	/**
	 * Lets getRmByUser fall back to the per-user index property when no per-user alias property is
	 * set.
	 */
	private boolean useIndexProperty;

	/**
	 * Names the interface operation that callArrayMethod, callMethod and their helpers dispatch
	 * on; methodToName maps each constant to its method name for log messages.
	 */
	private enum RmMethod {
		GroupsByGroup, GroupsByUser, UsersByGroup, Groups, Users, UserInfo, GroupInfo, UserAdmin, UserRegisteredName, GroupRegisteredName
	}

	public RoleManagerComplex() {
		// With no alias, the unprefixed property names are read.
		this(null);
	}

	/**
	 * The alias selects which set of properties configures this instance; nested instances created
	 * by getRmInstance receive their configured alias here.
	 */
	public RoleManagerComplex(String alias) {
		// Use an empty string if alias is null or blank
		if ((alias == null) || (alias.trim().length() == 0)) {
			alias = STR_EMPTY;
		} else {
			alias = alias.trim();
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "constructor(" + alias + ")");
		}

		String prefix = alias + PROP_CLASS;
		// initIndexes returns null when class1 is absent or when any class entry in the run is
		// blank. That case is rejected, so at least one manager exists after construction.
		String rmClasses[] = initIndexes(System.getProperties(), prefix);
		IllegalArgumentException iae = null;
		if (rmClasses == null) {
			// prefix + 1 concatenates to the name of the first class property, e.g.
			// "com.ibm.lwi.rolemanager.class1", for the message.
			iae = new IllegalArgumentException(Msg.getString("ALR1120E_INVALID_SYSTEM_PROPERTY_VALUE", prefix + 1));
			logger.throwing(CLASS_NAME, "constructor(" + alias + ")", iae);
			throw iae;
		}
		this.roleManagers = new IRoleManager[rmClasses.length];
		this.aliases = new String[rmClasses.length];
		this.isComplex = new boolean[rmClasses.length];
		prefix = alias + PROP_ALIAS;
		int nLim = rmClasses.length;
		for (int nInd = 0; nInd < nLim; nInd++) {
			// Alias properties share the one-based numbering of the class properties. A missing
			// alias becomes the empty string, so aliases never holds null, which getRmByUser
			// relies on when it calls equals on each entry.
			String rmAlias = System.getProperty(prefix + (nInd + 1));
			this.aliases[nInd] = (rmAlias != null) ? rmAlias.trim() : STR_EMPTY;
			// Instances are created in order; a failure in any of them aborts the whole
			// constructor with the RuntimeException from getRmInstance.
			roleManagers[nInd] = getRmInstance(rmClasses[nInd], this.aliases[nInd]);
			// Detection compares the exact class name, so only this class itself counts as nested;
			// getRmByUser casts these slots to RoleManagerComplex.
			isComplex[nInd] = CLASS_NAME.equals(rmClasses[nInd]);
		}

		String relation = System.getProperty(alias + PROP_RELATION);
		// Any value other than "AND" in any letter case, including a missing property, keeps the
		// first-non-null behaviour.
		if ((relation != null) && relation.equalsIgnoreCase(STR_AND)) {
			useRelationAND = true;
		} else {
			useRelationAND = false;
		}

		if (logger.isLoggable(FINER_LEVEL)) {
			logger.logp(FINER_LEVEL, CLASS_NAME, "constructor(" + alias + ")", "useRelationAND = " + useRelationAND);
		}

		String strUseIndexProperty = System.getProperty(alias + PROP_USE_INDEX);
		// Only "true", ignoring case, enables index routing.
		useIndexProperty = (strUseIndexProperty != null) && strUseIndexProperty.equalsIgnoreCase(STR_TRUE);

		if (logger.isLoggable(FINER_LEVEL)) {
			logger.logp(FINER_LEVEL, CLASS_NAME, "constructor(" + alias + ")", "useIndexProperty = " + useIndexProperty);
		}

		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, "constructor(" + alias + ")");
		}
	}

	@Override
	public String[] getGroupsByGroup(String groupname) {
		// Not routed by user; every manager is consulted through callArrayMethod.
		return callArrayMethod(RmMethod.GroupsByGroup, groupname, null);
	}

	@Override
	public String[] getGroups() {
		return callArrayMethod(RmMethod.Groups, null, null);
	}

	/**
	 * Not implemented.
	 * 
	 * @param filter Not implemented.
	 * @throws UnsupportedOperationException Not implemented.
	 */
	public String[] getGroups(String filter) {
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "getGroups", filter);
		}
		UnsupportedOperationException uoe = new UnsupportedOperationException("Not implemented method.");
		logger.throwing(CLASS_NAME, "getGroups", uoe);
		throw uoe;
	}

	public String[] getGroupsByUser(String username) {
		// Defaults to including nested groups.
		return getGroupsByUser(username, true);
	}

	@Override
	public String[] getGroupsByUser(String username, boolean includeNested) {
		String res[] = null;
		// getRmByUser throws IllegalArgumentException for a null user name, so that check comes
		// before any dispatching. When a single manager is selected, its answer is returned as is,
		// even null, and no other manager is consulted; its exceptions propagate here, unlike in
		// the getUserInfo path.
		IRoleManager rm = getRmByUser(username);
		if (rm != null) {
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.entering(CLASS_NAME, "getGroupsByUser(" + username + ", " + includeNested + ")");
			}
			res = rm.getGroupsByUser(username, includeNested);
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.exiting(CLASS_NAME, "getGroupsByUser(" + username + ", " + includeNested + ")" + " = " + logArray(res));
			}
		} else {
			// No routing match: the Boolean is unwrapped by callArrayMethod and passed to every
			// manager.
			res = callArrayMethod(RmMethod.GroupsByUser, username, new Boolean(includeNested));
		}
		return res;
	}

	@Override
	public String[] getUsers() {
		return callArrayMethod(RmMethod.Users, null, null);
	}

	/**
	 * Not implemented.
	 * 
	 * @param filter Not implemented.
	 * @throws UnsupportedOperationException Not implemented.
	 */
	public String[] getUsers(String filter) {
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "getUsers", filter);
		}
		UnsupportedOperationException uoe = new UnsupportedOperationException("Not implemented method.");
		logger.throwing(CLASS_NAME, "getUsers", uoe);
		throw uoe;
	}

	@Override
	public String[] getUsersByGroup(String groupname, boolean includeNested) {
		// Every manager is asked; with the relation set to AND the member lists are merged without
		// duplicates.
		return callArrayMethod(RmMethod.UsersByGroup, groupname, new Boolean(includeNested));
	}

	@Override
	public IUserInfo getUserInfo(String username) {
		IUserInfo res = null;
		// A routed manager's exceptions are logged at WARNING and yield null. The unrouted path
		// returns the first non-null info from the managers in order.
		IRoleManager rm = getRmByUser(username);
		if (rm != null) {
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.entering(CLASS_NAME, "getUserInfo(" + username + ")");
			}
			try {
				res = rm.getUserInfo(username);
			} catch (Throwable x) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.logp(Level.WARNING, CLASS_NAME, "getUserInfo", Msg.getString("ALR1130W_WARN_RM_METHOD_EXCEPTION", "getUserInfo"), x);
				}
			}
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.exiting(CLASS_NAME, "getUserInfo(" + username + ")" + " = " + res);
			}
		} else {
			res = (IUserInfo) callMethod(RmMethod.UserInfo, username);
		}
		return res;
	}

	@Override
	public IGroupInfo getGroupInfo(String groupname) {
		// Group lookups are never routed; the first manager returning non-null wins.
		return (IGroupInfo) callMethod(RmMethod.GroupInfo, groupname);
	}

	@Override
	public boolean isUserAdministrator(String username) {
		Boolean res = null;
		// Both paths turn an exception into null, and null ends up as false, so a failure reads as
		// not an administrator. In the unrouted path a false answer is non-null and stops the
		// search: if manager 1 throws UnsupportedOperationException and manager 2 returns false,
		// the result is false and manager 3 is not asked.
		IRoleManager rm = getRmByUser(username);
		if (rm != null) {
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.entering(CLASS_NAME, "isUserAdministrator(" + username + ")");
			}
			try {
				res = new Boolean(rm.isUserAdministrator(username));
			} catch (UnsupportedOperationException uoe) {
				// Ignored.
				res = null;
			} catch (Throwable x) {
				// Ignored.
				res = null;
			}
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.exiting(CLASS_NAME, "isUserAdministrator(" + username + ")" + " = "
						+ ((res != null) ? ("" + res.booleanValue()) : "false"));
			}
		} else {
			res = (Boolean) callMethod(RmMethod.UserAdmin, username);
		}
		// Null means no manager gave an answer.
		return (res != null) ? res.booleanValue() : false;
	}

	@Override
	public String getUserRegisteredName(String username) {
		String res = null;
		// Same routing as getUserInfo: a routed manager's exceptions are logged and give null;
		// otherwise the first non-null name from the managers in order is returned.
		IRoleManager rm = getRmByUser(username);
		if (rm != null) {
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.entering(CLASS_NAME, "getUserRegisteredName(" + username + ")");
			}
			try {
				res = rm.getUserRegisteredName(username);
			} catch (Throwable x) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.logp(Level.WARNING, CLASS_NAME, "getUserRegisteredName", Msg.getString("ALR1130W_WARN_RM_METHOD_EXCEPTION",
							"getUserRegisteredName"), x);
				}
			}
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.exiting(CLASS_NAME, "getUserRegisteredName(" + username + ")" + " = " + res);
			}
		} else {
			res = (String) callMethod(RmMethod.UserRegisteredName, username);
		}
		return res;
	}

	@Override
	public String getGroupRegisteredName(String groupname) {
		// Not routed; returns the first non-null registered name across the managers.
		return (String) callMethod(RmMethod.GroupRegisteredName, groupname);
	}

	private static final boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);
	}

	// Reads the values of the indexed properties prefix1, prefix2, ...
	// Returns null if there are none or if any of them is empty.
	private static String[] initIndexes(Properties options, String prefix) {
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "initIndexes(" + prefix	+ ")");
		}
		// calculate indexes
		String indexes[] = null;
		// The count stops at the first missing index, so a gap such as class1, class2, class4
		// yields two entries and class4 is ignored.
		int loginSize = getIndexSize(options, prefix);
		if (loginSize > 0) {
			indexes = new String[loginSize];
			for (int nInd = 0; nInd < loginSize; nInd++) {
				// check for empty value
				String key = prefix + (nInd + 1);
				// Properties.get reads stored entries only, not defaults, matching the keySet used
				// in getIndexSize; values are trimmed before being stored.
				String val = (String) options.get(key);
				if ((val == null) || (val.trim().length() == 0)) {
					// One blank value rejects the whole list rather than skipping that index,
					// which makes the constructor fail.
					return null;
				}
				indexes[nInd] = val.trim();
			}
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, "initIndexes(" + prefix + ") = " + logArray(indexes));
		}
		return indexes;
	}

	/**
	 * Counts how many consecutive keys prefix1, prefix2, ... exist, starting at 1.
	 */
	private static int getIndexSize(Properties options, String prefix) {
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "getIndexSize(" + prefix + ")");
		}
		Set<Object> keys = options.keySet();
		if (keys == null) {
			return 0;
		}
		String key = prefix + (1);
		int size = 0;
		while (keys.contains(key)) {
			// size counts the keys found so far, and the next key tested is size + 1. With prefix1
			// and prefix2 present, both match, prefix3 misses, and 2 is returned.
			key = prefix + (++size + 1);
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, "getIndexSize(" + prefix + ") = " + size);
		}
		return size;
	}

	/**
	 * Picks the single manager that should answer for a user, or returns null to let callers ask
	 * all managers. A non-blank alias property takes priority, and the index property is then not
	 * read at all.
	 */
	public IRoleManager getRmByUser(String username) {
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "getRmByUser(" + username + ")");
		}
		// A null name is rejected before any property lookup, so every user-routed public method
		// rejects null through this check.
		if (username == null) {
			IllegalArgumentException iae = new IllegalArgumentException(Msg.getString("ALR1121E_ILLEGAL_USER_NAME_PARAM"));
			logger.throwing(CLASS_NAME, "getRmByUser(" + username + ")", iae);
			throw iae;
		}
		IRoleManager res = null;

		// try to find property by user
		String propAlias = System.getProperty(PROP_USER_PREFIX + username);
		if ((propAlias != null) && (propAlias.trim().length() > 0)) {
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.logp(FINER_LEVEL, CLASS_NAME, "getRmByUser("
						+ username + ")", "Found " + PROP_USER_PREFIX + username + " = " + propAlias);
			}
			propAlias = propAlias.trim();
			// find the required alias by iterating
			int nLim = aliases.length;
			for (int nInd = 0; nInd < nLim; nInd++) {
				// The own-alias match is tested before recursion, so a nested complex manager
				// whose own alias equals the value is returned itself rather than searched. The
				// first matching slot in order wins; if nothing matches, the result stays null.
				if (aliases[nInd].equals(propAlias)) {
					if (logger.isLoggable(FINER_LEVEL)) {
						logger.logp(FINER_LEVEL, CLASS_NAME, "getRmByUser("	+ username + ")", "Found matching alias: "
								+ propAlias + " at index: " + nInd);
					}
					res = roleManagers[nInd];
					break;
				} else if (isComplex[nInd]) {
					if (logger.isLoggable(FINER_LEVEL)) {
						logger.logp(FINER_LEVEL, CLASS_NAME, "getRmByUser("
								+ username + ")", "Calling nested RoleManageComplex at index: " + nInd);
					}
					// nested complex role manager
					res = ((RoleManagerComplex) roleManagers[nInd]).getRmByUser(username);
					if (res != null) {
						if (logger.isLoggable(FINER_LEVEL)) {
							logger.logp(FINER_LEVEL, CLASS_NAME, "getRmByUser("	+ username + ")"
									, "Found matching alias: "
									+ propAlias + " in the nested RoleManageComplex at index: " + nInd);
						}
						break;
					}
				}
			}
		} else if (useIndexProperty) {
			// try to search by the user name given index system property
			String propIndex = System.getProperty(PROP_USER_PREFIX_INDEX + username);
			if ((propIndex != null) && (propIndex.trim().length() > 0)) {
				if (logger.isLoggable(FINER_LEVEL)) {
					logger.logp(FINER_LEVEL, CLASS_NAME, "getRmByUser("	+ username + ")"
							, "Found " + PROP_USER_PREFIX_INDEX + username + " = " + propIndex);
				}
				try {
					// The index is zero-based into roleManagers, unlike the one-based property
					// suffixes: a value of "1" selects the manager configured by class2.
					// Out-of-range or non-numeric values leave the result null, so all managers
					// are consulted.
					int index = Integer.parseInt(propIndex.trim());
					if ((index >= 0) && (index < roleManagers.length)) {
						res = roleManagers[index];
					}
				} catch (NumberFormatException x) {
					if (logger.isLoggable(FINER_LEVEL)) {
						logger.logp(FINER_LEVEL, CLASS_NAME, "getRmByUser(" + username + ")" , PROP_USER_PREFIX_INDEX	+ username + " = Bad number. Ignoring.");
					}
				}
			}
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, "getRmByUser(" + username + ") = " + res);
		}
		return res;
	}

	/**
	 * Loads the class by name and creates it, passing the alias to a declared one-String
	 * constructor when the alias is not empty, and otherwise using the no-argument constructor.
	 */
	private static IRoleManager getRmInstance(String className, String alias) {
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, "getRmInstance(" + className + "," + alias + ")");
		}
		Throwable exp = null;
		String err = null;
		IRoleManager res = null;
		try {
			Class<?> c = Class.forName(className);
			if ((alias != null) && (alias.length() != 0)) {
				Class<?>[] classParam = { String.class };
				Object[] param = { alias };
				try {
					Constructor<?> ctr = c.getDeclaredConstructor(classParam);
					res = (IRoleManager) ctr.newInstance(param);
				} catch (NoSuchMethodException e) {
					// A missing String constructor is not an error; the alias is then not passed
					// on.
					res = (IRoleManager) c.newInstance();
				}
			} else {
				res = (IRoleManager) c.newInstance();
			}
		} catch (java.lang.ClassNotFoundException e) {
			// Each reflection failure is mapped to its own message key and wrapped below;
			// ClassCastException arises when the class does not implement IRoleManager.
			exp = e;
			err = "ALR1123E_CLASS_NOT_FOUND";
		} catch (java.lang.ClassCastException e) {
			exp = e;
			err = "ALR1124E_CLASS_CAST";
		} catch (java.lang.IllegalAccessException e) {
			exp = e;
			err = "ALR1125E_ILLEGAL_ACCESS";
		} catch (java.lang.InstantiationException e) {
			exp = e;
			err = "ALR1126E_INSTANTIATION_FAILED";
		} catch (java.lang.SecurityException e) {
			exp = e;
			err = "ALR1127E_SECURITY_FAILED";
		} catch (java.lang.IllegalArgumentException e) {
			exp = e;
			err = "ALR1128E_ILLEGAL_ARGUMENT";
		} catch (InvocationTargetException e) {
			exp = e;
			err = "ALR1129E_INVOCATION_TARGET_FAILED";
		}
		if (exp != null) {
			// Wrapping in an unchecked exception, with the original as its cause, lets the
			// constructor fail without declaring checked exceptions.
			RuntimeException rexp = new RuntimeException(Msg.getString(err, className), exp);
			logger.throwing(CLASS_NAME, "getRmInstance(" + className + "," + alias + ")", rexp);
			throw rexp;
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, "getRmInstance(" + className + "," + alias + ") = " + res);
		}
		return res;
	}

	/**
	 * Formats an array as tab-indented lines between brackets, one element per line, for trace
	 * messages; null prints as "null".
	 */
	private static String logArray(String[] arr) {
		if (arr == null) {
			return "null";
		}
		String res = lineSeparator + "[" + lineSeparator;
		for (String str : arr) {
			res += "\t" + str + lineSeparator;
		}
		res += "]" + lineSeparator;
		return res;
	}

	/**
	 * UserAdmin results print as a boolean and user or group info as a field dump; any other kind,
	 * such as the String returned for registered names, prints as "unsupported".
	 */
	private static String logObject(RmMethod rmMethod, Object o) {
		if (o == null) {
			return "null";
		}
		if (rmMethod == RmMethod.UserAdmin) {
			return "" + ((Boolean) o).booleanValue();
		}
		String res = lineSeparator;
		if (rmMethod == RmMethod.GroupInfo) {
			IGroupInfo g = (IGroupInfo) o;
			res += "\t" + "UniqueIdentifier = " + g.getUniqueIdentifier() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "Description .... = " + g.getDescription() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "RegisteredName .. = " + g.getRegisteredName() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "Scope ........... = " + g.getScope() + lineSeparator;//$NON-NLS-2$
		} else if (rmMethod == RmMethod.UserInfo) {
			IUserInfo u = (IUserInfo) o;
			res += "\t" + "UniqueIdentifier  = " + u.getUniqueIdentifier() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "Description ..... = " + u.getDescription() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "RegisteredName .. = " + u.getRegisteredName() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "Scope ........... = " + u.getScope() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "FullName ........ = " + u.getFullName() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "Email ........... = " + u.getEmail() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "PhoneNumber ..... = " + u.getPhoneNumber() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "MobilePhoneNumber = " + u.getMobilePhoneNumber() + lineSeparator;//$NON-NLS-2$
			res += "\t" + "PagerNumber ..... = " + u.getPagerNumber() + lineSeparator;//$NON-NLS-2$
			// The icon is reported only as present or absent.
			res += "\t" + "Icon ............ = " + ((u.getIcon() != null) ? "OK" : "NULL") + lineSeparator;//$NON-NLS-2$
		} else {
			res = "unsupported"; //$NON-NLS-1$
		}
		res = res + lineSeparator;
		return res;
	}

	/**
	 * Appends each element not yet in the list, so the first occurrence keeps its position:
	 * merging [a, b] then [b, c] gives [a, b, c]. contains makes each add a linear scan.
	 */
	private void arrToList(ArrayList<String> lst, String[] arr) {
		for (String str : arr) {
			if (!lst.contains(str)) {
				// add only if not exists yet
				lst.add(str);
			}
		}
	}

	private String[] listToArr(ArrayList<String> lst) {
		// An empty merge becomes null, matching the null the non-merged path returns when no
		// manager answers.
		return (lst.size() > 0) ? lst.toArray(new String[lst.size()]) : null;
	}

	/**
	 * Used only for log and warning text.
	 */
	private String methodToName(RmMethod methodType) {
		String res = null;
		switch (methodType) {
		case Groups:
			res = "getGroups";
			break;
		case Users:
			res = "getUsers";
			break;
		case GroupsByGroup:
			res = "getGroupsByGroup";
			break;
		case GroupsByUser:
			res = "getGroupsByUser";
			break;
		case UsersByGroup:
			res = "getUsersByGroup";
			break;
		case UserInfo:
			res = "getUserInfo";
			break;
		case GroupInfo:
			res = "getGroupInfo";
			break;
		case UserAdmin:
			res = "isUserAdministrator";
			break;
		case UserRegisteredName:
			res = "getUserRegisteredName";
			break;
		case GroupRegisteredName:
			res = "getGroupRegisteredName";
			break;
		default:
		} // switch
		return res;
	}

	/**
	 * includeNested is used only by the two nested-aware calls, and any other kind of method
	 * leaves the result null. Any Throwable from the manager is logged at WARNING and turned into
	 * null, so the dispatcher moves on to the next manager.
	 */
	private String[] callRmArrayMethod(IRoleManager rm, RmMethod methodType, String param, boolean includeNested) {
		String[] res = null;
		try {
			switch (methodType) {
			case Groups:
				res = rm.getGroups();
				break;
			case Users:
				res = rm.getUsers();
				break;
			case GroupsByGroup:
				res = rm.getGroupsByGroup(param);
				break;
			case GroupsByUser:
				res = rm.getGroupsByUser(param, includeNested);
				break;
			case UsersByGroup:
				res = rm.getUsersByGroup(param, includeNested);
				break;
			}
		} catch (Throwable x) {
			if (logger.isLoggable(Level.WARNING)) {
				String methodName = methodToName(methodType);
				logger.logp(Level.WARNING, CLASS_NAME, "callRmArrayMethod(" + methodName + "," + param + "," + includeNested + ")",
						Msg.getString("ALR1130W_WARN_RM_METHOD_EXCEPTION", methodName), x);
			}
		}
		return res;
	}

	private Object callRmMethod(IRoleManager rm, RmMethod methodType, String param) {
		Object res = null;
		try {
			switch (methodType) {
			case UserInfo:
				res = rm.getUserInfo(param);
				break;
			case GroupInfo:
				res = rm.getGroupInfo(param);
				break;
			case UserAdmin:
				// UnsupportedOperationException is caught here, so it yields null without the
				// WARNING that other failures get.
				try {
					res = new Boolean(rm.isUserAdministrator(param));
				} catch (UnsupportedOperationException uoe) {
					// Ignored
					res = null;
				}
				break;
			case UserRegisteredName:
				res = rm.getUserRegisteredName(param);
				break;
			case GroupRegisteredName:
				res = rm.getGroupRegisteredName(param);
				break;
			}
		} catch (Throwable x) {
			if (logger.isLoggable(Level.WARNING)) {
				String methodName = methodToName(methodType);
				logger.logp(Level.WARNING, CLASS_NAME, "callRmMethod(" + methodName + "," + param + ")",
						Msg.getString("ALR1130W_WARN_RM_METHOD_EXCEPTION", methodName), x);
			}
		}
		return res;
	}

	private String[] callArrayMethod(RmMethod methodType, String param, Boolean includeNested) {
		// Groups and Users take no argument, so they skip the null check and are logged without a
		// parameter list, e.g. "getGroupsByUser(alice, true)" against plain "getGroups".
		boolean useParam = (methodType != RmMethod.Groups) && (methodType != RmMethod.Users);
		String methodName = methodToName(methodType) + (useParam ?
			"(" + param + ((includeNested != null) ? ", " + includeNested.booleanValue() : "") + ")" 
		    : "");
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, methodName);
		}
		if (useParam && (param == null)) {
			// Only GroupsByUser takes a user name here; the other parameterized kinds take a group
			// name.
			String msg = (methodType == RmMethod.GroupsByUser) ? "ALR1121E_ILLEGAL_USER_NAME_PARAM" : "ALR1122E_ILLEGAL_GROUP_NAME_PARAM";
			IllegalArgumentException iae = new IllegalArgumentException(Msg.getString(msg));
			logger.throwing(CLASS_NAME, methodName, iae);
			throw iae;
		}

		String res[] = null;
		// A null Boolean, passed by the methods without a nested flag, means false.
		boolean bIncludeNested = (includeNested != null) ? includeNested.booleanValue() : false;
		ArrayList<String> lst = new ArrayList<String>();
		int nLim = roleManagers.length;
		for (int nInd = 0; nInd < nLim; nInd++) {
			IRoleManager rm = roleManagers[nInd];
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.logp(FINER_LEVEL, CLASS_NAME, methodName, "Calling role manager "
						+ (nInd + 1) + "(" + aliases[nInd] + "): " + rm);
			}
			String arr[] = callRmArrayMethod(rm, methodType, param, bIncludeNested);
			if (arr != null) {
				// Without AND, the first non-null array ends the loop, even an empty one; with AND
				// every manager is asked. Managers returning [a, b], null and [b, c] give [a, b]
				// without AND and [a, b, c] with it.
				if (!useRelationAND) {
					// first not null
					res = arr;
					break;
				}
				if (logger.isLoggable(FINER_LEVEL)) {
					logger.logp(FINER_LEVEL, CLASS_NAME, methodName, "role manager "
							+ (nInd + 1) + "(" + aliases[nInd] + ") = " + logArray(arr));
				}
				arrToList(lst, arr);
			} else {
				if (logger.isLoggable(FINER_LEVEL)) {
					logger.logp(FINER_LEVEL, CLASS_NAME, methodName, "role manager "
							+ (nInd + 1) + "(" + aliases[nInd] + ") = null");
				}
			}
		}
		// In AND mode res is still null after the loop and is replaced by the merged list.
		if (useRelationAND) {
			res = listToArr(lst);
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, methodName + " = " + logArray(res));
		}
		return res;
	}

	/**
	 * Single-object counterpart of callArrayMethod: the first non-null result ends the loop
	 * whatever the relation setting, and null is returned when every manager answers null or
	 * fails.
	 */
	private Object callMethod(RmMethod methodType, String param) {
		String methodName = methodToName(methodType) + "(" + param + ")";
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.entering(CLASS_NAME, methodName);
		}
		if (param == null) {
			// Group kinds get the group-name message; all others get the user-name message.
			String msg = ((methodType == RmMethod.GroupInfo) || (methodType == RmMethod.GroupRegisteredName)) ? "ALR1122E_ILLEGAL_GROUP_NAME_PARAM" : "ALR1121E_ILLEGAL_USER_NAME_PARAM";
			IllegalArgumentException iae = new IllegalArgumentException(Msg.getString(msg));
			logger.throwing(CLASS_NAME, methodName, iae);
			throw iae;
		}
		Object res = null;
		int nLim = roleManagers.length;
		for (int nInd = 0; nInd < nLim; nInd++) {
			IRoleManager rm = roleManagers[nInd];
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.logp(FINER_LEVEL, CLASS_NAME, methodName, "Calling role manager "
						+ (nInd + 1) + "(" + aliases[nInd] + "): " + rm);
			}
			res = callRmMethod(rm, methodType, param);
			if (res != null) {
				// first not null
				break;
			}
			if (logger.isLoggable(FINER_LEVEL)) {
				logger.logp(FINER_LEVEL, CLASS_NAME, methodName, "role manager "
						+ (nInd + 1) + "(" + aliases[nInd] + ") = null");
			}
		}
		if (logger.isLoggable(FINER_LEVEL)) {
			logger.exiting(CLASS_NAME, methodName + " = " + logObject(methodType, res));
		}
		return res;
	}
}
